/*
 * Unit tests for the Analytics base class and AnalyticsLogger that run under Robolectric without
 * the GameHarness startup. They check how setInfo turns the _TrackOption string into the three
 * tracking flags, and that the one-argument and three-argument event overloads forward to the
 * two-argument forms. They also check that the base class logs unsupported calls under the TGTS
 * tag, and which log levels AnalyticsLogger lets through with debug mode off and on.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.platformsdk.plugins.AnalyticsAmazon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Encodes the purchase, standard-event and customer-event flags as three characters, with a
     * dash for each one that is off, so "P-C" means purchase and customer tracking only.
     */
    private static String flags(Analytics analytics) {
        return (analytics.isTrackPurchaseEnabled() ? "P" : "-") + (analytics.isTrackStandardEventEnabled() ? "S" : "-")
                + (analytics.isTrackCustomerEventEnabled() ? "C" : "-");
    }

    @Test
    public void setInfoReadsTheTrackOption() throws Exception {
        // A fresh base instance given an empty info is expected to have only purchase tracking on.
        Analytics analytics = new Analytics();
        analytics.setInfo(new JSONObject("{}"));
        assertEquals("P--", flags(analytics));
        // TP and TC in the comma-separated option turn on purchase and customer tracking. The TS
        // call below turns purchase off, so a listed option replaces the earlier flags rather than
        // adding to them.
        analytics.setInfo(new JSONObject("{\"_TrackOption\": \"TP,TC\"}"));
        assertEquals("P-C", flags(analytics));
        analytics.setInfo(new JSONObject("{\"_TrackOption\": \"TS\"}"));
        assertEquals("-S-", flags(analytics));
        // With the key absent the base keeps its previous flags, so "-S-" survives from the TS
        // call.
        analytics.setInfo(new JSONObject("{}"));
        assertEquals("-S-", flags(analytics));

        // Amazon's expectations differ from the base: TS alone yields "-SC", and a later empty
        // info yields "PSC" instead of keeping the previous flags.
        Analytics amazon = new AnalyticsAmazon();
        amazon.setInfo(new JSONObject("{\"_TrackOption\": \"TS\"}"));
        assertEquals("-SC", flags(amazon));
        amazon.setInfo(new JSONObject("{}"));
        assertEquals("PSC", flags(amazon));
    }

    @Test
    public void shorterOverloadsFunnelIntoTheTwoArgumentForms() {
        // Only the two-argument methods are overridden, so every entry recorded here shows that a
        // shorter overload forwarded to them.
        final List<String> calls = new ArrayList<>();
        Analytics analytics = new Analytics() {
            @Override
            public void trackEvent(String eventName, HashMap<String, Object> params) {
                calls.add("event " + eventName + " " + params);
            }

            @Override
            public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
                calls.add("begin " + eventName + " " + params);
            }

            @Override
            public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
                calls.add("end " + eventName + " " + params);
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("gold", 5);
        // Without params the forwarded map is null, which the recorder prints as "null".
        analytics.trackEvent("a");
        // The three-argument form is expected to drop its trailing number and pass the same params
        // on, giving "event b {gold=5}".
        analytics.trackEvent("b", params, 2.5);
        analytics.trackTimedEventBegin("c");
        analytics.trackTimedEventEnd("d");
        assertEquals(Arrays.asList("event a null", "event b {gold=5}", "begin c null", "end d null"), calls);
    }

    @Test
    public void theBaseLogsWhatItDoesNotSupport() {
        // Debug mode is turned on first; the logger test below shows that without it only the
        // always and error levels are written.
        AnalyticsLogger.setDebugMode(true);
        Analytics analytics = new Analytics();
        analytics.trackEvent("a", null);
        analytics.trackPurchase("gem", "Gems", 0.99, 1, "t1");
        analytics.trackError("crash", "boom", null);
        assertFalse(analytics.onBackPressed());
        String log = GameHarness.log("TGTS");
        // The expected text names logEvent and a Hashtable rather than trackEvent and HashMap, and
        // has two spaces after the tag, so the match depends on that exact wording.
        assertTrue(log, log.contains("[Analytics]  is not support -logEvent(String:a, Hashtable:null)"));
        assertTrue(log, log.contains("[Analytics]  is not support -logPurchase("));
        assertTrue(log, log.contains("[Analytics]  is not support -logError("));
    }

    @Test
    public void loggerFiltersByLevelAndDebugMode() {
        // With debug mode off, only the always and error levels reach the TGTS log.
        AnalyticsLogger.setDebugMode(false);
        String[] messages = {"always", "error", "warn", "info", "debug", "verbose"};
        for (String message : messages) {
            log(message);
        }
        // The whole TGTS log is compared, so it must hold only this test's lines.
        assertEquals("always\nerror\n", GameHarness.log("TGTS"));
        AnalyticsLogger.setDebugMode(true);
        for (String message : messages) {
            log(message);
        }
        // Turning debug mode on logs its own notice first. Verbose stays filtered even then, so
        // the second pass ends at debug.
        assertEquals("always\nerror\nAnalyticsLogger The debug mode has been enabled\nalways\nerror\nwarn\ninfo\ndebug\n",
                GameHarness.log("TGTS"));
    }

    /**
     * Sends each message to the AnalyticsLogger level of the same name; any other text, here
     * "verbose", goes to VLog.
     */
    private static void log(String message) {
        switch (message) {
            case "always": AnalyticsLogger.ALog(message); break;
            case "error": AnalyticsLogger.ELog(message); break;
            case "warn": AnalyticsLogger.WLog(message); break;
            case "info": AnalyticsLogger.ILog(message); break;
            case "debug": AnalyticsLogger.DLog(message); break;
            default: AnalyticsLogger.VLog(message); break;
        }
    }
}
