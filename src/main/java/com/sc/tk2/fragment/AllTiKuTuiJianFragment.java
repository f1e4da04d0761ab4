/*
 * Builds the recommendation tab: a banner pager sized from the screen width, a free-today section
 * with a countdown and a notice text, and a pull-to-refresh list of recommended items loaded 21 at
 * a time. onCreateView inflates the layout and wires the views in initView. Only while no items
 * are held, it then fires three requests whose replies reach three separate Handlers, which parse
 * the JSON and refresh the adapters. Item lists, the notice and the banner list live in fields
 * that outlast the view, so a recreated view reuses them. The progress dialog comes from the host,
 * which must be a Main2Activity or the casts throw.
 */
package com.sc.tk2.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.TimeUtils;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.activity.TomorrowFreeActivity;
import com.sc.tk2.activity.TuijianGalleryDetailActivity;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.bean.TuiJianTitleGalleryBean;
import com.sc.tk2.customview.NoScrollListView;
import com.sc.tk2.customview.ScrollTextView;
import com.sc.tk2.dbmanager.AttentionTableUtil;
import com.sc.tk2.titlegallery.AutoScrollViewPager;
import com.sc.tk2.titlegallery.LinePageIndicator;
import com.sc.tk2.titlegallery.TitleGalleryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTiKuTuiJianFragment extends Fragment implements
		AdapterView.OnItemClickListener,View.OnClickListener,ViewPager.OnPageChangeListener,GestureDetector.OnGestureListener{

	private View rootView;
	private NoScrollListView listview;
	private PullToRefreshScrollView scrollView;
	private TextView textViewToday;
	private TextView textViewTime;
	private TextView textViewTomorrow;
	private NoScrollListView freeListView;
	private View layout1;
	private View layout2;
	private View freeDivider;
	private View layoutCountDownTime;
	private TextView textViewMinute;
	private TextView textViewSecond;
	private ScrollTextView textViewScroll;
	/**
	 * Banner height over width; initView keeps the banner at this 288:720 ratio of the screen
	 * width.
	 */
	private int AD_H = 288;
	private int AD_W = 720;
	private RelativeLayout layoutgallery;
	private LinePageIndicator galleryIndicator;
	private View layoutContent;

	/**
	 * Every recommended item loaded so far, in display order; the main adapter is built on this
	 * same list, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<TikuBean> alllistBean = new ArrayList<TikuBean>();
	/**
	 * Scratch list that receives each parsed page before it is merged into alllistBean; it is
	 * emptied after every merge.
	 */
	private ArrayList<TikuBean> listBean = new ArrayList<TikuBean>();
	/**
	 * Items of today's free section; replies are appended to it and nothing here clears it.
	 */
	private ArrayList<TikuBean> freelistBean = new ArrayList<TikuBean>();

	private AllTikuSearchListViewAdapter adapter;
	private AllTikuSearchListViewAdapter freeAdapter;
	/**
	 * One-based number of the next page a pull-up asks for; page n starts at offset (n-1)*21+1.
	 */
	private int itemStart = 1;

	/**
	 * Runs the countdown ticker; queued ticks are removed before a new ticker starts and when the
	 * fragment is destroyed.
	 */
	private Handler countDownHandler = new Handler();
	
	private AutoScrollViewPager gallery;
	/**
	 * Last notice text from the free reply, kept so a recreated view can show it again.
	 */
	private String Notice;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Banner entries from the latest gallery reply; null until a reply is parsed, which
	 * onCreateView and onSingleTapUp both check.
	 */
	private ArrayList<TuiJianTitleGalleryBean> galleryList;
	private TitleGalleryAdapter galleryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the layout's root layout params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.fragment_all_tiku_tuijian, null);

		initData();
		initView();

		// alllistBean outlives the view, so a recreated view reuses the loaded items and only
		// restores the notice text and the banner instead of fetching again.
		if (alllistBean.size() == 0) {
			requestTuiJianData();
			requestFreeData();
			requestGalleryData();
		} else {
			textViewScroll.setText(Notice);
			if (galleryList != null) {
				galleryAdapter = new TitleGalleryAdapter(getActivity(), galleryList);
				gallery.setAdapter(galleryAdapter);
				galleryIndicator.setViewPager(gallery);
			}
		}

		return rootView;
	}

	private void initView() {
		// The fragment itself is the gesture listener, and every callback below returns false, so
		// the pager's touch listener never consumes an event: swipes still page the banner while
		// single taps open it.
		gestureDetector = new GestureDetector(getActivity(), this);
		
		layoutgallery = (RelativeLayout) rootView.findViewById(R.id.layoutgallery);
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutgallery.getLayoutParams();
        // The cast to double matters because 288/720 in int arithmetic is 0; a 1080-pixel-wide
        // screen gives 1080*0.4 = 432 pixels of height.
        int height = (int)(width*((double)AD_H/AD_W));
        params.height=height;
        layoutgallery.setLayoutParams(params);
		
		gallery = (AutoScrollViewPager) rootView.findViewById(R.id.view_pager);
		gallery.setInterval(3000);
		gallery.setBorderAnimation(false);
		gallery.setOnPageChangeListener(this);
		//同时使用viewpager且使其可以切换，以及让其中的textview之类的view可以点击，就得使用viewpager的设置OnTouchListener事件的方式来添加GestureDetector协同执行。
		gallery.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            return gestureDetector.onTouchEvent(event);
	        }
	    });
		galleryIndicator = (LinePageIndicator) rootView.findViewById(R.id.view_pager_indicator);
		galleryIndicator.setOnPageChangeListener(this);
		
		textViewToday = (TextView) rootView.findViewById(R.id.tvToday);
		textViewTime = (TextView) rootView.findViewById(R.id.tvTime);
		textViewTomorrow = (TextView) rootView.findViewById(R.id.tvTomorrow);
		textViewTomorrow.setOnClickListener(this);

		layout1 = rootView.findViewById(R.id.layout1);
		layout2 = rootView.findViewById(R.id.layout2);
		freeDivider = rootView.findViewById(R.id.freeDivider);
		layoutCountDownTime = rootView.findViewById(R.id.layout_countDownTime);
		textViewMinute = (TextView) rootView.findViewById(R.id.textViewMinute);
		textViewSecond = (TextView) rootView.findViewById(R.id.textViewSecond);
		textViewScroll = (ScrollTextView) rootView
				.findViewById(R.id.textViewScroll);
		freeListView = (NoScrollListView) rootView.findViewById(R.id.freelistView);
		freeAdapter = new AllTikuSearchListViewAdapter(getActivity(),
				freelistBean, 1);
		freeListView.setAdapter(freeAdapter);
		freeListView.setOnItemClickListener(this);

		layoutContent = rootView.findViewById(R.id.layout_content);
		scrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.ptr_scrollview);

		listview = (NoScrollListView) rootView.findViewById(R.id.listView);
		listview.setOnItemClickListener(this);
		adapter = new AllTikuSearchListViewAdapter(getActivity(), alllistBean);
		listview.setAdapter(adapter);

		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down reloads the first page and merges it ahead of the held items;
						// pull-up asks for the next page.
						requestTuiJianDataPullDown();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						requestTuiJianData();
					}
				});
		countDownTime();
	}

	private void initData() {
	}

	/**
	 * Chooses the free-section header from the current hour. Before 12 and from 19 on, a
	 * start-time label is shown. During the 12 and 18 o'clock hours, a minute and second countdown
	 * to the end of that hour runs instead. At 12:20:15, for example, the fields read 39 and 44.
	 * The hour string must parse as an integer or parseInt throws.
	 */
	private void countDownTime() {
		String hour = TimeUtils.getCurrentTimeInHour();
		if (Integer.parseInt(hour) < 12) {
			layoutCountDownTime.setVisibility(View.GONE);
			textViewTime.setVisibility(View.VISIBLE);
			textViewTime.setText("今日12:00开始");
		} else if (Integer.parseInt(hour) >= 12
				&& Integer.parseInt(hour) < 13) {
			layoutCountDownTime.setVisibility(View.VISIBLE);
			textViewTime.setVisibility(View.GONE);
			String minute = TimeUtils.getCurrentTimeInMinute();
			String second = TimeUtils.getCurrentTimeInSecond();
			textViewMinute.setText(String.valueOf(59
					- Integer.valueOf(minute)));
			textViewSecond.setText(String.valueOf(59
					- Integer.valueOf(second)));

			startCountDown();
		} else if (Integer.parseInt(hour) >= 13
				&& Integer.parseInt(hour) < 18) {
			layoutCountDownTime.setVisibility(View.GONE);
			textViewTime.setVisibility(View.VISIBLE);
			textViewTime.setText("今日18:00开始");
		} else if (Integer.parseInt(hour) >= 18
				&& Integer.parseInt(hour) < 19) {
			layoutCountDownTime.setVisibility(View.VISIBLE);
			textViewTime.setVisibility(View.GONE);

			String minute = TimeUtils.getCurrentTimeInMinute();
			String second = TimeUtils.getCurrentTimeInSecond();
			textViewMinute.setText(String.valueOf(59
					- Integer.valueOf(minute)));
			textViewSecond.setText(String.valueOf(59
					- Integer.valueOf(second)));
			startCountDown();
		} else {
			layoutCountDownTime.setVisibility(View.GONE);
			textViewTime.setVisibility(View.VISIBLE);
			textViewTime.setText("明日12:00开始");
		}
	}

	/**
	 * Ticks by reading and decrementing the seconds text, borrowing a minute and resetting seconds
	 * to 59 when they reach 0. When both are 0 it stops and calls countDownTime, which picks the
	 * header for the hour it then finds. The two text views are the only countdown state, so they
	 * must always hold integers.
	 */
	private void startCountDown() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String second = textViewSecond.getText().toString();
				if (Integer.valueOf(second) > 0) {
					textViewSecond.setText(String.valueOf(Integer
							.valueOf(second) - 1));
				} else {
					String minute = textViewMinute.getText().toString();
					if (Integer.valueOf(minute) > 0) {
						textViewMinute.setText(String.valueOf(Integer
								.valueOf(minute) - 1));
						textViewSecond.setText("59");
					}else{
						countDownHandler.removeCallbacks(this);
						countDownTime();
						return;
					}
				}
				countDownHandler.postDelayed(this, 1000);

			}
		};
		// Clearing queued ticks first keeps a single ticker alive when countDownTime runs again;
		// the first tick runs as soon as the handler processes it, not one second later.
		countDownHandler.removeCallbacksAndMessages(null);
		countDownHandler.post(run);
	}

	@Override
	public void onResume() {
		super.onResume();
		// gallery is null until onCreateView has run; auto scrolling only runs while the fragment
		// is resumed.
		if(gallery!=null){
			gallery.startAutoScroll();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(gallery!=null){
			gallery.stopAutoScroll();
		}
	}

	@Override
	public void onDestroy() {
		// Drops pending ticks so the ticker stops touching views once the fragment is destroyed.
		countDownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requests page itemStart of 21 items together with the ids from
	 * AttentionTableUtil.getAllAttenID; for itemStart 3 the offset is 43. Without a network it
	 * shows a toast and ends the refresh so the pull view does not stay in its refreshing state.
	 */
	private void requestTuiJianData() {
		if (HttpUtil.checkNet(getActivity())) {
			((Main2Activity) getActivity()).pd.show();
			String url = Constants.getTiKuTuiJianUrl(21, (itemStart - 1) * 21
					+ 1,
					AttentionTableUtil.getAllAttenID(getActivity()
							.getApplicationContext()));
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(tuijianhttpHandler, url, key, value);
			// Read by tuijianhttpHandler to choose between appending and merging the reply.
			isPullDown = false;
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
			scrollView.onRefreshComplete();
		}
	}

	private void requestTuiJianDataPullDown() {
		if (HttpUtil.checkNet(getActivity())) {
			((Main2Activity) getActivity()).pd.show();
			// Always offset 1, and itemStart is left alone, so a later pull-up continues after the
			// last page loaded.
			String url = Constants.getTiKuTuiJianUrl(21, 1,
					AttentionTableUtil.getAllAttenID(getActivity()
							.getApplicationContext()));
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(tuijianhttpHandler, url, key, value);
			isPullDown = true;
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * True when the latest recommendation request was a pull-down; only the two request methods
	 * set it.
	 */
	private boolean isPullDown;
	private Handler tuijianhttpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment has left its activity are dropped, since the
			// code below casts getActivity().
			if (getActivity() == null) {
				return;
			}
			String str = NetUtils.getWebContent(msg);
			// String.valueOf lets a null reply be logged as the text null.
			Log.e("推荐", String.valueOf(str));
			if (str != null) {
				getTuijianJsonData(str);
			} else {
				((Main2Activity) getActivity()).pd.cancel();
				scrollView.onRefreshComplete();
			}
		}
	};

	/** 解析TuiJian的数据 **/
	private void getTuijianJsonData(String webContent) {
		// A null or empty parse result only closes the dialog and the refresh, leaving the held
		// items and itemStart unchanged.
		listBean = ParseJsonUtils.parTiKuJson(webContent);
		if (listBean != null && listBean.size() > 0) {
			// Pull-up appends the page at the end of the held items.
			if (!isPullDown) {
				alllistBean.addAll(listBean);
			} else {
				// Pull-down removes held items equal to fresh ones, then puts the fresh page in
				// front of the rest: holding [C,D,E] and receiving [A,C] gives [A,C,D,E]. Equality
				// is whatever TikuBean.equals decides.
				alllistBean.removeAll(listBean);
				listBean.addAll(alllistBean);
				alllistBean.clear();
				alllistBean.addAll(listBean);
			}
			listBean.clear();
			// The content area is revealed if it is still invisible when a non-empty page arrives.
			if (layoutContent.getVisibility() == View.INVISIBLE) {
				layoutContent.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			scrollView.onRefreshComplete();
			// The page number only advances after a non-empty pull-up page, so an empty or
			// unparsable reply leaves the next pull-up asking for the same offset.
			if (!isPullDown) {
				itemStart++;
			}
			((Main2Activity) getActivity()).pd.cancel();
		} else {
			((Main2Activity) getActivity()).pd.cancel();
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * Fetches today's free offer; its reply goes to freehttpHandler.
	 */
	private void requestFreeData() {
		if (HttpUtil.checkNet(getActivity())) {
			String url = Constants.getFreeTodayUrl();
			String[] key = { "" };
			String[] value = { "" };
			NetUtils.getData(freehttpHandler, url, key, value);
		} else {
			DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
		}
	}

	private Handler freehttpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String str = NetUtils.getWebContent(msg);
			if (str != null) {
				getFreeJsonData(str);
			}
		}
	};

	/** 解析Free的数据 **/
	private void getFreeJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			// A run_number of 0 hides both free layouts and the divider; any other value is read
			// as an active offer.
			if (!jo.getString("run_number").equals("0")) {
				JSONObject jo1 = jo.getJSONObject("AppFreeEbook");
				// These values are discarded, but getString throws JSONException when a key is
				// missing, so a reply lacking any of them lands in the catch and hides the free
				// section.
				jo1.getString("Id");
				jo1.getString("Title");
				jo1.getString("EndTime");
				Notice = jo1.getString("Notice");
				jo1.getString("Description");
				textViewScroll.setText(Notice);

				JSONArray ja = jo1.getJSONArray("BookInfo");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = ja.getJSONObject(i);
					TikuBean bean = new TikuBean();
					bean.setId(jo2.getString("id"));
					bean.setName(jo2.getString("name"));
					bean.setPic(jo2.getString("pic"));
					String size = jo2.getString("size");
					size = StringUtils.getSizeString(size);
					bean.setSize(size);
					bean.setDownum(jo2.getString("downNum"));
					bean.setPrice(jo2.getString("price"));
					// Added to the list freeAdapter already holds, so the notifyDataSetChanged
					// below shows them.
					freelistBean.add(bean);
				}
				freeAdapter.notifyDataSetChanged();
			} else {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				freeDivider.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// Malformed or incomplete replies hide the free section, the same as a run_number of
			// 0.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			freeDivider.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sent without a network check; the reply goes to titleGalleryHandler.
	 */
	private void requestGalleryData() {
		String url = "http://www.gallery-host.example/Topper/ajax/AppSpecial.ashx?SpecialType=2&Terrace=2";
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(titleGalleryHandler, url, key, value);
	}
	
	private Handler titleGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = NetUtils.getWebContent(msg);
			if (str != null) {
				getTitleGalleryJsonData(str);
			}
		}

		private void getTitleGalleryJsonData(String str) {
			try {
				galleryList = new ArrayList<TuiJianTitleGalleryBean>();
				
				JSONObject jo = new JSONObject(str);
				// Each AppSpecial entry becomes one banner page; its books array, when non-empty,
				// is attached to the bean as TikuBeans.
				JSONArray ja = jo.getJSONArray("AppSpecial");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo2 = (JSONObject) ja.opt(i);
					String Id = jo2.getString("Id");
					String Title = jo2.getString("Title");
					String ImgUrl = jo2.getString("ImgUrl");
					final BitmapFactory.Options options = new BitmapFactory.Options();  
			        options.inJustDecodeBounds = true;  
			        BitmapFactory.decodeFile(ImgUrl, options);
			        int outWidth = options.outWidth;  
			        int outHeight = options.outHeight;
					String PageContent = jo2.getString("PageContent");
					TuiJianTitleGalleryBean bean = new TuiJianTitleGalleryBean(Id,Title,ImgUrl,PageContent);
					
					JSONArray ja1 = jo2.getJSONArray("books");
					if(ja1 != null && ja1.length() > 0){ 
						ArrayList<TikuBean> books = new ArrayList<TikuBean>();
						for (int j = 0; j < ja1.length(); j++) {
							JSONObject jo3 = ja1.getJSONObject(j);
							TikuBean tikuBean = new TikuBean(jo3.getString("id"), jo3.getString("name"), jo3.getString("pic"),"", jo3.getString("size"), jo3.getString("downNum"), jo3.getString("price"), "", "","");
							books.add(tikuBean);
						}
						bean.setBooks(books);
					}
					galleryList.add(bean);
				}
				
				//设置适配器
				galleryAdapter = new TitleGalleryAdapter(getActivity(),galleryList);
				// A new adapter is built from galleryList and auto scroll restarted; the indicator
				// is then rebound so its page count follows the new data.
				gallery.setAdapter(galleryAdapter);
				gallery.startAutoScroll();
				
				//设置指示器和滚动同步
				galleryIndicator.setViewPager(gallery);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TiKuDetailActivity.class);
		// parent tells the two lists apart, and position indexes the list backing that view's
		// adapter; free items also carry isFree=true.
		if (parent == listview) {
			intent.putExtra("bean", alllistBean.get(position));
	        Log.e("bean", alllistBean.get(position).toString());
		} else if (parent == freeListView) {
			intent.putExtra("bean", freelistBean.get(position));
			intent.putExtra("isFree", true);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the tomorrow label is registered with this listener; it opens TomorrowFreeActivity.
		if(v == textViewTomorrow){
			Intent intent = new Intent(getActivity(), TomorrowFreeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns the live list shown by the main adapter, not a copy.
	 */
	public ArrayList<TikuBean> getAlllistBean() {
		return alllistBean;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// the gallery data may not have arrived yet
		if (galleryList == null || gallery.getCurrentItem() >= galleryList.size()) {
			return false;
		}
		Intent intent = new Intent(getActivity(), TuijianGalleryDetailActivity.class);
		// getCurrentItem is used directly as an index into galleryList, so the guard above keeps
		// it in range.
		intent.putExtra("bean", galleryList.get(gallery.getCurrentItem()));
		startActivity(intent);
		return false;
	}

	/**
	 * Returning false here and in onFling leaves scrolls and flings to the pager's own paging.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
