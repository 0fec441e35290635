/*
 * Fetches the current insta coupon and the product list for a coupon with HTTP GET, taking URLs
 * from the app configuration and turning responses into entities through the shared parser. One
 * lazily created instance keeps references to the HTTP and parser singletons.
 */
package com.lorretia.services;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Product;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.ArrayList;
import java.util.List;

public class InstaCouponService {

    private static InstaCouponService sInstance;
    private final IConfiguration mConfiguration = AppConfig.getCurrentConfiguration();
    private final HttpService mHttpService;
    private final ParserService mParserService;

    public static InstaCouponService getInstance() {
        if (sInstance == null) {
            sInstance = new InstaCouponService();
        }

        return sInstance;
    }

    private InstaCouponService() {
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
    }

    /**
     * The whole response, whatever its status, goes to the parser, which decides what a failure
     * yields.
     */
    public InstaCouponDetails getInstaCouponDetails() {
        String url = mConfiguration.getInstaCouponUrl();
        HttpResponse httpResponse = mHttpService.get(url);
        return mParserService.getInstaCoupon(httpResponse);
    }

    /**
     * Only an OKAY response body reaches the parser; any other status yields a new empty list, so
     * callers can iterate the result without a null check.
     */
    public List<Product> getInstaProductDetails(String couponId) {
        String url = mConfiguration.getInstaProductsUrl(couponId);
        HttpResponse httpResponse = mHttpService.get(url);
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            String responseBody = httpResponse.getResponseBody();
            return mParserService.getInstaProductDetails(responseBody);
        } else {
            return new ArrayList<Product>();
        }
    }

}
