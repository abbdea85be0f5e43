/*
 * Checks that both push-token paths reach the engine. With the channel metadata set, starting the
 * game queues the FCM registration service. The test runs that service by hand and waits for its
 * token among the recorded natives. It then calls GCMNewUtils.register(), which queues the GCM
 * service, and runs and checks that service the same way.
 */
package com.minelor.engine.google.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;
import com.minelor.engine.EngineRun;
import com.minelor.engine.PushEngine;
import com.minelor.engine.google.gcmnew.GCMNewUtils;
import com.minelor.engine.google.gcmnew.GCMRegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushEngine.class)
public class FCMRegistrationIntentServiceTest {
    @Test
    public void theFcmAndGcmTokensReachTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Google Play build (channel "gplay") starts the FCM registration with the game.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TChannel", "gplay");
        EngineRun.start(true);
        // Clears the calls made during start-up, so the waits below only match what the services
        // send.
        PushEngine.CALLS.clear();

        Intent fcm = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), fcm.getComponent().getClassName());
        // Robolectric only records a started service. create() and startCommand() make its
        // onStartCommand run.
        Robolectric.buildService(FCMRegistrationIntentService.class, fcm).create().startCommand(0, 1);
        assertTrue(PushEngine.await("token " + FirebaseMessaging.getInstance().getToken().getResult()));

        GCMNewUtils.getInstance().register();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        // The expected token is read from the same InstanceID the service asks, so the test does
        // not depend on its value.
        assertTrue(PushEngine.await("token " + InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null)));
    }
}
