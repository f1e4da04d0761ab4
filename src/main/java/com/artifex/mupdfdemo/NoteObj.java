/*
 * Holds one note on a page. The adapter places its button from the left, top, width and height,
 * and picks its icon from colorIndex, which runs 1 to 6 and defaults to 1.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

import java.util.ArrayList;

public class NoteObj 
{
	public float    mflLeft=0;
	public float    mflWidth=0;
	public float    mflHeight=0;
	public float    mflTop=0;
	public  RectF   r=new RectF(0,0,0,0);
	public int    mPageIndex=0;
	public String   mStrNote=null;
	public String   mStrDate=null;
	public String   mStrSource=null;
	
	public  float endX = 0;
	public  float  endY = 0;
	
	public int lineNumber=0;
	
	public  ArrayList<RectF> lines = new  ArrayList<RectF>();
	
	public  int  colorIndex=1;
	
	 NoteObj()
	{
		
	}
}
