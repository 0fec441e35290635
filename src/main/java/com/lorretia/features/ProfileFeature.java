/*
 * Handles account actions for the current user. Each sign-in, sign-up, profile or address call
 * goes to ProfileService, and a successful reply is mirrored locally. Login results are written to
 * the shared key-value table (login flag, user id, auth token, provider, email, edit flag) and to
 * the device user record. Email and phone updates also replace the profile held in the in-memory
 * UserFullDetail. Logout and error logout undo the key-value and device writes, and local changes
 * mark the in-memory detail MODIFIED until getUserFullDetail reloads it and sets OKAY. One lazily
 * created instance holds this state for all callers.
 */
package com.lorretia.features;

import com.lorretia.application.Device;
import com.lorretia.application.HS18Application;
import com.lorretia.common.AuthServiceType;
import com.lorretia.common.DatabaseKeyValueKeys;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PhoneNumberResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserProfile;
import com.lorretia.entities.UserResponse;
import com.lorretia.services.ProfileService;
import com.lorretia.services.ReviewService;
import com.lorretia.storage.database.DeviceUserDetail;
import com.lorretia.storage.database.SqlKeyValueTable;
import com.lorretia.ui.callbacks.ICallback;

public class ProfileFeature {
    private static ProfileFeature sInstance = null;
    private final ProfileService mProfileDataService;
    /**
     * In-memory copy of the profile and addresses. Its status is OKAY after a reload and MODIFIED
     * after a local change, and getUserFirstName reads from it.
     */
    private UserFullDetail mUserFullDetail = new UserFullDetail();
    private final SqlKeyValueTable mKeyValueTable;
    private final DeviceUserDetail mDeviceUserDetail;
    /**
     * Last reply from addAddress or updateAddress, kept even when it carries an error, and
     * returned by getLastAddedAddress.
     */
    private Address mAddress;
    /**
     * Holders that callers set and read through the accessors below; nothing in this class fills
     * them itself.
     */
    private Address mEditAddress, mShippingAddress;

    private ProfileFeature() {
        // The application singleton must already exist, since both the device and the key-value
        // table are taken from it here.
        Device device = HS18Application.getInstance().getDevice();
        mProfileDataService = ProfileService.getInstance();
        mKeyValueTable = HS18Application.getKeyValueTable();
        mDeviceUserDetail = device.getUserManager();
    }

    /**
     * Method to return of ProfileFeature class object.
     *
     * @return returns ProfileFeature instance
     */
    public static ProfileFeature getInstance() {
        // Created on first call; later calls return the same instance and so share the same cached
        // state.
        if (sInstance == null) {
            sInstance = new ProfileFeature();
        }
        return sInstance;
    }

