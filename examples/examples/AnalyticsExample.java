/*
 * Runs a started game through the EventTracker calls the engine makes, then takes the activity
 * down and prints the state each analytics SDK class holds. The calls are, in order: settings,
 * login, a begin and an end payment, a custom event, a timed event, and a scene entered with 600
 * update frames and then left. The test moves the clock by hand with SystemClock, so the timed
 * event and the update loop see time pass. It idles the main looper before the scenes close, so
 * delayed work runs. The printed output is filtered, showing only some event keys and some TGTS
 * log lines.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minelor.engine.EngineRun;
import com.minelor.platformsdk.EventTracker;
import com.minelor.project.CustomGameActivity;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Starts the game, makes EventTracker's calls as the engine makes them, leaves the game and prints
 * what each tracker's SDK stand-in received.
 * Run: mvn -q -Pexample test -Dtest=AnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void run() throws Exception {
        ActivityController<CustomGameActivity> game = EngineRun.start(true);

        // the engine's calls
        EventTracker.setLogLevel(EventTracker.LogLevelDebug);
        EventTracker.setCurrency("USD");
        EventTracker.setUserID("10086");
        EventTracker.setLevel(12);
        EventTracker.trackLogin(true, EventTracker.TGTSRegistrationMethodMinelor);
        EventTracker.trackBeginPay("gems_100", "gems", 0.99, 3);
        EventTracker.trackEndPay("gems_100", "gems", 0.99, 3, "GPA.1234", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_value", 12);
        params.put("event_attribute", "castle");
        params.put("hero", "knight");
        EventTracker.trackEvent("tgts_track_achieved_level", params);
        EventTracker.trackTimedEventBegin("tutorial");
        // Moves Robolectric's clock 1500 ms past the current uptime, so trackTimedEventEnd sees
        // 1.5 s since trackTimedEventBegin.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1500);
        EventTracker.trackTimedEventEnd("tutorial");
        EventTracker.trackEnterScene("battle");
        // Each frame moves the clock 25 ms and calls update once, as an engine loop would; 600
        // frames add 15 seconds in total.
        for (int frame = 0; frame < 600; frame++) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 25);
            EventTracker.update();
        }
        // Runs every main-looper task due within the next 30 seconds, so work posted with a delay
        // of up to that much finishes before the scenes end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        EventTracker.trackEndScene("battle");
        EventTracker.trackEndScene("lobby");
        game.pause().stop().destroy();

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        System.out.println("== AppsFlyer: devKey=" + af.devKey + " customerUserId=" + af.customerUserId
                + " currency=" + af.currencyCode + " uid=" + EventTracker.getUID());
        for (int i = 0; i < af.eventNames.size(); i++) {
            // A TreeMap sorts the keys, so each event's values print in a stable order whatever
            // map the SDK class kept.
            TreeMap<String, Object> shown = new TreeMap<>(af.eventValues.get(i));
            // matches() must cover the whole key, so the trailing .* turns the group into a prefix
            // test: event_attribute and event_value are kept, hero is dropped.
            shown.keySet().removeIf(key -> !key.matches("(event_(step|attr|value|sid)|af_|user_).*"));
            System.out.println("   " + af.eventNames.get(i) + " " + shown);
        }
        System.out.println("== Bugly: appId=" + CrashReport.appId + " channel=" + CrashReport.strategy.appChannel
                + " version=" + CrashReport.strategy.appVersion);
        System.out.println("== ReYun: appKey=" + Tracking.appKey + " running=" + Tracking.running
                + " events=" + Tracking.events + " payments=" + Tracking.payments);
        System.out.println("== Crashlytics: collection=" + FirebaseCrashlytics.getInstance().collectionEnabled
                + " userId=" + FirebaseCrashlytics.getInstance().userId);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGTS")) {
            // Only log messages that start with one of these prefixes are printed.
            if (item.msg.matches("(\\[Bugly\\] trackEvent|Can't|Integrated|\\[EventTracker\\] Can't).*")) {
                // Cuts each message from the first ", {" to its end, which drops a trailing map
                // dump.
                System.out.println("log: " + item.msg.replaceAll(", \\{.*", ""));
            }
        }
    }
}
