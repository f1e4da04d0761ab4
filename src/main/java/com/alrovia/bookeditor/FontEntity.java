/*
 * Serializable record of one font's id, name, preview and download URLs, format and family, plus
 * mutable fontState.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class FontEntity implements Serializable {

	private static final long serialVersionUID = 3845490943154802471L;
	public int Id;
	public String Name;
	public String PreviewImg;
	public String DownloadUrl;
	public String Format;
	public String FontFamily;

	public int fontState;

}
