package com.sc.tk.bean;

/**
 * A version entry of the offline banks' version file: the version and the path of its zip.
 */
public class XMLBean {
	private String ver;
	private String path;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
