package app.engine.network.http.support;

import java.net.HttpURLConnection;

/**
 * The setup every ExtHttpConnection gets when it is opened.
 */
public class ConnectionHelper {
    public void configure(HttpURLConnection connection) {
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(true);
    }
}
