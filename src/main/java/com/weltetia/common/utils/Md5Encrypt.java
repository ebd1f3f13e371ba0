/*
 * Returns the MD5 digest of the text's UTF-8 bytes as lowercase hex.
 */
package com.weltetia.common.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为32位小写十六进制串
 */
public class Md5Encrypt {

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte gives two digits, high nibble first, so 0x0A becomes "0a" and the
				// result is always 32 characters long.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
