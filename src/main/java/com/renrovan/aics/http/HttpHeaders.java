package com.renrovan.aics.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request or response headers; a name may have several values. */
public class HttpHeaders {
    private final Map<String, List<String>> headerMaps;

    HttpHeaders(Builder builder) {
        headerMaps = builder.headers;
    }

    public Map<String, List<String>> getHeaderMaps() {
        return headerMaps;
    }

    /** The values of a header joined by ", ", or null when it is absent. */
    public String getHeaderValue(String key) {
        List<String> values = headerMaps.get(key);
        return values == null ? null : TextUtils.join(", ", values);
    }

    public static class Builder {
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        public Builder header(Map<String, List<String>> map) {
            headers.putAll(map);
            return this;
        }

        public Builder header(String key, String value) {
            headers.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(this);
        }
    }
}
