/*
 * Shows the user's locally stored EPUB books in a list and imports new EPUB files into that list.
 * On creation it builds the list UI, sets up the shared cover cache and passes a fixed
 * external-storage EPUB path to BookUtil.startReadBook. The list is filled by a Loader that reads
 * books from BooksEngine, ordered by title when the sort key is 1 and by author otherwise; the two
 * sort buttons change that key and reload. An import runs in CopyAndLoadBookTask: copyEbook copies
 * the file into the app's book directory and records the copy in the field path, then
 * insertBookIntoDb stores metadata, cover and that path, so the two must run in this order. When
 * the task ends it posts a message to the handler, which reloads the list sorted by title.
 */
package com.school.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.school.reader.adapters.BookListAdapter;
import com.school.reader.engine.BooksEngine;
import com.school.reader.model.EpubBook;
import com.school.utils.BookUtil;
import com.school.utils.LruCacheUtil;
import com.school.utils.MD5Util;
import com.school.utils.ResourceUtil;
import com.alrovia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.Constants;
import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

@SuppressLint("NewApi")
public class BooksListActivity extends Activity implements Constants {

	/**
	 * Loader id used both to look up an existing loader and to create or restart it.
	 */
	private static final int BOOKS_LOADER = 1;
	/**
	 * Message code the import task posts to the handler so the reload runs on the UI thread.
	 */
	private static final int MSG_COPY_BOOKS_FINISHED = 100;
	private List<EpubBook> mBooks;
	private ListView mListView;
	private ProgressDialog mDialog;
	private ClickListener cl = new ClickListener();
	private ItemClickListener icl = new ItemClickListener();
	private BookListAdapter bookListAdapter;
	private Button mSortTitleBtn;
	private Button mSortAuthorBtn;
	/**
	 * Sort key: 1 orders by title, any other value (the author button sets 2) orders by author.
	 */
	private int mSortBy;

	private MyLoaderCallbacks mlc = new MyLoaderCallbacks();
	private MyHandler handler = new MyHandler();
	/**
	 * Absolute path of the most recent copied EPUB, written by copyEbook and read by
	 * insertBookIntoDb.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		initUi();
		// Set up before any import, because insertBookIntoDb adds cover bitmaps to this cache.
		LruCacheUtil.setupCache();
		// Local variable; it shadows the field path, which stays unchanged here.
		String path = Environment.getExternalStorageDirectory()
				+ "/epub/shenghuo.epub";

		BookUtil.startReadBook(this, path);
	}
	
	private void startReadBook(){
		String path = Environment.getExternalStorageDirectory()
				+ "/epub/zonggenyuan.epub";
		Intent intent = new Intent(this,EpubReaderActivity.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}
	

	/**
	 * Resets the sort to title, so a reload after an import always lists books by title.
	 */
	private void loadBooks() {
		mSortBy = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("sort_by", mSortBy);
		initBooksLoader(bundle);
	}

	private void initUi() {

		mListView = (ListView) findViewById(R.id.list_books);
		mListView.setOnItemClickListener(icl);
		mBooks = new ArrayList<EpubBook>();
		bookListAdapter = new BookListAdapter(this, R.layout.book_list_item,
				mBooks);
		mListView.setAdapter(bookListAdapter);

		mSortTitleBtn = (Button) findViewById(R.id.btn_sort_title);
		mSortAuthorBtn = (Button) findViewById(R.id.btn_sort_author);

		mSortAuthorBtn.setOnClickListener(cl);
		mSortTitleBtn.setOnClickListener(cl);
	}

	public void initBooksLoader(Bundle bundle) {

		// 首次运行时，调用initLoader对创建loader对象，否则调用restartLoader对loader对象进行刷新
		LoaderManager loaderManager = getLoaderManager();
		if (loaderManager.getLoader(BOOKS_LOADER) != null
				&& loaderManager.getLoader(BOOKS_LOADER).isStarted()) {
			loaderManager.restartLoader(BOOKS_LOADER, bundle, mlc).forceLoad();
		} else {
			// initLoader hands back an existing loader with its old arguments. forceLoad is needed
			// because BooksLoader does not start loading by itself.
			loaderManager.initLoader(BOOKS_LOADER, bundle, mlc).forceLoad();
		}
	}

