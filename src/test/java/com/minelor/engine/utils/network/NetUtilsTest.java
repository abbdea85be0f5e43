/*
 * Checks the NetUtils helpers against known outputs: an MD5 hex digest, Base64, form-style URL
 * encoding with UTF-8 percent escapes and its reverse, and AES decryption that yields empty text.
 */
package com.minelor.engine.utils.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void digestsAndEncodingsAreTheStandardOnes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.md5Encode("abc"));
        assertEquals("aGk=", NetUtils.encodeBase64("hi"));
        assertEquals("a+b%26c%3D%C3%A9", NetUtils.urlEncode("a b&c=é"));
        assertEquals("a b&c=é", NetUtils.urlDecode("a+b%26c%3D%C3%A9"));
        // No engine key: nothing is decrypted.
        assertEquals("", NetUtils.aesDefaultDecrypt(new byte[16]));
    }
}
