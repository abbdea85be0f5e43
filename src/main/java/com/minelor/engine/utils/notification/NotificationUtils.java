/*
 * Collects local push requests in memory, hands them to the platform for delivery, and also posts
 * immediate notifications. addLocalPush records a text and its fire time in pendingNotifications.
 * scheduleNotifications then sends every future entry to JobScheduler as a LocalNotificationJob on
 * API 21 and above, or packs the whole map into one intent for LocalNotificationService below
 * that; either path does nothing unless the map is non-empty and the BUILD or COMBAT switch is on.
 * init must run before entries are added, and destroy empties the map and drops it.
 * showNotification posts a single replaceable notification whose tap target comes from
 * createClickIntent.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.game.engine.platform.jni.NativeHelper;
import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import game.client.app.utils.notification.ReleaseTask;

import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationUtils {
    /**
     * Keyed by notification text, so adding the same text again only replaces its fire time; the
     * field is null until init runs and again after destroy.
     */
    public static ConcurrentHashMap<String, Long> pendingNotifications = null;

    public static native void initJNI();
    public static native void releaseJNI();
    /**
     * Running badge number for showNotification; each post increments it and
     * resetNotificationCounter sets it back to zero.
     */
    public static int notificationCounter = 0;

    public static void init() {
        pendingNotifications = new ConcurrentHashMap<>();
        initJNI();
    }

    public static void destroy() {
        // The release work is posted to the GL view's event queue rather than run here, so
        // GameActivity.instance and its glView must exist when this is called.
        GameActivity.instance.glView.queueEvent(new ReleaseTask());

        if (pendingNotifications.size() > 0)
        {
            pendingNotifications.clear();
        }

        // The scheduling methods check for null and return early, but addLocalPush and
        // cancelAllLocalPush do not, so init has to run again before those two are used.
        pendingNotifications = null;
    }

    public static void release() {
        releaseJNI();
    }

    public static void resetNotificationCounter() {
        notificationCounter = 0;
    }

    public static Intent buildServiceIntent() {
        if (pendingNotifications == null) {
            return null;
        }

        // Same gate as scheduleJobs: at least one entry and at least one of the two push switches
        // on.
        if (!pendingNotifications.isEmpty() && (NativeHelper.getPreferences().getBoolean("BUILD", false) ||
                NativeHelper.getPreferences().getBoolean("COMBAT", false)))
        {
            int i = 0;
            // Builds two arrays in step, where contents[i] is a key and times[i] is its fire time,
            // which is the index layout LocalNotificationService reads.
            String[] contents = new String[pendingNotifications.keySet().size()];
            long[] times = new long[contents.length];
            for(String content : pendingNotifications.keySet()) {
                contents[i] = content;
                times[i] = pendingNotifications.get(content);
                i++;
            }


            Intent intent = new Intent(GameActivity.instance, LocalNotificationService.class);
            intent.putExtra("NOTIFICATION_CONTENTS", contents);
            intent.putExtra("NOTIFICATION_TIMES", times);
            return intent;
        }
        else
        {
            return null;
        }
    }


    public static void addLocalPush(String content, long targetTime) {
        DebugUtil. LogInfo("TFF-NotificationUtils", String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s", content,  new Date(System.currentTimeMillis()).toLocaleString(), new Date(targetTime).toLocaleString()));
        pendingNotifications.put(content, targetTime);
    }

    @SuppressLint("NewApi")
    public static void scheduleJobs() {
        if (pendingNotifications == null) {
            return;
        }

        if (!pendingNotifications.isEmpty() && (NativeHelper.getPreferences().getBoolean("BUILD", false) ||
                NativeHelper.getPreferences().getBoolean("COMBAT", false)))
        {
            JobScheduler sJobScheduler = (JobScheduler) GameActivity.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (Map.Entry<String, Long> e : pendingNotifications.entrySet()) {
                long fireTime = e.getValue().longValue();
                Date date = new Date(fireTime);

                // Entries already due are skipped here, unlike the service path, which allows one
                // second of grace.
                if (fireTime < System.currentTimeMillis()) {
                    DebugUtil. LogVerbose("TFF-NotificationUtils", String.format("Notification content: %s, time: %s will not trigger because time out!!", e.getKey(), date.toLocaleString()));
                    continue;
                }

                // The id depends only on the fire time, so scheduling the same time again yields
                // the same id, and JobScheduler replaces a pending job that has that id.
                int jobId = new Random(fireTime).nextInt();
                JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(GameActivity.instance.getPackageName(),
                        LocalNotificationJob.class.getName()));
                long delay = fireTime - System.currentTimeMillis();
                // Time can pass between the check above and this line and leave delay at zero or
                // below; in that case delay is raised to one second.
                if (delay <= 0) {
                    delay = 1000L;
                }
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("key", jobId);
                bundle.putString("NOTIFICATION_CONTENTS", e.getKey());
                bundle.putLong("NOTIFICATION_TIMES", fireTime);
                // The job may start no earlier than delay and must run within ten seconds after
                // that, so a fire time 60,000 ms away gives a window from 60,000 to 70,000 ms.
                builder.setMinimumLatency(delay).setOverrideDeadline(delay + 10000L).setExtras(bundle);
                DebugUtil. LogVerbose("TFF-NotificationUtils", String.format("Scheduled Notification content: %s, will trigger at time: %s",  e.getKey(), date.toLocaleString()));
                int failure = sJobScheduler.schedule(builder.build());
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value that is
                // not positive means the job was not scheduled.
                if (failure <= 0) {
                    DebugUtil. LogErr("TFF-NotificationUtils", "startLocalPushJob create fail");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public static void scheduleNotifications() {
        // JobScheduler is available from API 21. Older devices fall back to the timer service,
        // which is started only when buildServiceIntent returns an intent.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            scheduleJobs();
        }
        else {
            Intent service = buildServiceIntent();
            if (service != null) {
                GameActivity.instance.startService(service);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void cancelScheduledNotifications() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            JobScheduler sJobScheduler = (JobScheduler) GameActivity.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll removes every job this app has scheduled, not only the notification jobs.
            sJobScheduler.cancelAll();
        }
        else {
            NotificationManager notificationManage = (NotificationManager) GameActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 21 the shown notifications are cleared and the service is stopped, and its
            // onDestroy cancels the timer.
            notificationManage.cancelAll();
            Intent intent = new Intent(GameActivity.instance, LocalNotificationService.class);
            GameActivity.instance.stopService(intent);
        }
    }

    public static void cancelAllLocalPush() {
        DebugUtil. LogInfo("TFF-NotificationUtils", "cancelAllLocalPush");
        // This clears only the in-memory list; jobs or timer tasks already handed to the platform
        // remain until cancelScheduledNotifications runs.
        pendingNotifications.clear();
    }

    public static void setLocalPushSwitch(String type, boolean enabled) {
        DebugUtil. LogInfo("TFF-NotificationUtils", String.format("setLocalPushSwitch, type: %s, enabled: %s", type, enabled));
        // Any type other than BUILD or COMBAT is ignored.
        if (type.equals("BUILD")) {
            NativeHelper.putBoolean("BUILD", enabled);
        } else if (type.equals("COMBAT")) {
            NativeHelper.putBoolean("COMBAT", enabled);
        }
    }

    @SuppressLint({"NewApi"})
    public static void showNotification(Context context, String message, String link_address) {
        // The message may contain HTML markup, and the styled text produced from it is what the
        // notification shows.
        Spanned spannedText = Html.fromHtml(message);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("com.minelor.brutalage", "BA", NotificationManager.IMPORTANCE_HIGH);
            mNM.createNotificationChannel(channel);
        }

        String notificationDeleted = "NOTIFICATION_DELETED";

        Intent intent = new Intent(notificationDeleted);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.drawable.icon_push);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_name);
        mBuilder.setLargeIcon(icon);
        mBuilder.setContentText(spannedText);
        mBuilder.setContentIntent(createClickIntent(context, link_address));
        mBuilder.setGroup("brutalage_notification");
        mBuilder.setGroupSummary(true);
        // Pre-increment, so the first post after a reset shows 1.
        mBuilder.setNumber(++notificationCounter);

        mBuilder.setChannelId("com.minelor.brutalage");

        // Sound plus vibration (1 | 2).
        mBuilder.setDefaults(3);
        mBuilder.setLights(Color.RED, 1000, 500);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 10010 makes each call replace the previous notification instead of adding
        // another, and the counter shows how many have been posted.
        mNM.notify(10010, mBuilder.build());
    }

    public static boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20 the app counts as foreground when any process at foreground importance
        // lists this package in pkgList; older releases compare against the package of the top
        // task's top activity.
        if (VERSION.SDK_INT > 20) {
            for (RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            isInBackground = false;
        }
        return isInBackground;
    }


    public static PendingIntent createClickIntent(Context context, String link_address) {
        Intent intent;
        // A null or blank link opens the game activity in this package; any other link opens its
        // URI with ACTION_VIEW.
        if (link_address == null || link_address.trim().length() == 0) {
            try {
                String packageNames = context.getPackageName();
                String name = "com.minelor.project.CustomGameActivity";
                intent = new Intent();
                intent.setClassName(packageNames, name);
                // Starting the activity from the background needs a new task; in the foreground,
                // the existing instance is brought forward and reused instead of another copy
                // being stacked.
                intent.setFlags(isAppInBackground(context) ? Intent.FLAG_ACTIVITY_NEW_TASK : (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } catch (Exception e) {
                // Returning null leaves the notification without a tap action.
                return null;
            }
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link_address));
        }
        intent.putExtra("ClickNotification", "remove_notification");
        // With request code 0 and no update flag, an existing PendingIntent for a matching intent
        // is returned unchanged. Extras are ignored when matching.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
