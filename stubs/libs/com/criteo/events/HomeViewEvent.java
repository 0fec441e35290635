/* Stand-in for the Criteo events SDK's HomeViewEvent (not served by Maven Central): an event with no data; sending it goes nowhere. */
package com.criteo.events;

public class HomeViewEvent extends Event {

    public HomeViewEvent() {
    }
}
