/*
 * Shows the home offers grid, filled from cached startup details, and turns taps on its items into
 * navigation. A tap on a banner or title logs an analytics event and checks the promotion's time
 * window. It then either fetches the first page of products (custom and category types), opens a
 * static page, or wraps a copy of the config in HomeItems and relaunches HomeActivity. Scrolling
 * away from the top hides the host's search bar. If the host is not attached yet, the request is
 * deferred through isPendingQuery and replayed in onAttach. updateCacheData can swap the adapter's
 * data later.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.GroupViewType;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.Offer;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.PromotionTacker;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.OfferAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.CustomStaggeredGridView;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.gridview.StaggeredGridView;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OffersFragment extends BaseHomeFragment {

    /**
     * Page size of the first product request, which always starts at offset 0, so it asks for
     * items 0 to 19.
     */
    public static final int ITEMS_PER_PAGE = 20;
    private static final String SCREEN_NAME = "OFFERS_PAGE";
    /**
     * Desired search bar state, shown by default; it is kept here so it can be pushed to the host
     * once one is attached.
     */
    private boolean isSearchViewVisible = true;
    private OfferAdapter mAdapter;
    private CustomStaggeredGridView mGridView;
    private HomeController mHomeController;
    private View mFragmentView;
    private ProgressDialog mProgressDialog;
    /**
     * Set when a visibility update arrives before onAttach has stored mHomeActivity; onAttach
     * replays the stored state and clears the flag.
     */
    private boolean isPendingQuery;
    private HomeActivity mHomeActivity;
    private ICustomViewClick<Offer> mGroupOfferItemClickListener = new ICustomViewClick<Offer>() {
        @Override
        public void onItemClick(Offer itemData, int position, long id) {
            if (itemData.getType() == GroupViewType.BANNER || itemData.getType() == GroupViewType.TITLE) {
                PromoConfig promoConfig = itemData.getPromoConfig();
                PromotionTacker promotionTacker = promoConfig.getPromotionTacker();
                publishPromotionEvent(promoConfig, promotionTacker);
                // A promotion that is not time-boxed always opens. A time-boxed one opens while
                // the current time is before endTime. A TSV promotion past its end first drops its
                // cached products by promo code and then opens. Any other expired promotion only
                // shows a toast. Example: endTime 1000, now 1500, isTSV false gives the expired
                // toast.
                if (!promoConfig.isTimeBoxed()) {
                    getRootCategoriesForPromotion(promoConfig);
                } else if (Calendar.getInstance().getTimeInMillis() < promoConfig.getEndTime()) {
                    getRootCategoriesForPromotion(promoConfig);
                } else if (promoConfig.isTSV()) {
                    mHomeController.deleteOldCachedProducts(promoConfig.getPromoCode());
                    getRootCategoriesForPromotion(promoConfig);
                } else {
                    UiHelper.showToastMessage(mActivity, UiHelper.getResourceString(R.string.error_promotion_expired));
                }
            } else if (itemData.getType() == GroupViewType.DEAL) {
                // Requires at least one deal with at least one variant; the product page opened is
                // that of the first variant of the first deal.
                String productId = itemData.getDeals().get(0).getVariants().get(0).getProduct().getId();
                ((HomeActivity)mActivity).showPdp(productId, null, null);
            }
        }

        private void publishPromotionEvent(PromoConfig promoconfig, PromotionTacker promotionTacker) {
            // The event is only sent when action, category and label are all non-empty and the
            // value is not -1.
            if (!promotionTacker.getAction().isEmpty() && !promotionTacker.getCategory().isEmpty()
                    && promotionTacker.getValue() != -1 && !promotionTacker.getLabel(mActivity, promoconfig.getImages()).isEmpty()) {
                TrackingFeature.getInstance().publishGAEvent(promotionTacker.getCategory(), promotionTacker.getAction(),
                        promotionTacker.getLabel(mActivity, promoconfig.getImages()), promotionTacker.getValue());
            }
        }
    };

    private StaggeredGridView.OnScrollListener mStaggeredGridViewOnScrollListener = new StaggeredGridView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(ViewGroup view, int scrollState) {
        }

        @Override
        public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The search bar stays visible only while the first visible item is 0 or nothing is
            // visible; every scroll callback pushes the result to the host.
            if (firstVisibleItem != 0 && visibleItemCount > 0) {
                setSearchViewVisibility(false);
            } else {
                setSearchViewVisibility(true);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomeActivity = ((HomeActivity) activity);
        // Applies a visibility change requested while no host activity was available.
        if(isPendingQuery) {
                updateSearchViewVisibility();
                isPendingQuery = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) mActivity).setCurrentFragment(HomeHelper.FragmentType.HOME);
    }

    @Override
    public HomeHelper.FragmentType getType() {
        return HomeHelper.FragmentType.HOME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackView();
        mFragmentView = inflater.inflate(R.layout.offers_fragment_layout, container, false);
        // A new controller is made for each view creation; it also supplies the add-to-cart
        // callback the adapter uses.
        mHomeController = new HomeController(mActivity);
        mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.loading_promo_products), true);
        mGridView = (CustomStaggeredGridView) mFragmentView.findViewById(R.id.offers_grid_view);
        mGridView.setItemMargin(DeviceUtils.dpToPixels(mActivity, 7.0F));
        mGridView.setOnScrollListener(mStaggeredGridViewOnScrollListener);
        // The adapter starts from the startup cache; updateCacheData replaces that list later.
        final StartUpDetails cachedData = StartupFeature.getInstance().getCacheData();
        mAdapter = new OfferAdapter(getActivity(), mGroupOfferItemClickListener,
                mHomeController.getAddToCartButtonCallback(), cachedData);
        mGridView.setAdapter(mAdapter);
        return mFragmentView;
    }

    public void updateCacheData(final StartUpDetails cachedData) {
        // Does nothing when detached; runOnUiThread lets callers on any thread update the adapter.
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setListForPromotion(cachedData);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getRootCategoriesForPromotion(PromoConfig promoConfig) {
        PromoConfig promoConfigCopy;
        // Only custom and category promotions need a server request and a progress dialog; static
        // ones open a page, and all others are repackaged locally.
        if (promoConfig.getType().equals(PromoType.CUSTOM) || promoConfig.getType().equals(PromoType.CATEGORY)) {
            mProgressDialog.show();
            String keyword = promoConfig.getKeyword();
            String categoryId = promoConfig.getCategoryId();
            String sortField;
            // With no sort config an empty sort field is sent; otherwise only the first sort entry
            // counts.
            if (promoConfig.getSearchConfig().getSortConfig().isEmpty()) {
                sortField = "";
            } else {
                sortField = promoConfig.getSearchConfig().getSortConfig().get(0).getSortField();
            }
            // The callback closes the dialog and opens the returned categories, or shows the error
            // message.
            mHomeController.getProductList(categoryId, 0, ITEMS_PER_PAGE, keyword, sortField, promoConfig.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(keyword, promoConfig, promoConfig.getType()),
                    promoConfig.getSearchConfig().getTypeFilter(), promoConfig.getType());
        } else {
            if (promoConfig.getType().equals(PromoType.STATIC)) {
                ((HomeActivity) mActivity).getHomeFragmentHelper().startStaticPromotionFragment(promoConfig.getPageURL(), promoConfig.isPromoClickable());
            } else {
                try {
                    // The copy is marked as parent, not the tapped item's config; if cloning
                    // fails, an empty PromoConfig is used instead.
                    promoConfigCopy = (PromoConfig) promoConfig.clone();
                } catch (CloneNotSupportedException e) {
                    promoConfigCopy = new PromoConfig();
                    e.printStackTrace();
                }

                Promotion promotionItem = new Promotion(promoConfigCopy);
                promotionItem.getConfig().setParent(true);
                HomeItems homeItemList = new HomeItems();
                List<Promotion> promotionList = new ArrayList<Promotion>();
                promotionList.add(promotionItem);
                homeItemList.setPromotions(promotionList);
                openHomeViewForPromotions(homeItemList, "");
            }
        }
    }

    private void openHomeViewForPromotions(HomeItems homeItem, String suggestedKeyword) {
        try {
            // Only launches while the fragment is visible; an IllegalStateException from starting
            // the activity is caught and printed.
            if (isVisible()) {
                Intent intent = new Intent(mActivity, HomeActivity.class);
                ((HomeActivity) mActivity).getHomeDataFlags().setPromotionItemList(homeItem);
                intent.putExtra("suggestedKey", suggestedKeyword);
                intent.putExtra("promotion", true);
                startActivity(intent);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(final String keyword, final PromoConfig promoConfig, final PromoType promoType) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails result) {
                SearchConfig searchConfig = promoConfig.getSearchConfig();
                try {
                    // Any exception from dismiss is swallowed so the navigation below still runs.
                    mProgressDialog.dismiss();
                } catch (Exception ex) {

                }
                List<Category> categories = new ArrayList<Category>();
                // Every returned root category is tagged with the promotion type and the config's
                // search settings.
                for (Category category : result.getRootCategories()) {
                    category.setPromotionType(promoType);
                    category.setSearchConfig(searchConfig);
                    categories.add(category);
                }
                // With no root categories, a single category is built from the result's id.
                // Example: a CUSTOM promotion with isDisplayTitle false and not TSV gets the name
                // "Offers".
                if (categories.size() == 0) {
                    Category category = new Category();
                    category.setCategoryId(result.getCategoryId());
                    category.setPromotionType(promoType);
                    /* Use the result's category name for these promotion kinds, a generic title otherwise */
                    if (promoConfig.isDisplayTitle() || promoType.compareTo(PromoType.SUPERDEALS) == 0 || promoType.compareTo(PromoType.DAILY18) == 0 || promoConfig.isTSV() || promoType.compareTo(PromoType.CATEGORY) == 0) {
                        category.setCategoryName(result.getCategoryName());
                    } else {
                        category.setCategoryName("Offers");
                    }
                    category.setSearchConfig(searchConfig);
                    categories.add(category);
                }
                HomeItems homeItem = new HomeItems();
                homeItem.setCategoryList(categories);
                openHomeViewForPromotions(homeItem, keyword);
            }

            @Override
            public void failure(final ResponseError result) {
                // The toast is posted to the UI thread, and the dialog is dismissed with any
                // exception ignored.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToastMessage(mActivity, result.getErrorMessage());
                    }
                });
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {

                }
            }
        };
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected String getLogTag() {
        return SCREEN_NAME;
    }

    private void setSearchViewVisibility(boolean b) {
        // Stores the state first so a deferred replay uses the latest value.
        isSearchViewVisible = b;
        updateSearchViewVisibility();

    }

    public void updateSearchViewVisibility() {
        // With no host yet, the update is only flagged; onAttach applies it.
        if (mHomeActivity != null) {
            mHomeActivity.setSearchViewVisibility(isSearchViewVisible);
        }else{
            isPendingQuery = true;
        }
    }
}
