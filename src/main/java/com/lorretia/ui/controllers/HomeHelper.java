/*
 * Routes the home activity's screens through one container view. Each start method builds a
 * fragment, fills its Bundle arguments and passes it to startFragment with a FragmentType and a
 * title. startFragment trims the back stack according to that type, replaces the container content
 * using the type's name as both tag and back stack name, and then resetActionBarMenusAndTitle sets
 * up the toolbar, drawer, search bar and menus and records the type in mCurrentFragment. The is...
 * query methods read that recorded type, and later calls pop the back stack to entries found by
 * type name. The latest home, browse-mode and TV fragments are kept in fields so the activity can
 * pass data and state changes to them.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartFragment;
import com.lorretia.common.PromoType;
import com.lorretia.entities.HomeItem;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.tv.TVMainFragment;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.fragments.CategoryItemFragment;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.MyReviewsFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.RecentlyViewedFragment;
import com.lorretia.ui.fragments.SearchBrowseFragment;
import com.lorretia.ui.fragments.ViewAllStoreFragment;
import com.lorretia.ui.fragments.WebViewFragment;
import com.lorretia.ui.fragments.WishListFragment;
import com.lorretia.utils.LogUtil;

public class HomeHelper extends FragmentsActivityWithToolBar {
    private static final String LOG_TAG = "HOME_FRAGMENT_HELPER";
    /**
     * Every transaction, pop and tag lookup in this class goes through this manager, so it is the
     * one source of truth for what is on screen.
     */
    private final FragmentManager mFragmentManager;
    private TVMainFragment mTvMainFragment;
    private Toolbar mToolBar;
    private Activity mActivity;
    /**
     * Starts as HOME and changes only in resetActionBarMenusAndTitle, the two remove methods and
     * setCurrentFragment; back presses handled elsewhere reach it only if the caller calls
     * setCurrentFragment.
     */
    private FragmentType mCurrentFragment = FragmentType.HOME;
    private final HomeMenuHelper mHomeMenuHelper;
    private static final String VIEW_ALL_TITLE = "ViewAllCategory";
    private static final String TV_TITLE = "HS18 Live";
    private static final String CART_TITLE = "Cart";
    private static final String RECENTLY_VIEWED_TITLE = "Recent Views";
    private static final String WISH_LIST_TITLE = "WishList";
    private static final String MY_REVIEWS_TITLE = "My Reviews";
    private static final String PDP_ALL_REVIEWS_TITLE = "Reviews";
    private static final String PDP_WRITE_REVIEW_TITLE = "Write Review";
    /**
     * Keeps the last non-empty category title, so a later CATEGORY start with an empty title
     * reuses it.
     */
    private String mCategoryFragmentTitle = "";
    /**
     * mHomeFragment is never null because the constructor creates one; mHomeFragmentInBrowseMode
     * stays null until startBrowseFragment runs, so any code that uses it checks for null first.
     */
    private HomeFragment mHomeFragmentInBrowseMode, mHomeFragment;
    private ViewGroup mSearchViewContainer;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;


    public HomeHelper(FragmentManager fragmentManager, Toolbar toolBar, HomeMenuHelper homeMenuHelper, Activity activity,
                      ViewGroup searchViewContainer, ActionBarDrawerToggle drawerToggle, DrawerLayout drawerLayout, TabLayout tabLayout) {
        this.mFragmentManager = fragmentManager;
        this.mToolBar = toolBar;
        this.mActivity = activity;
        this.mHomeMenuHelper = homeMenuHelper;
        // Created here so that updateCacheData, updateLiveUrl, getSelectedPageIndex and
        // setOffersTab have a target even before startHomeFragment is called.
        mHomeFragment = new HomeFragment();
        this.mSearchViewContainer = searchViewContainer;
        this.mDrawerToggle = drawerToggle;
        this.mDrawerLayout = drawerLayout;
    }

    //region FragmentString

    public enum FragmentType {
        /**
         * Each constant's name() serves as the fragment tag and as the back stack entry name, so
         * renaming a constant changes what popBackStack and findFragmentByTag match.
         */
        HOME, BROWSE, PDP, CART, TV, CATEGORY, STATIC_PROMOTION, RECENTLY_VIEWED, PDP_ALL_REVIEWS, PDP_WRITE_REVIEW, PDP_MY_REVIEWS, WISH_LIST, SEARCH, HOME_LIVE_TV, VIEW_ALL_STORE
    }

    //endregion

    //region HomeBanner

    public void startHomeFragment(Bundle retaildetailsVOArgument) {
        // A new instance replaces the field each time, so later forwarding calls reach the most
        // recently started home screen, not an older one still in the manager.
        mHomeFragment = new HomeFragment();
        if (retaildetailsVOArgument != null) {
            mHomeFragment.setArguments(retaildetailsVOArgument);
        }
        startFragment(mHomeFragment, FragmentType.HOME, "");
    }

    public void updateCacheData(StartUpDetails startUpDetails) {
        // Goes to mHomeFragment, which may not be the fragment currently shown when a browse-mode
        // HomeFragment is on top.
        mHomeFragment.updateCachedData(startUpDetails);
    }

    public void updateLiveUrl() {
        mHomeFragment.updateLiveVideoUrl();
    }

    public void startBrowseFragment(Bundle retaildetailsVOArgument) {
        // Browse mode reuses HomeFragment but keeps it in its own field and starts it as BROWSE,
        // so it gets a back stack entry and the browse toolbar layout.
        mHomeFragmentInBrowseMode = new HomeFragment();
        if (retaildetailsVOArgument != null) {
            mHomeFragmentInBrowseMode.setArguments(retaildetailsVOArgument);
        }
        startFragment(mHomeFragmentInBrowseMode, FragmentType.BROWSE, "");
    }

    public void startSearchFragment() {
        final Bundle args = new Bundle();
        SearchBrowseFragment searchBrowseFragment = new SearchBrowseFragment();
        // With SEARCH, resetActionBarMenusAndTitle hides the toolbar and the search container, so
        // this screen takes up the whole area under the status bar.
        args.putBoolean("browseItemList", true);
        searchBrowseFragment.setArguments(args);
        startFragment(searchBrowseFragment, FragmentType.SEARCH, "");
    }

    public HomeFragment getTopHomeFragment() {
        // With an empty back stack the container can hold only the HOME-tagged fragment, so it is
        // checked first; otherwise a BROWSE-tagged HomeFragment is searched for, and mHomeFragment
        // is the fallback when neither is found.
        if(mFragmentManager.getBackStackEntryCount() == 0){
            final Fragment fragment = mFragmentManager.findFragmentByTag(FragmentType.HOME.name());
            if(fragment != null){
                return (HomeFragment) fragment;
            }
        }
        final Fragment fragment = mFragmentManager.findFragmentByTag(FragmentType.BROWSE.name());
        // The instanceof test also rejects null, so this returns only a real HomeFragment found
        // under the BROWSE tag.
        if (fragment != null && fragment instanceof HomeFragment) {
            return (HomeFragment) fragment;
        }
        return mHomeFragment;
    }

    public CategoryItemFragment getTabletCategoryFragment(){
        // Returns null when no CATEGORY-tagged fragment is attached; the cast fails only if
        // another class was added under that tag.
        return (CategoryItemFragment) mFragmentManager.findFragmentByTag(FragmentType.CATEGORY.name());
    }

    //endregion

    //-----Clearing Backstack---------
    public void removeAllFragments() {
        mToolBar.setTitle("");
        // popBackStackImmediate runs each pop at once, so the count falls on every pass; the
        // queued popBackStack would leave the count unchanged and the loop would never end.
        while (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStackImmediate();
        }
        mCurrentFragment = FragmentType.HOME;
        mHomeMenuHelper.showHomeMenus();
    }

    public void removeAllFragmentsExceptHome() {
        mToolBar.setTitle("");
        // Pops, newest first, through the latest entry of every non-HOME type name; names with no
        // entry on the stack are skipped by the manager, so calling this on an empty stack is
        // harmless.
        for (FragmentType fragmentType : FragmentType.values()) {
            if (!fragmentType.equals(FragmentType.HOME)) {
                mFragmentManager.popBackStack(fragmentType.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        mCurrentFragment = FragmentType.HOME;
        mHomeMenuHelper.showHomeMenus();
    }

    public void startStaticPromotionFragment(String url, boolean isLinkClickable) {
        final Bundle args = new Bundle();
        args.putBoolean("isLinkClickable", isLinkClickable);
        args.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        startFragment(webViewFragment, FragmentType.STATIC_PROMOTION, "");

        // Sent after startFragment returns, which is also the case when the replace failed and
        // startFragment returned early.
        TrackingFeature.getInstance().sendViewEvent(mActivity, "StaticPromotionView");

    }

    public void showCategoryItemFragment(CategoryItemFragment categoryItemFragment, String promotionName) {
        // resetActionBarMenusAndTitle shows the category menus again for CATEGORY, so this call
        // only matters if the replace fails and that step is skipped.
        mHomeMenuHelper.showCategoryMenus();
        startFragment(categoryItemFragment, FragmentType.CATEGORY, promotionName);
    }

    public void startTVFragment() {
        // Kept in a field so onTvFullScreen, onTvNormalScreen and changeTvToNormalState can reach
        // the TV screen; it is not cleared when the screen is popped.
        mTvMainFragment = new TVMainFragment();
        startFragment(mTvMainFragment, FragmentType.TV, TV_TITLE);
    }

    public void startTVFragment(final InstaCouponDetails instaCouponDetails) {
        mTvMainFragment = new TVMainFragment();

        final Bundle args = new Bundle();
        // InstaCouponDetails must be Serializable for putSerializable to accept it.
        args.putSerializable("insta_coupon", instaCouponDetails);

        mTvMainFragment.setArguments(args);
        startFragment(mTvMainFragment, FragmentType.TV, TV_TITLE);
    }

    public void startCartFragment() {
        startFragment(new CartFragment(), FragmentType.CART, CART_TITLE);
    }

    public void startRecentlyViewedFragment() {
        startFragment(new RecentlyViewedFragment(), FragmentType.RECENTLY_VIEWED, RECENTLY_VIEWED_TITLE);
    }

    public void startMyReviewsFragment() {
        startFragment(new MyReviewsFragment(), FragmentType.PDP_MY_REVIEWS, MY_REVIEWS_TITLE);
    }

    public void startPDPFragment(String pdTitle, Bundle data) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        // The caller's Bundle is handed over as is, so the caller must not reuse or change it
        // afterwards.
        fragment.setArguments(data);

        // For PDP, resetActionBarMenusAndTitle sets an empty toolbar title, so pdTitle does not
        // show up in the toolbar.
        startFragment(fragment, FragmentType.PDP, pdTitle);
    }

    public void startPDPFragmentFromCategory(String pdTitle, Bundle data, boolean shouldClearBackStack) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(data);
        // When shouldClearBackStack is true the top back stack entry is popped before the product
        // screen is added, so back goes one screen further than the screen the user came from.
        startFragment(fragment, FragmentType.PDP, pdTitle, shouldClearBackStack);
    }

    public void startViewAllStoreFragment() {
        startFragment(new ViewAllStoreFragment(), FragmentType.VIEW_ALL_STORE, VIEW_ALL_TITLE);
    }

    void startCategoryItemFragment(CategoryItemFragment categoryItem, String categoryName) {
        mHomeMenuHelper.showCategoryMenus();
        startFragment(categoryItem, FragmentType.CATEGORY, categoryName);
    }

    public void startCategoryItemFragment(HomeItem item, String suggestedKeywords) {
        // The title is worked out once and used both in the category arguments and in the toolbar,
        // so the two always agree.
        String title = getCategoryTitle(item);
        startCategoryItemFragment(getCategoryItemFragment(item, suggestedKeywords, title), title);
    }

    public void startWishListFragment() {
        startFragment(new WishListFragment(), FragmentType.WISH_LIST, WISH_LIST_TITLE);
    }

    private String getCategoryTitle(HomeItem item) {
        // An item keeps its own name if any of the listed checks is true; for example, an item
        // whose promo config has display title off, is not TSV and has a type other than
        // SUPERDEALS, DAILY18 or NOT_PROMO gets the title "Offers".
        return item.getPromoConfig().isDisplayTitle() ||
                item.getPromoConfig().getType().equals(PromoType.SUPERDEALS) ||
                item.getPromoConfig().getType().equals(PromoType.DAILY18) ||
                item.getPromoConfig().isTSV() ||
                item.getPromoConfig().getType().equals(PromoType.NOT_PROMO) ?
                item.getName() : "Offers";
    }

    private CategoryItemFragment getCategoryItemFragment(HomeItem item, String mSuggestedKeywords, String categoryTitle) {
        // Changes the HomeItem's own promo config, so the item passed in keeps parent set to true
        // after this call.
        item.getPromoConfig().setParent(true);
        CategoryItemFragment categoryItem = new CategoryItemFragment();
        CategoryArguments categoryArguments = new CategoryArguments();
        categoryArguments.mCategoryId = item.getId();
        categoryArguments.setPromoConfig(item.getPromoConfig());
        categoryArguments.mIsTypePromotion = item.IsPromotion();
        categoryItem.setMyCategoryArguments(categoryArguments);
        // Keywords and title are set on the arguments object after it has been handed to the
        // fragment.
        categoryArguments.mSuggestedKeywords = mSuggestedKeywords;
        categoryArguments.setTitle(categoryTitle);

        return categoryItem;
    }


    //region FRAGMENTRENDERING

    public void startFragment(Fragment fragment, FragmentType fragmentString, String actionBarTitle) {

        // Back stack trimming is requested before the new transaction; both pop and commit are
        // queued on the manager and run in the order they were queued.
        popRequiredFragments(fragmentString);

        // If an entry named HOME is on the stack, it and everything above it are popped before the
        // new home screen goes in; with no such entry the call does nothing.
        if (fragmentString.equals(FragmentType.HOME) && mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack(FragmentType.HOME.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        try {
            replaceFragment(fragment, fragmentString);
        } catch (IllegalStateException e) {
            // Returning here skips the toolbar reset, so mCurrentFragment and the menus stay as
            // they were for the previous screen.
            return;
        }
        resetActionBarMenusAndTitle(fragmentString, actionBarTitle);
    }

    public void startFragment(Fragment fragment, FragmentType fragmentString, String actionBarTitle, boolean shouldClearBackStack) {

        popRequiredFragments(fragmentString);

        try {
            // Same trimming steps as the three-argument overload, but failures are printed and
            // navigation goes on instead of returning.
            if (fragmentString.equals(FragmentType.HOME) && mFragmentManager.getBackStackEntryCount() > 0) {
                mFragmentManager.popBackStack(FragmentType.HOME.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (shouldClearBackStack)
            mFragmentManager.popBackStack();

        try {
            replaceFragment(fragment, fragmentString);
            // Inside the same try as the replace, so if the replace throws, the toolbar and
            // mCurrentFragment are left unchanged, as in the other overload.
            resetActionBarMenusAndTitle(fragmentString, actionBarTitle);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void applyAnimation(FragmentType fragmentString, FragmentTransaction transaction) {
        // TV and HOME change screens without the slide animations; every other type gets enter and
        // exit animations and matching pop animations for back.
        if (!fragmentString.equals(FragmentType.TV) && !fragmentString.equals(FragmentType.HOME)) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
    }

    private void replaceFragment(Fragment fragment, FragmentType fragmentString) {
        try {

            final FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // The type name used as tag is what getTopHomeFragment, getTabletCategoryFragment and
            // IsHomeFragmentExists look up later.
            transaction.replace(R.id.home_activity_container, fragment, fragmentString.name());

            applyAnimation(fragmentString, transaction);

            // HOME gets no back stack entry, so back from the first pushed screen returns to it.
            // It is committed allowing state loss, so it can be started after the activity state
            // is saved. Other types use commit(), which throws IllegalStateException in that case;
            // the catch below logs it and rethrows it, so callers leave the toolbar and menus alone.
            if (fragmentString.equals(FragmentType.HOME))
                transaction.commitAllowingStateLoss();
            else {
                // The entry name matches the type so popRequiredFragments and
                // removeAllFragmentsExceptHome can later pop up to this entry.
                transaction.addToBackStack(fragmentString.name());
                transaction.commit();
            }

        } catch (Exception e) {
            LogUtil.getInstance().logE(LOG_TAG, "replaceFragment()", e);
            // Any failure, including the IllegalStateException from commit after the state is
            // saved, is logged and wrapped in an IllegalStateException so both startFragment
            // overloads can catch one type.
            throw new IllegalStateException(e);
        }
    }

    private void popRequiredFragments(FragmentType fragmentString) {
        try {
            // With no entries there is nothing to trim, so the pops are skipped.
            if (mFragmentManager.getBackStackEntryCount() > 0) {

                // CATEGORY or BROWSE pops through the latest BROWSE entry, STATIC_PROMOTION
                // through the latest CATEGORY, and CART or TV through the latest entry of their
                // own type; for example, a stack of BROWSE, PDP, CART, PDP with a new CART pops
                // the top PDP and the CART, leaving BROWSE, PDP before the new CART is added.
                // Other types pop nothing.
                if (fragmentString.name().equals(FragmentType.CATEGORY.name()) || fragmentString.name().equals(FragmentType.BROWSE.name()))
                    mFragmentManager.popBackStack(FragmentType.BROWSE.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else if (fragmentString.name().equals(FragmentType.STATIC_PROMOTION.name()))
                    mFragmentManager.popBackStack(FragmentType.CATEGORY.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else if (fragmentString.name().equals(FragmentType.CART.name()) || fragmentString.name().equals(FragmentType.TV.name()))
                    mFragmentManager.popBackStack(fragmentString.name().toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }catch(Exception e){
            // Trimming failures are printed and ignored, so the new fragment is still added.
            e.printStackTrace();
        }
    }

    //endregion

    //region ActionBar

    public void resetActionBarMenusAndTitle(FragmentType mCurrentFragment, String categoryFragmentTitle) {

        // The parameter has the same name as the field, so this. is required to store the new
        // type.
        this.mCurrentFragment = mCurrentFragment;

        ((HomeActivity) mActivity).getSupportActionBar().show();
        // These steps reset the bar to a default (action bar shown, search hidden, separator
        // visible, up arrow instead of drawer icon, drawer locked closed, toolbar visible); the
        // branches below then change only what differs for each type.
        mSearchViewContainer.setVisibility(View.GONE);
        mActivity.findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((HomeActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((HomeActivity) mActivity).getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mHomeMenuHelper.setMenuItems();
        mToolBar.setVisibility(View.VISIBLE);

        // Stays empty in every branch, so each title below is just the constant or the stored
        // category title.
        String titlePostFix = "";
        // Only a non-empty title replaces the stored one; an empty title for CATEGORY keeps
        // showing the previous category's name.
        if(mCurrentFragment.equals(FragmentType.CATEGORY) && categoryFragmentTitle.length() > 0){
            mCategoryFragmentTitle = categoryFragmentTitle;
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mToolBar.setLogo(R.color.transparent);
        }

        if (mCurrentFragment.equals(FragmentType.PDP)) {
            mHomeMenuHelper.showPDPMenus();
            mToolBar.setTitle("");
            mToolBar.setLogo(R.color.transparent);
        } else if (mCurrentFragment.equals(FragmentType.CART)) {
            // Called on the class, so it does not go through the mHomeMenuHelper instance used
            // elsewhere in this method.
            HomeMenuHelper.hideOverFlowMenu();
            mToolBar.setTitle(CART_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
        } else if (mCurrentFragment.equals(FragmentType.TV)) {
            mHomeMenuHelper.showTVMenus();
            mToolBar.setTitle(TV_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.GONE);
            
        } else if (mCurrentFragment.equals(FragmentType.CATEGORY)) {
            mHomeMenuHelper.showCategoryMenus();
            // Uses the stored field, not the parameter, so a CATEGORY start with an empty title
            // keeps the earlier title.
            mToolBar.setTitle(mCategoryFragmentTitle + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.GONE);
        } else if (mCurrentFragment.equals(FragmentType.WISH_LIST)) {
            mHomeMenuHelper.showWishListMenus();
            mToolBar.setTitle(WISH_LIST_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
        }  else if (mCurrentFragment.equals(FragmentType.BROWSE)) {
            mHomeMenuHelper.showBrowseMenus();
            mToolBar.setTitle(titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.GONE);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (mCurrentFragment.equals(FragmentType.HOME)) {
            // HOME is the only type that shows the search container, besides HOME_LIVE_TV, and it
            // shows the logo in place of a title.
            mHomeMenuHelper.showHomeMenus();
            mToolBar.setTitle(titlePostFix);
            mToolBar.setLogo(R.drawable.logo_hs18);
            mSearchViewContainer.setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (mCurrentFragment.equals(FragmentType.SEARCH)) {
            // Hiding the toolbar hides its title too, so no title is set for SEARCH.
            mToolBar.setVisibility(View.GONE);
            mSearchViewContainer.setVisibility(View.GONE);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
        } else if (mCurrentFragment.equals(FragmentType.PDP_MY_REVIEWS)) {
            mHomeMenuHelper.showPDPMyReviewMenus();
            mToolBar.setTitle(MY_REVIEWS_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
        } else if (mCurrentFragment.equals(FragmentType.PDP_WRITE_REVIEW)) {
            HomeMenuHelper.hideOverFlowMenu();
            mToolBar.setTitle(PDP_WRITE_REVIEW_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
        } else if (mCurrentFragment.equals(FragmentType.PDP_ALL_REVIEWS)) {
            mHomeMenuHelper.showPDPMyReviewMenus();
            mToolBar.setTitle(PDP_ALL_REVIEWS_TITLE + titlePostFix);
            mToolBar.setLogo(R.color.transparent);
        } else if (mCurrentFragment.equals(FragmentType.RECENTLY_VIEWED)) {
            mHomeMenuHelper.showRecentlyViewedMenus();
            mToolBar.setTitle(titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.GONE);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }  else if (mCurrentFragment.equals(FragmentType.HOME_LIVE_TV)) {
            // Matches the HOME layout except that the separator visibility is left at the default
            // set above.
            mHomeMenuHelper.showHomeMenus();
            mToolBar.setTitle(titlePostFix);
            mToolBar.setLogo(R.drawable.logo_hs18);
            mSearchViewContainer.setVisibility(View.VISIBLE);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (mCurrentFragment.equals(FragmentType.VIEW_ALL_STORE)) {
            mHomeMenuHelper.showAllStoreViewMenus();
            mToolBar.setTitle(titlePostFix);
            mToolBar.setLogo(R.color.transparent);
            mActivity.findViewById(R.id.separator_line).setVisibility(View.GONE);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    //endregion

    public boolean isCurrentFragmentHomeOrBrowse() {
        // Reads only the recorded type, not the manager, so it is only as current as the last
        // reset, remove or setCurrentFragment call.
        return mCurrentFragment.equals(FragmentType.HOME) || mCurrentFragment.equals(FragmentType.BROWSE);
    }

    public boolean IsHomeFragmentExists(){
        // Asks the manager directly, so it can be true while mCurrentFragment names another screen
        // shown above home.
        return mFragmentManager.findFragmentByTag(FragmentType.HOME.name()) != null;
    }

    public boolean isCurrentFragmentHome() {
        return mCurrentFragment.equals(FragmentType.HOME);
    }

    public boolean isCurrentFragmentPDP() {
        return mCurrentFragment.equals(FragmentType.PDP);
    }

    public boolean IsCurrentFragmentBrowse() {
        return mCurrentFragment.equals(FragmentType.BROWSE);
    }

    public boolean IsCurrentFragmentViewAll() {
        return mCurrentFragment.equals(FragmentType.VIEW_ALL_STORE);
    }

    public boolean isCurrentFragmentTv() {
        return mCurrentFragment.equals(FragmentType.TV);
    }

    public void onTvFullScreen() {
        // Does nothing until a TV screen has been started; after that it acts on the most recently
        // created TVMainFragment even if that screen has been popped.
        if (mTvMainFragment != null)
            mTvMainFragment.setPagingEnabled(false);
    }

    public void onTvNormalScreen() {
        if (mTvMainFragment != null)
            mTvMainFragment.setPagingEnabled(true);
    }

    public void changeTvToNormalState() {
        if (mTvMainFragment != null)
            mTvMainFragment.changeTvToNormalState();
    }

    public int getSelectedPageIndex() {
        // Reads from mHomeFragment, not from a browse-mode HomeFragment that may be on top.
        return mHomeFragment.getSelectedPageIndex();
    }

    public void setCurrentFragment(FragmentType currentFragment) {
        // Lets callers keep the recorded type in step after the back stack changes outside this
        // class; it does not touch the toolbar or menus.
        this.mCurrentFragment = currentFragment;
    }

    public void setCurrentFragmentTitle(String title) {
        // Sets the title that the CATEGORY branch of resetActionBarMenusAndTitle shows the next
        // time it runs with an empty title.
        this.mCategoryFragmentTitle = title;
    }

    public void setOffersTab() {
        mHomeFragment.setOffersTab();
    }

    public void handleTitleBarVisibility(boolean toShow) {
        // Does nothing until startBrowseFragment has created the browse-mode fragment.
        if (mHomeFragmentInBrowseMode != null) {
            mHomeFragmentInBrowseMode.handleTitleBarVisibility(toShow);
        }
    }
}
