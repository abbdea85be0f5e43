/*
 * Runs as a JobScheduler job that posts one local notification and then finishes. onStartJob reads
 * the notification id, text and fire time from the job extras. buildNotification turns the text
 * and time into a notification that opens the game activity when tapped. getNotificationManager
 * supplies a cached manager and, on API 26 and later, registers the high-importance channel the
 * notification is posted on. All of the work completes inside onStartJob, so the job never asks to
 * be kept running or rescheduled.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.minelor.brutalage_test.R;

@SuppressLint("NewApi")
public class LocalNotificationJob extends JobService {
    /**
     * Created lazily by getNotificationManager and reused for the life of this service instance.
     */
    public NotificationManager notificationManager = null;

    @Override
    public void onCreate() {
        Log.i("TFF-LocalNotificationJob", "Job created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("TFF-LocalNotificationJob", "Job destroy");
        super.onDestroy();
    }

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("com.minelor.brutalage", "BA", NotificationManager.IMPORTANCE_HIGH);
                // The field is already assigned at this point, so this inner call returns it at
                // once instead of recursing again; moving the assignment below this line would
                // make the method call itself endlessly.
                getNotificationManager().createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }

    public final PendingIntent createContentIntent() {
        String packageNames = getPackageName();
        String name = "com.minelor.project.CustomGameActivity";
        Intent intent = new Intent();
        intent.setClassName(packageNames, name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that is refreshed in place, and FLAG_IMMUTABLE stops the system from filling in the
        // intent.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("TFF-LocalNotificationJob", "Job startJob");
        int notificationId = params.getExtras().getInt("key");
        String content = params.getExtras().getString("NOTIFICATION_CONTENTS");
        long time = params.getExtras().getLong("NOTIFICATION_TIMES");
        Notification notification = buildNotification(content, time);
        getNotificationManager().notify(notificationId, notification);
        // Returning false tells the scheduler the work finished on this thread, so the job is
        // released right after notify.
        return false;
    }

    public final Notification buildNotification(String text, long when) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getText(R.string.app_name));
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(createContentIntent());
        mBuilder.setSmallIcon(R.drawable.icon_push);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_stat_name);
        mBuilder.setLargeIcon(icon);
        mBuilder.setWhen(when);
        mBuilder.setLights(Color.RED, 1000, 500);
        mBuilder.setAutoCancel(true);
        // 3 combines DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2).
        mBuilder.setDefaults(3);

        // This must match the channel id registered in getNotificationManager, because on API 26
        // and later a notification is shown only on a channel that exists.
        mBuilder.setChannelId("com.minelor.brutalage");

        return mBuilder.build();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job that the system stops before it finishes is not retried.
        return false;
    }
}
