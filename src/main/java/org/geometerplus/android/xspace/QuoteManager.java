/*
 * Resolves quote keys to file paths under quote/ within an xspace root, using
 * quote/quote.properties loaded once when the single instance is built by getInstanse. The static
 * root is set on every getInstanse call and is used when building result paths.
 */
package org.geometerplus.android.xspace;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class QuoteManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static QuoteManager instance;
	
	private QuoteManager(){
		mProperties = loadConfig();
	}
	/**
	 * Failures are logged, and an empty table is returned so that every lookup yields null.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"quote"+File.separator+"quote"+".properties";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "QuoteManager::loadConfig:: "+e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.i("XSPACE", "QuoteManager::loadConfig:: "+e.getMessage());
				}
			}
		}
		return properties;
	}
	
	/**
	 * Later calls replace the root used by getTargetContent but do not reload the table.
	 */
	public static QuoteManager getInstanse(String xSpacePath){
		QuoteManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (QuoteManager.class) {
				if(instance == null){
					instance = new QuoteManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * With root /r and an entry q1=q1.html, "q1" yields /r/quote/q1.html; a missing key yields
	 * null.
	 */
	public String getTargetContent(String quote){
		String content = (String) (mProperties.get(quote));
		if(content == null){
			return null;
		}else {
			return xSpacePath+File.separator+"quote"+File.separator+content;
		}
	}
}
