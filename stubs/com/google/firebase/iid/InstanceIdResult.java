package com.google.firebase.iid;

/** Stand-in for Firebase's instance id result: the id and the FCM token that goes with it. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
