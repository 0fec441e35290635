package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Scan and buy: the scanner opened from the drawer or the toolbar, a buy code's item picker
 * and quick buy with the scan-buy header, and a detail code's product page. The camera is a
 * device: the tests hand the scanner a decoded code the way its decoder thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    private ActivityController<HomeActivity> mHome;

    /**
     * Starts the home screen as StartupActivity does, keeping it to be closed after the test: the
     * app's cart badge listeners outlive it and would update its menu in the next test.
     */
    private HomeActivity startHome() {
        mHome = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = mHome.get();
        AppRunner.waitFor("the home feed", () -> home.getHomeDataFlags().isDataFetched()
                && AppRunner.topFragment(home) != null);
        return home;
    }

    @After
    public void closeHome() {
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
    }

    /** The decoder thread posts each decoded code to the scanner view's result handler. */
    private static void decode(BarcodeScanActivity scanner, String text) throws Exception {
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        AppRunner.waitFor("the decoded code", () -> true);
    }

    /** Runs the scanner the home screen started on a code, and hands its result back. */
    private static void scan(HomeActivity home, String code) throws Exception {
        Intent scanIntent = AppRunner.nextStartedActivity("the scanner");
        assertEquals(BarcodeScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        BarcodeScanActivity scanner = AppRunner.start(BarcodeScanActivity.class, scanIntent);
        decode(scanner, code);
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The item picker the scan shows. */
    private static AlertDialog picker() {
        AppRunner.waitFor("the item picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickAndBuy(AlertDialog picker, int row) {
        ListView items = picker.findViewById(R.id.items_list_view);
        items.performItemClick(items.getChildAt(row), row, 0);
        AppRunner.click(picker.findViewById(R.id.button_buy_now));
    }

    @Test
    public void drawerScanOfABuyCodeBuysThePickedItemWithTheScanHeaderThenChecksOut() throws Exception {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        HomeActivity home = startHome();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRunner.click(home.findViewById(R.id.scan_item));
        Intent scanIntent = AppRunner.nextStartedActivity("the scanner");
        BarcodeScanActivity scanner = AppRunner.start(BarcodeScanActivity.class, scanIntent);
        // A code that is not the shop's is passed over, and scanning goes on.
        decode(scanner, "http://elsewhere.example/item/42");
        assertFalse(scanner.isFinishing());
        decode(scanner, "http://shop.example/scanbuy/1001");
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        AlertDialog picker = picker();
        assertEquals(List.of("Nova X5 Smartphone 64 GB - 1001", "Select Colour:", "Black", "Blue", "Buy Now"),
                AppRunner.visibleTexts(picker.getWindow().getDecorView()));
        pickAndBuy(picker, 1);

        Intent checkout = AppRunner.nextStartedActivity("checkout");
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("is_quick_buy", false));
        assertEquals("androidAppScan", AppRunner.backend().lastOrderPlatform("asha.rao@mail.example"));
        Activity checkoutScreen = AppRunner.start(CheckoutActivity.class, checkout);
        View screen = checkoutScreen.getWindow().getDecorView();
        AppRunner.waitFor("the order summary", () -> AppRunner.visibleTexts(screen).contains("Nova X5 Smartphone 64 GB"));
        assertTrue(AppRunner.visibleTexts(screen).contains("Amount Payable"));
    }

    @Test
    public void toolbarScanOfADetailCodeOpensTheProductPage() throws Exception {
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.menu_scan_buy_icon);
        scan(home, "https://www.shop.example/scandetail/1006");
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && AppRunner.visibleTexts(home.findViewById(R.id.home_activity_container)).contains("Beat Pro Wireless Headphones"));
    }

    @Test
    public void aScanBuyWaitsForTheSignInAndRefusesUnknownProductsAndSoldOutItems() throws Exception {
        ProfileFeature.getInstance().doErrorLogout();
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.menu_scan_buy_icon);
        scan(home, "http://shop.example/scanbuy/99999");
        AppRunner.waitFor("the error", () -> "Sorry, this product is not available.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        shadowOf(home).clickMenuItem(R.id.menu_scan_buy_icon);
        scan(home, "http://shop.example/scanbuy/1002");
        AlertDialog picker = picker();
        // Buy Now before an item is picked asks for one.
        AppRunner.click(picker.findViewById(R.id.button_buy_now));
        assertEquals("Please select an item", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        // Logged out: the sign-in comes first, then the same quick buy goes on.
        pickAndBuy(picker, 0);
        Intent loginIntent = AppRunner.nextStartedActivity("the sign-in");
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = AppRunner.start(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.edtUser)).setText("vikram.s@mail.example");
        ((EditText) login.findViewById(R.id.edtPass)).setText("Vikram@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        AppRunner.waitFor("the sign-in", login::isFinishing);
        shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // This user has no address yet, so the address list comes before checkout.
        Intent addresses = AppRunner.nextStartedActivity("the address list");
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        assertTrue(addresses.getBooleanExtra("checkout", false));
        assertEquals("androidAppScan", AppRunner.backend().lastOrderPlatform("vikram.s@mail.example"));

        // The gold colour is sold out: the server refuses it and nothing opens.
        shadowOf(home).clickMenuItem(R.id.menu_scan_buy_icon);
        scan(home, "http://shop.example/scanbuy/1002");
        pickAndBuy(picker(), 1);
        AppRunner.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("Sorry, this item is out of stock"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
