package com.lorretia.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event as EventPublisher hands it to its subscribers: a name, a type that tells a
 * subscriber what to do with it (-1 until set) and its properties.
 */
public class Event {
    private String mName;
    private int mType = -1;
    private Map<String, Object> mProperties = new HashMap<>();

    public Event() {
    }

    public Event(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }

    public void setProperties(Map<String, Object> properties) {
        mProperties = properties;
    }
}
