/*
 * Describes one cache file: its name, the moment it expires and the directory it lives in.
 * setDirectory must be called before getFile.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.FileService;

import java.io.File;

/**
 * 一个缓存文件：目录、文件名和过期时间
 */
public class CacheFile {

	private String name;

	/**
	 * 过期的时刻（毫秒）
	 */
	private long cleanTime;

	private FileService.Directory directory;

	/**
	 * @param cacheTime 从现在起保留的毫秒数
	 */
	public CacheFile(String name, long cacheTime) {
		this.name = name;
		// Expiry is an absolute wall-clock time. A cacheTime of 60000 given at time T expires at T
		// + 60000.
		this.cleanTime = System.currentTimeMillis() + cacheTime;
	}

	public long getCleanTime() {
		return cleanTime;
	}

	public void setDirectory(FileService.Directory directory) {
		this.directory = directory;
	}

	public File getFile() {
		// Until setDirectory has been called, directory is null and this throws a
		// NullPointerException.
		return new File(directory.getDir(), name);
	}

}
