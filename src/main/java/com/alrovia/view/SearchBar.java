package com.alrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The search field of the search pages: one line of input whose text is read with getText().
 */
public class SearchBar extends LinearLayout {

	private final EditText input;

	public SearchBar(Context context) {
		this(context, null);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		input = new EditText(context);
		input.setSingleLine();
		input.setBackgroundColor(0);
		input.setHint("搜索");
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The text typed, without leading and trailing spaces.
	 */
	public String getText() {
		return input.getText().toString().trim();
	}

	@Override
	public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
		return input.requestFocus(direction, previouslyFocusedRect);
	}
}
