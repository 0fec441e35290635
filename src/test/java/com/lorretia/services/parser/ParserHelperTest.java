/*
 * ParserHelper.parseResponse turns an HttpResponse (body plus transport status) into an entity of
 * the given class, here CartCountResponse. An OKAY reply whose body has an errors list becomes
 * SERVER_ERROR, with error code 30018 replaced by INVALID_USER. An empty or truncated body becomes
 * DATA_ERROR, while a transport status other than OKAY is kept with no errors.
 */
package com.lorretia.services.parser;

import static org.junit.Assert.assertEquals;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartCountResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.services.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a reply becomes an entity: its status from the HTTP outcome and the body's error list.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh parser.
     */
    private final ParserHelper mParser = new ParserHelper();

    @Test
    public void aReplyWithErrorsIsAServerErrorAndAnExpiredSessionBecomesInvalidUser() {
        CartCountResponse outOfStock = mParser.parseResponse(new HttpResponse(
                "{\"errors\":[{\"errorCode\":\"60006\",\"errorMessage\":\"Out of stock\"}]}", BaseEntity.Status.OKAY),
                CartCountResponse.class);
        // Even with an OKAY transport status, the errors list in the body turns the status into
        // SERVER_ERROR.
        assertEquals(BaseEntity.Status.SERVER_ERROR, outOfStock.getStatus());
        assertEquals("60006", outOfStock.getErrors().get(0).getErrorCode());

        CartCountResponse expired = mParser.parseResponse(new HttpResponse(
                "{\"errors\":[{\"errorCode\":\"30018\",\"errorMessage\":\"expired\"}]}", BaseEntity.Status.OKAY),
                CartCountResponse.class);
        assertEquals(BaseEntity.Status.SERVER_ERROR, expired.getStatus());
        // The expired-session code is replaced by INVALID_USER instead of being passed through.
        assertEquals(ResponseError.INVALID_USER, expired.getErrors().get(0).getErrorCode());
        // The replacement does not add a second entry.
        assertEquals(1, expired.getErrors().size());
    }

    @Test
    public void emptyOrBrokenBodiesAreDataErrorsAndTransportFailuresKeepTheirStatus() {
        assertEquals(BaseEntity.Status.DATA_ERROR,
                mParser.parseResponse(new HttpResponse("", BaseEntity.Status.OKAY), CartCountResponse.class).getStatus());
        // JSON cut off after a key fails to parse and counts as a data error.
        assertEquals(BaseEntity.Status.DATA_ERROR,
                mParser.parseResponse(new HttpResponse("{\"cartCount\":", BaseEntity.Status.OKAY), CartCountResponse.class).getStatus());
        CartCountResponse offline = mParser.parseResponse(new HttpResponse("", BaseEntity.Status.NETWORK_ERROR),
                CartCountResponse.class);
        assertEquals(BaseEntity.Status.NETWORK_ERROR, offline.getStatus());
        // A transport failure leaves the errors list empty instead of inventing an entry.
        assertEquals(0, offline.getErrors().size());
    }

    @Test
    public void aCleanReplyIsOkay() {
        CartCountResponse count = mParser.parseResponse(new HttpResponse("{\"cartCount\":3}", BaseEntity.Status.OKAY),
                CartCountResponse.class);
        assertEquals(BaseEntity.Status.OKAY, count.getStatus());
        // A clean body fills the field and keeps OKAY.
        assertEquals(3, count.getCartCount());
    }
}
