package app.engine.network.http.support;

import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runs one ExtHttpConnection request: sends the body, reads the status and hands the response to
 * the connection's body or download reader. A failure finishes the connection (its timeout no
 * longer fires) and is reported to the engine unless the connection was aborted by its timeout,
 * which has reported already.
 */
public class ConnectionThread extends Thread {
    private final ExtHttpConnection conn;

    public ConnectionThread(ExtHttpConnection conn, String name) {
        super(name);
        this.conn = conn;
    }

    public void run() {
        HttpURLConnection urlConnection = ExtHttpConnection.getUrlConnection(conn);
        try {
            String body = ExtHttpConnection.getRequestBody(conn);
            if (body != null && body.length() > 0) {
                // The same bytes whose length setRequestBody fixed.
                OutputStream os = urlConnection.getOutputStream();
                os.write(body.getBytes());
                os.close();
            }
            int statusCode = ExtHttpConnection.setStatusCode(conn, urlConnection.getResponseCode());
            int totalSize = urlConnection.getContentLength();
            InputStream is = statusCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            if (is == null) {
                is = new ByteArrayInputStream(new byte[0]);
            }
            if (ExtHttpConnection.getRequestMode(conn) == ExtHttpMode.EXT_HTTP_MODE_DOWNLOAD) {
                ExtHttpConnection.readDownloadFor(conn, totalSize, is, statusCode);
            } else {
                ExtHttpConnection.readBodyFor(conn, totalSize, is);
            }
        } catch (Exception e) {
            DebugUtil.LogException("TFF-ConnectionThread", e);
            if (!ExtHttpConnection.isAborted(conn)) {
                ExtHttpConnection.finishConnection(conn);
                ExtHttpConnection.reportErrorFor(conn, e.toString());
            }
        }
    }
}
