package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ResultMark;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.httpd.DataService;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.EpubSearchAdapter;
import org.geometerplus.android.util.SearchUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The EPUB reader on the FBReader engine. It opens the book named by the extra "fbreader.book"
 * (see FBReaderIntents) or by the intent's file data; the book-store book, when there is one,
 * comes under "bean". A tap on the middle of the page shows the bar with the contents and the
 * search; a long press selects a word and shows the selection panel (note, feedback, search,
 * dictionary, translation, delete); a tap on a note opens the note's panel.
 */
public final class FBReader extends Activity {

	/** The book-store book being read, or null for a book from a file. */
	public static BookBean bean;

	/** Extras of a note to show: its start paragraph and element. */
	static final String EXTRA_PARAGRAPH = "fbreader.paragraph";
	static final String EXTRA_ELEMENT = "fbreader.element";

	public final DataService.Connection DataConnection = new DataService.Connection();

	private FBReaderApp myFBReaderApp;
	private BookCollectionShadow myCollection;
	private RelativeLayout myRootView;
	private ZLAndroidWidget myMainView;
	private View myToolbar;
	private EditText mySearchText;
	private ListView mySearchList;
	private EpubSearchAdapter mySearchAdapter;
	private SearchUtil mySearchUtil;

	/** Opens the book at the note: in the reader already showing it, else in a new one. */
	public static void openBooknote(Activity activity, Book book, Booknote booknote) {
		FBReaderApp app = FBReaderApp.Instance();
		if (app != null && book != null && app.getCurrentBook() != null && book.File.equals(app.getCurrentBook().File)) {
			app.addInvisibleBookmark();
			app.BookTextView.gotoPosition(booknote.getStart());
			app.showBookTextView();
			if (!(activity instanceof FBReader)) {
				activity.finish();
			}
			return;
		}
		Intent intent = new Intent(activity, FBReader.class);
		FBReaderIntents.putBookExtra(intent, book);
		intent.putExtra(EXTRA_PARAGRAPH, booknote.getStarPra());
		intent.putExtra(EXTRA_ELEMENT, booknote.getStarWord());
		activity.startActivity(intent);
	}

	public static void showKeyboard(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readers_fbreader);
		myRootView = (RelativeLayout) findViewById(R.id.fbreader_root);
		myMainView = (ZLAndroidWidget) findViewById(R.id.main_view);
		myToolbar = findViewById(R.id.fbreader_toolbar);
		mySearchText = (EditText) findViewById(R.id.fbreader_search_text);
		mySearchList = (ListView) findViewById(R.id.fbreader_search_list);
		mySearchAdapter = new EpubSearchAdapter(this);
		mySearchList.setAdapter(mySearchAdapter);

		myCollection = new BookCollectionShadow();
		myCollection.bindToService(this, null);
		myFBReaderApp = new FBReaderApp(this, myCollection);
		addActions();
		for (PopupPanel panel : new PopupPanel[] { new SelectionPopup(myFBReaderApp), new ModiingPopup(myFBReaderApp) }) {
			panel.setPanelInfo(this, myRootView);
		}

