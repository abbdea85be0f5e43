/*
 * Tests EventTracker, which fans game events out to the analytics trackers kept by
 * PlatformSdkManager. Results are read from what AppsFlyerLib, Reyun's Tracking and the TGTS log
 * recorded. Before each test an activity is passed to EventTracker.onCreate with debug logging on,
 * and AppsFlyer's lists are cleared. Tests cover lifecycle forwarding, standard and custom events,
 * per-event ids and sequence numbers, and scene sampling driven by update() and main-looper time.
 * Tests that change the shared tracker map or the sampling interval put them back before
 * finishing.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.project.CustomGameActivity;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdk.analytics.core.AnalyticsTracker;
import sdk.analytics.core.FrameRateCounter;
import sdk.analytics.core.PlatformSdkManager;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    /**
     * The AppsFlyer instance the trackers send to; eventNames and eventValues are parallel lists,
     * one entry per event.
     */
    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
    private Activity activity;

    @Before
    public void startAsGameActivityDoes() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        EventTracker.setLogLevel(EventTracker.LogLevelDebug);
        EventTracker.onCreate(activity);
        appsFlyer.eventNames.clear();
        appsFlyer.eventValues.clear();
    }

    private Map<String, Object> appsFlyerEvent(String name) {
        // lastIndexOf picks the newest event of that name. If none was sent, the index is -1 and
        // get fails.
        return appsFlyer.eventValues.get(appsFlyer.eventNames.lastIndexOf(name));
    }

    private List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        // Keeps the captured TGTS log messages that start with the prefix, e.g. "[Bugly]
        // trackEvent(_Login".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGTS")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void fromTheStartedGameEventsAndLifecycleReachEveryKeptTrackerOnce() throws Exception {
        ActivityController<CustomGameActivity> game = EngineRun.start(true);
        final List<String> steps = new ArrayList<>();
        // Overrides only the lifecycle and result methods; every other tracker method keeps
        // AnalyticsTracker's own behaviour.
        AnalyticsTracker counting = new AnalyticsTracker() {
            @Override public void onPause() { steps.add("pause"); }
            @Override public void onResume() { steps.add("resume"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { steps.add("result " + requestCode); }
        };
        counting.setInfo(new JSONObject());
        Map<String, AnalyticsTracker> trackers = PlatformSdkManager.getInstance().getTrackers();
        trackers.put("Counting", counting);
        int sent = appsFlyer.eventNames.size();
        // The finally removes the added tracker even when a call throws, because the tracker map
        // is shared with later tests.
        try {
            game.pause().resume();
            // 9001 goes to GooglePlusClient; CustomGameActivity keeps a cancelled 64206 from GameActivity
            for (int requestCode : new int[]{7, 9001, 64206}) {
                game.get().onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        } finally {
            trackers.remove("Counting");
        }
        // All three request codes reached the tracker, including the two the activity also hands
        // to other components.
        assertEquals("[pause, resume, result 7, result 9001, result 64206]", steps.toString());
        // sent marks where this test's events start. The pause and resume added exactly two
        // _Activity events, stepped _begin then _end.
        assertEquals(Arrays.asList("_Activity", "_Activity"), appsFlyer.eventNames.subList(sent, appsFlyer.eventNames.size()));
        assertEquals("_begin", appsFlyer.eventValues.get(sent).get("event_step"));
        assertEquals("_end", appsFlyer.eventValues.get(sent + 1).get("event_step"));

        EventTracker.setCurrency("EUR");
        EventTracker.setUserID("u7");
        // Login sends the name as event_attribute, success as event_value 1, the user id set just
        // before, and the UDID as imei. AppsFlyer's customer user id is the UDID, not u7.
        EventTracker.trackLogin(true, "Minelor");
        Map<String, Object> login = appsFlyerEvent("_Login");
        assertEquals("Minelor", login.get("event_attribute"));
        assertEquals(1, login.get("event_value"));
        assertEquals("u7", login.get("user_id"));
        assertEquals(CommonUtils.getUDID(), login.get("imei"));
        assertEquals(CommonUtils.getUDID(), appsFlyer.customerUserId);
        assertEquals(1, logs("[Bugly] trackEvent(_Login").size());
        assertEquals("YOUR_REYUN_LOGIN_TOKEN", Tracking.events.get(Tracking.events.size() - 1));

        // 0.5 and 4 give the revenue of 2.0 seen by AppsFlyer and Reyun. The null second argument
        // leaves event_attribute1 out, while EUR and T9 fill attributes 2 and 3. Reyun's payment
        // record reads USD all the same.
        EventTracker.trackEndPay("gem", null, 0.5, 4, "T9", true);
        Map<String, Object> purchase = appsFlyerEvent("_Purchase");
        assertEquals("_end", purchase.get("event_step"));
        assertEquals("EUR", purchase.get("event_attribute2"));
        assertEquals("T9", purchase.get("event_attribute3"));
        assertFalse(purchase.containsKey("event_attribute1"));
        Map<String, Object> afPurchase = appsFlyerEvent("af_purchase");
        assertEquals(2.0, (Double) afPurchase.get("af_revenue"), 1e-9);
        assertEquals("gem", afPurchase.get("af_content_type"));
        assertEquals("EUR", afPurchase.get("af_currency"));
        assertEquals("YOUR_REYUN_PURCHASE_TOKEN", Tracking.events.get(Tracking.events.size() - 1));
        assertEquals("T9 GooglePlay USD 2.0", Tracking.payments.get(Tracking.payments.size() - 1));
    }

    @Test
    public void customEventsReachTheTrackersAsGivenOrWithoutParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // The params hold the generic event_value and event_attribute keys plus an extra color
        // key, to show how each event name maps them.
        params.put("event_value", 5);
        params.put("event_attribute", "forest");
        params.put("color", "red");
        // The level event reaches AppsFlyer as af_level_achieved, with event_value 5 as the text
        // "5" in af_level and event_attribute as af_param_1.
        EventTracker.trackEvent("tgts_track_achieved_level", params);
        // A custom name such as mission keeps its params as given, color included.
        EventTracker.trackEvent("mission", params, 1.5);
        // kinesis_mission is only logged by the AppsFlyer tracker and never sent, as the last two
        // checks show.
        EventTracker.trackEvent("kinesis_mission", params);
        assertEquals("5", appsFlyerEvent("af_level_achieved").get("af_level"));
        assertEquals("forest", appsFlyerEvent("af_level_achieved").get("af_param_1"));
        assertEquals("red", appsFlyerEvent("mission").get("color"));
        // Null params still send the event; for the level event af_level becomes an empty string.
        EventTracker.trackEvent("tutorial_skipped", null);
        assertTrue(appsFlyer.eventNames.contains("tutorial_skipped"));
        EventTracker.trackEvent("tgts_track_achieved_level", null);
        assertEquals("", appsFlyerEvent("af_level_achieved").get("af_level"));
        assertFalse(appsFlyer.eventNames.contains("kinesis_mission"));
        assertEquals(1, logs("[Appsflyer] trackCustomEvent(kinesis_mission").size());
    }

    @Test
    public void eachEventGetsItsOwnIdAndTheNextSequenceNumber() {
        HashMap<String, Object> params = new HashMap<>();
        // The caller's event_name and user_id are overwritten by the event's name and the user id
        // set on EventTracker.
        params.put("event_name", "spoof");
        params.put("user_id", "caller");
        EventTracker.setUserID("u8");
        HashMap<String, Object> first = EventTracker.getActualParams("_X", params);
        HashMap<String, Object> second = EventTracker.getActualParams("_X", null);
        assertEquals("_X", first.get("event_name"));
        assertEquals("u8", first.get("user_id"));
        // event_sid rises by one per call, event_id differs per event, and session_id stays the
        // same.
        assertEquals((Integer) first.get("event_sid") + 1, second.get("event_sid"));
        assertNotEquals(first.get("event_id"), second.get("event_id"));
        assertEquals(first.get("session_id"), second.get("session_id"));

        int sid = EventTracker.eventSID;
        EventTracker.trackAchievement("first");
        // One trackAchievement advances eventSID by 3, while the _Achievement sent to AppsFlyer
        // carries the number from before the call.
        assertEquals(sid + 3, EventTracker.eventSID);
        assertEquals(sid, appsFlyerEvent("_Achievement").get("event_sid"));
    }

    @Test
    public void standardEventsReachOnlyEnabledTrackers() {
        Map<String, AnalyticsTracker> trackers = PlatformSdkManager.getInstance().getTrackers();
        Map<String, AnalyticsTracker> kept = new LinkedHashMap<>(trackers);
        final List<String> offEvents = new ArrayList<>();
        AnalyticsTracker off = new AnalyticsTracker() {
            @Override
            public void trackEvent(String eventName, HashMap<String, Object> params) {
                offEvents.add(eventName);
            }
        };
        off.setInfo(new JSONObject());
        try {
            // With the map empty no tracker takes the event, and trackStandardEvent answers false.
            trackers.clear();
            assertFalse(EventTracker.trackStandardEvent("_Achievement", new HashMap<String, Object>()));
            // A tracker given only an empty info object gets no scene sample, and later no events.
            trackers.put("Off", off);
            EventTracker.trackBeginScene("menu");
            assertFalse(EventTracker.samples.containsKey("menu"));
            EventTracker.trackEndScene("menu");
            EventTracker.trackInScene("menu");
            // Ending and checking a scene that was never begun each log "Can't find Scene", two
            // messages in all.
            assertEquals(2, logs("[EventTracker] Can't find Scene(menu)").size());
            trackers.putAll(kept);
            // With the kept trackers back the event is sent and true is returned, yet Off's
            // trackEvent never ran.
            assertTrue(EventTracker.trackStandardEvent("_Achievement", new HashMap<String, Object>()));
            assertTrue(appsFlyer.eventNames.contains("_Achievement"));
            assertTrue(offEvents.isEmpty());
        } finally {
            // Puts back exactly the shared tracker map, even if an assertion failed.
            trackers.clear();
            trackers.putAll(kept);
        }
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame sets the clock 20 ms past uptime before update(); 20 ms a frame is 50
            // frames per second, the 50.0 the _in event reports as event_value2.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
            EventTracker.update();
        }
    }

    @Test
    public void openSceneIsSampledUntilItEnds() {
        // A new FrameRateCounter keeps frames from earlier tests out of this scene's rate.
        EventTracker.frameRateCounter = new FrameRateCounter();
        EventTracker.trackEnterScene("battle");
        frames(600);
        // 30 s of looper time lets the in-scene sampler post its _in event; the interval is set
        // back to 30 at the end of the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Map<String, Object> in = appsFlyerEvent("_SceneStat");
        assertEquals("_in", in.get("event_step"));
        assertEquals(3, in.get("event_value4"));
        assertEquals(50.0, (Double) in.get("event_value2"), 1e-9);

        EventTracker.setTrackInSceneInterval(5);
        // Entering town ends the open battle scene first. battle's _end is sent just before town's
        // event, hence size minus 2, and samples keeps only town.
        EventTracker.trackEnterScene("town");
        Map<String, Object> end = appsFlyer.eventValues.get(appsFlyer.eventNames.size() - 2);
        assertEquals("_end", end.get("event_step"));
        assertEquals("battle", end.get("event_attribute"));
        assertEquals(4, end.get("event_value4"));
        assertEquals(1, EventTracker.samples.size());
        // With the interval at 5, 10 s of looper time are enough for town's own _in sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("town", appsFlyerEvent("_SceneStat").get("event_attribute"));
        assertEquals("_in", appsFlyerEvent("_SceneStat").get("event_step"));
        EventTracker.setTrackInSceneInterval(30);

        EventTracker.trackEndScene("town");
        int sent = appsFlyer.eventNames.size();
        // Once the scene has ended, 60 s of looper time send nothing more, and no samples are
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(sent, appsFlyer.eventNames.size());
        assertTrue(EventTracker.samples.isEmpty());
    }
}
