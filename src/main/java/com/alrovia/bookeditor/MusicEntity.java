/*
 * Serializable music track with module id, name, singer, URL and a flag that marks the chosen
 * track.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class MusicEntity implements Serializable{
	/**
	 * 音乐对象
	 */
	private static final long serialVersionUID = -3771933255232927884L;

	public int ModuleId;
	
	public String MusicName;
	
	public String MusicSinger;
	
	public String MusicUrl;
	
	public boolean isChoose;
}
