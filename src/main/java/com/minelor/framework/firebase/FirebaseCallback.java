package com.minelor.framework.firebase;

/**
 * OnInit also fires on every token rotation. The token is "" whenever isSuccess is false.
 */
public interface FirebaseCallback {
    // OnInit回调
    void OnInit(boolean isSuccess, String token);

    /**
     * @param title      推送标题
     * @param message    推送信息
     * @param url        推送附带摘要图链接
     * @param pushId     推送Id
     * @param gotoType   推送跳转类型
     */
    void OnRemotePushArrive(String title, String message, String url, String pushId, String gotoType);

}
