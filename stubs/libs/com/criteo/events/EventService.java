/*
 * Stand-in for the Criteo events SDK's EventService (not served by Maven Central): send and
 * setCustomerId do nothing. No ad server can be had, so an event or customer id goes nowhere and
 * nothing is kept.
 */
package com.criteo.events;

import android.content.Context;

public class EventService {

    public EventService(Context context) {
    }

    public void send(Event event) {
    }

    public void setCustomerId(String customerId) {
    }
}
