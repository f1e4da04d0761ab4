/*
 * Maps image paths to pager file names read from pager/pager.properties under an xspace root and
 * returns their full paths. getInstanse saves the root in a static field and builds the single
 * instance, which loads the table in its constructor. getTargetContent uses that table.
 * getSDiskDir finds the external storage root for building a root.
 */
package org.geometerplus.android.xspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PagerManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static PagerManager instance;
	
	private PagerManager(){
		mProperties = loadConfig();
	}
	
	/**
	 * Exceptions are only logged, so if the file is absent the table stays empty and lookups
	 * return null.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"pager"+File.separator+"pager"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "PagerManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "PagerManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * The root is overwritten on each call, while the table remains the one read on the first
	 * call.
	 */
	public static PagerManager getInstanse(String xSpacePath){
		PagerManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (PagerManager.class) {
				if(instance == null){
					instance = new PagerManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With root /r and an entry p.png=pg1, the result is /r/pager/pg1; an unknown key gives null.
	 */
	public String getTargetContent(String imagePath){
		String pager = (String) (mProperties.get(imagePath));
		if(pager == null){
			return null;
		}else {
			return xSpacePath+File.separator+"pager"+File.separator+pager;
		}
	}
	
	/**
	 * External storage path when mounted or not removable, otherwise null.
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
}
