/*
 * Collects a one-time code the user received for either login or sign-up and sends it to
 * LoginActivityController with the identity, plus the email and password from the launching intent
 * for sign-up. The "TYPE" extra decides which path verifyOtp and resendOtp take: "OTP_LOGIN" means
 * login, and any other value means sign-up. A sixty-second countdown hides the resend link when
 * the screen opens and again after each successful resend. Controller callbacks are posted back
 * with runOnUiThread. There they close the progress dialog and either finish with RESULT_OK or
 * show an error toast.
 */
package com.lorretia.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.UserProfile;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

/**
 * Activity used to verify the OTP sent for login or sign up
 */
public class VerifyOtpActivity extends AppCompatActivity {

    /**
     * Compared against the "TYPE" extra to choose the login request; any other value takes the
     * sign-up request.
     */
    private static final String OTP_LOGIN = "OTP_LOGIN";
    private EditText edtOtp;
    private TextView txtMsg;
    private TextView txtSubMsg;
    private TextView txtResend;
    private TextView txtTimer;
    private Button btnSubmit;
    /**
     * Filled from the intent only on the sign-up path; on the login path it and pass are set to
     * empty strings.
     */
    private String email;
    private String pass;
    private String mIdentity;
    /**
     * Raw "TYPE" extra; besides choosing the path, it is forwarded unchanged in the resend
     * request.
     */
    private String OTP_TYPE;

    private ProgressDialog mProgressDialog;

    private LoginActivityController mController;
    /**
     * Kept so onDestroy can cancel it; each call to startTimer replaces it with a new countdown.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OTP_TYPE=getIntent().getStringExtra("TYPE");
        mIdentity=getIntent().getStringExtra("IDENTITY");

        // The literal has the same value as OTP_LOGIN; the login request needs only the identity
        // and code, so email and password are blanked.
        if(OTP_TYPE.equals("OTP_LOGIN")){
            email="";
            pass="";
        } else{
            email=getIntent().getStringExtra("EMAIL");
            pass=getIntent().getStringExtra("PASS");
        }
        // prepareView looks up views from this layout and starts the timer, so it must run after
        // setContentView.
        setContentView(R.layout.verify_otp_activity);
        prepareView();
        mController = new LoginActivityController();
        // One dialog is shared by verify and resend; each sets its own message before showing it.
        mProgressDialog = new ProgressDialog(this, getString(R.string.loading), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Verification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Verify_otp");
    }

    private void prepareView() {
        edtOtp= (EditText) findViewById(R.id.edtOtp);
        txtMsg= (TextView) findViewById(R.id.txtMsg);
        txtSubMsg= (TextView) findViewById(R.id.txtSubMsg);
        txtResend= (TextView) findViewById(R.id.txtResend);
        txtTimer= (TextView) findViewById(R.id.txtTimer);
        btnSubmit= (Button) findViewById(R.id.btnSubmit);

        if (Validator.isIdentityNumeric(mIdentity)) {
            txtMsg.setText("Please enter the OTP sent to\n" + mIdentity);
            txtSubMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setText("Please enter the OTP sent to\n" + mIdentity);
            txtSubMsg.setVisibility(View.GONE);
        }

        btnSubmit.setOnClickListener(submitButtonListener());
        txtResend.setOnClickListener(resendClickListener());

        txtResend.setText("Resend\nOTP");
        // The resend link stays hidden until the first countdown ends, so no new code can be
        // requested during the first sixty seconds.
        startTimer();
    }

    private View.OnClickListener resendClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        };
    }

    private void startTimer(){
        txtResend.setVisibility(View.GONE);
        txtTimer.setVisibility(View.VISIBLE);
        // Counts down 60000 ms with a tick every 1000 ms; integer division shows whole seconds, so
        // 59500 ms left displays "59 Seconds left".
        timer=new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtTimer.setText(millisUntilFinished / 1000 + " Seconds left");
            }
            // When the countdown ends, the timer text is swapped for the resend link.
            public void onFinish() {
                txtResend.setVisibility(View.VISIBLE);
                txtTimer.setVisibility(View.GONE);
            }
        };
        timer.start();
    }
    /**
     * Receives the result of both resend requests; success hands the response on for a status
     * check, and failure hands the message on for a toast.
     */
    private ICallback<GeneralRequestResponse, String> mOtpResponseCallback = new ICallback<GeneralRequestResponse, String>() {
        @Override
        public void success(GeneralRequestResponse response) {
            fetchResponseOnSuccess(response);
        }

        @Override
        public void failure(String errorMsg) {
            fetchResponseOnFailure(errorMsg);
        }
    };

