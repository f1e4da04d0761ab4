/*
 * Lists payment methods as buttons, each with an icon picked by the method's name and a check mark
 * when that method is selected. Each button's background depends on whether its row is first, last
 * or in between. Tapping a button unchecks every PayBean, checks the tapped one and calls
 * notifyDataSetChanged, so the list redraws with exactly one selected method. The selection is
 * stored in the beans themselves, so the caller reads it back from the same list.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alrovia.R;
import com.alrovia.bean.PayBean;

import java.util.ArrayList;

public class PayAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private Resources res;
	private ArrayList<PayBean> mList;

	public PayAdapter(Activity context, ArrayList<PayBean> list) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = mContext.getResources();
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored here rather than passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(final int position, View contextView, ViewGroup parent) {

		// A new row is inflated on every call, and contextView is not reused.
		View view = inflater.inflate(R.layout.pay_item, null);

		Button pay_item = (Button) view.findViewById(R.id.pay_item);
		Drawable drawable_check = null;
		Drawable drawable_pay = null;

		PayBean s = mList.get(position);
		String name = s.getName();
		// Names must match exactly; a name not listed leaves drawable_pay null, so the button
		// shows no left icon. The first two names share one icon.
		if ("银联语音支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.yinlian);
		} else if ("银联插件支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.yinlian);
		} else if ("支付宝在线支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.alipayweb);
		} else if ("支付宝客户端支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.alipay);
		} else if ("手机话费支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.sms);
		} else if ("微信支付".equals(name)) {
			drawable_pay = res.getDrawable(R.drawable.wxpay);
		}
		if (s.isCheck()) {
			drawable_check = res.getDrawable(R.drawable.pay_y);
		}
		// Payment icon on the left, check mark on the right, nothing above or below.
		pay_item.setCompoundDrawablesWithIntrinsicBounds(drawable_pay, null, drawable_check, null);
		pay_item.setText("  "+s.getName());

		// The first row takes the top background even in a one-item list, since that check comes
		// first; with three items, the rows get top, default and bottom backgrounds.
		if (position == 0) {
			pay_item.setBackgroundResource(R.drawable.user_top_selector);
		} else if (position == mList.size() - 1) {
			pay_item.setBackgroundResource(R.drawable.user_bottom_selector);
		} else {
			pay_item.setBackgroundResource(R.drawable.user_defalut_selector);
		}

		/**点击**/
		pay_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0;i<mList.size();i++) {
					mList.get(i).setCheck(false);
				}
				mList.get(position).setCheck(true);
				notifyDataSetChanged();
			}
		});
		return view;
	}
	

}
