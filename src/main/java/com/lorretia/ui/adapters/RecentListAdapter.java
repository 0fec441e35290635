/*
 * Binds RecentViewed products into cells of a horizontal list from the AbsHListView library. The
 * review-fragment flag picks the cell layout and, when set, shows a buy button whose click sends
 * that product's id to the add-to-cart callback. Each new cell gets a square image frame sized
 * from the screen width. Every bind resets visibility, prices and image because cells are
 * recycled.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.common.RecentViewType;
import com.lorretia.entities.RecentViewed;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.UiHelper;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

/**
 * An adapter for a horizontal list of recently viewed products.
 */
public class RecentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RecentViewed> mProducts;
    private Activity mActivity;
    private boolean isRecentReviewFragment;
    private IAddToCartButtonCallback mAddToCartButtonCallback;

    /**
     * The type argument is not stored.
     */
    public RecentListAdapter(Activity context, List<RecentViewed> products, RecentViewType type,boolean isRecentReviewFragment,IAddToCartButtonCallback addCartButtonCallback) {
        mInflater = LayoutInflater.from(context);
        mProducts = products;
        mActivity = context;
        this.isRecentReviewFragment = isRecentReviewFragment;
        mAddToCartButtonCallback = addCartButtonCallback;
    }

    /**
     * The given list is held by reference. getCount and getView read it on their next calls.
     */
    public void setProductsList(List<RecentViewed> products) {
        mProducts = products;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentViewed product = mProducts.get(position);
        ViewHolder holder;


        // Layout, holder and sizing run only for a new cell, so screen metrics are read once per
        // inflated view.
        if (convertView == null) {

            if(isRecentReviewFragment)
            {
                convertView = mInflater.inflate(R.layout.recent_view_item_frag, parent, false);
            }else {
                convertView = mInflater.inflate(R.layout.recent_view_item, parent, false);
            }

            holder = new ViewHolder();
            holder.mTitle = (TextView)convertView.findViewById(R.id.tv_categoryItem_product_title);
            holder.mProductIv = (NetworkImageView)convertView.findViewById(R.id.iv_category_product);
            holder.mSalePriceTv = (TextView)convertView.findViewById(R.id.product_selling_price);
            holder.mOriginalPriceTv = (StrikethroughTextView)convertView.findViewById(R.id.product_mrp_price);
            holder.mDiscount = (TextView)convertView.findViewById(R.id.tv_product_discount_value_view);
            holder.mBuyNowIcon=(ImageView)convertView.findViewById(R.id.buy_notify_button_view);
            holder.imgFrame = (FrameLayout) convertView.findViewById(R.id.category_item_full_view);

            final DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Half the screen width minus 30 scaled pixels. For example, a width of 1080 and a
            // scaledDensity of 3 give 540 - 90 = 450 px for both sides of the frame.
            int size = metrics.widthPixels/2 - (int)(30*metrics.scaledDensity);
            RelativeLayout.LayoutParams lp_frame = new RelativeLayout.LayoutParams(size,size);
            holder.imgFrame.setLayoutParams(lp_frame);

            // The parent is an AbsHListView, so it needs its own LayoutParams type, with the cell
            // width matching the image frame.
            convertView.setLayoutParams(new AbsHListView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The buy button is set on every bind because a recycled cell may have shown another
        // product. The tag carries the product id that the click listener reads.
        if(isRecentReviewFragment)
        {
            holder.mBuyNowIcon.setVisibility(View.VISIBLE);
            holder.mBuyNowIcon.setOnClickListener(mOnClickListener);
            holder.mBuyNowIcon.setTag(product.getProductId());
        }else
        {
            holder.mBuyNowIcon.setVisibility(View.GONE);
        }

        // A discount of zero or less hides both the percent-off label and the struck-through
        // original price.
        if(product.getDiscount() >0) {
            holder.mDiscount.setText(mActivity.getString(R.string.percent_off, String.valueOf(product.getDiscount())));
            holder.mOriginalPriceTv.setText(String.valueOf(product.getOriginalPrice()));
            holder.mOriginalPriceTv.setVisibility(View.VISIBLE);
            holder.mDiscount.setVisibility(View.VISIBLE);
            holder.mOriginalPriceTv.setStrikthrough(true);
        }else
        {
            holder.mDiscount.setVisibility(View.GONE);
            holder.mOriginalPriceTv.setVisibility(View.GONE);
        }

        // A selling price of zero or less hides the sale price.
        if (product.getSellingPrice()>0) {
            holder.mSalePriceTv.setText(String.valueOf(product.getSellingPrice()));
            holder.mSalePriceTv.setVisibility(View.VISIBLE);
        }else
        {
            holder.mSalePriceTv.setVisibility(View.GONE);
        }
        // The rupee bold style is applied on every bind, even to views just hidden.
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mSalePriceTv);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mOriginalPriceTv);
        holder.mTitle.setText(product.getProductTitle());

            String url =  product.getImageUrl();
            VolleyLib.setImageViewUrl(holder.mProductIv, url, true);

        return convertView;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    /**
     * Returns the product id rather than the product. getItemObj gives the full RecentViewed.
     */
    @Override
    public String getItem(int position) {
        return mProducts.get(position).getProductId();
    }

    public RecentViewed getItemObj(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ViewHolder {
        TextView mTitle;
        NetworkImageView mProductIv;
        TextView mSalePriceTv;
        StrikethroughTextView mOriginalPriceTv;
        TextView mDiscount;
        ImageView mBuyNowIcon;
        FrameLayout imgFrame;
    }
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the buy button id is handled. It passes the id stored by getView and an empty
            // second argument.
            switch (view.getId()) {
                case R.id.buy_notify_button_view:
                    String productId=(String)view.getTag();
                    mAddToCartButtonCallback.getAddCartItem(productId,"");
                    break;
            }
        }
    };


}
