/*
 * Shows one category of books chosen by the type string: for "1" to "3" a pull-to-refresh list
 * with a matching title, and for "4" a SearchView and nothing else. updateTabList queues a
 * background task that fetches a page of up to 30 books and parses it into tabList3Bookbean. It
 * then posts the result through mHandler, where mList is pointed at that bean's book list and
 * handed to the adapter. Pulling down empties the shared list and refetches, while pulling up
 * fetches the next page. Tapping a row opens a question-bank detail or a book detail fragment on
 * the back stack.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sc.tk2.bean.TikuBean;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.myview.SearchView;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.TkDetailFragment;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private ImageView img;
	private String type;
	private BookBean tabList3Bookbean = null;// 这个是你请求回来的在获取更多的bookBean
	/**
	 * Null after a pull-down; otherwise it holds the last bean whose run number was 1, restored in
	 * execute whenever tabList3Bookbean is null.
	 */
	private BookBean tempTabList3Bookbean = null;// 这个是一开始请求过来的bookBean
	private PullToRefreshListView listView;
	private BookAdapter bookAdapter3 = null;
	/**
	 * Bound to the looper of the thread that creates the fragment; every view and adapter change
	 * made on behalf of the background task goes through it.
	 */
	private Handler mHandler = new Handler();
	// 每次请求网络加载的数量
	private static int MAX_ONCE_LOAD_COUNT = 30;
	private Context mContext;
	/**
	 * Once the first page arrives this is the same list object as tabList3Bookbean.getBooks(), so
	 * clearing or notifying it changes the adapter's data.
	 */
	private ArrayList<BookBean> mList;
	private TextView tittleTv;

	/**
	 * type must be non-null, since onCreateView calls equals on it.
	 */
	public MoreFragment(String type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (!type.equals("4")) {
			view = inflater.inflate(R.layout.morefragmentlayout, container,
					false);
			view.setOnClickListener(this);
			listView = (PullToRefreshListView) view
					.findViewById(R.id.main_type1_listview4);
			tittleTv = (TextView) view.findViewById(R.id.top_title);
			img = (ImageView) view.findViewById(R.id.top_left);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removes this fragment directly, without adding the transaction to the back
					// stack.
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.remove(MoreFragment.this);
					ft.commit();
				}
			});
			tittleTv.setVisibility(View.VISIBLE);
			if(type.equals("1")){
				tittleTv.setText("下载排行");
			}else if(type.equals("2")){
				tittleTv.setText("最新上线");
			}else if(type.equals("3")){
				tittleTv.setText("重磅推荐");
			}
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {

					// Drops the saved bean and empties the shared list before refetching, so no
					// stale rows show meanwhile; the next request starts from offset 1 because
					// mList is now empty rather than null.
					tempTabList3Bookbean = null;
					if (tabList3Bookbean != null && mList != null) {
						tabList3Bookbean.getBooks().clear();
						mList.clear();
						bookAdapter3.notifyDataSetChanged();
					}
					updateTabList();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					updateTabList();
				}
			});
			listView.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Row positions are one ahead of mList indices: position 1 maps to
							// mList.get(0).
							BookBean bean = mList.get(arg2 - 1);
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							// Package type 9 opens the question-bank detail built by getTkBean;
							// any other type opens the book detail by id.
							if (bean.getPackageType() == 9) {
								ft.add(R.id.realtabcontent, new TkDetailFragment(
										getTkBean(bean), false));
							} else {
								ft.add(R.id.realtabcontent, new BookInfoFragment(
										bean.getId(), "E书详情"));
							}
							ft.addToBackStack(null);
							ft.commit();
						}
					});
			updateTabList();
		} else {
			// The search case uses the inherited progress dialog and sets up no list, refresh or
			// paging logic.
			view = new SearchView(mContext, pd, getFragmentManager());
			view.setOnClickListener(this);
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(para);
		}

		return view;

	}

	/**
	 * Returns true when a request was queued. It does nothing and returns false when the bean
	 * already holds as many books as its getCount() reports, for example count 60 with 60 books
	 * loaded, which ends paging.
	 */
	private boolean updateTabList() {
		if (tabList3Bookbean == null || tabList3Bookbean.getBooks() == null
				|| tabList3Bookbean.getCount() != tabList3Bookbean.getBooks()
						.size()) {
			pd.show();
			TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
				@Override
				public void onTaskNumChanged(int taskNum) {

				}

				@Override
				public void execute() {
					try {
						int count = MAX_ONCE_LOAD_COUNT;
						// The offset is 0 before the first page; with 30 books loaded, the next
						// request asks for 30 items from offset 31.
						int postion = mList == null ? 0 : mList.size() + 1;
						String json = NetUtil.bookList(mContext, null, null,
								type, String.valueOf(postion),
								String.valueOf(count),
								SharedUtil.getUserKey(mContext));
						// If an earlier parse left the bean null, falls back to the last
						// successful bean so the parser is passed that instead of null.
						if (tabList3Bookbean == null) {
							tabList3Bookbean = tempTabList3Bookbean;
						}
						tabList3Bookbean = ParserJson.bookListParserWithBookBean(
								tabList3Bookbean, json);

						// A run number of 1 marks success; that bean is kept as the fallback, and
						// the UI update runs on mHandler's thread.
						if (tabList3Bookbean != null
								&& tabList3Bookbean.getRun_number() == 1) {
							tempTabList3Bookbean = tabList3Bookbean;
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									mList = tabList3Bookbean.getBooks();
									// The adapter is created once, on the first successful page;
									// later pages only notify it because they share mList.
									if (bookAdapter3 == null) {
										bookAdapter3 = new BookAdapter(mContext,
												mList, 2);
										listView.setAdapter(bookAdapter3);
									} else {

										bookAdapter3.notifyDataSetChanged();
									}
									listView.onRefreshComplete();
								}
							});

						} else {
							// Any other run number, a null bean or an exception only hides the
							// progress and ends the refresh, leaving the list as it was.
							postLoadFinished();
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						postLoadFinished();
					}
				}
			});
			return true;
		}
		return false;
	}

	private void postLoadFinished() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				listView.onRefreshComplete();
			}
		});
	}
		/**
		 * Returns null for any package type other than 9; price and size are turned into strings
		 * by concatenation.
		 */
		public TikuBean getTkBean(BookBean bean) {
			TikuBean tk = new TikuBean();
			if (bean.getPackageType() == 9) {
				tk.setDate(bean.getDate());
				tk.setDownum(bean.getDownum());
				tk.setId(bean.getId());
				tk.setName(bean.getName());
				tk.setPic(bean.getPic());
				tk.setPrice(bean.getPrice() + "");
				tk.setSize(bean.getSize() + "");
				tk.setUser(bean.getUser());
			} else {
				tk = null;
			}
			return tk;
		}

	/**
	 * Left empty; registering it on the root view makes the root clickable, so taps on it are
	 * consumed without any action.
	 */
	@Override
		public void onClick(View v) {
			
		}

}
