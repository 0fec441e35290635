/*
 * Shows deal products in a RecyclerView as cards with an image, a title, prices, a discount and an
 * optional coupon. Each bind tags the card with its Product, which has its position written into
 * it, and tags the buy icon with the product id. One shared click listener tells these views apart
 * by view id: it passes the Product to the item callback, or the id plus the source string from
 * the latest updateData to the add-to-cart callback. Each holder sizes the image frame as a square
 * of half the screen width minus 30 scaled pixels and gives the card the same width.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.Product;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class SuperDealsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Product> mItemsList;
    private Activity mActivity;

    private IClickCallback mItemClickCallback;
    private IAddToCartButtonCallback mAddToCartButtonCallback;

    /**
     * Empty until updateData runs, and sent along with every add-to-cart click.
     */
    private String source="";

    public SuperDealsListAdapter(Activity activity, List<Product> itemsList, IClickCallback itemClickCallback,
                                 IAddToCartButtonCallback addToCartIcon) {
        this.mActivity = activity;
        this.mItemsList = itemsList;
        this.mItemClickCallback = itemClickCallback;
        mAddToCartButtonCallback = addToCartIcon;
    }

    /**
     * Replaces both the product list and the source, then redraws every card.
     */
    public void updateData(List<Product> items, String source) {
        mItemsList = items;
        this.source = source;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.superdeal_view_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
       ViewHolder holder = (ViewHolder) viewHolder;
        // A blank Product is bound when the list is null.
        Product item = new Product();
        if (mItemsList != null) {
            item = mItemsList.get(i);
        }
        holder.mBuyNowIcon.setOnClickListener(mOnClickListener);
        holder.mBuyNowIcon.setTag(item.getId());
        holder.mContainer.setOnClickListener(mOnClickListener);
        // Writes the adapter position into the Product in the list itself, so the item callback
        // receives a Product that carries its position.
        item.setPos(i);
        holder.mContainer.setTag(item);

        // A positive discount shows the percent-off text and the struck-through MRP. For example,
        // a discount of 20 formats percent_off with "20". Otherwise both views are hidden.
        if(item.getDiscount() > 0) {
            holder.mDiscount.setText(mActivity.getString(R.string.percent_off, String.valueOf(item.getDiscount())));
            holder.mOriginalPriceTv.setText(String.valueOf(item.getMrp()));
            holder.mOriginalPriceTv.setVisibility(View.VISIBLE);
            holder.mDiscount.setVisibility(View.VISIBLE);
            holder.mOriginalPriceTv.setStrikthrough(true);
        }else {
            holder.mDiscount.setVisibility(View.GONE);
            holder.mOriginalPriceTv.setVisibility(View.GONE);
        }

        // With a coupon code, the plain sale price is hidden and the coupon block shows the
        // selling price struck through next to the deal price. For example, a selling price of 500
        // and a deal price of 450 show 500 struck out and 450 beside it.
        if(!TextUtils.isEmpty(item.getDealProperties().getCouponCode())) {
            holder.mCouponCode.setVisibility(View.VISIBLE);
            holder.mSuperDealContainer.setVisibility(View.VISIBLE);
            holder.mSalePriceTv.setVisibility(View.GONE);
            holder.mCouponCode.setText("Coupon: " + item.getDealProperties().getCouponCode());
            holder.mSuperDealSalePrice.setStrikthrough(true);

            holder.mSuperDealSalePrice.setText(String.valueOf(item.getSellingPrice()));
            holder.mDealPrice.setText(String.valueOf(item.getDealProperties().getDealPrice()));
        }else {
            holder.mCouponCode.setVisibility(View.GONE);
            holder.mSuperDealContainer.setVisibility(View.GONE);
            holder.mSalePriceTv.setVisibility(View.VISIBLE);
            holder.mSalePriceTv.setText(String.valueOf(item.getSellingPrice()));
        }

        // The rupee bold style is applied to all four price views on every bind, including the
        // ones that are hidden.
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mDealPrice);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mSuperDealSalePrice);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mSalePriceTv);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mOriginalPriceTv);

        holder.mTitle.setText(item.getTitle());

        String imageUrl = item.getImageUrl();
        VolleyLib.setImageViewUrl(holder.mProductIv, imageUrl, true);


    }

    /**
     * One instance serves every holder. Clicks from views with other ids are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.superdeal_layout_container:
                    // The tag is the Product set in onBindViewHolder, with its position already
                    // filled in.
                    mItemClickCallback.onClick(view.getTag());
                    break;
                case R.id.buy_notify_button_view:
                    // The tag is the product id stored on the buy icon during binding.
                    String productId = (String) view.getTag();
                    mAddToCartButtonCallback.getAddCartItem(productId, source);
                    break;
            }
        }
    };

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    /**
     * Returns the Product at the position straight from the current list, with no bounds check.
     */
    public Product getItemObj(int position) {
        return mItemsList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mContainer;
        TextView mTitle;
        NetworkImageView mProductIv;
        TextView mSalePriceTv;
        TextView mDiscount;
        StrikethroughTextView mOriginalPriceTv;
        ImageView mBuyNowIcon;
        TextView mCouponCode;
        TextView mDealPrice;
        StrikethroughTextView mSuperDealSalePrice;
        View mSuperDealContainer;
        FrameLayout imgFrame;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = (RelativeLayout)itemView.findViewById(R.id.superdeal_layout_container);
            mTitle = (TextView) itemView.findViewById(R.id.tv_categoryItem_product_title);
            mProductIv = ((NetworkImageView) itemView.findViewById(R.id.merchandise_category_product));
            mSalePriceTv = ((TextView) itemView.findViewById(R.id.product_selling_price));
            mOriginalPriceTv = ((StrikethroughTextView) itemView.findViewById(R.id.product_mrp_price));
            mDiscount = ((TextView) itemView.findViewById(R.id.tv_product_discount_value_view));
            mBuyNowIcon = (ImageView) itemView.findViewById(R.id.buy_notify_button_view);
            mCouponCode = itemView.findViewById(R.id.super_deal_coupon_code);
            mDealPrice = itemView.findViewById(R.id.super_deal_hidden_price);
            mSuperDealSalePrice = itemView.findViewById(R.id.superdeal_product_selling_price);
            mSuperDealContainer = itemView.findViewById(R.id.super_deal_container);
            imgFrame = (FrameLayout) itemView.findViewById(R.id.merchandise_item_full_view);


            // Every new holder reads the display metrics again, so the sizes follow the current
            // screen width.
            DisplayMetrics metrics = new DisplayMetrics();

            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // For example, a 1080 px wide screen with scaledDensity 3 gives 540 here. The side
            // length is then 540 - 90 = 450, so the frame is 450 by 450.
            int screenWidth = metrics.widthPixels/2;

            RelativeLayout.LayoutParams  layNew = new RelativeLayout.LayoutParams(screenWidth - (int)(30 * metrics.scaledDensity),
                    screenWidth - (int)(30 * metrics.scaledDensity));

            imgFrame.setLayoutParams(layNew);

            // The card uses the frame's width so it lines up with the image, while its height
            // wraps its content.
            RelativeLayout.LayoutParams imgFrameLayoutParams = new RelativeLayout.LayoutParams(
                    screenWidth - (int)(30 * metrics.scaledDensity),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            mContainer.setLayoutParams(imgFrameLayoutParams);
        }
    }
}
