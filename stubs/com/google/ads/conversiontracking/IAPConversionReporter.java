/*
 * Stand-in for the AdWords conversion tracking SDK, an ad service that is not served here: logs
 * the in-app purchase conversion it is asked to report.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class IAPConversionReporter {
    public static void reportWithProductId(Context context, String productId, String value, boolean isRepeatable) {
        Log.i("AdWords", "iap " + productId + " value=" + value + " repeat=" + isRepeatable);
    }
}
