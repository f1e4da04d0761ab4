package org.geometerplus.android.fbreader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.view.BooknoteFragment;
import org.geometerplus.android.fbreader.view.JiuCuoFragment;
import org.geometerplus.android.fbreader.view.TOCFragment;

/**
 * The reader's contents, notes and error reports of the book (extra "fbreader.book"), one tab at
 * a time; a swipe on the contents goes to the notes (102) or back to the book (99). The notes and
 * error reports are kept under the book-store book (FBReader.bean): a book from a file has the
 * contents only.
 */
public class TocMarkAcitvity extends FragmentActivity {

	/** A tab that wants the touches of the screen (for its swipes). */
	public interface MyOntouchListener {
		void onTouchEvent(MotionEvent ev);
	}

	public static final int UI_BACK = 99;
	public static final int UI_TOC = 100;
	public static final int UI_NOTES = 102;
	public static final int UI_JIUCUO = 103;

	public MyProgressDialog pd;
	public ImageLoader mImageLoader;
	public DisplayImageOptions options1;
	public DisplayImageOptions options2;
	public DisplayMetrics dm;
	// the discussion panels of the tabs
	public FriendSpeakBean replyBean;
	public int replyType = 0;
	public int tempPosition = 0;
	public Map<String, View> viewMap = new HashMap<String, View>();

	private final List<MyOntouchListener> myListeners = new ArrayList<MyOntouchListener>();
	private TOCFragment myToc;
	private BooknoteFragment myNotes;
	private JiuCuoFragment myJiucuo;
	private View myBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		mImageLoader = ImageLoader.getInstance();
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		setContentView(FBReader.bean != null ? R.layout.readers_tocmark : R.layout.readers_tocmark_toc);
		myToc = (TOCFragment) getSupportFragmentManager().findFragmentById(R.id.tocmark_toc);
		myNotes = (BooknoteFragment) getSupportFragmentManager().findFragmentById(R.id.tocmark_notes);
		myJiucuo = (JiuCuoFragment) getSupportFragmentManager().findFragmentById(R.id.tocmark_jiucuo);
		myBottom = findViewById(R.id.tocmark_bottom);
		tab(R.id.tocmark_tab_toc, UI_TOC);
		tab(R.id.tocmark_tab_notes, UI_NOTES);
		tab(R.id.tocmark_tab_jiucuo, UI_JIUCUO);
		switchUI(UI_TOC);
	}

	private void tab(int id, final int ui) {
		((TextView) findViewById(id)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchUI(ui);
			}
		});
	}

	/** Shows the tab of the code, or goes back to the book (UI_BACK). */
	public void switchUI(int ui) {
		if (ui == UI_BACK) {
			finish();
			return;
		}
		if (myNotes == null) {
			return;
		}
		myToc.setVisibility(ui == UI_TOC ? View.VISIBLE : View.GONE);
		myNotes.setVisibility(ui == UI_NOTES ? View.VISIBLE : View.GONE);
		myJiucuo.setVisibility(ui == UI_JIUCUO ? View.VISIBLE : View.GONE);
	}

	public void registerListener(MyOntouchListener listener) {
		myListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOntouchListener listener : myListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void hideBottom() {
		myBottom.setVisibility(View.GONE);
	}

	/** A reader's profile is not opened from the book. */
	public void OpenUserDetail(String userId, String head) {
	}

	public void displayShareArticle(String url) {
		if (url == null || url.equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "文章");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.setClass(this, BookWebActivity.class);
		startActivity(intent);
	}

	/** Readies the reply box for an answer to talk {@code talkID}. */
	public void userTalkReply(String talkID, String talkType, String name) {
		final EditText input = new EditText(this);
		input.setHint(name == null || name.equals("") ? "" : "回复" + name + "：");
		new AlertDialog.Builder(this).setView(input).setNegativeButton(R.string.cancel, null).show();
		FBReader.showKeyboard(this, input);
	}
}
