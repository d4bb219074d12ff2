/*
 * Stand-in for Amazon Mobile Analytics' session client: keeps whether the session is paused.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {
    private boolean paused = false;

    public synchronized void pauseSession() {
        paused = true;
        Log.i("MobileAnalytics", "session paused");
    }

    public synchronized void resumeSession() {
        Log.i("MobileAnalytics", paused ? "session resumed" : "session already running");
        paused = false;
    }
}
