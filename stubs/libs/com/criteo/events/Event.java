/* Stand-in for the Criteo events SDK's Event base class (not served by Maven Central): the common type EventService.send accepts. */
package com.criteo.events;

public abstract class Event {
}
