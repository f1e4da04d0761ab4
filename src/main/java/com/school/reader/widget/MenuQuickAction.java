package com.school.reader.widget;

import android.content.Context;
import android.widget.PopupWindow;

import com.school.reader.popupwindow.QuickAction;

/**
 * The reader's menu popup: a {@link QuickAction} whose dismissal is reported to an
 * {@link OnDismissListener}.
 */
public class MenuQuickAction extends QuickAction {

	public interface OnDismissListener extends PopupWindow.OnDismissListener {
	}

	public MenuQuickAction(Context context, int orientation) {
		super(context, orientation);
	}
}
