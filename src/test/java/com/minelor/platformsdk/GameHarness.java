/*
 * Base class for Robolectric tests that need the SDK running. Before each test it sets up an
 * activity and grants internet, phone-state and Wi-Fi-state permissions. It then swaps Adjust's
 * package handler and logger for recording proxies and calls EventTracker.setDebugMode and then
 * onCreate, so the configured plugins exist when the test body runs. It also builds activities
 * whose assets hold a given analytics.json. Its polling helpers read the recorded Adjust packages
 * and Robolectric's captured log by tag, waiting about ten seconds for SDKs that work on their own
 * threads.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.AssetManager;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK as a game does: an Activity whose onCreate calls EventTracker, in debug mode,
 * with the analytics.json that ships in the library's assets. Adjust's packages and log level are
 * read through the SDK's own AdjustFactory hooks, so nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Holds the parameters of each package handed to the recording handler. A copy-on-write list
     * lets the proxy add entries while awaitAdjustPackage iterates on the test thread.
     */
    protected static final List<Map<String, String>> adjustPackages = new CopyOnWriteArrayList<>();
    /**
     * The last level passed to the recording logger's setLogLevel; it is read by the test thread.
     */
    protected static volatile LogLevel adjustLogLevel;
    protected Activity activity;

    /** An Activity whose assets hold only the given analytics.json. */
    public static class GameWithConfig extends Activity {
        /**
         * The path of the zip that gameWithConfig writes. It is static because Robolectric
         * constructs the activity, so the path cannot be passed in.
         */
        static File apk;

        @Override
        public AssetManager getAssets() {
            // An AssetManager over the zip makes getAssets().open("analytics.json") read the
            // test's JSON, because the entry sits under assets/.
            AssetManager assets = new AssetManager();
            assets.addAssetPath(apk.getAbsolutePath());
            return assets;
        }
    }

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume before the SDK is started on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        startGame(activity, true);
    }

    protected static void startGame(Activity activity, boolean debugMode) {
        // Granted before onCreate so the permission-checked getters answer during startup;
        // AnalyticsUtilsTest revokes them in one test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // Installed before onCreate so the Adjust plugin's new instance reports to the recording
        // proxies.
        recordAdjust();
        // Set before onCreate so the manager passes the flag to each plugin as it is created.
        EventTracker.setDebugMode(debugMode);
        EventTracker.onCreate(activity);
    }

    protected static Activity gameWithConfig(String json) throws Exception {
        // Each call overwrites the shared path, so only the most recently built config activity
        // reads its own JSON.
        GameWithConfig.apk = File.createTempFile("config", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(GameWithConfig.apk))) {
            zip.putNextEntry(new ZipEntry("assets/analytics.json"));
            zip.write(json.getBytes("UTF-8"));
        }
        // The activity is built after the zip stream closes, so its assets read a complete file.
        return Robolectric.buildActivity(GameWithConfig.class).setup().get();
    }

    /** Ends the running Adjust instance, so that the next onCreate starts a new one. */
    protected static void recordAdjust() {
        Adjust.getDefaultInstance().teardown(false);
        adjustPackages.clear();
        // Only addPackage is recorded; every other handler method does nothing and returns null.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
                new Class<?>[] {IPackageHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addPackage")) {
                        adjustPackages.add(((ActivityPackage) args[0]).getParameters());
                    }
                    return null;
                }));
        // The logger proxy keeps only the level from setLogLevel and drops every log line.
        AdjustFactory.setLogger((ILogger) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
                new Class<?>[] {ILogger.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setLogLevel")) {
                        adjustLogLevel = (LogLevel) args[0];
                    }
                    return null;
                }));
    }

    /**
     * Polls up to 100 times, 100 ms apart, and returns the first package whose key equals the
     * value. If none appears, it fails the test and lists the packages seen.
     */
    protected static Map<String, String> awaitAdjustPackage(String key, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> parameters : adjustPackages) {
                if (value.equals(parameters.get(key))) {
                    return parameters;
                }
            }
            Thread.sleep(100);
        }
        fail("Adjust got no package with " + key + "=" + value + ": " + adjustPackages);
        // fail throws, so this return is never reached.
        return null;
    }

    protected static Analytics plugin(String name) {
        // Looks a plugin up by the name it registered under, such as "AnalyticsAmazon"; the result
        // is null if there is none.
        return AnalyticsManager.sharedInstance().getAllAnalytics().get(name);
    }

    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message captured for the tag, one per line, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The log of a tag once it holds the text, for the SDKs that log from their own threads. */
    protected static String awaitLog(String tag, String text) throws InterruptedException {
        // Rechecks every 100 ms for up to 100 tries and returns the log either way, so callers
        // must assert the text themselves.
        for (int i = 0; i < 100 && !log(tag).contains(text); i++) {
            Thread.sleep(100);
        }
        return log(tag);
    }
}
