/*
 * Runs a keyword book search inside a layout and pages the results into a pull-to-refresh list.
 * The search button starts a new query, and pulling the list fetches the next page of the same
 * query through search(). search() queues a task that requests one page, parses it into
 * mSearchBean and posts list updates to the main thread. The task and the UI handlers share the
 * result fields and the isSearch flag. Tapping a row opens a question-bank or book detail fragment
 * through the FragmentManager passed to the first constructor.
 */
package com.alrovia.myview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sc.tk2.bean.TikuBean;
import com.alrovia.BookInfoFragment;
import com.alrovia.MainType1Fragment;
import com.alrovia.R;
import com.alrovia.adapter.SearchAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.TkDetailFragment;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.SearchBar;

import java.util.ArrayList;

public class SearchView extends RelativeLayout {
	
	/**
	 * Page size sent with every request; the offset of the next page comes from how many results
	 * are already held.
	 */
	protected static final int LOAD_ITEM_COUNT = 30;
	private ImageButton mBtnBack;
	private ImageButton mBtnSearch;
	private PullToRefreshListView mListViewSearchResult;
	private SearchAdapter mSearchAdapter;
	private Context mContext;
	private Activity activity;
	/**
	 * Starts empty rather than null, so the equals call in isSameKeyWords always has a receiver;
	 * mOldKeyWords stays null until the first accepted press.
	 */
	private String mSearchKeyWords = "";    //搜索关键字
	private ArrayList<BookBean> mListSerachResult;  //接收解析出来的图书结果
	

	private String mOldKeyWords;  
	private BookBean mSearchBean;
	/**
	 * True when the last press repeated the previous keywords; search() then uses tempSearchBook
	 * as the parse base if mSearchBean has been cleared.
	 */
	private boolean mAddCache;
	/**
	 * Last bean whose request came back with run number 1; cleanOldSearchResult leaves it in
	 * place.
	 */
	private BookBean tempSearchBook;
	protected android.app.Dialog pd;
	private MainType1Fragment mainType1Fragment;
	private SearchBar mSearchContent;
	private  FragmentManager fm;
	private Handler mHandler = new Handler();
	/**
	 * Set while a request is queued or running; the search button ignores new keywords until the
	 * task or the fully-loaded branch clears it.
	 */
	private boolean isSearch;
	
