/*
 * Robolectric tests of the home feed that HomeActivity builds from the backend's startup data:
 * when that data is fetched and refreshed, which tiles appear and in what order, and what each
 * tile opens. The feed is a RecyclerView with a HomeAdapter whose items are maps keyed by
 * viewTileType. tileTypes() reads the type of each item, tile() scrolls to the nth tile of a type
 * and returns its bound view, and findAll() searches a view tree by id. When a tap makes the app
 * start HomeActivity again, openStartedHome() passes the recorded intent back to the running
 * instance as a new intent. backToHome() removes every pushed fragment and waits for the feed, so
 * each step of a test starts again from the home feed.
 */
package com.lorretia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.Promotion;
import com.lorretia.features.StartupFeature;
import com.lorretia.tv.TVMainFragment;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.HomeAdapter.viewTileType;
import com.lorretia.ui.components.VideoViewProvider;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.WebViewFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed as the stand-in's startup data fills it: its refresh, its tiles and what each
 * tile opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h8000dp")
public class HomeFeedTest {

    /**
     * Holds the fetch time of the startup data as a string of epoch milliseconds.
     */
    private static final String LAST_UPDATE_TIME_KEY = "last_update_time_key";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Before
    public void freshProcess() {
        AppRunner.freshProcess();
    }

    @Test
    public void startupDataIsCachedRefreshedWhenDueAndOnResume() {
        // Built through a Robolectric controller instead of AppRunner so that the same activity
        // can be paused and resumed later in the test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity activity = controller.get();
        AppRunner.waitFor("the home feed", () -> tileTypes(activity).size() > 0);
        String fetchedAt = HS18Application.getKeyValueTable().get(LAST_UPDATE_TIME_KEY);
        // After the first fetch the stored time is no longer empty.
        assertNotEquals("the first start fetched the stand-in's data", "", fetchedAt);

        // A later start shows the cached data and, with the data fresh, asks for nothing more.
        HomeActivity again = AppRunner.startHome();
        // The cached feed has as many tiles as the first one, and the fetch time below stays
        // unchanged, which shows that no new fetch was made.
        AppRunner.waitFor("the cached feed", () -> tileTypes(again).size() == tileTypes(activity).size());
        assertEquals(fetchedAt, HS18Application.getKeyValueTable().get(LAST_UPDATE_TIME_KEY));

        // Once the data is a day old, the next start refreshes it from the stand-in.
        String dayOld = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        HS18Application.getKeyValueTable().set(LAST_UPDATE_TIME_KEY, dayOld);
        AppRunner.startHome();
        AppRunner.waitFor("the refresh on start", () -> !dayOld.equals(
                HS18Application.getKeyValueTable().get(LAST_UPDATE_TIME_KEY)));

        // Resuming the home screen refreshes the default promotions into the feed.
        StartupFeature.getInstance().getCacheData().setPromotionItems(new ArrayList<>());
        activity.getHomeFragmentHelper().updateCacheData(StartupFeature.getInstance().getCacheData());
        AppRunner.waitFor("the feed without promotions", () -> !tileTypes(activity).contains(viewTileType.MOBILE_SLIDER));
        controller.pause().resume();
        AppRunner.waitFor("the promotions back on resume", () -> tileTypes(activity).contains(viewTileType.MOBILE_SLIDER));
        // After the resume, the cache holds the 16 default promotions again.
        assertEquals(16, StartupFeature.getInstance().getCacheData().getPromotions().size());
    }

