package com.lorretia.application;

/**
 * The configuration of release builds. It talks to the production domain unless the Java system
 * property "api.domain" names another one (for example "http://127.0.0.1:8080/"); like the
 * production domain, that value ends with "/". The property is read when the configuration is
 * built.
 */
public class ProductionConfig extends CommonConfig {
    private static final String PRODUCTION_DOMAIN = "https://mbe.shop.example/";

    private final String mDomain;

    public ProductionConfig() {
        this(getDomain());
    }

    private ProductionConfig(String domain) {
        super(domain + "services", domain + "services/secure");
        mDomain = domain;
    }

    static String getDomain() {
        return System.getProperty("api.domain", PRODUCTION_DOMAIN);
    }

    @Override
    public String getDomainBaseUrl() {
        return mDomain;
    }

    @Override
    public String getApiBaseUrl() {
        return mDomain + "services";
    }

    @Override
    public String getApiBaseHttpsUrl() {
        return mDomain + "services/secure";
    }

    /**
     * The live stream's address comes from the stream host, or from the server that api.domain
     * names when it is set.
     */
    @Override
    public String getTvStreamUrl(String streamType) {
        return PRODUCTION_DOMAIN.equals(mDomain) ? super.getTvStreamUrl(streamType)
                : mDomain + "services/livetv/stream?u=" + streamType;
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return true;
    }
}
