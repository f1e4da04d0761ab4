/*
 * Shows one user's post timeline in a list placed inside a pull-to-refresh scroll view, with the
 * user's avatar and cover image above it. onCreate reads the user id, name and fallback avatar URL
 * from the intent, then calls searchList for page 0 and reflashHeadView for the header images.
 * Pulling down reloads from page 0, and pulling up calls updateList to append the next page. Both
 * loaders share list, pageIndex and leastnum, run the rows through seekDate to mark the first row
 * of each date, and call setListHeight to size the ListView to its measured rows. When the viewed
 * id is the stored own id, an add-post tile sits at row 0; it and a title-bar button both open
 * Speek_HelpActivity, and an OK result from that screen reloads the list.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 说说列表
 * 
 */
public class UserSpeekListActivity extends BasePermissionActivity {

	/**
	 * The activity itself, kept as an Activity so that startActivityForResult can be called from
	 * the adapter and from click listeners.
	 */
	private Activity mContext;
	/**
	 * Created once in onCreate and then replaced by the dialog that pd.show returns. searchList
	 * shows it only when it is not already showing, and every response and error handler dismisses
	 * it.
	 */
	private MyProgressDialog pd;
	private String friendid;
	/**
	 * Page size, sent as a string with every list request.
	 */
	private String pageSize = "20";
	/**
	 * Index of the next page to request. searchList resets it to 0 and each non-empty response
	 * adds one, so the first pull-up after a reload asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Rows the adapter draws. The adapter reads this field on every call, so when searchList
	 * assigns a new list, the adapter shows it at the next notifyDataSetChanged.
	 */
	private ArrayList<FriendSpeakBean> list;
	private FriendSpeakAdapter speakAdapter;
	private ListView lv_friendspeak;
	private PullToRefreshScrollView sc_view;
	/**
	 * Last page returned to updateList; its size tells setListHeight where the appended rows
	 * begin.
	 */
	private ArrayList<FriendSpeakBean> templist;
	/**
	 * Rows still expected from the server, as set by countLeft. A value of zero makes updateList
	 * stop and show a toast.
	 */
	private int leastnum = 0;
	private TextView tv_name;
	private ImageView iv_photo, iv_bg;
	/**
	 * Avatar URL from the intent. It is shown when the head request fails or returns no entries.
	 */
	private String headpic;
	/**
	 * Accumulated pixel height given to lv_friendspeak by setListHeight. searchList zeroes it
	 * before remeasuring from row 0.
	 */
	private int listHeight = 0;
	/**
	 * options1 loads the avatar with head_women placeholders, and options2 loads post pictures
	 * with empty_photo placeholders. Both cache on disc but not in memory.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_speek);

		this.mContext = this;
		pd = new MyProgressDialog(mContext);

		options1 = new DisplayImageOptions.Builder() // 加载头像图片用这个造型选项
				.showImageOnLoading(R.drawable.head_women)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_women)
				// 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.head_women)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()) // 设置显示风格这里可以是圆角矩形，圆形等
				.build();

		options2 = new DisplayImageOptions.Builder() // 加载图片用这个造型选项
				.showImageOnLoading(R.drawable.empty_photo)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.empty_photo)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_photo)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()) // 设置显示风格这里可以是圆角矩形，圆形等
				.build();

		Intent in = getIntent();
		friendid = in.getStringExtra("userID");
		String name = in.getStringExtra("name");
		headpic = in.getStringExtra("headpic");

		View mTopView = findViewById(R.id.top_view);
		TextView topTitle = (TextView) mTopView.findViewById(R.id.top_title);
		topTitle.setText(name);

		// For one's own timeline, the title changes and the right title-bar text becomes an icon
		// button that opens the add screen.
		if (this.friendid != null) {
			if (this.friendid.equals(SharedUtil.getFriendId(mContext))) {
				topTitle.setText("朋友圈记录");
				TextView tv_right = (TextView) mTopView.findViewById(R.id.top_right);
				tv_right.setText("");
				tv_right.setTextSize(32);
				Drawable img = mContext.getResources().getDrawable(R.drawable.iv_add_talk);
				img.setBounds(0, 0, 48, 48);
				tv_right.setCompoundDrawables(null, null, null, img);
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setPadding(10, 24, 10, 24);
				tv_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showAddBottom();
						
					}
				});
			}
		}
		//标题栏置顶滚动
        topTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				try {
					// sc_view is assigned later in onCreate, before any tap can arrive. Any
					// exception here is only printed.
					sc_view.getRefreshableView().scrollTo(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
		
		// The listener handed to ToolsUtil.exDo closes the activity.
		ToolsUtil.exDo(this, mTopView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sc_view = (PullToRefreshScrollView) findViewById(R.id.sc_view);
		// BOTH enables both gestures: pulling down reloads from page 0 through searchList, and
		// pulling up appends the next page through updateList.
		sc_view.setMode(PullToRefreshBase.Mode.BOTH);
		sc_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				searchList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				updateList();
			}
		});

		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		
		lv_friendspeak = (ListView) findViewById(R.id.lv_friendspeak);
		// Starts empty; the first page fills it in searchList's callback.
		list = new ArrayList<FriendSpeakBean>();
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		lv_friendspeak.setAdapter(speakAdapter);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Both requests go out on the shared queue, so the list and the header images load
		// independently of each other.
		searchList();

		reflashHeadView(friendid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 40 is the request code used by showAddBottom, so a successful return from the add screen
		// reloads the timeline from page 0.
		if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
			searchList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 打开 Speek_HelpActivity，返回成功后刷新列表
	 */
	private void showAddBottom() {		
		Intent intent = new Intent();
		intent.setClass(mContext, Speek_HelpActivity.class);
		// Started on mContext with code 40 so that onActivityResult can refresh the list
		// afterwards.
		mContext.startActivityForResult(intent, 40);
	}
	
