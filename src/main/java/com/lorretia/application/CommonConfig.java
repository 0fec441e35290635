/*
 * Builds request URLs for the app's server endpoints by appending fixed paths and query strings to
 * one of two base URLs supplied by a subclass. mBaseUrl serves most catalog, cart, search, review
 * and wishlist calls. mBaseHttpsUrl serves sign-in, account, address, checkout and order calls.
 * Arguments are concatenated exactly as passed, and some getters return a URL ending in an open
 * parameter such as "?suborderId=" that the caller completes. Subclasses such as ProductionConfig,
 * QAConfig and DeveloperConfig choose the bases and may override single getters.
 */
package com.lorretia.application;

import android.text.TextUtils;

public abstract class CommonConfig implements IConfiguration {
    // Live TV related constants
    public static final String TV_VIEW_TIME = "timeViewed";

    /**
     * Secure base for credential, address, checkout and order endpoints. The constructor sets it
     * and it never changes afterwards.
     */
    private final String mBaseHttpsUrl;
    private String mBaseUrl;

    CommonConfig(String apiBaseUrl, String apiBaseHttpsUrl) {
        mBaseUrl = apiBaseUrl;
        mBaseHttpsUrl = apiBaseHttpsUrl;
    }

    @Override
    public String getCategoryItemsListUrl() {
        return mBaseUrl + "/category/all";
    }

    @Override
    public String getProductListUrl(String categoryId, int offset, int numOfResults) {
        return mBaseUrl + "/browse/category?categoryId=" + categoryId + "&offset=" + offset
                + "&numOfResults=" + numOfResults;
    }

    @Override
    public String getSignInUrl() {
        // Sign-in goes through the secure base, as do the other login, signup and OTP URLs.
        return mBaseHttpsUrl + "/user/login";
    }

    @Override
    public String getSignInOtpUrl() {
        return mBaseHttpsUrl + "/user/otpLogin";
    }

    @Override
    public String getLogoutUrl() {
        return mBaseUrl + "/user/logout";
    }

    @Override
    public String getSignUpUrl() {
        return mBaseHttpsUrl + "/user/signup";
    }

    @Override
    public String getNoTokenSignUpUrl() {
        return mBaseHttpsUrl + "/user/notoken/signup";
    }

    @Override
    public String getAddDefaultPhoneUrl() {
        return mBaseHttpsUrl + "/user/notoken/add/default/phone";
    }

    @Override
    public String getUpdatePhoneUrl() {
        return mBaseHttpsUrl + "/user/add/default/phone";
    }

    @Override
    public String getUserUpdateEmailUrl() {
        return mBaseHttpsUrl + "/user/update/email";
    }


    @Override
    public String getSubOrderStatusUrl() {
        // The suborderId value is left empty for the caller to append the id.
        return mBaseUrl + "/product/track?suborderId=";
    }

    @Override
    public String getCheckAppIdUrl() {
        return mBaseHttpsUrl + "/user/check/appid";
    }

    @Override
    public String generateOTPUrl() {
        return mBaseHttpsUrl + "/user/generate/otp";
    }

    @Override
    public String verifyOTPUrl() {
        return mBaseHttpsUrl + "/user/verify/otp";
    }

    @Override
    public String getAddToCartUrl(String zipCode) {
        // TextUtils.isEmpty treats null and "" the same way, so either one gives the URL with no
        // zipCode parameter.
        if (TextUtils.isEmpty(zipCode)) {
            return mBaseUrl + "/cart/add";
        } else {
            return mBaseUrl + "/cart/add?zipCode=" + zipCode;
        }
    }

    @Override
    public String getQuickBuyUrl(String zipCode) {
        if (TextUtils.isEmpty(zipCode)) {
            return mBaseUrl + "/cart/add/quickCart";
        } else {
            return mBaseUrl + "/cart/add/quickCart?zipCode=" + zipCode;
        }
    }

    @Override
    public String getCartUrl() {
        return mBaseUrl + "/cart/view";
    }

    @Override
    public String getCartCountUrl() {
        return mBaseUrl + "/cart/count";
    }

    @Override
    public String getDiscountUrl() {
        // The returned URL keeps its trailing slash, so anything the caller appends follows it
        // directly.
        return mBaseHttpsUrl + "/checkout/discount/apply/";
    }

