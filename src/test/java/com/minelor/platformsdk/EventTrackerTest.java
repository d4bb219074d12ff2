/*
 * Drives the SDK through EventTracker as a game would, after GameHarness has run onCreate in debug
 * mode with the shipped analytics.json. The tests check which plugins the manager creates and what
 * each one holds, and that a _StartSession event reaches the Amazon, AdWords, Adjust and AppsFlyer
 * back ends. They check that lifecycle calls reach every plugin, including one a game adds by
 * hand, and how debug mode, device information, version strings and a bad config key are handled.
 * Third-party SDK traffic is observed only through Robolectric's log tags and the harness's Adjust
 * recorder.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class EventTrackerTest extends GameHarness {

    /** A plugin a game adds beside the configured ones, recording what it is passed. */
    static class RecordingAnalytics extends Analytics {
        /**
         * Each overridden callback appends one line, so the list holds the calls in the order the
         * tracker made them.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult " + requestCode + " " + resultCode);
        }
        @Override public void trackEvent(String eventName, HashMap<String, Object> params) {
            // Prints the event_step and event_sid params that the pause and resume steps are
            // expected to carry.
            calls.add(eventName + " " + params.get("event_step") + " " + params.get("event_sid"));
        }
    }

    @Test
    public void onCreateCreatesThePluginsAndSendsStartSessionToEach() throws Exception {
        // analytics.json is expected to configure exactly these four plugins, keyed by each
        // plugin's name.
        assertEquals(new TreeSet<>(Arrays.asList("AnalyticsAdjust", "AnalyticsAdwords", "AnalyticsAmazon", "AnalyticsAppsflyer")),
                new TreeSet<>(AnalyticsManager.sharedInstance().getAllAnalytics().keySet()));
        // Every created plugin is expected to hold the activity and its config entry with
        // _TrackOption, and to have standard-event tracking on.
        for (Analytics analytics : AnalyticsManager.sharedInstance().getAllAnalytics().values()) {
            assertSame(activity, analytics.getActivity());
            assertTrue(analytics.getInfo().has("_TrackOption"));
            assertTrue(analytics.isTrackStandardEventEnabled());
        }

        // Amazon's MobileAnalytics log shows the submitted _StartSession with its device and SDK
        // fields. debug_mode reads _debug because the harness starts the SDK in debug mode.
        String amazon = log("MobileAnalytics");
        assertTrue(amazon, amazon.contains("submit _StartSession {"));
        for (String field : new String[] {"event_name=_StartSession", "build_model=" + Build.MODEL, "debug_mode=_debug",
                "bundle_id=com.minelor.platformsdk", "market_type=Unknown", "network_type=Unknown", "sdk_name=TGTS",
                "install_id=" + AnalyticsUtils.getUDID(), "integrated_sdk=" + AnalyticsManager.sharedInstance().getSupportedAnalyticsVersion()}) {
            assertTrue(field, amazon.contains(field));
        }
        assertTrue(log("AdWords").contains("event_name=_StartSession"));
        // In debug mode, Adjust's session carries the token "abc123" and the sandbox environment;
        // AnalyticsAdjustTest covers the production case.
        assertEquals("sandbox", awaitAdjustPackage("event_token", "abc123").get("environment"));
        // AppsFlyer logs from its own thread, so the test waits for the event name to appear.
        assertTrue(awaitLog("AppsFlyer_4.8.13", "\"eventName\":\"_StartSession\"").contains("\"eventName\":\"_StartSession\""));
    }

    @Test
    public void lifecycleCallsReachEveryPluginAndPauseResumeSendActivitySteps() {
        RecordingAnalytics game = new RecordingAnalytics();
        // Standard-event tracking is turned on by hand, because the recorder goes straight into
        // the map and never gets info from analytics.json.
        game.setTrackStandardEventEnabled(true);
        // This works because getAllAnalytics returns the manager's own map, so the added plugin
        // receives every later fan-out.
        AnalyticsManager.sharedInstance().getAllAnalytics().put("RecordingAnalytics", game);

        EventTracker.onStart();
        EventTracker.onPause();
        EventTracker.onResume();
        EventTracker.onStop();
        EventTracker.onDestroy();
        EventTracker.onActivityResult(7, Activity.RESULT_OK, null);

        // The expected order shows that pausing sends an _Activity event with step _begin before
        // the plugins' onPause, and resuming sends step _end before onResume. With the six
        // lifecycle calls, that makes eight entries.
        assertEquals(8, game.calls.size());
        assertEquals("onStart", game.calls.get(0));
        assertTrue(game.calls.get(1).startsWith("_Activity _begin "));
        assertEquals("onPause", game.calls.get(2));
        assertTrue(game.calls.get(3).startsWith("_Activity _end "));
        assertEquals(Arrays.asList("onResume", "onStop", "onDestroy", "onActivityResult 7 -1"), game.calls.subList(4, 8));
        // The third word of each event line is its event_sid, a number that must grow from the
        // _begin event to the _end event.
        int begin = Integer.parseInt(game.calls.get(1).split(" ")[2]);
        assertTrue(Integer.parseInt(game.calls.get(3).split(" ")[2]) > begin);

        // In Amazon's log the session must be paused before the _begin event appears, and that
        // event must appear before the session resumes.
        String amazon = log("MobileAnalytics");
        int paused = amazon.indexOf("session paused");
        assertTrue(amazon, paused >= 0 && paused < amazon.indexOf("event_step=_begin"));
        assertTrue(amazon, amazon.indexOf("event_step=_begin") < amazon.indexOf("session resumed"));
        // AdWords is expected to log onActivityResult as unsupported under its own tag.
        assertTrue(log("AnalyticsAdwords").contains("is not support +onActivityResult"));
    }

    @Test
    public void setDebugModeReachesLoggerManagerAndPlugins() {
        // Going through EventTracker, the flag must reach the manager and every created plugin.
        EventTracker.setDebugMode(false);
        assertFalse(AnalyticsManager.sharedInstance().isDebugMode());
        for (Analytics analytics : AnalyticsManager.sharedInstance().getAllAnalytics().values()) {
            assertFalse(analytics.getName(), analytics.isDebugMode());
        }
        EventTracker.onPause();
        // With debug mode off, Amazon's events carry debug_mode=_release, and nothing named
        // trackEnterBackground is logged under TGTS.
        assertTrue(log("MobileAnalytics").contains("debug_mode=_release"));
        assertFalse(log("TGTS").contains("trackEnterBackground"));
    }

    @Test
    public void deviceInformationsCarryTheDeviceFacts() {
        // getDeviceInformations is expected to return the model, the screen width and a positive
        // app size under these keys.
        HashMap<String, Object> info = EventTracker.getDeviceInformations();
        assertEquals(Build.MODEL, info.get("build_model"));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), info.get("screen_width"));
        assertTrue((Long) info.get("app_size") > 0);
        assertEquals("TGTS", EventTracker.getPlatformName());
        assertEquals("1.1", EventTracker.getPlatformVersion());
    }

    @Test
    public void supportedAnalyticsVersionJoinsThePluginVersions() {
        // There are three distinct version strings but four entries, so two plugins report the
        // same "1.0".
        List<String> versions = Arrays.asList(AnalyticsManager.sharedInstance().getSupportedAnalyticsVersion().split(","));
        assertEquals(new TreeSet<>(Arrays.asList("1.0", "AmazonMobileAnalytics3.10.1", "Appsflyer4.5.0")), new TreeSet<>(versions));
        assertEquals(4, versions.size());
    }

    @Test
    public void aKeyNamingNoPluginIsSkippedAndAmazonWithoutAppIdStaysHarmless() throws Exception {
        // The shipped config is replaced by one key with no matching plugin class and an Amazon
        // entry with empty info.
        Activity game = gameWithConfig("{\"NoSuchPlugin\": {}, \"AnalyticsAmazon\": {}}");
        // Starting again creates the configured plugins anew. The plugins from the harness's start
        // stay in the shared map, and only AnalyticsAmazon's entry is replaced by name.
        startGame(game, true);

        assertFalse(AnalyticsManager.sharedInstance().getAllAnalytics().containsKey("NoSuchPlugin"));
        assertSame(game, plugin("AnalyticsAmazon").getActivity());
        // The failed class lookup is logged and skipped, while Amazon logs its own initialization
        // failure but is still added to the map.
        String errors = log("TGTS");
        assertTrue(errors.contains("AnalyticsManager failed to create NoSuchPlugin"));
        assertTrue(errors.contains("[AnalyticsAmazon] Failed to initialize AWS"));
        // Pause, resume and a purchase must complete with Amazon uninitialized; the purchase only
        // logs a failure.
        EventTracker.onPause();
        EventTracker.onResume();
        plugin("AnalyticsAmazon").trackPurchase("gem", "Gems", 0.99, 1, "t1");
        assertTrue(log("TGTS").contains("[AnalyticsAmazon] trackPurchase failed"));
    }
}
