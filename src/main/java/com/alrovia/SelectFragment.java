/*
 * Shows the book category screen: a top bar with a back button, the categories the user has
 * already chosen, and a list of all categories loaded from the server. initData posts one request
 * for the first-level categories, then posts one more request per returned category for its
 * children. All of these fill a shared name-to-bean map and a name list that AllKindsAdapter reads
 * by reference, and each response either creates that adapter or notifies it. onResume rebuilds
 * the chosen-category list from a comma-separated preference string, and tapping the
 * change-category text opens SelectClassActivity. setListHeight sizes a list and its enclosing
 * ScrollView, limiting the scroll area to 500 pixels.
 */
package com.alrovia;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.AllKindsAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类界面
 * 
 */
public class SelectFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; it is kept in a field and returned to the framework.
	 */
	private View kindView;
	// 全部分类
	private NoScrollListView mListViewAllKindsView;
	/**
	 * Set from getActivity in onCreate, so onCreateView, onResume and the adapters may only use it
	 * after onCreate has run.
	 */
	private Context mContext;
	// 分类适配器
	private AllKindsAdapter mAllKindsAdapter;
	/**
	 * First-level categories from the first response; the loop in initData reads each one's
	 * children from here.
	 */
	private ArrayList<BookTypeBean> mList;
	// 当前分类
	private NoScrollListView mListViewSelectKinds;
	private TextView selectKindTv;
	private ScrollView ll_selectkinds;
	// 顶部
	private TextView topTitle;
	private ImageView topLeft;
	// UI Handler
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured before onCreateView, which passes this context to the adapters and to
		// SharedUtil.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		kindView = inflater.inflate(R.layout.scebook_vp_type, container, false);
		// Registering a listener makes the root clickable, so taps on empty areas are consumed by
		// this view instead of reaching views beneath it.
		kindView.setOnClickListener(this);
		// 顶部
		View topView = kindView.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("分类");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-left image delegates to the back handling inherited from BaseFragment.
				onFragmentBackPressed();
			}

		});
		ll_selectkinds = (ScrollView) kindView.findViewById(R.id.ll_selectkinds);
		mListViewAllKindsView = (NoScrollListView) kindView.findViewById(R.id.sceook_lv_allkinds);
		mListViewSelectKinds = (NoScrollListView) kindView.findViewById(R.id.scebook_lv_selectkinds);
		selectKindTv = (TextView) kindView.findViewById(R.id.xiugaifenlei);
		selectKindTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectClassActivity.class);
				intent.putExtra("goBack", 1);
				startActivity(intent);
			}
		});
		mListViewAllKindsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// 初始化数据
		initData();
		return kindView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载当前分类
		if (SharedUtil.getCategoryName(mContext) != null) {
			if (!SharedUtil.getCategoryName(mContext).equals("")) {
				mListViewSelectKinds.setVisibility(View.VISIBLE);
				// 已选分类
				String kindNames = SharedUtil.getCategoryName(mContext);
				List<String> list = new ArrayList<String>();
				// For example, "A,B" gives two rows, A and B. String.split drops trailing empty
				// parts, so "A,B," also gives two rows.
				String[] names = kindNames.split(",");
				for (int i = 0; i < names.length; i++) {
					list.add(names[i]);
				}
				// A new adapter is built on each resume, replacing the previous one.
				SelectKindAdapter selectKindAdapter = new SelectKindAdapter(list);
				mListViewSelectKinds.setAdapter(selectKindAdapter);
			} else {
				mListViewSelectKinds.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载全部分类数据
	 */
	private void initData() {
		// Only the first call fetches. When the view is recreated, the existing adapter still
		// holds the filled map and name list, so the else branch just attaches it to the new
		// ListView.
		if (mAllKindsAdapter == null) {
			pd.show();
			// 能容纳所有分类的一个map
			final Map<String, BookTypeBean> allKinds = new HashMap<String, BookTypeBean>();
			// 所有分类的名称
			final List<String> kindName = new ArrayList<String>();
			// 加载第一层分类数据
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("main", "0");
			params.put("level", "2");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
					"http://bookclass.example/api/v1/book_class.php?", new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							// The response text is passed through NetUtil.JSONTokener before
							// ParserJson builds a bean. A run number of 1 counts as success, while
							// a null bean or any other run number shows the HTTP error dialog.
							String json = NetUtil.JSONTokener(result);
							final BookTypeBean bean = ParserJson.bookClassParser(json);
							if (bean != null && bean.getRun_number() == 1) {
								mList = bean.getBookTypes();
								// 第二层分类的数据
								for (int i = 0; i < mList.size(); i++) {
									// Declared final so the child request's callback below can use
									// this category's name as its map key.
									final BookTypeBean btb = mList.get(i);
									// Wraps this category's children in a fresh bean. A name with
									// a non-null child list is put in kindName and shown, while a
									// name with a null list only gets a null map entry and no row.
									// For example, A with children [x, y] and B with none give
									// kindName [A] and a map of {A: wrapper, B: null}.
									BookTypeBean bookType2 = new BookTypeBean();
									ArrayList<BookTypeBean> mlist2 = btb
											.getChilds();
									// 将第二层的加入bean中
									bookType2.setBookTypes(mlist2);
									// 将能跳到第三层分类的加入到allKinds中
									if (bookType2 != null
											&& bookType2.getBookTypes() != null) {
										kindName.add(btb.getName());
										allKinds.put(btb.getName(), bookType2);
									} else {
										allKinds.put(btb.getName(), null);
									}

									// The first iteration creates the adapter. Later ones only
									// notify, because the adapter holds the same map and list
									// objects that this loop keeps filling.
									if (mAllKindsAdapter == null) {
										mAllKindsAdapter = new AllKindsAdapter(
												mContext, SelectFragment.this, allKinds,
												kindName);
										mListViewAllKindsView
												.setAdapter(mAllKindsAdapter);

									} else {
										mAllKindsAdapter.notifyDataSetChanged();
									}

									// 加载第二层分类数据
									HashMap<String, String> params = new HashMap<String, String>();
									// The child request sends this category's id as main and level
									// "1", whereas the first request sent "0" and "2".
									params.put("main", btb.getId());
									params.put("level", "1");
									SCApplication.mQueue
											.add(new PostResquest(
													params,
													Request.Method.POST,
													"http://bookclass.example/api/v1/book_class.php?",
													new Response.Listener<String>() {
														@Override
														public void onResponse(
																String result) {
															String json = NetUtil
																	.JSONTokener(result);
															BookTypeBean bookType2 = ParserJson
																	.bookClassParser(json);
															// Child responses can arrive in any order. Each one
															// replaces only its own name's entry: on success it
															// replaces the wrapper from the first response with
															// the fetched bean, and on failure it sets null,
															// which leaves that row's title with an empty grid.
															// Two categories with the same name share one entry,
															// and the last write wins.
															if (bookType2 != null
																	&& bookType2
																			.getRun_number() == 1) {
																allKinds.put(
																		btb.getName(),
																		bookType2);
															} else {
																allKinds.put(
																		btb.getName(),
																		null);
															}

															if (mAllKindsAdapter == null) {
																mAllKindsAdapter = new AllKindsAdapter(
																		mContext,
																		SelectFragment.this,
																		allKinds,
																		kindName);
																mListViewAllKindsView
																		.setAdapter(mAllKindsAdapter);

															} else {
																mAllKindsAdapter
																		.notifyDataSetChanged();
															}
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(
																VolleyError error) {
															// A failed child request is only logged, so the
															// entry keeps the wrapper built from the first-level
															// data.
															if (error != null
																	&& error.getMessage() != null) {
																Logger.e("Shark",
																		error.getMessage());
															}
														}
													}));
								}
								// Covers an empty first-level list, where the loop never runs. The
								// adapter is then created with an empty name list, and the list
								// shows no rows.
								if (mAllKindsAdapter == null) {
									mAllKindsAdapter = new AllKindsAdapter(mContext, SelectFragment.this,
											allKinds, kindName);
									mListViewAllKindsView.setAdapter(mAllKindsAdapter);

								} else {
									mAllKindsAdapter.notifyDataSetChanged();
								}
							} else {
								DialogUtil.showHttpError(getActivity());
							}
							// Dismissed once the first-level response is handled; child requests
							// may still be pending and will update the list later.
							pd.dismiss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null && error.getMessage() != null) {
								Logger.e("Shark", error.getMessage());
							}
							pd.dismiss();
							// A network failure on the first request shows the same error dialog
							// as an unsuccessful parse.
							DialogUtil.showHttpError(getActivity());
						}
					}));
		} else {
			// The view was recreated, so the existing adapter is reattached to the newly inflated
			// ListView.
			mListViewAllKindsView.setAdapter(mAllKindsAdapter);
		}
	}

	/**
	 * Lists the chosen category names from onResume, one text row per name, with the rows driven
	 * only by getCount and getView.
	 */
	class SelectKindAdapter extends BaseAdapter {
		private List<String> list;

		public SelectKindAdapter(List<String> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// DataSetObservable throws on a null observer, so null observers are skipped here
			// rather than passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as is, and only its title text is replaced.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_selectkinds, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.scebook_select_item_title);
			tv.setText(list.get(position));
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {}
	
	/**
	 * 动态设置ListView及外层ScrollView的高度，最高500
	 */
	public void setListHeight(ListView listview, ScrollView ll_selectkinds, SelectKindAdapter selectKindAdapter) {
		// Sums the measured height of every row, then adds one divider between each pair of rows.
		// For example, 3 rows of 60 with a divider of 2 give 180 + 2 × 2 = 184. Each row is
		// measured at exactly the screen width, and a height spec of 0 means UNSPECIFIED, so each
		// row reports its natural height.
		int totalHeight = 0;
		// With a null adapter the list keeps its current layout height, and only the ScrollView is
		// adjusted from it.
		if (selectKindAdapter != null) {
			for (int i = 0; i < selectKindAdapter
					.getCount(); i++) {
				View listItem = selectKindAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);// 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight
					+ (listview
							.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
		// 动态修改高度
		ViewGroup.LayoutParams paramsl = listview
				.getLayoutParams();
		ViewGroup.LayoutParams paramssc = ll_selectkinds.getLayoutParams();
		// Heights below 500 are copied to the ScrollView, and larger ones are limited to 500. For
		// example, 10 rows of 60 plus dividers exceed 500, so the list scrolls inside a 500-pixel
		// area. A negative layout constant such as WRAP_CONTENT is below 500 and is copied
		// unchanged.
		if (paramsl.height < 500) {
			paramssc.height = paramsl.height;
		} else {
			paramssc.height = 500;
		}
		ll_selectkinds.setLayoutParams(paramssc);
	}
}
