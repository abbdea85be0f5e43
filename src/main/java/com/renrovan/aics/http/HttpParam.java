/*
 * Collects request parameters in insertion order and writes them as a URL-encoded query string;
 * put returns this, so calls can be chained.
 */
package com.renrovan.aics.http;

import com.renrovan.aics.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters, in the order they were put, written as k=v&k2=v2 (UTF-8 URL encoded). */
public class HttpParam {
    /**
     * Putting a key twice replaces its value but keeps its first position.
     */
    final Map<String, String> parameters = new LinkedHashMap<>();

    public HttpParam put(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // An ampersand goes before every pair except the first, so a=1 then b=2 gives a=1&b=2.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Utils.encodeURLParameter(entry.getKey())).append('=').append(Utils.encodeURLParameter(entry.getValue()));
        }
        return sb.toString();
    }
}
