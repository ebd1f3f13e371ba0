/*
 * Resolves app-private cache and files subfolders by type code and writes byte data into them.
 * getDirectory maps a type code to a Directory, which creates its folder only when getDir is first
 * called. The save methods all end in saveToSDCard, which returns false instead of throwing.
 * saveShareImage reads a whole file through readInputStream and writes a copy under the files
 * dir's share folder. openFileOutput checks free space before it opens a private file, and every
 * path needs MyApplication.getInstance() to supply the context.
 */
package com.weltetia.common.utils;

import android.content.Context;

import com.weltetia.common.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件。所有目录都在应用自己的存储里。
 */
public class FileService {

	private static final String TAG = "FileService";

	/** 图片缓存 */
	public static final int IMAGE_DIR = 1;

	/** JSON缓存 */
	public static final int JSON_DIR = 2;

	/** 启动图片 */
	public static final int START_IMAGE_DIR = 4;

	/**
	 * Subfolder of the files dir used by saveShareImage; it has no type code, so getDirectory
	 * never returns it.
	 */
	private static final String SHARE_IMAGE_DIR = "share";

	/**
	 * 一个存放文件的目录
	 */
	public static class Directory {

		private File dir;

		public Directory(File dir) {
			this.dir = dir;
		}

		/**
		 * 目录不存在时先创建
		 */
		public File getDir() {
			// If mkdirs cannot create the folder, the same File is still returned, and opening a
			// file in it later throws.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir;
		}

		public String getPath() {
			return dir.getAbsolutePath();
		}
	}

	/**
	 * @param type 1 图片缓存，2 JSON缓存，4 启动图片
	 * @return 未知的类型返回null
	 */
	public static Directory getDirectory(int type) {
		// Each call builds a new Directory and touches nothing on disk. Codes are matched exactly,
		// so a combined value such as 3 (1 plus 2) falls through to null.
		Context context = MyApplication.getInstance();
		switch (type) {
		case IMAGE_DIR:
			return new Directory(new File(context.getCacheDir(), "image"));
		case JSON_DIR:
			return new Directory(new File(context.getCacheDir(), "json"));
		case START_IMAGE_DIR:
			return new Directory(new File(context.getFilesDir(), "start"));
		default:
			return null;
		}
	}

	public static boolean saveToSDCard(Directory directory, String fileName, byte[] data) {
		FileOutputStream out = null;
		try {
			// FileOutputStream(File) truncates any existing file of that name, so a save replaces
			// the old content.
			out = new FileOutputStream(new File(directory.getDir(), fileName));
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			Log.d(TAG, "save " + fileName + " failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * @param type 文件所在目录的类型，同 getDirectory
	 */
	public static boolean saveToSDCardWithType(Directory directory, String fileName, String content, int type) {
		try {
			// An unsupported encoding is an IOException and is mapped to false.
			return saveToSDCardWithType(directory, fileName, content.getBytes("UTF-8"), type);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @param type 文件所在目录的类型，同 getDirectory
	 */
	public static boolean saveToSDCardWithType(Directory directory, String fileName, byte[] data, int type) {
		Log.d(TAG, "save type " + type + ": " + fileName);
		return saveToSDCard(directory, fileName, data);
	}

	/**
	 * 复制一份图片供分享用
	 *
	 * @return 复制后的路径，失败时返回null
	 */
	public static String saveShareImage(File imageFile) {
		Directory directory = new Directory(new File(MyApplication.getInstance().getFilesDir(), SHARE_IMAGE_DIR));
		FileInputStream in = null;
		try {
			in = new FileInputStream(imageFile);
			// The whole image is held in memory. The copy keeps the source file name, so sharing
			// another file with the same name overwrites the earlier copy.
			byte[] data = new FileService().readInputStream(in);
			if (saveToSDCard(directory, imageFile.getName(), data)) {
				// Rebuilds the same path that saveToSDCard wrote to.
				return new File(directory.getDir(), imageFile.getName()).getAbsolutePath();
			}
		} catch (IOException e) {
			Log.d(TAG, "share image failed: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 在应用私有目录下打开要写入的文件，空间不够时抛出异常
	 */
	public static FileOutputStream openFileOutput(FileGuider fileGuider) throws IOException {
		Context context = MyApplication.getInstance();
		// With 10 MB usable and 12 MB requested this throws before any file is created.
		if (context.getFilesDir().getUsableSpace() < fileGuider.getAvailableSize()) {
			throw new IOException("no space for " + fileGuider.getFileName());
		}
		return context.openFileOutput(fileGuider.getFileName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads to the end of the stream in 4 KB chunks and closes the stream before returning.
	 */
	public byte[] readInputStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		inputStream.close();
		return out.toByteArray();
	}

}