    private void fetchResponseOnSuccess(final GeneralRequestResponse response) {
        // The controller may answer on a worker thread, so view changes are posted to the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // Only the status "Success" restarts the countdown; any other status just closes
                // the dialog and leaves the resend link visible.
                if (response.getResponseStatus().equals("Success")) {
                startTimer();
                }

            }
        });
    }

    private void fetchResponseOnFailure(final String errorMsg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Utils.showErrorToast(getBaseContext(), errorMsg);
            }
        });
    }
    private View.OnClickListener submitButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        };
    }

    /**
     * validateInput shows its own toast when it rejects the code, so no request is sent and no
     * dialog is shown in that case.
     */
    private void verifyOtp() {
        if (validateInput()) {
            mProgressDialog.setDialogMessage("Verifying OTP....");
            mProgressDialog.show();
            // Login sends the identity and the code; sign-up also sends the email and password
            // taken from the intent.
            if (OTP_TYPE.equals(OTP_LOGIN)){
                mController.loginOtpUser(mIdentity, edtOtp.getText().toString(), getLoginCallBack(AuthServiceType.HOMESHOP18));
            }else {
                mController.signUpUser(edtOtp.getText().toString(), mIdentity, email, pass, getSignUpCallBack(AuthServiceType.HOMESHOP18));
            }


        }
    }
    private void resendOtp() {
        // Validator classifies the identity: numeric gives "MOBILE_NUMBER", anything else
        // "EMAIL_ID"; only the login resend passes this type.
        String identityType = (Validator.isIdentityNumeric(mIdentity) ? "MOBILE_NUMBER" : "EMAIL_ID");
        mProgressDialog.setDialogMessage("Resending OTP....");
        mProgressDialog.show();
        if (OTP_TYPE.equals(OTP_LOGIN)) {
            mController.sendLoginOtp(mIdentity, identityType, OTP_TYPE, mOtpResponseCallback);
        }else{
            mController.sendSignUpOtp(mIdentity, OTP_TYPE, email, mOtpResponseCallback);

        }
    }

    /**
     * On success, marks the cart as changed, records the sign-up in analytics, clears two
     * StartupActivity flags, stores that the app has launched and returns RESULT_OK. On failure,
     * it records a failed sign-up and shows the message.
     */
    private ICallback<UserProfile, String> getSignUpCallBack(final AuthServiceType authServiceType) {
        return new ICallback<UserProfile, String>() {
            @Override
            public void success(final UserProfile userDetails) {
                VerifyOtpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mController.setIsCartChanged(true);

                        GtmTracking.getInstance().trackSignup(authServiceType.name(), true);
                        TrackingFeature.getInstance().userSignUp("email");
                        TrackingFeature.getInstance().loginMoengage(userDetails.getUserId());
                        EventPublisher.getInstance().identity(userDetails);
                        EventPublisher.getInstance().loggedIn(userDetails,authServiceType.name());
                        // These static flags on StartupActivity are cleared before the result is
                        // returned.
                        StartupActivity.IS_FORCE_UPDATE = false;
                        StartupActivity.IS_FRESH_APP_INSTALL = false;
                        // Persists the key "isAppLaunched" as true in the key-value table.
                        new SharedPreferenceKeyValueTable(VerifyOtpActivity.this).put("isAppLaunched", true);
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void failure(final String failureMsg) {
                VerifyOtpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        GtmTracking.getInstance().trackSignup(authServiceType.name(), false);
                        Utils.showErrorToast(VerifyOtpActivity.this, failureMsg);
                    }
                });

            }
        };
    }
    /**
     * Follows the same success sequence as the sign-up callback but records a login event and
     * skips the sign-up tracking call.
     */
    private ICallback<UserProfile, String> getLoginCallBack(final AuthServiceType authServiceType) {
        return new ICallback<UserProfile, String>() {
            @Override
            public void success(final UserProfile userDetails) {
                VerifyOtpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mController.setIsCartChanged(true);
                        dismissProgressDialog();
                        GtmTracking.getInstance().trackLogin(authServiceType.name(), true);
                        TrackingFeature.getInstance().loginMoengage(userDetails.getUserId());
                        EventPublisher.getInstance().identity(userDetails);

                        EventPublisher.getInstance().loggedIn(userDetails,authServiceType.name());
                        StartupActivity.IS_FORCE_UPDATE = false;
                        StartupActivity.IS_FRESH_APP_INSTALL = false;
                       new SharedPreferenceKeyValueTable(VerifyOtpActivity.this).put("isAppLaunched", true);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void failure(final String failureMsg) {
                VerifyOtpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        GtmTracking.getInstance().trackLogin(authServiceType.name(), false);
                        Utils.showErrorToast(VerifyOtpActivity.this, failureMsg);
                    }

                });
            }
        };
    }


    /**
     * Callbacks call this even when the dialog may not be showing; the checks make those calls do
     * nothing.
     */
    private void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Goes back when the up button on the action toolbar is pressed
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar up arrow behaves like the back key; false is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the result as cancelled and applies a left-to-right slide transition.
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its tick and finish callbacks no longer update views of the
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Rejects an empty code and a code shorter than six characters, each with its own toast. For
     * example, "12345" fails the length check, while "123456" or anything longer passes; there is
     * no upper limit and no digit check.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(edtOtp.getText().toString())) {
            Utils.showErrorToast(this, getResources().getString(R.string.blank_otp_error));
            return false;
        } else if (edtOtp.getText().toString().length() < 6) {
            Utils.showErrorToast(this, getResources().getString(R.string.short_otp_error));
            return false;
        }
        return true;
    }
}
