/*
 * Stand-in for the MoEngage SDK's inbox InboxUtils (not served by Maven Central): reads an inbox
 * payload, the JSON string InboxManager stores. The title and message are the push data's
 * "title" and "message" values, the keys this app's push messages use; anything missing, or a
 * payload that is not JSON, gives "".
 */
package com.moengage.addon.inbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class InboxUtils {

    /** Payload key under which InboxManager stores the receipt time, in epoch milliseconds. */
    static final String RECEIVED_AT = "inbox_received_at";

    private InboxUtils() {
    }

    /** The receipt time in the given SimpleDateFormat pattern, in the device's time zone. */
    public static String getTimeStamp(String payload, String format) {
        JSONObject json = parse(payload);
        if (json == null || !json.has(RECEIVED_AT)) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(json.optLong(RECEIVED_AT)));
    }

    public static String getTitle(String payload) {
        JSONObject json = parse(payload);
        return json == null ? "" : json.optString("title", "");
    }

    public static String getMessage(String payload) {
        JSONObject json = parse(payload);
        return json == null ? "" : json.optString("message", "");
    }

    private static JSONObject parse(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
