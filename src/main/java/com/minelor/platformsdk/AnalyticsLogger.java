/*
 * Routes all analytics logging through one static gate under the tag "TGTS", so its level and
 * debug flag are shared by every caller. ALog always prints, error messages print unless the level
 * is None, and verbose, debug, info and warn messages also need debug mode on.
 */
package com.minelor.platformsdk;

import android.util.Log;

public class AnalyticsLogger {
    private static int _logLevel = Analytics.LogLevelDebug;
    private static boolean _debugMode = false;

    public static int getLogLevel() {
        return _logLevel;
    }

    public static void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
        // The flag is set before logging, so only the "enabled" message can appear; the "disabled"
        // one is filtered by the flag just cleared.
        ILog("AnalyticsLogger The debug mode has been " + (isDebugMode ? "enabled" : "disabled"));
    }

    public static void ALog(String message) {
        Log.i("TGTS", message);
    }

    public static void VLog(String message) {
        // With the default level of Debug (4), 4 >= 5 fails, so verbose output is dropped even in
        // debug mode.
        if (_logLevel >= Analytics.LogLevelVerbose && _debugMode) {
            Log.v("TGTS", message);
        }
    }

    public static void DLog(String message) {
        if (_logLevel >= Analytics.LogLevelDebug && _debugMode) {
            Log.d("TGTS", message);
        }
    }

    public static void ILog(String message) {
        if (_logLevel >= Analytics.LogLevelInfo && _debugMode) {
            Log.i("TGTS", message);
        }
    }

    public static void WLog(String message) {
        if (_logLevel >= Analytics.LogLevelWarn && _debugMode) {
            Log.w("TGTS", message);
        }
    }

    public static void ELog(String message) {
        // Errors ignore debug mode.
        if (_logLevel >= Analytics.LogLevelError) {
            Log.e("TGTS", message);
        }
    }

    public static void ELog(String message, Exception e) {
        if (_logLevel >= Analytics.LogLevelError) {
            Log.e("TGTS", message, e);
        }
    }

}
