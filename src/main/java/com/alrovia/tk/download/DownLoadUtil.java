/*
 * Reports whether a file exists at a given path, which the method treats as already downloaded.
 */
package com.alrovia.tk.download;

import java.io.File;

/**
 * 下载相关的工具
 */
public class DownLoadUtil {

	/**
	 * 判断当前文件是否已经下载
	 */
	public static boolean checkAlreadyDownFile(String path) {

		File file = new File(path);

		return file.exists();
	}

}
