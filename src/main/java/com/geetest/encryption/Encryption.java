/*
 * Exposes three strings computed by native code in the geetest-lib library, which the static block
 * loads before any getter can run.
 */
package com.geetest.encryption;

public class Encryption {
	static{
    	System.loadLibrary("geetest-lib");
    }
	
	public static String getSensebotKey() {
		return sensebotEncryptionKey();
	}
	
	public static String getHex() {
		return hex();
	}

	public static String getKey() {
		return key();
	}
	
	private static native String sensebotEncryptionKey();
	private static native String hex();
	private static native String key();
}
