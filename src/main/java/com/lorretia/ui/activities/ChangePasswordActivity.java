/*
 * Screen where the user enters the current password, a new password and a confirmation, and sends
 * them to LoginActivityController. Submitting works from the change button or from Enter or D-pad
 * center on the confirm field. Both routes go through validateInput, which shows a toast for each
 * failed rule, and only a passing check sends the request and shows the progress dialog. The
 * returned callback dismisses that dialog on the UI thread. On success it shows a confirmation
 * that closes the screen, and on failure it shows the failure text in a snackbar. The three eye
 * icons share one boolean, so they toggle all three fields together.
 */
package com.lorretia.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.utils.Utils;

/**
 * Change Password activity enables the user provisioning to change password.
 *
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /* Progress dialog instance. */
    private ProgressDialog mProgressDialog;
    /* Login screen controller instance */
    private LoginActivityController mController;
    /* Whether the password fields currently show their text in plain form */
    private boolean mShowPasswordViewState;
    /* Confirm password edit view instance */
    private EditText mConfirmPassword;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chgpwd_title);
        // Controller and progress dialog are created before attachListeners, so both exist by the
        // time any listener can call processChangePasswordRequest.
        mController = new LoginActivityController();
        mProgressDialog = new ProgressDialog(this, getString(R.string.loading), true);
        attachListeners();

        TrackingFeature.getInstance().sendViewEvent(this, "ChangePassword");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_pwd_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the up arrow is acted on, yet false is returned for every item, including home, so
        // the item is still reported as not consumed.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent only receives touches no child view consumed, so tapping
        // empty space hides the error alert view if it is showing.
        View view = findViewById(R.id.error_alert_view);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Attach the required event listeners to the GUI elements.
     */
    private void attachListeners() {
        mConfirmPassword = (EditText) findViewById(R.id.chg_pwd_new_pwd__confirm_et);
        // Enter on the confirm field submits the form the same way the change button does.
        mConfirmPassword.setOnKeyListener(onKeyListener());
        // Each icon gets its own listener instance, but all of them flip the single
        // mShowPasswordViewState field, so the icons never drift out of step.
        findViewById(R.id.show_password_view_1).setOnClickListener(getShowPasswordToggleClick());
        findViewById(R.id.show_password_view_2).setOnClickListener(getShowPasswordToggleClick());
        findViewById(R.id.show_password_view_3).setOnClickListener(getShowPasswordToggleClick());
        findViewById(R.id.change_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processChangePasswordRequest();
            }
        });

    }

    private View.OnKeyListener onKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN means the key-up of the same press does not submit a
                // second time; returning true consumes the key so no other handler also acts on
                // it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Perform action on key press
                    processChangePasswordRequest();
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Toggles between showing and masking the text of all password fields.
     *
     * @return OnClickListener clickListener.
     */
    private View.OnClickListener getShowPasswordToggleClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the flag starts false, so the first tap sets it true and shows plain
                // text; the next tap sets it false and masks again.
                mShowPasswordViewState = !mShowPasswordViewState;
                showHidePasswordText(mShowPasswordViewState);
            }
        };
    }

    private void showHidePasswordText(boolean displaySelected) {
        EditText etOldPwd = (EditText) findViewById(R.id.chg_pwd_org_pwd_et);
        EditText etNewPwd = (EditText) findViewById(R.id.chg_pwd_new_pwd_et);
        EditText etConfirmPwd = (EditText) findViewById(R.id.chg_pwd_new_pwd__confirm_et);

        TransformationMethod method = selectTransformation(displaySelected);
        etOldPwd.setTransformationMethod(method);
        // setSelection with the current selection start puts the cursor back after the
        // transformation swap, collapsing any range selection to its start.
        etOldPwd.setSelection(etOldPwd.getSelectionStart());
        etNewPwd.setTransformationMethod(method);
        etNewPwd.setSelection(etNewPwd.getSelectionStart());
        etConfirmPwd.setTransformationMethod(method);
        etConfirmPwd.setSelection(etConfirmPwd.getSelectionStart());

        // Selected state is set on all three icons from the same value, so their look matches the
        // fields whichever icon was tapped.
        findViewById(R.id.show_password_view_1).setSelected(displaySelected);
        findViewById(R.id.show_password_view_2).setSelected(displaySelected);
        findViewById(R.id.show_password_view_3).setSelected(displaySelected);
    }

    private TransformationMethod selectTransformation(boolean displaySelected) {
        // True gives SingleLineTransformationMethod (plain text on one line), false gives
        // PasswordTransformationMethod (masked).
        return displaySelected ? SingleLineTransformationMethod.getInstance() :
                PasswordTransformationMethod.getInstance();
    }

    /**
     * Validates the input and, if valid, sends the change password request.
     * If successful, a confirmation is shown and the screen is closed, if not error will be displayed.
     */
    private void processChangePasswordRequest() {
        if (validateInput()) {
            EditText etOldPwd = (EditText) findViewById(R.id.chg_pwd_org_pwd_et);
            EditText etNewPwd = (EditText) findViewById(R.id.chg_pwd_new_pwd_et);
            // The confirmation text is not sent, because validateInput has already required it to
            // equal the new password.
            mController.processChangePassword(etOldPwd.getText().toString(),
                    etNewPwd.getText().toString(), updatePasswordResponse());
            mProgressDialog.show();
        }
    }

    /**
     * Validates the user provided input
     *
     * @return true if valid, else false.
     */
    private boolean validateInput() {
        EditText orgPwd = (EditText) findViewById(R.id.chg_pwd_org_pwd_et);
        EditText newPwd = (EditText) findViewById(R.id.chg_pwd_new_pwd_et);
        EditText confirmPwd = (EditText) findViewById(R.id.chg_pwd_new_pwd__confirm_et);
        // Every check runs even after an earlier one fails, so one submit can queue several
        // toasts; after the first check, a rule can only turn the result false, never back to
        // true.
        boolean validationResult = true;

        if (orgPwd.length() <= 0) {
            validationResult = false;
            showToastMessage(getString(R.string.login_pwd_field_error));
        } else {
            validationResult = true;
        }

        // Example: new and confirm both "abc123" (6 characters) fail here and again at the confirm
        // check, showing the same toast twice, yet they pass the equality check.
        if (newPwd.length() >= 8) {
            if (validationResult) {
                validationResult = true;
            }
        } else {
            validationResult = false;
            showToastMessage(getString(R.string.chgpwd_pwd_field_error));
        }

        if (confirmPwd.length() >= 8) {
            if (validationResult) {
                validationResult = true;
            }
        } else {
            validationResult = false;
            showToastMessage(getString(R.string.chgpwd_pwd_field_error));
        }

        if (!newPwd.getText().toString().equals(confirmPwd.getText().toString())) {
            validationResult = false;
            showToastMessage(getString(R.string.confirm_pwd_field_error));
        } else {
            if (validationResult) {
                validationResult = true;
            }
        }

        // Rejects a new password equal to the current one. Example: current, new and confirm all
        // "secret99" pass every earlier rule but fail here with error_chg_pwd.
        if (orgPwd.length() > 0 && newPwd.getText().toString().equals(confirmPwd.getText().toString())
                && newPwd.getText().toString().equals(orgPwd.getText().toString())) {
            validationResult = false;
            showToastMessage(getString(R.string.error_chg_pwd));
        } else {
            if (validationResult) {
                validationResult = true;
            }
        }

        return validationResult;
    }

    /**
     * Handles the password change response
     *
     * @return callback for the change password request.
     */
    private ICallback<String, String> updatePasswordResponse() {
        // Both branches post their work with runOnUiThread, so the dialog and snackbar are touched
        // from the main thread whatever thread invokes the callback.
        ICallback<String, String> updatePwdResponse = new ICallback<String, String>() {
            @Override
            public void success(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from dismissing is ignored so the confirmation still
                            // appears.
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // On Password changed successfully, show a confirmation
                        // and close the screen.
                        final CustomAlertDialog dialog = new CustomAlertDialog(ChangePasswordActivity.this,
                                getString(R.string.chgpwd_status_mgs));
                        // Back and outside touches cannot close the dialog, so its positive
                        // button, which also finishes the activity, is the only way out.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ChangePasswordActivity.this.finish();
                            }
                        });
                        dialog.showDialog();
                    }
                });
            }

            @Override
            public void failure(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // mConfirmPassword only serves as the anchor view for the snackbar; the
                        // failure text is shown as received.
                        Utils.showSnackBar(mConfirmPassword, result);
                    }
                });

            }
        };
        return updatePwdResponse;
    }

    private void showToastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Centered so validation messages appear mid-screen rather than at the default bottom
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
