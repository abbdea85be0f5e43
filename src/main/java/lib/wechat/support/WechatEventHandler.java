package lib.wechat.support;

import com.minelor.wechat.WechatInterface;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's answers through WechatInterface.handleNewIntent. A granted sign-in goes on to
 * the access-token request with its auth code; a refused or cancelled one is a login error. The
 * activity WeChat answered into is finished either way.
 */
public class WechatEventHandler implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == 0) {
                WechatInterface.GetAccessToken(((SendAuth.Resp) resp).code);
            } else {
                WechatInterface.OtherError();
            }
        }
        if (WechatInterface.wxActivity != null) {
            WechatInterface.wxActivity.finish();
        }
    }
}
