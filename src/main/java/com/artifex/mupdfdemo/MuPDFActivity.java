package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.R;

import java.util.List;

/**
 * The PDF reader. {@link StartPDFActivity} opens it once the book's file has been decrypted into
 * the cache folder, with the book's extras plus "cachePath" and "fileName". It shows one page at a
 * time; the tool bar turns bookmarks on and off, opens the menu of contents, bookmarks and notes,
 * searches the text, and a long press writes a note on the page. The page reached is kept in the
 * book's settings when the reader is left.
 */
public class MuPDFActivity extends Activity {

	private MuPDFCore core;
	private MuPDFReaderView mDocView;
	private MuPDFPageAdapter mAdapter;
	private View mButtonsView;
	private MenuView mMenuView;
	private TextView mPageTextView;
	private ImageView mBookmarkImageView;
	private EditText mSearchText;
	private View mNoteDialog;
	private EditText mNoteEditText;
	private TextView mNoteSource;
	private int mCurrentColor = 0xffffffff;
	private boolean mIsSlide = false;
	private boolean mIsBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String directoryPath = bundle.getString("directory_path");
		String cachePath = bundle.getString("cachePath");
		String fileName = bundle.getString("fileName");
		mIsBuy = bundle.getBoolean("isBuy");
		boolean isReaded = bundle.getBoolean("isReaded");
		try {
			core = new MuPDFCore(this, cachePath + EncryptP.OFILENAME, directoryPath, mIsBuy, isReaded);
			OutlineActivityData.set(null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		createUI(bundle.getString("book_name"), fileName);
	}

	private void createUI(String bookName, String fileName) {
		mCurrentColor = core.getConfigColor(mCurrentColor);
		mIsSlide = core.isConfigSlide(mIsSlide);
		FrameLayout root = new FrameLayout(this);

		mDocView = new MuPDFReaderView(this, mCurrentColor, mIsSlide, core.getConfigPage() - 1) {
			@Override
			protected void onMoveToChild(int i) {
				showPageInfo(i);
			}

			@Override
			protected void onTapMainDocArea() {
				mButtonsView.setVisibility(mButtonsView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		};
		mDocView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showNoteDialog();
				return true;
			}
		});
		root.addView(mDocView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = getLayoutInflater();
		mButtonsView = inflater.inflate(R.layout.buttons, root, false);
		root.addView(mButtonsView);
		mPageTextView = (TextView) mButtonsView.findViewById(R.id.lower_page_textview);
		mBookmarkImageView = (ImageView) mButtonsView.findViewById(R.id.bookMarkImageView);
		((TextView) mButtonsView.findViewById(R.id.titleTextview)).setText(bookName);
		mSearchText = (EditText) mButtonsView.findViewById(R.id.searchText);
		mNoteDialog = mButtonsView.findViewById(R.id.pdf_note_dialog);
		mNoteEditText = (EditText) mButtonsView.findViewById(R.id.note_EditText);
		mNoteSource = (TextView) mButtonsView.findViewById(R.id.tv_orig_content);
		mNoteDialog.setVisibility(View.GONE);

		((ImageButton) mButtonsView.findViewById(R.id.bookmarkButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int page = mDocView.getDisplayedViewIndex() + 1;
				if (!core.existsBookmark(page)) {
					core.addBookmark(page);
				} else {
					MuPDFCore.deleteBookmark(page);
				}
				showBookmark(page - 1);
			}
		});
		((ImageButton) mButtonsView.findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageButton) mButtonsView.findViewById(R.id.contentsButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuView.setVisibility(View.VISIBLE);
				mMenuView.refresh();
			}
		});
		((ImageButton) mButtonsView.findViewById(R.id.serch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(mSearchText.getText().toString());
			}
		});
		((Button) mButtonsView.findViewById(R.id.note_button_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String note = mNoteEditText.getText().toString();
				if (note.length() == 0) {
					return;
				}
				core.addNote(null, mDocView.getDisplayedViewIndex(), 0.4f, 0.2f, 0.4f, 0.1f, note,
						mNoteSource.getText().toString());
				mNoteDialog.setVisibility(View.GONE);
				mNoteEditText.setText(null);
				mDocView.refresh(false);
			}
		});
		((ImageView) mButtonsView.findViewById(R.id.note_button_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoteDialog.setVisibility(View.GONE);
			}
		});

		View tab = inflater.inflate(R.layout.menu_tab, root, false);
		mMenuView = new MenuView(this, tab);
		mMenuView.setVisibility(View.GONE);
		mMenuView.setOnMenuViewCallBack(new MenuView.MenuViewCallBack() {
			@Override
			public void CallBack(int page) {
				if (page >= 0) {
					mDocView.setDisplayedViewIndex(page);
				}
				mMenuView.setVisibility(View.GONE);
			}
		});
		root.addView(tab);

		setContentView(root);
		mAdapter = new MuPDFPageAdapter(this, core, fileName, mIsBuy);
		mDocView.setAdapter(mAdapter);
	}

	private void showPageInfo(int index) {
		mPageTextView.setText((index + 1) + "/" + core.countSumPages());
		showBookmark(index);
		if (core.isBuyIndicate(index)) {
			Toast.makeText(this, R.string.pdf_buy_to_read_more, Toast.LENGTH_SHORT).show();
		}
	}

	private void showBookmark(int index) {
		mBookmarkImageView.setVisibility(core.existsBookmark(index + 1) ? View.VISIBLE : View.GONE);
	}

	private void showNoteDialog() {
		mNoteSource.setText(getString(R.string.pdf_note_page, mDocView.getDisplayedViewIndex() + 1));
		mNoteDialog.setVisibility(View.VISIBLE);
	}

	/** Goes to the first page from the current one on whose text holds {@code text}. */
	private void search(String text) {
		List<Integer> pages = core.searchText(text, mDocView.getDisplayedViewIndex());
		if (pages.isEmpty()) {
			pages = core.searchText(text, 0);
		}
		if (pages.isEmpty()) {
			Toast.makeText(this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
		} else {
			mDocView.setDisplayedViewIndex(pages.get(0));
		}
	}

	/** Goes to the page (0-based) an error report is about. */
	public void jumpFeedBackPage(int index) {
		if (mDocView != null) {
			mDocView.setDisplayedViewIndex(index);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (core != null && mDocView != null) {
			core.setCurrentConfig(mDocView.getDisplayedViewIndex() + 1, mCurrentColor, mIsSlide, 0);
		}
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			mAdapter.onDestroy();
		}
		if (core != null) {
			core.onDestroy();
			core = null;
		}
		super.onDestroy();
	}
}
