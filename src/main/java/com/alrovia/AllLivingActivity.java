/*
 * Shows live-course listings in a WebView filtered by category, with a horizontal tab strip of
 * categories and a grid panel for reordering them. initClassView posts a Volley request for the
 * category list. Both the success and error paths end in endQuerry, which merges the server list
 * into the locally stored order, sizes the grid, rebuilds the tabs and loads the selected
 * category's page. Picking a category in the grid moves it to the front, saves the new order,
 * reloads and animates a snapshot of the panel into the tab strip. Links tapped inside the page
 * open LivingActivity instead of navigating in place.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.ClassAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.LivingResult;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class AllLivingActivity extends BasePermissionActivity implements OnClickListener {

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including SharedUtil
	 * storage calls.
	 */
	private Activity mContext;
	private List<TabBean> tabs;
	/**
	 * Position of the selected tab in the tab list built by initCategory; endQuerry loads the page
	 * for this position, and it is passed to LivingActivity as "index".
	 */
	private int index=0;
	/**
	 * Per-tab record attached as the view tag of each tab built by initCategory, so a click
	 * handler can find every tab's text and underline views and compare ids.
	 */
	public class TabBean {
		public int index;
		public String id;
		public String name;
		public TextView textView;
		public TextView lineView;
	}

	private ImageView iv_cache_pic;
	private LinearLayout ll_gridtableLayout;
	/**
	 * Id of the category last chosen through the grid or a tab from addTabView.
	 */
	private String tempClass = "-1";
    private static final String SELECT_ID = "-100";
	private TextView moreLivingTab;
	private WebView webView;
	private Handler handler;
	/**
	 * Bound to R.id.tab_container, the same view later stored in ll_gridtableLayout, so tabs from
	 * initCategory and addTabView end up in one container.
	 */
	private LinearLayout tabContainerLayout;
	private LayoutInflater inflater;
	private TextView topTitle;
	private TextView topRightTitle;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_living_layout);
        mContext=this;
        inflater=(LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View ll_title = findViewById(R.id.top_view);
		topTitle = (TextView) ll_title.findViewById(R.id.top_title);
		topTitle.setText("全部直播");
		topRightTitle = (TextView) ll_title.findViewById(R.id.top_right_title);
		topRightTitle.setVisibility(View.GONE);
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		View ll_top_left = findViewById(R.id.iv_top_left);
		ll_top_left.setVisibility(View.VISIBLE);
		ll_top_left.setOnClickListener(new OnClickListener() {

			// The top-left button first closes the category panel if it is open; only when the
			// panel is already hidden does it close the activity.
			@Override
			public void onClick(View v) {
				if (class_view.getVisibility() == View.VISIBLE) {
					class_view.setVisibility(View.GONE);
					setTitleLivingHide();
				} else {
					finish();
				}
			}
		});

		tabContainerLayout = (LinearLayout) findViewById(R.id.tab_container);
		moreLivingTab = (TextView) findViewById(R.id.more_living);
		moreLivingTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the panel switches the title to the category header and shows the
				// category count on the right.
				class_view.setVisibility(View.VISIBLE);
				setTitleLivingShow();
			}
		});

		webView = (WebView) findViewById(R.id.web_view);

		iv_cache_pic = (ImageView) findViewById(R.id.iv_cache_pic);
		class_view = findViewById(R.id.class_view); //分类
		// initClassView runs before initWebView and starts the network request; its callbacks
		// arrive later on the main thread, by which time the WebView has been configured.
		initClassView();
		initWebView();
		// initCategory posts its view additions through this main-looper handler, so it depends on
		// the handler having been assigned here.
		handler = new Handler(Looper.getMainLooper());

	}
	

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Receives clicks on class_view, which initClassView registers. Setting a listener makes the
	 * panel clickable, so taps on its blank areas stop here instead of reaching the views
	 * underneath.
	 */
	@Override
	public void onClick(View v) {

	}
	/**
	 * Tag stored on each tab view built by addTabView; the click handler reads it back from every
	 * sibling to restyle the tabs and update each bean's check flag.
	 */
	public class ViewHolder {
		TextView item_tv_class;
		TextView item_tv_class_bottom;
		BookTypeBean bean;
	}
	/**
	 * Title state while the category panel is visible; setTitleLivingHide restores the list state,
	 * and every place that changes class_view visibility calls one of the pair.
	 */
	private void setTitleLivingShow() {
		topTitle.setText("直播分类");
		topRightTitle.setVisibility(View.VISIBLE);
	}

	private void setTitleLivingHide() {
		topTitle.setText("全部直播");
		topRightTitle.setVisibility(View.GONE);
	}

	private ClassAdapter allAdapter;
	private ArrayList<BookTypeBean> allList;
	private ArrayList<BookTypeBean> localList;

    private View class_view;
    private GridView gv_all_class;
    private TextView circle_tv_moreclasses;
    /**
     * Number of categories that can be joined, as parsed from the server response; it is saved and
     * then read back from storage for the header text.
     */
    private int groupCount;
    
    @JavascriptInterface
    public void initCategory() {
    	localList = SharedUtil.getLivingLocalClass(mContext, URL.GetLivingCategory);
    	if (localList != null && localList.size() > 0) {
    		int count = localList.size();
    		String[] linershipName = new String[count];
        	String[] id = new String[count];
            if (localList != null && localList.size() > 0) {
                for (int i = 0; i < localList.size(); i++) {
                    linershipName[i] = localList.get(i).getName();
                    id[i] = localList.get(i).getId();
                }
            }
            tabs = new ArrayList<TabBean>();
            for (int i = 0; i < count; i++) {
            	final View layout = inflater.inflate(R.layout.item_calss_tab, null);
            	TabBean bean = new TabBean();  
                TextView view = (TextView) layout.findViewById(R.id.item_tv_class);  
                TextView line = (TextView) layout.findViewById(R.id.item_tv_class_bottom);  
                if (i == index) {
                	view.setTextColor(getResources().getColor(R.color.red));
                	line.setVisibility(View.VISIBLE);
                } else {
                	view.setTextColor(getResources().getColor(R.color.info_grey));
                	line.setVisibility(View.INVISIBLE);
                }
                view.setText(linershipName[i]);
                bean.index = i;
            	bean.textView = view;
            	bean.lineView = line;
            	bean.id = id[i];
            	bean.name = linershipName[i];
            	tabs.add(bean);
            	layout.setTag(bean);
            	layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						TabBean b = (TabBean) view.getTag();
						index = b.index;
						if (tabs != null && tabs.size() > 0) {
							for (TabBean tB : tabs) {
								if (tB.id.equals(b.id)) {
									tB.textView.setTextColor(getResources().getColor(R.color.red));
									tB.lineView.setVisibility(View.VISIBLE);
								} else {
									tB.textView.setTextColor(getResources().getColor(R.color.info_grey));
									tB.lineView.setVisibility(View.INVISIBLE);
								}
							}
						}
						// Loads by position in localList rather than by b.id, so it relies on
						// localList still having the order the tabs were built from.
						loadUrl(localList.get(index).getId());
					}
				});
            	handler.post(new Runnable() {

    				@Override
    				public void run() {
    					tabContainerLayout.addView(layout);
    				}
    			});
            }
    	}
    }
    
    @JavascriptInterface
	public void loadUrl(String id) {
		// onDestroy sets webView to null, so calls that arrive after destruction are ignored.
		if (webView != null) {
			// The category id is appended as the last query parameter; for id "12" the URL ends in
			// "&CategoryId=12".
			webView.loadUrl(URL.BaseInterface_ZhiBo + "/App/LiveList.html?Action=GetLiveCourseByCategoryType&isapp=1&CategoryType=1&CategoryId=" + id);
		}
	}
    
    private void initClassView() {
        class_view.setOnClickListener(this);
        // The stored living-class flag decides whether the panel is shown on entry. The grid click
        // and the back key clear it, so after a category has been chosen the panel starts hidden.
        if (SharedUtil.isLivingClass(mContext)) {
            class_view.setVisibility(View.VISIBLE);
			setTitleLivingShow();
	    } else {
	        class_view.setVisibility(View.GONE);
			setTitleLivingHide();
	    }
        gv_all_class = (GridView) class_view.findViewById(R.id.gv_all_class);
        gv_all_class.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    if (SharedUtil.isLivingClass(mContext)) {
                        SharedUtil.setLivingClass(mContext, false);
                    }
                    // Moves the tapped category to the front: with order [A, B, C] and a tap on C,
                    // localList becomes [C, A, B]. The grid, the stored order and the tab strip
                    // are then all rebuilt from that list.
                    BookTypeBean tempBean = localList.get(position);
                    localList.remove(tempBean);
                    ArrayList<BookTypeBean> tempList = new ArrayList<BookTypeBean>();
                    tempList.add(tempBean);
                    tempList.addAll(localList);
                    localList = tempList;
                    allAdapter.setList(localList);
                    allAdapter.notifyDataSetChanged();
                    
                    ll_gridtableLayout.removeAllViews();

                    SharedUtil.setLivingLocalClass(mContext, URL.GetLivingCategory, localList);
                    addTabView(ll_gridtableLayout, localList);
                    
                    // After the reorder the chosen category is at position 0, and addTabView marks
                    // position 0 as checked, so the loaded page matches the highlighted tab.
                    tempClass = localList.get(0).getId();
                    loadUrl(tempClass);
                    iv_cache_pic.setVisibility(View.VISIBLE);

                    // 普通动画
                    iv_cache_pic.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            class_view.setDrawingCacheEnabled(true);
                            Bitmap bmp = Bitmap.createBitmap(class_view
                                    .getDrawingCache());
                            class_view.destroyDrawingCache();
                            iv_cache_pic.setImageBitmap(bmp);
                            class_view.setVisibility(View.GONE);
                    		setTitleLivingHide();
                            
                            int[] pos = new int[2];
                            iv_cache_pic.getLocationOnScreen(pos);
                            int[] pos1 = new int[2];           
                            ll_gridtableLayout.getLocationOnScreen(pos1);
                            // Moves the snapshot's centre to a point 50 px right of the tab
                            // strip's left edge at the strip's vertical middle. For example, with
                            // the image centred at (540, 900) and a strip 40 px tall at (0, 200),
                            // the offsets are (-490, -680).
                            Animation translateAnimation = new TranslateAnimation(
                                    0, pos1[0] + 50 - (pos[0] + iv_cache_pic.getWidth() / 2), 
                                    0, pos1[1] + ll_gridtableLayout.getHeight() / 2 - (pos[1] + iv_cache_pic.getHeight() / 2));
                            // Shrinks to nothing around the image's own centre while fading to
                            // half opacity. All three parts last 1000 ms and run together in one
                            // set that shares an interpolator.
                            Animation scaleAnimation = new ScaleAnimation(1f, 0, 1f, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
                            translateAnimation.setDuration(1000);
                            scaleAnimation.setDuration(1000);
                            alphaAnimation.setDuration(1000);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.addAnimation(translateAnimation);
                            animationSet.addAnimation(alphaAnimation);
                            // Keeps the final transform after the animation ends; onAnimationEnd
                            // then hides the image view.
                            animationSet.setFillAfter(true);

                            animationSet.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {}

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                	iv_cache_pic.setVisibility(View.GONE);
                                }
                            });
                            iv_cache_pic.setAnimation(animationSet);
                            animationSet.startNow();
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Uses the same tab_container view as tabContainerLayout; addTabView always adds into this
        // field.
        ll_gridtableLayout = (LinearLayout) findViewById(R.id.tab_container);

        // 好友圈分类接口
        HashMap<String, String> postParams = new HashMap<String, String>();
        PostResquest.LogURL("接口", URL.GetLivingCategory, postParams, "获取学友群分类");
        SCApplication.mQueue.add(new PostResquest(postParams,
                Method.POST, URL.GetLivingCategory,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String info = NetUtil.JSONTokener(response);
                        allList = ParserJson.GetLivingCategory(info);
                        // 可加入的分类个数
                        groupCount = ParserJson.getLivingCategoryCount(info);
                        SharedUtil.setLivingLocalClassCount(mContext, URL.GetLivingCategory, groupCount);
                        // Both success and failure call endQuerry, so on a network error the tabs
                        // and grid are still built from the stored list.
                        endQuerry();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        endQuerry();
                    }
                }));

    }

    private void endQuerry() {
        localList = SharedUtil.getLivingLocalClass(mContext, URL.GetLivingCategory);
        // The stored order is combined with the server list only when the server returned
        // categories; otherwise the stored list is used unchanged.
        if (allList != null && allList.size() > 0) {
        	localList = SharedUtil.combineGroup(allList, localList);
        }
        if (localList != null && localList.size() > 0) {
            allAdapter = new ClassAdapter(mContext, localList);
            gv_all_class.setAdapter(allAdapter);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gv_all_class.getLayoutParams();
            // three columns per row
            int rows = (localList.size() + 2) / 3;
            // Gives the grid a fixed height of 45 dp per row plus a 2 dp gap above, between and
            // below the rows. For 3 rows that is 135 dp + 8 dp = 143 dp, converted to pixels, so
            // the grid shows every row without scrolling.
            layoutParams.height = DensityUtil.dip2px(mContext, 45) * rows + (rows + 1) * DensityUtil.dip2px(mContext, 2);
            gv_all_class.setLayoutParams(layoutParams);
            topRightTitle.setText("(共"+SharedUtil.getLivingLocalClassCount(mContext, URL.GetLivingCategory)+"个)" 
            		);
            SharedUtil.setLivingLocalClass(mContext, URL.GetLivingCategory, localList);
            ll_gridtableLayout.removeAllViews();
            addTabView(ll_gridtableLayout, localList);
            // Loads the category at index, the tab highlighted by initCategory; with the default
            // index of 0 this is the first category, which addTabView marks as checked.
            loadUrl(localList.get(index).getId());
        }
    }

    private void addTabView(LinearLayout layout, ArrayList<BookTypeBean> localList) {
        // Marks only the first category as checked and resets every other bean's flag, so each
        // rebuild starts with position 0 selected. The layout argument is not used; views always
        // go into ll_gridtableLayout.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        for (int j = 0; j < localList.size(); j++) {
            final BookTypeBean bean = localList.get(j);
            if (j == 0) {
                bean.setIscheck(1);
            } else {
                bean.setIscheck(0);
            }
            ViewHolder holder = new ViewHolder();
            View layout_item = null;
            layout_item = inflater.inflate(R.layout.item_calss_tab, null);
            holder.item_tv_class_bottom = (TextView) layout_item.findViewById(R.id.item_tv_class_bottom);
            holder.item_tv_class = (TextView) layout_item.findViewById(R.id.item_tv_class);
            holder.bean = bean;
            holder.item_tv_class.setText(bean.getName());
            if (bean.getIscheck() == 1) {
                // The checked tab keeps its underline as inflated, and only unchecked tabs hide
                // theirs.
                holder.item_tv_class.setTextColor(getResources().getColor(R.color.red_class));
            } else {
                holder.item_tv_class_bottom.setVisibility(View.INVISIBLE);
                holder.item_tv_class.setTextColor(getResources().getColor(R.color.info_grey_light));
            }

            layout_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    // Clicking the tab that is already checked does nothing, so it does not reload
                    // the same page.
                    if (vh.bean != null && vh.bean.getIscheck() != 1) {
                        LinearLayout ll = (LinearLayout) v.getParent();
                        for (int i = 0; i < ll.getChildCount(); i++) {
                            try {
                                View linearLayout = ll.getChildAt(i);
                                // Any child whose tag is not a ViewHolder throws here and is
                                // skipped by the empty catch, so only tabs built by this method
                                // are restyled.
                                ViewHolder vo = (ViewHolder) linearLayout.getTag();
                                if (linearLayout == v) {
                                    vo.item_tv_class_bottom.setVisibility(View.VISIBLE);
                                    vo.item_tv_class.setTextColor(getResources().getColor(R.color.red_class));
                                    vo.bean.setIscheck(1);
                                } else {
                                    vo.item_tv_class_bottom.setVisibility(View.INVISIBLE);
                                    vo.item_tv_class.setTextColor(getResources().getColor(R.color.info_grey_light));
                                    vo.bean.setIscheck(0);
                                }
                                linearLayout.setTag(vo);
                            } catch (Exception e) {
                            }
                        }
                        String id = vh.bean.getId();
                        tempClass = id;
                        loadUrl(tempClass);
                    }
                }
            });
            // The tag is set before the view is attached, so it is in place before any click on
            // this view can be handled.
            layout_item.setTag(holder);
            ll_gridtableLayout.addView(layout_item);
        }
    }

	public void initWebView() {

		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MyWebViewClient());
		// Exposes JavaBridgeCommon to page scripts under its INTERFACE_NAME through ToolsUtil.
		ToolsUtil.addJavascriptInterface(webView, new JavaBridgeCommon(mContext, null),
				JavaBridgeCommon.INTERFACE_NAME);
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Intent intent = new Intent(AllLivingActivity.this, LivingActivity.class);
			LivingResult livingResult = new LivingResult();
			livingResult.CourseUrl = url;
			intent.putExtra("living_status", livingResult);
			intent.putExtra("index", index);
			intent.putExtra("LEFT_TITLE", "返回");
			startActivity(intent);
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops loading, detaches both clients and destroys the WebView. Nulling the field makes
		// later loadUrl calls skip it.
		webView.loadUrl("");
    	webView.stopLoading();
    	webView.setWebChromeClient(null);
    	webView.setWebViewClient(null);
    	webView.destroy();
    	webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the panel open and categories present, back only hides the panel and clears the
			// first-visit flag. With no categories there is nothing to show behind the panel, so
			// the activity finishes.
			if (class_view.getVisibility() == View.VISIBLE) {
				if (localList != null && localList.size() > 0) {
					if (SharedUtil.isLivingClass(mContext)) {
	                    SharedUtil.setLivingClass(mContext, false);
					}
		            class_view.setVisibility(View.GONE);
					setTitleLivingHide();
	            } else {
	                finish();
		            class_view.setVisibility(View.GONE);
					setTitleLivingHide();
	            }
			} else {
				finish();
			}
		}
		// Passed on for every key; for the back key the default handling ends in onBackPressed,
		// which does nothing here, so closing happens only through the finish calls above.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		
	}

}
