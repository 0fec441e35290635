package com.lorretia.application;

/**
 * This developer config is used when developing locally.
 * Defaults are defined here, but they may be changed in debug builds
 * by using the AppConfig class.
 */
public class DeveloperConfig extends QAConfig {
    /**
     * The HTTP and HTTPS domains are the same here, and both use https.
     */
    private static final String BASE_DOMAIN_HTTP = "https://mbe.shop.example/";
    private static final String BASE_DOMAIN_HTTPS = "https://mbe.shop.example/";

    //Base Urls
    private static final String BASE_HTTP_URL = BASE_DOMAIN_HTTP + "services";
    private static final String BASE_HTTPS_URL = BASE_DOMAIN_HTTPS + "services/secure";

    public DeveloperConfig() {
        super(BASE_HTTP_URL, BASE_HTTPS_URL);
    }

    /**
     * The getters below still return this class's constants, not the bases passed here.
     */
    public DeveloperConfig(String baseUrl, String baseHttpsUrl) {
        super(baseUrl, baseHttpsUrl);
    }

    @Override
    public String getDomainBaseUrl() {
        return BASE_DOMAIN_HTTP;
    }
    @Override
    public String getApiBaseUrl() {
        return BASE_HTTP_URL;
    }

    @Override
    public String getApiBaseHttpsUrl() {
        return BASE_HTTPS_URL;
    }

    @Override
    public String getPayJSPUrl() {
        // Built from the domain, not from the secure API base.
        return BASE_DOMAIN_HTTPS + "paymentprocessor";
    }
}
