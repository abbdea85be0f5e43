/*
 * Three independent tests. The first starts MainPlayerActivity with an "extension" JSON extra and
 * checks that it is UnityPlayer's current activity, and that its PushId and Goto reached
 * DeviceInfo. The second registers a local push while the game runs, lets the stop schedule it as
 * a job, and then runs that job by hand through LocalNotificationJob. The third delivers an FCM
 * MESSAGING_EVENT intent whose message and url extras are first Base64- and then URL-encoded.
 * print shows a notification's title, text and channel, and the intent a tap on it would send.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewGroup;

import com.minelor.engine.EngineRun;
import com.minelor.engine.google.fcm.FCMListenerService;
import com.minelor.engine.utils.notification.LocalNotificationJob;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.framework.activity.MainPlayerActivity;
import com.minelor.framework.utils.DeviceInfo;
import com.minelor.project.CustomGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts the Unity host's screen with a push intent, takes a local push through the game's stop
 * and its job, and delivers an FCM message; prints what shows.
 * mvn -q -Pexample test -Dtest=PushUnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushUnityExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getSavedIntent returns the Intent that the content PendingIntent was created with, so the
     * print shows where a tap leads without firing it.
     */
    private void print(String what, Notification notification) {
        System.out.println(what + ": title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", channel "
                + notification.getChannelId() + ", tap " + shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void mainPlayerActivityStart() {
        Intent intent = new Intent(app, MainPlayerActivity.class).putExtra("extension", "{\"PushId\":\"17\",\"Goto\":\"2\"}");
        MainPlayerActivity activity = Robolectric.buildActivity(MainPlayerActivity.class, intent).setup().get();
        System.out.println("resumed: " + !activity.isFinishing() + ", UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == activity)
                + ", content: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println("push from the intent: PushId " + DeviceInfo.GetInstance().PushId + ", Goto " + DeviceInfo.GetInstance().PushGoto);
    }

    @Test
    public void localPushThroughStop() throws Exception {
        ActivityController<CustomGameActivity> game = EngineRun.start(true);
        NotificationUtils.setLocalPushSwitch("BUILD", true);
        // The push is due 30 seconds after the current uptime.
        NotificationUtils.addLocalPush("Your barracks are built", SystemClock.uptimeMillis() + 30000);
        // Only pause and stop run, so the jobs listed below are those pending after the game left
        // the foreground.
        game.pause().stop();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            System.out.println("scheduled on stop: " + job);
            // Nothing runs pending jobs here, so the test builds JobParameters by hand from the
            // scheduled job's id and extras and leaves the other arguments empty or false.
            Robolectric.setupService(LocalNotificationJob.class).onStartJob(new JobParameters(null, null, job.getId(),
                    job.getExtras(), null, null, 0, false, false, false, null, null, null));
            // Looks the notification up by the job's id, so this line expects the job to post
            // under its own id.
            print("job fired", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(job.getId()));
        }
        game.restart().resume();
        // Prints how many jobs are still pending once the game is back in the foreground.
        System.out.println("jobs after resume: " + scheduler.getAllPendingJobs().size());
    }

    @Test
    public void fcmMessage() throws Exception {
        // Base64 with NO_WRAP keeps the value on one line; URL encoding then escapes any '+', '/'
        // and '=' it contains.
        String message = URLEncoder.encode(Base64.encodeToString("Daily reward <b>ready</b>".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
        String url = URLEncoder.encode(Base64.encodeToString("https://example.com/event".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message).putExtra("url", url);
        Robolectric.buildService(FCMListenerService.class, intent).create().startCommand(0, 1);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10010);
        print("FCM message", shown);
        // Fires the content PendingIntent; Robolectric records the activity it starts on the
        // application, and the next line reads it back.
        shown.contentIntent.send();
        System.out.println("tap opened: " + shadowOf(app).getNextStartedActivity());
    }
}
