/*
 * Static crypto and encoding helpers that delegate each call to CryptoUtils; init registers the
 * native side through initJNI. ExtHttpConnection uses aesDefaultDecrypt and compressBytes when it
 * decodes JSON responses.
 */
package com.minelor.engine.utils.network;

import app.engine.network.http.support.CryptoUtils;

public class NetUtils {
    public static void init() {
        initJNI();
    }

    public static native void initJNI();

    public static native String fuck();

    public static String aesDefaultEncrypt(String plaintext, String key) {
        return CryptoUtils.encryptDefault(plaintext, key);
    }

    public static String aesDefaultDecrypt(byte[] data) {
        return CryptoUtils.decryptDefault(data);
    }

    public static String md5Encode(String value) {
        return CryptoUtils.md5Hash(value);
    }

    public static String encodeBase64(String value) {
        return CryptoUtils.base64Encode(value);
    }

    public static String aesEncryptHex(String plaintext, String key) {
        return CryptoUtils.encryptHex(plaintext, key);
    }

    public static String urlEncode(String value) {
        return CryptoUtils.urlEncodeText(value);
    }

    public static String urlDecode(String value) {
        return CryptoUtils.urlDecodeText(value);
    }

    /**
     * Returns whatever CryptoUtils.decryptDefaultBytes yields. ExtHttpConnection.parseContent runs
     * zipped JSON bodies through this before gunzipping them, except in EXT_HTTP_MODE_NOT_ENCRYPT
     * mode.
     */
    public static byte[] compressBytes(byte[] data) {
        return CryptoUtils.decryptDefaultBytes(data);
    }
}
