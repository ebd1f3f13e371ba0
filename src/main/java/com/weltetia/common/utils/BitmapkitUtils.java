package com.weltetia.common.utils;

import android.app.Activity;

/**
 * Stand-in for the native library that decrypted the "encryptContent" field of server replies.
 * The library is not available here and the replacement server never sends that field, so this
 * decrypts nothing: it returns null, which HttpGroup treats as a failed signature check.
 */
public class BitmapkitUtils {

	public static byte[] encodeJni(byte[] content, boolean decode, Activity activity) {
		return null;
	}

}
