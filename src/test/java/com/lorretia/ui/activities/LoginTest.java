/*
 * Robolectric tests that drive LoginActivity and VerifyOtpActivity by typing into their fields and
 * clicking their buttons. After each step they check the next started intent, the result code, the
 * latest toast, or the login state held by the ProfileFeature singleton. Because that state and
 * the social test accounts outlive a single test, each test is followed by a sign-out. The helper
 * from builds a login intent that names the screen which opened the login. The helper
 * signInActivity enters Asha's credentials and waits until the login screen finishes.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.ProductItem;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The sign-in screen: password, OTP and social sign-in against the backend stand-in, and where
 * the app goes after a login, by the screen that opened the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The lower-case e-mail the server knows; tests compare the stored address against it even
     * when different casing was typed.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        // Every test here signs in against the server, so the backend is started once before any
        // test in the class.
        AppRunner.backend();
    }

    @After
    public void signOut() {
        // Clearing both social test accounts makes the Google and Facebook buttons report that
        // nobody is signed in until a test sets an account.
        GoogleSignIn.setTestAccount(null);
        LoginManager.setTestAccount(null);
        // Signing out after each test keeps one test's login from making the next start signed in.
        AppRunner.signOut();
    }

    @Test
    public void passwordSignInFromTheDrawerGoesHome() {
        HomeActivity home = AppRunner.startHome();
        // The sign-in entry of the home screen's drawer starts the login screen; the test takes
        // that intent and starts it itself.
        AppRunner.click(home.findViewById(R.id.signin_item));
        Intent loginIntent = AppRunner.nextStartedActivity("the login screen");
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = AppRunner.start(LoginActivity.class, loginIntent);
        // The identity is sent in lower case.
        type(login, R.id.edtUser, "Asha.Rao@Mail.Example");
        // The e-mail is typed in mixed case; the last assertion finds it stored in lower case.
        type(login, R.id.edtPass, "Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        Intent next = AppRunner.nextStartedActivity("home after the login");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // After a successful login the login screen closes itself once home has been started.
        assertTrue(login.isFinishing());
        assertTrue(ProfileFeature.getInstance().isUserLoggedIn());
        assertEquals(ASHA, ProfileFeature.getInstance().getUserEmailId());
    }

    @Test
    public void signInChecksTheFieldsAndShowsTheServersRefusalOfAWrongPassword() {
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Field checks run in order on each click, and their toasts appear without waiting: blank
        // identity, an address with "@" but no domain ending, a digit string too short for a
        // mobile number, then a valid identity with no password.
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        assertEquals(login.getString(R.string.forgot_blank_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtUser, "asha.rao@mail");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        assertEquals(login.getString(R.string.login_email_field_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtUser, "98765");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        assertEquals(login.getString(R.string.login_mobile_field_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtUser, ASHA);
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        assertEquals(login.getString(R.string.login_pwd_field_error), ShadowToast.getTextOfLatestToast());

        // Only a complete form reaches the server, so the refusal toast has to be waited for.
        type(login, R.id.edtPass, "Wrong@999");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        AppRunner.waitFor("the refusal", () -> "The e-mail or mobile number and password do not match."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProfileFeature.getInstance().isUserLoggedIn());
        assertFalse(login.isFinishing());
        // On a refusal the screen stays open and sets result code 2.
        assertEquals(2, shadowOf(login).getResultCode());
    }

    @Test
    public void afterALoginTheOpeningScreenDecidesWhereTheUserGoes() {
        AppRunner.startHome();
        // With source "Profile" and no value, a login starts ProfileActivity.
        signIn(from("Profile", null));
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn(from("Orders", "7000101"));
        Intent orders = nextStarted();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The order number given as the source value travels on as "extra_order_id".
        assertEquals("7000101", orders.getStringExtra("extra_order_id"));

        signIn(from("Saved_Cards", null));
        Intent cards = nextStarted();
        assertEquals(SaveCardsActivity.class.getName(), cards.getComponent().getClassName());
        SaveCardsActivity cardsPage = AppRunner.start(SaveCardsActivity.class, cards);
        // The saved-cards screen loads the account's saved-cards page in its WebView.
        assertEquals("https://secure.shop.example/account/saved-cards",
                shadowOf((WebView) cardsPage.findViewById(R.id.web_page_view)).getLastLoadedUrl());

        signIn(from("Wish_List", null));
        Intent wishList = nextStarted();
        assertEquals(HomeActivity.class.getName(), wishList.getComponent().getClassName());
        // The wish list is a home-screen view, so home is started with "wishListView" as the view
        // name.
        assertEquals("wishListView", wishList.getStringExtra("home_start_view_name"));

        // The cart, product page and reviews get their result back and reload themselves.
        CheckoutFeature.getInstance().setRefershCart(false);
        // The refresh flag was cleared just before, so its true value afterwards shows that the
        // cart login set it.
        LoginActivity cartLogin = signInActivity(from("Cart", null));
        assertEquals(Activity.RESULT_OK, shadowOf(cartLogin).getResultCode());
        assertTrue(CheckoutFeature.getInstance().getRefershCart());
        // Nothing is started; these sources only get RESULT_OK back.
        assertNull(nextStarted());
        LoginActivity reviewsLogin = signInActivity(from("All_Reviews", null));
        assertEquals(Activity.RESULT_OK, shadowOf(reviewsLogin).getResultCode());
        assertNull(nextStarted());

        // Notify me (an item out of stock): the request goes out once the user is known.
        Intent notify = from("ADD_TO_CART", null);
        notify.putExtra("productId", "1002");
        // The item carries the id "100202", which the notify-me request is made for and which the
        // check below looks up.
        notify.putExtra("product_item", new ProductItem("100202", 8999, "Gold", 6499, new ArrayList<>(),
                new ArrayList<>(), 0, "Gold", false, 0, 0, 0, new ArrayList<>(), 2));
        signIn(notify);
        // A new ProductController is asked whether the item is already notified, until the request
        // has been recorded.
        AppRunner.waitFor("the notify-me request", () -> new ProductController().isItemAlreadyNotified("100202"));
    }

    @Test
    public void aLoginFromAPushOrALinkGoesHomeWithWhatTheyOpen() {
        // An empty source matches none of the named screens, so the push extras decide: type "pdp"
        // with product 1001 opens the product page on home.
        Intent push = from("", null);
        push.putExtra("agent", "push");
        push.putExtra("type", "pdp");
        push.putExtra("productId", "1001");
        signIn(push);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ProductDetailFragment.class.getName(), home.getStringExtra("home_start_view_name"));
        assertEquals("1001", home.getStringExtra("home_start_view_value"));

        Intent link = from("", null);
        link.putExtra("home_start_view_name", "cart_view");
        // The link data wins over the "cart_view" extra, so home receives "deepLinkingView" with
        // the link URL as its value.
        link.setData(Uri.parse("http://www.lorretia.example/product/1001"));
        signIn(link);
        home = nextStarted();
        assertEquals("deepLinkingView", home.getStringExtra("home_start_view_name"));
        assertEquals("http://www.lorretia.example/product/1001", home.getStringExtra("home_start_view_value"));
    }

    @Test
    public void otpSignInWithTheCodeTheServerSent() {
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // A ten-digit number counts as a mobile number, so the OTP button accepts it and opens the
        // verify screen for that identity.
        type(login, R.id.edtUser, "9876500002");
        AppRunner.click(login.findViewById(R.id.otp_button));
        Intent verifyIntent = AppRunner.nextStartedActivity("the OTP screen");
        assertEquals(VerifyOtpActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertEquals("9876500002", verifyIntent.getStringExtra("IDENTITY"));

        VerifyOtpActivity verify = AppRunner.start(VerifyOtpActivity.class, verifyIntent);
        // The code is read from what the backend issued to that number, so the test never has to
        // know it.
        type(verify, R.id.edtOtp, AppRunner.backend().lastOtp("9876500002"));
        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        AppRunner.waitFor("the verified OTP", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Robolectric does not deliver the verify screen's result by itself, so the test passes
        // RESULT_OK to the login screen, which then goes home.
        shadowOf(login).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The number 9876500002 belongs to a different account than Asha's, so the stored e-mail
        // shows which user was signed in.
        assertEquals("vikram.s@mail.example", ProfileFeature.getInstance().getUserEmailId());
    }

    @Test
    public void otpScreenRefusesAShortOrWrongCodeAndOffersAResendAfterAMinute() {
        String phone = "9876500001";
        // The code is requested directly from ProfileFeature, so the verify screen opens with a
        // code already issued and its countdown running.
        assertEquals(BaseEntity.Status.OKAY, ProfileFeature.getInstance().loginOtp(phone, "MOBILE_NUMBER", "OTP_LOGIN").getStatus());
        String firstOtp = AppRunner.backend().lastOtp(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyOtpActivity.class);
        intent.putExtra("IDENTITY", phone);
        intent.putExtra("TYPE", "OTP_LOGIN");
        VerifyOtpActivity verify = AppRunner.start(VerifyOtpActivity.class, intent);

        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        assertEquals(verify.getString(R.string.blank_otp_error), ShadowToast.getTextOfLatestToast());
        // Four digits are refused locally as too short.
        type(verify, R.id.edtOtp, "1234");
        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        assertEquals(verify.getString(R.string.short_otp_error), ShadowToast.getTextOfLatestToast());
        // A six-digit code that differs from the issued one is always chosen, so the server
        // refuses it.
        type(verify, R.id.edtOtp, firstOtp.equals("000000") ? "111111" : "000000");
        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        AppRunner.waitFor("the refusal", () -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertFalse(ProfileFeature.getInstance().isUserLoggedIn());

        // Resend appears when the minute is up; the code it brings replaces the first one.
        assertEquals(View.GONE, verify.findViewById(R.id.txtResend).getVisibility());
        // Advancing the main looper clock by 61 seconds runs the minute-long countdown to its end
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.txtResend).getVisibility());
        AppRunner.click(verify.findViewById(R.id.txtResend));
        // The resend link hides again while the countdown restarts, which shows the resend was
        // accepted.
        AppRunner.waitFor("the countdown again", () -> verify.findViewById(R.id.txtResend).getVisibility() == View.GONE);
        String secondOtp = AppRunner.backend().lastOtp(phone);
        type(verify, R.id.edtOtp, secondOtp);
        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        AppRunner.waitFor("the verified OTP", verify::isFinishing);
        // The number 9876500001 is Asha's, and the second code signs her in, replacing the first
        // one.
        assertEquals(ASHA, ProfileFeature.getInstance().getUserEmailId());
    }

    @Test
    public void googleAndFacebookSignInSayWhenNobodySignedInAndLogInWithTheAccountTheyHold() {
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View error = login.findViewById(R.id.error_alert_view);
        AppRunner.click(login.findViewById(R.id.sign_in_google));
        // With no test account set, each social button shows the error view and does not log
        // anyone in.
        assertEquals(View.VISIBLE, error.getVisibility());
        AppRunner.click(login.findViewById(R.id.sign_in_facebook));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(ProfileFeature.getInstance().isUserLoggedIn());

        GoogleSignIn.setTestAccount("meera.g@mail.example");
        AppRunner.click(login.findViewById(R.id.sign_in_google));
        // Once an account is available the error view is hidden again and the login proceeds.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertEquals("meera.g@mail.example", ProfileFeature.getInstance().getUserEmailId());
        assertEquals(AuthServiceType.GOOGLE_PLUS, ProfileFeature.getInstance().getLoggedInUserServiceType());
        // The Google session is ended so that the Facebook login starts from a signed-out state.
        ProfileFeature.getInstance().logoutUser();

        LoginManager.setTestAccount("fb-100200300");
        // The first login screen finished after its login, so a new one is opened.
        LoginActivity again = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppRunner.click(again.findViewById(R.id.sign_in_facebook));
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertTrue(ProfileFeature.getInstance().isUserLoggedIn());
        assertEquals(AuthServiceType.FACEBOOK, ProfileFeature.getInstance().getLoggedInUserServiceType());
    }

    private static Intent from(String source, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("started_from_class_key", source);
        // The value is stored only when given, so screens such as "Profile" see no value extra at
        // all.
        if (value != null) {
            intent.putExtra("started_from_class_value", value);
        }
        return intent;
    }

    /** Signs Asha in on a login screen opened with the intent. */
    private static void signIn(Intent intent) {
        // Drops the returned activity for callers that only look at what was started afterwards.
        signInActivity(intent);
    }

    private static LoginActivity signInActivity(Intent intent) {
        LoginActivity login = AppRunner.start(LoginActivity.class, intent);
        type(login, R.id.edtUser, ASHA);
        type(login, R.id.edtPass, "Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        // The helper returns only once the screen is closing, which on success means the login has
        // completed.
        AppRunner.waitFor("the login", login::isFinishing);
        return login;
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns, so successive calls step through started
        // activities in order and null means none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sets the text directly, without key events, so only the field's value reaches the screen's
     * checks.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
