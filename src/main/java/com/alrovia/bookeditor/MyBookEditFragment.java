/*
 * Shows ebook-making categories as tabs of a ViewPager, and each page is a grid of books fetched
 * from the server one page at a time. onCreateView wires the top bar and calls initClassView,
 * which fills a category overlay and requests the category list. The request's endQuerry merges
 * the server list with the cached one, saves it and builds the pager if none exists yet, while
 * initdata can build it earlier from the cache alone. Picking a category in the overlay moves it
 * to the front, flies a snapshot of the overlay onto the tab strip, then rebuilds the pager. The
 * pager recycles three inflated page views, and a per-page ViewHolder tracks the page index,
 * loading flag and end flag used by pull-to-refresh and scroll-to-end loading.
 */
package com.alrovia.bookeditor;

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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.BaseFragment;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.ClassAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;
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

public class MyBookEditFragment extends BaseFragment {
	private Activity mContext;
	private ClassAdapter allAdapter;
	private GridView gv_all_class;
	private TextView circle_tv_moreclasses, tv_top_left, tv_class_num;
	private ViewPager viewpager;
	private View class_view;
	/**
	 * tempClass starts at "-1", the same id that searchList and updateList treat as "no category
	 * filter"; it is later set to the first or currently settled category id.
	 */
	private String tempClass="-1",UserId;
	private ArrayList<BookTypeBean> localList, allList;
	private ChameleonPagerTabStrip pagertab;
	private BookPagerAdapter bookAdapter;
	private ImageView iv_cache_pic,iv_close_class;
    /**
     * hideBack is read and reset by initdata and cleared by showBack; isload makes the
     * cached-category load in initdata run only once.
     */
    private boolean hideBack=true,isload;
    /**
     * Starts at 10 but is overwritten in setItemView with a screen-derived value; it is shared by
     * every page, so it holds the value from the last page bound.
     */
    private int pageSize=10;
    private TextView top_right, topTitle;
    private View topView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// An empty string stands in for a missing stored id, so later uses of UserId see a
		// non-null value.
		UserId=SharedUtil.getFriendId(mContext);
		if(UserId==null)UserId="";
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.friend_book_edit, container, false);
		
		try{
			topView = view.findViewById(R.id.top_view);
			tv_top_left = (TextView)topView.findViewById(R.id.tv_top_left);
			topTitle = (TextView)topView.findViewById(R.id.top_title);
			topTitle.setText("我要出书");
			// Tapping the title bar scrolls the current page's grid to the top; bookAdapter stays
			// null until setViewPage has run once.
			topView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						if(bookAdapter!=null)bookAdapter.scrollListViewToTop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}});
			top_right=(TextView)topView.findViewById(R.id.top_right);
			top_right.setText("我的");
			top_right.setVisibility(View.VISIBLE);
			top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "我的" button opens MyEditBookActivity only when ToolsUtil.isLogin returns
					// true; otherwise the tap does nothing here.
					if(ToolsUtil.isLogin(mContext)){
						Intent intent=new Intent();
						intent.setClass(mContext, MyEditBookActivity.class);
						intent.putExtra("LEFT_TITLE", "返回");
						mContext.startActivity(intent);
					}
				}
			});
			
			iv_cache_pic=(ImageView)view.findViewById(R.id.iv_cache_pic);
			class_view=view.findViewById(R.id.class_view);
			
			// initClassView needs class_view, assigned just above; initViews sets viewpager and
			// pagertab, which endQuerry and setViewPage use later.
			initClassView();
			initViews(view);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	
	private void initViews(View view){
		if(view!=null){
			
			View tv_do_mybooks=view.findViewById(R.id.tv_do_mybooks);
			tv_do_mybooks.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, ChooseModeActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
				}
			});
			
			circle_tv_moreclasses=(TextView)view.findViewById(R.id.circle_tv_moreclasses);
			circle_tv_moreclasses.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reopens the category overlay; it is hidden again by the close icon or after
					// a category is picked.
					class_view.setVisibility(View.VISIBLE);
				}
				});
			viewpager=(ViewPager)view.findViewById(R.id.viewpager);
			viewpager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					// The current page index is used as the category index.
					tempClass=localList.get(viewpager.getCurrentItem()).getId();
				}
			});
			
			pagertab=(ChameleonPagerTabStrip)view.findViewById(R.id.pagertab);
		}
	}

	private void initClassView() {
		try{
			// A click listener makes the overlay clickable, so taps on empty parts of it are
			// consumed and do not reach the views underneath.
			class_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The overlay starts visible only while SharedUtil.isCircleClass is set; picking a
			// category clears that flag.
			if(SharedUtil.isCircleClass(mContext)){
				class_view.setVisibility(View.VISIBLE);
			}else{
				class_view.setVisibility(View.GONE);
			}
			((TextView)class_view.findViewById(R.id.tv_hot_class)).setText("全部分类");
			tv_class_num=(TextView)class_view.findViewById(R.id.tv_class_num);
			// Hides the bottom section of the shared category layout, which is not used in this
			// screen.
			class_view.findViewById(R.id.ll_class_bottom).setVisibility(View.GONE);
			
			iv_close_class=(ImageView)class_view.findViewById(R.id.iv_close_class);
			iv_close_class.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					class_view.setVisibility(View.GONE);
				}
			});
			gv_all_class = (GridView) class_view.findViewById(R.id.gv_all_class);
			gv_all_class.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{
					if(SharedUtil.isCircleClass(mContext))SharedUtil.setCircleClass(mContext, false);
					// Moves the tapped category to the front: for [A,B,C], tapping position 2
					// gives [C,A,B]. The new order is cached under the category URL key and C
					// becomes tempClass.
					BookTypeBean bean=localList.get(position);
					localList.remove(bean);
					ArrayList<BookTypeBean> newlist=new ArrayList<BookTypeBean>();
					newlist.add(bean);
					newlist.addAll(localList);
					localList=newlist;
					allAdapter.setList(localList);
					allAdapter.notifyDataSetChanged();
					SharedUtil.setLocalClass(mContext, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory", localList);
					tempClass = localList.get(0).getId();

					// The snapshot image is made visible before the overlay is captured, so it can
					// stand in for the overlay once the overlay is hidden.
					iv_cache_pic.setVisibility(View.VISIBLE);
					/** 延迟100毫秒后截取分类视图 **/
					iv_cache_pic.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								class_view.setDrawingCacheEnabled(true);
								// Bitmap.createBitmap copies the drawing cache, so the image shown
								// stays valid after destroyDrawingCache releases the cache.
								Bitmap mDragBitmap = Bitmap.createBitmap(class_view
										.getDrawingCache());
								class_view.destroyDrawingCache();
								iv_cache_pic.setImageBitmap(mDragBitmap);
								class_view.setVisibility(View.GONE);

								final int location1[] = new int[2];
								iv_cache_pic.getLocationOnScreen(location1);
								final int location3[] = new int[2];
								pagertab.getLocationOnScreen(location3);
								// A negative screen x for the strip is clamped to 0 so the target
								// point stays on screen.
								if (location3[0] < 0) {
									location3[0] = 0;
								}
								/** 获取到相关的值后，我们开始做动画准备 **/
								int toX = location3[0] + 30 - (location1[0] +
										iv_cache_pic.getWidth() / 2);
								int toY = location3[1] + pagertab.getHeight() / 2
										- (location1[1] + iv_cache_pic.getHeight() / 2);
								Animation translateAnimation = new TranslateAnimation(
										0, toX, 0, toY);
								// The snapshot shrinks to nothing about its own centre while it
								// moves and fades to half opacity; AnimationSet(true) gives all
								// three the set's shared interpolator.
								Animation scaleAnimation = new ScaleAnimation(1.0f,
										0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
										0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								Animation alphaAnimation = new AlphaAnimation(1.0f,
										0.5f);
								translateAnimation.setDuration(1000);
								scaleAnimation.setDuration(1000);
								alphaAnimation.setDuration(1000);
								/** 这里我们要将动画效果集都放在一个动画集里面，以便我们同时执行 **/
								AnimationSet set = new AnimationSet(true);
								set.addAnimation(scaleAnimation);
								set.addAnimation(translateAnimation);
								set.addAnimation(alphaAnimation);
								// Fill-after holds the last frame until onAnimationEnd hides the
								// image.
								set.setFillAfter(true);

								set.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										iv_cache_pic.setVisibility(View.GONE);
										// Rebuilding the pager from the reordered localList makes
										// the picked category the first tab.
										setViewPage();
									}
								});
								iv_cache_pic.setAnimation(set);
								set.startNow();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 100);
					
				}catch(Exception e){e.printStackTrace();}
				}
			});
			/** 请求网络，更新数据 **/
			Map<String, String> params = new HashMap<String, String>();
			PostResquest.LogURL("接口", "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory", params, "获取电子书制作分类");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory"
					,new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The response is passed through NetUtil.JSONTokener before ParserJson
							// reads the category list from it.
							String json = NetUtil.JSONTokener(response);
							allList = ParserJson.GetBookCategory(json);
							endQuerry();
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							endQuerry();
						}
					}));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void endQuerry() {
		try {
			// The cache is re-read on every call and merged with the server list only when the
			// server returned at least one category.
			localList = SharedUtil.getLocalClass(mContext, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory");
			if (null != allList && allList.size() >0) localList = SharedUtil.combine(allList, localList);
			if (localList != null && localList.size() > 0) {
				tv_class_num.setText("(共"+localList.size()+"个分类)");

				allAdapter = new ClassAdapter(mContext, localList);
				gv_all_class.setAdapter(allAdapter);
				
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) gv_all_class.getLayoutParams();
				// Rows are rounded up for three columns, and the grid height is set to fit all of
				// them. Example: 7 categories gives 3 rows, so 3*45dp + 2*10dp = 155dp, converted
				// to px.
				int row=(localList.size()+2)/3;
				int play_h=DensityUtil.dip2px(mContext, 45);
				int h =row*play_h+(row-1)*DensityUtil.dip2px(mContext, 10);
				
				params.height= h ;
				gv_all_class.setLayoutParams(params);

				// Saving the merged list lets initdata show categories from the cache on a later
				// visit before the network answers.
				SharedUtil.setLocalClass(mContext, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory", localList);
				
				tempClass = localList.get(0).getId();
				// A pager that initdata already built from the cache is kept, so the merged list
				// reaches the tabs only after a category pick calls setViewPage.
				if(bookAdapter==null)setViewPage();
			} else {
				PostResquest.showError(mContext);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViewPage() {
		try {
			ArrayList<View> viewList=new ArrayList<View>();
			LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Three page views are recycled by position % 3, one for the current page and one for
			// each neighbour, which is the ViewPager default off-screen limit of one.
			for(int i=0;i<3;i++){
				// Inflated with no parent; the view gets its layout params when instantiateItem
				// adds it to the container.
				View convertView=li.inflate(R.layout.item_calss_view_grid, null);
				viewList.add(convertView);
			}
			bookAdapter=new BookPagerAdapter(viewList,localList);
			viewpager.setAdapter(bookAdapter);
			pagertab.setViewPager(viewpager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initdata() {
		// Only the first call loads cached categories; later calls only update the back button.
		if(!isload){
			isload=true;
			try{
				localList = SharedUtil.getLocalClass(mContext, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetCategory");
				if(localList!=null&&localList.size()>0){
					tempClass=localList.get(0).getId();
					setViewPage();
				}
				
			}catch(Exception e){
				
			}
		}
		try{
			// Example: showBack sets hideBack to false, so the next initdata leaves the back
			// button visible and resets hideBack to true; the call after that hides it.
			if(hideBack)tv_top_left.setVisibility(View.GONE);else hideBack=true;
		}catch(Exception e){
			
		}
	}
	
	/**显示 返回按钮 并 添加返回功能**/
	public void showBack(final int currentItem,String titleName) {
		try {
			// Makes the next initdata keep the back button. The click handler assumes the host
			// activity is MainActivity and swallows any failure of the cast.
			hideBack=false;
			tv_top_left.setVisibility(View.VISIBLE);
			tv_top_left.setText(titleName);
			tv_top_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						((MainActivity) mContext).setCurrentTab(currentItem);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds one category per page, recycling the shared page views. Each binding creates a fresh
	 * ViewHolder that carries that page's paging state.
	 */
	public class BookPagerAdapter extends PagerAdapter {
		private List<View> viewList;
		private int size;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ArrayList<BookTypeBean> list;
		public BookPagerAdapter(List<View> views,ArrayList<BookTypeBean> localList) {
			viewList = views;
			list = localList;
			// The page count is fixed here from the list's size; setList swaps the list but leaves
			// getCount unchanged.
			size = localList.size();
		}
		/** 暴露一个方法，供Fragment控制Listview滑动到顶部  **/
		public void scrollListViewToTop(){

			try {
				int position=viewpager.getCurrentItem();
				// Uses the same position % viewList.size() mapping as instantiateItem to find the
				// view showing the current page.
				GridView classlist_view=(GridView)viewList.get(position % viewList.size()).findViewById(R.id.classgrid_view);
				classlist_view.smoothScrollToPosition(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		public void setList(ArrayList<BookTypeBean> localList){
			list = localList;
		}
		
		@Override
		public int getCount() {
			return size;
		}
		@Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }  
	 
	    @Override  
	    public void destroyItem(ViewGroup container, final int position, Object object) {  
	    }  
	    @Override  
	    public Object instantiateItem(final ViewGroup container, final int position) {  
	    	
	    	try {
				// Example: with 3 views, position 4 maps to view 1; if that view is still attached
				// from position 1, it is removed and added again.
				ViewParent vp=viewList.get(position % viewList.size()).getParent();
				if(null!=vp){
					container.removeView(viewList.get(position % viewList.size()));//复用的视图先从容器中移除再重新添加
					Logger.d("viewpager", "替换第"+(position+1)+"个视图,位置"+(position % viewList.size()));
				}else{
					Logger.d("viewpager", "新增第"+(position+1)+"个视图,位置"+(position % viewList.size()));
				}
		    	container.addView(viewList.get(position % viewList.size()));  
		    	// Rebinding the reused view to list.get(position) replaces its listeners and
		    	// adapter with ones for the new category.
		    	setItemView(viewList.get(position % viewList.size()),list.get(position));
		    	return viewList.get(position % viewList.size());
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	    	// Null is returned only when binding throws.
	    	return null;
	    }  
	    @SuppressLint("InlinedApi")
		private void setItemView(View view,BookTypeBean bookTypeBean) {
	    	try {
	    		// The holder is captured by the listeners and request callbacks below, so the
	    		// refresh and load-more state belongs to this binding.
	    		ViewHolder holder=new ViewHolder();
	    		holder.bookTypeBean=bookTypeBean;
	       		holder.sc_view=(SwipeRefreshLayout)view.findViewById(R.id.sc_view);
	       		holder.isend=false;
	       		holder.classlist_view=(GridView)view.findViewById(R.id.classgrid_view);
			
	       		/** 根据手机屏幕密度算出列数 **/
	       		int width=ToolsUtil.getScreenPixels(mContext)[0];
	       		int columnWidth = DensityUtil.dip2px(mContext, 120);//每个单元格宽度
	       		int numColumns = (width/columnWidth);//算出列数
	       		
	       		pageSize = numColumns * 5; // 页面数量计算

	       		/** 重新算出与屏幕边距合适的共栏宽度 **/
	       		int space = DensityUtil.dip2px(mContext, 16);//每个单元格之间的间隔  
	       		int padding = DensityUtil.dip2px(mContext, 32);//左右两侧边距之和  
	       		columnWidth = (width - padding) / numColumns - space;//计算出每个单元格的宽度  
	       		
	       		holder.classlist_view.setColumnWidth(columnWidth);
			
	       		holder.sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
	       				android.R.color.holo_orange_light,android.R.color.holo_red_light);
			/** 下拉刷新监听 **/
			holder.sc_view.setOnRefreshListener(new OnRefreshListener() {
	       			@Override
	       			public void onRefresh() {
	       				searchList(view,holder);
	       			}
	       		});

			/** 上拉加载 **/
	       		holder.classlist_view.setOnScrollListener(new OnScrollListener() {
	       			int tempItem=0;
	       			@Override
	       			public void onScrollStateChanged(AbsListView view, int scrollState) {
	       				switch (scrollState) {   
	       				case OnScrollListener.SCROLL_STATE_IDLE:   
	       					// The image loader is paused during touch scrolling and flinging and
	       					// resumed when scrolling stops.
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
	       			public void onScroll(AbsListView view, int firstVisibleItem,
	       					int visibleItemCount, int totalItemCount) {
	       				int lastItem = firstVisibleItem + visibleItemCount;
	       				// More is loaded only when the last visible item reaches the adapter's
	       				// count, the page is neither ended nor loading, and the last visible index
	       				// did not go down since the previous callback.
	       				if(!holder.isend&&!holder.isLoading&&lastItem>0&&(lastItem-tempItem)>=0){
	       					if (lastItem == holder.classlist_view.getAdapter().getCount()) {
	       						updateList(view,holder);
	       					}
	       				}
	       				tempItem=lastItem;
	       			}
	       		});
	       		
	       		// With cached books the first request is skipped and pageIndex is set to 1, so the
	       		// next load-more asks for page 1 because the cache stands for page 0.
	       		ArrayList<EditBookBean> mlist = SharedUtil.getBookClassList(mContext, bookTypeBean.getId());
	       		
	       		if (mlist.size()==0) {
					searchList(view,holder);
	       		}else {
	       			holder.pageIndex = 1;
				}
	       		// The adapter starts with the cached list even when a fetch is pending; the fetch
	       		// later replaces its contents through setList.
	       		holder.adapter = new BookEditAdapter(mContext, mlist, mImageLoader,columnWidth);
	       		holder.classlist_view.setAdapter(holder.adapter);
			
	       		view.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	    
	    /**加载初始化Item**/
		private void searchList(final View view,final ViewHolder holder) {
			try {
				// searchList and updateList both tag their requests with view.hashCode(), so a
				// refresh drops any pending load-more for this page view.
				SCApplication.mQueue.cancelAll(view.hashCode());
				SCApplication.mQueue.cancelAll(holder.classlist_view.hashCode());
				// A refresh restarts paging at page 0 and clears the end flag.
				holder.pageIndex = 0;
				holder.isend=false;
				Map<String, String> params = new HashMap<String, String>();
				params.put("pageIndex", String.valueOf(0));
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				holder.isLoading=true;
				// Category "-1" sends no category id, so the request is not filtered by category.
				if (!classId.equals("-1")) {
					params.put("ebookToolCategoryId", classId);
				}
				
				PostResquest.LogURL("接口", "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetEBookDetail", params, "按分类查询电子书");
				PostResquest pq=new PostResquest(params, Method.POST, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetEBookDetail"
						,new Listener<String>() {
							@Override
							public void onResponse(String response) {
							try {
								String json = NetUtil.JSONTokener(response);
								ArrayList<EditBookBean> templist = ParserJson.getEditBookList(json);

								if (templist != null && templist.size() > 0) {
									// A non-empty first page replaces the adapter's list rather
									// than adding to it, sets pageIndex to 1, and caches the raw
									// JSON for this category; an empty result keeps the current
									// list.
									holder.pageIndex++;
									holder.adapter.setList(templist);
									holder.adapter.notifyDataSetChanged();
									SharedUtil.setBookClassList(mContext, holder.bookTypeBean.getId(), json);
								}
								holder.sc_view.setRefreshing(false);
								
								// isLoading is cleared 500ms later, so the scroll callbacks fired
								// by the refreshed grid do not start a load-more at once.
								holder.sc_view.postDelayed(new Runnable() {
									@Override
									public void run() {
										holder.isLoading=false;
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
											holder.isLoading=false;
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

		/**更新Item**/
		private void updateList(final View view,final ViewHolder holder) {
			try {
				SCApplication.mQueue.cancelAll(view.hashCode());
				// Any pending request for this page view is cancelled before the next page is
				// requested.
				Logger.e("取消接口", view.hashCode()+"");
				holder.isLoading=true;
				
				Map<String, String> params = new HashMap<String, String>();
				// pageIndex holds the next page to fetch; after a successful first page it is 1.
				params.put("pageIndex", String.valueOf(holder.pageIndex));
				params.put("pageSize", String.valueOf(pageSize));
				String classId = holder.bookTypeBean.getId();
				if (!classId.equals("-1")) {
					params.put("ebookToolCategoryId", classId);
				}
				PostResquest.LogURL("", "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetEBookDetail", params, "电子书加载第"+(holder.pageIndex+1)+"页");
				PostResquest pq=new PostResquest(params, Method.POST, "http://app.ebooktool.example/App/EBookToolHandler.ashx?method=GetEBookDetail"
						,new Listener<String>() {
							@Override
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								ArrayList<EditBookBean> templist = ParserJson.getEditBookList(json);
							try {
								if (templist != null && templist.size() > 0) {
										
										holder.pageIndex++;
										ArrayList<EditBookBean> mlist=holder.adapter.getList();
										mlist = addList(mlist,templist);
										holder.adapter.setList(mlist);
										holder.adapter.notifyDataSetChanged();
								}else{
									// An empty page sets isend, which stops further load-more
									// until searchList clears it.
									holder.isend=true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.isLoading=false;
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								try {
									PostResquest.showError(mContext);
									// A failed load leaves isend false, so load-more is tried
									// again the next time the grid reaches its end.
									holder.isLoading=false;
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
		/**添加列表数据**/
		private ArrayList<EditBookBean> addList(ArrayList<EditBookBean> list, ArrayList<EditBookBean> templist) {
			if(list!=null){
				try {
					boolean flag=false;
					for(int i=0;i<templist.size();i++){
						if(flag){
							list.add(templist.get(i));
						}else{
							if(!isExsist(list,templist.get(i).id)){
								list.add(templist.get(i));
								flag=true;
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
		/**当前item数据是否存在于列表**/
		private boolean isExsist(ArrayList<EditBookBean> list, int id) {
			// Linear search comparing ids with ==, so it costs one pass over the list per item
			// checked.
			try {
				for(int i=0;i<list.size();i++){
					if(list.get(i).id==id)return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	// The title stays empty when the lookup throws, for example when position is outside
	    	// the list.
	    	String title="";
	    	try{title+=list.get(position).getName();}catch(Exception e){e.printStackTrace();}
	           return title; 
	    }
	    /**控件Item容器类**/
	    public class ViewHolder{
	    	public SwipeRefreshLayout sc_view;
	    	public GridView classlist_view;
	    	public BookEditAdapter adapter;
	    	public BookTypeBean bookTypeBean;
	    	public  int pageIndex;
			public boolean isLoading;
			protected boolean isend;
			
	    }
	}
}
