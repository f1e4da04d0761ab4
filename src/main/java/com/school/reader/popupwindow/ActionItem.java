package com.school.reader.popupwindow;

import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link QuickAction} popup: an icon and/or a title, and the id handed to the
 * click listener.
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	private int actionId = -1;

	public ActionItem() {
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}
}
