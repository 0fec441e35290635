/*
 * Checks the URLs a QAConfig builds from a plain base and a secure base. A zip code is appended
 * only when it is non-empty, as a query parameter or as a /zcode/ path segment depending on the
 * endpoint. Search and deal queries always carry the offset and page size and add a keyword or
 * category only when one is given. Account endpoints each use one base or the other.
 */
package com.lorretia.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The endpoint URLs the services are built on, with and without their optional parts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonConfigTest {
    /**
     * The short host "h" keeps the expected strings short; the secure base extends the plain one
     * by "/secure".
     */
    private final IConfiguration mConfig = new QAConfig("http://h/services", "http://h/services/secure");

    @Test
    public void zipCodeIsAddedOnlyWhenGiven() {
        assertEquals("http://h/services/cart/add", mConfig.getAddToCartUrl(null));
        assertEquals("http://h/services/cart/add?zipCode=110001", mConfig.getAddToCartUrl("110001"));
        assertEquals("http://h/services/product/desc/pd/P1", mConfig.getProductUrl("P1", ""));
        assertEquals("http://h/services/product/stock/P1?zipCode=110001", mConfig.updateProductUrl("P1", "110001"));
        // A zip made only of spaces counts as absent here, just as null does in the cart call and
        // "" in the product call.
        assertEquals("http://h/services/payment/options/product/P1", mConfig.getPaymentOptionsUrl("P1", "  "));
        assertEquals("http://h/services/payment/options/product/P1/zcode/110001",
                mConfig.getPaymentOptionsUrl("P1", "110001"));
    }

    @Test
    public void searchAndDealQueriesLeaveOutEmptyFilters() {
        // The offset and result count come first, in the order given; the empty category is left
        // out here, and the empty keyword in the next case.
        assertEquals("http://h/services/search/keyword/category?offset=0&numOfResults=20&keyword=tv",
                mConfig.getSearchUrl("tv", "", 0, 20));
        assertEquals("http://h/services/search/keyword/category?offset=20&numOfResults=10&categoryId=12",
                mConfig.getSearchUrl("", "12", 20, 10));
        assertEquals("http://h/services/promotions/deals/SUPERDEALS?offset=0&numOfResults=10",
                mConfig.getPromotionsUrl("SUPERDEALS", 0, 10, ""));
        assertEquals("http://h/services/promotions/deals/SUPERDEALS?offset=0&numOfResults=10&categoryId=7",
                mConfig.getPromotionsUrl("SUPERDEALS", 0, 10, "7"));
    }

    @Test
    public void accountCallsGoToTheSecureBase() {
        // Sign-up and orders use the secure base while logout uses the plain one; orders put
        // offset 40 and page size 20 into the query.
        assertEquals("http://h/services/secure/user/signup", mConfig.getSignUpUrl());
        assertEquals("http://h/services/user/logout", mConfig.getLogoutUrl());
        assertEquals("http://h/services/secure/customer/orders?offset=40&numOfResults=20", mConfig.getOrdersUrl(40, 20));
    }
}
