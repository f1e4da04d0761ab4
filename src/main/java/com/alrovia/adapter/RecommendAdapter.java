/*
 * Shows book entries as numbered cells through ListAsGridBaseAdapter, which asks for the cell
 * count through getItemCount and for each cell through getItemView. Each cell shows a numbered
 * title, a size and download line, and a cover built from one or two remote images chosen by the
 * book's package type. The list passed to the constructor is held by reference, not copied. All
 * image loading goes through the shared ImageLoader instance, and clean() stops that loader.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alrovia.view.ListAsGridBaseAdapter;

import java.util.ArrayList;

public class RecommendAdapter extends ListAsGridBaseAdapter {
	private Context mContext; 
	private ArrayList<BookBean> mList;
	private LayoutInflater inflater;
	/**
	 * Process-wide singleton, so stop() in clean() halts loading for every other user of the
	 * loader as well.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	public static final int TYPE_LASTEST = 2;//最新推荐
	public static final int TYPE_HOT   = 3;//热门推荐
	public RecommendAdapter(Context	context, ArrayList<BookBean> mList) {
		super(context);
		this.mContext = context;
		inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		
		// The four option sets differ only in the placeholder drawable; each skips the memory
		// cache, caches on disk and honours EXIF orientation.
		this.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.book_default)
			.showImageForEmptyUri(R.drawable.book_default)
			.showImageOnFail(R.drawable.book_default)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		this.options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_3d_0008)
		.showImageForEmptyUri(R.drawable.bg_3d_0008)
		.showImageOnFail(R.drawable.bg_3d_0008)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		this.options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplebookbg)
		.showImageForEmptyUri(R.drawable.examplebookbg)
		.showImageOnFail(R.drawable.examplebookbg)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		this.options4 = new DisplayImageOptions.Builder()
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
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clean() {
		mImageLoader.stop();
	}
	
	@Override
	public int getItemCount() {
		// mList must be non-null here; unlike SearchAdapter.getCount there is no null check.
		return mList.size();
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Android's Observable throws IllegalArgumentException on a null observer, so a null
		// unregister is made a no-op instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	/**
	 * Holds the four child views, stored as the cell's tag, so findViewById runs only once per
	 * inflated cell.
	 */
	private class ViewHolder{
		TextView tvBookInfo;   //书籍信息
		ImageView ivBookFace;  //封面
		ImageView bookFace_bg;
		TextView tvExtra;
	}
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and wired once; a recycled cell takes its holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =inflater.inflate(R.layout.main_typelist11_item, null);
			holder.tvBookInfo     = (TextView)convertView.findViewById(R.id.main_type11_item_text);
			holder.ivBookFace     = (ImageView)convertView.findViewById(R.id.main_type11_item_iv_book_face);
			holder.bookFace_bg     = (ImageView)convertView.findViewById(R.id.bookface_bg);
			holder.tvExtra  = (TextView)convertView.findViewById(R.id.main_type11_item_extra);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BookBean bean = mList.get(position);
		
		// Min and max lines are both 4, so every cell's text is four lines tall whatever the name
		// length.
		holder.tvBookInfo.setMaxLines(4);
		int iNumPerLine = 4;
		holder.tvBookInfo.setMinLines(iNumPerLine);
		if(bean!=null && bean.getName() != null){
			// Label starts with the 1-based position, e.g. position 0 gives "1．". A package type
			// other than 1, 0, 2 or 9 shows only this number.
			SpannableStringBuilder builder = new SpannableStringBuilder((position + 1)+"．");
			if (bean.getPackageType() == 1) {
				builder.append(BookUtil.getUnifyQTBookName(bean.getName()));
			}else if (bean.getPackageType() == 0) {
				builder.append(BookUtil.getUnifyEBookName(bean.getName()));
			}else if (bean.getPackageType() == 2) {
				builder.append(BookUtil.getUnifySPBookName(bean.getName()));
			}else if (bean.getPackageType() == 9) {
				builder.append(BookUtil.getTKName(bean.getName()));
			}
			holder.tvBookInfo.setText(builder);
			// Size is passed to Formatter as a byte count and shown in a locale-formatted unit.
			holder.tvExtra.setText("大小："+Formatter.formatFileSize(mContext, bean.getSize())
					+" 下载："+bean.getDownum());
			
			// Cover first gets the main picture. The branches below may issue a later request for
			// the same view or leave this one in place.
			mImageLoader.displayImage(bean.getPic(), holder.ivBookFace, options, animateFirstListener);
			// Types 0 and 9: the cover view then gets the background image (options3 placeholder)
			// and the background view gets the main picture, padded 5 dp top and bottom.
			if (bean.getPackageType() == 0 || bean.getPackageType() == 9) {
				holder.bookFace_bg.setVisibility(View.VISIBLE);
				// Padding is reset in each branch because a recycled cell may still carry the 40
				// dp bottom padding set for type 2.
				holder.ivBookFace.setPadding(0, 0, 0, 0);
				int sp = 5;
				holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mContext, sp), 0, DensityUtil.dip2px(mContext, sp));
				mImageLoader.displayImage(bean.getBgImg(), holder.ivBookFace, options3, animateFirstListener);
				mImageLoader.displayImage(bean.getPic(), holder.bookFace_bg, options, animateFirstListener);
			}else if (bean.getPackageType() == 2) {
				holder.bookFace_bg.setVisibility(View.VISIBLE);
				holder.bookFace_bg.setPadding(0, 0, 0, 0);
				holder.ivBookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
				mImageLoader.displayImage(bean.getBgImg(), holder.bookFace_bg, options2, animateFirstListener);
			}else if (bean.getPackageType() == 1) {
				holder.bookFace_bg.setVisibility(View.VISIBLE);
				holder.ivBookFace.setPadding(0, 0, 0, 0);
				int sp = 5;
				holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mContext, sp), 0, DensityUtil.dip2px(mContext, sp));
				mImageLoader.displayImage(bean.getBgImg(), holder.ivBookFace, options4, animateFirstListener);
				mImageLoader.displayImage(bean.getPic(), holder.bookFace_bg, options, animateFirstListener);
			}else {
				// INVISIBLE rather than GONE, so the hidden background still takes its space and
				// the cell size stays the same.
				holder.bookFace_bg.setVisibility(View.INVISIBLE);
				holder.ivBookFace.setPadding(0, 0, 0, 0);
			}
		}else {
			holder.tvBookInfo.setText((position+1)+"．");
		}
		
		
		return convertView;
	}
	
	
}
