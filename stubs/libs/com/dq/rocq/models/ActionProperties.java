/* Stand-in for the Rocq SDK's ActionProperties (not served by Maven Central): event properties given as alternating keys and values; nothing is kept, as the event they go with goes nowhere. */
package com.dq.rocq.models;

public class ActionProperties {

    public ActionProperties(Object[] keysAndValues) {
    }
}
