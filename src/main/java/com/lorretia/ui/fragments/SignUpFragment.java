/*
 * Runs the sign-up form inside the login screen. It validates a mobile number, an optional email
 * and an optional password, then asks the controller to send a sign-up OTP. On a "Success" answer
 * it opens the OTP verification screen with request code 1012. When that screen returns OK, the
 * user is routed by the launch origin, which initExtraLoginValues read from the host intent into
 * fields during onCreateView. Network callbacks are moved to the UI thread with runOnUiThread
 * before they touch the dialog or start screens.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.StartupFeature;
import com.lorretia.notifications.PushMessage;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.activities.SaveCardsActivity;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.ui.activities.VerifyOtpActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

import java.util.Map;

/**
 * Must be hosted by LoginActivity, because onCreateView casts the attached activity to it to set
 * the toolbar.
 */
public class SignUpFragment extends Fragment {

   private EditText edtMobile, edtEmail;
   private TextInputEditText edtPass;
   private TextInputLayout txtPass;
   private Button btnSignUp;
   private CheckedTextView chkPass;
   private ProgressDialog mProgressDialog;
   private LoginActivityController mController;
   private ProductController mProductDetailController;
   private boolean mShowPasswordViewState;
   /**
    * Extra keys read from the host activity's launching intent; the first names the screen that
    * sent the user to log in, the second carries a value for that screen.
    */
   public static final String STARTED_FROM_CLASS_KEY = "started_from_class_key";
   public static final String STARTED_FROM_CLASS_VALUE = "started_from_class_value";
   /**
    * Static, so one value is shared by every instance of this fragment; initExtraLoginValues
    * overwrites it each time a view is created.
    */
   private static String mClassStartedFor = "";
   private String mClassStartedValue = "";
   /**
    * Set in onAttach, which runs before onCreateView, so the toolbar cast, the UI-thread posting
    * and finish can rely on it.
    */
   private Activity mActivity;

