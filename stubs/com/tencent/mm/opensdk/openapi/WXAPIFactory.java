package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat OpenSDK's WXAPIFactory. WeChat counts as installed only when the package
 * com.tencent.mm is (never, under Robolectric, unless a test installs it). Without it registerApp
 * and sendReq fail. With it, registerApp succeeds and WeChat answers as if the user backed out:
 * a sign-in (SendAuth.Req) or payment (PayReq) gets a response of its type with errCode
 * ERR_USER_CANCEL, brought by starting the app's entry screen (<package>.wxapi.WXEntryActivity,
 * or WXPayEntryActivity for a payment) with the answer in its extras; handleIntent reads it back.
 * Other requests are taken and get no answer. Never a signed-in user, never paid.
 */
public final class WXAPIFactory {
    private static final String RESP_TYPE = "wx_resp_type";
    private static final String RESP_ERR_CODE = "wx_resp_err_code";
    private static final String RESP_EXT_DATA = "wx_resp_ext_data";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                String screen = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + screen)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                if (req instanceof SendAuth.Req) {
                    context.startActivity(answer.putExtra(RESP_TYPE, new SendAuth.Resp().getType()));
                } else if (req instanceof PayReq) {
                    context.startActivity(answer.putExtra(RESP_TYPE, new PayResp().getType())
                            .putExtra(RESP_EXT_DATA, ((PayReq) req).extData));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(RESP_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(RESP_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResp = new PayResp();
                    payResp.extData = intent.getStringExtra(RESP_EXT_DATA);
                    resp = payResp;
                } else {
                    resp = new SendAuth.Resp();
                }
                resp.errCode = intent.getIntExtra(RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }

            @Override
            public void detach() {
            }
        };
    }
}
