package lib.wechat.support;

import com.minelor.wechat.WechatInterface;

/** Queued on the GL thread by WechatInterface.OtherError: the WeChat login failed. */
public class WechatErrorRunnable implements Runnable {
    @Override
    public void run() {
        WechatInterface.handleWechatResult(WechatInterface.ACTION_LOGIN, WechatInterface.ERROR_OTHER_ERROR, null);
    }
}
