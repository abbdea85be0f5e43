package com.minelor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.game.engine.GameHandler;
import com.game.engine.platform.jni.NativeHelper;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.project.CustomGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The engine's side of CommonUtils' JNI calls: records each call that reaches it (and each dialog
 * shown) in CALLS. Also starts the game as its user does, with the host's one-per-process state
 * set up afresh.
 */
@Implements(CommonUtils.class)
public class EngineRun {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    /** What the engine answers to the back key: true when it used it. */
    public static boolean backKeyUsed = false;

    @Implementation protected static void initJNI() { CALLS.add("initJNI"); }
    @Implementation protected static void setUDIDPath(String home, String external) { CALLS.add("setUDIDPath " + home + " " + external); }
    @Implementation protected static void callLuaOnPause() { CALLS.add("callLuaOnPause"); }
    @Implementation protected static void callLuaOnResume() { CALLS.add("callLuaOnResume"); }
    @Implementation protected static void callLuaHandleWebViewURL(String url) { CALLS.add("callLuaHandleWebViewURL " + url); }
    @Implementation protected static void callLuaOnAlertViewCanceled(int result) { CALLS.add("callLuaOnAlertViewCanceled " + result); }
    @Implementation protected static void onPermissionRequest(boolean ok) { CALLS.add("onPermissionRequest " + ok); }
    @Implementation protected static void onDownBitMapEnd(String fileName, boolean ok) { CALLS.add("onDownBitMapEnd " + fileName + " " + ok); }
    @Implementation protected static boolean backKeyPressed() { CALLS.add("backKeyPressed"); return backKeyUsed; }

    /** Counts NotificationUtils.scheduleNotifications. */
    @Implements(NotificationUtils.class)
    public static class Notifications {
        @Implementation protected static void scheduleNotifications() { CALLS.add("scheduleNotifications"); }
    }

    /**
     * Activity.showDialog as the framework does it: the dialog comes from onCreateDialog(id, args),
     * which GameActivity overrides (Robolectric's own asks only onCreateDialog(id)). It shadows the
     * class the run builds, as Robolectric keeps an earlier shadow for a subclass of Activity.
     */
    @Implements(CustomGameActivity.class)
    public static class Dialogs extends ShadowActivity {
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            Dialog dialog = ((GameActivity) realActivity).onCreateDialog(id, args);
            dialog.show();
            CALLS.add("showDialog " + id);
            return true;
        }
    }

    private static final String[] PERMISSION_FLAGS = {"g_isPermissionOK", "g_GameIsCreateState", "g_bNeedOnStartCallback"};
    /** The permission helper's flags as a new process has them, read before a game starts here. */
    private static final boolean[] NEW_PROCESS = new boolean[PERMISSION_FLAGS.length];

    static {
        try {
            for (int i = 0; i < PERMISSION_FLAGS.length; i++) {
                NEW_PROCESS[i] = permissionFlag(PERMISSION_FLAGS[i]).getBoolean(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Field permissionFlag(String name) throws NoSuchFieldException {
        Field field = AndroidMPermissionHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static ActivityController<CustomGameActivity> start(boolean storageMounted) throws Exception {
        CALLS.clear();
        backKeyUsed = false;
        // On a device the game's process ends with the screen; here each test starts a new one.
        for (int i = 0; i < PERMISSION_FLAGS.length; i++) {
            permissionFlag(PERMISSION_FLAGS[i]).setBoolean(null, NEW_PROCESS[i]);
        }
        GameActivity.handler = new GameHandler();
        DeviceInfo.mDeviceInfo = new DeviceInfo();
        NativeHelper.release();
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets the GL and UI threads finish what they were given. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    public static int count(String call) {
        synchronized (CALLS) {
            return Collections.frequency(CALLS, call);
        }
    }

    /** Waits, with the UI thread running, until call has reached the engine n times in all. */
    public static boolean await(String call, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            if (count(call) >= n) {
                return true;
            }
        }
        return false;
    }

    /** Runs call on a thread of its own, as the engine calls from the GL thread, while the UI thread runs. */
    public static <T> T fromEngine(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (long end = System.currentTimeMillis() + 10000; !task.isDone(); Thread.sleep(5)) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the engine's call did not return");
            }
        }
        idle();
        return task.get();
    }
}