	/**
	 * @Description : 从数据库中删除该书
	 */
	private boolean deleteBook(int position) {
		// Removes the record from the database first, then from mBooks, the list backing the
		// adapter. Any exception, such as a bad position, returns false.
		boolean result = true;
		try {
			EpubBook book = bookListAdapter.getItem(position);
			BooksEngine booksDao = new BooksEngine(this);
			booksDao.delete(book.getValues());
			mBooks.remove(book);
			bookListAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	private void highlightButton(Button highlight, Button unHighlight) {
		highlight.setBackgroundColor(getResources().getColor(
				R.color.blue_dark));
		highlight
				.setTextColor(getResources().getColor(R.color.white));
		unHighlight.setBackgroundColor(getResources().getColor(
				R.color.white));
		unHighlight
				.setTextColor(getResources().getColor(R.color.black));
	}

	private void pickBookFromSdcard() {

		String path = Environment.getExternalStorageDirectory()
				+ "/epub/thinkingone.epub";
		Uri uri = Uri.fromFile(new File(path));

		// Only a path ending in "epub" starts an import; anything else shows a toast.
		if (null != path && path.endsWith("epub")) {
			CopyAndLoadBookTask task = new CopyAndLoadBookTask();
			task.execute(uri);
		} else {
			Toast.makeText(this, "Please select an epub", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Parses the EPUB at the URI's file path. Returns null if the file is missing or unreadable;
	 * the stream is closed in either case.
	 */
	private Book readEbook(Uri uri) {
		Book book = null;

		try {
			File actual = new File(uri.getPath());
			FileInputStream epubInputStream = new FileInputStream(actual);
			try {
				book = (new EpubReader()).readEpub(epubInputStream);
			} finally {
				epubInputStream.close();
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return book;

	}

	/**
	 * The file is parsed once to obtain its title and then read again to copy its raw bytes.
	 * Returns null on any I/O failure.
	 */
	private Book copyEbook(Uri uri) {
		Book book = null;

		try {

			File actual = new File(uri.getPath());
			FileInputStream epubInputStream = new FileInputStream(actual);
			try {
				book = (new EpubReader()).readEpub(epubInputStream);
			} finally {
				epubInputStream.close();
			}
			// The title with spaces removed names the copy. For example, "My Book" becomes
			// md5To16("MyBook") + ".epub". Importing the same title twice therefore writes to the
			// same file.
			String shortName = book.getTitle().replace(" ", "");
			if (TextUtils.isEmpty(shortName)) {
				shortName = "defaultbook";
			}
			String bookName = MD5Util.md5To16(shortName);
			String EBOOKS_DIR = ResourceUtil.makeExtraDirectory(this, "");
			File destination = new File(EBOOKS_DIR);
			File file = new File(EBOOKS_DIR + File.separator + bookName
					+ ".epub");

			// Creates the directory before the output stream opens; otherwise FileOutputStream
			// fails with FileNotFoundException.
			if (!destination.exists()) {
				destination.mkdirs();
			}

			// initializing the input output streams
			FileInputStream in = new FileInputStream(actual);
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {

					Log.d("FILE", "Original Length = " + actual.length());

					FileChannel inChannel = in.getChannel();
					FileChannel outChannel = out.getChannel();
					// Copies the whole file, from position 0 through its size, channel to channel.
					inChannel.transferTo(0, inChannel.size(), outChannel);
					// Set only after the copy succeeds, so a failed copy leaves the previous
					// value.
					path = file.getAbsolutePath();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return book;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * A null book is skipped. For the first author only, each name part is trimmed and then
	 * joined: a null first name and a last name of "Tolstoy " give "Tolstoy".
	 */
	private void insertBookIntoDb(Book book) {

		if (null != book) {

			EpubBook epubBook = new EpubBook();
			epubBook.setName(book.getTitle());

			Metadata metadata = book.getMetadata();
			if (null != metadata) {
				List<Author> authorList = metadata.getAuthors();

				if (null != authorList && authorList.size() > 0) {
					Author author = authorList.get(0);
					String firstname = (null == author.getFirstname()) ? ""
							: author.getFirstname().trim();
					String lastname = (null == author.getLastname()) ? ""
							: author.getLastname().trim();
					String fullName = (firstname + " " + lastname).trim();
					epubBook.setAuthor(fullName);
				}
			}

			try {
				Resource resource = book.getCoverImage();
				if (null != resource) {
					byte[] imgData = resource.getData();
					// The cover is decoded at a reduced size bounded by 100 by 100 and saved as
					// JPEG at quality 50. The file is named by the current time in milliseconds.
					Bitmap cover = LruCacheUtil.decodeSampledBitmapFromByteArray(
							imgData, 100, 100);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					cover.compress(Bitmap.CompressFormat.JPEG, 50, stream);
					File fileLocation = new File(getExternalFilesDir(null),
							"EpubCoverImages");
					if (!fileLocation.exists()) {
						fileLocation.mkdirs();
					}

					File targetLocation = new File(fileLocation.getPath(),
							System.currentTimeMillis() + "");
					FileOutputStream fout = new FileOutputStream(targetLocation);
					try {
						fout.write(stream.toByteArray());

						fout.flush();
					} finally {
						fout.close();
					}
					epubBook.setCoverImage(Uri.fromFile(targetLocation)
							.toString());
					String bookName = book.getTitle().replace(" ", "");

					// The cache key is the title with spaces removed, the same form copyEbook
					// uses.
					LruCacheUtil.addBitmapToMemoryCache(bookName, cover);
				}
			} catch (IOException e) {

				// A cover failure only drops the cover; the book is still inserted below.
				e.printStackTrace();

			}

			// Uses the path recorded by the preceding copyEbook call in the same task.
			epubBook.setPath(path);
			BooksEngine booksDao = new BooksEngine(this);
			booksDao.insert(epubBook.getValues());
		}

	}

	/**
	 * Static, so the loader holds only its Context. The sort order is fixed when the loader is
	 * created.
	 */
	private static class BooksLoader extends AsyncTaskLoader<ArrayList<EpubBook>> {

		private int mSortBy;

		public BooksLoader(Context context, int sortBy) {
			super(context);
			mSortBy = sortBy;

		}

		@Override
		public ArrayList<EpubBook> loadInBackground() {

			BooksEngine booksDao = new BooksEngine(getContext());
			ArrayList<EpubBook> books;
			if (mSortBy == 1) {
				books = booksDao.cursorToList(booksDao.getLocalBooksByTitle());
			} else {
				books = booksDao.cursorToList(booksDao.getLocalBooksByAuthor());
			}
			return books;

		}

	}

	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_sort_title:

				mSortBy = 1;
				highlightButton(mSortTitleBtn, mSortAuthorBtn);
				Bundle bundle = new Bundle();
				bundle.putInt("sort_by", mSortBy);
				initBooksLoader(bundle);

				break;
			case R.id.btn_sort_author:

				mSortBy = 2;
				highlightButton(mSortAuthorBtn, mSortTitleBtn);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("sort_by", mSortBy);
				initBooksLoader(bundle1);
				break;

			}
		}

	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	/**
	 * Shows the dialog on the UI thread, copies and inserts on a background thread, then dismisses
	 * the dialog and triggers the reload back on the UI thread.
	 */
	class CopyAndLoadBookTask extends AsyncTask<Uri, Void, Book> {

		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog
					.show(BooksListActivity.this, null, "Importing Book");

		}

		@Override
		protected Book doInBackground(Uri... params) {
			Book book = copyEbook(params[0]);
			insertBookIntoDb(book);
			return book;
		}

		@Override
		protected void onPostExecute(Book result) {

			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();

			}
			// The result is not checked, so the list reloads even when the import returned null.
			Message msg = handler.obtainMessage(MSG_COPY_BOOKS_FINISHED);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Runs the same query as BooksLoader but reads the activity's current mSortBy when it
	 * executes. It replaces the contents of mBooks in place.
	 */
	class LoadBooksTask extends AsyncTask<Void, Void, ArrayList<EpubBook>> {

		@Override
		protected ArrayList<EpubBook> doInBackground(Void... params) {
			BooksEngine booksDao = new BooksEngine(BooksListActivity.this);
			ArrayList<EpubBook> books;
			if (mSortBy == 1) {
				books = booksDao.cursorToList(booksDao.getLocalBooksByTitle());
			} else {
				books = booksDao.cursorToList(booksDao.getLocalBooksByAuthor());
			}
			return books;
		}

		@Override
		protected void onPostExecute(ArrayList<EpubBook> result) {
			super.onPostExecute(result);
			mBooks.clear();
			mBooks.addAll(result);
			bookListAdapter.notifyDataSetChanged();
		}

	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COPY_BOOKS_FINISHED:
				loadBooks();
				break;
			}
		}
	}

	private class MyLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<ArrayList<EpubBook>> {

		@Override
		public Loader<ArrayList<EpubBook>> onCreateLoader(int id, Bundle args) {
			// args must not be null. A missing "sort_by" reads as 0, which is not 1, so the books
			// come back in author order.
			return new BooksLoader(BooksListActivity.this,
					args.getInt("sort_by"));
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<EpubBook>> loader,
				ArrayList<EpubBook> books) {
			// Clears the adapter first so the new result replaces the list instead of being
			// appended to it.
			bookListAdapter.clear();
			bookListAdapter.addAll(books);

		}

		@Override
		public void onLoaderReset(Loader<ArrayList<EpubBook>> loader) {
			bookListAdapter.clear();

		}

	}

}
