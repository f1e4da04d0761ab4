/*
 * Always enabled; when run with exactly two Integer arguments it passes them as x and y to
 * BaseActivity.showModinotePanel, and otherwise does nothing.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * 
 * 编辑笔记
 *
 */
class SelectionModiPanelAction extends FBAndroidAction {

	SelectionModiPanelAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	protected void run(Object... params) {
		if (params.length == 2) {
			int xPos = (Integer) params[0];
			int yPos = (Integer) params[1];
			BaseActivity.showModinotePanel(xPos, yPos);
		}
	}
}
