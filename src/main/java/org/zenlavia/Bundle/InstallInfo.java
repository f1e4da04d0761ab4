package org.zenlavia.Bundle;

/**
 * How a plug-in file is installed: the file, whether a version already installed is checked
 * against it, and whether the file's signature is checked (signed at all, and signed like the
 * application itself).
 */
public class InstallInfo {

	public boolean isCheckVersion = true;
	public boolean Check_Bundle_Signature = false;
	public boolean Check_Main_Signature = false;

	private String apkFilePath;

	public String getApkFilePath() {
		return apkFilePath;
	}

	public void setApkFilePath(String apkFilePath) {
		this.apkFilePath = apkFilePath;
	}
}
