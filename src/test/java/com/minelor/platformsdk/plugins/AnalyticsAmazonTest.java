/*
 * Tests the Amazon plugin's event batching and its purchase event through the MobileAnalytics log.
 */
package com.minelor.platformsdk.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.GameHarness;

import java.util.HashMap;

import org.junit.Test;

public class AnalyticsAmazonTest extends GameHarness {

    @Test
    public void trackEventRecordsStringAttributesAndSubmitsOnCallsOneFourSeven() {
        // _StartSession was call 1.
        Analytics amazon = plugin("AnalyticsAmazon");
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        // The null value is expected to be dropped, leaving only level as an attribute.
        params.put("gold", null);
        amazon.trackEvent("quest_2", params);
        amazon.trackEvent("quest_3");
        // Calls 2 and 3 are held back, and call 4 submits all three in order.
        assertFalse(log("MobileAnalytics").contains("quest_"));
        amazon.trackEvent("quest_4");
        String log = log("MobileAnalytics");
        assertTrue(log, log.contains("submit quest_2 {level=3}\nsubmit quest_3 {}\nsubmit quest_4 {}\n"));
    }

    @Test
    public void trackPurchaseSubmitsAPurchaseEventAtOnce() {
        // A purchase is submitted without waiting for a batch, with the quantity written as 3.0.
        plugin("AnalyticsAmazon").trackPurchase("gem", "Gems", 0.99, 3, "t1");
        String log = log("MobileAnalytics");
        assertTrue(log, log.contains("submit purchase {currency=USD, item_price=0.99, product_id=gem, quantity=3.0, store=Unknown}"));
    }
}
