package com.zenlavia;

/**
 * A plug-in the app's server offers: its id and name, the package name it is installed under,
 * its version, the MD5 of its file and where the file is downloaded from.
 */
public class PlugEntity {

	public int id;
	public String name;
	public String packageName;
	public String md5;
	public String version;
	public String downloadUrl;
}
