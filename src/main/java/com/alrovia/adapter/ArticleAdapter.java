/*
 * Binds ArticleBean items to rows, picking one of five layouts per row from the bean's mediaType
 * and image count. A null bean or null mediaType gets a placeholder row instead. Each bound row
 * carries a ViewHolder stamped with its position and the adapter's dataVersion; a recycled view
 * whose stamp matches is returned unchanged. The overridden notifyDataSetChanged bumps dataVersion
 * so every existing stamp goes stale. Row taps go through displayShareArticle to BookWebActivity,
 * and the nested PicAdapter fills the three-image grid using the outer loader and options.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.bean.ArticleBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<ArticleBean> mList;
	private Activity mcontext;
	private int width;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	/**
	 * Width-to-height ratio of image cells. With three cells across, a cell's height is usable
	 * width / (3 * 1.5); e.g. a 1080 px screen minus a 96 px margin gives 984 / 4.5 = 218 px after
	 * truncation.
	 */
	private double W_H = 1.5;//宽度 与 高度比
	/**
	 * Bumped on each notifyDataSetChanged and copied into every holder at bind time; a holder with
	 * an older value is rebound even when its position matches.
	 */
	private int dataVersion;
	public ArticleAdapter(Activity mContext,ArrayList<ArticleBean> list, ImageLoader mImageLoader) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		int[] screen = ToolsUtil.getScreenPixels(mContext);
		width = screen[0];
		this.mcontext = mContext;
		this.mImageLoader = mImageLoader;
		// Images go to the disk cache only, not memory, and are shown with no placeholder and no
		// fade.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return mList == null?0:mList.size();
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
		final ArticleBean bean = mList.get(position);
		
		if (bean != null && bean.getMediaType() != null) {
			String mediaType= bean.getMediaType();
			ArrayList<String> iamgeList = bean.getImages();
			
			// 复用的视图已显示当前位置时直接返回
			if (convertView != null) {
				// tv_position holds the position the view was last bound to. A match returns the
				// view untouched, so content is keyed by position and data version. After
				// notifyDataSetChanged, every visible position is bound again.
				final ViewHolder holder = (ViewHolder)convertView.getTag();		
				if (holder != null && holder.tv_position != null) {
					final String tv_p= holder.tv_position.getText().toString();
					if(tv_p.equals(String.valueOf(position)) && holder.version == dataVersion){
						return convertView;
					}
				}
			} 
			// Past this point the recycled view is not rebound: each branch inflates a fresh
			// layout and builds a new holder for it.
			final ViewHolder holder = new ViewHolder(); 
			// mediaType "1" and "2" take priority over the image count. Only other values reach
			// the image-count checks, so a type "3" bean with four images gets the grid layout,
			// and one with a single image gets type5.
			if(mediaType.equals("1")){//1行图片
			    try {
			    	convertView = inflater.inflate(R.layout.article_info_type2, null);
			    	holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
					holder.tv_talkTime= (TextView) convertView.findViewById(R.id.tv_talkTime);
					holder.tv_tab= (TextView) convertView.findViewById(R.id.tv_tab);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
					mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(mediaType.equals("2")){//2行图片
			    try {	
			    	convertView = inflater.inflate(R.layout.article_info_type3, null);
			    	holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
					holder.tv_talkTime= (TextView) convertView.findViewById(R.id.tv_talkTime);
					holder.tv_tab= (TextView) convertView.findViewById(R.id.tv_tab);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
					ViewGroup.LayoutParams layoutParams = holder.iv_pic_single.getLayoutParams();
					// Height is the width left after a 32 dp margin, split into three cells of
					// ratio W_H, so this single image is about the height of a grid cell.
					layoutParams.height = (int) ((width - DensityUtil.dip2px(mcontext, 32)) / (double)(( double )3 * W_H));
					holder.iv_pic_single.setLayoutParams(layoutParams);
					mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(iamgeList != null && iamgeList.size() > 2){//大于2行的其中有3张图片
				try {
					convertView = inflater.inflate(R.layout.article_info_type4, null);
					holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
					holder.tv_talkTime= (TextView) convertView.findViewById(R.id.tv_talkTime);
					holder.tv_tab= (TextView) convertView.findViewById(R.id.tv_tab);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
					ViewGroup.LayoutParams layoutParams = holder.tablegrid.getLayoutParams();
					// Same formula as the single-image rows but with a 36 dp margin; the result is
					// also handed to PicAdapter as each cell's height.
					layoutParams.height = (int) ((width - DensityUtil.dip2px(mcontext, 36)) / (double)(( double )3 * W_H));
					holder.tablegrid.setLayoutParams(layoutParams);
					if(holder.tablegrid.getAdapter() == null){
						 // size() > 2 guarantees at least three entries, so subList(0, 3) stays in
						 // range; any images past the third are not shown.
						 PicAdapter picAdapter = new PicAdapter(mcontext, iamgeList.subList(0, 3),layoutParams.height);
						 holder.tablegrid.setAdapter(picAdapter);
						 final GridView view  = holder.tablegrid;
						 // Without this the grid would consume the tap; calling performClick on
						 // the grid's parent runs that parent's click handling instead.
						 holder.tablegrid.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
								((View) view.getParent()).performClick();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(iamgeList != null&& iamgeList.size() > 0){
				try {
					convertView = inflater.inflate(R.layout.article_info_type5, null);
					holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
					holder.tv_talkTime= (TextView) convertView.findViewById(R.id.tv_talkTime);
					holder.tv_tab= (TextView) convertView.findViewById(R.id.tv_tab);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
					ViewGroup.LayoutParams layoutParams = holder.iv_pic_single.getLayoutParams();
					layoutParams.height = (int) ((width - DensityUtil.dip2px(mcontext, 32)) / (double)(( double )3 * W_H));
					holder.iv_pic_single.setLayoutParams(layoutParams);
					mImageLoader.displayImage(bean.getMediaUrl(), holder.iv_pic_single, options, animateFirstListener);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}else{//纯文字
				try {
				convertView = inflater.inflate(R.layout.article_info_type1, null);
				holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
				holder.tv_talkTime= (TextView) convertView.findViewById(R.id.tv_talkTime);
				holder.tv_tab= (TextView) convertView.findViewById(R.id.tv_tab);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Fields shared by all five layouts. An exception here is printed and the partly bound
			// view is still returned. setTag then never runs, so the next reuse check finds no
			// holder and binds the row again.
			try {
				 holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
				 // The position is stored as text in a view of the layout and read back by the
				 // reuse check above, together with the version.
				 holder.tv_position.setText(String.valueOf(position));
				 holder.version = dataVersion;

				 String tab = bean.getTab();
				 if(tab != null&& !tab.equals("")){
					 holder.tv_tab.setVisibility(View.VISIBLE);
					 holder.tv_tab.setText(tab);
				 }else{
					 holder.tv_tab.setVisibility(View.GONE);
				 }	
				 
				 if(bean.getMediaFrom() != null && !bean.getMediaFrom().equals("")){
					 holder.tv_device.setText(bean.getMediaFrom());
					 holder.tv_device.setVisibility(View.VISIBLE);
				 }else{
					 holder.tv_device.setVisibility(View.GONE);
				 }
				 holder.tv_talkTime.setText(bean.getTalkTime());
				 holder.tv_title.setText(bean.getProductName());	
				 // The listener captures this bean, so a tap opens the article bound here until
				 // the row is rebound.
				 convertView.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						displayShareArticle(bean.getCutOut(),bean.getProductName());
					}
				 });
				 convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			
			// Null bean or null mediaType: a placeholder row with no holder tag, so a later reuse
			// check falls through and inflates again.
			convertView = inflater.inflate(R.layout.item_null_info, null);
		}
		return convertView;
	}


	/**
	 * 展现资讯详情
	 * @param url
	 * @param title
	 */
	public void displayShareArticle(String url, String title){
		// Nothing opens for a null or empty url. Otherwise BookWebActivity starts with the url,
		// the title, a share flag set to true and a back label.
		if(url != null && !url.equals("")){
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("isShare", true);
			intent.putExtra("LEFT_TITLE", "返回");
			intent.setClass(mcontext, BookWebActivity.class);
			mcontext.startActivity(intent);
		}
	}
	/**
	 * Holds one inflated row's views, plus the position text view and the version stamp that the
	 * reuse check compares.
	 */
	public class ViewHolder{

		public TextView tv_device;
		public TextView tv_talkTime;
		public TextView tv_tab;
		public ImageView iv_pic_single;
		public GridView tablegrid;
		public TextView tv_title;
		public TextView tv_position;
		public int version;
	}
	/**
	 * 资讯GridView内容
	 */
	public class PicAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<String> mlist;
		private int height;
		/**
		 * columnHeight is the grid height computed in the outer getView; each cell is that tall
		 * and W_H times as wide.
		 */
		public PicAdapter(Activity mcontext1,List<String> list,int columnHeight) {
			inflater = (LayoutInflater) mcontext1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist=list;
			this.height = columnHeight;
		}

		@Override
		public int getCount() {
			return mlist == null?0:mlist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.pic_info_2, null);
					holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
					// Cell size is set only when a view is first inflated; e.g. a height of 218
					// gives a 327 x 218 cell, since (int)(218 * 1.5) = 327.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(height*W_H) ,height);
					holder.iv_photo_view.setLayoutParams(layoutParams);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final String bean = mlist.get(position);
				// Null or empty URLs load nothing, so a recycled cell keeps its previous image.
				if(bean!=null && !bean.equals("")){
					mImageLoader.displayImage(bean, holder.iv_photo_view, options, animateFirstListener);
				}
			return convertView;
		}
		public class ViewHolder {
			ImageView iv_photo_view;
		}
	}
	
	/**
	 * Swaps the list reference without notifying; the caller has to call notifyDataSetChanged so
	 * that dataVersion moves and stale rows rebind.
	 */
	public void setList(ArrayList<ArticleBean> list){
		this.mList = list;
	}

	@Override
	public void notifyDataSetChanged() {
		// Incremented before super, so any getView call after this compares holders against the
		// new version.
		dataVersion++;
		super.notifyDataSetChanged();
	}
	
	public ArrayList<ArticleBean> getList() {
		return mList;
	}
}
