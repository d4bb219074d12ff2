/*
 * Stand-in for the AdWords conversion tracking SDK, an ad service that is not served here: logs
 * that automated usage reporting was enabled.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWords", "automated usage reporting " + conversionId);
    }
}
