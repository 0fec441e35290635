/*
 * Turns HTTP responses into typed entities for the rest of the app. Most methods pass the response
 * and a target class to ParserHelper.parseResponse, which sets the entity's status. Products go to
 * ProductParser, autocomplete search to SearchParser and deep links to DeepLinkingParser.
 * parseQuickCartResponse and parseOrderItem also fill EMI extra charges through
 * CustomOrderItemParser. Startup and refreshable data have every nested deal product passed
 * through ProductParser.setItemTypeForProduct. One eagerly created instance holds the three helper
 * parsers shared by all callers.
 */
package com.lorretia.services.parser;

import com.lorretia.deeplink.DeepLinkData;
import com.lorretia.deeplink.DeepLinkingParser;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartCountResponse;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.City;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.CustomerCareDetails;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealDetail;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.ExceptionLogResponse;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.GeoLocationCollection;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.LiveTvStreamData;
import com.lorretia.entities.MergeVerifyResponse;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.MyReviews;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.PDPPaymentOptions;
import com.lorretia.entities.PhoneNumberResponse;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductReviewed;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.RefreshedData;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.entities.StartupDataWrapper;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.entities.TvChannelDataWrapper;
import com.lorretia.entities.TvSchedule;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.entities.UserBillingAddressDetail;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserProfile;
import com.lorretia.entities.UserResponse;
import com.lorretia.entities.VerifyOrderData;
import com.lorretia.entities.WishList;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.services.http.HttpResponse;

import java.util.List;

public class ParserService {

    /**
     * Created when the class loads, so getInstance never returns null and every caller gets this
     * one instance.
     */
    private static ParserService sInstance = new ParserService();
    private ProductParser mProductParser;
    private ParserHelper mParserHelper;
    private SearchParser mSearchParser;

    /**
     * Each helper is built once here and reused for every call; ParserHelper holds no fields
     * besides a constant, so sharing it carries no per-call state.
     */
    private ParserService() {
        mProductParser = new ProductParser();
        mParserHelper = new ParserHelper();
        mSearchParser = new SearchParser();
    }

    public static ParserService getInstance() {
        return sInstance;
    }

    /**
     * Serializes any object to JSON, returning an empty string if Gson throws.
     */
    public String convertToGson(Object object) {
        return mParserHelper.convertToGson(object);
    }

    /**
     * Category listings and keyword search results both parse into CategoryDetails through the
     * same path.
     */
    public CategoryDetails parseProductList(HttpResponse httpResponse) {
        CategoryDetails categoryDetails = mParserHelper.parseResponse(httpResponse, CategoryDetails.class);
        return categoryDetails;
    }

