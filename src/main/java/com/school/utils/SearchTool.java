/*
 * Searches a list of paginated pages for a keyword on an AsyncTask and hands grouped hits to a
 * subclass. search(String) cancels any running task, shows a progress dialog sized to the page
 * count, scans each page with search(String, PaginationContent) and groups the marks by page and
 * chapter into ResultMarks. Results reach onTextFound on the UI thread, or onTextNotFound plus an
 * alert when nothing matched; cancelling the dialog or calling stop() ends in onSearchCancel.
 */
package com.school.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.TextMark;
import com.alrovia.R;
import com.alrovia.bean.ResultMark;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现字符搜索的工具类
 */
public abstract class SearchTool {
	private static final int SEARCH_PROGRESS_DELAY = 50;

	// 搜索
	private AsyncTask<Void, Integer, List<ResultMark>> searchTaskImpl;
	private Context mContext;
	private Handler mHandler;
	private AlertDialog.Builder mAlertBuilder;
	// 搜索列表页
	private List<PaginationContent> searchSrcList;

	public SearchTool(Context context, List<PaginationContent> list) {
		mContext = context;
		mHandler = new Handler();
		mAlertBuilder = new AlertDialog.Builder(context);
		searchSrcList = list;
	}

	public void stop() {
		if (searchTaskImpl != null) {
			searchTaskImpl.cancel(true);
			searchTaskImpl = null;
		}
	}

	/**
	 * 关键词搜索方法
	 * 
	 * @param keyWord
	 */
	public void search(final String keyWord) {
		// Cancelling first keeps an earlier search's results from reaching the callbacks once this
		// one has started.
		stop();
		final ProgressDialogX progressDialog = new ProgressDialogX(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(mContext.getString(R.string.searching_));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) { stop(); }
		});
		final int length = searchSrcList.size();
		progressDialog.setMax(length);

		searchTaskImpl = new AsyncTask<Void, Integer, List<ResultMark>>() {
			@Override
			protected List<ResultMark> doInBackground(Void... params) {
				int index = 0;
				List<TextMark> zlTextMarkResult = new ArrayList<TextMark>();
				// Cancellation is checked once per page, so it takes effect only after the current
				// page's scan finishes; the published progress is the index of the page about to
				// be scanned.
				while (index >= 0 && index < length && !isCancelled()) {
					publishProgress(index);
					List<TextMark> ztms = search(keyWord, searchSrcList.get(index));
					if (ztms !=null &&!ztms.isEmpty()) {
						zlTextMarkResult.addAll(ztms);
					}
					index++;
				}
				List<ResultMark> result = new ArrayList<ResultMark>();
				List<TextMark> zltms = zlTextMarkResult;
				int pageindex = 0;
				int chapterindex = 0;
				ResultMark rm = null;
				// Only consecutive marks with the same page and chapter share a ResultMark. For
				// example, marks on (page 3, ch 1), (3, 1), (4, 1) give two groups, and the first
				// holds two snippets.
				if (zltms != null && !zltms.isEmpty()) {
					for (TextMark zltm : zltms) {
						pageindex = zltm.pageindex;
						chapterindex = zltm.chapterindex;
						if (rm != null) {
							if (rm.getPageindex() == pageindex && rm.getChapterindex() == chapterindex) {
								rm.getKeyWorkList().add(zltm.mAroundContent);
							} else {
								result.add(rm);
								rm = new ResultMark(pageindex, chapterindex);
								rm.getKeyWorkList().add(zltm.mAroundContent);
							}
						} else {
							rm = new ResultMark(pageindex, chapterindex);
							rm.getKeyWorkList().add(zltm.mAroundContent);
						}
					}
					// the last group of marks is still pending
					if (rm != null) {
						result.add(rm);
					}
				} else {
					// No hit at all yields null rather than an empty list, and onPostExecute
					// reports that as not found.
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<ResultMark> result) {
				progressDialog.cancel();
				if (result != null) {
					onTextFound(result);
				} else {
					onTextNotFound();
					mAlertBuilder.setTitle(R.string.text_not_found);
					final AlertDialog alert = mAlertBuilder.create();
					alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.dismiss), (DialogInterface.OnClickListener) null);
					alert.show();
				}
			}

			@Override
			protected void onCancelled() {
				// Clearing the listener first keeps this cancel from calling stop() again, which
				// would cancel whatever task searchTaskImpl holds by then.
				progressDialog.setOnCancelListener(null);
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
				// The show is posted through the Handler and skipped if the dialog reports being
				// cancelled by the time it runs.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!progressDialog.isCancelled()) {
							Logger.i("PPP:::progressDialog.show():: ", String.valueOf(0));
							progressDialog.show();
							progressDialog.setProgress(0);
						}
					}
				});
			}
		};
		searchTaskImpl.execute();
	}

	protected abstract void onSearchCancel();

	protected abstract void onTextNotFound();

	protected abstract void onTextFound(List<ResultMark> result);

	/**
	 * 搜索指定页
	 * 
	 * @param keyWord
	 * @param paginationContent
	 * @return List<TextMark>
	 */
	protected List<TextMark> search(String keyWord, PaginationContent paginationContent) {
		try {
			String source = paginationContent.getContent();
			// Without this check an empty keyword would match at index 0 forever, since cutting
			// zero characters never shortens the text.
			if (keyWord.length() == 0)
				return null;
			int pageindex = 0;
			int chapterindex = 0;
			pageindex = paginationContent.getPageindex();
			chapterindex = paginationContent.getChapterindex();
			int index = source.indexOf(keyWord);
			List<TextMark> list = null;
			while (index != -1) {
				if (list == null)
					list = new ArrayList<TextMark>();
				// The snippet spans 10 characters either side of the match start, clipped to the
				// text. The text is then cut past the match, so later snippets start no earlier
				// than the previous match's end and overlapping matches are missed. For example,
				// "hello world" with "world" gives the window -4..16, clipped to 0..11, which
				// yields "hello world".
				int startPos = index - 10;
				int endPos = index + 10;
				if (startPos < 0)
					startPos = 0;
				if (endPos > source.length())
					endPos = source.length();
				String sub_content = source.substring(startPos, endPos);
				TextMark tm = new TextMark(pageindex, chapterindex, sub_content);
				list.add(tm);
				source = source.substring(index + keyWord.length());
				index = source.indexOf(keyWord);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setSearchSrc(List<PaginationContent> searchSrc) {
		this.searchSrcList = searchSrc;
	}

}