	/**
	 * 加载说说列表
	 */
	private void searchList() {
		// The isShowing check keeps a second dialog from opening while one is already visible.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在加载,请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		// A full reload always starts again from page 0, whatever pages were appended before.
		pageIndex = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserID", friendid);
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", pageSize);
		// getGoodUserID is the stored own id, or a fixed id when none is stored or the stored one
		// is empty.
		if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
			map.put("getGoodUserID", SharedUtil.getFriendId(mContext));
		} else {
			map.put("getGoodUserID", "10009");
		}
		PostResquest request = new PostResquest(map, Request.Method.POST, URL.GetAllFSByParam2, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				result = NetUtil.JSONTokener(result);
				// The old list object is emptied before the field is pointed at the newly parsed
				// page.
				list.clear();
				list = ParserJson.getSpeakList(result);
				if (friendid != null) {
					// On one's own timeline, a placeholder bean marked as measured and dated today
					// is put at row 0. getView draws it as the add-post tile, and seekDate gives
					// it the 今天 header.
					if (friendid.equals(SharedUtil.getFriendId(mContext))) {	
						FriendSpeakBean sBean = new FriendSpeakBean();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String dateString =df.format(new Date(System.currentTimeMillis()));
						sBean.setTalkTime1(dateString);
						sBean.setMeasured(true);
						list.add(0, sBean);
					}					
				}

				// Headers are computed after the placeholder is inserted. A following server row
				// whose first ten characters equal today's date therefore shares the placeholder's
				// header instead of getting its own.
				list = seekDate(list);
				
				if (list != null && list.size() > 0) {
					pageIndex++;
					speakAdapter.notifyDataSetChanged();
					// The height is rebuilt from scratch: listHeight is zeroed and every row from
					// 0 is measured.
					listHeight = 0;
					setListHeight(lv_friendspeak, 0);
					// leastnum is the total read from the first server row minus the server rows held.
					// updateList treats only exactly 0 as the end; any other value sends another
					// request.
					leastnum = countLeft();
				} else {
					// getCount treats a null list as 0 rows, so the old rows disappear from the
					// view here as well.
					speakAdapter.notifyDataSetChanged();
				}

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// onRefreshComplete runs on both success and error, so the pull indicator is
				// released whatever the result.
				sc_view.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PostResquest.showError(mContext);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				sc_view.onRefreshComplete();
			}
		});
		SCApplication.mQueue.add(request);
	}

	/**
	 * 为每个日期的第一条记录设置日期标题
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<FriendSpeakBean> seekDate(ArrayList<FriendSpeakBean> items) {
		// Walks the list once and compares the first ten characters of each row's getTalkTime1
		// with the last date that started a run. Only the first row of each run gets a header.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String todayString = df.format(new Date(System.currentTimeMillis()));
			String tempDate = "";
			// tempDate starts empty, so row 0 always gets a header.
			for (int i = 0; i < items.size(); i++) {
				// Expects the time string to start with a yyyy-MM-dd date. A shorter string
				// throws; the catch prints the error, and the list is returned with the headers
				// set up to that row.
				String dateString = items.get(i).getTalkTime1().substring(0, 10);
				if (!tempDate.equals(dateString)) {
					if (dateString.equals(todayString)) {
						items.get(i).setDateTop("今天");
					} else {
						// Characters 5 to 7 hold the month, and a leading zero is dropped. For
						// example, 05 becomes 5月, and replaceMonth then turns it into 五月.
						String month = dateString.substring(5, 7) + "月";
						if (month.startsWith("0")) {
							month = dateString.substring(6, 7) + "月";
						}
						month = replaceMonth(month);
						// Characters 8 to 10 hold the day, kept with any leading zero. A month of
						// 05 and a day of 09 give the header 09,五月, which getView splits at the
						// comma.
						String day = dateString.substring(8, 10);
						items.get(i).setDateTop(day + "," + month);
					}
					tempDate = dateString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Turns the Arabic month number in front of 月 into Chinese numerals. The two-digit months are
	 * tested before 1 because 10月, 11月 and 12月 also start with 1, and replace would then change
	 * every 1, turning 12月 into 一2月. A string that starts with none of these digits gives an empty
	 * string.
	 */
	private String replaceMonth(String month) {
		if (month.startsWith("12")) {
			return month.replace("12", "十二");
		} else if (month.startsWith("11")) {
			return month.replace("11", "十一");
		} else if (month.startsWith("10")) {
			return month.replace("10", "十");
		} else if (month.startsWith("9")) {
			return month.replace("9", "九");
		} else if (month.startsWith("8")) {
			return month.replace("8", "八");
		} else if (month.startsWith("7")) {
			return month.replace("7", "七");
		} else if (month.startsWith("6")) {
			return month.replace("6", "六");
		} else if (month.startsWith("5")) {
			return month.replace("5", "五");
		} else if (month.startsWith("4")) {
			return month.replace("4", "四");
		} else if (month.startsWith("3")) {
			return month.replace("3", "三");
		} else if (month.startsWith("2")) {
			return month.replace("2", "二");
		} else if (month.startsWith("1")) {
			return month.replace("1", "一");
		} else {
			return "";
		}
	}

	/**
	 * Reads the server's total from the first real row, skipping row 0 when it is the placeholder.
	 * For example, the placeholder plus 20 server rows whose first reports 45 gives 45 - 20 = 25,
	 * while a list holding only the placeholder gives 0. Row 0 is read first, so callers run this
	 * only on a non-empty list.
	 */
	private int countLeft() {
		int offset = list.get(0).isMeasured() ? 1 : 0;
		if (list.size() <= offset) {
			return 0;
		}
		return list.get(offset).getTotal() - (list.size() - offset);
	}

	/**
	 * 添加数据到列表
	 */
	private void updateList() {
		// Zero means every row reported by the server is already held, so no request is sent. The
		// refresh indicator is released and a toast is shown instead.
		if (leastnum == 0) {
			sc_view.onRefreshComplete();
			DialogUtil.showToast(mContext, "到底啦！");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserID", friendid);
			// Asks for the page after the last one loaded; pageIndex advances only when a page
			// comes back with rows.
			map.put("pageIndex", String.valueOf(pageIndex));
			map.put("pageSize", pageSize);
			if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
				map.put("getGoodUserID", SharedUtil.getFriendId(mContext));
			} else {
				map.put("getGoodUserID", "10009");
			}
			PostResquest request = new PostResquest(map, Request.Method.POST, URL.GetAllFSByParam2,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							result = NetUtil.JSONTokener(result);
							templist = ParserJson.getSpeakList(result);
							if (templist != null && templist.size() > 0) {
								pageIndex++;
								// New rows go after the existing ones, and then seekDate runs
								// again over the whole list. A new row with the same date as the
								// last held row gets no header.
								list.addAll(templist);
								list = seekDate(list);
								speakAdapter.notifyDataSetChanged();
								// Only the appended rows are measured. For example, with 21 rows
								// held and 20 new ones, measuring starts at row 21 and the result
								// is added to the stored listHeight.
								setListHeight(lv_friendspeak, list.size() - templist.size());
								leastnum = countLeft();
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PostResquest.showError(mContext);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					});
			SCApplication.mQueue.add(request);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 加载头像和朋友圈封面
	private void reflashHeadView(String userid) {
		// The token sent with the request is the MD5, from MD5Util.md5To32, of a string built
		// around the user id.
		String sign = "UserHeads_" + userid + "_YOUR_TOKEN_SALT";
		final String token = MD5Util.md5To32(sign);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", userid);
		map.put("token", token);
		map.put("noCache", "1");
		PostResquest request = new PostResquest(map, Request.Method.POST, URL.UserHeads, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ArrayList<HeadBean> items = ParserJson.getHeads(NetUtil.JSONTokener(response));
				if(items!=null &&items.size()>0){
					// The first head entry supplies the avatar's small URL. A second entry's image
					// URL becomes the cover; otherwise the default friend_bg cover is set.
					mImageLoader.displayImage(items.get(0).getSmallUrl(), iv_photo, options1);
					if(items.size()>1){//列表头像，朋友圈封面
						// Loaded with the image loader's default options rather than options1 or
						// options2.
						mImageLoader.displayImage(items.get(1).getImageUrl(),iv_bg);
					}else{//默认
						iv_bg.setImageResource(R.drawable.friend_bg);
					}
				}else{
					// With no entries, and also on a request error, the avatar falls back to the
					// headpic URL from the intent and the cover is left unchanged.
					mImageLoader.displayImage(headpic, iv_photo, options1);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mImageLoader.displayImage(headpic, iv_photo, options1);
			}
		});
		SCApplication.mQueue.add(request);
	}
	
	/**
	 * Adapter that reads the activity's list field on each call and inflates userspeak_info rows,
	 * caching their views in a ViewHolder. Each row gets one of three layouts: the add tile, a
	 * photo post, or a text entry with a typed prefix.
	 */
	public class FriendSpeakAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FriendSpeakAdapter(Context context, ArrayList<FriendSpeakBean> list) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (list == null)
				return 0;
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Only non-null observers are passed on to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				// A new row is inflated and its views are cached in the tag, while a recycled row
				// reuses that tag. setListHeight always passes null here, so each measurement
				// inflates a fresh row.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.userspeak_info, null);
					holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
					holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
					holder.ll_bookmessage = (LinearLayout) convertView.findViewById(R.id.ll_bookmessage);
					holder.tv_bookmessage = (TextView) convertView.findViewById(R.id.tv_bookmessage);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
					holder.iv_pic_1 = (ImageView) convertView.findViewById(R.id.iv_pic_1);
					holder.ll_pic_2 = (LinearLayout) convertView.findViewById(R.id.ll_pic_2);
					holder.iv_pic_2_1 = (ImageView) convertView.findViewById(R.id.iv_pic_2_1);
					holder.iv_pic_2_2 = (ImageView) convertView.findViewById(R.id.iv_pic_2_2);
					holder.ll_pic_3 = (LinearLayout) convertView.findViewById(R.id.ll_pic_3);
					holder.iv_pic_3_1 = (ImageView) convertView.findViewById(R.id.iv_pic_3_1);
					holder.iv_pic_3_2 = (ImageView) convertView.findViewById(R.id.iv_pic_3_2);
					holder.iv_pic_3_3 = (ImageView) convertView.findViewById(R.id.iv_pic_3_3);
					holder.ll_pic_4 = (LinearLayout) convertView.findViewById(R.id.ll_pic_4);
					holder.iv_pic_4_1 = (ImageView) convertView.findViewById(R.id.iv_pic_4_1);
					holder.iv_pic_4_2 = (ImageView) convertView.findViewById(R.id.iv_pic_4_2);
					holder.iv_pic_4_3 = (ImageView) convertView.findViewById(R.id.iv_pic_4_3);
					holder.iv_pic_4_4 = (ImageView) convertView.findViewById(R.id.iv_pic_4_4);
					holder.tv_speek = (TextView) convertView.findViewById(R.id.tv_speek);
					holder.tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final FriendSpeakBean bean = list.get(position);
				if (bean != null) {
					String dateTop = bean.getDateTop();

					if (dateTop != null) {
						// A header row gets 30dp of top padding. dateTop is split at the comma
						// into day and month; 今天 has no comma, so the month view is hidden.
						convertView.setPadding(0, DensityUtil.dip2px(mContext, 30), 0, 0);
						String strs[] = dateTop.split(",");
						holder.tv_day.setText(strs[0]);
						if (strs.length > 1 && strs[1] != null) {
							holder.tv_month.setText(strs[1]);
							holder.tv_month.setVisibility(View.VISIBLE);
						} else {
							holder.tv_month.setVisibility(View.GONE);
						}
					} else {
						// Rows without a header reset their padding and text, because a recycled
						// view may still carry an earlier row's header.
						convertView.setPadding(0, 0, 0, 0);
						holder.tv_day.setText("");
						holder.tv_month.setText("");
					}

					if (bean.isMeasured()) {// 第一个头部
						holder.ll_bookmessage.setVisibility(View.GONE);
						holder.ll_content.setVisibility(View.VISIBLE);
						holder.iv_pic_1.setVisibility(View.VISIBLE);
						holder.ll_pic_2.setVisibility(View.GONE);
						holder.ll_pic_3.setVisibility(View.GONE);
						holder.ll_pic_4.setVisibility(View.GONE);
						holder.tv_pic_num.setText("");
						holder.tv_speek.setText("");
						// The placeholder reuses the single-picture slot to show the add icon.
						// Tapping it opens the add screen, just like the title-bar button.
						holder.iv_pic_1.setImageResource(R.drawable.iv_add);
						holder.iv_pic_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.iv_pic_1.setBackgroundColor(getResources().getColor(R.color.light_grey));
						holder.iv_pic_1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showAddBottom();
								
							}
						});
					} else {
						SpannableString span = ToolsUtil.replaceEmoji(mContext, bean.getContent());
						// Any picture makes the row a photo post. A row without pictures is drawn
						// as a typed entry in the else branch below.
						int imageSize = bean.getImages().size();
						if (imageSize > 0) {// 说说
							holder.ll_bookmessage.setVisibility(View.GONE);
							holder.ll_content.setVisibility(View.VISIBLE);
							holder.tv_speek.setText(span);
							// One picture uses the large slot with no count. Two or three pictures
							// use their own rows. Four or more use the four-picture grid and show
							// only the first four, while the label gives the full count, such as
							// 共6张.
							switch (imageSize) {
							case 1:
								holder.iv_pic_1.setVisibility(View.VISIBLE);
								holder.ll_pic_2.setVisibility(View.GONE);
								holder.ll_pic_3.setVisibility(View.GONE);
								holder.ll_pic_4.setVisibility(View.GONE);
								holder.tv_pic_num.setText("");
								// Each image entry is a comma-separated string whose second field
								// is the URL loaded here.
								String s_images[] = bean.getImages().get(0).split(",");
								mImageLoader.displayImage(s_images[1], holder.iv_pic_1, options2);
								break;
							case 2:
								holder.iv_pic_1.setVisibility(View.GONE);
								holder.ll_pic_2.setVisibility(View.VISIBLE);
								holder.ll_pic_3.setVisibility(View.GONE);
								holder.ll_pic_4.setVisibility(View.GONE);
								holder.tv_pic_num.setText("共" + String.valueOf(imageSize) + "张");
								String s_images_1[] = bean.getImages().get(0).split(",");
								mImageLoader.displayImage(s_images_1[1], holder.iv_pic_2_1, options2);
								String s_images_2[] = bean.getImages().get(1).split(",");
								mImageLoader.displayImage(s_images_2[1], holder.iv_pic_2_2, options2);
								break;
							case 3:
								holder.iv_pic_1.setVisibility(View.GONE);
								holder.ll_pic_2.setVisibility(View.GONE);
								holder.ll_pic_3.setVisibility(View.VISIBLE);
								holder.ll_pic_4.setVisibility(View.GONE);
								holder.tv_pic_num.setText("共" + String.valueOf(imageSize) + "张");
								String s_images3[] = bean.getImages().get(0).split(",");
								mImageLoader.displayImage(s_images3[1], holder.iv_pic_3_1, options2);
								String s_images3_2[] = bean.getImages().get(1).split(",");
								mImageLoader.displayImage(s_images3_2[1], holder.iv_pic_3_2, options2);
								String s_images3_3[] = bean.getImages().get(2).split(",");
								mImageLoader.displayImage(s_images3_3[1], holder.iv_pic_3_3, options2);
								break;
							default:
								holder.iv_pic_1.setVisibility(View.GONE);
								holder.ll_pic_2.setVisibility(View.GONE);
								holder.ll_pic_3.setVisibility(View.GONE);
								holder.ll_pic_4.setVisibility(View.VISIBLE);
								holder.tv_pic_num.setText("共" + String.valueOf(imageSize) + "张");
								String s_images4_1[] = bean.getImages().get(0).split(",");
								mImageLoader.displayImage(s_images4_1[1], holder.iv_pic_4_1, options2);
								String s_images4_2[] = bean.getImages().get(1).split(",");
								mImageLoader.displayImage(s_images4_2[1], holder.iv_pic_4_2, options2);
								String s_images4_3[] = bean.getImages().get(2).split(",");
								mImageLoader.displayImage(s_images4_3[1], holder.iv_pic_4_3, options2);
								String s_images4_4[] = bean.getImages().get(3).split(",");
								mImageLoader.displayImage(s_images4_4[1], holder.iv_pic_4_4, options2);
								break;
							}
							// The listener captures this row's bean, so a tap opens
							// SingleSpeekActivity with that post and a 返回 back label.
							holder.ll_content.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(mContext, SingleSpeekActivity.class);
										intent.putExtra("speekBean", bean);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {// 书本
							holder.ll_bookmessage.setVisibility(View.VISIBLE);
							holder.ll_content.setVisibility(View.GONE);
							String s = bean.getTalkType();
							if (s != null) {
								holder.tv_bookmessage.setVisibility(View.VISIBLE);
								// Spaces are stripped before the empty test, so content made only
								// of spaces hides tv_content.
								if (bean.getContent().replace(" ", "").equals("")) {
									holder.tv_content.setVisibility(View.GONE);
								} else {
									holder.tv_content.setVisibility(View.VISIBLE);
								}
								// The prefix is HTML: the type in red brackets, then, for the
								// known types, the product name in blue and a phrase for that
								// type. 纠错 on platform 1 and 笔记 also insert the page number in
								// red.
								if (s.equals("纠错")) {
									// Product platform "1" is worded as a book page and "3" as a
									// question. Other platforms show only the type.
									if (bean.getProductPlat().equals("1")) { // 图书
										holder.tv_bookmessage
												.setText(Html
														.fromHtml("<font color=#cc0000>["
																+ bean.getTalkType()
																+ "]&nbsp;&nbsp;</font>"
																+ "<font color=#000000>“</font>"
																+ "<font color=#0066cc>"
																+ bean.getProductName()
																+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
																+ bean.getPage()
																+ "</font><font color=#000000>页有问题：</font>"));
									} else if (bean.getProductPlat().equals("3")) { // 试题
										holder.tv_bookmessage
												.setText(Html
														.fromHtml("<font color=#cc0000>["
																+ bean.getTalkType()
																+ "]&nbsp;&nbsp;</font>"
																+ "<font color=#000000>“</font>"
																+ "<font color=#0066cc>"
																+ bean.getProductName()
																+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font>"
																+ "<font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
									} else {
										holder.tv_bookmessage.setText(Html
												.fromHtml("<font color=#cc0000>["
														+ bean.getTalkType()
														+ "]&nbsp;&nbsp;</font>"));
									}
								} else if (s.equals("评论")) {
									holder.tv_bookmessage.setText(Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font>"
											+ "<font color=#000000>“</font>"
											+ "<font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
								} else if (s.equals("笔记")) {
									holder.tv_bookmessage.setText(Html
											.fromHtml("<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font>"
													+ "<font color=#000000>“</font>"
													+ "<font color=#0066cc>"
													+ bean.getProductName()
													+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
													+ bean.getPage()
													+ "</font><font color=#000000>页做了笔记：</font>"));
								}else{
									// Unknown types show only the bracketed type.
									holder.tv_bookmessage.setText(Html
											.fromHtml("<font color=#cc0000>["
													+ bean.getTalkType()
													+ "]&nbsp;&nbsp;</font>"));
								}
							} else {
								// Without a talk type, the prefix line is hidden and only the
								// content shows.
								holder.tv_bookmessage.setVisibility(View.GONE);
							}
							holder.tv_content.setText(span);
							holder.ll_bookmessage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(mContext, SingleSpeekActivity.class);
										intent.putExtra("speekBean", bean);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			} catch (Exception e) {
				// Any binding error is printed, and the row is returned as far as it was filled. A
				// failure before inflation returns null, and setListHeight skips null rows.
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches a row's views so that recycled rows skip findViewById. The fields are read only
		 * inside getView.
		 */
		public class ViewHolder {

			private TextView tv_day;
			private TextView tv_month;
			private TextView tv_content;
			private LinearLayout ll_bookmessage;
			private TextView tv_bookmessage;
			private ImageView iv_pic_1;
			private LinearLayout ll_pic_2;
			private ImageView iv_pic_2_1;
			private ImageView iv_pic_2_2;
			private LinearLayout ll_pic_3;
			private ImageView iv_pic_3_1;
			private ImageView iv_pic_3_2;
			private ImageView iv_pic_3_3;
			private LinearLayout ll_pic_4;
			private ImageView iv_pic_4_1;
			private ImageView iv_pic_4_2;
			private ImageView iv_pic_4_3;
			private ImageView iv_pic_4_4;
			private LinearLayout ll_rootView;
			private LinearLayout ll_content;
			private TextView tv_speek;
			private TextView tv_pic_num;
		}
	}

	/**
	 * Gives the ListView an explicit height to fit inside the ScrollView. Rows from position to
	 * the end are built through getView and measured at the screen width. One divider per measured
	 * row and the previous listHeight are added on top. The sum becomes the layout height and is
	 * stored back into listHeight, so the next append measures only its new rows.
	 */
	private void setListHeight(ListView view, int position) {
		if (speakAdapter != null) {
			int totalHeight = 0;
			for (int i = position, len = speakAdapter.getCount(); i < len; i++) {
				View listItem = speakAdapter.getView(i, null, view);
				if (listItem != null) {
					// A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, which lets each
					// row take its natural height.
					listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
				}
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// For example, with 41 rows and position 21, 41 - 21 = 20 dividers are added on top of
			// the earlier height.
			params.height = totalHeight + (view.getDividerHeight() * (view.getCount() - position))+ listHeight;
			view.setLayoutParams(params);
			listHeight = params.height;
		}
	}
}
