/*
 * Sends Baidu push-event broadcasts to a BaiduPushUtils set up with a recording BaiduCallback, and
 * checks which callbacks each event type produces. Init answers a failure at once. Once the main
 * looper runs, event type 1 with a push uid reports a successful init, and type 4 with a JSON
 * extra reports its PushId and Goto. The last two broadcasts together add a single "push 0 1".
 */
package com.minelor.framework.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.techain.ac.TH;
import com.minelor.brutalage_test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {
    @Test
    public void pushEventsReachTheCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> seen = new ArrayList<>();
        BaiduPushUtils.GetInstance().Init(activity, new BaiduCallback() {
            public void OnInit(boolean success, String pushInfo) {
                seen.add("init " + success + " " + pushInfo);
            }

            public void OnRemotePushArrive(String pushId, String pushType) {
                seen.add("push " + pushId + " " + pushType);
            }
        }, false);
        // One explicit intent for the app's own package is copied for each broadcast, and each
        // copy adds its own event_type and extras.
        Intent event = new Intent("com.baidu.techain.push.action.PUSH_EVENT").setPackage(activity.getPackageName());
        activity.sendBroadcast(new Intent(event).putExtra("event_type", 1).putExtra("push_uid", "u7"));
        activity.sendBroadcast(new Intent(event).putExtra("event_type", 4).putExtra("extra", "{\"PushId\":\"9\",\"Goto\":\"2\"}"));
        activity.sendBroadcast(new Intent(event).putExtra("event_type", 4).putExtra("title", "no extra"));
        activity.sendBroadcast(new Intent(event).putExtra("event_type", 3));
        // Broadcasts are delivered only when the main looper runs, so the callback list is read
        // after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        // No push server registers the device here, so Init itself answers a failure.
        assertEquals(Arrays.asList("init false ", "init true baiduspp_0_u7_0", "push 9 2", "push 0 1"), seen);
        // Init gave the SDK the app's push icon for its notifications.
        assertEquals(R.drawable.icon_push, TH.smallIcon);
    }
}
