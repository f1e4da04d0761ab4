/*
 * A popup-style activity that shows a read-only list of CouponBean objects passed as the
 * serializable "coupons" extra, with a close icon that acts like Back. getItemViewType turns each
 * coupon's type string into 0, 1 or 2, or -1 for anything else. onCreateViewHolder picks the
 * layout from that number, and MyViewHolder looks up its text fields only for non-negative types.
 * onBindViewHolder formats each row and points its detail link at the web page of the user's
 * coupons.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.bean.CouponBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 	CouponInfoDialog 优惠券信息界面
 */
public class CouponInfoDialog extends Activity{


	private Activity mContext;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolsUtil.setColor(this.getWindow(), Color.WHITE);
		setContentView(R.layout.activity_coupon_dialog);
		mContext=this;
		// A missing extra leaves the list null, which getItemCount reports as zero rows.
		ArrayList<CouponBean> coupons= (ArrayList<CouponBean>) getIntent().getSerializableExtra("coupons");
		RecyclerView rv_coupons = (RecyclerView)findViewById(R.id.rv_coupons);
		LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_coupons.setLayoutManager(layoutManager);
		rv_coupons.setAdapter(new CouponAdapter(coupons));
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private class CouponAdapter extends RecyclerView.Adapter{
		private ArrayList<CouponBean> mList;
		public CouponAdapter(ArrayList<CouponBean> list){
			mList=list;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// The placeholder layout is inflated first and is replaced only for the three known
			// types, so unknown types keep it.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, viewGroup, false);
			if(viewType==0||viewType==1||viewType==2){
				view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_info2, viewGroup, false);
			}
			return new MyViewHolder(view,viewType);
		}

		@Override
		public int getItemViewType(int position) {
			try {
				// A null type makes the string switch throw; the catch below turns that into -1.
				String type=mList.get(position).type;
				switch (type){
					case "XianJin":
						return 0;
					case "ManJian":
						return 1;
					case "ZheKou":
						return 2;
					default:
						return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				MyViewHolder viewHolder= (MyViewHolder) holder;
				CouponBean item=mList.get(position);
				// For a type -1 row the holder's fields are null, so the first setText throws and
				// is caught, and the placeholder row stays unbound.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd");
				String start=sdf.format(new Date(item.startTime));
				String end=sdf.format(new Date(item.endTime));
				viewHolder.tv_coupon_time.setText("使用时间:"+start+"-"+end);
				switch (getItemViewType(position)){
					case 0:
						viewHolder.tv_coupon_type.setText("现\n金\n券");
						viewHolder.tv_coupon_money1.setText("¥");
						// The cast drops the fraction, so 9.9 shows as "9".
						viewHolder.tv_coupon_money2.setText(""+(int)item.xianJin);
						viewHolder.tv_coupon_money3.setVisibility(View.GONE);
						break;
					case 1:
						viewHolder.tv_coupon_type.setText("满\n减\n券");
						viewHolder.tv_coupon_money1.setText("¥");
						viewHolder.tv_coupon_money2.setText(""+(int)item.jian);
						viewHolder.tv_coupon_money3.setVisibility(View.VISIBLE);
						// Unlike the amount, the threshold keeps up to two decimals: 100.0 shows
						// as "100" and 99.5 as "99.5".
						viewHolder.tv_coupon_money3.setText("[满"+new DecimalFormat("#0.##").format(item.man)+"可用]");
						break;
					case 2:
						viewHolder.tv_coupon_type.setText("折\n扣\n券");
						viewHolder.tv_coupon_money1.setText("");
						// Scaled by 10, keeping up to two decimals: 0.75 becomes 7.5 and shows as "7.5折".
						String money=new DecimalFormat("#0.##").format(item.zheKou*10)+"折";
						SpannableString spanMoney=new SpannableString(money);
						// All but the last character gets 20dp and the closing 折 gets 10dp, both
						// converted to pixels.
						spanMoney.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,20)),
								0,spanMoney.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanMoney.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,10)),
								spanMoney.length()-1,spanMoney.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.tv_coupon_money2.setText(spanMoney);
						viewHolder.tv_coupon_money3.setVisibility(View.GONE);
						break;
				}
				// Every coupon row opens the same page, whatever its type.
				viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent_g3buy=new Intent(mContext,BookWebActivity.class);
						intent_g3buy.putExtra("title","我的优惠券");
						intent_g3buy.putExtra("url", URL.BaseInterface_WX+"/my/mycoupon.html");
						intent_g3buy.putExtra("LEFT_TITLE","");
						startActivity(intent_g3buy);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public int getItemCount() {
			return mList==null?0:mList.size();
		}

		private class MyViewHolder extends RecyclerView.ViewHolder{
			private TextView tv_coupon_type;
			private TextView tv_coupon_money1;
			private TextView tv_coupon_money2;
			private TextView tv_coupon_money3;
			private TextView tv_coupon_time;
			private TextView tv_detail;

			public MyViewHolder(View itemView,int viewType) {
				super(itemView);
				// Only the coupon layout has these views; placeholder rows leave every field null.
				if(viewType>=0){
					tv_coupon_type = (TextView) itemView.findViewById(R.id.tv_coupon_type);
					tv_coupon_money1 = (TextView) itemView.findViewById(R.id.tv_coupon_money1);
					tv_coupon_money2 = (TextView) itemView.findViewById(R.id.tv_coupon_money2);
					tv_coupon_money3 = (TextView) itemView.findViewById(R.id.tv_coupon_money3);
					tv_coupon_time = (TextView) itemView.findViewById(R.id.tv_coupon_time);
					tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
				}
			}

		}
	}

}
