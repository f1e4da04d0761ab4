/*
 * Shows the coupons for one product in a bottom sheet and lets the user claim one, return a
 * claimed one, or browse the products it applies to. initViews reads the cached coupon list for
 * the plat and id extras and the current user id, then hands it to CouponAdapter. The adapter
 * turns each coupon JSON into face value, title, scope and validity text, and keeps the coupon
 * state in the tag of the claim button. Its clickView sends taps to a login screen, a blocking
 * claim request on a worker thread, or a Volley lookup of the coupon's scope, which is cached per
 * coupon code.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.BaseHalfActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部展示优惠券用
 */
public class HalfCouponActivity extends BaseHalfActivity {

	/**
	 * Vertical list of coupons; its adapter is replaced only by swapping the adapter's list
	 * through setList.
	 */
	private RecyclerView rv_coupons;
	private CouponAdapter mAdapter;
	/**
	 * Progress dialog shared by the claim request and the scope lookup; each path dismisses it
	 * when its request finishes.
	 */
	private MyProgressDialog pd;
	/**
	 * Product id from the launching intent; together with plat it keys the disk cache and the
	 * refresh request in requestGetCoupon.
	 */
	private String id;
	private String plat;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_coupon);
		pd = new MyProgressDialog(mContext);
	}

	@Override
	protected void initViews(View convertView) {
		rv_coupons = (RecyclerView) findViewById(R.id.rv_coupons);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_coupons.setLayoutManager(manager);
		// 1.获取相关信息
		String userId = SharedUtil.getFriendId(mContext);
		// plat, id and userId must match the key used by StorageUtil.setDiskJson in
		// requestGetCoupon, so that a refreshed list is what the next opening reads.
		plat = getIntent().getStringExtra("plat");
		id = getIntent().getStringExtra("id");
		// 2.获取优惠券信息
		String coupons = StorageUtil.getDiskJson(mContext,
				URL.Product_Coupon_User, plat, id, userId);
		// Only the "list" array of the cached response is used; each element is one coupon with
		// its details under "_BaseInfo".
		JSONArray coupons_json = JsonUtil.getJsonArray(coupons, "list");
		mAdapter = new CouponAdapter(coupons_json);
		rv_coupons.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 116 is the request code handed to ToolsUtil.isTouristLogin when a logged-out user taps
		// claim, so a successful login closes this sheet with result -2 and isRefleshCoupon set,
		// instead of staying open with coupons fetched for no user.
		if (requestCode == 116
				&& resultCode == RESULT_OK) {
			Intent info = new Intent();
			info.putExtra("isRefleshCoupon", true);
			mContext.setResult(-2, info);
			mContext.finish();
		}
	}

	/**
	 * 优惠券适配器
	 */
	private class CouponAdapter extends BaseJonsArrayAdapter_Rv {

		public CouponAdapter(JSONArray mList) {
			super(HalfCouponActivity.this.mContext, mList);
		}

		@Override
		protected int createView(int viewType) {
			return R.layout.item_coupon_info3;
		}

		@Override
		protected void initView(MyViewHolder holder, View convertView,
				int viewType) {
			// Views are stored under string keys so that bindView and setCouponState can fetch
			// them again with holder.getView and the same keys.
			holder.setView("v_coupon_bg", convertView.findViewById(R.id.v_coupon_bg));
			holder.setView("tv_coupon_1", convertView.findViewById(R.id.tv_coupon_1));
			holder.setView("tv_coupon_2", convertView.findViewById(R.id.tv_coupon_2));
			holder.setView("tv_coupon_3", convertView.findViewById(R.id.tv_coupon_3));
			holder.setView("tv_coupon_4", convertView.findViewById(R.id.tv_coupon_4));
			holder.setView("iv_coupon_got", convertView.findViewById(R.id.iv_coupon_got));
			holder.setView("tv_get", convertView.findViewById(R.id.tv_get));
		}

		@Override
		protected void bindView(final MyViewHolder holder, JSONObject item,
				int itemViewType) {
			TextView tv_coupon_1 = (TextView) holder.getView("tv_coupon_1");
			TextView tv_coupon_2 = (TextView) holder.getView("tv_coupon_2");
			TextView tv_coupon_3 = (TextView) holder.getView("tv_coupon_3");
			TextView tv_coupon_4 = (TextView) holder.getView("tv_coupon_4");
			TextView tv_get = (TextView) holder.getView("tv_get");
			// A missing "_BaseInfo" becomes an empty object, so every field read below falls back
			// to its given default instead of failing.
			JSONObject couponInfo = JsonUtil.getObjValue(item, "_BaseInfo", new JSONObject());
			try {
				String type = JsonUtil.getObjValue(couponInfo, "_CouponTypeCode", "");
				String couponTitle = "";
				switch (type) {
					case "XianJin":
						// 现金券
						double mianZhi = JsonUtil.getObjValue(couponInfo, "_MianZhi", 0.);
						// The size span starts at index 2 to skip the two characters "¥ " and
						// enlarge only the amount.
						couponTitle = ToolsUtil.formatString("¥ %s", mianZhi);
						TextSpanUtil.setText(mContext, tv_coupon_1, couponTitle, 2, couponTitle.length(), AbsoluteSizeSpan.class, 36);
						couponTitle = "现金券";
						tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_d0eaff);
						break;
					case "ManJian":
						// 满减券
						double man = JsonUtil.getObjValue(couponInfo, "_Man", 0.);
						double jian = JsonUtil.getObjValue(couponInfo, "_Jian", 0.);
						couponTitle = ToolsUtil.formatString("¥ %s", jian);
						TextSpanUtil.setText(mContext, tv_coupon_1, couponTitle, 2, couponTitle.length(), AbsoluteSizeSpan.class, 36);
						// For this type the large text is the amount taken off (_Jian), and the
						// spending threshold (_Man) goes into the title.
						couponTitle = ToolsUtil.formatString("满减券[满%s元可用]", man);
						tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_ffe9cd);
						break;
					case "ZheKou":
						// 折扣券
						double discount = JsonUtil.getObjValue(couponInfo, "_ZheKou", 0.); 
						// _ZheKou is scaled by 10 for display, so 0.8 is shown as 8.0; the size
						// span stops at length - 2 so the trailing " 折" stays at normal size.
						couponTitle = ToolsUtil.formatString("%s 折", discount * 10);
						TextSpanUtil.setText(mContext, tv_coupon_1, couponTitle, 0, couponTitle.length() - 2, AbsoluteSizeSpan.class, 36);
						couponTitle = "折扣券";
						tv_coupon_2.setBackgroundResource(R.drawable.bg_corner_ddf2d5);
						break;
				}
				// Both spans cover indices 0 to 3, which is the three-character type name at the
				// start of every title, e.g. "满减券" in "满减券[满…元可用]". An unknown type code leaves
				// the title empty.
				Map<Object, int[]> spans = new HashMap<Object, int[]>();
				spans.put(TextSpanUtil.initSpan(mContext,
						StyleSpan.class, Typeface.BOLD), new int[] { 0, 3 });
				spans.put(TextSpanUtil.initSpan(mContext,
						AbsoluteSizeSpan.class, 14), new int[] { 0, 3 });
				TextSpanUtil.setTextSpans(tv_coupon_2, couponTitle, spans,
						false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 可用产品
				String gl = JsonUtil.getObjValue(couponInfo, "_GuanLian", "all");
				String guanLian = "全部电子书题库";
				switch (gl) {
					case "category":
						guanLian = "指定分类";
						break;
					case "product":
						guanLian = "指定产品";
						break;
				}
				String guanLianTitle = "可用于：" + guanLian + "  查看";
				Map<Object, int[]> spansGuanLian = new HashMap<Object, int[]>();
				// With the four-character prefix "可用于：", the scope label always starts at index 4,
				// e.g. 4 to 8 for "指定分类".
				int start = guanLianTitle.indexOf(guanLian);
				int end = start + guanLian.length();
				spansGuanLian
						.put(TextSpanUtil.initSpan(mContext,
								ForegroundColorSpan.class,
								0xFF666666), new int[] { start, end });
				// "查看" is the last two characters, so end = start + 2 colours just that link in
				// red.
				start = guanLianTitle.indexOf("查看");
				end = start + 2;
				spansGuanLian.put(TextSpanUtil.initSpan(mContext,
						ForegroundColorSpan.class, 0xffe53737),
						new int[] { start, end });
				TextSpanUtil.setTextSpans(tv_coupon_3, guanLianTitle,
						spansGuanLian, false);
				// The raw scope code is stored on the view so that clickView can pick a
				// destination without reading the JSON again.
				tv_coupon_3.setTag(gl);
				setOnClickListener(tv_coupon_3, holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 优惠券状态
			int couponState = ParserJson.getCouponState(mContext, item);
			setCouponState(holder, couponState);
			// 有效期
			try {
				String validity = "";
				// _UseType 1 means the coupon runs for _ExpireHours after it is claimed; any other
				// value uses the fixed _UseStart and _UseEnd.
				int useType = JsonUtil.getObjValue(couponInfo, "_UseType", 0);
				if (useType == 1) {
					// 领取后有效
					int hours = JsonUtil.getObjValue(couponInfo, "_ExpireHours",
							0);
					// Before a claim, the window is counted from now, e.g. 24 hours gives
					// currentTimeMillis + 86,400,000 ms.
					validity = String.format(
							"有效期：领取后%s以内有效",
							TimeUtil
									.getStringTimeValidity2(System
											.currentTimeMillis() + hours * 3600
											* 1000L));
					if (couponState == 1 || couponState == 2) {
						// 已领取|已过期[已经领取过当前券]
						JSONObject json = ParserJson.getCanUseCoupon(mContext,
								item);
						String state = JsonUtil.getObjValue(json, "_LingQuTime",
								"");
						// Once claimed, the real window runs from the user's _LingQuTime to that
						// time plus the hours, and replaces the estimate only when both timestamps
						// are positive.
						long currentCouponTime = TimeUtil.stringToDate2(state,"[^0-9]");
						long validTime = currentCouponTime + hours * 3600 * 1000L;
						if (currentCouponTime > 0 && validTime > 0) {
							validity = "有效期："
									+ TimeUtil.dateToString(currentCouponTime,
											"yyyy.MM.dd")
									+ " - "
									+ TimeUtil.dateToString(validTime,
											"yyyy.MM.dd");
						}
					}
				} else {
					// 固定有效期
					String validStart = JsonUtil.getObjValue(couponInfo,"_UseStart", "");
					String validEnd = JsonUtil.getObjValue(couponInfo,"_UseEnd", "");
					// Non-digit characters are stripped from the server time strings before they
					// are parsed; if either result is not positive, only the "有效期：" prefix is
					// shown.
					long validStart_Long = TimeUtil.stringToDate2(validStart,"[^0-9]");
					long validEnd_Long = TimeUtil.stringToDate2(validEnd,"[^0-9]");
					if (validStart_Long > 0 && validEnd_Long > 0) {
						validity = "有效期：" + TimeUtil.dateToString(validStart_Long, "yyyy.MM.dd") + " - "
								+ TimeUtil.dateToString(validEnd_Long, "yyyy.MM.dd");
					} else {
						validity = "有效期：";
					}
				}
				// The grey span starts at 4, after the four-character "有效期：" prefix.
				TextSpanUtil.setText(mContext, tv_coupon_4, validity, 4, validity.length(), ForegroundColorSpan.class, 0xFF666666);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 立即领取
			setOnClickListener(tv_get, holder);
		}

		@Override
		protected void clickView(View view, MyViewHolder holder,
				JSONObject item, int itemViewType) {
			// Only the scope link and the claim button are wired up in bindView, so other ids fall
			// through.
			switch (view.getId()) {
				case R.id.tv_coupon_3:
					// 可用分类 | 指定产品
					try {
						String typeChanged = (String) view.getTag();
						// A missing tag or "all" means no restriction, so the general book
						// category screen opens without a network request.
						if ("all".equals(typeChanged)
								|| TextUtils.isEmpty(typeChanged)) {
							Intent intent = new Intent(mContext,
									BookClassActivity.class);
							mContext.startActivity(intent);
							return;
						}
						String code = JsonUtil.getObjValue(
								JsonUtil.getObjValue(item, "_BaseInfo",
										new JSONObject()), "_Code", "");
						// The limits cache maps a coupon code to a JSONObject for a category or a
						// JSONArray for products; a miss starts requestGuanLian_ByCode, whose
						// response both caches the result and opens it.
						Object jsonOrArray = limits.get(code);
						if (jsonOrArray == null) {
							// 1.缓存中没有获取到关联信息-请求服务器
							if (pd != null && !pd.isShowing()) {
								pd = pd.show(mContext, "正在加载,请稍后...", true, null);
							}
							requestGuanLian_ByCode(code);
							return;
						}
						// A cached value is opened only when its JSON type matches the scope code
						// on the tag; on a mismatch nothing opens.
						if ("category".equals(typeChanged)
								&& jsonOrArray instanceof JSONObject) {
							openGuanLian_Category((JSONObject) jsonOrArray);
						}
						if ("product".equals(typeChanged)
								&& jsonOrArray instanceof JSONArray) {
							openGuanLian_Products((JSONArray) jsonOrArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.tv_get:
					// 立即领取
					try {
						int tag = (Integer) view.getTag();
						// The tag is the state int set in setCouponState.
						switch (tag) {
							case -1:
								// 未登录，跳去登录
								ToolsUtil.isTouristLogin(mContext, "登录领取优惠券",
										116);
								break;
							// States 0 (not claimed) and 3 both fall through to the claim request.
							case 0:
								// 未领取
							case 3:
							if (pd != null && !pd.isShowing()) {
									pd = pd.show(mContext, "正在领取,请稍后...", true, null);
								}
								String code = JsonUtil.getObjValue(JsonUtil
										.getObjValue(item, "_BaseInfo",
												new JSONObject()), "_Code", "");
								requestGetCoupon(code);
								break;
							// A claimed coupon is returned to the caller with RESULT_OK as two
							// JSON strings: the user's claim record and the coupon's base info.
							case 1:
								// 已领取,获取当前领取的优惠券-给result，并返回优惠券信息
								JSONObject couponLingQu = ParserJson.getCanUseCoupon(mContext, item);
								JSONObject couponInfo = JsonUtil.getObjValue(item, "_BaseInfo", new JSONObject());
								Intent intentGotten = new Intent();
								intentGotten.putExtra("coupon", couponLingQu.toString());
								intentGotten.putExtra("couponInfo", couponInfo.toString());
								mContext.setResult(RESULT_OK, intentGotten);
								mContext.finish();
								break;
							// States 2 (expired) and 4 (used) do nothing on tap.
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

		/**
		 * Runs on a plain thread because HttpUtil.requestByPost is called synchronously; UI work
		 * is posted back through runOnUiThread or the setList override.
		 */
		private void requestGetCoupon(final String code) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String userId = SharedUtil.getFriendId(mContext);
						// The batch code and user id travel in the query string, and the POST body
						// is an empty list.
						String url = URL.Get_Coupon + "batchCode=" + code + "&UserId="+ userId;
						String result = HttpUtil.requestByPost(mContext, url,new ArrayList<NameValuePair>());
						JSONObject json = JsonUtil.getJsonObject(result);
						// Only result == 1 counts as success; a missing field defaults to -1,
						// which shows the server "msg" or a generic failure text.
						if (JsonUtil.getObjValue(json, "result", -1) == 1) {
							// 领取成功，更新优惠券信息
							url = URL.Product_Coupon_User + "&platNum=" + plat
									+ "&bookId=" + id + "&UserId=" + userId;
							result = HttpUtil.requestByPost(mContext, url,
									new ArrayList<NameValuePair>());
							JSONArray list = JsonUtil.getJsonArray(result,"list");
							if (list != null) {
								// The fresh list is written back under the same key that initViews
								// reads, then shown in place, so the claimed coupon changes state
								// without reopening the sheet.
								StorageUtil.setDiskJson(mContext,
										URL.Product_Coupon_User, result, plat,
										id, userId);
								mAdapter.setList(list);
							}
						} else {
							String msg = JsonUtil.getObjValue(json, "msg", "");
							DialogUtil.showToast(mContext, TextUtils
									.isEmpty(msg) ? "领取失败，请稍后重试" : msg);
						}
						// The dialog is dismissed on both the success and the failure branch of
						// the result check.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd != null) {
									pd.dismiss();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd != null) {
									pd.dismiss();
								}
								DialogUtil.showToast(mContext, "领取失败，请稍后重试");
							}
						});
					}
				}
			}).start();
		}

		@Override
		protected void setList(final JSONArray list) {
			// The list is swapped and the notification sent together on the UI
			// thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mList = list;
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * 业务：设置优惠券状态
		 */
		protected void setCouponState(MyViewHolder holder, int state) {
			// Besides styling, this stores the state as the tag of tv_get, which clickView reads
			// to decide what a tap does.
			try {
				View v_coupon_bg = holder.getView("v_coupon_bg");
				View v_coupon_got = holder.getView("iv_coupon_got");
				TextView tv_get = (TextView) holder.getView("tv_get");
				// 1 is claimed and usable, 2 expired, 3 claimable again, 4 used; these four show
				// the claimed mark.
				switch (state) {
					case 1:
						v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_6);
						v_coupon_got.setVisibility(View.VISIBLE);
						tv_get.setText("立\n即\n使\n用");
						tv_get.setTextColor(0xffffffff);
						break;
					case 2:
						v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_disabled);
						v_coupon_got.setVisibility(View.VISIBLE);
						tv_get.setText("已\n过\n期");
						tv_get.setTextColor(0xFF666666);
						break;
					case 3:
						v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_5);
						v_coupon_got.setVisibility(View.VISIBLE);
						tv_get.setText("立\n即\n领\n取");
						tv_get.setTextColor(0xffffffff);
						break;
					case 4:
						v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_disabled);
						v_coupon_got.setVisibility(View.VISIBLE);
						tv_get.setText("已\n使\n用");
						tv_get.setTextColor(0xFF666666);
						break;
					// Any other state, including 0 and -1, shows the plain claim button without
					// the claimed mark; clickView treats -1 as needing login.
					default:
						v_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_5);
						v_coupon_got.setVisibility(View.GONE);
						tv_get.setText("立\n即\n领\n取");
						tv_get.setTextColor(0xffffffff);
						break;
				}
				tv_get.setTag(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Per-adapter cache of scope lookups, keyed by coupon code; it lives only as long as this
		 * sheet.
		 */
		private HashMap<String, Object> limits = new HashMap<String, Object>();

		private void requestGuanLian_ByCode(final String code) {
			// Pending lookups tagged with this adapter are cancelled first, so only the latest
			// tapped coupon's response opens a screen.
			SCApplication.mQueue.cancelAll(mAdapter);
			Map<String, String> params = new HashMap<String, String>();
			params.put("code", code);
			PostResquest postResquest = new PostResquest(params,
					Request.Method.POST, URL.GetCouponGuanLian_ByCode,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (pd != null) {
									pd.dismiss();
								}
								// 1.判断关联类型
								JSONObject jsonCategory = JsonUtil.getJsonObject(response,"category");
								// The response may hold "category", "books" or both; each is
								// checked on its own, and if both are present the books entry
								// overwrites the cache value for this code, though both screens
								// open.
								if (jsonCategory != null) {
									// 指定分类：缓存
									limits.put(code, jsonCategory);
									// 2.返回指定的分类
									openGuanLian_Category(jsonCategory);
								}
								JSONArray jsonBooks = JsonUtil.getJsonArray(response, "books");
								if (jsonBooks != null) {
									// 指定产品：缓存
									limits.put(code, jsonBooks);
									// 2.返回指定的产品
									openGuanLian_Products(jsonBooks);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (pd != null) {
								pd.dismiss();
							}
							PostResquest.showError(mContext);
						}
					});
			// The adapter tag is what the cancelAll call above matches on.
			postResquest.setTag(mAdapter);// 设置Tag
			SCApplication.mQueue.add(postResquest);// 加入到请求队列中
		}

		/**
		 * The product list is passed as a JSON string with a fixed "可用产品" title.
		 */
		private void openGuanLian_Products(JSONArray data) {
			// 传递到NewBookListActivity页面
			Intent intent = new Intent(mContext, NewBookListActivity.class);
			intent.putExtra("books", data.toString());
			intent.putExtra("name", "可用产品");
			mContext.startActivity(intent);
		}

		private void openGuanLian_Category(JSONObject data) {
			// The navigation name list is reset to a single "详情" entry before the category screen
			// opens.
			ActivityCollector.nameList = new ArrayList<String>();
			ActivityCollector.nameList.add("详情");
			boolean haveChild = JsonUtil.getObjValue(data, "_HaveChild", false);
			// Categories with children open MainTypeList1Activity, leaf categories
			// MainTypeList11Activity; both receive the same id, name and type "0" extras.
			Intent intent = new Intent(mContext, haveChild ? MainTypeList1Activity.class : MainTypeList11Activity.class);
			String categoryId = JsonUtil.getObjValue(data, "_Id", "");
			String categoryName = JsonUtil.getObjValue(data, "_CategoryAlias", "");
			intent.putExtra("id", categoryId);
			intent.putExtra("name", categoryName);
			intent.putExtra("navigation_name", categoryName);
			intent.putExtra("type", "0");
			mContext.startActivity(intent);
		}
	}

}
