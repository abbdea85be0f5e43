package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: hands a binary response to the engine with its HTTP status.
 */
public class BinaryCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final byte[] content;

    public BinaryCallback(ExtHttpConnection conn, byte[] content) {
        this.conn = conn;
        this.content = content;
    }

    public void run() {
        conn.jniCallLuaBinaryCallback(ExtHttpConnection.getStatusCode(conn), content);
    }
}
