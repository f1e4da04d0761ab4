/*
 * Shows the books of one category in a pull-to-refresh list, loaded from the network one page at a
 * time. updateTabList queues a background task that requests a page, parses it into
 * tabListBookbean and posts the view updates through handler. Pulling down clears the held books
 * and reloads; pulling up asks for the next page. When the reported total equals the number of
 * books held, no request is sent and the refresh indicator is only closed. Tapping a row opens
 * TKDetailActivity for package type 9 and BookInfoActivity for every other type.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alrovia.adapter.BookListAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;

/**
 * The system recreates fragments through the empty constructor; id and name are kept in the
 * arguments, so onCreate takes them back from there.
 */
@SuppressLint("ValidFragment")
public class MainTypeList11Fragment extends BaseFragment {

	private Context mContext;
	private String name;
	private String id;
	private TextView topTitle;
	private TextView tv_null_book;
	private ImageView topLeft;
	private PullToRefreshListView listview;
	private ArrayList<BookBean> mList;
	private BookBean tempList;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the background tasks post
	 * every view change through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Page size: each request asks for this many books, and updateTabList derives the page number
	 * from it.
	 */
	private static final int MAX_ONCE_LOAD_COUNT = 10;
	/**
	 * Holds the parsed response, including the total count used to detect the end of the list; it
	 * stays null until a first parse succeeds.
	 */
	private BookBean tabListBookbean = null;
	private BookListAdapter bookListAdapter = null;

	public MainTypeList11Fragment() {
	}

	/**
	 * The fields set here are overwritten in onCreate with the same argument values.
	 */
	public MainTypeList11Fragment(String id, String name) {
		super();
		this.id = id;
		this.name = name;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("name", name);
		setArguments(args);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null) {
			id = getArguments().getString("id");
			name = getArguments().getString("name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.main_typelist11_layout, container, false);
		// An empty listener makes the root clickable, so taps on blank space are consumed instead
		// of reaching the fragment added beneath it in the same container.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// 标题
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(name);
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		//标记没有相关数据
		tv_null_book = (TextView) view.findViewById(R.id.tv_null_book);
		tv_null_book.setVisibility(View.GONE);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});

		listview = (PullToRefreshListView) view
				.findViewById(R.id.main_type11_view);

