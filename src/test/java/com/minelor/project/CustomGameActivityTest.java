/*
 * Drives CustomGameActivity through its lifecycle under Robolectric and checks what each stage
 * leaves behind, with the EngineRun shadows recording the calls that would reach the engine.
 * EngineRun.start builds and sets up the activity; the flag passed to it separates a normal launch
 * from one where only the storage error dialog appears. count reads how often a named call was
 * recorded, await returns whether it reached a count, and idle and settle run pending work before
 * a check. Dialog text is compared with the app's string resources, so the tests follow the
 * resource values.
 */
package com.minelor.project;

import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.count;
import static com.minelor.engine.EngineRun.idle;
import static com.minelor.engine.EngineRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.minelor.brutalage_test.R;
import com.minelor.engine.AndroidMPermissionHelper;
import com.minelor.engine.EngineRun;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.game.engine.platform.view.GameGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, EngineRun.Dialogs.class})
public class CustomGameActivityTest {

    // String.valueOf turns the shadow's CharSequence into a String, so assertEquals against
    // getString compares content; a missing message becomes "null" rather than throwing.
    private static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    // Takes the most recent dialog and fails unless it is on screen; the cast also covers
    // ProgressDialog, which is an AlertDialog subclass.
    private static AlertDialog shown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startShowsTheGameAndStartsTheEngineOnce() throws Exception {
        ActivityController<CustomGameActivity> game = start(true);
        CustomGameActivity activity = game.get();

        MyRelativeLayout layout = activity.findViewById(R.id.gameLayout);
        assertSame(layout, activity.getGameLayout());
        assertTrue(activity.glView instanceof GameGLView);
        assertSame(layout, activity.glView.getParent());
        assertNull(ShadowDialog.getLatestDialog());
        // Exactly one initJNI proves setup started the engine once.
        assertEquals(1, count("initJNI"));
        // onStartServices on start: the engine's Lua side resumes on the GL thread, once.
        assertTrue(await("callLuaOnResume", 1));

        // Leaving the screen pauses the Lua side once; coming back resumes it a second time.
        game.pause().stop();
        assertTrue(await("callLuaOnPause", 1));
        game.restart().resume();
        assertTrue(await("callLuaOnResume", 2));
        // settle lets any late GL-thread calls land, so the exact counts below show no third
        // resume and no second initJNI.
        EngineRun.settle();
        assertEquals(2, count("callLuaOnResume"));
        assertEquals(1, count("initJNI"));
    }

    @Test
    public void withoutStorageOnlyTheErrorDialogShows() throws Exception {
        CustomGameActivity activity = start(false).get();

        // Without storage the GL view is never built, the engine is never initialised, and exactly
        // one dialog exists.
        assertNull(activity.glView);
        assertEquals(0, count("initJNI"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = shown();
        assertEquals(text(R.string.dialog_msg_need_mount_sd), message(dialog));

        // Confirming the storage error finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAndDialogs() throws Exception {
        CustomGameActivity activity = start(true).get();

        // The engine uses the back key itself: no dialog.
        EngineRun.backKeyUsed = true;
        activity.onBackPressed();
        // The back key is still handed to the engine, which answers through backKeyUsed.
        assertTrue(await("backKeyPressed", 1));
        EngineRun.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // The engine does not use it: the exit dialog (1) asks; No stays, Yes leaves.
        EngineRun.backKeyUsed = false;
        activity.onBackPressed();
        // The engine's refusal leads to showDialog with id 1 being recorded.
        assertTrue(await("showDialog 1", 1));
        AlertDialog exit = shown();
        assertEquals(text(R.string.dialog_msg_exit_game), message(exit));
        // AlertDialog buttons dismiss the dialog, so the negative click closes it and the activity
        // keeps running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // Re-shown because the negative click dismissed it; the positive button then finishes the
        // activity.
        exit.show();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Pairs of dialog id and expected message resource; 5 comes last so that dialog is still
        // the current one when its negative button is clicked below.
        int[][] dialogs = {{3, R.string.dialog_msg_sd_space_not_enough}, {4, R.string.dialog_msg_unzip_failed},
                {6, R.string.dialog_msg_billing_not_supported}, {7, R.string.dialog_msg_payment_purchased},
                {5, R.string.dialog_msg_cannot_connect}};
        AlertDialog dialog = null;
        for (int[] expected : dialogs) {
            activity.showDialog(expected[0]);
            dialog = shown();
            assertEquals(text(expected[1]), message(dialog));
        }
        // Dialog 5's "Learn more" opens the help page for the device's language.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help page's hl parameter follows the device language, which is English in this run.
        assertEquals("https://support.google.com/googleplay/?hl=en", help.getDataString());
        activity.showDialog(GameActivity.DIALOG_PROGRESS);
        assertTrue(shown() instanceof ProgressDialog);

        // The unzip dialog starts at 0 percent; the message resource is a format string that takes
        // the percentage.
        activity.showUnzipProgress();
        ProgressDialog unzip = activity.progressDialog;
        assertTrue(unzip.isShowing());
        assertEquals(String.format(text(R.string.dialog_msg_unzipping_file), 0), message(unzip));
        // Each update reformats the same dialog's message, e.g. 42 gives the resource formatted
        // with 42.
        activity.updateUnzipProgress(42);
        assertEquals(String.format(text(R.string.dialog_msg_unzipping_file), 42), message(unzip));
        activity.dismissProgressDialog();
        assertFalse(unzip.isShowing());
    }

    @Test
    public void interruptedCameraRequestIsNotTakenAsGranted() throws Exception {
        CustomGameActivity activity = start(true).get();
        List<String> answers = new ArrayList<>();
        // Each callback appends its own word, so answers shows which one fired and how often.
        AndroidMPermissionHelper.RequestCameraPermissionWithCallback(() -> answers.add("granted"), () -> answers.add("failed"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // An interrupted request comes back with empty arrays.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle();
        // Only the failure callback ran; an empty result counts as refused, and a dialog asks for
        // the permission again.
        assertEquals(List.of("failed"), answers);
        assertEquals(text(R.string.ask_for_permission_again), message(shown()));
    }

    @Test
    public void pauseResumeStopAndDestroyRunTheirSteps() throws Exception {
        ActivityController<CustomGameActivity> game = start(true);
        CustomGameActivity activity = game.get();

        game.pause();
        // The paused flag is set on pause, before stop.
        assertTrue(activity.paused);
        game.stop();
        // Notifications are scheduled when the game leaves the screen, once until it comes back.
        assertEquals(1, count("scheduleNotifications"));
        // A screen-off broadcast while already stopped does not schedule a second time.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(1, count("scheduleNotifications"));
        game.restart().resume();
        // Resuming clears both paused and notificationsSuspended, so the next screen-off schedules
        // again, giving a count of 2.
        assertFalse(activity.paused);
        assertFalse(activity.notificationsSuspended);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(2, count("scheduleNotifications"));

        game.pause().stop().destroy();
        // Destroy clears the static instance, the GL view and the layout, then kills the app's own
        // process.
        assertNull(GameActivity.instance);
        assertNull(activity.glView);
        assertNull(activity.getGameLayout());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
