/*
 * Checks how the analytics manager builds its trackers and passes calls on to them. Settings given
 * before onCreate must reach the trackers it creates, and a second onCreate must keep the same
 * trackers. A tracker that throws must not stop an event or a UID lookup from reaching the
 * trackers after it.
 */
package sdk.analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    @Test
    public void trackersComeOnceFromTheSettingsWithEarlySettingsAndAFailingOneIsSkipped() {
        PlatformSdkManager manager = new PlatformSdkManager();
        manager.setDebugMode(true);
        // These settings are made before onCreate, so the later checks show that early settings
        // are applied to the trackers created then.
        manager.setCustomerUID("", "early-uid");
        manager.onCreate(activity);
        Map<String, AnalyticsTracker> trackers = manager.getTrackers();
        // Copying the keys into a list makes the assertion check their order as well as their
        // names.
        assertEquals(Arrays.asList("Appsflyer", "Bugly", "ReYun"), new ArrayList<>(trackers.keySet()));
        assertTrue(CrashReport.debug);
        assertEquals("early-uid", AppsFlyerLib.getInstance().customerUserId);
        AnalyticsTracker appsflyer = trackers.get("Appsflyer");
        manager.onCreate(activity);
        assertSame(appsflyer, trackers.get("Appsflyer"));

        // Rebuilds the returned map with Broken first. The LinkedHashMap copy keeps the current
        // order, and putAll appends those trackers after Broken.
        Map<String, AnalyticsTracker> kept = new LinkedHashMap<>(trackers);
        trackers.clear();
        trackers.put("Broken", new AnalyticsTracker() {
            @Override
            public void trackEvent(String eventName, HashMap<String, Object> params) {
                throw new IllegalStateException("broken SDK");
            }

            @Override
            public String getUID(String key) {
                throw new IllegalStateException("broken SDK");
            }
        });
        trackers.putAll(kept);
        // Broken throws on this event, yet the test expects AppsFlyer to record level_up as its
        // latest event.
        manager.trackEvent("level_up", new HashMap<String, Object>());
        List<String> names = AppsFlyerLib.getInstance().eventNames;
        assertEquals("level_up", names.get(names.size() - 1));
        // Broken's getUID throws as well. The test expects the manager to answer with the
        // AppsFlyer UID anyway.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), manager.getUID(""));
    }
}
