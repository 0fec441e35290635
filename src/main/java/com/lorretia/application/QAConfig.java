package com.lorretia.application;

/**
 * The configuration of test environments: logging on, crash reporting off. With no bases given,
 * it uses the same domain as ProductionConfig.
 */
public class QAConfig extends CommonConfig {
    private final String mBaseUrl;
    private final String mBaseHttpsUrl;

    public QAConfig() {
        this(ProductionConfig.getDomain() + "services", ProductionConfig.getDomain() + "services/secure");
    }

    public QAConfig(String baseUrl, String baseHttpsUrl) {
        super(baseUrl, baseHttpsUrl);
        mBaseUrl = baseUrl;
        mBaseHttpsUrl = baseHttpsUrl;
    }

    @Override
    public String getDomainBaseUrl() {
        return ProductionConfig.getDomain();
    }

    @Override
    public String getApiBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public String getApiBaseHttpsUrl() {
        return mBaseHttpsUrl;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return false;
    }
}
