package app.engine.network.http.support;

/**
 * Response formats of ExtHttpConnection, numbered by the engine in this order. UNKNOWN lets the
 * connection take the format from the response's Content-Type.
 */
public enum ExtHttpFormat {
    EXT_HTTP_UNKNOWN,
    EXT_HTTP_JSON,
    EXT_HTTP_TEXT,
    EXT_HTTP_BINARY;

    public static ExtHttpFormat fromValue(int value) {
        return values()[value];
    }
}
