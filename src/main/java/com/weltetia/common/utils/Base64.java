/*
 * encodeBytes uses NO_WRAP, so the output has no line breaks; malformed input makes decode throw
 * IllegalArgumentException.
 */
package com.weltetia.common.utils;

/**
 * Base64编码
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

}
