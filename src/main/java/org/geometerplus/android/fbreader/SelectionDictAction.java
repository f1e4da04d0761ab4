/*
 * Dictionary lookup: with one parameter, the Booknote's source text is looked up; with two, the
 * second parameter is the text. Any other count is ignored.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionDictAction extends SelectionFanyiAction {

	SelectionDictAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override protected void run(Object... params) {
		if(params.length == 1)
		{
			// Unchecked cast; a non-Booknote argument throws ClassCastException.
			Booknote book = (Booknote) params[0];
			BaseActivity.dictBooknote(book.getSrcText());
		}
		else if(params.length == 2)
		{
			String text = (String) params[1];
			BaseActivity.dictBooknote(text);
		}
	}
}
