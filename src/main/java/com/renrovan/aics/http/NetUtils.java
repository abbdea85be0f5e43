/*
 * Sends a JSON POST outside HttpRequest, without its common parameters or Authorization header,
 * and hands back the response text, or null on any failure.
 */
package com.renrovan.aics.http;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.InputStreamUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetUtils {

    /** POSTs a JSON body; the response body, or null when the request failed. */
    public static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts reuse HttpConnect's default.
            connection.setConnectTimeout(HttpConnect.DEFAULT_TIMEOUT);
            connection.setReadTimeout(HttpConnect.DEFAULT_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // try-with-resources closes the body stream before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 300 and above give null without reading the body.
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            return new String(InputStreamUtils.InputStreamToByte(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        } finally {
            // disconnect runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
