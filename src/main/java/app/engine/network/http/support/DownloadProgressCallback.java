package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: the percentage of a download written so far (no bytes: they are in the file).
 */
public class DownloadProgressCallback implements Runnable {
    private final ExtHttpConnection conn;
    private final float progress;

    public DownloadProgressCallback(ExtHttpConnection conn, float progress) {
        this.conn = conn;
        this.progress = progress;
    }

    public void run() {
        conn.jniCallLuaProgressCallback(progress, null);
    }
}
