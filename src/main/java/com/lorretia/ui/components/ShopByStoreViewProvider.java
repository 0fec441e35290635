/*
 * Binds the home screen's shop-by-store tile, a grid of stores with an optional header and
 * view-all button, and turns a tapped store's promotion config into navigation. bindData takes the
 * store list from the tile data map, picks the grid width and fills the header from the first
 * store. A store tap goes through onImageClick, which checks time limits, to
 * getRootCategoriesForPromotion. That method either fetches categories asynchronously, opens a
 * static page, or wraps the config as a promotion, and the fetch and wrap paths end in
 * openHomeViewForPromotions. The view's context is cast to Activity and, on most paths, to
 * HomeActivity, so the tile only works inside that activity.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.StoreGridAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ShopByStoreViewProvider extends RecyclerView.ViewHolder {

    private RecyclerView mGridView;
    private Button mViewAllButton;
    private TextView mDisplayTitle;

    Context mContext;
    private StoreGridAdapter mAdapter;
    private List<HomeAdapter.Store> storeList;
    private HomeController mHomeController;
    private View mHeaderView;



    public ShopByStoreViewProvider(@NonNull View rootView) {
        super(rootView);

        mContext = rootView.getContext();
        storeList = new ArrayList<>();

        mGridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mViewAllButton = (Button) rootView.findViewById(R.id.button_view_all);
        mViewAllButton.setOnClickListener(mViewAllClickListener);
        mDisplayTitle = (TextView) rootView.findViewById(R.id.merchandise_category_title);
        mHeaderView = rootView.findViewById(R.id.merchandise_view_header);
        mHomeController = new HomeController((Activity) mContext);
        mGridView.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with the empty list created above, and bindData later swaps in the
        // real stores through updateData.
        mAdapter = new StoreGridAdapter((Activity) mContext, storeList, mShopByStoreItemClick);
        mGridView.setAdapter(mAdapter);



    }



    /**
     * The stores are stored under the SHOP_BY_CATEGORY key. A list whose length divides by three
     * gets three columns and any other length gets two. For example, 6 stores give 3 columns of 2
     * rows and 4 stores give 2 columns of 2 rows, while an empty list divides evenly and gets
     * three.
     */
    public void bindData(HashMap<HomeAdapter.viewTileType, Object> dataMap){
        storeList =  (ArrayList) dataMap.get(HomeAdapter.viewTileType.SHOP_BY_CATEGORY);
        GridLayoutManager layoutManager;
        if(storeList.size() % 3 == 0){
            layoutManager = new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false);
        }else{
            layoutManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
        }
        mGridView.setLayoutManager(layoutManager);
        if(mAdapter != null){
            mAdapter.updateData(storeList);
        }

        // Header settings come only from the first store. The view-all button can appear only when
        // that header is shown, and both are hidden for an empty list.
        if(storeList.size() > 0) {
            HomeAdapter.Store storeItemTemp = storeList.get(0);
            if(storeItemTemp.isHeaderViewShown()){
                mHeaderView.setVisibility(View.VISIBLE);
                mDisplayTitle.setText(storeItemTemp.getTitle());
                if(storeItemTemp.isViewAllBttnVisible()){
                    mViewAllButton.setVisibility(View.VISIBLE);
                }else{
                    mViewAllButton.setVisibility(View.GONE);
                }
            }
            else{
                mHeaderView.setVisibility(View.GONE);
                mViewAllButton.setVisibility(View.GONE);
            }
        }else {
            mHeaderView.setVisibility(View.GONE);
            mViewAllButton.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener mViewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the first store's title for tracking; the button is only visible when the list
            // holds at least one store.
            GtmTracking.getInstance().trackViewALl("viewAllButton",storeList.get(0).getTitle());
            ((HomeActivity) mContext).showAllStoreFragment();
        }
    };




    private IClickCallback<HomeAdapter.Store> mShopByStoreItemClick = new IClickCallback<HomeAdapter.Store>() {
        @Override
        public void onClick(HomeAdapter.Store item) {
            onImageClick(item.getPromoConfig());
        }
    };

    /**
     * A time-boxed promotion opens while the current time is before its end time. After that, a
     * TSV promotion still opens once the products cached under its promo code are cleared, while
     * any other shows the expired message. Promotions without a time box always open.
     */
    private void onImageClick(PromoConfig config) {
        if(config.isTimeBoxed()) {
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if(currentTimeMillis < config.getEndTime()) {
                getRootCategoriesForPromotion(config);
            } else {
                if (config.isTSV()) {
                    mHomeController.deleteOldCachedProducts(config.getPromoCode());
                    getRootCategoriesForPromotion(config);
                } else {
                    UiHelper.showToastMessage(mContext, UiHelper.getResourceString(R.string.error_promotion_expired));
                }
            }
        } else {
            getRootCategoriesForPromotion(config);
        }
    }

    private void getRootCategoriesForPromotion(PromoConfig promoConfig) {
        // CUSTOM and CATEGORY promotions need a product query first, STATIC ones open a page URL
        // directly, and all other types are shown as a nested promotion.
        if(promoConfig.getType().equals(PromoType.CUSTOM) ||
                promoConfig.getType().equals(PromoType.CATEGORY)) {
            String key = promoConfig.getKeyword();
            String categoryId = promoConfig.getCategoryId();
            // The sort field is taken from the first sort config, or left empty when none is
            // configured.
            String sort = "";
            if(!(promoConfig.getSearchConfig().getSortConfig().isEmpty())) {
                sort = promoConfig.getSearchConfig().getSortConfig().get(0).getSortField();
            }
            ((HomeActivity) mContext).showProgressBar();
            mHomeController.getProductList(
                    categoryId,
                    0,
                    20,
                    key,
                    sort,
                    promoConfig.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(key, promoConfig, promoConfig.getType()),
                    promoConfig.getSearchConfig().getTypeFilter(),
                    promoConfig.getType());
        } else if(promoConfig.getType().equals(PromoType.STATIC)) {
            ((HomeActivity) mContext).getHomeFragmentHelper()
                    .startStaticPromotionFragment(promoConfig.getPageURL(),promoConfig.isPromoClickable());
        } else {
            // If cloning throws, a default PromoConfig is used instead so the promotion still
            // opens. The copy, not the tapped config object, is the one marked as parent.
            PromoConfig cloneConfig = new PromoConfig();
            try {
                cloneConfig = (PromoConfig) promoConfig.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            Promotion promotion = new Promotion(cloneConfig);
            promotion.getConfig().setParent(true);
            HomeItems homeItems = new HomeItems();
            List<Promotion> promotionList = new ArrayList<>();
            promotionList.add(promotion);
            homeItems.setPromotions(promotionList);
            // An empty keyword is passed because this path runs no search.
            openHomeViewForPromotions(homeItems, "");
        }
    }



    /**
     * Returns a callback that holds on to the keyword, config and type, so the reply is handled
     * with the settings of the promotion that was tapped.
     */
    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(
            final String key, final PromoConfig promoConfig, final PromoType promoType) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails response) {
                SearchConfig searchConfig = promoConfig.getSearchConfig();
                List<Category> categoryList = new ArrayList<>();
                // Each root category is tagged with the promotion type and search config, so they
                // travel with it to the next screen.
                for(Category category :  response.getRootCategories()) {
                    category.setPromotionType(promoType);
                    category.setSearchConfig(searchConfig);
                    categoryList.add(category);
                }
                // With no root categories, a single category is built from the response's own id.
                // It takes the response name for titled, SUPERDEALS, DAILY18, TSV or CATEGORY
                // promotions, and the fixed label "Offers" otherwise.
                if(categoryList.size() == 0) {
                    Category category = new Category();
                    category.setCategoryId(response.getCategoryId());
                    category.setPromotionType(promoType);
                    if(promoConfig.isDisplayTitle() ||
                            promoType.compareTo(PromoType.SUPERDEALS) == 0 ||
                            promoType.compareTo(PromoType.DAILY18) == 0 ||
                            promoConfig.isTSV() ||
                            promoType.compareTo(PromoType.CATEGORY) == 0) {
                        category.setCategoryName(response.getCategoryName());
                    } else {
                        category.setCategoryName("Offers");
                    }
                    category.setSearchConfig(searchConfig);
                    categoryList.add(category);
                }
                HomeItems homeItems = new HomeItems();
                homeItems.setCategoryList(categoryList);
                ((HomeActivity) mContext).hideProgressBar();
                openHomeViewForPromotions(homeItems, key);
            }

            @Override
            public void failure(final ResponseError error) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // ERROR_CALL_PAGE errors open the full error screen, and any other error is
                    // shown as a toast; either way the progress bar is then hidden.
                    if (!(error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE))) {
                        UiHelper.showToastMessage(mContext, error.getErrorMessage());
                    } else {
                        ErrorActivity.startErrorActivity(mContext, error.getErrorMessage());
                    }
                    ((HomeActivity) mContext).hideProgressBar();
                });
            }
        };
    }

    /**
     * The promotion items are handed over through the current HomeActivity's data flags, not the
     * intent, and the intent only carries the keyword and a promotion flag. Any exception, such as
     * a failed cast, is printed and dropped.
     */
    final void openHomeViewForPromotions(HomeItems response, String keyword) {
        try {
            Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(response);
            intent.putExtra("suggestedKey", keyword);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
