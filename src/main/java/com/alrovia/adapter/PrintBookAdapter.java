/*
 * Renders a collapsible list of print entries that switches between a short list and a full list.
 * The list in use starts as shortList when one is given, else allList. Rows whose page field is
 * "head", "foot-down" or "foot-up" act as a title and as expand and collapse footers, and tapping
 * a footer swaps the list in use and redraws. Other rows show the book name with a dot and, where
 * it applies, an approximate page count.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.PaperPrintBean;
import com.alrovia.util.DensityUtil;

import java.util.ArrayList;

public class PrintBookAdapter extends BaseAdapter {
	private ArrayList<PaperPrintBean>	mlist;
	private ArrayList<PaperPrintBean>	allList, shortList;
	private LayoutInflater				inflater;
	/**
	 * Text colours for plain rows, the head title, and both footers, in that order.
	 */
	int									colorTxt, colorTop, colorEnd;
	Drawable							up;
	Drawable							down;

	public PrintBookAdapter(Activity act, ArrayList<PaperPrintBean> allList, ArrayList<PaperPrintBean> shortList) {
		this.mlist = shortList == null ? allList : shortList;
		this.allList = allList;
		this.shortList = shortList;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorTxt = Color.parseColor("#888888");
		colorTop = Color.parseColor("#cc6600");
		colorEnd = Color.parseColor("#576b95");
		up = act.getResources().getDrawable(R.drawable.video_up);
		down = act.getResources().getDrawable(R.drawable.video_down);
		// setCompoundDrawables draws only drawables that already have bounds, so both arrows are
		// given a square 12 units wide after dip2px.
		up.setBounds(0, 0, DensityUtil.dip2px(act, 12), DensityUtil.dip2px(act, 12));
		down.setBounds(0, 0, DensityUtil.dip2px(act, 12), DensityUtil.dip2px(act, 12));
	}

	@Override
	public int getCount() {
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
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.print_info, null);
			holder.iv_point = (ImageView) view.findViewById(R.id.iv_point);
			holder.tv_print_book = (TextView) view.findViewById(R.id.tv_print_book);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final PaperPrintBean bean = mlist.get(position);
		if (bean != null) {
			// 判断是普通还是head、foot
			switch (bean.page) {
				case "head": // 完整版的头部
					holder.tv_print_book.setTextColor(colorTop);
					holder.iv_point.setVisibility(View.GONE);
					holder.tv_print_book.setGravity(Gravity.LEFT);
					holder.tv_print_book.setCompoundDrawables(null, null, null, null);
					holder.tv_print_book.setText(bean.bookName);
					break;
				case "foot-down": // 简略版的尾部-展开操作
					holder.tv_print_book.setTextColor(colorEnd);
					holder.iv_point.setVisibility(View.GONE);
					holder.tv_print_book.setGravity(Gravity.CENTER);
					holder.tv_print_book.setCompoundDrawables(null, null, down, null);
					holder.tv_print_book.setText("查看全部");
					break;
				case "foot-up": // 完整版的尾部-收起操作
					holder.tv_print_book.setTextColor(colorEnd);
					holder.iv_point.setVisibility(View.GONE);
					holder.tv_print_book.setGravity(Gravity.CENTER);
					holder.tv_print_book.setCompoundDrawables(null, null, up, null);
					holder.tv_print_book.setText("收起");
					break;
				default: // 普通数据
					holder.tv_print_book.setTextColor(colorTxt);
					holder.iv_point.setVisibility(View.VISIBLE);
					holder.tv_print_book.setGravity(Gravity.LEFT);
					holder.tv_print_book.setCompoundDrawables(null, null, null, null);
					// A page count is shown only for a non-empty page whose plat is neither "-1"
					// nor "-3": page "12" with plat "0" gives bookName + "(约12页)", while plat "-1"
					// gives the bare name.
					if (TextUtils.isEmpty(bean.page) || "-1".equals(bean.plat) || "-3".equals(bean.plat))
						holder.tv_print_book.setText(bean.bookName);
					else
						holder.tv_print_book.setText(bean.bookName + "(约" + bean.page + "页)");
					break;
			}
			// The listener is replaced on each bind and captures this row's bean, so a tap acts on
			// the entry now shown, not on one the recycled view held before.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (bean.page) {
						case "head": // 完整版的头部
							break;
						case "foot-down": // 展开操作
							// Swapping the backing list and calling notifyDataSetChanged makes
							// getCount and getView read the other list on the next layout pass.
							mlist = allList;
							notifyDataSetChanged();
							break;
						case "foot-up": // 收起操作
							mlist = shortList;
							notifyDataSetChanged();
							break;
						default: // 普通数据
							break;
					}
				}
			});
		}
		return view;
	}

	public class ViewHolder {
		TextView  tv_print_book;
		public ImageView iv_point;
	}
}
