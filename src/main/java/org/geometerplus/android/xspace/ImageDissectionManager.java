/*
 * Maps image paths to dissection file names read from dissection/dissection.properties under an
 * xspace root and resolves them to full paths. getInstanse records the root statically and creates
 * the single instance, whose constructor loads the table once. getTargetContent looks up the image
 * path as a key. getSDiskDir is a static helper that finds the external storage root.
 */
package org.geometerplus.android.xspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ImageDissectionManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static ImageDissectionManager instance;
	
	private ImageDissectionManager(){
		mProperties = loadConfig();
	}
	/**
	 * Errors are logged and swallowed, so a missing file yields an empty table and every later
	 * lookup returns null.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"dissection"+File.separator+"dissection"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "ImageDissectionManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "ImageDissectionManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * The static root changes on each call, but the table comes only from the root given on the
	 * first call.
	 */
	public static ImageDissectionManager getInstanse(String xSpacePath){
		ImageDissectionManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (ImageDissectionManager.class) {
				if(instance == null){
					instance = new ImageDissectionManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The key must match the properties entry exactly; with root /r and an entry img.png=d1, the
	 * result is /r/dissection/d1.
	 */
	public String getTargetContent(String imagePath){
		String dissection = (String) (mProperties.get(imagePath));
		if(dissection == null){
			return null;
		}else {
			return xSpacePath+File.separator+"dissection"+File.separator+dissection;
		}
	}
	
	/**
	 * Gives the external storage directory if it is mounted or not removable, else null.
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
