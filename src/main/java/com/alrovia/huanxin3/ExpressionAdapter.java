package com.alrovia.huanxin3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of emoticons: each item is the name of a drawable (the last one the delete key,
 * "delete_expression"), shown as its picture.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	private int page;

	public ExpressionAdapter(Context context, int page, List<String> objects) {
		super(context, 0, objects);
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(getContext());
			int size = (int) (getContext().getResources().getDisplayMetrics().density * 36);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String filename = getItem(position);
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return imageView;
	}
}
