package com.google.firebase.iid;

/** Stand-in for Firebase's instance id result: the FCM token. */
public interface InstanceIdResult {
    String getToken();
}
