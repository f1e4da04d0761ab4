package com.valteren.reader.ui;

import android.widget.RelativeLayout;

import com.valteren.reader.XhtmlViewActivity;

/**
 * A panel of the reader shown in a PopupWindow over the reading view. Panels register with the
 * application under their id when made; the application shows and hides them.
 */
public abstract class PopupPanel {
	protected final XhtmlApplication Application;
	protected PopupWindow myWindow;
	protected XhtmlViewActivity activity;

	protected PopupPanel(SCReaderApp reader) {
		Application = reader;
		reader.addPopup(this);
	}

	protected final SCReaderApp getReader() {
		return (SCReaderApp) Application;
	}

	public abstract String getId();

	/** Builds the panel's window in the root layout of the activity (once per activity). */
	public abstract void createControlPanel(XhtmlViewActivity activity, RelativeLayout root);

	protected abstract void update();

	protected void show_() {
		if (myWindow != null) {
			myWindow.show();
		}
	}

	protected void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}
}
