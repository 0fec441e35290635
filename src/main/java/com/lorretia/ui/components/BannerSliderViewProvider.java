/*
 * Binds a promotion banner tile in the home list and turns a click on it into navigation. bindData
 * loads the banner image at half the holder width in height and stores the promotion config as the
 * image view's tag; the click listener reads it back, tracks the click, checks whether a
 * time-boxed promotion has ended, and routes by promotion type. Search promotions fetch a first
 * page of products through HomeController, and the callback opens either a product page or a new
 * HomeActivity; static ones open a page fragment, and the rest open HomeActivity with a single
 * parent promotion. The item view's context must be a HomeActivity, since it is cast to one for
 * progress, data flags and fragments.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * View holder for a promotion banner in the home list.
 */
public class BannerSliderViewProvider extends RecyclerView.ViewHolder {
    /**
     * Page size of the first product request, which always starts at offset 0.
     */
    public static final int ITEMS_PER_PAGE = 20;
    private NetworkImageView networkImageView;
    Context mContext;
    /**
     * Banner width in pixels; the image height is half of it, so 1080 gives 540.
     */
    int width = 0;
    private HomeController mHomeController;
    ProgressDialog mProgressDialog;

    /**
     * Constructor to build the banner view.
     *
     * @param itemView The view holding the banner image.
     */
    public BannerSliderViewProvider(View itemView, int width) {
        super(itemView);
        mContext = itemView.getContext();
        this.width = width;
        networkImageView = (NetworkImageView) itemView.findViewById(R.id.imageView);
        // The context is cast to Activity here and to HomeActivity on click, so holders only work
        // inside that activity.
        mHomeController = new HomeController((Activity) mContext);
        // Both callback paths dismiss this dialog and ignore any error from doing so.
        mProgressDialog = new ProgressDialog((Activity) mContext, UiHelper.getResourceString(R.string.loading_promo_products), true);
    }

    private Promotion promotion;
    /**
     * Adapter position from the latest bind, sent with the click tracking event.
     */
    private int position = 0;

    public void bindData(HashMap<HomeAdapter.viewTileType, Object> dataHash, int position) {
        this.position = position;
        promotion = (Promotion) dataHash.get(HomeAdapter.viewTileType.BANNER);
        String imageURL = DeviceUtils.getRelevantImage(promotion.getConfig().getImages(), mContext).getUrl();

        VolleyLib.setBannerImageViewUrl(networkImageView, imageURL, this.width, this.width / 2);
        // Holders are recycled, so the tag and position are replaced on each bind and a click
        // always uses the latest bound promotion.
        networkImageView.setTag(promotion.getConfig());
        networkImageView.setOnClickListener(mImageClickListener);
    }

