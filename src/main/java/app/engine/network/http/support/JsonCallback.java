package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: hands a JSON response to the engine with its HTTP status.
 */
public class JsonCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final String content;

    public JsonCallback(ExtHttpConnection conn, String content) {
        this.conn = conn;
        this.content = content;
    }

    public void run() {
        conn.jniCallLuaJsonCallback(ExtHttpConnection.getStatusCode(conn), content);
    }
}
