package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Base adapter that accepts every analytics call but tracks nothing. Each tracking and lifecycle
 * method only logs that it is not supported, and subclasses override the ones they handle.
 */
public class Analytics {
    /**
     * No log messages will be logged.
     */
    public static final int LogLevelNone = 0;
    /**
     * Only Error will be logged.
     */
    public static final int LogLevelError = 1;
    /**
     * Warn and Error will be logged.
     */
    public static final int LogLevelWarn = 2;
    /**
     * Info, Warn and Error will be logged.
     */
    public static final int LogLevelInfo = 3;
    /**
     * All log messages except Verbose will be logged for debugging purpose.
     */
    public static final int LogLevelDebug = 4;
    /**
     * All log messages will be logged for debugging purpose.
     */
    public static final int LogLevelVerbose = 5;

    protected Activity _activity = null;

    protected boolean _debugMode = false;
    protected String _currency = "USD";
    /**
     * Copied from the shared logger once, at construction. The logger's filtering never reads this
     * field, so changing it later does not change what gets printed.
     */
    protected int _logLevel = AnalyticsLogger.getLogLevel();
    /**
     * Defaults apply until setInfo reads a track option: purchases are on, while standard and
     * customer events are off.
     */
    protected boolean _trackPurchaseEnabled = true;
    protected boolean _trackStandardEventEnabled = false;
    protected boolean _trackCustomerEventEnabled = false;

    protected JSONObject _info;
    protected String _userID = "";
    protected String _gender = "m";
    protected int _age = 0;
    protected int _level = 0;

    /**
     * Gets the activity
     *
     * @return The activity
     */
    public Activity getActivity() {
        return _activity;
    }

    /**
     * Sets the activity
     *
     * @param activity the activity
     */
    public void setActivity(Activity activity) {
        _activity = activity;
    }

    /**
     * Sets configuration information
     *
     * @param info configuration infomation
     */
    public void setInfo(JSONObject info) {
        _info = info;
        // A null info is stored as null and leaves all three track flags unchanged.
        if (info != null) {
            // opt returns null for a missing key. toString lets a non-string value be matched
            // against its text form.
            Object obj = info.opt("_TrackOption");
            String trackOption = obj == null ? null : obj.toString();
            // getName is the runtime simple class name, so this branch runs only for a subclass
            // named exactly AnalyticsAmazon. Renaming that class changes which branch runs.
            if (this.getName().equals("AnalyticsAmazon")) {
                // Purchase tracking stays on when no option is given. An option without "TP", such
                // as "TS", turns it off.
                this._trackPurchaseEnabled = trackOption == null || trackOption.contains("TP");
                // Amazon always tracks standard and customer events.
                this._trackStandardEventEnabled = true;
                this._trackCustomerEventEnabled = true;
            } else {
                // A missing option keeps the current flags. A present option sets all three by
                // case-sensitive substring, so "TP,TC" gives purchase on, standard off and
                // customer on.
                if (trackOption != null) {
                    this._trackPurchaseEnabled = trackOption.contains("TP");
                    this._trackStandardEventEnabled = trackOption.contains("TS");
                    this._trackCustomerEventEnabled = trackOption.contains("TC");
                }
            }
        }
    }

    /**
     * Get configuration information
     *
     * @return configuration infomation
     */
    public JSONObject getInfo() {
        return _info;
    }

    public boolean isTrackPurchaseEnabled() {
        return _trackPurchaseEnabled;
    }

    public void setTrackPurchaseEnabled(boolean enabled) {
        _trackPurchaseEnabled = enabled;
    }

    public boolean isTrackStandardEventEnabled() {
        return _trackStandardEventEnabled;
    }

    public void setTrackStandardEventEnabled(boolean enabled) {
        _trackStandardEventEnabled = enabled;
    }

    public boolean isTrackCustomerEventEnabled() {
        return _trackCustomerEventEnabled;
    }

    public void setTrackCustomerEventEnabled(boolean enabled) {
        _trackCustomerEventEnabled = enabled;
    }

    /**
     * Sets a uinique user id.
     * <p/>
     * The user id is an empty string if none is set previously.
     *
     * @param userID user id
     */
    public void setUserID(String userID) {
        // The value is stored even though the log says it is unsupported. Subclasses read it back
        // through the getter.
        VLog("-setUserID(String:" + userID + ") is not support ");
        this._userID = userID;
    }

    public String getUserID() {
        return _userID;
    }

