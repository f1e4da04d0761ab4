/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the reader's
 * application object: actions by id, popup panels (one shown at a time) and the text view on show.
 */
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.text.view.ZLTextView;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private PopupPanel myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	/** The screen the reader runs in. */
	public Activity getContext() {
		return null;
	}

	/** The text view the reader shows. */
	public ZLTextView getCurrentView() {
		return null;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final boolean isActionEnabled(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		return action != null && action.isEnabled();
	}

	public final boolean isActionVisible(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		return action != null && action.isVisible();
	}

	/** Runs the action registered under the id (nothing when there is none or it is disabled). */
	public final void runAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.checkAndRun(params);
		}
	}

	final void addPopup(PopupPanel popup) {
		myPopups.put(popup.getId(), popup);
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show_();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	/** An action the reader runs by id. */
	public static abstract class ZLAction {
		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			return isVisible();
		}

		public final boolean checkAndRun(Object... params) {
			if (isEnabled()) {
				run(params);
				return true;
			}
			return false;
		}

		protected abstract void run(Object... params);
	}

	/** A panel shown over the text; it registers itself with the application under its id. */
	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			application.addPopup(this);
			Application = application;
		}

		public abstract String getId();

		protected abstract void update();

		protected abstract void show_();

		protected abstract void hide_();
	}
}
