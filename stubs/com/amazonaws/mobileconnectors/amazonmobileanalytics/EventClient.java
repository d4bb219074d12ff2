/*
 * Stand-in for Amazon Mobile Analytics' EventClient: queues recorded events and, with no server
 * here, submits them to the log.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;

public class EventClient {
    private final ArrayList<AnalyticsEvent> queue = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : queue) {
            Log.i("MobileAnalytics", "submit " + event);
        }
        queue.clear();
    }
}