   private boolean mIsSessionExpired = false;
   /**
    * Name of the boolean extra that marks an expired session.
    */
   private String mIsSessionExpiredKey = "mIsSessionExpired";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      mActivity = activity;
   }

   @Override
   public void onResume() {
      super.onResume();
      GtmTracking.getInstance().trackScreen("Signup");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.sign_up, container, false);
      mProgressDialog = new ProgressDialog(getActivity(), getString(R.string.login_sign_up_dialog_message), false);
      edtMobile = (EditText) view.findViewById(R.id.edtMobile);
      edtEmail = (EditText) view.findViewById(R.id.edtEmail);
      edtPass = (TextInputEditText) view.findViewById(R.id.edtPass);
      txtPass = (TextInputLayout) view.findViewById(R.id.txtPass);
      chkPass = (CheckedTextView) view.findViewById(R.id.chkPass);
      btnSignUp = (Button) view.findViewById(R.id.btnSubmit);
      mController = new LoginActivityController();
      mProductDetailController = new ProductController();
      // initExtraLoginValues must run before checkSession, since it is what sets mIsSessionExpired
      // from the intent.
      attachListeners(view);
      initExtraLoginValues();
      checkSession();
      ((LoginActivity) mActivity).setupToolbar(getString(R.string.sign_up_label), true);
      return view;
   }

   /**
    * Logs the user out when the session has expired.
    **/
   private void checkSession() {
      // True only when the launching intent carried the expired-session extra as true; getBoolean
      // yields false when the key is absent.
      if (mIsSessionExpired) {
         mController.logoutUser();
      }
   }

   private void initExtraLoginValues() {
      // With no extras, all three values are reset, so an origin kept in the static field from an
      // earlier instance does not carry over.
      if (getActivity().getIntent().getExtras() != null) {
         mClassStartedFor = getActivity().getIntent().getExtras().getString(STARTED_FROM_CLASS_KEY);
         mClassStartedValue = getActivity().getIntent().getStringExtra(STARTED_FROM_CLASS_VALUE);
         mIsSessionExpired = getActivity().getIntent().getExtras().getBoolean(mIsSessionExpiredKey);
         // getString returns null for a missing key; turning it into "" lets the routing code call
         // equals without null checks.
         if (mClassStartedFor == null) {
            mClassStartedFor = "";
         }
         if (mClassStartedValue == null) {
            mClassStartedValue = "";
         }
      } else {
         mClassStartedFor = "";
         mClassStartedValue = "";
         mIsSessionExpired = false;
      }
   }

   private void attachListeners(View view) {
      btnSignUp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // No OTP request is sent unless every validation rule passes.
            if (validate()) {
               sendOtp();
            }
         }
      });
      chkPass.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The handler toggles the check itself. That checked state also decides whether the
            // password is validated and whether it is sent to the verify screen.
            chkPass.toggle();
            txtPass.setVisibility(chkPass.isChecked() ? View.VISIBLE : View.GONE);
         }
      });
   }

   /**
    * Stops at the first failing rule and shows one toast for it. The mobile number is trimmed
    * before checking. The email is checked only when something was typed. The password is checked
    * only while the box is ticked and must have at least 8 characters: "abc12345" passes,
    * "abc1234" fails.
    */
   private boolean validate() {
      if ((!Validator.isMobileValid(edtMobile.getText().toString().trim()))) {
         Utils.showErrorToast(getActivity(), getString(R.string.login_mobile_field_error));
         return false;
      }
      if (edtEmail.getText().length() > 0) {
         if ((!Validator.isEmailValid(edtEmail.getText().toString()))) {
            Utils.showErrorToast(getActivity(), getString(R.string.login_email_field_error));
            return false;
         }
      }
      if (chkPass.isChecked()) {
         if (TextUtils.isEmpty(edtPass.getText().toString())) {
            Utils.showErrorToast(getActivity(), getResources().getString(R.string.passwords_empty));
            return false;
         }

         if (edtPass.getText().toString().length() < 8) {
            Utils.showErrorToast(getActivity(), getResources().getString(R.string.chgpwd_pwd_field_error));
            return false;
         }
      }
      return true;
   }

   private void sendOtp() {
      String mobile = edtMobile.getText().toString();

      mProgressDialog.setDialogMessage(getString(R.string.login_sign_up_dialog_message));
      mProgressDialog.show();
      // "SIGNUP_OTP" is the same type later passed as the TYPE extra to the verify screen; the
      // reply arrives through mOtpResponseCallback.
      mController.sendSignUpOtp(mobile, "SIGNUP_OTP", edtEmail.getText().toString(), mOtpResponseCallback);
   }

   /**
    * Both branches only forward to methods that repost to the UI thread, so the controller may
    * call back from any thread.
    */
   private ICallback<GeneralRequestResponse, String> mOtpResponseCallback = new ICallback<GeneralRequestResponse, String>() {
      @Override
      public void success(GeneralRequestResponse response) {
         fetchResponseOnSuccess(response);
      }

      @Override
      public void failure(String errorMessage) {
         fetchResponseOnFailure(errorMessage);
      }
   };

   private void fetchResponseOnSuccess(final GeneralRequestResponse response) {
      mActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // Dismissed first so the dialog closes whatever the status turns out to be.
            dismissProgressDialog();
            // The status must equal "Success" exactly. Any other status only closes the dialog,
            // with no message and no navigation. A form left before the answer opens nothing.
            if (response.getResponseStatus().equals("Success") && isAdded()) {
               startVerifyActivity();
            }
         }
      });
   }

   private void fetchResponseOnFailure(final String errorMsg) {
      mActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            dismissProgressDialog();
            // Shows the callback's message as given, with no local wording.
            Utils.showErrorToast(mActivity, errorMsg);
         }
      });
   }

   /**
    * Fields are read when the success reply arrives, so the values passed on are whatever the form
    * holds at that moment.
    */
   private void startVerifyActivity() {
      Intent intent = new Intent(getActivity(), VerifyOtpActivity.class);
      String identity = edtMobile.getText().toString();
      String email = edtEmail.getText().toString();
      // An unticked box sends an empty password, even if text was left in the hidden field.
      String pass = chkPass.isChecked() ? edtPass.getText().toString() : "";
      intent.putExtra("IDENTITY", identity);
      intent.putExtra("EMAIL", email);
      intent.putExtra("PASS", pass);
      intent.putExtra("TYPE", "SIGNUP_OTP");
      // 1012 must match the request code checked in onActivityResult, or the post-verification
      // routing never runs.
      startActivityForResult(intent, 1012);
   }

   private void dismissProgressDialog() {
      // The null and isShowing checks let both callbacks call this whether or not the dialog is
      // still up.
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
         mProgressDialog.dismiss();
      }
   }

   private View.OnClickListener getShowPasswordToggleClick() {
      return new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mShowPasswordViewState = !mShowPasswordViewState;
            showHidePasswordText(mShowPasswordViewState);
         }
      };
   }

   private TransformationMethod selectTransformation(boolean mShowPasswordViewState) {
      // A true state shows plain text through the single-line transformation; false masks it with
      // the password transformation.
      return mShowPasswordViewState ? SingleLineTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
   }

   private void showHidePasswordText(boolean isShowPasswordTransformation) {
   }

   private void startRelevantViewAfterLogin() {
      // A pending force update wins over any launch origin and always goes home.
      if (StartupActivity.IS_FORCE_UPDATE) {
         startHomeActivity();
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Profile.name())) {
         startActivity(new Intent(getActivity(), ProfileActivity.class));
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Orders.name())) {
         Intent intent = new Intent(getActivity().getApplicationContext(), OrdersActivity.class);
         intent.putExtra("extra_order_id", mClassStartedValue);
         startActivity(intent);
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Cart.name())) {
         // The cart, review and PDP origins only set RESULT_OK, so the screen that launched login
         // handles the result once the host finishes.
         mController.setRefershCart(true);
         getActivity().setResult(Activity.RESULT_OK);
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART.name())) {
         // The product and its id are read from the host's launching intent and sent as a
         // notify-me request, using the email and user name the controller holds.
         ProductItem item = (ProductItem) getActivity().getIntent().getSerializableExtra("product_item");
         String productId = getActivity().getIntent().getStringExtra("productId");
         mProductDetailController.processNotifyMeRequest(item, productId, getNotifyMeCallback(), mController.getEmailId(), mController.getUserName());
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Saved_Cards.name())) {
         startActivity(new Intent(getActivity(), SaveCardsActivity.class));
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Product_Reviews.name()) ||
         mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.PDP.name()) ||
         mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART_QUICK_BUY.name())) {
         getActivity().setResult(Activity.RESULT_OK);
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.All_Reviews.name())) {
         getActivity().setResult(Activity.RESULT_OK);
      } else if (mClassStartedFor.equals(LoginActivity.STARTED_FROM_CLASS_VALUES.Wish_List.name())) {
         Intent intent = new Intent(getActivity(), HomeActivity.class);
         intent.putExtra("home_start_view_name", "wishListView");
         startActivity(intent);
      } else {
         startHomeActivity();
      }
   }

   private void startHomeActivity() {
      Intent intent = new Intent(getActivity(), HomeActivity.class);

      // A non-empty "agent" extra marks a launch from a push notification, whose name and value
      // pairs then choose the home start view. When the parse yields null, the ordinary extras are
      // used instead.
      if ((getActivity().getIntent().getExtras() != null &&
         !TextUtils.isEmpty(getActivity().getIntent().getExtras().getString("agent")))) {

         Map<String, String> data = PushMessage.getPushNotificationParameters(getActivity().getIntent());

         if (data != null) {
            setHomeIntentExtrasForPushNotification(intent, data.get("name"), data.get("value"));
         } else {
            setHomeIntentExtras(intent);
         }
      } else {
         setHomeIntentExtras(intent);
      }

      startActivity(intent);
      // The login host is finished so that back does not return to the form.
      getActivity().finish();
   }

   private void setHomeIntentExtras(Intent intent) {
      // The start view is copied forward only when a name is present; the value can still be null.
      if (getActivity().getIntent().getExtras() != null) {
         String name = getActivity().getIntent().getStringExtra("home_start_view_name");
         String value = getActivity().getIntent().getStringExtra("home_start_view_value");
         if (name != null) {
            intent.putExtra("home_start_view_name", name);
            intent.putExtra("home_start_view_value", value);
         }
      }
      setDeepLinkingData(intent);
   }

   private void setHomeIntentExtrasForPushNotification(Intent intent, String name, String value) {
      intent.putExtra("home_start_view_name", name);
      intent.putExtra("home_start_view_value", value);
      // These flags start home as the root of a new task, clearing any existing task stack.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      setDeepLinkingData(intent);

   }

   /**
    * Runs last in both extras paths, so deep-link data overrides any name and value set before it.
    * The full data string becomes home_start_view_value.
    */
   private void setDeepLinkingData(Intent intent) {
      if (getActivity().getIntent().getData() != null) {
         intent.putExtra("home_start_view_name", "deepLinkingView");
         intent.putExtra("home_start_view_value", getActivity().getIntent().getDataString());
         StartupFeature.getInstance().setDeepLinkingView(true);
      }
   }

   private ICallback<ProductItem, ResponseError> getNotifyMeCallback() {
      // Both results are ignored; the request has no visible outcome here.
      return new ICallback<ProductItem, ResponseError>() {
         @Override
         public void success(final ProductItem response) {
         }

         @Override
         public void failure(final ResponseError error) {

         }
      };
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only an OK result from the verify screen counts; a cancelled verification leaves the form
      // open.
      if (Activity.RESULT_OK == resultCode && requestCode == 1012) {
         // The cart is flagged as changed before routing, so screens opened next can pick up the
         // new login state.
         mController.setIsCartChanged(true);
         startRelevantViewAfterLogin();
         // The host is finished after routing, which hands any result set above back to its
         // caller.
         mActivity.finish();
      }
   }
}
