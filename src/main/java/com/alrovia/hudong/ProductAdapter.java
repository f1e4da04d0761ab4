/*
 * Binds ProductBean rows into the product_info layout, each with a numbered, HTML-coloured title
 * and a cover arrangement chosen by the product's type string. Covers load through Universal Image
 * Loader with one of three option sets that differ only in placeholder drawable. While the
 * activity reports scrolling through setScrollState(true), rows get the placeholder drawable
 * directly and no load starts. When scrolling stops, the activity's notifyDataSetChanged rebinds
 * the rows with real loads. Each bind cancels any load still pending on the recycled image views,
 * so an earlier row's image is not drawn into them.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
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
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.ProductBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
	
	private Activity mContext;
	/**
	 * Same list object the activity mutates; setList only swaps the reference, and the caller must
	 * still call notifyDataSetChanged.
	 */
	ArrayList<ProductBean> mlist;
	private LayoutInflater inflater;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();// 图片加载器
	private DisplayImageOptions options;// 配置图片加载及显示选项还有缓存
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();// 图片加载第一显示监听器
	/**
	 * True while the list is scrolling; getView then sets placeholders instead of starting image
	 * loads.
	 */
	private boolean state=false;
	public ProductAdapter(Activity mContext,ArrayList<ProductBean> list){
		this.mContext=mContext;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist=list;
		// Placeholder book_default; used for the "3D电子书" and "考研全套" covers. All three option sets
		// cache on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.book_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.book_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()).build(); // 构建完成
		
		// Placeholder loading_img_befault; used only for "3D题库" covers.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_img_befault) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.loading_img_befault)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.loading_img_befault) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new SimpleBitmapDisplayer()).build(); // 构建完成
		
		// Placeholder examplepackage; used for "圣才视频", whose cover loads into the face view rather
		// than the background view.
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplepackage) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.examplepackage)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.examplepackage) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new SimpleBitmapDisplayer()).build(); // 构建完成
	}
	public void setList(ArrayList<ProductBean> templist) {
		this.mlist=templist;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed to the superclass.
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout once and stores its views in a ViewHolder tag; a recycled
		// row reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_info, null);
			holder.product_book_face=(ImageView)convertView.findViewById(R.id.product_book_face);
			holder.product_bookface_bg=(ImageView)convertView.findViewById(R.id.product_bookface_bg);
			holder.product_bookname=(TextView)convertView.findViewById(R.id.product_bookname);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		ProductBean bean=mlist.get(position); 
		
		if(bean!=null){
			Logger.d("", bean.getCover());
			// Position 0 with type "3D电子书" and name "A" renders "1.[3D电子书]A[免费下载]", with the type
			// in red, the name in dark grey and the suffix in blue.
			holder.product_bookname.setText(Html.fromHtml(String.valueOf(position+1)+".<font color=#F02929>["+bean.getType()+"]</font><font color=\"#333333\">"+bean.getName()+"</font><font color=\"#00427C\">[免费下载]</font>"));
			mImageLoader.cancelDisplayTask(holder.product_book_face);
			mImageLoader.cancelDisplayTask(holder.product_bookface_bg);
			// For the first three types, the background view shows the cover padded 5 dp top and
			// bottom, and the face view shows a fixed frame drawable over it. Any other type
			// string leaves the images and paddings the recycled row already had.
			if(bean.getType().equals("3D电子书")){
				holder.product_bookface_bg.setVisibility(View.VISIBLE);
				holder.product_book_face.setPadding(0, 0, 0, 0);
				holder.product_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
				if(state){
					holder.product_bookface_bg.setImageResource(R.drawable.book_default);
				}else{
					mImageLoader.displayImage(bean.getCover(), holder.product_bookface_bg, options, animateFirstListener);
				}
				holder.product_book_face.setImageResource(R.drawable.examplebookbg);
				
			}else if(bean.getType().equals("3D题库")){
				holder.product_bookface_bg.setVisibility(View.VISIBLE);
				holder.product_book_face.setPadding(0, 0, 0, 0);
				holder.product_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
				if(state){
					holder.product_bookface_bg.setImageResource(R.drawable.loading_img_befault);
				}else{
					mImageLoader.displayImage(bean.getCover(), holder.product_bookface_bg, options2, animateFirstListener);
				}
				holder.product_book_face.setImageResource(R.drawable.exampletkbg);
				
			}else if(bean.getType().equals("考研全套")){
				holder.product_bookface_bg.setVisibility(View.VISIBLE);
				holder.product_book_face.setPadding(0, 0, 0, 0);
				holder.product_bookface_bg.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
				if(state){
					holder.product_bookface_bg.setImageResource(R.drawable.book_default);
				}else{
					mImageLoader.displayImage(bean.getCover(), holder.product_bookface_bg, options, animateFirstListener);
				}
				holder.product_book_face.setImageResource(R.drawable.exampleqtbg);
			}else if(bean.getType().equals("圣才视频")){
				// Video rows swap the two views: the cover goes into the face view with 40 dp
				// bottom padding, and the background view shows a fixed drawable.
				holder.product_bookface_bg.setVisibility(View.VISIBLE);
				holder.product_bookface_bg.setPadding(0, 0, 0, 0);
				holder.product_book_face.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
				if(state){
					holder.product_book_face.setImageResource(R.drawable.examplepackage);
				}else{
					mImageLoader.displayImage(bean.getCover(), holder.product_book_face, options3, animateFirstListener);
				}
				holder.product_bookface_bg.setImageResource(R.drawable.bg_3d_0008);
			}
		}
		
		return convertView;
	}

	public class ViewHolder{
    	ImageView product_book_face;
    	ImageView product_bookface_bg;
		TextView product_bookname;
		TextView product_flash;
    }
	
	/**
	 * The activity passes true on any non-idle scroll state and false on idle; only the false case
	 * is followed by notifyDataSetChanged.
	 */
	public void setScrollState(boolean scrolling) {
		this.state = scrolling;
	}
	
}