    @Test
    public void feedShowsEveryTileInOrderAndTheCartBadge() {
        // Logs in before the start so that the cart badge reflects an account whose item count the
        // backend can report.
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        HomeActivity activity = AppRunner.startHome();

        // Fifteen tiles, six of them banners; the six titles checked below follow the same banner
        // order, so BANNER index 4 is "Grooming Pick" and index 5 is "Festive Jewels".
        assertEquals(Arrays.asList(viewTileType.MOBILE_SLIDER, viewTileType.TSO, viewTileType.SHOP_BY_CATEGORY,
                viewTileType.TV, viewTileType.SDEALS, viewTileType.BANNER, viewTileType.MERCHANDISE_CATEGORY,
                viewTileType.BANNER, viewTileType.MERCHANDISE_CATEGORY, viewTileType.BANNER,
                viewTileType.MERCHANDISE_CATEGORY, viewTileType.BANNER, viewTileType.SHOP_BY_CATEGORY,
                viewTileType.BANNER, viewTileType.BANNER), tileTypes(activity));
        // The slider has four pages; sliderAndBannersOpenTheirPromotions uses pages 0 and 2.
        assertEquals(4, ((ViewPager) tile(activity, viewTileType.MOBILE_SLIDER, 0).findViewById(R.id.pager))
                .getAdapter().getCount());
        assertTrue(texts(tile(activity, viewTileType.TSO, 0)).containsAll(Arrays.asList(
                "Deal of the Day", "ChefMate Non-Stick Cookware Set 5 pcs", "TV Specials", "Saanvi Silk Saree")));
        View stores = tile(activity, viewTileType.SHOP_BY_CATEGORY, 0);
        assertTrue(texts(stores).containsAll(Arrays.asList("Shop by Category", "View all")));
        assertEquals(6, ((RecyclerView) stores.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(texts(tile(activity, viewTileType.TV, 0)).contains("On Air"));
        assertTrue(texts(tile(activity, viewTileType.SDEALS, 0)).containsAll(Arrays.asList(
                "Super Deals", "Nova X5 Smartphone 64 GB", "Coupon: SUPER1000")));
        assertTrue(texts(tile(activity, viewTileType.MERCHANDISE_CATEGORY, 0)).contains("Top Mobiles"));
        assertTrue(texts(tile(activity, viewTileType.MERCHANDISE_CATEGORY, 1)).contains("Kitchen Essentials"));
        assertTrue(texts(tile(activity, viewTileType.MERCHANDISE_CATEGORY, 2)).contains("Trending Fashion"));
        // The second Shop by Category tile holds two stores, while the first holds six.
        assertEquals(2, ((RecyclerView) tile(activity, viewTileType.SHOP_BY_CATEGORY, 1).findViewById(R.id.recyclerView))
                .getAdapter().getItemCount());
        assertEquals(Arrays.asList("Flash Sale", "Fashion Fest", "Decorate Your Home", "Fitness First",
                "Grooming Pick", "Festive Jewels"), bannerTitles(activity));

        // The badge title must read "Cart (n)", where n is the backend's count for the logged-in
        // account; the wait keeps polling until the menu shows that title.
        int inCart = AppRunner.backend().cartItemCount("asha.rao@mail.example");
        AppRunner.waitFor("the cart badge", () -> ("Cart (" + inCart + ")").equals(
                String.valueOf(menuTitle(activity, R.id.menu_cart_icon))));
    }

    @Test
    public void sliderAndBannersOpenTheirPromotions() {
        HomeActivity activity = AppRunner.startHome();

        // A category promotion opens the listing of its category.
        clickSliderPage(activity, 0);
        openStartedHome(activity);
        AppRunner.waitFor("the Electronics listing", () -> listingTexts(activity).contains("Nova X5 Smartphone 64 GB"));
        assertEquals("Electronics", ((android.widget.TextView) activity.findViewById(R.id.category_title)).getText().toString());
        backToHome(activity);

        // A static promotion opens its page in the web view.
        clickSliderPage(activity, 2);
        AppRunner.waitFor("the promotion page", () -> AppRunner.topFragment(activity) instanceof WebViewFragment);
        WebView page = (WebView) activity.findViewById(R.id.web_view_fragment_view);
        assertEquals("https://www.shop.example/offers/monsoon-sale", shadowOf(page).getLastLoadedUrl());
        backToHome(activity);

        // A banner whose query finds one product opens that product's page.
        AppRunner.click(tile(activity, viewTileType.BANNER, 4).findViewById(R.id.imageView));
        openStartedHome(activity);
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity.findViewById(R.id.home_activity_container)).contains("Trim Pro Beard Trimmer"));
        backToHome(activity);

        // An expired promotion only says so.
        AppRunner.click(tile(activity, viewTileType.BANNER, 5).findViewById(R.id.imageView));
        assertEquals(activity.getString(R.string.error_promotion_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.topFragment(activity) instanceof HomeFragment);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void dealOfTheDayTileOpensItsProductsCartPopupAndListing() {
        HomeActivity activity = AppRunner.startHome();

        // The first product in the deal-of-the-day tile is product 1017, the cookware set.
        assertTileOpensProductPageAndCartPopup(activity, viewTileType.TSO, R.id.fl_promo_fullView, "1017",
                "ChefMate Non-Stick Cookware Set 5 pcs");

        // The TV specials show two of their three deals; view more lists them all.
        View tso = tile(activity, viewTileType.TSO, 0);
        // The tile has two view-more links; the second one, index 1, belongs to the TV specials
        // section, which shows only two of its three deals.
        View viewMore = findAll(tso, R.id.tv_promo_view_more).get(1);
        assertEquals(View.VISIBLE, viewMore.getVisibility());
        AppRunner.click(viewMore);
        openStartedHome(activity);
        AppRunner.waitFor("the TV specials listing", () -> listingTexts(activity).containsAll(Arrays.asList(
                "Saanvi Silk Saree", "Tara Kundan Pearl Necklace Set", "Tara Silver Anklets Pair")));
    }

    @Test
    public void superDealsTileOpensItsProductsCartPopupAndListing() {
        HomeActivity activity = AppRunner.startHome();

        // The first product in the super deals tile is product 1001.
        assertTileOpensProductPageAndCartPopup(activity, viewTileType.SDEALS, R.id.superdeal_layout_container, "1001",
                "Nova X5 Smartphone 64 GB");

        AppRunner.click(tile(activity, viewTileType.SDEALS, 0).findViewById(R.id.button_view_all));
        openStartedHome(activity);
        AppRunner.waitFor("the super deals listing", () -> listingTexts(activity).containsAll(Arrays.asList(
                "Nova X5 Smartphone 64 GB", "Kitchen King Mixer Grinder 750W")));
        // The super deals listing holds seven products.
        assertEquals(7, ((android.widget.GridView) activity.findViewById(R.id.category_product_grid_view))
                .getAdapter().getCount());
    }

    @Test
    public void merchandiseTileOpensItsProductsCartPopupAndListing() {
        HomeActivity activity = AppRunner.startHome();

        View kitchen = tile(activity, viewTileType.MERCHANDISE_CATEGORY, 1);
        // The second product container of the kitchen tile, index 1, opens product 1018.
        AppRunner.click(findAll(kitchen, R.id.merchandise_container).get(1));
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity.findViewById(R.id.home_activity_container)).contains("Product code: 1018"));
        backToHome(activity);

        // The first buy button of the same tile belongs to its first product, the cookware set.
        AppRunner.click(first(tile(activity, viewTileType.MERCHANDISE_CATEGORY, 1), R.id.buy_notify_button_view));
        assertCartPopupFor(activity, "ChefMate Non-Stick Cookware Set 5 pcs");

        AppRunner.click(tile(activity, viewTileType.MERCHANDISE_CATEGORY, 1).findViewById(R.id.button_view_all));
        openStartedHome(activity);
        AppRunner.waitFor("the Home and Kitchen listing", () -> listingTexts(activity).containsAll(Arrays.asList(
                "Kitchen King Mixer Grinder 750W", "Lumina Wall Clock Vintage")));
    }

