/*
 * Robolectric tests that drive the home activity through the shop-by-category tile, its store list
 * and its store tree. A store or leaf click starts a HomeActivity intent, which the test hands
 * back to the same activity with AppRunner.newIntent. AppRunner.waitFor then polls until the grid
 * adapter reaches the expected count. Helpers find the tile by scanning HomeAdapter for the
 * SHOP_BY_CATEGORY view type, scroll RecyclerViews in 200-pixel steps until the target holder is
 * on screen, and match rows by their visible texts. Each test starts from AppRunner.freshProcess
 * and a new home activity.
 */
package com.lorretia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.entities.Product;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.HomeAdapter.viewTileType;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.ViewAllStoreFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Product listings reached from the shop-by-category tile and its store tree: paging, product
 * pages, sort and filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ListingTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Before
    public void freshProcess() {
        AppRunner.freshProcess();
    }

    @Test
    public void storeOpensItsListingAndViewAllOpensTheStoreTree() {
        HomeActivity activity = AppRunner.startHome();

        // Store 0 is the first entry of the tile's inner store list. Its click starts an activity
        // rather than adding a fragment, so openStartedHome has to deliver that intent before any
        // listing can appear.
        clickStore(activity, 0);
        openStartedHome(activity);
        // gridCount gives -1 until both the grid and its adapter exist, so this wait also covers
        // the listing not being built yet.
        AppRunner.waitFor("the Electronics listing", () -> gridCount(activity) == 8);
        assertEquals("Electronics", text(activity, R.id.category_title));
        // The forthcoming soundbar shows its launch label, not its prices.
        GridView grid = (GridView) activity.findViewById(R.id.category_product_grid_view);
        // visibleRow only searches laid-out children, so the grid is first moved to position 7,
        // the eighth and last of the 8 products.
        grid.setSelection(7);
        AppRunner.waitFor("the soundbar", () -> visibleRow(grid, "Sonic Soundbar 120W") != null);
        View soundbar = visibleRow(grid, "Sonic Soundbar 120W");
        assertEquals(" Forthcoming ", ((TextView) soundbar.findViewById(R.id.product_release_status)).getText().toString());
        // Each of the three price views must be INVISIBLE. A layout that hid them with GONE
        // instead would fail this check.
        for (int price : new int[] {R.id.product_selling_price, R.id.product_mrp_price, R.id.tv_product_discount_value_view}) {
            assertEquals(View.INVISIBLE, soundbar.findViewById(price).getVisibility());
        }
        // The feed's RecyclerView has to be back on screen before shopTile can look up the tile
        // again.
        backToHome(activity);

        AppRunner.click(shopTile(activity).findViewById(R.id.button_view_all));
        AppRunner.waitFor("the store tree", () -> AppRunner.topFragment(activity) instanceof ViewAllStoreFragment
                && texts(activity).containsAll(Arrays.asList("All Categories", "Electronics", "Books and Toys")));
        // The first top-level row opens the Electronics level, as the wait below checks.
        AppRunner.click(AppRunner.nth(container(activity), R.id.nav_list_item_row, 0));
        AppRunner.waitFor("the Electronics level", () -> texts(activity).containsAll(Arrays.asList(
                "All Electronics", "Mobiles", "Televisions", "Audio")));

        // Back in the tree returns to the top level; a leaf opens its listing.
        AppRunner.click(activity.findViewById(R.id.back_icon));
        AppRunner.waitFor("the top level", () -> texts(activity).contains("Books and Toys")
                && !texts(activity).contains("All Electronics"));
        AppRunner.click(AppRunner.nth(container(activity), R.id.nav_list_item_row, 0));
        AppRunner.waitFor("the Electronics level", () -> texts(activity).contains("Televisions"));
        // Child row index 2 must be Televisions: its click starts an activity intent that carries
        // the page position as a string extra, not a fragment.
        AppRunner.click(AppRunner.nth(container(activity), R.id.nav_child_list_item_row, 2));
        Intent leaf = AppRunner.nextStartedActivity("the Televisions listing");
        assertEquals("120", leaf.getStringExtra("selectedPagePosition"));
        // Unlike openStartedHome, this delivers the leaf intent without first checking its target
        // class.
        AppRunner.newIntent(activity, leaf);
        AppRunner.waitFor("the Televisions listing", () -> gridCount(activity) == 2);
        assertEquals("Televisions", text(activity, R.id.category_title));
    }

    @Test
    public void listingLoadsItsNextPageOnScrollAndOpensAProduct() {
        HomeActivity activity = AppRunner.startHome();
        clickStore(activity, 5);
        openStartedHome(activity);
        // A page holds 20 products. Selecting position 19, the last of them, makes the grid ask
        // for the next page, which here adds just one product for a total of 21.
        AppRunner.waitFor("the first page", () -> gridCount(activity) == 20);
        assertEquals("Books and Toys", text(activity, R.id.category_title));

        GridView grid = (GridView) activity.findViewById(R.id.category_product_grid_view);
        grid.setSelection(19);
        AppRunner.waitFor("the second page", () -> {
            // Each poll advances the paused main looper's clock by 20 ms, so delayed tasks posted
            // for the page load can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return gridCount(activity) == 21;
        });

        // Item 20 is the only product of the second page. Its title and id are read from the
        // adapter, so the assertions below follow whatever the backend returns.
        Product last = (Product) grid.getAdapter().getItem(20);
        grid.setSelection(20);
        AppRunner.waitFor("the last product", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return visibleRow(grid, last.getTitle()) != null;
        });
        // The click goes to the row's category_item_full_view child, not to the grid row itself.
        AppRunner.click(visibleRow(grid, last.getTitle()).findViewById(R.id.category_item_full_view));
        AppRunner.waitFor("its product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity).contains("Product code: " + last.getId()));
    }

    @Test
    public void sortAndFiltersReachTheStandInAndOneResultOpensTheProduct() {
        HomeActivity activity = AppRunner.startHome();
        clickStore(activity, 1);
        openStartedHome(activity);
        AppRunner.waitFor("the Fashion listing", () -> gridCount(activity) == 8);

        AppRunner.click(activity.findViewById(R.id.sort_by_container));
        // The sort choices live in the most recent dialog, and the option is found by its visible
        // text rather than a fixed index.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sort_options_list);
        shadowOf(options).performItemClick(optionIndex(options, "Price: Low to High"));
        // Only the first four of the 8 titles are compared for price order.
        AppRunner.waitFor("the list sorted by price", () -> AppRunner.listingTitles(activity).size() == 8
                && AppRunner.listingTitles(activity).subList(0, 4).equals(Arrays.asList("Saanvi Printed Kurti",
                "Urban Cotton Casual Shirt", "Stride Leather Sandals", "Urban Slim Fit Jeans")));
        assertEquals("Price: Low to High", text(activity, R.id.sort_by_tv));

        // Filters applied without a choice still ask for products in stock only.
        AppRunner.click(activity.findViewById(R.id.filter_container));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.filter_apply_btn));
        // Applying the filters with no choice leaves 7 of the 8 products; the dupatta is the one
        // expected to drop out.
        AppRunner.waitFor("the products in stock", () -> AppRunner.listingTitles(activity).size() == 7
                && !AppRunner.listingTitles(activity).contains("Aura Embroidered Dupatta"));

        chooseBrands(activity, "Stride");
        AppRunner.waitFor("the Stride products, still by price", () -> AppRunner.listingTitles(activity).equals(Arrays.asList(
                "Stride Leather Sandals", "Stride Running Shoes")));
        // Once a brand filter is applied, the filter bar's label reads "Brand".
        assertEquals("Brand", text(activity, R.id.apply_filter_tv));

        // A query with one result opens that product at once.
        chooseBrands(activity, "Stride", "Regal");
        // A one-result query goes straight to that product's page, so the wait looks for
        // ProductDetailFragment instead of a grid count.
        AppRunner.waitFor("the one product's page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && texts(activity).contains("Regal Formal Blazer"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Opens the filters, toggles the given brands and applies.
     */
    private static void chooseBrands(HomeActivity activity, String... brands) {
        // Each performItemClick on a brand row toggles that brand. Clicking a brand already chosen
        // in an earlier call therefore follows the dialog's own toggle rules.
        AppRunner.click(activity.findViewById(R.id.filter_container));
        Dialog filters = ShadowDialog.getLatestDialog();
        ListView types = (ListView) filters.findViewById(R.id.filter_list);
        shadowOf(types).performItemClick(filterIndex(types, "Brand"));
        ListView values = (ListView) filters.findViewById(R.id.filter_common_listView);
        for (String brand : brands) {
            shadowOf(values).performItemClick(optionIndex(values, brand));
        }
        AppRunner.click(filters.findViewById(R.id.filter_apply_btn));
    }

    /**
     * Rows are built fresh with getView(i, null, list), so entries that are not laid out are still
     * searched. If no row shows the name, an AssertionError naming the missing filter fails the
     * test.
     */
    private static int filterIndex(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRunner.visibleTexts(row).contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /**
     * Same search as filterIndex, applied to sort and brand lists. Only the error message differs.
     */
    private static int optionIndex(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRunner.visibleTexts(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /**
     * Items are scanned in adapter order and the loop stops at the first SHOP_BY_CATEGORY tile. If
     * none matches, at stays -1 and is passed to scrollTo unchanged.
     */
    private static View shopTile(HomeActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        int at = -1;
        for (int i = 0; i < adapter.getItemCount() && at < 0; i++) {
            if (adapter.getViewType(adapter.getItemData(i)) == viewTileType.SHOP_BY_CATEGORY) {
                at = i;
            }
        }
        return scrollTo(list, at);
    }

    /**
     * Scrolls a list as a user's swipes would until the item at the position is on screen.
     */
    private static View scrollTo(RecyclerView list, int position) {
        // On each poll the item counts as on screen once its holder exists with top and left at or
        // above 0. Otherwise the list scrolls 200 px on whichever axis the layout manager allows:
        // forward when a holder exists or the first visible position is before the target,
        // backward otherwise. For example, first visible 0 and target 5 give a step of +200. The
        // cast needs a LinearLayoutManager or a subclass of it.
        AppRunner.waitFor("item " + position + " on screen", () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView.getTop() >= 0 && holder.itemView.getLeft() >= 0) {
                return true;
            }
            boolean below = holder != null || ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager())
                    .findFirstVisibleItemPosition() < position;
            int step = below ? 200 : -200;
            list.scrollBy(list.getLayoutManager().canScrollHorizontally() ? step : 0,
                    list.getLayoutManager().canScrollVertically() ? step : 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return false;
        });
        // waitFor has returned, so a holder now exists for the position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickStore(HomeActivity activity, int index) {
        // The tile holds its own RecyclerView with the same id as the feed. Searching from the
        // tile view finds the inner store list, not the feed.
        RecyclerView stores = (RecyclerView) shopTile(activity).findViewById(R.id.recyclerView);
        AppRunner.click(scrollTo(stores, index).findViewById(R.id.iv_store));
    }

    private static void openStartedHome(HomeActivity activity) {
        Intent next = AppRunner.nextStartedActivity("the listing to open");
        // The started intent must target HomeActivity; a listing opened as another activity fails
        // here before being delivered.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppRunner.newIntent(activity, next);
    }

    private static void backToHome(HomeActivity activity) {
        // Clearing every fragment returns to the feed. The wait also requires the feed's
        // RecyclerView, which shopTile needs.
        activity.getHomeFragmentHelper().removeAllFragments();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(activity) instanceof HomeFragment
                && activity.findViewById(R.id.recyclerView) != null);
    }

    private static int gridCount(HomeActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.category_product_grid_view);
        // -1 marks "no grid or no adapter yet", a value no expected count can equal.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /**
     * Only rows currently laid out as children are searched; null means the title is off screen or
     * not loaded.
     */
    private static View visibleRow(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppRunner.visibleTexts(grid.getChildAt(i)).contains(title)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static View container(HomeActivity activity) {
        return activity.findViewById(R.id.home_activity_container);
    }

    /**
     * Texts are gathered from home_activity_container only, so matches are scoped to the fragment
     * area.
     */
    private static List<String> texts(HomeActivity activity) {
        return AppRunner.visibleTexts(container(activity));
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) container(activity).findViewById(id)).getText().toString();
    }

}
