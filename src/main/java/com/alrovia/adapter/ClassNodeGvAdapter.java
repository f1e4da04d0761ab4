/*
 * Shows category names as grid cells and forwards each cell tap, with its entry and view, to a
 * listener. A fresh view is inflated on every getView call, with no recycling, which is why the
 * ViewHolder lint check is suppressed.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;

import java.util.ArrayList;

/**
 * 节点信息
 * 
 *
 */
public class ClassNodeGvAdapter extends BaseAdapter
{

	private ArrayList<BookTypeBean> mList;
	private Context mContext;
	/**
	 * Tap callback; it must be set before any cell is tapped, since onClick calls it without a
	 * check.
	 */
	private OnClassNodeClickListener mListener;

	public void setOnClassNodeClickListener(OnClassNodeClickListener listener)
	{
		this.mListener = listener;
	}

	public ClassNodeGvAdapter(Context mContext, ArrayList<BookTypeBean> mList)
	{
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BookTypeBean getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_text, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(getItem(position).getName());
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Looks the entry up again at click time using the captured position.
				mListener.onClassNodeClick(getItem(position), v);
			}
		});
		return view;
	}

	public interface OnClassNodeClickListener
	{
		public void onClassNodeClick(BookTypeBean bookTypeBean, View view);
	}
}
