package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;

import java.util.TimerTask;

/**
 * Fires when an ExtHttpConnection has not finished within its timeout: aborts it, so its thread
 * reports nothing more, and reports the timeout to the engine.
 */
public class TimeoutTask extends TimerTask {
    private final ExtHttpConnection conn;

    public TimeoutTask(ExtHttpConnection conn) {
        this.conn = conn;
    }

    public void run() {
        if (!ExtHttpConnection.getFinished(conn)) {
            ExtHttpConnection.setAborted(conn, true);
            ExtHttpConnection.getUrlConnection(conn).disconnect();
            ExtHttpConnection.reportErrorFor(conn, "Connection timeout after " + ExtHttpConnection.getTimeOut(conn) + "ms");
            ExtHttpConnection.finishConnection(conn);
        }
    }
}
