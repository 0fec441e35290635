/* Stand-in for the Criteo events SDK's AppLaunchEvent (not served by Maven Central): takes the install referrer but keeps nothing, as sending it goes nowhere. */
package com.criteo.events;

public class AppLaunchEvent extends Event {

    public AppLaunchEvent() {
    }

    public void setGoogleReferrer(String googleReferrer) {
    }
}
