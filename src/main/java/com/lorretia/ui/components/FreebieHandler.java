/*
 * Fills and controls the freebie section of a product page found inside a parent view. The
 * constructor only stores the activity and parent view. init must run before setFreebieView,
 * because init binds the product, looks up the child views and wires the show/hide toggle.
 * setFreebieView hides the whole section when the product has no freebie text. Otherwise it shows
 * the title, an optional bulleted detail, and a row of network-loaded images when the promo coupon
 * has at least one image with a non-empty URL.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.FreebieImageInfo;
import com.lorretia.entities.Product;
import com.lorretia.images.VolleyLib;

import java.util.List;

/**
 * Class handles everything linked with the Freebie text on the PDP.
 */
public class FreebieHandler {

    private View mView;
    private View mParentView;
    private Product mProductDetail;
    private TextView mShowHideDetailLabel;
    private TextView mFreebieDetailText;
    private TextView mTitleTv;
    /**
     * Starts false, so the first tap on the label shows the details.
     */
    private boolean isViewShown;
    private Activity mActivity;

    public FreebieHandler(Activity activity, View view) {
        mActivity = activity;
        mParentView = view;
    }

    public void init(Product product) {
        mProductDetail = product;
        mView = mParentView.findViewById(R.id.pdp_freebie_view);
        mTitleTv = (TextView) mParentView.findViewById(R.id.pdp_freebie_text);
        mShowHideDetailLabel = (TextView) mParentView.findViewById(R.id.show_hide_label);
        mFreebieDetailText = (TextView) mParentView.findViewById(R.id.freebie_detail_text);

        mShowHideDetailLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility and label text change together before the flag flips, so the label
                // always names the next action.
                if (isViewShown) {
                    mFreebieDetailText.setVisibility(View.GONE);
                    mShowHideDetailLabel.setText("Show Details");
                } else {
                    mFreebieDetailText.setVisibility(View.VISIBLE);
                    mShowHideDetailLabel.setText("Hide Details");
                }
                isViewShown = !isViewShown;
            }
        });
    }

    /**
     * This function sets the freebie image as well as the freebie details accordingly.
     */
    public void setFreebieView() {
        if (!TextUtils.isEmpty(mProductDetail.getFreebie())) {
            setFreebieText();
            // Without a promo coupon the image row is left untouched and keeps whatever visibility
            // it had.
            if (mProductDetail.getPromoCoupon() != null) {
                if (areFreebieeImagesAvailable()) {
                    mParentView.findViewById(R.id.ll_freebie_images).setVisibility(View.VISIBLE);
                    setFreebieImages(mProductDetail.getPromoCoupon().getFreebieImage().getImages());
                } else {
                    mParentView.findViewById(R.id.ll_freebie_images).setVisibility(View.GONE);
                }
            }
        } else {
            // Only the outer view is hidden; the title and detail views keep any earlier content.
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null freebie image or an empty list. Otherwise it returns true as soon
     * as one entry has a non-empty URL, so URLs "" and "x" give true.
     */
    private boolean areFreebieeImagesAvailable() {
        if (mProductDetail.getPromoCoupon().getFreebieImage() == null || mProductDetail.getPromoCoupon().getFreebieImage().getImages().isEmpty()) {
            return false;
        }
        for (FreebieImageInfo info : mProductDetail.getPromoCoupon().getFreebieImage().getImages()) {
            if (!info.getUrl().isEmpty()) {
                return true;
            }
        }
        return false;
    }
    private void setFreebieImages(List<FreebieImageInfo> freebieImageInfo) {
        LinearLayout imageLayout = (LinearLayout) mParentView.findViewById(R.id.ll_freebie_images);
        // Each image is a square, cart_item_view_height on each side. It gets the 8dp dimension as
        // left margin, the 5dp dimension as top and bottom margins, and no right margin. All
        // images share this one params object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)mActivity.getResources().getDimension(R.dimen.cart_item_view_height), (int)mActivity.getResources().getDimension(R.dimen.cart_item_view_height));
        layoutParams.setMargins((int)mActivity.getResources().getDimension(R.dimen.text_view_padding_8_dp), (int)mActivity.getResources().getDimension(R.dimen.text_view_padding_5_dp),0,(int)mActivity.getResources().getDimension(R.dimen.text_view_padding_5_dp));
        // Clears earlier images so repeated calls do not stack duplicate rows.
        imageLayout.removeAllViewsInLayout();
        for(FreebieImageInfo info: freebieImageInfo) {
            // The themed context applies the bordered_image_view style. Every entry gets a view,
            // including entries whose URL is empty.
            NetworkImageView imageView = new NetworkImageView(new ContextThemeWrapper(mActivity, R.style.bordered_image_view));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageLayout.addView(imageView, layoutParams);
            VolleyLib.setImageViewUrl(imageView, info.getUrl(), true);
        }
    }

    private void setFreebieText() {
        mView.setVisibility(View.VISIBLE);
        mTitleTv.setText(mProductDetail.getFreebie());
        if (!TextUtils.isEmpty(mProductDetail.getFreebieDetailText())) {
            mShowHideDetailLabel.setVisibility(View.VISIBLE);
            // An HTML bullet entity is prepended and the whole string is parsed as HTML, so markup
            // in the detail text is rendered.
            mFreebieDetailText.setText(Html.fromHtml("&#8226 " + mProductDetail.getFreebieDetailText()));
        } else {
            mShowHideDetailLabel.setVisibility(View.GONE);
            // The text is cleared so detail from an earlier product cannot reappear.
            mFreebieDetailText.setText("");
        }
    }
}
