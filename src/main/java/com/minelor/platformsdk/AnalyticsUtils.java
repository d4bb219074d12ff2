/*
 * Gathers device, hardware, storage, network and app facts for analytics and exposes them through
 * static getters. init(Activity) must run first: it stores the activity that the live lookups use,
 * fetches the activity and connectivity services, then fills the cached static fields in a fixed
 * order (memory, screen, locale, app, phone and CPU, storage, advertising id). Many getters just
 * return those cached values. Others, such as getIMEI, getMacAddress and getNetworkType, query the
 * system each time through the stored activity. The advertising id arrives later on a background
 * task, so getGoogleAid returns an empty string until that task finishes.
 */
package com.minelor.platformsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AnalyticsUtils
{
	/**
	 * Eagerly created singleton; its init fills the static fields that every instance and static
	 * getter shares.
	 */
	private static final AnalyticsUtils sharedInstance = new AnalyticsUtils();
	
	/**
	 * Raw display size in pixels, set by initScreenInfo; 0 until init runs.
	 */
	private static int screenWidth;
	private static int screenHeight;
	
	public static int getScreenWidth(){
		return screenWidth;
	}
	
	public static int getScreenHeight(){
		return screenHeight;
	}
	
	public static AnalyticsUtils sharedInstance(){
        return sharedInstance;
    }

	public AnalyticsUtils(){
	}

	private static Handler deviceHandler = new Handler();
	/**
	 * Set by init. Every method that dereferences it fails with a NullPointerException if called
	 * before init.
	 */
	private static Activity mActivity = null;
    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String AUTOUP_SUB_PATH = "";
    
    private static ActivityManager activityManager = null;
    private static ConnectivityManager connectManager = null;
    
    /**
     * Generated once when the class loads, so all callers in one process see the same value.
     */
    private static final String sessionID = UUID.randomUUID().toString();
    private static String osVersion = "";
	private static String deviceVersion = "";
    private static long cpuMaxFreq = 0;
	private static String cpuVendor="";
	private static String cpuArchitecture = "";
	private static String cpuModelName="";
	private static String adid="";
	private static String deviceid="";
	
	private static double totalMemoryMB = 0.0;
	private static int heapSize = 0;
    private static long threshold = 0;
    
    private static double availableSpaceMB = 0;
	private static double totalSpaceMB = 0;
    
    private static float heightScale = 1.0f;
    private static float widthScale = 1.0f;
    
    private static String language = "";
    private static String country = "";
    private static String timeZone = "";
    private static String versionName = "";
    private static int versionCode = 0;
    private static String appName = "";
    private static String docPath = "";
    private static String appPath = "";
    private static String cachePath = "";
    private static String homePath = "";
    private static String tempPath = "";
    private static String googleAid = "";
    private static String phone = "";
    private static String gpuVendor="";
	private static String gpuModel="";
	private static String fullName = "";
	
	public static long getCpuMaxFreq() {
		return cpuMaxFreq;
	}

	public static String getCpuVendor() {
		return cpuVendor;
	}

	public static String getCpuArchitecture() {
		return cpuArchitecture;
	}
	
	public static String getCpuModelName() {
		return cpuModelName;
	}
	
	 public static int getCpuProcessorCount() {
	        return Runtime.getRuntime().availableProcessors();
	 }

	 public static double getTotalMemoryMB(){
		 return totalMemoryMB;
	 }
	 
	 public static double getTotalSpaceMB(){
		 return totalSpaceMB;
	 }
	 
	 public static String getAppName(){
		 return appName;
	 }
	 
	 public static String getVersionName(){
		 return versionName;
	 }
		 
	 public static String getDeviceID(){
		return deviceid;
	 }
	 
	 public static String getOsVersion(){
		 return osVersion;
	 }
	 
	 public static String getGpuVendor(){
		 return gpuVendor;
	 }
	 
	 public static String getGpuModel(){
		 return gpuModel;
	 }
	 
	 public static String getLocaleCountry(){
		 return Locale.getDefault().getCountry();
	 }
	 
	 public static String getLocaleLanguage(){
		 return Locale.getDefault().getLanguage();
	 }
	 
	 public static String getPlatform(){
		 return "Android";
	 }
	 
	 public static String getPackageName(){
		 // Requires init to have run, since it reads from the stored activity.
		 return mActivity.getPackageName();
	 }
	 
	 /**
	  * Returns the byte length of the installed package file at sourceDir. On any failure, such as
	  * before init or an unknown package, it logs and returns 0.
	  */
	 public static long getPackageSize(){
		 long size = 0;
		 try{
			 size = new File(mActivity.getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir).length();
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return size;
	 }
	 
	 /**
	  * Any availability code other than SUCCESS, including missing or outdated services, maps to
	  * "Unknown".
	  */
	 public static String getMarketType(){
		 int val = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		 if(val == ConnectionResult.SUCCESS){
			 return "Google Play";
		 }else{
			 return "Unknown";
		 }
	 }
	/**
	 * Order matters: mActivity must be set before any helper reads it, and activityManager must be
	 * set before initMemInfo calls getMemoryClass. initGoogleAID only starts an async task, so
	 * init returns before the id is known.
	 */
	public void init(Activity activity)
	{
		mActivity = activity;

		activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPhoneInfo();
		initSpaceInfo();
		initGoogleAID();
	}

	
	public static void initGoogleAID(){
		// The lookup runs on a background thread because fetching the advertising id blocks. Any
		// exception leaves googleAid at its previous value, which is "" on first use.
		AsyncTask<Void,Void,String> mAsyncTask=new AsyncTask<Void,Void,String>(){			
			@Override
		    protected String doInBackground(Void...params){
				String aid = "";
				try{
					 AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					 aid = adInfo.getId();
					 // Locks the class monitor, the same lock that the static synchronized
					 // getGoogleAid uses, so the reader sees the written value.
					 synchronized(AnalyticsUtils.class){
						 googleAid = aid;
					 }
					 AnalyticsLogger.DLog("AnalyticsUtils Acquired google advertising id:" + googleAid);
				 } catch (GooglePlayServicesNotAvailableException e) {				
						 e.printStackTrace();
				 } catch (GooglePlayServicesRepairableException e) {
						 e.printStackTrace();
				 } catch (Exception e) {
						 e.printStackTrace();
				 }
				return aid;
		    }
		};
		mAsyncTask.execute();
	}
	
	public static synchronized String getGoogleAid(){
		return googleAid;
	}
	
	
	/**
	 * Returns true only when the package manager reports PERMISSION_GRANTED for this package; any
	 * other result gives false.
	 */
	public static boolean checkPermission(Context context, String permission) {
	    boolean result = false;
	    PackageManager pm = context.getPackageManager();
	    if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
	        result = true;
	    }
	    return result;
	}
	
	
	private static void initPhoneInfo() 
	{
		osVersion = Build.VERSION.RELEASE;
		// Joins brand, model and product with underscores, for example brand "acme", model "X1",
		// product "x1eu" gives "acme_X1_x1eu".
		deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
		cpuMaxFreq = getCpuMaxFrequence();
		cpuVendor=getCPUValueByKey("Hardware");
		cpuArchitecture=getCPUValueByKey("CPU architecture");
		// Matches lines containing either "Processor" or "model name", since the first matching
		// line in /proc/cpuinfo wins.
		cpuModelName=getCPUValueByKey("Processor","model name");
		
		TelephonyManager telephony = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// deviceid keeps "" without READ_PHONE_STATE or when the telephony service reports no device ID.
		if(checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE) && telephony.getDeviceId() != null){
			deviceid = telephony.getDeviceId();
		}
	    
		// Fills adid on a separate thread and silently keeps "" if the lookup fails. This is
		// independent of the googleAid task that init also starts.
		new Thread(new Runnable() {
			@Override
            public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					adid = adInfo.getId();
	    	    } catch (Exception e) {
	    	    }
            }
        }).start();
		
		// Manufacturer and model joined with "|".
		fullName = Build.MANUFACTURER + "|" + Build.MODEL;
	}

	@SuppressLint("NewApi")
	public static void initSpaceInfo() 
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// From JELLY_BEAN_MR2 the long getters are used. Below that, the block count is cast to
		// long before multiplying so large volumes don't overflow int; for example, 1,000,000
		// blocks of 4096 bytes is 4,096,000,000 bytes, which is above Integer.MAX_VALUE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Bytes divided by 1024*1024; for example, 1000 blocks × 4096 bytes = 4,096,000 bytes
			// gives 3.90625 MB.
			availableSpaceMB = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024.0*1024.0);
			totalSpaceMB = stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024.0*1024.0);
		}
		else
		{
			availableSpaceMB = (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024.0*1024.0);
			totalSpaceMB = (long) stat.getBlockCount() * stat.getBlockSize() / (1024.0*1024.0);			
		}
	}
	
	public static String getCurrentDate(){
		// Builds a new formatter per call with millisecond precision, formatted in the GMT+0 zone
		// and with the US locale so digits don't vary by device locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
		return df.format(new Date());
	}
	
	/**
	 * Returns null without READ_PHONE_STATE or if the lookup throws; otherwise it returns whatever
	 * the telephony service reports, which may itself be null.
	 */
	public static String getIMEI()
	{
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if(checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)){
				imei = tm.getDeviceId();
    		}
		} catch (Exception e) {
			e.printStackTrace();
			imei = null;
		}
		return imei;
	}
	
	public static boolean isRoot() 
	{
	    boolean result = false;
	    try {
	        // Reports root if either su binary path exists; if both are absent, or if the file
	        // check throws, it reports false.
	        if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) 
	        	result = false;
	        else
	        	result = true;
	    }
	    catch (Exception e) {
	        result = false;
	    }
	    return result;
	}

	public static String getAndroidId()
	{
		String device_id = null;
		try {
			device_id = Settings.Secure.getString(mActivity.getContentResolver(),	Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			device_id = null;
		}
		return device_id;
	}
	
	private static String getCPUValueByKey(String key) {
		return getCPUValueByKey(key, null);
	}
	
	/**
	 * Scans /proc/cpuinfo for the first line containing key1, or key2 when it is given, and
	 * returns the text after its first ':' with leading spaces kept, e.g. "Hardware\t: Foo" gives
	 * " Foo". If the file exists but no line matches, the loop leaves aLine null and null is
	 * returned; if the file is missing, "" is returned.
	 */
	private static String getCPUValueByKey(String key1, String key2){
		String aLine = "";
    	File file = new File("/proc/cpuinfo");
    	if(file.exists()){
    		try {
        		BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
        		while ((aLine = br.readLine()) != null) {
        	           	if (aLine.contains(key1) || (key2!=null && aLine.contains(key2))) {
        	           		aLine = aLine.split(":",2)[1];
        	                break;
        	           	}
        		}
        		br.close();
            } catch (Exception x) {
            }
    	}
        return aLine;
	}
	
	private static long getCpuMaxFrequence(){
		String result = "";
		try{
			// Reads cpu0's maximum frequency by running cat and collecting its output in 24-byte
			// chunks.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		
		long l = 0;
		// Empty output or text that doesn't parse as a number yields 0, so callers see 0 for
		// "unknown".
		if(result.equals("")){
			l = 0;
		}else{
			try{
				l=Long.valueOf(result.trim());
			}catch(Exception e){
				e.printStackTrace();
				l = 0;
			}
		}
		
		return l;
	}
	
	public static String getMacAddress()
	{
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			// Returns null without ACCESS_WIFI_STATE or on any exception.
			if(checkPermission(mActivity, Manifest.permission.ACCESS_WIFI_STATE)){
				mac = wifi.getConnectionInfo().getMacAddress();
    		}
		} catch (Exception e) {
			e.printStackTrace();
			mac = null;
		}
		return mac;
	}
	
	public static boolean isWifi()
	{       
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();                
        // True only when an active network exists and its type is Wi-Fi; no active network gives
        // false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ;

	}
	
	public static String md5Encode(String str)
	{
		MessageDigest md5 = null;
		try{
			md5 = MessageDigest.getInstance("MD5");
		} catch(Exception e) {
			AnalyticsLogger.ELog("AnalyticsUtils" + e.getLocalizedMessage());
			return "";
		}
		
		// Each char contributes only its low 8 bits as one byte; for example, 'A' (65) becomes
		// byte 65.
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for(int i = 0; i < charArray.length; i++){
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		int val;
		
		for (int i = 0; i < md5Bytes.length; i++) {
			// The mask turns signed bytes into 0–255, and values below 16 get a leading "0" so
			// each byte is two hex digits; for example, 0x0a becomes "0a", shown as "0A" after the
			// final toUpperCase. The result is 32 characters.
			val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString().toUpperCase();
	}

	public static HashMap<String, String> convertToStringMap(HashMap<String, Object> objectMap){
		HashMap<String, String> convertedMap = new HashMap<String, String>();
		Iterator<Map.Entry<String, Object>> iter = objectMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Object> entry = iter.next();
			Object value = entry.getValue();
			String key = entry.getKey();
			// Entries with null values are dropped; all other values are stored as their toString
			// text.
			if(value != null){
				convertedMap.put(key, value.toString());
			}
		}
		return convertedMap;
	}
	
	public static String getUDID(){
    	String serial = "";
        // SERIAL is read by reflection and only above API 8. On failure serial stays "". If
        // getAndroidId returns null, string concatenation hashes "null" plus the serial.
        if (Build.VERSION.SDK_INT > 8) {
        	try{
        		serial = Build.class.getField("SERIAL").get(null).toString();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
		return md5Encode(getAndroidId() + serial);
	}
	
	@SuppressLint("NewApi")
	private void initMemInfo()
	{
		heapSize = activityManager.getMemoryClass();
		
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // totalMem is used only from JELLY_BEAN on; on older versions totalMemoryMB stays 0.0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
			totalMemoryMB = memInfo.totalMem / (1024.0 * 1024.0);				
        }
        threshold = memInfo.threshold;
	}
	
	private void initScreenInfo()
	{
		float stageHeightSmall = 768;
        float stageHeightLarge = 640;
        
        Display display = mActivity.getWindowManager().getDefaultDisplay();            	
        boolean isLandscape = false;
        // Orientation is inferred from the display size: landscape when the width exceeds the
        // height.
        if(display.getWidth() > display.getHeight()) {
        	isLandscape = true;
        }
        screenWidth = display.getWidth();
    	screenHeight = display.getHeight();

        //The ideal width and height is depended on the aspect ratio of the real device's width and height
        float screenRatio;
        if(isLandscape)
        	screenRatio = (float)screenWidth / (float)screenHeight;
        else
        	screenRatio = (float)screenHeight / (float)screenWidth;
        // Ratios above highAver pick the widest stage, ratios below lowAver the squarest, and
        // anything between the middle one. For example, 1920×1080 landscape gives 1.777 > 1.6389,
        // so the stage is 1136×640.
        float highAver = 1.6388888f;
        float lowAver = 1.4166667f;
        if (screenRatio > highAver) {
            STAGE_WIDTH = isLandscape ? 1136 : 640;
            STAGE_HEIGHT = isLandscape ? stageHeightLarge : 1136;
        } else if (screenRatio < lowAver) {
            STAGE_WIDTH = isLandscape ? 1024 : 768;
            STAGE_HEIGHT = isLandscape ? stageHeightSmall : 1024;
        } else {            
        	STAGE_WIDTH = isLandscape ? 960 : 640;
            STAGE_HEIGHT = isLandscape ? stageHeightLarge : 960;            
        }
        
        // Both operands divide as floats because STAGE_WIDTH and STAGE_HEIGHT are floats. With the
        // 1920×1080 example, widthScale = 1920/1136 ≈ 1.690 and heightScale = 1080/640 = 1.6875.
        widthScale = screenWidth / STAGE_WIDTH;
        heightScale = screenHeight / STAGE_HEIGHT;
    }
    
    /**
     * Per-instance defaults of 960×640, overwritten by initScreenInfo.
     */
    private float STAGE_WIDTH = 960;
    private float STAGE_HEIGHT = 640;
    
    private void initSysInfo()
    {
    	// Uses the display name of the language (localized text) rather than the short code that
    	// getLocaleLanguage returns.
    	language = Locale.getDefault().getDisplayLanguage();
    	country = Locale.getDefault().getCountry();
    	timeZone = TimeZone.getDefault().getID();
    }
    
    private void initAppInfo()
    {
    	PackageInfo pi;
        String packageName = getPackageName();
        PackageManager pm =  mActivity.getPackageManager();
        // If the package lookup fails, versionName, versionCode and appName keep their defaults of
        // "", 0 and "".
        try 
        {
        	pi = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            
    		versionName = pi.versionName;
    		versionCode = pi.versionCode;
    		appName = pm.getApplicationLabel(appInfo).toString();
        } 
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
        	e.printStackTrace();
        }
    }
    
    public static String getNetworkType(){		
		TelephonyManager teleMan = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String network_type;
		int networkType = teleMan.getNetworkType();
		switch (networkType) { 
		case TelephonyManager.NETWORK_TYPE_1xRTT: 	network_type = "1xRTT"; 	break; 
		case TelephonyManager.NETWORK_TYPE_CDMA: 	network_type = "CDMA"; 		break; 
		case TelephonyManager.NETWORK_TYPE_EDGE: 	network_type = "EDGE"; 		break; 
		case TelephonyManager.NETWORK_TYPE_EVDO_0: 	network_type = "EVDO rev. 0"; break; 
		case TelephonyManager.NETWORK_TYPE_EVDO_A: 	network_type = "EVDO rev. A"; break; 
		case TelephonyManager.NETWORK_TYPE_GPRS: 	network_type = "GPRS"; 		break;
		case TelephonyManager.NETWORK_TYPE_HSDPA: 	network_type = "HSDPA";		break; 
		case TelephonyManager.NETWORK_TYPE_HSPA:    network_type = "HSPA"; 		break; 
		case TelephonyManager.NETWORK_TYPE_HSUPA:   network_type = "HSUPA"; 	break; 
		case TelephonyManager.NETWORK_TYPE_UMTS: 	network_type = "UMTS";		break; 
		case TelephonyManager.NETWORK_TYPE_EHRPD:   network_type = "eHRPD"; 	break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:  network_type = "EVDO rev. B"; 	break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: 	network_type = "HSPA+"; 	break;
		case TelephonyManager.NETWORK_TYPE_IDEN:    network_type = "iDen"; 		break;
		case TelephonyManager.NETWORK_TYPE_LTE:     network_type = "LTE"; 		break;
		// When the telephony service reports an unknown network type, a Wi-Fi connection is
		// reported as "Wifi"; any code not listed here falls to the default label.
		case TelephonyManager.NETWORK_TYPE_UNKNOWN: network_type = isWifi()? "Wifi": "Unknown"; 	break; 
		default: network_type = "New type of network"; 	break; 
		} 
		return network_type;
	}
}
