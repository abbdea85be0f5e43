package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for Firebase's older instance id API: it answers with the token of the
 * FirebaseMessaging stand-in.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = FirebaseMessaging.getInstance().getToken().getResult();
        return new Task<>(() -> token, null);
    }
}
