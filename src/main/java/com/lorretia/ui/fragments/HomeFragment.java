/*
 * Builds a home screen that runs in one of two modes, chosen from the fragment type in its
 * arguments bundle. In HOME mode a ViewPager shows a single HomeContentFragment. In any other mode
 * the pager is hidden, and a list of CategoryItemFragments built from promotions and categories is
 * shown one at a time in a container, switched through a popup menu on the title bar. onAttach
 * must store the HomeActivity before onCreate builds the controller, and onCreateView must create
 * mHomeBundle before getType, and so onResume, can work. For HOME mode, onResume asks for cached
 * startup data; the callback refreshes the first pager page and the cart count on the UI thread.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.application.HS18Application;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.ViewPagerAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeBundle;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.HomeDataFlags;
import com.lorretia.ui.controllers.HomeDataFlagsHelper;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseHomeFragment{
    private static final String LOG_TAG = "HomeFragment";
    private View mFragmentView;
    /**
     * Index into both mHomeFragments and mCategoryTitles of the fragment shown in the container;
     * it is set by initViewPager, initSingleCategoryViewPager and replaceFragment.
     */
    private int mSelectedPos;
    private ViewPager mViewPager;
    //List of fragments which will be used to populate the whole screen
    private List<Fragment> mHomeFragments = new ArrayList<>();
    //List of fragment titles
    List<String> mCategoryTitles = new ArrayList<>();
    private TextView mCategoryTitleTextView;
    private ImageView mDropDownIcon;
    private ImageView mBackIcon;
    private PopupMenu mPopupMenu;
    private FragmentManager mFragmentManager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Set to true in onCreateView when the type is HOME; it picks pager mode over container mode
     * throughout the class.
     */
    private boolean isHomeFragmentType;
    private View mCategoryTitleContainer;
    private View mCategoryTitleBar;
    private Bundle mBundle;
    private HomeBundle mHomeBundle;
    /**
     * Null on the first onCreateView call, which is how that method tells a first build from a
     * rebuild.
     */
    private HomeDataFlags mDataFlags = null;
    private HomeDataFlagsHelper mDataFlagHelper = null;
    HomeActivity mActivity;
    HomeController mController;
    /**
     * Written only by getSelectedCategoryFragment, as the pager's current item modulo the fragment
     * list size.
     */
    private int mSelectedPageIndex;

    /**
     * mHomeBundle is only assigned in onCreateView, so this needs onCreateView to have run first.
     */
    @Override
    public HomeHelper.FragmentType getType() {
       return mHomeBundle.getFragmentType();
    }


    @Override
    public String getLogTag() {
        return "HOME_FRAGMENT";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // The cast makes HomeActivity a required host; any other activity throws
            // ClassCastException here.
            mActivity = (HomeActivity)activity;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If onAttach stored no activity, mController stays null and the startup callback skips
        // the cart count update.
        if (mActivity != null) {
            mController = new HomeController(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only HOME mode refreshes startup data; the result arrives through mDataCallback.
        if (getType().equals(HomeHelper.FragmentType.HOME)) {
            StartupFeature.getInstance().updateCachedData("DEFAULTPROMOS", mDataCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View previousSessionView = mFragmentView;

        // A view kept from an earlier call is detached from its old parent so the new container
        // can add it, and is returned at once, which skips all setup below and keeps the pager,
        // adapter and lists from the first build. A kept view with no parent falls through and is
        // inflated again.
        if (previousSessionView != null && previousSessionView.getParent() != null) {
            ((ViewGroup)previousSessionView.getParent()).removeView(previousSessionView);
            return previousSessionView;
        }
        
        mFragmentView = inflater.inflate(R.layout.home_fragment, container, false);
        mFragmentManager = getFragmentManager();
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.home_activity_view_pager);
        mBundle = this.getArguments();
        mHomeBundle = new HomeBundle(mBundle);

        // On the first build the flags come from the activity and are stored in the helper; on
        // later builds they are read back from the helper and handed back to the activity.
        if (mDataFlags == null) {
            mDataFlagHelper = new HomeDataFlagsHelper();
            mDataFlags = mHomeActivity.getHomeDataFlags();
            mDataFlagHelper.setHomeData(mDataFlags);
        } else {
            mDataFlags = mDataFlagHelper.getHomeDataFlags();

            mHomeActivity.setHomeDataFlags(mDataFlags);
        }
        if (getType().equals(HomeHelper.FragmentType.HOME)) {
            isHomeFragmentType = true;
        }
        //If it is home fragment type then initViewPager not needed because single fragment will be added for this.
        if (!isHomeFragmentType) {
            HomeItems items = mHomeBundle.getRelevantList(mDataFlags, this.getTag());
            // The "IS_CAT" flag takes the single-category path, which ignores the items list just
            // built.
            if (mBundle != null && mBundle.getBoolean("IS_CAT")) {
                initSingleCategoryViewPager(mHomeBundle.getSelectedCategoryId(), mBundle.getString("catName"), mBundle.getString("catKeyword"));
            } else {
                initViewPager(items, mHomeBundle.getSelectedCategoryId(), mHomeBundle.getSuggestedKeyWord(), this.getTag());
            }
        }

        // Runs in both modes; in non-home mode setLayoutVisibility hides the pager afterwards.
        setupViewPager(mViewPager);
        // Two page listeners are registered, one through the setter and one through
        // addOnPageChangeListener, and both fire on each page change.
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // Must come before setLayoutVisibility, which uses the views found here and relies on this
        // click listener already being set.
        initViews(mFragmentView);
        setLayoutVisibility();
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        return mFragmentView;
    }

    private void initViews(View v) {
        // Views are looked up in mFragmentView, not in the parameter.
        mDropDownIcon = (ImageView) mFragmentView.findViewById(R.id.drop_down_view);


        mCategoryTitleTextView = (TextView)mFragmentView.findViewById(R.id.category_title);
        mCategoryTitleBar = mFragmentView.findViewById(R.id.category_title_bar_container);
        mCategoryTitleContainer = mFragmentView.findViewById(R.id.category_title_container);
        mBackIcon = (ImageView) mFragmentView.findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // mPopupMenu exists only after initPopupMenu, which runs only when there is more than one
        // title; otherwise setLayoutVisibility makes this container unclickable. That later
        // setClickable(false) is needed because setting a click listener makes the view clickable
        // again.
        mCategoryTitleContainer.setOnClickListener(v1 -> mPopupMenu.show());
    }

    private void setupViewPager(ViewPager viewPager) {

        // An adapter kept from an earlier build is reused, so pages survive view recreation; the
        // first one is built on the child fragment manager with one HomeContentFragment titled
        // "HOME".
        if (mViewPagerAdapter != null) {
            viewPager.setAdapter(mViewPagerAdapter);
        } else {
            List<String> titles = getFragmentTitleList();
            List<Fragment> fragmentList = getFragmentList();
            mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragmentList, titles);
            viewPager.setAdapter(mViewPagerAdapter);
        }

    }

    public void updateCachedData(final StartUpDetails details) {
        if (mViewPagerAdapter != null) {
            // The cast relies on page 0 being the HomeContentFragment that getFragmentList puts
            // there.
            HomeContentFragment fragment = (HomeContentFragment)mViewPagerAdapter.getItem(0);
            fragment.updateCachedData(details);
        }
    }

    public void updateLiveVideoUrl() {
        if (mViewPagerAdapter != null) {
            HomeContentFragment fragment = (HomeContentFragment)mViewPagerAdapter.getItem(0);
            fragment.updateVideoUrl();
        }
    }

    private List<Fragment> getFragmentList() {
        HomeContentFragment fragment = new HomeContentFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment);
        return fragments;
    }

    private List<String> getFragmentTitleList() {
        List<String> titles = new ArrayList<>();
        titles.add("HOME");
        return titles;
    }

    private void setLayoutVisibility() {
        // Non-home mode hides the pager and adds the selected fragment to the container; the title
        // bar is shown unless the "Category_title_bar" flag is true. This branch reads mBundle, so
        // it needs non-null arguments.
        if (!isHomeFragmentType) {
            mViewPager.setVisibility(View.GONE);
            addFragment(mSelectedPos);
            if (mCategoryTitles.size() <= 1) {
                //If there is only single category or no category is available then titleview can not be clicked
                mDropDownIcon.setVisibility(View.GONE);
                mCategoryTitleContainer.setClickable(false);
            } else {
                //If List contains more than one category title then it can be clicked.
                initPopupMenu();
            }

            if (mBundle.getBoolean("Category_title_bar")) {
                mCategoryTitleBar.setVisibility(View.GONE);
            } else {
                mCategoryTitleBar.setVisibility(View.VISIBLE);
            }

        } else {
            mCategoryTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Lets callers show (true) or hide (false) the category title bar after setup.
     */
    public void handleTitleBarVisibility(boolean flag) {
        if(flag) {
            mCategoryTitleBar.setVisibility(View.VISIBLE);
        } else {
            mCategoryTitleBar.setVisibility(View.GONE);
        }
    }

    private void initPopupMenu() {
        mPopupMenu = new PopupMenu(getActivity(), mCategoryTitleContainer);
        for (int i = 0; i < mCategoryTitles.size(); i++) {
            // Each item's id and order equal its list index, so onMenuItemClick can pass getItemId
            // straight to replaceFragment as an index into mHomeFragments.
            mPopupMenu.getMenu().add(0, i, i, mCategoryTitles.get(i));
        }
        mPopupMenu.setOnMenuItemClickListener(mPopupMenuItemClickListener);
        mPopupMenu.getMenuInflater().inflate(R.menu.blank_menu, mPopupMenu.getMenu());
    }


    /**
     * Promotions are scanned first, then categories, and each kept entry gets a fragment and a
     * title at matching indexes. selectedPos is set to fragments.size() just before an add, which
     * is the index that entry will get; a later match overrides an earlier one, and 0 is kept if
     * nothing matches. Example: parents A, then group G with no children, then B, with catId equal
     * to G's code: at G selectedPos becomes 1, is reset to 0 because G is dropped, and B ends at
     * index 1.
     */
    private void initViewPager(HomeItems items, String catId, String suggestedWord, String tag) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> categoryTitles = new ArrayList<>();
        // getGroupPromotions puts an entry for every GROUP promotion, so the lookup below returns
        // a list rather than null for group parents.
        final HashMap<String, List<PromoConfig>> groupMap = getGroupPromotions(items.getPromotions());
        String categoryId = catId;
        int count = 0;
        int selectedPos = 0;
        boolean isFromBrowse = mBundle.getBoolean("isFromBrowse");

        for (Promotion promotion : items.getPromotions()) {
            // Reuses sort, keyword and list-position state from an earlier fragment with the same
            // code, if any.
            CategoryItemFragment fragment = getNewCategoryItemFragmentFromOld(promotion.getConfig().getPromoCode());
            fragment.getMyCategoryArguments().mIsTypePromotion = true;
            fragment.getMyCategoryArguments().mCategoryId = promotion.getConfig().getPromoCode();
            fragment.getMyCategoryArguments().mCategoryName = promotion.getConfig().getPromoTitle();
            fragment.getMyCategoryArguments().setPromoConfig(promotion.getConfig());
            // With "isFromBrowse" set, no promotion entries are built and only categories can
            // appear.
            if (!isFromBrowse) {
                if (promotion.getConfig().isParent()) {
                    // count counts every parent promotion seen. Positions are taken from
                    // fragments.size(), so each position is the entry's index in the lists.
                    count++;
                    int previousSelectedPos = selectedPos;
                    if (promotion.getConfig().getPromoCode().equals(categoryId)) {
                        selectedPos = fragments.size();
                    } else if (promotion.getConfig().getType().equals(PromoType.FLASHSALE_CATEGORY) && promotion.getConfig().getCategoryId().equals(categoryId)) {
                        selectedPos = fragments.size();
                    }
                    if (promotion.getConfig().getType().equals(PromoType.GROUP)) {
                        List<PromoConfig> configs = groupMap.get(promotion.getConfig().getPromoCode());
                        fragment.getMyCategoryArguments().mIsGroupPromotion = true;
                        if (configs.size() > 0) {
                            fragments.add(fragment);
                            categoryTitles.add(promotion.getConfig().getPromoTitle());
                        } else {
                            // A group with no children is not added, so any selection made for it
                            // is undone.
                            selectedPos = previousSelectedPos;
                        }
                    } else {

                        fragments.add(fragment);
                        // These types and flags show the promotion's own title; every other parent
                        // promotion is listed as "Offers".
                        if (promotion.getConfig().isDisplayTitle() || promotion.getConfig().getType().equals(PromoType.SUPERDEALS)
                                || promotion.getConfig().getType().equals(PromoType.DAILY18) || promotion.getConfig().isTSV()
                                || promotion.getConfig().getType().equals(PromoType.CATEGORY) || promotion.getConfig().getType().equals(PromoType.FLASHSALE_CATEGORY)) {
                            categoryTitles.add(promotion.getConfig().getPromoTitle());
                        } else {
                            categoryTitles.add("Offers");
                        }
                    }
                }
            }
        }
        // Categories are skipped when the tag equals the HOME type's string form.
        if (!tag.equals(HomeHelper.FragmentType.HOME.toString())) {
            for (int i = 0; i < items.getCategoryList().size(); i++) {
                Category category = items.getCategoryList().get(i);
                if(category != null) {
                    if (category.getCategoryId().equals(categoryId)) {
                        selectedPos = fragments.size();
                    }
                    if (category != null) {
                        CategoryItemFragment fragment = getNewCategoryItemFragmentFromOld(category.getCategoryId());
                        fragment.getMyCategoryArguments().mIsTypePromotion = false;
                        fragment.getMyCategoryArguments().mCategoryId = category.getCategoryId();
                        fragment.getMyCategoryArguments().mCategoryName = category.getCategoryName();
                        fragment.getMyCategoryArguments().mSuggestedKeywords = suggestedWord;
                        fragment.getMyCategoryArguments().mSearchConfig = category.getSearchConfig();
                        fragment.getMyCategoryArguments().mPromotionType = category.getPromotionType();
                        fragments.add(fragment);
                        categoryTitles.add(category.getCategoryName());
                    }
                }
            }
        }

        // The shared lists are replaced only at the end, so getNewCategoryItemFragmentFromOld saw
        // the previous list throughout both loops above.
        mSelectedPos = selectedPos;
        mHomeFragments.clear();
        mHomeFragments.addAll(fragments);
        mCategoryTitles.clear();
        mCategoryTitles.addAll(categoryTitles);
    }

    /**
     * Builds one fresh fragment with no carried-over state at index 0. With a single title,
     * setLayoutVisibility hides the drop-down and the popup is never built.
     */
    private void initSingleCategoryViewPager(String categoryId, String categoryTitles, String suggestedKeywords) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> category = new ArrayList<>();
        CategoryItemFragment itemFragment = new CategoryItemFragment();
        itemFragment.getMyCategoryArguments().mIsTypePromotion = false;
        itemFragment.getMyCategoryArguments().mCategoryId = categoryId;
        itemFragment.getMyCategoryArguments().mCategoryName = categoryTitles;
        itemFragment.getMyCategoryArguments().mSuggestedKeywords = suggestedKeywords;
        fragments.add(itemFragment);
        category.add(categoryTitles);
        mSelectedPos = 0;
        mHomeFragments.clear();
        mHomeFragments.addAll(fragments);
        mCategoryTitles.clear();
        mCategoryTitles.addAll(category);
    }

    /**
     * Always returns a new fragment. If an earlier CategoryItemFragment in mHomeFragments has the
     * same id, the first match's id, keywords, sort configs, chosen sort and list position are
     * copied; the caller then sets the remaining arguments.
     */
    private CategoryItemFragment getNewCategoryItemFragmentFromOld(String categoryId) {
        CategoryItemFragment fragment = new CategoryItemFragment();
        CategoryItemFragment oldFrgament;
        for (int i = 0; i < mHomeFragments.size(); i++) {
            if (mHomeFragments.get(i) instanceof CategoryItemFragment) {
                oldFrgament = (CategoryItemFragment)mHomeFragments.get(i);
                if (oldFrgament.getMyCategoryArguments().mCategoryId.equals(categoryId)) {
                    //copy entries
                    fragment.getMyCategoryArguments().mCategoryId = oldFrgament.getMyCategoryArguments().mCategoryId;
                    fragment.getMyCategoryArguments().mSuggestedKeywords = oldFrgament.getMyCategoryArguments().mSuggestedKeywords;
                    fragment.getMyCategoryArguments().mSortConfigsList = oldFrgament.getMyCategoryArguments().mSortConfigsList;
                    fragment.getMyCategoryArguments().mSelectedSortConfig = oldFrgament.getMyCategoryArguments().mSelectedSortConfig;
                    fragment.getMyCategoryArguments().mListViewSelectedPosition = oldFrgament.getMyCategoryArguments().mListViewSelectedPosition;
                    return fragment;
                }
            }
        }
        return fragment;
    }


    /**
     * Returns "" when there is no pager, the list is empty or the entry is not a
     * CategoryItemFragment. HOME mode reads the pager position modulo the list size, for example
     * item 5 with 3 fragments gives index 2; other modes use mSelectedPos.
     */
    public String getVisibleCategoryId() {
        String id = "";
        if (mViewPager != null && mHomeFragments.size() != 0) {
            int index;
            if(isHomeFragmentType) {
                index = mViewPager.getCurrentItem()%mHomeFragments.size();
            } else {
                index = mSelectedPos;
            }
            Fragment fragment = mHomeFragments.get(index);
            if (fragment instanceof CategoryItemFragment) {
                id = ((CategoryItemFragment) mHomeFragments.get(index)).getMyCategoryArguments().mCategoryId;
            }
        }
        return id;
    }

    /**
     * Returns null when the list is empty or the entry is not a CategoryItemFragment. It also
     * records the computed index as the selected page index.
     */
    private CategoryItemFragment getSelectedCategoryFragment() {
        //Check if viewPager is null or empty
        if (mViewPager != null && mHomeFragments.size() != 0) {
            int index = mViewPager.getCurrentItem()%mHomeFragments.size();
            setSelectedPageIndex(index);
            Fragment fragment = mHomeFragments.get(index);
            if (fragment instanceof CategoryItemFragment) {
                return (CategoryItemFragment)fragment;
            }
        }
        return null;
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The fragment is resolved from the pager's current item, not from the position
            // argument.
            CategoryItemFragment fragment = getSelectedCategoryFragment();
            if (fragment != null) {
                fragment.onFragmentView(mHomeActivity);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // When item is selected from Popup Menu then replace current fragment with selected one
    private PopupMenu.OnMenuItemClickListener mPopupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            //Tracking
            GtmTracking.getInstance().trackDropdown(item.getTitle().toString());
            item.getTitle();
            replaceFragment(item.getItemId());
            return false;
        }
    };

    /**
     * pos is a menu item id, which initPopupMenu made equal to the list index. mSelectedPos
     * changes before the transaction, so it moves even if the commit throws; an exception is
     * logged and leaves the title unchanged.
     */
    private void replaceFragment(final int pos) {
        Fragment fragment = mHomeFragments.get(pos);
        mSelectedPos = pos;
        if (fragment != null) {
            try {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                String mTitle = mCategoryTitles.get(pos);
                // The title doubles as the fragment tag.
                transaction.replace(R.id.category_fragment_container, fragment, mTitle);
                DeviceUtils.applyAnimation(transaction);
                transaction.commit();
                updateCategoryTitle(mTitle);
                if (fragment instanceof  CategoryItemFragment) {
                   ((CategoryItemFragment) fragment).updateTitle(mTitle);
                }
            } catch (Exception e) {
                LogUtil.getInstance().logE(LOG_TAG, "replaceFragment()", e);
            }
        }
    }

    /**
     * Uses add rather than replace for the first display after the view is built; an empty list
     * shows nothing.
     */
    private void addFragment(int pos) {
        if (mHomeFragments.size() > 0) {
            Fragment fragment = mHomeFragments.get(pos);
            if (fragment != null) {
                try {
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    String mTitle = mCategoryTitles.get(pos);
                    transaction.add(R.id.category_fragment_container, fragment, mTitle);
                    transaction.commit();
                    updateCategoryTitle(mTitle);
                    if (fragment instanceof CategoryItemFragment) {
                        ((CategoryItemFragment) fragment).updateTitle(mTitle);
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().logE(LOG_TAG, "addFragment()", e);
                }
            }
        }
    }

    private void updateCategoryTitle(String title) {
        mCategoryTitleTextView.setText(title);
    }

    /**
     * For each GROUP promotion, collects the configs of all non-parent promotions whose parent
     * code equals its promo code, scanning the whole list each time. Example: group "g1" with
     * children c1 (parent "g1") and c2 (parent "x") gives {"g1": [c1]}. Groups that share a code
     * keep only the last list put.
     */
    private HashMap<String, List<PromoConfig>> getGroupPromotions(List<Promotion> promotions) {
        HashMap<String, List<PromoConfig>> map = new HashMap<>();
        List<PromoConfig> groupChildList;
        for (Promotion promotion : promotions) {
            if (promotion.getConfig().getType().equals(PromoType.GROUP)) {
                groupChildList = new ArrayList<>();
                for (Promotion childPromotion : promotions) {
                    if (!childPromotion.getConfig().isParent()) {
                        if (childPromotion.getConfig().getParentPromoCode().equals(promotion.getConfig().getPromoCode())) {
                            groupChildList.add(childPromotion.getConfig());
                        }
                    }
                }

                map.put(promotion.getConfig().getPromoCode(), groupChildList);
            }
        }
        return map;
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only HOME mode reacts, and only for page 0, which setupViewPager fills with a
            // HomeContentFragment.
            if (isHomeFragmentType) {
                if (position == 0) {
                    HomeContentFragment fragment = (HomeContentFragment)mViewPagerAdapter.getItem(position);
                    fragment.updateSearchViewVisibility();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Reflects the last call to getSelectedCategoryFragment, not necessarily the current pager
     * position.
     */
    public int getSelectedPageIndex() {
        return mSelectedPageIndex;
    }

    void setSelectedPageIndex(int selectedPageIndex) {
        mSelectedPageIndex = selectedPageIndex;
    }

    //Apply default config on startup intent call back
    private ICallback<StartUpDetails, String> mDataCallback = new ICallback<StartUpDetails, String>() {
        @Override
        public void success(final StartUpDetails data) {
            // Data arriving while the app is in the background or this fragment is hidden is
            // dropped, not queued.
            if (!HS18Application.isAppInForeground() || !isVisible()) {
                return;
            }
            // The view updates and the cart count request run on the activity's UI thread.
            mHomeActivity.runOnUiThread(() -> {
                updateCachedData(data);

                //Update cart count
                if (mController != null) {
                    mController.getCurrentCartCount(count -> {
                        // Negative counts are skipped, and the activity must still be attached.
                        if(count>-1 && mActivity != null)
                            mActivity.updateCartCount(count);
                    });
                }
            });
        }

        @Override
        public void failure(String error) {

        }
    };

    @Override
    public String getScreenName() {
        return "HomeFragment";
    }
    public void setOffersTab() {
    }
}
