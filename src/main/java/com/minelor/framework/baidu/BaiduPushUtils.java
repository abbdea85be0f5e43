/*
 * Lazily created singleton that sets up the push SDK and forwards push events to the game. Init
 * stores the caller's BaiduCallback, applies the debug flag, initializes TH with the app keys,
 * records policy consent and sets the notification icon. It then asks for the push uid
 * asynchronously and finally queries the enabled state. The uid reaches the game as
 * "baiduspp_0_<uid>_0" through OnInit, both from the getPushUid result and later from the
 * receiver's registration events. Events that BaiduPushReceiver passes in before Init has stored a
 * callback are dropped.
 */
package com.minelor.framework.baidu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.techain.ac.Callback;
import com.baidu.techain.ac.TH;
import com.minelor.brutalage_test.R;

public class BaiduPushUtils
{
    private static final String TAG = "BaiduPushUtils";
    /**
     * Shared instance; it is created on the first GetInstance call and reused afterwards.
     */
    private static BaiduPushUtils mBaiduPushUtils;
    private static final String mAppKey = "YOUR_BAIDU_APP_KEY";
    private static final String mSeckey = "YOUR_BAIDU_SECRET_KEY";
    /**
     * Set by Init; OnNewPushUid and OnRemotePushArrive do nothing while it is null.
     */
    private BaiduCallback mCallback;

    public static BaiduPushUtils GetInstance() {
        if (mBaiduPushUtils == null) {
            mBaiduPushUtils = new BaiduPushUtils();
        }
        return mBaiduPushUtils;
    }

    public void Init(Activity activity, final BaiduCallback callback, boolean debug) {

        mCallback = callback;
        TH.tinvoke(100019, "setDebug", new Class[]{boolean.class}, debug);
        TH.init(activity, mAppKey, mSeckey, 100028, 100019);
        TH.setAgreePolicy(activity, true);
        // The notification's small icon: the app's push icon, as the game's own notifications use.
        TH.tinvoke(100019, "ssi", new Class[]{int.class}, R.drawable.icon_push);
        // 初始化
        TH.tinvoke(100019, "getPushUid", new Callback() {
            @Override
            public Object onEnd(Object... args) {
                String push_uid = "";
                if(null != args && args.length > 0)
                {
                    push_uid = (String)args[0];
                }
                Log.i(TAG, "BaiduPushUtils getPushUid " + push_uid);
                // The uid comes back asynchronously, so the caller learns of success here and not
                // on return from Init. An empty or absent uid still reports true, but with an
                // empty info string.
                callback.OnInit(true, ConvertPushInfo(push_uid));
                return null;
            }

            @Override
            public Object onError(Object... args) {
                int errorCode = -1;
                if(null != args && args.length > 0)
                {
                    // The first argument is assumed to be a boxed int; -1 remains when the SDK
                    // passes no arguments.
                    errorCode = (int) args[0];
                }
                Log.i(TAG, "BaiduPushUtils getPushUid onError " + errorCode);
                // On failure the caller gets false with an empty info string, the same string an
                // empty uid would produce.
                callback.OnInit(false, "");
                return null;
            }
        });

        // The enabled state is only logged; nothing is stored or passed to the callback.
        IsPushEnabled();
    }

    /**
     * Turns push on or off through the SDK; the outcome is only logged, and the base Callback
     * results are returned.
     */
    public void Enable(boolean enabled)
    {
        // 启用或关闭 Push 功能
        TH.tinvoke(100019, "setPushActive", new Callback() {
            @Override
            public Object onEnd(Object... args) {
                String msg = "";
                if(null != args && args.length > 0)
                {
                    msg = (String)args[0];
                }
                Log.i(TAG, "BaiduPushUtils setPushActive " + msg);
                return super.onEnd(args);
            }

            @Override
            public Object onError(Object... args) {
                int errorCode = -1;
                if(null != args && args.length > 0)
                {
                    errorCode = (int) args[0];
                }
                Log.i(TAG, "BaiduPushUtils setPushActive onError " + errorCode);
                return super.onError(args);
            }
        }, new Class[]{boolean.class}, enabled);
    }

    public void IsPushEnabled()
    {
        TH.tinvoke(100019, "isPushEnabled", new Callback() {
            @Override
            public Object onEnd(Object... args) {
                boolean enabled = false;
                if(null != args && args.length > 0)
                {
                    enabled = (boolean) args[0];
                }
                Log.i(TAG, "BaiduPushUtils isPushEnabled " + enabled);
                return null;
            }

            @Override
            public Object onError(Object... args) {
                int errorCode = -1;
                if(null != args && args.length > 0)
                {
                    errorCode = (int) args[0];
                }
                Log.i(TAG, "BaiduPushUtils isPushEnabled onError " + errorCode);
                return null;
            }
        });
    }

    /**
     * Wraps a non-empty uid in a fixed prefix and suffix. For example, uid "abc" gives
     * "baiduspp_0_abc_0", while a null or empty uid gives "".
     */
    private String ConvertPushInfo(String uid) {
        String info = "";
        if (!TextUtils.isEmpty(uid)) {
            info = "baiduspp_0_" + uid + "_0";
        }
        return info;
    }

    /**
     * Called by the receiver on registration, so the game may receive OnInit(true, ...) more than
     * once, each time with the latest uid.
     */
    public void OnNewPushUid(String uid) {
        if(null != mCallback) {
            mCallback.OnInit(true, ConvertPushInfo(uid));
        }
    }

    public void OnRemotePushArrive(String title, String content, String TImg, String PushId, String Goto)
    {
        if(null != mCallback){
            // Only PushId and Goto reach the game; title, content and TImg are not used.
            mCallback.OnRemotePushArrive(PushId, Goto);
        }
    }
}
