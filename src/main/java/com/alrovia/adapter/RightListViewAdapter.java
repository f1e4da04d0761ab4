/*
 * Builds the right-hand pane of a category browser, one row per BookTypeBean. A row may show a
 * header with the node name and a grid of child nodes whose ClassNodeGvAdapter reports taps to the
 * listener given at construction. For the node with id "hot", it shows a horizontal strip of book
 * covers that open an ebook detail screen. getView computes grid columns from the screen width
 * held in dMetrics, and covers load through the shared image loader, with a default book drawable
 * for the loading, empty and failed cases.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.view.NoScrollGridView;

import java.util.ArrayList;

public class RightListViewAdapter extends BaseAdapter {
	private Context							mContext;
	private ImageLoader						mImageLoader	= ImageLoader.getInstance();
	private DisplayImageOptions				options;										// 初始化图片选项
	/**
	 * Cover width over height, about 0.714, so a cover's height works out to its width times 1.4.
	 */
	private float							W_H				= 2.5f / 3.5f;				// 图书封面宽高
	private ArrayList<BookTypeBean>			mList;
	private ClassNodeGvAdapter.OnClassNodeClickListener	mListener;
	private DisplayMetrics					dMetrics;
	/**
	 * Set on each hot strip's HorizontalScrollView; it is public, so it can be read or replaced
	 * from outside the adapter.
	 */
	public OnTouchListener					onHotListTouchListener;

	public RightListViewAdapter(Context context, ArrayList<BookTypeBean> list, String classId,
								ClassNodeGvAdapter.OnClassNodeClickListener listener, OnTouchListener onLists) {
		this.mContext = context;
		this.mList = list;
		this.mListener = listener;
		this.onHotListTouchListener = onLists;
		options = new DisplayImageOptions.Builder()
																							.showImageOnLoading(R.drawable.book_default) // 设置图片下载期间显示的图片
																							.showImageForEmptyUri(R.drawable.book_default) // 设置图片Uri为空或是错误的时候显示的图片
																							.showImageOnFail(R.drawable.book_default) // 设置图片加载或解码过程中发生错误显示的图片
																							.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
																							.imageScaleType(ImageScaleType.EXACTLY)
																							.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
																							.considerExifParams(true)
																							.displayer(new SimpleBitmapDisplayer())
																							.build(); // 构建完成
		dMetrics = context.getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BookTypeBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookTypeBean classNode = getItem(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_right_lv_sub_class_ebook, null);
			holder.ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
			holder.iv_top_icon = (ImageView) view.findViewById(R.id.iv_top_icon);
			holder.tv_top_name = (TextView) view.findViewById(R.id.tv_top_name);
			holder.hsv_hot_books = (HorizontalScrollView) view.findViewById(R.id.hsv_hot_book);
			holder.ll_hot_books = (LinearLayout) view.findViewById(R.id.ll_hot_books);
			holder.divider_view = view.findViewById(R.id.divider_view);
			holder.grandson_gridview = (NoScrollGridView) view.findViewById(R.id.grandson_gridview);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		try {
			// The header is shown or hidden on every bind, because a recycled row may come from a
			// node of the other kind.
			if (classNode.getId().contains("group")) { // 分组节点不显示上半部分
				holder.ll_top.setVisibility(View.GONE);
			} else {
				holder.ll_top.setVisibility(View.VISIBLE);
				holder.tv_top_name.setText(classNode.getName());
			}
			// All three optional sections start hidden on each bind, and the branches below turn
			// on only what this node has, so nothing leaks in from a recycled row.
			holder.grandson_gridview.setVisibility(View.GONE);
			holder.hsv_hot_books.setVisibility(View.GONE);
			holder.divider_view.setVisibility(View.GONE);
			if (classNode.getHaveChild()) { // 有下级节点
				if (classNode.getChildList() != null && classNode.getChildList().size() > 0) {
					holder.grandson_gridview.setVisibility(View.VISIBLE);
					holder.hsv_hot_books.setVisibility(View.GONE);
					holder.divider_view.setVisibility(View.GONE);
					// 根据右侧总宽度计算显示列数和每个item的宽度
					int gridViewWidth = dMetrics.widthPixels - DensityUtil.dip2px(mContext, 80);
					int numColumns = gridViewWidth / DensityUtil.dip2px(mContext, 85);// gridview每个item规定宽度
					int horizontalSpacing = DensityUtil.dip2px(mContext, 14);
					int GRID_PADDING = DensityUtil.dip2px(mContext, 32);
					// Spacing is taken once per column and padding once: with gridViewWidth 800,
					// an item width of 255, spacing 42 and padding 96, numColumns is 3 and
					// columnWidth is (800 - 96 - 126) / 3 = 192.
					int columnWidth = (gridViewWidth - GRID_PADDING - horizontalSpacing * numColumns) / numColumns;
					holder.grandson_gridview.setColumnWidth(columnWidth);
					holder.grandson_gridview.setNumColumns(numColumns);
					holder.grandson_gridview.setGravity(Gravity.CENTER);
					holder.grandson_gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					// A new ClassNodeGvAdapter is built on every bind, so the grid follows this
					// node's child list even when the row view is recycled.
					holder.gvAdapter = new ClassNodeGvAdapter(mContext, classNode.getChildList());
					holder.gvAdapter.setOnClassNodeClickListener(mListener);
					holder.grandson_gridview.setAdapter(holder.gvAdapter);
				}
			}
			// This check runs after the child-grid branch, so a "hot" node with hot books ends up
			// with the grid hidden and the strip and divider shown.
			if ("hot".equals(classNode.getId())) { // 热点推荐
				if (classNode.getHotBookList() != null && classNode.getHotBookList().size() > 0) {
					holder.grandson_gridview.setVisibility(View.GONE);
					holder.hsv_hot_books.setVisibility(View.VISIBLE);
					holder.hsv_hot_books.setOnTouchListener(onHotListTouchListener);
					holder.divider_view.setVisibility(View.VISIBLE);
					// ll_hot_books is filled when this holder's strip does not already show this
					// hot book list. Otherwise the views already in the strip are kept.
					if (holder.hotBooksShown != classNode.getHotBookList()) { // 只加载一次图片
						LayoutInflater inflater = LayoutInflater.from(mContext);
						holder.ll_hot_books.removeAllViews();
						// Each cover is 86 units wide and, through W_H, 1.4 times as tall: 258 px
						// wide gives (int)(258 / 0.714) = 361 px.
						int imgWidth = DensityUtil.dip2px(mContext, 86);
						for (int i = 0; i < classNode.getHotBookList().size(); i++) {
							// Hot list entries are cast to EditBookBean; any other type throws,
							// the catch below ends the fill, and hotBooksShown stays unset.
							final EditBookBean hotBookBean = (EditBookBean) classNode.getHotBookList().get(i);
							LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.item_cover_info, null);
							ll.setPadding(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 0),
									DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 0));
							TextView tv_book_name = (TextView) ll.findViewById(R.id.tv_mode_name);
							tv_book_name.setVisibility(View.VISIBLE);
							tv_book_name.setText(hotBookBean.name);
							ImageView book_cover = (ImageView) ll.findViewById(R.id.iv_mode_image);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, (int) (imgWidth / W_H));
							book_cover.setLayoutParams(params);
							book_cover.setScaleType(ImageView.ScaleType.FIT_XY);
							book_cover.setPadding(1, 1, 6, 6);
							mImageLoader.displayImage(hotBookBean.pic, book_cover, options); // 从网络上加载图片
							ll.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The constructor's context must be an Activity for this cast
									// to hold. The book id is passed as text, and the trailing
									// arguments are fixed as false, -1 and false.
									OpenActivityUtils.openEbookDetail((Activity) mContext, hotBookBean.id + "",
											hotBookBean.name, false, -1, false);
								}
							});
							holder.ll_hot_books.addView(ll);
						}
						holder.ll_hot_books.setPadding(0, 0, DensityUtil.dip2px(mContext, 8), 0);
						holder.hotBooksShown = classNode.getHotBookList();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while binding is printed, and the row is returned as far as it had
			// been filled.
			e.printStackTrace();
		}
		return view;
	}

	public class ViewHolder {
		public LinearLayout ll_top;
		public ImageView   iv_top_icon;
		public TextView	   tv_top_name;
		public View		   divider_view;
		public NoScrollGridView grandson_gridview;

		public HorizontalScrollView hsv_hot_books;
		public LinearLayout ll_hot_books;

		public ClassNodeGvAdapter gvAdapter;
		public Object hotBooksShown;
	}

	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged for the list to
	 * redraw with the new rows.
	 */
	public void setList(ArrayList<BookTypeBean> newlist) {
		this.mList = newlist;
	}
}
