package com.t4f.chat;

/**
 * Receives what the chat socket brings. The game hands in its own implementation through
 * ChatManager.setChatWebSocketListener.
 */
public interface IChatWebSocketListener {

    /**
     * A server frame that is not a handshake reply, on the socket's own thread.
     */
    void onMessage(String message);

    /**
     * The login exchange is complete (success true), or the bound service could not start the
     * login (false, with the error), on the UI thread.
     */
    void onLoginSuccess(boolean success, String msg);
}