    public UserResponse loginUser(String username, String password) {
        UserResponse userResponse = mProfileDataService.signIn(username, password);
        // Local state is written only when the status is OKAY and the error list is empty, so an
        // OKAY reply that carries errors leaves the previous login in place.
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            updateUserDetails(userResponse, AuthServiceType.HOMESHOP18);
        }
        return userResponse;
    }

    public UserResponse loginOtpUser(String phnNumber, String otp) {
        UserResponse userResponse = mProfileDataService.signInOtp(phnNumber, otp);
        // Same gate as loginUser, and the OTP login is recorded with the same fixed service type
        // as password login.
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            updateUserDetails(userResponse, AuthServiceType.HOMESHOP18);
        }
        return userResponse;
    }

    /**
     * Unlike loginOtpUser, this returns the service reply without writing anything locally.
     */
    public GeneralRequestResponse loginOtp(String phnNumber, String otp, String sessId) {
        return mProfileDataService.loginOtp(phnNumber, otp, sessId);
    }

    public UserProfile addDefaultPhoneNumber(String phnNumber) {
        return mProfileDataService.addDefaultPhoneNumber(phnNumber);
    }

    public UserProfile updatePhoneNumber(String phnNo, String authToken) {
        UserProfile userProfile = mProfileDataService.updatePhoneNumber(phnNo, authToken);
        // On success, updatePhoneNumberInDb writes the new number to the USER_PHONE_NO key, the
        // device record and the in-memory profile.
        if (userProfile.getStatus().equals(Status.OKAY) && userProfile.getErrors().isEmpty()) {
            updatePhoneNumberInDb(userProfile);
        }
        return userProfile;
    }

    public UserProfile updateEmailId(String emailId) {
        UserProfile userProfile = mProfileDataService.updateEmail(emailId);
        // On success, updateEmailDetails stores the new email under USER_EMAIL_ID, which
        // getUserEmailId reads back.
        if (userProfile.getStatus().equals(Status.OKAY) && userProfile.getErrors().isEmpty()) {
            updateEmailDetails(userProfile);
        }
        return userProfile;
    }

    public UserResponse signUpUser(String emailId, String firstName, String lastName, String password) {
        UserResponse userResponse = mProfileDataService.signUp(emailId, firstName, lastName, password);
        // A successful sign-up logs the user in locally in the same way as loginUser.
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            updateUserDetails(userResponse, AuthServiceType.HOMESHOP18);
        }
        return userResponse;
    }

    public UserResponse signUpNoToken(String name, String emailId) {
        UserResponse userResponse = mProfileDataService.signUpNoToken(name, emailId);
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            updateUserDetails(userResponse, AuthServiceType.HOMESHOP18);
        }
        return userResponse;
    }

    public UserResponse signUpUserWithEmail(String emailId, String fullName, String password) {
        UserResponse userResponse = mProfileDataService.signUpWithEmail(emailId, fullName, password);
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            updateUserDetails(userResponse, AuthServiceType.HOMESHOP18);
        }
        return userResponse;
    }

    public UserResponse socialLogin(String userId, String accessToken, String firstName, String lastName, AuthServiceType serviceType) {
        UserResponse userResponse = mProfileDataService.socialLogin(userId, accessToken, firstName, lastName, serviceType);
        if (userResponse.getStatus().equals(Status.OKAY) && userResponse.getErrors().isEmpty()) {
            // The given serviceType is stored by name, and getLoggedInUserServiceType later parses
            // it back with valueOf.
            updateUserDetails(userResponse, serviceType);
        }
        return userResponse;
    }

    public String getUserFirstName() {
        // Reads the in-memory detail, not the device record, so the result reflects the last
        // getUserFullDetail reload or email or phone update.
        return mUserFullDetail.getUserProfileDetails().getFirstName();
    }

    public boolean logoutUser() {
        SuccessResponse response = mProfileDataService.logoutUser();
        // With status OKAY, the local session is cleared only when the server also reports
        // success. Any other status clears it through doErrorLogout without server confirmation.
        if (response.getStatus().equals(Status.OKAY)) {
            if (response.isResponseSuccess()) {
                mDeviceUserDetail.removedUserDetails();
                // Blanking the token and email and writing "false" to the login flag makes
                // isUserLoggedIn and getAuthCode stop reporting the old session.
                mKeyValueTable.set(DatabaseKeyValueKeys.hs18_auth_app.name(), "");
                mKeyValueTable.set(DatabaseKeyValueKeys.IS_USER_LOGGED_IN.name(), "false");
                mKeyValueTable.set(DatabaseKeyValueKeys.USER_EMAIL_ID.name(), "");
                mUserFullDetail.setStatus(Status.MODIFIED);
                // The already-reviewed cache belongs to the user who logged out, so it is dropped
                // with the rest of the session.
                ReviewService.getInstance().clearAlreadyReviewCache();
                return true;
            }
        } else {
            doErrorLogout();
        }
        return true;
    }

    /**
     * Clears the same local state as a confirmed logout: device record, auth token, login flag,
     * email and review cache.
     */
    public void doErrorLogout() {
        mDeviceUserDetail.removedUserDetails();
        mKeyValueTable.set(DatabaseKeyValueKeys.hs18_auth_app.name(), "");
        mKeyValueTable.set(DatabaseKeyValueKeys.IS_USER_LOGGED_IN.name(), "false");
        mKeyValueTable.set(DatabaseKeyValueKeys.USER_EMAIL_ID.name(), "");
        mUserFullDetail.setStatus(Status.MODIFIED);
        ReviewService.getInstance().clearAlreadyReviewCache();
    }

    public UserFullDetail getUserFullDetail() {
        // The shared detail object is updated in place and returned, not replaced, so earlier
        // references to it see the new data.
        UserFullDetail response = getSignInResponseForLoggedInUser();
        if (response.getStatus().equals(Status.OKAY)) {
            mUserFullDetail.setUserProfileDetails(response.getUserProfileDetails());
            UserAddressDetails userAddDetails = response.getUserAddressDetails();
            mUserFullDetail.setUserAddressDetails(userAddDetails);
            // This guard is needed because the reply may carry no address details, and the billing
            // details are copied only when they exist.
            if (userAddDetails != null) {
                mUserFullDetail.getUserAddressDetails().setUserBillingAddressDetail(
                        response.getUserAddressDetails().getUserBillingAddressDetails());
            }
            mUserFullDetail.setStatus(Status.OKAY);
        } else if (response.getStatus().equals(Status.SERVER_ERROR)) {
            mUserFullDetail.setStatus(response.getStatus());
            mUserFullDetail.setErrors(response.getErrors());
        }

        return mUserFullDetail;
    }

    public UserAddressDetails getUserAddressDetails() {
        return mProfileDataService.getUserAddressDetails();
    }

    public DeviceUserDetail getDeviceUserDetail() {
        return mDeviceUserDetail;
    }

    public boolean isUserLoggedIn() {
        // Only the exact string "true", written by updateUserDetails, counts as logged in; logout
        // writes "false".
        return mKeyValueTable.get(DatabaseKeyValueKeys.IS_USER_LOGGED_IN.name()).equals("true");
    }

    public String getUserId() {
        return mKeyValueTable.get(DatabaseKeyValueKeys.LOGIN_USER_ID.name());
    }

    public AuthServiceType getLoggedInUserServiceType() {
        // Returns NONE when logged out. It also returns NONE when the stored name is missing or is
        // not an enum constant, because valueOf's exception is swallowed.
        AuthServiceType serviceType = AuthServiceType.NONE;
        String serviceTypeString = mKeyValueTable.get(DatabaseKeyValueKeys.USER_SERVICE_PROVIDER.name());
        if (isUserLoggedIn()) {
            try {
                serviceType = AuthServiceType.valueOf(serviceTypeString);
            } catch (Exception ignored) {
            }
        }
        return serviceType;
    }

    public String getUserEmailId() {
        return mKeyValueTable.get(DatabaseKeyValueKeys.USER_EMAIL_ID.name());
    }

    public Boolean getEditAllowed() {

        // Any stored value except "0" counts as allowed; updateUserDetails writes "1" or "0" from
        // the login reply.
        return !mKeyValueTable.get(DatabaseKeyValueKeys.IS_EDIT_ALLOWED.name()).equals("0");
    }

    public String getUserName() {
        // A non-empty first name gives the first and last names joined by a space. For example,
        // first name "A" with an empty last name gives "A " with a trailing space. An empty first
        // name gives "Guest".
        return (mDeviceUserDetail.getFirstName().length() > 0 ? mDeviceUserDetail.getFirstName() + " " + mDeviceUserDetail.getLastName() : "Guest");
    }

    public String getAuthCode() {
        return mKeyValueTable.get(DatabaseKeyValueKeys.hs18_auth_app.name());
    }

    public UserResponse updateUser(String userId, String firstName, String lastName,
                                   String authCode) {

        // The local name is set only after the server accepts the update. Email and phone are
        // passed as empty, which the device record ignores, so the stored ones stay.
        UserResponse userResponse = mProfileDataService.updateUser(userId, firstName, lastName, authCode);
        // Unlike the login methods, only the status is checked here, not the error list.
        if (userResponse.getStatus().equals(Status.OKAY)) {
            mDeviceUserDetail.setUserDetails(firstName, lastName, "", "");
            mUserFullDetail.setStatus(Status.MODIFIED);
        }
        return userResponse;
    }

    public void getProfileData() {
        // Fetches all profile data but discards the result; getUserFullDetail makes the same
        // service call and merges the reply.
        mProfileDataService.getAllProfileData();
    }

    public void addAddress(boolean isBillingAddress, String title, String firstName, String lastName, String emailId, String phoneNo,
                           String addrLine1, String pin, String city, String state, String country, ICallback<Boolean, ResponseError> listener) {
        // The phone number is stored on the device record before the server call, so it is kept
        // even if adding the address fails.
        mDeviceUserDetail.setMobileNo(phoneNo);
        mAddress = mProfileDataService.setAddress(isBillingAddress, title, firstName, lastName, emailId, phoneNo, addrLine1, pin, city, state, country);
        if (mAddress.getStatus().equals(Status.OKAY)) {
            mUserFullDetail.setStatus(Status.MODIFIED);
            listener.success(true);
        } else {
            // With no errors in the reply, a new error carries the status name as its message and
            // CUSTOM_ERROR_CODE as its code. Otherwise the first error's message and code are
            // copied into a new object, and any further errors are dropped.
            if (mAddress.getErrors().isEmpty()) {
                ResponseError error = new ResponseError();
                error.setErrorMessage(mAddress.getStatus().name());
                error.setErrorCode(ResponseError.CUSTOM_ERROR_CODE);
                listener.failure(error);
            } else {
                ResponseError error = new ResponseError();
                error.setErrorMessage(mAddress.getErrors().get(0).getErrorMessage());
                error.setErrorCode(mAddress.getErrors().get(0).getErrorCode());
                listener.failure(error);
            }
        }
    }

    public void updateAddress(boolean isBillingAddress, String addressId, boolean isDefault, String title, String firstName,
                              String lastName, String emailId, String phoneNo, String addrLine1, String pin, String city,
                              String state, String country, ICallback<Boolean, ResponseError> listener) {

        mAddress = mProfileDataService.updateAddress(isBillingAddress, addressId, isDefault, title,
                firstName, lastName, emailId, phoneNo, addrLine1, pin, city,
                state, country);

        if (mAddress.getStatus().equals(Status.OKAY)) {
            mUserFullDetail.setStatus(Status.MODIFIED);
            listener.success(true);
        } else {
            if (mAddress.getErrors().isEmpty()) {
                // Failures here pass on the reply's first error object itself, or a new one built
                // from an empty string and the status name, rather than copying fields as
                // addAddress does.
                listener.failure(new ResponseError("", mAddress.getStatus().name()));
            } else {
                listener.failure(mAddress.getErrors().get(0));
            }
        }
    }

    public Address getLastAddedAddress() {
        return mAddress;
    }

    public void setEditAddress(Address mEditAddress) {
        this.mEditAddress = mEditAddress;
    }

    public Address getEditAddress() {
        return mEditAddress;
    }

    public void setShippingAddress(Address mShippingAddress) {
        this.mShippingAddress = mShippingAddress;
    }

    public Address getShippingAddress() {
        return mShippingAddress;
    }

    public void deleteAddress(String addrId, ICallback<Boolean, ResponseError> listener) {
        SuccessResponse response = mProfileDataService.deleteAddress(addrId);
        // Success needs both status OKAY and a positive success flag; an OKAY reply with the flag
        // false goes through the failure branch.
        if (response.getStatus().equals(Status.OKAY) && response.isResponseSuccess()) {
            mUserFullDetail.setStatus(Status.MODIFIED);
            listener.success(true);
        } else {
            if (response.getErrors().isEmpty()) {
                listener.failure(new ResponseError("", response.getStatus().name()));
            } else {
                listener.failure(response.getErrors().get(0));
            }
        }
    }

    /**
     * Writes every login field to the key-value table, then to the device record. The provider
     * name stored here is what getLoggedInUserServiceType parses, and the edit flag is saved as
     * "1" or "0" for getEditAllowed.
     */
    private void updateUserDetails(UserResponse userResponse, AuthServiceType authServiceType) {

        mKeyValueTable.set(DatabaseKeyValueKeys.LOGIN_USER_ID.name(), userResponse.getUserDetails().getUserId());
        mKeyValueTable.set(DatabaseKeyValueKeys.hs18_auth_app.name(), userResponse.getHs18_auth_app());
        mKeyValueTable.set(DatabaseKeyValueKeys.USER_SERVICE_PROVIDER.name(), authServiceType.name());
        mKeyValueTable.set(DatabaseKeyValueKeys.IS_USER_LOGGED_IN.name(), "true");
        mKeyValueTable.set(DatabaseKeyValueKeys.USER_EMAIL_ID.name(), userResponse.getUserDetails().getEmailId());

        mKeyValueTable.set(DatabaseKeyValueKeys.IS_EDIT_ALLOWED.name(), userResponse.getEditAllowed() ? "1" : "0");

        mDeviceUserDetail.setUserDetails(userResponse.getUserDetails().getFirstName(),
                userResponse.getUserDetails().getLastName(),
                userResponse.getUserDetails().getEmailId(),
                userResponse.getUserDetails().getPhoneNumber());
    }

    /**
     * Refreshes all four device-record fields from the reply and replaces the in-memory profile
     * with it, not only the email.
     */
    private void updateEmailDetails(UserProfile userProfile) {

        mKeyValueTable.set(DatabaseKeyValueKeys.USER_EMAIL_ID.name(),
                userProfile.getEmailId());

        mDeviceUserDetail.setUserDetails(userProfile.getFirstName(),
                userProfile.getLastName(),
                userProfile.getEmailId(),
                userProfile.getPhoneNumber());
        mUserFullDetail.setUserProfileDetails(userProfile);
    }

    /**
     * Works like updateEmailDetails, but the key written is USER_PHONE_NO instead of
     * USER_EMAIL_ID.
     */
    private void updatePhoneNumberInDb(UserProfile userProfile) {

        mKeyValueTable.set(DatabaseKeyValueKeys.USER_PHONE_NO.name(),
                userProfile.getPhoneNumber());

        mDeviceUserDetail.setUserDetails(userProfile.getFirstName(),
                userProfile.getLastName(),
                userProfile.getEmailId(),
                userProfile.getPhoneNumber());
        mUserFullDetail.setUserProfileDetails(userProfile);
    }

    private UserFullDetail getSignInResponseForLoggedInUser() {
        // getUserFullDetail and getProfileData both end in this same service call.
        return mProfileDataService.getAllProfileData();
    }

    /**
     * This and the remaining calls, except getPhoneNo noted below, pass straight through to
     * ProfileService and change no local state.
     */
    public GeneralRequestResponse updatePassword(String oldPwd, String newPwd) {
        return mProfileDataService.changePassword(oldPwd, newPwd);
    }

    public PhoneNumberResponse getPhoneNo(String authCode) {
        // Despite its name, this calls the one-argument updatePhoneNumber overload and stores
        // nothing; the updatePhoneNumber method above is the one that saves a new number locally.
        return mProfileDataService.updatePhoneNumber(authCode);

    }

    public GeneralRequestResponse getOtp(String phnNo, int otpValue) {
        return mProfileDataService.getOtp(phnNo, otpValue);
    }

    public GeneralRequestResponse resetPwd(String authCode, String passOne, String passTwo, String otp) {
        return mProfileDataService.resetPassword(authCode, passOne, passTwo, otp);
    }

    public GeneralRequestResponse generateOTP(String phoneNumber, String email) {
        return mProfileDataService.generateOTP(phoneNumber, email);
    }
    public GeneralRequestResponse generateSignUpOTP(String phoneNumber, String firstName, String lastName) {
        return mProfileDataService.generateSignUpOTP(phoneNumber, firstName, lastName);
    }
    public GeneralRequestResponse verifyOTP(String phoneNumber, String sessId, String otp) {
        return mProfileDataService.verifyOTP(phoneNumber, sessId, otp);
    }
}
