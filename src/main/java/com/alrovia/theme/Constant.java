/*
 * Mutable static strings naming plugin APK files and a theme id; PLUGINNAME is THEMEID with .apk
 * appended.
 */
package com.alrovia.theme;

/**	
* @ClassName: Constant
* @Description: 主题插件路径以及主题id，
*/
public class Constant {
	
	public static String PLUGINNAME = "1a56db73-593c-4b85-a063-351d0c405c56.apk";
	public static String THEMEID = "1a56db73-593c-4b85-a063-351d0c405c56";
	
	public static String PLUGINNAME2 = "ThemeMainTypeFragment.apk";
	
}
