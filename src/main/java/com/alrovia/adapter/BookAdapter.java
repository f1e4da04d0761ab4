/*
 * Binds BookBean rows into a list view: getView reuses row views through ViewHolder, writes a
 * title and extra text chosen by the type given to the constructor, and picks a cover layout by
 * package type. Covers load through the shared ImageLoader with one of several
 * DisplayImageOptions. While setScrollState(true) is in force, rows get placeholder drawables and
 * no load starts. AnimateFirstDisplayListener fades a cover in only the first time its URI
 * completes, tracked in a static list shared by every adapter. setList swaps data without
 * notifying, so the view refreshes only after notifyDataSetChanged.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BookAdapter extends BaseAdapter {

	/** 新出电子书 */
	public static final int TYPE_LASTEST = 2;
	/** 畅销电子书 */
	public static final int TYPE_HOT = 3;

	/**
	 * Options for package types 0 and 1 on the main cover view, with book_default as loading,
	 * empty and failure image; like the others, it skips memory cache, keeps disc cache and
	 * subsamples by powers of two.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for package type 9, falling back to loading_img_befault.
	 */
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	/**
	 * Options for the small inner image of package types 2 and 3, falling back to examplepackage.
	 */
	private DisplayImageOptions options5;
	private ArrayList<BookBean> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private int mType;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * When true, getView sets placeholder drawables instead of starting any image load.
	 */
	private boolean state = false;// 判断是否一直滚动

	/**
	 * mType is set only here, so every row of one adapter takes the same branch in getView; a
	 * value other than TYPE_LASTEST or TYPE_HOT gets the plain-title layout.
	 */
	public BookAdapter(Context mContext, ArrayList<BookBean> list, int type) {
		this.mContext = mContext;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		this.mType = type;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default)
				.showImageForEmptyUri(R.drawable.book_default)
				.showImageOnFail(R.drawable.book_default).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img_befault)
				.showImageForEmptyUri(R.drawable.loading_img_befault)
				.showImageOnFail(R.drawable.loading_img_befault)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplebookbg)
				.showImageForEmptyUri(R.drawable.examplebookbg)
				.showImageOnFail(R.drawable.examplebookbg).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options4 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplebybg)
				.showImageForEmptyUri(R.drawable.examplebybg)
				.showImageOnFail(R.drawable.examplebybg).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		options5 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.examplepackage)
				.showImageForEmptyUri(R.drawable.examplepackage)
				.showImageOnFail(R.drawable.examplepackage).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids describe slots rather than particular books and
		// shift when setList changes the data.
		return position;
	}

	// 观察者为空时不做反注册
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;

		// The row is inflated with no parent, so the play-overlay layout params are built in code
		// once per new row and kept through reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.main_typelist11_item,null);
			holder.tvBookInfo = (TextView) view.findViewById(R.id.main_type11_item_text);
			holder.ivBookFace = (ImageView) view.findViewById(R.id.main_type11_item_iv_book_face);
			holder.iv_bookpic_vedio=(ImageView) view.findViewById(R.id.iv_bookpic_vedio);
			holder.v_bookpic_vedio=view.findViewById(R.id.v_bookpic_vedio);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			// Top margin is 27% of 124dp in pixels; if dip2px gives 372, the margin is (int)(372 ×
			// 0.27f) = 100.
			params.setMargins(0,(int) (DensityUtil.dip2px(mContext, 124)*0.27f),0,0);
			holder.v_bookpic_vedio.setLayoutParams(params);
			
			// Width is 80% of 88dp and height keeps a 16:9 ratio from the unrounded width; if
			// dip2px gives 264, width is (int)211.2 = 211 and height is (int)(9 × 211.2 / 16) =
			// 118.
			LinearLayout.LayoutParams lp_iv=new LinearLayout.LayoutParams((int)(DensityUtil.dip2px(mContext, 88)*0.8f),(int) (9*(DensityUtil.dip2px(mContext, 88)*0.8f)/16));
			holder.iv_bookpic_vedio.setLayoutParams(lp_iv);
			
			holder.tvExtra = (TextView) view.findViewById(R.id.main_type11_item_extra);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		BookBean bookBean = mList.get(position);
		
		// A null entry returns the row without rebinding any of its views.
		if(bookBean==null){
			return view;
		}
		
		String sizeai = "";
		if (mType == TYPE_LASTEST) {
			String time = "";
			// Only dates of at least 10 characters are shown, cut to their first 10 and wrapped in
			// parentheses; a shorter or missing date leaves time empty.
			if (bookBean.getDate() != null && !"".equals(bookBean.getDate())
					&& bookBean.getDate().length() >= 10) {
				time = "("
						+ bookBean.getDate().substring(0, 10) + ")";
			}

			if (bookBean != null && bookBean.getName() != null) {
				holder.tvBookInfo.setMaxLines(4);
				holder.tvBookInfo.setMinLines(4);
				SpannableStringBuilder spanString;
				// Concatenation runs left to right, so position + 1 is integer addition before the
				// string join; position 0 gives "1．".
				spanString = new SpannableStringBuilder(position + 1 + "．");
				spanString.append(BookUtil.getBookName(bookBean.getName(),
						bookBean.isPrint, bookBean.getPackageType()));
				holder.tvBookInfo.setText(spanString);
				sizeai="大小："+ FileUtils.formetFileSize(bookBean.getSize())+ "  "+ time;
				holder.tvExtra.setText(sizeai);
				// Types 0 and 1 hide the overlay and load the cover with the fade listener; 2 and
				// 3 show the overlay over a fixed background; 9 hides it and loads without fading.
				// Any other package type leaves both image views and the overlay visibility
				// unchanged.
				if (bookBean.getPackageType() == 0 || bookBean.getPackageType() == 1) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					// Setting the placeholder here also replaces any cover a reused row was still
					// showing.
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.book_default);
					} else {
						this.mImageLoader.displayImage(
								bookBean.getPic(), holder.ivBookFace, options,
								animateFirstListener);
					}
				} else if (bookBean.getPackageType() == 2) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					// Cancelling first stops a pending load started for this view by an earlier
					// row from later overwriting the fixed background set next.
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_vedio_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(),
								holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 3) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_dalibao_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(), holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 9) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.loading_img_befault);
					} else {
						this.mImageLoader.displayImage(bookBean.getPic(), holder.ivBookFace, options2);
					}
				}
			}else{
				// With no name, the row shows only its number followed by the date in grey HTML.
				holder.tvBookInfo.setText(Html.fromHtml((position + 1)+ ". <font color=#949494>" + time+ "</font>"));
			}
		} else if (mType == TYPE_HOT) {
			sizeai = "大小："+ FileUtils.formetFileSize(bookBean.getSize());
			// The download count is appended only when non-empty; a value of "120" yields the size
			// text followed by " 下载:120".
			if (bookBean.getDownum() != null && !"".equals(bookBean.getDownum())) {
				sizeai = sizeai + " 下载:"+ bookBean.getDownum();
			}
			// Line counts are fixed here before the name check, so rows without a name still keep
			// the four-line height.
			holder.tvBookInfo.setMaxLines(4);
			holder.tvBookInfo.setMinLines(4);

			if (bookBean != null && bookBean.getName() != null) {
				SpannableStringBuilder spanString;
				spanString = new SpannableStringBuilder(position + 1 + "．");
				spanString.append(BookUtil.getBookName(bookBean.getName(),
						bookBean.isPrint, bookBean.getPackageType()));
				holder.tvBookInfo.setText(spanString);
				holder.tvExtra.setText(sizeai);
				if (bookBean.getPackageType() == 0 || bookBean.getPackageType() == 1) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.book_default);
					} else {
						this.mImageLoader.displayImage(bookBean.getPic(), holder.ivBookFace, options, animateFirstListener);
					}
				} else if (bookBean.getPackageType() == 2) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_vedio_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(), holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 3) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_dalibao_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(), holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 9) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.loading_img_befault);
					} else {
						this.mImageLoader.displayImage(bookBean.getPic(),holder.ivBookFace, options2);
					}
				}
			}else{
				// With no name, the row shows its number followed by the size and download text in
				// grey HTML.
				holder.tvBookInfo.setText(Html.fromHtml((position + 1)+ "．<font color=#949494>" + sizeai+ "</font>"));
			}
		} else {
			holder.tvBookInfo.setMaxLines(4);
			holder.tvBookInfo.setMinLines(4);
			if (bookBean != null && bookBean.getName() != null) {
				// This branch hides the extra text and drops the index prefix. Because mType never
				// changes, no other branch runs on this adapter to make tvExtra visible again.
				holder.tvExtra.setVisibility(View.GONE);
				holder.tvBookInfo.setText(BookUtil.getBookName(
						bookBean.getName(), bookBean.isPrint,
						bookBean.getPackageType()));
				if (bookBean.getPackageType() == 0 || bookBean.getPackageType() == 1) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.book_default);
					} else {
						this.mImageLoader.displayImage(bookBean.getPic(), holder.ivBookFace, options, animateFirstListener);
					}
				} else if (bookBean.getPackageType() == 2) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_vedio_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(), holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 3) {
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					mImageLoader.cancelDisplayTask(holder.ivBookFace);
					holder.ivBookFace.setImageResource(R.drawable.pic_dalibao_bg);
					if (state) {
						holder.iv_bookpic_vedio.setImageResource(R.drawable.examplepackage);
					} else {
						mImageLoader.displayImage(bookBean.getPic(), holder.iv_bookpic_vedio, options5);
					}
				} else if (bookBean.getPackageType() == 9) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					if (state) {
						holder.ivBookFace.setImageResource(R.drawable.loading_img_befault);
					} else {
						this.mImageLoader.displayImage(bookBean.getPic(), holder.ivBookFace,options2);
					}
				}
			}else{
				// With no name, only the number such as "1．" is shown.
				holder.tvBookInfo.setText((position + 1)+ "．");
			}
		}

		return view;
	}

	/**
	 * Stops the ImageLoader singleton, so it also halts loads started by anything else that shares
	 * getInstance, not only this adapter's rows.
	 */
	public void clean() {
		this.mImageLoader.stop();
	}

	/**
	 * Cached child views of one row, stored as the row's tag so reuse skips findViewById.
	 */
	private class ViewHolder {

		public View v_bookpic_vedio;// 中间播放按钮的父布局 控制其可见与否
		ImageView ivBookFace;
		ImageView iv_bookpic_vedio;// 中间播放按钮 小礼包 的文件
		TextView tvBookInfo;
		TextView tvExtra;
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every adapter and list
		 * access is serialised; nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only for a URI's first completed load across all adapters; later
				// loads of the same URI appear at once. Only package types 0 and 1 pass this
				// listener.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * The new list is used on the next getCount or getView call; nothing is notified here.
	 */
	public void setList(ArrayList<BookBean> list) {
		this.mList = list;
	}

	/**
	 * Passing false lets later getView calls start image loads again; rows already bound keep
	 * their placeholders until they are bound again.
	 */
	public void setScrollState(boolean b) {
		this.state = b;
	}
}
