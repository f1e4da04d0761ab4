/*
 * Shows up to seven pinned entries in a LinearLayout, each opening a web page when tapped. initUI
 * picks a server request by kindID; the response is parsed into ModelTabsBean items stored in
 * mlist, and a message to the main-looper handler then posts fillView, which rebuilds the
 * container or hides it and its parent when mlist is empty. The circle kind caches each non-empty
 * response under genKey and falls back to that cache on empty or failed responses. setBookID,
 * setHxGroupid and setCategroyId must run before initUI, because the fetchers read those fields
 * when building the request.
 */
package com.alrovia.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.listener.IUiFinished;
import com.alrovia.service.ITask;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StikyUI {

	private LayoutInflater inflater;
	private LinearLayout container;
	private Activity activity;
	private Handler handler;
	private DisplayImageOptions options;
	/**
	 * The shared ImageLoader singleton, taken once when the object is created.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Set by setHxGroupid; when empty, the group-ID fetch returns without sending a request.
	 */
	private String HxGroupid;
	/**
	 * These three codes are matched case-insensitively against kindID and also prefix the cache
	 * keys built by genKey.
	 */
	public final static String CIRCLE_CATEGROY = "XueYouQun";//圈子类型
	public final static String ARTICAL_CATEGROY = "PengYouQuan";//文章类型
	public final static String CIRCLE_GROUPID = "XYQGROUPID";//圈子ID
	/**
	 * Left empty, the article request omits the CategroyId parameter and the article key is just
	 * the prefix.
	 */
	private String CategroyId = "";//获取文章专属ID
	/**
	 * bookId and bookPlat are set together by setBookID; an empty bookId makes the circle fetch
	 * send nothing.
	 */
	private String bookId;
	private String bookPlat;
	private String kindID;
	/**
	 * A null or empty title means fillView adds no header line or title row.
	 */
	String title;
	/**
	 * May be null; when set, it is notified at the end of every fillView call, whether rows were
	 * shown or hidden.
	 */
	private IUiFinished iUi = null;
	/**
	 * Becomes true only when fillView shows at least one entry; hideUI leaves it unchanged.
	 */
	private boolean isVisible = false;

	/**
	 * Written by putModelTabsBean and read by fillView; it never holds more than seven entries.
	 */
	List<ModelTabsBean> mlist = new ArrayList<ModelTabsBean>();

	/**
	 * parentView is used only inside the handler, where it is shown or hidden together with the
	 * container.
	 */
	public StikyUI(Activity activity, LinearLayout container,
			final LinearLayout parentView, String title,String kindID, IUiFinished iUi) {
		this.activity = activity;
		this.container = container;
		this.title = title;
		this.kindID = kindID;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same drawable serves as the loading, empty-URL and failure placeholder; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_menu_living)
				.showImageForEmptyUri(R.drawable.icon_menu_living)
				.showImageOnFail(R.drawable.icon_menu_living).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.build();
		// Bound to the activity's main looper, so a sendEmptyMessage from any thread lands on the
		// UI thread; the message contents are ignored and each message triggers one rebuild.
		handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				StikyUI.this.container.post(new Runnable() {
					
					@Override
					public void run() {
						// 填充界面
						fillView(StikyUI.this.container,parentView);
					}
				});
			}

		};
		this.iUi = iUi;
	}
	
	/**
	 * 主动隐藏
	 */
	public void hideUI() {
		// Hides only the container; the parent view and isVisible keep their current state.
		container.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面
	 */
	public void initUI() {
		// execute is called directly below, not passed to any executor, so the chosen fetch runs
		// on the caller's thread and only queues a request.
		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int count) {
			};

			@Override
			public void execute() {
				// 按类型从服务器请求数据
				if(kindID.equalsIgnoreCase(ARTICAL_CATEGROY)){
					// kindID must be non-null; a value matching none of the three codes sends no
					// request, so fillView and iUi are never reached.
					fetchPYQDataFromServer();
				}else if(kindID.equalsIgnoreCase(CIRCLE_CATEGROY)){
					fetchXYQDataFromServer();
				}else if(kindID.equalsIgnoreCase(CIRCLE_GROUPID)){
					fetchXYQDataFromServerWithHxGroupID();
				}
				
			}

		};
		task.execute();
	}

	/**
	 * 填充界面
	 */
	private void fillView(final LinearLayout container, LinearLayout parent) {
		// An empty list hides both views and clears isVisible, yet still notifies iUi.
		if(mlist.size() <= 0){
			isVisible = false;
			container.setVisibility(View.GONE);
			parent.setVisibility(View.GONE);
			if(iUi != null){
				iUi.finished();
			}
			return;
		}
		isVisible = true;
		container.setVisibility(View.VISIBLE);
		parent.setVisibility(View.VISIBLE);
		// Old rows are removed before new ones are added, so a second fill replaces the content
		// instead of adding to it.
		container.removeAllViews();
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (!TextUtils.isEmpty(title)) {
			// 设置细线
			View fenline = new View(activity);
			fenline.setBackgroundColor(Color.parseColor("#ffffff"));
			LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(activity, 0.5f));
			fenline.setLayoutParams(lineparams);
			container.addView(fenline);
			
			TextView titleView = new TextView(activity);

			// 设置drawable的大小
			Drawable leftDrawable = activity.getResources().getDrawable(R.drawable.level2_special_rect);
			// Compound drawables are drawn at their bounds, which start empty, so bounds are set
			// to the intrinsic size.
			if (leftDrawable != null) {
				// 这一步必须要做,否则不会显示.
				leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
						leftDrawable.getIntrinsicHeight());
			}

			// 设置drawable的位置为左方
			titleView.setCompoundDrawables(leftDrawable, null, null, null);
			titleView.setCompoundDrawablePadding(DensityUtil.dip2px(activity, 8f));
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			titleView.setTextColor(Color.parseColor("#333333"));
			titleView.setLayoutParams(titleParams);
			titleView.setBackground(activity.getResources().getDrawable(R.drawable.bg_title_shadow));
			// Padding is 16dp on the left, top and right and 8dp at the bottom.
			titleView.setPadding(DensityUtil.dip2px(activity, 16f),
					DensityUtil.dip2px(activity, 16f), 
					DensityUtil.dip2px(activity, 16f),
					DensityUtil.dip2px(activity, 8f));
			container.addView(titleView);
		}
		// The rows follow mlist order, after the optional header.
		for (final ModelTabsBean bean : mlist) {
			View v = inflater.inflate(R.layout.item_stiky, null);
			v.setPadding(0, DensityUtil.dip2px(activity, 6f), 0, DensityUtil.dip2px(activity, 6f));
			
			// 内容布局
			final LinearLayout ll = (LinearLayout) v.findViewById(R.id.rl_item_stiky);
			
			// 图标
			ImageView iv = (ImageView) v.findViewById(R.id.iv_item_stiky);
			
			// 文字
			TextView tv = (TextView) v.findViewById(R.id.tv_item_stiky);
			tv.setText(bean.tab_desc);
			// The article kind uses a fixed local icon; the other kinds load tab_icon from its URL
			// with the placeholder options.
			if(kindID.equalsIgnoreCase(ARTICAL_CATEGROY)){
				iv.setImageResource(R.drawable.headline);
			}else{
				mImageLoader.displayImage(bean.tab_icon, iv, options, null);
			}
			
			// The bean rides on the row's tag, and the click reads it back to pass its link and
			// description to BookWebActivity.
			ll.setTag(bean);
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ModelTabsBean tab = (ModelTabsBean) ll.getTag();
					Intent intent = new Intent(activity, BookWebActivity.class);
					intent.putExtra("url", tab.href_link);
					intent.putExtra("title", tab.tab_desc);
					intent.putExtra("LEFT_TITLE", "返回");
					activity.startActivity(intent);		
				}
			});
			container.addView(ll);
		}
		// Called once, after all rows have been added.
		if(iUi != null){
			iUi.finished();
		}
	}

	public boolean isVisible(){
		return isVisible;
	}
	
	/**
	 * Requests page 0 with five items by HxID. Unlike the other two fetchers, this one neither
	 * cancels pending requests nor reads or writes any cache, and errors are ignored.
	 */
	protected void fetchXYQDataFromServerWithHxGroupID() {
		if(TextUtils.isEmpty(this.HxGroupid)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("HxID", HxGroupid);
		params.put("PageIndex", "0");
		params.put("PageSize", "5");
		PostResquest request = new PostResquest(params, 1,
				URL.GetArticleByHxID, new Response.Listener<String>() {

					@Override
					public void onResponse(String reponse) {
						String json = NetUtil.JSONTokener(reponse);
						Logger.i("置顶消息", "fetchXYQDataFromServerWithHxGroupID :: "+json);
						ArrayList<ModelTabsBean> modeleTabs = ParserJson
								.getAlumniShareBean(json);
						if (modeleTabs == null) {
						} else if (modeleTabs.size() > 0) {
							putModelTabsBean(modeleTabs);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
		// The shared "STIKY" tag lets the other fetchers drop pending requests through cancelAll.
		request.setTag("STIKY");
		SCApplication.mQueue.add(request);
	}

	/**
	 * 从服务器获取学友圈数据
	 */
	private void fetchXYQDataFromServer() {
		// Pending tagged requests are cancelled before the bookId check, so they are dropped even
		// when no new request follows.
		SCApplication.mQueue.cancelAll("STIKY");
		if(TextUtils.isEmpty(bookId)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookId", bookId);
		params.put("platNum", bookPlat);
		params.put("PageIndex", "0");
		params.put("PageSize", "5");
		PostResquest request = new PostResquest(params, 1,
				URL.GetAlumniShare, new Response.Listener<String>() {

					@Override
					public void onResponse(String reponse) {
						String json = NetUtil.JSONTokener(reponse);
						Logger.i("置顶消息", "fetchXYQDataFromServer :: "+json);
						ArrayList<ModelTabsBean> modeleTabs = ParserJson
								.getAlumniShareBean(json);
						// A non-empty parse stores the raw JSON under genKey before showing it;
						// otherwise the last cached JSON for the same key is parsed and shown if
						// it yields entries.
						if (modeleTabs != null && modeleTabs.size() > 0) {
							SharedUtil.setGetAlumniCache(activity, genKey(),
									json);
							putModelTabsBean(modeleTabs);
						} else {
							// 添加缓存数据
							ArrayList<ModelTabsBean> LocalModelTabsBean = fetchDataFromLocalXYQ();
							if (LocalModelTabsBean.size() > 0) {
								putModelTabsBean(LocalModelTabsBean);
							}
						}

					}
				}, new Response.ErrorListener() {

					// A network error takes the same cache fallback as an empty response.
					@Override
					public void onErrorResponse(VolleyError error) {
						// 添加缓存数据

						ArrayList<ModelTabsBean> LocalModelTabsBean = fetchDataFromLocalXYQ();
						if (LocalModelTabsBean.size() > 0) {
							putModelTabsBean(LocalModelTabsBean);
						}
					}

				});
		request.setTag("STIKY");
		SCApplication.mQueue.add(request);
	}

	/**
	 * 从服务器获取文章数据
	 */
	private void fetchPYQDataFromServer() {
		// The request asks for ten items, but putModelTabsBean keeps only the first seven.
		SCApplication.mQueue.cancelAll("STIKY");
		Map<String, String> params = new HashMap<>();
		params.put("PageIndex", "0");
		params.put("PageSize", "10");
		params.put("noCache", "1");
		if (!TextUtils.isEmpty(this.CategroyId)) {
			params.put("CategroyId", this.CategroyId);
		}

		PostResquest.LogURL("接口", URL.GetTopArticle, params, "获取顶部文章");
		PostResquest request = new PostResquest(params, 1, URL.GetTopArticle,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String reponse) {
						String json = NetUtil.JSONTokener(reponse);
						ArrayList<ModelTabsBean> modeleTabs = ParserJson
								.getTopArticalBean(json);
						if (modeleTabs == null) {
						} else if (modeleTabs.size() > 0) {
							// The raw article JSON is cached under the article key built from
							// CategroyId.
							SharedUtil.setTopArticalCache(activity, genKey(),
									json);
							putModelTabsBean(modeleTabs);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
		request.setTag("STIKY");
		SCApplication.mQueue.add(request);
	}

	public String getCategroyId() {
		return CategroyId;
	}

	public void setCategroyId(String categroyId) {
		CategroyId = categroyId;
	}

	/**
	 * Parses the cached string for the current key with the same parser used for live circle
	 * responses, so the cached format matches the server's.
	 */
	private ArrayList<ModelTabsBean> fetchDataFromLocalXYQ() {
		String configString = "";
		configString = SharedUtil.getGetAlumniCache(activity, genKey());
		return ParserJson.getAlumniShareBean(configString);
	}

	/**
	 * Reads the article cache through the same parser as the live article response.
	 */
	private ArrayList<ModelTabsBean> fetchDataFromLocalPYQ() {
		String configString = "";
		configString = SharedUtil.getTopArticalCache(activity, genKey());
		return ParserJson.getTopArticalBean(configString);
	}

	/**
	 * 获取数据唯一标识
	 */
	private String genKey() {
		// One key per kind and source. For example, the circle kind with bookId 123 and plat 51
		// gives "XueYouQun123_51". Any other kindID shares "alrovia_".
		if(kindID.equalsIgnoreCase(ARTICAL_CATEGROY)){
			// An empty CategroyId gives the bare "PengYouQuan" key, and an empty group ID gives
			// "XYQGROUPID".
			return ARTICAL_CATEGROY + CategroyId;
		}else if(kindID.equalsIgnoreCase(CIRCLE_CATEGROY)){
			return CIRCLE_CATEGROY + bookId + "_" + bookPlat;
		}else if(kindID.equalsIgnoreCase(CIRCLE_GROUPID)){
			return CIRCLE_GROUPID + HxGroupid;
		}else{
			return "alrovia_";
		}
	}

	/**
	 * 填充测试数据
	 */
	private void fetchDataFromInterface() {
		// Adds eight fixed sample entries without clearing mlist, so the seven-entry cap drops at
		// least the eighth; one message then triggers a single rebuild.
		ModelTabsBean bean1 = new ModelTabsBean();
		bean1.tab_name = "测试数据一";
		bean1.tab_desc = "马布里看好辽宁首夺总冠军";
		bean1.tab_icon = "http://n.sinaimg.cn/sports/index1508/logo.png";
		bean1.href_link = "http://sports.sina.com.cn/cba/2016-02-26/doc-ifxpvysx1658902.shtml";
		putModelTabsBean(bean1);
		ModelTabsBean bean2 = new ModelTabsBean();
		bean2.tab_name = "测试数据二";
		bean2.tab_desc = "安帅专栏:C罗无友情论没错";
		bean2.tab_icon = "http://n.sinaimg.cn/sports/index1508/logo.png";
		bean2.href_link = "http://sports.sina.com.cn/g/laliga/2016-02-26/doc-ifxpvysv4898446.shtml";
		putModelTabsBean(bean2);
		ModelTabsBean bean3 = new ModelTabsBean();
		bean3.tab_name = "测试数据三";
		bean3.tab_desc = "安帅专栏:C罗无友情论没错，马布里看好辽宁首夺总冠军，马布里看好辽宁首夺总冠军，马布里看好辽宁首夺总冠军";
		bean3.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean3.href_link = "https://github.com/";
		putModelTabsBean(bean3);
		ModelTabsBean bean4 = new ModelTabsBean();
		bean4.tab_name = "测试数据四";
		bean4.tab_desc = "安帅专栏:C罗无友情论没错.";
		bean4.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean4.href_link = "http://www.dapenti.com/blog/index.asp";
		putModelTabsBean(bean4);
		ModelTabsBean bean5 = new ModelTabsBean();
		bean5.tab_name = "测试数据五";
		bean5.tab_desc = "安帅专栏:C罗无友情论没错，马布里看好辽宁首夺总冠军.";
		bean5.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean5.href_link = "http://www.dapenti.com/blog/index.asp";
		putModelTabsBean(bean5);
		ModelTabsBean bean6 = new ModelTabsBean();
		bean6.tab_name = "测试数据六";
		bean6.tab_desc = "马布里看好辽宁首夺总冠军.";
		bean6.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean6.href_link = "http://www.dapenti.com/blog/index.asp";
		putModelTabsBean(bean6);
		ModelTabsBean bean7 = new ModelTabsBean();
		bean7.tab_name = "测试数据七";
		bean7.tab_desc = "总冠军";
		bean7.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean7.href_link = "http://www.dapenti.com/blog/index.asp";
		putModelTabsBean(bean7);
		ModelTabsBean bean8 = new ModelTabsBean();
		bean8.tab_name = "测试数据八";
		bean8.tab_desc = "安帅专栏:C罗无友情论没错，马布里看好辽宁首夺总冠军";
		bean8.tab_icon = "http://avatar.csdn.net/5/6/E/1_sampleuser.jpg";
		bean8.href_link = "http://www.dapenti.com/blog/index.asp";
		putModelTabsBean(bean8);
		handler.sendEmptyMessage(0);

	}

	/**
	 * Replaces the whole list and sends one message per batch; for example, ten parsed items keep
	 * the first seven and log three rejections.
	 */
	private void putModelTabsBean(ArrayList<ModelTabsBean> modeleTabs) {
		mlist.clear();
		for (ModelTabsBean modelTabsBean : modeleTabs) {
			putModelTabsBean(modelTabsBean);
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * 添加消息
	 */
	private void putModelTabsBean(ModelTabsBean bean) {
		// 限制滚动条的条数
		if (mlist.size() < 7) {
			// The cap is seven entries; each extra one is logged and dropped, not rotated in.
			mlist.add(bean);
		} else {
			Logger.i("置顶消息", "不能添加更多的消息");
		}
	}

	/**
	 * Read by the group fetch and by genKey; set it before initUI.
	 */
	public void setHxGroupid(String hxGroupid){
		this.HxGroupid = hxGroupid;
	}
	
	/**
	 * bookPlat is sent as platNum and used in the cache key without an empty check; only bookId is
	 * checked.
	 */
	public void setBookID(String bookID, String bookPlat) {
		this.bookId = bookID;
		this.bookPlat = bookPlat;
	}
}
