/*
 * Checks the product page under Robolectric against the backend reached through AppRunner: what a
 * tile tap and a push notification show, the image pager and full-screen gallery, pincode checks
 * for delivery and payment options, the option picker with its size chart, dialling, sharing, and
 * the recently viewed rail and screen. Each test opens a page through AppRunner, drives views by
 * resource id or visible text, and asserts either view state or the intents the activity starts.
 * It signs out before every test with ProductBuyTest's helper and, once per class, installs the
 * proxy selector that keeps connections local. Helpers search view trees for visible text, turn
 * list rows into clickable views, and scroll the details list to its end so its lower sections are
 * laid out.
 */
package com.lorretia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.ui.activities.FullScreenGalleryActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.components.SelectOptionDialog;
import com.lorretia.ui.components.SizeChartDialog;
import com.lorretia.ui.activities.StartupActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The product page and its parts: details from a tile and a push, the gallery, delivery and
 * payment options by pincode, the option picker and size chart, click to call, share and the
 * recently viewed rail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProductPageTest {

    @Before
    public void signOut() {
        ProductBuyTest.signOutIfSignedIn();
    }

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
        // Shared with ProductBuyTest; the selector is global to the JVM.
        keepOffOutsideHosts();
    }

    @Test
    public void aTileAndAPushOpenTheProductPageAsTheServerHoldsIt() {
        HomeActivity home = AppRunner.startHome();
        // The label itself may not handle clicks, so clickableOf climbs to the ancestor that does.
        AppRunner.click(clickableOf(findText(container(home), "ChefMate Non-Stick Cookware Set 5 pcs")));
        AppRunner.waitForProductPage(home, "1017");
        List<String> texts = AppRunner.visibleTexts(container(home));
        assertTrue(texts.contains("ChefMate Non-Stick Cookware Set 5 pcs"));
        // endsWith accepts any prefix, such as a currency sign, before the digits; the list is
        // printed if the check fails.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("1999")));
        assertTrue(texts.stream().anyMatch(t -> t.endsWith("3999")));
        assertTrue(texts.contains("50% off"));
        assertTrue(texts.contains("Use code KITCHEN15 at checkout for extra savings"));
        assertTrue(texts.contains("Free silicone spatula"));
        // Seller details sit low in the list, so they are read only after scrolling to the end.
        List<String> footer = AppRunner.visibleTexts(scrollToEnd(home));
        assertTrue(footer.toString(), footer.contains("Prime Sellers\nMumbai, Maharashtra"));
        assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.rb_pdp_rating)).getRating(), 0.01f);
        // The thumbnail strip shows one child per gallery image.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.product_image_gallery_icon)).getChildCount());

        // A push for the same product opens it from the cache; buying is held back (disabled)
        // until the fresh stock has come.
        AppRunner.click(findText(container(home), "Show Details"));
        TextView freebie = (TextView) home.findViewById(R.id.freebie_detail_text);
        assertEquals(View.VISIBLE, freebie.getVisibility());
        assertTrue(freebie.getText().toString().endsWith("Free with this product: Free silicone spatula"));
        // These extras make StartupActivity treat the start as a push that opens product 1017.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("from_push_platform", true)
                .putExtra("type", "pdp").putExtra("productId", "1017");
        AppRunner.start(StartupActivity.class, push);
        Intent start = AppRunner.nextStartedActivity("the home screen");
        // The intent StartupActivity started is handed to the running home activity as a new
        // intent rather than starting another one.
        AppRunner.newIntent(home, start);
        AppRunner.waitForProductPage(home, "1017");
        // Two back stack entries are expected after the second opening of the same product.
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        // The stock line reads "In stock" once the fresh data has come.
        assertTrue(AppRunner.visibleTexts(container(home)).contains("In stock"));
    }


    @Test
    public void theGalleryOpensFullScreenAtTheTappedImageAndItsVideoThroughTheVideoPlayer() {
        HomeActivity home = AppRunner.openProductPage("1006");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pdpPager);
        // Three images, and the video's page second.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppRunner.waitFor("the third page", () -> pager.getCurrentItem() == 2);
        // Pages are found by their tag, because the pager's children are not kept in page order.
        AppRunner.click(pagerImage(pager, 2));
        Intent gallery = AppRunner.nextStartedActivity("the full-screen gallery");
        assertEquals(FullScreenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Page 2 is the second image, since the video takes page 1: pages 0, 1, 2, 3 map to images
        // 0, video, 1, 2, so the full-screen gallery gets position 1.
        assertEquals(1, gallery.getIntExtra(FullScreenGalleryActivity.POSITION, -1));
        FullScreenGalleryActivity fullScreen = AppRunner.start(FullScreenGalleryActivity.class, gallery);
        ViewPager images = (ViewPager) fullScreen.findViewById(R.id.fullScreen_image_pager);
        // The full-screen pager holds only the three images, without the video.
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());
        Gallery index = (Gallery) fullScreen.findViewById(R.id.fs_product_image_gallery_icon);
        assertEquals(3, index.getAdapter().getCount());
        assertEquals(R.drawable.dot_darkgrey, dotOf(index, 1));
        images.setCurrentItem(2);
        // The dark dot moves with the pager: after paging to 2, dot 2 is dark and dot 1 turns
        // light.
        AppRunner.waitFor("the index to follow", () -> dotOf(index, 2) == R.drawable.dot_darkgrey);
        assertEquals(R.drawable.dot_lightgrey, dotOf(index, 1));

        AppRunner.click(pagerImage(pager, 1));
        Intent video = AppRunner.nextStartedActivity("the video player");
        // The video page does not open the gallery; it sends a view intent for the video's
        // address.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=1006", video.getDataString());
    }

    @Test
    public void deliveryIsCheckedForTheTypedPincodeWhichLaterPagesReuse() {
        HomeActivity home = AppRunner.openProductPage("1009");
        EditText pincode = (EditText) home.findViewById(R.id.et_pdp_pin_code);
        pincode.setText("4000");
        AppRunner.click(home.findViewById(R.id.button_pdp_pin_code));
        // A 4-digit pincode is refused with a toast on the spot.
        assertEquals("A 6 digit pincode is required.", ShadowToast.getTextOfLatestToast());

        pincode.setText("700001");
        AppRunner.click(home.findViewById(R.id.button_pdp_pin_code));
        TextView answer = (TextView) home.findViewById(R.id.tv_pdp_pin_code);
        AppRunner.waitFor("the delivery answer", () -> answer.getVisibility() == View.VISIBLE
                && answer.getText().length() > 0);
        // An undeliverable pincode gets a refusal naming it.
        assertEquals("Sorry, we do not deliver to 700001 yet", answer.getText().toString());

        pincode.setText("400001");
        AppRunner.click(home.findViewById(R.id.button_pdp_pin_code));
        // The answer view still holds the previous refusal, so the wait is for text naming the new
        // pincode.
        AppRunner.waitFor("the delivery answer", () -> answer.getText().toString().endsWith("400001"));
        assertEquals("Delivery in 2-4 days to 400001", answer.getText().toString());

        // The next page starts with the stored pincode and answers for it by itself.
        home.showPdp("1003", null, 0, null, "HOME");
        // The accepted pincode is stored, and a later product page fills it in and checks it by
        // itself.
        AppRunner.waitForProductPage(home, "1003");
        TextView nextAnswer = (TextView) home.findViewById(R.id.tv_pdp_pin_code);
        AppRunner.waitFor("the delivery answer", () -> nextAnswer.getText().toString().endsWith("400001"));
        assertEquals("400001", ((EditText) home.findViewById(R.id.et_pdp_pin_code)).getText().toString());
    }

    @Test
    public void paymentOptionsFollowTheStoredPincode() {
        HomeActivity home = AppRunner.openProductPage("1004");
        ExpandableListView list = scrollToEnd(home);
        // Opening Payment Options before any pincode is known shows only a prompt.
        AppRunner.click(clickableGroup(list, "Payment Options"));
        TextView options = (TextView) home.findViewById(R.id.pdp_paymentOptions_textView);
        assertEquals("Please enter pin code to view the payment options available for this product",
                options.getText().toString());

        // A second click on the group closes it again before the pincode is entered.
        AppRunner.click(clickableGroup(list, "Payment Options"));
        ((EditText) home.findViewById(R.id.et_pdp_pin_code)).setText("411001");
        AppRunner.click(home.findViewById(R.id.button_pdp_pin_code));
        AppRunner.waitFor("the delivery answer", () -> ((TextView) home.findViewById(R.id.tv_pdp_pin_code))
                .getText().toString().contains("411001"));
        // The list is scrolled again and the group reopened so the options are fetched for the
        // now-stored pincode 411001.
        AppRunner.click(clickableGroup(scrollToEnd(home), "Payment Options"));
        AppRunner.waitFor("the payment options", () -> options.getText().toString().contains("Net Banking"));
        // For this product and pincode, net banking is offered and cash on delivery is not.
        assertFalse(options.getText().toString().contains("Cash On Delivery"));
        assertTrue(((TextView) home.findViewById(R.id.pdp_checkPayment_options_tv)).getText().toString().contains("411001"));
    }

    @Test
    public void aSizeIsPickedFromTheOptionsWhoseSizeChartOpens() {
        HomeActivity home = AppRunner.openProductPage("1009");
        AppRunner.click(home.findViewById(R.id.button_pdp_select_options));
        SelectOptionDialog picker = (SelectOptionDialog) home.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(picker);
        // The picker dialog has a link that opens the size chart on top of it.
        View chartLink = picker.getDialog().findViewById(R.id.tv_dialog_size_info);
        AppRunner.click(chartLink);
        Dialog chart = ShadowDialog.getLatestDialog();
        assertTrue(chart instanceof SizeChartDialog);
        AppRunner.click(chart.findViewById(R.id.dialog_back_button));
        // The chart's back button closes only the chart; the picker stays open for the pick below.
        assertFalse(chart.isShowing());

        ListView rows = (ListView) picker.getDialog().findViewById(R.id.lv_options_list);
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        AppRunner.waitFor("the picker to close", () -> home.getSupportFragmentManager().findFragmentByTag("") == null);
        // Row 2 is size L, which is sold out, so the page turns into notify mode and hides add to
        // cart.
        assertEquals("L", ((TextView) home.findViewById(R.id.select_option_value)).getText().toString());
        assertEquals("Sold Out", ((TextView) home.findViewById(R.id.tv_pdp_stock)).getText().toString());
        assertEquals("Notify Me", ((TextView) home.findViewById(R.id.button_pdp_buy_now)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.button_add_to_cart).getVisibility());
    }

    @Test
    public void orderByPhoneDialsTheNumberFromStartupData() {
        HomeActivity home = AppRunner.openProductPage("1001");
        AppRunner.click(home.findViewById(R.id.iv_pdp_order_by_phone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The number shown comes from startup data and keeps its dashes; the dial intent carries
        // the digits only.
        assertTrue(AppRunner.visibleTexts(dialog.getWindow().getDecorView()).toString().contains("1800-000-1818"));
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        Intent dial = AppRunner.nextStartedActivity("the dialler");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18000001818", dial.getDataString());

        // The toolbar's call item dials the click-to-call number.
        shadowOf(home).clickMenuItem(R.id.menu_call_icon);
        // The toolbar's call item dials a different number, the click-to-call one.
        assertEquals("tel:18000001235", AppRunner.nextStartedActivity("the dialler").getDataString());
    }

    @Test
    public void shareSendsTheProductsLink() {
        HomeActivity home = AppRunner.openProductPage("1001");
        shadowOf(home).clickMenuItem(R.id.menu_share_icon);
        Intent chooser = AppRunner.nextStartedActivity("the share chooser");
        // The share is wrapped in a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.shop.example/product/1001"));
    }

    @Test
    public void recentlyViewedProductsAreListedAndKeptAcrossRestarts() {
        HomeActivity home = AppRunner.openProductPage("1003");
        home.showPdp("1004", null, 0, null, "HOME");
        AppRunner.waitForProductPage(home, "1004");
        // A fresh home activity shows that the list is read from storage that outlives the
        // activity.
        HomeActivity restarted = AppRunner.startHome();
        AppRunner.click(clickableOf(findText(container(restarted), "Saanvi Silk Saree")));
        AppRunner.waitForProductPage(restarted, "1012");
        ExpandableListView list = scrollToEnd(restarted);
        AppRunner.waitFor("the recently viewed rail", () -> AppRunner.visibleTexts(list).contains("Vista 43 inch Full HD LED TV"));
        List<String> rail = AppRunner.visibleTexts(restarted.findViewById(R.id.pdp_bottom_horizontal_list));
        // The rail puts the most recent earlier product first.
        assertEquals("Vista 43 inch Full HD LED TV", rail.get(0));
        assertTrue(rail.contains("Nova Feature Phone F10"));

        AppRunner.click(clickableOf(findText(restarted.findViewById(R.id.pdp_bottom_horizontal_list), "Nova Feature Phone F10")));
        AppRunner.waitForProductPage(restarted, "1003");

        AppRunner.click(scrollToEnd(restarted).findViewById(R.id.button_view_all));
        AppRunner.waitFor("the recently viewed screen", () -> AppRunner.topFragment(restarted) instanceof RecentlyViewedFragment
                && AppRunner.visibleTexts(container(restarted)).contains("Saanvi Silk Saree"));
        GridView grid = (GridView) restarted.findViewById(R.id.recent_view_vertical_grid);
        assertEquals("Nova Feature Phone F10", AppRunner.visibleTexts(grid.getChildAt(0)).get(0));
        assertEquals("Saanvi Silk Saree", AppRunner.visibleTexts(grid.getChildAt(1)).get(0));
        // Visits 1003, 1004, 1012, then 1003 again give the grid order 1003, 1012, 1004: the
        // revisit moves 1003 to the front instead of listing it twice, so position 2 opens 1004.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        AppRunner.waitForProductPage(restarted, "1004");
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The gallery asks a video site for the video's thumbnail: connections to any host but the
     * local stand-in go to a closed local port instead, so no test reaches an outside host.
     */
    static void keepOffOutsideHosts() {
        // Every URI the app opens goes through this selector until another is set.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The drawable resource of an index dot of a gallery. */
    private static int dotOf(Gallery index, int position) {
        // A fresh view is built from the adapter, so the result follows the adapter's current
        // state, not what is drawn on screen.
        ImageView dot = (ImageView) index.getAdapter().getView(position, null, index);
        // Robolectric's drawable shadow reports the resource id the drawable was created from.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static View pagerImage(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.pdp_product_image);
            // Comparing through Integer.equals also copes with a page whose tag is null.
            if (Integer.valueOf(position).equals(image.getTag())) {
                return image;
            }
        }
        // Only pages the pager has created can be found; any other position ends the test here.
        throw new AssertionError("no page " + position);
    }

    /** The group row of the list with the given title, as a clickable list row. */
    private static View clickableGroup(ExpandableListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, title) != null) {
                // A child index is converted to an adapter position: with the fourth row first
                // visible (position 3), child 2 is position 5.
                final int position = list.getFirstVisiblePosition() + i;
                View clicker = new View(list.getContext());
                // A detached view carries the click so AppRunner.click, which takes a View, can
                // drive performItemClick, which opens or closes the group.
                clicker.setOnClickListener(v -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
                return clicker;
            }
        }
        throw new AssertionError("no group " + title);
    }

    private static ViewGroup container(HomeActivity home) {
        return (ViewGroup) home.findViewById(R.id.home_activity_container);
    }

    private static ExpandableListView scrollToEnd(HomeActivity home) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.productDetails_elv);
        // Selecting the last row scrolls the list so its last sections are laid out.
        list.setSelection(list.getCount() - 1);
        // The always-true condition passes the scroll through AppRunner.waitFor before the list is
        // read.
        AppRunner.waitFor("the list to scroll", () -> true);
        return list;
    }

    private static View findText(View view, String text) {
        // A match must itself be visible, and a subtree is searched only if its group is visible,
        // so text inside hidden sections is never found.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible view in the subtree has exactly this text.
        return null;
    }

    private static View clickableOf(View view) {
        // A failed text search stops here with an assertion instead of inside the loop.
        assertNotNull(view);
        // Climbs to the nearest ancestor with a click listener, the view the app actually reacts
        // to.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
