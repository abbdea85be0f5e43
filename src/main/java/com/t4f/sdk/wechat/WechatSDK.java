/*
 * Wraps the WeChat Open SDK's login and payment calls behind static methods that share one IWXAPI,
 * app id and listener. initialize creates the IWXAPI and registers the app id. login and buyItem
 * then send requests to the WeChat app and return at once. Their answers arrive only when the
 * caller passes the incoming Intent to handleNewIntent. That method turns each response into a
 * result code (0 success, 2 cancel, -1 error) and sends it through noticeLoginResult or
 * noticePayResult, then finishes the activity it was given.
 */
package com.t4f.sdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WechatSDK {
    private static final String TAG = "T4F.WechatSDK";
    /**
     * Result codes sent to the listener: 0 on success, -1 on any error, and 2 when the user
     * cancels either login or payment.
     */
    private static final int IAS_SUCCESS = 0;
    private static final int IAS_ERROR_UNKNOWN_ERROR = -1;
    private static final int IAS_ERROR_PAYMENT_IS_CANCEL = 2;
    /**
     * Raw pay errCode values that handleNewIntent translates; for example errCode -2 becomes
     * listener code 2.
     */
    private static final int WECHAT_PAY_SUCCESS = 0;
    private static final int WECHAT_PAY_CANCEL = -2;

    private static WechatListener wechatListener;
    private static IWXAPI iwxapi;
    private static String mAppId;

    /**
     * The IWXAPI is created only on the first call. Later calls keep that instance but still
     * replace the listener and mAppId and register the new app id. The boolean from registerApp
     * picks between code -1 and 0 in onInitCallBack.
     */
    public static void initialize(Activity contextActivity, String appId, WechatListener listener) {
        Log.d(TAG, "WechatSDK initialize");

        wechatListener = listener;

        mAppId = appId;
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(contextActivity.getApplicationContext(), appId);
        }

        if (!iwxapi.registerApp(appId)) {
            listener.onInitCallBack(IAS_ERROR_UNKNOWN_ERROR, "wechat register app fail.");
        } else {
            listener.onInitCallBack(IAS_SUCCESS, "init success");
        }
    }

    /**
     * Asks the IWXAPI once initialize has run. Before that, it looks up the WeChat package through
     * the current Unity activity's PackageManager, where a missing package throws and the method
     * returns false.
     */
    public static boolean isWechatAppInstalled() {
        if (iwxapi != null) {
            return iwxapi.isWXAppInstalled();
        }

        try {
            Context context = getCurrentActivity();
            if (context == null) {
                Log.d(TAG, "Fail check wechat app installed while context null.");
                return false;
            }

            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception check wechat app installed.e=" + e);
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the Unity player class cannot be loaded or the lookup
     * otherwise fails with an Exception.
     */
    private static Activity getCurrentActivity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return UnityPlayer.currentActivity;
        } catch (Exception e) {
            Log.d(TAG, "Exception get current activity.e=" + e);
            return null;
        }
    }

    /**
     * Reports -1 at once when initialize has not run or WeChat is not installed; otherwise it
     * sends an auth request, and the outcome arrives later through handleNewIntent.
     */
    public static void login() {
        if (iwxapi == null) {
            noticeLoginResult(IAS_ERROR_UNKNOWN_ERROR, "not init", "");
        } else if (!iwxapi.isWXAppInstalled()) {
            noticeLoginResult(IAS_ERROR_UNKNOWN_ERROR, "wechat login based on wechat app, please install wechat app first", "");
        }else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "ACTION_LOGIN";
            iwxapi.sendReq(req);
        }
    }

    /**
     * Builds a PayReq from the prepayInfo JSON keys mch_id, prepay_id, nonce_str, timestamp and
     * sign. optString turns a missing key into an empty string, while text that is not valid JSON
     * throws and is reported as -1 with the exception text.
     */
    public static void buyItem(String prepayInfo, String orderId) {
        Log.d(TAG, "WechatPaySDK buyItem");
        JSONObject extDataJson = new JSONObject();

        try {
            if (iwxapi == null) {
                noticePayResult(IAS_ERROR_UNKNOWN_ERROR, "not init", "");
                return;
            }

            if (!iwxapi.isWXAppInstalled()) {
                noticePayResult(IAS_ERROR_UNKNOWN_ERROR, "wechat pay based on wechat app, please install wechat app first", "");
                return;
            }

            JSONObject wechatPayOrderJson = new JSONObject(prepayInfo);

            PayReq payReq = new PayReq();
            payReq.appId = mAppId;
            payReq.partnerId = wechatPayOrderJson.optString("mch_id");
            payReq.prepayId = wechatPayOrderJson.optString("prepay_id");
            payReq.packageValue = "Sign=WXPay";
            payReq.nonceStr = wechatPayOrderJson.optString("nonce_str");
            payReq.timeStamp = wechatPayOrderJson.optString("timestamp");
            payReq.sign = wechatPayOrderJson.optString("sign");

            // order_id and mch_id travel in extData, which the success branch of handleNewIntent
            // reads back from PayResp.extData and passes to the listener as data.
            extDataJson.put("order_id", orderId);
            extDataJson.put("mch_id", payReq.partnerId);

            payReq.extData = extDataJson.toString();

            iwxapi.sendReq(payReq);
        } catch (Exception e) {
            noticePayResult(IAS_ERROR_UNKNOWN_ERROR, e.toString(), "");
        }
    }

    /**
     * Finishes the activity without reporting when initialize never ran, and does nothing at all
     * when activity is null. Otherwise IWXAPI parses the intent and answers through the handler
     * below, which ignores requests.
     */
    public static void handleNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "WechatPaySDK handleNewIntent...activityName:" + activity);

        if (iwxapi == null && activity != null) {
            activity.finish();
        } else if (iwxapi != null && activity != null) {
            iwxapi.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq baseReq) {
                }

                @Override
                public void onResp(BaseResp baseResp) {
                    // A null response gives no result to the listener; the activity is only
                    // closed.
                    if (baseResp == null) {
                        Log.d(TAG, "handleIntent null baseResp");

                        activity.finish();
                        return;
                    }

                    // For login, errCode 0 passes the auth code as data, ERR_USER_CANCEL becomes
                    // 2, and anything else becomes -1 with the raw value in msg; for example
                    // errCode -4 gives "errCode: -4".
                    if (baseResp instanceof SendAuth.Resp) {
                        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                        if (baseResp.errCode != 0) {
                            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                                noticeLoginResult(IAS_ERROR_PAYMENT_IS_CANCEL, "user canceled", "");
                            } else {
                                noticeLoginResult(IAS_ERROR_UNKNOWN_ERROR, "errCode: " + baseResp.errCode, "");
                            }
                        } else {
                            noticeLoginResult(IAS_SUCCESS, "success", authResp.code);
                        }
                        activity.finish();
                        return;
                    }

                    // Payment responses must match both the pay command type and the PayResp class
                    // before the cast.
                    if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && baseResp instanceof PayResp) {
                        PayResp payResp = (PayResp) baseResp;
                        Log.d(TAG, "payResp.errCode: " + payResp.errCode);
                        switch (payResp.errCode) {
                            case WECHAT_PAY_SUCCESS:
                                String extDataJsonString = payResp.extData;
                                noticePayResult(IAS_SUCCESS, "pay success", extDataJsonString);
                                break;

                            case WECHAT_PAY_CANCEL:
                                noticePayResult(IAS_ERROR_PAYMENT_IS_CANCEL, "pay cancel", "");
                                break;

                            default:
                                noticePayResult(IAS_ERROR_UNKNOWN_ERROR, "unknown error! please check params and signature", "");
                                break;
                        }

                        activity.finish();
                        return;
                    }

                    // Any other response type is reported on the pay callback as -1. Each branch
                    // finishes the activity after reporting.
                    noticePayResult(IAS_ERROR_UNKNOWN_ERROR, "unknown error", "");
                    activity.finish();
                }
            });
        }
    }

    /**
     * Both notice methods log the result and drop it when no listener is set, so before initialize
     * a call only logs.
     */
    private static void noticeLoginResult(int code, String msg, String data) {
        Log.d(TAG, "noticeLoginResult, code:" + code + ", msg:" + msg);
        if (wechatListener != null) {
            wechatListener.onLoginCallBack(code, msg, data);
        }
    }

    private static void noticePayResult(int code, String msg, String data) {
        Log.d(TAG, "noticePayResult, code:" + code + ", msg:" + msg);
        if (wechatListener != null) {
            wechatListener.onBuyItemCallBack(code, msg, data);
        }
    }
}
