/*
 * Builds the HTTP request headers the app sends with its calls, as a fresh map on each call. Both
 * public methods add the same device, version, charset, content-type and auth headers, and the
 * same optional logging, install-referrer and sub-platform headers. They differ only in the
 * platform value, which is chosen by whether the app runs on a phone or a tablet. The platform
 * field is shared instance state, but each method assigns it before reading it, so calls need no
 * particular order.
 */
package com.lorretia.services.http;

import android.os.Build;

import com.lorretia.application.AppConfig;
import com.lorretia.application.Device;
import com.lorretia.application.HS18Application;
import com.lorretia.common.DatabaseKeyValueKeys;

import java.util.HashMap;
import java.util.Map;

public class HttpClientHeader {
    private static final String VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String KEY_ENCODING_FORMAT = "Accept-Charset";
    private static final String VALUE_ENCODING_FORMAT = "UTF-8";
    private static final String KEY_CONTENT_TYPE = "Content-Type";
    private final String KEY_DEVICE_ID = "X-HS18-App-ID";
    private final String KEY_APP_VER_NO = "X-HS18-App-Version";
    private final String KEY_INSTALL_REFERRER = "X-HS18-Install-Referrer";
    private String KEY_DEVICE_VERSION = "X-HS18-Device-Version";
    private final String KEY_SERVER_LOGGING = "X-HS18-Logging";
    private final String KEY_PLATFORM_TYPE = "X-HS18-App-Platform";
    private final String VALUE_SERVER_LOGGING = "nO_logGiNg";
    /**
     * Both header methods overwrite this before using it, so this starting value never reaches a
     * header map.
     */
    private String VALUE_PLATFORM_TYPE = "androidApp";
    private final Device mDevice;

    /**
     * Used both as the header name and as the shared-preferences key that supplies its value.
     */
    public static final String MARKET_PLATFORM = "X-HS18-App-Sub-Platform";
    public static final String MARKET_PLATFORM_NONE = "";
    public static final String MARKET_PLATFORM_AMAZON = "androidAmazonApp";

    /**
     * Creates header builder for the given device
     */
    public HttpClientHeader(Device device) {
        this.mDevice = device;
    }

    /**
     * Call this method to get all application specific header. Method create
     * map of values for each header as key-value pair
     * 
     * @return map of headers
     */
    public Map<String, String> getApplicationHeaders() {

        // A new map per call, so callers may change the result without affecting later calls.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(KEY_DEVICE_ID, mDevice.getDeviceId()); // Device id
        headers.put(KEY_APP_VER_NO, mDevice.getAppVersionName()); // App version name
        headers.put(KEY_DEVICE_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(KEY_ENCODING_FORMAT, VALUE_ENCODING_FORMAT); // Encoding format
        headers.put(KEY_CONTENT_TYPE, VALUE_CONTENT_TYPE); // Content Type
        // Falls back to an empty string when no auth value is stored, so the auth header is always
        // present, possibly empty. Its header name is the enum constant's name rather than an
        // X-HS18 key.
        String hs18AuthApp = HS18Application.getKeyValueTable().get(
                DatabaseKeyValueKeys.hs18_auth_app.name(), "");
        headers.put(DatabaseKeyValueKeys.hs18_auth_app.name(), hs18AuthApp); // AUTH Value
        
        // Adding flag to detect server logging disable
        if (AppConfig.getCurrentConfiguration().isServerLoggingDisabled()) {
            headers.put(KEY_SERVER_LOGGING, VALUE_SERVER_LOGGING);
        }
       
        // A phone gives "androidApp" and any other device gives "androidTabApp".
        if (HS18Application.isMobileDevice()) {
			VALUE_PLATFORM_TYPE = "androidApp";
		} else {
			VALUE_PLATFORM_TYPE = "androidTabApp";
		}
        
        headers.put(KEY_PLATFORM_TYPE, VALUE_PLATFORM_TYPE);
        
        // An empty referrer means none is known, and the header is then left out.
        if (HS18Application.getInstallReferrer().length() > 0) {
            headers.put(KEY_INSTALL_REFERRER, HS18Application.getInstallReferrer());
        }
        
        String keyMarketPlatform = HS18Application.getSharedPreferencesTable().get(MARKET_PLATFORM);
        
        // The lookup result is dereferenced directly, so it must be non-null. An empty string
        // skips the sub-platform header.
        if (keyMarketPlatform.length() > 0) {
            headers.put(MARKET_PLATFORM, keyMarketPlatform);
        }
        return headers;
    }
    
    
    /**
     * Builds the same header set as getApplicationHeaders, except that the platform header reads
     * "androidAppScan" on a phone and "androidTabAppScan" otherwise.
     */
    public Map<String, String> getApplicationHeadersForScanBuy() {

    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put(KEY_DEVICE_ID, mDevice.getDeviceId()); // Device id
    	headers.put(KEY_APP_VER_NO, mDevice.getAppVersionName()); // App version name
    	headers.put(KEY_DEVICE_VERSION, String.valueOf(Build.VERSION.SDK_INT));
    	headers.put(KEY_ENCODING_FORMAT, VALUE_ENCODING_FORMAT); // Encoding format
    	headers.put(KEY_CONTENT_TYPE, VALUE_CONTENT_TYPE); // Content Type
        String hs18AuthApp = HS18Application.getKeyValueTable().get(
                DatabaseKeyValueKeys.hs18_auth_app.name(), "");
        headers.put(DatabaseKeyValueKeys.hs18_auth_app.name(), hs18AuthApp); // AUTH Value
    	
    	// Adding flag to detect server logging disable
    	if (AppConfig.getCurrentConfiguration().isServerLoggingDisabled()) {
    		headers.put(KEY_SERVER_LOGGING, VALUE_SERVER_LOGGING);
    	}

    	// The field is reassigned here, so a later call to getApplicationHeaders restores the
    	// non-scan value before using it.
    	if (HS18Application.isMobileDevice()) {
    		VALUE_PLATFORM_TYPE = "androidAppScan";
    	} else {
    		VALUE_PLATFORM_TYPE = "androidTabAppScan";
    	}

    	headers.put(KEY_PLATFORM_TYPE, VALUE_PLATFORM_TYPE);

    	if (HS18Application.getInstallReferrer().length() > 0) {
    		headers.put(KEY_INSTALL_REFERRER, HS18Application.getInstallReferrer());
    	}

        String keyMarketPlatform = HS18Application.getSharedPreferencesTable().get(MARKET_PLATFORM);

         if (keyMarketPlatform.length() > 0) {
             headers.put(MARKET_PLATFORM, keyMarketPlatform);
         }
         
    	return headers;
    }
}
