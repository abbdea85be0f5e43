package lib.wechat.support;

import com.minelor.wechat.WechatInterface;

/** Run on the UI thread by WechatInterface.login: sends the sign-in request to WeChat. */
public class LoginRunnable implements Runnable {
    @Override
    public void run() {
        WechatInterface.LoginImpl();
    }
}