    /**
     * Sets the user's gender
     * <p/>
     * 	@param gender "m" or "f" is accepted
     */
    public void setGender(String gender) {
        VLog("-setGender(String:" + gender + ") is not support ");
        this._gender = gender;
    }

    public String getGender() {
        return _gender;
    }

    /**
     * Sets the user's age
     */
    public void setAge(int age) {
        VLog("-setAge(int:" + age + ") is not support ");
        this._age = age;
    }

    public int getAge() {
        return _age;
    }

    /**
     * Sets the user's level
     */
    public void setLevel(int level) {
        VLog("-setUserLevel(int:" + level + ") is not support ");
        this._level = level;
    }

    public int getLevel() {
        return _level;
    }

    /**
     * Marks this user as existing user
     * <p/>
     * @param isExistingUser whether it's an old user or not
     */
    public void setExistingUser(boolean isExistingUser) {
        VLog("-setExistingUser(boolean:" + isExistingUser + ") is not support ");
    }

    /**
     * Sets debug mode
     *
     */
    public void setDebugMode(boolean isDebugMode) {
        VLog("-setDebugMode(boolean:" + isDebugMode + ") is not support ");
        // This only changes this instance's flag. The logger's own debug mode, which gates most
        // output, is untouched.
        _debugMode = isDebugMode;
    }

    /**
     * Gets debug mode status
     */
    public boolean isDebugMode() {
        return _debugMode;
    }

    /**
     * Sets currency
     *
     */
    public void setCurrency(String currency) {
        _currency = currency;
    }

    /**
     * Gets currency
     */
    public String getCurrency() {
        return _currency;
    }

    /**
     * Sets the log level
     *
     * @param logLevel the log level, it can be
     *                 Analytics.LogLevelNone,
     *                 Analytics.LogLevelError,
     *                 Analytics.LogLevelWarn,
     *                 Analytics.LogLevelInfo,
     *                 Analytics.LogLevelDebug or
     *                 Analytics.LogLevelVerbose
     * @see Analytics#LogLevelNone
     * @see Analytics#LogLevelError
     * @see Analytics#LogLevelWarn
     * @see Analytics#LogLevelInfo
     * @see Analytics#LogLevelDebug
     * @see Analytics#LogLevelVerbose
     */
    public void setLogLevel(int logLevel) {
        // This only changes this instance's field. The shared logger keeps filtering by its own
        // level.
        VLog("-setDebugMode(int:" + logLevel + ") is not support ");
        _logLevel = logLevel;
    }

    /**
     * Gets the log level
     *
     * @return the log level, it can be Analytics.LogLevelNone,
     * Analytics.LogLevelError, Analytics.LogLevelWarn,
     * Analytics.LogLevelInfo, Analytics.LogLevelDebug,
     * Analytics.LogLevelVerbose
     * @see Analytics#LogLevelNone
     * @see Analytics#LogLevelError
     * @see Analytics#LogLevelWarn
     * @see Analytics#LogLevelInfo
     * @see Analytics#LogLevelDebug
     * @see Analytics#LogLevelVerbose
     */
    public int getLogLevel() {
        return _logLevel;
    }

    /**
     * Gets the name
     *
     * @return The name
     */
    public String getName() {
        // Used both as the log prefix and as the AnalyticsAmazon check in setInfo.
        return this.getClass().getSimpleName();
    }

    public String getVersion() {
        return "1.0";
    }

