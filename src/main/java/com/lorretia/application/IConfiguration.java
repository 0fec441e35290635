/*
 * Every request address comes from the implementation of this interface. The three base getters
 * give the roots, and the endpoint methods that take ids, zip codes or paging values put them into
 * the finished address. ProductionConfig derives both API bases from one domain, which the
 * api.domain system property can override. QAConfig is given its bases directly but still reports
 * the production domain as its domain base. TestProductionConfig differs from production only by
 * turning logging on.
 */
package com.lorretia.application;

/**
 * One environment's server settings: the bases every request is built on, each endpoint that
 * CommonConfig builds from them, and the logging and crash-reporting switches.
 */
public interface IConfiguration {
    /**
     * In ProductionConfig, the domain ends with "/", and the API bases add "services" and
     * "services/secure" to it.
     */
    String getDomainBaseUrl();

    /**
     * QAConfig returns the base passed to its constructor, so it can point away from
     * getDomainBaseUrl.
     */
    String getApiBaseUrl();

    String getApiBaseHttpsUrl();

    /**
     * Production returns false; QAConfig and TestProductionConfig return true.
     */
    boolean isLoggingEnabled();

    /**
     * Production and TestProductionConfig return true; QAConfig returns false.
     */
    boolean isCrashReportingEnabled();

    String getCategoryItemsListUrl();

    /**
     * Callers page a listing by moving the offset and keeping numOfResults fixed.
     */
    String getProductListUrl(String categoryId, int offset, int numOfResults);

    String getSignInUrl();

    String getSignInOtpUrl();

    String getLogoutUrl();

    String getSignUpUrl();

    String getNoTokenSignUpUrl();

    String getAddDefaultPhoneUrl();

    String getUpdatePhoneUrl();

    String getUserUpdateEmailUrl();

    String getSubOrderStatusUrl();

    String getCheckAppIdUrl();

    String generateOTPUrl();

    String verifyOTPUrl();

    String getAddToCartUrl(String zipCode);

    String getQuickBuyUrl(String zipCode);

    String getCartUrl();

    String getCartCountUrl();

    String getDiscountUrl();

    String getUndoDiscountUrl();

    String getProductUrl(String productId, String zipCode);

    String updateProductUrl(String productId, String zipCode);

    String getCheckOutUrl();

    String getAllAddressesUrl();

    String updateTVViewTime();

    String getAddProfileShippingAddressUrl();

    String getEditProfileShippingAddressUrl();

    String getAddProfileBillingAddressUrl();

    String getAddCheckoutBillingAddressUrl();

    String getAddCheckoutShippingAddressUrl();

    String getEditProfileBillingAddressUrl();

    String getEditCheckoutShippingAddressUrl();

    String getEditCheckoutBillingAddressUrl();

    String getBillingAddressesUrl();

    String getGeoLocationUrl();

    String getCityListUrl();

    String getPaymentOptionsUrl(String productId, String zipCode);

    String getDeleteAddressUrl();

    String getCustomerCareUrl();

    String getSearchURLByAutoComplete(String queryContent);

    String getSearchUrl(String keyword, String category, int offset, int numOfResults);

    String getCheckDeliveryAreaUrl(String productId, String zipCode);

    String getEditProfileUrl();

    String getAllProfileDataUrl();

    String getOrdersUrl(int offset, int numOfResults);

    String getOrderItemUrl();

    String getVerifyUserDataUrl();

    String getVerifyMergeUrl();

    String getEditCartUrl();

    String getRemovecartItem();

    String getRemoveMultipleCartItems();

    String getStartUpDataUrl();

    String getPromotionsUrl(String dealType, int offset, int numOfResults, String category);

    String getPayJSPUrl();

    String getEditCheckoutUrl();

    String getRemoveCheckoutItemUrl();

    String getTvScheduleUrl(String scheduleDate, String channelName);

    String getChangePwdURL();

    String getNotifyMeURL();

    String getRegisterGCMTokenUrl();

    String getAddPincodeUrl();

    String getThirdPartySignInUrl();

    String getSocialSignInUrl();

    String getDeepLinkingUrl();

    String getProductReviewUrl();

    String submitProductReview();

    String getLikeProductReviewUrl(String reviewId, String yesNoFlag);

    String getIsAlreadyReviewedUrl();

    String getReportAbuseUrl(String reviewId);

    String getMyReviewsUrl();

    String getWishListViewUrl();

    String getWishListAddUrl();

    String getWishListRemoveUrl();

    String getWishListMoveToCartUrl();

    String getWishListMoveFromCartUrl();

    String getWishListMoveMultipleFromCartUrl();

    String getTvStreamUrl(String streamType);

    String getChildPromotions(String promoId);

    String getInstaCouponUrl();

    String getInstaProductsUrl(String productIds);

    String getPhoneNumberUrl();

    String getOtpUrl();

    String getResetPasswordUrl();

    String getHomeLiveTvUrl();

    String getEmailInvoiceUrl();

    String getOrderCancellationUrl();

    String getDealsUrl();

    String getExceptionLogUrl();

    String getSmaashAudioNotiUrl();

    /**
     * A separate switch from isLoggingEnabled.
     */
    boolean isServerLoggingDisabled();
}
