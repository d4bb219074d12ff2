/*
 * Amazon Mobile Analytics plugin: onCreate gets or creates a MobileAnalyticsManager from the AppID
 * and CognitoID in the plugin info. onResume and onPause resume and pause its session, and onPause
 * also submits the recorded events. Each event is recorded with its parameters as string
 * attributes and submitted in batches; purchases are built as custom monetization events and
 * submitted at once. Failures are logged rather than thrown.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.CustomMonetizationEventBuilder;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsAmazon extends Analytics{
    private MobileAnalyticsManager analytics = null;		

    @Override
     public void onCreate(Activity activity){
         super.onCreate(activity);		
        try {		
             ILog("onCreate() keys " + getInfo());		
                    // optString does not throw for a missing key, so InitializationException is
                    // the only failure caught here.
                    String appID = getInfo().optString("AppID");		
                    String cognitoID = getInfo().optString("CognitoID");		
                    analytics = MobileAnalyticsManager.getOrCreateInstance(activity.getApplicationContext(), appID, cognitoID);				
         } catch (InitializationException e) {		
         ELog("Failed to initialize AWS",e);		
         }		
     }		
 		
     @Override		
     public void onResume(){		
         // analytics is null until onCreate succeeds, so these checks turn resume and pause into
         // no-ops before then.
         if (analytics != null) {					
                    analytics.getSessionClient().resumeSession();					
         }		
     }		
 		
     @Override		
     public void onPause(){		
         if (analytics != null) {					
                    analytics.getSessionClient().pauseSession();					
                    analytics.getEventClient().submitEvents();					
         }		
     }		
 
 		/**
 		 * Counts trackEvent calls that got past recordEvent; it decides when a batch is submitted.
 		 */
 		private long submitFrequency = 0;
     @Override		
     public void trackEvent(String eventName, HashMap<String, Object> params) {						
         ILog("trackEvent(" + eventName + "," + params + ")");		
         try {		
                    // A null manager makes this call throw, and the catch-all below logs it
                    // instead.
                    AnalyticsEvent anEvent = analytics.getEventClient().createEvent(eventName);		
                    if (params != null && !params.isEmpty()) {		
                        // Values are converted to strings because each attribute is added as a
                        // string key/value pair.
                        HashMap<String,String> convertedParams = AnalyticsUtils.convertToStringMap(params);		
                        Iterator<Map.Entry<String, String>> iter = convertedParams.entrySet().iterator();		
                        while (iter.hasNext()) {					
                            Map.Entry<String, String> entry = iter.next();		
                            String key = entry.getKey();		
                            String value = entry.getValue();		
                            anEvent.withAttribute(key,value);		
                        }		
                    }		
                    analytics.getEventClient().recordEvent(anEvent);		
                    		
                    // submit the recorded events on every third call
                    if ( (submitFrequency++) %3 == 0) {		
                        // The test reads the count before incrementing it, so counts 0, 3 and 6
                        // submit: the first, fourth and seventh events.
                        analytics.getEventClient().submitEvents();		
                    }		
 					
         } catch (Exception e) {		
                    ELog("trackEvent failed", e);		
         }		
     }		
 		
     @Override		
     public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {		
         ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");		
         try {		
                    EventClient eventClient   = analytics.getEventClient();		
                    CustomMonetizationEventBuilder builder = CustomMonetizationEventBuilder.create(eventClient);		
                    // quantity is widened to double for withQuantity; the store name is the market
                    // type from AnalyticsUtils.
                    builder.withStore(AnalyticsUtils.getMarketType()).withProductId(productID).withItemPrice(unitPrice).withQuantity((double) quantity).		
                    withCurrency(getCurrency());		
                    AnalyticsEvent purchaseEvent = builder.build();		
                    eventClient.recordEvent(purchaseEvent);		
                    // Purchases are submitted at once instead of waiting for the every-third-event
                    // batch.
                    eventClient.submitEvents();		
         } catch (Exception e) {		
                    ELog("trackPurchase failed", e);		
         }		
     }		
 
 		@Override		
 		public String getVersion() {		
 			// A fixed string naming the library this plugin wraps.
 			return "AmazonMobileAnalytics3.10.1";		
 		}		
}