    /**
     * Sign-in and sign-up responses share the UserResponse shape and are parsed identically.
     */
    public UserResponse parseSignInResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, UserResponse.class);
    }

    public SuccessResponse parseSuccessResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, SuccessResponse.class);
    }

    public UserResponse parseSignUpResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, UserResponse.class);
    }


    /**
     * The EMI charges pass runs once when there are no errors, and once more for each error whose
     * code is not INVALID_USER. Example: errors [INVALID_USER] skip the pass, while two other
     * errors run it twice over the same data. Requires parseResponse to return an Order with a
     * non-null error list.
     */
    public Order parseQuickCartResponse(HttpResponse httpResponse) {
        Order userOrder = mParserHelper.parseResponse(httpResponse, Order.class);
        if (userOrder.getErrors().size() > 0) {
            for (ResponseError err : userOrder.getErrors()) {
                if (!err.getErrorCode().equals(BaseEntity.Status.INVALID_USER.name())) {
                    userOrder = new CustomOrderItemParser().getData(userOrder, httpResponse);
                }
            }
        } else {
            userOrder = new CustomOrderItemParser().getData(userOrder, httpResponse);
        }
        return userOrder;
    }

    /**
     * The full cart contents and the bare count use separate entity types, both parsed through
     * parseResponse.
     */
    public CartResponse parseCartResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, CartResponse.class);

    }

    public CartCountResponse parseCartCountResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, CartCountResponse.class);
    }

    /**
     * Product parsing is delegated whole to ProductParser, which receives the raw response.
     */
    public Product getProduct(HttpResponse httpResponse) {
        return mProductParser.getProduct(httpResponse);
    }

    public Product updateProductStockDetails(Product product, Product stockDetailProduct) {
        return mProductParser.updateProductStockDetails(product, stockDetailProduct);
    }

    /**
     * Same flow as parseQuickCartResponse: the EMI pass is skipped only when every error is
     * INVALID_USER.
     */
    public Order parseOrderItem(HttpResponse httpResponse) {
        Order userOrder = mParserHelper.parseResponse(httpResponse, Order.class);
        if (userOrder.getErrors().size() > 0) {
            for (ResponseError err : userOrder.getErrors()) {
                if (!err.getErrorCode().equals(BaseEntity.Status.INVALID_USER.name())) {
                    userOrder = new CustomOrderItemParser().getData(userOrder, httpResponse);
                }
            }
        } else {
            userOrder = new CustomOrderItemParser().getData(userOrder, httpResponse);
        }
        return userOrder;

    }

    /**
     * Address data comes in three shapes, UserAddressDetails, UserBillingAddressDetail and a
     * single Address, each parsed through parseResponse.
     */
    public UserAddressDetails parseUserAddressDetails(HttpResponse httpResponse) {
        UserAddressDetails userAddressDetails = mParserHelper.parseResponse(httpResponse, UserAddressDetails.class);
        return userAddressDetails;

    }

    /**
     * Checkout deals are coupons; ParserHelper returns an empty list on failure and removes
     * duplicates.
     */
    public List<Coupon> parseCheckoutDeals(HttpResponse httpResponse) {
        return mParserHelper.getCouponList(httpResponse);
    }

    public UserBillingAddressDetail parseUserBillingAddressDetail(HttpResponse httpResponse) {
        UserBillingAddressDetail userBillingAddressDetail = mParserHelper.parseResponse(httpResponse,
                UserBillingAddressDetail.class);
        return userBillingAddressDetail;

    }

    public UserFullDetail parseUserFullDetail(HttpResponse httpResponse) {
        UserFullDetail userFullDetail = mParserHelper.parseResponse(httpResponse, UserFullDetail.class);
        return userFullDetail;

    }

    public Address parseAddress(HttpResponse httpResponse) {
        Address address = mParserHelper.parseResponse(httpResponse, Address.class);
        return address;
    }

    public CategoryDetails parserSearchResultByKeyword(HttpResponse httpResponse) {
        CategoryDetails categoryDetails = mParserHelper.parseResponse(httpResponse, CategoryDetails.class);
        return categoryDetails;
    }

    /**
     * GeoLocationService calls this after checking for OKAY itself; parseResponse checks the
     * status again and sets the entity's final status.
     */
    public GeoLocationCollection parseGeoLocation(HttpResponse httpResponse) {
        GeoLocationCollection geoLocationCollection = mParserHelper.parseResponse(httpResponse, GeoLocationCollection.class);
        return geoLocationCollection;
    }

    public PincodeLocationCollection parsePinLocation(HttpResponse httpResponse) {
        PincodeLocationCollection pincodeLocationCollection = mParserHelper.parseResponse(httpResponse, PincodeLocationCollection.class);
        return pincodeLocationCollection;
    }

    /**
     * Takes the body string, not the response, so no status check happens here and the result may
     * be null for an empty body.
     */
    public List<City> parseCityList(String result) {
        return mParserHelper.getCityList(result);
    }

    public PDPPaymentOptions getPaymentOptions(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, PDPPaymentOptions.class);
    }

    public CustomerCareDetails parseCustomerCareDetails(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, CustomerCareDetails.class);
    }

    /**
     * Autocomplete results are parsed by SearchParser rather than parseResponse.
     */
    public SearchResultByAutoComp parserSearchResultByAutoComp(HttpResponse httpResponse) {

        return mSearchParser.getSearchResultByAutoComp(httpResponse);
    }

    public MyOrders parseMyOrders(HttpResponse httpResponse) {
        MyOrders myOrdersResponse = mParserHelper.parseResponse(httpResponse, MyOrders.class);
        return myOrdersResponse;
    }

    /**
     * Gson does not call setItemTypeForProduct, so every product under promotions, deals and
     * variants is passed through it here. The pass is skipped when the startup details or their
     * promotions are absent; otherwise every nested list must be non-null.
     */
    public StartupDataWrapper parseStartupData(HttpResponse httpResponse) {
        // parseResponse may return a status-only entity with no details, which the null check
        // below turns into an early return.
        StartupDataWrapper result = mParserHelper.parseResponse(httpResponse, StartupDataWrapper.class);
        if (result.getStartUpDetails() == null || result.getStartUpDetails().getPromotions() == null) {
            return result;
        }
        for (Promotion promotion : result.getStartUpDetails().getPromotions()) {
            for (Deal deal : promotion.getDeals()) {
                for (DealVariants variant : deal.getVariants()) {
                    ProductParser.setItemTypeForProduct(variant.getProduct());
                }
            }
        }
        return result;
    }

    /**
     * Same product pass as parseStartupData, but here only a null promotions list skips it. Each
     * promotion's deals and each deal's variants must be non-null, as must the result itself.
     */
    public RefreshedData parseRefreshableData(HttpResponse httpResponse) {
        RefreshedData result = mParserHelper.parseResponse(httpResponse, RefreshedData.class);
        if (result.getPromotions() == null) {
            return result;
        }
        for (Promotion promotion : result.getPromotions()) {
            for (Deal deal : promotion.getDeals()) {
                for (DealVariants variant : deal.getVariants()) {
                    ProductParser.setItemTypeForProduct(variant.getProduct());
                }
            }
        }
        return result;
    }

    public TvChannelDataWrapper parseHomeLiveTvData(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, TvChannelDataWrapper.class);
    }

    /**
     * Deal details and wish list results follow the same parseResponse path, so a failed request
     * yields an entity carrying the HTTP status.
     */
    public DealDetail getDeals(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, DealDetail.class);
    }

    public GeneralRequestResponse getRequestResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, GeneralRequestResponse.class);
    }

    public TvSchedule parseTVProducts(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, TvSchedule.class);
    }

    /**
     * Deep-link responses bypass ParserHelper and go to the static
     * DeepLinkingParser.parseResponse.
     */
    public DeepLinkData getDeepLinkData(HttpResponse response) {
        return DeepLinkingParser.parseResponse(response);
    }

    public RatingAndReviewDetail getAllProductReview(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, RatingAndReviewDetail.class);
    }

    /**
     * Unlike parseOrderItem, this returns the Order as Gson built it, without the EMI extra
     * charges pass.
     */
    public Order parseOrderItems(HttpResponse httpResponse) {
        Order userOrder = mParserHelper.parseResponse(httpResponse, Order.class);
        return userOrder;
    }

    /**
     * Sub-order status, review checks and review lists below each parse into their own entity
     * type.
     */
    public SubOrderStatus parseSubOrderStatus(HttpResponse httpResponse) {
        SubOrderStatus subOrderStatus = mParserHelper.parseResponse(httpResponse, SubOrderStatus.class);
        return subOrderStatus;

    }

    public ProductReviewed isAlreadyReviewed(HttpResponse httpResponse) {
        ProductReviewed productReviewed = mParserHelper.parseResponse(httpResponse, ProductReviewed.class);
        return productReviewed;
    }

    public MyReviews getMyReviews(HttpResponse httpResponse) {
        MyReviews myReviewsResponse = mParserHelper.parseResponse(httpResponse, MyReviews.class);
        return myReviewsResponse;
    }

    public WishListResponse getWishListViewResponse(HttpResponse httpResponse) {
        WishListResponse wishListResponse = mParserHelper.parseResponse(httpResponse, WishListResponse.class);
        return wishListResponse;
    }

    /**
     * Wraps a raw string in an OKAY HttpResponse so parseResponse treats it as a successful body
     * and goes straight to deserialization.
     */
    public WishList getWishListResponseData(String data) {
        HttpResponse httpResponse = new HttpResponse(data, BaseEntity.Status.OKAY);
        WishList wishList = mParserHelper.parseResponse(httpResponse, WishList.class);
        return wishList;
    }

    public WishlistCartCollectionWrapper parseMoveToCartItem(HttpResponse httpResponse) {
        WishlistCartCollectionWrapper wishlistCartCollectionWrapper = mParserHelper.parseResponse(httpResponse, WishlistCartCollectionWrapper.class);
        return wishlistCartCollectionWrapper;
    }

    /**
     * Live stream URL data arrives as a LiveTvStreamData entity, with its status set by
     * parseResponse.
     */
    public LiveTvStreamData getLiveStreamUrl(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, LiveTvStreamData.class);
    }

    /**
     * Takes a body string and returns a list that is empty if Gson throws.
     */
    public List<Promotion> getChildPromotionList(String result) {
        return mParserHelper.getChildPromotionList(result);
    }

    /**
     * InstaCouponDetails has its own status rules in ParserHelper, including NETWORK_ERROR for
     * every non-OKAY response.
     */
    public InstaCouponDetails getInstaCoupon(HttpResponse httpResponse) {
        return mParserHelper.getInstaCouponDetails(httpResponse);
    }

    public List<Product> getInstaProductDetails(String result) {
        return mParserHelper.getInstaProductDetails(result);
    }

    public PhoneNumberResponse parsePhoneNumberResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, PhoneNumberResponse.class);
    }

    /**
     * This method and the reset-password, app ID, OTP generation and invoice email methods below
     * all parse into GeneralRequestResponse, so their status comes only from parseResponse.
     */
    public GeneralRequestResponse parseOtpResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, GeneralRequestResponse.class);
    }

    public GeneralRequestResponse parseResetPwdResponse(HttpResponse resetPwdResponse) {
        return mParserHelper.parseResponse(resetPwdResponse, GeneralRequestResponse.class);
    }

    /**
     * A default-phone response is read as a full UserProfile.
     */
    public UserProfile parseDefaultPhoneResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, UserProfile.class);
    }

    public GeneralRequestResponse parseCheckAppIDResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, GeneralRequestResponse.class);
    }

    public VerifyOrderData parseVerificationRequired(HttpResponse verificationResponse) {
        return mParserHelper.parseResponse(verificationResponse, VerifyOrderData.class);
    }

    public GeneralRequestResponse parseGenerateOtpResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, GeneralRequestResponse.class);
    }

    public MergeVerifyResponse parseMergeVerifyResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, MergeVerifyResponse.class);
    }

    public GeneralRequestResponse parseEmailInvoiceResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, GeneralRequestResponse.class);
    }

    public OrderCancelRequestResponse parseOrderCancellationResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, OrderCancelRequestResponse.class);
    }

    /**
     * Exception log responses are parsed like any other entity; a failed request comes back with
     * its HTTP status instead of throwing.
     */
    public ExceptionLogResponse parseLogExceptionResponse(HttpResponse httpResponse) {
        return mParserHelper.parseResponse(httpResponse, ExceptionLogResponse.class);
    }

    /**
     * Same as parseCheckoutDeals: both return ParserHelper's deduplicated coupon list.
     */
    public List<Coupon> getCheckoutDeals(HttpResponse httpResponse) {
        return mParserHelper.getCouponList(httpResponse);
    }
}
