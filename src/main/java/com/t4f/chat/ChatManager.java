package com.t4f.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.renrovan.aics.utils.ErrorUtils;

public class ChatManager {
    private static final String TAG = "[sdktgs]chatAnd";

    private static volatile ChatManager instance;

    private Intent mBindIntent;
    private boolean mIsBound;

    private IChatWebSocketListener mChatWebSocketListener = null;
    private ChatWebSocketService mChatWebSocketService = null;

    private ChatManager() {
        mIsBound = false;
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public void login(Activity sActivity,
                      String sClientId,
                      String sUserID,
                      String sPassword,
                      String sServerUrl,
                      int sServerPort,
                      String sJwt,
                      boolean isEnableJson) {
        if (sActivity == null) {
            return;
        }
        ConstantUtil.sActivity = sActivity;
        ConstantUtil.sClientId = sClientId;
        ConstantUtil.sUserID = sUserID;
        String userID = sUserID == null ? "" : sUserID;
        int sAtIndex = userID.indexOf("@");
        ConstantUtil.sUserName = sAtIndex >= 0 ? userID.substring(0, sAtIndex) : userID;
        ConstantUtil.sPassword = sPassword;
        ConstantUtil.sServerUrl = sServerUrl;
        ConstantUtil.sServerPort = sServerPort;
        ConstantUtil.sJwt = sJwt;
        ConstantUtil.isEnableJson = isEnableJson;
        bingChatWebSocketService(sActivity);
    }

    public void bingChatWebSocketService(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (mIsBound && mChatWebSocketService != null) {
                mChatWebSocketService.login();
                return;
            } else if (mIsBound == true) {
                activity.unbindService(mChatServiceConnection);
                mIsBound = false;
            }
            mBindIntent = new Intent(activity, ChatWebSocketService.class);
            activity.bindService(mBindIntent, mChatServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.close();
        } catch (Exception e) {
            Log.d(TAG, "=>disconnect e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onDestroy(Activity activity) {
        if (activity == null) {
            return;
        }
        if (mIsBound == true) {
            Log.d(TAG, "=>onDestroy...unbindService");
            activity.unbindService(mChatServiceConnection);
            mIsBound = false;
        }
    }

    public void connectHandshakeOne() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeOneProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>connectHandshakeOne e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public boolean isHandshakeOneSuccess(String response) {
        if (response == null) {
            return false;
        }
        return response.contains("mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'") && response.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'") && response.contains("register xmlns='http://jabber.org/features/iq-register'");
    }

    public void connectHandshakeTwo() {
        String sPlainMessage = getPlainMessage();
        if (sPlainMessage.isEmpty()) {
            return;
        }
        String sHandshakeTwoProtocol = ConstantUtil.sHandshakeTwoProtocol.replace(ConstantUtil.sPlainMessageKey, sPlainMessage);
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(sHandshakeTwoProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>connectHandshakeTwo e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    // 格式：Base64({0}用户名{0}密码)
    private String getPlainMessage() {
        Log.d(TAG, "=>GetPlainMessage");
        String userName = ConstantUtil.sUserName;
        String password = ConstantUtil.sPassword;
        String combinedString = '\u0000' + userName + '\u0000' + password;
        byte[] data = combinedString.getBytes();
        String base64String = Base64.encodeToString(data, Base64.NO_WRAP);
        Log.d(TAG, "<=GetPlainMessage");
        return base64String;
    }

    public boolean isHandshakeTwoSuccess(String response) {
        if (response == null) {
            return false;
        }
        return response.contains("success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'");
    }

    public void connectHandshakeThree() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeThreeProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>connectHandshakeThree e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public boolean isHandshakeThreeSuccess(String response) {
        if (response == null) {
            return false;
        }
        return response.contains("bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'") && response.contains("session xmlns='urn:ietf:params:xml:ns:xmpp-session'") && response.contains("sm xmlns='urn:xmpp:sm:2'") && response.contains("sm xmlns='urn:xmpp:sm:3'") && response.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'") && response.contains("register xmlns='http://jabber.org/features/iq-register'");
    }

    public void loginBindSessionRoster(int tryCount) {
        loginBind();
        loginSession();
        loginRoster();
    }

    public void loginBind() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginBindProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>loginBind e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginSession() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginSessionProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>loginSession e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginRoster() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginRosterProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>loginRoster e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    // 第一次登陆成功服务器经典三次返回消息判断。
    public boolean isLoginFirstStepSuccess(String response) {
        if (response == null) {
            return false;
        }
        return response.contains("iq id=") && response.contains("bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind") && response.contains("<jid>");
    }

    // 是否在线
    public boolean isOnline() {
        // Read once: the service's thread may close and clear its client meanwhile.
        ChatWebSocketClient chatClient = null == mChatWebSocketService ? null : mChatWebSocketService.getChatClient();
        if (null == chatClient) {
            return false;
        }
        return chatClient.isOpen();
    }

    public void sendMessage(String msg) {
        if (msg.isEmpty()) {
            return;
        }
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(msg.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>sendMessage e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public IChatWebSocketListener getChatWebSocketListener() {
        return mChatWebSocketListener;
    }

    public void setChatWebSocketListener(IChatWebSocketListener chatWebSocketListener) {
        if (chatWebSocketListener != null) {
            mChatWebSocketListener = chatWebSocketListener;
        }
    }

    private ServiceConnection mChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsBound = true;
            try {
                mChatWebSocketService = ((ChatWebSocketService.ChatSocketClientBinder) service).getService();
                if (null != mChatWebSocketService) {
                    mChatWebSocketService.login();//登录请求
                }
            } catch (Exception e) {
                Log.d(TAG, "=>onServiceConnected e:" + e.getMessage());
                ErrorUtils.printExceptionInfo(e);
                if (mChatWebSocketListener != null) {
                    mChatWebSocketListener.onLoginSuccess(false, "login error: " + e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIsBound = false;
            mChatWebSocketService = null;
        }
    };
}