		// BOTH enables both gestures handled below: pull-down reloads from the start and pull-up
		// loads the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A reload happens only after a first load has set both tabListBookbean and mList.
				// Clearing the held books makes updateTabList compute page 1 again (0 / 10 + 1).
				if(tabListBookbean!=null){
					if(mList!=null){
						tabListBookbean.getBooks().clear();
						mList.clear();
						if(bookListAdapter!=null){
							bookListAdapter.notifyDataSetChanged();
						}
						updateTabList();
					}
				}
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateTabList();
			}
		});

		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Row positions are shifted by one against mList indices. Any failure, such as
					// a lookup before mList is loaded, is caught and only printed.
					BookBean bean = mList.get(position-1);
					if (bean.getPackageType() == 9) {
						Intent intent = new Intent(mContext, TKDetailActivity.class);
						Bundle bundle = new Bundle();
						// getTkBean copies the book's fields into the bean that TKDetailActivity
						// reads from the extras.
						bundle.putSerializable("tbean", getTkBean(bean));
						intent.putExtras(bundle);
						intent.putExtra("isFree", false);
						startActivity(intent);
					}else {
						Intent intent = new Intent(mContext,
								BookInfoActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", name);
						startActivity(intent);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		initData();
		return view;
	}
	

	private void updateTabList() {
		// End-of-list test. For example, a count of 23 with 23 books held shows the toast and
		// sends no request.
		if (tabListBookbean != null
				&& tabListBookbean.getBooks() != null
				&& tabListBookbean.getCount() == tabListBookbean.getBooks().size()) {
			DialogUtil.showToast(getActivity(), "已经到底了！");
			// No request is made here; the task only posts onRefreshComplete to the handler so the
			// pull indicator collapses.
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}
				@Override
				public void execute() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listview.onRefreshComplete();
						}

					});
				}
			});
		} else {
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
					try {
						int postion = 0;
						if(mList!=null){
							// Page number from the books already held, using integer division: 0
							// books gives 1, 10 gives 2, 25 gives 3. While mList is still null,
							// the request uses page 0.
							postion = mList.size() / MAX_ONCE_LOAD_COUNT + 1;
						}
						int count = MAX_ONCE_LOAD_COUNT;
						if(tabListBookbean!=null){
							if(tabListBookbean.getCount()-postion>MAX_ONCE_LOAD_COUNT){
								
							}
						}
						String json = NetUtil.bookList(mContext, id, null, "0", postion + "", count
								+ "", SharedUtil.getUserKey(mContext));
						// If an earlier parse left tabListBookbean null, the last bean that was
						// shown (tempList) is passed to the parser instead.
						if (tabListBookbean == null) {
							tabListBookbean = tempList;
						}
						//解析json
						tabListBookbean = ParserJson.bookListParserWithBookBean(
								tabListBookbean, json);
						//1 可用
						if (tabListBookbean != null
								&& tabListBookbean.getRun_number() == 1) {
							// An empty category triggers a second request with no category id and
							// type "3". Its result replaces tabListBookbean, and the no-data label
							// is made visible.
							if(tabListBookbean.getCount()==0){
								json = NetUtil.bookList(mContext, null, null, "3", postion + "", count
										+ "", SharedUtil.getUserKey(mContext));
								tabListBookbean = ParserJson.bookListParserWithBookBean(tabListBookbean, json);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										tv_null_book.setVisibility(View.VISIBLE);
									}
								});
							}
							// Runs through the handler. mList is re-pointed at the parsed bean's
							// book list. The adapter is created on the first non-empty result and
							// only notified afterwards. The indicator is closed on every path that
							// does not throw.
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										tempList = tabListBookbean;
										mList = tabListBookbean.getBooks();
										if (mList!=null  && mList.size()>0) {
											if (bookListAdapter == null) {
												bookListAdapter = new BookListAdapter(mContext,mList);
												listview.setAdapter(bookListAdapter);
											}else {
												bookListAdapter.notifyDataSetChanged();
											}
										}else {
											DialogUtil.showToast(getActivity(), "该分类下暂无图书");
										}
										listview.onRefreshComplete();
									} catch (Exception e) {
										e.printStackTrace();
										refreshFailed();
									}
								}
							});
						} else {
							// Reached when the parse returns null or run_number is anything other
							// than 1.
							refreshFailed();
						}
					} catch (Exception e) {
						Logger.e(TAG, e.toString());
						refreshFailed();
					}
				}
			});
		}
	}

	/**
	 * 请求或解析失败：提示连接失败，并收起刷新
	 */
	private void refreshFailed() {
		DialogUtil.showHttpError(getActivity());
		// Called both from the worker task and from handler runnables; only the indicator collapse
		// is posted to the handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				listview.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * Returns null for any package type other than 9, which is why the item click checks the type
	 * before calling it. Price and size are turned into strings by concatenation.
	 */
	public TikuBean getTkBean(BookBean bean){
		TikuBean tk = new TikuBean();
		if (bean.getPackageType()==9) {
			tk.setDate(bean.getDate());
			tk.setDownum(bean.getDownum());
			tk.setId(bean.getId());
			tk.setName(bean.getName());
			tk.setPic(bean.getPic());
			tk.setPrice(bean.getPrice()+"");
			tk.setSize(bean.getSize()+"");
			tk.setUser(bean.getUser());
		}else {
			tk = null;
		}
		return tk;
	}

	private void initData() {
		// Skips the request when books are already held from an earlier load.
		if (mList == null || mList.size() == 0) {
			updateTabList();
		}
	}
}
