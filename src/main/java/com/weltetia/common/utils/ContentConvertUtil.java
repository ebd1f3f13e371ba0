/*
 * Converts hexadecimal text to bytes.
 */
package com.weltetia.common.utils;

/**
 * 内容格式转换
 */
public class ContentConvertUtil {

	/**
	 * 十六进制串转成字节数组，两个字符一个字节
	 */
	public static byte[] toByteArray(String hex) {
		// An odd trailing character is ignored; "0aff" gives {10, -1}; non-hex text throws
		// NumberFormatException.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

}
