/*
 * Fills a grid of discovery tabs from ModelTabsBean items, each cell showing an icon loaded
 * through the shared ImageLoader and a name. getView inflates item_gv_discovery_fragment once per
 * recycled cell, fixes its height and caches its views in ViewHolder. A click on a cell that has a
 * name is handed to DiscoveryFragment.routeClickAction together with the bean and the cell view.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.DiscoveryFragment;
import com.alrovia.R;
import com.alrovia.bean.ModelTabsBean;
import com.alrovia.util.DensityUtil;

import java.util.ArrayList;

/**
 * 发现适配器
 */
public class DiscoveryGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ModelTabsBean> mList;

	private LayoutInflater inflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/******* 图片处理 *****/
	private DisplayImageOptions options;

	public DiscoveryGridViewAdapter(Context mContext,ArrayList<ModelTabsBean> listItem) {
		super();
		this.mContext = mContext;
		this.mList = listItem;

		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Every cell icon uses the same placeholder while loading, for an empty URI and on
		// failure. Images are kept on disc but not in memory, and are downsampled by powers of
		// two.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bookinfo_down_bg) 
		.showImageForEmptyUri(R.drawable.bookinfo_down_bg) 
		.showImageOnFail(R.drawable.bookinfo_down_bg) 
		.cacheInMemory(false) 
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()) 
		.build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gv_discovery_fragment,null);

			holder.tab_icon = (ImageView) convertView.findViewById(R.id.tab_icon);
			holder.tab_name = (TextView) convertView.findViewById(R.id.tab_name);
			
			// The height is fixed at 80 dp, converted to pixels for the screen density, so every
			// grid cell is the same height whatever it holds.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			param.height = DensityUtil.dip2px(mContext, 80);
			convertView.setLayoutParams(param);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ModelTabsBean bean = mList.get(position);
		
		// A null or empty tab name leaves the cell with no text, icon or click listener.
		if (bean.tab_name != null && !"".equals(bean.tab_name)) {
			
			holder.tab_name.setText(bean.tab_name);
			
			// The cell root is cast to LinearLayout, so the item layout's root must be one. The
			// final local lets the click listener pass it along.
			final LinearLayout mView = (LinearLayout) convertView;
			mImageLoader.displayImage(bean.tab_icon,holder.tab_icon, options);

			// The listener is set anew on every bind, so a recycled cell always routes the bean it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {			
					DiscoveryFragment.routeClickAction(mContext, bean, mView);
				}
			});

		} else {
			holder.tab_name.setText("");
			// Any icon load still pending for this recycled cell is cancelled before the cell is
			// cleared, so a late result from its earlier bean cannot reappear.
			mImageLoader.cancelDisplayTask(holder.tab_icon);
			holder.tab_icon.setImageDrawable(null);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView tab_icon;
		TextView  tab_name;
	}
}
