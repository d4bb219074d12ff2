package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Creates the analytics plugins configured in the assets' analytics.json and passes the
 * activity's lifecycle on to each of them.
 */
public class AnalyticsManager {
    private static final AnalyticsManager sharedInstance = new AnalyticsManager();

    private HashMap<String, Analytics> _allAnalytics = new HashMap<>();
    private boolean _debugMode = false;

    public static AnalyticsManager sharedInstance() {
        return sharedInstance;
    }

    public HashMap<String, Analytics> getAllAnalytics() {
        return _allAnalytics;
    }

    /**
     * Also sets every created plugin's debug mode; plugins created later take the flag too.
     */
    public void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.setDebugMode(isDebugMode);
        }
    }

    public boolean isDebugMode() {
        return _debugMode;
    }

    /**
     * The versions of the created plugins, joined with commas.
     */
    public String getSupportedAnalyticsVersion() {
        StringBuilder versions = new StringBuilder();
        for (Analytics analytics : _allAnalytics.values()) {
            if (versions.length() > 0) {
                versions.append(",");
            }
            versions.append(analytics.getVersion());
        }
        return versions.toString();
    }

    /**
     * Each key of analytics.json names a plugin class in com.minelor.platformsdk.plugins, and its
     * value is that plugin's info. A missing file or a key that names no plugin is logged and
     * skipped.
     */
    public void onCreate(Activity activity) {
        JSONObject config;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(activity.getAssets().open("analytics.json"), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String aLine;
            while ((aLine = br.readLine()) != null) {
                text.append(aLine).append('\n');
            }
            br.close();
            config = new JSONObject(text.toString());
        } catch (Exception e) {
            AnalyticsLogger.ELog("AnalyticsManager failed to read analytics.json", e);
            return;
        }

        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String className = keys.next();
            try {
                Analytics analytics = (Analytics) Class.forName("com.minelor.platformsdk.plugins." + className).newInstance();
                // The activity goes first, since a plugin's onCreate may not store it itself.
                analytics.setActivity(activity);
                analytics.setInfo(config.getJSONObject(className));
                analytics.setDebugMode(_debugMode);
                analytics.onCreate(activity);
                _allAnalytics.put(analytics.getName(), analytics);
                AnalyticsLogger.ILog("AnalyticsManager created " + analytics.getName());
            } catch (Exception e) {
                AnalyticsLogger.ELog("AnalyticsManager failed to create " + className, e);
            }
        }
    }

    public void onStart() {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onStart();
        }
    }

    public void onStop() {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onStop();
        }
    }

    public void onResume() {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onResume();
        }
    }

    public void onPause() {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onPause();
        }
    }

    public void onDestroy() {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Analytics analytics : _allAnalytics.values()) {
            analytics.onActivityResult(requestCode, resultCode, data);
        }
    }
}
