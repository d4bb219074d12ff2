/*
 * Adjust plugin: onCreate reads AppToken from the plugin info and starts Adjust, in the sandbox
 * environment when debug mode is on and in production otherwise. Events and purchases are sent as
 * AdjustEvents whose tokens are looked up under "EventTokens", by event name or by "Revenue".
 * Resume and pause are passed straight to Adjust. A missing configuration key is logged as an
 * error, and nothing is sent for that call.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjust analytics plugin.
 *
 */
public class AnalyticsAdjust extends Analytics {

  @Override
  public void trackEvent(String eventName, HashMap<String, Object> params) {
    ILog("trackEvent(" + eventName + "," + params + ")");

    try {
      JSONObject event = _info.getJSONObject("EventTokens");
      // Throws JSONException for a name with no token, so unlisted events are logged and dropped.
      // The params are only logged, never sent.
      String eventToken = event.getString(eventName);
      AdjustEvent adjEvent = new AdjustEvent(eventToken);
      Adjust.trackEvent(adjEvent);
    } catch (JSONException ex) {
      ELog("AdjustConfig trackEvent faield", ex);
    }
  }

  @Override
  public void trackPurchase(String productID, String productName, double unitPrice,
                            int quantity, String transactionID) {
    ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");

    try {
      String eventToken = _info.getJSONObject("EventTokens").getString("Revenue");
      AdjustEvent adjEvent = new AdjustEvent(eventToken);
      // Revenue is the total for the line, for example 3 × 0.99 = 2.97, in _currency.
      adjEvent.setRevenue(quantity * unitPrice, _currency);
      Adjust.trackEvent(adjEvent);
    } catch (JSONException ex) {
      ELog("AdjustConfig trackPurchase faield", ex);
    }
  }

  @Override
  public void onCreate(Activity activity) {
    super.onCreate(activity);

    ILog("onCreate()" + " keys" + getInfo());

    try {
      String appToken = _info.getString("AppToken");
      AdjustConfig config = null ;
      // setDebugMode must run before onCreate, or the environment is chosen from the earlier
      // value.
      if (_debugMode) {
         config = new AdjustConfig(activity.getApplicationContext(), appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
      } else {
         config = new AdjustConfig(activity.getApplicationContext(), appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
      }

      // With 0, Adjust keeps its default level; otherwise the stored ordinal indexes back into
      // LogLevel.values().
      if (_logLevel > 0)
          config.setLogLevel(LogLevel.values()[_logLevel]);
      Adjust.onCreate(config);
    } catch (JSONException ex) {
      ELog("AdjustConfig failed", ex);
    }
  }

  @Override
  public void onResume() {
    Adjust.onResume();
  }

  @Override
  public void onPause() {
    Adjust.onPause();
  }

  @Override
  public void setDebugMode(boolean isDebugMode) {
    _debugMode = isDebugMode;
  }

  @Override
  public void setLogLevel(int logLevel) {
    // Maps 1 to 5 onto ERROR through VERBOSE and stores the enum ordinal; any other value leaves
    // _logLevel unchanged.
    switch (logLevel) {
    case 1:
      _logLevel = LogLevel.ERROR.ordinal();
      break;
    case 2:
      _logLevel = LogLevel.WARN.ordinal();
      break;
    case 3:
      _logLevel = LogLevel.INFO.ordinal();
      break;
    case 4:
      _logLevel = LogLevel.DEBUG.ordinal();
      break;
    case 5:
      _logLevel = LogLevel.VERBOSE.ordinal();
      break;
    }
  }
}
