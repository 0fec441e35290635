package com.lorretia.application;

/**
 * Production servers with logging turned on, for testing a release build.
 */
public class TestProductionConfig extends ProductionConfig {
    @Override
    public boolean isLoggingEnabled() {
        return true;
    }
}
