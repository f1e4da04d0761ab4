package com.alrovia.tk.bean;

import java.io.Serializable;

public class XMLBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String ver;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
