package com.renrovan.aics.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Status code, whole body and headers of one response. */
public class HttpResponse {
    private final int code;
    private final byte[] body;
    private final HttpHeaders headers;

    HttpResponse(Builder builder) {
        code = builder.code;
        body = builder.body == null ? new byte[0] : builder.body;
        headers = builder.headers;
    }

    /** A 2xx status. */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** The body as a JSON object; an empty body is {}, a body that is not an object throws. */
    public JSONObject asJsonObject() throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public static class Builder {
        int code;
        byte[] body;
        HttpHeaders headers;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder responseStream(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder header(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
