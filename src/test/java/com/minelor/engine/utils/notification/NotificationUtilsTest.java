/*
 * Covers the notification paths. Local pushes that the engine queues become JobScheduler jobs when
 * the game stops and are cleared when it resumes. An older service keeps its batch on a Timer.
 * Remote pushes through the FCM and GCM services post a notification whose tap opens a link or the
 * game. Robolectric controllers drive the activity and service lifecycles, and shadows expose the
 * pending jobs, posted notifications and started activities.
 */
package com.minelor.engine.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.minelor.brutalage_test.R;
import com.minelor.engine.EngineRun;
import com.minelor.engine.google.fcm.FCMListenerService;
import com.minelor.engine.google.gcmnew.GCMPushReceiverService;
import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a notification extra as a String, so a missing key gives the text "null" rather than
     * null.
     */
    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void localPushesAreScheduledOnStopPostedByTheirJobAndCancelledOnResume() throws Exception {
        ActivityController<CustomGameActivity> game = EngineRun.start(true);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The game's clock: under Robolectric its System.currentTimeMillis() is SystemClock's.
        long fireTime = SystemClock.uptimeMillis() + 60000;
        // As the engine adds them; the past one is never scheduled.
        NotificationUtils.addLocalPush("Your troops are ready", fireTime);
        // Two minutes before the first push, that is, one minute in the past.
        NotificationUtils.addLocalPush("Long past", fireTime - 120000);

        // Both switches off: nothing is scheduled.
        game.pause().stop();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        game.restart().resume();

        // Turning on the COMBAT switch is enough for the next stop to schedule the future push.
        NotificationUtils.setLocalPushSwitch("COMBAT", true);
        game.pause().stop();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(LocalNotificationJob.class.getName(), job.getService().getClassName());
        // The minimum latency is the time left until the fire time, with 5 s allowed for time that
        // has passed since fireTime was taken.
        assertEquals(60000, job.getMinLatencyMillis(), 5000);

        LocalNotificationJob service = Robolectric.setupService(LocalNotificationJob.class);
        // The job does its work inside onStartJob and returns false because nothing is left
        // running; the notification is posted with the job id as its id.
        assertFalse(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(job.getId());
        assertEquals("Your troops are ready", text(shown, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), text(shown, Notification.EXTRA_TITLE));

        game.restart().resume();
        // Resuming the game cancels every pending job.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void aNewBatchOnOlderReleasesEndsTheTimerOfTheOneBefore() throws Exception {
        // Older releases hand the whole batch to the service on each stop of the game.
        Intent batch = new Intent(app, LocalNotificationService.class)
                .putExtra("NOTIFICATION_CONTENTS", new String[]{"Your troops are ready"})
                .putExtra("NOTIFICATION_TIMES", new long[]{4102444800000L});
        // The first start command sets up the service's timer for the batch.
        ServiceController<LocalNotificationService> service =
                Robolectric.buildService(LocalNotificationService.class, batch).create().startCommand(0, 1);
        Timer first = service.get().timer;
        // The second start command acts as a new batch that ends the first timer, and destroy then
        // stops the service.
        service.startCommand(0, 2).destroy();
        // A cancelled timer runs no task and takes no new one.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    private static String encoded(String plain) throws Exception {
        // Payloads are Base64 without line breaks and then URL-encoded, so the services have to
        // undo both steps.
        return URLEncoder.encode(Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
    }

    /** Delivers a message as Android does, by starting the service with it; returns the intent its tap starts. */
    private Intent deliverAndTap(Class<? extends Service> service, Intent message, String expectedText) throws Exception {
        Robolectric.buildService(service, message).create().startCommand(0, 1);
        // Both services post under notification id 10010, which this helper looks up.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10010);
        assertEquals(expectedText, text(shown, Notification.EXTRA_TEXT));
        // Sending the content intent stands for the tap; the activity it starts is returned for
        // the caller to check.
        shown.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void remotePushesShowANotificationWhoseTapOpensTheUrlOrTheGame() throws Exception {
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", encoded("Your base was <b>attacked</b>!"))
                .putExtra("url", encoded("https://example.com/news?id=1"));
        // The HTML bold tags are removed from the text that is shown.
        Intent opened = deliverAndTap(FCMListenerService.class, fcm, "Your base was attacked!");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/news?id=1"), opened.getData());

        // This message has no url, so its tap opens the game activity instead.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "12345").putExtra("message", encoded("Come back, chief"));
        opened = deliverAndTap(GCMPushReceiverService.class, gcm, "Come back, chief");
        assertEquals(CustomGameActivity.class.getName(), opened.getComponent().getClassName());
    }
}