    @Override
    public String getUndoDiscountUrl() {
        return mBaseHttpsUrl + "/checkout/discount/revert/";
    }

    @Override
    public String getProductUrl(String productId, String zipCode) {
        // Example: a null or empty zip gives ".../product/desc/pd/P1", while zip "110001" gives
        // ".../product/desc/pd/P1?zipCode=110001".
        if (TextUtils.isEmpty(zipCode))
            return mBaseUrl + "/product/desc/pd/" + productId;
        else
            return mBaseUrl + "/product/desc/pd/" + productId + "?zipCode=" + zipCode;
    }

    @Override
    public String updateProductUrl(String productId, String zipCode) {
        if (TextUtils.isEmpty(zipCode))
            return mBaseUrl + "/product/stock/" + productId;
        else
            return mBaseUrl + "/product/stock/" + productId + "?zipCode=" + zipCode;
    }

    @Override
    public String getCheckOutUrl() {
        return mBaseHttpsUrl + "/checkout/initiate";
    }

    @Override
    public String getAllAddressesUrl() {
        return mBaseHttpsUrl + "/user/address/sa/all";
    }

    @Override
    public String updateTVViewTime() {
        return mBaseUrl + "/livetv/view/session";
    }

    @Override
    public String getAddProfileShippingAddressUrl() {
        return mBaseHttpsUrl + "/user/address/sa/add";
    }

    @Override
    public String getEditProfileShippingAddressUrl() {
        return mBaseHttpsUrl + "/user/address/sa/edit";
    }

    @Override
    public String getAddProfileBillingAddressUrl() {
        return mBaseHttpsUrl + "/user/address/ba/add";
    }

    @Override
    public String getAddCheckoutBillingAddressUrl() {
        return mBaseHttpsUrl + "/checkout/address/ba/new";
    }

    @Override
    public String getAddCheckoutShippingAddressUrl() {
        return mBaseHttpsUrl + "/checkout/address/sa/new";
    }

    @Override
    public String getEditProfileBillingAddressUrl() {
        return mBaseHttpsUrl + "/user/address/ba/edit";
    }

    @Override
    public String getEditCheckoutShippingAddressUrl() {
        return mBaseUrl + "/checkout/address/sa";
    }

    @Override
    public String getEditCheckoutBillingAddressUrl() {
        return mBaseHttpsUrl + "/checkout/address/ba/update";
    }

    @Override
    public String getBillingAddressesUrl() {
        return mBaseHttpsUrl + "/user/address/ba";
    }

    @Override
    public String getGeoLocationUrl() {
        return mBaseUrl + "/masterData/geoInfo/all";
    }

    @Override
    public String getCityListUrl() {
        // Ends in an open filter parameter that the caller fills in.
        return mBaseUrl + "/masterData/groupName/State?filter=";
    }

    @Override
    public String getPaymentOptionsUrl(String productId, String zipCode) {
        // Unlike the TextUtils checks elsewhere, this calls trim on zipCode, so a null zip throws
        // NullPointerException. A zip made only of spaces gets the product-only form. Any other
        // zip becomes a path segment, for example ".../payment/options/product/P1/zcode/110001".
        if (zipCode.trim().length() == 0) {
            return mBaseUrl + "/payment/options/product/" + productId;
        } else {
            return mBaseUrl + "/payment/options/product/" + productId + "/zcode/" + zipCode;
        }
    }

    @Override
    public String getDeleteAddressUrl() {
        return mBaseHttpsUrl + "/user/address/delete";
    }

    @Override
    public String getCustomerCareUrl() {
        return mBaseUrl + "/misc/ccnum";
    }

    @Override
    public String getSearchURLByAutoComplete(String queryContent) {
        // The query text becomes a path segment exactly as passed.
        return mBaseUrl + "/search/autoSuggest/" + queryContent;
    }

    @Override
    public String getSearchUrl(String keyword, String category, int offset, int numOfResults) {
        // Paging parameters always come first. categoryId and then keyword are added only when
        // non-empty, and a null category or keyword throws from isEmpty. Example: keyword "tv",
        // category "", offset 0 and 20 results give
        // ".../search/keyword/category?offset=0&numOfResults=20&keyword=tv".
        String url = mBaseUrl + "/search/keyword/category?offset=" + offset
                + "&numOfResults=" + numOfResults;

        if (!category.isEmpty()) url = url + "&categoryId=" + category;

        if (!keyword.isEmpty()) url = url + "&keyword=" + keyword;

        return url;
    }

