/*
 * Keeps a timer inside a started service so that a batch of local notifications fires at given
 * wall-clock times; NotificationUtils uses this path below API 21. onStartCommand checks the
 * incoming intent with canStartNotification and replaces any earlier timer. It then schedules one
 * task for each entry whose time has not passed, building each task with createNotificationTask
 * and an id from getNotificationId. The service stops itself when nothing is scheduled; otherwise
 * it asks for its intent to be redelivered if it is killed, and a redelivered intent is honored
 * only while a push switch in the preferences is on. latestNotifyTime and the notification manager
 * are shared state that the static accessors expose.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.minelor.brutalage_test.R;
import com.minelor.engine.utils.system.DebugUtil;

import game.client.app.utils.notification.NotificationTimerTask;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {
    /**
     * Holds the tasks of the current batch; it is replaced on each start command and cancelled in
     * onDestroy.
     */
    public Timer timer;
    public NotificationManager notificationManager = null;
    /**
     * Largest fire time seen across every batch, including entries skipped because they are past;
     * it only grows and is never reset.
     */
    public long latestNotifyTime = 0;

    // Static access to the service's notification state
    public static Notification buildNotificationFor(LocalNotificationService service, String text, long when) {
        return service.buildNotification(text, when);
    }

    public static long latestNotifyTimeOf(LocalNotificationService service) {
        return service.latestNotifyTime;
    }

    public static NotificationManager notificationManagerOf(LocalNotificationService service) {
        return service.getNotificationManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugUtil. LogVerbose("TFF-LocalNotificationService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugUtil. LogVerbose("TFF-LocalNotificationService", "onDestroy");
        if (timer != null) {
             timer.cancel();
             // purge drops the cancelled tasks from the timer's queue so they can be collected.
             timer.purge();
             timer = null;
        }
        super.onDestroy();
    }

    /**
     * Redelivered intents get an extra check: the delivery is refused when both the BUILD and
     * COMBAT switches are off or when the preferences cannot be read. Every delivery then needs an
     * intent that carries both the contents array and the times array. The flags comparison is
     * exact equality, so the preference check runs only when flags equals START_FLAG_REDELIVERY
     * alone.
     */
    public final boolean canStartNotification(Intent intent, int flags) {
        boolean result = true;
        if (flags == START_FLAG_REDELIVERY) {
            DebugUtil. LogWarn("TFF-LocalNotificationService", "START_FLAG_REDELIVERY");
            try {
                SharedPreferences preferences = getSharedPreferences(getString(R.string.PreferenceName), Context.MODE_PRIVATE);
                if ( !preferences.getBoolean("BUILD", false) &&
                        !preferences.getBoolean("COMBAT", false)
                   ) {
                    result = false;
                }
            }
            catch (Exception e) {
                result = false;
            }
        }

        if (result &&
            (intent == null ||
            intent.getStringArrayExtra("NOTIFICATION_CONTENTS") == null ||
            intent.getLongArrayExtra("NOTIFICATION_TIMES") == null)) {
                result = false;
        }

        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtil. LogVerbose("TFF-LocalNotificationService", "onStartCommand");

        if (!canStartNotification(intent, flags))
        {
             DebugUtil. LogWarn("TFF-LocalNotificationService", "canStartNotification failed, stopSelf");
            stopSelf();
            // START_NOT_STICKY keeps the system from restarting the service for this rejected
            // delivery.
            return START_NOT_STICKY;
        }

        String[] contents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
        long[] times = intent.getLongArrayExtra("NOTIFICATION_TIMES");
        // A new batch replaces the one before it. The timer thread runs as a daemon.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("LocalNotificationService Timer", true);
        // This gives one second of grace. With now at 10,000 ms the cutoff is 9,000 ms, so an
        // entry due at 9,500 ms is still scheduled, and because its date is already past, Timer
        // runs it as soon as possible.
        long currentTime = System.currentTimeMillis() - 1000L;
        DebugUtil. LogVerbose("TFF-LocalNotificationService", "currentTime = " + currentTime);
        int notifyCount = 0;
        // times is indexed in step with contents and must be at least as long; buildServiceIntent
        // fills both arrays to the same length.
        for(int i = 0; i < contents.length; i++) {
            boolean canNotify = true;
            long notifyTime = times[i];
            if (latestNotifyTime < notifyTime)
            {
                latestNotifyTime = notifyTime;
            }
            DebugUtil. LogVerbose("TFF-LocalNotificationService", "notifyTime = " + notifyTime);
            Date date = new Date(notifyTime);
            if (notifyTime < currentTime) {
                canNotify = false;
            }
            if (canNotify) {
                // The id comes from the entry's position in the whole batch, and skipped entries
                // still count, so index 2 posts as id 202 even when entries 0 and 1 were past.
                TimerTask notificationTask = createNotificationTask(getNotificationId(i), contents[i], notifyTime);
                timer.schedule(notificationTask, date);
                 DebugUtil. LogVerbose("TFF-LocalNotificationService", String.format("Scheduled Notification content: %s, will trigger at time: %s",  contents[i], date.toLocaleString()));
                notifyCount++;
            }
            else {
                 DebugUtil. LogVerbose("TFF-LocalNotificationService", String.format("Notification content: %s, time: %s will not trigger because time out!!", contents[i], date.toLocaleString()));
            }
        }

        if (notifyCount == 0) {
             DebugUtil. LogWarn("TFF-LocalNotificationService", "notifyCount == 0, stopSelf");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Asks the system to restart the service with the same intent if the process is killed.
        // That restart arrives with START_FLAG_REDELIVERY, passes through canStartNotification
        // again and rebuilds the timer from the arrays.
        return START_REDELIVER_INTENT;
    }

    public final PendingIntent createContentIntent() {
        String packageNames = getPackageName();
        String name = "com.minelor.project.CustomGameActivity";
        Intent intent = new Intent();
        intent.setClassName(packageNames, name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @SuppressLint("NewApi")
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("com.minelor.brutalage", "BA", NotificationManager.IMPORTANCE_HIGH);
                // The field is already set here, so this call returns it without recursing; the
                // assignment must stay above it.
                getNotificationManager().createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }

    // Local notification ids start at 200
    public final int getNotificationId(int index) {
        // A later batch reuses the same ids by position, so its notifications replace any still
        // shown from an earlier batch.
        return 200 + index;
    }

    public final TimerTask createNotificationTask(final int id, final String content, final long triggerTime) {
        return new NotificationTimerTask(this, id, content, triggerTime);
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
        // Sound plus vibration (1 | 2).
        mBuilder.setDefaults(3);

        // Same channel id that getNotificationManager registers.
        mBuilder.setChannelId("com.minelor.brutalage");

        return mBuilder.build();
    }
}