    /**
     * Gets called during the activity lifecycle
     *
     * @param activity the activity
     */
    public void onCreate(Activity activity) {
        // getActivity returns null until this runs or setActivity is called. An override that
        // skips it loses the stored activity.
        this.setActivity(activity);
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onStart() {
        VLog("is not support -onStart()");
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onStop() {
        VLog("is not support -onStop()");
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onResume() {
        VLog("is not support -onResume()");
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onPause() {
        VLog("is not support -onPause()");
    }

    /**
     * Gets called during the activity lifecycle
     * @return true if your code has handled the back press event
     */
    public boolean onBackPressed() {
        VLog("is not support -onBackPressed()");
        return false;
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onDestroy() {
        VLog("is not support -onDestroy()");
    }

    /**
     * Gets called during the activity lifecycle
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This logs through Log.d directly, so it prints regardless of the logger's level and
        // debug mode.
        Log.d(this.getName(), this.getName() + " is not support +onActivityResult(requestCode:int, resultCode:int, data:Intent)");
    }

    /**
     * Logs an event.
     *
     * @param eventName The event name
     */
    public void trackEvent(String eventName) {
        // The shorter overloads funnel into the two-argument form with null params, so a subclass
        // can override just that form.
        this.trackEvent(eventName, null);
    }

    /**
     * Logs an event with parameters.
     *
     * @param eventName The event name
     * @param params Optional parameters
     */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        DLog(" is not support -logEvent(String:" + eventName + ", Hashtable:" + params + ")");
    }

    /**
     * Logs an event with parameters and value to sum.
     *
     * @param eventName The event name
     * @param params Optional parameters
     * @param valueToSum
     */
    public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
        // valueToSum is dropped here. A subclass that overrides only the two-argument form still
        // receives these events, but without the value.
        DLog(" is not support -logEvent(String:" + eventName + ", Hashtable:" + params + ", double:" + valueToSum + ") discard valueToSum");
        this.trackEvent(eventName, params);
    }

    /**
     * Starts a timed event.
     *
     * @param eventName The event name
     */
    public void trackTimedEventBegin(String eventName) {
        // Forwards with null params, the same as trackEvent.
        this.trackTimedEventBegin(eventName, null);
    }

    /**
     * Start a timed event with parameters.
     *
     * @param eventName The event name
     * @param params Optional parameters
     */
    public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
        DLog(" is not support -logTimedEventBegin(String:" + eventName + ", Hashtable:" + params + ")");
    }

    /**
     * Ends a timed event.
     *
     * @param eventName The event name
     */
    public void trackTimedEventEnd(String eventName) {
        // Forwards with null params, the same as trackEvent.
        this.trackTimedEventEnd(eventName, null);
    }

    /**
     * Ends a timed event with parameters.
     *
     * @param eventName The event name
     * @param params Optional parameters
     */
    public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
        DLog(" is not support -logTimedEventEnd(String:" + eventName + ", Hashtable:" + params + ")");
    }

    /**
     * Logs a purchase.
     *
     * @param productID String that uniquely identifies this product
     * @param productName String Specifies how the product is referenced in the app
     * @param unitPrice Unit price of the product
     * @param quantity Number of items the user is purchasing
     * @param transactionID A string that uniquely identifies the transaction
     */
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        DLog(" is not support -logPurchase(productID:String, productName:String, unitPrice:double, quantity:int, transactionID:String)");
    }

    /**
     * Logs an error.
     *
     * @param eventName The event name
     * @param message Log message
     * @param excpetion Optional Throwable object
     */
    public void trackError(String eventName, String message, Throwable excpetion) {
        DLog(" is not support -logError(eventName:String, message:String, excpetion:Throwable)");
    }

    /**
     * Unlike the other helpers, this output is never filtered by level or debug mode.
     */
    protected void ALog(String message) {
        AnalyticsLogger.ALog("[" + this.getName() + "] " + message);
    }

    protected void VLog(String message) {
        AnalyticsLogger.VLog("[" + this.getName() + "] " + message);
    }

    protected void DLog(String message) {
        AnalyticsLogger.DLog("[" + this.getName() + "] " + message);
    }

    protected void ILog(String message) {
        AnalyticsLogger.ILog("[" + this.getName() + "] " + message);
    }

    protected void WLog(String message) {
        AnalyticsLogger.WLog("[" + this.getName() + "] " + message);
    }

    protected void ELog(String message) {
        AnalyticsLogger.ELog("[" + this.getName() + "] " + message);
    }

    protected void ELog(String message, Exception e) {
        AnalyticsLogger.ELog("[" + this.getName() + "] " + message, e);
    }

    /**
     * Generate a random transaction id from the current time stamp
     * when one is needed but not provided
     * <p>
     * @return the generated transaction id
     */
    protected static String generateRandomTransactionID(String prefix) {
        // Seventeen digits running from year to millisecond, so the ids sort by creation time.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The zone is fixed to UTC so that the id does not depend on the device's time zone.
        df.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        String dateString = df.format(new Date());
        // Math.random is in [0, 1), so this falls in 0..999999. It is not zero-padded, which means
        // the suffix length varies. Two ids made in the same millisecond can still match.
        int randomNumber = (int) (Math.random() * 1000000);
        String transactionID;
        // A null or empty prefix drops both the prefix and its underscore. "ord" gives "ord_<17
        // digits>_<0..999999>", and no prefix gives "<17 digits>_<0..999999>".
        if (prefix != null && prefix.length() != 0) {
            transactionID = prefix + "_" + dateString + "_" + randomNumber;
        }
        else {
            transactionID = dateString + "_" + randomNumber;
        }
        return transactionID;
    }
}
