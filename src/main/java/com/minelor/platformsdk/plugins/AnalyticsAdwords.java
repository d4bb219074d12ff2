/*
 * AdWords conversion plugin: onCreate reads ConversionID, PurchaseIsRepeat and the "EventTokens"
 * object from the plugin info, reports the install conversion described under "InstallEvent", and
 * enables automated usage reporting. trackEvent sends a remarketing report when it gets params;
 * otherwise it sends a conversion whose label, value and repeat flag come from the event's
 * EventTokens entry. Purchases go through the in-app conversion reporter, with the total as a
 * decimal string.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdwords extends Analytics {
    private String conversionId;
    private boolean purchaseIsRepeat;
    /**
     * Starts empty, so lookups made before a successful onCreate throw JSONException and are
     * logged.
     */
    private JSONObject eventMap = new JSONObject();
    @Override
    public void onCreate(Activity activity) {
        try {
            ILog("onCreate()" + " keys " + getInfo());
            //获取Adwords的账号信息配置
            JSONObject adwordsObj = _info;
            //读取配置文件中的conversionId
            conversionId = adwordsObj.getString("ConversionID");
            // A missing key stops the rest of onCreate, so later fields keep their old values and
            // no install is reported.
            purchaseIsRepeat = adwordsObj.getBoolean("PurchaseIsRepeat");
            //读取配置文件中的事件配置
            eventMap = adwordsObj.getJSONObject("EventTokens");
            //读取其中的InstallEvent标签中的内容
            JSONObject installEvent = eventMap.getJSONObject("InstallEvent");
            String label = installEvent.getString("Label");
            String value = installEvent.getString("Value");
            boolean isRepeat = installEvent.getBoolean("IsRepeat");
            //向谷歌回报 安装成功 事件
            AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), conversionId, label, value, isRepeat);
            //使能广告回报:自动访问事件归类
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(), conversionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            // Any non-null map, even an empty one, takes the remarketing path; EventTracker's
            // standard events always pass a map and always land here.
            if (params != null) {
                AdWordsRemarketingReporter.reportWithConversionId(_activity.getApplicationContext(),conversionId,params);
            }else{
                // An event lacking an EventTokens entry, or lacking Label, Value or IsRepeat,
                // throws and is only logged.
                String label = eventMap.getJSONObject(eventName).getString("Label");
                String value = eventMap.getJSONObject(eventName).getString("Value");
                boolean isRepeat =eventMap.getJSONObject(eventName).getBoolean("IsRepeat");

                AdWordsConversionReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId,label,value,isRepeat);

            }
        } catch (JSONException ex) {
            ELog("Adwords trackEvent error ", ex);
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double unitPrice,
                              int quantity, String transactionID) {
        ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");

        // %f gives six decimals with a decimal point, e.g. 2 * 4.99 becomes "9.980000".
        IAPConversionReporter.reportWithProductId(_activity.getApplicationContext(),productID, String.format(Locale.US, "%f", quantity * unitPrice), purchaseIsRepeat);
    }

    /**
     * Passes its arguments straight through, so the caller chooses the context, value string and
     * repeat flag instead of purchaseIsRepeat.
     */
    public void reportWithProduct(Context applicationContext, String productId, String value, boolean isRepeatable){
        IAPConversionReporter.reportWithProductId(applicationContext,productId,value,isRepeatable);
    }
}
