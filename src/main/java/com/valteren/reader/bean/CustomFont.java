/*
 * Pairs a font face name with an optional file name; getFullName joins them with "!!!/fonts/", or
 * returns the face name alone.
 */
package com.valteren.reader.bean;

public class CustomFont {
	public String fontFaceName;
	public String fontFileName;
	public CustomFont(String fontFaceName, String fontFileName){
		this.fontFaceName=fontFaceName;
		this.fontFileName=fontFileName;
	}
	public String getFullName(){
		String s=fontFaceName;
		if(fontFileName!=null && !fontFileName.isEmpty()){
			s+="!!!/fonts/"+fontFileName;
		}
		return s;
	}
}
