/*
 * Binds search results to list rows, each showing the book name formatted by package type, size,
 * download count and a cover made from one or two remote images. Rows are looked up with
 * findViewById on every bind instead of through a holder. The list is held by reference. clean()
 * empties that same list object and drops it, after which getCount reports 0. A null search key
 * also shows the row's search_btn_gotit view.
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
import android.widget.LinearLayout;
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

public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Only tested against null when binding; its text is never used.
	 */
	private String mKey;
	private ArrayList<BookBean> mList;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

	public SearchAdapter(Context context, ArrayList<BookBean> mList, String key) {
		super();
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.mKey = key;

		// This set has no loading placeholder, unlike the other three, which each show their own
		// drawable while loading.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.book_default)
				.showImageOnFail(R.drawable.book_default).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		this.options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_3d_0008)
				.showImageForEmptyUri(R.drawable.bg_3d_0008)
				.showImageOnFail(R.drawable.bg_3d_0008).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		this.options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplebg)
				.showImageForEmptyUri(R.drawable.examplebg)
				.showImageOnFail(R.drawable.examplebg).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		this.options4 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplebybg)
				.showImageForEmptyUri(R.drawable.examplebybg)
				.showImageOnFail(R.drawable.examplebybg).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	
	}

	@Override
	public int getCount() {
		// Returns 0 after clean() has set mList to null, so the list then shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Fails after clean(), since mList is then null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_search_result, null);
		}
		TextView tvBookInfo = (TextView) convertView
				.findViewById(R.id.main_type11_item_text);
		ImageView ivBookFace = (ImageView) convertView
				.findViewById(R.id.main_type11_item_iv_book_face);
		ImageView bookFaceBg = (ImageView) convertView
				.findViewById(R.id.bookface_bg);

		LinearLayout llInfo = (LinearLayout) convertView
				.findViewById(R.id.search_ll_info);
		// Made visible on every bind, so a recycled row always shows the info block.
		llInfo.setVisibility(View.VISIBLE);
		TextView tvDownNum = (TextView) convertView
				.findViewById(R.id.search_tv_down_num);
		TextView tvSize = (TextView) convertView
				.findViewById(R.id.search_tv_size);

		BookBean bean = mList.get(position);
		// Main picture goes to the cover first. Types 0, 1 and 9 below then send a second request
		// to the same view.
		mImageLoader.displayImage(bean.getPic(),
				ivBookFace, options, animateFirstListener);

		String name = "";
		
		// Both branches take the same name. The key only decides whether the search_btn_gotit view
		// is made visible.
		if (mKey != null) {
			name = bean.getName();
		} else {
			name = bean.getName();
			convertView.findViewById(R.id.search_btn_gotit).setVisibility(View.VISIBLE);
		}
		
		// Types other than 1, 0, 2 and 9 leave the title text as the recycled row had it.
		if (bean.getPackageType() == 1) {
			tvBookInfo.setText(BookUtil.getUnifyQTBookName(name));
		}else if (bean.getPackageType() == 0) {
			tvBookInfo.setText(BookUtil.getUnifyEBookName(name));
		}else if (bean.getPackageType() == 2) {
			tvBookInfo.setText(BookUtil.getUnifySPBookName(name));
		}else if (bean.getPackageType() == 9) {
			tvBookInfo.setText(BookUtil.getTKName(name));
		}
		
		// The size is handed to Formatter as a byte count, and the download count follows on its
		// own line.
		tvSize.setText(
				"大小："+Formatter.formatFileSize(mContext, bean.getSize()));
		tvDownNum.setText("下载："+bean.getDownum());
		
		// Types 0 and 9: background image on the cover view (options3 placeholder), main picture
		// on the background view padded 5 dp top and bottom.
		if (bean.getPackageType() == 0 || bean.getPackageType() == 9) {
			bookFaceBg.setVisibility(View.VISIBLE);
			// Resetting to zero clears the 40 dp bottom padding a recycled type-2 row may carry.
			ivBookFace.setPadding(0, 0, 0, 0);
			int sp = 5;
			bookFaceBg.setPadding(0, DensityUtil.dip2px(mContext, sp), 0, DensityUtil.dip2px(mContext, sp));
			mImageLoader.displayImage(bean.getBgImg(), ivBookFace, options3, animateFirstListener);
			mImageLoader.displayImage(bean.getPic(), bookFaceBg, options, animateFirstListener);
		}else if (bean.getPackageType() == 2) {
			bookFaceBg.setVisibility(View.VISIBLE);
			bookFaceBg.setPadding(0, 0, 0, 0);
			ivBookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
			mImageLoader.displayImage(bean.getBgImg(), bookFaceBg, options2, animateFirstListener);
		}else if (bean.getPackageType() == 1) {
			bookFaceBg.setVisibility(View.VISIBLE);
			ivBookFace.setPadding(0, 0, 0, 0);
			int sp = 5;
			bookFaceBg.setPadding(0, DensityUtil.dip2px(mContext, sp), 0, DensityUtil.dip2px(mContext, sp));
			mImageLoader.displayImage(bean.getBgImg(), ivBookFace, options4, animateFirstListener);
			mImageLoader.displayImage(bean.getPic(), bookFaceBg, options, animateFirstListener);
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Skips null observers, which Android's Observable would reject with
		// IllegalArgumentException.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	/**
	 * Clears the caller's own list object, so anyone else holding it also sees it emptied. A
	 * second call does nothing because mList is already null.
	 */
	public void clean(){
		if (mList != null) {
			mList.clear();
			mList = null;
		}
	}
}
