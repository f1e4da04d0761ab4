/*
 * Loads one key-to-file-name table from annotation/annotation.properties under an xspace resource
 * root and turns a trigger text into the full path of its annotation file. getInstanse stores the
 * root in a static field and builds the single instance, whose constructor reads the table once.
 * getTargetContent then resolves keys against that table. getSDiskDir and genXspacePath are static
 * helpers for building such a root from external storage.
 */
package org.geometerplus.android.xspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class AnnotationManager{
	private Properties mProperties;
	private static String xSpacePath;
	private static AnnotationManager instance;
	
	private AnnotationManager(){
		mProperties = loadConfig();
	}
	
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"annotation"+File.separator+"annotation"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "AnnotationManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "AnnotationManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * The root is reassigned on every call, but the table is read only on the first call, so later
	 * lookups build paths under the latest root.
	 */
	public static AnnotationManager getInstanse(String xSpacePath){
		AnnotationManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (AnnotationManager.class) {
				if(instance == null){
					instance = new AnnotationManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With root /r and an entry foo=a.html, "foo" gives /r/annotation/a.html and an absent key
	 * gives null; a null key throws from the underlying Hashtable lookup.
	 */
	public String getTargetContent(String triggerText){
		String annotationPath = (String) (mProperties.get(triggerText));
		if(annotationPath == null){
			return null;
		}else {
			return xSpacePath+File.separator+"annotation"+File.separator+annotationPath;
		}
	}
	
	/**
	 * Returns the external storage root when it is mounted or not removable, otherwise null.
	 */
	@SuppressLint("NewApi")
	public static String getSDiskDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File externalFile = Environment.getExternalStorageDirectory();
			
			return externalFile.getAbsolutePath();
		} else {
			return null;
		}
	}
	
	/**
	 * For example, "/sdcard" becomes "/sdcard/xspace/resource_package"; the argument is joined as
	 * given.
	 */
	public static String  genXspacePath(String sdDir){
		String rootPath = sdDir+ File.separator+"xspace"+File.separator+"resource_package";
		return rootPath;
	}
}
