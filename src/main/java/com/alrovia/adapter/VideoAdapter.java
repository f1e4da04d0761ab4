/*
 * Shows a list of video products as 16:9 cover cards with a name and a today badge, plus an
 * optional "show more" card. Row views are recycled through a private ViewHolder, and the cover
 * and the more-panel get their size once, when a row is first inflated, from the width passed to
 * the constructor. getView checks for the sentinel name "ShowMoreButton" first, then fills the
 * name, the badge and the cover through the shared image loader.
 */
package com.alrovia.adapter;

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
import com.alrovia.bean.ProductBean;
import com.alrovia.util.TimeUtil;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	private LayoutInflater		inflater;
	private Activity 				mContext;
	private ArrayList<ProductBean>	mlist;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions	options;									// 初始化图片选项
	/**
	 * Card width in pixels; the cover and the more-panel are width * 9 / 16 tall, so 320 gives 180
	 * with integer division.
	 */
	private int					width;
	
	public VideoAdapter(Activity context, ArrayList<ProductBean> list, int width) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = list;
		this.mContext=context;
		this.width = width;
		// 新建DisplayImageOptions并初始化
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(null) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return mlist == null ? 0:mlist.size();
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
		if(convertView == null){
			holder = new ViewHolder();
			
			view = inflater.inflate(R.layout.item_paperbook_info, null);
			holder.iv_bookpic = (ImageView) view.findViewById(R.id.iv_bookpic);
			// Size is fixed only at inflation, so every recycled row keeps the dimensions that
			// come from the adapter's single width value.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width*9/16);
			holder.iv_bookpic.setLayoutParams(params);
			holder.tv_book_name = (TextView) view.findViewById(R.id.tv_book_name);
			holder.rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width,width*9/16);
			holder.rl_more.setLayoutParams(params2);
			holder.tv_istoday = (TextView) view.findViewById(R.id.tv_istoday);
			ImageView iv_more = (ImageView) view.findViewById(R.id.iv_more);
			// The more icon is set once at inflation because every row uses the same drawable.
			iv_more.setImageResource(R.drawable.ic_video_more);  
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		try {
			// The try covers the whole bind; an exception is printed and the partly bound view is
			// still returned.
			ProductBean bean = mlist.get(position);
			
			// Returns early after clearing tv_book_name and tv_istoday left by the recycled view.
			if("ShowMoreButton".equals(bean.getName())){
				// The more-panel takes the cover's 16:9 slot, and the else branch restores the
				// cover for a normal row that reuses this view.
				holder.rl_more.setVisibility(View.VISIBLE);
				holder.iv_bookpic.setVisibility(View.GONE);
				holder.tv_book_name.setText("");
				holder.tv_istoday.setVisibility(View.INVISIBLE);
				return view;
			}else{
				holder.rl_more.setVisibility(View.GONE);
				holder.iv_bookpic.setVisibility(View.VISIBLE);
				
			}
			// The badge shows when the time string begins with today's date in yyyy-MM-dd form. A
			// null time hides the badge.
			String today = TimeUtil.dateToString(System.currentTimeMillis(), "yyyy-MM-dd");
			
			if (bean.getTime() != null && bean.getTime().startsWith(today)) {
				holder.tv_istoday.setVisibility(View.VISIBLE);
			}else{
				holder.tv_istoday.setVisibility(View.INVISIBLE);
			}
			holder.tv_book_name.setText(bean.getName());
			mImageLoader.displayImage(bean.getCover(), holder.iv_bookpic, options); // 从网络上加载图片
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	private class ViewHolder {
		public ImageView iv_bookpic;
		public TextView tv_book_name,tv_istoday;
		public RelativeLayout rl_more;
	}
}
