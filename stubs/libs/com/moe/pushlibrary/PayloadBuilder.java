/*
 * Stand-in for the MoEngage SDK's PayloadBuilder (not served by Maven Central): collects event
 * attributes into a JSONObject. A date is stored as its epoch milliseconds.
 */
package com.moe.pushlibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PayloadBuilder {

    private final JSONObject mAttributes = new JSONObject();

    public PayloadBuilder() {
    }

    public PayloadBuilder putAttrString(String name, String value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrInt(String name, int value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrDouble(String name, double value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrDate(String name, Date value) {
        return put(name, value == null ? null : value.getTime());
    }

    public PayloadBuilder putAttrJSONArray(String name, JSONArray value) {
        return put(name, value);
    }

    /** Returns a copy, so later puts do not change an attribute set already built. */
    public JSONObject build() {
        try {
            return new JSONObject(mAttributes.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // An attribute JSON cannot hold (a null name, or a NaN or infinite number) is left out.
    private PayloadBuilder put(String name, Object value) {
        try {
            mAttributes.put(name, value);
        } catch (JSONException e) {
            // left out
        }
        return this;
    }
}
