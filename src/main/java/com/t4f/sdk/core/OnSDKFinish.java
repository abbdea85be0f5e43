package com.t4f.sdk.core;

/**
 * Result callback of an SDK call, with a code from Codes, a message and text data.
 */
public interface OnSDKFinish {
    void onSdkFinish(int code, String msg, String data);
}
