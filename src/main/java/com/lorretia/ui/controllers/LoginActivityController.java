/*
 * Wraps the profile feature's account calls (password, OTP and social login, sign-up, OTP requests
 * and checks, password change and reset, phone and email updates) so each runs on a new background
 * thread and reports through an ICallback. Every asynchronous method makes one blocking
 * ProfileFeature call and then picks success or failure from the returned status. Callbacks are
 * invoked on that worker thread, not on the caller's thread. Successful logins and sign-ups first
 * reset the cart count and start a wish-list fetch, and logoutUser clears cart and wish-list
 * state; both rely on the feature singletons fetched once in the constructor. The remaining
 * getters and setters pass straight through on the caller's thread.
 */
package com.lorretia.ui.controllers;

import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartFeature;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PhoneNumberResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.UserProfile;
import com.lorretia.entities.UserResponse;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.WishListFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;

public class LoginActivityController {
    /**
     * Used only for the cart-changed and refresh-cart flags; unlike the other feature fields it is
     * not declared final.
     */
    private CheckoutFeature mCheckoutFeature ;
    private final ProfileFeature mProfileFeature;
    private final CartFeature mCartFeature;
    private final WishListFeature mWishListFeature;

    /**
     * Looks up each feature singleton once, so every method here works against the same shared
     * instances that getInstance hands out elsewhere.
     */
    public LoginActivityController() {

        mCheckoutFeature =  CheckoutFeature.getInstance();
        mProfileFeature = ProfileFeature.getInstance();
        mCartFeature = CartFeature.getInstance();
        mWishListFeature = WishListFeature.getInstance();

    }

