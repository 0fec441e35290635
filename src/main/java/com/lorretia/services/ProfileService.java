/*
 * Sends account requests to the server: sign-in and sign-up, one-time codes, phone and email
 * changes, profile edits, saved addresses, password changes and logout. Each method reads its
 * endpoint from the configuration and fills a string-to-string form map. It sends the map through
 * HttpService and hands the HttpResponse to a ParserService method, which builds the entity that
 * is returned. The two address-list reads use GET with no parameters, and every other method uses
 * POST. The service keeps no state of its own beyond the three collaborators taken at
 * construction, so nothing here ties one call to another.
 */
package com.lorretia.services;

import android.text.TextUtils;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PhoneNumberResponse;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.entities.UserBillingAddressDetail;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserProfile;
import com.lorretia.entities.UserResponse;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ProfileService {

    /**
     * Built eagerly when the class is initialised, so getInstance needs no null check and every
     * caller shares this one object; the constructor therefore runs, and reads AppConfig, the
     * first time the class is touched.
     */
    private final static ProfileService sInstance = new ProfileService();

    public static ProfileService getInstance(){
        return sInstance;
    }

    /**
     * Holds the configuration object returned by AppConfig when the singleton was built; every
     * endpoint URL below is read from it at call time.
     */
    private final IConfiguration mConfiguration;

    private final HttpService mHttpService;

    private final ParserService mParserService;

    private ProfileService(){
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
    }

    /**
     * Sends the identity and password as form fields and parses with parseSignInResponse.
     * signInOtp, updateUser and socialLogin use the same parser, so all four return the same
     * UserResponse shape.
     */
    public UserResponse signIn(String identity , String password){
        String signInUrl = mConfiguration.getSignInUrl();

        Map<String , String> params = new HashMap<>();
        params.put("identity" , identity);
        params.put("password" , password);

        HttpResponse httpResponse = mHttpService.post(signInUrl , params);

        return mParserService.parseSignInResponse(httpResponse);
    }
    
    /**
     * Same flow as signIn, but it posts to the OTP sign-in endpoint and sends the one-time token
     * under "otpToken" in place of a password.
     */
    public UserResponse signInOtp(String identity , String otpToken){
        String signInUrl = mConfiguration.getSignInOtpUrl();

        Map<String , String> params = new HashMap<>();
        params.put("identity" , identity);
        params.put("otpToken" , otpToken);

        HttpResponse httpResponse = mHttpService.post(signInUrl , params);

        return mParserService.parseSignInResponse(httpResponse);
    }

    /**
     * Posts to the same generateOTPUrl endpoint as generateOTP and generateSignUpOTP. Unlike those
     * two, it sends the caller's type under "IdentityType" and adds no "submit" field.
     */
    public GeneralRequestResponse loginOtp(String value, String type, String otpType) {
        String loginOtpUrl = mConfiguration.generateOTPUrl();

        Map<String, String> params = new HashMap<>();
        params.put("identity", value);
        params.put("otpType", otpType);
        params.put("IdentityType", type);


        HttpResponse httpResponse = mHttpService.post(loginOtpUrl, params);

        return mParserService.parseGenerateOtpResponse(httpResponse);
    }

    /**
     * The phone number goes under the "identity" key. The reply is parsed with
     * parseDefaultPhoneResponse, which both updatePhoneNumber(String, String) and updateEmail also
     * use, so all three return a UserProfile.
     */
    public UserProfile addDefaultPhoneNumber(String phoneNumber) {
        String addDefaultPhoneNumberUrl = mConfiguration.getAddDefaultPhoneUrl();
        Map<String, String> params = new HashMap<>();

        params.put("identity", phoneNumber);

        HttpResponse httpResponse = mHttpService.post(addDefaultPhoneNumberUrl, params);
        return mParserService.parseDefaultPhoneResponse(httpResponse);
    }

    /**
     * The two-argument overload adds the one-time code under "otp" and posts to the update-phone
     * endpoint rather than the add-default one.
     */
    public UserProfile updatePhoneNumber(String phoneNumber, String Otp) {
        String addDefaultPhoneNumberUrl = mConfiguration.getUpdatePhoneUrl();
        Map<String, String> params = new HashMap<>();

        params.put("identity", phoneNumber);
        params.put("otp", Otp);

        HttpResponse httpResponse = mHttpService.post(addDefaultPhoneNumberUrl, params);
        return mParserService.parseDefaultPhoneResponse(httpResponse);
    }


    /**
     * Sign-up that carries a one-time code together with phone, email and password; the reply goes
     * through parseSignUpResponse like the two no-token variants below.
     */
    public UserResponse signUp(String otp , String phone, String email , String password){
        String signInUrl = mConfiguration.getSignUpUrl();

        Map<String , String> params = new HashMap<>();
        params.put("otp" , otp);
        params.put("phone" , phone);
        params.put("email" , email);
        params.put("password" , password);

        HttpResponse httpResponse = mHttpService.post(signInUrl , params);

        return mParserService.parseSignUpResponse(httpResponse);
    }

    /**
     * Posts to the same no-token sign-up endpoint as signUpNoToken; the only difference is the
     * extra "email" field.
     */
    public UserResponse signUpWithEmail(String email, String phone, String password) {
        String signUpNoTokenUrl = mConfiguration.getNoTokenSignUpUrl();

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("phone", phone);
        params.put("password", password);

        HttpResponse response = mHttpService.post(signUpNoTokenUrl, params);
        return mParserService.parseSignUpResponse(response);
    }

    /**
     * The "email" key is left out entirely here rather than sent empty, so the server sees only
     * phone and password.
     */
    public UserResponse signUpNoToken(String phone, String password) {
        String signUpNoTokenUrl = mConfiguration.getNoTokenSignUpUrl();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);

        HttpResponse response = mHttpService.post(signUpNoTokenUrl, params);
        return mParserService.parseSignUpResponse(response);
    }

    /**
     * The constant pair submit=submit is sent along with the identity and OTP type;
     * generateSignUpOTP and verifyOTP send it too.
     */
    public GeneralRequestResponse generateOTP(String phone, String type) {
        String generateOTPUrl = mConfiguration.generateOTPUrl();

        Map<String, String> params = new HashMap<>();
        params.put("identity", phone);
        params.put("otpType", type);
        params.put("submit", "submit");


        HttpResponse httpResponse = mHttpService.post(generateOTPUrl, params);

        return mParserService.parseGenerateOtpResponse(httpResponse);
    }

    /**
     * Same request as generateOTP, plus the caller's email under "email".
     */
    public GeneralRequestResponse generateSignUpOTP(String phone, String type, String email) {
        String generateOTPUrl = mConfiguration.generateOTPUrl();

        Map<String, String> params = new HashMap<>();
        params.put("identity", phone);
        params.put("otpType", type);
        params.put("email", email);
        params.put("submit", "submit");


        HttpResponse httpResponse = mHttpService.post(generateOTPUrl, params);

        return mParserService.parseGenerateOtpResponse(httpResponse);
    }

    /**
     * The reply is parsed with parseGenerateOtpResponse, the same parser as the generate calls, so
     * the result is a GeneralRequestResponse and not a user entity.
     */
    public GeneralRequestResponse verifyOTP(String phone, String otp, String type) {
        String verifyOTPUrl = mConfiguration.verifyOTPUrl();

        Map<String, String> params = new HashMap<>();
        params.put("identity", phone);
        params.put("otp", otp);
        params.put("otpType", type);
        params.put("submit", "submit");


        HttpResponse httpResponse = mHttpService.post(verifyOTPUrl, params);

        return mParserService.parseGenerateOtpResponse(httpResponse);
    }

    /**
     * A plain GET with no parameters; any user context has to come from whatever HttpService
     * attaches to the request.
     */
    public UserAddressDetails getUserAddressDetails(){
        String getAddressDetailsUrl = mConfiguration.getAllAddressesUrl();

        HttpResponse httpResponse = mHttpService.get(getAddressDetailsUrl);

        return mParserService.parseUserAddressDetails(httpResponse);
    }

    /**
     * Billing counterpart of getUserAddressDetails: a GET on the billing-address URL, parsed into
     * a UserBillingAddressDetail.
     */
    public UserBillingAddressDetail getUserBillingAddressDetails(){
        String getBillingAddressUrl = mConfiguration.getBillingAddressesUrl();

        HttpResponse httpResponse = mHttpService.get(getBillingAddressUrl);

        return mParserService.parseUserBillingAddressDetail(httpResponse);
    }

    /**
     * The parser is used only when the HTTP status is OKAY. On any other status a bare
     * SuccessResponse is built that carries just that status, so callers can always check
     * getStatus without a null check.
     */
    public SuccessResponse logoutUser(){
        String logoutUrl = mConfiguration.getLogoutUrl();

        Map<String , String> params = new HashMap<>();
        params.put("submit" , "submit");

        HttpResponse httpResponse = mHttpService.post(logoutUrl , params);

        if(httpResponse.getStatus().equals(BaseEntity.Status.OKAY))
            return mParserService.parseSuccessResponse(httpResponse);
        else{
            SuccessResponse successResponse = new SuccessResponse();
            successResponse.setStatus(httpResponse.getStatus());
            return successResponse;
        }
    }

    /**
     * The title goes under the dotted key "title.id", and isMale is passed through as whatever
     * string the caller supplies. The reply is parsed as a sign-in response, so a UserResponse
     * comes back.
     */
    public UserResponse updateUser(String userTitle, String firstName, String lastName, String isMale) {
        String  updateUserUrl= mConfiguration.getEditProfileUrl();
        Map<String, String> params = new HashMap<>();

        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("title.id", userTitle);
        params.put("isMale", isMale);

        HttpResponse httpResponse = mHttpService.post(updateUserUrl, params);
        return mParserService.parseSignInResponse(httpResponse);
    }

    /**
     * The new email is sent under "identity", the same key the phone methods use, and parsed into
     * a UserProfile.
     */
    public UserProfile updateEmail(String emailAddress) {
        String updateEmailUrl = mConfiguration.getUserUpdateEmailUrl();
        Map< String, String> params = new HashMap<>();

        params.put("identity", emailAddress);

        HttpResponse httpResponse = mHttpService.post(updateEmailUrl, params);
        return mParserService.parseDefaultPhoneResponse(httpResponse);

    }

    /**
     * POSTs an empty form map rather than using GET, then parses the full profile into a
     * UserFullDetail.
     */
    public UserFullDetail getAllProfileData() {
        String  allProfieDataUrl= mConfiguration.getAllProfileDataUrl();
        HashMap<String, String> params = new HashMap<>();

        HttpResponse httpResponse = mHttpService.post(allProfieDataUrl, params);
        return mParserService.parseUserFullDetail(httpResponse);
    }

    /**
     * isBillingAddress chooses between the billing and shipping add endpoints, and the field set
     * is the same for both. A new address is always sent with isDefault "false". Nested ids use
     * dotted keys such as "state.id" and "city.id".
     */
    public Address setAddress(boolean isBillingAddress, String title, String firstName, String lastName, String companyName, String mobile, String address1, String pincode, String cityId, String stateId, String countryId) {
        String addAddressUrl;
        if (isBillingAddress) {
            addAddressUrl = mConfiguration.getAddProfileBillingAddressUrl();
        } else {
            addAddressUrl = mConfiguration.getAddProfileShippingAddressUrl();
        }
        Map<String, String> params = new HashMap<>();
        params.put("isDefault", "false");
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("title.id", title);
        params.put("emailId", companyName);
        params.put("mobile", mobile);
        params.put("addressLine1", address1);
        params.put("state.id", stateId);
        params.put("city.id", cityId);
        params.put("zipCode", pincode);
        params.put("country.id", countryId);

        HttpResponse httpResponse = mHttpService.post(addAddressUrl, params);
        return mParserService.parseAddress(httpResponse);
    }

    /**
     * Sends the same fields as setAddress, plus addressId to name the record and the caller's
     * isDefault flag. The billing or shipping edit endpoint is chosen the same way as in
     * setAddress.
     */
    public Address updateAddress(boolean isBillingAddress, String addressId, boolean isDefault, String title, String firstName, String lastName, String companyName, String mobile, String address1, String pincode, String cityId, String stateId, String countryId) {
        String editAddressUrl;
        if (isBillingAddress) {
            editAddressUrl = mConfiguration.getEditProfileBillingAddressUrl();
        } else {
            editAddressUrl = mConfiguration.getEditProfileShippingAddressUrl();
        }
        Map<String, String> params = new HashMap<>();
        // Maps the boolean to the literal text "true" or "false"; any other form of the value is
        // never sent.
        if (isDefault)
            params.put("isDefault", "true");
        else
            params.put("isDefault", "false");
        params.put("addressId", addressId);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("title.id", title);
        params.put("emailId", companyName);
        params.put("mobile", mobile);
        params.put("addressLine1", address1);
        params.put("state.id", stateId);
        params.put("city.id", cityId);
        params.put("zipCode", pincode);
        params.put("country.id", countryId);

        HttpResponse httpResponse = mHttpService.post(editAddressUrl, params);
        return mParserService.parseAddress(httpResponse);
    }

    /**
     * Unlike logoutUser, the response goes to the parser whatever its HTTP status, so any failure
     * handling is up to parseSuccessResponse.
     */
    public SuccessResponse deleteAddress(String addressId) {
        String deleteAddressUrl = mConfiguration.getDeleteAddressUrl();
        Map<String, String> params = new HashMap<>();
        params.put("addressId", addressId);
        params.put("submit", "submit");

        HttpResponse httpResponse = mHttpService.post(deleteAddressUrl, params);
        return mParserService.parseSuccessResponse(httpResponse);
    }

    /**
     * Sends the current and new passwords and parses with getRequestResponse, a different parser
     * from the OTP methods, though both return a GeneralRequestResponse.
     */
    public GeneralRequestResponse changePassword(String currentPassword, String newPassword) {
        String changePasswordUrl = mConfiguration.getChangePwdURL();

        Map<String, String> params = new WeakHashMap<>();
        params.put("oldPassword", currentPassword);
        params.put("newPassword", newPassword);

        HttpResponse httpResponse = mHttpService.post(changePasswordUrl, params);
        return mParserService.getRequestResponse(httpResponse);
    }

    /**
     * Email and name are added only when TextUtils.isEmpty is false, that is, when they are
     * neither null nor zero-length; id and gender are always put. The provider is the enum
     * constant's name(), so type must not be null or the call throws NullPointerException before
     * any request is made.
     */
    public UserResponse socialLogin(String email, String id
                                              , String name, String gender, AuthServiceType type) {
        String socialLoginUrl = mConfiguration.getSocialSignInUrl();
        Map<String, String> params = new WeakHashMap<>();
        if(!TextUtils.isEmpty(email))
            params.put("email", email);

        if(!TextUtils.isEmpty(name))
            params.put("name", name);

        params.put("id", id);
        params.put("gender", gender);
        params.put("provider", type.name());
        HttpResponse httpResponse = mHttpService.post(socialLoginUrl, params);
        return mParserService.parseSignInResponse(httpResponse);
    }

    /**
     * The one-argument overload posts to getPhoneNumberUrl and returns a PhoneNumberResponse, not
     * the UserProfile of the two-argument form.
     */
    public PhoneNumberResponse updatePhoneNumber(String phoneNumber) {
        String updatePhoneNumberUrl = mConfiguration.getPhoneNumberUrl();
        Map<String, String> params = new HashMap<>();
        params.put("email", phoneNumber);

        HttpResponse httpResponse = mHttpService.post(updatePhoneNumberUrl, params);
        return mParserService.parsePhoneNumberResponse(httpResponse);

    }

    /**
     * The int is sent as decimal text under "platform", so isPhone = 1 is posted as "1". The reply
     * goes through parseOtpResponse, not the generate-OTP parser.
     */
    public GeneralRequestResponse getOtp(String phoneNumber, int isPhone) {
        String getOtpUrl = mConfiguration.getOtpUrl();
        Map<String, String> params = new HashMap<>();
        params.put("identity", phoneNumber);
        params.put("platform", String.valueOf(isPhone));

        HttpResponse httpResponse = mHttpService.post(getOtpUrl, params);
        return mParserService.parseOtpResponse(httpResponse);
    }

    /**
     * The code is sent under "token" and the identity under "identity". Both password fields are
     * forwarded as given, and this method never compares them.
     */
    public GeneralRequestResponse resetPassword(String otp, String email, String newPassword,
                                                String confirmPassword) {
        String resetPasswordUrl = mConfiguration.getResetPasswordUrl();
        Map<String, String> params = new HashMap<>();
        params.put("token", otp);
        params.put("identity", email);
        params.put("newPassword", newPassword);
        params.put("cNewPassword", confirmPassword);


        HttpResponse httpResponse = mHttpService.post(resetPasswordUrl, params);
        return mParserService.parseResetPwdResponse(httpResponse);
    }
}
