/*
 * Sign-in screen hosted by LoginActivity that authenticates an email or mobile identity by
 * password, by one-time password, or through Google or Facebook. Input is checked locally first
 * and then handed to LoginActivityController, and each controller callback posts its UI work back
 * through runOnUiThread before touching the progress dialog or views. onCreateView must call
 * initExtraLoginValues before checkSession and before any login can finish, because the launch
 * extras it reads (origin screen, origin value, session-expired flag, mobile number) decide where
 * startRelevantViewAfterLogin sends the user. Successful logins also write static flags on
 * StartupActivity and on this class, which other screens read.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.AuthDetails;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.UserProfile;
import com.lorretia.features.StartupFeature;
import com.lorretia.notifications.PushMessage;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.activities.ResetPasswordActivity;
import com.lorretia.ui.activities.SaveCardsActivity;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.ui.activities.VerifyOtpActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

import java.util.Locale;
import java.util.Map;

public class SignInFragment extends Fragment
{

    /**
     * Extra keys read from the launching intent and forwarded unchanged to ResetPasswordActivity,
     * so the reset flow can route back to the same origin.
     */
    public final static String STARTED_FROM_CLASS_KEY = "started_from_class_key";
    public final static String STARTED_FROM_CLASS_VALUE = "started_from_class_value";
    /**
     * Set to true by startHomeActivity just before HomeActivity is launched. It is public static
     * so other screens can read it, and nothing in this class sets it back to false.
     */
    public static boolean IS_EMAIL_POPUP_REQUIRED = false;
    /**
     * Result code put on the host activity when a password, social or phone-attach login fails. It
     * is delivered only when that activity finishes, and the failure paths do not finish it.
     */
    private static final int RESULT_CODE_FAILURE = 2;
    /**
     * Static, so it outlives this fragment instance. initExtraLoginValues overwrites it on every
     * view creation and turns null into "", which keeps the equals chain in
     * startRelevantViewAfterLogin from dereferencing null.
     */
    private static String mClassStartedFor = "";
    /**
     * Static as well. Only initExtraLoginValues writes it, from the launching intent.
     */
    private static String mMobileNumber;
    /**
     * Name of the boolean launch extra that marks an expired session; a missing extra reads as
     * false.
     */
    private String mIsSessionExpiredKey = "mIsSessionExpired";
    private Activity mActivity;
    private EditText edtUser;
    private EditText edtPassword;
    private LoginActivityController mController;
    private ProductController mProductDetailController;
    private ProgressDialog mProgressDialog;
    private View mErrorView;
    private Button mSignInButton;
    private Button mGoogleLoginButton;
    private Button mOtpButton;
    private Button mFBLoginButton;
    private TextView mForgotPwdTv;
    private TextView mSignUpTv;
    /**
     * When true, checkSession logs the current user out as soon as the view is built, so the next
     * login starts from a signed-out state.
     */
    private boolean mIsSessionExpired = false;
    private String mClassStartedValue = "";

    private View.OnClickListener mSignUpClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((LoginActivity) mActivity).startSignUpFragment();

        }
    };

    /**
     * Forgot-password flow: validates the identity, shows the dialog and requests an OTP. Only a
     * "Success" status in mOtpResponseCallback goes on to open ResetPasswordActivity.
     */
    private View.OnClickListener mForgotPwdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (validateIdentityAndHandleIfInvalid(edtUser))
            {
                GtmTracking.getInstance().trackForgotPassword();
                mProgressDialog.setDialogMessage(getString(R.string.fetching_otp));
                mProgressDialog.show();
                String identity = edtUser.getText().toString();
                // A numeric identity is requested with 1 and any other identity with 2. The same
                // Validator test decides the branch in validateIdentityAndHandleIfInvalid.
                if (Validator.isIdentityNumeric(identity))
                {
                    mController.requestOtpResponse(identity, 1, mOtpResponseCallback);
                } else
                {
                    mController.requestOtpResponse(identity, 2, mOtpResponseCallback);
                }
            }
        }
    };

    /**
     * OTP callback for the forgot-password path. It shares its failure handler with
     * mLoginOtpResponseCallback and differs only in where a success leads.
     */
    private ICallback<GeneralRequestResponse, String> mOtpResponseCallback = new ICallback<GeneralRequestResponse, String>()
    {
        @Override public void success(GeneralRequestResponse generalRequestResponse)
        {
            fetchResponseOnSuccess(generalRequestResponse);
        }

        @Override public void failure(String errorMsg)
        {
            fetchResponseOnFailure(errorMsg);
        }
    };

    /**
     * OTP callback for the OTP-login path. On success it opens VerifyOtpActivity, whose result is
     * handled in onActivityResult.
     */
    private ICallback<GeneralRequestResponse, String> mLoginOtpResponseCallback = new ICallback<GeneralRequestResponse, String>()
    {
        @Override public void success(GeneralRequestResponse generalRequestResponse)
        {
            fetchOtpResponseOnSuccess(generalRequestResponse);
        }

        @Override public void failure(String errorMsg)
        {
            fetchResponseOnFailure(errorMsg);
        }
    };

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept so listeners can cast it to LoginActivity and post work to its UI thread. The casts
        // assume the host is always LoginActivity.
        mActivity = activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The screen view is tracked on every resume, not just once per creation.
        GtmTracking.getInstance().trackScreen("Login");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View rootView = layoutInflater.inflate(R.layout.sign_in, viewGroup, false);
        edtUser = (EditText) rootView.findViewById(R.id.edtUser);
        edtPassword = (EditText) rootView.findViewById(R.id.edtPass);
        mProgressDialog = new ProgressDialog(getActivity(), getString(R.string.login_sign_in_dialog_message), false);
        mErrorView = rootView.findViewById(R.id.error_alert_view);
        mSignInButton = (Button) rootView.findViewById(R.id.sign_in_button);
        mOtpButton = (Button) rootView.findViewById(R.id.otp_button);
        mSignUpTv = (TextView) rootView.findViewById(R.id.tv_sign_up);
        mForgotPwdTv = (TextView) rootView.findViewById(R.id.tv_login_forgot_pwd);
        mGoogleLoginButton = (Button) rootView.findViewById(R.id.sign_in_google);
        mFBLoginButton = (Button) rootView.findViewById(R.id.sign_in_facebook);
        // The boolean passed to setupToolbar is false only while StartupActivity still marks this
        // as a fresh install. The login success paths clear that flag.
        if(StartupActivity.IS_FRESH_APP_INSTALL)
            ((LoginActivity) mActivity).setupToolbar(getString(R.string.sign_in_label),false);
        else
            ((LoginActivity) mActivity).setupToolbar(getString(R.string.sign_in_label),true);
        // The controllers must exist before checkSession, which calls mController.logoutUser.
        mController = new LoginActivityController();
        mProductDetailController = new ProductController();
        // Must run before checkSession, since it sets mIsSessionExpired, and before
        // attachListeners, so no login can finish with origin fields left over from an earlier
        // launch.
        initExtraLoginValues();
        attachListeners(rootView);
        TrackingFeature.getInstance().sendViewEvent(getActivity(), "SignInView");
        checkSession();
        return rootView;
    }

    private void checkSession(){
        if(mIsSessionExpired){
            mController.logoutUser();
        }
    }

    private void attachListeners(View rootview)
    {
        // Lets the keyboard's Enter or a D-pad centre press on the password field submit the form,
        // the same as the sign-in button.
        edtPassword.setOnKeyListener(getOnKeyListener());
        mGoogleLoginButton.setOnClickListener(getGoogleServiceOnClickListener());
        mFBLoginButton.setOnClickListener(getFacebookServiceOnClickListener());
        mSignInButton.setOnClickListener(getSignInClickListener());
        mOtpButton.setOnClickListener(getOtpClickListener());
        mSignUpTv.setOnClickListener(mSignUpClickListener);
        mForgotPwdTv.setOnClickListener(mForgotPwdListener);
    }

    private View.OnClickListener getSignInClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                signInUser(edtUser, edtPassword);
            }
        };
    }

    private View.OnClickListener getOtpClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendOtp(edtUser);
            }
        };
    }

    /**
     * Validates the identity again and reads the field afresh. The reset screen therefore gets the
     * current text, which can differ from the identity the OTP was requested for if the field was
     * edited meanwhile.
     */
    private void startResetPasswordActivity()
    {
        if (validateIdentityAndHandleIfInvalid(edtUser))
        {
            /*Starting Reset Password Activity*/
            Intent resetIntent = new Intent(getActivity(), ResetPasswordActivity.class);
            resetIntent.putExtra("IDENTITY", edtUser.getText().toString());
            resetIntent.putExtra("MOBILE_NUMBER", mMobileNumber);
            resetIntent.putExtra(STARTED_FROM_CLASS_KEY, mClassStartedFor);
            resetIntent.putExtra(STARTED_FROM_CLASS_VALUE, mClassStartedValue);
            startActivity(resetIntent);
        }
    }

    /**
     * Started for result with request code 1011. A RESULT_OK coming back is treated in
     * onActivityResult as a completed login.
     */
    private void startVerifyActivity() {
        if (validateIdentityAndHandleIfInvalid(edtUser)) {
              /*Starting Verify Activity*/
            Intent resetIntent = new Intent(getActivity(), VerifyOtpActivity.class);
            resetIntent.putExtra("IDENTITY", edtUser.getText().toString());
            resetIntent.putExtra("TYPE", "OTP_LOGIN");
            startActivityForResult(resetIntent, 1011);
        }
    }
    /**
     * Only the exact status "Success" proceeds. Any other status just dismisses the dialog and
     * shows no message.
     */
    private void fetchResponseOnSuccess(final GeneralRequestResponse response)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                mProgressDialog.dismiss();
                if (response.getResponseStatus().equals("Success"))
                {
                    startResetPasswordActivity();
                }

            }
        });
    }

    private void fetchOtpResponseOnSuccess(final GeneralRequestResponse response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressDialog.dismiss();
                if (response.getResponseStatus().equals("Success")) {
                    startVerifyActivity();
                }
            }
        });
    }
    private void fetchResponseOnFailure(final String errorMsg)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                mProgressDialog.dismiss();
                Utils.showErrorToast(getActivity(), errorMsg);

            }
        });
    }

    /**
     * Shared end of the Google and Facebook flows. The error view is hidden and the dialog shown
     * here, because the provider listeners only set its message before the provider runs.
     */
    private void socialSignIn(AuthDetails authDetails)
    {
        mErrorView.setVisibility(View.GONE);
        mProgressDialog.setDialogMessage(getString(R.string.login_sign_in_dialog_message));
        mProgressDialog.show();
        mController.socialLogin(authDetails.getEmail(), authDetails.getIdentity(), authDetails.getName(), authDetails.getGender(), authDetails.getAuthServiceType(), getLoginCallBack(authDetails.getAuthServiceType()));
    }

    /**
     * Used by both password and social login. authServiceType is captured only so the tracking
     * calls can report which service was used.
     */
    private ICallback<UserProfile, String> getLoginCallBack(final AuthServiceType authServiceType)
    {
        return new ICallback<UserProfile, String>()
        {
            @Override
            public void success(final UserProfile userDetails)
            {
                // A mobile number handed to this screen is attached to the account first; that
                // request's callback then routes on.
                if (!TextUtils.isEmpty(mMobileNumber))
                {
                    addDefaultPhoneToMDM();
                    return;
                }
                // Without a pending mobile number the login finishes here. Routing runs first so
                // that any result set by startRelevantViewAfterLogin is in place before
                // mActivity.finish delivers it.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mController.setIsCartChanged(true);
                        startRelevantViewAfterLogin();
                        dismissProgressDialog();
                        GtmTracking.getInstance().trackLogin(authServiceType.name(), true);
                        TrackingFeature.getInstance().loginMoengage(userDetails.getUserId());
                        EventPublisher.getInstance().identity(userDetails);
                        EventPublisher.getInstance().loggedIn(userDetails, authServiceType.name());
                        // Clearing these static flags means that later screens and later sign-in
                        // screens no longer take the force-update or fresh-install paths. The
                        // stored "isAppLaunched" value records that a login has happened at least
                        // once.
                        StartupActivity.IS_FORCE_UPDATE = false;
                        StartupActivity.IS_FRESH_APP_INSTALL = false;
                        (new SharedPreferenceKeyValueTable(mActivity)).put("isAppLaunched", true);
                        // For origins that start another activity, finishing here removes the
                        // login screen from the back stack. For the result-only origins it returns
                        // RESULT_OK to the caller.
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void failure(final String failureMsg)
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The host is not finished here, so the user stays on the form to retry.
                        // RESULT_CODE_FAILURE reaches the caller only when the host later ends.
                        dismissProgressDialog();
                        GtmTracking.getInstance().trackLogin(authServiceType.name(), false);
                        Utils.showErrorToast(getActivity(), failureMsg);
                        mActivity.setResult(RESULT_CODE_FAILURE);
                    }
                });
            }
        };
    }

    /**
     * Reached only from a successful login when a non-empty mobile number came in the launch
     * extras. The callback receives its own service type constant but never uses it.
     */
    private void addDefaultPhoneToMDM()
    {
        mController.addDefaultPhoneNumber(mMobileNumber, getDefaultPhoneAddCallBack(AuthServiceType.HOMESHOP18));
    }

    /**
     * Repeats the success tail of getLoginCallBack (routing, dialog, static flags, finish) but
     * sends none of the login tracking or identity events.
     */
    private ICallback<UserProfile, String> getDefaultPhoneAddCallBack(final AuthServiceType authServiceType)
    {
        return new ICallback<UserProfile, String>()
        {
            @Override
            public void success(UserProfile userDetails)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mController.setIsCartChanged(true);
                        startRelevantViewAfterLogin();
                        dismissProgressDialog();
                        StartupActivity.IS_FORCE_UPDATE = false;
                        StartupActivity.IS_FRESH_APP_INSTALL = false;
                        (new SharedPreferenceKeyValueTable(mActivity)).put("isAppLaunched", true);
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void failure(final String failureMsg)
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        dismissProgressDialog();
                        Utils.showErrorToast(getActivity(), failureMsg);
                        mActivity.setResult(RESULT_CODE_FAILURE);
                    }
                });
            }
        };
    }

    /**
     * Picks the post-login destination from the launch origin, checked in order. A pending force
     * update wins over everything and goes home. For example, origin "Orders" with value "123"
     * opens OrdersActivity with extra_order_id "123", while any unmatched or empty origin also
     * goes home.
     */
    private void startRelevantViewAfterLogin()
    {
        if(StartupActivity.IS_FORCE_UPDATE)
            startHomeActivity();
        else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Profile.name()))
        {

            final Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(profileIntent);

        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Orders.name()))
        {

            Intent ordersIntent = new Intent(getActivity().getApplicationContext(), OrdersActivity.class);
            ordersIntent.putExtra("extra_order_id", mClassStartedValue);
            startActivity(ordersIntent);

        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Cart.name()))
        {

            // The Cart origin starts no new screen. It sets the controller's cart-refresh flag and
            // returns RESULT_OK, which the caller receives when the host finishes.
            mController.setRefershCart(true);
            getActivity().setResult(Activity.RESULT_OK);

        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART.name()))
        {

            // For ADD_TO_CART, the product and its id come from the host's own launch intent. They
            // are sent as a notify-me request with the now logged-in user's email and name.
            ProductItem productItem = (ProductItem) getActivity().getIntent().getSerializableExtra("product_item");
            String output = getActivity().getIntent().getStringExtra("productId");
            mProductDetailController.processNotifyMeRequest(productItem, output, getNotifyMeCallback(), mController.getEmailId(), mController.getUserName());

        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Saved_Cards.name()))
        {

            Intent cardsIntent = new Intent(getActivity(), SaveCardsActivity.class);
            startActivity(cardsIntent);

        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Product_Reviews.name()) || mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.PDP.name()) || mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART_QUICK_BUY.name()))
        {

            // These origins only need to know that login succeeded, so RESULT_OK is set and the
            // caller resumes.
            getActivity().setResult(Activity.RESULT_OK);
        } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.All_Reviews.name()))
        {
            getActivity().setResult(Activity.RESULT_OK);
        }

        else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Wish_List.name()))
        {
            // Wish_List opens HomeActivity with the start view named "wishListView", using the
            // same extra name that setHomeIntentExtras uses.
            Intent homeImtent = new Intent(getActivity(), HomeActivity.class);
            homeImtent.putExtra("home_start_view_name", "wishListView");
            startActivity(homeImtent);
        }
        else
        {
            startHomeActivity();
        }
    }

    /**
     * If the launch extras carry a non-empty "agent" and PushMessage parses notification
     * parameters, their "name" and "value" become the home start view. Otherwise the launch
     * intent's own start-view extras are copied. Both branches end in setDeepLinkingData, so a
     * deep link overrides either.
     */
    private void startHomeActivity()
    {
        Intent homeIntent = new Intent(getActivity(), HomeActivity.class);

        if (getActivity().getIntent().getExtras() != null &&
            !TextUtils.isEmpty(getActivity().getIntent().getExtras().getString("agent")))
        {
            Map<String, String> notificationParameters = PushMessage.getPushNotificationParameters(getActivity().getIntent());
            if (notificationParameters != null)
            {
                setHomeIntentExtrasForPushNotification(homeIntent, notificationParameters.get("name"), notificationParameters.get("value"));
            } else
            {
                setHomeIntentExtras(homeIntent);
            }
        } else
        {
            setHomeIntentExtras(homeIntent);
        }

        // Set before HomeActivity starts, so the flag is already true by the time the new screen
        // reads it.
        IS_EMAIL_POPUP_REQUIRED = true;
        startActivity(homeIntent);
        // The host finishes here. The login callbacks call finish again afterwards, and that
        // second call has no further effect.
        getActivity().finish();

    }

    /**
     * The start view is copied only when its name extra exists, and the value is copied along with
     * it even if it is null. Without extras the home intent carries no start view unless a deep
     * link adds one.
     */
    private void setHomeIntentExtras(Intent homeIntent)
    {
        if (getActivity().getIntent().getExtras() != null)
        {
            String key = getActivity().getIntent().getStringExtra("home_start_view_name");
            String value = getActivity().getIntent().getStringExtra("home_start_view_value");
            if (key != null)
            {
                homeIntent.putExtra("home_start_view_name", key);
                homeIntent.putExtra("home_start_view_value", value);
            }
        }

        setDeepLinkingData(homeIntent);
    }

    private void setHomeIntentExtrasForPushNotification(Intent homeIntent, String key, String value)
    {
        homeIntent.putExtra("home_start_view_name", key);
        homeIntent.putExtra("home_start_view_value", value);
        // Only the push path clears the task, so HomeActivity becomes the sole activity in it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setDeepLinkingData(homeIntent);
    }

    private void setDeepLinkingData(Intent homeIntent)
    {
        if (getActivity().getIntent().getData() != null)
        {
            homeIntent.putExtra("home_start_view_name", "deepLinkingView");
            homeIntent.putExtra("home_start_view_value", getActivity().getIntent().getDataString());
            StartupFeature.getInstance().setDeepLinkingView(true);
        }
    }

    private ICallback<ProductItem, ResponseError> getNotifyMeCallback()
    {
        return new ICallback<ProductItem, ResponseError>()
        {
            @Override public void failure(final ResponseError e)
            {
            }

            @Override
            public void success(ProductItem productItem)
            {

            }
        };
    }

    /**
     * The dialog message is set here, but the dialog is shown only when socialSignIn runs. On a
     * provider failure the dialog is dismissed and the error view shown, and the next attempt
     * hides it again.
     */
    private View.OnClickListener getGoogleServiceOnClickListener()
    {
        final Activity activity = getActivity();
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mErrorView.setVisibility(View.GONE);
                mProgressDialog.setDialogMessage(getString(R.string.sign_in_google));
                ((LoginActivity) mActivity).googleSignIn(new ICallback<AuthDetails, String>()
                {
                    @Override
                    public void success(final AuthDetails result)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                socialSignIn(result);
                            }
                        });
                    }

                    @Override
                    public void failure(final String errorMsg)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                mProgressDialog.dismiss();
                                mErrorView.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                });

            }
        };
    }

    private View.OnClickListener getFacebookServiceOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same sequence as the Google listener, except that the provider call goes through
                // fbSignIn.
                mErrorView.setVisibility(View.GONE);
                mProgressDialog.setDialogMessage(getString(R.string.sign_in_facebook));
                ((LoginActivity) mActivity).fbSignIn(new ICallback<AuthDetails, String>()
                {
                    @Override
                    public void success(final AuthDetails details)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                socialSignIn(details);
                            }
                        });
                    }

                    @Override
                    public void failure(final String errorMsg)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                mProgressDialog.dismiss();
                                mErrorView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        };
    }

    private View.OnKeyListener getOnKeyListener()
    {
        return new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so one key press submits once rather than again on
                // key-up. Returning true consumes the key, so the field does not also receive it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    signInUser(edtUser, edtPassword);
                    return true;
                }
                return false;
            }
        };
    }

    private void signInUser(EditText userName, EditText password)
    {
        if (validateIdentityAndHandleIfInvalid(userName) && validatePasswordAndHandleIfEmpty(password))
        {
            String userIdentity = userName.getText().toString().trim().toLowerCase(Locale.US);
            String userPassword = password.getText().toString();

            mProgressDialog.setDialogMessage(getString(R.string.login_sign_in_dialog_message));
            mProgressDialog.show();

            mController.loginUser(userIdentity, userPassword, getLoginCallBack(AuthServiceType.HOMESHOP18));
        }
    }

    private void sendOtp(EditText userName) {
        if (validateIdentityAndHandleIfInvalid(userName)) {
            String userIdentity = userName.getText().toString().trim().toLowerCase(Locale.US);
            // The type label follows the same numeric test used in validation. Both sending and
            // validating therefore use the same rule to decide between mobile and email.
            String identityType = Validator.isIdentityNumeric(userIdentity)?"MOBILE_NUMBER" : "EMAIL_ID";

            mProgressDialog.setDialogMessage("Sending OTP...");
            mProgressDialog.show();
            mController.sendLoginOtp(userIdentity,identityType, "OTP_LOGIN",mLoginOtpResponseCallback);
        }
    }

    /**
     * An empty field shows the blank-identity message. Numeric input must pass the mobile check,
     * and anything else must pass the email check. Problems are reported by toast, and
     * setError(null) only clears an error mark on a valid field.
     */
    private boolean validateIdentityAndHandleIfInvalid(EditText userName)
    {
        boolean isSignInDetailsValid;
        String userIdentity = userName.getText().toString();
        if (TextUtils.isEmpty(userIdentity))
        {
            Utils.showErrorToast(getActivity(), getString(R.string.forgot_blank_phone));
            isSignInDetailsValid = false;
        } else if (Validator.isIdentityNumeric(userIdentity))
        {
            if (Validator.isMobileValid(userIdentity))
            {
                userName.setError(null);
                isSignInDetailsValid = true;
            } else
            {
                Utils.showErrorToast(getActivity(), getString(R.string.login_mobile_field_error));
                isSignInDetailsValid = false;
            }
        } else
        {
            if (Validator.isEmailValid(userIdentity))
            {
                userName.setError(null);
                isSignInDetailsValid = true;
            } else
            {
                Utils.showErrorToast(getActivity(), getString(R.string.login_email_field_error));
                isSignInDetailsValid = false;
            }
        }
        return isSignInDetailsValid;
    }

    private boolean validatePasswordAndHandleIfEmpty(EditText password)
    {
        boolean isPasswordValid;
        // Checks only for emptiness; the password's length and content are left to the server.
        if (Validator.isFieldEmpty(password.getText().toString()))
        {
            isPasswordValid = false;
            Utils.showErrorToast(getActivity(), getString(R.string.login_pwd_field_error));
        } else
        {
            isPasswordValid = true;
        }

        return isPasswordValid;
    }

    /**
     * Reads all four launch extras in one place, and with no extras resets each one, so values
     * from a previous launch never carry over into the static fields. A missing session-expired
     * extra reads as false, and null origin fields become "".
     */
    private void initExtraLoginValues()
    {
        if (getActivity().getIntent().getExtras() != null)
        {
            mClassStartedFor = getActivity().getIntent().getExtras().getString(STARTED_FROM_CLASS_KEY);
            mClassStartedValue = getActivity().getIntent().getStringExtra(STARTED_FROM_CLASS_VALUE);
            mIsSessionExpired = getActivity().getIntent().getExtras().getBoolean(mIsSessionExpiredKey);
            mMobileNumber = getActivity().getIntent().getExtras().getString("MOBILE_NUMBER");
            if (mClassStartedFor == null)
            {
                mClassStartedFor = "";
            }
            if (mClassStartedValue == null)
            {
                mClassStartedValue = "";
            }
        } else
        {
            mMobileNumber = null;
            mClassStartedFor = "";
            mClassStartedValue = "";
            mIsSessionExpired = false;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Dismissed before the view goes away so the dialog does not outlive the window it was
        // shown from. The isShowing guard also makes calls safe when the dialog was never opened.
        dismissProgressDialog();
        super.onDestroyView();
    }

    private void dismissProgressDialog()
    {
        if (mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a RESULT_OK is acted on. A cancelled or failed verification leaves the user on the
        // form.
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // request code of the OTP verification started in startVerifyActivity
                case 1011:
                    // A verified OTP ends like a password login, with a cart-change flag, routing
                    // and finish. It sends no tracking events and leaves the StartupActivity flags
                    // untouched.
                    mController.setIsCartChanged(true);
                    startRelevantViewAfterLogin();
                    mActivity.finish();
            }
        }
    }
}
