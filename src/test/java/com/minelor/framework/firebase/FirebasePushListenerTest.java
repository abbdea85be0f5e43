/*
 * Checks the Firebase push path. FirebasePushUtils.Init tells a FirebaseCallback whether Google
 * Play services are installed, and FirebasePushListener turns delivered messages and new tokens
 * into callback calls. The first Init runs before the Play services package exists and reports
 * failure with an empty token. After that package is installed, the second Init reports success
 * with the FirebaseMessaging token once the main looper runs. The listener is driven as a started
 * service with the intent actions of the messaging library.
 */
package com.minelor.framework.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushListenerTest {
    @Test
    public void initAnswersByPlayServicesAndAMessageAndANewTokenReachTheCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> seen = new ArrayList<>();
        FirebaseCallback callback = new FirebaseCallback() {
            public void OnInit(boolean isSuccess, String token) {
                seen.add("init " + isSuccess + " " + token);
            }

            public void OnRemotePushArrive(String title, String message, String url, String pushId, String gotoType) {
                // String.join would print null for a missing field, so the empty url seen later
                // shows as two bars in a row.
                seen.add(String.join("|", title, message, url, pushId, gotoType));
            }
        };
        FirebasePushUtils.GetInstance().Init(activity, callback);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package named com.google.android.gms in the shadow package manager is what
        // turns the second Init's answer to success.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        FirebasePushUtils.GetInstance().Init(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();

        // The body arrives Base64-encoded, the title comes from the notification JSON, and the id
        // and target from the extension JSON. The listener decodes them into "Alert|Raid at
        // dawn||8|4".
        String message = Base64.encodeToString("Raid at dawn".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent delivered = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message)
                .putExtra("notification", "{\"title\":\"Alert\"}").putExtra("extension", "{\"PushId\":\"8\",\"Goto\":\"4\"}");
        Robolectric.buildService(FirebasePushListener.class, delivered).create().startCommand(0, 1);
        assertEquals(Arrays.asList("init false ", "init true " + FirebaseMessaging.getInstance().getToken().getResult(),
                "Alert|Raid at dawn||8|4"), seen);

        seen.clear();
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "rotated-token");
        // A NEW_TOKEN intent is reported through OnInit as a success that carries the new token.
        Robolectric.buildService(FirebasePushListener.class, token).create().startCommand(0, 2);
        assertEquals(Arrays.asList("init true rotated-token"), seen);
    }
}
