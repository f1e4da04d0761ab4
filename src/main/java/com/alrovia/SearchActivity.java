/*
 * Runs a book search screen where one text box drives three lists: saved keyword history, live
 * title suggestions and paged search results. Each text change posts a runnable that shows history
 * when the box is empty and otherwise calls autoSearchNet. The search button, Enter, a history row
 * and a voice result all end in mBtnSearch's click handler, which calls search() to load the first
 * page into templist. Scrolling onto the footer calls updateList() to append further pages. The
 * shared flags isSearch, isLoading, isHideInput, isSearching, isAutoShouldShow and isEmptyFlag
 * decide which list is visible and whether a request may start.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.ZenlaViaDownloadDialog.InstallCompleteListener;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SearchActivity extends Activity implements OnClickListener{
	
	private ImageView mBtnSearch;
	private TextView mBtnBack;
	private LinearLayout ll_loading;
	private EditText mSearchContent;
	private ListView mListViewSearchResult;
	/**
	 * Books of the most recent response page; updateList's delayed runnable reads it to decide
	 * whether to scroll back past the footer.
	 */
	private ArrayList<BookBean> list;  // 用于加载时添加数据源
	private BookAdapter adapter;
	private Activity mContext;
	private View mListViewFooter;

	/**
	 * Sent as PageSize by both search() and updateList().
	 */
	protected static final int LOAD_ITEM_COUNT = 20;//加载条目数
	/**
	 * Starts true so onScroll cannot call updateList before a first search has completed; each
	 * response clears it again after a delay.
	 */
	private boolean isLoading=true;
	private TextView tv_loading;
	private ImageView iv_reflsh;
	/**
	 * Sent as itemstart; search() resets it to 0 and every non-empty page increments it by one.
	 */
	private int pageIndex=0;
	
	
	/**
	 * True while the box is empty; read by the posted text-change runnable and by the suggestion
	 * visibility check.
	 */
	private boolean isEmptyFlag;
	/**
	 * Last keyword that differed from its predecessor; mAddCache records whether the current
	 * keyword equals it.
	 */
	private String mOldKeyWords;
	private boolean mAddCache;
	private boolean isHideInput;//是否正在隐藏输入法中,刚单击搜索时为true
	private boolean isSearching;
	/**
	 * Set while a search() request is pending, so a second click only shows a toast.
	 */
	private boolean isSearch;    //是否在搜索中,一键多次点击防止重复点击的标记
	public AutoCompleteAdapter autoCompleteAdapter;   //自动联想所对应的适配器
	/**
	 * Bean of the first result page; updateList compares its getCount() with templist.size() to
	 * detect the end.
	 */
	private BookBean tempSearchBook;
	
	private RelativeLayout topRelativeLayout;
	public ArrayList<String> newList;
	public ArrayList<BookBean> autoSearchResult;
	public BookBean autoSearchBean;
	protected static final int AUTO_COMPLETE_ITEM = 10;//自动联想加载条目数
	private ListView autoListView;
	/**
	 * Cleared when a search starts or the top bar is tapped, so a suggestion response that arrives
	 * late keeps the list hidden.
	 */
	private static boolean isAutoShouldShow;//自动搜索联想item是否显示?
	/**
	 * Latest text passed to autoSearchNet; responses for any other input are dropped.
	 */
	private String oldAutoString; 		//当前自动搜索联想字符串	
	
	private MyProgressDialog pd;
	/**
	 * List backing the result adapter; replaced by the first page and grown by addList for later
	 * pages.
	 */
	private ArrayList<BookBean> templist;
	private String mSearchKeyWords;
	private ImageView clean;
	private String voiceresult;
	private ImageView scebook_iv_voice;
	private ListView lv_keyword;
	private Dialog alert;
	/**
	 * History loaded from SharedUtil for Userid; when non-empty, a clear-history sentinel is
	 * appended as its last row.
	 */
	private ArrayList<String> keywordlist;
	private String Userid;
	private KeyWordListAdapter keyWordListAdapter;
	private ZenlaViaDownloadDialog alert2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_sc);
		mContext=this;
		pd = new MyProgressDialog(mContext);
		// A missing id becomes "", so every later SharedUtil call receives a non-null key.
		Userid=SharedUtil.getFriendId(mContext);
		if(Userid==null){
			Userid="";
		}
		
		isAutoShouldShow = true;
		initView();
	}	
	
	/**
	 * Several listeners use views that are looked up further down, such as autoListView,
	 * lv_keyword and scebook_iv_voice. This works only because those callbacks fire after initView
	 * returns.
	 */
	private void initView() {
		mBtnSearch =  (ImageView) findViewById(R.id.search_img_search);
		clean = (ImageView) findViewById(R.id.search_img_delete);
		clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSearchContent.setText("");
			}
		});
		mBtnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isHideInput = true;
				isSearching = true;
				autoListView.setVisibility(View.INVISIBLE);
				// Spaces are stripped before searching, so "a b" is sent as "ab".
				mSearchKeyWords = mSearchContent.getText().toString().replace(" ", "");			
				// On the first search mOldKeyWords is null, so the result is false and the keyword
				// is stored.
				mAddCache=isSameKeyWords();
				if(!mAddCache) {
					mOldKeyWords=mSearchKeyWords;
				} 
				// An empty box is checked before a pending search, so an empty query never reaches
				// search().
				if(TextUtils.isEmpty(mSearchKeyWords)) {
					DialogUtil.showToast(mContext, "请输入关键字！！");
					Logger.i("ShowView", "点击搜索");
				} else if(isSearch) {
					DialogUtil.showToast(mContext, "正在搜索中...");
				} else {
					// Suggestions are suppressed before the request so a suggestion response
					// arriving during the search keeps its list hidden.
					isAutoShouldShow = false;
					search();
				}
			}
		});
		
		mBtnBack = (TextView) findViewById(R.id.search_top_right);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.hideSoftKeyboard(mContext, mSearchContent);
				finish();
			}
		});
		
		
		mSearchContent = (EditText) findViewById(R.id.search_edt_search);
		mSearchContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isAutoShouldShow = true;
				isHideInput = false;
				isSearching = false;
			}
		});
		mSearchContent.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or the search key on key-down reuses the button's path. Returning false
				// lets the EditText still receive the event.
				if(event.getAction() == KeyEvent.ACTION_DOWN 
						&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                	mBtnSearch.performClick();
                	isHideInput = true;
                	// Clears isAutoShouldShow again 50 ms later, because the click handler clears
                	// it only when a search actually starts.
                	new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {								
							isAutoShouldShow = false;
						}
					}, 50);
                }
				return false;
			}
		});
		mSearchContent.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {	}
			@Override
			public void afterTextChanged(Editable s){
				if(s.toString().length()>0){
					isEmptyFlag = false;
				}else{
					isEmptyFlag = true;
				}
				// Decides which overlay to show. It runs after the text change, so it sees flags
				// set by the handler that changed the text.
				Runnable runnable = new Runnable() { 
					@Override
					public void run() {
						// History is reloaded each time so deletions made elsewhere are reflected.
						keywordlist=SharedUtil.getKeyWordList(mContext, Userid);
						if (mSearchContent.getText().toString() == "" || isEmptyFlag) {
							autoListView.removeAllViewsInLayout();
							autoListView.setVisibility(View.INVISIBLE);
							if(keywordlist.size()>0){
								lv_keyword.removeAllViewsInLayout();
								lv_keyword.setVisibility(View.VISIBLE);
								keywordlist.add("清空搜索记录");
								keyWordListAdapter = new KeyWordListAdapter(mContext,keywordlist);
								lv_keyword.setAdapter(keyWordListAdapter);
							}else{
								lv_keyword.removeAllViewsInLayout();
								lv_keyword.setVisibility(View.INVISIBLE);
							}
						} else {
							String tempString = mSearchContent.getText().toString();
							// isHideInput is true after a search was issued, so text set by search
							// paths hides suggestions instead of requesting new ones.
							if (isHideInput) {
								autoListView.setVisibility(View.INVISIBLE);
							} else {
								// Recorded before the request so autoSearchNet can ignore
								// responses for earlier text.
								oldAutoString = tempString;
								autoSearchNet(tempString);
							}
						}
					}
				};
				lv_keyword.post(runnable);
				autoListView.post(runnable);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon and the voice icon swap places, with exactly one visible
				// depending on whether the box has text.
				if(s.length()>0){
					clean.setVisibility(View.VISIBLE);
					scebook_iv_voice.setVisibility(View.INVISIBLE);;
				}else{
					clean.setVisibility(View.INVISIBLE);
					scebook_iv_voice.setVisibility(View.VISIBLE);
				}
				
			}
		});
		autoListView = (ListView) findViewById(R.id.auto_listview);
		lv_keyword = (ListView) findViewById(R.id.lv_keyword);
		lv_keyword.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String str = null;
				// Positions outside keywordlist leave str null and the click does nothing.
				if(position<keywordlist.size()){
					str = keywordlist.get(position);
				} 
				if(str != null) {
					// The sentinel row opens a confirm dialog; a second tap while it is showing
					// returns early so only one dialog exists.
					if(str.equals("清空搜索记录")){
						if(alert!=null&&alert.isShowing()) {
							Logger.i("搜索测试 : ", "已经存在哪.");
							return;
						}
						alert=  DialogUtil.showAlert(mContext,"温馨提示","是否清空搜索记录?","清空",
												"取消",new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Every branch deletes all keywords stored for
														// Userid and hides the history list.
														alert.dismiss();
														if(Userid!=null){
															if(!Userid.equals("")){
																SharedUtil.deleteAllKeyword(mContext,Userid);
																lv_keyword.setVisibility(View.INVISIBLE);
															}else{
																SharedUtil.deleteAllKeyword(mContext,Userid);
																lv_keyword.setVisibility(View.INVISIBLE);
															}
														}else{
															SharedUtil.deleteAllKeyword(mContext,Userid);
															lv_keyword.setVisibility(View.INVISIBLE);
														}
													}
												},  new OnClickListener() {																				
													@Override
													public void onClick(View v) {
														alert.dismiss();	
													}
												});
					}else{
						// Both setText calls post text-change runnables that run after this
						// handler, when isHideInput is already true, so they hide suggestions
						// instead of fetching them.
						mSearchContent.setText(str);
						mBtnSearch.performClick();
						isHideInput = true;
						mSearchContent.setText(str);
						lv_keyword.setVisibility(View.INVISIBLE);
						autoListView.setVisibility(View.INVISIBLE);
					}								
					ToolsUtil.hideSoftKeyboard(mContext, mSearchContent);
				}		
			}
		});
		scebook_iv_voice = (ImageView) findViewById(R.id.search_img_voice); 
		scebook_iv_voice.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An empty installed-version record for the voice plugin package opens a download
				// dialog. Clicking its install-complete view re-clicks this button to launch the
				// plugin.
				String installapk="com.baidu.android.voicedemo";
				String installapkver = SharedUtil.getinstall(mContext,installapk);
				if(installapkver.equals("")){
					alert2 =new ZenlaViaDownloadDialog(mContext,R.style.DataDialog,"书苑电子书语音识别插件",installapk,new InstallCompleteListener(){
						@Override
						public void onClick(View view) {
							if(view==ZenlaViaDownloadDialog.tv_install_complete){
								scebook_iv_voice.performClick();
							}
						}});
					alert2.show();	
				}else{
					SharedUtil.getupdate(mContext,installapk).equals("0");
					// Starts the plugin activity with request code 1; its spoken text comes back
					// through onActivityResult.
					Intent i = new Intent();
			        i.setClassName(mContext, "com.baidu.android.voicedemo.ApiDemoActivity");
			        i.putExtra("LEFT_TITLE", "搜索");
			        mContext.startActivityForResult(i, 1);
				}
			}
		});
		topRelativeLayout=(RelativeLayout)findViewById(R.id.rl_friends_search);
		topRelativeLayout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Tapping the top bar suppresses suggestions until the search box is clicked
				// again.
				isAutoShouldShow = false;
			}
		});
		// The footer holds the loading spinner and is added before setAdapter further down, which
		// older ListView versions require.
		mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		mListViewSearchResult = (ListView) findViewById(R.id.scebook_lv_search_result);
		mListViewSearchResult.addFooterView(mListViewFooter);
		mListViewSearchResult.setOnScrollListener(new OnScrollListener() {
			// tempItem keeps the previous lastItem, so a new page is requested only when the
			// visible end has moved forward.
			int tempItem = 0;
			@Override
			public  void onScrollStateChanged(AbsListView arg0, int arg1) {
					// While scrolling the adapter is told to hold back; on idle it is notified so
					// the visible rows refresh.
					if(arg1 == SCROLL_STATE_IDLE){
						Logger.d("", "停止滚动，加载图片");
						adapter.setScrollState(false);
						adapter.notifyDataSetChanged();
					}else{
						adapter.setScrollState(true);
					}
				}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				int lastItem = firstVisibleItem + visibleItemCount;
				// The wrapped adapter's count includes the footer. With 20 books the count is 21,
				// so lastItem reaches 21 only when the footer is visible.
				if(!isLoading&&lastItem>0&&lastItem-tempItem>0&&lastItem == mListViewSearchResult.getAdapter().getCount()) {				
					updateList();
				}
				tempItem = lastItem;
			}
		});
		mListViewSearchResult.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// position indexes templist directly; a click on the footer is past its end
					// and lands in the catch, doing nothing.
					BookBean bean =templist.get(position);
					// Package type 9 opens the detail screen with a converted TikuBean; any other
					// type opens the book info screen by id.
					if(bean.getPackageType()==9){
						Intent intent=new Intent(mContext, TKDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("tbean", getTkBean(bean));
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						intent.putExtra("LEFT_TITLE", "搜索");
						mContext.startActivity(intent);
					}else{
						Intent intent=new Intent(mContext, BookInfoActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", "搜索");
						intent.putExtra("LEFT_TITLE", "搜索");
						mContext.startActivity(intent);				
					}
				}catch(Exception e){
					
				}
						
			}
			
		});
		// The adapter starts on an empty list; search() later swaps in the response list via
		// setList.
		templist = new ArrayList<BookBean>();
		adapter = new BookAdapter(mContext,templist, 3);
		mListViewSearchResult.setAdapter(adapter);
	
		// History is shown at startup using the same sentinel convention as the text-change
		// runnable.
		keywordlist=SharedUtil.getKeyWordList(mContext, Userid);
		if(keywordlist.size()>0){
			keywordlist.add("清空搜索记录");
			lv_keyword.setVisibility(View.VISIBLE);
		    keyWordListAdapter = new KeyWordListAdapter(mContext,keywordlist);
			lv_keyword.setAdapter(keyWordListAdapter);
		}else{
			lv_keyword.setVisibility(View.INVISIBLE);
		}
		mSearchContent.requestFocus();
	}
	
	/**
	 * mSearchKeyWords must be set first; the click handler assigns it just before calling this.
	 */
	private  boolean isSameKeyWords() {		
		return (mSearchKeyWords.equals(mOldKeyWords));
	}

	/**
	 * Shows the progress dialog, resets paging and requests page 0 for mSearchKeyWords. user_key
	 * is added only when SharedUtil returns a non-empty value.
	 */
	private void search() {
		if(null != pd && !pd.isShowing()) {
			// pd is replaced by the instance returned from show, and later dismiss calls use that
			// instance.
			pd = pd.show(mContext, "正在搜索，请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}		
		isSearch=true;
		isLoading=true;
		pageIndex=0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword",mSearchKeyWords);
		params.put("order", "4");
		params.put("PageSize", String.valueOf(LOAD_ITEM_COUNT));
		params.put("itemstart", String.valueOf(pageIndex));
		if(SharedUtil.getUserKey(mContext)!=null&&!SharedUtil.getUserKey(mContext).equals("")){
			params.put("user_key",SharedUtil.getUserKey(mContext));
		}
		SCApplication.mQueue.add(new PostResquest(params, 1, "http://app.ebook.example/App/AppEbookQuery.ashx?", 
			new Response.Listener<String>(){
				@Override
				public void onResponse(String arg0) {
					String json=NetUtil.JSONTokener(arg0);
					BookBean bookbean=null;
					bookbean = ParserJson.bookListParserWithBookBean(bookbean, json);
					if (bookbean != null) {
						// Books are used only when getRun_number() is 1; any other value just ends
						// the request.
						if (bookbean.getRun_number() == 1) {
							list = bookbean.getBooks();
							tempSearchBook=bookbean;
							if (list != null&&list.size()>0) {
								// Scrolls to the top, then makes the response list the adapter's
								// backing list.
								mListViewSearchResult.setSelection(0);
								templist.clear();
								templist=list;
								adapter.setList(templist);
								adapter.notifyDataSetChanged();
								pageIndex++;
								ToolsUtil.hideSoftKeyboard(mContext,mSearchContent);
								String str=mSearchContent.getText().toString();
								// History stores the box text as typed, not the space-stripped
								// keyword.
								SharedUtil.savaSearchKey(mContext, Userid, str);
								
								autoListView.removeAllViewsInLayout();
								autoListView.setVisibility(View.INVISIBLE);
								lv_keyword.setVisibility(View.INVISIBLE);
							}else{
								// An empty result keeps the previous results on screen and only
								// shows a toast.
								DialogUtil.showToast(mContext, "暂无与 "+mSearchKeyWords+" 相关的图书!");
							}
						} 
					}
					if(null!=pd&&pd.isShowing()){
						pd.dismiss();
					}			
					isSearch=false;
				// isLoading is cleared after 1000 ms, so onScroll cannot start updateList during
				// the second after the new data arrives.
				mListViewSearchResult.postDelayed(new Runnable(){
						@Override
						public void run() {
						isLoading=false;

						}}, 1000);
				}
			},
			new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if(null!=pd&&pd.isShowing()){
						pd.dismiss();
					}
					PostResquest.showError(mContext);
					isSearch=false;
			
					// The error path also clears isSearch at once and isLoading after 1000 ms, so
					// the user can search again.
					mListViewSearchResult.postDelayed(new Runnable(){
						@Override
						public void run() {
						isLoading=false;
						}}, 1000);
				}
			}));
	}
	
	/**
	 * isLoading is set first so further scroll events do not start a second page request.
	 */
	private void updateList() {
		isLoading=true;
		ll_loading.setVisibility(View.VISIBLE);
		iv_reflsh.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		// End detection: with a server count of 45, pages of 20, 20 and 5 give 45 rows, so the
		// next call only shows the toast and scrolls back.
		if(tempSearchBook.getCount()==templist.size()){
			DialogUtil.showToast(mContext, "已经到底了");
			mListViewSearchResult.postDelayed(new Runnable(){
                @Override
                public void run() {
                    isLoading=false;
                	ll_loading.setVisibility(View.GONE);
    				iv_reflsh.setVisibility(View.VISIBLE);
    				tv_loading.setVisibility(View.VISIBLE);
    				View lastChild = mListViewFooter;
    				// goback is the footer's bottom minus the list's bottom minus 60 dp minus 1.
    				// At density 2 with both bottoms at 1000 px, that is -121, scrolling up 121 px
    				// to hide the footer.
    				int goback=lastChild.getBottom() -mListViewSearchResult.getBottom() - DensityUtil.dip2px(mContext, 60)-1;
    				mListViewSearchResult.smoothScrollBy(goback,500);
    				Logger.d("", goback+"");	
                }
            },200);
		}else{
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword",mSearchKeyWords);
		params.put("order", "4");
		params.put("PageSize", String.valueOf(LOAD_ITEM_COUNT));
		params.put("itemstart", String.valueOf(pageIndex));
		if(SharedUtil.getUserKey(mContext)!=null&&!SharedUtil.getUserKey(mContext).equals("")){
			params.put("user_key",SharedUtil.getUserKey(mContext));
		}
		SCApplication.mQueue.add(new PostResquest(params, 1,"http://app.ebook.example/App/AppEbookQuery.ashx?", 
		new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				String json=NetUtil.JSONTokener(arg0);
				BookBean bookbean = null;
				bookbean = ParserJson.bookListParserWithBookBean(bookbean, json);
				if (bookbean != null) {
					if (bookbean.getRun_number() == 1) {
						list = bookbean.getBooks();		
						if (list != null&&list.size()>0) {
							// New books are appended to the existing templist in place, and
							// pageIndex advances only for a non-empty page.
							templist=addList(templist,list);
							adapter.setList(templist);
							adapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							DialogUtil.showToast(mContext,  "已经到底了");
						}
					} 
				}
				if(null!=pd&&pd.isShowing()){
					pd.dismiss();
				}
				// After 200 ms the footer's loading row is hidden and isLoading is cleared.
				mListViewSearchResult.postDelayed(new Runnable(){
	                @Override
	                public void run() {
	                    isLoading=false;
	                	ll_loading.setVisibility(View.GONE);
	    				iv_reflsh.setVisibility(View.VISIBLE);
	    				tv_loading.setVisibility(View.VISIBLE);
	    				// list is the page just received; the list scrolls back only when that
	    				// page was empty.
	    				if(list==null||list.size()==0){
	    				View lastChild = mListViewFooter;
	    				int goback=lastChild.getBottom() -mListViewSearchResult.getBottom() - DensityUtil.dip2px(mContext, 60)-1;
	    				mListViewSearchResult.smoothScrollBy(goback,500);
	    				}
	                }
	            },200);

			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(null!=pd&&pd.isShowing()){
					pd.dismiss();
				}
				PostResquest.showError(mContext);
				// On failure the footer is reset and the list always scrolls back, while pageIndex
				// stays the same so the next scroll retries that page.
				mListViewSearchResult.postDelayed(new Runnable(){
	                @Override
	                public void run() {
	                    isLoading=false;
	                	ll_loading.setVisibility(View.GONE);
	    				iv_reflsh.setVisibility(View.VISIBLE);
	    				tv_loading.setVisibility(View.VISIBLE);
	    				View lastChild = mListViewFooter;
	    				int goback=lastChild.getBottom() -mListViewSearchResult.getBottom() - DensityUtil.dip2px(mContext, 60)-1;
	    				mListViewSearchResult.smoothScrollBy(goback,500);
	                }
	            },200);
			}
		}));
	}}

	/**
	 * Appends every element of the second argument to the first and returns the first. The
	 * parameter names shadow the fields: list is the accumulated list, templist the new page.
	 */
	protected ArrayList<BookBean> addList(ArrayList<BookBean> list, ArrayList<BookBean> templist) {
		for (int i = 0; i < templist.size(); i++) {
			list.add(templist.get(i));
		}
	       return list;
	}
	 /**
	  * Requests up to AUTO_COMPLETE_ITEM titles for searchInput and turns the response into a list
	  * of distinct titles. It then installs a fresh AutoCompleteAdapter and click listener on
	  * autoListView.
	  */
	 private void autoSearchNet(final String searchInput){
		newList = new ArrayList<String>();
		if(autoSearchBean != null) {
			// The previous response bean is released with clean() before the new request, so the
			// parser below receives null.
			autoSearchBean.clean();
			autoSearchBean = null;
		}
		autoSearchResult = new ArrayList<BookBean>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("order", "4");
		params.put("keyword",searchInput);
		params.put("itemstart", "0");
		params.put("PageSize", ""+AUTO_COMPLETE_ITEM);		
		PostResquest.LogURL("","http://app.ebook.example/App/AppEbookQuery.ashx?", params, "自动搜索");
		SCApplication.mQueue.add(new PostResquest(params, 1,"http://app.ebook.example/App/AppEbookQuery.ashx?", 
		new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try{
					// Only the response for the latest typed text, oldAutoString, is used; earlier
					// in-flight responses are discarded.
					if(!searchInput.equals(oldAutoString))
						return;
					String json=NetUtil.JSONTokener(arg0);
					autoSearchBean=ParserJson.bookListParserWithBookBean(autoSearchBean, json);
					if(autoSearchBean != null && autoSearchBean.getBooks() != null) {
						if(autoSearchBean.getBooks().size() > 0){
							if(autoSearchBean.getRun_number() == 1){
								autoSearchResult = autoSearchBean.getBooks();
								if(autoSearchResult.size() > 0 ){
									newList = new ArrayList<String>();
									// Takes at most the first AUTO_COMPLETE_ITEM titles, the
									// smaller of 10 and the response size.
									for (int i = 0; i < (autoSearchResult.size() > AUTO_COMPLETE_ITEM ? AUTO_COMPLETE_ITEM : autoSearchResult.size() ); i++) {
										BookBean book = autoSearchResult.get(i);
										String bookName = book.getName();
										newList.add(bookName);
									}
									// Removes duplicate titles while keeping first-seen order, so
									// ["A","B","A"] becomes ["A","B"].
									HashSet<String> set = new HashSet<String>();
									ArrayList<String> tempList = new ArrayList<String>(newList);
									newList = new ArrayList<String>();
									Iterator<String> iter = tempList.iterator();
									while (iter.hasNext()) {
										String element = (String) iter.next();
										if (set.add(element)){
											newList.add(element);
										}
									}
									// Visibility is set on a later pass of the main loop. An empty
									// box always hides the list, and it is shown only while no
									// search is in progress and suggestions are allowed.
									new Handler().post(new Runnable(){
											@Override
											public void run() {
												if(isEmptyFlag) {
													autoListView.setVisibility(View.INVISIBLE);
												} else if(!isSearching && isAutoShouldShow){
													autoListView.setVisibility(View.VISIBLE);
												}
											}
										});
									autoCompleteAdapter = new AutoCompleteAdapter(mContext,newList,searchInput);
									autoListView.setAdapter(autoCompleteAdapter);
									autoListView.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
											try{
												if(autoSearchResult == null 
														||autoSearchResult.size() <= 0) 
													return;
												String name = (String) parent.getItemAtPosition(position);
												BookBean b = null;
												// Maps the clicked title back to the first book with
												// that name, so duplicate titles all open that book.
												for(BookBean item : autoSearchResult) {
													if(TextUtils.equals(item.getName(), name)) {
														b = item;
														break;
													}
												}
												if(newList.size() == 0)
													return;
												if(b.getPackageType()==9){
													Intent intent=new Intent(mContext, TKDetailActivity.class);
													Bundle bundle=new Bundle();
													bundle.putSerializable("tbean", getTkBean(b));
													intent.putExtras(bundle);
													intent.putExtra("isFree", false);
													intent.putExtra("LEFT_TITLE", "搜索");
													mContext.startActivity(intent);
												}else{
													Intent intent=new Intent(mContext, BookInfoActivity.class);
													intent.putExtra("id", b.getId());
													intent.putExtra("name", "搜索");
													intent.putExtra("LEFT_TITLE", "搜索");
													mContext.startActivity(intent);				
												}
											}catch(Exception e){
												e.printStackTrace();
											}				
											ToolsUtil.hideSoftKeyboard(mContext,mSearchContent);
										}
									});
								} else{
									autoListView.setVisibility(View.INVISIBLE);
								}
							} else {
								autoListView.setVisibility(View.INVISIBLE);
							}
						} else {
							autoListView.setVisibility(View.INVISIBLE);
						}
					} else {
						autoListView.setVisibility(View.INVISIBLE);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Request failures are only logged; the suggestion list keeps its previous state.
				if(arg0!=null&&arg0.getMessage()!=null){
					Logger.e("SearchFragment", arg0.getMessage());
				}
				
			}
		}));
	}
	 /**
	  * Copies display fields into a TikuBean for package type 9, converting price and size to
	  * strings by concatenation; any other type returns null.
	  */
	 public TikuBean getTkBean(BookBean bean){
		 TikuBean tk=new TikuBean();
			if(bean.getPackageType()==9){
				tk.setDate(bean.getDate());
				tk.setDownum(bean.getDownum());
				tk.setId(bean.getId());
				tk.setName(bean.getName());
				tk.setPic(bean.getPic());
				tk.setPrice(bean.getPrice()+"");
				tk.setSize(bean.getSize()+"");
				tk.setUser(bean.getUser());
			}else{
				tk=null;
			}	
		 return tk;
	 }
	 /**
	  * Any returned intent whose extras carry a non-empty "searchstr" starts a search, whatever
	  * the request or result code.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			
			String searchStr=null;
			if(data!=null&&data.getExtras()!=null){
				 searchStr = data.getExtras().getString("searchstr");
			}
			if (searchStr!=null&&!searchStr.equals("")) {			

				voiceresult = searchStr;
				// Posted so the text is set and the search clicked on the main loop. isHideInput
				// is then true before the text-change runnable runs, so no suggestion request
				// starts.
				mSearchContent.post(new Runnable() {
						@Override
						public void run() {	
							mSearchContent.setText(voiceresult);
							mBtnSearch.performClick();
							isHideInput = true;
						}
						
					});				
			} 
			super.onActivityResult(requestCode, resultCode, data);
		}


	@Override
	public void onClick(View arg0) {
		
	}
	

		/**
		 * Shows history keywords with a delete icon per row; the last row is the clear-history
		 * sentinel, styled differently and without the icon.
		 */
		public class KeyWordListAdapter extends BaseAdapter{
			private Context mContext2;
			private LayoutInflater inflater;
			private ArrayList<String> mlist;
			public KeyWordListAdapter(Context context,ArrayList<String> mlist){
				mContext2 = context;
				this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.mlist = mlist;
			}
			@Override
			public int getCount() {
				// A null list counts as empty rather than failing.
				return mlist == null ? 0 : mlist.size();
			}

			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			    // Null observers are ignored instead of being passed to the superclass.
			    if (observer != null) {
			        super.unregisterDataSetObserver(observer);
			    }
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {		
				ViewHolder holder = null;
				// Rows are recycled: a new row is inflated and tagged with its holder only when
				// convertView is null.
				if(convertView == null) {
					holder = new ViewHolder();
				    convertView = inflater.inflate(R.layout.keyword_info, null);
					holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
					holder.iv_delete_keyword=(ImageView)convertView.findViewById(R.id.iv_delete_keyword);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String keyword = mlist.get(position);			
				if(keyword != null) {
					holder.tv_keyword.setText(keyword);
				}
				// Layout params and colors are reset on every bind, because a recycled row may
				// last have shown the sentinel.
				if(position == mlist.size()-1) {
					holder.tv_keyword.setTextColor(Color.BLUE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
					params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
					holder.tv_keyword.setLayoutParams(params);
					holder.iv_delete_keyword.setVisibility(View.GONE);
				}else{
					holder.tv_keyword.setTextColor(Color.BLACK);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
					holder.tv_keyword.setLayoutParams(params);
					holder.iv_delete_keyword.setVisibility(View.VISIBLE);
				}
				final ViewHolder holder1=holder;
				holder.iv_delete_keyword.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Deletes the keyword shown in this row, then reloads the history and
						// installs a new adapter, hiding the list once no keywords remain.
						SharedUtil.delete(mContext2,holder1.tv_keyword.getText().toString(),Userid);
                    	keywordlist=SharedUtil.getKeyWordList(mContext2, Userid);
                    	if(keywordlist.size()>0){
                    		keywordlist.add("清空搜索记录");
                    		lv_keyword.setVisibility(View.VISIBLE);
                    	    keyWordListAdapter = new KeyWordListAdapter(mContext2,keywordlist);
                    		lv_keyword.setAdapter(keyWordListAdapter);
                    	}else{
                    		lv_keyword.setVisibility(View.INVISIBLE);
                    	}
							
					}});        

				return convertView;
			}
			public class ViewHolder {
				public TextView tv_keyword;
				public ImageView iv_delete_keyword;
			}
			
		}	
	    /**
	     * Shows suggested titles with the first occurrence of the typed keyword highlighted in red
	     * and the rest in gray.
	     */
	    public class AutoCompleteAdapter extends BaseAdapter{
			private Context mContext;
			private LayoutInflater inflater;
			private ArrayList<String> tempList;
			private String keyword; 			// 搜索时的关键字
			public AutoCompleteAdapter(Context context, ArrayList<String> autoCompleteList,String searchInput) {
				mContext = context;
				this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tempList = autoCompleteList;
				keyword = searchInput;
			}

			@Override
			public int getCount() {
				return tempList == null ? 0 : tempList.size();
			}
			@Override
			public Object getItem(int position) {
				return tempList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null) {
					holder = new ViewHolder();
				    convertView = inflater.inflate(R.layout.auto_complete_info, null);
					holder.auto_keyword = (TextView) convertView.findViewById(R.id.auto_keyword);
					convertView.setTag(holder);
				} else {
					holder = new ViewHolder();
					holder = (ViewHolder) convertView.getTag();
				}
				String tempString = tempList.get(position);	
				String str1 = null;
				String str2 = null;
				String str3 = null;
				if(tempString != null) {
					// Example: keyword "av" in "Java" gives index 1, split into "J", "av" and "a".
					// Each part is HTML-escaped before Html.fromHtml, so characters like < or &
					// show literally.
					int index = tempString.indexOf(keyword);
					if(index >= 0 && index < tempString.length()) {
						str1 = tempString.substring(0, index);
						str2 = tempString.substring(index,index + keyword.length());
						str3 = tempString.substring(index + keyword.length(),tempString.length());
						holder.auto_keyword.setText(Html.fromHtml("<font color=#333333>"+TextUtils.htmlEncode(str1)+"</font>"+"<font color=#cc0000>"+TextUtils.htmlEncode(str2)+"</font><font color=#333333>"+TextUtils.htmlEncode(str3)+"</font>"));
					} else {
						holder.auto_keyword.setText(Html.fromHtml("<font color=#333333>"+TextUtils.htmlEncode(tempString)+"</font>"));
					}				
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
					holder.auto_keyword.setLayoutParams(params);
				} else {
					ViewHolder holder1 = new ViewHolder();
					convertView.setTag(holder1);
				}
				return convertView;
			}
			public class ViewHolder {
				public TextView auto_keyword;
			}	
		}
}
