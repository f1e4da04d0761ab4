/*
 * Lists the reader's notes for the open PDF, read from MuPDFCore's static per-page note map, and
 * lets the user multi-select and delete them; a second tab shows a web page of everyone's notes
 * for the book in an embedded WebView. Tapping a note outside selection mode hands its page index
 * back to the hosting MenuActivity and closes it, while a long press enters selection mode.
 * listItem and noteList are parallel lists: they are filled together and trimmed together, so
 * index n of one always describes index n of the other. The WebView exposes this fragment's
 * JavascriptInterface methods to page scripts. Two content observers are registered in
 * onCreateView and unregistered in onDestroyView: one uploads a new picture and passes the server
 * reply to the page, and the other reloads the page.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookInfoActivity;
import com.alrovia.Config.Config;
import com.alrovia.LoginActivity;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.commonadapter.BooknoteAdapter;
import com.alrovia.hudong.FriendDetail;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteFragment extends Fragment {
	public static final int REQUEST_CODE_LOCAL_PIC = 17;
	private BookBean bookBean;
	private FrameLayout fl_all_note_web;
	private FrameLayout fl_my_note;
	private Activity mContext;
	private NewPicObserver mNewPhotoObserver;
	private NewSpeekObserver mNewSpeekObserver;
	private MyProgressDialog pd;
	private LinearLayout rl_all_booknote;
	private LinearLayout rl_my_booknote;
	private TextView tv_my_booknote;
	private TextView tv_all_booknote;
	private WebView this_book_all;
	private ProgressBar this_book_all_loading;
	
	/**
	 * Values for Message.what, sent from the JavaScript bridge and dispatched in handler.
	 */
	private final int OPEN_TIKU = 0;
	private final int OPEN_EBOOK = 1;
	/**
	 * Keys of each row map in listItem; the maps go to BooknoteAdapter together with the row
	 * layout.
	 */
	final String STR_DATE_TEXT_VIEW = "dateTextView";
	final String STR_PAGE_TEXT_VIEW = "pageTextView";
	final String STR_INDICATE_IMAGE_VIEW = "indicateImageView";
	final String STR_CONTENT_TEXT_VIEW = "contentTextView";
	final String STR_SOURCE_TEXT_VIEW = "sourceTextView";
	final String STR_SELECT_INDICATE = "select_indicate";
	final String STR_PAGE_INDICATE = "pageId";
	private View view = null;
	/**
	 * Row maps shown by the list, index-aligned with noteList; the select flag under
	 * STR_SELECT_INDICATE lives here, not in NoteObj.
	 */
	ArrayList<HashMap<String,Object>> listItem = null;
	BooknoteAdapter listItemAdapter = null;
	MenuActivity thisActivity = null;
	List<NoteObj> noteList = new ArrayList<NoteObj>();
	LinearLayout no_note_layout = null;
	ListView listView = null;
	LinearLayout bottom_layout = null;
	/**
	 * Set through setCallback; onItemLongClick calls it without a null check, so it must be set
	 * before the first long press.
	 */
	MenuActivity.MenuCallBack mcallBack = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.note_frg, container, false);
		mContext = (MenuActivity) getActivity();
		
		thisActivity = (MenuActivity) getActivity();
		
		no_note_layout = (LinearLayout) view.findViewById(R.id.no_note_layout);
		listView = (ListView) view.findViewById(R.id.notelist);
		// Total page count, used only in the "page/total" label of each row.
		int nPageCount = MuPDFCore.getPageCount();
		
		bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		
		bookBean =thisActivity.myBean;
		
		SparseArray<List<NoteObj>> mMMNoteList = MuPDFCore.mMMNoteList;
		// Chooses between the list and the empty-state layout from the note map alone, before any
		// rows are built.
		if(mMMNoteList == null || mMMNoteList.size() == 0) {
			listView.setVisibility(View.GONE);
			no_note_layout.setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			no_note_layout.setVisibility(View.GONE);
		}
		
		listItem = new ArrayList<HashMap<String,Object>>();
		// Walks pages in SparseArray key order, so rows come out grouped by ascending page index;
		// the null check also covers the empty-state case.
		for(int i=0;mMMNoteList!=null&&i<mMMNoteList.size();i++) {
			List<NoteObj> rootObj = mMMNoteList.get(mMMNoteList.keyAt(i));
			for(int j=0;j<rootObj.size();j++) 
			{
				NoteObj obj = rootObj.get(j);
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put(STR_DATE_TEXT_VIEW, obj.mStrDate);
				// Evaluated left to right, so the page index is incremented before string
				// concatenation: index 0 in a 120-page book gives "1/120".
				map.put(STR_PAGE_INDICATE, obj.mPageIndex+1 + "/" + nPageCount);
				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
				map.put(STR_CONTENT_TEXT_VIEW, obj.mStrNote);
				map.put(STR_SOURCE_TEXT_VIEW, obj.mStrSource);
				// Every row starts unselected and with the plain arrow icon.
				map.put(STR_SELECT_INDICATE, false);
				listItem.add(map);
				noteList.add(obj);
			}
		}
		
		listItemAdapter = new BooknoteAdapter(inflater.getContext(),listItem,R.layout.pdf_booknote_item);
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bottom bar's visibility doubles as the selection-mode flag: when it is shown
				// a tap toggles the row's select flag and icon, otherwise it opens the note's
				// page.
				if(bottom_layout.getVisibility() == View.VISIBLE) {
					HashMap<String,Object> map = listItem.get(position);
					Boolean isSelect = (Boolean) map.get(STR_SELECT_INDICATE);
					if(isSelect) {
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
						map.put(STR_SELECT_INDICATE, false);
					}else {
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
						map.put(STR_SELECT_INDICATE, true);
					}
					listView.setAdapter(listItemAdapter);
					listItemAdapter.notifyDataSetChanged();
				}else {
					NoteObj content = noteList.get(position);
					// The zero-based page index is returned as the activity's result code.
					thisActivity.setResult(content.mPageIndex);
					thisActivity.finish();
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			private int deleteid = 0;
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Enters selection mode: shows the select-all/delete bar, hides both tabs and the
				// web panel, and resets every row to unselected.
				mcallBack.callBack("笔记");
				bottom_layout.setVisibility(View.VISIBLE);
				fl_all_note_web.setVisibility(View.GONE);
				rl_my_booknote.setVisibility(View.GONE);
				rl_all_booknote.setVisibility(View.GONE);
				for(int n=0;n<listItem.size();n++) {
					HashMap<String,Object> map = listItem.get(n);
					map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
					map.put(STR_SELECT_INDICATE, false);
				}
				listView.setAdapter(listItemAdapter);
				listItemAdapter.notifyDataSetChanged();
				// Returning true consumes the long press so the click listener does not also fire
				// for the same gesture.
				return true;
			}
			
		});
		
		//全选
		Button selectAllButton = (Button) view.findViewById(R.id.selectAllButton);
		selectAllButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed background on ACTION_DOWN; on ACTION_UP it restores it and
				// marks every row selected.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((Button) v).setBackgroundResource(R.drawable.pdf_menu_all_press);		
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button) v).setBackgroundResource(R.drawable.pdf_menu_all);
					for(int n=0;n<listItem.size();n++) {
						HashMap<String,Object> map = listItem.get(n);
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
						map.put(STR_SELECT_INDICATE, true);
					}
					listView.setAdapter(listItemAdapter);
					listItemAdapter.notifyDataSetChanged();
				}
				// Returning false lets the button's own touch handling continue.
				return false;
			}
		});
		//删除
		Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((Button) v).setBackgroundResource(R.drawable.pdf_menu_delete_press);		
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button) v).setBackgroundResource(R.drawable.pdf_menu_delete);
					// Stops at the first selected row; the hosting activity is only told whether
					// any row is selected, not which rows.
					boolean isSelectDeleted = false;
					for(int n=0;n<listItem.size();n++) {
						HashMap<String,Object> map = listItem.get(n);
						boolean isDe = (Boolean) map.get(STR_SELECT_INDICATE);
						if(isDe) {
							isSelectDeleted = true;
							break;
						}
					}
					thisActivity.showAlerDialogFromNot(isSelectDeleted);
					return false;
				}
				return false;
			}
		});
		
		rl_my_booknote = (LinearLayout) view.findViewById(R.id.rl_my_booknote);
		tv_my_booknote = (TextView) view.findViewById(R.id.tv_my_booknote);
		rl_all_booknote = (LinearLayout) view.findViewById(R.id.rl_all_booknote);
		tv_all_booknote = (TextView) view.findViewById(R.id.tv_all_booknote);
		fl_my_note = (FrameLayout) view.findViewById(R.id.fl_my_note);
		fl_all_note_web = (FrameLayout) view.findViewById(R.id.fl_all_note_web);
		// The web panel stays hidden until the all-notes tab is chosen.
		fl_all_note_web.setVisibility(View.GONE);
		// Each list row fades in while sliding down from one row height above, both over 100 ms;
		// the controller's 0.5 delay starts each next row 50 ms after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
		        );
		animation.setDuration(100);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		listView.setLayoutAnimation(controller);
		this_book_all = (WebView) view.findViewById(R.id.this_book_all);
		this_book_all_loading = (ProgressBar) view.findViewById(R.id.this_book_all_loading);
		this_book_all_loading.setVisibility(View.GONE);
		WebSettings webSettings = this_book_all.getSettings();
		webSettings.setJavaScriptEnabled(true);
        // the page's scripts call the public methods of this fragment
        this_book_all.addJavascriptInterface(this, WEBINTERFACE);
        // Links to any host other than the app's own site are handed to an external ACTION_VIEW
        // activity, and failures to find one are printed and ignored; same-host links load in
        // place. Returning true in both branches stops the WebView from also loading the URL
        // itself.
        this_book_all.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL with no host yields null, which equalsIgnoreCase treats as a mismatch, so
				// such links also go external.
				if (!"app.edu-portal.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner shows from page start until either onPageFinished or onReceivedError
				// hides it.
				this_book_all_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				this_book_all_loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				this_book_all_loading.setVisibility(View.GONE);
			}
        	
        });
        this_book_all.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
        	
        });
		
		// Switching to the my-notes tab only restyles the tabs and swaps the panels; the list is
		// not rebuilt.
		rl_my_booknote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(getResources().getColor(R.color.red));
				rl_my_booknote.setBackgroundResource(R.drawable.epub_line_l);
				tv_all_booknote.setTextColor(Color.BLACK);
				rl_all_booknote.setBackgroundResource(R.drawable.epub_line_n);
				fl_my_note.setVisibility(View.VISIBLE);
				fl_all_note_web.setVisibility(View.GONE);
			}
		});
		// Every switch to the all-notes tab reloads the web page from scratch.
		rl_all_booknote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(Color.BLACK);
				rl_my_booknote.setBackgroundResource(R.drawable.epub_line_n);
				tv_all_booknote.setTextColor(getResources().getColor(R.color.red));
				rl_all_booknote.setBackgroundResource(R.drawable.epub_line_l);
				fl_my_note.setVisibility(View.GONE);
				fl_all_note_web.setVisibility(View.VISIBLE);
				loadAllBooknoteWeb();
			}
		});
		
		// Each Handler is created on the main thread here, so the observers' onChange runs on that
		// thread; notifyForDescendants=true also reports changes to child URIs.
		mNewPhotoObserver = new NewPicObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newPic, true, mNewPhotoObserver);
		
		mNewSpeekObserver = new NewSpeekObserver(new Handler());
		mContext.getContentResolver().registerContentObserver(Config.newSpeek, true, mNewSpeekObserver);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in onCreateView, which create fresh observers each time the
		// view is rebuilt.
		mContext.getContentResolver().unregisterContentObserver(mNewPhotoObserver);
		mContext.getContentResolver().unregisterContentObserver(mNewSpeekObserver);
	}
	
	/**
	 * Leaves selection mode: hides the bar, restores the arrow icon on every row and shows both
	 * tabs again.
	 */
	public void returnBack() {
		bottom_layout.setVisibility(View.GONE);
		for(int n=0;n<listItem.size();n++) {
			HashMap<String,Object> map = listItem.get(n);
			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
		}
		listView.setAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();
		rl_my_booknote.setVisibility(View.VISIBLE);
		rl_all_booknote.setVisibility(View.VISIBLE);
		
		// Runs the my-notes tab listener so tab colors and panel visibility return to that tab.
		rl_my_booknote.performClick();	
	}
	
	public void setCallback(MenuActivity.MenuCallBack callback) {
		mcallBack = callback;
	}
	
	/**
	 * 笔记删除函数
	 */
	public void deleteItem() {
		// Removes each selected note from MuPDFCore and from both parallel lists. The n--
		// re-checks the row that shifts into slot n: with rows A, B, C and A, B selected, A goes
		// at n=0, B moves to 0 and is checked again, and C is then tested at 0.
		for(int n=0;n<listItem.size();n++) {
			
			Boolean isSelect = (Boolean) listItem.get(n).get(STR_SELECT_INDICATE);
			if(isSelect) {
				MuPDFCore.deleteNote(noteList.get(n));
				noteList.remove(n);
				listItem.remove(n);
				n--;
			}
		}
		// Only switches to the empty-state layout when nothing is left; otherwise the list stays
		// as it was.
		if(noteList == null || noteList != null&&noteList.size() == 0) {
			no_note_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		listItemAdapter.notifyDataSetChanged();
	}
	
	public int getVisiblitiy() {
		return view.getVisibility();
	}

	/**
	 * 显示或隐藏笔记主界面
	 */
	public void setVisibility(int visibility) {
		// Showing or hiding the panel also clears every selection and icon, then picks the list or
		// the empty-state layout from noteList's size.
		view.setVisibility(visibility);
		
		if(listItem != null) {
			for(int n=0;n<listItem.size();n++) {
				HashMap<String,Object> map = listItem.get(n);
				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
				map.put(STR_SELECT_INDICATE, false);
			}
			listView.setAdapter(listItemAdapter);
			listItemAdapter.notifyDataSetChanged();
			if(noteList == null || noteList != null&&noteList.size() == 0) {
				no_note_layout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else {
				no_note_layout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}else {
			no_note_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	/**
	 * Builds the all-notes page URL with type 3, platform 1 and the current book's id, then loads
	 * it into the WebView.
	 */
	protected void loadAllBooknoteWeb() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://app.edu-portal.example/App/TalkHandler/UserTalks_New.aspx?");
		sb.append("type="+"3");
		sb.append("&platid="+"1");
		sb.append("&productID="+bookBean.getId());
		String loadUrl = sb.toString();
		this_book_all.loadUrl(loadUrl);
		this_book_all.requestFocus();
	}
	
	/**
	 * Requests the first page of up to 100 notes for this book with a GET; the response is only
	 * logged, and only when NetUtil.JSONTokener returns non-null.
	 */
	protected void loadAllBooknoteInterface() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://192.168.1.229/App/TalkHandler/TalkQuery.ashx?method=GetAllByParam");
		sb.append("&type="+"3");
		sb.append("&productID="+bookBean.getId());
		sb.append("&platID="+String.valueOf(1));
		sb.append("&pageIndex="+String.valueOf(0));
		sb.append("&pageSize="+String.valueOf(100));
		HashMap<String, String>params = new HashMap<String, String> ();
		PostResquest gr = new PostResquest(params, Method.GET,sb.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				String json = NetUtil.JSONTokener(result);
				if(json!=null) {
					Logger.i("loadAllBooknote ::: result :::", result);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error!=null&&error.getMessage()!=null) {
					Logger.i("loadAllBooknote ::: failed :::", error.getMessage());
				}
			}
		});
		SCApplication.mQueue.add(gr);
	}

	/**
	 * Name under which page scripts reach this fragment's JavascriptInterface methods.
	 */
	public final String WEBINTERFACE = "do_question";
	
	/**
	 * Opens a user's profile for a non-empty id other than 10009, but only when a stored id from
	 * SharedUtil exists; without one it shows a toast and opens the login screen. Any exception is
	 * printed and swallowed.
	 */
	@JavascriptInterface
	public void userInfoDetail_Mobile(final String friendId) {
		try {
			if(friendId!=null&&!friendId.equals("10009")&&!friendId.equals("")) {
				if(SharedUtil.getFriendId(mContext)!=null&&!SharedUtil.getFriendId(mContext).equals("")){
					Intent intent = new Intent(mContext, FriendDetail.class);
					intent.putExtra("friendid", friendId);
					intent.putExtra("userID", SharedUtil.getFriendId(mContext));
					mContext.startActivity(intent);
				}else{
					DialogUtil.showToast(mContext, "您还没有登录，无法查看学友资料，请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}else {
				DialogUtil.showToast(mContext, "游客未登录。无法查看资料");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void displayPic(String zoomSrc) {
		if(zoomSrc!=null&&!zoomSrc.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("path", zoomSrc);
			intent.setClass(mContext, SeeImgActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void getProductDetail_Mobile(final String itemUrl) {
		try {
			if(itemUrl!=null&&!itemUrl.equals("")) {
				if(itemUrl.startsWith("http://tk.edu-portal.example")) {
					String tikuid = itemUrl.split("id=")[1];
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.setData(bundle);
					bundle.putString("id", tikuid);
					message.what = OPEN_TIKU;
					handler.sendMessage(message);
				}else {
					// Each match is turned into its own OPEN_EBOOK message: "/Ebook/123.html"
					// matches whole as group 0, and stripping the prefix and suffix leaves "123".
					String regex = "/Ebook/(.*?).html";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(itemUrl);
					while (matcher.find()) {
						String bookid = matcher.group(0).replace("/Ebook/", "").replace(".html", "");
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.setData(bundle);
						bundle.putString("id", bookid);
						message.what = OPEN_EBOOK;
						handler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment, and used to start the
	 * question or book detail activity from the messages built in getProductDetail_Mobile.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			switch (msg.what) {
			case OPEN_TIKU:
				String tikuid = msg.getData().getString("id");
				TikuBean tbean = new TikuBean();
				tbean.setId(tikuid);
				Intent intent = new Intent(mContext, TKDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tbean", tbean);
				intent.putExtras(bundle);
				intent.putExtra("isFree", false);
				mContext.startActivity(intent);
				break;
			case OPEN_EBOOK:
				String bookid = msg.getData().getString("id");
				Intent intent2 = new Intent(mContext, BookInfoActivity.class);
				intent2.putExtra("id", bookid);
				intent2.putExtra("name", "");
				mContext.startActivity(intent2);
				break;
			}
		}
	};
	
	/**
	 * When the observed URI changes, it shows a progress dialog and then works on a background
	 * thread: it decodes the image at MainActivity.uritempFile, re-encodes it as JPEG at quality
	 * 60, and uploads it with NetUtil.UpUserPic.
	 */
	class NewPicObserver extends ContentObserver {
		public NewPicObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(pd==null||!pd.isShowing()) {
						pd = pd.show(mContext, "正在上传头像...", true,null);
					}
				}
			});
			new Thread(new Runnable() {
				public void run() {
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					in = mContext.getContentResolver().openInputStream(MainActivity.uritempFile);
					// A missing file is caught and leaves bitmap null; the stream is closed in
					// finally either way.
					bitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if(in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				if(bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
				}
				byte[] b = bStream.toByteArray();//这是获取的字节数组
				// No upload is attempted when decoding failed, so json stays null and the page is
				// not called back.
				final String json = bitmap == null ? null : NetUtil.UpUserPic(mContext, b);
				if(json!=null) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// JSONObject.quote turns the reply into a quoted, escaped JavaScript
							// string literal, so quotes or backslashes in it cannot break the
							// injected call.
							this_book_all.loadUrl("javascript:FileUploadCallBack("+JSONObject.quote(json)+")");
						}
					});
				}
				// The dialog is dismissed whether or not the upload returned a reply.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
			}).start();
		}
	}
	
	/**
	 * Reloads the all-notes page whenever the observed URI changes, so the page reflects the new
	 * entry.
	 */
	class NewSpeekObserver extends ContentObserver {

		public NewSpeekObserver(Handler handler) {
			super(handler);
			
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAllBooknoteWeb();
				}
			});
		}
		
		
	}
}
