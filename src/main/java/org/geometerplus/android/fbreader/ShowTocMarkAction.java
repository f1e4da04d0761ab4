/*
 * Starts an activity for the current book. It uses the external EXTERNAL_BOOKMARKS action when
 * PackageUtil says it can start, and otherwise TocMarkAcitvity. It also falls back to
 * TocMarkAcitvity if the external start throws ActivityNotFoundException. The selection is cleared
 * afterwards, and the action is visible only while Reader.Model is set.
 */
package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.util.PackageUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowTocMarkAction extends FBAndroidAction {
	ShowTocMarkAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public boolean isVisible() {
		return Reader.Model != null;
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(
				"android.fbreader.action.EXTERNAL_BOOKMARKS");
		final Intent defaultIntent = new Intent(BaseActivity
				.getApplicationContext(), TocMarkAcitvity.class);

		if (PackageUtil.canBeStarted(BaseActivity, intent, true)) {
			try {
				startTocMarksActivity(intent);
			} catch (ActivityNotFoundException e) {
				startTocMarksActivity(defaultIntent);
			}
		} else {
			startTocMarksActivity(defaultIntent);
		}
		Reader.getTextView().clearSelection();
	}

	private void startTocMarksActivity(Intent intent) {
		// Every path attaches the current book as an extra before starting.
		FBReaderIntents.putBookExtra(intent, Reader.getCurrentBook());
		OrientationUtil.startActivity(BaseActivity, intent);
	}
}
