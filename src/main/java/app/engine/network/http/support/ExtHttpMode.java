package app.engine.network.http.support;

/**
 * Request modes of ExtHttpConnection, numbered by the engine in this order. NORMAL bodies are
 * AES-encrypted with the engine's key, NOT_ENCRYPT bodies are plain, DOWNLOAD writes to a file.
 */
public enum ExtHttpMode {
    EXT_HTTP_MODE_NORMAL,
    EXT_HTTP_MODE_NOT_ENCRYPT,
    EXT_HTTP_MODE_DOWNLOAD;

    public static ExtHttpMode fromValue(int value) {
        return values()[value];
    }
}
