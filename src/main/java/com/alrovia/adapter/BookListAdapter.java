/*
 * Fills search-result rows from BookBean items, reusing a single layout. Each call sets the name,
 * formatted size and download count, then layers the cover and background images according to
 * packageType. Because recycled views must be rebound in full, every packageType branch sets
 * visibility and padding on both image views. The fallback branch also cancels pending loads on
 * the background view. The four DisplayImageOptions differ only in the drawable shown while
 * loading, for an empty URI and on failure.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;

import java.util.ArrayList;

/**
 * Search-result rows. packageType 0, 1, 2 and 9 choose the name formatter and how the cover images
 * are layered. Any other value shows the plain name and hides the background image.
 */
public class BookListAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	/**
	 * Uses the process-wide ImageLoader instance rather than one passed in.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<BookBean> mList;
	public BookListAdapter(Context context, ArrayList<BookBean> list) {
		super();
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.book_default)
		.showImageForEmptyUri(R.drawable.book_default)
		.showImageOnFail(R.drawable.book_default)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		
		.displayer(new SimpleBitmapDisplayer()) 
		.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_3d_0008)
				.showImageForEmptyUri(R.drawable.bg_3d_0008)
				.showImageOnFail(R.drawable.bg_3d_0008)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				
				.displayer(new SimpleBitmapDisplayer()) 
				.build();
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplebg)
		.showImageForEmptyUri(R.drawable.examplebg)
		.showImageOnFail(R.drawable.examplebg)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		
		.displayer(new SimpleBitmapDisplayer()) 
		.build();
		options4 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplebybg)
		.showImageForEmptyUri(R.drawable.examplebybg)
		.showImageOnFail(R.drawable.examplebybg)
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
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped instead of being handed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled: only a null convertView inflates, so every field below is set on
		// each call to keep another row's data from showing.
		if(convertView == null){	
			convertView = inflater.inflate(R.layout.item_search_result, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.main_type11_item_text);
		final BookBean bean = mList.get(position);
		
		convertView.findViewById(R.id.search_ll_info).setVisibility(View.VISIBLE);
		TextView search_tv_size = (TextView) convertView.findViewById(R.id.search_tv_size);
		// formatFileSize turns the byte count into a unit-scaled string for the current locale.
		search_tv_size.setText("大小："+Formatter.formatFileSize(mContext, bean.getSize()));
		TextView search_tv_down_num = (TextView) convertView.findViewById(R.id.search_tv_down_num);
		search_tv_down_num.setText("下载："+bean.getDownum());
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.main_type11_item_iv_book_face);
		ImageView bg = (ImageView) convertView.findViewById(R.id.bookface_bg);
		// Loads the cover into iv for every row. For packageType 0, 1 and 9 a second request for
		// iv follows with the background image, and for the same view the later request is the one
		// shown.
		mImageLoader.displayImage(bean.getPic(), iv, options, animateFirstListener);
		if(bean.getPackageType() == 1){
			textView.setText(BookUtil.getUnifyQTBookName(bean.getName()));
		}else if(bean.getPackageType() == 0){
			textView.setText(BookUtil.getUnifyEBookName(bean.getName()));
		}else if(bean.getPackageType() == 2){
			textView.setText(BookUtil.getUnifySPBookName(bean.getName()));
		}else if(bean.getPackageType() == 9){
			textView.setText(BookUtil.getTKName(bean.getName()));
		}else{
			textView.setText(bean.getName());
		}
		
		// Types 0 and 9: iv shows the background image with the examplebg placeholder, and bg
		// shows the cover, padded 5 dp top and bottom. A type 9 bean, for example, also took its
		// name from getTKName above.
		if(bean.getPackageType() == 0 ||bean.getPackageType() == 9){
			bg.setVisibility(View.VISIBLE);
			iv.setPadding(0, 0, 0, 0);
			bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
			mImageLoader.displayImage(bean.getBgImg(), iv, options3, animateFirstListener);
			mImageLoader.displayImage(bean.getPic(), bg, options, animateFirstListener);
			
		}
		else if(bean.getPackageType() == 2){
			// Type 2 keeps the cover in iv, raised by 40 dp of bottom padding, and shows the
			// background image in bg with the bg_3d_0008 placeholder.
			bg.setVisibility(View.VISIBLE);
			iv.setPadding(0,0,0,DensityUtil.dip2px(mContext, 40));
			bg.setPadding(0, 0, 0, 0);
			mImageLoader.displayImage(bean.getBgImg(), bg, options2, animateFirstListener);
		}else if(bean.getPackageType() == 1 ){
			// Type 1 repeats the 0/9 layering but uses the examplebybg placeholder for iv.
			bg.setVisibility(View.VISIBLE);
			iv.setPadding(0, 0, 0, 0);
			bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
			mImageLoader.displayImage(bean.getBgImg(), iv, options4, animateFirstListener);
			mImageLoader.displayImage(bean.getPic(), bg, options, animateFirstListener);
		}else{
			// Cancelling first keeps a load started for the previous row from filling this hidden
			// view later. The drawable is then cleared and both paddings are reset.
			mImageLoader.cancelDisplayTask(bg);
			bg.setImageDrawable(null);
			bg.setVisibility(View.GONE);
			iv.setPadding(0, 0, 0, 0);
			bg.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}

}
