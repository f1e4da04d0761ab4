package com.easemob.util;

import java.io.File;

/**
 * Stand-in for the Easemob chat SDK's path helper, which no registry serves: the folder the chat
 * keeps its images in, under the JVM's temporary folder.
 */
public class PathUtil {

	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	public File getImagePath() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "easemob/image");
		dir.mkdirs();
		return dir;
	}
}
