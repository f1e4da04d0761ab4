package com.alrovia.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's RecyclerView adapters over a list of items; subclasses create and bind the
 * rows, the count is the list's size.
 */
public abstract class RcvBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected List<T> mList = new ArrayList<T>();

	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}
}