	/**
	 * Only this constructor supplies the dialog and fragment manager that search(), the pull
	 * listener and the item click need.
	 */
	public SearchView(Context context,android.app.Dialog pd,FragmentManager fm) {
		super(context);
		this.pd = pd;
		this.fm = fm;
		init();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.mContext = getContext();
		// The cast requires the view to be created with an Activity context.
		this.activity = (Activity) mContext;
		inflate(mContext, R.layout.layout_scebook_search, this);
		View topView = findViewById(R.id.scebook_titlebar_search);
		mSearchContent = (SearchBar) topView.findViewById(R.id.scebook_et_content);
		mSearchContent.requestFocus();
		mBtnSearch = (ImageButton) topView.findViewById(R.id.scebook_ib_search);
		mBtnBack = (ImageButton) topView.findViewById(R.id.scebook_ib_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		mBtnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		   		// A repeated press with unchanged text does nothing at all. Otherwise the press is
		   		// refused while a search runs, then old data is dropped and the text is recorded
		   		// before the empty check.
		   		mSearchKeyWords = mSearchContent.getText(); 
		   		mAddCache = isSameKeyWords();          
		   		if (!mAddCache) {
					if(isSearch){
						DialogUtil.showToast(activity,"正在搜索中...");
						return;
					}
		   			// Results are discarded before the empty check, so pressing with an empty box
		   			// still clears the data and stores the empty text as the old keywords.
		   			cleanOldSearchResult(); 
		   			mOldKeyWords = mSearchKeyWords;  
		   			if(TextUtils.isEmpty(mSearchKeyWords)) {
						DialogUtil.showToast(activity,"请输入关键字！！");
						return;
					}
					search();     
		   		}
			}
		});
		mListViewSearchResult = (PullToRefreshListView) findViewById(R.id.scebook_lv_search_result);
		mListViewSearchResult.setPullToRefreshEnabled(true);   //可下拉
		mListViewSearchResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Skipped while the progress dialog shows; search() shows it only for the first
				// page of a new query.
				if(!pd.isShowing())search();  //下拉刷新
			}
		});
		mListViewSearchResult.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookBean bean = mListSerachResult.get(position);
				
				FragmentTransaction ft = fm.beginTransaction();
				// Package type 9 opens the question-bank detail built by getTkBean; every other
				// type opens the book page by id.
				if(bean.getPackageType() == 9){//跳转至题库
					TikuBean tk = getTkBean(bean);
					TkDetailFragment bif = new TkDetailFragment(tk, false);
					ft.add(R.id.realtabcontent, bif);
					ft.addToBackStack(null);
					ft.commit();
				}else{//跳转至图书
					BookInfoFragment bif = new BookInfoFragment(bean.getId(),"搜索");	
		    		ft.add(R.id.realtabcontent, bif);
					ft.addToBackStack(null);
					ft.commit();
				}
					
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}
	
	private boolean isSameKeyWords() {
		return mSearchKeyWords.equals(mOldKeyWords);
	}  
	
	/** 清空原来的搜索条件 */
	protected void cleanOldSearchResult() {
		// Each holder is emptied and then nulled so the next search() sees mSearchBean == null,
		// shows the dialog, starts at offset 0 and builds a new adapter.
		if (mSearchBean != null) {
			mSearchBean.clean();
			mSearchBean = null;
		}
		if (mListSerachResult != null) {
			mListSerachResult.clear();
			mListSerachResult = null;
		}

		if(mSearchAdapter != null){
			mSearchAdapter.clean();
			mSearchAdapter = null;
		}
	}
	
	private void search(){                         
		// A request is made only when nothing has loaded yet or the loaded book count differs from
		// the server's total; e.g. 60 of 60 skips the request.
		if (mSearchBean == null || mSearchBean.getBooks().size() != mSearchBean.getCount()) {
			if (mSearchBean == null)
				pd.show();
			isSearch = true;
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void onTaskNumChanged(int taskNum) {
				}
				
				@Override
				public void execute() {
					int postion = 0;
					int count = LOAD_ITEM_COUNT;
					if (mListSerachResult != null) {
						// With 30 results held, the next request starts at 31 and asks for 30
						// more; with none it starts at 0.
						postion = mListSerachResult.size() + 1;          //若已有结果则开始位置从结果的size大小开始+1
					}
					// Runs on the task manager's thread, so the network call stays off the UI
					// thread.
					String json = NetUtil.bookList(mContext, null, mSearchKeyWords, "4", postion + "", count + "", SharedUtil.getUserKey(mContext));    //开始网络请求
					if (mSearchBean == null && mAddCache) {
						mSearchBean = tempSearchBook;
					}
					// The parser receives the current bean along with the response, and its return
					// replaces the field; a null return goes to the error branch.
					mSearchBean = ParserJson.bookListParserWithBookBean(mSearchBean, json);     //json解析
					pd.dismiss();
					if(mSearchBean != null){
						// A run number of 1 is the only outcome treated as success; any other
						// value shows the HTTP error.
						if (mSearchBean.getRun_number() == 1) {
							tempSearchBook = mSearchBean;
							// The bean's list is handed to the adapter on first display; later
							// pages only call notifyDataSetChanged.
							mListSerachResult = mSearchBean.getBooks();
							if(mListSerachResult == null||mListSerachResult.size()==0){
								 DialogUtil.showToast(activity,"暂无与 " + mSearchKeyWords + " 相关的图书!");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mListViewSearchResult.onRefreshComplete();
									}
								});
								isSearch = false;
								return;
							}
							// List views must be updated on the main thread, so adapter work is
							// posted through mHandler.
							mHandler.post(new Runnable() { 
								@Override
								public void run() {
									if (mSearchAdapter == null) {
										mSearchAdapter = new SearchAdapter(mContext, mListSerachResult,mSearchKeyWords);
										ListView listview = mListViewSearchResult.getRefreshableView();
										listview.setAdapter(mSearchAdapter);             //结果列表
									} else {
										mSearchAdapter.notifyDataSetChanged();
									}
									mListViewSearchResult.onRefreshComplete();
								}
							});
							
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mListViewSearchResult.onRefreshComplete();
								}
							});
							DialogUtil.showHttpError(activity);
						}
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mListViewSearchResult.onRefreshComplete();
							}
						});
						DialogUtil.showHttpError(activity);
					}
					isSearch = false;
				}

			});
		}else{
			// All results are already loaded, so the pull ends without a request.
			mListViewSearchResult.onRefreshComplete();
			isSearch = false;
		}
	}
	
	public void setMainType1Fragment(MainType1Fragment fragment){
		mainType1Fragment = fragment;
	}
	
	public MainType1Fragment getMainType1Fragment(){
		return mainType1Fragment;
	}
	
	/**
	 * 获取题库实体类对象
	 * */
	public TikuBean getTkBean(BookBean bean) {
		TikuBean tk = new TikuBean();
		if(bean.getPackageType() == 9){//题库
			tk.setDate(bean.getDate());
			tk.setDownum(bean.getDownum());
			tk.setId(bean.getId());
			tk.setName(bean.getName());
			tk.setPic(bean.getPic());
			tk.setPrice(bean.getPrice()+"");
			tk.setSize(bean.getSize()+"");
			tk.setUser(bean.getUser());
		}else{
			tk = null;
		}
		return tk;
	}

}
