package com.lorretia.deeplink;

import com.lorretia.application.AppConfig;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server which app view a web link opens. Blocks, so it runs off the main thread.
 */
public class DeepLinkingFeature {
    private static final String KEY_URL = "url";

    public static DeepLinkData getDataForUrl(String deepLinkUrl) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_URL, deepLinkUrl);
        return ParserService.getInstance().getDeepLinkData(
                HttpService.getInstance().post(AppConfig.getCurrentConfiguration().getDeepLinkingUrl(), params));
    }
}
