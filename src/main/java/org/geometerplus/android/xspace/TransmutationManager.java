/*
 * Maps image paths to transmutation file names read from transmutation/transmutation.properties
 * under an xspace root and returns their full paths. getInstanse sets the static root and lazily
 * creates the single instance, whose constructor loads the table. getTargetContent resolves keys
 * against that table.
 */
package org.geometerplus.android.xspace;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TransmutationManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static TransmutationManager instance;
	
	private TransmutationManager(){
		mProperties = loadConfig();
	}
	/**
	 * Load errors are only logged, leaving an empty table, so all lookups return null.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"transmutation"+File.separator+"transmutation"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "TransmutationManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "TransmutationManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * The root changes on every call, but the table is loaded only from the root given on the
	 * first call.
	 */
	public static TransmutationManager getInstanse(String xSpacePath){
		TransmutationManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (TransmutationManager.class) {
				if(instance == null){
					instance = new TransmutationManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With root /r and an entry a.png=b.png, "a.png" gives /r/transmutation/b.png; an unknown key
	 * gives null.
	 */
	public String getTargetContent(String imagePath){
		String search = (String) (mProperties.get(imagePath));
		if(search == null){
			return null;
		}else {
			return xSpacePath+File.separator+"transmutation"+File.separator+search;
		}
	}
}
