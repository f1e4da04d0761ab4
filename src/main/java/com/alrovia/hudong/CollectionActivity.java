/*
 * Shows the signed-in user's saved items as a paged list with pull-to-refresh, loading of further
 * pages on scroll, and swipe-to-reveal removal. searchList posts page 0 to the collection service
 * and replaces the shown rows. updateList runs when the footer scrolls into view; it posts the
 * current pageIndex and appends the returned rows. Both share pageIndex, templist and isLoading,
 * and each clears isLoading after a short delay. The inner adapter draws each row, pauses image
 * loading while the list scrolls, opens a detail screen on tap, and sends a removal request whose
 * success reloads the first page.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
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
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for the user's collection list; it also acts as a click listener, closing itself when
 * the clicked view is topLeft.
 */
public class CollectionActivity extends Activity implements OnClickListener{
	private SwipeRefreshLayout sc_view;
	private ImageView topLeft;
	private TextView topTitle;
	/**
	 * Rows parsed from the most recent response, either the first page or an appended page.
	 * updateList's delayed runnable reads it to decide whether to scroll the footer away.
	 */
	private ArrayList<CollectionBean> list;
	/**
	 * Rows currently shown. initViews and searchList replace this reference, updateList appends to
	 * it, and the adapter's removal handler removes from it.
	 */
	private ArrayList<CollectionBean> templist = new ArrayList<CollectionBean>();
	private CollectListAdapter adapter = null;
	private Activity mContext;
	private MyProgressDialog pd;
	/**
	 * count is the size of the last parsed page. pageIndex is the next page to request: it starts
	 * at 0 and goes up by one after each non-empty page. pageSize asks for 10 rows per request.
	 */
	private int count = 0, pageIndex = 0, pageSize = 10;
	/**
	 * Guards onScroll so updateList does not start while a request is running or during the delay
	 * after one ends.
	 */
	private boolean isLoading = false;// 是否在加载中
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private ImageView iv;
	private ListView collectlist_view;
	private View mListViewFooter;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect_layout);
		this.mContext = this;
		View topView = this.findViewById(R.id.top_view);
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collectlist_view.setSelection(0);
			}
		});
		ToolsUtil.exDo(this, topView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("我的收藏");
		pd = new MyProgressDialog(mContext);

		// initViews must run before searchList because the response handlers use adapter and
		// sc_view, which initViews creates.
		initViews();
		searchList();

	}
	
	/**
	 * Adds every element of templist to the end of list, in order, and returns that same list
	 * object. No duplicates are filtered out. For example, 10 shown rows plus a page of 10 gives
	 * 20.
	 */
	private ArrayList<CollectionBean> addList(
			ArrayList<CollectionBean> list,ArrayList<CollectionBean> templist) {
		for (int i = 0; i < templist.size(); i++) {
			list.add(templist.get(i));
		}
		return list;
	}

	/**
	 * Builds the footer with its rotating icon, sets up pull-to-refresh and the scroll listener,
	 * and installs the adapter on an empty list.
	 */
	private void initViews(){
		mListViewFooter = LayoutInflater.from(mContext).inflate(
				R.layout.listview_footer, null, false);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.update_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		iv = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
		iv.setAnimation(rotateAnimation);

		collectlist_view = (ListView) findViewById(R.id.collectlist_view);
		// The footer is added before setAdapter. getAdapter() then returns a wrapper whose count
		// includes the footer, so the onScroll test below is true once the footer itself is
		// visible.
		collectlist_view.addFooterView(mListViewFooter);
		ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		sc_view.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchList();
			}
		});
		collectlist_view.setOnScrollListener(new OnScrollListener() {
			// lastItem from the previous onScroll call. A load starts only when the visible end
			// moves further down, not on every callback at the bottom.
			int tempItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// When scrolling stops, the adapter may load network images again and redraws the
				// visible rows. While scrolling, rows get fixed placeholder drawables instead.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					Logger.d("", "停止滚动，加载图片");
					adapter.setScrollState(false);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setScrollState(true);
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows plus the footer the adapter count is 11. firstVisibleItem
				// 3 and visibleItemCount 8 give lastItem 11, so updateList runs, provided lastItem
				// grew since the last call and no load is in progress.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (!isLoading && lastItem > 0
						&& lastItem - tempItem > 0
						&& lastItem == collectlist_view.getAdapter()
								.getCount()) {
					updateList();
				}
				tempItem = lastItem;
			}
		});

		// Starts with an empty list, so getCount is 0 until the first response arrives.
		templist = new ArrayList<CollectionBean>();
		adapter = new CollectListAdapter(mContext, templist);
		collectlist_view.setAdapter(adapter);
	}
	
	/**
	 * Loads page 0 and replaces the shown rows. It is called on create, on pull-to-refresh and
	 * after a successful removal.
	 */
	private void searchList() {
		if (pd != null && !pd.isShowing()) {
			// pd.show returns a dialog, which replaces pd so the handlers below dismiss the one
			// now on screen.
			pd = pd.show(mContext, "正在加载请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		isLoading = true;
		// pageIndex is reset before the request so the server is asked for page "0".
		pageIndex = 0;
		String userID = SharedUtil.getFriendId(mContext);
		// Token is the MD5 of "GetCollectionList_" plus the user id and a fixed suffix. updateList
		// builds the same token.
		String token = MD5Util.md5To32("GetCollectionList" + "_" + userID
				+ "_SALT_PLACEHOLDER");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userID);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("token", token);
		String url = "http://app.collection-service.example/App/CollectionHandler/Collection.ashx?method=GetCollectionList";
		PostResquest.LogURL("接口", url, params, "我的收藏列表");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						String json = NetUtil.JSONTokener(response);
						list = ParserJson.getColletList(json);
						// A null result and an empty result both only show the "no saved products"
						// toast. templist, the adapter and pageIndex stay as they were.
						if (list != null) {
							count = list.size();
							if (count == 0) {
								DialogUtil.showToast(mContext,"您还没有收藏的产品");
							} else {
								// The old rows are cleared, then templist points at the parsed
								// list, and the adapter is given that same object. pageIndex
								// becomes 1, so the next scroll load asks for page 1.
								templist.clear();
								templist = list;
								adapter.setList(templist);
								adapter.notifyDataSetChanged();
								pageIndex++;
							}
						} else {
							DialogUtil.showToast(mContext,"您还没有收藏的产品");
						}
						if (pd != null&&pd.isShowing()) {
							pd.dismiss();
						}
						// The swipe spinner is stopped whether the request came from
						// pull-to-refresh or from onCreate.
						sc_view.setRefreshing(false);
						// isLoading stays true for one more second, so onScroll calls during that
						// time cannot start updateList.
						sc_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								isLoading = false;
							}
						}, 1000);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (pd != null&&pd.isShowing()) {
							pd.dismiss();
						}
						PostResquest.showError(mContext);
						sc_view.setRefreshing(false);
						sc_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								isLoading = false;
							}
						}, 1000);
					}

				}));
	}
	
	/**
	 * Fetches page pageIndex and appends it. If the row count already equals the total reported by
	 * the server, it shows the "already at the bottom" toast instead. Example: total 23 with 23
	 * rows stops; 20 rows asks for page 2.
	 */
	private void updateList() {
		isLoading = true;
		ll_loading.setVisibility(View.VISIBLE);
		iv.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		// Reads the total from the first row, so templist must hold at least one row here.
		if(templist.get(0).getTotal()==templist.size()){
			DialogUtil.showToast(mContext, "已经到底了");
			// After 200 ms, hides the loading area and scrolls by goback pixels. goback is footer
			// bottom minus swipe-layout bottom minus DensityUtil.dip2px(12) minus 1. Example: 1900
			// − 1800 − 36 − 1 = 63 if dip2px returns 36.
			sc_view.postDelayed(new Runnable() {
				public void run() {
					isLoading = false;
					ll_loading.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.VISIBLE);					
					View lastChild = mListViewFooter;
					int goback = lastChild.getBottom()- sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)
							- 1;
					collectlist_view.smoothScrollBy(goback, 500);	
				}
			}, 200);
		}else{
			String userID = SharedUtil.getFriendId(mContext);
			String token = MD5Util.md5To32("GetCollectionList" + "_" + userID
					+ "_SALT_PLACEHOLDER");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", userID);
			params.put("pageSize", String.valueOf(pageSize));
			// pageIndex equals the number of pages received so far, so the request continues where
			// the last page ended.
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("token", token);
			String url = "http://app.collection-service.example/App/CollectionHandler/Collection.ashx?method=GetCollectionList";
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String json = NetUtil.JSONTokener(response);
							list = ParserJson.getColletList(json);
							if (list != null) {
								count = list.size();
								// An empty or null page leaves pageIndex unchanged, so the next
								// scroll load asks for the same page again.
								if (count == 0) {
									DialogUtil.showToast(mContext,"已经到底了");
								} else {
									// addList grows templist in place, and the adapter is given
									// the same object again.
									templist = addList(templist, list);
									adapter.setList(templist);
									adapter.notifyDataSetChanged();
									pageIndex++;
								}
							} else {
								DialogUtil.showToast(mContext,"已经到底了");
							}
							// Closes any progress dialog still showing, even though updateList
							// never opens one itself.
							if (pd != null&&pd.isShowing()) {
								pd.dismiss();
							}
							// Always hides the loading area. It scrolls the footer back only when
							// the page was null or empty, reading the list field as it is 200 ms
							// later.
							sc_view.postDelayed(new Runnable() {
								public void run() {
									isLoading = false;
									ll_loading.setVisibility(View.GONE);
									iv.setVisibility(View.VISIBLE);
									tv_loading.setVisibility(View.VISIBLE);
									if(list==null||list.size()==0){
										View lastChild = mListViewFooter;
										int goback = lastChild.getBottom()- sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)
												- 1;
										collectlist_view.smoothScrollBy(goback, 500);										
									}							
								}
							}, 200);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On failure pageIndex is unchanged, so the next attempt asks for the
							// same page. The footer is hidden and scrolled back as in the
							// end-of-list case.
							if (pd != null&&pd.isShowing()) {
								pd.dismiss();
							}
							PostResquest.showError(mContext);
							sc_view.postDelayed(new Runnable() {
								public void run() {
									isLoading = false;
									ll_loading.setVisibility(View.GONE);
									iv.setVisibility(View.VISIBLE);
									tv_loading.setVisibility(View.VISIBLE);
										View lastChild = mListViewFooter;
										int goback = lastChild.getBottom()- sc_view.getBottom() - DensityUtil.dip2px(mContext, 12)
												- 1;
										collectlist_view.smoothScrollBy(goback, 500);											
								}
							}, 200);
						}

					}));
		}
	}
	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			finish();
		}

	}

	/**
	 * Adapter for the collection rows. It keeps its own list reference, which setList replaces. It
	 * also sends removal requests and reloads the activity's list through searchList.
	 */
	public class CollectListAdapter extends BaseAdapter {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
		/**
		 * Each option set uses one drawable for loading, empty URI and failure. Each caches on
		 * disk but not in memory. getView picks a set by book type and by image slot.
		 */
		private DisplayImageOptions options, options2, options3, options4,
				options5, options6;
		private LayoutInflater inflater;
		private ArrayList<CollectionBean> list;
		private Activity mContext;
		private DisplayMetrics dm;
		/**
		 * Screen width in pixels. It sets the width of the text column and is used as the right
		 * edge when deciding whether the delete button is revealed.
		 */
		private int width;// 屏幕宽度
		private Dialog delDialog;
		/**
		 * Maps a row position to true while its delete button is swiped open. The entry is removed
		 * when the row scrolls back or the dialog closes.
		 */
		private Map<Integer, Boolean> params = new HashMap<Integer, Boolean>();
		/**
		 * True while the list is scrolling. getView then sets fixed drawables instead of starting
		 * image loads.
		 */
		private boolean state = false;

		public CollectListAdapter(Activity context,
				ArrayList<CollectionBean> list) {
			mContext = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.list = list;
			dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.book_default)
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
					.showImageOnLoading(R.drawable.examplebookbg)
					.showImageForEmptyUri(R.drawable.examplebookbg)
					.showImageOnFail(R.drawable.examplebookbg)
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
			options5 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.examplepackage)
					.showImageForEmptyUri(R.drawable.examplepackage)
					.showImageOnFail(R.drawable.examplepackage)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			options6 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_img_befault)
					.showImageForEmptyUri(R.drawable.loading_img_befault)
					.showImageOnFail(R.drawable.loading_img_befault)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setScrollState(boolean b) {
			state = b;
		}

		public void setList(ArrayList<CollectionBean> templist) {
			list = templist;
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return list == null ? 0 : list.size();
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		};

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the holder stored in its tag. Text and images are rebound for
		 * position on every call, and fresh listeners capture this position and bean.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ColletViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ColletViewHolder();
				convertView = inflater.inflate(R.layout.collect_listview_item,
						null);

				viewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.iv_car);
				viewHolder.imgView_bg = (ImageView) convertView
						.findViewById(R.id.imageView_bg);
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.down_item_title_tv);
				viewHolder.ll_text_info = (LinearLayout) convertView
						.findViewById(R.id.ll_text_info);
				viewHolder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				viewHolder.tv_downnum = (TextView) convertView
						.findViewById(R.id.tv_downnum);
				viewHolder.iv_tiku_delete = (TextView) convertView
						.findViewById(R.id.iv_collect_delete);
				LayoutParams pa = viewHolder.titleTv.getLayoutParams();
				// The text column width is the screen width minus 155 dp. Example: 1080 px at
				// density 3 gives 1080 − 465 = 615 px.
				pa.width = width - DensityUtil.dip2px(mContext, 155);
				viewHolder.titleTv.setLayoutParams(pa);

				LayoutParams pa3 = viewHolder.ll_text_info.getLayoutParams();
				pa3.width = width - DensityUtil.dip2px(mContext, 155);
				viewHolder.ll_text_info.setLayoutParams(pa3);

				viewHolder.wise_grid_item_content = (RelativeLayout) convertView
						.findViewById(R.id.wise_grid_item_content);

				// The inflated root is cast to HorizontalScrollView, so the row layout's root must
				// be one. Scrolling it reveals the delete button.
				viewHolder.sview = (HorizontalScrollView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ColletViewHolder) convertView.getTag();
			}

			final CollectionBean bean = (CollectionBean) getItem(position);

			// Builds "[type]name[免费下载]". It then passes the bracketed type with colour #F02929 and
			// the free-download tag with #00427C to StringUtils.changeKeyWordColor.
			String newquestionName = "[" + bean.getTypeName() + "]"
					+ bean.getBookName() + "[免费下载]";
			SpannableStringBuilder changeKeyWordColor = StringUtils
					.changeKeyWordColor(newquestionName, "["
							+ bean.getTypeName() + "]", "#F02929",
							"[免费下载]", "#00427C");

			viewHolder.titleTv.setText(changeKeyWordColor);
			viewHolder.titleTv.setTag(position);

			viewHolder.tv_size.setText("大小："
					+ Formatter.formatFileSize(mContext, bean.getSize()));
			viewHolder.tv_downnum.setText("下载："
					+ String.valueOf(bean.getDownNum()));

			// Cancels image loads still pending for a recycled view, so an earlier row's image
			// cannot land in this row.
			mImageLoader.cancelDisplayTask(viewHolder.imgView);
			mImageLoader.cancelDisplayTask(viewHolder.imgView_bg);
			// Types 0, 9 and 1 put the background picture in imgView_bg and the cover in imgView,
			// with 5 dp of vertical padding on the cover. Other types set no image or padding, so
			// a recycled view keeps what it showed before.
			if (bean.getBookType() == 0) {
				int dp = 5;
				viewHolder.imgView_bg.setPadding(0, 0, 0, 0);
				viewHolder.imgView.setPadding(0,
						DensityUtil.dip2px(mContext, dp), 0,
						DensityUtil.dip2px(mContext, dp));
				if (state) {
					viewHolder.imgView_bg
							.setImageResource(R.drawable.examplebookbg);
					viewHolder.imgView
							.setImageResource(R.drawable.book_default);
				} else {
					mImageLoader.displayImage(bean.getBgPic(),
							viewHolder.imgView_bg, options3,
							animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), viewHolder.imgView,
							options, animateFirstListener);
				}
			} else if(bean.getBookType() == 9){
				int dp = 5;
				viewHolder.imgView_bg.setPadding(0, 0, 0, 0);
				viewHolder.imgView.setPadding(0,
						DensityUtil.dip2px(mContext, dp), 0,
						DensityUtil.dip2px(mContext, dp));
				if (state) {
					viewHolder.imgView_bg
							.setImageResource(R.drawable.examplebookbg);
					viewHolder.imgView
							.setImageResource(R.drawable.loading_img_befault);
				} else {
					mImageLoader.displayImage(bean.getBgPic(),
							viewHolder.imgView_bg, options3,
							animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), viewHolder.imgView,
							options6, animateFirstListener);
				}
				
			}else if (bean.getBookType() == 2) {
				int dp = 40;
				viewHolder.imgView.setPadding(0, 0, 0, 0);
				viewHolder.imgView_bg.setPadding(0, 0, 0,
						DensityUtil.dip2px(mContext, dp));
				if (state) {
					viewHolder.imgView_bg
							.setImageResource(R.drawable.examplepackage);
					viewHolder.imgView.setImageResource(R.drawable.bg_3d_0008);
				} else {
					mImageLoader.displayImage(bean.getBgPic(),
							viewHolder.imgView, options2, animateFirstListener);
					mImageLoader.displayImage(bean.getPic(),
							viewHolder.imgView_bg, options5,
							animateFirstListener);
				}
			} else if (bean.getBookType() == 1) {
				int dp = 5;
				viewHolder.imgView_bg.setPadding(0, 0, 0, 0);
				viewHolder.imgView.setPadding(0,
						DensityUtil.dip2px(mContext, dp), 0,
						DensityUtil.dip2px(mContext, dp));
				if (state) {
					viewHolder.imgView_bg
							.setImageResource(R.drawable.examplebybg);
					viewHolder.imgView
							.setImageResource(R.drawable.book_default);
				} else {
					mImageLoader.displayImage(bean.getBgPic(),
							viewHolder.imgView_bg, options4,
							animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), viewHolder.imgView,
							options, animateFirstListener);
				}
			}

			// On finger lift, compares how much of the delete button is on screen with half its
			// width. Example: width 1080, button 200, left 1000 shows 80 < 100, so it scrolls by
			// −80 and closes. Left 950 shows 130, so it scrolls by 950 − 1080 + 200 = 70 and opens
			// fully.
			convertView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 滑动出现删除按钮
						int[] location = new int[2];
						viewHolder.iv_tiku_delete.getLocationOnScreen(location);
						final int left = location[0];// x
						final ColletViewHolder holder = (ColletViewHolder) view
								.getTag();
						int n = holder.iv_tiku_delete.getWidth() / 2;
						if (width - left < n) {
							// The scroll is posted 20 ms later. Returning false lets the
							// HorizontalScrollView handle this lift first.
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									holder.sview.smoothScrollBy(left - width, 0);
									// 重置状态
									params.remove(position);
								}
							}, 20);

						} else {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									holder.sview.smoothScrollBy(
											left
													- width
													+ holder.iv_tiku_delete
															.getWidth(), 0);
									params.put(position, true);
								}
							}, 20);
						}
						break;
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
					return false;
				}
			});

			// Final alias of the holder, used by the dialog callbacks below.
			final ColletViewHolder holder = viewHolder;

			// Tapping the row body opens a detail screen. Type 9 opens TKDetailActivity with a
			// serialized TikuBean, "isFree" false and "LEFT_TITLE". Every other type opens
			// BookInfoActivity with "id" and "name" extras.
			viewHolder.wise_grid_item_content
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (bean.getBookType() == 9) {
								TikuBean tbean = new TikuBean();
								tbean.setId(String.valueOf(bean.getBookId()));
								tbean.setName(bean.getBookName());
								Intent intent = new Intent(mContext,
										TKDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("tbean", tbean);
								intent.putExtras(bundle);
								intent.putExtra("isFree", false);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							}else{
							BookBean bbean = new BookBean();
							bbean.setId(String.valueOf(bean.getBookId()));
							bbean.setName(bean.getBookName());
							Intent intent = new Intent(mContext,
									BookInfoActivity.class);
							intent.putExtra("id", bbean.getId());
							intent.putExtra("name", bbean.getName());
							mContext.startActivity(intent);
							}
						}
					});

			viewHolder.iv_tiku_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for confirmation. Confirm sends the removal request; cancel only closes
					// the dialog and scrolls the row shut.
					delDialog = DialogUtil.showAlert(
							mContext,
							"提示",
							"确认要取消收藏吗?",
							"确认",
							"取消",
							new OnClickListener() {
								public void onClick(View v) {
									if (pd != null && !pd.isShowing()) {
										pd = pd.show(mContext, "正在取消收藏...",
												true, null);
										pd.setCanceledOnTouchOutside(true);
									}
									// platCode is "3" for type 9 and "1" otherwise. It is sent and
									// is part of the token
									// "DeleteCollection2_<platCode>_<bookId>_<userID>" plus the
									// fixed suffix.
									String platCode = "1";
									if (bean.getBookType() == 9) {
										platCode = "3";
									}
									HashMap<String, String> params2 = new HashMap<String, String>();
									params2.put("platCode", platCode);
									params2.put("productID", bean.getBookId());

									params2.put("userID", SharedUtil
											.getFriendId(mContext));
									params2.put(
											"token",
											MD5Util.md5To32("DeleteCollection2_"
													+ platCode
													+ "_"
													+ bean.getBookId()
													+ "_"
													+ SharedUtil
															.getFriendId(mContext)
													+ "_SALT_PLACEHOLDER"));
									SCApplication.mQueue
											.add(new PostResquest(
													params2,
													Method.POST,
													"http://app.collection-service.example/App/CollectionHandler/Collection.ashx?method=DeleteCollection2",
													new Response.Listener<String>() {
														@Override
														public void onResponse(
																String response) {
															String json = NetUtil
																	.JSONTokener(response);
															String[] a = ParserJson
																	.getCreateGroupResult(json);
															// The removal counts as successful only when the
															// first parsed field is "1". A null result or any
															// other value shows the retry toast.
															if (a != null
																	&& a[0]
																			.equals("1")) {
																DialogUtil
																		.showToast(
																				mContext,
																				"取消收藏成功");

																// Removes by the position captured when this row was
																// bound, from the activity's templist. searchList
																// then resets pageIndex and reloads from page 0.
																templist.remove(position);
																adapter.notifyDataSetChanged();
																searchList();

															} else {
																DialogUtil
																		.showToast(
																				mContext,
																				"取消收藏失败，请重试");
															}
															if (pd != null
																	&& pd.isShowing()) {
																pd.dismiss();
															}
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(
																VolleyError arg0) {
															PostResquest
																	.showError(mContext);
															if (pd != null
																	&& pd.isShowing()) {
																pd.dismiss();
															}
														}
													}));
									// The dialog is closed and the row scrolled shut as soon as
									// the request is queued, without waiting for the response.
									delDialog.dismiss();
									holder.sview.smoothScrollTo(0, 0);
									// 重置状态
									params.remove(position);
								}

							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									delDialog.dismiss();
									// 滚动到初始位置
									holder.sview.smoothScrollTo(0, 0);
									// 重置状态
									params.remove(position);
								}
							});
					delDialog.show();
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag so getView avoids repeated findViewById
		 * calls.
		 */
		public class ColletViewHolder {
			ImageView imgView, imgView_bg;
			TextView titleTv, tv_size, tv_downnum;
			TextView iv_tiku_delete;
			LinearLayout ll_text_info;
			HorizontalScrollView sview;
			RelativeLayout wise_grid_item_content;
		}
	}

}
