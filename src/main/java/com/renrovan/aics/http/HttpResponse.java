package com.renrovan.aics.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Status code and whole body of one response. */
public class HttpResponse {
    private final int code;
    private final byte[] body;

    HttpResponse(Builder builder) {
        code = builder.code;
        body = builder.body;
    }

    /** A 2xx status. */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** The body as a JSON object; a body that is not one throws. */
    public JSONObject asJsonObject() throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    public static class Builder {
        int code;
        byte[] body;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder responseStream(byte[] body) {
            this.body = body;
            return this;
        }

        /** The response headers are not read. */
        public Builder header(HttpHeaders headers) {
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
