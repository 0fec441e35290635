/*
 * Lets the user request a one-time code for an identity (a mobile number or an email) and set a
 * new password with it. The ISCHANGE extra chooses between change mode and forgot mode.
 * prepareView reads the launch extras and wires the resend link to generateOTP and the submit
 * button to resetNewPassword. Both hand the request to LoginActivityController with a callback.
 * The callbacks post their work through runOnUiThread before dismissing the shared mProgressDialog
 * and reporting the outcome. In change mode a successful reset returns RESULT_OK to the caller; in
 * forgot mode it offers a route to LoginActivity.
 */
package com.lorretia.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.utils.ImageUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

public class ResetPasswordActivity extends AppCompatActivity {

	private EditText mEnterOtpEt;
	private EditText mNewPwdEt;
	private EditText mEnterIdentityEt;
	private TextView mResendText;
	private Button mSubmitButton;

	private String mOtp;
	private String mNewPwd;
	private String mIdentity;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled from the ISCHANGE extra in prepareView; selects the toolbar title, the tracked screen
	 * name and what a successful reset does.
	 */
	private boolean isChange = false;

	private LoginActivityController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_password);
		// Must run before the title is set below, because this is where isChange gets its value
		// from the intent.
		prepareView();
		mController = new LoginActivityController();
		mProgressDialog = new ProgressDialog(this, getString(R.string.loading),
				true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(isChange? "Change Password" :"Forgot Password");
	}

	@Override
	protected void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen(
				isChange ? "Change_password" : "Forgot_password");
	}


	private void prepareView() {
		isChange = getIntent().getBooleanExtra("ISCHANGE", false);		
		mEnterOtpEt = (EditText) findViewById(R.id.forgot_otp_et);
		mNewPwdEt = (EditText) findViewById(R.id.forgot_password_et);
		mEnterIdentityEt = (EditText) findViewById(R.id.forgot_identity_et);

		mResendText = (TextView) findViewById(R.id.forgot_resend_text);
		UiHelper.applyUnderline(mResendText);
		mResendText.setOnClickListener(mGenerateOTPListener);
		mSubmitButton = (Button) findViewById(R.id.button_set_new_pwd_submit);
		// A non-empty IDENTITY extra prefills the identity field; an empty or absent extra leaves
		// the field as the layout defines it.
		String identity = getIntent().getStringExtra("IDENTITY");
		if (!TextUtils.isEmpty(identity)) {			
			mEnterIdentityEt.setText(identity);
		}
		
		mSubmitButton.setOnClickListener(submitButtonListener());
	}

	private android.view.View.OnClickListener mGenerateOTPListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			generateOTP();
			// Clears any code typed earlier, since a new code is being requested.
			mEnterOtpEt.setText("");
		}
	};

	private void generateOTP() {
		String identity = mEnterIdentityEt.getText().toString();
		// Numeric identities are sent with type 1 and all others with type 2; the choice rests
		// entirely on Validator.isIdentityNumeric.
		if (Validator.isIdentityNumeric(identity))
			mController.requestOtpResponse(identity,
					1, mOtpResponseCallback); // MOBILE
		else
			mController.requestOtpResponse(identity,
					2, mOtpResponseCallback); // EMAIL
		// Replaces the dialog made in onCreate, so later shows from resetNewPassword also use this
		// instance and its fetching text.
		mProgressDialog = new ProgressDialog(this,
				getString(R.string.fetching_otp), true);
		mProgressDialog.show();
	}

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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				// The request completed but the server reported a status other than Success; that
				// status text itself is shown as the error.
				if (!response.getResponseStatus().equals("Success")) {
					Utils.showErrorToast(getBaseContext(),
							response.getResponseStatus());
				}
			}
		});

	}

	private void fetchResponseOnFailure(final String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				Utils.showErrorToast(getBaseContext(), errorMsg);
			}
		});
	}

	private View.OnClickListener submitButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetNewPassword();
			}
		};
	}

	/**
	 * Reads the three fields into members first, because validateInput checks those members;
	 * nothing is sent unless validation passes. The new password is passed in two argument
	 * positions.
	 */
	protected void resetNewPassword() {
		mOtp = mEnterOtpEt.getText().toString();
		mNewPwd = mNewPwdEt.getText().toString();
		mIdentity = mEnterIdentityEt.getText().toString();
		if (validateInput()) {
			mProgressDialog.show();
			mController.resetNewPwd(mOtp, mIdentity, mNewPwd, mNewPwd,
					mResetPwdCallback);
		}

	}

	private ICallback<GeneralRequestResponse, String> mResetPwdCallback = new ICallback<GeneralRequestResponse, String>() {
		@Override
		public void success(final GeneralRequestResponse response) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					// Any other status only closes the progress dialog, with no message shown.
					if (response.getResponseStatus().equals(
							"Success")) {

						// Change mode hands control back to the caller with RESULT_OK. Forgot mode
						// keeps the screen open behind a dialog: its button leads to sign-in and
						// cancelling it closes the screen.
						if (isChange) {
							GtmTracking.getInstance().logEvent(
									"changePasswordSuccess");
							setResult(RESULT_OK);
							finish();

						} else {

							CustomAlertDialog dialog = new CustomAlertDialog(
									ResetPasswordActivity.this,
									getString(R.string.password_changed_msg),
									false);
							dialog.setPositiveButtonText(getString(R.string.login_sign_in));
							dialog.setPositiveButtonListener(dialogListener());
							dialog.showDialog();
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									finish();

								}
							});

						}
					}
				}
			});
		}

		@Override
		public void failure(final String errorMsg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					Utils.showErrorToast(getBaseContext(), errorMsg);
				}
			});
		}
	};

	private android.view.View.OnClickListener dialogListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetPasswordActivity.this,
						LoginActivity.class);
				// The mobile number is forwarded only while StartupActivity.IS_FORCE_UPDATE is
				// set.
				if (StartupActivity.IS_FORCE_UPDATE) {
					String mobileNumber = getIntent().getStringExtra(
							"MOBILE_NUMBER");
					intent.putExtra("MOBILE_NUMBER", mobileNumber);
				}
				// Whenever the launch intent carries any extras, both started_from_class entries
				// are copied, even if one is absent and so forwarded as null.
				if (getIntent().getExtras() != null) {
					intent.putExtra(
							"started_from_class_key",
							getIntent()
									.getStringExtra(
											"started_from_class_key"));
					intent.putExtra(
							"started_from_class_value",
							getIntent()
									.getStringExtra(
											"started_from_class_value"));

				}
				// This screen is not finished here, so it stays on the back stack under the login
				// screen.
				startActivity(intent);

			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Runs after onBackPressed so the back navigation uses the left-to-right slide
			// animation pair.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// Returns false even after handling Up.
		return false;
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: an empty code, then an empty
	 * password (which also shakes the password field), then a password shorter than 8 characters.
	 * For example, a 7-character password such as abc1234 fails the last check, while any
	 * 8-character one passes.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(mOtp)) {
			Utils.showErrorToast(this,
					getResources().getString(R.string.otp_empty));
			return false;
		}

		if (TextUtils.isEmpty(mNewPwd)) {
			Utils.showErrorToast(this,
					getResources().getString(R.string.passwords_empty));

			if (TextUtils.isEmpty(mNewPwd)) {
				ImageUtils.applyShakeAnimation(ResetPasswordActivity.this,
						mNewPwdEt);
			}
			return false;
		}
		if (mNewPwdEt.length() < 8) {
			Utils.showErrorToast(this,
					getResources().getString(R.string.chgpwd_pwd_field_error));
			return false;
		}

		return true;
	}

}
