/*
 * Shows AttentionTypeBean entries with the first-launch row layout, colouring the name red and
 * turning the row image into a delete button. Clicking that button reports the row's position to
 * the listener registered through setDeleteListenner. The listener must be set before any row is
 * clicked, because onClick calls it without a check.
 */
package com.sc.tk2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk2.actionlistenner.OnAttentionTypeAdapterDeleteListenner;
import com.sc.tk2.bean.AttentionTypeBean;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<AttentionTypeBean> mList;
	private OnAttentionTypeAdapterDeleteListenner deleteListenner;

	public ListViewAdapter(Context context, ArrayList<AttentionTypeBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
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
		HolderView mHolderView = null;
		if (convertView == null) {
			mHolderView = new HolderView();
			convertView = inflater.inflate(
					R.layout.adapter_first_launch_listview, null);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		AttentionTypeBean bean = mList.get(position);
		mHolderView.textView = (TextView) convertView
				.findViewById(R.id.textView1);
		mHolderView.textView.setText(bean.getTypeName());
		mHolderView.textView.setTextColor(Color.RED);

		mHolderView.imgView = (ImageView) convertView
				.findViewById(R.id.imgView);
		// This replaces whatever image the shared layout defines with the delete selector
		// drawable.
		mHolderView.imgView
				.setImageResource(R.drawable.selector_atten_list_del_bg);
		// A new click listener is attached on every bind, so a recycled row reports the position
		// it currently shows and not the one it was first created for.
		final int p = position;
		mHolderView.imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteListenner.onAttentionTypeAdapterDelete(p);
			}
		});

		return convertView;
	}

	public OnAttentionTypeAdapterDeleteListenner getDeleteListenner() {
		return deleteListenner;
	}

	public void setDeleteListenner(
			OnAttentionTypeAdapterDeleteListenner deleteListenner) {
		this.deleteListenner = deleteListenner;
	}

	class HolderView {
		TextView textView;
		ImageView imgView;
	}

}
