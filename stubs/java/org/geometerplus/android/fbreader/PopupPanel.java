/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: a panel of the
 * reader screen in a PopupWindow over the text; it is built in the screen's root layout when
 * first shown.
 */
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

abstract class PopupPanel extends ZLApplication.PopupPanel {
	/** Where the text stood when the panel opened. */
	public ZLTextWordCursor StartPosition;
	protected volatile PopupWindow myWindow;
	private volatile FBReader myActivity;
	private volatile RelativeLayout myRoot;

	PopupPanel(FBReaderApp fbReader) {
		super(fbReader);
	}

	protected final FBReaderApp getReader() {
		return (FBReaderApp) Application;
	}

	/** The screen and root layout the panel is shown in. */
	final void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	@Override
	protected void show_() {
		if (myActivity != null) {
			createControlPanel(myActivity, myRoot);
		}
		if (myWindow != null) {
			myWindow.show();
		}
	}

	@Override
	protected void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}

	/** Keeps the place the text was left from when the panel moved it. */
	protected final void storePosition() {
		if (StartPosition == null) {
			return;
		}
		final ZLTextWordCursor position = getReader().getTextView().getStartCursor();
		if (StartPosition.compareTo(position) != 0) {
			getReader().addInvisibleBookmark();
		}
	}
}
