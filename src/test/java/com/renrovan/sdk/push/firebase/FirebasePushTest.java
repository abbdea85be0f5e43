/*
 * Robolectric tests of the FirebasePush singleton, whose calls report through an
 * OnFirebasePushFinish callback recorded as "ok message value" strings. They cover the order of
 * initial, requestToken and requestInstanceId, and an installation id failing through a
 * Robolectric shadow. They also cover the notification permission request, both through an
 * AppCompatActivity's launcher and through a rationale dialog on a plain Activity.
 */
package com.renrovan.sdk.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * Each outcome is kept as one string, so a test compares the whole sequence in a single
     * assertion.
     */
    private final OnFirebasePushFinish finish = (ok, message, value) -> answers.add(ok + " " + message + " " + value);

    @Test
    public void initTokenAndIdAnswerThroughTheirCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        FirebasePush push = FirebasePush.getInstance();
        List<String> tokens = new ArrayList<>();
        push.setTokenUpdateListener(tokens::add);

        // Asking for a token before initial fails with Not initialed. initial then answers true
        // once, and false with Already initialed on the second call.
        push.requestToken(context, finish);
        assertTrue(push.initial(context, finish));
        assertFalse(push.initial(context, finish));
        // After init the token request succeeds with the token. The update listener receives that
        // token once; the earlier failed request adds nothing.
        push.requestToken(context, finish);
        push.requestInstanceId(context, finish);
        // Idling lets the tasks' completion listeners run on the main looper before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(Arrays.asList("false Not initialed. null", "true Succeed. null", "true Already initialed. null",
                "true Succeed. " + token, "true Succeed " + FirebaseInstallations.getInstance().getId().getResult()), answers);
        assertEquals(Arrays.asList(token), tokens);
    }

    /** An installation id request that fails, as it does offline or on a backend error. */
    @Implements(FirebaseInstallations.class)
    public static class FailingInstallations {
        @Implementation
        protected Task<String> getId() {
            return new Task<>(null, new IOException("offline"));
        }
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.installations", shadows = FailingInstallations.class)
    public void aFailedInstallationIdIsReportedAsAFailure() {
        FirebasePush.getInstance().requestInstanceId(RuntimeEnvironment.getApplication(), finish);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed id task gives a single failure answer with a null value.
        assertEquals(Arrays.asList("false Request failed. null"), answers);
    }

    @Test
    public void aStartedAppCompatActivityGetsTheGrantThroughItsLauncher() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // true means a request was started. The grant reaches the callback only when the result is
        // delivered.
        assertTrue(FirebasePush.getInstance().requestPermission(activity, finish));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result is fed through onRequestPermissionsResult, as the system would, which
        // completes the launcher's request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("true Grand permission. null"), answers);
    }

    @Test
    public void thePermissionRationaleAsksOnceWithItsStrings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With the rationale flag set, requestPermission shows its own dialog before any system
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertTrue(FirebasePush.getInstance().requestPermission(activity, finish));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tgs_str_request_permission), shadowOf(dialog).getTitle().toString());
        // The message takes the activity title as its format argument.
        assertEquals(activity.getString(R.string.tgs_str_push_permission_request_msg, activity.getTitle()), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.tgs_str_sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts the system request with request code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A second call, after the dialog was accepted, does not show it again and answers with an
        // empty message.
        FirebasePush.getInstance().requestPermission(activity, finish);
        assertEquals(Arrays.asList("true User accepted, requesting system dialog. null", "true  null"), answers);
    }
}
