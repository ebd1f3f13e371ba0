/*
 * Holds a download's file name, fixed at construction, and a required size.
 */
package com.weltetia.common.utils;

/**
 * 下载文件的保存说明：应用私有目录下的文件名和需要的空间
 */
public class FileGuider {

	private String fileName;

	/**
	 * Zero until setAvailableSize is called.
	 */
	private long availableSize;

	public FileGuider(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}

}