    /**
     * Click listener for the image view. If this image view is clicked, the promotion config is retrieved from
     * the image view's tag. On the basis of the promotion type, the corresponding page is shown.
     */
    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView:
                    PromoConfig config = (PromoConfig) v.getTag();
                    GtmTracking.getInstance().trackOfferClick(config.getPromoCode(), config.getPromoTitle(), config.getWebPromoType(), position);
                    if (config != null)
                        onImageClick(config);
                    break;
            }
        }
    };

    /**
     * A promotion that is not time-boxed, or whose end time in epoch milliseconds is still ahead
     * of now, opens normally. An ended TSV promotion clears its cached products by promo code and
     * still opens; any other ended promotion only shows an expired toast.
     */
    private void onImageClick(PromoConfig config) {
        if (!config.isTimeBoxed()) {
            getRootCategoriesForPromotion(config);
        } else if (Calendar.getInstance().getTimeInMillis() < config.getEndTime()) {
            getRootCategoriesForPromotion(config);
        } else {
            if (config.isTSV()) {
                mHomeController.deleteOldCachedProducts(config.getPromoCode());
                getRootCategoriesForPromotion(config);
                return;
            } else {
                UiHelper.showToastMessage(mContext, UiHelper.getResourceString(R.string.error_promotion_expired));
                return;
            }
        }
    }

    private void getRootCategoriesForPromotion(PromoConfig config) {
        // CUSTOM and CATEGORY promotions search products by keyword and category; STATIC opens its
        // page URL; every other type reopens the home view with this promotion as a parent.
        if (config.getType().equals(PromoType.CUSTOM) || config.getType().equals(PromoType.CATEGORY)) {
            String searchString = config.getKeyword();
            String categoryId = config.getCategoryId();

            // Sorts by the first configured sort field, or by an empty string when none is
            // configured.
            String sort = config.getSearchConfig().getSortConfig().isEmpty() ? "" : config.getSearchConfig().getSortConfig().get(0).getSortField();
            ((HomeActivity) mContext).showProgressBar();
            // The keyword is passed to the callback, which later sends it as the suggested key to
            // the new screen.
            mHomeController.getProductList(categoryId, 0, ITEMS_PER_PAGE, searchString, sort, config.getSearchConfig().getFilters(), onRootCategoryPromotionCallback(searchString, config, config.getType()), config.getSearchConfig().getTypeFilter(), config.getType());
        } else if (config.getType().equals(PromoType.STATIC)) {
            ((HomeActivity) mContext).getHomeFragmentHelper().startStaticPromotionFragment(config.getPageURL(), config.isPromoClickable());
        } else {
            // Starts from an empty PromoConfig so that a failed clone still leaves a non-null
            // config to wrap.
            PromoConfig config1 = new PromoConfig();
            try {
                config1 = (PromoConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            Promotion promotion2 = new Promotion(config1);
            promotion2.getConfig().setParent(true);
            HomeItems items = new HomeItems();
            List<Promotion> list = new ArrayList<>();
            list.add(promotion2);
            items.setPromotions(list);
            openHomeViewForPromotions(items, "");
        }
    }

    /**
     * The promotion list goes through the current activity's HomeDataFlags, not the intent; the
     * extras only carry the suggested key and a promotion flag.
     */
    final void openHomeViewForPromotions(HomeItems promotionList, String categoryName) {
        try {
            final Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(promotionList);
            intent.putExtra("suggestedKey", categoryName);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens HomeActivity straight on the product detail view for the given product id.
     */
    final void openPDP(String productId) {
        try {
            final Intent intent = new Intent(mContext, HomeActivity.class);
            intent.putExtra("home_start_view_name", "product_detail");
            intent.putExtra("product_detail", true);
            intent.putExtra("productId", productId);
            mContext.startActivity(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(String categoryName, PromoConfig categoryData, PromoType code) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails categoryDetails) {
                final SearchConfig sc = categoryData.getSearchConfig();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ignore) {
                }
                // A result of exactly one product skips the listing and opens that product's
                // detail page.
                if (categoryDetails.getProductList().size() == 1) {
                    ((HomeActivity) mContext).hideProgressBar();
                    openPDP(categoryDetails.getProductList().get(0).getId());
                } else {
                    final List<Category> categoryList = new ArrayList<>();
                    // Each root category is tagged with the promotion type and the promotion's
                    // search config before being listed.
                    for (Category category : categoryDetails.getRootCategories()) {
                        category.setPromotionType(code);
                        category.setSearchConfig(sc);
                        categoryList.add(category);
                    }
                    // Without root categories, one category is built from the response's category
                    // id so the next screen still has an entry.
                    if (categoryList.size() == 0) {
                        final Category category = new Category();
                        category.setCategoryId(categoryDetails.getCategoryId());
                        category.setPromotionType(code);
                        // The response's category name is kept for titled promotions, SUPERDEALS,
                        // DAILY18, CATEGORY and TSV; any other case gets the fixed name Offers.
                        if (categoryData.isDisplayTitle() || code.compareTo(PromoType.SUPERDEALS) == 0 || code.compareTo(PromoType.DAILY18) == 0 || categoryData.isTSV() || code.compareTo(PromoType.CATEGORY) == 0) {
                            category.setCategoryName(categoryDetails.getCategoryName());
                        } else {
                            category.setCategoryName("Offers");
                        }

                        category.setSearchConfig(sc);
                        categoryList.add(category);
                    }
                    final HomeItems promotionItems = new HomeItems();
                    promotionItems.setCategoryList(categoryList);
                    ((HomeActivity) mContext).hideProgressBar();
                    openHomeViewForPromotions(promotionItems, categoryName);
                }
            }

            @Override
            public void failure(final ResponseError responseError) {
                ((Activity) mContext).runOnUiThread(()-> {
                    // Runs inside runOnUiThread so hiding progress, showing toasts and starting
                    // activities happen on the UI thread.
                    final HomeActivity demoHomeActivity = ((HomeActivity) mContext);
                    demoHomeActivity.hideProgressBar();
                    // A call-page error opens the full error screen; any other error is only shown
                    // as a toast.
                    if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, responseError.getErrorMessage());
                    } else {
                        UiHelper.showToastMessage(mContext, responseError.getErrorMessage());
                    }
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignore) {
                    }
                });

            }
        };
    }
}
