/*
 * Binds a list of Product entries to list item views for a BaseAdapter, picking a layout and
 * visibility rules from the current CategoryType. getView chooses a layout through getResourceId
 * and builds a CategoryItemViewHolder. It then binds the title and prices, branches into the
 * on-air TV, flash-sale or regular listing path, and finally applies sidebar or TV-list overrides.
 * Later steps overwrite visibility set by earlier ones, so their order matters. The product list,
 * category type, promo config and source name are shared state set by the public setters, and are
 * read again whenever a row is bound or clicked.
 */
package com.lorretia.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartStartSource;
import com.lorretia.common.DealLaunchType;
import com.lorretia.common.DeviceStoreType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ProductlaunchData.ProductLaunchType;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.TvShowProperties;
import com.lorretia.entities.WishListItem;
import com.lorretia.features.NotificationFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.notifications.AppNotifier;
import com.lorretia.tv.TVScheduleFragment;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.CategoryItemViewHolder;
import com.lorretia.ui.components.CategoryItemViewHolder.ViewHolder;
import com.lorretia.ui.components.ClickToCallDialog;
import com.lorretia.ui.components.FreebieHandler;
import com.lorretia.ui.controllers.WishListController;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.ImageUtils;
import com.lorretia.utils.MathUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each getView call rebuilds the row state from the product at that position and the adapter's
 * current CategoryType. Click handling goes to the add-to-cart callback, the item click listener,
 * the hosting HomeActivity, the wishlist controller or the app notifier.
 */
public class CategoryItemAdapter extends BaseAdapter {

    /**
     * Backing list for every position lookup; updateProductList appends to it, while
     * addProductList and clearProductList replace it with a new list.
     */
    private List<Product> mProducts;
    /**
     * Defaults to an empty PromoConfig; a non-empty promo code lets getRelevantImageUrl fetch
     * images for the product, and isParent selects the full-width offer layout.
     */
    private PromoConfig mPromoConfig;
    private final WishListController mWishListController;
    private Activity mActivity;
    private IAddToCartButtonCallback mAddToCartButtonCallback;
    private final ICustomViewClick<Product> mListItemClickListener;
    /**
     * Starts as DEFAULT and drives layout choice, the binding branch in getView, the cart start
     * source and the analytics label.
     */
    private CategoryType mCategoryType;
    private final DealAdapterHelper mDealAdapterHelper;

    /**
     * Used by getStartSource only when the category type is not one of the flash-sale or TV types
     * that have their own fixed source.
     */
    private String sourceName = "";

    public void setSource(final String source) {
        this.sourceName = source;
    }

    /**
     * Position bound by the previous getView call; setCategoryTopIconListeners compares against it
     * to decide whether to reset the timer toggle views.
     */
    private int mPrevPosition;

    /**
     * Starts with an empty list, DEFAULT type and a default PromoConfig, so getCount and getView
     * work before any data or setters arrive.
     */
    public CategoryItemAdapter(final Activity activity, final IAddToCartButtonCallback addToCartButtonCallback, final ICustomViewClick<Product> listItemClickListener) {
        this.mActivity = activity;
        this.mProducts = new ArrayList<Product>();
        this.mAddToCartButtonCallback = addToCartButtonCallback;
        this.mListItemClickListener = listItemClickListener;
        mCategoryType = CategoryType.DEFAULT;
        mPromoConfig = new PromoConfig();
        mDealAdapterHelper = new DealAdapterHelper(mActivity);
        mWishListController = new WishListController();
    }

