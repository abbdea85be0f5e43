package lib.wechat.support;

import com.minelor.wechat.WechatInterface;

/**
 * Queued on the GL thread once the WeChat user info has arrived: reports the login to the engine
 * with {accessToken, openId, nickname, headImgUrl}.
 */
public class UserInfoRunnable implements Runnable {
    public final String[] params;

    public UserInfoRunnable(WechatInterface.WechatResultHandler handler, String[] params) {
        this.params = params;
    }

    @Override
    public void run() {
        WechatInterface.handleWechatResult(WechatInterface.ACTION_LOGIN, WechatInterface.ERROR_NO_ERROR, params);
    }
}