    @Override
    public String getCheckDeliveryAreaUrl(String productId, String zipCode) {
        // For the same arguments this produces exactly the same stock URL as updateProductUrl.
        if (TextUtils.isEmpty(zipCode))
            return mBaseUrl + "/product/stock/" + productId;
        else
            return mBaseUrl + "/product/stock/" + productId + "?zipCode=" + zipCode;
    }

    @Override
    public String getEditProfileUrl() {
        return mBaseHttpsUrl + "/user/edit";
    }

    @Override
    public String getAllProfileDataUrl() {
        return mBaseHttpsUrl + "/user/uinfoAddr";
    }

    @Override
    public String getOrdersUrl(int offset, int numOfResults) {
        // Example: offset 0 and numOfResults 10 give
        // ".../customer/orders?offset=0&numOfResults=10".
        return mBaseHttpsUrl + "/customer/orders?"
                + "offset=" + String.valueOf(offset)
                + "&numOfResults=" + String.valueOf(numOfResults);
    }

    @Override
    public String getOrderItemUrl() {
        return mBaseHttpsUrl + "/customer/order/track";
    }

    @Override
    public String getVerifyUserDataUrl() {
        return mBaseHttpsUrl + "/user/merge/data";
    }

    @Override
    public String getVerifyMergeUrl() {
        return mBaseHttpsUrl + "/user/merge";
    }

    @Override
    public String getEditCartUrl() {
        return mBaseUrl + "/cart/item/update";
    }

    @Override
    public String getRemovecartItem() {
        return mBaseUrl + "/cart/item/remove";
    }

    @Override
    public String getRemoveMultipleCartItems()
    {
        return mBaseUrl + "/cart/removeMultiple";
    }

    @Override
    public String getStartUpDataUrl() {
        return mBaseUrl + "/startup/data/all";
    }

    @Override
    public String getPromotionsUrl(String dealType, int offset, int numOfResults, String category) {

        // A null category throws from isEmpty. Example: dealType "daily", offset 0, 10 results and
        // category "5" give ".../promotions/deals/daily?offset=0&numOfResults=10&categoryId=5". An
        // empty category drops the final parameter.
        if (!category.isEmpty() ){
            return mBaseUrl + "/promotions/deals/" + dealType + "?offset=" + offset
                    + "&numOfResults=" + numOfResults + "&categoryId=" + category;
        }
        else {
            return mBaseUrl + "/promotions/deals/" + dealType + "?offset=" + offset
                    + "&numOfResults=" + numOfResults;
        }
    }

    @Override
    public String getPayJSPUrl() {
        // DeveloperConfig overrides this to build the URL from its domain root instead of the
        // secure API base.
        return mBaseHttpsUrl + "/paymentprocessor";
    }

    @Override
    public String getEditCheckoutUrl() {
        return mBaseHttpsUrl + "/checkout/changeQuantity";
    }

    @Override
    public String getRemoveCheckoutItemUrl() {
        return mBaseHttpsUrl + "/checkout/item/remove";
    }

    @Override
    public String getTvScheduleUrl(String scheduleDate, String channelName) {
        // isDetRequired=true is always sent. channelName is appended only when it is non-empty,
        // while scheduleDate is inserted as passed even when empty.
        if (TextUtils.isEmpty(channelName)) {
            return mBaseUrl + "/livetv/schedule?date=" + scheduleDate + "&isDetRequired=true";
        } else {
            return mBaseUrl + "/livetv/schedule?date=" + scheduleDate + "&isDetRequired=true&channelName=" + channelName;
        }
    }

    @Override
    public String getChangePwdURL() {
        return mBaseHttpsUrl + "/user/password/reset";
    }

    @Override
    public String getNotifyMeURL() {
        return mBaseUrl + "/customer/notifyMeOOS";
    }

    @Override
    public String getRegisterGCMTokenUrl() {
        return mBaseHttpsUrl + "/pushNotification/registerToken";
    }

