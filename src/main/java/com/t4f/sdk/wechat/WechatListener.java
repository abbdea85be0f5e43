/*
 * Receives WeChat init, login and purchase results as a code, message and data.
 */
package com.t4f.sdk.wechat;

public interface WechatListener {

    void onInitCallBack(int code, String msg);

    void onLoginCallBack(int code, String msg, String data);

    void onBuyItemCallBack(int code, String msg, String data);
}
