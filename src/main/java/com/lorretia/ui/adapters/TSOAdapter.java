/*
 * Displays a list of Offer entries in a RecyclerView, mapping each entry to one of four row
 * layouts: a promo header, a banner or category image, a single full-width deal card, or a
 * half-width deal row handled by TsoHalfViewProvider. getItemViewType picks the layout from the
 * offer's GroupViewType and whether it holds a single deal, onCreateViewHolder inflates it, and
 * onBindViewHolder dispatches by holder class to that holder's bindData. All holders read the
 * shared mGroupOfferItemList, which updateData replaces wholesale. Taps on the other rows go
 * through one shared mOnClickListener that switches on the clicked view's id and reads a row
 * position or product id from the view's tag.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.GroupViewType;
import com.lorretia.common.PromoType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.Offer;
import com.lorretia.entities.PromoConfig;
import com.lorretia.features.CategoryFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.ui.components.TsoHalfViewProvider;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class TSOAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once from the activity; banner rows hand their timer views and positions to it when
     * they bind.
     */
    private final DealAdapterHelper mDealAdapterHelper;
    private ICustomViewClick<Offer> viewClick;
    private Activity mActivity;
    private IAddToCartButtonCallback mAddToCartButtonCallback;
    /**
     * Read by getItemCount, getItemViewType, every holder's bindData and the click listener;
     * positions stored in view tags index into this list, so they only match the list that was
     * current when the row was bound.
     */
    private List<Offer> mGroupOfferItemList;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the four
     * values must stay distinct or two layouts would collide.
     */
    private static final int TITLE = 1;
    private static final int BANNER_AND_CATEGORY = 2;
    private static final int PRODUCT_FULL_WIDTH = 3;
    private static final int PRODUCT_HALF_WIDTH = 4;


    private static final int HALF_SCREEN_MODE = 1;
    private static final int FULL_SCREEN_MODE = 2;
    private static int maxErrorMarginAllowed = 15;
    /**
     * Position of the most recently bound banner row, shared by all banner holders; it follows
     * bind order, not list order, so scrolling back up can make it larger than the position being
     * bound.
     */
    private int mPrevPosition;



    /**
     * Starts with an empty list so getItemCount returns 0 until updateData is called.
     */
    public TSOAdapter(Activity activity, ICustomViewClick<Offer> click,IAddToCartButtonCallback addToCartButtonCallback) {
        mActivity = activity;
        viewClick = click;
        mAddToCartButtonCallback = addToCartButtonCallback;
        mDealAdapterHelper = new DealAdapterHelper(activity);
        mGroupOfferItemList = new ArrayList<>();
    }


    /**
     * Keeps the caller's list reference, so later changes to that list reach the view only after
     * another updateData or notify call; a null list would make getItemCount fail.
     */
    public void updateData(List<Offer> categoryItemList) {
        mGroupOfferItemList = categoryItemList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mGroupOfferItemList.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside the four codes, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TITLE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.promotion_header_view, parent, false);
                holder = new TitleViewProvider(view);
                break;
            case BANNER_AND_CATEGORY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_offer_itemview, parent, false);
                holder = new BannerViewProvider(view);
                break;
            case PRODUCT_FULL_WIDTH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_single_item_full_view, parent, false);
                holder = new ViewHolder(view);
                break;

            case PRODUCT_HALF_WIDTH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tso_half_view_layout, parent, false);
                // The half-width holder receives the item-click and add-to-cart callbacks directly
                // instead of using mOnClickListener.
                holder = new TsoHalfViewProvider(view,viewClick,mAddToCartButtonCallback);
                break;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The half-width holder is given the Offer itself plus its position, while the other
        // holders look the offer up from mGroupOfferItemList by position.
        if (holder != null) {
            if (holder instanceof TitleViewProvider) {
                TitleViewProvider titleViewProvider = (TitleViewProvider) holder;
                titleViewProvider.bindData(position);
            } else if (holder instanceof BannerViewProvider) {
                BannerViewProvider bannerViewProvider = (BannerViewProvider) holder;
                bannerViewProvider.bindData(position);
            } else if (holder instanceof ViewHolder) {
                ViewHolder promotionViewHolder = (ViewHolder) holder;
                promotionViewHolder.bindData(position);
            }
            else if (holder instanceof TsoHalfViewProvider) {
                TsoHalfViewProvider bannerViewProvider = (TsoHalfViewProvider) holder;
                bannerViewProvider.bindData(mGroupOfferItemList.get(position),position);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Checks run in order: TITLE, then CATEGORY or BANNER, then DEAL split by isSingleDeal;
        // any other type falls back to the banner layout. For example, a DEAL with isSingleDeal
        // false yields PRODUCT_HALF_WIDTH (4).
        Offer item = mGroupOfferItemList.get(position);

        if (item.getType() == GroupViewType.TITLE) {
            return TITLE;
        } else if ((item.getType() == GroupViewType.CATEGORY) || (item.getType() == GroupViewType.BANNER)) {
            return BANNER_AND_CATEGORY;
        } else if (item.getType() == GroupViewType.DEAL && item.isSingleDeal()) {
            return PRODUCT_FULL_WIDTH;
        }
          else if (item.getType() == GroupViewType.DEAL && !item.isSingleDeal()) {
              return PRODUCT_HALF_WIDTH;
          }
        return BANNER_AND_CATEGORY;
    }


    /**
     * Fills the full-width card from the deal's first variant. Each view is set to a definite
     * state on every bind because holders are recycled, and a value left over from another row
     * would otherwise stay on screen.
     */
    private void setDealProductView(ViewHolder rHome18ViewHolder, PromoConfig promoConfig, Deal deal) {
        int selPrice, mrp;
        // Needs at least one variant; get(0) fails on an empty variant list, as do the other
        // get(0) calls below.
        String dealImageUrl = DeviceUtils.getRelevantImage(deal.getVariants().get(0).getImages(), mActivity).getUrl();
        rHome18ViewHolder.mProductNiv.setDefaultImageResId(R.drawable.place_holder);
        queueImageRequest(rHome18ViewHolder.mProductNiv, dealImageUrl, 0, 0);
        rHome18ViewHolder.mProductTitleTv.setText(deal.getVariants().get(0).getProduct().getTitle());

        String productId = deal.getVariants().get(0).getProduct().getId();
        setDealTimerView(rHome18ViewHolder, promoConfig, deal);
        selPrice = setDealSellingPrice(rHome18ViewHolder, deal);
        mrp = setDealMRPView(rHome18ViewHolder, deal);
        setDealDiscountView(rHome18ViewHolder, deal);
        // This runs after setDealMRPView, so it can replace the visibility chosen there. For example,
        // a selling price of 499 with an MRP of 499 shows only one price.
        if (selPrice == mrp )
            rHome18ViewHolder.mMRP.setVisibility(View.GONE);

        else if (mrp > 0) rHome18ViewHolder.mMRP.setVisibility(View.VISIBLE);

        // Hidden first so a recycled card drops an earlier overlay; only a flash-sale promo may
        // show it again, and the match ignores case, so "flashsale" matches too.
        rHome18ViewHolder.mOverlayIv.setVisibility(View.GONE);
        if (promoConfig.getPromoCode().equalsIgnoreCase(PromoType.FLASHSALE.name())) {
            setDealExpiredOverLay(rHome18ViewHolder, promoConfig, deal);
        }
        setDealBuyNowView(rHome18ViewHolder, productId);
        // A quantity of 0 or less shows the sold-out badge and disables the buy button; otherwise
        // the button is re-enabled, undoing a disabled state left by a recycled sold-out row.
        if (deal.getVariants().get(0).getProduct().getAvailableQuantity() < 1) {
            rHome18ViewHolder.mSoldOutIv.setVisibility(View.VISIBLE);
            rHome18ViewHolder.mBuyTv.setEnabled(false);
        } else {
            rHome18ViewHolder.mSoldOutIv.setVisibility(View.GONE);
            rHome18ViewHolder.mBuyTv.setEnabled(true);
        }
    }


    /**
     * Stock comes from the CategoryFeature product cache keyed by the product id, not from the
     * deal; the overlay is only ever made visible here, so it relies on the caller hiding it
     * beforehand.
     */
    private void setDealExpiredOverLay(ViewHolder rHome18ViewHolder, PromoConfig promoConfig, Deal deal) {
        boolean isInStock;
        String productId = deal.getVariants().get(0).getProduct().getId();
        isInStock = CategoryFeature.getInstance().getProductFromCache(productId).isInStock();
        if (!isInStock) {
            rHome18ViewHolder.mOverlayIv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.soldout_deal));
            rHome18ViewHolder.mOverlayIv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The timer shows only when the promo is time-boxed and DateUtils returns non-empty
     * remaining-time text; if either fails it is hidden.
     */
    private void setDealTimerView(ViewHolder rHome18ViewHolder, PromoConfig promoConfig, Deal deal) {
        String remainingEndTime = DateUtils.getRemainingDetailedEndTime(deal.getEndTime());

        if (promoConfig.isTimeBoxed() && !remainingEndTime.isEmpty()) {
            rHome18ViewHolder.mDealTimerTv.setText(remainingEndTime);
            rHome18ViewHolder.mDealTimerTv.setVisibility(View.VISIBLE);
        } else {
            rHome18ViewHolder.mDealTimerTv.setVisibility(View.GONE);
        }
    }


    /**
     * The product id in the tag is what the buy branch of mOnClickListener reads when passing the
     * item to the add-to-cart callback.
     */
    private void setDealBuyNowView(ViewHolder rHome18ViewHolder, String productId) {
        rHome18ViewHolder.mBuyTv.setVisibility(View.VISIBLE);
        rHome18ViewHolder.mBuyTv.setTag(productId);
        rHome18ViewHolder.mBuyTv.setOnClickListener(mOnClickListener);
    }


    /**
     * Returns the MRP so the caller can compare it with the selling price; an MRP of 0 or less is
     * hidden, but its text and strikethrough are still set.
     */
    private int setDealMRPView(ViewHolder rHome18ViewHolder, Deal deal) {
        StrikethroughTextView mrpView = rHome18ViewHolder.mMRP;
        int mrpValue = deal.getVariants().get(0).getProduct().getMrp();
        mrpView.setText(String.valueOf(mrpValue));
        if (mrpValue > 0)
            mrpView.setVisibility(View.VISIBLE);
        else
            mrpView.setVisibility(View.GONE);
        mrpView.setStrikthrough(true);
        UiHelper.getInstance().applyRupeeFont(mrpView, false);
        return mrpValue;
    }


    /**
     * The selling price is always visible and uses the rupee font with the true flag, unlike the
     * MRP; the value is returned for the price comparison.
     */
    private int setDealSellingPrice(ViewHolder rHome18ViewHolder, Deal deal) {
        StrikethroughTextView sellingPriceTv = rHome18ViewHolder.mSellingPrice;
        int sellingPrice = deal.getVariants().get(0).getProduct().getSellingPrice();
        sellingPriceTv.setText(String.valueOf(sellingPrice));
        sellingPriceTv.setVisibility(View.VISIBLE);
        UiHelper.getInstance().applyRupeeFont(sellingPriceTv, true);
        return sellingPrice;
    }


    /**
     * A discount of 0 or less hides the label; a positive value such as 20 is formatted through
     * the percent_off string resource with "20" as its argument.
     */
    private void setDealDiscountView(ViewHolder rHome18ViewHolder, Deal deal) {
        TextView discountTV = rHome18ViewHolder.mDiscountTv;
        String discountString;
        int discount = deal.getVariants().get(0).getProduct().getDiscount();
        if (discount > 0) {
            discountString = mActivity.getResources().getString(R.string.percent_off, String.valueOf(discount));
            discountTV.setText(discountString);
            discountTV.setVisibility(View.VISIBLE);
        } else {
            discountTV.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the image url into Network Image View
     */
    private void queueImageRequest(NetworkImageView view, String imageURl, int placeHolder, int errorImage) {
        // A null or empty URL queues no request, leaving the image view without a newly loaded
        // image.
        if (!TextUtils.isEmpty(imageURl)) {
            VolleyLib.setImageViewUrl(view, imageURl, true);
        }
    }

    /**
     * Header row showing the promo title and an optional "view more" link.
     */
    private class TitleViewProvider extends RecyclerView.ViewHolder{
        TextView mHeaderTitle,mHeaderViewMore;

        public TitleViewProvider(View itemView) {
            super(itemView);
            mHeaderTitle = (TextView) itemView.findViewById(R.id.tv_promo_header_title);
            mHeaderViewMore = (TextView) itemView.findViewById(R.id.tv_promo_view_more);
        }


        /**
         * "View more" appears only when the offer has more deals than maxDealsDisplay: a maximum
         * of 4 with 6 deals shows it, while 4 deals sets it INVISIBLE, which keeps its layout
         * space so the title does not shift.
         */
        public void bindData(int pos) {
            Offer categoryTitleList = mGroupOfferItemList.get(pos);
            mHeaderTitle.setText(categoryTitleList.getPromoTitle());
            int  maxDealsDisplay= categoryTitleList.getPromoConfig().getDisplayConfig().getMaxDealsDisplay();
            if (maxDealsDisplay < categoryTitleList.getDeals().size()) {
                mHeaderViewMore.setVisibility(View.VISIBLE);
                mHeaderViewMore.setOnClickListener(mOnClickListener);
                mHeaderViewMore.setTag(pos);
            } else {
                mHeaderViewMore.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * ViewHolder to bind the items to UI.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the full-width deal card, all looked up once in the constructor so bindData
         * does no view searches.
         */
        NetworkImageView mProductNiv;
        ImageView mSoldOutIv, mBuyTv, mVideoIv, mOverlayIv;
        TextView mProductTitleTv, mDealTimerTv, mDiscountTv;
        StrikethroughTextView mSellingPrice, mMRP;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mProductNiv = (NetworkImageView) itemView.findViewById(R.id.iv_category_product);
            mSoldOutIv = (ImageView) itemView.findViewById(R.id.iv_category_sold_out);
            mProductTitleTv = (TextView) itemView.findViewById(R.id.tv_categoryItem_product_title);
            mBuyTv = (ImageView) itemView.findViewById(R.id.buy_notify_button_view);
            mDealTimerTv = (TextView) itemView.findViewById(R.id.tv_promo_deal_time);
            mSellingPrice = (StrikethroughTextView) itemView.findViewById(R.id.product_selling_price);
            mMRP = (StrikethroughTextView) itemView.findViewById(R.id.product_mrp_price);
            mDiscountTv = (TextView) itemView.findViewById(R.id.tv_product_discount_value_view);
            mVideoIv = (ImageView) itemView.findViewById(R.id.product_video_image);
            mOverlayIv = (ImageView) itemView.findViewById(R.id.expired_deal_overlay_image);

        }

        /**
         * Makes the whole card clickable; the position tag lets mOnClickListener find the offer
         * again.
         */
        public void bindData(int position) {

            Offer categoryItem = mGroupOfferItemList.get(position);
            // Only the first deal is shown; this holder is used only for offers where isSingleDeal
            // is true.
            setDealProductView(ViewHolder.this, categoryItem.getPromoConfig(), categoryItem.getDeals().get(0));
            itemView.setOnClickListener(mOnClickListener);
            itemView.setTag(position);

        }
    }

    private class BannerViewProvider extends RecyclerView.ViewHolder {

        NetworkImageView mBannerNiv;
        TextView mDealTimerTextView, mDealDetailTimerTv;
        View mImageContainer;


        public BannerViewProvider(View itemView) {
            super(itemView);
            mImageContainer = itemView.findViewById(R.id.offer_image_container);
            mBannerNiv = (NetworkImageView) itemView.findViewById(R.id.offer_iv);
            mDealTimerTextView = (TextView) itemView.findViewById(R.id.product_timer_image_and_text);
            mDealDetailTimerTv = (TextView) itemView.findViewById(R.id.product_clicked_image_text);

        }


        /**
         * Wires the timer before loading the banner image, and updates mPrevPosition only after
         * setNonTsvVIew so the helper receives the previously bound banner position, not this one.
         */
        public void bindData(int pos) {
            Offer  groupOfferItem = mGroupOfferItemList.get(pos);
            PromoConfig promoconfig = groupOfferItem.getPromoConfig();
            String imageUrl = DeviceUtils.getRelevantImage(promoconfig.getImages(), mActivity).getUrl();
            setNonTsvVIew(pos, promoconfig);
            mBannerNiv.setDefaultImageResId(R.drawable.place_holder);
            queueImageRequest(mBannerNiv, imageUrl, 0, 0);
            itemView.setOnClickListener(mOnClickListener);
            itemView.setTag(pos);
            mPrevPosition = pos;

        }


        private void setNonTsvVIew(int pos, PromoConfig promoConfig) {
            boolean isTimeBoxed;
            String endTime;
            // Forced visible before the helper runs, so a state it left on a recycled row is
            // reset.
            mImageContainer.setVisibility(View.VISIBLE);
            endTime = DateUtils.getRemainingDetailedEndTime(promoConfig.getEndTime());
            int remainingMinutes = DateUtils.getRemainingMinutes(promoConfig.getEndTime());
            isTimeBoxed = promoConfig.isTimeBoxed();
            // Integer division gives whole hours, truncated: 150 remaining minutes becomes 2.
            int mins = remainingMinutes / 60;
            mDealAdapterHelper.setTimerViewAndClickListener(isTimeBoxed, pos, mPrevPosition, mImageContainer,
                    mDealTimerTextView, mDealDetailTimerTv, endTime, mins);
        }
    }


    /**
     * One listener shared by all rows, switching on the clicked view's id; the position and
     * product-id casts rely on the tags set during binding.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String productId;
            int pos;
            switch (view.getId()) {
                case R.id.ll_groupOffer_item:
                case R.id.category_item_full_view:
                case R.id.fl_promo_fullView:
                    // The row position tag indexes mGroupOfferItemList; the offer, position and
                    // item id go to the item-click callback.
                    pos = (Integer) view.getTag();
                    viewClick.onItemClick(mGroupOfferItemList.get(pos), pos, getItemId(pos));
                    break;
                case R.id.tv_promo_view_more:
                    // Same delegation as a row click, preceded by an analytics event carrying the
                    // promo title.
                    pos = (Integer) view.getTag();
                    String promoName = mGroupOfferItemList.get(pos).getPromoTitle();
                    GtmTracking.getInstance().trackViewALl("viewAllButton", promoName);
                    viewClick.onItemClick(mGroupOfferItemList.get(pos), pos, getItemId(pos));

                    break;

                case R.id.buy_notify_button_view:

                    productId = (String) view.getTag();
                    // The product id comes from the tag set in setDealBuyNowView; "TSO" is passed
                    // as the source label.
                    mAddToCartButtonCallback.getAddCartItem(productId, "TSO");
                    break;

                case R.id.product_video_image:

                    // Both values come from keyed tags on the video image, which are passed
                    // together to the video player.
                    String videoUrl = (String) view.getTag(KEY_VIDEO_URL);
                    String categoryValue = (String) view.getTag(KEY_CATEGORY_ID);
                    YoutubeProvider.startVideo(mActivity, videoUrl, categoryValue);
                    break;
            }

        }
    };
    /**
     * Keys used with getTag(int) in the video branch of mOnClickListener.
     */
    private int KEY_VIDEO_URL = 1;
    private int KEY_CATEGORY_ID = 2;


}
