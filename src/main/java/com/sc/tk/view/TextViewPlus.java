package com.sc.tk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text view of the bank's paper kinds (chapters, past papers, ...).
 */
public class TextViewPlus extends android.widget.TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
