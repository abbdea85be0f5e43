/*
 * Listener receiving message JSON, or the raw token string on token updates.
 */
package com.renrovan.sdk.push.firebase;

public interface OnFirebasePushChange {
    void onChange(String jsonMessage);
}
