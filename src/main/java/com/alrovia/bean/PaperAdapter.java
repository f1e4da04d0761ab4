/*
 * Feeds an AdapterView with newspaper and magazine covers from a list of PaperBookBean. getView
 * reuses rows through a ViewHolder stored in the view tag. It sizes both the cover and the more
 * panel to a square of the given width, and loads covers through the shared ImageLoader. An entry
 * named ShowMoreButton is drawn as the more panel instead of a cover.
 */
package com.alrovia.bean;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;

import java.util.ArrayList;

/**
 * 报纸期刊界面适配器
 */
public class PaperAdapter extends BaseAdapter{
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LayoutInflater inflater; 
	private ArrayList<PaperBookBean> mlist;
	private Activity mContext;
	private int width;

	/**
	 * 构造函数
	 * @param mC 界面
	 * @param listbeans 列表
	 * @param w 封面宽高
	 */
	@SuppressWarnings("deprecation")
	public PaperAdapter(Activity mC,ArrayList<PaperBookBean> listbeans,int w){
		inflater = (LayoutInflater) (mC.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
		mlist = listbeans;
		mContext = mC;
		width = w;

		// Covers are cached on disk but not in memory, and an empty or failed URI shows no
		// placeholder image. The deprecation warning suppressed on the constructor comes from
		// cacheOnDisc.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(null)
		.showImageOnFail(null)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mlist==null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int index) {
		return mlist.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		PaperBookBean entity;
		// A new row is inflated only when no recycled view is passed in; the holder keeps the
		// looked-up children so later calls skip findViewById.
		if(view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_paperbook_info, null);
			viewHolder.iv_bookpic = (ImageView)view.findViewById(R.id.iv_bookpic);
			viewHolder.iv_bookpic.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			viewHolder.tv_book_name = (TextView)view.findViewById(R.id.tv_book_name);
			viewHolder.rl_more = (RelativeLayout)view.findViewById(R.id.rl_more);
			viewHolder.rl_more.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			viewHolder.tv_istoday = (TextView)view.findViewById(R.id.tv_istoday);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)view.getTag();
		}

		try {
			entity= mlist.get(index);
			// Both branches set the visibility of all three parts, because a recycled row may
			// still carry the other state. The today badge uses INVISIBLE so it keeps its space in
			// the layout.
			if ("ShowMoreButton".equals(entity.name)) {
				viewHolder.rl_more.setVisibility(View.VISIBLE);
				viewHolder.iv_bookpic.setVisibility(View.GONE);
				viewHolder.tv_istoday.setVisibility(View.INVISIBLE);
				viewHolder.tv_book_name.setText("");
			} else {
				viewHolder.rl_more.setVisibility(View.GONE);
				viewHolder.iv_bookpic.setVisibility(View.VISIBLE);
				if (entity.isTodday) {
					viewHolder.tv_istoday.setVisibility(View.VISIBLE);
				}else {
					viewHolder.tv_istoday.setVisibility(View.INVISIBLE);
				}
				viewHolder.tv_book_name.setText(entity.name);
				mImageLoader.displayImage(entity.cover, viewHolder.iv_bookpic, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private class ViewHolder{
		/**
		 * 期刊封面
		 */
		public ImageView iv_bookpic;
		/**
		 * 期刊名字
		 */
		public TextView tv_book_name;
		public RelativeLayout rl_more;
		/**
		 * 判断是否当天，看到最新的报纸
		 */
		public TextView tv_istoday;
	}
}
