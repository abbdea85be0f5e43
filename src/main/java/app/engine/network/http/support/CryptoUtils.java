package app.engine.network.http.support;

import android.util.Base64;

import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encodings behind NetUtils. AES is AES/ECB/PKCS5Padding with the key's UTF-8 bytes; the
 * default key of the game server's encrypted bodies is the engine's (NetUtils.fuck), not Java's.
 * Every failure gives "" (or no bytes), which ExtHttpConnection reports as an error.
 */
public class CryptoUtils {
    private static final String TAG = "TFF-CryptoUtils";

    private static byte[] aes(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    public static String encryptDefault(String plain, String key) {
        try {
            return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    public static String encryptHex(String plain, String key) {
        try {
            return hex(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key));
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    public static String decryptDefault(byte[] data) {
        return new String(decryptDefaultBytes(data), StandardCharsets.UTF_8);
    }

    /**
     * The decryption step that ExtHttpConnection applies to encrypted, zipped bodies before it
     * unzips them: the body decrypted with the engine's default key, as bytes.
     */
    public static byte[] decryptDefaultBytes(byte[] data) {
        try {
            return aes(Cipher.DECRYPT_MODE, data, NetUtils.fuck());
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "can not decrypt with the engine's default key: " + e);
            return new byte[0];
        }
    }

    public static String md5Hash(String value) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    public static String base64Encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String urlEncodeText(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String urlDecodeText(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
