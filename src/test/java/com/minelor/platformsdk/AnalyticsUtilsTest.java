/*
 * Checks AnalyticsUtils after GameHarness has started the SDK on a Robolectric activity with
 * internet, phone-state and Wi-Fi-state permissions granted. It covers the app and device facts
 * filled at startup, and how the network type is named from the cellular type or from the active
 * connection. It also checks that the IMEI and MAC getters return null once the permission is
 * gone, and covers the static helpers for MD5, map conversion and the date string.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

public class AnalyticsUtilsTest extends GameHarness {

    @Test
    public void initFillsTheDeviceAndAppFacts() {
        assertEquals("com.minelor.platformsdk", AnalyticsUtils.getPackageName());
        assertEquals("com.minelor.platformsdk", AnalyticsUtils.getAppName());
        assertEquals("Unknown", AnalyticsUtils.getMarketType());
        assertEquals(Build.VERSION.RELEASE, AnalyticsUtils.getOsVersion());
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), AnalyticsUtils.getScreenHeight());
        // The UDID is expected to be the MD5 of the Android ID followed by the build serial.
        assertEquals(AnalyticsUtils.md5Encode(AnalyticsUtils.getAndroidId() + Build.SERIAL), AnalyticsUtils.getUDID());
        assertTrue(AnalyticsUtils.getPackageSize() > 0);
    }

    @Test
    public void networkTypeNamesTheCellularTypeOrFallsBackToTheActiveConnection() {
        // Robolectric's shadow lets the test set the cellular network type that getNetworkType
        // reads.
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("LTE", AnalyticsUtils.getNetworkType());
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        // NR is expected to fall to the generic "New type of network" label instead of a specific
        // name.
        assertEquals("New type of network", AnalyticsUtils.getNetworkType());
        // An unknown cellular type makes getNetworkType fall back to the active connection, which
        // is set to a connected Wi-Fi network.
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AnalyticsUtils.isWifi());
        assertEquals("Wifi", AnalyticsUtils.getNetworkType());
    }

    @Test
    public void permissionCheckedGettersAnswerOnlyWithThePermission() {
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setDeviceId("356938035643809");
        assertEquals("356938035643809", AnalyticsUtils.getIMEI());
        assertNotNull(AnalyticsUtils.getMacAddress());
        // As on a device where the user took them back.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        // Both the package's requested permissions and the shadow's phone-state flag are cleared.
        // Then init runs again so that the utils re-read the device facts without the permission.
        telephony.setReadPhoneStatePermission(false);
        AnalyticsUtils.sharedInstance().init(activity);
        assertFalse(AnalyticsUtils.checkPermission(activity, Manifest.permission.READ_PHONE_STATE));
        assertNull(AnalyticsUtils.getIMEI());
        assertNull(AnalyticsUtils.getMacAddress());
    }

    @Test
    public void md5EncodeConvertToStringMapAndCurrentDate() {
        // The digest is expected as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AnalyticsUtils.md5Encode("abc"));
        HashMap<String, Object> values = new HashMap<>();
        values.put("level", 3);
        // A null value is expected to be dropped from the converted map rather than turned into a
        // string.
        values.put("gold", null);
        assertEquals("{level=3}", AnalyticsUtils.convertToStringMap(values).toString());
        // The date must be year-month-day, then hours, minutes and seconds, then three millisecond
        // digits.
        assertTrue(AnalyticsUtils.getCurrentDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    }
}
