/*
 * Drives the address screens end to end on Robolectric against the backend shared by the run. The
 * helpers sign in a seeded user, open the profile or checkout, follow the started intents into
 * AddressListActivity, AddAddressActivity and EditAddressActivity, and work their views with
 * clicks, typed text, keyboard actions and synthetic swipes. Each test then checks both the screen
 * and what the backend stored, through addresses, billingAddress and openOrder. Tests that need an
 * extra address first save it through AddressController. The backend outlives each test, so saved
 * addresses carry over into later tests.
 */
package com.lorretia.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.entities.Address;
import com.lorretia.entities.City;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * The address book from the profile: the address list with its picked row and its
 * contextual delete mode, the add form with its pincode, state and city lookups and its checks,
 * and the editor with its delete. The other checkout variants run in the checkout tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddressTest {
    /**
     * The seeded user most tests sign in as, with the password Secret@123; the backend's lookups
     * also take this address as the account key.
     */
    private static final String ASHA = "asha.rao@mail.example";
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        // Runs before the application is made, so the app talks to this backend.
        sBackend = AppRunner.backend();
    }

    /** Opens the profile as the drawer does, with the seeded user signed in. */
    private static ProfileActivity startProfile() {
        // Signing in first means the home and profile screens start with the user's session.
        AppRunner.login(ASHA, "Secret@123");
        HomeActivity home = AppRunner.startHome();
        ProfileActivity profile = AppRunner.start(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        // Waits for the user details to be shown, the sign that the profile has loaded.
        AppRunner.waitFor("the profile", () -> profile.findViewById(R.id.profile_user_details).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** The profile's shipping-address edit icon opens the address list, which loads its rows. */
    private static AddressListActivity startAddressList() {
        AppRunner.click(startProfile().findViewById(R.id.shipping_edit_image_icon));
        Intent intent = AppRunner.nextStartedActivity("the address list");
        // The plain profile path carries no checkout flag; a missing extra reads as false.
        assertFalse(intent.getBooleanExtra("checkout", false));
        return openList(intent);
    }

    /** The checkout's shipping-address edit, from the cart's checkout, opens the list in its checkout mode. */
    private static AddressListActivity startCheckoutAddressList() {
        AppRunner.login(ASHA, "Secret@123");
        // Goes from the home screen through the cart into checkout with ShopTestSupport.
        CheckoutActivity checkout = ShopTestSupport.checkoutFromCart(AppRunner.startHome());
        RecyclerView summary = checkout.findViewById(R.id.rv_checkout_content);
        // The summary item at adapter position 2 is the one holding the shipping-address edit
        // icon.
        AppRunner.click(summary.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.address_edit_icon));
        Intent intent = AppRunner.nextStartedActivity("the address list");
        // This path marks the list as opened from checkout, which changes what picking an address
        // does.
        assertTrue(intent.getBooleanExtra("checkout", false));
        return openList(intent);
    }

    private static AddressListActivity openList(Intent intent) {
        AddressListActivity list = AppRunner.start(AddressListActivity.class, intent);
        ListView rows = list.findViewById(R.id.address_list);
        // A laid-out child row shows that the addresses have arrived, since ListView creates
        // children only for rows it has laid out.
        AppRunner.waitFor("the addresses", () -> rows.getChildCount() > 0);
        return list;
    }

    private static List<String> texts(Activity activity) {
        // The decor view covers the toolbar and the content, so every visible text on the screen
        // is gathered.
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void pickRow(ListView rows, int row) {
        // Calls the item-click listener as a tap on that row would, with the row's view, its
        // position and an id of 0.
        rows.performItemClick(rows.getChildAt(row), row, 0);
        // A condition that is true at once idles the main looper a single time and returns; the
        // other helpers use waitFor the same way.
        AppRunner.waitFor("the picked row", () -> true);
    }

    /** A sideways fling across a row, as a finger makes it. */
    private static void swipe(ListView rows, int row) {
        View child = rows.getChildAt(row);
        // The touches cross the vertical middle of the row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four points moving left 80 px a step, 15 ms apart: DOWN at 300, MOVE at 220 and 140, UP
        // at 60, which is 240 px in 45 ms.
        float[] xs = {300, 220, 140, 60};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t, as the events of one gesture must; the final 0
            // is the meta state.
            MotionEvent e = MotionEvent.obtain(t, t + 15 * i, action, xs[i], y, 0);
            rows.dispatchTouchEvent(e);
            // Dispatch is finished with the event, so it goes back to the pool.
            e.recycle();
        }
        AppRunner.waitFor("the swipe", () -> true);
    }

    private static Menu toolbarMenu(Activity activity) {
        // The toolbar holds the activity's menu, where the delete, cancel and add items are
        // checked.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static CustomAlertDialog alert() {
        // The dialog can appear after the click has been handled, so this waits for a showing
        // CustomAlertDialog rather than reading the latest dialog at once.
        AppRunner.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves an extra address of the seeded user through the app's own address controller. */
    private static void saveAddress(String line) {
        AppRunner.login(ASHA, "Secret@123");
        // A one-slot array lets the callback hand its result out; null means no answer has come
        // yet.
        final String[] result = new String[1];
        // Only the address line varies; the other arguments are fixed values for the seeded user.
        new AddressController().addAddress(false, false, "2", "Asha", "Rao", ASHA, "9876500001", line, "110001",
                "1021", "102", "40108", new ICallback<Boolean, ResponseError>() {
                    @Override
                    public void success(Boolean ok) {
                        result[0] = "ok";
                    }

                    @Override
                    public void failure(ResponseError error) {
                        // Keeping the error's message makes a failed save show it in the
                        // assertion.
                        result[0] = error.getErrorMessage();
                    }
                });
        AppRunner.waitFor("the saved address", () -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /**
     * Setting text fires no editor action, so no pincode lookup starts from it.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types a pincode and presses Done on the keyboard. */
    private static void typePincode(Activity screen, String pin) {
        EditText field = screen.findViewById(R.id.address_pin_et);
        field.setText(pin);
        // The Done key is what sends the pincode off; the tests then wait for the city it brings
        // back.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.waitFor("the pincode", () -> true);
    }

    private static String selected(Activity screen, int spinnerId) {
        Spinner spinner = screen.findViewById(spinnerId);
        View row = spinner.getSelectedView();
        // The selected row's visible texts as a list string such as [Bengaluru], or null when the
        // spinner shows no selected row.
        return row == null ? null : AppRunner.visibleTexts(row).toString();
    }

    @Test
    public void theProfileListsTheAddressesAndThePickedOneIsEditedAndSaved() {
        AddressListActivity list = startAddressList();
        assertTrue(texts(list).containsAll(List.of("12 Marine Drive, Churchgate", "4th Floor, Tech Park, MG Road")));
        ListView rows = list.findViewById(R.id.address_list);
        // Row 1 is the second address, 4th Floor, Tech Park, MG Road, which the editor must then
        // show.
        pickRow(rows, 1);
        AppRunner.click(list.findViewById(R.id.select_address));

        Intent editIntent = AppRunner.nextStartedActivity("the address editor");
        assertEquals(EditAddressActivity.class.getName(), editIntent.getComponent().getClassName());
        EditAddressActivity editor = AppRunner.start(EditAddressActivity.class, editIntent);
        // The city spinner fills after the state's cities load, so its value is the sign that the
        // editor is ready.
        AppRunner.waitFor("the city of the address", () -> "[Bengaluru]".equals(selected(editor, R.id.address_city_name_s)));
        assertEquals("[Karnataka]", selected(editor, R.id.address_state_name_s));
        assertEquals("4th Floor, Tech Park, MG Road", ((EditText) editor.findViewById(R.id.address_address_et)).getText().toString());
        type(editor, R.id.address_address_et, "5th Floor, Tech Park, MG Road");
        AppRunner.click(editor.findViewById(R.id.done_button));
        // The editor finishes once the save has come back.
        AppRunner.waitFor("the saved address", editor::isFinishing);
        // The backend keeps an address as its line, city and pincode joined together.
        assertTrue(sBackend.addresses(ASHA).contains("5th Floor, Tech Park, MG Road, Bengaluru 560001"));
    }

    @Test
    public void aSwipedRowIsDeletedFromTheMenuAfterTheUserConfirms() {
        // Adds an address this test can swipe away and delete; before counts it in.
        saveAddress("9 Janpath");
        int before = sBackend.addresses(ASHA).size();
        AddressListActivity list = startAddressList();
        ListView rows = list.findViewById(R.id.address_list);
        Menu menu = toolbarMenu(list);
        assertTrue(menu.findItem(R.id.menu_add_button).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete_button).isVisible());

        // The swiped row leaves the list, and the menu turns to delete and cancel; cancel undoes it.
        int last = rows.getChildCount() - 1;
        // Swipes the last laid-out row, where the test expects the address it has just saved.
        swipe(rows, last);
        // Only the list changes here; the backend count is unchanged until a delete is confirmed.
        assertFalse(texts(list).contains("9 Janpath"));
        assertTrue(texts(list).contains("12 Marine Drive, Churchgate"));
        assertTrue(menu.findItem(R.id.menu_delete_button).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel_button).isVisible());
        assertFalse(menu.findItem(R.id.menu_add_button).isVisible());
        // Runs the activity's menu handling for the item as a tap on it would.
        menu.performIdentifierAction(R.id.menu_cancel_button, 0);
        AppRunner.waitFor("the restored list", () -> texts(list).contains("9 Janpath"));
        assertTrue(menu.findItem(R.id.menu_add_button).isVisible());

        // Swiped again and deleted: "No" keeps it, "Yes" deletes it at the server.
        swipe(rows, rows.getChildCount() - 1);
        menu.performIdentifierAction(R.id.menu_delete_button, 0);
        CustomAlertDialog confirm = alert();
        assertTrue(AppRunner.visibleTexts(confirm.getWindow().getDecorView()).contains("Are you sure you want to delete this address?"));
        // No closes the dialog, and the server count stays as it was.
        AppRunner.click(confirm.findViewById(R.id.negativeActionButton));
        assertEquals(before, sBackend.addresses(ASHA).size());
        menu.performIdentifierAction(R.id.menu_delete_button, 0);
        // Each delete opens a new confirmation, so alert() fetches the latest one.
        AppRunner.click(alert().findViewById(R.id.positiveActionButton));
        // Waits first for the server's count to drop by one, then for the dialog to close.
        AppRunner.waitFor("the deletion", () -> sBackend.addresses(ASHA).size() == before - 1);
        AppRunner.waitFor("the dialog to close", () -> !confirm.isShowing());
        assertFalse(sBackend.addresses(ASHA).toString().contains("9 Janpath"));
        // The list stays with the other addresses; no add screen opens.
        assertTrue(texts(list).contains("12 Marine Drive, Churchgate"));
        // The delete started no activity, so the add form did not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(menu.findItem(R.id.menu_add_button).isVisible());
    }

    @Test
    public void aNewAddressGetsItsStateAndCityFromThePincodeAndIsSaved() {
        AddressListActivity list = startAddressList();
        AppRunner.click(list.findViewById(R.id.add_new_address));
        Intent addIntent = AppRunner.nextStartedActivity("the add form");
        assertEquals(AddAddressActivity.class.getName(), addIntent.getComponent().getClassName());
        AddAddressActivity form = AppRunner.start(AddAddressActivity.class, addIntent);
        // The placeholder in the state spinner shows that the states have loaded.
        AppRunner.waitFor("the states", () -> "[Select State]".equals(selected(form, R.id.address_state_name_s)));
        // The form fills the email with the signed-in user's.
        assertEquals(ASHA, ((EditText) form.findViewById(R.id.address_email_view)).getText().toString());
        type(form, R.id.et_profile_first_name, "Asha");
        type(form, R.id.et_profile_last_name, "Rao");
        type(form, R.id.address_contact_et, "9876500001");
        type(form, R.id.address_address_et, "22 Brigade Road");
        // The backend knows 560001 as Bengaluru in Karnataka, so both spinners follow the pincode.
        typePincode(form, "560001");
        AppRunner.waitFor("the city from the pincode", () -> "[Bengaluru]".equals(selected(form, R.id.address_city_name_s)));
        assertEquals("[Karnataka]", selected(form, R.id.address_state_name_s));

        AppRunner.click(form.findViewById(R.id.done_button));
        AppRunner.waitFor("the saved address", form::isFinishing);
        assertTrue(sBackend.addresses(ASHA).contains("22 Brigade Road, Bengaluru 560001"));
        // The result code the form sets on a successful add, which the list reacts to below.
        assertEquals(13, shadowOf(form).getResultCode());
        // Hands the form's result to the list as the platform would; the list answers with a toast
        // and finishes.
        shadowOf(list).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("New address added.", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFormChecksItsFieldsAndAPickedStateListsItsCities() {
        AddressListActivity list = startAddressList();
        AppRunner.click(list.findViewById(R.id.add_new_address));
        Intent addIntent = AppRunner.nextStartedActivity("the add form");
        AddAddressActivity form = AppRunner.start(AddAddressActivity.class, addIntent);
        AppRunner.waitFor("the states", () -> "[Select State]".equals(selected(form, R.id.address_state_name_s)));
        // Counted once the form is open, to show at the end that nothing was saved.
        int before = sBackend.addresses(ASHA).size();

        // Done on an empty form is refused with the fill-in toast.
        AppRunner.click(form.findViewById(R.id.done_button));
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_profile_first_name, "Asha");
        type(form, R.id.et_profile_last_name, "Rao");
        type(form, R.id.address_contact_et, "9876500001");
        type(form, R.id.address_address_et, "Shivaji Nagar");
        // Five digits: the Done key itself checks the length before any lookup.
        typePincode(form, "41100");
        assertEquals("Please enter a valid 6-digit pincode.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.address_pin_et)).setText("411005");
        AppRunner.click(form.findViewById(R.id.done_button));
        // A valid pincode typed without pressing Done brings no state from a lookup, so the state
        // check fails next.
        assertEquals("Please select a state.", ShadowToast.getTextOfLatestToast());

        // A state picked by hand lists its own cities.
        Spinner states = form.findViewById(R.id.address_state_name_s);
        // The selection runs the spinner's listener, which loads that state's cities; index 1 is
        // Maharashtra in the backend's list.
        states.setSelection(1);
        Spinner cities = form.findViewById(R.id.address_city_name_s);
        // The four entries are the three cities plus the placeholder.
        AppRunner.waitFor("the cities of Maharashtra", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // The city adapter holds City objects, each named by its description.
            names.add(((City) cities.getAdapter().getItem(i)).getDescription());
        }
        assertEquals(List.of("Select City", "Mumbai", "Pune", "Nagpur"), names);
        AppRunner.click(form.findViewById(R.id.done_button));
        assertEquals("Please select a city.", ShadowToast.getTextOfLatestToast());
        // Index 2 is Pune, after the placeholder and Mumbai.
        cities.setSelection(2);
        AppRunner.waitFor("the city", () -> "[Pune]".equals(selected(form, R.id.address_city_name_s)));
        // With a city picked, the email is the next check to fail.
        type(form, R.id.address_email_view, "asha.rao@");
        AppRunner.click(form.findViewById(R.id.done_button));
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

        // Another state after the city: its cities start at the placeholder, and the form asks
        // for a city instead of sending the first state's one.
        type(form, R.id.address_email_view, ASHA);
        // Index 2 is Delhi, whose list holds the placeholder and one city.
        states.setSelection(2);
        AppRunner.waitFor("the cities of Delhi", () -> cities.getAdapter().getCount() == 2
                && "[Select City]".equals(selected(form, R.id.address_city_name_s)));
        AppRunner.click(form.findViewById(R.id.done_button));
        // Waits for the done button to be enabled again before the toast is read.
        AppRunner.waitFor("the form", () -> form.findViewById(R.id.done_button).isEnabled());
        assertEquals("Please select a city.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // None of these attempts reached the backend.
        assertEquals(before, sBackend.addresses(ASHA).size());

        // Backing out of the form leaves the list of addresses open.
        form.onBackPressed();
        // Backing out with nothing saved leaves the form's result as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        // A cancelled result must not close the list the way a successful add does.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        assertFalse("the address list closed", list.isFinishing());
        assertTrue(texts(list).contains("12 Marine Drive, Churchgate"));
    }

    @Test
    public void inCheckoutThePickedAddressIsSentAfterARowAboveItIsSwipedAway() {
        saveAddress("9 Janpath");
        AddressListActivity list = startCheckoutAddressList();
        ListView rows = list.findViewById(R.id.address_list);
        // The saved address makes at least three rows, so a row above the picked one can be swiped
        // away.
        AppRunner.waitFor("three rows", () -> rows.getChildCount() >= 3);
        pickRow(rows, 1);
        // Read before the swipe, since removing row 0 shifts every later row up by one.
        Address picked = (Address) rows.getAdapter().getItem(1);
        Address above = (Address) rows.getAdapter().getItem(0);
        swipe(rows, 0);
        assertFalse(texts(list).contains(above.getAddressLine1()));
        AppRunner.click(list.findViewById(R.id.select_address));
        AppRunner.waitFor("the chosen address", list::isFinishing);
        // The result code the list sets when it returns an address to checkout.
        assertEquals(12, shadowOf(list).getResultCode());
        String shipTo = sBackend.openOrder(ASHA).get("shipTo");
        // The order's ship-to starts with the picked address's line, not with the row that took
        // its position after the swipe.
        assertTrue("shipped to " + shipTo, shipTo.startsWith(picked.getAddressLine1() + ", "));
    }

    @Test
    public void theEditorDeletesAnAddressAndTheBillingAddressTakesTheShippingOne() {
        // The extra address pushes the list past three, so it shows the View more control.
        saveAddress("3 Connaught Place");
        ProfileActivity profile = startProfile();
        AppRunner.click(profile.findViewById(R.id.shipping_edit_image_icon));
        // Started from the intent that the edit icon fires.
        AddressListActivity list = AppRunner.start(AddressListActivity.class, AppRunner.nextStartedActivity("the list"));
        ListView rows = list.findViewById(R.id.address_list);
        AppRunner.waitFor("the addresses", () -> rows.getChildCount() > 0);
        // Past three addresses the list shows three and offers the rest.
        TextView more = list.findViewById(R.id.view_more_less);
        assertEquals("View more +", more.getText().toString());
        // While collapsed, the adapter holds only the first three rows.
        assertEquals(3, rows.getAdapter().getCount());
        AppRunner.click(more);
        AppRunner.waitFor("all addresses", () -> texts(list).contains("3 Connaught Place"));
        // After expanding, the last row is the address this test saved, which the editor shows in
        // New Delhi.
        pickRow(rows, rows.getChildCount() - 1);
        AppRunner.click(list.findViewById(R.id.select_address));
        EditAddressActivity editor = AppRunner.start(EditAddressActivity.class, AppRunner.nextStartedActivity("the editor"));
        AppRunner.waitFor("the city", () -> "[New Delhi]".equals(selected(editor, R.id.address_city_name_s)));
        AppRunner.click(editor.findViewById(R.id.delete_button));
        // Confirming deletes the address at the server and closes the editor.
        AppRunner.click(alert().findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the deletion", editor::isFinishing);
        assertFalse(sBackend.addresses(ASHA).toString().contains("3 Connaught Place"));

        // The billing address: its editor offers the shipping address in its place.
        AppRunner.click(profile.findViewById(R.id.billing_change_add_image_icon));
        Intent billingIntent = AppRunner.nextStartedActivity("the billing editor");
        // The billing icon opens the editor with the billing flag, which hides its delete button.
        assertTrue(billingIntent.getBooleanExtra("billing_address", false));
        EditAddressActivity billing = AppRunner.start(EditAddressActivity.class, billingIntent);
        assertEquals(View.GONE, billing.findViewById(R.id.delete_button).getVisibility());
        // The billing address loads in Mumbai, so its fields are filled before the check box is
        // ticked.
        AppRunner.waitFor("the city", () -> "[Mumbai]".equals(selected(billing, R.id.address_city_name_s)));
        // Ticking "same as shipping" copies the shipping address over what was typed (a check box
        // toggles without a click listener of its own).
        type(billing, R.id.address_address_et, "1 Other Street");
        // performClick toggles the box and so fires its checked-change listener, which copies the
        // shipping fields.
        billing.findViewById(R.id.default_address_c).performClick();
        assertEquals("12 Marine Drive, Churchgate", ((EditText) billing.findViewById(R.id.address_address_et)).getText().toString());
        type(billing, R.id.address_address_et, "14 Marine Drive, Churchgate");
        AppRunner.click(billing.findViewById(R.id.done_button));
        AppRunner.waitFor("the saved billing address", billing::isFinishing);
        // Saved as the billing address, with the city and pincode of the copied shipping address.
        assertEquals("14 Marine Drive, Churchgate, Mumbai 400001", sBackend.billingAddress(ASHA));
    }

    @Test
    public void aUserWithoutABillingAddressAddsOneFromTheProfile() {
        // A seeded user with no billing address, so the profile shows its empty billing view.
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        HomeActivity home = AppRunner.startHome();
        ProfileActivity profile = AppRunner.start(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        AppRunner.waitFor("the profile", () -> profile.findViewById(R.id.profile_user_details).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.billing_address_no_default_view).getVisibility());
        // The icon of the empty view opens the add form, not the editor, with the billing flag
        // set.
        AppRunner.click(profile.findViewById(R.id.billing_no_add_change_icon));
        Intent intent = AppRunner.nextStartedActivity("the add form");
        assertEquals(AddAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("billing_address", false));
        AddAddressActivity form = AppRunner.start(AddAddressActivity.class, intent);
        AppRunner.waitFor("the states", () -> "[Select State]".equals(selected(form, R.id.address_state_name_s)));
        type(form, R.id.et_profile_first_name, "Vikram");
        type(form, R.id.et_profile_last_name, "Singh");
        type(form, R.id.address_contact_et, "9876500002");
        type(form, R.id.address_address_et, "11 Park Street");
        typePincode(form, "600001");
        AppRunner.waitFor("the city from the pincode", () -> "[Chennai]".equals(selected(form, R.id.address_city_name_s)));
        AppRunner.click(form.findViewById(R.id.done_button));
        AppRunner.waitFor("the saved address", form::isFinishing);
        assertEquals("11 Park Street, Chennai 600001", sBackend.billingAddress("vikram.s@mail.example"));
        // A billing address added this way does not join the user's shipping addresses.
        assertTrue(sBackend.addresses("vikram.s@mail.example").isEmpty());
    }
}
