package com.school.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Typed lookups of child views (null when the id is missing or of another type).
 */
public class ViewUtil {

	public static TextView findTextView(View parent, int id) {
		View v = parent.findViewById(id);
		return v instanceof TextView ? (TextView) v : null;
	}

	public static ImageView findImageView(View parent, int id) {
		View v = parent.findViewById(id);
		return v instanceof ImageView ? (ImageView) v : null;
	}
}
