/*
 * Flips showAnswer on the text mark of a TextMarkHighlighting passed as the only argument, then
 * calls BaseActivity.updateTextMarkAnswer. Any other argument count, or a null argument, changes
 * nothing.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.TextMarkHighlighting;

public class SelectionSwitchAnswerAction extends FBAndroidAction {
	SelectionSwitchAnswerAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		TextMarkHighlighting tmhl = null;
		if (params.length == 1) {
			tmhl = (TextMarkHighlighting) params[0];
		}
		if (tmhl != null) {
			tmhl.textMark.showAnswer = tmhl.textMark.showAnswer ? false: true;
			BaseActivity.updateTextMarkAnswer();
		}
	}
}