    @Override
    public String getAddPincodeUrl() {
        // Ends in an open zipcode parameter that the caller fills in.
        return mBaseUrl + "/masterData/zipcode/city/state?zipcode=";
    }

    @Override
    public String getThirdPartySignInUrl() {
        return mBaseHttpsUrl + "/user/login/thirdparty";
    }

    @Override
    public String getSocialSignInUrl() {
        return mBaseHttpsUrl + "/user/socialLogin";
    }

    @Override
    public String getDeepLinkingUrl() {
        return mBaseUrl + "/seo/uri";
    }

    @Override
    public String getProductReviewUrl() {
        return mBaseUrl + "/review/product/all";
    }

    @Override
    public String submitProductReview() {
        return mBaseUrl + "/review/product/create";
    }

    @Override
    public String getLikeProductReviewUrl(String reviewId, String yesNoFlag) {
        // Both values go into the query string as passed. For example, reviewId "r9" and flag "Y"
        // give "...?reviewId=r9&likeFlag=Y".
        return mBaseUrl + "/review/product/like?reviewId="+ reviewId + "&likeFlag=" + yesNoFlag;
    }

    @Override
    public String getIsAlreadyReviewedUrl() {
        return mBaseUrl + "/review/product/isReviewed";
    }

    @Override
    public String getReportAbuseUrl(String reviewId) {
        return mBaseUrl + "/review/product/report/abuse?reviewId=" + reviewId;
    }

    @Override
    public String getMyReviewsUrl() {
        return mBaseUrl + "/review/product/myreviews";
    }

    @Override
    public String getWishListViewUrl() {
        return mBaseUrl + "/wishlist/view";
    }

    @Override
    public String getWishListAddUrl() {
        return mBaseUrl + "/wishlist/add";
    }

    @Override
    public String getWishListRemoveUrl() {
        return mBaseUrl + "/wishlist/remove";
    }

    @Override
    public String getWishListMoveToCartUrl() {
        return mBaseUrl + "/wishlist/moveToCart";
    }

    @Override
    public String getWishListMoveFromCartUrl() {
        return mBaseUrl + "/wishlist/moveFromCart";
    }

    @Override
    public String getWishListMoveMultipleFromCartUrl() {
        return mBaseUrl + "/wishlist/moveMultipleFromCart";
    }

    @Override
    public String getTvStreamUrl(String streamType) {
        // Uses a fixed host that ignores both base URLs, so changing the config type does not
        // change this URL. streamType fills the u parameter.
        return "http://stream.example/streaming.php?p=Homeshop18&u=" + streamType;
    }

    @Override
    public String getChildPromotions(String promoId) {
        return mBaseUrl + "/promotions/child/all/" + promoId;
    }

    @Override
    public String getInstaCouponUrl() {
        return mBaseUrl + "/promotions/insta/coupon";
    }

    @Override
    public String getInstaProductsUrl(String productIds) {
        // productIds is inserted as a single path segment, and any separator between ids comes
        // from the caller.
        return mBaseUrl + "/product/desc/pds/" + productIds;
    }

    @Override
    public String getPhoneNumberUrl() {
        return mBaseHttpsUrl + "/user/phone";
    }

    @Override
    public String getOtpUrl() {
        return mBaseHttpsUrl + "/user/password/forgot";
    }

    @Override
    public String getResetPasswordUrl() {
        return mBaseHttpsUrl + "/user/password/resetByToken";
    }

    @Override
    public String getHomeLiveTvUrl() {
        return mBaseUrl + "/promotions/homeLiveTv";
    }

    @Override
    public String getEmailInvoiceUrl() {
        return mBaseHttpsUrl + "/customer/invoice/send";
    }

    @Override
    public String getOrderCancellationUrl() {
        return mBaseHttpsUrl + "/customer/subOrder/cancel";
    }

    @Override
    public String getDealsUrl() {
        return mBaseHttpsUrl + "/checkout/product/couponDesc";
    }

    @Override
    public String getExceptionLogUrl() {
        return mBaseUrl + "/Logging/LogAppError";
    }

    @Override
    public String getSmaashAudioNotiUrl() {
        return mBaseUrl + "/misc/appNotification";
    }

    @Override
    public boolean isServerLoggingDisabled() {
        // Server logging stays enabled unless a subclass overrides this.
        return false;
    }
}
