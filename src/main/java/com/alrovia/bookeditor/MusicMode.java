/*
 * Serializable music category with an id, a name and the ArrayList of MusicEntity tracks that
 * belong to it.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 音乐 模式 
 */
public class MusicMode implements Serializable {

	private static final long serialVersionUID = 5932652902906270336L;
	
	public int CategoryId;
	
	public String CategoryName;
	
	public ArrayList<MusicEntity>  ModelList;
}
