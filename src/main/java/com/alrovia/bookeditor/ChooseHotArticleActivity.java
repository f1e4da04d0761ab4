/*
 * Lets the user pick one hot article and returns its link to the calling activity. Two tabs share
 * the screen: one shows a paged ViewPager of category lists, and the other shows a single list of
 * the current user's own articles. Both lists use ArticleAdapter and load pages over POST: a
 * refresh resets the page to 0, and scrolling to the footer fetches the next page and appends it.
 * The category list comes from a server request merged with a locally cached copy before the pager
 * is built. The selection is held in chooseUrl/chooseView and shared by every list, and the "完成"
 * button returns it.
 */
package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.ChameleonPagerTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHotArticleActivity extends Activity {
	private Activity mContext;
	// 页码
	private int pageIndex;
	/**
	 * Row count asked for on every page request, by both the own-articles list and every pager
	 * page.
	 */
	private int pageSize = 10;

	/**
	 * Guards the own-articles list against overlapping loads; each pager page keeps its own flag
	 * in its ViewHolder.
	 */
	private boolean isLoading;

	private ListView classlist_view;
	private SwipeRefreshLayout sc_view;
	private ArticleAdapter adapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private String userId;// 当前用户id

	private View ll_loading;// 底部加载

	// 底部view
	private View mListViewFooter;
	private View circle_tv_moreclasses;

	private ViewPager viewpager;
	private ChameleonPagerTabStrip pagertab;

	private ArticlePagerAdapter articleAdapter;

	/**
	 * The chosen article's link and the choose icon that holds the selected state; these are
	 * shared by all adapters, so only one article can be selected across every list.
	 */
	private String chooseUrl;
	private View chooseView;
	
	private ArrayList<BookTypeBean> allList;// 接口返回的分类
	private ArrayList<BookTypeBean> localList;// 融合后的分类

	private TextView tv_tab_all, tv_tab_yes;
	private View iv_tab_all, iv_tab_yes;
	private int colorSelecet;
	private int colorUnSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hotarticle);
		mContext = this;
		userId = SharedUtil.getFriendId(mContext);
		// A missing or empty stored id falls back to a fixed default id, so the own-articles query
		// always sends a userId.
		if (userId == null || userId.equals("")) {
			userId = "10009";
		}
		colorSelecet = mContext.getResources().getColor(R.color.text_select2);
		colorUnSelect = mContext.getResources().getColor(R.color.info_grey);
		// 标题
		View top_view = findViewById(R.id.top_view);
		ToolsUtil.exDo(this, top_view, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) top_view.findViewById(R.id.top_title)).setText("选取热点文章");
		// 完成
		TextView top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setText("完成");
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is returned until an article has been chosen; the result carries
				// linkType 2 and the chosen url.
				if(chooseUrl != null){
					Intent intent = new Intent();
					intent.putExtra("linkType", 2);
					intent.putExtra("url", chooseUrl);
					mContext.setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// 全部
		tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		// The tab listeners read iv_tab_all, iv_tab_yes, sc_view, viewpager and pagertab, which
		// are assigned further down. This works because clicks can only arrive after onCreate has
		// returned.
		tv_tab_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_tab_all.setTextColor(colorSelecet);
				tv_tab_yes.setTextColor(colorUnSelect);
				iv_tab_all.setVisibility(View.VISIBLE);
				iv_tab_yes.setVisibility(View.GONE);
				sc_view.setVisibility(View.GONE);
				circle_tv_moreclasses.setVisibility(View.VISIBLE);
				viewpager.setVisibility(View.VISIBLE);
				pagertab.setVisibility(View.VISIBLE);
			}
		});
		// 我发布的普通图文
		tv_tab_yes = (TextView) findViewById(R.id.tv_tab_yes);
		tv_tab_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_tab_all.setTextColor(colorUnSelect);
				tv_tab_yes.setTextColor(colorSelecet);
				iv_tab_all.setVisibility(View.GONE);
				iv_tab_yes.setVisibility(View.VISIBLE);
				sc_view.setVisibility(View.VISIBLE);
				circle_tv_moreclasses.setVisibility(View.GONE);
				viewpager.setVisibility(View.GONE);
				pagertab.setVisibility(View.GONE);
			}
		});
		iv_tab_all = findViewById(R.id.iv_tab_all);
		iv_tab_yes = findViewById(R.id.iv_tab_yes);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pagertab = (ChameleonPagerTabStrip) findViewById(R.id.pagertab);

		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		classlist_view = (ListView) findViewById(R.id.classlist_view);
		// 更多班级
		circle_tv_moreclasses = findViewById(R.id.circle_tv_moreclasses);

		// 底部加载
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListViewFooter = inflater.inflate(R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		ImageView iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		iv_reflsh.setAnimation(rotateAnimation);
		// The footer is added before the adapter is set, which older platform versions require. It
		// stays attached, and ll_loading inside it is shown only while a further page loads.
		classlist_view.addFooterView(mListViewFooter);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		// 设置颜色
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Pull-to-refresh discards paging and reloads page 0 of the user's own articles.
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchMyList();
			}
		});

		classlist_view.setOnScrollListener(new OnScrollListener() {
			int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the user drags or flings and resumed when the list
				// stops, so decoding does not compete with scrolling.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView aview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// lastItem is one past the last visible row. For example, 8 rows from index 3 give
				// lastItem 11.
				int lastItem = firstVisibleItem + visibleItemCount;

				if (!isLoading && lastItem > 0 && lastItem - tempItem > 0) {
					// getAdapter() returns the wrapper that counts the footer, so with 10 articles
					// the count is 11, and a load starts when the footer row comes into view.
					if (lastItem == classlist_view.getAdapter().getCount()) {
						updateMyList();
					}
				}
				// A load fires only when lastItem grew since the previous callback, so scrolling
				// upward or repeated callbacks at the same position start nothing.
				tempItem = lastItem;
			}
		});
		ArrayList<ArticleBean> mlist = new ArrayList<ArticleBean>();
		adapter = new ArticleAdapter(mContext, mlist, mImageLoader);
		classlist_view.setAdapter(adapter);
		// The first page of the user's own articles is requested at once, in parallel with the
		// category request below.
		searchMyList();
		// 获取分类
		Map<String, String> params = new HashMap<String, String>();
		PostResquest.LogURL("接口", "http://app.sample.example/App/UserCommonCategory.ashx?method=GetCategory", params, "获取文章分类");
		// The category request ends in endQuerry whether it succeeds or fails, so the pager can
		// still be built from the cached categories when the network fails.
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.sample.example/App/UserCommonCategory.ashx?method=GetCategory",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						allList = ParserJson.GetCategory(json);
						endQuerry();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						endQuerry();
					}
				}));
	}

	private void searchMyList() {
		// Any pending page request for this list is cancelled first, so a stale next-page response
		// cannot append to the fresh first page.
		SCApplication.mQueue.cancelAll(classlist_view.hashCode());
		pageIndex = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		// A refresh always asks for page 0, and pageIndex becomes 1 only when rows come back.
		params.put("pageIndex", "0");
		params.put("pageSize", String.valueOf(pageSize));
		params.put("userId", userId);
		isLoading = true;
		PostResquest.LogURL("接口", "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "查询我发布的热点");
		PostResquest pq = new PostResquest(params, Method.POST, "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							String json = NetUtil.JSONTokener(arg0);
							ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
							// An empty or unparsable result leaves the current rows untouched and
							// only stops the spinner.
							if (templist != null && templist.size() > 0) {
								pageIndex++;
								adapter.setList(templist);
								adapter.notifyDataSetChanged();
							}
							sc_view.setRefreshing(false);
							// isLoading stays true for 500 ms after the response, so the scroll
							// callbacks that fire while the new rows lay out do not start a
							// next-page load at once.
							sc_view.postDelayed(new Runnable() {
								@Override
								public void run() {
									isLoading = false;
								}
							}, 500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						try {
							PostResquest.showError(mContext);
							sc_view.setRefreshing(false);
							sc_view.postDelayed(new Runnable() {
								@Override
								public void run() {
									isLoading = false;
								}
							}, 500);
						} catch (Exception e) {
						}
					}
				});
		pq.setTag(classlist_view.hashCode());
		SCApplication.mQueue.add(pq);
	}

	/**
	 * Fetches page pageIndex of the user's own articles and appends it. After a refresh has loaded
	 * page 0, pageIndex is 1, so the second page is requested.
	 */
	private void updateMyList() {
		try {
			SCApplication.mQueue.cancelAll(classlist_view.hashCode());
			isLoading = true;
			ll_loading.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "0");
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			params.put("userId", userId);
			PostResquest.LogURL("", "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "我发布的加载第" + (pageIndex + 1)
					+ "页");
			PostResquest pq = new PostResquest(params, Method.POST, "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							String json = NetUtil.JSONTokener(arg0);
							final ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
							try {
								if (templist != null && templist.size() > 0) {
									pageIndex++;
									// New rows are merged into the adapter's current list by
									// addList, which skips leading rows already present.
									final ArrayList<ArticleBean> mlist = addList(adapter.getList(), templist);
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								} else {
									// 已经到底
									DialogUtil.showToast(mContext, "已经到底了");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// After 200 ms the loading flag and footer spinner are cleared. When
							// no rows arrived, the list is also scrolled back so the footer slides
							// out of view.
							sc_view.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										isLoading = false;
										ll_loading.setVisibility(View.GONE);
										// 自滚动
										if (templist == null || templist.size() == 0) {
											View lastChild = mListViewFooter;
											// Example: with the footer's bottom at 1200, its
											// height 100 and the refresh layout's bottom at 1200,
											// goback is -101. The list then scrolls back 101
											// pixels, hiding the footer.
											int goback = lastChild.getBottom() - sc_view.getBottom() - lastChild.getHeight() - 1;
											classlist_view.smoothScrollBy(goback, 500);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 200);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							try {
								PostResquest.showError(mContext);
								sc_view.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											isLoading = false;
											ll_loading.setVisibility(View.GONE);
											// 自滚动
											View lastChild = mListViewFooter;
											// On a network error the list always scrolls the
											// footer back out of view, unlike the success path,
											// which does so only for an empty page.
											int goback = lastChild.getBottom() - sc_view.getBottom() - lastChild.getHeight() - 1;
											classlist_view.smoothScrollBy(goback, 500);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 200);
							} catch (Exception e1) {
							}
						}
					});
			pq.setTag(classlist_view.hashCode());
			SCApplication.mQueue.add(pq);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Appends templist to list and returns list. When list is null, templist itself is returned,
	 * so the caller always gets the rows to show.
	 */
	private ArrayList<ArticleBean> addList(ArrayList<ArticleBean> list, ArrayList<ArticleBean> templist) {
		if (list != null) {
			try {
				boolean flag = false;
				for (int i = 0; i < templist.size(); i++) {
					// Leading items whose talk id is already in list are skipped. Once the first
					// new item is found, every later item is appended without checking. For
					// example, with ids A, B in list and incoming A, C, B, the result is A, B, C,
					// B.
					if (flag) {
						list.add(templist.get(i));
					} else {
						if (!isExsist(list, templist.get(i).getTalkID())) {
							list.add(templist.get(i));
							flag = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned list is the adapter's own list object after being mutated in place.
			templist = list;
		}
		return templist;
	}

	/**
	 * Linear search by talk id. An entry with a null talk id throws, which is caught and reported
	 * as not found.
	 */
	private boolean isExsist(ArrayList<ArticleBean> list, String id) {
		try {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTalkID().equals(id)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs after the category request in both outcomes. The cached categories are merged with the
	 * server's when it returned any, saved back, and used to build the pager once.
	 */
	private void endQuerry() {
		try {
			localList = SharedUtil.getLocalClass(mContext, "http://app.100xuexi.com/App/UserCommonCategory.ashx?method=GetCategory");
			// 融合
			if (allList != null && allList.size() > 0) {
				// The merge is applied only for a non-empty server list, so a failed or empty
				// response keeps the cached categories as they were.
				localList = SharedUtil.combine(allList, localList);
			}
			if (localList != null && localList.size() > 0) {
				SharedUtil.setLocalClass(mContext, "http://app.100xuexi.com/App/UserCommonCategory.ashx?method=GetCategory", localList);
				// The pager is built only on the first successful pass; later calls just refresh
				// the saved categories.
				if (articleAdapter == null) {
					setViewPage();
				}
			} else {
				// With neither server nor cached categories, only an error is shown and the pager
				// stays empty.
				PostResquest.showError(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds exactly three reusable page views, each with its own ListView and footer.
	 * ArticlePagerAdapter maps any number of categories onto them by position modulo 3.
	 */
	private void setViewPage() {
		try {
			ArrayList<View> viewList = new ArrayList<View>();
			ArrayList<View> footerViewList = new ArrayList<View>();
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < 3; i++) {
				View convertView = li.inflate(R.layout.item_calss_view, null);

				ListView classlist_view = (ListView) convertView.findViewById(R.id.classlist_view);

				View mListViewFooter = li.inflate(R.layout.listview_footer, null, false);
				Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
				LinearInterpolator lin = new LinearInterpolator();
				rotateAnimation.setInterpolator(lin);
				ImageView iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
				iv_reflsh.setAnimation(rotateAnimation);
				classlist_view.addFooterView(mListViewFooter);

				viewList.add(convertView);
				footerViewList.add(mListViewFooter);
			}

			// The pager adapter keeps its own reference to localList and fixes its page count from
			// it here.
			articleAdapter = new ArticlePagerAdapter(viewList, footerViewList, localList);
			viewpager.setAdapter(articleAdapter);
			pagertab.setViewPager(viewpager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文章适配器
	 */
	public class ArticleAdapter extends BaseAdapter {
		/**
		 * Rows being shown; it is replaced, not copied, by setList, and addList mutates it in
		 * place.
		 */
		private ArrayList<ArticleBean> mList;

		private LayoutInflater inflater;
		private int width;
		/**
		 * Width-to-height ratio used for thumbnails: a slot is 1.5 times as wide as it is tall.
		 */
		private double W_H = 1.5;

		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
		private Activity mcontext;
		private ImageLoader mImageLoader;
		/**
		 * Bumped by every notifyDataSetChanged so that recycled rows built for older data are
		 * never returned as they are.
		 */
		private int dataVersion;

		public ArticleAdapter(Activity mContext, ArrayList<ArticleBean> list, ImageLoader mImageLoader) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = list;
			int[] screen = ToolsUtil.getScreenPixels(mContext);
			width = screen[0];
			mcontext = mContext;
			this.mImageLoader = mImageLoader;
			// Images are cached on disk only, not in memory.
			options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
					.build();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null bean or a null media type gets a placeholder row.
			final ArticleBean bean = mList.get(position);
			if (bean != null && bean.getMediaType() != null) {
				String mediaType = bean.getMediaType();
				ArrayList<String> iamgeList = bean.getImages();
				// A recycled row is returned unchanged only when its hidden tv_position already
				// holds this position and no notifyDataSetChanged came since. Otherwise a fresh
				// layout is inflated, since the layout depends on the item's media type. A
				// placeholder row has no holder and is never reused.
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
					String tv_p = holder.tv_position.getText().toString();
					if (tv_p.equals(String.valueOf(position)) && holder.version == dataVersion) {
						return convertView;
					}
				}
				holder = new ViewHolder();
				// The layout is chosen in this order: media type "1", media type "2", more than
				// two images (grid), at least one image (single picture), and otherwise text only.
				if (mediaType.equals("1")) {
					try {
						// 新闻
						convertView = inflater.inflate(R.layout.article_info_type2_c, null);
						holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
						holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
						holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
						holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
						mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (mediaType.equals("2")) {
					try {
						// 视频
						convertView = inflater.inflate(R.layout.article_info_type3_c, null);
						holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
						holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
						holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
						ViewGroup.LayoutParams params = holder.iv_pic_single.getLayoutParams();
						// Thumbnail height is one third of the padded screen width divided by 1.5.
						// Example: width 1080 and a 96 px padding give (1080 - 96) / 4.5 = 218.
						params.height = (int) ((width - DensityUtil.dip2px(mcontext, 32)) / (3.0d * W_H));
						holder.iv_pic_single.setLayoutParams(params);
						holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
						mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (iamgeList != null && iamgeList.size() > 2) {
					try {
						// 多图
						convertView = inflater.inflate(R.layout.article_info_type4_c, null);
						holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
						holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
						holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
						holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
						ViewGroup.LayoutParams params = holder.tablegrid.getLayoutParams();
						params.height = (int) ((width - DensityUtil.dip2px(mcontext, 36)) / (3.0d * W_H));
						holder.tablegrid.setLayoutParams(params);
						if (holder.tablegrid.getAdapter() == null) {
							// subList(0, 3) is in range because this branch needs more than two
							// images. A freshly inflated grid has no adapter, so this block runs
							// for every new row.
							PicAdapter picAdapter = new PicAdapter(mcontext, iamgeList.subList(0, 3), params.height);
							holder.tablegrid.setAdapter(picAdapter);
							final GridView view = holder.tablegrid;
							// A tap on a grid cell is re-dispatched as a click on the grid's
							// parent view, so tapping a picture acts like tapping the row.
							holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									((View) view.getParent()).performClick();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (iamgeList != null && iamgeList.size() > 0) {
					try {
						// 单张图片
						convertView = inflater.inflate(R.layout.article_info_type5_c, null);
						holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
						holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
						holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
						holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
						ViewGroup.LayoutParams params = holder.iv_pic_single.getLayoutParams();
						params.height = (int) ((width - DensityUtil.dip2px(mcontext, 32)) / (3.0d * W_H));
						holder.iv_pic_single.setLayoutParams(params);

						mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// 简要描述
						convertView = inflater.inflate(R.layout.article_info_type1_c, null);
						holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
						holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
						holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Every layout has a hidden tv_position. Storing the position and data version
					// here is what lets a later getView reuse this row.
					holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
					holder.tv_position.setText(String.valueOf(position));
					holder.version = dataVersion;
					String tab = bean.getTab();
					if (tab != null && !tab.equals("")) {
						holder.tv_tab.setVisibility(View.VISIBLE);
						holder.tv_tab.setText(tab);
					} else {
						holder.tv_tab.setVisibility(View.GONE);
					}
					if (bean.getMediaFrom() != null && !bean.getMediaFrom().equals("")) {
						holder.tv_device.setText(bean.getMediaFrom());
						holder.tv_device.setVisibility(View.VISIBLE);
					} else {
						holder.tv_device.setVisibility(View.GONE);
					}

					holder.tv_talkTime.setText(bean.getTalkTime());
					holder.tv_title.setText(bean.getProductName());
					// Tapping the choose icon toggles selection. Selecting one clears the
					// previously selected icon in any list and stores this article's cut-out url;
					// tapping it again clears the choice.
					holder.iv_choose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.isSelected()){
								v.setSelected(false);
								chooseUrl = null;
								chooseView = null;
							}else{
								v.setSelected(true);
								chooseUrl = bean.getCutOut();
								if(chooseView != null){
									chooseView.setSelected(false);
									chooseView = null;
								}
								chooseView = v;
							}
						}
					});
					// Tapping the row itself only previews the article and does not change the
					// selection.
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							displayShareArticle(bean.getCutOut(), bean.getProductName());
						}
					});
					convertView.setTag(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				convertView = inflater.inflate(R.layout.item_null_info, null);
			}
			return convertView;
		}

		/**
		 * Opens the preview page for a non-empty url, passing the title, a share flag and a
		 * back-button label; it does nothing for a null or empty url.
		 */
		public void displayShareArticle(String url, String name) {
			if (url != null && !url.equals("")) {
				// 交给电脑网页加载预览
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", name);
				intent.putExtra("isShare", true);// 分享给好友，使用自己的样式
				intent.putExtra("LEFT_TITLE", "返回");
				intent.setClass(mcontext, BookWebActivity.class);
				mcontext.startActivity(intent);
			}
		}

		/**
		 * Replacing the list does not refresh the view; callers follow it with
		 * notifyDataSetChanged.
		 */
		public void setList(ArrayList<ArticleBean> list) {
			this.mList = list;
		}

		@Override
		public void notifyDataSetChanged() {
			// The version is bumped before the base call, so the redraw it triggers already sees
			// the new version and rebuilds every row.
			dataVersion++;
			super.notifyDataSetChanged();
		}

		public ArrayList<ArticleBean> getList() {
			return mList;
		}

		/**
		 * 图片适配
		 */
		public class PicAdapter extends BaseAdapter {
			private List<String> mlist;
			private LayoutInflater inflater;
			private int height;

			/**
			 * columnHeight is the grid height computed by the outer adapter and fixes every cell's
			 * size.
			 */
			public PicAdapter(Activity mContext, List<String> list, int columnHeight) {
				this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mlist = list;
				height = columnHeight;
			}

			@Override
			public int getCount() {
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PicAdapter.ViewHolder holder;
				if (convertView == null) {
					holder = new PicAdapter.ViewHolder();
					convertView = inflater.inflate(R.layout.pic_info_2, null);
					holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);

					// Each cell is columnHeight tall and 1.5 times as wide. For example, 218 tall
					// gives 327 wide.
					holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams((int) (this.height * W_H), this.height));
					convertView.setTag(holder);
				} else {
					holder = (PicAdapter.ViewHolder) convertView.getTag();
				}
				final String bean = mlist.get(position);
				// Null or empty image urls are skipped, so a recycled cell keeps whatever image it
				// showed before.
				if (bean != null && !bean.equals("")) {
					mImageLoader.displayImage(bean, holder.iv_photo_view, options, animateFirstListener);
				}
				return convertView;
			}

			public class ViewHolder {
				ImageView iv_photo_view;
			}
		}

		public class ViewHolder {
			public TextView tv_device;// 来源
			public TextView tv_position;// 位置
			/**
			 * Data version the row was built for; it is compared against dataVersion before reuse.
			 */
			public int version;
			public TextView tv_talkTime;// 时间
			public TextView tv_tab;// 标签
			public TextView tv_title;// 标题
			public ImageView iv_choose;// 选择
			public ImageView iv_pic_single;// 单张图片
			public GridView tablegrid;// 多图
		}
	}

	/**
	 * One page per category, drawn from the three views built in setViewPage. A view is rebound to
	 * a new category each time its slot is instantiated.
	 */
	public class ArticlePagerAdapter extends PagerAdapter {
		private List<View> viewList;

		private List<View> footerList;

		private ArrayList<BookTypeBean> list;
		private int size;

		public ArticlePagerAdapter(List<View> viewList, ArrayList<View> footerViewList, ArrayList<BookTypeBean> localList) {
			super();
			this.viewList = viewList;
			this.footerList = footerViewList;
			this.list = localList;
			// The page count is fixed here from the list passed in, and later setList calls do not
			// change it.
			this.size = localList.size();
		}

		/**
		 * Jumps the visible page's list back to its first row, finding the page view by the same
		 * modulo mapping.
		 */
		public void scrollListViewToTop() {
			try {
				int position = viewpager.getCurrentItem();
				View view = viewList.get(position % viewList.size());
				ListView classlist_view = (ListView) view.findViewById(R.id.classlist_view);
				classlist_view.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setList(ArrayList<BookTypeBean> localList) {
			this.list = localList;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by the view object itself, which instantiateItem returns.
			return arg0 == arg1;
		}

		/**
		 * Nothing is removed here, so views stay in the container until instantiateItem detaches
		 * them for reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			try {
				// Example: position 4 uses view 4 % 3 = 1. If that view is still attached for
				// position 1, it is removed first and then re-added and rebound to category 4.
				ViewParent vp = viewList.get(position % viewList.size()).getParent();
				if (vp != null) {
					container.removeView(viewList.get(position % viewList.size()));
					Logger.d("viewpager", "替换第" + (position + 1) + "个视图,位置" + position % viewList.size());
				} else {
					Logger.d("viewpager", "新增第" + (position + 1) + "个视图,位置" + position % viewList.size());
				}

				container.addView(viewList.get(position % viewList.size()));

				// The footer is taken by the same index, so each view always keeps the footer that
				// was added to its own list.
				setItemView(viewList.get(position % viewList.size()), footerList.get(position % viewList.size()), list.get(position));

				return viewList.get(position % viewList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 为分页视图绑定分类、监听和数据
		 * 
		 * @param view
		 * @param footerView
		 * @param bookTypeBean
		 */
		@SuppressLint("InlinedApi")
		private void setItemView(final View view, View footerView, BookTypeBean bookTypeBean) {
			try {
				// A fresh holder is made on every bind, and the listeners below replace the
				// previous category's, so paging state starts over when a view changes category.
				final ViewHolder holder = new ViewHolder();
				holder.bookTypeBean = bookTypeBean;
				holder.sc_view = (SwipeRefreshLayout) view.findViewById(R.id.sc_view);
				holder.classlist_view = (ListView) view.findViewById(R.id.classlist_view);

				holder.mListViewFooter = footerView;
				holder.ll_loading = (LinearLayout) holder.mListViewFooter.findViewById(R.id.ll_loading);

				holder.sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
				// Pull-to-refresh on a page reloads page 0 of that page's category.
				holder.sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						searchList(view, holder);
					}
				});
				holder.classlist_view.setOnScrollListener(new OnScrollListener() {
					int tempItem = 0;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							mImageLoader.resume();
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							mImageLoader.pause();
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							mImageLoader.pause();
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView aview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						int lastItem = firstVisibleItem + visibleItemCount;

						// Same footer-reach rule as the own-articles list, but guarded by this
						// page's own isLoading.
						if (!holder.isLoading && lastItem > 0 && lastItem - tempItem > 0) {
							if (lastItem == holder.classlist_view.getAdapter().getCount()) {
								updateList(view, holder);
							}
						}
						tempItem = lastItem;
					}
				});
				// Rows saved for this category are shown at once. A network fetch starts only when
				// none were saved.
				ArrayList<ArticleBean> mlist = SharedUtil.getClassList(mContext, holder.bookTypeBean.getId());
				if (mlist.size() == 0) {
					searchList(view, holder);
				}else{
					// Saved rows count as the first page, so the next scroll asks for page 1.
					holder.pageIndex = 1;
				}
				// searchList above may run before holder.adapter is set; its response listener
				// uses the adapter only later, after this method has returned.
				holder.adapter = new ArticleAdapter(mContext, mlist, mImageLoader);
				holder.classlist_view.setAdapter(holder.adapter);

				view.postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void searchList(final View view, final ViewHolder holder) {
			try {
				// Requests are tagged with the page view's hash, so rebinding a view to another
				// category cancels requests still pending for the old one.
				SCApplication.mQueue.cancelAll(view.hashCode());
				holder.pageIndex = 0;
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				params.put("pageIndex", "0");
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				holder.isLoading = true;
				// When the category id is "-1", no CategoryID parameter is sent.
				if (!classId.equals("-1")) {
					params.put("CategoryID", classId);
				}
				PostResquest.LogURL("接口", "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "按分类查询热点");
				PostResquest pq = new PostResquest(params, Method.POST, "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								try {
									String json = NetUtil.JSONTokener(arg0);
									ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
									if (templist != null && templist.size() > 0) {
										holder.pageIndex++;
										holder.adapter.setList(templist);
										holder.adapter.notifyDataSetChanged();

										// The raw JSON of a successful first page is saved under
										// the category id, and setItemView reads it back on the
										// next bind.
										SharedUtil.setClassList(mContext, holder.bookTypeBean.getId(), json);
									}
									holder.sc_view.setRefreshing(false);
									holder.sc_view.postDelayed(new Runnable() {
										public void run() {
											holder.isLoading = false;
										}
									}, 500);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								try {
									PostResquest.showError(mContext);
									holder.sc_view.setRefreshing(false);
									holder.sc_view.postDelayed(new Runnable() {
										public void run() {
											holder.isLoading = false;
										}
									}, 500);
								} catch (Exception e) {
								}
							}
						});
				pq.setTag(view.hashCode());
				SCApplication.mQueue.add(pq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fetches and appends the next page for one pager page, mirroring updateMyList but using
		 * the holder's paging state, category filter and footer.
		 */
		private void updateList(final View view, final ViewHolder holder) {
			try {
				SCApplication.mQueue.cancelAll(view.hashCode());
				Logger.e("取消接口", view.hashCode() + "");
				holder.isLoading = true;
				holder.ll_loading.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				params.put("pageIndex", String.valueOf(holder.pageIndex));
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				if (!classId.equals("-1")) {
					params.put("CategoryID", classId);
				}
				PostResquest.LogURL("", "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "热点加载第" + (holder.pageIndex + 1) + "页");
				PostResquest pq = new PostResquest(params, Method.POST, "http://app.sample.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								String json = NetUtil.JSONTokener(arg0);
								final ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
								try {
									if (templist != null && templist.size() > 0) {
										holder.pageIndex++;
										final ArrayList<ArticleBean> mlist = addList(holder.adapter.getList(), templist);
										holder.adapter.setList(mlist);
										holder.adapter.notifyDataSetChanged();
									} else {
										// 已经到底
										DialogUtil.showToast(mContext, "已经到底了");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								holder.sc_view.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											holder.isLoading = false;
											holder.ll_loading.setVisibility(View.GONE);
											// 自滚动
											if (templist == null || templist.size() == 0) {
												View lastChild = holder.mListViewFooter;
												int goback = lastChild.getBottom() - holder.sc_view.getBottom() - lastChild.getHeight() - 1;
												holder.classlist_view.smoothScrollBy(goback, 500);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 200);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								try {
									PostResquest.showError(mContext);
									holder.sc_view.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												holder.isLoading = false;
												holder.ll_loading.setVisibility(View.GONE);
												// 自滚动
												View lastChild = holder.mListViewFooter;
												int goback = lastChild.getBottom() - holder.sc_view.getBottom() - lastChild.getHeight() - 1;
												holder.classlist_view.smoothScrollBy(goback, 500);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 200);
								} catch (Exception e1) {
								}
							}
						});
				pq.setTag(view.hashCode());
				SCApplication.mQueue.add(pq);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * 此方法用来显示tab上的名字
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// An empty title is shown if the category cannot be read.
			String s = "";
			try {
				s += list.get(position).getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		/**
		 * Per-page state for one binding: its category, views, next page index, adapter and
		 * loading flag.
		 */
		public class ViewHolder {
			public BookTypeBean bookTypeBean;
			public ListView classlist_view;
			public SwipeRefreshLayout sc_view;
			public int pageIndex;
			public ArticleAdapter adapter;
			public boolean isLoading;
			public View mListViewFooter;
			public LinearLayout ll_loading;
		}
	}

}
