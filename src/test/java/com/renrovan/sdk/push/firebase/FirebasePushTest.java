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
import android.os.Looper;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private final List<String> answers = new ArrayList<>();
    private final OnFirebasePushFinish finish = (ok, message, value) -> answers.add(ok + " " + message + " " + value);

    @Test
    public void initTokenAndIdAnswerThroughTheirCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        FirebasePush push = FirebasePush.getInstance();
        List<String> tokens = new ArrayList<>();
        push.setTokenUpdateListener(tokens::add);

        push.requestToken(context, finish);
        assertTrue(push.initial(context, finish));
        assertFalse(push.initial(context, finish));
        push.requestToken(context, finish);
        push.requestInstanceId(context, finish);
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(Arrays.asList("false Not initialed. null", "true Succeed. null", "true Already initialed. null",
                "true Succeed. " + token, "true Succeed " + FirebaseInstallations.getInstance().getId().getResult()), answers);
        assertEquals(Arrays.asList(token), tokens);
    }

    @Test
    public void thePermissionRationaleAsksOnceWithItsStrings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertTrue(FirebasePush.getInstance().requestPermission(activity, finish));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tgs_str_request_permission), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.tgs_str_push_permission_request_msg, activity.getTitle()), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.tgs_str_sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        FirebasePush.getInstance().requestPermission(activity, finish);
        assertEquals(Arrays.asList("true User accepted, requesting system dialog. null", "true  null"), answers);
    }
}