    /**
     * Builds a listener that opens a click-to-call dialog for this product's id, with the live TV
     * call number and its display form read from StartupFeature when the icon is tapped.
     */
    private View.OnClickListener getCallIconOnClickListener(final Product categoryProductDetails) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final ClickToCallDialog dialog = new ClickToCallDialog(
                    mActivity, categoryProductDetails.getId(),
                    StartupFeature.getInstance().getLiveTVCallNo(),
                    StartupFeature.getInstance().getLiveTVDisplayCallNo()
                );
                dialog.show();
            }
        };
    }



    /**
     * Supplies a no-op item listener, so row clicks do nothing but the click path can still call
     * mListItemClickListener without a null check.
     */
    public CategoryItemAdapter(final Activity context, final IAddToCartButtonCallback addToCartButtonCallback) {
        this(context, addToCartButtonCallback, new ICustomViewClick<Product>() {
            @Override
            public void onItemClick(Product object, int position, long id) {

            }
        });
    }

    /**
     * Appends rather than replaces; for example, 10 existing products plus a page of 5 gives
     * getCount 15, which suits loading further pages.
     */
    public void updateProductList(final List<Product> productlist) {
        if (mProducts == null) {
            mProducts = new ArrayList<Product>();
        }
        mProducts.addAll(productlist);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents with a new ArrayList copy, so later changes to the caller's list do
     * not reach the adapter until another update call.
     */
    public void addProductList(final List<Product> productlist) {
        mProducts = new ArrayList<Product>();
        mProducts.addAll(productlist);
        notifyDataSetChanged();
    }

    public List<Product> getProductList() {
        return mProducts;
    }

    public boolean hasProducts() {
        return mProducts != null && mProducts.size() > 0;
    }

    public void clearProductList() {
        mProducts = new ArrayList<Product>();
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new type only affects rows bound after this call.
     */
    public void setViewType(final CategoryType type) {
        this.mCategoryType = type;
    }

    /**
     * Also does not refresh the list; the config is read the next time a row's layout and image
     * are resolved.
     */
    public void setPromoConfigList(final PromoConfig promoConfig) {
        this.mPromoConfig = promoConfig;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Product getItem(final int position) {
        // Positions past the end are clamped to the last index; with 3 products, position 5
        // returns the product at index 2.
        int index = position;
        if (index >= mProducts.size()) {
            index = mProducts.size() - 1;
        }
        return mProducts.get(index);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, and this is the id passed to the item click listener.
        return 0L;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;

        // The product at this position supplies all bound data; its deal properties and launch
        // type feed the branches below.
        Product details = mProducts.get(position);
        final ProductDealProperties dealDetails = details.getDealProperties();
        // The layout depends on both the category type and the product, so rows in the same list
        // can use different layouts.
        int viewId = getResourceId(details);
        ProductLaunchType productLaunchType = mProducts.get(position).getLaunchData().getProductLaunchType();

        final CategoryItemViewHolder categoryItemViewHolder = new CategoryItemViewHolder(mActivity, convertView, parent, viewId, mCategoryType);
        final View view = categoryItemViewHolder.getView();
        // The row-level click listener ignores taps on expired deals.
        categoryItemViewHolder.setInitialView(getItemOnClickListener(details, position));
        viewHolder = categoryItemViewHolder.getViewHolder();

        viewHolder.productTitleTv.setText(details.getTitle());
        viewHolder.dealCouponCodeTv.setText(UiHelper.getDealCouponText(dealDetails.getCouponCode()));
        // The product id stored as the tag is read back by the single shared mBuyButtonListener,
        // so one listener serves every row.
        viewHolder.buyNowButtonTv.setTag(details.getId());
        viewHolder.buyNowButtonTv.setOnClickListener(mBuyButtonListener);

        // Call and video icons are set up only for the two TV types; initLiveTvCallAndVideoIcon
        // further narrows which icon appears for which type.
        if(isTvView()) {
            initLiveTvCallAndVideoIcon(viewHolder.phoneIcon, viewHolder.videoIcon, viewHolder.callIcon, details);
        }

        // Prices are bound before the per-type branches below, so the price views that those
        // branches hide (forthcoming products, upcoming and expired flash-sale deals) stay hidden.
        setAllPriceViews(viewHolder, details);

        // On-air rows show promotion and freebie details in place of the product image and top
        // icons.
        if(isTvViewOnAir(mCategoryType)) {
            setPromotionDetails(view, details);
        } else {
            setProductImage(details, dealDetails, viewHolder);
            // Flash-sale rows get a countdown and a sold-out overlay when no item has stock;
            // setFlashSaleUpcomingExpiredView then runs last and may hide that overlay for expired
            // deals.
            if (isFlashSale(mCategoryType)) {
                setSaleRemainingTime(viewHolder, dealDetails);
                if (isAllProductItemsSold(details)) {
                    viewHolder.dealSoldOutOverlayIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dealSoldOutOverlayIv.setVisibility(View.GONE);
                }
                setFlashSaleUpcomingExpiredView(viewHolder, dealDetails);
            } else if (!isTvRecentView()) {
                setCategoryTopIconImages(viewHolder, details, dealDetails);
                setCategoryTopIconListeners(position, viewHolder, details.getPromoDesc(), details.getFreebie(),
                                            dealDetails.getRemainingDetailedEndStartTime(),
                                            dealDetails.getRemainingTimeInHoursOrMinutes());
                setProductLaunchView(details, viewHolder, productLaunchType);
                setWishListImageView(viewHolder.productWishListIv, details);
            }
        }

        // Ratings are applied for every category type, including on-air and sidebar rows.
        setRatingView(details,viewHolder);

        // Both the plain PDP list and the flash-sale PDP list count as the sidebar shown beside a
        // product page.
        final boolean isSideBar = (mCategoryType.equals(CategoryType.PDP_LIST_VIEW) || (mCategoryType.equals(CategoryType.FLASH_SALE_PDP_LIST_VIEW)));
        // Runs after setAllPriceViews so the sidebar's hiding of MRP, discount and buy button wins
        // over the visibility set there.
        if (isSideBar) {
            thisIsSideBar(viewHolder, productLaunchType);
        } else if (isTvView()) {
            setViewForTvList(position, viewHolder, details);
        }

        // Stored so the next bind can tell whether it is rebinding the same position.
        mPrevPosition = position;
        return view;
    }



    /**
     * Resolves the best image URL, prefixes it with the fixed static image base when it does not
     * start with "http", and loads it through the shared Volley image loader with a placeholder.
     */
    private void setProductImage(Product details, ProductDealProperties dealDetails, ViewHolder viewHolder) {

        String imageUrl = getRelevantImageUrl(details, dealDetails, mCategoryType);
        // The "http" prefix test also matches "https" URLs, so only relative paths such as
        // "/p/1.jpg" get the base prepended.
        if (!imageUrl.startsWith("http")) {
            imageUrl = "https://static.store.example/images" + imageUrl;
        }
        viewHolder.productIv.setDefaultImageResId(R.drawable.place_holder);
        viewHolder.productIv.setImageUrl(imageUrl, VolleyLib.getImageLoader());

        // The LPG badge is set to visible or gone on every bind, so it always matches the current
        // product.
        if ((details.isLPG())) {
            viewHolder.lpgIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lpgIv.setVisibility(View.GONE);
        }
    }

    /**
     * A rating of 0 or less hides the rating bar; any positive value is shown as is.
     */
    private void setRatingView(Product details, ViewHolder viewHolder) {
        float rating = details.getReviewAndRatingDetails().getRatingDetails().getRatingValue();
        if (rating > 0) {
            viewHolder.productRb.setRating(rating);
            viewHolder.productRb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.productRb.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the image in priority order: the device-relevant image from the deal's image list,
     * then the first non-null image of a separately fetched product when a promo code is set, then
     * the product's own image URL.
     */
    private String getRelevantImageUrl(final Product details, final ProductDealProperties dealDetails, final CategoryType type) {
        String url = "";
        Product detailsTSO = null;
        if (dealDetails.getImagePropertyList().size() > 0) {
            url = DeviceUtils.getRelevantImage(dealDetails.getImagePropertyList(), mActivity).getUrl();
        } else if (!mPromoConfig.getPromoCode().isEmpty()) {
            detailsTSO = mDealAdapterHelper.getTSOProductDetailMultiple(mPromoConfig, details.getId());
            // The fetched product's images are used only when its status is OKAY; otherwise, or
            // when it has no images, the URL stays empty and the fallback below applies.
            if (detailsTSO.getStatus().equals(BaseEntity.Status.OKAY)) {
                List<String> imageList = ImageUtils.removeNullsFromImageList(detailsTSO);
                if (imageList.size() > 0) {
                    url = imageList.get(0);
                }
            }
        }
        if (url.isEmpty()) {
            url = details.getImageUrl();
        }
        return url;
    }

    /**
     * Sets the MRP, selling price and discount texts, then decides visibility. For example, MRP
     * 1000, selling 800 and discount 20 show a struck-through 1000, 800 and the 20 percent-off
     * text. An MRP of 0, or one equal to the selling price, hides the MRP.
     */
    private void setAllPriceViews(ViewHolder holder, Product productDetails) {

        final ProductDealProperties dealProps = productDetails.getDealProperties();
        holder.mrpPriceStv.setStrikthrough(true);
        holder.sellingPriceStv.setStrikthrough(false);

        holder.mrpPriceStv.setText("" + productDetails.getMrp());
        holder.sellingPriceStv.setText("" + productDetails.getSellingPrice());
        holder.discountPriceTv.setText(mActivity.getString(R.string.percent_off, String.valueOf(productDetails.getDiscount())));
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.sellingPriceStv);
        UiHelper.getInstance().applyRupeeFontBoldStyle(holder.mrpPriceStv);

        // Coupon text and deal price start hidden, and only the deal-price case below turns the
        // deal price on.
        holder.dealCouponCodeTv.setVisibility(View.GONE);
        holder.dealPriceTv.setVisibility(View.GONE);

        if (productDetails.getMrp() == 0 || productDetails.getMrp() == productDetails.getSellingPrice()) {
            holder.mrpPriceStv.setVisibility(View.GONE);
        } else {
            holder.mrpPriceStv.setVisibility(View.VISIBLE);
        }

        if (productDetails.getSellingPrice() == 0) {
            holder.sellingPriceStv.setVisibility(View.GONE);
        } else {
            holder.sellingPriceStv.setVisibility(View.VISIBLE);
        }

        if (productDetails.getDiscount() > 0) {
            holder.discountPriceTv.setVisibility(View.VISIBLE);
        } else {
            holder.discountPriceTv.setVisibility(View.GONE);
        }

        if (dealProps.getDealDesc().length() > 0) {
            holder.dealCouponCodeTv.setText(dealProps.getDealDesc());
            holder.dealCouponCodeTv.setVisibility(View.GONE);
        }

        if (dealProps.getCouponCode().length() > 0) {
            holder.dealCouponCodeTv.setVisibility(View.GONE);
        }

        // With a positive, unhidden deal price and a coupon code, the deal price replaces the
        // selling price, the MRP is forced visible, and the discount is recomputed from MRP and
        // deal price; a non-positive result hides the discount.
        if (dealProps.getDealPrice() > 0 && !dealProps.isPriceHidden() && !dealProps.getCouponCode().isEmpty()) {
            holder.dealPriceTv.setVisibility(View.VISIBLE);
            holder.mrpPriceStv.setVisibility(View.VISIBLE);
            holder.sellingPriceStv.setVisibility(View.GONE);

            holder.dealPriceTv.setText(String.valueOf(dealProps.getDealPrice()));
            UiHelper.getInstance().applyRupeeFontBoldStyle(holder.dealPriceTv);
            int discountPrice = MathUtils.getDiscount(productDetails.getMrp(), dealProps.getDealPrice());
            if (discountPrice > 0) {
                holder.discountPriceTv.setVisibility(View.VISIBLE);
                holder.discountPriceTv.setText(mActivity.getString(R.string.percent_off, String.valueOf(discountPrice)));
            } else {
                holder.discountPriceTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only current and upcoming deals touch the sale timer; for any other launch type its
     * visibility is left as it was.
     */
    private void setSaleRemainingTime(ViewHolder holder, ProductDealProperties dealProperties) {
        if ((dealProperties.getDealLaunchType().equals(DealLaunchType.CURRENT)) || (dealProperties.getDealLaunchType()
                .equals(DealLaunchType.UPCOMING))) {
            String saleTime = dealProperties.getFlashSaleRemainingTime();
            if (saleTime.length() > 0) {
                holder.saleTimerTv.setText(saleTime);
                holder.saleTimerTv.setVisibility(View.VISIBLE);
            } else {
                holder.saleTimerTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The buy button is hidden for every flash-sale row. Upcoming deals also hide the price and
     * discount and show an "Upcoming" badge. Deals that are neither current nor upcoming show the
     * expired overlay and clear the sold-out overlay set just before in getView. The tablet type
     * hides the discount on top of that.
     */
    private void setFlashSaleUpcomingExpiredView(ViewHolder holder, ProductDealProperties dealProperties) {

        holder.buyNowButtonTv.setVisibility(View.GONE);

        if (dealProperties.getDealLaunchType().equals(DealLaunchType.CURRENT)) {
            holder.dealExpiredOverlayIv.setVisibility(View.GONE);
        } else if (dealProperties.getDealLaunchType().equals(DealLaunchType.UPCOMING)) {
            holder.dealExpiredOverlayIv.setVisibility(View.GONE);
            holder.buyNowButtonTv.setVisibility(View.GONE);
            holder.discountPriceTv.setVisibility(View.GONE);
            holder.sellingPriceStv.setVisibility(View.GONE);
            holder.releaseStatusTv.setVisibility(View.VISIBLE);
            holder.releaseStatusTv.setText(" Upcoming ");
        } else {
            holder.dealSoldOutOverlayIv.setVisibility(View.GONE);
            holder.dealExpiredOverlayIv.setVisibility(View.VISIBLE);
            holder.buyNowButtonTv.setVisibility(View.GONE);
            holder.discountPriceTv.setVisibility(View.GONE);
            holder.sellingPriceStv.setVisibility(View.GONE);
        }

        if (mCategoryType.equals(CategoryType.FLASH_SALE_TABLET_VIEW)) {
            holder.buyNowButtonTv.setVisibility(View.GONE);
            holder.discountPriceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false as soon as any item has positive stock; a product with no items counts as sold
     * out, because the loop never runs.
     */
    private boolean isAllProductItemsSold(final Product productDetails) {
        boolean isSold = true;
        for (final ProductItem item : productDetails.getItems()) {
            if (item.getStockQuantity() > 0) {
                isSold = false;
                break;
            }
        }
        return isSold;
    }

    /**
     * Resets the sold-out overlay and enables the buy button first, so only the out-of-stock TSV
     * case disables it. Forthcoming products use INVISIBLE, not GONE, for prices, so their space
     * stays reserved. The lint suppression covers setBackground, which is called only on API 16
     * and above.
     */
    @SuppressLint("NewApi")
    private void setProductLaunchView(Product details, ViewHolder viewHolder, ProductLaunchType productLaunchType) {

        viewHolder.dealSoldOutOverlayIv.setVisibility(View.GONE);
        viewHolder.buyNowButtonTv.setEnabled(true);
        String launchMessage = details.getLaunchData().getProductLaunchMessage();
        if (productLaunchType.equals(ProductLaunchType.FORTH_COMING)) {
            viewHolder.sellingPriceStv.setVisibility(View.INVISIBLE);
            viewHolder.mrpPriceStv.setVisibility(View.INVISIBLE);
            viewHolder.discountPriceTv.setVisibility(View.INVISIBLE);
            viewHolder.releaseStatusTv.setVisibility(View.VISIBLE);
            viewHolder.launchMessageTv.setText(launchMessage);
            viewHolder.launchMessageTv.setVisibility(View.VISIBLE);
            viewHolder.releaseStatusTv.setText(" Forthcoming ");
        } else if (productLaunchType.equals(ProductLaunchType.PRE_ORDER)) {
            viewHolder.releaseStatusTv.setVisibility(View.VISIBLE);
            viewHolder.releaseStatusTv.setText(" Pre-Order ");
            viewHolder.launchMessageTv.setText(launchMessage);
            viewHolder.launchMessageTv.setVisibility(View.VISIBLE);
        } else if (details.isTSV()) {
            if (!details.isInStock()) {
                viewHolder.dealSoldOutOverlayIv.setVisibility(View.VISIBLE);
                viewHolder.buyNowButtonTv.setEnabled(false);
            } else {
                viewHolder.dealSoldOutOverlayIv.setVisibility(View.GONE);
                viewHolder.buyNowButtonTv.setEnabled(true);
            }
            viewHolder.releaseStatusTv.setVisibility(View.GONE);
            viewHolder.releaseStatusTv.setText(null);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.releaseStatusTv.setBackground(null);
            } else {
                viewHolder.releaseStatusTv.setBackgroundDrawable(null);
            }
        } else {
            viewHolder.launchMessageTv.setVisibility(View.GONE);
            viewHolder.releaseStatusTv.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the deal launch type at click time and forwards the click only when the deal is not
     * expired.
     */
    private View.OnClickListener getItemOnClickListener(final Product categoryProductDetails, final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                DealLaunchType dealLaunchType = categoryProductDetails.getDealProperties().getDealLaunchType();
                if (!dealLaunchType.equals(DealLaunchType.EXPIRED)) {
                    mListItemClickListener.onItemClick(categoryProductDetails, position, getItemId(position));
                }
            }
        };
    }

    /**
     * Shows the product code and a tap target that opens the product page; the show time and
     * reminder toggle are bound only for the on-air type.
     */
    private void setViewForTvList(final int position, ViewHolder holder, Product details) {
        holder.productCodeTv.setVisibility(View.VISIBLE);
        holder.productCodeTv.setText("Product Code: " + details.getId());
        setPDPClickListener(holder, details, position);

        TvShowProperties showDetails = mProducts.get(position).getTvShowProperties();
        // The formatted show time is both the visible label and the key under which the reminder
        // is stored.
        final String showTimeTv = DateUtils.getFormattedTVShowTime(showDetails.getStartTime(), showDetails.getEndTime());
        if (isTvViewOnAir(mCategoryType)) {
            holder.tvShowTimeTv.setText(showTimeTv);
            setTVReminderNotificationClick(holder, showDetails.getStartTime(), showTimeTv);
        }

        if (mCategoryType.equals(CategoryType.TV_PAST_VIEW)) {
            holder.itemTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the reminder icon selected when a reminder already exists for this show-time text. A
     * tap removes an existing reminder or schedules one at the show's start time, and updates the
     * selected state to match.
     */
    private void setTVReminderNotificationClick(final ViewHolder viewHolder, final long startTimeInMillis, final String message) {

        final AppNotifier appNotifier = NotificationFeature.getInstance().getAppNotifier();
        if (appNotifier.isTVReminderSet(message)) {
            viewHolder.tvReminderIv.setSelected(true);
        } else {
            viewHolder.tvReminderIv.setSelected(false);
        }
        viewHolder.tvReminderIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appNotifier.isTVReminderSet(message)) {
                    appNotifier.removeTVShowReminder(message);
                    viewHolder.tvReminderIv.setSelected(false);
                } else {
                    appNotifier.setTVShowReminder(startTimeInMillis, message);
                    viewHolder.tvReminderIv.setSelected(true);
                }
            }
        });
    }

    private boolean isTvView() {
        return mCategoryType.equals(CategoryType.TV_PAST_VIEW) || mCategoryType.equals(CategoryType.TV_ON_AIR_VIEW);
    }

    private boolean isTvRecentView() {
        return mCategoryType.equals(CategoryType.TV_PAST_VIEW);
    }

    /**
     * Records the position in TVScheduleFragment's static field before opening the product page.
     * It casts mActivity to HomeActivity, so the adapter must be hosted by that activity for this
     * tap to work.
     */
    private void setPDPClickListener(ViewHolder holder, final Product details, final int position) {
        holder.itemFullView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TVScheduleFragment.mProductListPosition = position;
                ((HomeActivity) mActivity).showPdp(details.getId(), details.convertToTempPDPProduct(), position, mCategoryType, getStartSource());
            }
        });

    }

    /**
     * Hides the buy button, coupon text, both timers, MRP and discount for sidebar rows and fits
     * the image inside its bounds; forthcoming products also lose the selling price.
     */
    private void thisIsSideBar(ViewHolder holder, ProductLaunchType productLaunchType) {

        holder.buyNowButtonTv.setVisibility(View.GONE);
        holder.dealCouponCodeTv.setVisibility(View.GONE);
        holder.timerTv.setVisibility(View.GONE);
        holder.saleTimerTv.setVisibility(View.GONE);
        holder.mrpPriceStv.setVisibility(View.GONE);
        holder.discountPriceTv.setVisibility(View.GONE);
        holder.productIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (productLaunchType.equals(ProductLaunchType.FORTH_COMING)) {
            holder.sellingPriceStv.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed sources take precedence for the flash-sale view and the two TV types; otherwise a
     * non-empty source name set through setSource is used, and LIST is the fallback.
     */
    private String getStartSource() {
        String source = CartStartSource.LIST.name();
        if (mCategoryType.equals(CategoryType.FLASH_SALE_VIEW)) {
            source = CartStartSource.FLIST.name();
        } else if (mCategoryType.equals(CategoryType.TV_ON_AIR_VIEW)) {
            source = CartStartSource.TVLIST.name();
        } else if (mCategoryType.equals(CategoryType.TV_PAST_VIEW)) {
            source = CartStartSource.TVRECENT.name();
        } else if (this.sourceName != null && sourceName.length() > 0) {
            source = this.sourceName;
        }
        return source;
    }

    /**
     * Returns "TV" for either TV type and "List" for everything else.
     */
    private String getGALabelForATC() {
        if (isTvView()) {
            return "TV";
        } else {
            return "List";
        }
    }

    /**
     * Clears a toggled timer: hides the detailed time and restores the unselected red timer.
     */
    private void resetCategoryTopIconViews(ViewHolder holder) {
        holder.productClickedImageTv.setVisibility(View.GONE);
        holder.timerTv.setSelected(false);
        holder.timerTv.setTextColor(mActivity.getResources().getColor(R.color.red));
    }

    /**
     * The timer appears only for time-boxed deals with a non-empty short remaining time. The video
     * icon appears only when the product has a video URL and the device store type is GOOGLE, and
     * a tap is tracked before playback starts.
     */
    private void setCategoryTopIconImages(final ViewHolder holder, final Product details, final ProductDealProperties dealProperties) {
        holder.itemTopView.setVisibility(View.VISIBLE);

        if (dealProperties.isDealTimeBoxed() && dealProperties.getRemainingTimeInHoursOrMinutes().length() > 0) {
            holder.timerTv.setVisibility(View.VISIBLE);
            holder.timerTv.setText(dealProperties.getRemainingTimeInHoursOrMinutes());
            holder.timerTv.setTextColor(mActivity.getResources().getColor(R.color.red));
        } else {
            holder.timerTv.setVisibility(View.GONE);
        }

        if (details.getVideoUrl().length() > 0 && HS18Application.getDeviceStoreType().equals(DeviceStoreType.GOOGLE)) {
            holder.videoIv.setVisibility(View.VISIBLE);
            holder.videoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    GtmTracking.getInstance().trackPdp("playButton", details.getTitle());
                    YoutubeProvider.startVideo(mActivity, details.getVideoUrl(), details.getCategoryId());
                }
            });
        } else {
            holder.videoIv.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the toggle only when binding a different position than the previous bind. The timer
     * tap alternates between the detailed remaining time, shown in a separate view with white
     * timer text, and the short remaining time in red.
     */
    private void setCategoryTopIconListeners(final int position, final ViewHolder holder, final String promo, final String freebie, final String remainingTime,
                                             final String remainingTimeInHoursOrMinutes) {

        if (mPrevPosition != position) {
            resetCategoryTopIconViews(holder);
        }
        holder.timerTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!holder.timerTv.isSelected()) {
                    holder.timerTv.setSelected(true);
                    holder.timerTv.setText("");
                    holder.productClickedImageTv.setVisibility(View.VISIBLE);
                    holder.productClickedImageTv.setText(remainingTime);
                    holder.timerTv.setTextColor(mActivity.getResources().getColor(R.color.white));
                } else {
                    holder.timerTv.setSelected(false);
                    holder.timerTv.setText(remainingTimeInHoursOrMinutes);
                    holder.productClickedImageTv.setVisibility(View.GONE);
                    holder.timerTv.setTextColor(mActivity.getResources().getColor(R.color.red));
                }
            }
        });
    }

    /**
     * Wishlist handling is wired only for the DEFAULT type; the icon is otherwise left as the
     * layout provides it.
     */
    private void setWishListImageView(final ImageView imageView, final Product productgdetails) {
        if (mCategoryType.equals(CategoryType.DEFAULT)) {
            WishListItem item = new WishListItem(productgdetails.getId(), "", productgdetails.getTitle(), productgdetails.getImageUrl(), productgdetails.getSellingPrice());
            item.setProductItemDetail(productgdetails.getItems());
            mWishListController.setIconClickOperation(imageView, item, mActivity, productgdetails.getId());
        }
    }

    /**
     * Selects layout and behaviour per screen: the TV types enable call, video and reminder views,
     * the three flash-sale types share countdown and expiry handling, and the two PDP list types
     * are treated as a sidebar.
     */
    public enum CategoryType {
        DEFAULT,
        PDP_LIST_VIEW,
        TV_PAST_VIEW,
        TV_ON_AIR_VIEW,
        HIDE_LIST_ON_PDP,
        FLASH_SALE_TABLET_VIEW,
        FLASH_SALE_VIEW,
        FLASH_SALE_PDP_LIST_VIEW
    }

    /**
     * The start source is resolved at click time, so a later setSource or setViewType also changes
     * the source reported for rows already on screen.
     */
    private final View.OnClickListener mBuyButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final String productId = (String) v.getTag();
            final String startSource = getStartSource();
            mAddToCartButtonCallback.getAddCartItem(productId, startSource);
        }
    };

    /**
     * Checks run in order: the on-air type wins over everything, then a product whose category id
     * is "TITLE". For example, a TITLE product in a flash-sale PDP list gets the title layout,
     * because that check comes before the type checks.
     */
    int getResourceId(final Product productDetail) {
        if(isTvViewOnAir(mCategoryType)) {
            return R.layout.category_item_view_on_air;
        }

        if (productDetail.getCategoryId().equals("TITLE")) {
            return R.layout.category_item_view_title;
        } else if (mCategoryType.equals(CategoryType.FLASH_SALE_VIEW)) {
            return R.layout.category_offer_item_one_column_view;
        } else if (mCategoryType.equals(CategoryType.FLASH_SALE_TABLET_VIEW)) {
            return R.layout.category_offer_item_one_column_view;
        } else if (mCategoryType.equals(CategoryType.FLASH_SALE_PDP_LIST_VIEW)) {
            return R.layout.category_item_view;
        } else if (mPromoConfig.isParent()) {
            return R.layout.category_offer_item_full_view;
        } else if (isTvRecentView()) {
            return R.layout.category_item_view_recent_past;
        } else {
            return R.layout.category_item_view;
        }
    }

    /**
     * True for each of the three flash-sale types; used by getView to choose the countdown and
     * expiry path.
     */
    public static boolean isFlashSale(final CategoryType type) {
        return (type.equals(CategoryType.FLASH_SALE_VIEW))
                || (type.equals(CategoryType.FLASH_SALE_TABLET_VIEW))
                || (type.equals(CategoryType.FLASH_SALE_PDP_LIST_VIEW));
    }

    public static boolean isTvViewOnAir(final CategoryType type) {
        return (type.equals(CategoryType.TV_ON_AIR_VIEW));
    }

    /**
     * Only ever makes icons visible. The on-air type gets the call icon and the recent type gets
     * the phone icon, both only when a live TV call number is configured. The recent type also
     * gets a video icon when the product has a video URL and the store type is GOOGLE.
     */
    private void initLiveTvCallAndVideoIcon(final ImageView phoneIconIv, final ImageView videoIconIv, final ImageView callIconIv, final Product productDetails) {

        if (isTvViewOnAir(mCategoryType) && !TextUtils.isEmpty(StartupFeature.getInstance().getLiveTVCallNo())) {
            callIconIv.setVisibility(View.VISIBLE);
            callIconIv.setOnClickListener(getCallIconOnClickListener(productDetails));
        }

        if (isTvRecentView() && !TextUtils.isEmpty(StartupFeature.getInstance().getLiveTVCallNo())) {
            phoneIconIv.setVisibility(View.VISIBLE);
            phoneIconIv.setOnClickListener(getCallIconOnClickListener(productDetails));
        }
        if ((isTvRecentView()) && (productDetails.getVideoUrl().length() > 0) && (HS18Application.getDeviceStoreType().equals(DeviceStoreType.GOOGLE))) {
            videoIconIv.setVisibility(View.VISIBLE);
            videoIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    YoutubeProvider.startVideo(mActivity, productDetails.getVideoUrl(), productDetails.getCategoryId());
                }
            });
        }
    }

    /**
     * Fills freebie details through FreebieHandler on the inflated row, then hides the promo
     * section of that view.
     */
    private void setPromotionDetails(View view, Product details) {
        FreebieHandler freebieHandler = new FreebieHandler(mActivity, view);
        freebieHandler.init(details);
        freebieHandler.setFreebieView();
        view.findViewById(R.id.pdp_promo_view).setVisibility(View.GONE);
    }
}
