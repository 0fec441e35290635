/*
 * Selects the endpoint configuration the app uses and caches it in static state shared by all
 * callers. sConfigType holds the chosen ConfigTypes value and sCurrentConfig holds the
 * IConfiguration that getConfigForType built for it. loadConfiguration rebuilds that cache, and
 * reads the type saved in the shared preferences table when the current type is not PRODUCTION.
 * storeNewConfigType saves a type for such a later load.
 */
package com.lorretia.application;

import android.text.TextUtils;

public class AppConfig {
    private static final String KEY_CONFIG_TYPE = "debug_config_type";

    private static ConfigTypes sConfigType = ConfigTypes.PRODUCTION;

    private static IConfiguration sCurrentConfig = null;

    public static ConfigTypes getCurrentConfigType() {
        return sConfigType;
    }

    /**
     * Builds the config lazily on first access. Once loadConfiguration has run, the instance it
     * cached is returned instead.
     */
    public static IConfiguration getCurrentConfiguration() {
        if (sCurrentConfig == null) {
            sCurrentConfig = getConfigForType(sConfigType);
        }

        return sCurrentConfig;
    }

    /**
     * Always builds a fresh config, even when the type is unchanged. References handed out earlier
     * keep the previous instance.
     */
    public static void loadConfiguration() {
        if (!ConfigTypes.PRODUCTION.equals(sConfigType)) {
            sConfigType = getStoredConfigType();
        }

        setCurrentConfig(sConfigType);
    }

    public static void storeNewConfigType(ConfigTypes configType) {
        HS18Application.getSharedPreferencesTable().put(KEY_CONFIG_TYPE, configType.name());
    }

    /**
     * Get config based on the config type
     *
     * @param configType
     * @return config class based on input
     */
    private static IConfiguration getConfigForType(ConfigTypes configType) {
        CommonConfig config;
        switch (configType) {
            case PRODUCTION:
                //NOTE: This is the main config that will be retrieved for production builds.
                config = new ProductionConfig();
                break;

            case PRODUCTION_TEST:
                config = new TestProductionConfig();
                break;

            case QA:
                config = new QAConfig();
                break;

            case DEVELOPMENT:
                config = new DeveloperConfig();
                break;

            // DEV37 has no case of its own, so it falls through to here and gets the production
            // config.
            default:
                config = new ProductionConfig();
                break;
        }

        return config;
    }

    private static ConfigTypes getStoredConfigType() {
        String value = HS18Application.getSharedPreferencesTable().get(KEY_CONFIG_TYPE);
        if (TextUtils.isEmpty(value)) {
            return sConfigType;
        } else {
            // valueOf throws IllegalArgumentException when the saved name matches no constant.
            return com.lorretia.application.ConfigTypes.valueOf(value);
        }
    }

    private static void setCurrentConfig(ConfigTypes configType) {
        sConfigType = configType;
        sCurrentConfig = getConfigForType(sConfigType);
    }

    /**
     * Returns whether the app is built using a debug version which allows changing
     * environment variables.
     */
    public static boolean isDebugMode() {
        return AppConfig.sConfigType != ConfigTypes.PRODUCTION;
    }
}
