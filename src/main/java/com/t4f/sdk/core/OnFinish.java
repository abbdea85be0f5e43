package com.t4f.sdk.core;

/**
 * Result callback of an SDK call, with a code from Codes, a message and typed data.
 */
public interface OnFinish<T> {
    void onFinish(int code, String msg, T data);
}
