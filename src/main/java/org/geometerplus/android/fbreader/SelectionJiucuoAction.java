/*
 * Opens an ErrorDialog when run with exactly five String arguments (book id, page id, the cut-out
 * text, version number and page URL, in that order). After showing it, the action clears the text
 * view's selection. Any other argument count is ignored.
 */
package org.geometerplus.android.fbreader;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionJiucuoAction extends FBAndroidAction {
	SelectionJiucuoAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		if (params.length == 5) {
			String book_id = (String) params[0];
			String pageid = (String) params[1];
			String cutOut = (String) params[2];
			String eBookVersionNo = (String) params[3];
			String eBookPageUrl = (String) params[4];
			// Passes 0 as the dialog's third argument and null for the note.
			ErrorDialog errorDialog = new ErrorDialog(BaseActivity, cutOut, 0,
					book_id, pageid, null,eBookVersionNo,eBookPageUrl);
			errorDialog.show();
			Reader.getTextView().clearSelection();
		}
	}
	
	 private void setParams(WindowManager.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics(); 
			BaseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect= new Rect();   
			View view = BaseActivity.getWindow().getDecorView();   
			view.getWindowVisibleDisplayFrame(rect);   
			// Height is the full display height less the top of the visible window frame, e.g.
			// 1920 - 72 = 1848 pixels, and width is the full display width.
			lay.height = dm.heightPixels-rect.top;
			lay.width = dm.widthPixels;
		}
}
