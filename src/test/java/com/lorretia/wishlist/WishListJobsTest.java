package com.lorretia.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.WishListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import backend.BackendStandIn;

/**
 * The wishlist jobs: its screen, the hearts, and its sync with login and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListJobsTest {
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Test
    public void wishListScreenOpensRowsSharesMovesToCartAndRemoves() {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        int cartBefore = backend.cartItemCount(ASHA);
        WishListFragment wishList = openWishList(home);
        List<String> texts = AppRunner.visibleTexts(wishList.getView());
        assertTrue(texts.toString(), texts.contains("Saanvi Silk Saree") && texts.contains("Chrono Analog Steel Watch"));

        ListView list = wishList.getView().findViewById(R.id.lv_wish_list_view);
        int watch = rowOf(list, "Chrono Analog Steel Watch");
        list.performItemClick(list.getChildAt(watch), watch, 0);
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment);
        home.onBackPressed();
        wishList = waitForWishList(home, 2);
        list = wishList.getView().findViewById(R.id.lv_wish_list_view);

        openRowMenu(list, rowOf(list, "Chrono Analog Steel Watch"));
        pickPopupItem(home, "Share");
        Intent share = AppRunner.nextStartedActivity("the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        openRowMenu(list, rowOf(list, "Chrono Analog Steel Watch"));
        pickPopupItem(home, "Move to cart");
        final WishListFragment shown = wishList;
        AppRunner.waitFor("the option picker", () -> !shown.getChildFragmentManager().getFragments().isEmpty());
        DialogFragment picker = (DialogFragment) shown.getChildFragmentManager().getFragments().get(0);
        ListView options = picker.getDialog().findViewById(R.id.lv_options_list);
        int black = rowOf(options, "Black");
        options.performItemClick(options.getChildAt(black), black, 0);
        AppRunner.waitFor("the move to the cart", () -> shown.getView() != null
                && ((ListView) shown.getView().findViewById(R.id.lv_wish_list_view)).getAdapter().getCount() == 1);
        assertEquals(1, backend.wishlistSize(ASHA));
        assertEquals(cartBefore + 1, backend.cartItemCount(ASHA));

        openRowMenu(list, 0);
        pickPopupItem(home, "Remove");
        AppRunner.waitFor("the empty wishlist", () -> shown.getView().findViewById(R.id.sv_wishlist_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.wishlistSize(ASHA));
        AppRunner.click(shown.getView().findViewById(R.id.tv_wishlist_start_shopping));
        Intent startShopping = AppRunner.nextStartedActivity("start shopping");
        assertEquals("HOME", startShopping.getStringExtra("home_start_view_name"));
    }

    private static WishListFragment openWishList(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_wishlist_icon);
        assertTrue(home.onOptionsItemSelected(item));
        return waitForWishList(home, -1);
    }

    private static WishListFragment waitForWishList(HomeActivity home, int rows) {
        AppRunner.waitFor("the wishlist", () -> {
            Fragment top = AppRunner.topFragment(home);
            return top instanceof WishListFragment && top.getView() != null
                    && top.getView().findViewById(R.id.progress_bar_animated).getVisibility() != View.VISIBLE
                    && (rows < 0 || ((ListView) top.getView().findViewById(R.id.lv_wish_list_view)).getAdapter().getCount() == rows);
        });
        return (WishListFragment) AppRunner.topFragment(home);
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.visibleTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void openRowMenu(ListView list, int row) {
        AppRunner.click(list.getChildAt(row).findViewById(R.id.wish_list_context_price_view));
    }

    /**
     * Taps an entry of the popup menu on screen, as a user does.
     */
    static void pickPopupItem(Activity activity, String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView list = findList(views.get(i));
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (adapter.getItem(p) instanceof MenuItem && title.equals(((MenuItem) adapter.getItem(p)).getTitle().toString())) {
                    list.performItemClick(list.getChildAt(p), p, adapter.getItemId(p));
                    AppRunner.waitFor("the menu", () -> true);
                    return;
                }
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
