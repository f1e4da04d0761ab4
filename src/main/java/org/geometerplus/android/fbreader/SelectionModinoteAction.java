/*
 * Opens an ErrorDialog with 2 as its third argument and empty strings for text and ids, attaching
 * the Booknote from the first argument when one is given. Afterwards it hides the reader's active
 * popup.
 */
package org.geometerplus.android.fbreader;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionModinoteAction extends FBAndroidAction {
	SelectionModinoteAction(FBReader baseApplication, FBReaderApp fbreader) {
		super(baseApplication, fbreader);
	}

	@Override
	protected void run(Object... params) {
		Booknote booknote = null;
		
		// With no arguments booknote stays null and the dialog is built without a note.
		if (params.length != 0) {
			booknote = (Booknote) params[0];
		}
		ErrorDialog edg = new ErrorDialog(BaseActivity,
				"",2,"","",booknote);
		edg.show();
		
		Reader.hideActivePopup();
	}
	
	 private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics(); 
		BaseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect= new Rect();   
		View view = BaseActivity.getWindow().getDecorView();   
		view.getWindowVisibleDisplayFrame(rect);   
		// Leaves the area below the visible frame's top offset, e.g. 1920 - 72 = 1848 pixels high,
		// at full display width.
		lay.height = dm.heightPixels-rect.top;
		lay.width = dm.widthPixels;
	}
}
