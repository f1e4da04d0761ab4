/*
 * Searches an inclusive paragraph range for a keyword on a background AsyncTask without any
 * dialog, and hands the resulting marks to subclass callbacks. search cancels any earlier task
 * through stop and then scans the range one paragraph at a time. The gathered marks are written
 * back into the shared text model, and the model's list is returned. onPostExecute calls
 * onTextFound for a non-null list and onTextNotFound otherwise. Cancellation goes to
 * onSearchCancel.
 */
package org.geometerplus.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class SearchUtilAnswer {
	private Handler mHandler;
	private Context mContext;
	ZLTextModel searchCoreModel;
	FBView fbView;

	private AlertDialog.Builder mAlertBuilder;
	private AsyncTask<Void, Integer, List<ZLTextMark>> searchTaskImpl;
	private FBReaderApp app;
	public SearchUtilAnswer(FBReaderApp app , Context context, FBView fbView) {
		this.app = app;
		this.mContext =context;
		this.fbView=fbView;
		// The model is captured once here and used by every later search.
		searchCoreModel=fbView.getModel();
		mHandler = new Handler();
		mAlertBuilder = new AlertDialog.Builder(context);
	}

	
	public void stop() {
		if (searchTaskImpl != null) {
			searchTaskImpl.cancel(true);
			searchTaskImpl = null;
		}
	}
	
	protected abstract void onTextFound(List<ZLTextMark> marks);
	
	protected abstract void onTextNotFound();
	
	protected abstract void onSearchCancel();
	/**
	 * Calling search again cancels the previous task before starting a new one.
	 */
	public void search(final String text, final int startParagraph,final int endParagraph ) {

		stop();
		searchTaskImpl = new AsyncTask<Void, Integer, List<ZLTextMark>>() {
			@Override
			protected List<ZLTextMark> doInBackground(Void... params) {
				
				try {
					
					List<ZLTextMark> zlTextMarkResult = new ArrayList<ZLTextMark>();
					int count =0;
					int index = startParagraph;
					// Both ends are searched, so 5 to 7 covers paragraphs 5, 6 and 7. An end below
					// the start gives no iterations.
					for (; startParagraph<=index
						&&index<= endParagraph; index++) {
						if(isCancelled()){
							break;
						}

						// Each call covers a single paragraph, and the model's marks are read
						// immediately after it to collect that paragraph's hits.
						count += searchCoreModel.search(text, index, index+1,true,null);
						List<ZLTextMark> ztms =searchCoreModel.getMarks();
						 
						if (ztms!=null
								&&!ztms.isEmpty()) {
							
							zlTextMarkResult.addAll(ztms);
						}
					}
					
					 // The gathered marks replace the model's list, and the list returned is the
					 // one read back from the model.
					 searchCoreModel.setMarks(zlTextMarkResult);
					searchCoreModel.getMarks();
					return searchCoreModel.getMarks();
			
				}
				catch (Exception e){
					// Any exception during the search becomes a null result, which is reported
					// through onTextNotFound.
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ZLTextMark> result) {
				if (result != null) {
					onTextFound(result);
				} else {
					onTextNotFound();
				}
			}

			@Override
			protected void onCancelled() {
				// After a cancel the task calls onCancelled instead of onPostExecute, so only
				// onSearchCancel runs.
				onSearchCancel();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

		};
		searchTaskImpl.execute();
	}

}
