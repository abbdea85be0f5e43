package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: hands a text response to the engine with its HTTP status.
 */
public class TextCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final String content;

    public TextCallback(ExtHttpConnection conn, String content) {
        this.conn = conn;
        this.content = content;
    }

    public void run() {
        conn.jniCallLuaTextCallback(ExtHttpConnection.getStatusCode(conn), content);
    }
}
