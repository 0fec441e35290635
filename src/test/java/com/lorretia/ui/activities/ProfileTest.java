/*
 * Drives the profile screens under Robolectric against the backend reached through AppRunner. Each
 * test logs in, starts an activity, types into fields and clicks, then checks the intents started,
 * the toasts, the dialogs and the data that the backend or ProfileFeature reports afterwards.
 * Robolectric does not run a screen that a click starts, so a test takes the next started intent
 * and starts that activity itself. Where the first screen waits for an answer, the test hands the
 * result back with receiveResult, and it waits for slow work with AppRunner.waitFor. The helpers
 * at the end read and fill fields, open the profile and end a session on the server over HTTP.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.address.EditAddressActivity;
import com.lorretia.cart.CartFragment;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Title;
import com.lorretia.entities.UserProfile;
import com.lorretia.features.ProfileFeature;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The profile screen and the screens it opens: edit details, phone and e-mail with an OTP, change
 * password (and its older screen); session expiry; the older identity check before orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs once before any test in the class. backend() is called here only for its effect and its
     * result is dropped; later calls use the same backend for its domain, its OTPs and its token
     * checks.
     */
    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @After
    public void signOut() {
        // Runs after every test, pass or fail, so each test ends with AppRunner's sign-out rather
        // than leaving its own login in place.
        AppRunner.signOut();
    }

    @Test
    public void profileFromTheDrawerShowsTheDetailsAndAddressesAndItsLinksOpenTheirScreens() {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        HomeActivity home = AppRunner.startHome();
        AppRunner.click(home.findViewById(R.id.profile_item));
        // The drawer's profile item only starts ProfileActivity, so the test checks the intent's
        // class and then starts the screen from that same intent.
        Intent intent = AppRunner.nextStartedActivity("the profile");
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity profile = AppRunner.start(ProfileActivity.class, intent);
        // The address text is awaited because the details arrive from the backend after the screen
        // starts. The name, e-mail and number below are read only once it shows.
        AppRunner.waitFor("the details", () -> AppRunner.visibleTexts(profile.findViewById(R.id.sv_profile_page))
                .contains("12 Marine Drive, Churchgate"));
        assertEquals("Ms. Asha Rao", text(profile, R.id.profile_user_full_name));
        assertEquals("asha.rao@mail.example", text(profile, R.id.email_id_tv));
        assertEquals("9876500001", text(profile, R.id.mobile_number_tv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.billing_address_view).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_chg_pwd_bt).getVisibility());

        // opened() clicks one link and returns the intent that click started, so each link below
        // is checked on its own against the same profile screen.
        assertEquals(EditProfileActivity.class.getName(), opened(profile, R.id.profile_edit_image_icon).getComponent().getClassName());
        Intent phone = opened(profile, R.id.mobile_number_edit_icon);
        assertEquals(UpdatePhoneEmailActivity.class.getName(), phone.getComponent().getClassName());
        // Phone and e-mail share UpdatePhoneEmailActivity, and the boolean extra picks the mode:
        // true means the phone number.
        assertTrue(phone.getBooleanExtra("UPDATE PHONE EMAIL KEY", false));
        // The default passed here is true, so the assertion holds only if the e-mail link puts the
        // extra in and sets it to false. A missing extra would fail it.
        assertFalse(opened(profile, R.id.email_id_edit_icon).getBooleanExtra("UPDATE PHONE EMAIL KEY", true));
        assertEquals(AddressListActivity.class.getName(), opened(profile, R.id.shipping_edit_image_icon).getComponent().getClassName());
        Intent billing = opened(profile, R.id.billing_change_add_image_icon);
        assertEquals(EditAddressActivity.class.getName(), billing.getComponent().getClassName());
        // Billing goes straight to the edit screen, flagged with billing_address, while shipping
        // goes to the address list.
        assertTrue(billing.getBooleanExtra("billing_address", false));

        // The loyalty line's "read more" opens the gold membership page.
        TextView loyalty = (TextView) profile.findViewById(R.id.txtLoyal);
        assertEquals("Gold member: free delivery on every order. read more", loyalty.getText().toString());
        ((Spanned) loyalty.getText()).getSpans(0, loyalty.length(), ClickableSpan.class)[0].onClick(loyalty);
        Intent gold = AppRunner.nextStartedActivity("the gold page");
        assertEquals(GoldActivity.class.getName(), gold.getComponent().getClassName());
        GoldActivity goldActivity = AppRunner.start(GoldActivity.class, gold);
        // The gold page is a WebView, and its last loaded URL must be the backend's domain with
        // "gold" appended.
        assertEquals(AppRunner.backend().getDomain() + "gold",
                shadowOf((WebView) goldActivity.findViewById(R.id.web_page_view)).getLastLoadedUrl());
    }

    @Test
    public void changePasswordFromTheProfileWithTheOtpAndNotForASocialAccount() {
        // A new account is used so that the password change touches none of the shared accounts
        // the other tests log in with.
        AppRunner.newAccount("9876500555", "neel.d@mail.example", "Neel@1234");
        AppRunner.login("neel.d@mail.example", "Neel@1234");
        ProfileActivity profile = openProfile();
        AppRunner.click(profile.findViewById(R.id.profile_chg_pwd_bt));
        Intent resetIntent = AppRunner.nextStartedActivity("the change-password screen");
        // ISCHANGE set to true marks the change-password mode of the reset screen. IDENTITY
        // carries the phone number even though the login used the e-mail address.
        assertTrue(resetIntent.getBooleanExtra("ISCHANGE", false));
        assertEquals("9876500555", resetIntent.getStringExtra("IDENTITY"));
        ResetPasswordActivity reset = AppRunner.start(ResetPasswordActivity.class, resetIntent);
        assertEquals("Change Password", reset.getSupportActionBar().getTitle());
        // The OTP is taken from the backend's record of the last code for this number, since no
        // message reaches a device here.
        type(reset, R.id.forgot_otp_et, AppRunner.backend().lastOtp("9876500555"));
        type(reset, R.id.forgot_password_et, "Neel@5678");
        AppRunner.click(reset.findViewById(R.id.button_set_new_pwd_submit));
        // Finishing is the sign of success. Its result code is then handed back to the profile by
        // hand, and the profile answers with the toast checked next.
        AppRunner.waitFor("the changed password", reset::isFinishing);
        shadowOf(profile).receiveResult(resetIntent, shadowOf(reset).getResultCode(), null);
        assertEquals("Password Changed Successfully.", ShadowToast.getTextOfLatestToast());
        // Logging out and back in with the phone number and the new password checks that the
        // server stored the change.
        ProfileFeature.getInstance().logoutUser();
        AppRunner.login("9876500555", "Neel@5678");
        ProfileFeature.getInstance().logoutUser();

        // A Google account has no password of its own to change.
        assertEquals(BaseEntity.Status.OKAY, ProfileFeature.getInstance()
                .socialLogin("tara.g@mail.example", "tara.g@mail.example", null, null, AuthServiceType.GOOGLE_PLUS).getStatus());
        ProfileActivity social = openProfile();
        // For this account the change-password button is GONE, where the password account in the
        // first test had it VISIBLE.
        assertEquals(View.GONE, social.findViewById(R.id.profile_chg_pwd_bt).getVisibility());
    }

    @Test
    public void olderChangePasswordScreenChecksTheFormAndTheCurrentPassword() {
        AppRunner.newAccount("9876500556", "isha.k@mail.example", "Isha@1234");
        AppRunner.login("isha.k@mail.example", "Isha@1234");
        // The older change-password screen is started directly from a plain intent, with no
        // profile screen behind it.
        ChangePasswordActivity change = AppRunner.start(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        type(change, R.id.chg_pwd_org_pwd_et, "Isha@1234");
        type(change, R.id.chg_pwd_new_pwd_et, "Isha@5678");
        // The confirmation differs from the new password by one digit, so the form refuses it with
        // the confirm-field toast.
        type(change, R.id.chg_pwd_new_pwd__confirm_et, "Isha@5679");
        AppRunner.click(change.findViewById(R.id.change_pwd_button));
        assertEquals(change.getString(R.string.confirm_pwd_field_error), ShadowToast.getTextOfLatestToast());

        // Now the confirmation matches, but the current password is wrong. The server's refusal
        // text is searched for among the visible texts of the whole window.
        type(change, R.id.chg_pwd_org_pwd_et, "Isha@0000");
        type(change, R.id.chg_pwd_new_pwd__confirm_et, "Isha@5678");
        AppRunner.click(change.findViewById(R.id.change_pwd_button));
        AppRunner.waitFor("the refusal", () -> AppRunner.visibleTexts(change.getWindow().getDecorView())
                .contains("Your current password is wrong."));

        // Only the current password is corrected. The new and confirm fields keep Isha@5678 from
        // the previous step.
        type(change, R.id.chg_pwd_org_pwd_et, "Isha@1234");
        AppRunner.click(change.findViewById(R.id.change_pwd_button));
        AppRunner.waitFor("the confirmation", () -> AppRunner.dialogShows(change.getString(R.string.chgpwd_status_mgs)));
        // Accepting the success dialog closes the screen, and the new password is then checked by
        // a login with the phone number.
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton));
        assertTrue(change.isFinishing());
        ProfileFeature.getInstance().logoutUser();
        AppRunner.login("9876500556", "Isha@5678");
    }

    @Test
    public void editProfileOffersTheTitlesAndSavesTheNewName() {
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        EditProfileActivity edit = AppRunner.start(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
        // The form is filled from the backend, so the first name is awaited before the title
        // spinner is read.
        AppRunner.waitFor("the details", () -> "Vikram".equals(text(edit, R.id.et_profile_first_name)));
        Spinner titles = (Spinner) edit.findViewById(R.id.s_profile_name_title);
        // Four titles are offered, and the profile's current title has id "1".
        assertEquals(4, titles.getAdapter().getCount());
        assertEquals("1", ((Title) titles.getSelectedItem()).getId());

        // An empty last name is refused with the all-fields toast.
        type(edit, R.id.et_profile_last_name, "");
        AppRunner.click(edit.findViewById(R.id.done_button));
        assertEquals(edit.getString(R.string.all_field_check), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_profile_first_name, "Vikramaditya");
        type(edit, R.id.et_profile_last_name, "Singh");
        // Position 3 is the fourth title, which must be saved with id "4". The saved profile is
        // then expected to report male.
        titles.setSelection(3);
        AppRunner.click(edit.findViewById(R.id.done_button));
        AppRunner.waitFor("the saved details", edit::isFinishing);
        // After the screen finishes, the details are read back from ProfileFeature rather than
        // from the screen.
        UserProfile saved = ProfileFeature.getInstance().getUserFullDetail().getUserProfileDetails();
        assertEquals("Vikramaditya", saved.getFirstName());
        assertEquals("Singh", saved.getLastName());
        assertEquals("4", saved.getTitle().getId());
        assertTrue(saved.isMale());
    }

    @Test
    public void phoneUpdateNeedsTheOtpSentToTheNewNumberAndEmailUpdateTakesAFreeAddress() {
        AppRunner.newAccount("9876500557", "amit.b@mail.example", "Amit@1234");
        AppRunner.login("amit.b@mail.example", "Amit@1234");
        Intent phoneIntent = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneEmailActivity.class);
        // true selects the phone mode of the shared screen.
        phoneIntent.putExtra("UPDATE PHONE EMAIL KEY", true);
        UpdatePhoneEmailActivity phone = AppRunner.start(UpdatePhoneEmailActivity.class, phoneIntent);
        type(phone, R.id.mdm_mobile_et, "9876500558");
        AppRunner.click(phone.findViewById(R.id.mdm_generate_otp_button));
        AppRunner.waitFor("the OTP step", () -> phone.findViewById(R.id.mdm_otp_et).getVisibility() == View.VISIBLE);
        String otp = AppRunner.backend().lastOtp("9876500558");
        // The wrong code is built so it can never equal the real one: it is "000000" unless that
        // is the real code, in which case it is "111111".
        type(phone, R.id.mdm_otp_et, otp.equals("000000") ? "111111" : "000000");
        AppRunner.click(phone.findViewById(R.id.mdm_mobile_submit_button));
        AppRunner.waitFor("the refusal", () -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the same screen is reused, and the real code succeeds.
        type(phone, R.id.mdm_otp_et, otp);
        AppRunner.click(phone.findViewById(R.id.mdm_mobile_submit_button));
        AppRunner.waitFor("the new number", phone::isFinishing);
        assertEquals("Phone Number Updated Successfully", ShadowToast.getTextOfLatestToast());

        Intent emailIntent = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneEmailActivity.class);
        emailIntent.putExtra("UPDATE PHONE EMAIL KEY", false);
        UpdatePhoneEmailActivity email = AppRunner.start(UpdatePhoneEmailActivity.class, emailIntent);
        // The form itself rejects this address and shows login_email_field_error at once, with no
        // server answer awaited.
        type(email, R.id.mdm_mobile_et, "amit.b@mail");
        AppRunner.click(email.findViewById(R.id.mdm_generate_otp_button));
        assertEquals(email.getString(R.string.login_email_field_error), ShadowToast.getTextOfLatestToast());
        // The server refuses an address that is already on another test account.
        type(email, R.id.mdm_mobile_et, "asha.rao@mail.example");
        AppRunner.click(email.findViewById(R.id.mdm_generate_otp_button));
        AppRunner.waitFor("the refusal", () -> "This e-mail address belongs to another account."
                .equals(ShadowToast.getTextOfLatestToast()));
        // Here the same button ends the flow: the screen finishes with no OTP typed.
        type(email, R.id.mdm_mobile_et, "amit.bose@mail.example");
        AppRunner.click(email.findViewById(R.id.mdm_generate_otp_button));
        AppRunner.waitFor("the new address", email::isFinishing);
        assertEquals("Email Id Updated Successfully", ShadowToast.getTextOfLatestToast());

        // A login by the new number, followed by reading the e-mail from ProfileFeature, confirms
        // both updates.
        ProfileFeature.getInstance().logoutUser();
        AppRunner.login("9876500558", "Amit@1234");
        assertEquals("amit.bose@mail.example", ProfileFeature.getInstance().getUserEmailId());
    }

    @Test
    public void aSessionEndedOnTheServerSendsCheckoutToLoginAndTheNextLoginCarriesOn() {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        HomeActivity home = AppRunner.startHome();
        // The home_start_view_name extra set to cart_view is expected to bring up the cart when
        // the intent is delivered. The intent is kept and reused after the new login.
        Intent cartIntent = new Intent(home, HomeActivity.class);
        cartIntent.putExtra("home_start_view_name", "cart_view");
        AppRunner.newIntent(home, cartIntent);
        // The checkout button is checked for null before isShown, since the wait begins before the
        // cart fragment is known to be on top.
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment
                && home.findViewById(R.id.cart_checkout_button) != null
                && home.findViewById(R.id.cart_checkout_button).isShown());

        // The app still holds its token, but the server no longer accepts it, so the next checkout
        // request has to find that out.
        endSessionOnServer(ProfileFeature.getInstance().getAuthCode());
        AppRunner.click(home.findViewById(R.id.cart_checkout_button));
        Intent loginIntent = AppRunner.nextStartedActivity("the login screen");
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login intent carries mIsSessionExpired, and the home screen finishes as the login
        // screen is launched.
        assertTrue(loginIntent.getBooleanExtra("mIsSessionExpired", false));
        assertTrue(home.isFinishing());

        // The stale session is dropped before the user signs in again.
        LoginActivity login = AppRunner.start(LoginActivity.class, loginIntent);
        // Starting the login screen from that intent leaves ProfileFeature logged out before any
        // credentials are typed.
        assertFalse(ProfileFeature.getInstance().isUserLoggedIn());
        type(login, R.id.edtUser, "asha.rao@mail.example");
        type(login, R.id.edtPass, "Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        AppRunner.waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The token from the new login must be live on the server, which shows that a fresh
        // session replaced the ended one.
        assertTrue(AppRunner.backend().isTokenLive(ProfileFeature.getInstance().getAuthCode()));

        // The saved cart intent starts a new home screen, which must reach the cart again.
        HomeActivity again = AppRunner.start(HomeActivity.class, cartIntent);
        AppRunner.waitFor("the cart again", () -> AppRunner.topFragment(again) instanceof CartFragment
                && again.findViewById(R.id.cart_checkout_button) != null
                && again.findViewById(R.id.cart_checkout_button).isShown());
    }

    @Test
    public void olderIdentityCheckMergesEarlierOrdersByTheChosenOrder() {
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyUserActivity.class);
        // The order id extra is present but empty.
        intent.putExtra("extra_order_id", "");
        VerifyUserActivity verify = AppRunner.start(VerifyUserActivity.class, intent);
        // The check's container becomes visible once the screen has loaded its content.
        AppRunner.waitFor("the identity check", () -> verify.findViewById(R.id.verify_user_container).getVisibility() == View.VISIBLE);

        // Verifying with neither a name nor a chosen order is refused with a toast.
        AppRunner.click(verify.findViewById(R.id.verify_user_button));
        assertEquals("Enter a valid Name or Choose your Order", ShadowToast.getTextOfLatestToast());
        // Tapping the first order image selects its container and shows the sub-order title.
        AppRunner.click(verify.findViewById(R.id.image_1));
        assertTrue(verify.findViewById(R.id.image_container_1).isSelected());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.suborder_product_title).getVisibility());
        // With an order chosen, verify starts OrdersActivity. The toast text "Details Updated "
        // keeps its trailing space, because the assertion compares it exactly.
        AppRunner.click(verify.findViewById(R.id.verify_user_button));
        Intent orders = AppRunner.nextStartedActivity("the orders");
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("Details Updated ", ShadowToast.getTextOfLatestToast());
        // The backend now lists order 7000090 under this account.
        assertTrue(AppRunner.backend().orderIds("vikram.s@mail.example").contains("7000090"));
    }

    /**
     * Opens the profile for the logged-in user and returns it only after the user details view is
     * visible, which the tests take as the loaded state.
     */
    private static ProfileActivity openProfile() {
        ProfileActivity profile = AppRunner.start(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        AppRunner.waitFor("the profile", () -> profile.findViewById(R.id.profile_user_details).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Clicks the view and returns the intent the click started. The id's resource entry name
     * labels the wait in any failure message.
     */
    private static Intent opened(Activity activity, int id) {
        AppRunner.click(activity.findViewById(id));
        return AppRunner.nextStartedActivity("the screen behind " + activity.getResources().getResourceEntryName(id));
    }

    /** Ends a session on the server, as a sign-out on another device does. */
    private static void endSessionOnServer(String token) {
        try {
            // Posts to the logout service with the token in the hs18_auth_app header.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppRunner.backend().getDomain()
                    + "services/secure/user/logout").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("hs18_auth_app", token);
            // Enabling output and then opening and closing the output stream at once sends an
            // empty POST body.
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            // getResponseCode sends the request and reads the status, which must be 200 for the
            // session to count as ended.
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            // The IOException is wrapped so that callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }

    private static String text(Activity activity, int id) {
        // Reads the text of any TextView as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so text-change watchers fire but key listeners
     * do not.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
