/*
 * Shows a paged list of articles, one page per category, and a panel for picking a category.
 * onCreate fetches the category list. Whether that request succeeds or fails, endQuerry merges the
 * result with the locally saved order, fills the category grid and builds the pager once through
 * setViewPage. Picking a category in the grid moves it to the front, saves the new order and plays
 * a shrink animation toward the tab strip; when the animation ends, the pager is rebuilt.
 * ArticlePagerAdapter rotates three pooled page views, and each page loads its own articles and
 * top-article header through tagged requests on the shared queue.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.ArticleAdapter;
import com.alrovia.adapter.ClassAdapter;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.ModelTabsBean;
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

public class HotArticleActivity extends Activity {
	/**
	 * The activity itself. It is used as the Context for every Intent, layout and preference call
	 * below.
	 */
	private Activity mContext;
	private View topView;
	private TextView topTitle;
	private TextView top_right;
	/** 首页电子书分类控件 */
	private ImageView iv_cache_pic;
	private View class_view;
	private TextView tv_class_num;
	private TextView tv_laugh, tv_qiwen, tv_test;
	private View iv_close_class;
	private GridView gv_all_class;
	/**
	 * Id of the category that is current. It is sent to the add screen from the "+" button. It is
	 * reset to the first category after loading or reordering, and to the pager's current category
	 * when the scroll state changes.
	 */
	private String tempClass = "-1";
	private ArticlePagerAdapter articleAdapter;
	private ViewPager viewpager;
	private ChameleonPagerTabStrip pagertab;

	private ClassAdapter allAdapter;
	/**
	 * localList is the ordered category list that drives the grid, the pager tabs and the page
	 * count. allList holds the server's categories from the last successful fetch, or stays null.
	 */
	private ArrayList<BookTypeBean> localList, allList;
	private TextView circle_tv_moreclasses;
	/**
	 * Number of articles asked for per request, both on refresh and on load-more.
	 */
	private int pageSize=10;
	private String UserId;
	/**
	 * Both initClassView and initViews run during onCreate, before endQuerry can call setViewPage.
	 * setViewPage relies on viewpager and pagertab, which initViews assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_circle);
		mContext = this;
		UserId = SharedUtil.getFriendId(mContext);
		// A missing friend id becomes an empty string, so UserId is never null after this point.
		if (UserId == null) {
			UserId = "";
		}
		topView = findViewById(R.id.top_view);
		ToolsUtil.exDo(this, topView, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("热点");
		// Tapping the title bar scrolls the current page's list back to its first row. Before the
		// first pager is built, articleAdapter is null and the tap does nothing.
		topView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					if (articleAdapter != null) {
						articleAdapter.scrollListViewToTop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("+");
		top_right.setTextSize(32);
		top_right.setVisibility(View.VISIBLE);
		// Opens the add screen with the current category id, so a new post can default to the
		// category being viewed.
		top_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BottomAddTalkActivity.class);
				intent.putExtra("LEFT_TITLE", "热点");
				intent.putExtra("articleType", "0");
				intent.putExtra("tempClass", tempClass);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
		});
		iv_cache_pic = (ImageView) findViewById(R.id.iv_cache_pic); // 用来表现电子书分类点击的图片
		class_view = findViewById(R.id.class_view);
		initClassView(); // 初始化电子书view
		initViews();
	}

	/** 初始化空间 */
	private void initViews() {
		circle_tv_moreclasses = (TextView) findViewById(R.id.circle_tv_moreclasses);
		// Reopens the category panel. The grid keeps its last adapter and order.
		circle_tv_moreclasses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				class_view.setVisibility(View.VISIBLE);
			}
		});

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Each change of scroll state reads the current page's category from localList by
			// pager index. This works because page i of the pager shows localList.get(i).
			@Override
			public void onPageScrollStateChanged(int arg0) {
				tempClass = localList.get(viewpager.getCurrentItem()).getId();
			}
		});
		pagertab = (ChameleonPagerTabStrip) findViewById(R.id.pagertab);
	}

	/** 初始化电子书布局 */
	private void initClassView() {
		try {
			// Setting an empty click listener makes the panel clickable, so taps on its background
			// are consumed instead of reaching the views underneath.
			class_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// A saved flag decides whether the panel opens on start. The flag is cleared the first
			// time a category is picked from the grid.
			if (SharedUtil.isCircleClass(mContext)) {
				class_view.setVisibility(View.VISIBLE);
			} else {
				class_view.setVisibility(View.GONE);
			}
			tv_class_num = (TextView) class_view.findViewById(R.id.tv_class_num);
			tv_laugh = (TextView) class_view.findViewById(R.id.tv_laugh);
			// Each of the three fixed shortcuts hides the panel and opens the web screen with its
			// own address and title.
			tv_laugh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					class_view.setVisibility(View.GONE);
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", "http://links.example/a/B23F40");
					intent.putExtra("title", "爆笑");
					intent.putExtra("LEFT_TITLE", "热点");
					mContext.startActivity(intent);
				}
			});

			tv_qiwen = (TextView) class_view.findViewById(R.id.tv_qiwen);
			tv_qiwen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					class_view.setVisibility(View.GONE);
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", "http://links.example/a/1F788B");
					intent.putExtra("title", "奇闻");
					intent.putExtra("LEFT_TITLE", "热点");
					mContext.startActivity(intent);
				}
			});

			tv_test = (TextView) class_view.findViewById(R.id.tv_test);
			tv_test.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					class_view.setVisibility(View.GONE);
					Intent intent = new Intent(mContext, BookWebActivity.class);
					intent.putExtra("url", "http://links.example/a/2645BE");
					intent.putExtra("title", "测试");
					intent.putExtra("LEFT_TITLE", "热点");
					mContext.startActivity(intent);
				}
			});

			iv_close_class = (ImageView) class_view.findViewById(R.id.iv_close_class);
			iv_close_class.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					class_view.setVisibility(View.GONE);
				}
			});

			gv_all_class = (GridView) class_view.findViewById(R.id.gv_all_class);
			// Moves the tapped category to the front. For example, tapping position 2 in [A,B,C,D]
			// gives [C,A,B,D]. The new order is then saved and becomes the first tab once the
			// pager is rebuilt.
			gv_all_class.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					try {
						if (SharedUtil.isCircleClass(mContext)) {
							SharedUtil.setCircleClass(mContext, false);
						}
						// Positions in the grid match localList, because allAdapter is built over
						// that same list.
						BookTypeBean bean = localList.get(position);
						localList.remove(bean);
						ArrayList<BookTypeBean> newlist = new ArrayList<BookTypeBean>();
						newlist.add(bean);
						newlist.addAll(localList);
						localList = newlist;
						allAdapter.setList(localList);
						allAdapter.notifyDataSetChanged();
						// The order is saved under the same key that endQuerry reads, so the next
						// start shows the picked category first.
						SharedUtil.setLocalClass(mContext, "http://api.example/App/UserCommonCategory.ashx?method=GetCategory", localList);
						tempClass = localList.get(0).getId();
						iv_cache_pic.setVisibility(View.VISIBLE);//显示将要飞的View
						// The 100 ms delay comes after the image view is made visible. It lets the
						// view be laid out before getWidth and getLocationOnScreen are read below.
						iv_cache_pic.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									class_view.setDrawingCacheEnabled(true);
									// The panel's drawing cache is copied into a separate Bitmap,
									// so the picture survives destroyDrawingCache on the next
									// line.
									Bitmap mDragBitmap = Bitmap.createBitmap(class_view.getDrawingCache());
									class_view.destroyDrawingCache();
									iv_cache_pic.setImageBitmap(mDragBitmap);
									class_view.setVisibility(View.GONE);
									// anim to view pager
									int[] location1 = new int[2];
									iv_cache_pic.getLocationOnScreen(location1);
									int[] location3 = new int[2];
									pagertab.getLocationOnScreen(location3);
									// A negative left edge of the tab strip is clamped to 0, so
									// the target never lies left of the screen.
									if (location3[0] < 0) {
										location3[0] = 0;
									}
									// The offset moves the snapshot's center to a point 30 px
									// right of the tab strip's left edge, at the strip's vertical
									// middle. For example, with the strip at (0,200), 40 px tall,
									// and the image at (0,300), 600×800: X = 30 − 300 = −270 and Y
									// = 220 − 700 = −480.
									int X = location3[0] + 30 - (location1[0] + iv_cache_pic.getWidth() / 2);
									int Y = location3[1] + pagertab.getHeight() / 2 - (location1[1] + iv_cache_pic.getHeight() / 2);
									Animation translateAnimation = new TranslateAnimation(0, X, 0, Y);
									// Over 1000 ms the snapshot shrinks from full size to nothing
									// around its own center, drifts to the offset above and fades
									// to half opacity.
									Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
									translateAnimation.setDuration(1000);
									scaleAnimation.setDuration(1000);
									alphaAnimation.setDuration(1000);
									AnimationSet animationSet = new AnimationSet(true);
									animationSet.addAnimation(scaleAnimation);
									animationSet.addAnimation(translateAnimation);
									animationSet.addAnimation(alphaAnimation);
									// fillAfter keeps the shrunken end state until onAnimationEnd
									// hides the view.
									animationSet.setFillAfter(true);
									animationSet.setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											iv_cache_pic.setVisibility(View.GONE);
											// The pager is rebuilt only after the animation, so
											// the reordered categories show up as new tabs once
											// the snapshot has landed.
											setViewPage();
										}
									});
									iv_cache_pic.setAnimation(animationSet);
									animationSet.startNow();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The category request sends an empty parameter map. Both the success and the error
			// listener end in endQuerry, so a failed fetch still falls back to the saved
			// categories.
			Map<String, String> params = new HashMap<String, String>();
			PostResquest.LogURL("接口", "http://api.example/App/UserCommonCategory.ashx?method=GetCategory", params, "获取朋友圈分类");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://api.example/App/UserCommonCategory.ashx?method=GetCategory",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							String json = NetUtil.JSONTokener(response);
							allList = ParserJson.GetCategory(json);
							endQuerry();
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							endQuerry();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the category state from the saved list, merged with the server list when that list is
	 * non-empty. With no categories at all, it shows the network error and leaves the grid and
	 * pager untouched.
	 */
	private void endQuerry() {
		try {
			localList = SharedUtil.getLocalClass(mContext, "http://api.example/App/UserCommonCategory.ashx?method=GetCategory");
			if (allList != null && allList.size() > 0) {
				localList = SharedUtil.combine(allList, localList);
			}
			if (localList != null && localList.size() > 0) {
				tv_class_num.setText("(共" + localList.size() + "个分类)");
				allAdapter = new ClassAdapter(mContext, localList);
				gv_all_class.setAdapter(allAdapter);
				// The cast requires the grid's parent to be a LinearLayout. Any other parent
				// throws here, and the catch below swallows the error, which stops the rest of the
				// setup.
				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) gv_all_class
						.getLayoutParams();
				// The grid height is set by hand for three items per row: rows = ceil(n/3), with
				// 45 dp per row and 10 dp between rows. For n = 7 that is 3 rows and 3×45 + 2×10 =
				// 155 dp, converted to px.
				int row = (localList.size() + 2) / 3;
				int columnHeight = DensityUtil.dip2px(mContext, 45);
				int height2 = (row) * columnHeight + (row - 1) * DensityUtil.dip2px(mContext, 10);

				params.height = height2;
				gv_all_class.setLayoutParams(params);
				// The merged list is written back, so the next start reads the combined order.
				SharedUtil.setLocalClass(mContext, "http://api.example/App/UserCommonCategory.ashx?method=GetCategory", localList);
				tempClass = localList.get(0).getId();
				// The pager is built only on the first successful load. Later rebuilds come from
				// grid picks through the animation's end listener.
				if (articleAdapter == null) {
					setViewPage();
				}
			} else {
				PostResquest.showError(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh ArticlePagerAdapter over three newly inflated page views, each a ListView
	 * with a loading footer and a top-article header. It is called again after every reorder, so
	 * the old adapter and its views are replaced.
	 */
	private void setViewPage() {
		try {
			ArrayList<View> viewList = new ArrayList<View>();
			ArrayList<View> footerViewList = new ArrayList<View>();
			ArrayList<View> headerViewList = new ArrayList<View>();
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Three views are enough because ArticlePagerAdapter reuses them by position % 3,
			// whatever the number of categories.
			for (int i = 0; i < 3; i++) {
				View convertView = li.inflate(R.layout.item_calss_view, null);
				ListView classlist_view = (ListView) convertView.findViewById(R.id.classlist_view);
				View mListViewFooter = li.inflate(R.layout.listview_footer, null, false);
				
				// The footer's refresh image spins with a linear interpolator for a steady
				// rotation. The footer is shown while a load-more request runs.
				Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
				LinearInterpolator lin = new LinearInterpolator();
		        rotateAnimation.setInterpolator(lin);
		        ImageView iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
		        iv_reflsh.setAnimation(rotateAnimation);		 
				// Header and footer are added here, before setItemView gives the list its adapter.
				classlist_view.addFooterView(mListViewFooter);
				
				LinearLayout mListViewHeader = (LinearLayout) li
						.inflate(R.layout.article_view_header, null);
				 classlist_view.addHeaderView(mListViewHeader);
				viewList.add(convertView);
				footerViewList.add(mListViewFooter);
				headerViewList.add(mListViewHeader);
			}
			articleAdapter = new ArticlePagerAdapter(viewList, footerViewList,headerViewList, localList);
			viewpager.setAdapter(articleAdapter);
			pagertab.setViewPager(viewpager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
 
	/**
	 * Pager adapter with one page per category. It shares three page views among all pages and
	 * keeps each page's loading state in a ViewHolder.
	 */
	public class ArticlePagerAdapter extends PagerAdapter {
		/**
		 * Page count, fixed when the adapter is constructed.
		 */
		private int size;
		private List<View> viewList;
		private List<View> footerList;
		private List<View> headerList;
		/** 获取文章异步加载图片的实例 */
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		private ArrayList<BookTypeBean> list;
		/**
		 * The pooled view lists must be index-aligned: entry i of the view, footer and header
		 * lists belongs to the same page.
		 */
		public ArticlePagerAdapter(List<View> viewList, ArrayList<View> footerViewList,ArrayList<View> headerViewList, ArrayList<BookTypeBean> localList) {
			this.viewList = viewList;
			this.footerList = footerViewList;
			this.headerList = headerViewList;
			this.list = localList;
			this.size = localList.size();
		}
		
		/**
		 * The current page's list is found through the same position % 3 mapping that
		 * instantiateItem uses.
		 */
		public void scrollListViewToTop(){
			try {
				int position = viewpager.getCurrentItem();
				ListView fl_con = (ListView)(viewList.get(position%viewList.size()).findViewById(R.id.classlist_view));
				fl_con.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setList(ArrayList<BookTypeBean> localList){
			this.list = localList;
		}
		
		@Override
		public int getCount() {
			return size;
		}

		/**
		 * instantiateItem returns the page view itself as the key object, so a view matches only
		 * itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		}

		/**
		 * The pager reuses three page views in rotation, so page position uses view position % 3; page 4
		 * (index 3) gets view 0 back. A view can have only one parent, so it is detached before
		 * being added again. destroyItem does nothing, so views stay attached until they are
		 * reused here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				ViewParent vp = viewList.get(position % viewList.size()).getParent();
				if (vp != null) {
					container.removeView(viewList.get(position % viewList.size()));
					Logger.d("viewpager","替换第" + (position + 1) + "个视图,位置" + position % viewList.size());
				} else {
					Logger.d("viewpager","新增第" + (position + 1) + "个视图,位置" + position % viewList.size());
				}
				container.addView(viewList.get(position % viewList.size()));
				// A new ViewHolder and new listeners are bound each time a pooled view is reused.
				// The title comes from list.get(position), which setList can replace, but getCount
				// keeps the size taken in the constructor.
				setItemView(viewList.get(position % viewList.size()), footerList.get(position % viewList.size()), headerList.get(position % viewList.size()), list.get(position));
				return viewList.get(position % viewList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Per-page state. pageIndex is the next page number to request. isLoading stops a second
		 * load from starting while one is running or settling.
		 */
		public class ViewHolder {
			public BookTypeBean bookTypeBean;
			public SwipeRefreshLayout sc_view;
			public ListView classlist_view;
			public ArticleAdapter adapter;
			public int pageIndex;
			public  boolean isLoading;
			public View mListViewFooter;
			public LinearLayout ll_loading;
		
		}

		/**
		 * Sets up a page view for one category. Pull-to-refresh reloads the first page and the
		 * header. Scrolling to the footer loads the next page. Cached articles are shown at once,
		 * and the first page is fetched only when there is no cache.
		 */
		@SuppressLint("InlinedApi")
		private void setItemView(final View view,final View footerView, final View headerView,final BookTypeBean bookTypeBean) {
			try {
				final ViewHolder holder = new ViewHolder();
				holder.bookTypeBean = bookTypeBean;
				holder.sc_view = (SwipeRefreshLayout) view.findViewById(R.id.sc_view);
				holder.classlist_view = (ListView) view.findViewById(R.id.classlist_view);
				holder.mListViewFooter = footerView;
				holder.ll_loading = (LinearLayout)holder.mListViewFooter.findViewById(R.id.ll_loading);
				holder.sc_view.setColorScheme(android.R.color.holo_green_dark,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
				// A refresh reloads both the article list and the header for this page's category.
				holder.sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						searchList(view, holder);
						searchHead(headerView, bookTypeBean.getId());
					}
				});
				holder.classlist_view.setOnScrollListener(new OnScrollListener() {
					int tempItem = 0;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Image loading is paused during touch scrolls and flings, and resumed
						// once the list is idle.
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							// 当不滚动时
							mImageLoader.resume();
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							mImageLoader.pause();
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							mImageLoader.pause();
							break;
						}
					}
					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// lastItem counts through the last visible row. The adapter count includes
						// header and footer, so equality means the footer is on screen. For
						// example, header + 10 articles + footer = 12; first 5 plus 7 visible = 12
						// triggers updateList.
						final int lastItem = firstVisibleItem+visibleItemCount;
							// Requiring lastItem to exceed the previous call's value means only
							// downward movement can start a load. Repeated callbacks at the same
							// position do nothing.
							if (!holder.isLoading && lastItem>0 && lastItem-tempItem>0){//手指在动 且 真的是运动
								if(lastItem == holder.classlist_view.getAdapter().getCount()){//到底了
									updateList(view, holder);
								}
							}
							tempItem = lastItem;
						}
				});

				ArrayList<ArticleBean> mlist = SharedUtil.getClassList(mContext,bookTypeBean.getId());
				// With nothing cached, the first page is requested. Otherwise pageIndex is set to
				// 1, so the next load-more asks for the page after the cached one.
				if (mlist.size() == 0) {
					searchList(view, holder);
				} else {
					holder.pageIndex = 1;
				}
				holder.adapter = new ArticleAdapter(mContext, mlist, mImageLoader);
				holder.classlist_view.setAdapter(holder.adapter);
				view.postInvalidate();
				searchHead(headerView,bookTypeBean.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Fetches up to ten top articles for the category and fills the header with at most six
		 * clickable entries. The header is hidden when the result is empty or the request fails.
		 */
		private void searchHead(final View headerView, final String CategroyId) {
		 	try {
		 		  // Requests are tagged with the header view's hash, so starting a new header
		 		  // fetch cancels any pending one for the same header.
		 		  SCApplication.mQueue.cancelAll(headerView.hashCode());	
		 		Map<String, String> params = new HashMap<String, String>();
		 		params.put("PageIndex", "0");
		 		params.put("PageSize", "10");
		 		params.put("noCache", "1");
		 		if (!TextUtils.isEmpty(CategroyId)) {
					params.put("CategroyId", CategroyId);
				}
		 		PostResquest.LogURL("接口", "http://api.example/App/ArticleHandle.ashx?method=GetTopArticle", params, "获取顶部文章");
		 		PostResquest pq = new PostResquest(params, Method.POST, "http://api.example/App/ArticleHandle.ashx?method=GetTopArticle", new Listener<String>() {
		 			@Override
		 			public void onResponse(String response) {
		 				try {
		 					LinearLayout fillView =(LinearLayout) headerView.findViewById(R.id.ll_stiky_container);
		 					String json = NetUtil.JSONTokener(response);
		 					ArrayList<ModelTabsBean> mbs = ParserJson.getTopArticalBean(json);
		 					if (mbs != null && mbs.size() > 0) {
		 						headerView.setVisibility(View.VISIBLE);
		 						fillView.setVisibility(View.VISIBLE);
		 						// Non-empty responses are cached under a key built from a fixed
		 						// prefix plus the category id.
		 						SharedUtil.setTopArticalCache(mContext, "PengYouQuan"+CategroyId, json);
		 						if (mbs.size() > 6) {
		 							mbs = new ArrayList<ModelTabsBean>(mbs.subList(0, 6));
		 						}
		 						// Old entries are removed first, so repeated refreshes never stack
		 						// duplicate rows.
		 						fillView.removeAllViews();
		 					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		 							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 					lp.setMargins(DensityUtil.dip2px(mContext, 16), 0, DensityUtil.dip2px(mContext, 16), 0);
		 					for (final ModelTabsBean bean : mbs) {
		 						View view = LayoutInflater.from(mContext).inflate(R.layout.item_stiky, null);
		 						final LinearLayout ll= (LinearLayout) view.findViewById(R.id.rl_item_stiky);
		 						ImageView iv_item_stiky =(ImageView)view.findViewById(R.id.iv_item_stiky);
		 						TextView tv_item_stiky =(TextView) view.findViewById(R.id.tv_item_stiky);
		 						tv_item_stiky.setText(bean.tab_desc); 
		 						iv_item_stiky.setImageResource(R.drawable.headline);
		 						mImageLoader.displayImage(bean.tab_icon, iv_item_stiky);		 	
						// Each row carries its bean as a tag. The click handler reads it back to
						// open that article's link in the web screen.
						ll.setTag(bean);
						ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ModelTabsBean mb = (ModelTabsBean)ll.getTag();
								Intent intent = new Intent(mContext,BookWebActivity.class);
								intent.putExtra("url", mb.href_link);
								intent.putExtra("title", mb.tab_desc);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							}
						});
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						ll.setLayoutParams(params);
						fillView.addView(ll);
												
					}
		 					} else {
								headerView.setVisibility(View.GONE);
								fillView.setVisibility(View.GONE);
		 					}
		 				} catch (Exception e) {
		 					e.printStackTrace();
		 				}
		 			}
		 		}, new ErrorListener() {
		 			@Override
		 			public void onErrorResponse(VolleyError error) {
		 				try {
		 					headerView.setVisibility(View.GONE);
		 					LinearLayout  fillView =(LinearLayout) headerView.findViewById(R.id.ll_stiky_container);
		 					fillView.setVisibility(View.GONE);
		 				} catch (Exception e) {
		 					e.printStackTrace();
		 				}
		 			}
		 		});
		 		pq.setTag(headerView.hashCode());
		 		SCApplication.mQueue.add(pq);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
		 }



		/**
		 * Reloads the first page of a category, replacing the adapter's list and saving the raw
		 * JSON as that category's cache. An empty result keeps the current list.
		 */
		private void searchList(final View view, final ViewHolder holder) {
			try {
				// searchList and updateList both tag requests with the page view's hash. A refresh
				// therefore cancels a pending load-more for that page, and the other way round.
				SCApplication.mQueue.cancelAll(view.hashCode());
				// pageIndex is reset before the request. A successful non-empty reply raises it to
				// 1, so the next load-more asks for page 1.
				holder.pageIndex = 0;
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				params.put("pageIndex", "0");
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				holder.isLoading = true; 
				// The category id "-1" sends no CategoryID, so the server is asked for articles of
				// every category.
				if (!classId.equals("-1")) {
					params.put("CategoryID", classId);
				}
				PostResquest.LogURL("接口", "http://api.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "按分类查询热点");
				PostResquest pq = new PostResquest(params, Method.POST, "http://api.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String json = NetUtil.JSONTokener(response);
							final ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
							if (templist != null && templist.size() > 0) {
								holder.pageIndex ++;
								holder.adapter.setList(templist);
								holder.adapter.notifyDataSetChanged();
								SharedUtil.setClassList(mContext,holder.bookTypeBean.getId(), json);

							}
							holder.sc_view.setRefreshing(false);
							// isLoading stays set for 500 ms after the refresh ends. Scroll
							// callbacks caused by the list change in that window cannot start a
							// load-more.
							holder.sc_view.postDelayed(new Runnable() {
								@Override
								public void run() {
									holder.isLoading = false; 
								}
							}, 500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							PostResquest.showError(mContext);
							holder.sc_view.setRefreshing(false);
							holder.sc_view.postDelayed(new Runnable() {
								@Override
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
		 * Loads page pageIndex of the category and appends only new articles. It shows the footer
		 * spinner while the request runs, and on an empty reply or an error it scrolls the footer
		 * back out of view.
		 */
		private void updateList(final  View view,final ViewHolder holder ) {
			try {
				SCApplication.mQueue.cancelAll(view.hashCode());
				Logger.e("取消接口",""+view.hashCode());
				holder.isLoading = true; 
				// The footer's loading row stays visible until the delayed runnable clears it, 200
				// ms after the reply.
				holder.ll_loading.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				params.put("pageIndex", String.valueOf(holder.pageIndex));
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				if (!classId.equals("-1")) {
					params.put("CategoryID", classId);
				}
				PostResquest.LogURL("", "http://api.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", params, "热点加载第" + (holder.pageIndex+1) + "页");
				PostResquest pq = new PostResquest(params, Method.POST,"http://api.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam3", new Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						final ArrayList<ArticleBean> templist = ParserJson.getArticleList(json);
						try {
							if (templist != null && templist.size() > 0) {
								holder.pageIndex++;
								// addList changes the adapter's own list in place and returns it,
								// so setList receives the same, now longer, list.
								ArrayList<ArticleBean> mlist = addList(holder.adapter.getList(), templist);
								holder.adapter.setList(mlist);
								holder.adapter.notifyDataSetChanged();
							} else {
								 DialogUtil.showToast(mContext, "已经到底了"); 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				
						holder.sc_view.postDelayed(new Runnable() {
							public void run() {
								try {
									holder.isLoading = false; 
									holder.ll_loading.setVisibility(View.GONE);
									if (templist == null || templist.size() == 0) {
										View lastChild = holder.mListViewFooter;
										// goback is a negative pixel distance that scrolls the
										// list up until the footer sits just below the visible
										// area. For example, footer bottom 1000,
										// SwipeRefreshLayout bottom 1000 and footer height 60 give
										// −61.
										int goback = lastChild.getBottom() - holder.sc_view.getBottom() - lastChild.getHeight() - 1; 
										holder.classlist_view.smoothScrollBy(goback, 500);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 200);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							PostResquest.showError(mContext);
							holder.sc_view.postDelayed(new Runnable() {
								public void run() {
									try {
										holder.isLoading = false;
										holder.ll_loading.setVisibility(View.GONE);
										View lastChild = holder.mListViewFooter;
										int goback = lastChild.getBottom() - holder.sc_view.getBottom() - lastChild.getHeight() - 1; 
										holder.classlist_view.smoothScrollBy(goback, 500);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 200);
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
		 * Appends fetched articles. Leading items whose TalkID is already in the list are skipped.
		 * After the first new item, all remaining items are appended without checking. For
		 * example, existing 1..10 plus [9,10,11,12] gives 1..12. When list is null, the fetched
		 * list is returned as is.
		 */
		private ArrayList<ArticleBean> addList(ArrayList<ArticleBean> list , final ArrayList<ArticleBean> templist) {
			if (list != null) {
				try {
					boolean flag = false;
					for (int i = 0; i < templist.size(); i++) {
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
				return list;
			}
			return templist;
		}

		/**
		 * Linear scan by TalkID. It returns false when no article matches, or when an element or
		 * its id is null and the scan throws.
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
		 * The tab title is the category name at that position. It falls back to an empty string
		 * when the lookup throws, for example when setList has shortened the list below getCount.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			try {
				title = list.get(position).getName() + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return title;
		}

	}




}
