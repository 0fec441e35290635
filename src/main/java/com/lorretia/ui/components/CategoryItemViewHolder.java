/*
 * Builds or reuses a list row view together with the ViewHolder that caches its child views, so an
 * adapter can bind data without repeating findViewById lookups. The constructor runs prepare at
 * once. With no convertView, prepare inflates the given layout, fills the holder from either the
 * title layout or the item layout, and stores the holder as the view's tag. With a recycled view,
 * it reads the holder back from that tag. Callers then take getView and getViewHolder, and for
 * item rows may call setInitialView to reset shared visibility and attach the click listener
 * before binding row data.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.ui.adapters.CategoryItemAdapter;

public class CategoryItemViewHolder {
	/**
	 * Set by prepare during construction, either freshly built or read back from the recycled
	 * view's tag.
	 */
	private ViewHolder mHolder;
    private final Activity mActivity;
    private final int mResource;
    /**
     * Read only by setInitialView, to decide whether the TV-related views are also reset.
     */
    private CategoryItemAdapter.CategoryType mCategoryType;
    private View mView;
    /**
     * Used only to give the inflated row its layout params; the row is never attached to it here.
     */
    private ViewGroup mParentView;

    public CategoryItemViewHolder(Activity activity, View convertView, ViewGroup parentView,
                                  int resource, CategoryItemAdapter.CategoryType categoryType) {
        mActivity = activity;
        mView = convertView;
        mParentView = parentView;
        mResource = resource;
        mCategoryType = categoryType;
        prepare();
    }

    public View getView() {
        return mView;
    }

    public ViewHolder getViewHolder() {
        return mHolder;
    }

    /**
     * Returns this for chaining, though the constructor ignores the result. A non-null convertView
     * must have been built by this class for the same layout, because its tag is cast straight
     * back to ViewHolder and its fields are reused as they are.
     */
    private CategoryItemViewHolder prepare() {
        if (mView == null) {

            mHolder = new ViewHolder();
            // attachToRoot is false because the list adds the row itself, and AdapterView refuses
            // addView; the parent is passed only so the row's XML layout params are kept.
            mView = LayoutInflater.from(mActivity).inflate(mResource, mParentView, false);

            // A title row holds just one heading, so productTitleTv is the only holder field set
            // and all other fields stay null; callers must know which layout a holder came from.
            if (mResource == R.layout.category_item_view_title) {
                mHolder.productTitleTv = (TextView) mView.findViewById(R.id.category_offer_title);
            } else {
                mHolder.itemFullView = mView.findViewById(R.id.category_item_full_view);
                mHolder.itemTopView = mView.findViewById(R.id.category_item_top_view);
                mHolder.lpgIv = (ImageView) mView.findViewById(R.id.iv_category_lpg);
                mHolder.productIv = (NetworkImageView) mView.findViewById(R.id.iv_category_product);
                mHolder.productTitleTv = (TextView) mView.findViewById(R.id.tv_categoryItem_product_title);
                mHolder.productCodeTv = (TextView) mView.findViewById(R.id.tv_catergoryItem_product_code);
                mHolder.tvShowTimeTv = (TextView) mView.findViewById(R.id.product_tv_show_time);
                mHolder.tvShowContainerView = mView.findViewById(R.id.product_tv_show_container);
                mHolder.sellingPriceStv = (StrikethroughTextView) mView.findViewById(R.id.product_selling_price);
                mHolder.mrpPriceStv = (StrikethroughTextView) mView.findViewById(R.id.product_mrp_price);
                mHolder.discountPriceTv = (TextView) mView.findViewById(R.id.tv_product_discount_value_view);
                mHolder.productImageProgressBar = mView.findViewById(R.id.progress_bar_animated);
                mHolder.releaseStatusTv = (TextView) mView.findViewById(R.id.product_release_status);
                mHolder.launchMessageTv = (TextView) mView.findViewById(R.id.tv_product_launch_message);
                mHolder.dealCouponCodeTv = (TextView) mView.findViewById(R.id.deal_coupon_code_tv);
                mHolder.dealPriceTv = (TextView) mView.findViewById(R.id.product_deal_hidden_price);
                mHolder.buyNowButtonTv = (ImageView) mView.findViewById(R.id.buy_notify_button_view);
                mHolder.tvReminderIv = (ImageView) mView.findViewById(R.id.product_tv_reminder_image);
                mHolder.timerTv = (TextView) mView.findViewById(R.id.product_timer_image_and_text);
                mHolder.saleTimerTv = (TextView) mView.findViewById(R.id.tv_promo_deal_time);
                mHolder.productClickedImageTv = (TextView) mView.findViewById(R.id.product_clicked_image_text);
                mHolder.videoIv = (ImageView) mView.findViewById(R.id.product_video_image);
                mHolder.dealExpiredOverlayIv = (ImageView) mView.findViewById(R.id.expired_deal_overlay_image);
                mHolder.dealSoldOutOverlayIv = (ImageView) mView.findViewById(R.id.iv_category_sold_out);
				mHolder.productRb= (RatingBar)mView.findViewById(R.id.rb_categoryItem_rating);
                mHolder.productWishListIv = (ImageView) mView.findViewById(R.id.product_wish_list_image);
                mHolder.callIcon = (ImageView) mView.findViewById(R.id.iv_tv_order_by_phone);
                mHolder.phoneIcon = (ImageView) mView.findViewById(R.id.phone_icon);
                mHolder.videoIcon = (ImageView) mView.findViewById(R.id.video_icon);
                mHolder.couponCode = (TextView) mView.findViewById(R.id.super_deal_coupon_code);
                mHolder.superDealContainer = (LinearLayout) mView.findViewById(R.id.super_deal_container);
            }

            // The tag is what lets the else branch recover this same holder when the list hands
            // this view back as convertView.
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }
        return this;

    }

    //This method initializes all the elements common to either tv view,super deal view or normal view
    public void setInitialView(View.OnClickListener listener) {
        // Valid only for item-layout holders, since it touches fields that a title holder leaves
        // null. Rows are recycled, so state from a previous row must be reset on each bind:
        // product code, sale timer, coupon code and the super-deal container start hidden, while
        // the selling price and the buy button start visible.
        ViewHolder holder = getViewHolder();
        holder.itemFullView.setOnClickListener(listener);
        holder.productCodeTv.setVisibility(View.GONE);
        holder.saleTimerTv.setVisibility(View.GONE);
        holder.sellingPriceStv.setVisibility(View.VISIBLE);
        holder.buyNowButtonTv.setVisibility(View.VISIBLE);
        holder.couponCode.setVisibility(View.GONE);
        holder.superDealContainer.setVisibility(View.GONE);

        // When isTvViewOnAir returns false, the TV, wishlist, video, sold-out and phone views are
        // hidden as well; otherwise they keep their current visibility for later binding code to
        // set.
        if (!CategoryItemAdapter.isTvViewOnAir(mCategoryType)) {
            holder.tvShowTimeTv.setVisibility(View.GONE);
            holder.tvReminderIv.setVisibility(View.GONE);
            holder.tvShowContainerView.setVisibility(View.GONE);
            holder.itemTopView.setVisibility(View.GONE);
            holder.releaseStatusTv.setVisibility(View.GONE);
            holder.productWishListIv.setVisibility(View.GONE);
            holder.videoIv.setVisibility(View.GONE);
            holder.dealSoldOutOverlayIv.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Holds direct child references and is stored as the row view's tag; its fields are public so
     * the adapter binds them directly.
     */
    public static class ViewHolder {
        public View itemFullView;    //Receives the item click listener
        public View itemTopView;    //Appears on Top in tv view.
        public ImageView lpgIv;
        public NetworkImageView productIv;
        public TextView productTitleTv;
        public TextView productCodeTv;
        public TextView tvShowTimeTv;
        public View tvShowContainerView;    //Appears only in tv view.
        public StrikethroughTextView sellingPriceStv;
        public StrikethroughTextView mrpPriceStv;
        public TextView discountPriceTv;
        public View productImageProgressBar;
        public TextView releaseStatusTv;
        public TextView launchMessageTv;
        public TextView dealCouponCodeTv;
        public TextView dealPriceTv;
        public ImageView buyNowButtonTv;   //For buy now and Notify me button.
        public ImageView tvReminderIv;
        public TextView timerTv;
        public TextView saleTimerTv;
        public TextView productClickedImageTv;
        public ImageView videoIv;
        public ImageView dealExpiredOverlayIv;  //Overlay For Expired deals
        public ImageView dealSoldOutOverlayIv;  //Overlay For Sold Out deals
		public RatingBar productRb;  //Rating Bar For Products
        public ImageView productWishListIv;// Wishlist Image
        public ImageView callIcon;
        public ImageView phoneIcon;
        public ImageView videoIcon;
        public TextView couponCode;
        public View superDealContainer;

    }
}
