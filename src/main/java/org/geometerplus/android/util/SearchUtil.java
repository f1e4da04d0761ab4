/*
 * Searches the whole book for a keyword on a background AsyncTask, showing a horizontal progress
 * dialog, and groups the hits by page into ResultMark objects. search first cancels any running
 * task through stop. It then builds a dialog whose cancel also calls stop, and starts a task that
 * searches one paragraph at a time and gathers every mark. The task writes the gathered marks back
 * into the shared text model, refreshes the text view, and groups consecutive marks on the same
 * page. Subclasses receive the outcome through onTextFound, onTextNotFound or onSearchCancel on
 * the UI thread.
 */
package org.geometerplus.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.alrovia.R;
import com.alrovia.bean.ResultMark;
import com.alrovia.util.Logger;
import com.school.utils.ProgressDialogX;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public abstract class SearchUtil {
	private Handler mHandler;
	private Context mContext;
	ZLTextModel searchCoreModel;
	FBView fbView;

	private AlertDialog.Builder mAlertBuilder;
	private AsyncTask<Void, Integer, List<ResultMark>> searchTaskImpl;
	private static final int SEARCH_PROGRESS_DELAY = 50;
	private FBReaderApp app;

	public SearchUtil(FBReaderApp app, Context context, FBView fbView) {
		this.app = app;
		this.mContext = context;
		this.fbView = fbView;
		// The model is taken once from the view at construction, and every later search reads it.
		searchCoreModel = fbView.getModel();
		mHandler = new Handler();

		mAlertBuilder = new AlertDialog.Builder(context);

	}

	public void stop() {
		// cancel(true) may interrupt the worker, and clearing the reference makes repeated stop
		// calls harmless.
		if (searchTaskImpl != null) {
			searchTaskImpl.cancel(true);
			searchTaskImpl = null;
		}
	}

	protected abstract void onTextFound(List<ResultMark> results);

	protected abstract void onTextNotFound();

	protected abstract void onSearchCancel();

	protected abstract void onTextFoundTest(List<ZLTextMark> marks);
	public static final String ReceiverCode = "ReceiverCode";
	public static final String ReceiverProgress = "ReceiverProgress";
	private ProgressReceiver progressReceiver = new ProgressReceiver();

	public void search(final String text) {

		stop();
		// The paragraph count is read before the task starts and bounds the loop.
		final int totalParagraphsNumber = searchCoreModel.getParagraphsNumber();

		final ProgressDialogX progressDialog = new ProgressDialogX(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(mContext.getString(R.string.searching_));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stop();
			}
		});

		ZLTextView.PagePosition pp = app.getTextView().pagePosition();
		// The dialog's maximum is the view's total page count, which matches the page numbers
		// published as progress.
		progressDialog.setMax(pp.Total);

		searchTaskImpl = new AsyncTask<Void, Integer, List<ResultMark>>() {
			@Override
			protected  List<ResultMark> doInBackground(Void... params) {

				List<ZLTextMark> zlTextMarkResult = new ArrayList<ZLTextMark>();
				int count = 0;
				int index = 1;
				// Paragraphs 1 through totalParagraphsNumber - 2 are searched, so 10 paragraphs
				// give indexes 1 to 8.
				for (; index > 0 && index < totalParagraphsNumber - 1; index++) {
					if (isCancelled()) {
						break;
					}
					int current = FBReaderApplication
							.getCurrentPageWithCursor(index, 0, 0);
					publishProgress(current);
					// Each call covers one paragraph, [index, index + 1). The model's marks are
					// read right after it so that this paragraph's hits are appended.
					count += searchCoreModel.search(text, index, index + 1,
							true, null);

					List<ZLTextMark> ztms = searchCoreModel.getMarks();
					if (ztms != null && !ztms.isEmpty()) {
						zlTextMarkResult.addAll(ztms);
					}
				}

				// The gathered list replaces the model's marks, and searchUpdate receives the
				// summed hit count.
				searchCoreModel.setMarks(zlTextMarkResult);
				app.getTextView().searchUpdate(count, true, false);
				List<ResultMark> result = new ArrayList<ResultMark>();
				List<ZLTextMark> marks2 = searchCoreModel.getMarks();
				ResultMark r_new=null;
				if (marks2 != null && !marks2.isEmpty()) {
					// Group consecutive marks that fall on the same page
					for (ZLTextMark zltm : marks2) {
						
						int phdex = zltm.ParagraphIndex;
						int wdex = zltm.Offset;
						int cdex = 0;
						int pageid = FBReaderApplication
								.getCurrentPageWithCursor(phdex, wdex, cdex);
						zltm.pageNumber = pageid;
						// The three values form the start cursor of the page, which is stored with
						// the result.
						Integer[] range = FBReaderApplication.getStartCursorByPageid(pageid);
						
						if (r_new!= null) {
							if (r_new.getPageindex() == pageid) {
								
								r_new.getKeyWorkList().add(zltm.mAroundContent);
							} else {
								result.add(r_new);
								r_new = new ResultMark(pageid);
								r_new.setParagraph(range[0],range[1],range[2]);
								r_new.getKeyWorkList().add(zltm.mAroundContent);
							
							}
						} else {
							r_new = new ResultMark(pageid);
							r_new.setParagraph(range[0],range[1],range[2]);
							r_new.getKeyWorkList().add(zltm.mAroundContent);
						}
					}
					// The last open group is added after the loop ends.
					if (r_new != null) {
						result.add(r_new);
					}
				} else {
					// Null signals no hits, and onPostExecute then shows the not-found alert.
					return null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(List<ResultMark> result) {
				// The dialog closes before the subclass callback runs, whatever the outcome.
				progressDialog.cancel();
				if (result != null) {
					onTextFound(result);
				} else {
					onTextNotFound();
					mAlertBuilder.setTitle(R.string.text_not_found);
					final AlertDialog alert = mAlertBuilder.create();
					alert.setButton(DialogInterface.BUTTON_POSITIVE,
							mContext.getString(R.string.dismiss), (DialogInterface.OnClickListener) null);
					alert.show();
				}
			}

			@Override
			protected void onCancelled() {
				progressDialog.cancel();
				onSearchCancel();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing is posted to the handler and skipped if the dialog was cancelled first.
				// Progress starts at 1.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!progressDialog.isCancelled()) {
							Logger.i("PPP:::progressDialog.show():: ", String.valueOf(1));
							progressDialog.show();
							progressDialog.setProgress(1);
						}
					}
				});
			}

		};
		searchTaskImpl.execute();
	}

	private class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context p, Intent intent) {
			String ReceiverProgress = intent.getStringExtra("ReceiverProgress");
			Integer.parseInt(ReceiverProgress);

		}
	}
}
