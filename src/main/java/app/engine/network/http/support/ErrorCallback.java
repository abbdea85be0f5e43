package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: tells the engine that a request failed, with the status so far.
 */
public class ErrorCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final String errorMessage;

    public ErrorCallback(ExtHttpConnection conn, String errorMessage) {
        this.conn = conn;
        this.errorMessage = errorMessage;
    }

    public void run() {
        conn.jniCallLuaErrorCallback(ExtHttpConnection.getStatusCode(conn), errorMessage);
    }
}
