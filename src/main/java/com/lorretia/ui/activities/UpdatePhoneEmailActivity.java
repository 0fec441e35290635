/*
 * Edits either the account phone number or the email address, chosen by a boolean intent extra. In
 * phone mode the flow has two stages: the number is validated and an OTP is requested through
 * LoginActivityController, then on a "Success" response the number field is locked and OTP entry,
 * Submit and Resend appear, and Submit sends the number and OTP together. Email mode is one step:
 * the address is checked locally and sent straight to updateEmailID. Every controller callback
 * moves its UI work onto the main thread with runOnUiThread, and isViewVisible records whether the
 * OTP stage is showing so that back returns to the first stage instead of closing.
 */
package com.lorretia.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

public class UpdatePhoneEmailActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Replaced in onCreate by the intent extra, whose default is false (email mode), before any
     * view reads it.
     */
    private boolean isUpdatePhoneNumber = true;
    private TextView mMobileNumberHeader;
    /**
     * Holds the phone number or the email address, depending on the mode.
     */
    private EditText mMobileNumber;
    private ProgressDialog mProgressDialog;
    Context mContext;
    private Button mContinueButton;
    private TextView mOTPHeader;
    private EditText mOTP;
    private Button mSubmitButton;
    private TextView mResendText;
    private TextView mOTPTextLabel;
    private ProgressBar mOTPProgress;
    private SingleButtonCustomDialog mBlankOTPDialog;
    private LoginActivityController mController;
    /**
     * True only while the OTP stage is showing. fetchResponseOnSuccess sets it and
     * showRelevantViews clears it, and onBackPressed uses it to choose between leaving the OTP
     * stage and finishing.
     */
    private boolean isViewVisible;


    /**
     * Acts as a floating label: the header is visible only while the field has text, and its
     * wording follows the mode.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(mMobileNumber.length() > 0) {
                if(isUpdatePhoneNumber)
                    mMobileNumberHeader.setText(getResources().getString(R.string.login_mobile_field));
                else
                    mMobileNumberHeader.setText(getResources().getString(R.string.update_email_field));
                mMobileNumberHeader.setVisibility(View.VISIBLE);
            } else {
                mMobileNumberHeader.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Attached only during the OTP stage: showRelevantViews removes it and fetchResponseOnSuccess
     * adds it back.
     */
    private TextWatcher mOTPTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(mOTP.length() > 0) {
                mOTPHeader.setVisibility(View.VISIBLE);
            } else {
                mOTPHeader.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.update_phone_email_activity);
        mController = new LoginActivityController();
        mContext = this;
        // The one dialog instance reused by showProgressDialog, dismissProgressDialog and the OTP
        // callbacks.
        mProgressDialog = new ProgressDialog(this, "", false);
        mBlankOTPDialog = new SingleButtonCustomDialog(this);
        // The intent must carry an extras bundle. A missing key gives false, which selects email
        // mode.
        isUpdatePhoneNumber = this.getIntent().getExtras().getBoolean("UPDATE PHONE EMAIL KEY", false);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(R.color.transparent);
        if(isUpdatePhoneNumber)
            mToolbar.setTitle(getResources().getString(R.string.update_phone_activity));
        else
            mToolbar.setTitle(getResources().getString(R.string.update_email_activity));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run after isUpdatePhoneNumber is set, because initView picks the input type and
        // filters by mode.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen(isUpdatePhoneNumber? "Phone_edit" : "Email_edit");
    }

    private void initView() {
        mMobileNumberHeader = (TextView)findViewById(R.id.mdm_mobile_title);
        mOTPHeader = (TextView)findViewById(R.id.mdm_otp_header);
        mMobileNumber = (EditText)findViewById(R.id.mdm_mobile_et);
        // Keep the original key listener so editing can be restored later
        mMobileNumber.setTag(mMobileNumber.getKeyListener());
        mOTP = (EditText)findViewById(R.id.mdm_otp_et);
        mOTPProgress = (ProgressBar)findViewById(R.id.mdm_otp_progress_bar);
        mResendText = (TextView)findViewById(R.id.mdm_resend_text);
        UiHelper.applyUnderline(mResendText);
        // Resend shares the Continue listener, so tapping it repeats the OTP request for the
        // locked number.
        mResendText.setOnClickListener(mGenerateOTPListener);
        mMobileNumber.addTextChangedListener(mTextWatcher);
        mContinueButton = (Button)findViewById(R.id.mdm_generate_otp_button);
        mContinueButton.setOnClickListener(mGenerateOTPListener);
        mSubmitButton = (Button)findViewById(R.id.mdm_mobile_submit_button);
        mSubmitButton.setOnClickListener(mSubmitClickListener);
        mOTPTextLabel = (TextView)findViewById(R.id.otp_text_label);

        if(!isUpdatePhoneNumber) {
            mMobileNumber.setHint(getResources().getString(R.string.update_email_field));
            // Email mode gets no length filter.
            mMobileNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            mMobileNumber.setInputType(InputType.TYPE_CLASS_PHONE);
            // setFilters replaces any filters from the layout with a single cap of 10 characters.
            // For example, pasting 12 digits keeps only the first 10.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(10);
            mMobileNumber.setFilters(filters);
        }
    }

    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            verifyOTPAndLaunchLoginScreen();
        }
    };

    /**
     * Phone update result. Success dismisses the progress dialog, shows a toast and closes the
     * screen, while failure shows the returned message and leaves both fields as entered.
     */
    private ICallback<String, String> mUpdatePhoneNumberCallback = new ICallback<String, String>() {
        @Override
        public void success(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Utils.showErrorToast(mContext, "Phone Number Updated Successfully");
                    finish();
                }
            });
        }

        @Override
        public void failure(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Utils.showErrorToast(mContext, s);
                }
            });
        }
    };

    private void verifyOTPAndLaunchLoginScreen() {
        // The && short-circuits, so an invalid number shows only its own toast and the OTP is not
        // checked. The number is validated again even though it is locked.
        if(validateMobileAndHandleIfInvalid(mMobileNumber) && validateOTPAndHandleIfEmpty(mOTP)) {
            showProgressDialog("");
            String mobileNumber = mMobileNumber.getText().toString();
            String OTP = mOTP.getText().toString();
            mController.updatePhoneNumber(mobileNumber, OTP, mUpdatePhoneNumberCallback);
        }
    }

    private void initiateMobileLogin() {
        if(validateMobileAndHandleIfInvalid(mMobileNumber)) {
            // Unlike showProgressDialog, this keeps whatever message was last set on the dialog
            // (initially empty).
            mProgressDialog.show();
            String mobileNumber = mMobileNumber.getText().toString();
            mController.generateOTP(mobileNumber, "SET_DEFAULT_PHONE_OTP", mOtpResponseCallback);
        }
    }

    /**
     * Email mode skips the OTP step entirely. An invalid address only shows a toast and makes no
     * request.
     */
    private void updateEmailId() {
        String email = mMobileNumber.getText().toString();
        if(Validator.isEmailValid(email)) {
            showProgressDialog("");
            mController.updateEmailID(email, mUpdateEmailCallback);
        } else {
            Utils.showErrorToast(this, getString(R.string.login_email_field_error));
        }
    }

    private ICallback<String, ResponseError> mUpdateEmailCallback = new ICallback<String, ResponseError>() {
        @Override
        public void success(String s) {
            runOnUiThread(() -> {
                dismissProgressDialog();
                Utils.showErrorToast(mContext, "Email Id Updated Successfully");
                finish();
            });
        }

        @Override
        public void failure(ResponseError responseError) {
            runOnUiThread(() -> {
                dismissProgressDialog();
                // An ERROR_CALL_PAGE code opens the full error screen; any other code is shown as
                // a toast, and the activity stays open in both cases.
                if(responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                    ErrorActivity.startErrorActivity(mContext, responseError.getErrorMessage());
                } else {
                    Utils.showErrorToast(mContext, responseError.getErrorMessage());
                }
            });
        }
    };

    /**
     * Only closes the informational OTP dialog and changes no state.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBlankOTPDialog.dismiss();
        }
    };

    /**
     * Delegates to the two fetch methods, which do the main-thread switch themselves.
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

    private void fetchResponseOnSuccess(GeneralRequestResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                // Only an exact "Success" status moves to the OTP stage. Any other status just
                // closes the progress dialog and shows no message.
                if (response.getResponseStatus().equals("Success")) {
                    isViewVisible = true;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    // With a null key listener and the view disabled, the number sent for the OTP
                    // cannot be changed. The original listener stays in the view's tag for
                    // showRelevantViews.
                    mMobileNumber.setKeyListener(null);
                    mMobileNumber.setEnabled(false);
                    showOTPDialog();
                    mContinueButton.setVisibility(View.GONE);
                    mSubmitButton.setVisibility(View.VISIBLE);
                    // Clearing the OTP before the watcher is attached means this reset does not
                    // trigger the header logic.
                    mOTP.setText("");
                    mOTP.addTextChangedListener(mOTPTextWatcher);
                    mOTP.setVisibility(View.VISIBLE);
                    mResendText.setVisibility(View.VISIBLE);
                    mOTPTextLabel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void fetchResponseOnFailure(String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                // Shows the controller's message as given; the first stage stays visible, so the
                // user can retry.
                Utils.showErrorToast(getBaseContext(), errorMsg);
            }
        });
    }

    private void showOTPDialog() {
        mBlankOTPDialog.setDialogMessage(getString(R.string.sign_up_otp_text));
        mBlankOTPDialog.setPositiveButtonText(getResources().getString(R.string.ok));
        mBlankOTPDialog.setPositiveButtonListener(positiveListener);
        mBlankOTPDialog.showDialog();
    }

    /**
     * Reverses the OTP stage: restores the stored key listener, re-enables the field and swaps
     * Submit back for Continue. The typed number and any OTP text are kept.
     */
    private void showRelevantViews() {
        isViewVisible = false;
        mOTP.removeTextChangedListener(mOTPTextWatcher);
        mMobileNumber.setKeyListener((KeyListener) mMobileNumber.getTag());
        mMobileNumber.setEnabled(true);
        mContinueButton.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.GONE);
        mOTPHeader.setVisibility(View.GONE);
        mOTP.setVisibility(View.GONE);
        mResendText.setVisibility(View.GONE);
        mOTPTextLabel.setVisibility(View.GONE);
    }

    private View.OnClickListener mGenerateOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Also used by Resend, which is only visible in the OTP stage of phone mode.
            if(isUpdatePhoneNumber)
                initiateMobileLogin();
            else
                updateEmailId();
        }
    };

    private boolean validateMobileAndHandleIfInvalid(EditText text) {
        if(Validator.isMobileValid(text.getText().toString())) {
            // Clears any error indicator left on the field. Failures are reported by toast, not by
            // setError.
            text.setError(null);
            return true;
        } else {
            Utils.showErrorToast(this, getString(R.string.login_mobile_field_error));
            return false;
        }
    }

    private boolean validateOTPAndHandleIfEmpty(EditText text) {
        // Checks only for emptiness; the server decides whether the OTP is correct.
        if(Validator.isFieldEmpty(text.getText().toString())) {
            Utils.showErrorToast(this, getString(R.string.login_otp_field_error));
            return false;
        } else
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Routes the toolbar's up arrow through onBackPressed, so it follows the same
            // two-stage rule as the hardware back button.
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // From the OTP stage, back returns to number entry; from the first stage, it closes the
        // screen.
        if(isViewVisible)
            showRelevantViews();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog(String message) {
        mProgressDialog.setDialogMessage(message);
        mProgressDialog.show();
    }

    final void dismissProgressDialog() {

        // The isShowing check lets callbacks and onDestroy call this even when the dialog is
        // already hidden.
        if (mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }
    }
}
