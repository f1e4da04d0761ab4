/*
 * Shows the profile of the user whose id arrives in the "userId" intent extra, with a header
 * (logo, name, book count) and three tabs: a paged and searchable book list, an expandable
 * category tree whose leaf rows open a paged book list, and an HTML introduction. Every network
 * call runs inside an ITask queued on TaskManagerFactory's data task manager. Each result is
 * posted back through a Handler bound to the main looper, and only that posted code touches views.
 * The tabs share the static list and page-counter fields, the adapters and one progress dialog.
 * onCreate builds that state, then initView wires the views, calls initData to load the profile,
 * and calls showTab to pick the tab named by the "action" extra.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.AuthorBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FileBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.NewListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AuthorInfoActivity extends Activity{
	/**
	 * Value of the "action" extra. A value of 1, 2 or 3 chooses which tab's data initData preloads
	 * and which tab showTab selects. Any other value loads only the header and leaves the tab
	 * unchanged.
	 */
	private int actionNum;
	private ImageView authLogo;
	private TextView authName;
	private ImageView imgSharing;
	private TextView authBooksNumber;
	private TabHost tabHost;
	private ImageView authSearchButton;
	private TextView moreTextView;
	private TextView noticeTextView;
	
	private NewListView allBooksListView;
	private NewListView authClassListView;
	private NewListView authClassBooksListView;
	private EditText searchEditText;
	private TextView authorBriefIntro;
	private ScrollView authorScrollView;
	private ImageView topLeft;
	private TextView topTitle;
	private View topView;
	/**
	 * Set only on the main thread once the profile has loaded. showMorePopupwindow returns early
	 * while it is null or empty, so sharing does nothing until then.
	 */
	private String authNameString;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options5;
	private AllBooksAdapter booksAdapter1;
	private AllBooksAdapter booksAdapter2;
	private AllClassAdapter classAdapter;
	/**
	 * Static, so one list is shared by every instance of this screen. onCreate replaces it with a
	 * fresh list each time. Tab "0" reuses it without a request whenever it is non-empty.
	 */
	private static ArrayList<BookBean> allBooksList;
	/**
	 * Static list of the currently shown category's books. searchBooksInClass replaces it, and the
	 * notice-label paging appends to it.
	 */
	private static ArrayList<BookBean> classBooksList;
	private Handler handler;
	private LayoutInflater inflater;
	private BookBean bookBean;
	private BookBean classBookBean;
	private AuthorBean authorBean;
	/**
	 * One dialog is shown before each queued task and dismissed when that task finishes.
	 */
	public ProgressDialog pd;
	private Activity mContext;
	private String useridString;
	/**
	 * Holds just the page fetched by a "查看更多>" click until it is appended to the matching full
	 * list.
	 */
	private ArrayList<BookBean> tempArrayList;
	private ArrayList<FileBean> authClassList;
	/**
	 * 1-based page number for the all-books request. A fresh load or search resets it to 1, and
	 * each "more" click on moreTextView raises it by one before the request.
	 */
	private static int indexId=1;
	/**
	 * 1-based page number for books inside a category. It is reset whenever a category is opened
	 * or the category tab is shown, and raised by each paging click on noticeTextView.
	 */
	private static int classIndex=1;
	/**
	 * Id of the leaf category whose books are listed. The noticeTextView paging requests further
	 * pages for this id.
	 */
	private int classBookId;
	/**
	 * Search keyword sent with every all-books request, where an empty string means unfiltered.
	 * Paging reuses it, so later pages stay inside the current search.
	 */
	private String keywordString;
	/**
	 * Set to true whenever the code hides the soft keyboard, and to false when the search box is
	 * tapped.
	 */
	public boolean isHideInput;
	/**
	 * Scroll offset of the outer ScrollView, recorded at each tab change. Tabs "1" and "2" scroll
	 * back to it.
	 */
	public int deltaY = 0;
	private RelativeLayout rl_textView_wechat;
	private RelativeLayout rl_textView_circle;
	private RelativeLayout rl_textView_QQfriend;
	private RelativeLayout rl_textView_Qzone;
	private RelativeLayout rl_textView_sinaweibo;
	private Bitmap bm;
	/**
	 * File path under external storage that initImagePath writes a PNG to.
	 */
	private String imgPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler, dialog, lists and adapters below must exist before initView, because
		// initView binds the adapters to their list views and initData shows the dialog.
		super.onCreate(savedInstanceState);
		this.mContext = this;
		// Tasks run off the UI thread, so they post their view updates through this main-looper
		// handler.
		handler = new Handler(mContext.getMainLooper());
		Intent intent = getIntent();
		actionNum = intent.getIntExtra("action", 0);
		useridString = intent.getStringExtra("userId");
		// An empty keyword makes the first book page unfiltered.
		keywordString="";
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		authClassList = new ArrayList<FileBean>();
		allBooksList = new ArrayList<BookBean>();
		classBooksList = new ArrayList<BookBean>();
		classAdapter = new AllClassAdapter(mContext,authClassList);
		booksAdapter1 = new AllBooksAdapter(mContext,allBooksList);
		booksAdapter2 = new AllBooksAdapter(mContext,classBooksList);
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.author_layout);
		initView();
	}
	
	public void initView() {
		// Logo image options: the launcher icon is shown while loading, for an empty URI and on
		// failure, with disk caching only.
		options5 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launch)
				.showImageForEmptyUri(R.drawable.ic_launch)
				.showImageOnFail(R.drawable.ic_launch)
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		authorScrollView=(ScrollView) findViewById(R.id.author_sv);
		topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("详情");
		// Hands the top bar to ToolsUtil.exDo together with a listener that closes this screen.
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgSharing = (ImageView) topView.findViewById(R.id.imgHome);
		imgSharing.setImageResource(R.drawable.sharing_button);
		imgSharing.setVisibility(View.VISIBLE);
		imgSharing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String installapk3 = "com.alrovia.share";
				// 检测是否已安装分享插件
				String isInstallPlug = SharedUtil.getinstall(mContext, installapk3);
				// When SharedUtil.getinstall returns an empty string for the share package, a
				// download dialog is shown first. Otherwise the share popup opens at once.
				if (isInstallPlug.equals("")) {
					ZenlaViaDownloadDialog alert2 = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "书苑电子书拍照插件", installapk3, new ZenlaViaDownloadDialog.InstallCompleteListener() {
						@Override
						public void onClick(View v) {
							// Only a click on the dialog's install-complete view goes on to open
							// the popup. Other clicks in the dialog do nothing here.
							if(v==ZenlaViaDownloadDialog.tv_install_complete){
								showMorePopupwindow(imgSharing, topView);
							}
						}
					});
					alert2.show();
				} else {
					showMorePopupwindow(imgSharing, topView);
				}
			}
		});
		authLogo = (ImageView) findViewById(R.id.iv_auth_logo);
		authName = (TextView) findViewById(R.id.tv_auth_name);
		authBooksNumber = (TextView) findViewById(R.id.tv_auth_booknumber);
		inflater = LayoutInflater.from(this);
		// All three tab indicators are inflated from the same layout, and tabTextView1 is reused
		// to label each one.
		View tab1 = inflater.inflate(R.layout.tab_style, null);
		TextView tabTextView1 = (TextView) tab1.findViewById(R.id.tab_textview);
		tabTextView1.setText("全部电子书");
		tabTextView1.setTextSize(18);
		
		View tab2 = inflater.inflate(R.layout.tab_style, null);
		tabTextView1 = (TextView) tab2.findViewById(R.id.tab_textview);
		tabTextView1.setText("全部分类");
		tabTextView1.setTextSize(18);
		View tab3 = inflater.inflate(R.layout.tab_style, null);
		tabTextView1 = (TextView) tab3.findViewById(R.id.tab_textview);
		tabTextView1.setText("版权方介绍");
		tabTextView1.setTextSize(18);
		tabHost = (TabHost) findViewById(R.id.tabs_host);
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();
		// The tags "0", "1" and "2" given here are the values that onTabChanged compares tabId
		// against.
		tabHost.addTab(
				tabHost.newTabSpec("0").setIndicator(tab1).setContent(
						R.id.tab_one));
		tabHost.addTab(
				tabHost.newTabSpec("1").setIndicator(tab2).setContent(
						R.id.tab_two));
		tabHost.addTab(
				tabHost.newTabSpec("2").setIndicator(tab3).setContent(
						R.id.tab_three));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The scroll position is captured before the content switches, so tabs "1" and "2"
				// can restore it.
				deltaY = authorScrollView.getScrollY();
				if (tabId.equals("0")) {
					// A non-empty list is shown again without a request. It holds whatever was
					// loaded last, which may be a search result, and only the search box text is
					// cleared.
					if(allBooksList.size()>0){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								searchEditText.setText("");
								booksAdapter1.setList(allBooksList);
								allBooksListView.setAdapter(booksAdapter1);
								allBooksListView.notifyChange();
								moreTextView.setText("查看更多>");
								allBooksListView.setVisibility(View.VISIBLE);
								if(mContext!=null){
									InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
							          if (imm != null) {  
							        	  View localView = mContext.getCurrentFocus();
						                    if (localView != null)  
						                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);  
						                    isHideInput=true;
							          } 
								}
							}
						});
					}else{
					pd.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						
						@Override
						public void onTaskNumChanged(int cacheNumber) {
						}
						
						@Override
						public void execute() {
							// A fresh first page is requested, so the page counter starts over at
							// 1.
							indexId=1;
							// The arguments are order "5", page size "5", page index 1 and an
							// empty keyword.
							String bookList = bookList(mContext, "5", useridString, "5", indexId+"","");
							if (bookBean != null) {
								bookBean = new BookBean();
							}
							// On a null or empty response the dialog is only dismissed, and the
							// views keep their previous state.
							if (bookList != null && !"".equals(bookList)) {
							bookBean = ParserJson.bookListParserWithBookBean(bookBean, bookList);
							// The parsed page replaces the shared list on the worker thread. The
							// posted runnable then reads that field.
							allBooksList = bookBean.getBooks();
							handler.post(new Runnable() {
								@Override
								public void run() {
									searchEditText.setText("");
									if (allBooksList.size() > 0) {
										booksAdapter1.setList(allBooksList);
										allBooksListView.setAdapter(booksAdapter1);
										allBooksListView.notifyChange();
										moreTextView.setText("查看更多>");
										allBooksListView.setVisibility(View.VISIBLE);
									} else {
										allBooksListView.setVisibility(View.GONE);
										moreTextView.setText("很遗憾，没有找到任何电子书");
										allBooksList.clear();
									}
									if(mContext!=null){
										InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
								          if (imm != null) {  
								        	  View localView = mContext.getCurrentFocus();
							                    if (localView != null)  
							                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);  
							                    isHideInput=true;
								          } 
									}
									pd.dismiss();
								}
							});
							} else {
								pd.dismiss();
							}
						}
					});
					}
				} else if (tabId.equals("1")) {
					// The tree is already loaded, so only the page counter is reset and the tree
					// is shown in place of the category book list.
					if (authClassList.size()>0) {
						classIndex=1;
						authorScrollView.smoothScrollTo(0, deltaY);
						handler.post(new Runnable() {
							@Override
							public void run() {
								authClassListView.setVisibility(View.VISIBLE);
								authClassBooksListView.setVisibility(View.GONE);
								noticeTextView.setVisibility(View.GONE);
							}
						});
					} else {
						pd.show();
						TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						
							@Override
							public void onTaskNumChanged(int cacheNumber) {
								
							}
							
							@Override
							public void execute() {
								classIndex=1;
								// A parentId of "0" asks for the top-level categories.
								final String classList = queryClass(mContext, "category",useridString,"0");
								authClassList = fileBeanParser(classList);
								// fileBeanParser returns null for an empty response. Replacing
								// null with an empty list keeps later size checks and the adapter
								// from seeing null.
								if (authClassList == null) {
									authClassList = new ArrayList<FileBean>();
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										classAdapter.setList(authClassList);
										authClassListView.setAdapter(classAdapter);
										authClassListView.notifyChange();
										authClassListView.setVisibility(View.VISIBLE);
										authClassBooksListView.setVisibility(View.GONE);
										noticeTextView.setVisibility(View.GONE);
										pd.dismiss();
									}
								});
							}
						});
					}
				}else if (tabId.equals("2")) {
					// The intro is rendered from HTML on every visit. Nothing is set while
					// authorBean is still null, and in that case initData fills the intro only
					// when the action is 3.
					authorScrollView.smoothScrollTo(0, deltaY);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(authorBean != null){
								String st = authorBean.getIntro().trim();
								authorBriefIntro.setText(Html.fromHtml(st));
							}
						}
					});
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.auth_edt_search);
		authSearchButton = (ImageView) findViewById(R.id.auth_img_search);
		allBooksListView=(NewListView) findViewById(R.id.auth_show_books);
		moreTextView = (TextView) findViewById(R.id.auth_more_books);
		allBooksListView.setAdapter(booksAdapter1);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the search box marks the keyboard as showing.
				isHideInput=false;
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down triggers the search button. Returning false still lets the
				// EditText handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					authSearchButton.performClick();
				}
				return false;
			}
		});
		authSearchButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The keyword is trimmed. An empty result only sets the hint and sends no request.
				keywordString=searchEditText.getText().toString().trim();
				if(!keywordString.isEmpty()){
					pd.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
						@Override
						public void onTaskNumChanged(int cacheNumber) {
						}
						
						@Override
						public void execute() {
							// A search restarts at page 1 with the keyword, and its result
							// replaces the shared all-books list.
							indexId=1;
							String bookList = bookList(mContext, "5", useridString, "5", indexId+"",keywordString);
							if (bookBean != null) {
								bookBean = new BookBean();
							}
							bookBean = ParserJson.bookListParserWithBookBean(bookBean, bookList);
							allBooksList = bookBean.getBooks();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (allBooksList.size() > 0) {
										// A new adapter replaces booksAdapter1 here, so later
										// setList calls and paging go to this instance.
										booksAdapter1 = new AllBooksAdapter(mContext,allBooksList);
										allBooksListView.setAdapter(booksAdapter1);
										allBooksListView.notifyChange();
										moreTextView.setText("查看更多>");
										allBooksListView.setVisibility(View.VISIBLE);
									} else {
										allBooksListView.setVisibility(View.GONE);
										moreTextView.setText("很遗憾，没有找到任何电子书");
										allBooksList.clear();
									}
								}
							});
							// The dialog is dismissed inside the task right after the UI update is
							// posted, not inside the posted runnable.
							pd.dismiss();
						}
					});
					// The keyboard is hidden as soon as the task is queued, without waiting for
					// the result.
					if(mContext!=null){
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
				          if (imm != null) {  
				        	  View localView = mContext.getCurrentFocus();
			                    if (localView != null)  
			                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);  
			                    isHideInput=true;
				          } 
					}
				}else{
					searchEditText.setHint("请输入搜索关键字");
				}
			}
		});
		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moreTextView.setClickable(false);
				// Paging runs only while the label reads "查看更多>". For example, with indexId at 1,
				// one click requests page 2 using the current keyword. After an empty page the
				// label changes, and further clicks are ignored.
				if(moreTextView.getText().toString().trim().equals("查看更多>")){
					indexId++;
					pd.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
						@Override
						public void onTaskNumChanged(int cacheNumber) {
						}
						
						@Override
						public void execute() {
							String bookList = bookList(mContext, "5", useridString, "5", indexId+"",keywordString);
							if (bookBean != null) {
								bookBean = new BookBean();
							}
							bookBean = ParserJson.bookListParserWithBookBean(bookBean, bookList);
							tempArrayList = bookBean.getBooks();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A non-empty page is appended to the shared list and rebound.
									// An empty page switches the label to its end-of-list text,
									// which stops paging.
									if (tempArrayList.size() > 0) {
										allBooksList.addAll(tempArrayList);
										booksAdapter1.setList(allBooksList);
										allBooksListView.setAdapter(booksAdapter1);
										allBooksListView.notifyChange();
										moreTextView.setText("查看更多>");
									} else {
										moreTextView.setText("没有更多电子书");
									}
								}
							});
							pd.dismiss();
						}
					});
				}
				moreTextView.setClickable(true);
			}
		});
		allBooksListView.setOnItemClickListener(new NewListView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup viewGroup, View v, int index, Object obj) {
				// A row click opens BookInfoActivity with the book's id and name and closes this
				// screen. The size check avoids indexing an empty list.
				if (allBooksList.size() > 0) {
					BookBean bookBean = allBooksList.get(index);
					if (bookBean != null) {
						Intent intent = new Intent(AuthorInfoActivity.this,BookInfoActivity.class);
						intent.putExtra("id", bookBean.getId());
						intent.putExtra("name", bookBean.getName());
						intent.putExtra("LEFT_TITLE", "作者");
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		authClassListView = (NewListView) findViewById(R.id.auth_classes);
		authClassBooksListView = (NewListView) findViewById(R.id.auth_books);
		noticeTextView = (TextView) findViewById(R.id.notice_of_no_data);
		authClassListView.setAdapter(classAdapter);
		authClassBooksListView.setAdapter(booksAdapter2);
		noticeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				noticeTextView.setClickable(false);
				// This is the same paging scheme as moreTextView, applied to the current category:
				// order "6", page size "5", classIndex, and the category id held in classBookId.
				if(noticeTextView.getText().toString().trim().equals("查看更多>")){
					classIndex++;
					pd.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
						@Override
						public void onTaskNumChanged(int cacheNumber) {
						}
						
						@Override
						public void execute() {
							final String bookList = booksFromClass(mContext, "6","5", classIndex+"", classBookId+"");
							if (classBookBean != null) {
								classBookBean = new BookBean();
							}
							classBookBean = ParserJson.bookListParserWithBookBean(classBookBean, bookList);
							tempArrayList = classBookBean.getBooks();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (tempArrayList.size() > 0) {
										classBooksList.addAll(tempArrayList);
										booksAdapter2.setList(classBooksList);
										authClassBooksListView.setAdapter(booksAdapter2);
										authClassBooksListView.notifyChange();
										noticeTextView.setText("查看更多>");
										noticeTextView.setVisibility(View.VISIBLE);
									} else {
										noticeTextView.setText("没有更多电子书");
										noticeTextView.setVisibility(View.VISIBLE);
									}
								}
							});
							pd.dismiss();
						}
					});
				}
				noticeTextView.setClickable(true);
			}
		});
		authClassListView.setOnItemClickListener(new NewListView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup viewGroup, View v, int index, Object obj) {
				// Rows at level 2 or deeper open AuthorClassActivity with the row's title, id and
				// child flag. Level 1 rows expand or collapse in place in this flat list.
				FileBean currentFileBean=authClassList.get(index);
				if (currentFileBean.getLevel()>=2) {
					Intent intent = new Intent(AuthorInfoActivity.this,AuthorClassActivity.class);
					intent.putExtra("title", currentFileBean.getName());
					intent.putExtra("userId", useridString);
					intent.putExtra("id", currentFileBean.getId());
					intent.putExtra("hasChild", currentFileBean.getHasChild());
					intent.putExtra("LEFT_TITLE", "作者");
					startActivity(intent);
				}else{
					if (currentFileBean.isExpanded()) {
						// Before collapsing, a row without children also loads its books into the
						// category book list.
						if (!currentFileBean.getHasChild()) {
							classBookId=currentFileBean.getId();
							searchBooksInClass(currentFileBean.getId());
						}
						// 点击已经扩展过的目录，需要将其子目录收回
						authClassList.get(index).setExpanded(false);
						// Collapsing removes the run of rows directly below that are deeper than
						// the clicked row. For example, in [A(1), a1(2), a2(2), B(1)], a click on
						// A at index 0 collects a1 and a2, stops at B, and leaves [A, B].
						ArrayList<FileBean> temp = new ArrayList<FileBean>();
						int i = index + 1;
						while (i < authClassList.size()) {
							if (currentFileBean.getLevel() < authClassList.get(i).getLevel()) {
								temp.add(authClassList.get(i++));
							} else {
								break;
							}
						}
						authClassList.removeAll(temp);
						classAdapter.setList(authClassList);
						authClassListView.setAdapter(classAdapter);
						authClassListView.notifyChange();
					} else {
						// Opening a row that has no children loads its books.
						if (!currentFileBean.getHasChild()) {
							classBookId=currentFileBean.getId();
							searchBooksInClass(currentFileBean.getId());
						}
						// Children already cached on the row are inserted right after it at level
						// + 1, all collapsed. For example, a level 1 row at index 3 with two
						// children puts them at indexes 4 and 5 at level 2. Otherwise
						// initClassData fetches them.
						if (currentFileBean.isHavingChildren() || currentFileBean.getChildList().size() != 0) {
							authClassList.get(index).setExpanded(true);
							int level = currentFileBean.getLevel() + 1;
							int insertAt = index + 1;
							for (FileBean info : currentFileBean.getChildList()) {
								info.setExpanded(false);
								info.setLevel(level);
								authClassList.add(insertAt++, info);
							}
							classAdapter.setList(authClassList);
							authClassListView.setAdapter(classAdapter);
							authClassListView.notifyChange();
						} else {
							initClassData(index);
						}
					}
				}
			}
		});
		authClassBooksListView.setOnItemClickListener(new NewListView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup viewGroup, View v, int index, Object obj) {
				// Same navigation as the all-books list, but indexes into the category book list.
				if (classBooksList.size() > 0) {
					BookBean bookBean = classBooksList.get(index);
					if (bookBean != null) {
						Intent intent = new Intent(AuthorInfoActivity.this,BookInfoActivity.class);
						intent.putExtra("id", bookBean.getId());
						intent.putExtra("name", bookBean.getName());
						intent.putExtra("LEFT_TITLE", "作者");
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		authorBriefIntro = (TextView) findViewById(R.id.auth_brief_info);
		// initData queues the profile load first. showTab then selects the start tab, and a switch
		// to a tab other than the current one goes through onTabChanged, which may queue that
		// tab's own load.
		initData();
		showTab(actionNum);
	
		// Hides any soft keyboard shown at startup.
		if(mContext!=null){
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
	          if (imm != null) {  
	        	  View localView = mContext.getCurrentFocus();
                    if (localView != null)  
                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);  
                    isHideInput=true;
	          } 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void initData() {
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
		
			@Override
			public void onTaskNumChanged(int cacheNumber) {
			}
			
			@Override
			public void execute() {
				// authDetailParser yields null for an empty response or a status other than 1. All
				// further work, including dismissing the dialog, runs only when a profile was
				// parsed.
				final String authJson = queryAuthor(mContext, useridString);
				authorBean = authDetailParser(authJson);
				keywordString="";
				if(authorBean != null){
					// Action 1 preloads the first unfiltered book page. Action 2 preloads the
					// top-level categories, using the userId returned in the profile rather than
					// the intent extra.
					if (actionNum == 1) {
						indexId=1;
						String bookList = bookList(mContext, "5", useridString, "5", indexId+"",keywordString);
						bookBean = ParserJson.bookListParserWithBookBean(
								bookBean, bookList);
					} else if (actionNum == 2) {
						classIndex=1;
						String classList = queryClass(mContext, "category",authorBean.getUserId(),"0");
						authClassList = fileBeanParser(classList);
						if (authClassList == null) {
							authClassList = new ArrayList<FileBean>();
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The header fields are filled on the main thread whatever the action
							// is.
							mImageLoader.displayImage(authorBean.getLogoUrl(),
									authLogo, options5);
							authNameString = authorBean.getName();
							authName.setText(authorBean.getName());
							authBooksNumber.setText(authorBean.getBookNum() + "");
							// Each action fills only its own tab. A null bookBean keeps the
							// previously stored list for action 1.
							if (actionNum == 3) {
								String st = authorBean.getIntro().trim();
								authorBriefIntro.setText(Html.fromHtml(st));
							} else if (actionNum == 1) {
								if (bookBean!= null) {
									allBooksList = bookBean.getBooks();
								} 
								if (allBooksList.size() > 0) {
									booksAdapter1 = new AllBooksAdapter(mContext,allBooksList);
									allBooksListView.setAdapter(booksAdapter1);
									allBooksListView.notifyChange();
									allBooksListView.setVisibility(View.VISIBLE);
									moreTextView.setText("查看更多>");
								} else {
									allBooksListView.setVisibility(View.GONE);
									moreTextView.setText("很遗憾，没有找到任何电子书");
									allBooksList.clear();
								}
							} else if (actionNum == 2) {
								if (authClassList.size()>0) {
									classAdapter = new AllClassAdapter(mContext,authClassList);
									authClassListView.setAdapter(classAdapter);
									authClassListView.notifyChange();
									authClassListView.setVisibility(View.VISIBLE);
									noticeTextView.setVisibility(View.GONE);
								} else {
									authClassListView.setVisibility(View.GONE);
									noticeTextView.setText("该作者没有任何分类");
									noticeTextView.setVisibility(View.VISIBLE);
								}
							}
							pd.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * Adds the ordering, user, page size, page index and keyword to the common parameters from
	 * ToolsUtil.getPublicParams. It then posts them with HttpUtil.requestByPost and returns the
	 * body with any leading byte order mark removed. Every value is passed as a string, for
	 * example pageSize "5" and pageIndex "2".
	 */
	public static String bookList(Context context,String order, String userid,String pageSize, String pageIndex, String keyword) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("Order", order));
		params.add(new BasicNameValuePair("UserId", userid));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("keyword", keyword));
		String result = HttpUtil.requestByPost(context,
				"http://app.studyhub.example/App/AppEbookQuery.ashx", params);
		return JSONTokener(result);
	}
	
	/**
	 * Posts the common parameters plus the user id and returns the profile JSON with any leading
	 * byte order mark removed.
	 */
	public static String queryAuthor(Context context, String userId) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("userId", userId));
		String string = HttpUtil.requestByPost(context,
				"http://www.bookportal.example/app/Author.ashx", params);
		return JSONTokener(string);
	}
	
	/**
	 * Returns null for null or empty input, or when "status" is not 1. The intro is read from the
	 * "jianjie" key. If parsing throws, the stack trace is printed and the bean is returned with
	 * whatever fields were set before the failure.
	 */
	public static AuthorBean authDetailParser(String s) {
		if (s == null || "".equals(s)) {
			return null;
		}
		AuthorBean authorBean = new AuthorBean();
		try {
			JSONObject jsonObject = new JSONObject(s);
			authorBean.setStatus(jsonObject.getInt("status"));
			if (authorBean.getStatus() == 1) {
				authorBean.setUserId(jsonObject.getString("userId"));
				authorBean.setName(jsonObject.getString("name"));
				authorBean.setIntro(jsonObject.getString("jianjie"));
				authorBean.setLogoUrl(jsonObject.getString("logoUrl"));
				authorBean.setBookNum(jsonObject.getInt("bookNum"));
			} else {
				authorBean = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return authorBean;
	}
	
	public static String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

	/**
	 * Binds BookBean rows to the item_search_result layout. setList only swaps the list reference,
	 * so callers rebind the adapter and call notifyChange on the NewListView themselves.
	 */
	public class AllBooksAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<BookBean> mlist;

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private DisplayImageOptions options2;
		private DisplayImageOptions options3;
		private DisplayImageOptions options4;

		/**
		 * One loading listener, taken from BookAdapter, is shared by every image this adapter
		 * loads.
		 */
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

		public AllBooksAdapter(Context context, ArrayList<BookBean> list) {
			this.mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;

			// The cover options have no loading placeholder and show book_default for an empty URI
			// or a failure. options2, options3 and options4 each use a single background drawable
			// for all three states.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_3d_0008)
					.showImageForEmptyUri(R.drawable.bg_3d_0008)
					.showImageOnFail(R.drawable.bg_3d_0008)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			
			options3 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.examplebg)
					.showImageForEmptyUri(R.drawable.examplebg)
					.showImageOnFail(R.drawable.examplebg)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			
			options4 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.examplebybg)
					.showImageForEmptyUri(R.drawable.examplebybg)
					.showImageOnFail(R.drawable.examplebybg)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setList(ArrayList<BookBean> list) {
			this.mlist = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, but their child views are looked up again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_result,null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.main_type11_item_text);
			ImageView bookFace = (ImageView) convertView.findViewById(R.id.main_type11_item_iv_book_face);
			ImageView bg = (ImageView) convertView.findViewById(R.id.bookface_bg);
			((LinearLayout) convertView.findViewById(R.id.search_ll_info)).setVisibility(View.VISIBLE);
			TextView downNum = (TextView) convertView.findViewById(R.id.search_tv_down_num);
			TextView size = (TextView) convertView.findViewById(R.id.search_tv_size);
			BookBean b = mlist.get(position);
			mImageLoader.displayImage(b.getPic(), bookFace, options,animateFirstListener);
			String bookName = b.getName();
			// The package type picks the name formatter from BookUtil: 1, 0, 2 or 9. Rows of any
			// other type leave the name text untouched.
			if (b.getPackageType() == 1) {
				name.setText(BookUtil.getUnifyQTBookName(bookName));
			} else if (b.getPackageType() == 0) {
				name.setText(BookUtil.getUnifyEBookName(bookName));
			}else if (b.getPackageType()==2) {
				name.setText(BookUtil.getUnifySPBookName(bookName));
			} else if (b.getPackageType()==9) {
				name.setText(BookUtil.getTKName(bookName));
			}
			// getSize is treated as a byte count and formatted by the platform Formatter for the
			// current locale.
			size.setText("大小：" + Formatter.formatFileSize(mContext, b.getSize()));
			size.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
			downNum.setText("下载：" + b.getDownum());
			downNum.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
			// The cover loaded at the top of getView is replaced here for types 0, 9 and 1. The
			// background image goes into bookFace, and the cover moves to bg with 5dp of top and
			// bottom padding. Type 2 keeps the cover in bookFace, adds 40dp of bottom padding, and
			// puts the background into bg.
			if (b.getPackageType() == 0
					|| b.getPackageType() == 9) {
				bg.setVisibility(View.VISIBLE);
				bookFace.setPadding(0, 0, 0, 0);
				bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
				mImageLoader.displayImage(b.getBgImg(), bookFace, options3, animateFirstListener);
				mImageLoader.displayImage(b.getPic(), bg, options, animateFirstListener);
			}else if (b.getPackageType() == 2) {
				bg.setVisibility(View.VISIBLE);
				bg.setPadding(0, 0, 0, 0);
				bookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
				mImageLoader.displayImage(b.getBgImg(), bg, options2, animateFirstListener);
			}else if (b.getPackageType() == 1) {
				bg.setVisibility(View.VISIBLE);
				bookFace.setPadding(0, 0, 0, 0);
				bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
				mImageLoader.displayImage(b.getBgImg(), bookFace, options4, animateFirstListener);
				mImageLoader.displayImage(b.getPic(), bg, options, animateFirstListener);
			}
			return convertView;
		}
	}
	
	/**
	 * Draws the flat category list, where each row's nesting shows only through its level value.
	 * The adapter indents the row, scales its text and colours it from that level.
	 */
	public class AllClassAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<FileBean> classList;
		
		public AllClassAdapter(Context context, ArrayList<FileBean> list) {
			this.mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			classList = list;
		}

		@Override
		public int getCount() {
			return classList == null ? 0 : classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setList(ArrayList<FileBean> list) {
			classList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			FileBean fileBean = classList.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.auth_file_bean, null);
				viewHolder.space = (TextView) convertView.findViewById(R.id.class_space);
				viewHolder.name = (TextView) convertView.findViewById(R.id.class_name);
				viewHolder.number = (TextView) convertView.findViewById(R.id.class_book_number);
				viewHolder.arrow = (ImageView) convertView.findViewById(R.id.expand_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (fileBean != null) {
				// Indentation is four spaces per level, so level 2 gives 8 spaces. Text size is 24
				// minus twice the level, so level 1 gives 22 and level 2 gives 20.
				char[] str = new char[fileBean.getLevel()*4];
				for (int i = 0; i < fileBean.getLevel()*4; i += 4) {
					str[i] = ' ';
					str[i+1] = ' ';
					str[i+2] = ' ';
					str[i+3] = ' ';
				}
				viewHolder.space.setText(new String(str));
				viewHolder.space.setTextSize(24-fileBean.getLevel()*2);
				viewHolder.name.setText(fileBean.getName());
				viewHolder.name.setTextSize(24-fileBean.getLevel()*2);
				viewHolder.number.setText("  ("+fileBean.getNumber()+")");
				viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
				viewHolder.number.setTextSize(24-fileBean.getLevel()*2);
				// Top-level names are orange and deeper names grey. The expand arrow is hidden
				// once a row is expanded.
				if (fileBean.getLevel() == 1) {
					viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.info_orange));
				} else {
					viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.info_grey));
				}
				if (fileBean.isExpanded()) {
					viewHolder.arrow.setVisibility(View.GONE);
				} else {
					viewHolder.arrow.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Caches the four child views in the row's tag, so recycled rows skip the lookups.
		 */
		private final class ViewHolder {
			TextView space;
			TextView name;
			TextView number;
			ImageView arrow;
		}
	}
	
	/**
	 * Maps action values 1 to 3 onto tab indexes 0 to 2. Any other value leaves the current tab
	 * selected.
	 */
	public void showTab(int tab) {
		switch (tab) {
			case 1:
				tabHost.setCurrentTab(0);
				break;
			case 2:
				tabHost.setCurrentTab(1);
				break;
			case 3:
				tabHost.setCurrentTab(2);
				break;
		}
	}
	
	/**
	 * Posts the action, user id and parent id. The parent id is "0" for top-level categories and a
	 * category id for that category's children.
	 */
	public static String queryClass(Context context, String act, String userid, String parentId) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("act", act));
		params.add(new BasicNameValuePair("userId", userid));
		params.add(new BasicNameValuePair("parentId", parentId));
		String result = HttpUtil.requestByPost(context,"http://app.studyhub.example/app/Author.ashx", params);
		return JSONTokener(result);
	}
	
	/**
	 * Requests one page of a category's books by category id alone, with no user id or keyword.
	 */
	public static String booksFromClass(Context context,String order, String pageSize, 
			String pageIndex, String book_class_id) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("Order", order));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("book_class_id", book_class_id));
		String result = HttpUtil.requestByPost(context,
				"http://app.studyhub.example/App/AppEbookQuery.ashx", params);
		return JSONTokener(result);
	}
	
	/**
	 * Reads the array at category.item into FileBeans. Only rows whose parent id is 0 get level 1;
	 * other levels are set later by the insertion code. Rows whose "_EBookNum" is exactly "0" are
	 * dropped. The method returns null for null or empty input, an empty list when "category" is
	 * absent, and the rows parsed so far if a later item fails.
	 */
	public static ArrayList<FileBean> fileBeanParser(String s) {
		if (s == null || "".equals(s)) {
			return null;
		}
		ArrayList<FileBean> arrayList = new ArrayList<FileBean>();
		try {
			JSONObject jsonObject = new JSONObject(s);
			FileBean fileBean;
			if (jsonObject.has("category")) {
				JSONArray items = jsonObject.getJSONObject("category").getJSONArray("item");
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					fileBean = new FileBean();
					fileBean.setParentId(jo.getInt("_ParentId"));
					fileBean.setId(jo.getInt("_Id"));
					fileBean.setName(jo.getString("_Name"));
					fileBean.setNumber(jo.getString("_EBookNum"));
					fileBean.setHasChild(jo.getBoolean("_HaveChild"));
					if (fileBean.getParentId() == 0) {
						fileBean.setLevel(1);
					}
					fileBean.setExpanded(false);
					fileBean.setHavingChildren(false);
					fileBean.initChildList();
					if(!fileBean.getNumber().equals("0")){
						arrayList.add(fileBean);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * Receives the children parsed by initClassData. The collapse code in the tree click handler
	 * uses its own local list of the same name.
	 */
	private ArrayList<FileBean> temp=new ArrayList<FileBean>();
	
	/**
	 * Fetches the children of the row at position and attaches them to that row's child list. The
	 * next expand therefore takes the cached branch in the click handler and sends no request. It
	 * needs authorBean to be set, because the request uses the profile's userId.
	 */
	public void initClassData(final int position) {
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
		
			@Override
			public void onTaskNumChanged(int cacheNumber) {
			}
			
			@Override
			public void execute() {
				final String classList = queryClass(mContext,"category",authorBean.getUserId(),authClassList.get(position).getId()+"");
				handler.post(new Runnable() {
					@Override
					public void run() {
						temp = fileBeanParser(classList);
						if (temp != null) {
							for (int i = 0; i < temp.size(); i++) {
								// Parsing and insertion run on the main thread, so authClassList
								// is changed only there. The children go in at position + 1 at the
								// row's level + 1.
								authClassList.get(position).addChild(temp.get(i));
							}
						}
						authClassList.get(position).setExpanded(true);
						int l = authClassList.get(position).getLevel();
						l++;
						int insertAt = position + 1;
						for (FileBean b : authClassList.get(position).getChildList()) {
							b.setLevel(l);
							b.setExpanded(false);
							authClassList.add(insertAt++, b);
						}
						classAdapter.setList(authClassList);
						authClassListView.setAdapter(classAdapter);
						authClassListView.notifyChange();
					}
				});
			// The dialog is dismissed as soon as the UI work is posted.
			pd.dismiss();
			}
		});
	}
	
	/**
	 * Loads the first page of a category's books and replaces the category book list. When the
	 * page is non-empty, the tree is swapped for the book list and the paging label is shown. An
	 * empty page leaves the tree visible and dismisses only the dialog.
	 */
	public void searchBooksInClass(final int id) {
		pd.show();
		classIndex=1;
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
		
			@Override
			public void onTaskNumChanged(int cacheNumber) {
			}
			
			@Override
			public void execute() {
				final String bookList = booksFromClass(mContext, "6","5", classIndex+"",id+"");
				classBookBean = new BookBean();
				classBookBean = ParserJson.bookListParserWithBookBean(classBookBean, bookList);
				classBooksList = classBookBean.getBooks();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (classBooksList.size() > 0) {
							booksAdapter2.setList(classBooksList);
							authClassBooksListView.setAdapter(booksAdapter2);
							authClassBooksListView.notifyChange();
							authClassListView.setVisibility(View.GONE);
							authClassBooksListView.setVisibility(View.VISIBLE);
							noticeTextView.setText("查看更多>");
							noticeTextView.setVisibility(View.VISIBLE);
						}
						pd.dismiss();
					}
				});
			}
		});
	}

	private PopupWindow morePopupwindow;
	private View morePopView;
	/**
	 * Builds the share popup once, then reuses it on later calls. Until the profile name has
	 * loaded, it returns without showing anything. Each of the five share rows starts
	 * OtherShareActivity in the share package with request code 1. The rows pass the same title,
	 * description, URL and image, and differ only in the "sharetype" value.
	 */
	public void showMorePopupwindow(View parent, View pparent){ 
		if(morePopupwindow == null){
			if(authNameString == null || "".equals(authNameString)){
				return;
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
			initImagePath();
			morePopView = inflater.inflate(R.layout.popupwindow_share, null);
			morePopupwindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			//点击其他地方消失
			morePopupwindow.setFocusable(true);
			ModeBean shareBean=ToolsUtil.getShareOrg(mContext);
			// Fills the "{#name#}" placeholder in the shared template's title and description with
			// the profile name. The profile logo replaces the template picture when it is present.
			String shareTitle = shareBean.getModeTitle().replace("{#name#}", authNameString);
			String shareDesc=shareBean.getModeDesc().replace("{#name#}", authNameString);
			if(authorBean!=null&&authorBean.getLogoUrl()!=null){
				shareBean.setModePic(authorBean.getLogoUrl());
			}
			shareBean.setModeTitle(shareTitle);
			shareBean.setModeDesc(shareDesc);
			rl_textView_wechat = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_wechat);
			rl_textView_wechat.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localIntent1= new Intent();
					localIntent1.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
					localIntent1.putExtra("sharetype", "weixin");
					localIntent1.putExtra("sharetitle", shareBean.getModeTitle());
					localIntent1.putExtra("sharecontent", shareBean.getModeDesc());
					localIntent1.putExtra("shareurl", shareBean.getModeUrl());
					localIntent1.putExtra("iamgeUrl", shareBean.getModePic());
					localIntent1.putExtra("LEFT_TITLE", "作者");
					startActivityForResult(localIntent1, 1);
				}
			});
			
			rl_textView_circle = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_circle);
			rl_textView_circle.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localIntent1= new Intent();
					localIntent1.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
					localIntent1.putExtra("sharetype", "circle");
					localIntent1.putExtra("sharetitle", shareBean.getModeTitle());
					localIntent1.putExtra("sharecontent",shareBean.getModeDesc());
					localIntent1.putExtra("shareurl", shareBean.getModeUrl());
					localIntent1.putExtra("iamgeUrl", shareBean.getModePic());
					localIntent1.putExtra("LEFT_TITLE", "作者");
					startActivityForResult(localIntent1, 1);
				}
			});
			
			rl_textView_QQfriend = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_QQfriend);
			rl_textView_QQfriend.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localIntent1= new Intent();
					localIntent1.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
					localIntent1.putExtra("sharetype", "qq");
					localIntent1.putExtra("sharetitle", shareBean.getModeTitle());
					localIntent1.putExtra("sharecontent", shareBean.getModeDesc());
					localIntent1.putExtra("shareurl", shareBean.getModeUrl());
					localIntent1.putExtra("iamgeUrl", shareBean.getModePic());
					localIntent1.putExtra("LEFT_TITLE", "作者");
					startActivityForResult(localIntent1, 1);
				}
			});
			
			rl_textView_Qzone = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_Qzone);
			rl_textView_Qzone.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localIntent1= new Intent();
					localIntent1.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
					localIntent1.putExtra("sharetype", "shuoshuo");
					localIntent1.putExtra("sharetitle", shareBean.getModeTitle());
					localIntent1.putExtra("sharecontent", shareBean.getModeDesc());
					localIntent1.putExtra("shareurl", shareBean.getModeUrl());
					localIntent1.putExtra("iamgeUrl", shareBean.getModePic());
					localIntent1.putExtra("LEFT_TITLE", "作者");
					startActivityForResult(localIntent1, 1);
				}
			});
			
			rl_textView_sinaweibo = (RelativeLayout) morePopView.findViewById(R.id.rl_textView_sinaweibo);
			rl_textView_sinaweibo.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localIntent1= new Intent();
					localIntent1.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
					localIntent1.putExtra("sharetype", "sina");
					localIntent1.putExtra("sharetitle", shareBean.getModeTitle());
					localIntent1.putExtra("sharecontent", shareBean.getModeDesc());
					localIntent1.putExtra("shareurl", shareBean.getModeUrl());
					localIntent1.putExtra("iamgeUrl", shareBean.getModePic());
					localIntent1.putExtra("LEFT_TITLE", "作者");
					startActivityForResult(localIntent1, 1);
				}
			});
		}
		// A non-null background is set before each show, together with outside-touchable. A touch
		// outside the popup can then dismiss it, because the popup is also focusable.
		morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupwindow.setOutsideTouchable(true);
		// The vertical offset is the share icon's screen y minus the top bar's screen y. For
		// example, a bar at y 50 and an icon at y 60 give a drop-down offset of 10 pixels, with a
		// fixed horizontal offset of 20 pixels.
		int[] localpointer =new  int[2];
		pparent.getLocationOnScreen(localpointer);
		int[] allgo = new int[2];
		parent.getLocationOnScreen(allgo);
		morePopupwindow.showAsDropDown(parent,20, allgo[1]-localpointer[1] );
	}
	
	/**
	 * Compresses the bitmap into PNG bytes in memory, then copies those bytes to imgPath in
	 * 1024-byte chunks. Any exception is logged and printed, and is not thrown on.
	 */
	private void initImagePath(){
			imgPath = Environment.getExternalStorageDirectory()+"/test.png";
			File file2 = null;
			try {
				file2 = new File(imgPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				InputStream inStream = (InputStream) new ByteArrayInputStream(baos.toByteArray());
				FileOutputStream fs = new FileOutputStream(imgPath);
		        int byteread = 0; 
		        byte[] buffer = new byte[1024];
		        while ((byteread = inStream.read(buffer)) != -1) {
		            fs.write(buffer, 0, byteread);
		        }
				inStream.close();
				fs.close();
				
			} catch (Exception e) {
				Logger.d("", "Problem copying file");
				e.printStackTrace();
			}
	}
}
