/*
 * Lets the user pick at most one coupon for an order and applies it through the server. onCreate
 * reads the order number, platform number, coupon list and preselected index from the launching
 * intent, then builds CouponAdapter, whose choosePosition and per-coupon choose flags hold the
 * current pick. The confirm button reads that state, posts it to URL.GetCouponCut through the
 * shared Volley queue, and on a "1" status returns the index and deduction with RESULT_OK;
 * otherwise it shows the server message and stays open. The right title button opens the usage
 * instructions in BookWebActivity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.CouponBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponChooseActivity extends BasePermissionActivity {
	private Activity mContext;
	private String orderNo,platNum;
	private NoScrollListView coupon_list;
	private CouponAdapter adapter;
	/**
	 * Replaced by the dialog that show returns, so the dismiss calls in both callbacks act on the
	 * dialog actually on screen.
	 */
	private MyProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		
		// Passed through unchanged as request parameters; this activity does not read them
		// otherwise.
		orderNo = getIntent().getStringExtra("orderNo");
		platNum = getIntent().getStringExtra("platNum");
		
		View topView = findViewById(R.id.top_view);
		View ivLeft = topView.findViewById(R.id.iv_top_left);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View bottomView = topView.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		TextView topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("选择优惠券");
		
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A negative choosePosition means nothing is picked; confirming then still sends
				// the request, with an empty couponCode and the "取消优惠券..." progress text, rather
				// than skipping the call.
				String couponCode = "";
				String msg = "";
				if (adapter.choosePosition < 0) {
					couponCode = "";
					msg = "取消优惠券...";
				}else {
					// The coupon's id is the code sent; the lookup indexes adapter.mList directly,
					// relying on choosePosition staying within the list.
					CouponBean coupon = adapter.mList.get(adapter.choosePosition);
					couponCode = coupon.id;
					msg = "使用优惠券...";
				}
				pd = pd.show(mContext, msg, false, null);
				Map<String, String> map = new HashMap<>();
				map.put("userId", SharedUtil.getFriendId(mContext));
				map.put("orderNo", orderNo);
				map.put("platNum", platNum);
				map.put("couponCode", couponCode);
				PostResquest.LogURL("接口", URL.GetCouponCut, map, "绑定优惠券");
				PostResquest request = new PostResquest(map, Method.POST, URL.GetCouponCut, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						result = NetUtil.JSONTokener(result);
						// The parsed array holds the status first; the second element is the
						// deduction amount when the status is "1" and a message to show otherwise.
						String[] response = ParserJson.GetCouponCut(result);
						if (response[0].equals("1")) {
							double deduction = Double.parseDouble(response[1]);
							Intent intent = new Intent();
							// "choose" is the same extra this activity reads at startup as its
							// preselection, so a caller can pass it back on reopening to restore
							// the pick; -1 comes back when nothing was chosen.
							intent.putExtra("choose", adapter.choosePosition);
							intent.putExtra("deduction", deduction);
							mContext.setResult(RESULT_OK, intent);
							mContext.finish();
						}else {
							DialogUtil.showToast(mContext, response[1]);
						}
						// Runs after either branch; on success finish has already been requested,
						// and the dialog is still dismissed here.
						if (pd != null&&pd.isShowing()) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors only show the generic error and close the
						// dialog; the activity stays open with the pick unchanged.
						PostResquest.showError(mContext);
						if (pd != null&&pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
				// Queued on the application-wide Volley queue; the result arrives later through
				// one of the two listeners above.
				SCApplication.mQueue.add(request);
			}
		});
		
		TextView tvRight = (TextView) topView.findViewById(R.id.tv_top_right);
		tvRight.setTextColor(Color.parseColor("#ff5b52"));
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("使用说明");
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookWebActivity.class);
				intent.putExtra("url", URL.Coupon_Info);
				intent.putExtra("title", "优惠券使用说明");
				intent.putExtra(Consts.LEFT_TITLE, "返回");
				mContext.startActivity(intent);
				
			}
		});
		
		coupon_list = (NoScrollListView) findViewById(R.id.coupon_list);
		// A missing "choose" extra defaults to -1, meaning no preselection; the serializable list
		// extra is cast to ArrayList<CouponBean> and the adapter keeps that list object and sets
		// flags on its beans.
		adapter = new CouponAdapter(mContext, getIntent().getIntExtra("choose", -1), (ArrayList<CouponBean>) getIntent().getSerializableExtra("couponList"));
		coupon_list.setAdapter(adapter);
	}
	
	public class CouponAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Also read and indexed by the confirm handler in the enclosing activity, together with
		 * choosePosition.
		 */
		private ArrayList<CouponBean> mList;
		/**
		 * Text colours: the first three tint cash, threshold and discount coupons, the fourth
		 * greys out coupons that cannot be used.
		 */
		private int color1 = Color.parseColor("#3a8dd0");
		private int color2 = Color.parseColor("#f4a034");
		private int color3 = Color.parseColor("#99cc86");
		private int color4 = Color.parseColor("#c6c6c6");
		/**
		 * Index of the picked coupon, or -1 for none; the row click handler keeps it in step with
		 * the beans' choose flags.
		 */
		private int choosePosition; 
		public CouponAdapter(Activity mContext,int choosePosition,ArrayList<CouponBean> mList) {
			 this.choosePosition = choosePosition;
			 this.mList = mList;
			 inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // Marks the preselected bean so its row draws as selected; the index must lie inside
			 // the list, and a null list fails here.
			 if (choosePosition >= 0) {
				mList.get(choosePosition).choose = true;
			}
		}
		@Override
		public int getCount() {
			// A null list shows as an empty list instead of failing.
			return mList != null ? mList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Any exception while building a row is printed, and the view reached so far is
			// returned, which may be the recycled view passed in.
			try {
				final CouponBean bean = mList.get(position);
				// Null beans and beans with no type get the placeholder row, which has no click
				// handler.
				if (null == bean || TextUtils.isEmpty(bean.type)) {
						convertView = inflater.inflate(R.layout.item_null_info, null);
				} else {
					// A new row is inflated on every call, and the holder only groups that row's
					// views for this call; it is not attached to the row.
					ViewHolder holder = new ViewHolder();
					//现有现金券，满减券，折扣券3种
					convertView = inflater.inflate(R.layout.item_coupon_info, null);
					holder.tv_coupon_type = (TextView) convertView.findViewById(R.id.tv_coupon_type);
					holder.tv_coupon_money1 = (TextView) convertView.findViewById(R.id.tv_coupon_money1);
					holder.tv_coupon_money2 = (TextView) convertView.findViewById(R.id.tv_coupon_money2);
					holder.tv_coupon_money3 = (TextView) convertView.findViewById(R.id.tv_coupon_money3);
					holder.v_expire = convertView.findViewById(R.id.v_expire);
					holder.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
					holder.tv_coupon_id = (TextView) convertView.findViewById(R.id.tv_coupon_id);
					holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
					holder.tv_coupon_reason = (TextView) convertView.findViewById(R.id.tv_coupon_reason);
					holder.tv_coupon_reason_line = convertView.findViewById(R.id.tv_coupon_reason_line);
					// startTime and endTime are epoch milliseconds, shown to the minute.
					SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
					String startTime = format.format(new Date(bean.startTime));
					String endTime = format.format(new Date(bean.endTime));
					holder.tv_coupon_time.setText("有效期:  " + startTime+ " - "+endTime);
					holder.tv_coupon_id.setText("券编号:  "+bean.id);
					// The expiry badge shows when less than 24*60*60*1000 = 86,400,000 ms remain,
					// which includes coupons already past their end time, since the difference is
					// then negative.
					if (bean.endTime - System.currentTimeMillis() < 24*60*60*1000) {
						holder.v_expire.setVisibility(View.VISIBLE);
					}else {
						holder.v_expire.setVisibility(View.GONE);
					}
					// The selector image's selected state mirrors the bean's choose flag, so
					// notifyDataSetChanged redraws the pick.
					holder.iv_select.setSelected(bean.choose);
					// Types match case-insensitively; only XianJin, ManJian and ZheKou are drawn,
					// and any other type returns the placeholder below.
					if (bean.type.equalsIgnoreCase("XianJin")) {
						convertView.setBackgroundResource(R.drawable.coupon_bg_1);
						holder.tv_coupon_type.setText("现\n金\n券");
						holder.tv_coupon_money1.setTextColor(color1);
						holder.tv_coupon_money1.setText("¥");
						holder.tv_coupon_money2.setTextColor(color1);
						// The cash amount always shows two decimals: 5 becomes "5.00".
						holder.tv_coupon_money2.setText(new DecimalFormat("#0.00").format(bean.xianJin));
						holder.tv_coupon_money3.setVisibility(View.GONE);
						
						// Unusable coupons switch to the grey background, hide the selector, grey
						// their texts and show the reason; the click handler ignores them too.
						if (!bean.canUse) {
							convertView.setBackgroundResource(R.drawable.coupon_bg_4);
							holder.iv_select.setVisibility(View.GONE);
							holder.tv_coupon_time.setTextColor(color4);
							holder.tv_coupon_id.setTextColor(color4);
							holder.tv_coupon_money1.setTextColor(color4);
							holder.tv_coupon_money2.setTextColor(color4);
							holder.tv_coupon_reason.setVisibility(View.VISIBLE);
							holder.tv_coupon_reason.setText("不可用:  "+bean.reason);
							holder.tv_coupon_reason_line.setVisibility(View.VISIBLE);
						}
						
					}else if (bean.type.equalsIgnoreCase("ManJian")) {
						convertView.setBackgroundResource(R.drawable.coupon_bg_2);
						holder.tv_coupon_type.setText("满\n减\n券");
						holder.tv_coupon_money1.setTextColor(color2);
						holder.tv_coupon_money1.setText("¥");
						holder.tv_coupon_money2.setTextColor(color2);
						holder.tv_coupon_money2.setText(new DecimalFormat("#0.00").format(bean.jian));
						holder.tv_coupon_money3.setVisibility(View.VISIBLE);
						holder.tv_coupon_money3.setTextColor(color2);
						// The threshold keeps up to two decimals, so man = 99.9 displays as "满99.9可用".
						holder.tv_coupon_money3.setText("满"+new DecimalFormat("#0.##").format(bean.man)+"可用");
						
						if (!bean.canUse) {
							convertView.setBackgroundResource(R.drawable.coupon_bg_4);
							holder.iv_select.setVisibility(View.GONE);
							holder.tv_coupon_time.setTextColor(color4);
							holder.tv_coupon_id.setTextColor(color4);
							holder.tv_coupon_money1.setTextColor(color4);
							holder.tv_coupon_money2.setTextColor(color4);
							holder.tv_coupon_money3.setTextColor(color4);
							holder.tv_coupon_reason.setVisibility(View.VISIBLE);
							holder.tv_coupon_reason.setText("不可用:  "+bean.reason);
							holder.tv_coupon_reason_line.setVisibility(View.VISIBLE);
						}
					}
					else if (bean.type.equalsIgnoreCase("ZheKou")) {
						convertView.setBackgroundResource(R.drawable.coupon_bg_3);
						holder.tv_coupon_type.setText("折\n扣\n券");
						holder.tv_coupon_money1.setText("");
						holder.tv_coupon_money2.setTextColor(color3);
						// zheKou is scaled by 10 and keeps up to two decimals: 0.85 gives 8.5, shown as "8.5折".
						SpannableString ss = new SpannableString(new DecimalFormat("#0.##").format(bean.zheKou*10)+"折");
						// The number takes every character but the last at 32dip and the trailing
						// "折" takes the last at 18dip: for "8.5折" the spans cover 0–3 and 3–4.
						ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 32)), 0, ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 18)), ss.length()-1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_coupon_money2.setText(ss);
						holder.tv_coupon_money3.setVisibility(View.GONE);
						
						if (!bean.canUse) {
							convertView.setBackgroundResource(R.drawable.coupon_bg_4);
							holder.iv_select.setVisibility(View.GONE);
							holder.tv_coupon_time.setTextColor(color4);
							holder.tv_coupon_id.setTextColor(color4);
							holder.tv_coupon_money1.setTextColor(color4);
							holder.tv_coupon_money2.setTextColor(color4);
							holder.tv_coupon_reason.setVisibility(View.VISIBLE);
							holder.tv_coupon_reason.setText("不可用:  "+bean.reason);
							holder.tv_coupon_reason_line.setVisibility(View.VISIBLE);
						}
					}else {
						// Unknown types return the placeholder at once, skipping the click handler
						// set up below.
						return inflater.inflate(R.layout.item_null_info, null);
					}
					
					// Clicks toggle a single pick across the whole list.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!bean.canUse) {
								return;
							}
							// The old state is saved before every flag is cleared, so tapping the
							// picked row leaves none chosen and -1, while tapping another row
							// leaves only that one chosen: with row 2 picked, tapping row 4 gives
							// choosePosition 4, and tapping it again gives -1.
							boolean isSelect = mList.get(position).choose;
							for (CouponBean element : mList) {
								element.choose = false;
							}
							mList.get(position).choose = !isSelect;
							if (isSelect) {
								choosePosition = -1;
							}else {
								choosePosition = position;
							}
							// Redraws every row so the cleared and set flags show on screen.
							notifyDataSetChanged();
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		public class ViewHolder{
			public TextView tv_coupon_type;
			public TextView tv_coupon_money1;
			public TextView tv_coupon_money2;
			public TextView tv_coupon_money3;
			public TextView tv_coupon_time;
			public TextView tv_coupon_id;
			public TextView tv_coupon_reason;
			public View tv_coupon_reason_line;
			public View v_expire;
			public ImageView iv_select;
			
		}
	}
}
