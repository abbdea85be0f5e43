/*
 * Keeps one chat WebSocket connection for the app. Every connect, reconnect check and close runs
 * in order on a private HandlerThread, through messages posted by login(), reconnect(), close()
 * and onDestroy(). Settings come from ConstantUtil, where isEnableJson picks between two modes: a
 * JSON mode that sends credentials in the query and a bearer header, or an older mode that drives
 * three handshake steps through ChatManager before reporting login success. Once a connection
 * opens, a check runs every ten seconds and reconnects the same client if it has closed.
 * mChatClient is volatile because sendMsg and getChatClient read it from other threads.
 */
package com.t4f.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.utils.ErrorUtils;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketService extends Service {

    private static final String TAG = "[sdktgs]chat.Service";
    private final ChatSocketClientBinder mBinder = new ChatSocketClientBinder();
    /**
     * Null means there is no client: sendMsg then starts login(), while doReconnect skips the
     * reconnect.
     */
    private volatile ChatWebSocketClient mChatClient;

    private Handler mHandler;
    /**
     * Delay in milliseconds between status checks, so 10000 ms gives the ten seconds named in the
     * log.
     */
    private final int HANDLER_TIME_INTERVAL = 10000;
    private final int OPT_CONNECT = 1;
    private final int OPT_RECONNECT_IF_NEED = 2;
    private final int OPT_CLOSE = 3;
    /**
     * User id the current client was built for; login() compares it with ConstantUtil.sUserID to
     * decide between building a new client and only reconnecting.
     */
    private String mLastLoginUserId;

    private HandlerThread handlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ChatWebSocketService onBind");

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single looper thread runs the socket work in order, so connectBlocking and
        // reconnectBlocking block this thread rather than the caller, and queued messages wait
        // until they return.
        handlerThread = new HandlerThread("TgsChatThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d(TAG, "mHandler handleMessage: " + msg.what);

                switch (msg.what) {
                    case OPT_CONNECT:
                        doConnect();
                        break;
                    case OPT_RECONNECT_IF_NEED:
                        doReconnect();
                        break;
                    case OPT_CLOSE:
                        doClose();
                        break;
                }

                // Returning false lets the Handler's own handleMessage run too; it is not
                // overridden here, so nothing more happens.
                return false;
            }
        });
    }

    /**
     * Example: with user A connected, a call after sUserID becomes B posts OPT_CONNECT and builds
     * a new client; with A still set, it only queues a status check.
     */
    void login() {
        if (mChatClient == null || mLastLoginUserId == null || !TextUtils
                .equals(ConstantUtil.sUserID, mLastLoginUserId)) {
            mHandler.sendEmptyMessage(OPT_CONNECT);
        } else {
            reconnect();
        }
    }

    void reconnect() {
        // Drop any pending reconnect check first
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_RECONNECT_IF_NEED);
    }

    void close() {
        // Drop any pending reconnect check first
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_CLOSE);
    }

    public void initWebsocketClient() {

        // The flag is read on each call, so it must be set before login for the chosen mode to
        // apply.
        if (!ConstantUtil.isEnableJson) {
            initWebsocketClientOld();
            return;
        }

        try {
            Log.d(TAG, "=>initWebsocketClient");

            // Without an Activity there is no package name and no UI thread for callbacks, so
            // nothing is built and any previous client stays as it was.
            if (ConstantUtil.sActivity == null) {
                return;
            }
            String bundleId = ConstantUtil.sActivity.getPackageName();

            // User id and password are URL-encoded; a null value makes encode throw, which the
            // catch below logs before the old client is touched.
            String uri =
                    "wss://" + ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort + "/tgs"
                            + "/cproxy/ws" + "?bundle_id=" + bundleId + "&client_id=" + ConstantUtil.sClientId + "&protocl=json&jid=" + URLEncoder.encode(ConstantUtil.sUserID, "UTF-8") + "&password=" + URLEncoder.encode(ConstantUtil.sPassword, "UTF-8");

            // A client built earlier (another user, or an earlier connect) is closed, not left open.
            if (mChatClient != null) {
                mChatClient.close();
            }
            mChatClient = new ChatWebSocketClient(URI.create(uri)) {
                @Override
                public void onMessage(String message) {
                    try {

                        // Messages reach the listener on the socket's own thread, unlike
                        // onLoginSuccess, which is posted to the UI thread.
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            ChatManager.getInstance().getChatWebSocketListener()
                                    .onMessage(message);
                        }

                    } catch (Exception e) {

                        ErrorUtils.printExceptionInfo(e);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "=>initSocketClient onOpen");

                    if (ConstantUtil.sActivity != null) {
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatManager.getInstance().getChatWebSocketListener()
                                            .onLoginSuccess(true, "success");
                                }
                            });
                        }
                    }

                    // Open starts the ten-second status loop; removing first keeps a single
                    // pending check even after repeated opens.
                    mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                    mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e(TAG, "=>initSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG, "=>initSocketClient onError: " + ex.getMessage());
                }
            };
            mChatClient.addHeader("Authorization", "Bearer " + ConstantUtil.sJwt);
            // A timeout of 0 turns off the library's lost-connection ping check, so a dead link is
            // found only when the client reports closed and the next status check runs.
            mChatClient.setConnectionLostTimeout(0);
            // 记录最后登陆的用户ID
            mLastLoginUserId = ConstantUtil.sUserID;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void initWebsocketClientOld() {
        try {
            Log.d(TAG, "=>initWebsocketClient");

            if (ConstantUtil.sActivity == null) {
                return;
            }
            String bundleId = ConstantUtil.sActivity.getPackageName();

            String uri =
                    "wss://" + ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort + "/tgs"
                            + "/cproxy/ws" + "?bundle_id=" + bundleId + "&client_id=" + ConstantUtil.sClientId;

            if (mChatClient != null) {
                mChatClient.close();
            }
            mChatClient = new ChatWebSocketClient(URI.create(uri)) {
                @Override
                public void onMessage(String message) {
                    try {

                        // Replies are tested in order: step one success sends step two, step two
                        // success sends step three, and step three success binds the session and
                        // reports login. A message that matches an earlier test is never forwarded
                        // to the listener.
                        if (ChatManager.getInstance().isHandshakeOneSuccess(message)) {
                            Log.d(TAG, "=>initWebsocketClient....handshake one success");
                            ChatManager.getInstance().connectHandshakeTwo();
                        } else if (ChatManager.getInstance().isHandshakeTwoSuccess(message)) {
                            Log.d(TAG, "=>initWebsocketClient....handshake two success");
                            ChatManager.getInstance().connectHandshakeThree();
                        } else if (ChatManager.getInstance().isHandshakeThreeSuccess(message)) {
                            Log.d(TAG, "=>initWebsocketClient....handshake three success");
                            ChatManager.getInstance().loginBindSessionRoster(3 | 4 | 8);

                            if (ConstantUtil.sActivity != null) {
                                if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                    ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChatManager.getInstance().getChatWebSocketListener()
                                                    .onLoginSuccess(true, "success");
                                        }
                                    });
                                }
                            }
                        } else {

                            if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                ChatManager.getInstance().getChatWebSocketListener()
                                        .onMessage(message);
                            }

                        }
                    } catch (Exception e) {

                        ErrorUtils.printExceptionInfo(e);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "=>initSocketClient onOpen");

                    // In this mode, opening only begins the handshake; login success is reported
                    // later from onMessage.
                    ChatManager.getInstance().connectHandshakeOne();

                    mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                    mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e(TAG, "=>initSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG, "=>initSocketClient onError: " + ex.getMessage());
                }
            };
            // Unlike the JSON mode, no Authorization header is added; authentication happens in
            // the handshake messages.
            mChatClient.setConnectionLostTimeout(0);
            // 记录最后登陆的用户ID
            mLastLoginUserId = ConstantUtil.sUserID;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doConnect() {
        try {
            Log.d(TAG, "ChatWebSocketService doConnect");
            initWebsocketClient();
            if (mChatClient != null) {
                // Blocks the handler thread until the handshake finishes or fails; the status loop
                // is started from onOpen, not here.
                mChatClient.connectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doReconnect() {
        // Only a closed client is reconnected; one that is still connecting or already open is
        // left alone, and a null client after close is skipped.
        if (mChatClient != null && mChatClient.isClosed()) {
            Log.d(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
            reconnectWebSocket();
        }
        Log.d(TAG, "check ChatWebSocketClient status 10s later");
        // The check always reschedules itself, so the loop keeps running until close() removes it
        // or the looper quits.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
    }

    private void doClose() {
        closeConnect();
    }

    public void sendMsg(byte[] data) {

        // Read once: the handler thread may close and clear mChatClient meanwhile.
        ChatWebSocketClient chatClient = mChatClient;
        // If the socket is not open, the data is dropped rather than queued: a missing client
        // triggers login(), a closed one triggers a reconnect check, and one still connecting gets
        // nothing.
        if (chatClient != null && chatClient.isOpen()) {
            try {
                chatClient.send(data);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        } else {
            if (chatClient == null) {
                login();
            } else if (chatClient.isClosed()) {
                reconnect();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "ChatService onDestroy");
        // OPT_CLOSE is due now, so quitSafely still delivers it before the looper stops, while
        // delayed status checks are discarded.
        mHandler.sendEmptyMessage(OPT_CLOSE);

        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    public void closeConnect() {
        try {
            if (mChatClient != null) {
                mChatClient.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            // Cleared even when close throws, so later status checks skip reconnecting and sendMsg
            // falls back to login().
            mChatClient = null;
        }
    }

    private void reconnectWebSocket() {
        try {
            Log.d(TAG, "reconnectWebSocket");
            if (mChatClient != null) {
                // Reconnects the existing client object, so it reuses the URI and credentials
                // built when it was created; a user change goes through login() and a new client
                // instead.
                mChatClient.reconnectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public ChatWebSocketClient getChatClient() {
        return mChatClient;
    }

    public class ChatSocketClientBinder extends Binder {
        /**
         * Lets a bound component get this service instance and call its methods directly.
         */
        public ChatWebSocketService getService() {
            return ChatWebSocketService.this;
        }
    }

}
