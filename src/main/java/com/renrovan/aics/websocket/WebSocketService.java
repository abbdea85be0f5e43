/*
 * Keeps one WebSocket chat connection alive inside an Android Service. onStartCommand builds a
 * ws/wss URL from ConstantUtil.InitParams and device details, connects on a pool thread, and posts
 * a check that reruns every 10 s, reconnecting a closed client or rebuilding a missing one. A
 * connection-result frame updates shared ConstantUtil fields and sends an app-local broadcast;
 * other frames, except system pings, go to ConstantUtil.getMessageListener. Once open, a timer
 * pings every 30 s, and sendMsg turns a send on a dead connection into a failed feedback message
 * plus a reconnect; closeConnect stops both timers before closing.
 */
package com.renrovan.aics.websocket;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.MessageReceiptBean;
import com.renrovan.aics.bean.WebSocketConnectSuccessBean;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.LogUtil;
import com.renrovan.aics.utils.SystemInfoUtil;
import com.renrovan.aics.utils.Utils;
import com.t4f.chat.ChatWebSocketClient;
import com.ypx.imagepicker.utils.ThreadPoolUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketService extends Service {

    private static final String TAG = "aics.WebSocketService";
    /**
     * Normal-closure code: onClose uploads a log only for other codes, and sendMsg reuses 1000 as
     * the error code of its synthesized failed receipt.
     */
    private static final int WEB_SOCKET_CLOSE_NORMAL_CODE = 1000;
    private static final int GRAY_SERVICE_ID = 1001;
    private final JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    /**
     * Replaced by each initSocketClient and set to null by closeConnect; a null client makes the
     * next check or failed send build a new one rather than reconnect.
     */
    public ChatWebSocketClient client;
    /**
     * Ping timer, created in onOpen and cancelled in onOpen before a new one, in closeConnect and
     * in onDestroy.
     */
    private Timer timer;
    /**
     * Bound to the looper of the thread that creates the service, the main thread, so
     * reconnectRunnable runs there while connects run on the pool.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every 10 s. Reconnects that start elsewhere remove the pending post and post
     * it again, 10 s from then.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // A client that is still connecting or open is left as it is; only a closed one is
            // reconnected, and a missing one is rebuilt.
            if (null != client) {
                if (client.isClosed()) {
                    Log.d(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
                    reconnectWs();
                }
            } else {
                // 如果client已为空，重新初始化连接
                initSocketClient();
            }
            // 每隔一定的时间，检查socket的状态
            Log.d(TAG, "ChatWebSocketClient ready to check webSocket's status after 10s");
            // reconnectWs has already removed pending posts of this runnable, so this re-adds the
            // single next check.
            mHandler.postDelayed(this, 10000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "WebSocketService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "WebSocketService onStartCommand");
        initSocketClient();
        mHandler.postDelayed(reconnectRunnable, 10000);
        // START_STICKY makes the system restart the service after its process is killed and call
        // onStartCommand again with a null intent, which rebuilds the client and the check.
        return START_STICKY;
    }

    /**
     * Exceptions while building or connecting are uploaded as a login exception and swallowed; the
     * periodic check then retries.
     */
    private void initSocketClient() {
        try {
            Log.d(TAG, "WebSocketService initSocketClient");
            String aicsUrl = createURL();
            // createURL returns "" when no base URL is set and passes through bases with other
            // schemes; both fail here and no client is made.
            if (aicsUrl == null || !(aicsUrl.startsWith("ws://") || aicsUrl.startsWith("wss://"))) {
                Log.e(TAG, "initSocketClient: createURL result invalid (need ws:// or wss://), skip connecting");
                return;
            }
            URI uri = URI.create(aicsUrl);
            // Kept because inside the anonymous client `this` is the client, not the service.
            Context context = this;

            client = new ChatWebSocketClient(uri) {

                @Override
                public void onMessage(String message) {
                    // Each frame is first tried as a connection result; only when that parse
                    // returns null is it read as a chat Message.
                    WebSocketConnectSuccessBean successBean = WebSocketConnectSuccessBean.parseJSON(message);
                    if (successBean == null) {
                        Message messageBean = Message.parseJSON(message);
                        // System pings are dropped; with no listener registered, chat messages are
                        // logged and lost.
                        if (messageBean.getMessageSource() == Message.MessageSource.SYSTEM && messageBean.getMessageType() == Message.MessageType.PING) {
                            Log.i(TAG, "ChatWebSocketClient's message's source is system and message's type is ping, so return");
                            return;
                        }
                        if (ConstantUtil.getMessageListener != null) {
                            Log.d(TAG, "ConstantUtil.getMessageListener isn't null, and onReceiveMessage:" + message);
                            ConstantUtil.getMessageListener.onReceiveMessage(messageBean);
                        } else {
                            Log.e(TAG, "ConstantUtil.getMessageListener is null");
                        }
                    } else {
                        if (successBean.isSuccess()) {
                            Log.i(TAG, "ChatWebSocketClient onMessage isDomestic: " + successBean.isDomestic());
                            ConstantUtil.isDomestic = successBean.isDomestic();
                        } else {
                            Log.e(TAG, "ChatWebSocketClient onMessage is not success, reason: " + successBean.getReason());
                        }

                        // A server time of 0 or less falls back to the device clock; it is stored
                        // with the monotonic elapsedRealtime of the same moment. These fields are
                        // set even when isSuccess is false.
                        ConstantUtil.BaseServerTimestamp = successBean.getServerTimestamp() > 0 ? successBean.getServerTimestamp() : System.currentTimeMillis();
                        ConstantUtil.InitialTimestamp = SystemClock.elapsedRealtime();
                        ConstantUtil.gameNameFromServer = successBean.getGameName();
                        ConstantUtil.newEvaluationSystemBean = successBean.getNewEvaluationSystemBean();
                        ConstantUtil.customDefineParams = successBean.getProjectVar();

                        // 发送广播
                        Intent intent = new Intent("tgs_aics_game_name_update");
                        // setPackage limits delivery to receivers inside this app.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "ChatWebSocketClient onOpen");

                    // A reconnect calls onOpen again, so the old timer is cancelled first to avoid
                    // two ping schedules.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    // First ping comes after 5 s. Only closeConnect stops the timer, so pings after
                    // a dropped connection go through sendMsg's failure path, which also reconnects.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message messageBean = Message.createPingMessage();
                            sendMsg(Message.message2JsonStr(messageBean));
                        }
                    }, 5000, 30000); // 每30秒发送ping消息
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e(TAG, "ChatWebSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);

                    if (code != WEB_SOCKET_CLOSE_NORMAL_CODE) {
                        // Only abnormal closes are uploaded, with the close code sent as text.
                        LogUtil.uploadLogToServerWithType(LogUtil.kAICSLogTypeWebSocketLoginFailed, code+"", reason, null, context);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Every error is uploaded under the same type as an abnormal close.
                    LogUtil.uploadLogToServerWithType(LogUtil.kAICSLogTypeWebSocketLoginFailed, "" ,ex != null ? ex.getMessage() : "", null, context);
                    Log.e(TAG, "ChatWebSocketClient onError: " + (ex != null ? ex.getMessage() : ""));
                }

            };

            client.addHeader("Authorization", Utils.headerValue());
            // 0 turns off the library's own lost-connection check; the 30 s pings and the 10 s
            // isClosed check stand in for it.
            client.setConnectionLostTimeout(0);

            // The blocking handshake runs on a pool thread, so initSocketClient returns at once.
            connect();
        } catch (Exception e) {
            LogUtil.uploadLogToServerWithType(LogUtil.kAICSLogTypeWebSocketLoginException, "", "connect exception: " + e, null, this);
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private String createURL() {
        // An empty string rather than null, so the caller's scheme check rejects it.
        if (ConstantUtil.InitParams.aicsUrl == null || ConstantUtil.InitParams.aicsUrl.trim().isEmpty()) {
            return "";
        }

        String aicsUrl = ConstantUtil.InitParams.aicsUrl.trim();

        if (aicsUrl.startsWith("http://")) {
            // String.replace swaps every occurrence, not just the leading scheme.
            aicsUrl = aicsUrl.replace("http://", "ws://");
        } else if (aicsUrl.startsWith("https://")) {
            aicsUrl = aicsUrl.replace("https://", "wss://");
        }

        StringBuilder urlBuilder = new StringBuilder(aicsUrl);
        urlBuilder.append("/ws?");

        String bundleId = Utils.getPackageName(this);
        urlBuilder.append("bundle_id=").append(Utils.encodeURLParameter(bundleId));

        String storeVersion = Utils.getVersionName(this);
        // A non-empty gameVersion replaces the app's versionName here, but client_id below still
        // uses the app's versionName.
        if (ConstantUtil.InitParams.gameVersion != null && !TextUtils.isEmpty(ConstantUtil.InitParams.gameVersion)) {
            storeVersion = ConstantUtil.InitParams.gameVersion;
        }
        urlBuilder.append("&store_version=").append(Utils.encodeURLParameter(storeVersion));

        String deviceModel = SystemInfoUtil.getSystemModel();
        urlBuilder.append("&device_model=").append(Utils.encodeURLParameter(deviceModel));

        String deviceType = SystemInfoUtil.getDeviceBrand();
        urlBuilder.append("&device_type=").append(Utils.encodeURLParameter(deviceType));

        String deviceLang = SystemInfoUtil.getSystemLanguage();
        urlBuilder.append("&device_lang=").append(Utils.encodeURLParameter(deviceLang));

        String osVersion = SystemInfoUtil.getSystemVersion();
        urlBuilder.append("&os_version=").append(Utils.encodeURLParameter(osVersion));

        String platform = "android";
        urlBuilder.append("&platform=").append(platform);

        String udid = ConstantUtil.InitParams.udid;
        urlBuilder.append("&udid=").append(Utils.encodeURLParameter(udid));

        String gameId = ConstantUtil.InitParams.gameId;
        urlBuilder.append("&game_id=").append(Utils.encodeURLParameter(gameId));

        // E.g. gameId "g1" and versionName "3.0" give "g1:3.0"; a null gameId becomes the text
        // "null".
        String clientId = gameId + ":" + Utils.getVersionName(this);
        urlBuilder.append("&client_id=").append(Utils.encodeURLParameter(clientId));

        String deviceId = ConstantUtil.deviceId;
        urlBuilder.append("&device_id=").append(Utils.encodeURLParameter(deviceId));

        String aicsVersion = "2.4.6";
        urlBuilder.append("&aics_sdk_version=").append(Utils.encodeURLParameter(aicsVersion));

        // If InitParams.customParams is not valid JSON the exception leaves this empty, so
        // custom_params is sent with no value; JSONObject.put with a null value removes the key,
        // so a null language or player id is left out.
        String customParams = "";
        try {
            JSONObject jsonObject;
            if (ConstantUtil.InitParams.customParams == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(ConstantUtil.InitParams.customParams);
            }
            jsonObject.put("inGameLanguage", ConstantUtil.InitParams.gameLanguage);
            jsonObject.put("playerId", ConstantUtil.InitParams.playerId);
            customParams = URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception ignore) {
        }
        urlBuilder.append("&custom_params=").append(customParams);

        return urlBuilder.toString();
    }

    private void connect() {
        // connectBlocking waits for the handshake; a failure is only logged, and recovery is left
        // to the 10 s check.
        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                Log.d(TAG, "WebSocketService connect");
                client.connectBlocking();
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        });
    }

    /**
     * Also called from the ping timer's thread, so the handler posts below may come from off the
     * main thread, which Handler allows.
     */
    public void sendMsg(String msg) {

        if (client != null && client.isOpen()) {
            Log.i(TAG, "send msg: " + msg);
            try {
                // A send that throws is only logged; no failure feedback is produced for it.
                client.send(msg);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        } else {
            Log.e(TAG, "send msg fail msg: " + msg);

            if (ConstantUtil.getMessageListener != null) {
                // The outgoing JSON is parsed back and reported to the listener as a FEEDBACK
                // message with a failed receipt and code 1000; a read-all notice returns early,
                // skipping both this feedback and the reconnect below.
                Message messageBean = Message.parseJSON(msg);
                // 如果发的消息是消息已读通知，就不处理了。
                if (messageBean.getMessageType() == Message.MessageType.CHAT_READ_ALL) {
                    return;
                }
                // 模拟反馈的消息状态
                messageBean.setMessageType(Message.MessageType.FEEDBACK);
                MessageReceiptBean messageReceiptBean = new MessageReceiptBean();
                messageReceiptBean.setSuccess(false);
                messageReceiptBean.setErrCode(WEB_SOCKET_CLOSE_NORMAL_CODE);
                messageReceiptBean.setErrorMsg("WebSocket is disconnected");
                messageBean.setMessageReceiptBean(messageReceiptBean);
                // 发消息失败
                ConstantUtil.getMessageListener.onReceiveMessage(messageBean);
            }

            // Same choice as the periodic check: a closed client is reconnected and one check
            // re-posted 10 s later, a null one is rebuilt, and a connecting one is left alone.
            if (null != client) {
                if (client.isClosed()) {
                    reconnectWs();
                    mHandler.postDelayed(reconnectRunnable, 10000);
                }
            } else {
                // 如果client已为空，重新初始化连接
                initSocketClient();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        closeConnect();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clears the shared reference to this service.
        ConstantUtil.webSocketService = null;
        super.onDestroy();
    }

    public void closeConnect() {
        // The periodic check and the ping timer are stopped first so neither can reopen the
        // connection being closed.
        mHandler.removeCallbacks(reconnectRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            if (null != client) {
                // client is set to null in finally even if close throws, so a later send or
                // onResumeReconnect builds a new client.
                client.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            client = null;
        }
    }

    private void reconnectWs() {
        // Pending checks are removed; every caller in this class then re-posts one, the runnable
        // through its own repost.
        mHandler.removeCallbacks(reconnectRunnable);

        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                Log.e(TAG, "start reconnect ws");
                // reconnectBlocking reuses this client object, so its URI and the query that
                // createURL built when it was created are not rebuilt.
                client.reconnectBlocking();
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        });
    }

    /**
     * Public trigger for an immediate check, using the same rules as sendMsg's failure path.
     */
    public void onResumeReconnect() {
        if (null != client) {
            if (client.isClosed()) {
                Log.d(TAG, "onResumeReconnect ChatWebSocketClient isClosed, ready to reconnect");
                reconnectWs();
                mHandler.postDelayed(reconnectRunnable, 10000);
            }
        } else {
            Log.d(TAG, "onResumeReconnect initSocketClient");
            initSocketClient();
        }
    }

    public class JWebSocketClientBinder extends Binder {
        //返回Service对象
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    /**
     * 以空通知启动前台服务，随后立即停止前台状态并结束自身
     */
    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            //关闭服务
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
