/*
 * Maps search keys to 3D resource names read from threed/threed.properties under an xspace root
 * and resolves them to full paths. getInstanse stores the root statically and creates the single
 * instance, which loads the table in its constructor. getTargetContent performs the lookups.
 * getSDiskDir supplies the external storage root.
 */
package org.geometerplus.android.xspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ThreeDManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static ThreeDManager instance;
	
	private ThreeDManager(){
		mProperties = loadConfig();
	}
	/**
	 * A missing or unreadable file is logged, not thrown, so the table is empty and lookups return
	 * null.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"threed"+File.separator+"threed"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "ThreeDManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "ThreeDManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * Every call resets the static root, but the table reflects only the root given on the first
	 * call.
	 */
	public static ThreeDManager getInstanse(String xSpacePath){
		ThreeDManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (ThreeDManager.class) {
				if(instance == null){
					instance = new ThreeDManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With root /r and an entry car=car_dir, "car" gives /r/threed/car_dir; an absent key gives
	 * null.
	 */
	public String getTargetContent(String search){
		String targetContent = (String) (mProperties.get(search));
		if(targetContent == null){
			return null;
		}else {
			return xSpacePath+File.separator+"threed"+File.separator+targetContent;
		}
	}
	
	/**
	 * Returns the external storage path when it is mounted or not removable, else null.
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
