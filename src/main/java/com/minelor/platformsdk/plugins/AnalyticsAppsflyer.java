/*
 * AppsFlyer plugin: onCreate starts tracking with the AppsFlyerDevKey from the plugin info. User
 * id, debug logging and currency go straight to AppsFlyerLib. trackEvent renames the known
 * parameter keys to AppsFlyer's names before sending. trackPurchase builds AppsFlyer's purchase
 * event from the price, product, currency and transaction id.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsAppsflyer extends Analytics {
	/**
	 * Maps generic keys to AppsFlyer parameter names; parameter1 to parameter5 become custom
	 * af_param_1 to af_param_5. Keys not listed here are sent unchanged.
	 */
	private static HashMap<String,String> MAPPING = new HashMap<>();
	    static {
	    	MAPPING.put("level", AFInAppEventParameterName.LEVEL);
			MAPPING.put("currency",AFInAppEventParameterName.CURRENCY);
			MAPPING.put("search_string", AFInAppEventParameterName.SEARCH_STRING);
			MAPPING.put("content_type", AFInAppEventParameterName.CONTENT_TYPE);
			MAPPING.put("content_id", AFInAppEventParameterName.CONTENT_ID);
			MAPPING.put("quantity", AFInAppEventParameterName.QUANTITY);
			MAPPING.put("revenue", AFInAppEventParameterName.REVENUE);
			MAPPING.put("receipt", AFInAppEventParameterName.RECEIPT_ID);
			MAPPING.put("rating", AFInAppEventParameterName.RATING_VALUE);
			
			MAPPING.put("parameter1", "af_param_1");
			MAPPING.put("parameter2", "af_param_2");
			MAPPING.put("parameter3", "af_param_3");
			MAPPING.put("parameter4", "af_param_4");
			MAPPING.put("parameter5", "af_param_5");
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		
		ILog("onCreate() keys " + getInfo());
		// optString does not throw for a missing key, so no try block is needed here.
		String devKey = getInfo().optString("AppsFlyerDevKey");
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(),devKey);
	}

	@Override
	public void setUserID(String userID) {
		AppsFlyerLib.getInstance().setCustomerUserId(userID);
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		// The flag is stored on the plugin as well as forwarded to AppsFlyer's debug log.
		_debugMode = isDebugMode;
		AppsFlyerLib.getInstance().setDebugLog(isDebugMode);
	}

	@Override
	public void setCurrency(String currency) {
		// Forwards the currency code to AppsFlyer without calling the base implementation.
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}

    // Renames known keys to their AppsFlyer names, other keys are kept as they are.
    private HashMap<String, Object> asNativeParameters(HashMap<String, Object> params,
        HashMap<String, String> mapping) {
        // Builds a new map, so the caller's map is left alone; for example {"level": 5, "score":
        // 10} becomes {LEVEL: 5, "score": 10}. If the input holds both "revenue" and AppsFlyer's
        // revenue name, HashMap iteration order decides which value survives.
        HashMap<String, Object> resultParams = new HashMap<>();
        Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            String nativeKey = mapping.get(key);
            if (nativeKey != null) {
                resultParams.put(nativeKey, value);
            } else {
                resultParams.put(key, value);
            }
        }

        return resultParams;
    }

	@Override
	public void trackEvent(String eventName, HashMap<String, Object> params) {
		ILog("trackEvent(" + eventName + "," + params + ")");
		
		// Event names are passed as given. Only parameter keys are renamed.
		// An event without params goes to AppsFlyer without values.
		if (params != null) {
			params = asNativeParameters(params, MAPPING);
		}
		
		// The activity comes from getActivity(); a null params map is passed on as null.
		AppsFlyerLib.getInstance().trackEvent(getActivity(), eventName, params);
	}

	@Override
	public void trackPurchase(String productID,String productName, double unitPrice, int quantity,String transactionID) {
		ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			// Total revenue for the line, for example 2 × 1.50 = 3.0.
			params.put(AFInAppEventParameterName.REVENUE, quantity * unitPrice);
			params.put(AFInAppEventParameterName.CONTENT_TYPE, productName);
			params.put(AFInAppEventParameterName.CONTENT_ID, productID);
			params.put(AFInAppEventParameterName.CURRENCY, getCurrency());
			// The receipt id is added only when the transaction id is non-null and non-empty.
			if(transactionID != null && !transactionID.isEmpty()){
                params.put(AFInAppEventParameterName.RECEIPT_ID, transactionID);
            }
			// Sent under AppsFlyer's standard purchase event type, not under a name chosen by the
			// caller.
			AppsFlyerLib.getInstance().trackEvent(getActivity(), AFInAppEventType.PURCHASE, params);
		} catch (Exception e) {
			ELog("trackPurchase failed", e);
		}
	}

	@Override
	public String getVersion() {
		// A fixed string naming the library this plugin wraps.
		return "Appsflyer4.5.0";
	}
}
