/*
 * Stand-in for the AdWords conversion tracking SDK, an ad service that is not served here: logs
 * the remarketing params it is asked to report.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> params) {
        Log.i("AdWords", "remarketing " + conversionId + " " + params);
    }
}
