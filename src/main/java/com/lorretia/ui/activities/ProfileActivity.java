/*
 * Shows the signed-in user's profile and sends taps on its edit icons to other screens. The
 * profile covers name, gender, email, phone, loyalty text and the default shipping and billing
 * addresses. Every onResume asks ProfileActivityController for the full user detail, and the
 * callback moves to the UI thread so setUserData can fill the views and store the profile and
 * billing address that later listeners read. Change password requests an OTP through
 * LoginActivityController and, on a "Success" status, opens ResetPasswordActivity with request
 * code 1006; onActivityResult turns an OK result for that code into a toast. Sign-out goes through
 * a confirmation dialog and a logout call whose callback closes the screen or reports the error.
 * Detail-fetch and logout failures end in onFailure, which checks the session and then opens an
 * error screen or shows a snackbar.
 */
package com.lorretia.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.address.AddAddressActivity;
import com.lorretia.address.AddressListActivity;
import com.lorretia.address.EditAddressActivity;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserProfile;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.InstaCouponController;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.LogUtil;
import com.lorretia.utils.SessionHelper;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

public class ProfileActivity extends AppCompatActivity {

    private static final String LOG_TAG = "ProfileActivity";
    private static final String TITLE = "Profile";
    /**
     * Created in onCreate; besides fetching details and logging out, it also holds the default
     * shipping address and the address to edit for the screens opened from here.
     */
    private ProfileActivityController mController;
    private TextView mUserFullName;
    private TextView mUserEmail;
    private TextView mUserPhoneNumber;
    private TextView mUserGender;
    private TextView mChangePassword;
    private TextView txtLoyal;
    /**
     * Used only for the OTP request that starts the change-password flow.
     */
    private LoginActivityController mLoginController;
    private ImageView mChangeUserDetail;
    private ImageView mChangeShippingAddress;
    private ImageView mChangeBillingAddress;
    private View mShippingAddressView;
    private View mBillingAddressView;
    private View mNoDefaultShippingAddressView;
    private View mNoDefaultBillingAddressView;
    /**
     * Built anew on each change-password tap and dismissed by the OTP result handlers on the UI
     * thread.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mMobileContainer, mEmailContainer;
    private RelativeLayout mLoyaltyContainer;
    /**
     * Rebuilt on every sign-out tap; positiveListener, negativeListener and mUserLogoutCallback
     * act on whichever instance was built last.
     */
    CustomAlertDialog mCustomAlertDialog;
    View mUserDetailView;
    /**
     * Set to the activity itself in initComponent and used as the Context for dialogs, intents and
     * session checks.
     */
    Context mContext;
    /**
     * Shake listening is registered in onResume and unregistered in onPause, so it runs only while
     * the screen is in the foreground; onDestroy releases the controller.
     */
    private InstaCouponController mInstaCouponController;
    /**
     * Null until the first successful detail fetch; the change-password listener checks for null,
     * and the sign-out listener then falls back to the controller's stored user id.
     */
    private UserProfile profileDetails;
    /**
     * The scroll view, kept as a plain View because it only anchors the error snackbars in
     * onFailure.
     */
    private View mView;
    /**
     * Loading indicator that stays visible until setUserData finishes or onFailure hides it.
     */
    private View mProgressBarAnimated;
    /**
     * Rewritten by setBillingAddress on every fetch; the billing listener hands it to the
     * controller when the user edits it.
     */
    private Address mDefaultBillingAddress;
    /**
     * True when the billing address has a non-empty id; it makes the billing icon open the edit
     * screen instead of the add screen.
     */
    private boolean mIsBillingAvailable;
    private MenuItem mProgressMenu;
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the dialog open with a progress message. mUserLogoutCallback dismisses it on
            // either outcome. Without a loaded profile the stored login user id is used.
            mCustomAlertDialog.setProgressBarText(mContext.getResources().getString(R.string.login_sign_out_dialog_message));
            mCustomAlertDialog.showProgressBar();
            mController.logoutUser(ProfileActivity.this, mUserLogoutCallback,
                    profileDetails != null ? profileDetails.getUserId() : mController.getUserId());
        }
    };
    /**
     * Only closes the confirmation; no logout request is sent.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomAlertDialog.dismiss();
        }
    };

    /**
     * Both controllers must exist before initComponent runs, because showHideChangePassword asks
     * mController whether to show the change-password button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mController = new ProfileActivityController();
        mLoginController = new LoginActivityController();

        // Views, listeners and mContext are set up on a fresh start and when restoring from saved
        // state.
        initComponent();
        TrackingFeature.getInstance().sendViewEvent(ProfileActivity.this, "MyProfileView");
        // Created after the views are set up; its shake listener is registered only later, in
        // onResume.
        mInstaCouponController = new InstaCouponController(this);
    }

    /**
     * Details are fetched on every resume, not only at creation, so edits made on the screens
     * opened from here appear when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen(TITLE);
        mController.getUserFullDetail(getUserDetailsCallback());
        mInstaCouponController.registerShakeListener();
    }

    @Override
    protected void onPause() {
        // Unregistered before the superclass pause, mirroring the registration in onResume.
        mInstaCouponController.unRegisterShakeListener();
        super.onPause();
    }

    /**
     * The up arrow closes this screen; the item is still passed to the superclass and its result
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setContentView must come before every findViewById. The toolbar is installed as the action
     * bar before its title and up arrow are set, then the views the fill methods write to are
     * cached and the listeners wired.
     */
    private void initComponent() {
        mContext = this;
        setContentView(R.layout.profile_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TITLE);
        mView = (ScrollView) findViewById(R.id.sv_profile_page);
        mUserDetailView = findViewById(R.id.profile_user_details);
        mNoDefaultShippingAddressView = findViewById(R.id.shipping_address_no_default_view);
        mNoDefaultBillingAddressView = findViewById(R.id.billing_address_no_default_view);
        mShippingAddressView = findViewById(R.id.shipping_address_view);
        mBillingAddressView = findViewById(R.id.billing_address_view);
        mMobileContainer = (LinearLayout) findViewById(R.id.mobile_number_container);
        mEmailContainer = (LinearLayout) findViewById(R.id.email_id_container);
        // Name and gender are looked up inside the user-details block; the other views come from
        // the whole layout.
        mUserFullName = ((TextView) mUserDetailView
                .findViewById(R.id.profile_user_full_name));
        mUserEmail = ((TextView) findViewById(R.id.email_id_tv));
        mUserPhoneNumber = ((TextView) findViewById(R.id.mobile_number_tv));
        mUserGender = ((TextView) mUserDetailView
                .findViewById(R.id.profile_user_gender));
        mChangePassword = ((TextView) findViewById(R.id.profile_chg_pwd_bt));
        mChangeUserDetail = ((ImageView) findViewById(R.id.profile_edit_image_icon));
        mChangeShippingAddress = ((ImageView) findViewById(R.id.shipping_edit_image_icon));
        mChangeBillingAddress = ((ImageView) findViewById(R.id.billing_change_add_image_icon));
        mLoyaltyContainer = (RelativeLayout) findViewById(R.id.loaylity_container);
        txtLoyal = (TextView) findViewById(R.id.txtLoyal);
        // The loading text is set once here; the indicator itself is hidden only when data or an
        // error arrives.
        mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
        ((TextView) findViewById(R.id.progress_bar_animated_text)).setText(getString(R.string.loading_profile_details));
        setClickEvents();
        showHideChangePassword();
    }

    /**
     * The edit icons and the no-address icons share the shipping and billing listeners, so a tap
     * behaves the same whether or not a default address exists.
     */
    private void setClickEvents() {
        mChangeUserDetail.setOnClickListener(mUserDetailOnClickListener);
        mChangeShippingAddress.setClickable(true);
        mChangeShippingAddress.setOnClickListener(mShippingAddressClickListener);
        mChangeBillingAddress.setClickable(true);
        mChangeBillingAddress.setOnClickListener(mBillingAddressClickListener);
        mChangePassword.setOnClickListener(changePwdClickListener);
        findViewById(R.id.shipping_no_address_edit_icon)
                .setOnClickListener(mShippingAddressClickListener);
        findViewById(R.id.billing_no_add_change_icon).setOnClickListener(mBillingAddressClickListener);
        findViewById(R.id.mobile_number_edit_icon).setOnClickListener(mPhoneClickListener);
        findViewById(R.id.email_id_edit_icon).setOnClickListener(mEmailIdClickListener);
        // Each tap builds a fresh confirmation dialog; Yes runs positiveListener and No runs
        // negativeListener.
        findViewById(R.id.profile_sign_out_bt).setOnClickListener(v -> {
            mCustomAlertDialog = new CustomAlertDialog(mContext, getString(R.string.sign_out_confirm_message));
            mCustomAlertDialog.setPositiveButtonText(getString(R.string.yes));
            mCustomAlertDialog.setPositiveButtonListener(positiveListener);
            mCustomAlertDialog.setNegativeButtonText(getString(R.string.no));
            mCustomAlertDialog.setNegativeButtonListener(negativeListener);
            mCustomAlertDialog.showDialog();
        });

    }

    /**
     * The controller decides visibility; when the button is shown, setClickEvents registers the
     * listeners again.
     */
    private void showHideChangePassword() {
        if (mController.showChangePassword()) {
            mChangePassword.setVisibility(View.VISIBLE);
            setClickEvents();
        } else {
            mChangePassword.setVisibility(View.GONE);
        }
    }

    /**
     * The identity is the phone number if present, otherwise the email.
     */
    private View.OnClickListener changePwdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is shown before the request and dismissed in the OTP success or failure
            // handlers, or at once when no profile is loaded.
            mProgressDialog = new ProgressDialog(ProfileActivity.this, getString(R.string.login_sign_in_dialog_message), false);
            mProgressDialog.setDialogMessage(getString(R.string.fetching_otp));
            mProgressDialog.show();

            String identity = "";
            if (profileDetails != null) {
                if (!TextUtils.isEmpty(profileDetails.getPhoneNumber())) {
                    identity = profileDetails.getPhoneNumber();
                } else if (!TextUtils.isEmpty(profileDetails.getEmailId())) {
                    identity = profileDetails.getEmailId();
                }
                // An identity the validator reports as numeric is sent with 1, anything else with
                // 2.
                if (Validator.isIdentityNumeric(identity)) {
                    mLoginController.requestOtpResponse(identity, 1, mOtpResponseCallback);
                } else {
                    mLoginController.requestOtpResponse(identity, 2, mOtpResponseCallback);
                }
            } else {
                mProgressDialog.dismiss();
            }
        }
    };
    /**
     * Both outcomes go to helpers that post their work to the UI thread before they touch the
     * progress dialog.
     */
    private ICallback<GeneralRequestResponse, String> mOtpResponseCallback = new ICallback<GeneralRequestResponse, String>() {
        @Override
        public void success(GeneralRequestResponse result) {
            fetchResponseOnSuccess(result);
        }

        @Override
        public void failure(String error) {
            fetchResponseOnFailure(error);
        }
    };

    /**
     * Only an exact, case-sensitive "Success" status opens the reset screen; any other status just
     * closes the dialog without a message.
     */
    private void fetchResponseOnSuccess(final GeneralRequestResponse response) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (response.getResponseStatus().equals("Success")) {
                    startResetPasswordActivity();
                }
            }
        });
    }

    /**
     * The error string is shown as a toast exactly as the controller delivered it.
     */
    private void fetchResponseOnFailure(final String error) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                Utils.showErrorToast(ProfileActivity.this, error);
            }
        });

    }

    /**
     * Recomputes the identity with the same phone-then-email rule as the click listener.
     * profileDetails is non-null here because the OTP request is only sent when it is set.
     */
    private void startResetPasswordActivity() {
        String identity = "";
        if (!TextUtils.isEmpty(profileDetails.getPhoneNumber())) {
            identity = profileDetails.getPhoneNumber();
        } else if (!TextUtils.isEmpty(profileDetails.getEmailId())) {
            identity = profileDetails.getEmailId();
        }

        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("IDENTITY", identity);
        intent.putExtra("ISCHANGE", true);
        // Request code 1006 has to match the check in onActivityResult.
        startActivityForResult(intent, 1006);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1006 shows the toast; cancelled results and other request
        // codes are ignored here.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            Utils.showErrorToast(getBaseContext(), "Password Changed Successfully.");
        }
    }

    private View.OnClickListener mUserDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(ProfileActivity.this,
                    EditProfileActivity.class));
        }
    };
    /**
     * Phone and email edits both open UpdatePhoneEmailActivity; the boolean extra picks the mode,
     * true here and false in the email listener.
     */
    private View.OnClickListener mPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(ProfileActivity.this, UpdatePhoneEmailActivity.class);
            mIntent.putExtra("UPDATE PHONE EMAIL KEY", true);
            startActivity(mIntent);
        }
    };
    private View.OnClickListener mEmailIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(ProfileActivity.this, UpdatePhoneEmailActivity.class);
            mIntent.putExtra("UPDATE PHONE EMAIL KEY", false);
            startActivity(mIntent);
        }
    };
    /**
     * Shipping always opens the address list, whether or not a default shipping address exists.
     */
    private View.OnClickListener mShippingAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GtmTracking.getInstance().logEvent("editAddressClicks");
            startActivity(new Intent(ProfileActivity.this,
                    AddressListActivity.class));
        }
    };
    /**
     * With an existing billing address, that address is stored in the controller before
     * EditAddressActivity starts; otherwise AddAddressActivity opens. Both intents carry
     * billing_address set to true.
     */
    private View.OnClickListener mBillingAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GtmTracking.getInstance().logEvent("editAddressClicks");
            Intent mIntent;
            if (mIsBillingAvailable) {
                mController.setEditAddress(mDefaultBillingAddress);
                mIntent = new Intent(ProfileActivity.this, EditAddressActivity.class);
            } else {
                mIntent = new Intent(ProfileActivity.this, AddAddressActivity.class);
            }
            mIntent.putExtra("billing_address", true);
            startActivity(mIntent);
        }
    };

    /**
     * Returns a new callback on each call. On success the result is copied into a final local, and
     * setUserData is posted to the UI thread.
     */
    public ICallback<UserFullDetail, ResponseError> getUserDetailsCallback() {
        return new ICallback<UserFullDetail, ResponseError>() {
            @Override
            public void success(UserFullDetail result) {
                final UserFullDetail detail = result;
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUserData(detail);
                    }
                });
            }

            @Override
            public void failure(final ResponseError result) {
                ProfileActivity.this.runOnUiThread(() -> {
                    // A message equal to the SERVER_ERROR status name sends the user to
                    // LoginActivity and closes this screen; every other error hides the details
                    // block and goes through onFailure.
                    if (result.getErrorMessage().equals(BaseEntity.Status.SERVER_ERROR.name())) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (null != mUserDetailView) {
                            mUserDetailView.setVisibility(View.GONE);
                        }
                        onFailure(result);
                    }
                });
            }
        };
    }

    /**
     * Any exception thrown while filling the views, for example from a null address block, is
     * logged and the remaining steps are skipped, so the loading indicator stays visible.
     */
    final void setUserData(UserFullDetail detail) {
        try {
            profileDetails = detail.getUserProfileDetails();
            mUserFullName.setText(profileDetails.getUserFullNameWithTitle());
            if (!TextUtils.isEmpty(profileDetails.getEmailId())) {
                mUserEmail.setText(profileDetails.getEmailId());
            } else {
                mUserEmail.setText(getString(R.string.email_id_no_default));
            }
            if (!TextUtils.isEmpty(profileDetails.getPhoneNumber())) {
                mUserPhoneNumber.setText(profileDetails.getPhoneNumber());
            } else {
                mUserPhoneNumber.setText(getString(R.string.mobile_number_no_default));
            }

            setGender(profileDetails);
            setShippingAddress(detail.getUserAddressDetails());
            // The default shipping address is also stored in the controller, apart from being
            // displayed.
            mController.setShippingAddress(detail.getUserAddressDetails().getDefaultShippingAddress());
            setBillingAddress(detail.getUserAddressDetails().getUserBillingAddressDetail());
            mUserDetailView.setVisibility(View.VISIBLE);
            mProgressBarAnimated.setVisibility(View.GONE);
            // Both containers follow the same controller flag: shown when editing is allowed,
            // hidden otherwise.
            mMobileContainer.setVisibility((mController.getEditAllowed()) ? View.VISIBLE : View.GONE);
            mEmailContainer.setVisibility((!mController.getEditAllowed()) ? View.GONE : View.VISIBLE);
            setLoyaltyText(profileDetails);
        } catch (Exception e) {
            LogUtil.getInstance().logE(LOG_TAG, "Catch exception while Setting User's Data", e);
        }
    }

    /**
     * Null or empty loyalty text hides the container. Otherwise " read more" is appended, and with
     * text "Gold" (length 4) the string "Gold read more" gets a clickable span from 5 to 14 that
     * opens GoldActivity.
     */
    private void setLoyaltyText(UserProfile mProfileDetails) {
        if (mProfileDetails.getLoyaltyText() != null && mProfileDetails.getLoyaltyText().length() > 0) {
            mLoyaltyContainer.setVisibility(View.VISIBLE);
            // span covers the "read more" suffix appended after the loyalty text
            int start = mProfileDetails.getLoyaltyText().length() + 1;
            int end = mProfileDetails.getLoyaltyText().length() + 10;
            SpannableString ss = new SpannableString(mProfileDetails.getLoyaltyText() + " read more");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(widget.getContext(), GoldActivity.class));
                }
            };
            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight removes the colour flash when the link is tapped, and
            // LinkMovementMethod is what lets the span receive the click.
            txtLoyal.setHighlightColor(Color.TRANSPARENT);
            txtLoyal.setText(ss);
            txtLoyal.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        mLoyaltyContainer.setVisibility(View.GONE);

    }

    /**
     * Any profile that does not report male is shown as female; the label is made visible only
     * after its text is set.
     */
    private void setGender(UserProfile profileDetails) {
        if (profileDetails.isMale()) {
            mUserGender.setText(getResources().getString(R.string.gender_male));
        } else {
            mUserGender.setText(getResources().getString(R.string.gender_female));
        }
        mUserGender.setVisibility(View.VISIBLE);
    }

    /**
     * The session is checked first with the raw error message, then the loading indicator is
     * hidden. The ERROR_CALL_PAGE code opens ErrorActivity; any other error is converted by
     * UiHelper and shown as a snackbar on the scroll view.
     */
    public void onFailure(ResponseError result) {
        SessionHelper.validateSession(mContext, result.getErrorMessage());
        mProgressBarAnimated.setVisibility(View.GONE);
        if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
        } else {
            Utils.showSnackBar(mView, UiHelper
                    .convertEntityStatusCodeToMsg(result
                            .getErrorMessage()));
        }
    }

    /**
     * A name that is blank after trimming counts as no default shipping address, and the
     * placeholder view is shown instead of the details.
     */
    private void setShippingAddress(UserAddressDetails userAddressDetails) {
        Address mDefaultAddress = userAddressDetails.getDefaultShippingAddress();
        if (mDefaultAddress.getUserFullNameWithTitle().trim().equals("")) {
            mNoDefaultShippingAddressView.setVisibility(View.VISIBLE);
            mShippingAddressView.setVisibility(View.GONE);
        } else {
            mNoDefaultShippingAddressView.setVisibility(View.GONE);
            mShippingAddressView.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.shipping_address_name))
                    .setText(mDefaultAddress.getUserFullNameWithTitle());

            ((TextView) findViewById(R.id.shipping_address_email)).setText(
                    mDefaultAddress.getEmailId());

            ((TextView) findViewById(R.id.shipping_address_mobile)).setText(
                    mDefaultAddress.getMobile());

            ((TextView) findViewById(R.id.shipping_address_line1)).setText(
                    mDefaultAddress.getAddressLine1());

            ((TextView) findViewById(R.id.shipping_address_line2)).setText(
                    mDefaultAddress.getAddressLine2());
        }

        // When the layout contains the shipping address layout, its minimum width is set to half
        // the screen width.
        if (findViewById(R.id.shipping_address_layout) != null) {
            findViewById(R.id.shipping_address_layout).setMinimumWidth(getWidth());
        }

    }

    /**
     * Returns half the display width in pixels; a display 1080 pixels wide gives 540.
     */
    @SuppressLint("NewApi")
    private int getWidth() {
        final Display display = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        return mPoint.x / 2;
    }

    /**
     * Stores the address for the billing listener. Note that availability is decided by the
     * address id, while the choice between placeholder and details is decided by the name.
     */
    private void setBillingAddress(Address billingAddress) {
        mDefaultBillingAddress = billingAddress;
        mIsBillingAvailable = isBillingAddressAvailable(mDefaultBillingAddress.getAddressId());
        if (mDefaultBillingAddress.getUserFullNameWithTitle().trim().equals("")) {
            mNoDefaultBillingAddressView.setVisibility(View.VISIBLE);
            mBillingAddressView.setVisibility(View.GONE);
        } else {
            mBillingAddressView.setVisibility(View.VISIBLE);
            mNoDefaultBillingAddressView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.billing_address_name))
                    .setText(mDefaultBillingAddress.getUserFullNameWithTitle());
            ((TextView) findViewById(R.id.billing_address_email)).setText(
                    mDefaultBillingAddress.getEmailId());
            ((TextView) findViewById(R.id.billing_address_mobile)).setText(
                    mDefaultBillingAddress.getMobile());
            ((TextView) findViewById(R.id.billing_address_line1)).setText(
                    mDefaultBillingAddress.getAddressLine1());
            ((TextView) findViewById(R.id.billing_address_line2)).setText(
                    mDefaultBillingAddress.getAddressLine2());
        }
    }

    /**
     * Available means the validator finds the id non-empty.
     */
    private boolean isBillingAddressAvailable(String addressId) {
        return !Validator.isFieldEmpty(addressId);
    }

    /**
     * Success closes the dialog, records the logout with both trackers and closes the screen;
     * failure closes the dialog and reports the error through onFailure.
     */
    private ICallback<String, ResponseError> mUserLogoutCallback = new ICallback<String, ResponseError>() {
        @Override
        public void success(String result) {
            ProfileActivity.this.runOnUiThread(() -> {
                mCustomAlertDialog.dismiss();
                mCustomAlertDialog.hideProgressBar();
                GtmTracking.getInstance().trackLogout();
                TrackingFeature.getInstance().logoutMoengage();
                finish();
            });
        }

        @Override
        public void failure(ResponseError result) {
            ProfileActivity.this.runOnUiThread(() -> {
                mCustomAlertDialog.hideProgressBar();
                mCustomAlertDialog.dismiss();
                onFailure(result);
            });
        }
    };

    /**
     * Releases the coupon controller after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstaCouponController.onDestroy();
    }
}