    @Test
    public void liveTvTilePlaysTheStandInStreamAndOpensTvAndProducts() {
        HomeActivity first = AppRunner.startHome();
        // The first start stores the live stream address; the second start's TV tile is then
        // expected to play that address.
        AppRunner.waitFor("the live stream address", () -> !HS18Application.getKeyValueTable().get("LIVE_VIDEO_URL").isEmpty());
        String stream = HS18Application.getKeyValueTable().get("LIVE_VIDEO_URL");

        HomeActivity activity = AppRunner.startHome();
        View tv = tile(activity, viewTileType.TV, 0);
        // The TV tile's view holder is a VideoViewProvider, which exposes the player view under
        // test.
        VideoViewProvider holder = (VideoViewProvider) ((RecyclerView) activity.findViewById(R.id.recyclerView))
                .getChildViewHolder(tv);
        AppRunner.waitFor("the player", () -> holder.playerView.getPlayer() != null);
        Player player = holder.playerView.getPlayer();
        // The player must be loaded with the stored stream and set to play as soon as it is ready.
        assertEquals(stream, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());

        // The title is read from the first product under the tile before the tap, so the product
        // page can be matched against it.
        View product = ((ViewGroup) tv.findViewById(R.id.linItems)).getChildAt(0);
        String title = ((android.widget.TextView) product.findViewById(R.id.tv_categoryItem_product_title)).getText().toString();
        AppRunner.click(product);
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity.findViewById(R.id.home_activity_container)).contains(title));
        backToHome(activity);

        // A tap on the subtitle opens live TV inside the same activity.
        AppRunner.click(tile(activity, viewTileType.TV, 0).findViewById(R.id.txtSubTitle));
        AppRunner.waitFor("live TV", () -> AppRunner.topFragment(activity) instanceof TVMainFragment);
        assertEquals("HS18 Live", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static List<viewTileType> tileTypes(HomeActivity activity) {
        // Returns an empty list while the list or its adapter is not there yet, so wait conditions
        // can call it before the feed exists; otherwise the type of each item is taken from that
        // item's data.
        List<viewTileType> types = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        if (list != null && list.getAdapter() != null) {
            HomeAdapter adapter = (HomeAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                types.add(adapter.getViewType(adapter.getItemData(i)));
            }
        }
        return types;
    }

    private static List<String> bannerTitles(HomeActivity activity) {
        // Only banner items carry a value under the BANNER key, and that value is a Promotion.
        List<String> titles = new ArrayList<>();
        HomeAdapter adapter = (HomeAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object banner = adapter.getItemData(i).get(viewTileType.BANNER);
            if (banner != null) {
                titles.add(((Promotion) banner).getConfig().getPromoTitle());
            }
        }
        return titles;
    }

    /**
     * The nth tile of a type, scrolled into view as a user would.
     */
    private static View tile(HomeActivity activity, viewTileType type, int nth) {
        // Worked case, with types starting SLIDER, TSO, CATEGORY, TV, SDEALS, BANNER, MERCH,
        // BANNER and a call for BANNER #1: seen is raised only on a type match, so position 5
        // takes #0 and position 7 takes #1, and the loop stops there.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<viewTileType> types = tileTypes(activity);
        int position = -1;
        for (int i = 0, seen = 0; i < types.size() && position < 0; i++) {
            if (types.get(i) == type && seen++ == nth) {
                position = i;
            }
        }
        assertTrue("no tile " + type + " #" + nth, position >= 0);
        final int at = position;
        // RecyclerView binds holders only for laid-out positions, so after the scroll the main
        // looper is advanced 20 ms per poll until the position has a holder.
        list.scrollToPosition(at);
        AppRunner.waitFor("tile " + type, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private static void clickSliderPage(HomeActivity activity, int page) {
        ViewPager pager = (ViewPager) tile(activity, viewTileType.MOBILE_SLIDER, 0).findViewById(R.id.pager);
        // The pager can keep neighbouring pages alive, so the wanted image is found by its
        // position tag rather than by the current page; if several match, the last one found wins.
        // The one-element array lets the lambda hand back the view it found.
        pager.setCurrentItem(page, false);
        View[] image = new View[1];
        AppRunner.waitFor("slider page " + page, () -> {
            for (View view : findAll(pager, R.id.imageView)) {
                if (Integer.valueOf(page).equals(view.getTag(R.id.position))) {
                    image[0] = view;
                }
            }
            return image[0] != null;
        });
        AppRunner.click(image[0]);
    }

    /**
     * HomeActivity keeps one instance: the intent the app starts for it arrives as a new intent.
     */
    private static void openStartedHome(HomeActivity activity) {
        // HomeActivity keeps a single instance, so the intent the app records for it is checked
        // and then delivered to the running activity as a new intent.
        Intent next = AppRunner.nextStartedActivity("the promotion to open");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppRunner.newIntent(activity, next);
    }

    private static List<String> listingTexts(HomeActivity activity) {
        // Before a listing is shown the grid does not exist, and an empty list keeps the wait
        // polling.
        View grid = activity.findViewById(R.id.category_product_grid_view);
        return grid == null ? new ArrayList<>() : texts(grid);
    }

    private static void backToHome(HomeActivity activity) {
        // Removes every pushed fragment and waits until the home fragment is on top with its tiles
        // rebuilt, so the next tile lookup sees a fresh feed.
        activity.getHomeFragmentHelper().removeAllFragments();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(activity) instanceof HomeFragment
                && tileTypes(activity).size() > 0);
    }

    /**
     * A tap on the tile's first product opens its page; back home, the tile's add-to-cart button
     * opens the popup of that product.
     */
    private static void assertTileOpensProductPageAndCartPopup(HomeActivity activity, viewTileType type, int productView,
            String productId, String title) {
        // first() takes the first match in depth-first order, which is the tile's first product.
        AppRunner.click(first(tile(activity, type, 0), productView));
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity.findViewById(R.id.home_activity_container)).contains("Product code: " + productId));
        backToHome(activity);

        AppRunner.click(first(tile(activity, type, 0), R.id.buy_notify_button_view));
        assertCartPopupFor(activity, title);
    }

    private static void assertCartPopupFor(HomeActivity activity, String title) {
        // The popup must be the latest dialog, showing, and must hold the product title and both
        // buttons; it is dismissed afterwards so that later steps begin without it.
        AppRunner.waitFor("the add-to-cart popup", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView())
                    .containsAll(Arrays.asList(title, "Add to Cart", "Buy Now"));
        });
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static CharSequence menuTitle(HomeActivity activity, int id) {
        // Returns null while the toolbar menu has no cart item; String.valueOf turns that into
        // "null", which never matches the badge text, so the wait goes on.
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        return item == null ? null : item.getTitle();
    }

    private static List<String> texts(View view) {
        return AppRunner.visibleTexts(view);
    }

    private static View first(View root, int id) {
        List<View> all = findAll(root, id);
        // Fails at once with the id when nothing in the tree has it, instead of failing on the
        // index.
        assertTrue("no view " + id, all.size() > 0);
        return all.get(0);
    }

    private static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    /**
     * Checks the view before its children, depth-first, so the matches come out in layout order; a
     * matching group is still searched below.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
