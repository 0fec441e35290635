/*
 * Runs the home screen: a vertical RecyclerView whose HomeAdapter is built from StartupFeature's
 * cached startup data. Scrolling switches the host activity's search view and reports offer
 * impressions for rows not yet seen. Clicks on banner or title offers are routed by promotion
 * type: CUSTOM and CATEGORY fetch a product list through HomeController and then open a new
 * HomeActivity, STATIC opens a static promotion fragment, and other types open HomeActivity with a
 * parent promotion. Deal clicks and "AUDIO_REC" local broadcasts that carry a product id open the
 * product detail page. The host must be a HomeActivity, because the attached activity is cast to
 * it throughout.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.GroupViewType;
import com.lorretia.common.PromoType;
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
import com.lorretia.entities.StartUpDetails;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.HelpDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.gridview.StaggeredGridView;
import com.lorretia.ui.controllers.CategoryArguments;
import com.lorretia.ui.controllers.CategoryItemController;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.PromotionController;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeContentFragment extends BaseHomeFragment {

    private final CategoryItemController mCategoryItemController;
    /**
     * Page size used as the limit of the first product-list request, which always starts at offset
     * 0.
     */
    public static final int ITEMS_PER_PAGE = 20;
    private ImageView mListEmptyImageView;
    private TextView mListEmptyText;
    private View mFragmentView;
    private View mProgressBar;
    ProgressDialog mProgressDialog;
    private static int mSelectedPosition = 0;
    private boolean isDownloadData = false;
    private RecyclerView recyclerView;
    private CategoryArguments mCategoryArguments;
    private HomeAdapter mAdapter;
    private int scrollPosition = 0;
    private PromotionController mPromotionController;
    private HomeController mHomeController;
    private boolean isSearchViewVisible = true;
    private HomeActivity mHomeActivity;
    private LinearLayoutManager linearLayoutManager;
    Activity mActivity;

    public HomeContentFragment() {
        setMyCategoryArguments(new CategoryArguments());
        mCategoryItemController = new CategoryItemController();
        mHomeController = new HomeController(mActivity);
    }

    @Override
    public HomeHelper.FragmentType getType() {
        return HomeHelper.FragmentType.HOME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Throws ClassCastException if the host is not a HomeActivity; updateSearchViewVisibility
        // relies on this reference once it is set.
        mHomeActivity = (HomeActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackView();
        mFragmentView = inflater.inflate(R.layout.home_content_fragment, container, false);
        mListEmptyImageView = (ImageView) mFragmentView.findViewById(R.id.iv_empty_screen);
        mListEmptyText = (TextView) mFragmentView.findViewById(R.id.tv_empty_screen);
        mListEmptyImageView.setImageDrawable(mFragmentView.getResources().getDrawable(R.drawable.img_no_products));
        mListEmptyText.setText(mFragmentView.getResources().getString(R.string.no_product_found));
        mProgressBar = mFragmentView.findViewById(R.id.progress_bar_animated);
        TextView progressMessageTextView = (TextView) mFragmentView.findViewById(R.id.progress_bar_animated_text);
        String progressMessage = getString(R.string.loading_product_items);
        progressMessageTextView.setText(progressMessage);
        mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.loading_promo_products), true);
        mPromotionController = new PromotionController();
        // The order matters: prepareGridView creates recyclerView before renderView sets its
        // adapter, and renderView then overwrites the promotion type set here with GROUP.
        setCategoryArguments();
        prepareGridView();
        renderView(false);
        TrackingFeature.getInstance().sendHomeView();
        return mFragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Home");
        ((HomeActivity) mActivity).setCurrentFragment(HomeHelper.FragmentType.HOME);
        // Registered here and unregistered in onPause, so broadcasts are only handled while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("AUDIO_REC"));
    }
    @Override
    public void onPause() {
        super.onPause();
        if (receiver!=null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    private void setCategoryArguments() {
        getMyCategoryArguments().mPromotionType = getMyCategoryArguments().getPromoConfig().getType();

    }

    /**
     * renderView() hides the progress bar again as soon as the adapter is set, so the bar is shown
     * only for the length of that call.
     */
    public void renderView(boolean isAsync) {
        if (isAsync) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        renderView();
    }

    /**
     * The update is posted to the UI thread so callers on other threads can use it; it is skipped
     * while detached and relies on renderView having created mAdapter.
     */
    public void updateCachedData(StartUpDetails startUpDetails) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mAdapter.formatDataForPromotion(startUpDetails);
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    public void updateVideoUrl() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mAdapter.updateVideoUrl();
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    /*
     * Initialization of grid view with margins
     */
    private void prepareGridView() {
        recyclerView = (RecyclerView) mFragmentView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(mActivity,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mActivity, R.drawable.devider_10dp));
        recyclerView.addItemDecoration(divider);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The search view stays visible only while the first row is at the top; once any
                // later row is first and a row is visible, it is hidden.
                if (linearLayoutManager.findFirstVisibleItemPosition() != 0 && linearLayoutManager.findLastVisibleItemPosition() > 0) {
                    setSearchViewVisibility(false);
                } else {
                    setSearchViewVisibility(true);
                }
                trackImpressions(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
            }
        });
    }

    /**
     * Exclusive end index of the rows already reported as impressions; -1 means nothing has been
     * reported yet.
     */
    int lastVisibleEnd = -1;

    /**
     * Reports only rows between lastVisibleEnd and end. Example: the first call with begin 0 and
     * end 3 sets lastVisibleEnd to 0, reports rows 0 to 2, then stores 3; a later call with end 5
     * reports rows 3 and 4, and scrolling back with end 3 or less reports nothing.
     */
    private void trackImpressions(int begin, int end) {

        if (lastVisibleEnd == -1 && begin == 0) {
            lastVisibleEnd = begin;
        }

        if (end > 0 && begin != end && end > lastVisibleEnd) {
            // The loop's end is exclusive, so when the last adapter row is visible it is bumped to
            // include it; with 6 items an end of 5 becomes 6.
            if (end == mAdapter.getItemCount() - 1) {
                end = end + 1;
            }

            // View containers like banners, category
            HashMap<PromoConfig, Integer> data = new HashMap<>();
            // Math.max covers the case where lastVisibleEnd is still -1 because the first call did
            // not start at row 0.
            for (int i = Math.max(lastVisibleEnd, 0); i < end; i++) {
                if (mAdapter.getItemViewType(i) == HomeAdapter.viewTileType.BANNER.ordinal()) {
                    Promotion temp = (Promotion) mAdapter.getItemData(i).get(HomeAdapter.viewTileType.BANNER);
                    // A banner maps its config to its row index; a category row maps each store's
                    // config to its index within that row's store list. Duplicate configs keep the
                    // last value put.
                    data.put(temp.getConfig(), i);
                } else if (mAdapter.getItemViewType(i) == HomeAdapter.viewTileType.SHOP_BY_CATEGORY.ordinal()) {
                    ArrayList<HomeAdapter.Store> temp = (ArrayList<HomeAdapter.Store>) mAdapter.getItemData(i).get(HomeAdapter.viewTileType.SHOP_BY_CATEGORY);
                    for (int j = 0; j < temp.size(); j++) {
                        data.put(temp.get(j).getPromoConfig(), j);
                    }
                }
            }
            lastVisibleEnd = end;
            GtmTracking.getInstance().trackOfferImpressions(data);
        }
    }

    private StaggeredGridView.OnScrollListener mStaggeredGridViewOnScrollListener = new StaggeredGridView.OnScrollListener() {
        @Override
        public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the first visible item in the static field, which is shared by every
            // instance of this fragment.
            mSelectedPosition = firstVisibleItem;
            if (firstVisibleItem != 0 && visibleItemCount > 0) {
                setSearchViewVisibility(false);
            } else {
                setSearchViewVisibility(true);
            }
        }

        @Override
        public void onScrollStateChanged(ViewGroup view, int scrollState) {
        }
    };

    private ICustomViewClick<Offer> mGroupOfferItemClickListener = new ICustomViewClick<Offer>() {
        @Override
        public void onItemClick(Offer entity, int position, long id) {
            // A time-boxed promotion opens only while the current time in milliseconds is below
            // getEndTime(). After that, a TSV promotion first deletes its cached products by promo
            // code and then opens, and any other type shows an expired toast.
            if (entity.getType() == GroupViewType.BANNER || entity.getType() == GroupViewType.TITLE) {
                PromoConfig config = entity.getPromoConfig();
                config.getPromotionTacker();
                if (!config.isTimeBoxed()) {
                    getRootCategoriesForPromotion(config);
                } else {
                    if (Calendar.getInstance().getTimeInMillis() < config.getEndTime()) {
                        getRootCategoriesForPromotion(config);
                    } else {
                        if (config.isTSV()) {
                            mHomeController.deleteOldCachedProducts(config.getPromoCode());
                            getRootCategoriesForPromotion(config);
                        } else {
                            UiHelper.showToastMessage(mActivity, UiHelper.getResourceString(R.string.error_promotion_expired));
                        }
                    }
                }
            } else if (entity.getType() == GroupViewType.DEAL) {
                // Uses only the first deal and its first variant; the product's title, price and
                // category id travel to the product page in an IntermediateProduct, together with
                // the clicked position.
                Deal d = entity.getDeals().get(0);
                DealVariants del = d.getVariants().get(0);
                Product p = del.getProduct();
                IntermediateProduct im = new IntermediateProduct();
                im.setProductTitle(p.getTitle());
                im.setProductPrice(p.getSellingPrice());
                im.setCategoryId(p.getCategoryId());
                ((HomeActivity) mActivity).showPdp(p.getId(), im, position, null, "HOME");
            }
        }
    };

    /*
     * Render search grid view
     */
    private void renderView() {
        // The adapter gets HomeController's add-to-cart callback and the cached startup data; the
        // help dialog check runs after the list is in place.
        getMyCategoryArguments().mPromotionType = PromoType.GROUP;
        StartUpDetails startUpDetails = StartupFeature.getInstance().getCacheData();
        mAdapter = new HomeAdapter(mActivity, mGroupOfferItemClickListener, mHomeController.getAddToCartButtonCallback(), startUpDetails);
        recyclerView.setAdapter(mAdapter);
        mProgressBar.setVisibility(View.GONE);
        showHelpView();
    }

    final void openHomeViewForPromotions(HomeItems items, String promoCode) {
        try {
            Intent mIntent;
            mIntent = new Intent(mActivity, HomeActivity.class);
            ((HomeActivity) mActivity).getHomeDataFlags().setPromotionItemList(items);
            mIntent.putExtra("suggestedKey", promoCode);
            mIntent.putExtra("promotion", true);
            startActivity(mIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callback for one promotion request; searchKey, config and type are captured so
     * the result can be tagged and forwarded.
     */
    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(final String searchKey, final PromoConfig config,
                                                                                     final PromoType type) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails categoryResponseObject) {
                final SearchConfig searchConfig = config.getSearchConfig();
                try {
                    // Any exception from dismissing the dialog is swallowed so the promotion view
                    // still opens.
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
                final List<Category> temp = new ArrayList<>();
                for (Category category : categoryResponseObject.getRootCategories()) {
                    category.setPromotionType(type);
                    category.setSearchConfig(searchConfig);
                    temp.add(category);
                }
                // With no root categories, one category is made from the response's own id. It is
                // named "Offers" only when the title is not displayed, the promotion is not TSV
                // and the type is none of SUPERDEALS, DAILY18 or CATEGORY; otherwise it uses the
                // response name.
                if (temp.size() == 0) {
                    Category category = new Category();
                    category.setCategoryId(categoryResponseObject.getCategoryId());
                    category.setPromotionType(type);
                    if (!config.isDisplayTitle() && type.compareTo(PromoType.SUPERDEALS) != 0 &&
                            type.compareTo(PromoType.DAILY18) != 0 && !config.isTSV() && type.compareTo(PromoType.CATEGORY) != 0) {
                        category.setCategoryName("Offers");
                    } else {
                        category.setCategoryName(categoryResponseObject.getCategoryName());
                    }
                    category.setSearchConfig(searchConfig);
                    temp.add(category);
                }
                HomeItems mItems = new HomeItems();
                mItems.setCategoryList(temp);
                openHomeViewForPromotions(mItems, searchKey);
            }

            @Override
            public void failure(ResponseError error) {
                // ERROR_CALL_PAGE errors open ErrorActivity with the message and other errors show
                // a toast; the dialog is dismissed in both cases.
                mActivity.runOnUiThread(() -> {
                    if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
                    } else {
                        UiHelper.showToastMessage(mActivity, error.getErrorMessage());
                    }
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                });
            }
        };
    }

    private void showHelpView() {
        // Shows the dialog only when StartupFeature reports it is still due for this key, then
        // marks it as shown for later checks.
        if (StartupFeature.getInstance().showHelpDialog("home_screen_help")) {
            HelpDialog helpDialog = new HelpDialog(mActivity, "home_screen_help");
            helpDialog.show();
            StartupFeature.getInstance().setHelpDialogShown("home_screen_help");
        }
    }

    private void getRootCategoriesForPromotion(PromoConfig config) {
        if (config.getType().equals(PromoType.CUSTOM) || config.getType().equals(PromoType.CATEGORY)) {
            mProgressDialog.show();
            String searchKey = config.getKeyword();
            final String categoryId = config.getCategoryId();
            String sortBy;
            // Sorting uses the first configured sort field, or an empty string when there is none.
            if (!config.getSearchConfig().getSortConfig().isEmpty()) {
                sortBy = config.getSearchConfig().getSortConfig().get(0).getSortField();
            } else {
                sortBy = "";
            }
            getMyCategoryArguments().mPromotionType = config.getType();
            mHomeController.getProductList(categoryId, 0, ITEMS_PER_PAGE, searchKey, sortBy,
                    config.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(searchKey, config, config.getType()),
                    config.getSearchConfig().getTypeFilter(), config.getType());
        } else if (config.getType().equals(PromoType.STATIC)) {
            getMyCategoryArguments().mPromotionType = config.getType();
            ((HomeActivity) mActivity).getHomeFragmentHelper().startStaticPromotionFragment(config.getPageURL(), config.isPromoClickable());
        } else {
            // setParent(true) is applied to the object returned by clone(), or to a new empty
            // PromoConfig if cloning throws; the empty promo code then goes into the launch
            // extras.
            PromoConfig pc = new PromoConfig();
            try {
                pc = (PromoConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            Promotion p = new Promotion(pc);
            p.getConfig().setParent(true);
            HomeItems mItems = new HomeItems();
            List<Promotion> temp = new ArrayList<>();
            temp.add(p);
            mItems.setPromotions(temp);
            openHomeViewForPromotions(mItems, "");
        }
    }

    @Override
    public String getScreenName() {
        return "HomeView";
    }

    public CategoryArguments getMyCategoryArguments() {
        return mCategoryArguments;
    }

    public void setMyCategoryArguments(CategoryArguments categoryArguments) {
        mCategoryArguments = categoryArguments;
    }

    /**
     * Stores the flag so updateSearchViewVisibility can reapply it later; the push to the activity
     * is skipped before onAttach.
     */
    private void setSearchViewVisibility(boolean isVisible) {
        isSearchViewVisible = isVisible;
        updateSearchViewVisibility();
    }

    public void updateSearchViewVisibility() {
        if (mHomeActivity != null) {
            mHomeActivity.setSearchViewVisibility(isSearchViewVisible);
        }
    }


    @Override
    public String getLogTag() {
        return "HOME_CONTENT_FRAGMENT";
    }

    /**
     * Handles intents with a "product_id" extra by opening the product page with no intermediate
     * product, position 0 and the "HOME" source.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.hasExtra("product_id")){
                ((HomeActivity) mActivity).showPdp(intent.getStringExtra("product_id"),null,0,null,"HOME");
            }
        }
    };

}
