/*
 * Shows a paged grid of products for one category or promotion inside HomeActivity, with a sort
 * and filter bar above it. onCreateView reads the shared CategoryArguments and picks a grid kind
 * from the controller's view type. It then wires a scroll listener and calls renderView, which
 * either shows products already held in the search config or asks HomeController for the first
 * page. Every page that HomeController returns through mProductListUpdateCallBack is handled on
 * the UI thread: it stores the total and page counts, feeds the adapter and refreshes the sort and
 * filter bar, and scroll events then request the next page at offset mAdapter.getCount(). The sort
 * and filter dialogs write the user's choice into CategoryArguments and into CategoryFilterData,
 * which is keyed by mCategoryId, save it through HomeController and call renderView(true) to start
 * again from the first page.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.ListItemViewType;
import com.lorretia.common.PromoType;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.entities.AdvancedOptions;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.entities.SortConfigs;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.callbacks.IUpdateViewCallback;
import com.lorretia.ui.components.AdvanceStaggeredGridView;
import com.lorretia.ui.components.CustomStaggeredGridView;
import com.lorretia.ui.components.FiltersDialog;
import com.lorretia.ui.components.HelpDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SortOptionsDialog;
import com.lorretia.ui.components.gridview.CustomGridView;
import com.lorretia.ui.components.gridview.IGridView;
import com.lorretia.ui.controllers.CategoryArguments;
import com.lorretia.ui.controllers.CategoryFilterData;
import com.lorretia.ui.controllers.CategoryItemController;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.PromotionController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemFragment extends BaseFragment {
    /**
     * Page size used as the limit in every first-page, next-page and refresh request; the footer
     * check also uses it, so the footer spinner never shows while 20 or fewer items are loaded.
     */
    public static final int ITEMS_PER_PAGE = 20;
    Activity mActivity;

    String mCategoryId;

    TextView mListEmptyText;

    IGridView mGridView;

    CategoryItemAdapter mAdapter;

    View mProgressBar;

    /**
     * Set true when a next page is requested and cleared by the success or failure callback, so
     * scroll events that arrive while a page is loading send no duplicate requests.
     */
    boolean isDownloadData = false;

    private CategoryArguments mCategoryArguments;
    private int scrollPosition = 0;

    private final CategoryItemController mCategoryItemController;

    ProgressDialog mProgressDialog;

    private CategoryFilterData mCategoryFilterData;
    /**
     * Total number of products the server reports for the current query; -1 means unknown, which
     * blocks next-page requests and hides the footer spinner until a response or the +40 guess in
     * renderViewForCategory sets it.
     */
    int mTotalCategoryProductCount = -1;
    /**
     * Size of the most recently received page (or of the preloaded list), not the running count;
     * downloadMoreProductsIfRequired compares it with the adapter count.
     */
    int mCurrentCategoryProductCount = 0;
    private View mFooterProgressBarView;
    private HomeController mHomeController;
    private boolean isHomeFragment = false;
    private PromotionController mPromotionController;
    /**
     * True until the first load is handled; while true, a result of exactly one product opens that
     * product's detail screen instead of the grid. Applying filters sets it true again.
     */
    boolean isFreshCall = true;
    private ImageView mListEmptyImageView;
    /**
     * Passed to showPdpFromCategory when a single product is opened directly; the filter callback
     * clears it.
     */
    boolean popBackStackFragment = true;
    /**
     * Label handed to the adapter, to impression tracking and to the detail-screen calls;
     * updateTitle changes it.
     */
    String sourceName = "";

    /**
     * Scroll listener for the staggered grid that VIEW_GROUP uses; like the plain-grid listener,
     * it reports impressions and asks for more products once fewer than 15 items lie beyond the
     * first visible one.
     */
    private AdvanceStaggeredGridView.OnScrollListener mAdvanceGridViewOnScrollListener
            = new AdvanceStaggeredGridView.OnScrollListener() {
        @Override
        public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            trackImpressions(firstVisibleItem, visibleItemCount);
            downloadMoreProductsIfRequired(firstVisibleItem, visibleItemCount, totalItemCount, 15);
        }

        @Override
        public void onScrollStateChanged(ViewGroup parent, int status) {
        }
    };

    /**
     * Scroll listener for the plain CustomGridView used by every view type except VIEW_GROUP.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            trackImpressions(firstVisibleItem, visibleItemCount);
            downloadMoreProductsIfRequired(firstVisibleItem, visibleItemCount, totalItemCount, 15);
        }
    };

    /**
     * Window of the last impression report: lastVisibleEnd is exclusive, and both stay -1 until
     * the first report.
     */
    int lastVisibleEnd = -1;
    int lastVisibleStart = -1;
    private ListItemViewType mViewType;
    private View mFragmentView;
    private FiltersDialog mFiltersDialog;
    private SortOptionsDialog mSortOptionsDialog;
    private LinearLayout mFilterContainer;
    private LinearLayout mSortByContainer;

    /**
     * Starts with an empty CategoryArguments; a caller can replace it through
     * setMyCategoryArguments before the view is created, because onCreateView reads it through
     * setCategoryArguments and prepareGridView.
     */
    public CategoryItemFragment() {
        this.setMyCategoryArguments(new CategoryArguments());
        mCategoryItemController = new CategoryItemController();
        mCategoryFilterData = new CategoryFilterData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The order of steps matters: setCategoryArguments must run before prepareGridView, whose view
     * type comes from the promo config, and before renderView, which compares mCategoryId with the
     * activity's visible category. The adapter must also exist before prepareGridView attaches it
     * to the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackView();
        // Decided before the views are set up so the sort and filter bar can be hidden below when
        // this fragment is the home screen.
        if (mActivity instanceof HomeActivity && ((HomeActivity) mActivity).getHomeFragmentHelper().isCurrentFragmentHome()) {
            isHomeFragment = true;
        }
        mFragmentView = inflater.inflate(R.layout.category_item_fragment, container, false);
        //Get View for all views used in this fragment

        mListEmptyImageView = (ImageView) mFragmentView.findViewById(R.id.iv_empty_screen);
        mListEmptyText = (TextView) mFragmentView.findViewById(R.id.tv_empty_screen);
        mListEmptyImageView.setImageDrawable(mFragmentView.getResources().getDrawable(R.drawable.img_no_products));
        mListEmptyText.setText(mFragmentView.getResources().getString(R.string.no_product_found));

        mFooterProgressBarView = mFragmentView.findViewById(R.id.category_grid_footer_progress_bar);
        mProgressBar = mFragmentView.findViewById(R.id.progress_bar_animated);
        ((TextView) mFragmentView.findViewById(R.id.progress_bar_animated_text)).setText(getString(R.string.loading_product_items));
        /*
        Initialize objects
         */
        mSortOptionsDialog = new SortOptionsDialog(mActivity, true);
        // Both dialogs are created once per view and reused each time the bar is tapped.
        mFiltersDialog = new FiltersDialog(mActivity, getActivity());
        mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.loading_promo_products), true);
        mFilterContainer = (LinearLayout) mFragmentView.findViewById(R.id.filter_container);
        mSortByContainer = (LinearLayout) mFragmentView.findViewById(R.id.sort_by_container);
        mFilterContainer.setOnClickListener(mSortFilterClickListener);
        mSortByContainer.setOnClickListener(mSortFilterClickListener);
        mHomeController = new HomeController(mActivity);
        mPromotionController = new PromotionController();
        // The home screen never shows sort or filter controls from here.
        if (isHomeFragment) {
            mFragmentView.findViewById(R.id.sort_filter_container).setVisibility(View.GONE);
        }
        /*
        Set parameters value
         */
        setCategoryArguments();
        // The adapter comes from HomeController and reports item taps to
        // mGridListItemClickCallback.
        mAdapter = mHomeController.getCategoryItemViewAdapter(mGridListItemClickCallback);
        mAdapter.setSource(sourceName);
        // set the adapter to ui.
        prepareGridView();
        // false means the progress bar is not forced on and the adapter's current products are
        // kept.
        renderView(false);
        return mFragmentView;
    }

    /**
     * Flash sales register for refresh updates only while the fragment is resumed; onPause removes
     * the same callback, so the two calls stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Pdp_list");
        if (this.getMyCategoryArguments().mPromotionType.equals(PromoType.FLASHSALE)) {
            mPromotionController.registerUpdateViewCallback(mUpdatePromotionViewCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.getMyCategoryArguments().mPromotionType.equals(PromoType.FLASHSALE)) {
            mPromotionController.removeUpdateViewCallback(mUpdatePromotionViewCallback);
        }
        // Only VIEW_CATEGORY_AS_PARENT saves its first visible position; prepareGridView restores
        // it with setSelection when the view is rebuilt. The cast holds because every type except
        // VIEW_GROUP uses CustomGridView.
        if (mViewType.equals(ListItemViewType.VIEW_CATEGORY_AS_PARENT)) {
            scrollPosition = ((CustomGridView) mGridView).getFirstVisiblePosition();
        }
    }

    /**
     * Copies the category id, type filter and promotion type out of the arguments and publishes a
     * category-viewed event before any data is requested.
     */
    private void setCategoryArguments() {
        mCategoryId = this.getMyCategoryArguments().mCategoryId;
        TrackingFeature.getInstance().publishCategoryViewed(mCategoryId,this.getMyCategoryArguments().mCategoryName);
        this.getMyCategoryArguments().mTypeFilter = this.getMyCategoryArguments().mSearchConfig.getTypeFilter();
        // Available options are passed empty here, so this call mainly records the search config's
        // sort and filters as the applied choice; the offered lists are filled from later
        // responses through setSortFilterData.
        setSortFilterData(new AdvancedOptions(), new AdvancedOptions(this.getMyCategoryArguments().mSearchConfig.getSortConfig(),
                this.getMyCategoryArguments().mSearchConfig.getFilters()));
        this.getMyCategoryArguments().mPromotionType = this.getMyCategoryArguments().getPromoConfig().getType();
    }

    /**
     * Three columns are used only on tablets and big tablets running ICS or later. Pre-ICS devices
     * and every other device type get two; for example, a tablet on a pre-ICS release gets 2.
     */
    private int getGridColCount() {
        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(mActivity);
        int numColumns = 3;
        if (DeviceUtils.IsPreIcs()) {
            numColumns = 2;
        } else if (!deviceType.equals(DeviceUtils.DeviceType.TABLET)
                && !deviceType.equals(DeviceUtils.DeviceType.BIG_TABLET)) {
            numColumns = 2;
        }
        return numColumns;
    }

    /**
     * Does nothing before the view exists. When it runs, it takes the new activity and re-renders
     * only if the adapter is empty, so an already loaded grid and its scroll state are kept.
     */
    public void onFragmentView(Activity activity) {
        if (mFragmentView == null) {
            return;
        }

        mActivity = activity;
        if (!mAdapter.hasProducts()) {
            renderView(false);
        }
    }

    public void showSortOptionsDialog() {
        // The sort dialog opens only when there is at least one sort option, and it receives the
        // current choice so it can mark it.
        if (this.getMyCategoryArguments().mSortConfigsList.size() > 0) {
            mSortOptionsDialog.showDialog(mSortOptionsClickCallBack, this.getMyCategoryArguments().mSortConfigsList,
                    this.getMyCategoryArguments().mSelectedSortConfig);
        }

    }

    public void showFiltersDialog() {
        // Filters are looked up for the current mCategoryId; with no available filters the dialog
        // does not open.
        List<Filter> mAvailableFilters = mCategoryFilterData.getAllFilterList(mCategoryId);
        if (mAvailableFilters.size() > 0) {
            mFiltersDialog.showDialog(mFilterClickCallBack, mAvailableFilters, mCategoryFilterData.getSelectedFilterList(mCategoryId), mCategoryId);
        }
    }

    /**
     * The progress bar is shown before the visibility check, but loading happens only when this
     * fragment's category is the one HomeActivity reports as visible. mActivity must be a
     * HomeActivity here because of the cast.
     */
    public void renderView(boolean showProgressBar) {
        if (showProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (!((HomeActivity) mActivity).getVisibleCategoryId().equals(mCategoryId)) {
            return;
        }
        setSortFilterActionBarIcons();

        // When showProgressBar is true, the counters are reset and the adapter is emptied as well,
        // which is how the sort and filter callbacks restart from the first page.
        resetProductListCounters(showProgressBar);
        renderViewAsPerType();
    }

    /**
     * Refreshes the filter and sort controls from the stored data. Selected filters with
     * isSelected true are joined by commas; for example, Red and XL give "Red,XL". No selection,
     * or a lone in-stock filter, shows the default label instead.
     */
    final void setSortFilterActionBarIcons() {
        boolean filters = false, sort = false;
        final HomeActivity activity = ((HomeActivity) mActivity);
        if (activity != null && activity.getHomeMenuHelper() != null) {
            // When another category is visible, both flags stay false and the whole bar is hidden
            // below.
            if (activity.getVisibleCategoryId().equals(mCategoryId)) {
                //Show Filter Options
                if (mCategoryFilterData.getAllFilterList(mCategoryId).size() > 0) {
                    filters = true;
                    setFilterOptions(true);
                    if (mCategoryFilterData.getSelectedFilterList(mCategoryId).size() == 0) {
                        setFilterText("");
                    } else if (mCategoryFilterData.getSelectedFilterList(mCategoryId).size() == 1
                            && mCategoryItemController.IsInStockFilterSet(mCategoryFilterData.getSelectedFilterList(mCategoryId).get(0))) {
                        setFilterText("");
                    } else {
                        List<Filter> mSelectedFilters = mCategoryFilterData.getSelectedFilterList(mCategoryId);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int counter = 0; counter < mSelectedFilters.size(); counter++) {
                            if (mSelectedFilters.get(counter).isSelected()) {
                                stringBuilder.append(mSelectedFilters.get(counter).getDisplayName()).append(",");
                            }
                        }
                        // Drops the trailing comma. If every selected entry had isSelected false,
                        // nothing was appended and the default label is used.
                        if (stringBuilder.length() > 0) {
                            int pos = stringBuilder.length();
                            stringBuilder.deleteCharAt(pos - 1);
                            setFilterText(stringBuilder.toString());
                        } else {
                            setFilterText("");
                        }
                    }
                } else {
                    setFilterOptions(false);
                }
                //Show Sort Options
                if (this.getMyCategoryArguments().mSortConfigsList.size() > 0) {
                    sort = true;
                    setSortOptions(true);
                    setSortedText(this.getMyCategoryArguments().mSelectedSortConfig.getDisplayName());
                } else {
                    setSortOptions(false);
                }
            }
            // The container is shown if either control is shown.
            if (!filters && !sort) {
                mFragmentView.findViewById(R.id.sort_filter_container).setVisibility(View.GONE);
            } else {
                mFragmentView.findViewById(R.id.sort_filter_container).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After the reset the total is -1, so mAdapter.getCount() < mTotalCategoryProductCount is
     * false and no next page is requested until a response sets the real total.
     */
    private void resetProductListCounters(boolean showProgressBar) {
        mTotalCategoryProductCount = -1;
        mCurrentCategoryProductCount = 0;
        if (showProgressBar) {
            mAdapter.clearProductList();
        }
    }

    /**
     * VIEW_GROUP uses the staggered grid with 2 columns; all other types use the plain grid with
     * getGridColCount columns and restore scrollPosition. mGridView must be assigned here before
     * renderView or any scroll callback uses it.
     */
    private void prepareGridView() {

        mViewType = mCategoryItemController.getListViewType(this.getMyCategoryArguments().getPromoConfig(),
                this.getMyCategoryArguments().mIsGroupPromotion);
        if (mViewType.equals(ListItemViewType.VIEW_GROUP)) {
            mGridView = (CustomStaggeredGridView) mFragmentView.findViewById(R.id.offers_staggered_grid_view);
            mGridView.setNumColumns(2);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnScrollListener(mAdvanceGridViewOnScrollListener);
        } else {
            mGridView = (CustomGridView) mFragmentView.findViewById(R.id.category_product_grid_view);
            mGridView.setNumColumns(getGridColCount());
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnScrollListener(mOnScrollListener);
            ((CustomGridView) mGridView).setSelection(scrollPosition);
        }
        mGridView.setAdapter(mAdapter);
        mAdapter.setSource(sourceName);
        // The layout's android.R.id.empty view is shown by the grid while the adapter has no
        // items.
        mGridView.setEmptyView(mFragmentView.findViewById(android.R.id.empty));
    }

    private void renderViewAsPerType() {
        // Promotions go through the promo config; plain categories go through the search config
        // and mCategoryId.
        if (this.getMyCategoryArguments().mIsTypePromotion) {
            getDataForPromotion();
        } else {
            renderViewForCategory();
        }
    }

    /**
     * Picks the request from the view type. Deals and flash sales fetch their first page by promo
     * code, deals with RequestDownloadType.NA and flash sales with CACHE; later flash sale
     * refreshes use NETWORK. Parent types fetch by category id and keyword, a static type opens a
     * static page fragment, and any other type does nothing.
     */
    private void getDataForPromotion() {
        ListItemViewType listItemViewType = mCategoryItemController.getListViewType(
                this.getMyCategoryArguments().getPromoConfig(),
                this.getMyCategoryArguments().mIsGroupPromotion);
        // The adapter gets the promo config before any products arrive.
        mAdapter.setPromoConfigList(this.getMyCategoryArguments().getPromoConfig());
        switch (listItemViewType) {
            case VIEW_GROUP:
                getDataForGroup();
                break;
            case VIEW_DEAL:
                mHomeController.getProductListForSpecificPromotions(0,
                        ITEMS_PER_PAGE,
                        this.getMyCategoryArguments().getPromoConfig().getPromoCode(),
                        mProductListUpdateCallBack,
                        this.getMyCategoryArguments().mPromotionType,
                        RequestDownloadType.NA);
                break;
            case FLASH_SALE:
                mHomeController.getProductListForSpecificPromotions(0,
                        ITEMS_PER_PAGE,
                        this.getMyCategoryArguments().getPromoConfig().getPromoCode(),
                        mProductListUpdateCallBack,
                        this.getMyCategoryArguments().mPromotionType,
                        RequestDownloadType.CACHE);
                break;
            case VIEW_CATEGORY_AS_PARENT:
            case VIEW_CUSTOM_AS_PARENT:
                // get categroy home promotion data
                String cId = this.getMyCategoryArguments().getPromoConfig().getCategoryId();
                String keyword = this.getMyCategoryArguments().getPromoConfig().getKeyword();
                AdvancedOptions tempAdv = new AdvancedOptions();
                tempAdv.setFilters(this.getMyCategoryArguments().getPromoConfig().getSearchConfig().getFilters());
                tempAdv.setSortConfig(this.getMyCategoryArguments().getPromoConfig().getSearchConfig().getSortConfig());
                // setSortFilterData only fills empty slots, so the promotion's own sort and
                // filters apply on the first load and a sort or filter the user later picks is
                // kept on re-render.
                setSortFilterData(new AdvancedOptions(), tempAdv);

                mHomeController.getProductList(cId, 0, ITEMS_PER_PAGE,
                        keyword,
                        this.getMyCategoryArguments().mSelectedSortConfig.getSortField(),
                        mCategoryFilterData.getSelectedFilterList(mCategoryId),
                        mProductListUpdateCallBack,
                        this.getMyCategoryArguments().mTypeFilter,
                        this.getMyCategoryArguments().mPromotionType);
                break;
            case VIEW_STATIC_AS_PARENT:
                ((HomeActivity) mActivity).getHomeFragmentHelper()
                        .startStaticPromotionFragment(this.getMyCategoryArguments().getPromoConfig().getPageURL(),
                                this.getMyCategoryArguments().getPromoConfig().isPromoClickable());
                break;
            default:
                break;
        }
    }

    /**
     * Sends no request. It marks the promotion as GROUP, hides both progress indicators and
     * scrolls back to the last tapped item if one was saved.
     */
    private void getDataForGroup() {
        this.getMyCategoryArguments().mPromotionType = PromoType.GROUP;
        showGridFooterProgressBar(false);
        mProgressBar.setVisibility(View.GONE);
        if (this.getMyCategoryArguments().mListViewSelectedPosition != -1) {
            int position = this.getMyCategoryArguments().mListViewSelectedPosition;
            mGridView.setSelection(position);
        }
    }

    /**
     * If the search config already holds products, they are shown without a request and the total
     * is guessed; otherwise the first page is fetched at offset 0 and the result arrives in
     * mProductListUpdateCallBack.
     */
    private void renderViewForCategory() {
        showHelpView();
        if (this.getMyCategoryArguments().mSearchConfig.getProductList().size() > 0) {
            isDownloadData = false;
            if (mTotalCategoryProductCount == -1) {
                // No server total is known for a preloaded list, so 40 is added to allow further
                // pages; for example, 20 preloaded products give a total of 60 until a page
                // response replaces it with the real count.
                mTotalCategoryProductCount = this.getMyCategoryArguments().mSearchConfig.getProductList().size() + 40; //Assume
            }
            mCurrentCategoryProductCount = this.getMyCategoryArguments().mSearchConfig.getProductList().size();
            // On the first load, a single product skips the grid and opens its detail screen
            // directly.
            if (isFreshCall && mCurrentCategoryProductCount == 1) {
                IntermediateProduct productItem = this.getMyCategoryArguments().mSearchConfig.getProductList().get(0)
                        .convertToTempPDPProduct();
                ((HomeActivity) mActivity).showPdpFromCategory(this.getMyCategoryArguments().mSearchConfig.getProductList().get(0).getId(), productItem, null,
                        popBackStackFragment,
                        sourceName);
            } else {
                mAdapter.updateProductList(this.getMyCategoryArguments().mSearchConfig.getProductList());
                setSortFilterData(this.getMyCategoryArguments().mSearchConfig.getAdvancedOptions(),
                        new AdvancedOptions(this.getMyCategoryArguments().mSearchConfig.getSortConfig(),
                                this.getMyCategoryArguments().mSearchConfig.getFilters()));
                setSortFilterActionBarIcons();
                mProgressBar.setVisibility(View.GONE);
                showGridFooterProgressBar(false);
                mGridView.requestFocus();
                // The saved tap position is restored and cleared only once it falls inside the
                // loaded items. For example, position 35 with 20 items loaded stays saved, so a
                // later page can restore it again.
                if (this.getMyCategoryArguments().mListViewSelectedPosition != -1) {
                    int position = this.getMyCategoryArguments().mListViewSelectedPosition;
                    mGridView.setSelection(position);
                    if (position < mAdapter.getCount()) {
                        this.getMyCategoryArguments().mListViewSelectedPosition = -1;
                    }
                }
                ((HomeActivity) mActivity).getHomeFragmentHelper().handleTitleBarVisibility(true);
            }
            // Cleared whichever branch ran, so later loads never jump straight to a detail screen
            // unless filters reset it.
            isFreshCall = false;
        } else {
            mHomeController.getProductList(mCategoryId,
                    0, ITEMS_PER_PAGE,
                    this.getMyCategoryArguments().mSuggestedKeywords,
                    this.getMyCategoryArguments().mSelectedSortConfig.getSortField(),
                    mCategoryFilterData.getSelectedFilterList(mCategoryId),
                    mProductListUpdateCallBack,
                    this.getMyCategoryArguments().mTypeFilter,
                    this.getMyCategoryArguments().mPromotionType);
        }
    }

    final void showGridFooterProgressBar(boolean showFooterProgressBar) {
        if (showFooterProgressBar) {
            mFooterProgressBarView.setVisibility(View.VISIBLE);
        } else {
            mFooterProgressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills only empty slots. The sort list and the selected sort are set only while the sort list
     * is empty, all filters only while none are stored and some are offered, and selected filters
     * only while none are selected. The first non-empty data therefore wins, and later responses
     * do not overwrite the user's choices.
     */
    final void setSortFilterData(AdvancedOptions availableOptions, AdvancedOptions appliedOptions) {
        if (this.getMyCategoryArguments().mSortConfigsList.isEmpty()) {
            this.getMyCategoryArguments().mSortConfigsList = availableOptions.getSortConfig();
            if (appliedOptions != null && appliedOptions.getSortConfig().size() > 0) {
                this.getMyCategoryArguments().mSelectedSortConfig = appliedOptions.getSortConfig().get(0);
            }
        }
        if (mCategoryFilterData.getAllFilterList(mCategoryId).isEmpty() && availableOptions.getFilters().size() > 0) {
            mCategoryFilterData.setAllFilterList(mCategoryId, availableOptions.getFilters());
        }
        if (appliedOptions != null && appliedOptions.getFilters() != null && mCategoryFilterData.getSelectedFilterList(mCategoryId).isEmpty()) {
            mCategoryFilterData.setSelectedFilterList(mCategoryId, appliedOptions.getFilters());
            // When exactly one filter is offered and the selection has no in-stock filter, a
            // default in-stock filter is appended to the stored selection.
            if (mCategoryFilterData.getAllFilterList(mCategoryId).size() == 1
                    && !UiHelper.IsInStockFilterExists(mCategoryFilterData.getSelectedFilterList(mCategoryId))) {
                mCategoryFilterData.getSelectedFilterList(mCategoryId).add(UiHelper.getDefaultInStockFilter(true));
            }
        }

    }

    /**
     * CUSTOM and CATEGORY promotions fetch their first page with the promotion's own search
     * settings; the callback then turns the result into categories and opens a new HomeActivity.
     * STATIC opens a static page, and any other type is wrapped as a parent promotion and opened
     * in a new home view.
     */
    private void getRootCategoriesForPromotion(final PromoConfig config) {
        if (config.getType().equals(PromoType.CUSTOM) || config.getType().equals(PromoType.CATEGORY)) {
            mProgressDialog.show();
            String keyword = config.getKeyword();
            String cId = config.getCategoryId();
            // An empty string is sent when the promotion has no sort config; otherwise the first
            // config's sort field is used.
            String sortField = config.getSearchConfig().getSortConfig().isEmpty() ? "" : config.getSearchConfig().getSortConfig().get(0).getSortField();
            this.getMyCategoryArguments().mPromotionType = config.getType();
            mHomeController.getProductList(cId,
                    0, ITEMS_PER_PAGE,
                    keyword,
                    sortField,
                    config.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(keyword, config, config.getType()),
                    config.getSearchConfig().getTypeFilter(),
                    config.getType());
        } else if (config.getType().equals(PromoType.STATIC)) {
            this.getMyCategoryArguments().mPromotionType = config.getType();
            ((HomeActivity) mActivity).getHomeFragmentHelper().startStaticPromotionFragment(config.getPageURL(), config.isPromoClickable());
        } else {
            PromoConfig promoConfig = new PromoConfig();
            // If cloning throws, the fresh empty PromoConfig created above is wrapped instead.
            try {
                promoConfig = (PromoConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            //Wrap this promotion in parent promoConfig
            Promotion promotion = new Promotion(promoConfig);
            promotion.getConfig().setParent(true);
            HomeItems homeItems = new HomeItems();
            List<Promotion> promotionList = new ArrayList<>();
            promotionList.add(promotion);
            homeItems.setPromotions(promotionList);
            openHomeViewForPromotions(homeItems, "");
        }
    }

    /**
     * The items are handed to the current HomeActivity's data flags rather than placed in the
     * intent, so they must be set before the new HomeActivity starts and reads them.
     * Fragment.startActivity throws IllegalStateException when the fragment is not attached, and
     * that is caught here.
     */
    final void openHomeViewForPromotions(HomeItems homeItems, String suggestedKeywords) {
        try {
            Intent intent = new Intent(mActivity, HomeActivity.class);
            ((HomeActivity) mActivity).getHomeDataFlags().setPromotionItemList(homeItems);
            intent.putExtra("suggestedKey", suggestedKeywords);
            intent.putExtra("promotion", true);
            startActivity(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void downloadMoreProductsIfRequired(int firstVisibleItem, int visibleItemCount,
                                                int totalItemCount, int bufferItemCount) {

        // Check whether we need to download More Data
        if ((totalItemCount - firstVisibleItem < bufferItemCount)
                && mAdapter.getCount() < mTotalCategoryProductCount
                && mAdapter.getCount() + bufferItemCount > mCurrentCategoryProductCount
                && !isDownloadData) {
            isDownloadData = true;
            isFreshCall = false;
            mHomeController.getProductList(mCategoryId,
                    mAdapter.getCount(), ITEMS_PER_PAGE,
                    this.getMyCategoryArguments().mSuggestedKeywords,
                    this.getMyCategoryArguments().mSelectedSortConfig.getSortField(),
                    mCategoryFilterData.getSelectedFilterList(mCategoryId),
                    mProductListUpdateCallBack,
                    this.getMyCategoryArguments().mTypeFilter,
                    this.getMyCategoryArguments().mPromotionType);
        }
        // The footer spinner shows only when the last item is visible, the server total has not
        // been reached and more than one page is loaded. For example, 40 of 100 items scrolled to
        // the end shows it, while 40 of 40 hides it.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount != mTotalCategoryProductCount && totalItemCount > ITEMS_PER_PAGE) {
            showGridFooterProgressBar(true);
        } else {
            showGridFooterProgressBar(false);
        }
        // While the total is still unknown (-1), the spinner stays hidden whatever the check above
        // decided.
        if (mTotalCategoryProductCount == -1) {
            showGridFooterProgressBar(false);
        }
    }

    /**
     * @param firstVisibleItem : index of first visible item
     * @param visibleItemCount : number of visible items
     */
    private void trackImpressions(int firstVisibleItem, int visibleItemCount) {

        if (visibleItemCount > 0 && (lastVisibleStart != firstVisibleItem)
                && lastVisibleEnd <= firstVisibleItem) {
            // Impressions are reported only for windows that start at or past the end of the last
            // reported one, so scrolling back never reports again. Example: first 0 with 6 visible
            // reports 0..5. A later first of 8 with 6 visible reports 8..13.
            lastVisibleStart = firstVisibleItem;
            lastVisibleEnd = firstVisibleItem + visibleItemCount;
            // The adapter's full list is passed with the inclusive index range of the new window.
            GtmTracking.getInstance().trackPlpImpressions(mAdapter.getProductList(),
                    lastVisibleStart, lastVisibleEnd - 1, sourceName);
        }
    }

    /**
     * Saves the tapped position for restoring later and builds an IntermediateProduct carrying the
     * current promotion type, sort field, filters, type filter and keyword for the detail screen.
     * Filters are looked up by the item's own category id, not mCategoryId.
     */
    private ICustomViewClick<Product> mGridListItemClickCallback = new ICustomViewClick<Product>() {
        @Override
        public void onItemClick(Product item, int position, long itemId) {
            getMyCategoryArguments().mListViewSelectedPosition = position;
            IntermediateProduct productItem = item.convertToTempPDPProduct();
            productItem.setCategoryId(item.getCategoryId());
            productItem.setPromoType(getMyCategoryArguments().mPromotionType);
            productItem.setSortFieldKey(getMyCategoryArguments().mSelectedSortConfig.getSortField());
            productItem.setFilterList(mCategoryFilterData.getSelectedFilterList(item.getCategoryId()));
            productItem.setTypeFilter(getMyCategoryArguments().mTypeFilter);
            productItem.setSuggestedKeyword(getMyCategoryArguments().mSuggestedKeywords);
            CategoryItemAdapter.CategoryType categoryType = CategoryItemAdapter.CategoryType.PDP_LIST_VIEW;
            // A promo code is attached only for PRODUCTS, DAILY18, SUPERDEALS and FLASHSALE
            // promotions that have a non-empty code, and FLASHSALE also switches the view type
            // passed to showPdp.
            if (!CategoryItemFragment.this.getMyCategoryArguments().getPromoConfig().getPromoCode().isEmpty()) {
                PromoConfig promoConfig = CategoryItemFragment.this.getMyCategoryArguments().getPromoConfig();
                if (promoConfig.getType().equals(PromoType.PRODUCTS) ||
                        promoConfig.getType().equals(PromoType.DAILY18) ||
                        promoConfig.getType().equals(PromoType.SUPERDEALS) ||
                        promoConfig.getType().equals(PromoType.FLASHSALE)) {
                    productItem.setPromoCode(promoConfig.getPromoCode());
                }

                if (promoConfig.getType().equals(PromoType.FLASHSALE)) {
                    categoryType = CategoryItemAdapter.CategoryType.FLASH_SALE_VIEW;
                }
            }
            ((HomeActivity) mActivity).showPdp(item.getId(), productItem, position, categoryType,
                    CategoryItemFragment.this.sourceName);
        }
    };

    /**
     * Receives results from first-page, next-page and flash sale refresh requests alike. Work is
     * posted with runOnUiThread so views are touched on the UI thread whichever thread delivers
     * the result.
     */
    private ICallback<CategoryDetails, ResponseError> mProductListUpdateCallBack
            = new ICallback<CategoryDetails, ResponseError>() {

        @Override
        public void success(final CategoryDetails categoryDetails) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mCategoryId is replaced by the id in the response, so later filter lookups
                    // and the visibility check in renderView use that id.
                    mCategoryId = categoryDetails.getCategoryId();
                    isDownloadData = false;
                    // The server total replaces any earlier value, including the +40 guess.
                    mTotalCategoryProductCount = categoryDetails.getTotalItemCount();
                    mCurrentCategoryProductCount = categoryDetails.getProductList().size();
                    if (isFreshCall && mCurrentCategoryProductCount == 1) {
                        IntermediateProduct productItem = categoryDetails.getProductList().get(0).convertToTempPDPProduct();
                        ((HomeActivity) mActivity)
                                .showPdpFromCategory(categoryDetails.getProductList().get(0).getId(), productItem, null,
                                        popBackStackFragment,
                                        sourceName);
                    } else {
                        mAdapter.updateProductList(categoryDetails.getProductList());
                        // The response's offered and applied options go through the
                        // fill-only-empty rules of setSortFilterData.
                        setSortFilterData(categoryDetails.getAdvancedOptions(), categoryDetails.getAppliedOptions());
                        setSortFilterActionBarIcons();
                        mProgressBar.setVisibility(View.GONE);

                        showGridFooterProgressBar(false);
                        mGridView.requestFocus();
                        // Same tap-position restore as renderViewForCategory: the saved position
                        // is cleared only once the loaded items cover it.
                        if (getMyCategoryArguments().mListViewSelectedPosition != -1) {
                            int position = getMyCategoryArguments().mListViewSelectedPosition;
                            mGridView.setSelection(position);
                            if (position < mAdapter.getCount()) {
                                getMyCategoryArguments().mListViewSelectedPosition = -1;
                            }
                        }
                        ((HomeActivity) mActivity).getHomeFragmentHelper().handleTitleBarVisibility(true);
                    }
                    isFreshCall = false;
                }
            });
        }

        // Clearing isDownloadData lets the next scroll retry the page. ERROR_CALL_PAGE opens the
        // full error screen; any other error shows its message in the empty-list text.
        @Override
        public void failure(final ResponseError errorResponse) {
            mActivity.runOnUiThread(() -> {
                mProgressBar.setVisibility(View.GONE);
                isDownloadData = false;
                if (errorResponse.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                    ErrorActivity.startErrorActivity(mActivity, errorResponse.getErrorMessage());
                } else {
                    mListEmptyText.setText(errorResponse.getErrorMessage());
                }
            });
        }
    };
    /**
     * Clears the preloaded products so renderViewForCategory fetches a new first page instead of
     * showing the old list, and drops the saved tap position. renderView(true) then empties the
     * adapter and resets the counters.
     */
    private IClickCallback<SortConfigs> mSortOptionsClickCallBack = new IClickCallback<SortConfigs>() {
        @Override
        public void onClick(SortConfigs sortOption) {
            CategoryItemFragment.this.getMyCategoryArguments().mSelectedSortConfig = sortOption;
            CategoryItemFragment.this.getMyCategoryArguments().mSearchConfig.getProductList().clear();
            CategoryItemFragment.this.getMyCategoryArguments().mListViewSelectedPosition = -1;
            mHomeController.saveSortConfigInCache(mCategoryId,
                    CategoryItemFragment.this.getMyCategoryArguments().mSelectedSortConfig,
                    mCategoryFilterData.getSelectedFilterList(mCategoryId));
            renderView(true);
        }
    };

    /**
     * Like a sort change, but isFreshCall is set true again so a single filtered result opens its
     * detail screen, and popBackStackFragment is set false for that call.
     */
    private IClickCallback<List<Filter>> mFilterClickCallBack = new IClickCallback<List<Filter>>() {

        @Override
        public void onClick(List<Filter> filterOptionsList) {
            isFreshCall = true;
            popBackStackFragment = false;
            mCategoryFilterData.setSelectedFilterList(mCategoryId, filterOptionsList);
            CategoryItemFragment.this.getMyCategoryArguments().mListViewSelectedPosition = -1;
            CategoryItemFragment.this.getMyCategoryArguments().mSearchConfig.getProductList().clear();
            mHomeController.saveFiltersInCache(mCategoryId,
                    mCategoryFilterData.getSelectedFilterList(mCategoryId));
            renderView(true);
        }
    };
    /**
     * Reloads the first flash sale page from the network; it is registered only between onResume
     * and onPause.
     */
    private IUpdateViewCallback mUpdatePromotionViewCallback = new IUpdateViewCallback() {

        @Override
        public void updateData() {
            mHomeController.getProductListForSpecificPromotions(0, ITEMS_PER_PAGE,
                    CategoryItemFragment.this.getMyCategoryArguments().getPromoConfig().getPromoCode(),
                    mProductListUpdateCallBack, CategoryItemFragment.this.getMyCategoryArguments().mPromotionType,
                    RequestDownloadType.NETWORK);
        }
    };

    /**
     * Builds the categories for a new home view from the response's root categories, tagging each
     * with the promotion type and search config. With no root categories, one category is made
     * from the response's category id. Any exception from dismissing the progress dialog is
     * ignored so the rest still runs.
     */
    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(final String keyword, final
    PromoConfig config, final PromoType promoType) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails categoryDetails) {
                SearchConfig searchConfig = config.getSearchConfig();
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    // ignored
                }
                List<Category> categories = new ArrayList<>();
                for (Category category : categoryDetails.getRootCategories()) {
                    category.setPromotionType(promoType);
                    category.setSearchConfig(searchConfig);
                    categories.add(category);
                }
                if (categories.size() == 0) {
                    //No rootCategory set default category
                    Category category = new Category();
                    category.setCategoryId(categoryDetails.getCategoryId());
                    category.setPromotionType(promoType);
                    // keep the category name as title except for generic offer promotions
                    if (config.isDisplayTitle() || (promoType.compareTo(PromoType.SUPERDEALS) == 0) || (promoType.compareTo(PromoType.DAILY18) == 0)
                            || config.isTSV() || (promoType.compareTo(PromoType.CATEGORY) == 0)) {
                        category.setCategoryName(categoryDetails.getCategoryName());
                    } else {
                        category.setCategoryName("Offers");
                    }
                    category.setSearchConfig(searchConfig);
                    categories.add(category);
                }
                HomeItems homeItems = new HomeItems();
                homeItems.setCategoryList(categories);
                openHomeViewForPromotions(homeItems, keyword);
            }

            @Override
            public void failure(final ResponseError errorResponse) {
                // The error is shown on the UI thread; the progress dialog is dismissed either
                // way.
                mActivity.runOnUiThread(() -> {
                    if (errorResponse.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mActivity, errorResponse.getErrorMessage());
                    } else {
                        Utils.showErrorToast(mActivity, errorResponse.getErrorMessage());
                    }
                });
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    // ignored
                }
            }
        };
    }

    /**
     * The help dialog shows at most until StartupFeature records it as shown; it is marked right
     * after show() under the same key.
     */
    private void showHelpView() {
        if (StartupFeature.getInstance().showHelpDialog("home_screen_help")) {
            HelpDialog helpDialog = new HelpDialog(mActivity, "home_screen_help");
            helpDialog.show();
            StartupFeature.getInstance().setHelpDialogShown("home_screen_help");
        }
    }

    public CategoryArguments getMyCategoryArguments() {
        return mCategoryArguments;
    }

    /**
     * The arguments object is shared state: this fragment writes the selected sort, tap position,
     * type filter and promotion type back into it.
     */
    public void setMyCategoryArguments(CategoryArguments mCategoryArguments) {
        this.mCategoryArguments = mCategoryArguments;
    }

    private View.OnClickListener mSortFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both containers and tells them apart by view id.
            switch (v.getId()) {
                case R.id.filter_container: {
                    showFiltersDialog();
                    break;
                }
                case R.id.sort_by_container: {
                    showSortOptionsDialog();
                    break;
                }
            }
        }
    };

    /**
     * Visibility and enabled state are changed together.
     */
    private void setFilterOptions(boolean show) {
        if (show) {
            mFilterContainer.setVisibility(LinearLayout.VISIBLE);
        } else {
            mFilterContainer.setVisibility(LinearLayout.GONE);
        }
        mFilterContainer.setEnabled(show);
    }

    private void setSortOptions(boolean show) {
        if (show) {
            mSortByContainer.setVisibility(LinearLayout.VISIBLE);
        } else {
            mSortByContainer.setVisibility(LinearLayout.GONE);
        }
        mSortByContainer.setEnabled(show);
    }

    /**
     * A null or empty label falls back to the default filter label from resources.
     */
    private void setFilterText(String filter) {
        TextView filterText = (TextView) mFilterContainer.findViewById(R.id.apply_filter_tv);
        if (TextUtils.isEmpty(filter)) {
            filterText.setText(mActivity.getResources().getString(R.string.apply_filter_label));
        } else {
            filterText.setText(filter);
        }
    }

    /**
     * TextUtils.isEmpty also covers null, so a missing sort name shows as blank.
     */
    private void setSortedText(String sort) {
        TextView sortText = (TextView) mSortByContainer.findViewById(R.id.sort_by_tv);
        if (TextUtils.isEmpty(sort)) {
            sortText.setText("");
        } else {
            sortText.setText(sort);
        }
    }

    /**
     * Can be called before the view exists. The adapter is then still null and only the field is
     * stored; onCreateView and prepareGridView hand it to the adapter later.
     */
    public void updateTitle(String sourceName) {
        this.sourceName = sourceName;
        if (mAdapter != null) {
            mAdapter.setSource(this.sourceName);
        }
    }

    @Override
    public String getLogTag() {
        return "CATEGORY_ITEM_FRAGMENT";
    }

    @Override
    public String getScreenName() {
        return "HomeView";
    }
}
