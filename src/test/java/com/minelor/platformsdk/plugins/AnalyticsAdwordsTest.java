/*
 * Tests the AdWords plugin through what it logs under the AdWords tag: the install report and
 * usage reporting at startup, remarketing and per-event conversions, and purchase values.
 */
package com.minelor.platformsdk.plugins;

import static org.junit.Assert.assertTrue;

import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.GameHarness;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

public class AnalyticsAdwordsTest extends GameHarness {
    /**
     * The install conversion line, logged at startup and again for the InstallEvent event.
     */
    private static final String INSTALL = "conversion 000000000 label=YourInstallLabel value=0.00 repeat=false\n";

    @Test
    public void onCreateReportsTheInstallAndEnablesUsageReporting() {
        assertTrue(log("AdWords").startsWith(INSTALL + "automated usage reporting 000000000\n"));
    }

    @Test
    public void trackEventSendsRemarketingWithParamsAndTheEventsConversionWithout() {
        Analytics adwords = plugin("AnalyticsAdwords");
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        adwords.trackEvent("level_up", params);
        assertTrue(log("AdWords").endsWith("remarketing 000000000 {level=3}\n"));
        // InstallEvent repeats the install report. level_up without params is expected to log an
        // error instead.
        adwords.trackEvent("InstallEvent");
        assertTrue(log("AdWords").endsWith(INSTALL));
        adwords.trackEvent("level_up");
        assertTrue(log("TGTS").contains("[AnalyticsAdwords] Adwords trackEvent error"));
    }

    @Test
    public void trackPurchaseReportsQuantityTimesPrice() {
        AnalyticsAdwords adwords = (AnalyticsAdwords) plugin("AnalyticsAdwords");
        // A German default locale checks that the value still uses a decimal point: 4.99 times 2
        // is written 9.980000.
        Locale.setDefault(Locale.GERMANY);
        adwords.trackPurchase("gem", "Gems", 4.99, 2, "t1");
        assertTrue(log("AdWords").endsWith("iap gem value=9.980000 repeat=true\n"));
        // A price passed as a string is logged as given, here "1.00" with repeat false.
        adwords.reportWithProduct(activity.getApplicationContext(), "pack", "1.00", false);
        assertTrue(log("AdWords").endsWith("iap pack value=1.00 repeat=false\n"));
    }
}
