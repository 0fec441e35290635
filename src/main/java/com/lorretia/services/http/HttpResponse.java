package com.lorretia.services.http;

import com.lorretia.entities.BaseEntity;

/**
 * Represents http response as poco object
 */
public class HttpResponse {

    /**
     * Both fields are set only in the constructor. For NETWORK_ERROR responses built by
     * HttpService the body is an empty string.
     */
    private final BaseEntity.Status mStatus;
    private String mResponseBody;

    /**
     * Create new response
     * 
     * @param responseBody server response
     * @param status operation status
     */
    public HttpResponse(String responseBody, BaseEntity.Status status) {
        mResponseBody = responseBody;
        mStatus = status;
    }

    /**
     * Returns raw response
     * 
     * @return raw response
     */
    public String getResponseBody() {
        return mResponseBody;
    }

    /**
     * Returns status
     * 
     * @return status of operation
     */
    public BaseEntity.Status getStatus() {
        return mStatus;
    }
}
