package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: the percentage of a response read so far, with all its bytes so far.
 */
public class ProgressCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final float progress;
    private final byte[] content;

    public ProgressCallback(ExtHttpConnection conn, float progress, byte[] content) {
        this.conn = conn;
        this.progress = progress;
        this.content = content;
    }

    public void run() {
        conn.jniCallLuaProgressCallback(progress, content);
    }
}
