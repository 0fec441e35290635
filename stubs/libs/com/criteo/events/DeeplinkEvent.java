/* Stand-in for the Criteo events SDK's DeeplinkEvent (not served by Maven Central): takes the deep link but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

public class DeeplinkEvent extends Event {

    public DeeplinkEvent(String deeplink) {
    }
}
