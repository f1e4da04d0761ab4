/*
 * Shows a breadcrumb list of strings in a caller-supplied row layout, with the last entry
 * highlighted as the current step. Tapping an entry passes its position to
 * ActivityCollector.finishAllAbove. A touch listener swallows releases after longer presses, and a
 * long-click listener consumes long presses, so only quick taps navigate. The layout named by
 * resourceId must contain views with the ids text and icon.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.ActivityCollector;

import java.util.ArrayList;

/**
 * 导航listview适配器
 * 
 */
public class NavigationLvAdapter extends BaseAdapter {

	private int resourceId;
	private Context mContext;
	private ArrayList<String> mList = null;

	public NavigationLvAdapter(int resource, Context context, ArrayList<String> list) {
		resourceId = resource;
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public String getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		String item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
		}

		TextView textview = (TextView) convertView.findViewById(R.id.text);
		ImageView imageview = (ImageView) convertView.findViewById(R.id.icon);
		textview.setText(item);
		// The last entry is drawn red and bold with its icon hidden. Every other entry gets dark
		// text, normal weight and a visible icon, set explicitly because a recycled row may still
		// carry the last entry's styling.
		if (position == getCount() - 1) {
			textview.setTextColor(Color.parseColor("#ff3e3e"));
			textview.getPaint().setFakeBoldText(true);
			imageview.setVisibility(View.INVISIBLE);
		} else {
			textview.setTextColor(Color.parseColor("#333333"));
			textview.getPaint().setFakeBoldText(false);
			imageview.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time, so it matches the row this listener was set
				// on.
				ActivityCollector.finishAllAbove(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no other long-click handling runs.
				return true;
			}
		});
		convertView.setOnTouchListener(new View.OnTouchListener() {
			// Press start time, kept per listener; each row gets a fresh listener on every bind.
			long down;

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					down = System.currentTimeMillis();// 记录开始点击的时间
					break;
				}

				case MotionEvent.ACTION_UP: {
					long delay = System.currentTimeMillis() - down;
					// 按下超过100毫秒后抬起，不再当作点击
					if (delay > 100L) {
						return true;
					} // block
					break;
				}
				}
				return false;
			}
		});

		return convertView;
	}

}
