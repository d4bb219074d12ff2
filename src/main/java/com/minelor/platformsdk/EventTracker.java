/*
 * Static front end that forwards an activity's lifecycle callbacks to AnalyticsManager and sends
 * its own standard events ("_StartSession", and "_Activity" on pause and resume) to every
 * registered Analytics that accepts them. onCreate must come first: it initialises AnalyticsUtils
 * and the manager before trackStartSession reads device data through AnalyticsUtils. Each standard
 * event is built anew for each accepting plugin: the caller's parameters, then the event name,
 * then event information (ids, sequence number, app and device details, USER_INFO) layered on top.
 * The process-wide state is the session id, the event sequence counter and the background
 * timestamp.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Event tracker which sends events to the registered analytics services.
 */
@SuppressLint("UseValueOf")
public class EventTracker {

  /**
   * Created once when the class loads, so every event from this process carries the same
   * session_id; pausing and resuming do not renew it.
   */
  private static String sessionID = UUID.randomUUID().toString();
  /**
   * Post-incremented in getEventInformations, which runs once per accepting plugin, so one
   * standard event sent to two plugins uses two numbers, for example 0 and 1.
   */
  private static volatile int eventSID = 0;
  /**
   * Stays null until the first onPause; onResume only checks it against null.
   */
  private static Date dateOfEnterBackground = null;
  private static double inSceneInterval = 30.0;

  private static HashMap<String, Sample> samples = new HashMap<>();
  private static HashSet<String> TGTSEventParameterKeySet = new HashSet<String>();

  static {
    TGTSEventParameterKeySet.add("event_value");
    TGTSEventParameterKeySet.add("event_value1");
    TGTSEventParameterKeySet.add("event_value2");
    TGTSEventParameterKeySet.add("event_value3");
    TGTSEventParameterKeySet.add("event_value4");
    TGTSEventParameterKeySet.add("event_value5");
    TGTSEventParameterKeySet.add("event_value6");
    TGTSEventParameterKeySet.add("event_value7");
    TGTSEventParameterKeySet.add("event_value8");
    TGTSEventParameterKeySet.add("event_value9");
    TGTSEventParameterKeySet.add("event_value10");
    TGTSEventParameterKeySet.add("event_attribute");
    TGTSEventParameterKeySet.add("event_attribute1");
    TGTSEventParameterKeySet.add("event_attribute2");
    TGTSEventParameterKeySet.add("event_attribute3");
    TGTSEventParameterKeySet.add("event_attribute4");
    TGTSEventParameterKeySet.add("event_attribute5");
  }

  private static FrameRateCounter frameRateCounter = new FrameRateCounter();

  private static HashMap<String, Object> USER_INFO = new HashMap<>();

  /**
   * Turn on/off the debug mode of the logger and the analytics manager.
   *
   * @param isDebugMode true to open the debug mode.
   */
  public static void setDebugMode(boolean isDebugMode) {
    // The manager's flag also decides each event's debug_mode value, "_debug" or "_release".
    AnalyticsLogger.setDebugMode(isDebugMode);
    AnalyticsManager.sharedInstance().setDebugMode(isDebugMode);
  }

  /**
   * Get the platform name for this event tracker.
   */
  static public String getPlatformName() {
    return "TGTS";
  }

  /**
   * Get the platform version
   */
  static public String getPlatformVersion() {
    return "1.1";
  }

  /**
   * The platform sdk call this at the beginning of the applications' activity.
   */
  static public void onCreate(Activity activity) {
    // AnalyticsUtils is set up before anything else, because both getDeviceInformations and
    // getEventInformations read from it.
    AnalyticsUtils.sharedInstance().init(activity);
    AnalyticsManager.sharedInstance().onCreate(activity);

    // Sent after the manager's onCreate, so it reaches whatever analytics the manager holds at
    // that point.
    trackStartSession();
  }

