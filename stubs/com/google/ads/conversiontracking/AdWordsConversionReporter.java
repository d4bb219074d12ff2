/*
 * Stand-in for the AdWords conversion tracking SDK, an ad service that is not served here: logs
 * the conversion it is asked to report.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        Log.i("AdWords", "conversion " + conversionId + " label=" + label + " value=" + value + " repeat=" + isRepeatable);
    }
}
