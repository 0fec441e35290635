/*
 * Builds legal-page links by appending one of four fixed param values to the API base URL plus a
 * legal query path.
 */
package com.lorretia.ui.controllers;

import com.lorretia.application.AppConfig;

public class UrlController {

    private final String TERMS_PARAM = "terms";
    private final String PRIVACY_PARAM = "privacy";
    private final String REFUND_PARAM = "refund";
    private final String RETURN_PARAM = "return";

    /**
     * Resolved once per instance from the current AppConfig, so a later configuration switch does
     * not change instances that already exist.
     */
    private final String mAppTermsUrl = AppConfig.getCurrentConfiguration().getApiBaseUrl() + "/misc/hs18/legal?param=";

    public UrlController() {
    }

    public String getTermsUrl() {
        return mAppTermsUrl + TERMS_PARAM;
    }

    public String getPrivacyUrl() {
        return mAppTermsUrl + PRIVACY_PARAM;
    }

    public String getReturnPolicyUrl() {
        return mAppTermsUrl + RETURN_PARAM;
    }

    public String getRefundPolicyUrl() {
        return mAppTermsUrl + REFUND_PARAM;
    }

}
