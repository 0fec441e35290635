/*
 * Drives sign-up, password recovery and mobile-number login under Robolectric against the
 * AppRunner backend. Each test fills fields, clicks, and follows the intents the screens start by
 * starting the next activity itself from the captured intent. OTPs come from the backend's record
 * of the last code for each identity. The exception is the mobile login, where the code arrives in
 * a broadcast SMS whose PDU smsPdu builds. Where one screen waits on another, the finished
 * screen's result is handed back with receiveResult, and most flows end by logging in with the new
 * credentials.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.entities.BaseEntity;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.fragments.SignUpFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Sign-up with an OTP, forgot and reset password, the mobile-number login that reads its OTP from
 * an incoming SMS, and the phone number attached after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndPasswordTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class. backend() is called for its effect and its
        // result is dropped; later calls use the same backend for its OTPs.
        AppRunner.backend();
    }

    @After
    public void signOut() {
        // Runs after every test, pass or fail.
        AppRunner.signOut();
    }

    @Test
    public void signUpWithTheOtpSentToThePhoneThenTheNewAccountSignsIn() {
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The sign-up link puts a SignUpFragment into the login screen's container and retitles
        // the bar. The fields below belong to that fragment.
        AppRunner.click(login.findViewById(R.id.tv_sign_up));
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof SignUpFragment);
        assertEquals(login.getString(R.string.sign_up_label), login.getSupportActionBar().getTitle());
        type(login, R.id.edtMobile, "9876500111");
        type(login, R.id.edtEmail, "kiran.m@mail.example");
        // chkPass is ticked before the password is typed; the next test shows that the tick
        // reveals txtPass.
        AppRunner.click(login.findViewById(R.id.chkPass));
        type(login, R.id.edtPass, "Kiran@1234");
        AppRunner.click(login.findViewById(R.id.btnSubmit));

        // Submitting starts the OTP screen with TYPE set to SIGNUP_OTP.
        Intent verifyIntent = AppRunner.nextStartedActivity("the OTP screen");
        assertEquals("SIGNUP_OTP", verifyIntent.getStringExtra("TYPE"));
        VerifyOtpActivity verify = AppRunner.start(VerifyOtpActivity.class, verifyIntent);
        type(verify, R.id.edtOtp, AppRunner.backend().lastOtp("9876500111"));
        AppRunner.click(verify.findViewById(R.id.btnSubmit));
        AppRunner.waitFor("the new account", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // RESULT_OK from the OTP screen, handed to the login screen by hand, makes the login
        // screen start home and finish.
        shadowOf(login).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("kiran.m@mail.example", ProfileFeature.getInstance().getUserEmailId());

        ProfileFeature.getInstance().logoutUser();
        // The password chosen at sign-up also logs in with the phone number.
        AppRunner.login("9876500111", "Kiran@1234");
    }

    @Test
    public void signUpChecksTheNumberAndTheChosenPasswordAndTheServerRefusesATakenNumber() {
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppRunner.click(login.findViewById(R.id.tv_sign_up));
        // A five-digit number is refused with the mobile-field toast.
        type(login, R.id.edtMobile, "98765");
        AppRunner.click(login.findViewById(R.id.btnSubmit));
        assertEquals(login.getString(R.string.login_mobile_field_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtMobile, "9876500112");
        AppRunner.click(login.findViewById(R.id.chkPass));
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtPass).getVisibility());
        // Kiran12 is refused with the password-field toast. lastOtp staying null shows the backend
        // recorded no code for this number.
        type(login, R.id.edtPass, "Kiran12");
        AppRunner.click(login.findViewById(R.id.btnSubmit));
        assertEquals(login.getString(R.string.chgpwd_pwd_field_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRunner.backend().lastOtp("9876500112"));

        // 9876500002 already belongs to an account, so the server refuses it.
        // getNextStartedActivity returning null shows that no OTP screen was started.
        type(login, R.id.edtMobile, "9876500002");
        type(login, R.id.edtPass, "Kiran@1234");
        AppRunner.click(login.findViewById(R.id.btnSubmit));
        AppRunner.waitFor("the refusal", () -> "An account with this mobile number already exists."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Sent again and left before the answer: the refusal still shows, with no crash.
        ShadowToast.reset();
        // The toasts were just cleared, so the wait below can match only a new refusal. The click
        // goes straight to performClick, and the fragment is popped at once, so the answer arrives
        // after the sign-up screen is gone.
        login.findViewById(R.id.btnSubmit).performClick();
        login.getSupportFragmentManager().popBackStackImmediate();
        AppRunner.waitFor("the late refusal", () -> "An account with this mobile number already exists."
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordByPhoneAndByEmailResetsWithTheOtpAndTheNewPasswordSignsIn() {
        AppRunner.newAccount("9876500444", "ravi.p@mail.example", "Ravi@1234");
        LoginActivity login = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppRunner.click(login.findViewById(R.id.tv_login_forgot_pwd));
        // Forgot-password with an empty user field is refused with forgot_blank_phone.
        assertEquals(login.getString(R.string.forgot_blank_phone), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edtUser, "9876500444");
        AppRunner.click(login.findViewById(R.id.tv_login_forgot_pwd));
        Intent resetIntent = AppRunner.nextStartedActivity("the reset screen");
        assertEquals(ResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
        ResetPasswordActivity reset = AppRunner.start(ResetPasswordActivity.class, resetIntent);
        // The reset screen is prefilled with the number typed on the login screen.
        assertEquals("9876500444", text(reset, R.id.forgot_identity_et));
        type(reset, R.id.forgot_otp_et, AppRunner.backend().lastOtp("9876500444"));
        // Ravi@12 is refused by the form, and Ravi@4567 is then accepted.
        type(reset, R.id.forgot_password_et, "Ravi@12");
        AppRunner.click(reset.findViewById(R.id.button_set_new_pwd_submit));
        assertEquals(reset.getString(R.string.chgpwd_pwd_field_error), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.forgot_password_et, "Ravi@4567");
        AppRunner.click(reset.findViewById(R.id.button_set_new_pwd_submit));
        // Success shows a dialog, and its positive button starts the login screen again.
        AppRunner.waitFor("the confirmation", () -> AppRunner.dialogShows(login.getString(R.string.password_changed_msg)));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton));
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStartedActivity("the login screen").getComponent().getClassName());
        // The old password now fails with SERVER_ERROR, while the new one logs in by e-mail.
        assertEquals(BaseEntity.Status.SERVER_ERROR, ProfileFeature.getInstance().loginUser("9876500444", "Ravi@1234").getStatus());
        AppRunner.login("ravi.p@mail.example", "Ravi@4567");
        ProfileFeature.getInstance().logoutUser();

        // By e-mail, with the code sent again from the reset screen.
        type(login, R.id.edtUser, "ravi.p@mail.example");
        // The same login screen is reused for the e-mail route, now with the e-mail address as the
        // identity.
        AppRunner.click(login.findViewById(R.id.tv_login_forgot_pwd));
        ResetPasswordActivity byEmail = AppRunner.start(ResetPasswordActivity.class,
                AppRunner.nextStartedActivity("the reset screen"));
        // The first code is remembered so the wait can see the resend replace it. The newer code
        // is the one typed.
        String first = AppRunner.backend().lastOtp("ravi.p@mail.example");
        AppRunner.click(byEmail.findViewById(R.id.forgot_resend_text));
        AppRunner.waitFor("the new code", () -> !first.equals(AppRunner.backend().lastOtp("ravi.p@mail.example")));
        type(byEmail, R.id.forgot_otp_et, AppRunner.backend().lastOtp("ravi.p@mail.example"));
        type(byEmail, R.id.forgot_password_et, "Ravi@7890");
        AppRunner.click(byEmail.findViewById(R.id.button_set_new_pwd_submit));
        AppRunner.waitFor("the confirmation", () -> AppRunner.dialogShows(login.getString(R.string.password_changed_msg)));
        // The phone number logs in with the password set through the e-mail route.
        AppRunner.login("9876500444", "Ravi@7890");
    }

    @Test
    public void mobileLoginReadsTheOtpFromTheIncomingSmsAndOpensLoginWithTheNumber() {
        MobileLoginActivity mobile = AppRunner.start(MobileLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class));
        // An eight-digit number is refused with the mobile-field toast.
        type(mobile, R.id.mdm_mobile_et, "98765002");
        AppRunner.click(mobile.findViewById(R.id.mdm_generate_otp_button));
        assertEquals(mobile.getString(R.string.login_mobile_field_error), ShadowToast.getTextOfLatestToast());

        type(mobile, R.id.mdm_mobile_et, "9876500222");
        AppRunner.click(mobile.findViewById(R.id.mdm_generate_otp_button));
        // Generating an OTP for a valid number reveals the OTP field.
        AppRunner.waitFor("the OTP step", () -> mobile.findViewById(R.id.mdm_otp_et).getVisibility() == View.VISIBLE);
        String otp = AppRunner.backend().lastOtp("9876500222");

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // SMS_RECEIVED carries its message as PDUs under the "pdus" extra, as the platform sends
        // it. The body starts with the OTP, and the sender is not the number being verified.
        sms.putExtra("pdus", new Object[]{smsPdu("9876543210", otp + " is your one time password")});
        // As the system sends it: Robolectric hands it to a receiver registered for senders holding
        // BROADCAST_SMS only when it is sent with that permission.
        RuntimeEnvironment.getApplication().sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
        // The screen must copy the code from the SMS into the OTP field by itself.
        AppRunner.waitFor("the OTP read from the SMS", () -> otp.equals(text(mobile, R.id.mdm_otp_et)));

        AppRunner.click(mobile.findViewById(R.id.mdm_mobile_submit_button));
        Intent loginIntent = AppRunner.nextStartedActivity("the login screen");
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Submitting passes the verified number to the login screen in MOBILE_NUMBER, and the
        // mobile screen then closes.
        assertEquals("9876500222", loginIntent.getStringExtra("MOBILE_NUMBER"));
        AppRunner.waitFor("the mobile login screen closing", mobile::isFinishing);
    }

    @Test
    public void aNumberHandedToTheLoginIsAttachedToTheAccountAndNotToTheNextOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // A login that starts with MOBILE_NUMBER is expected to attach that number to whichever
        // account signs in.
        intent.putExtra("MOBILE_NUMBER", "9876500333");
        LoginActivity login = AppRunner.start(LoginActivity.class, intent);
        type(login, R.id.edtUser, "asha.rao@mail.example");
        type(login, R.id.edtPass, "Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The account now holds the handed number, and a login with it and the same password
        // works.
        assertEquals("9876500333", ProfileFeature.getInstance().getUserFullDetail().getUserProfileDetails().getPhoneNumber());
        ProfileFeature.getInstance().logoutUser();
        AppRunner.login("9876500333", "Secret@123");
        ProfileFeature.getInstance().logoutUser();

        // A later login from the drawer carries no number.
        LoginActivity next = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // This is a plain login intent with no extra, and the previous number must not end up on
        // this account.
        type(next, R.id.edtUser, "vikram.s@mail.example");
        type(next, R.id.edtPass, "Vikram@123");
        AppRunner.click(next.findViewById(R.id.sign_in_button));
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStartedActivity("home").getComponent().getClassName());
        assertFalse("9876500333".equals(ProfileFeature.getInstance().getUserFullDetail().getUserProfileDetails().getPhoneNumber()));
    }

    private static String text(Activity activity, int id) {
        // Casts to EditText, so the id must name an input field.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from the sender, with the text in the GSM 7-bit alphabet. */
    private static byte[] smsPdu(String sender, String text) {
        // Fields are written in SMS-DELIVER order: service centre, first octet, sender address,
        // protocol, coding scheme, time stamp, user data length, then the packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes, so a ten-digit sender writes 10.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two to a byte, so an odd count is padded with F: "12345" becomes
        // "12345F".
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds the second digit of its pair in the high nibble and the first in the
            // low nibble. "98" gives 0x89, so "9876543210" becomes 89 67 45 23 01.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[]{0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        // For 7-bit text the user data length counts characters (septets), not packed bytes.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // c & 0x7F keeps seven bits, which gives the right septet for digits, letters and
            // space, since the GSM default alphabet uses their ASCII codes. Each septet is placed
            // above the bits still pending in acc.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            // Whole bytes are taken off the bottom of acc. For "ab": 'a' leaves acc at 0x61 with 7
            // bits. 'b' shifted by 7 makes acc 0x3161 with 14 bits, so 0x61 is written and acc
            // drops to 0x31 with 6 bits.
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits fill one final byte, so for "ab" that is 0x31 and the packed text is
        // 61 31.
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }
}