  /**
   * The platform sdk call this at the beginning of applicaitons' activity
   * onResume().
   */
  static public void onResume() {
    // The first resume after onCreate has no pause before it and sends no "_end" step; every later
    // resume follows a pause and sends one.
    if (dateOfEnterBackground != null) {
      trackEnterForeground();
    }
    AnalyticsManager.sharedInstance().onResume();
  }

  /**
   * The platform sdk call this at the beginning of applications' activity
   * onPause().
   */
  static public void onPause() {
    dateOfEnterBackground = new Date();
    trackEnterBackground();
    AnalyticsManager.sharedInstance().onPause();
  }

  /**
   * The platform sdk call this at the beginning of applications' activitu
   * onStart().
   */
  static public void onStart() {
    AnalyticsManager.sharedInstance().onStart();
  }

  /**
   * The platform sdk call this at the beginning of applicaitons' activity
   * onStop().
   */
  static public void onStop() {
    AnalyticsManager.sharedInstance().onStop();
  }

  /**
   * The platform sdk call this at the beginning of applictions' activity
   * onDestroy();
   */
  static public void onDestroy() {
    AnalyticsManager.sharedInstance().onDestroy();
  }

  /**
   * The platform sdk call this at the beginning of applications' activity
   * onActivityResult();
   */
  static public void onActivityResult(int requestCode, int resultCode, Intent data) {
    AnalyticsManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Start a session when the applications startup.
   */
  static private void trackStartSession() {
    AnalyticsLogger.ILog("EventTracker trackStartSession()");
    // Device details become the event's own parameters; the shared event information is added
    // later in getActualParams.
    HashMap<String, Object> params = getDeviceInformations();

    trackStandardEvent("_StartSession", params);
  }

  /**
   * Track a event when the game go background.
   */
  static private void trackEnterBackground() {
    AnalyticsLogger.ILog("EventTracker trackEnterBackground()");
    HashMap<String, Object> params = new HashMap<String, Object>();
    // The "_begin" step here and the "_end" step on resume bracket each stay in the background
    // under the same event name.
    params.put("event_step", "_begin");

    trackStandardEvent("_Activity", params);
  }

  /**
   * Track a event when the game enter foreground.
   */
  static private void trackEnterForeground() {
    AnalyticsLogger.ILog("EventTracker trackEnterForeground()");
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("event_step", "_end");

    trackStandardEvent("_Activity", params);
  }

  /**
   * Track a standard event.
   *
   * @return true if succedd to log the event, otherwise return false.
   */
  static private boolean trackStandardEvent(String eventName, HashMap<String, Object> params) {
    // Returns true if at least one plugin accepts standard events, and false when none are
    // registered or all of them refuse.
    HashMap<String, Analytics> allAnalytics = AnalyticsManager.sharedInstance().getAllAnalytics();
    boolean succeed = false;
    Iterator<Map.Entry<String, Analytics>> iter = allAnalytics.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Analytics> entry = iter.next();
      Analytics anAnalytics = entry.getValue();
      if (anAnalytics.isTrackStandardEventEnabled()) {
        // A separate map per plugin, so each one gets its own event_id and event_sid and cannot
        // see changes another plugin makes.
        HashMap<String, Object> actualParams = getActualParams(eventName, params);
        anAnalytics.trackEvent(eventName, actualParams);
        succeed = true;
      } else {
        AnalyticsLogger.VLog(anAnalytics.getName() + " disabled tracking standard event!");
      }
    }

    return succeed;
  }

  /**
   * A null params gives an empty copy. Event information is added last, so it replaces any caller
   * key of the same name; a caller's "session_id" is replaced by the process session id.
   */
  static private HashMap<String, Object> getActualParams(String eventName, HashMap<String, Object> params) {
    HashMap<String, Object> actualParams = new HashMap<String, Object>();
    if (params != null) {
      actualParams.putAll(params);
    }

    actualParams.put("event_name", eventName);
    actualParams.putAll(getEventInformations());

    return actualParams;
  }