    /**
     * Logs in with an identifier and password off the calling thread. The method returns at once,
     * and the callback later receives the user's profile details on success or a message string on
     * failure.
     */
    public void loginUser(final String id, final String pass, final ICallback<UserProfile, String> loginCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The feature call returns its result directly, so it blocks this worker thread
                // until the outcome is known.
                UserResponse userResponse = mProfileFeature.loginUser(id, pass);
                // Only OKAY counts as success; every other status falls to one of the two failure
                // branches.
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    // The cart count is reset and the wish-list refresh is started before the
                    // callback fires, so this work is already under way when the caller reacts to
                    // success.
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    loginCallback.success(userResponse.getUserDetails());
                } else if(userResponse.getErrors().isEmpty()){
                    // With no error entries the status enum name itself becomes the message; for
                    // example, a SERVER_ERROR status yields the text SERVER_ERROR.
                    loginCallback.failure(userResponse.getStatus().name());
                }else{
                    // Only the first error's message is passed on; any further errors are dropped.
                    loginCallback.failure(userResponse.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as loginUser, including the cart reset and wish-list fetch, but
     * authenticates with a phone number and a one-time code.
     */
    public void loginOtpUser(final String phone, final String otp, final ICallback<UserProfile, String> loginOtpCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserResponse userResponse = mProfileFeature.loginOtpUser(phone, otp);
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    loginOtpCallback.success(userResponse.getUserDetails());
                } else if(userResponse.getErrors().isEmpty()){
                    loginOtpCallback.failure(userResponse.getStatus().name());
                }else{
                    loginOtpCallback.failure(userResponse.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Requests a login OTP. Unlike the login methods, success hands over the whole
     * GeneralRequestResponse, and failures are translated by status rather than by whether errors
     * exist.
     */
    public void sendLoginOtp(final String identity, final String identityType, final String preference, final ICallback<GeneralRequestResponse, String> otpResponseCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.loginOtp(identity, identityType, preference);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    otpResponseCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    // For SERVER_ERROR, the error list is turned into text by
                    // StringUtils.getErrorMessage.
                    otpResponseCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    // Every other non-OKAY status is converted from its status string by UiHelper.
                    otpResponseCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Uses the same request and failure mapping as sendLoginOtp, but asks for a sign-up OTP tied
     * to an identity, an OTP type and an email.
     */
    public void sendSignUpOtp(final String identity, final String otpType, final String email, final ICallback<GeneralRequestResponse, String> otpResponseCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.generateSignUpOTP(identity, otpType, email);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    otpResponseCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    otpResponseCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    otpResponseCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Generates an OTP for a phone number and type. The outcome mapping matches sendLoginOtp, and
     * the full response is passed on success.
     */
    public void generateOTP(final String phone, final String type, final ICallback<GeneralRequestResponse, String> otpResponseCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.generateOTP(phone,type);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    otpResponseCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    otpResponseCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    otpResponseCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Checks a phone number's OTP of the given type. Success only means the status is OKAY, and
     * the caller reads anything further from the response.
     */
    public void verifyOTP(final String phone,final String otp, final String type, final ICallback<GeneralRequestResponse, String> otpResponseCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.verifyOTP(phone,otp,type);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    otpResponseCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    otpResponseCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    otpResponseCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Signs in with an identity from the given auth service. On success it does the same cart
     * reset and wish-list fetch as password login and hands over the user details.
     */
    public void socialLogin(final String emailId, final String identity, final String name, final String gender, final AuthServiceType authServiceType, final ICallback<UserProfile, String> socialLoginCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserResponse userResponse = mProfileFeature.socialLogin(emailId, identity, name, gender, authServiceType);
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    socialLoginCallback.success(userResponse.getUserDetails());
                } else if(userResponse.getErrors().isEmpty()){
                    socialLoginCallback.failure(userResponse.getStatus().name());
                }else{
                    socialLoginCallback.failure(userResponse.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }


    /**
     * Runs on the caller's thread. The checkout flag is set before the cart-size listeners are
     * fired, so the notification comes after the flag change.
     */
    public void setIsCartChanged(boolean isCartChanged) {
        mCheckoutFeature.setIsCartChanged(isCartChanged);
        mCartFeature.fireCartSizeChangeListener();
    }

    /**
     * These getters are synchronous pass-throughs that read the profile feature's current user
     * state and start no thread.
     */
    public String getUserId() {
        return mProfileFeature.getUserId();
    }

    public String getUserName() {
        return mProfileFeature.getUserName();
    }

    public String getEmailId(){
        return mProfileFeature.getUserEmailId();
    }
    /**
     * Forwards the refresh flag to checkout only; unlike setIsCartChanged, it fires no cart
     * listeners.
     */
    public void setRefershCart(boolean isRefershCart) {
        mCheckoutFeature.setRefershCart(isRefershCart);
    }

    /**
     * Runs synchronously on the caller's thread, unlike the login methods.
     */
    public void logoutUser() {
        // Cleanup runs only when the profile feature reports that logout succeeded; on false,
        // tracking, cart and wish-list state are left as they were.
        if (mProfileFeature.logoutUser()) {
            GtmTracking.getInstance().trackLogout();
            TrackingFeature.getInstance().logoutMoengage();
            // Marks the cart as changed in checkout, then resets the count and clears both the
            // wish-list cache and its database copy.
            mCheckoutFeature.setIsCartChanged(true);
            mCartFeature.resetCartCount();
            mWishListFeature.resetWishListCacheAndDatabase();
        }
    }

    /**
     * Completes sign-up with an OTP plus phone, email and password. Success and failure are
     * handled as in loginUser, including the cart and wish-list steps.
     */
    public void signUpUser(final String otp, final String phoneNumber, final String emailId, final String password, final ICallback<UserProfile, String> signUpCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserResponse userResponse = mProfileFeature.signUpUser(otp, phoneNumber, emailId, password);
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    signUpCallback.success(userResponse.getUserDetails());
                } else if(userResponse.getErrors().isEmpty()){
                    signUpCallback.failure(userResponse.getStatus().name());
                }else{
                    signUpCallback.failure(userResponse.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * The callback's failure type is UserResponse, so the caller receives the full response and
     * must read its status and errors itself.
     */
    public void signUpUserWithEmail(final String emailId, final String phoneNumber, final String password, final ICallback<UserProfile, UserResponse> signUpCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserResponse userResponse = mProfileFeature.signUpUserWithEmail(emailId, phoneNumber, password);
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    signUpCallback.success(userResponse.getUserDetails());
                } else {
                    // No message is derived here; any non-OKAY status, with or without errors,
                    // goes out as the raw response.
                    signUpCallback.failure(userResponse);
                }
            }
        }).start();
    }

    /**
     * Signs up with only a phone number and password; result handling matches loginUser.
     */
    public void signUpNoToken(final String phoneNumber, final String password, final ICallback<UserProfile, String> signUpCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserResponse userResponse = mProfileFeature.signUpNoToken(phoneNumber, password);
                if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                    mCartFeature.resetCartCount();
                    mWishListFeature.getWishListAsync();
                    signUpCallback.success(userResponse.getUserDetails());
                } else if(userResponse.getErrors().isEmpty()){
                    signUpCallback.failure(userResponse.getStatus().name());
                }else{
                    signUpCallback.failure(userResponse.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Changes the password from the original value to the new one. Success carries an empty string
     * because there is no payload to report.
     */
    public void processChangePassword(final String originalPwd,final  String newPwd,final  ICallback<String, String> changePasswordCallback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.updatePassword(originalPwd, newPwd);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    changePasswordCallback.success("");
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    // Under SERVER_ERROR only the first error message is used, read directly
                    // rather than through StringUtils as in the OTP methods.
                    changePasswordCallback.failure(response.getErrors().get(0).getErrorMessage());
                }else {
                    changePasswordCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Looks up the phone number registered for an email. On SERVER_ERROR, all error messages are
     * joined into one failure string.
     */
    public void getPhoneNo(final String email, final ICallback<PhoneNumberResponse, String> getNoCallBack){
        new Thread(new Runnable() {

            @Override
            public void run() {
                PhoneNumberResponse response = mProfileFeature.getPhoneNo(email);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    getNoCallBack.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){

                    String message="";
                    // Each message is appended with a trailing comma. A matching error code ends
                    // the run at once and discards any text already gathered from earlier errors.
                    for(ResponseError error:response.getErrors()){
                        // an unknown email is reported with an empty message
                        if(error.getErrorCode().equals("EMAIL_DOES_NOT_EXISTS"))
                        {
                            getNoCallBack.failure("");
                            return;
                        }
                        message+=error.getErrorMessage()+",";
                    }
                    // Drops the final comma; for example, errors A and B build A,B, which becomes
                    // A,B.
                    message=message.substring(0,message.length() - 1);
                    getNoCallBack.failure(message);
                }else {
                    // Statuses other than OKAY and SERVER_ERROR are converted to text by UiHelper.
                    getNoCallBack.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Adds a default phone number. The returned UserProfile carries its own status and errors,
     * mapped the same way as in the UserResponse-based methods.
     */
    public void addDefaultPhoneNumber(final String phoneNumber, final ICallback<UserProfile, String> signUpCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserProfile userProfile = mProfileFeature.addDefaultPhoneNumber(phoneNumber);
                if (userProfile.getStatus().equals(BaseEntity.Status.OKAY)) {
                    signUpCallback.success(userProfile);
                } else if(userProfile.getErrors().isEmpty()){
                    signUpCallback.failure(userProfile.getStatus().name());
                }else{
                    signUpCallback.failure(userProfile.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Updates the phone number using an OTP. On success the callback gets the status name, which
     * for OKAY is the text OKAY.
     */
    public void updatePhoneNumber(final String phoneNumber,final String otp,final ICallback<String,String> updatePhoneNumberCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserProfile userProfile = mProfileFeature.updatePhoneNumber(phoneNumber,otp);
                if (userProfile.getStatus().equals(BaseEntity.Status.OKAY)) {
                    updatePhoneNumberCallback.success(userProfile.getStatus().name());

                } else if(userProfile.getErrors().isEmpty()){
                    updatePhoneNumberCallback.failure(userProfile.getStatus().name());
                }else{
                    updatePhoneNumberCallback.failure(userProfile.getErrors().get(0).getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Updates the email address. Failures are delivered as a ResponseError, so the caller can read
     * the error code as well as the message.
     */
    public void updateEmailID(final String newEmailId,final ICallback<String,ResponseError> updateEmailIdCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserProfile userProfile = mProfileFeature.updateEmailId(newEmailId);
                if (userProfile.getStatus().equals(BaseEntity.Status.OKAY)) {
                    updateEmailIdCallback.success(userProfile.getStatus().name());

                } else if(userProfile.getErrors().isEmpty()){
                    // With no error entries, a ResponseError is built around the status name so
                    // that the failure type stays the same.
                    updateEmailIdCallback.failure(new ResponseError("", userProfile.getStatus().name()));
                }else{
                    // Otherwise the first error object is passed on whole.
                    updateEmailIdCallback.failure(userProfile.getErrors().get(0));
                }
            }
        }).start();
    }
    /**
     * Requests an OTP for an identity through the channel given by the integer by, which is passed
     * through unchanged; failures map as in sendLoginOtp.
     */
    public void requestOtpResponse(final String mIdentity, final int by,
                                   final ICallback<GeneralRequestResponse, String> otpResponseCallback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.getOtp(mIdentity, by);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    otpResponseCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    otpResponseCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    otpResponseCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

    /**
     * Resets the password with an OTP, the identity, and the new password plus its confirmation.
     * Both password fields are forwarded as given, with no comparison made here.
     */
    public void resetNewPwd(final String otp, final String mIdentity,
                            final String newPwd,final String confirmPwd, final ICallback<GeneralRequestResponse, String> resetPwdCallback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                GeneralRequestResponse response = mProfileFeature.resetPwd(otp, mIdentity, newPwd, confirmPwd);
                if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
                    resetPwdCallback.success(response);
                } else if(response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)){
                    resetPwdCallback.failure(StringUtils.getErrorMessage(response.getErrors()));
                }else {
                    resetPwdCallback.failure(UiHelper.convertEntityStatusCodeToMsg(response.getStatus().toString()));
                }
            }
        }).start();
    }

}
