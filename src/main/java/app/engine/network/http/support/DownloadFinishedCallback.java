package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

/**
 * Queued on the GL thread: a download is over; the engine gets the status and the file's path.
 */
public class DownloadFinishedCallback implements Runnable {
    private final ExtHttpConnection conn;

    public DownloadFinishedCallback(ExtHttpConnection conn) {
        this.conn = conn;
    }

    public void run() {
        conn.jniCallLuaDownloadCallback(ExtHttpConnection.getStatusCode(conn), ExtHttpConnection.getLocalPath(conn));
    }
}
