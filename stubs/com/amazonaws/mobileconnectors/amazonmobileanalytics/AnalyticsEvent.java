/*
 * Stand-in for Amazon Mobile Analytics' AnalyticsEvent: an event type with string attributes.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.TreeMap;

public class AnalyticsEvent {
    private final String eventType;
    private final TreeMap<String, String> attributes = new TreeMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return eventType + " " + attributes;
    }
}
