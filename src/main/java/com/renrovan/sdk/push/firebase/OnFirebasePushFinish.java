/*
 * Result callback: success flag, readable message, and an optional value such as a token.
 */
package com.renrovan.sdk.push.firebase;

public interface OnFirebasePushFinish {
    void onFinish(boolean isResultSuccess, String resultMessage, String resultValue);
}