		findViewById(R.id.fbreader_btn_toc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myToolbar.setVisibility(View.GONE);
				myFBReaderApp.runAction("showTocMark");
			}
		});
		findViewById(R.id.fbreader_btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(mySearchText.getText().toString().trim());
			}
		});
		mySearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResultMark mark = (ResultMark) mySearchAdapter.getItem(position);
				mySearchList.setVisibility(View.GONE);
				myToolbar.setVisibility(View.GONE);
				myFBReaderApp.addInvisibleBookmark();
				myFBReaderApp.BookTextView.gotoPosition(mark.getMyParagraphIndex(), mark.getMyElementIndex(),
						mark.getMyCharIndex());
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("bean")) {
			bean = (BookBean) intent.getSerializableExtra("bean");
		} else {
			bean = null;
		}
		Book book = FBReaderIntents.getBookExtra(intent);
		if (book == null && intent.getData() != null) {
			Uri data = intent.getData();
			book = new Book(0, data.getPath(), new File(data.getPath()).getName());
		}
		try {
			myFBReaderApp.openBook(book);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.readers_cannot_open, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		gotoExtraPosition(intent);
	}

	private void gotoExtraPosition(Intent intent) {
		if (intent.hasExtra(EXTRA_PARAGRAPH)) {
			myFBReaderApp.BookTextView.gotoPosition(intent.getIntExtra(EXTRA_PARAGRAPH, 0),
					intent.getIntExtra(EXTRA_ELEMENT, 0), 0);
		}
	}

	@Override
	protected void onDestroy() {
		if (mySearchUtil != null) {
			mySearchUtil.stop();
		}
		myCollection.unbind();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (myFBReaderApp.getActivePopup() != null) {
			myFBReaderApp.BookTextView.clearSelection();
			myFBReaderApp.hideActivePopup();
		} else if (mySearchList.getVisibility() == View.VISIBLE || myToolbar.getVisibility() == View.VISIBLE) {
			mySearchList.setVisibility(View.GONE);
			myToolbar.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public DataService.Connection getDataConnection() {
		return DataConnection;
	}

	// ---- what the actions and panels call

	/** Looks the text up in the dictionary screen. */
	public void dictBooknote(String text) {
		myFBReaderApp.BookTextView.clearSelection();
		myFBReaderApp.hideActivePopup();
		startActivity(new Intent(this, DictActivity.class).putExtra("booknote", text));
	}

	/** Translation: the dictionary screen, whose service translates the text it is given. */
	public void fanyiBooknote(String text) {
		dictBooknote(text);
	}

	public void modiSelectionNote(String text, Booknote booknote) {
		booknote.setText(text);
		myFBReaderApp.modiSelectionNote(booknote);
		myFBReaderApp.hideActivePopup();
	}

	/** The panel of the note last tapped (FBReaderApp.getBooknote), near (x, y). */
	public void showModinotePanel(int x, int y) {
		myFBReaderApp.showPopup(ModiingPopup.ID);
		((ModiingPopup) myFBReaderApp.getPopupById(ModiingPopup.ID)).move(x, y);
	}

	public void updateTextMarkAnswer() {
		myFBReaderApp.BookTextView.repaint();
	}

	public void openInBrowser(String url) {
		Intent intent = new Intent(this, BookWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "");
		intent.putExtra("LEFT_TITLE", getString(R.string.readers_back));
		startActivity(intent);
	}

	private void search(final String text) {
		if (text.length() == 0) {
			return;
		}
		if (mySearchUtil != null) {
			mySearchUtil.stop();
		}
		mySearchUtil = new SearchUtil(myFBReaderApp, this, myFBReaderApp.BookTextView) {
			@Override
			protected void onTextFound(List<ResultMark> results) {
				mySearchAdapter.setResult(results, text);
				mySearchAdapter.notifyDataSetChanged();
				mySearchList.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onTextNotFound() {
				mySearchList.setVisibility(View.GONE);
			}

			@Override
			protected void onSearchCancel() {
			}

			@Override
			protected void onTextFoundTest(List<ZLTextMark> marks) {
			}
		};
		mySearchUtil.search(text);
	}

	// ---- actions

	private void addActions() {
		final FBReaderApp app = myFBReaderApp;
		app.addAction("selectDict", new SelectionDictAction(this, app));
		app.addAction("selectFanyi", new SelectionFanyiAction(this, app));
		app.addAction("selectJiucuo", new SelectionJiucuoAction(this, app));
		app.addAction("selectionModiNote", new SelectionModiNote(this, app));
		app.addAction("selectionModiPanel", new SelectionModiPanelAction(this, app));
		app.addAction("selectionBooknote", new SelectionModinoteAction(this, app));
		app.addAction("switchAnswer", new SelectionSwitchAnswerAction(this, app));
		app.addAction("showTocMark", new ShowTocMarkAction(this, app));
		app.addAction("openAudio", new OpenAudioAction(this, app));
		app.addAction("menu", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				myToolbar.setVisibility(myToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				mySearchList.setVisibility(View.GONE);
			}
		});
		app.addAction("search", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				String selected = Reader.getTextView().getSelectedText();
				Reader.getTextView().clearSelection();
				myToolbar.setVisibility(View.VISIBLE);
				mySearchText.setText(selected);
				showKeyboard(BaseActivity, mySearchText);
			}
		});
		// (x, y) where the selection ends
		app.addAction("selectionShowPanel", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				Reader.showPopup(SelectionPopup.ID);
				SelectionPopup popup = (SelectionPopup) Reader.getPopupById(SelectionPopup.ID);
				popup.StartPosition = Reader.getTextView().getStartCursor();
				if (params.length == 2) {
					popup.move((Integer) params[0], (Integer) params[1]);
				}
			}
		});
		// (book id, page id, selected text): the form of a new note on the selection
		app.addAction("note", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				new ErrorDialog(BaseActivity, (String) params[2], 1, (String) params[0], (String) params[1], null).show();
			}
		});
		// (note text, selected text, style name) from the note form
		app.addAction("selectionAddNote", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				Reader.addSelectionNote((String) params[0], (String) params[1], (String) params[2]);
				Reader.hideActivePopup();
			}
		});
		// () lets the selection go; (note) deletes the note
		app.addAction("selectionClear", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				if (params.length == 1 && params[0] instanceof Booknote) {
					Reader.deleteBooknote((Booknote) params[0]);
				}
				Reader.getTextView().clearSelection();
				Reader.hideActivePopup();
			}
		});
		// deletes the notes the selection touches
		app.addAction("selectionDelete", new FBAndroidAction(this, app) {
			@Override
			protected void run(Object... params) {
				Reader.deleteSelectedBooknotes();
			}
		});
	}
}
