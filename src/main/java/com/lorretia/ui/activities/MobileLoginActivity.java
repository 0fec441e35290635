/*
 * Runs a two-stage mobile sign-in screen: the user enters a mobile number and requests a one-time
 * password, then submits that code for verification before moving on to the login screen. initView
 * wires the generate button and resend text to initiateMobileLogin and the submit button to
 * verifyOTPAndLaunchLoginScreen; both pass the request to LoginActivityController with a callback.
 * A successful generate response switches to the OTP stage, marked by isViewVisible, and an
 * SmsReceiver registered just before the request can fill the code field from an incoming SMS.
 * onBackPressed and onDestroy undo that stage and unregister the receiver.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.lorretia.activity.R;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.receivers.SmsReceiver;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

public class MobileLoginActivity extends AppCompatActivity {
    private EditText mMobileNumber;
    private EditText mOTP;
    private TextView mResendText;
    private TextView mMobileNumberHeader;
    private TextView mOTPHeader;
    private Button mGenerateOTPButton;
    private Button mSubmitButton;
    private ProgressBar mOTPProgress;
    private ProgressDialog mProgressDialog;
    /**
     * True while the OTP stage is shown. It is set in fetchResponseOnSuccess and cleared in
     * showRelevantViews, and it decides whether back returns to the number stage or closes the
     * activity.
     */
    private boolean isViewVisible;
    private IntentFilter filter;
    private SmsReceiver receiver;
    private Toolbar mToolbar;

    private String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private LoginActivityController mController;
    private SingleButtonCustomDialog mBlankOTPDialog;

    /**
     * Receives the code parsed by SmsReceiver and posts the field update through runOnUiThread, so
     * the EditText is only touched on the UI thread.
     */
    private SmsReceiver.SmsObserver observer = new SmsReceiver.SmsObserver() {
        @Override
        public void onReceived(final String otp) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A code that arrives after going back to the number stage, where the OTP
                    // field is GONE, is dropped rather than written into a hidden field.
                    if (mOTP.getVisibility() == View.VISIBLE) {
                        mOTP.setText(otp);
                    }
                }
            });
        }
    };

    /**
     * Shows the floating header above the mobile field only while the field holds text;
     * mOTPTextWatcher does the same for the OTP field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mMobileNumber.length() > 0) {
                mMobileNumberHeader.setVisibility(View.VISIBLE);
            } else {
                mMobileNumberHeader.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher mOTPTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOTP.length() > 0) {
                mOTPHeader.setVisibility(View.VISIBLE);
            } else {
                mOTPHeader.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener mGenerateOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initiateMobileLogin();
        }
    };

    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            verifyOTPAndLaunchLoginScreen();
        }
    };

    /**
     * Handles verification results: success closes the progress dialog and opens LoginActivity,
     * and failure shows the error through the same handler as a failed generate request.
     */
    private ICallback<GeneralRequestResponse, String> mVerifyOtpResponseCallback
            = new ICallback<GeneralRequestResponse, String>() {

        @Override
        public void success(GeneralRequestResponse requestResponse) {
            dismissProgressDialog();
            startLoginActivity();
        }

        @Override
        public void failure(String errorMsg) {
            fetchResponseOnFailure(errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdm_mobile_screen);
        mController = new LoginActivityController();
        mProgressDialog = new ProgressDialog(this, getString(R.string.fetching_otp), false);
        mBlankOTPDialog = new SingleButtonCustomDialog(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(R.drawable.logo);
        // The leading spaces keep the title apart from the logo. showRelevantViews rebuilds the
        // same string, so the title matches after returning from the OTP stage.
        mToolbar.setTitle("   "+ getResources().getString(R.string.login_activity_label));
        setSupportActionBar(mToolbar);
        initView();

    }

    private void initView() {
        mMobileNumberHeader = (TextView) findViewById(R.id.mdm_mobile_title);
        mOTPHeader = (TextView) findViewById(R.id.mdm_otp_header);
        mMobileNumber = (EditText) findViewById(R.id.mdm_mobile_et);
        // Stores the field's original KeyListener in its tag. fetchResponseOnSuccess sets the
        // listener to null to lock the number, and showRelevantViews reads the original back from
        // here.
        mMobileNumber.setTag(mMobileNumber.getKeyListener());
        mOTP = (EditText) findViewById(R.id.mdm_otp_et);
        mOTPProgress = (ProgressBar) findViewById(R.id.mdm_otp_progress_bar);
        mResendText = (TextView) findViewById(R.id.mdm_resend_text);
        UiHelper.applyUnderline(mResendText);
        mResendText.setOnClickListener(mGenerateOTPListener);
        mMobileNumber.addTextChangedListener(mTextWatcher);
        mGenerateOTPButton = (Button) findViewById(R.id.mdm_generate_otp_button);
        mGenerateOTPButton.setOnClickListener(mGenerateOTPListener);
        mSubmitButton = (Button) findViewById(R.id.mdm_mobile_submit_button);
        mSubmitButton.setOnClickListener(mSubmitClickListener);
    }

    private void registerReceiver() {
        // Each generate or resend tap builds a new receiver, so any earlier one is unregistered
        // first; otherwise the earlier instance would stay registered with no reference left to
        // unregister it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        filter = new IntentFilter();
        filter.addAction(ACTION);
        receiver = new SmsReceiver();
        // Passing BROADCAST_SMS as the broadcast permission means only senders that hold that
        // permission can deliver to this receiver.
        registerReceiver(receiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
        receiver.setSmsObserver(observer);
        // This key selects the entry in the cached SMS template map that SmsReceiver turns into
        // its pattern.
        receiver.setSmsOtpType("OTP_SMS_TEMPLATE");
    }

    private void verifyOTPAndLaunchLoginScreen() {
        // Because && short-circuits, the OTP check runs only when the number is valid, so each tap
        // shows at most one error toast.
        if (validateMobileAndHandleIfInvalid(mMobileNumber)
                && validateOTPAndHandleIfEmpty(mOTP)) {
            mProgressDialog.setDialogMessage(getString(R.string.verify_otp));
            mProgressDialog.show();
            String identity = mMobileNumber.getText().toString();
            String otp = mOTP.getText().toString();
            String otpType = "SIGNUP_OTP";
            mController.verifyOTP(identity, otp, otpType, mVerifyOtpResponseCallback);
        }
    }

    private void initiateMobileLogin() {
        if (validateMobileAndHandleIfInvalid(mMobileNumber)) {
            // The receiver is registered before the request is sent, so it is already listening
            // when the request goes out.
            registerReceiver();
            mProgressDialog.setDialogMessage(getString(R.string.fetching_otp));
            mProgressDialog.show();
            String identity = mMobileNumber.getText().toString();
            String otpType = "SIGNUP_OTP";
            mController.generateOTP(identity, otpType, mOtpResponseCallback);
        }
    }

    /**
     * Handles generate results; both branches switch to the UI thread inside the fetchResponse
     * helpers before touching views.
     */
    private ICallback<GeneralRequestResponse, String> mOtpResponseCallback
            = new ICallback<GeneralRequestResponse, String>() {

        @Override
        public void success(GeneralRequestResponse response) {
            fetchResponseOnSuccess(response);
        }

        @Override
        public void failure(String errorMsg) {
            fetchResponseOnFailure(errorMsg);
        }
    };

    /**
     * Passes the verified number to LoginActivity under MOBILE_NUMBER, then finish() removes this
     * screen from the back stack, so back from the login screen does not return here.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        String mobileNumber = mMobileNumber.getText().toString();
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        startActivity(intent);
        finish();
    }

    private void fetchResponseOnSuccess(final GeneralRequestResponse response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // Only a status of exactly "Success" (case-sensitive) switches stages; any other
                // status just closes the progress dialog and leaves the number stage as it was.
                if (response.getResponseStatus().equals("Success")) {
                    isViewVisible = true;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mToolbar.setLogo(R.color.transparent);
                    mToolbar.setTitle(R.string.login_activity_label);
                    // Nulling the key listener and disabling the field lock the number while a
                    // code is pending; showRelevantViews restores both.
                    mMobileNumber.setKeyListener(null);
                    mMobileNumber.setEnabled(false);
                    showOTPDialog();
                    mGenerateOTPButton.setVisibility(View.GONE);
                    mSubmitButton.setVisibility(View.VISIBLE);
                    // Clearing the field drops any code left from an earlier request; the watcher
                    // added here is removed again in showRelevantViews.
                    mOTP.setText("");
                    mOTP.addTextChangedListener(mOTPTextWatcher);
                    mOTP.setVisibility(View.VISIBLE);
                    mResendText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shared by both failure callbacks: it closes the progress dialog and shows the given error
     * text as a toast.
     */
    private void fetchResponseOnFailure(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Utils.showErrorToast(getBaseContext(), errorMsg);
            }

        });
    }

    private void dismissProgressDialog() {
        // Both the success and failure paths call this, so the check skips dismissing a dialog
        // that is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    private void showOTPDialog() {
        mBlankOTPDialog.setDialogMessage(getString(R.string.sign_up_otp_text));
        mBlankOTPDialog.setPositiveButtonText(getResources().getString(R.string.ok));
        mBlankOTPDialog.setPositiveButtonListener(positiveListener);
        mBlankOTPDialog.showDialog();
    }

    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           mBlankOTPDialog.dismiss();
        }
    };

    /**
     * Reverses fetchResponseOnSuccess: it restores the logo and padded title and makes the number
     * field editable again with its saved KeyListener. It also hides the OTP field, its header and
     * the resend text.
     */
    private void showRelevantViews() {
        isViewVisible = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mOTP.removeTextChangedListener(mOTPTextWatcher);
        mToolbar.setLogo(R.drawable.logo);
        mToolbar.setTitle("   "+ getResources().getString(R.string.login_activity_label));
        mMobileNumber.setKeyListener((KeyListener) mMobileNumber.getTag());
        mMobileNumber.setEnabled(true);
        mGenerateOTPButton.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.GONE);
        mOTPHeader.setVisibility(View.GONE);
        mOTP.setVisibility(View.GONE);
        mResendText.setVisibility(View.GONE);
    }

    /**
     * Returns false and shows a toast for an invalid number; a valid number clears any error set
     * on the field.
     */
    private boolean validateMobileAndHandleIfInvalid(EditText mobileNo) {
        String mobileNumber = mobileNo.getText().toString();
        boolean validated = true;

        if (Validator.isMobileValid(mobileNumber)) {
            mobileNo.setError(null);
        } else {
            Utils.showErrorToast(this, getString(R.string.login_mobile_field_error));
            validated = false;
        }

        return validated;
    }

    private boolean validateOTPAndHandleIfEmpty(EditText otp) {
        boolean validated = true;

        // Only emptiness is checked here; the content and length of the code are left to
        // verifyOTP.
        if(Validator.isFieldEmpty(otp.getText().toString())){
            Utils.showErrorToast(this, getString(R.string.login_otp_field_error));
            validated = false;
        }
        return validated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it steps back from the OTP stage
        // just like the back key; the method always returns false.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In the OTP stage, back only returns to number entry and stops SMS listening; in the
        // number stage it closes the activity.
        if(isViewVisible){
            showRelevantViews();
            if(receiver != null){
                unregisterReceiver(receiver);
                receiver = null;
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters a receiver that is still held when the activity is destroyed, such as one
        // left from the OTP stage; setting it to null stops a later call from unregistering it
        // twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the active Facebook Session as well as to the
        // superclass.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
