/*
 * Runs WeChat login and URL sharing for a native game layer. Initialize stores the base activity,
 * builds and registers the SDK API and calls initJNI. login reports ERROR_SERVICE_NOT_AVAILABLE
 * through handleWechatResult when the app is missing; otherwise it posts LoginRunnable.
 * GetAccessToken takes an authorization code and starts a chain of HTTP calls whose replies land
 * in WechatResultHandler: token exchange, token check, an optional refresh, then user info. Tokens
 * and the open id live in shared static fields that each step overwrites and the next step reads,
 * and results or errors are handed over through queueGlRunnable.
 */
package com.minelor.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lib.wechat.support.LoginRunnable;
import lib.wechat.support.UserInfoRunnable;
import lib.wechat.support.WechatErrorRunnable;
import lib.wechat.support.WechatEventHandler;
import lib.wechat.support.WechatHttpRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatInterface {

    /**
     * Receives HTTP replies keyed by msg.what: 1 token exchange, 2 token check, 3 token refresh, 4
     * user info. Each branch reads a JSON string stored under "result" and either starts the next
     * request or calls OtherError when that string is null or cannot be parsed.
     */
    public static class WechatResultHandler extends Handler {

        private WechatResultHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;

            Bundle bundle = msg.getData();
            // The nested checks handle 4 innermost, then 3, then 2, and fall through to 1 at the
            // bottom; any other value returns without doing anything.
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type == 4) {
                            String nickname;
                            String result = bundle.getString("result");
                            if (result != null) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    nickname = json.getString("nickname");
                                    // GetCode returns the first charset in which the nickname
                                    // round-trips unchanged, and the name's bytes in that charset
                                    // are then decoded as UTF-8. For example, "abc" matches GB2312
                                    // and comes back as "abc".
                                    String charset = GetCode(nickname);
                                    if (!charset.equals("")) {
                                        nickname = new String(nickname.getBytes(charset), "utf-8");
                                    }
                                    String headImgUrl = json.getString("headimgurl");
                                    // UserInfoRunnable receives the values in this order: access
                                    // token, open id, nickname, avatar URL, together with this
                                    // handler.
                                    String[] userInfo = new String[]{accessToken, openId, nickname, headImgUrl};
                                    CommonUtils.queueGlRunnable(new UserInfoRunnable(this, userInfo));
                                } catch (JSONException jsonException) {
                                    OtherError();
                                    Log.e(TAG, jsonException.getMessage());
                                } catch (UnsupportedEncodingException encodingException) {
                                    OtherError();
                                    Log.e(TAG, encodingException.getMessage());
                                }
                            } else {
                                OtherError();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Token refresh reply: replaces the stored open id and both tokens, then goes
                    // straight to GetUserInfo without another check.
                    if (bundle.getString("result") != null) {
                        try {
                            JSONObject json = new JSONObject(bundle.getString("result"));
                            openId = json.getString("openid");
                            accessToken = json.getString("access_token");
                            refreshToken = json.getString("refresh_token");
                            GetUserInfo();
                            return;
                        } catch (JSONException jsonException) {
                            OtherError();
                            Log.e(TAG, jsonException.getMessage());
                        }
                    } else {
                        OtherError();
                        return;
                    }
                    return;
                }
                String result = bundle.getString("result");
                if (result != null) {
                    try {
                        // An errcode of 0 is treated as a valid token and leads to GetUserInfo;
                        // any other value calls RefreshToken, whose request is tagged 3.
                        int errcode = new JSONObject(result).getInt("errcode");
                        if (errcode == 0) {
                            GetUserInfo();
                            return;
                        } else {
                            RefreshToken();
                            return;
                        }
                    } catch (JSONException e) {
                        OtherError();
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                }
                OtherError();
                return;
            }
            // Token exchange reply: the stored fields are overwritten before CheckAccessToken,
            // which reads them to build its request.
            String result = bundle.getString("result");
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    openId = json.getString("openid");
                    accessToken = json.getString("access_token");
                    refreshToken = json.getString("refresh_token");
                    // A missing expires_in also throws here, after the three fields are already
                    // overwritten, and ends in OtherError.
                    Log.d(TAG, "expiresIn = " + json.getInt("expires_in"));
                    CheckAccessToken();
                    return;
                } catch (JSONException e) {
                    OtherError();
                    Log.e(TAG, e.getMessage());
                }
            } else {
                OtherError();
                return;
            }

        }
    }

    public static final String TAG = "WechatInterface";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_SERVICE_NOT_AVAILABLE = 1;
    public static final int ERROR_OTHER_ERROR = 2;

    /**
     * Shared state for the login flow. baseActivity must be set by Initialize before any method
     * that reads string resources or builds the API. openId, accessToken and refreshToken hold the
     * latest values written by the handler.
     */
    public static Activity baseActivity;
    public static Activity wxActivity;
    public static IWXAPI wxApi;
    public static String openId;
    public static String accessToken;
    public static String refreshToken;
    /**
     * Set only when registerApp succeeds, so GetWXAPI retries registration on each call until it
     * does.
     */
    public static boolean wxRegister;
    public static WechatResultHandler wxHandler;
    public static IWXAPIEventHandler iwxapiEventHandler;

    /**
     * Implemented natively; login passes null params when the app is unavailable.
     */
    public static native void handleWechatResult(String action, int resultCode, String[] params);

    public static native void initJNI();

    public static native void releaseJNI();

    /**
     * Appends the current time in milliseconds to type; for example, "webpage" at 123 ms gives
     * "webpage123", and a null type yields the digits alone.
     */
    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends the stored token and open id for validation, tagged 2 so the reply is read by the
     * errcode branch of handleMessage.
     */
    public static void CheckAccessToken() {
        Log.d(TAG, "CheckAccessToken");
        WechatHttpRequest.sendWxAPI(GetWXHandler(), String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId), 2);
    }

    /**
     * Exchanges an authorization code for tokens using the app id and key string resources; it is
     * tagged 1, so the bottom branch of handleMessage parses the reply.
     */
    public static void GetAccessToken(String code) {
        Log.d(TAG, "GetAccessToken");
        WechatHttpRequest.sendWxAPI(GetWXHandler(), String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", baseActivity.getString(R.string.WXAppID), baseActivity.getString(R.string.WXAppKey), code), 1);
    }

    /**
     * Tries the charsets in this fixed order and returns the first whose encode-then-decode
     * reproduces text exactly. A charset the platform lacks throws and is skipped, and an empty
     * string means none matched.
     */
    public static String GetCode(String text) {
        String[] codes = new String[]{"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        int i = 0;
        while (i < codes.length) {
            try {
                // Characters a charset cannot encode become replacement bytes, so the decoded
                // string differs and the next charset is tried.
                if (text.equals(new String(text.getBytes(codes[i]), codes[i]))) {
                    return codes[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        return "";
    }

    /**
     * Lazily creates one WechatEventHandler and reuses it for every intent passed to
     * handleNewIntent.
     */
    public static IWXAPIEventHandler GetIWXAPIEventHandler() {
        if (iwxapiEventHandler == null) {
            iwxapiEventHandler = new WechatEventHandler();
        }
        return iwxapiEventHandler;
    }

    public static void GetUserInfo() {
        Log.d(TAG, "GetUserInfo");
        WechatHttpRequest.sendWxAPI(GetWXHandler(), String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId), 4);
    }

    public static IWXAPI GetWXAPI() {
        return GetWXAPI(baseActivity.getString(R.string.WXAppID));
    }

    /**
     * The appid argument only matters when wxApi is first created and while registration has not
     * yet succeeded; later calls reuse the cached object.
     */
    public static IWXAPI GetWXAPI(String appid) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(baseActivity, appid);
        }
        if (!wxRegister) {
            boolean registered = wxApi.registerApp(appid);
            wxRegister = registered;
            if (!registered) {
                Log.e(TAG, "wechat register app failed!");
            }
        }
        return wxApi;
    }

    public static WechatResultHandler GetWXHandler() {
        if (wxHandler == null) {
            wxHandler = new WechatResultHandler();
        }
        return wxHandler;
    }

    public static void Initialize(Activity activity) {
        baseActivity = activity;
        GetWXAPI(baseActivity.getString(R.string.WXAppID));
        initJNI();
    }

    /**
     * Calls GetWXAPI twice, but the second call reuses the cached instance, so no second object is
     * created.
     */
    public static boolean IsAvailable() {
        return GetWXAPI() != null ? GetWXAPI().isWXAppInstalled() : false;
    }

    /**
     * Requests the user-info scope and sets state to ACTION_LOGIN, which comes back with the
     * authorization reply.
     */
    public static void LoginImpl() {
        if (GetWXAPI() != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = ACTION_LOGIN;
            GetWXAPI().sendReq(req);
        }
    }

    /**
     * Every failing branch of handleMessage ends here, handing a WechatErrorRunnable to
     * queueGlRunnable.
     */
    public static void OtherError() {
        CommonUtils.queueGlRunnable(new WechatErrorRunnable());
    }

    /**
     * Uses the saved refresh token to obtain new tokens; it is tagged 3, and that branch stores
     * the new tokens and moves on to GetUserInfo.
     */
    public static void RefreshToken() {
        Log.d(TAG, "RefreshToken");
        WechatHttpRequest.sendWxAPI(GetWXHandler(), String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", baseActivity.getString(R.string.WXAppID), refreshToken), 3);
    }

    /**
     * Builds a webpage message with the share_icon drawable as its thumbnail and sends it with the
     * open id saved during login, which is still null if login never completed.
     */
    public static void ShareUrlToWeChat(String url, String title, String description) {
        WXWebpageObject mediaObject = new WXWebpageObject();
        mediaObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(mediaObject);
        message.title = title;
        message.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(GameActivity.instance.getResources(), R.drawable.share_icon);
        message.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = 0;
        req.userOpenId = openId;
        GetWXAPI().sendReq(req);
    }

    public static boolean WeChatInstalled() {
        return GetWXAPI() != null ? GetWXAPI().isWXAppInstalled() : false;
    }

    /**
     * Stores the activity in wxActivity before handing the intent to the shared event handler; the
     * activity is finished here only when no API object exists.
     */
    public static void handleNewIntent(Activity activity, Intent intent) {
        if (GetWXAPI() != null) {
            wxActivity = activity;
            GetWXAPI().handleIntent(intent, GetIWXAPIEventHandler());
            return;
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * When the app is unavailable, the failure is reported through queueGlRunnable instead of on
     * the calling thread. Otherwise LoginRunnable is posted to baseActivity's UI thread, so
     * Initialize must have run first.
     */
    public static void login() {
        if (!IsAvailable()) {
            Log.d(TAG, "wechat app not installed or too old to support open API!");
            CommonUtils.queueGlRunnable(new Runnable() {
                @Override
                public void run() {
                    handleWechatResult(WechatInterface.ACTION_LOGIN, ERROR_SERVICE_NOT_AVAILABLE, null);
                }
            });
            return;
        }

        baseActivity.runOnUiThread(new LoginRunnable());
    }
}