  static private HashMap<String, Object> getEventInformations() {
    HashMap<String, Object> informations = new HashMap<>();

    // A new UUID per call, so each plugin's copy of an event has a different event_id.
    informations.put("event_id", UUID.randomUUID().toString());
    informations.put("install_id", AnalyticsUtils.getUDID());
    informations.put("session_id", sessionID);
    informations.put("event_sid", eventSID++);
    // context_id is the id of whichever thread is sending the event.
    informations.put("context_id", Thread.currentThread().getId());
    informations.put("event_occur_time", AnalyticsUtils.getCurrentDate());
    informations.put("event_type", "_event");
    informations.put("bundle_id", AnalyticsUtils.getPackageName());
    informations.put("app_name", AnalyticsUtils.getAppName());
    informations.put("app_version", AnalyticsUtils.getVersionName());
    // Same 1/0 test as device_state in getDeviceInformations.
    informations.put("app_state", AnalyticsUtils.isRoot() ? 1 : 0);
    informations.put("market_type", AnalyticsUtils.getMarketType());
    informations.put("platform", AnalyticsUtils.getPlatform());
    informations.put("android_id", AnalyticsUtils.getAndroidId());
    informations.put("imei", AnalyticsUtils.getIMEI());
    informations.put("mac", AnalyticsUtils.getMacAddress());
    informations.put("google_aid", AnalyticsUtils.getGoogleAid());
    informations.put("locale_country", AnalyticsUtils.getLocaleCountry());
    informations.put("locale_language", AnalyticsUtils.getLocaleLanguage());
    informations.put("network_type", AnalyticsUtils.getNetworkType());
    informations.put("debug_mode", AnalyticsManager.sharedInstance().isDebugMode() ? "_debug" : "_release");
    informations.put("sdk_name", EventTracker.getPlatformName());
    informations.put("sdk_version", EventTracker.getPlatformVersion());
    informations.put("integrated_sdk", AnalyticsManager.sharedInstance().getSupportedAnalyticsVersion());
    // Merged last, so any USER_INFO entry replaces a built-in key with the same name.
    informations.putAll(USER_INFO);

    return informations;
  }

  /**
   * The build_* values come from android.os.Build constants; the rest come from AnalyticsUtils and
   * need onCreate to have initialised it.
   */
  public static HashMap<String, Object> getDeviceInformations() {
    HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
    deviceInfo.put("build_device", android.os.Build.DEVICE);
    deviceInfo.put("build_manufacturer", android.os.Build.MANUFACTURER);
    deviceInfo.put("build_model", android.os.Build.MODEL);
    deviceInfo.put("build_product", android.os.Build.PRODUCT);
    deviceInfo.put("build_brand", android.os.Build.BRAND);
    deviceInfo.put("cpu_vendor", AnalyticsUtils.getCpuVendor());
    deviceInfo.put("cpu_model", AnalyticsUtils.getCpuModelName());
    deviceInfo.put("cpu_processor_count", AnalyticsUtils.getCpuProcessorCount());
    deviceInfo.put("cpu_freq", AnalyticsUtils.getCpuMaxFreq());
    deviceInfo.put("cpu_arch", AnalyticsUtils.getCpuArchitecture());
    deviceInfo.put("gpu_vender", AnalyticsUtils.getGpuVendor());
    deviceInfo.put("gpu_model", AnalyticsUtils.getGpuModel());
    deviceInfo.put("screen_width", AnalyticsUtils.getScreenWidth());
    deviceInfo.put("screen_height", AnalyticsUtils.getScreenHeight());
    deviceInfo.put("ram_size", AnalyticsUtils.getTotalMemoryMB());
    deviceInfo.put("rom_size", AnalyticsUtils.getTotalSpaceMB());
    deviceInfo.put("os_version", AnalyticsUtils.getOsVersion());
    deviceInfo.put("device_state", AnalyticsUtils.isRoot() ? 1 : 0);
    deviceInfo.put("app_size", AnalyticsUtils.getPackageSize());

    return deviceInfo;
  }
}
