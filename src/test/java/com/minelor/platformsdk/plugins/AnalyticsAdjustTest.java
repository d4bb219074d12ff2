/*
 * Tests the Adjust plugin through the harness's recorded packages and log level. The tests cover
 * the environment chosen by debug mode, and how setLogLevel's numbers map to Adjust levels when
 * onCreate runs. They also check that events send their per-event tokens from the config, and that
 * a purchase sends its revenue with the revenue token.
 */
package com.minelor.platformsdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.LogLevel;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.GameHarness;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class AnalyticsAdjustTest extends GameHarness {

    @Test
    public void onCreateUsesTheAppTokenInProductionWithoutDebugMode() throws Exception {
        // Restarting without debug mode makes Adjust start in production with the configured app
        // token.
        startGame(activity, false);
        Map<String, String> session = awaitAdjustPackage("event_token", "abc123");
        assertEquals("YourAppToken", session.get("app_token"));
        assertEquals("production", session.get("environment"));
    }

    @Test
    public void setLogLevelMapsOneToFiveToAdjustLevelsForOnCreate() {
        Analytics adjust = plugin("AnalyticsAdjust");
        LogLevel[] expected = {LogLevel.ERROR, LogLevel.WARN, LogLevel.INFO, LogLevel.DEBUG};
        // Each level from 1 to 4 is set, followed by 9, which must leave it unchanged, before
        // onCreate applies it: 1 gives ERROR and 4 gives DEBUG.
        for (int level = 1; level <= 4; level++) {
            adjust.setLogLevel(level);
            adjust.setLogLevel(9);
            // recordAdjust tears the instance down, so onCreate builds a fresh one that sets its
            // level again.
            recordAdjust();
            adjust.onCreate(activity);
            assertEquals(expected[level - 1], adjustLogLevel);
        }
        // Verbose is ordinal 0, which leaves Adjust's own default.
        adjust.setLogLevel(Analytics.LogLevelVerbose);
        recordAdjust();
        adjust.onCreate(activity);
        assertEquals(LogLevel.INFO, adjustLogLevel);
    }

    @Test
    public void trackEventSendsTheEventTokenAndLogsAnEventWithoutOne() throws Exception {
        Analytics adjust = plugin("AnalyticsAdjust");
        // An event name with no configured token logs a failure instead of sending.
        adjust.trackEvent("level_up");
        assertTrue(log("TGTS").contains("[AnalyticsAdjust] AdjustConfig trackEvent faield"));
        adjust.trackEvent("_Activity");
        awaitAdjustPackage("event_token", "def456");
        // Every package recorded so far must carry the session token, the _Activity token or no
        // token at all.
        for (Map<String, String> parameters : adjustPackages) {
            assertTrue(parameters.toString(), Arrays.asList(null, "abc123", "def456").contains(parameters.get("event_token")));
        }
    }

    @Test
    public void trackPurchaseSendsTheRevenueTokenWithQuantityTimesPrice() throws Exception {
        // A price of 0.99 times a quantity of 3 gives 2.97 revenue, compared within a small
        // tolerance.
        plugin("AnalyticsAdjust").trackPurchase("gem", "Gems", 0.99, 3, "t1");
        Map<String, String> purchase = awaitAdjustPackage("event_token", "ghi789");
        assertEquals(2.97, Double.parseDouble(purchase.get("revenue")), 1e-9);
        assertEquals("USD", purchase.get("currency"));
    }
}
