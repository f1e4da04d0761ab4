/*
 * Looks up question text by a sign key in questionbank/questionbank.properties under an xspace
 * root. getInstanse records the root and creates the single instance, which reads the table once.
 * Unlike the other managers, lookups return the stored value itself rather than a path.
 */
package org.geometerplus.android.xspace;

import com.alrovia.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class QustionBankManager {
	private Properties mProperties;
	private static String xSpacePath;
	private static QustionBankManager instance;
	
	private QustionBankManager(){
		mProperties = loadConfig();
	}
	
	/**
	 * try-with-resources closes the stream, and any exception is logged so the table ends up
	 * empty.
	 */
	private Properties loadConfig() {
		Properties properties = new Properties();
		String  path = xSpacePath+File.separator+"questionbank"+File.separator+"questionbank"+".properties";
		try (FileInputStream fis = new FileInputStream(path)) {
			properties.load(fis);
		} catch (Exception e) {
			Logger.i("XSPACE", "QustionBankManager::loadConfig:: "+e.getMessage());
		}
		return properties;
	}
	
	/**
	 * The root is reassigned on every call, but only the first call's root determines the loaded
	 * table.
	 */
	public static QustionBankManager getInstanse(String xSpacePath){
		QustionBankManager.xSpacePath = xSpacePath;
		if(instance == null){
			synchronized (QustionBankManager.class) {
				if(instance == null){
					instance = new QustionBankManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns the raw property value unchanged, or null when the key is absent.
	 */
	public String getTargetContent(String questionSign){
		String question = (String) (mProperties.get(questionSign));
		if(question == null){
			return null;
		}else {
			return question;
		}
	}
}
