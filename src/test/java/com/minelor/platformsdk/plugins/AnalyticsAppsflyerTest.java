/*
 * Tests the AppsFlyer plugin by reading what the AppsFlyer SDK logs under its versioned tag and
 * what it stores in AppsFlyerProperties. The sent helper polls the log for the data lines of one
 * event and pulls out their escaped eventValue JSON, which the tests search for renamed keys,
 * revenue and receipt fields. The tests cover startup with the dev key, parameter renaming, events
 * without params, purchases with and without a transaction id, and the user id, currency and
 * debug-mode setters.
 */
package com.minelor.platformsdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.GameHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AnalyticsAppsflyerTest extends GameHarness {
    private static final String TAG = "AppsFlyer_4.8.13";

    /**
     * Captures the event name from a logged JSON field.
     */
    private static final Pattern NAME = Pattern.compile("\"eventName\":\"([^\"]*)\"");
    /**
     * Captures the eventValue string and accepts backslash escapes inside it, so the nested JSON's
     * escaped quotes do not end the match.
     */
    private static final Pattern VALUE = Pattern.compile("\"eventValue\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The values AppsFlyer logs as sent for each event of that name, once there are as many as asked. */
    private static List<String> sent(String eventName, int count) throws InterruptedException {
        List<String> values = new ArrayList<>();
        // Sleeps before each scan and rebuilds the list from the whole log. It gives up after 100
        // tries of 100 ms and returns whatever it found.
        for (int i = 0; i < 100 && values.size() < count; i++) {
            Thread.sleep(100);
            values.clear();
            for (String line : log(TAG).split("\n")) {
                Matcher name = NAME.matcher(line);
                Matcher value = VALUE.matcher(line);
                // Only lines starting with "data: " count, and the event name must match exactly.
                if (line.startsWith("data: ") && name.find() && name.group(1).equals(eventName) && value.find()) {
                    // Unescapes the quotes so the value reads as JSON text.
                    values.add(value.group(1).replace("\\\"", "\""));
                }
            }
        }
        return values;
    }

    @Test
    public void onCreateStartsTrackingWithTheDevKey() {
        assertEquals("YourAppsFlyerDevKey", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void trackEventRenamesKnownKeysAndKeepsTheOthers() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // level and parameter1 are expected to become af_level and af_param_1, while the unknown
        // boss key passes through unchanged.
        params.put("level", 3);
        params.put("parameter1", "sword");
        params.put("boss", "dragon");
        plugin("AnalyticsAppsflyer").trackEvent("level_up", params);
        String data = sent("level_up", 1).toString();
        assertTrue(data, data.contains("\"af_level\":3"));
        assertTrue(data, data.contains("\"af_param_1\":\"sword\""));
        assertTrue(data, data.contains("\"boss\":\"dragon\""));
    }

    @Test
    public void trackEventWithoutParamsSendsTheEventWithoutValues() throws Exception {
        plugin("AnalyticsAppsflyer").trackEvent("tutorial_done");
        // An event without params is sent with an empty value object.
        assertEquals(Arrays.asList("{}"), sent("tutorial_done", 1));
    }

    @Test
    public void trackPurchaseSendsAfPurchaseWithReceiptOnlyForATransactionId() throws Exception {
        Analytics appsflyer = plugin("AnalyticsAppsflyer");
        // 4.99 times 2 gives the 9.98 revenue. A nonempty transaction id becomes af_receipt_id,
        // while the empty one below adds no receipt.
        appsflyer.trackPurchase("gem", "Gems", 4.99, 2, "order-1");
        appsflyer.trackPurchase("coin", "Coins", 1.0, 1, "");
        // Both purchases are awaited because they may be logged in either order; the loop tells
        // them apart by content id.
        List<String> purchases = sent("af_purchase", 2);
        assertEquals(purchases.toString(), 2, purchases.size());
        for (String values : purchases) {
            if (values.contains("\"af_content_id\":\"gem\"")) {
                for (String field : new String[] {"\"af_revenue\":9.98", "\"af_content_type\":\"Gems\"",
                        "\"af_currency\":\"USD\"", "\"af_receipt_id\":\"order-1\""}) {
                    assertTrue(values, values.contains(field));
                }
            } else {
                assertTrue(values, values.contains("\"af_content_id\":\"coin\"") && !values.contains("af_receipt_id"));
            }
        }
    }

    @Test
    public void userIdDebugModeAndCurrencyReachAppsFlyer() {
        Analytics appsflyer = plugin("AnalyticsAppsflyer");
        appsflyer.setUserID("player-7");
        appsflyer.setCurrency("EUR");
        // Turning debug mode off is expected to disable AppsFlyer's logging.
        appsflyer.setDebugMode(false);
        AppsFlyerProperties properties = AppsFlyerProperties.getInstance();
        assertEquals("player-7", properties.getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals("EUR", properties.getString(AppsFlyerProperties.CURRENCY_CODE));
        assertFalse(properties.isEnableLog());
    }
}
