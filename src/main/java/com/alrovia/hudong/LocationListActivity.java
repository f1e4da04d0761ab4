/*
 * Lets the user pick a place name to hand back to the calling screen, either from a list of nearby
 * places passed in by the caller or from places found by a text search. A search sends the typed
 * text to a geocoder web service, then sends the coordinates it gets back to a reverse-geocoder
 * request, and the places returned refill the shared list in place. The `location` field holds the
 * current choice and marks the checked row through the adapter. Every exit path, whether a row
 * tap, the title bar, the back key or the `top_left` branch, returns `location` with RESULT_OK,
 * turning the "不显示" sentinel into an empty string.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.POIBean;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地点
 */

public class LocationListActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private ImageView top_left;
	private ListView lv_pois_list;

	private PoisAdapter poisadapter;
	/**
	 * Backing list that the adapter holds by reference, so it must be cleared and refilled rather
	 * than reassigned, or the list view would keep showing the old object.
	 */
	private ArrayList<POIBean> list;
	private ArrayList<POIBean> templist;

	private EditText pois_edt_search;
	private ImageView iv_img_search;

	private MyProgressDialog pd;
	/**
	 * Name of the chosen place, or the sentinel "不显示" when nothing is chosen; `getView` shows the
	 * check mark on the row whose name equals this value.
	 */
	private String location;
	private Activity mContext;
	private TextView top_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_location);
		mContext = this;

		pd = new MyProgressDialog(mContext);

		View topView = findViewById(R.id.top_view);
		// The title bar click returns the current choice exactly as the back key does, but also
		// hides the soft keyboard first.
		ToolsUtil.exDo(LocationListActivity.this, topView,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(LocationListActivity.this,
								Speek_HelpActivity.class);
						if (location.equals("不显示")) {
							location = "";
						}
						intent.putExtra("location", location);
						setResult(RESULT_OK, intent);
						ToolsUtil.hideSoftKeyboard(mContext, pois_edt_search);
						finish();
					}
				});

		top_title = (TextView) topView.findViewById(R.id.top_title);
		top_title.setText("选择地点");
		top_title.setVisibility(View.VISIBLE);

		initViews();
	}

	/**
	 * 控件数据初始化
	 */
	private void initViews() {
		try {
			lv_pois_list = (ListView) findViewById(R.id.lv_pois_list);
			// 传过来的数据
			location = getIntent().getStringExtra("location");
			if (location == null || location.equals("")) {
				location = "不显示";
			}

			list = (ArrayList<POIBean>) getIntent().getSerializableExtra("pois");
			// The adapter is only created when the caller passed a non-empty list; otherwise
			// `poisadapter` stays null until a search succeeds.
			if (list != null && list.size() > 0) {
				poisadapter = new PoisAdapter(mContext, list);
				lv_pois_list.setAdapter(poisadapter);
			}
			lv_pois_list.setOnItemClickListener(this);

			// 搜索图片
			iv_img_search = (ImageView) findViewById(R.id.iv_img_search);
			iv_img_search.setOnClickListener(this);
			// 搜索关键字
			pois_edt_search = (EditText) findViewById(R.id.pois_edt_search);
			pois_edt_search.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done, Next and Unspecified all trigger a search, and blank or
					// whitespace-only input is ignored. Returning false lets the editor still run
					// its default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT) {
						String str = pois_edt_search.getText().toString().trim();
						if (!str.equals("")) {
							SearchPois(str);
						}
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap sets the chosen name and redraws so the check mark moves, then returns it at
		// once. A chosen row named "不显示" would come back as "".
		POIBean pbean = list.get(position);
		location = pbean.getName();
		poisadapter.notifyDataSetChanged();

		Intent intent = new Intent();
		intent.setClass(this, Speek_HelpActivity.class);
		if (location.equals("不显示")) {
			location = "";
		}
		intent.putExtra("location", location);
		setResult(RESULT_OK, intent);
		ToolsUtil.hideSoftKeyboard(mContext, pois_edt_search);
		finish();
	}

	@Override
	public void onClick(View v) {
		// `top_left` is never assigned in this class, so matching it depends on how this listener
		// is registered elsewhere; the search icon branch repeats the editor's blank check.
		if (v == top_left) {
			Intent intent = new Intent();
			intent.setClass(this, Speek_HelpActivity.class);
			if (location.equals("不显示")) {
				location = "";
			}
			intent.putExtra("location", location);
			setResult(RESULT_OK, intent);
			ToolsUtil.hideSoftKeyboard(mContext, pois_edt_search);
			finish();
		} else if (v == iv_img_search) {
			String str = pois_edt_search.getText().toString().trim();
			if (!str.equals("")) {
				SearchPois(str);
			}
		}
	}

	/**
	 * 搜索地点信息
	 */
	private void SearchPois(final String str) {
		// The dialog is only shown if it is not already showing, and `show` returns the dialog
		// that is kept in `pd`. Each response and error path below dismisses it.
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在搜索位置信息...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		String content = str;
		try {
			// On encoding failure the raw text is used unencoded.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String SearchUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=showLocation&output=json&address="
				+ content;
		HashMap<String, String> params = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(params, 1, SearchUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						String s = NetUtil.JSONTokener(result);
						try {
							// The service wraps JSON in a `showLocation(...)` callback. Removing
							// the prefix and every ")" leaves the object text.
							s = s.replace("showLocation&&showLocation(", "")
									.replace(")", "");
							JSONObject obj = new JSONObject(s);
							int status = obj.getInt("status");

							// 如果获取到坐标信息
							if (status == 0) {
								JSONObject position = obj.getJSONObject(
										"result").getJSONObject("location");

								// 得到搜索地址的经纬度信息
								double Lng = position.getDouble("lng");
								double Lat = position.getDouble("lat");
								HashMap<String, String> params = new HashMap<String, String>();

								// Latitude comes first, so a result of lat 39.9 and lng 116.4
								// yields "location=39.9,116.4", with `pois=1` asking for nearby
								// places.
								String LatLngUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&output=json&pois=1&location="
										+ String.valueOf(Lat)
										+ ","
										+ String.valueOf(Lng);
								SCApplication.mQueue.add(new PostResquest(
										params, 1, LatLngUrl,
										new Listener<String>() {

											@Override
											public void onResponse(String result) {
												String s = NetUtil
														.JSONTokener(result);
												try {
													// The reply is wrapped in `renderReverse(...)`; only
													// the single trailing ")" is cut, so any parentheses
													// inside the JSON are kept.
													s = s
															.replace(
																	"renderReverse&&renderReverse(",
																	"").trim();
													if (s.endsWith(")")) {
														s = s.substring(0, s.length() - 1);
													}
													JSONObject obj = new JSONObject(
															s);
													templist = new ArrayList<POIBean>();
													int status = obj
															.getInt("status");
													if (status == 0) {
														JSONArray pois = obj
																.getJSONObject(
																		"result")
																.getJSONArray(
																		"pois");
														if (pois.length() >= 0) {
															// The first row always repeats the typed text with
															// the hint "使用此文字发表", so the user can post the raw
															// text instead of a found place.
															POIBean pbean = new POIBean();
															pbean.setName(str);
															pbean.setAddr("使用此文字发表");
															templist.add(pbean);

															for (int i = 0; i < pois
																	.length(); i++) {
																JSONObject o = pois
																		.getJSONObject(i);

																POIBean bean = new POIBean();
																bean.setAddr(o
																		.getString("addr"));
																bean.setName(o
																		.getString("name"));

																JSONObject point = o
																		.getJSONObject("point");
																// In each place's point, y is stored as latitude and
																// x as longitude.
																bean.setLatitude(String
																		.valueOf(point
																				.getDouble("y")));
																bean.setLongitude(String
																		.valueOf(point
																				.getDouble("x")));
																templist.add(bean);
															}
															// A new result set starts with nothing checked,
															// because no row name normally equals the sentinel.
															location = "不显示";
															// The adapter holds this same list object, so it is
															// refilled in place instead of replaced. If the
															// activity started without a non-empty "pois" list,
															// the list and adapter are created here first.
															if (poisadapter == null) {
																if (list == null) {
																	list = new ArrayList<POIBean>();
																}
																poisadapter = new PoisAdapter(mContext, list);
																lv_pois_list.setAdapter(poisadapter);
															}
															list.clear();
															list.addAll(templist);
															poisadapter
																	.notifyDataSetChanged();
														} else {
															showContent(str);
														}
													} else if (status == 302) {
														Logger.w("GPSService",
																"百度接口访问量已达到上限");
														showContent(str);
													} else {
														showContent(str);
													}
													// The dialog is dismissed only after the list has
													// been updated or the fallback row shown.
													if (pd != null
															&& pd.isShowing()) {
														pd.dismiss();
													}
												} catch (Exception e) {
													e.printStackTrace();
													showContent(str);
													if (pd != null
															&& pd.isShowing()) {
														pd.dismiss();
													}
												}
											}
										}, new ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError arg0) {
												showContent(str);
												if (pd != null
														&& pd.isShowing()) {
													pd.dismiss();
												}
											}
										}));
							}

							else if (status == 1) {
								showContent(str);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}

							else if (status == 302) {
								Logger.w("GPSService", "百度接口访问量已达到上限");
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								showContent(str);
							}

							else {
								showContent(str);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showContent(str);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure on the first request gives the same fallback as a bad
						// status.
						showContent(str);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}

				}));
	}

	/**
	 * Replaces the list contents with a single row holding the typed text and clears the choice.
	 * If no list or adapter exists yet, the exception is caught and printed, and the screen is
	 * left unchanged.
	 */
	private void showContent(String str) {
		try {
			templist = new ArrayList<POIBean>();
			POIBean pbean = new POIBean();
			pbean.setName(str);
			pbean.setAddr("使用此文字发表");
			templist.add(pbean);
			location = "不显示";
			list.clear();
			list.addAll(templist);
			poisadapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adapter==========================================================
	public class PoisAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<POIBean> mlist;

		public PoisAdapter(Context mContext, ArrayList<POIBean> list) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The activity's list is kept by reference, so changes made through `list` show up
			// after `notifyDataSetChanged`.
			mlist = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.poi_info, null);
				holder.iv_poi_choose = (ImageView) convertView
						.findViewById(R.id.iv_poi_choose);
				holder.tv_poi_name = (TextView) convertView
						.findViewById(R.id.tv_poi_name);
				holder.tv_poi_addr = (TextView) convertView
						.findViewById(R.id.tv_poi_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			POIBean bean = mlist.get(position);
			if (bean != null) {
				holder.tv_poi_name.setText(bean.getName());

				// `getName()` must not be null here. For example, with `location` equal to "Park",
				// only the row named "Park" shows its icon.
				if (bean.getName().equals(location)) {
					holder.iv_poi_choose.setVisibility(View.VISIBLE);
				} else {
					holder.iv_poi_choose.setVisibility(View.GONE);
				}
				// The address is set as hint text, not as text.
				holder.tv_poi_addr.setHint(bean.getAddr());
			}
			return convertView;
		}

		/**
		 * Cached on each recycled row so `getView` skips repeated `findViewById` calls.
		 */
		public class ViewHolder {
			ImageView iv_poi_choose;
			TextView tv_poi_name;
			TextView tv_poi_addr;
		}
	}

	/**
	 * Returns the choice like the other exits, but leaves the soft keyboard as it is.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, Speek_HelpActivity.class);
		if (location.equals("不显示")) {
			location = "";
		}
		intent.putExtra("location", location);
		setResult(RESULT_OK, intent);
		finish();
	}
}
