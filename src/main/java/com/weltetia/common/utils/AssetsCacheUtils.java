/*
 * Opens files shipped under assets/cache/, named by md5 plus suffix.
 */
package com.weltetia.common.utils;

import com.weltetia.common.MyApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * 随安装包带的缓存数据，放在 assets/cache/ 下，文件名为 md5 加后缀
 */
public class AssetsCacheUtils {

	private static final String DIR = "cache/";

	/**
	 * @return 没有这个文件时返回null
	 */
	public static InputStream open(String md5, String suffix) {
		try {
			return MyApplication.getInstance().getAssets().open(DIR + md5 + suffix);
		} catch (IOException e) {
			// A missing file yields null; callers must check for it and close any stream returned.
			return null;
		}
	}

}
