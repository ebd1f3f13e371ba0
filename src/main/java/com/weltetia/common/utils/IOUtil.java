/*
 * Drains input streams into memory or into a file in 4 KB chunks. After each chunk it passes that
 * chunk's size and the running total to an optional ProgressListener. The string readers decode
 * the collected bytes with the given charset, and none of the methods closes the input stream.
 */
package com.weltetia.common.utils;

import com.weltetia.common.http.IStopController;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取输入流
 */
public class IOUtil {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * 读取进度
	 */
	public interface ProgressListener {
		/**
		 * @param incremental 本次读到的字节数
		 * @param cumulant 累计读到的字节数
		 */
		public void notify(int incremental, int cumulant);
	}

	public static String readAsString(InputStream in, String charset) throws IOException {
		return readAsString(in, charset, null);
	}

	public static String readAsString(InputStream in, String charset, ProgressListener listener) throws IOException {
		return new String(readAsBytes(in, listener), charset);
	}

	public static byte[] readAsBytes(InputStream in, ProgressListener listener) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int cumulant = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			cumulant += len;
			if (listener != null) {
				listener.notify(len, cumulant);
			}
		}
		return out.toByteArray();
	}

	/**
	 * 写入文件，stopController 要求停止时不再继续读
	 */
	public static void readAsFile(InputStream in, FileOutputStream out, ProgressListener listener,
			IStopController stopController) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int cumulant = 0;
		int len;
		try {
			// The stop flag is checked before each read, so a stop takes effect after at most one
			// more chunk. out is flushed and then closed by finally even when a stop or an
			// exception ends the loop, and stopController must not be null.
			while (!stopController.isStop() && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				cumulant += len;
				if (listener != null) {
					listener.notify(len, cumulant);
				}
			}
			out.flush();
		} finally {
			out.close();
		}
	}

}
