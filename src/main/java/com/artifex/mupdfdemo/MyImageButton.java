/*
 * Image button that carries one arbitrary object, which the adapter sets to a NoteObj and reads
 * back in the click handler.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {

	private Object userObj=null;
	
	public MyImageButton(Context context) {
		super(context);
	}

	public void setUserObj(Object strUserobj)
	{
		this.userObj=strUserobj;
	}
	
	public Object getUserObj()
	{
		return  this.userObj;
	}
}
