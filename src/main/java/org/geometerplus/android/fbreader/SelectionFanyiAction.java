/*
 * Hands text to BaseActivity.fanyiBooknote: with one argument the text is the Booknote's source
 * text, with two it is the second argument as a String, and any other count does nothing.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionFanyiAction extends FBAndroidAction {
	SelectionFanyiAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		if (params.length == 1) {
			Booknote booknote = (Booknote) params[0];
			BaseActivity.fanyiBooknote(booknote.getSrcText());
		}else if (params.length == 2) {
			String srcText = (String) params[1];
			BaseActivity.fanyiBooknote(srcText);
		}
	}
}
