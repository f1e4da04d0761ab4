/*
 * Fragment that shows a sliding panel of book categories over a ViewPager with a tab strip.
 * Category data comes from a Volley POST to the category endpoint. endQuerry then merges the
 * server list into the copy cached through SharedUtil, rebuilds the grid adapter and saves the
 * merged list back. The panel slides up from the bottom when the more-classes icon is tapped. It
 * slides down when it is closed or a category is picked, and picking one also jumps the pager and
 * tab strip to that position. initdata loads the cache once per instance, while showBack sets a
 * flag so the next initdata call leaves the back controls visible.
 */
package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BaseFragment;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.AllEbookClassAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyChameleonPagerTabStrip;
import com.alrovia.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择模板
 *
 */
public class ChooseModeFragment extends BaseFragment {
	
	/**
	 * Read once in onCreate; heightPixels sets the slide distance of the panel and widthPixels
	 * sets the grid column count.
	 */
	private DisplayMetrics dMetrics;
	/**手机的宽度**/
	private static int screenWidth;
	/**
	 * The f suffix makes this a float division, about 0.714; plain 5/7 would be integer 0.
	 */
	private static float W_H = 5/7f;
	private static int pageSize = 10;
	/**
	 * Static, so every onCreate overwrites it for all instances and the most recently created
	 * fragment's activity wins.
	 */
	private static Activity mContext;
	public static final int DELAY_MESSAGE =1;
	protected static final int LOAD_MORE = 0;
	protected static boolean msgLock;
	/**
	 * Set before the cache load is tried, so a load that throws is not retried on later calls.
	 */
	private boolean isload;		//判断是否执行过加载方法
	private ArrayList<BookTypeBean> localList;
	private View class_view;
	private ImageView iv_close_class;
	/**
	 * Id of the first category in the current list, refreshed by both endQuerry and initdata.
	 */
	private String tempClass;
	private NoScrollGridView gv_all_class;
	private AllEbookClassAdapter allAdapter;
	private ArrayList<BookTypeBean> allList;
	private ImageView circle_tv_moreclasses;
	private String className;
	private String UserId;
	private ViewPager viewpager;
	private MyChameleonPagerTabStrip pagertab;
	private View topView;
	private TextView tv_top_left;
	private ImageView iv_top_left;
	/**
	 * Starts true; showBack clears it so exactly one following initdata call skips hiding the back
	 * controls, and that call sets it back to true.
	 */
	private boolean hideBack=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before the display metrics and user id are read, since both go through
		// it.
		mContext = getActivity();
		dMetrics = mContext.getResources().getDisplayMetrics();
		screenWidth = dMetrics.widthPixels;
		//当前用户ID
		UserId = SharedUtil.getFriendId(mContext);
		// A missing id becomes an empty string so later reads need no null check.
		if(UserId==null){
			UserId = "";
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_transfer_plug, container, false);
		return view;
	}
	
	private void initViews(View view){
		if(view == null) return;
		circle_tv_moreclasses = (ImageView) view.findViewById(R.id.circle_tv_moreclasses);
		circle_tv_moreclasses.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Made visible first so the slide is drawn; the animation moves the panel from one
				// screen height below its place up to it over 500 ms.
				class_view.setVisibility(View.VISIBLE);
				try{ 
					int screenHeight = dMetrics.heightPixels;
					Animation translateAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
					translateAnimation.setDuration(500);
					class_view.startAnimation(translateAnimation);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		pagertab = (MyChameleonPagerTabStrip) view.findViewById(R.id.pagertab);
	}
	
	private void initClassView(){
		try{
			// An empty listener still makes the panel consume taps, so touches on it do not reach
			// the views underneath.
			class_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			TextView tv_hot_class = (TextView) class_view.findViewById(R.id.tv_hot_class);
			tv_hot_class.setText("全部类别");
			View ll_class_bottom = class_view.findViewById(R.id.ll_class_bottom);
			ll_class_bottom.setVisibility(View.GONE);
			iv_close_class = (ImageView) class_view.findViewById(R.id.iv_close_class);
			iv_close_class.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{ 
						int screenHeight = dMetrics.heightPixels;
						// Slides the panel down by one screen height; visibility is set to GONE
						// only in onAnimationEnd, because hiding it now would make it vanish
						// before the slide is seen.
						Animation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
						translateAnimation.setDuration(500);
						translateAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								class_view.setVisibility(View.GONE);
							}
						});
						class_view.startAnimation(translateAnimation);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			gv_all_class = (NoScrollGridView) class_view.findViewById(R.id.gv_all_class);
			gv_all_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						int screenHeight = dMetrics.heightPixels;
						Animation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
						translateAnimation.setDuration(500);
						translateAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								class_view.setVisibility(View.GONE);
								allAdapter.notifyDataSetChanged();
							}
						});
						class_view.setAnimation(translateAnimation);
						class_view.startAnimation(translateAnimation);
						// The grid position is used directly as the page index, so the grid order
						// must match the pager's page order; false jumps without smooth scrolling.
						viewpager.setCurrentItem(position, false);
						// Assumes each tab is 60dp wide; for example position 3 scrolls the strip
						// by the pixel width of 180dp.
						pagertab.scrollTo(position * DensityUtil.dip2px(mContext, 60), 0);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			});
			
			// The category request carries no parameters.
			HashMap<String, String> map = new HashMap<String, String>();
			PostResquest.LogURL("接口", URL.bookGetCategory, map, "获取软件产品制作分类");
			SCApplication.mQueue.add(
					new PostResquest(map, DELAY_MESSAGE,
							URL.bookGetCategory, new Response.Listener<String>() {
						// Volley delivers this on the main thread, so the grid can be updated
						// directly from here.
						@Override
						public void onResponse(String result) {
							String json = NetUtil.JSONTokener(result);
							allList = ParserJson.GetBookCategory(json);
							// endQuerry runs on success and on error alike, so the cached
							// categories are still shown when the network fails; allList then
							// keeps its earlier value.
							endQuerry();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							PostResquest.showError(mContext);
							endQuerry();
						}
					}));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("NewApi")
	private void endQuerry(){
		try{
			// The cache is read first; the server list is merged in only when it is non-empty,
			// otherwise the cached list is used alone.
			localList = SharedUtil.getLocalClass(mContext, URL.bookGetCategory);
			if(allList != null && allList.size() > 0){
				localList = SharedUtil.combine(allList, localList);
			}
			if(localList != null && localList.size() > 0){
				allAdapter = new AllEbookClassAdapter(mContext,localList);
				// Integer division of screen width by the pixel width of 170dp; if 170dp is 510px,
				// a 1080px screen gets 2 columns.
				int column = dMetrics.widthPixels / DensityUtil.dip2px(mContext, 170);
				gv_all_class.setNumColumns(column);
				gv_all_class.setAdapter(allAdapter);
				// The merged list is written back so the next initdata call starts from it.
				SharedUtil.setLocalClass(mContext, URL.bookGetCategory, localList);
				// The first entry becomes the default selection id and name.
				tempClass = localList.get(0).getId();
				className = localList.get(0).getName();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void initdata(){
		if(!isload) {
			isload = true;
			try {
				localList = SharedUtil.getLocalClass(mContext, URL.bookGetCategory);
				// With an empty or missing cache nothing is selected and the pager is left alone.
				if(localList != null && localList.size() > 0){
					tempClass = localList.get(0).getId();
					setViewPage();
				}
			}catch (Exception e){
			}
		}
		try {
			if(hideBack) {
				iv_top_left.setVisibility(View.GONE);
				tv_top_left.setVisibility(View.GONE);
			}else{
				hideBack = true;
			}
		} catch (Exception e){
		}
	}
	
	/**
	 * currentItem is captured for the label's listener; a tap asks MainActivity to switch to that
	 * tab, and the cast needs the host activity to be a MainActivity, any exception being
	 * swallowed.
	 */
	public void showBack(final int currentItem,String name){
		try {
			hideBack=false;
			iv_top_left.setVisibility(View.VISIBLE);
			tv_top_left.setVisibility(View.VISIBLE);
			tv_top_left.setText(name);
			tv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						((MainActivity) mContext).setCurrentTab(currentItem);
					} catch (Exception e) { }
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void setViewPage() {
	}
	
}
