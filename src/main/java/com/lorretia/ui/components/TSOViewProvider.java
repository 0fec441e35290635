/*
 * Renders the home screen's promotion tiles as a vertical list and handles taps on them. bindData
 * turns the Promotion list stored under the TSO key into Offer rows, each a banner or a title
 * followed by a deal group, and hands them to TSOAdapter. A tap on a banner or title goes to
 * getRootCategoriesForPromotion, which does one of three things: requests a product list while a
 * progress dialog shows, opens a static promotion page, or starts a new HomeActivity for the
 * promotion. A tap on a deal opens the product page of its first variant. The view's context must
 * be a HomeActivity, because it is cast to Activity and HomeActivity throughout.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.cart.AddEditCartDialog;
import com.lorretia.common.GroupViewType;
import com.lorretia.common.PromoType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Offer;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.entities.SortConfigs;
import com.lorretia.features.CategoryFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.TSOAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TSOViewProvider extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private TSOAdapter mAdapter;
    private HomeController mHomeController;
    /**
     * Shown when a product-list request starts and dismissed in both the success and failure paths
     * of the category callback, where any exception from dismiss is swallowed.
     */
    ProgressDialog mProgressDialog;
    Context mContext;
    /**
     * Page size of the first product-list request, which always starts at offset 0.
     */
    public static final int ITEMS_PER_PAGE = 20;

    public TSOViewProvider(@NonNull View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mHomeController = new HomeController((Activity) mContext);
        mProgressDialog = new ProgressDialog((Activity) mContext, UiHelper.getResourceString(R.string.loading_promo_products), true);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.devider_5dp));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The tap listener is a field initializer, so it is already set when the constructor body
        // runs. Every row built by the adapter shares this listener and this add-to-cart callback.
        mAdapter = new TSOAdapter((Activity) mContext, mGroupOfferItemClickListener, getAddToCartButtonCallback());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The map's TSO entry must hold a List of Promotion, because the cast is unchecked. Each bind
     * replaces the adapter's whole list.
     */
    public void bindData(HashMap<HomeAdapter.viewTileType, Object> data) {
        List<Promotion> tsoData = (List<Promotion>) data.get(HomeAdapter.viewTileType.TSO);
        List<Offer> adapterItemList = getAdapterItemList(tsoData);
        if (mAdapter != null) {
            mAdapter.updateData(adapterItemList);
        }
    }

    private ICustomViewClick<Offer> mGroupOfferItemClickListener = new ICustomViewClick<Offer>() {
        @Override
        public void onItemClick(Offer data, int holderType, long variantId) {
            // Banner and title rows act the same way, since both carry the promotion's config.
            if (data.getType() == GroupViewType.BANNER || data.getType() == GroupViewType.TITLE) {
                PromoConfig promoConfig = data.getPromoConfig();
                promoConfig.getPromotionTacker();
                // A promotion that is not time-boxed always proceeds to its landing page.
                if (!promoConfig.isTimeBoxed()) {
                    //send to get category page for Dynamic promotions
                    getRootCategoriesForPromotion(promoConfig);
                } else {  // handle expired promotions
                    // Example: with an end time of 1,000,000 ms and a current time of 999,000 ms,
                    // the promotion is still open and proceeds. Once it has expired, a TSV
                    // promotion clears its cached products for the promo code and still proceeds,
                    // while any other expired promotion only shows a toast.
                    if (Calendar.getInstance().getTimeInMillis() < promoConfig.getEndTime()) {
                        getRootCategoriesForPromotion(promoConfig);
                    } else if (promoConfig.isTSV()) {
                        mHomeController.deleteOldCachedProducts(promoConfig.getPromoCode());
                        getRootCategoriesForPromotion(promoConfig);
                    } else {
                        UiHelper.showToastMessage(mContext, UiHelper.getResourceString(R.string.error_promotion_expired));
                    }
                }
            } else if (data.getType() == GroupViewType.DEAL) {
                // Only the product of the first variant of the first deal is opened. Deal rows are
                // built only with at least one deal, but that deal's variant list must also be
                // non-empty.
                String productId= data.getDeals().get(0).getVariants().get(0).getProduct().getId();
                IntermediateProduct intermediateProduct = new IntermediateProduct();
                intermediateProduct.setCategoryId(data.getDeals().get(0).getVariants().get(0).getProduct().getCategoryId());
                intermediateProduct.setProductPrice(data.getDeals().get(0).getVariants().get(0).getProduct().getSellingPrice());
                intermediateProduct.setProductTitle(data.getDeals().get(0).getVariants().get(0).getProduct().getTitle());

                ((HomeActivity) mContext).showPdp(productId,intermediateProduct,0,null,"TSO");
            }

        }
    };

    /**
     * Offers keep the order of the promotions. Example: A has deal preview on and two deals, B has
     * preview off, and C has preview on but no deals; the rows are title A, deal A, banner B,
     * banner C.
     */
    private List<Offer> getAdapterItemList(List<Promotion> tsoData) {
        List<Offer> homeAdapterData = new ArrayList<>();
        for (Promotion promotion : tsoData) {
            if (promotion.getConfig().getDisplayConfig().isDealPreviewLandingEnabled()) {
                addDealItem(homeAdapterData, promotion);
            } else {
                addBannerItem(homeAdapterData, promotion);
            }
        }
        return homeAdapterData;
    }

    private void addDealItem(List<Offer> homeAdapterData, Promotion promotion) {
        // With no deals, a promotion falls back to a plain banner even when deal preview is
        // enabled.
        if (promotion.getDeals().isEmpty()) {
            // addLandingPage deal
            addBannerItem(homeAdapterData, promotion);
        } else {
            addHeader(homeAdapterData, promotion);// addLandingPage header
            handleDynamicPromotion(homeAdapterData, promotion); // for dynamic handling
        }
    }

    private void addBannerItem(List<Offer> homeAdapterData, Promotion promotion) {
        // A banner keeps the full deal list, an empty title, a placeholder Category and a false
        // single-deal flag.
        homeAdapterData.add(new Offer(promotion.getConfig(), promotion.getDeals(), new Category(), "", GroupViewType.BANNER, false));
    }

    private void addHeader(List<Offer> homeAdapterData, Promotion promotion) {
        homeAdapterData.add(new Offer(promotion.getConfig(), promotion.getDeals(), new Category(), promotion.getConfig().getPromoTitle(), GroupViewType.TITLE, false));
    }

    private void handleDynamicPromotion(List<Offer> homeAdapterData, Promotion promotion) {
        // Exactly one deal takes the single-deal path. Two or more are capped by the display
        // config.
        if (promotion.getDeals().size() == 1) {
            handleSingleDeal(homeAdapterData, promotion);
        } else {
            // The limit is the smaller of maxDealsDisplay and the deal count. Seven deals with a
            // maximum of 4 give 4; three deals with a maximum of 10 give 3.
            int limit = promotion.getConfig().getDisplayConfig().getMaxDealsDisplay() > promotion.getDeals().size() ? promotion.getDeals().size() : promotion.getConfig().getDisplayConfig().getMaxDealsDisplay();
            List<Deal> allDeals = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                allDeals.add(promotion.getDeals().get(i));
            }
            // When maxDealsDisplay is 0 or less, the loop adds nothing, so no deal row follows the
            // title.
            if (allDeals.size() > 0)
                homeAdapterData.add(new Offer(promotion.getConfig(), allDeals, new Category(), "", GroupViewType.DEAL, false));
        }
    }

    /**
     * This is the only path that passes true as the last Offer argument, which marks a row that
     * holds one deal.
     */
    private void handleSingleDeal(List<Offer> homeAdapterData, Promotion promotion) {
        Deal deal = promotion.getDeals().get(0);
        List<Deal> allDeals = new ArrayList<>();
        allDeals.add(deal);
        homeAdapterData.add(new Offer(promotion.getConfig(), allDeals, new Category(), "", GroupViewType.DEAL, true));
    }

    /**
     * A new callback is built on each call. The constructor calls this once, so every row of the
     * adapter uses that one instance.
     */
    public IAddToCartButtonCallback getAddToCartButtonCallback() {
        return new IAddToCartButtonCallback() {
            @Override
            public void getAddCartItem(String str, String title) {
                AddEditCartDialog cartdialog;

                // The dialog appears before the product is known. It is filled in later by the
                // callback once the fetch finishes.
                cartdialog = new AddEditCartDialog((Activity) mContext, title, "HOME");
                cartdialog.showDialog();
                getProductDetailsOnAddToCart(str, cartdialog);
            }
        };
    }

    /**
     * The product fetch runs on a new thread, so the callback is called off the UI thread. The
     * callback's methods post their work back to the UI thread.
     */
    public void getProductDetailsOnAddToCart(String productId, AddEditCartDialog cartDialog) {
        ICallback<Product, ResponseError> callback = getProductDetailOnAddToCartCallBack(cartDialog);
        new Thread() {
            @Override
            public void run() {
                Product product = CategoryFeature.getInstance().getProductOnAddToCart(productId);
                if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(product);
                } else if (product.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    // Only the first server error is reported, or "Server Error" when there is
                    // none.
                    ResponseError error = product.getErrors().size() > 0
                            ? product.getErrors().get(0)
                            : new ResponseError("", "Server Error");
                    callback.failure(error);
                } else {
                    // Any status other than OKAY or SERVER_ERROR is reported with an empty code
                    // and the status name as its message.
                    ResponseError error = new ResponseError("", product.getStatus().name());
                    callback.failure(error);
                }
            }
        }.start();
    }

    /**
     * Both methods use runOnUiThread because they are called from the worker thread started in
     * getProductDetailsOnAddToCart.
     */
    private ICallback<Product, ResponseError> getProductDetailOnAddToCartCallBack(final AddEditCartDialog cartDialog) {
        return new ICallback<Product, ResponseError>() {

            @Override
            public void success(final Product productDetail) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cartDialog.updateDialog(productDetail);
                    }
                });
            }

            @Override
            public void failure(ResponseError e) {
                ((Activity) mContext).runOnUiThread(() -> cartDialog.showError(e));
            }
        };
    }

    /**
     * API to get the promotion landing page
     *
     * @param config Pass the promoconfig from the promotion
     */
    private void getRootCategoriesForPromotion(PromoConfig config) {
        // CUSTOM and CATEGORY promotions load a product list. STATIC promotions open a page by
        // URL. Every other type opens a nested home view that holds the promotion itself.
        if (config.getType().equals(PromoType.CUSTOM) || config.getType().equals(PromoType.CATEGORY)) {
            mProgressDialog.show();
            String promotionTitle = config.getKeyword();
            String categoryId = config.getCategoryId();
            // Only the first sort config is used. The sort field is an empty string when there are
            // none.
            String sortCriteria = config.getSearchConfig().getSortConfig().isEmpty() ? "" : config.getSearchConfig().getSortConfig().get(0).getSortField();
            // The keyword serves as the request's title and is passed to the callback, which later
            // sends it as the suggested key of the new screen.
            mHomeController.getProductList(categoryId, 0, ITEMS_PER_PAGE,
                    promotionTitle,
                    sortCriteria,
                    config.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(promotionTitle, config, config.getType()),
                    config.getSearchConfig().getTypeFilter(),
                    config.getType());
        } else if (config.getType().equals(PromoType.STATIC)) {
            ((HomeActivity) mContext).getHomeFragmentHelper().startStaticPromotionFragment(config.getPageURL(), config.isPromoClickable());
        } else {
            // The parent flag set below applies to the object that clone returns, or to a new
            // empty PromoConfig if clone throws.
            PromoConfig config1 = new PromoConfig();
            try {
                config1 = (PromoConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            Promotion promotion = new Promotion(config1);
            promotion.getConfig().setParent(true);
            HomeItems homeItems = new HomeItems();
            List<Promotion> promotionList = new ArrayList<>();
            promotionList.add(promotion);
            homeItems.setPromotions(promotionList);
            // Nested promotions open with an empty keyword.
            openHomeViewForPromotions(homeItems, "");
        }
    }

    /**
     * The home items reach the new screen through the current HomeActivity's data flags, not
     * through the intent, so they are set before the activity starts. Only the keyword and the
     * promotion flag travel as extras.
     */
    final void openHomeViewForPromotions(HomeItems homeItems, String keyword) {
        try {
            Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(homeItems);
            intent.putExtra("suggestedKey", keyword);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tags every returned root category with the promotion type and search config, then opens a
     * home view that lists them.
     */
    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(final String promoName, final PromoConfig config, final PromoType type) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails categoryDetails) {
                final SearchConfig searchConfig = config.getSearchConfig();
                try {
                    // The progress dialog is closed before the list is built.
                    mProgressDialog.dismiss();
                } catch (Exception ex) {

                }
                List<Category> categoryList = new ArrayList<>();
                for (Category category : categoryDetails.getRootCategories()) {
                    category.setPromotionType(type);
                    category.setSearchConfig(searchConfig);
                    categoryList.add(category);
                }

                // When the response has no root categories, a single category is built from the
                // response's own id so that the promotion still opens.
                if (categoryList.size() == 0) {
                    final Category category = new Category();
                    category.setCategoryId(categoryDetails.getCategoryId());
                    category.setPromotionType(type);

                    // The server's category name is shown when the config asks for a title, or the
                    // type is SUPERDEALS, DAILY18 or CATEGORY, or the promotion is TSV. Otherwise
                    // the name is the fixed label "Offers".
                    if (config.isDisplayTitle() || type.compareTo(PromoType.SUPERDEALS) == 0 ||
                            type.compareTo(PromoType.DAILY18) == 0 || config.isTSV() ||
                            type.compareTo(PromoType.CATEGORY) == 0) {
                        category.setCategoryName(categoryDetails.getCategoryName());
                    } else {
                        category.setCategoryName("Offers");
                    }
                    category.setSearchConfig(searchConfig);
                    categoryList.add(category);
                }
                HomeItems homeItems = new HomeItems();
                homeItems.setCategoryList(categoryList);
                openHomeViewForPromotions(homeItems, promoName);
            }

            @Override
            public void failure(final ResponseError responseError) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // The ERROR_CALL_PAGE code opens the full error screen. Any other error shows
                    // its message in a toast.
                    if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, responseError.getErrorMessage());
                    } else {
                        UiHelper.showToastMessage(mContext, responseError.getErrorMessage());
                    }
                });
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {

                }
            }
        };
    }

    public TSOAdapter getTSOAdapter() {
        return mAdapter;
    }
}
