/*
 * Keeps the toolbar menu icons in step with whichever screen is showing. A caller passes the
 * inflated menu to setAllMenus, which caches each icon and stores the menu in a static field
 * shared by every instance. One of the show...Menus methods then records the current fragment
 * type, and hideAllRelevantMenus turns the main group on and sets each icon from a fixed table for
 * that type. A network listener registered in the constructor re-reads the items from the stored
 * menu and replays the show method for the remembered type, so the icons are rebuilt after
 * connectivity changes. Nothing changes on screen until a menu has been stored.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorretia.activity.R;
import com.lorretia.common.NetworkStateManager;

public class HomeMenuHelper {
    private final HomeController mFragmentController;
    private final StartupController mAppStartupController;
    /**
     * Starts as HOME, so a network change before any show call, once a menu is stored, brings up
     * the home layout.
     */
    private HomeHelper.FragmentType mCurrentFragment = HomeHelper.FragmentType.HOME;

    /**
     * Filled only by setAllMenus and null until then; hideAllRelevantMenus calls setVisible on
     * each one once sMenu is set, so the menu passed in must contain every id looked up there.
     */
    private MenuItem mSearchIcon;
    private MenuItem mWishlistIcon;
    private MenuItem mShareIcon;
    private MenuItem mCartIcon;
    private MenuItem mLiveTvIcon;
    private MenuItem mScanBuyIcon;
    private MenuItem mCallIcon;
    private MenuItem mNotiIcon;
    /**
     * Static, so the last menu passed to setAllMenus by any instance is the one that
     * hideOverFlowMenu, setMenuItems and hideAllRelevantMenus act on; each of them does nothing
     * while it is still null.
     */
    private static Menu sMenu;

    /**
     * Constructor
     */
    public HomeMenuHelper(HomeController fragmentController, StartupController appStartupController, Activity activity) {
        this.mFragmentController = fragmentController;
        this.mAppStartupController = appStartupController;
        // The listener is live from construction, before setAllMenus; until a menu is stored its
        // calls end in no-ops, because setMenuItems and hideAllRelevantMenus both check sMenu.
        mFragmentController.registerNetworkListener(getNetworkStateListener());
    }

    /**
     * Refreshes the menu icons for the current fragment whenever the network state changes
     */
    private NetworkStateManager.INetworkStateListener getNetworkStateListener() {
        return new NetworkStateManager.INetworkStateListener() {
            @Override
            public void onNetworkStateChanged(NetworkStateManager.NetworkState networkState) {
                // Re-reads the icon handles from the stored menu first, so the visibility table
                // below acts on the current items.
                setMenuItems();
                // Only these six types are replayed; for WISH_LIST, the review screens,
                // RECENTLY_VIEWED and VIEW_ALL_STORE the handles are refreshed but visibility
                // stays as last set.
                switch (mCurrentFragment) {
                    case CART:
                        showCartMenus();
                        break;
                    case PDP:
                        showPDPMenus();
                        break;
                    case CATEGORY:
                        showCategoryMenus();
                        break;
                    case HOME:
                        showHomeMenus();
                        break;
                    case BROWSE:
                        showBrowseMenus();
                        break;
                    case TV:
                        showTVMenus();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Assigns all the menu items
     */
    public void setAllMenus(Menu menu) {
        mSearchIcon = menu.findItem(R.id.menu_search_icon);
        mWishlistIcon = menu.findItem(R.id.menu_wishlist_icon);
        mShareIcon = menu.findItem(R.id.menu_share_icon);
        mCartIcon = menu.findItem(R.id.menu_cart_icon);
        mLiveTvIcon = menu.findItem(R.id.menu_live_tv_icon);
        mScanBuyIcon = menu.findItem(R.id.menu_scan_buy_icon);
        mCallIcon = menu.findItem(R.id.menu_call_icon);
        mNotiIcon = menu.findItem(R.id.menu_noti_icon);
        // Stored last; from here on the show methods and the network listener act on this menu.
        sMenu = menu;
    }

    /**
     * Hides the main menu group
     */
    public static void hideOverFlowMenu() {
        // Static, so it can be called without an instance; the next show...Menus call makes the
        // group visible again, because hideAllRelevantMenus sets it back to true first.
        if (sMenu != null)
            sMenu.setGroupVisible(R.id.main_menu_group, false);
    }

    /**
     * Sets menu items
     */
    public void setMenuItems() {
        if (sMenu != null)
            setAllMenus(sMenu);
    }

    /**
     * Shows menu icons for Cart fragment
     */
    public void showCartMenus() {
        // Each show method only records the type and delegates; the actual icon set comes from the
        // matching branch in hideAllRelevantMenus.
        mCurrentFragment = HomeHelper.FragmentType.CART;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for PDP fragment
     */
    public void showPDPMenus() {
        mCurrentFragment = HomeHelper.FragmentType.PDP;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for Home fragment
     */
    public void showHomeMenus() {
        mCurrentFragment = HomeHelper.FragmentType.HOME;
        hideAllRelevantMenus();
    }


    /**
     * Shows menu icons for Category fragment
     */
    public void showCategoryMenus() {
        mCurrentFragment = HomeHelper.FragmentType.CATEGORY;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for Browse fragment
     */
    public void showBrowseMenus() {
        mCurrentFragment = HomeHelper.FragmentType.BROWSE;
        hideAllRelevantMenus();
    }

    /**
     * Records TV, whose branch hides all eight icons while leaving the group itself visible.
     */
    public void showTVMenus() {
        mCurrentFragment = HomeHelper.FragmentType.TV;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for WishList fragment
     */
    public void showWishListMenus() {
        mCurrentFragment = HomeHelper.FragmentType.WISH_LIST;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for PDP My Reviews fragment
     */
    public void showPDPMyReviewMenus() {
        mCurrentFragment = HomeHelper.FragmentType.PDP_MY_REVIEWS;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for PDP Write Reviews fragment
     */
    public void showPDPWriteReviewMenus() {
        mCurrentFragment = HomeHelper.FragmentType.PDP_WRITE_REVIEW;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for recentlyViewed fragment
     */
    public void showRecentlyViewedMenus() {
        mCurrentFragment = HomeHelper.FragmentType.RECENTLY_VIEWED;
        hideAllRelevantMenus();
    }

    /**
     * Shows menu icons for view all store fragment
     */
    public void showAllStoreViewMenus() {
        mCurrentFragment = HomeHelper.FragmentType.VIEW_ALL_STORE;
        hideAllRelevantMenus();
    }

    /**
     * Hides all the invisible menus from each fragment
     */
    private void hideAllRelevantMenus() {
        // With no stored menu the whole method is skipped, but the caller has already set
        // mCurrentFragment, so the network listener can apply it once a menu exists.
        if (sMenu != null) {
            // Turns the group back on before individual icons are switched, undoing
            // hideOverFlowMenu.
            sMenu.setGroupVisible(R.id.main_menu_group, true);
            // Runs before the per-type table, so the table's settings win for any icon that both
            // touch.
            handleLoginSpecificMenus();
            // For HOME, search, share and wishlist are hidden while live TV, cart, scan, call and
            // notification are shown.
            if (mCurrentFragment.equals(HomeHelper.FragmentType.HOME)) {
                mSearchIcon.setVisible(false);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(false);
                mLiveTvIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mScanBuyIcon.setVisible(true);
                mCallIcon.setVisible(true);
                mNotiIcon.setVisible(true);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.PDP)) {
                mSearchIcon.setVisible(true);
                mShareIcon.setVisible(true);
                mWishlistIcon.setVisible(true);
                mLiveTvIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(true);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.CATEGORY) || mCurrentFragment.equals(HomeHelper.FragmentType.BROWSE)) {
                mSearchIcon.setVisible(true);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mLiveTvIcon.setVisible(true);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(true);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.WISH_LIST)) {
                mSearchIcon.setVisible(true);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(false);
                mCartIcon.setVisible(true);
                mLiveTvIcon.setVisible(true);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.TV)) {
                mSearchIcon.setVisible(false);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(false);
                mCartIcon.setVisible(false);
                mLiveTvIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.CART) || mCurrentFragment.equals(HomeHelper.FragmentType.PDP_MY_REVIEWS)) {
                mSearchIcon.setVisible(false);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(false);
                mCartIcon.setVisible(false);
                mLiveTvIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.PDP_ALL_REVIEWS)) {
                mSearchIcon.setVisible(false);
                mShareIcon.setVisible(false);
                mWishlistIcon.setVisible(false);
                mCartIcon.setVisible(false);
                mLiveTvIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.RECENTLY_VIEWED)) {
                // RECENTLY_VIEWED shows search, live TV, wishlist and cart.
                mSearchIcon.setVisible(true);
                mLiveTvIcon.setVisible(true);
                mWishlistIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mShareIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.VIEW_ALL_STORE)) {
                // VIEW_ALL_STORE differs from RECENTLY_VIEWED only by hiding live TV.
                mSearchIcon.setVisible(true);
                mLiveTvIcon.setVisible(false);
                mWishlistIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mShareIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            } else if (mCurrentFragment.equals(HomeHelper.FragmentType.PDP_WRITE_REVIEW)) {
                // Matches VIEW_ALL_STORE exactly; a type with no branch leaves every icon as the
                // previous screen set it, with only the group turned visible.
                mSearchIcon.setVisible(true);
                mLiveTvIcon.setVisible(false);
                mWishlistIcon.setVisible(true);
                mCartIcon.setVisible(true);
                mShareIcon.setVisible(false);
                mScanBuyIcon.setVisible(false);
                mCallIcon.setVisible(false);
                mNotiIcon.setVisible(false);
            }
        }
    }

    /**
     * handles login specific menus visibility
     */
    public void handleLoginSpecificMenus() {
    }

    /**
     * handles PDP Social share icon visibility
     */
    public void pdpSocialShareDisplayMode(boolean gone) {

    }

    /**
     * handles PDP order now icon visibility
     */
    public void pdpOrderNowDisplayMode(boolean gone) {

    }

    /**
     * Sets visibility of search icon
     */
    public void setSearchIconVisibility(boolean gone) {
        // The argument goes straight to setVisible, so true shows the icon and false hides it; the
        // null check covers calls made before setAllMenus.
        if (mSearchIcon != null) {
            mSearchIcon.setVisible(gone);
        }
    }


}
