/*
 * Forwards its first argument as a String and its second as a Booknote to
 * BaseActivity.modiSelectionNote; fewer than two arguments throws.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionModiNote extends FBAndroidAction {
	SelectionModiNote(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		BaseActivity.modiSelectionNote((String)params[0], (Booknote)params[1]);
	}
}
