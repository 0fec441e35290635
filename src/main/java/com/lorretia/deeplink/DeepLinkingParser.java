package com.lorretia.deeplink;

import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.parser.ParserHelper;

/**
 * Reads the server's answer for a deep link.
 */
public class DeepLinkingParser {

    public static DeepLinkData parseResponse(HttpResponse response) {
        return new ParserHelper().parseResponse(response, DeepLinkData.class);
    }
}
