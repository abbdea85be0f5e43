package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.EventTracker;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import thirdparty.platform.lifecycle.PlatformLifecycleManager;

// Drives EventTracker from a plain activity as GameActivity, CustomGameActivity and the engine call
// it, then prints what each tracker's SDK stand-in received.
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        PlatformLifecycleManager.onCreateSdk(activity);
        EventTracker.setDebugMode(true);
        // GameActivity.initGameAndStart, then CustomGameActivity.onGameInit
        EventTracker.setCustomerUID("udid-5f2a9c1e7b3d4a60");
        EventTracker.setAndroidIDData(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        EventTracker.onCreate(activity);
        PlatformLifecycleManager.initSdk(activity);
        EventTracker.onStart();
        EventTracker.onResume();
        PlatformLifecycleManager.onResumeSdk(activity);

        // the engine's calls
        EventTracker.setCurrency("USD");
        EventTracker.setUserID("10086");
        EventTracker.setLevel(12);
        EventTracker.setServerID("s1");
        EventTracker.trackLogin(true, EventTracker.TGTSRegistrationMethodMinelor);
        EventTracker.trackBeginPay("gems_100", "gems", 0.99, 3);
        EventTracker.trackEndPay("gems_100", "gems", 0.99, 3, "GPA.1234", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_value", 12);
        params.put("event_attribute", "castle");
        params.put("hero", "knight");
        EventTracker.trackEvent("tgts_track_achieved_level", params);
        EventTracker.trackTimedEventBegin("tutorial");
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1500);
        EventTracker.trackTimedEventEnd("tutorial");
        EventTracker.trackEnterScene("battle");
        for (int frame = 0; frame < 600; frame++) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 25);
            EventTracker.update();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        EventTracker.trackEndScene("battle");
        EventTracker.trackEndScene("lobby");

        EventTracker.onPause();
        PlatformLifecycleManager.onPauseSdk(activity);
        EventTracker.onStop();
        PlatformLifecycleManager.onStopSdk(activity);
        EventTracker.onDestroy();
        PlatformLifecycleManager.onDestroySdk(activity);

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        System.out.println("== AppsFlyer: devKey=" + af.devKey + " customerUserId=" + af.customerUserId
                + " androidId=" + af.androidIdData + " currency=" + af.currencyCode + " debugLog=" + af.debugLog
                + " uid=" + EventTracker.getUID());
        System.out.println("   first event " + af.eventNames.get(0) + " " + new TreeMap<>(af.eventValues.get(0)));
        for (int i = 1; i < af.eventNames.size(); i++) {
            TreeMap<String, Object> shown = new TreeMap<>();
            for (Map.Entry<String, Object> entry : af.eventValues.get(i).entrySet()) {
                if (entry.getKey().matches("(event_(step|attr|value|sid)|af_|user_|server_).*")) {
                    shown.put(entry.getKey(), entry.getValue());
                }
            }
            System.out.println("   " + af.eventNames.get(i) + " " + shown);
        }
        System.out.println("== Bugly: appId=" + CrashReport.appId + " debug=" + CrashReport.debug
                + " version=" + CrashReport.strategy.appVersion + " package=" + CrashReport.strategy.appPackageName);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGTS")) {
            if (item.msg.startsWith("[Bugly]")) {
                System.out.println("   " + item.msg.replaceAll(", \\{.*", ""));
            }
        }
        System.out.println("== ReYun: appKey=" + Tracking.appKey + " channel=" + Tracking.channelId
                + " running=" + Tracking.running + " events=" + Tracking.events + " payments=" + Tracking.payments);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGTS")) {
            if (item.msg.matches("(Can't|Integrated|\\[EventTracker\\] Can't|onResume).*")) {
                System.out.println("log: " + item.msg);
            }
        }
    }
}
