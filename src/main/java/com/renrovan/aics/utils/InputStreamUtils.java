package com.renrovan.aics.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /** Reads the stream to its end; a null stream (no error body) gives no bytes. */
    public static byte[] InputStreamToByte(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (OutOfMemoryError e) {
            throw new OomException(out.size());
        }
        return out.toByteArray();
    }

    /** The body did not fit in memory; bytesRead tells how far reading got. */
    public static class OomException extends IOException {
        public final long bytesRead;

        public OomException(long bytesRead) {
            super("out of memory after " + bytesRead + " bytes");
            this.bytesRead = bytesRead;
        }
    }
}
