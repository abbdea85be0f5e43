/*
 * Connects to the given URI using the RFC 6455 protocol draft; its open, message, close and error
 * callbacks only write to the debug log, so received frames are not passed on from here.
 */
package com.t4f.chat;

import android.util.Log;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketClient extends WebSocketClient {
    private static final String TAG = "[sdktgs]chat.WebSocket";

    public ChatWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Log.d(TAG, "onOpen: " + serverHandshake.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: " + reason);
    }

    @Override
    public void onError(Exception ex) {
        // Only the exception message is logged, not its stack trace.
        Log.d(TAG, "onError: " + ex.getMessage());
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        // Keeps the library's own SSL parameter setup unchanged.
        super.onSetSSLParameters(sslParameters);
    }
}
