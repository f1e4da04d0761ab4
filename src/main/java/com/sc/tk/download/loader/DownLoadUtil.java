/*
 * Reports whether a file already exists at the given path.
 */
package com.sc.tk.download.loader;

import java.io.File;

public class DownLoadUtil {

	/** 检测某个文件是否已经存在 */
	public static boolean checkAlreadyDownFile(String path) {
		File file = new File(path);
		return file.exists();
	}
}
