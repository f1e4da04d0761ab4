/*
 * Serializable reader display settings; text size defaults to 18, with constants 10 and 36
 * declared as its size limits.
 */
package com.school.reader.online;

import java.io.Serializable;

public class ReadSettingEntity implements Serializable{
	protected static final int MAX_TEXT_SIZE = 36;
	protected static final int MIN_TEXT_SIZE = 10;
	
	private static final long serialVersionUID = -3477830685370965546L;
	public boolean isChineseBig,isLandScape,isNight;
	public int themeMode,pageTransition,textSize=18;
	/**
	 * Builds the JSON by string concatenation; every field is a boolean or int, so no quoting is
	 * needed.
	 */
	public String getJsonInfo(){
		return "{\"isNight\":"+isNight
				+",\"themeMode\":"+themeMode
				+",\"pageTransition\":"+pageTransition
				+",\"textSize\":"+textSize
				+",\"isChineseBig\":"+isChineseBig
				+",\"isLandScape\":"+isLandScape
				+"}";
	}
}
