/*
 * Lists the coupons passed in the "couponList" JSON array extra, lets the user pick at most one,
 * and returns the choice when the confirm button is tapped. The fields temp and coupon hold the
 * selection; both are seeded from the "couponInfo" and "coupon" extras and are changed only by
 * clickView. bindView compares each row's "_Code" with temp to decide which row shows the selected
 * mark. The confirm handler sends both fields back as strings through setResult.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * CouponChooseNewActivity 选择优惠券Activity
 */
public class CouponChooseNewActivity extends BasePermissionActivity {

	/**
	 * Adapter over the incoming coupon array, created once in initAllViews.
	 */
	private CouponAdapter mAdapter;
	/**
	 * Record returned by ParserJson.getCanUseCoupon for the picked row; it is sent back under the
	 * "coupon" extra.
	 */
	private JSONObject coupon;
	/**
	 * The "_BaseInfo" object of the picked row; its "_Code" marks which row is selected, and it is
	 * sent back under the "couponInfo" extra.
	 */
	private JSONObject temp;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		setTopLayout(true, "选择优惠券", "使用说明", true);
	}

	@Override
	protected void initAllViews() {
		TextView tv = (TextView) findViewById(R.id.tv_top_right);
		tv.setTextColor(0xFFFF5B52);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.openWeb(mContext, URL.Coupon_Info, "优惠券使用说明");
			}
		});
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A null field is sent as an empty string, so the caller always gets a string for
				// both extras.
				intent.putExtra("couponInfo", temp == null ? "" : temp.toString());
				intent.putExtra("coupon", coupon == null ? "" : coupon.toString());
				mContext.setResult(RESULT_OK, intent);
				mContext.finish();
			}
		});
		RecyclerView rvCoupons = (RecyclerView) findViewById(R.id.rv_coupons);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		rvCoupons.setLayoutManager(manager);
		// The starting selection comes from the caller, so a coupon chosen earlier shows as
		// selected on entry.
		coupon = JsonUtil.getJsonObject(getIntent().getStringExtra("coupon"));
		temp = JsonUtil.getJsonObject(getIntent().getStringExtra("couponInfo"));
		JSONArray jsonArray = JsonUtil.getJsonArray(getIntent().getStringExtra("couponList"));
		mAdapter = new CouponAdapter(jsonArray);
		rvCoupons.setAdapter(mAdapter);
	}

	private class CouponAdapter extends BaseJonsArrayAdapter_Rv {

		public CouponAdapter(JSONArray discountList) {
			super(CouponChooseNewActivity.this.mContext, discountList);
		}

		@Override
		protected void initView(MyViewHolder holder, View view, int viewType) {
			holder.setView("tv_coupon_type", view.findViewById(R.id.tv_coupon_type));
			holder.setView("tv_coupon_money", view.findViewById(R.id.tv_coupon_money));
			holder.setView("tv_coupon_limit", view.findViewById(R.id.tv_coupon_limit));
			holder.setView("tv_coupon_time", view.findViewById(R.id.tv_coupon_time));
			holder.setView("v_expire", view.findViewById(R.id.v_expire));
			holder.setView("iv_select", view.findViewById(R.id.iv_select));
		}

		@Override
		protected void bindView(MyViewHolder holder, JSONObject obj, int position) {
			TextView tv_coupon_type = (TextView) holder.getView("tv_coupon_type");
			TextView tv_coupon_money = (TextView) holder.getView("tv_coupon_money");
			TextView tv_coupon_limit = (TextView) holder.getView("tv_coupon_limit");
			TextView tv_coupon_time = (TextView) holder.getView("tv_coupon_time");
			ImageView iv_select = (ImageView) holder.getView("iv_select");
			View v_expire = holder.getView("v_expire");
			// A row without "_BaseInfo" gets an empty object, so every lookup below falls back to
			// its default.
			JSONObject baseInfo = JsonUtil.getObjValue(obj, "_BaseInfo", new JSONObject());
			try {
				String couponType = JsonUtil.getObjValue(baseInfo, "_CouponTypeCode", "");
				Map spanMap = new HashMap<>();
				String result = "";
				// A type code other than the three cases leaves result empty with no spans, so the
				// amount text is set to an empty string.
				switch (couponType) {
					case "ManJian":
						tv_coupon_type.setText("满\n减\n券");
						holder.itemView.setBackgroundResource(R.drawable.coupon_bg_2);
						double man = JsonUtil.getObjValue(baseInfo, "_Man", 0.0);
						double jian = JsonUtil.getObjValue(baseInfo, "_Jian", 0.0);
						result = ToolsUtil.formatString("¥ %s [满%s元可用]", jian, man);
						tv_coupon_money.setTextColor(0xFFF4A034);
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 18), new int[]{0, 1});
						// The first span covers the "¥" at size 18 and the second runs from index
						// 2 up to "[满", so the amount and its trailing space get size 32 and the
						// threshold keeps the default size.
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 32), new int[]{2, result.indexOf("[满")});
						break;
					case "ZheKou":
						tv_coupon_type.setText("折\n扣\n券");
						holder.itemView.setBackgroundResource(R.drawable.coupon_bg_3);
						// The stored rate is multiplied by 10 for display, so 0.85 shows as 8.5 折.
						double zheKou = JsonUtil.getObjValue(baseInfo, "_ZheKou", 0.0) * 10;
						result = ToolsUtil.formatString("%s 折", zheKou);
						tv_coupon_money.setTextColor(0xFF99CC86);
						// Everything before the last two characters (the space and 折) gets size
						// 32, and those two get size 18.
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 32), new int[]{0, result.length() - 2});
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 18), new int[]{result.length() - 2, result.length()});
						break;
					case "XianJin":
						tv_coupon_type.setText("现\n金\n券");
						holder.itemView.setBackgroundResource(R.drawable.coupon_bg_1);
						double xianJin = JsonUtil.getObjValue(baseInfo, "_MianZhi", 0.0);
						result = ToolsUtil.formatString("¥ %s", xianJin);
						tv_coupon_money.setTextColor(0xFF3A8DD0);
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 18), new int[]{0, 1});
						spanMap.put(TextSpanUtil.initSpan(CouponChooseNewActivity.this.mContext, AbsoluteSizeSpan.class, 32), new int[]{2, result.length()});
						break;
				}
				TextSpanUtil.setTextSpans(tv_coupon_money, result, spanMap, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Any scope other than "category" or "product", including a missing key, shows the
				// all-products tip.
				String couponType = JsonUtil.getObjValue(baseInfo, "_GuanLian", "all");
				String tip = "全部电子书题库";
				switch (couponType) {
					case "category":
						tip = "指定分类";
						break;
					case "product":
						tip = "指定产品";
						break;
				}
				tv_coupon_limit.setText("可用于：" + tip);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Computed outside the try blocks; it is used only for relative-validity coupons.
			int couponState = ParserJson.getCouponState(CouponChooseNewActivity.this.mContext, obj);
			try {
				int useType = JsonUtil.getObjValue(baseInfo, "_UseType", 0);
				String time = "有效期：";
				boolean isExpire = false;
				// Type 1 means validity is a number of hours. By default it counts from now, so 72
				// hours ends 259,200,000 ms later.
				if (useType == 1) {
					int expireHours = JsonUtil.getObjValue(baseInfo, "_ExpireHours", 0);
					long start = System.currentTimeMillis();
					long end = start + expireHours * 60 * 60 * 1000L;
					time += TimeUtil.dateToString(start, "yyyy.MM.dd") + " - " + TimeUtil.dateToString(end, "yyyy.MM.dd");
					// For states 1 and 2 the window starts at the "_LingQuTime" of the
					// usable-coupon record. end is recomputed even when that time does not parse,
					// but the label changes only when both values are positive.
					if (couponState == 1 || couponState == 2) {
						JSONObject originCoupon = ParserJson.getCanUseCoupon(CouponChooseNewActivity.this.mContext, obj);
						String timeStr = JsonUtil.getObjValue(originCoupon, "_LingQuTime", "");
						start = TimeUtil.stringToDate2(timeStr, "[^0-9]");
						end = start + expireHours * 60 * 60 * 1000L;
						if (start > 0 && end > 0) {
							time = "有效期：" + TimeUtil.dateToString(start, "yyyy.MM.dd") + " - " + TimeUtil.dateToString(end, "yyyy.MM.dd");
						}
					}
					// A coupon flags as expiring when less than 24 hours (86,400,000 ms) remain,
					// which includes ones already past their end.
					isExpire = end - System.currentTimeMillis() < 24 * 60 * 60 * 1000L;
				} else {
					String startTime = JsonUtil.getObjValue(baseInfo, "_UseStart", "");
					String endTime = JsonUtil.getObjValue(baseInfo, "_UseEnd", "");
					long start = TimeUtil.stringToDate2(startTime, "[^0-9]");
					long end = TimeUtil.stringToDate2(endTime, "[^0-9]");
					// This is checked before the positivity test, so an end of 0 or below always
					// counts as expiring.
					isExpire = end - System.currentTimeMillis() < 24 * 60 * 60 * 1000L;
					if (start > 0 && end > 0) {
						time = "有效期：" + TimeUtil.dateToString(start, "yyyy.MM.dd") + " - " + TimeUtil.dateToString(end, "yyyy.MM.dd");
					}
				}
				// If neither bound parses, the label is only the "有效期：" prefix.
				tv_coupon_time.setText(time);
				if (isExpire) {
					v_expire.setVisibility(View.VISIBLE);
				} else {
					v_expire.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSelect = false;
			// A compare result of 0 means this row's "_Code" matches the current selection.
			int compare = JsonUtil.compare(temp, baseInfo, "_Code");
			if (compare == 0) {
				isSelect = true;
			}
			iv_select.setSelected(isSelect);
			// The row view itself is registered as the click target.
			setOnClickListener(holder.itemView, holder);
		}

		@Override
		protected void clickView(View v, MyViewHolder holder, JSONObject obj, int position) {
			JSONObject baseInfo = JsonUtil.getObjValue(obj, "_BaseInfo", new JSONObject());
			boolean isSelect = false;
			int compare = JsonUtil.compare(temp, baseInfo, "_Code");
			if (compare == 0) {
				isSelect = true;
			}
			ImageView iv_select = (ImageView) holder.getView("iv_select");
			if (isSelect) {
				iv_select.setSelected(false);
				temp = null;
			} else {
				iv_select.setSelected(true);
				temp = baseInfo;
				coupon = ParserJson.getCanUseCoupon(CouponChooseNewActivity.this.mContext, obj);
			}
			// Every row is rebound, so the mark on the previously selected row is cleared and only
			// one row stays selected.
			notifyDataSetChanged();
		}

		@Override
		protected int createView(int viewType) {
			// One layout serves all rows; viewType is ignored.
			return R.layout.item_coupon_info_4;
		}
	}
}
