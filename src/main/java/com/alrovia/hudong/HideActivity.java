/*
 * Lists the current user's bought e-books and OffLineTikuBean entries whose saved hide state is 1,
 * and lets each one be shown again. onCreate builds the image options and the title bar. initView
 * then runs both sources through the two getHideProduct filters into one productlist of
 * MyProductBean rows, with type 1 for books and type 3 for OffLineTikuBean entries.
 * HideProductAdapter draws each row inside a horizontal scroll view that snaps a hide button open
 * or shut when the finger lifts. Pressing that button clears the item's hide state, and
 * AnimateDismissAdapter animates the row out before MyOnDismissCallback removes it from
 * productlist. Each change ends with a notifyChange on the same content URI so observers of that
 * URI can reload.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.adapter.OnDismissCallback;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HideActivity extends BasePermissionActivity{
	private ImageView topLeft;
	private TextView topRight;
	private TextView topTitle;
	private ListView hidelist_view;
	private Activity mContext;
	private HideProductAdapter productAdapter;
	private DownloadTikuHelper helper;
	/**
	 * The adapter holds this same list object, so removals made in MyOnDismissCallback show up in
	 * getView. Books are added first, then OffLineTikuBean entries.
	 */
	private ArrayList<MyProductBean> productlist;
	private DisplayMetrics dm;
	private AnimateDismissAdapter<String> animateDismissAdapter;
	/**
	 * The six option sets differ only in the placeholder drawable used while loading, for an empty
	 * URI and on failure. All of them skip the memory cache and cache on disk.
	 */
	private DisplayImageOptions options,options3,options4,options5,options6,options7;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * A scratch buffer for animateDismiss: each click handler adds one position and clears it
	 * right after the call.
	 */
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shark_list);
		mContext = this;
		
		// Must be read before initView, because the HideProductAdapter constructor takes its row
		// width from dm.widthPixels.
		dm = getResources().getDisplayMetrics();
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img_befault).showImageForEmptyUri(R.drawable.loading_img_befault).showImageOnFail(R.drawable.loading_img_befault).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options6 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_3d_0008).showImageForEmptyUri(R.drawable.bg_3d_0008).showImageOnFail(R.drawable.bg_3d_0008).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebookbg).showImageForEmptyUri(R.drawable.examplebookbg).showImageOnFail(R.drawable.examplebookbg).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();	
		options4 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebybg).showImageForEmptyUri(R.drawable.examplebybg).showImageOnFail(R.drawable.examplebybg).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();	
		options5 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage).showImageForEmptyUri(R.drawable.examplepackage).showImageOnFail(R.drawable.examplepackage).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();	
		options7 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default).showImageOnFail(R.drawable.book_default).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();	
		
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("隐藏产品");
		topLeft = (ImageView) topView.findViewById(R.id.iv_top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);		
		topRight = (TextView) topView.findViewById(R.id.tv_top_right);

		topRight.setText("全部显示");
		topRight.setTextSize(17);
		topRight.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets hide state through SharedUtil for the current friend id, then notifies
				// the shared URI before closing so other lists observing it can re-query.
				SharedUtil.setAllHideState(mContext, SharedUtil.getFriendId(mContext));
				mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_ebook_down"), null);
				finish();
			}
		});	
		initView();
	}

	private void initView() {
		hidelist_view = (ListView) findViewById(R.id.shakelist_view);
		helper = DownloadTikuHelper.getInstance(mContext);
		productlist = new ArrayList<MyProductBean>();
		
		// Book rows come from the local download table for the current user key; the filter keeps
		// only those that are hidden and bought.
		List<BookBean> result = getHideProduct(
				DBAdapter.createDBAdapter(mContext).queryAllDown(SharedUtil.getUserKey(mContext)));
		for (BookBean bookBean : result) {
			MyProductBean myProductBean = new MyProductBean();
			myProductBean.setType(1);
			myProductBean.setEbookbean(bookBean);
			productlist.add(myProductBean);
		}
		
		ArrayList<OffLineTikuBean> offlines = getHideProduct(helper.querryAllBeanByUser(SharedUtil.getTkUserId(mContext)));
		if (offlines != null) {
			for (OffLineTikuBean offLineTikuBean : offlines) {
				MyProductBean myProductBean = new MyProductBean();
				myProductBean.setType(3);
				myProductBean.setTikubean(offLineTikuBean);
				productlist.add(myProductBean);
			}
		}
		
		// With nothing hidden, only a toast is shown and no adapter is set, so the list stays
		// empty.
		if(productlist.size() == 0){
			DialogUtil.showToast(mContext, "暂无隐藏的软件产品");
		}else{			
			productAdapter = new HideProductAdapter(mContext, productlist);
			// The dismiss wrapper sits between the ListView and HideProductAdapter, and it needs
			// the list view reference to animate rows out.
			animateDismissAdapter = new AnimateDismissAdapter<String>(productAdapter, new MyOnDismissCallback());
			animateDismissAdapter.setListView(hidelist_view);
			hidelist_view.setAdapter(animateDismissAdapter);
		}
	}
	
	/**
	 * Keeps entries whose map value for their question id is 1 and whose isBuy string is "1". For
	 * a missing key, get returns null and unboxing it throws; the catch turns that into state 0,
	 * so unknown ids count as not hidden. Example: with map {A:1} and items A (bought) and B, only
	 * A is kept.
	 */
	private ArrayList<OffLineTikuBean> getHideProduct(ArrayList<OffLineTikuBean> list) {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, Integer> mapGroupHideState = SharedUtil.getHideStateOrderbyUser(
				mContext, SharedUtil.getFriendId(mContext), 1);
		ArrayList<OffLineTikuBean> hidelist = new ArrayList<OffLineTikuBean>();
		for (OffLineTikuBean offLineTikuBean : list) {
			int state = 0;
			try {
				state = mapGroupHideState.get(offLineTikuBean.getQuestionID());
			} catch (Exception e) {
				state = 0;
			}
			if (state == 1 && offLineTikuBean.getIsBuy().equals("1")) {
				hidelist.add(offLineTikuBean);
			}
		}
		return hidelist;
	}

	/**
	 * The same filter for books, keyed by book id and requiring isBuy() to be true. An absent id,
	 * or a null map, gives state 0, and the book is dropped.
	 */
	private List<BookBean> getHideProduct(List<BookBean> ebookList) {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, Integer> mapGroupHideState = SharedUtil.getHideStateOrderbyUser(
				mContext, SharedUtil.getFriendId(mContext), 3);
		List<BookBean> hidelist = new ArrayList<BookBean>();
		for (BookBean bookInfo : ebookList) {
			int state = 0;
			try {
				state = mapGroupHideState.get(bookInfo.getId());
			} catch (Exception e) {
				state = 0;
			}
			if (state == 1 && bookInfo.isBuy()) {
				hidelist.add(bookInfo);
			}
		}

		return hidelist;
	}	

	/**
	 * Per-row view references, stored in the row's tag so a recycled row can skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView bookFace;
		TextView title;
		ImageView iv_print;
		LinearLayout v_bookpic_vedio;
		ImageView iv_bookpic_vedio;
		HorizontalScrollView sview;
		RelativeLayout rl_main_info;
		TextView iv_group_choose;
	}
	
	public class HideProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Screen width in pixels. It sets the title width and is the reference edge for measuring
		 * how much of the hide button has scrolled into view.
		 */
		private int rootWidth;
		private ArrayList<MyProductBean> mlist;
		
		public HideProductAdapter(Activity context,ArrayList<MyProductBean> list) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			this.mlist = list;
			rootWidth = dm.widthPixels;
		}
		
		public void setList(ArrayList<MyProductBean> list) {
			this.mlist =list;
		}
		
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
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
			final ViewHolder holder;
			View v;
			if(convertView == null){
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.hideproduct_item, null);
				holder.title = (TextView) v.findViewById(R.id.hideproduct_item_title);
				ViewGroup.LayoutParams params = holder.title.getLayoutParams();
				// The title gets the screen width minus 128 dp. For example, a 1080 px screen at
				// density 3 gives 1080 - 384 = 696 px.
				params.width =  rootWidth -DensityUtil.dip2px(mContext, 128);
				holder.title.setLayoutParams(params);
				holder.title.setMaxWidth(params.width);
				holder.bookFace = (ImageView) v.findViewById(R.id.download_item_iv_book_face);
				holder.iv_print = (ImageView) v.findViewById(R.id.iv_print);
				holder.iv_bookpic_vedio = (ImageView) v.findViewById(R.id.iv_bookpic_vedio);
				// The video cover is 80% of 88 dp wide, at a 16:9 ratio. At density 3 that is 264
				// * 0.8 = 211.2, so 211 px wide, and 211.2 * 9 / 16 = 118.8, so 118 px high.
				float widthFloat = DensityUtil.dip2px(mContext, 88) * 0.8f;
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) widthFloat,(int) (widthFloat * 9 / 16));
				holder.iv_bookpic_vedio.setLayoutParams(params2);
				
				holder.v_bookpic_vedio = (LinearLayout) v.findViewById(R.id.v_bookpic_vedio);
				RelativeLayout.LayoutParams typeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				typeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				typeParams2.setMargins(0, (int)(DensityUtil.dip2px(mContext, 124) * 0.27f), 0, 0);
				holder.v_bookpic_vedio.setLayoutParams(typeParams2);
				holder.iv_group_choose = (TextView) v.findViewById(R.id.iv_book_delete);
				holder.rl_main_info = (RelativeLayout) v.findViewById(R.id.rl_main_info);
				// The inflated root is the HorizontalScrollView itself, so scrolling it
				// horizontally moves the hide button into or out of view.
				holder.sview = (HorizontalScrollView) v;
				v.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
				v = convertView;
			}
			
			final MyProductBean bean = mlist.get(position);
			if (bean == null) {
				return v;
			}
			
			if (bean.getType() == 1) {// ebook
				final BookBean ebookbean = bean.getEbookbean();
				// Clears any image left in iv_print by an earlier use of a recycled row.
				holder.iv_print.setImageResource(0);
				// 书名
				String bookNameStr = ebookbean.getName();
				int gradeID = 0;
				
				BookUtil.setBookNameWithType_v2(mContext, holder.title, bookNameStr, gradeID,ebookbean.getPackageType(), "");
				
				if (ebookbean.getPackageType() == 0) {// 图书
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					// A custom picture saved in SharedUtil for this id wins; the bean's own pic is
					// used only when that string is empty.
					String customPic = SharedUtil.getTkBigPic(mContext, ebookbean.getId());
					mImageLoader.displayImage(TextUtils.isEmpty(customPic)?ebookbean.getPic():customPic,
							holder.bookFace, options7);
				} else if (ToolsUtil.in(ebookbean.getPackageType(), new int[]{2,5})) {// 视频
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					holder.bookFace.setVisibility(View.VISIBLE);
					holder.bookFace.setImageResource(R.drawable.pic_vedio_bg);
					String customPic = SharedUtil.getTkBigPic(mContext, ebookbean.getId());
					mImageLoader.displayImage(TextUtils.isEmpty(customPic)?ebookbean.getPic():customPic, holder.iv_bookpic_vedio,
							options5);
				} else if (ToolsUtil.in(ebookbean.getPackageType(),new int[]{3,6})) {// 大礼包
					holder.v_bookpic_vedio.setVisibility(View.VISIBLE);
					holder.bookFace.setImageResource(R.drawable.pic_dalibao_bg);
					String customPic = SharedUtil.getTkBigPic(mContext, ebookbean.getId());
					mImageLoader.displayImage(TextUtils.isEmpty(customPic)?ebookbean.getPic():customPic, holder.iv_bookpic_vedio,
							options5);
				} else if (ToolsUtil.in(ebookbean.getPackageType(), new int[]{1,4})) {
					holder.v_bookpic_vedio.setVisibility(View.GONE);
					String customPic = SharedUtil.getTkBigPic(mContext, ebookbean.getId());
					mImageLoader.displayImage(TextUtils.isEmpty(customPic)?ebookbean.getPic():customPic,
							holder.bookFace, options7);
				}
				// A long press on the row acts as a press on the hide button. Returning false
				// leaves the long click unconsumed.
				holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						holder.iv_group_choose.performClick();
						return false;
					}
				});
				holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Scrolls the button back off screen and marks the row closed. After 200
						// ms it clears the book's hide state, animates this row out and notifies
						// observers. The position used is the one captured when this row was
						// bound.
						int[] location = new int[2];
						holder.iv_group_choose.getLocationOnScreen(location);  
						final int hideLocation = location[0];
						holder.sview.smoothScrollBy(hideLocation - rootWidth, 0);
						bean.setDeleteshow(false);
						holder.sview.postDelayed(new Runnable() {							
							@Override
							public void run() {
								SharedUtil.setHideState(mContext, SharedUtil.getFriendId(mContext),
										1, ebookbean.getId(),0);
								mSelectedPositions.add(position);
								// animateDismiss reads the buffer during the call, so the buffer
								// is emptied right afterwards for the next click.
								animateDismissAdapter.animateDismiss(mSelectedPositions);
								mSelectedPositions.clear();
								mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_ebook_down"), null);							
							}
						}, 200);					
					}
				});
			}else{
				final OffLineTikuBean tikubean = bean.getTikubean();
				holder.iv_print.setImageResource(0);		
				holder.title.setText(BookUtil.getUnifyBookName(tikubean.getQuestionName(), 0, 9));
				holder.v_bookpic_vedio.setVisibility(View.GONE);
				holder.bookFace.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(tikubean.getQuestionImage(),holder.bookFace, options);
				holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						holder.iv_group_choose.performClick();
						return false;
					}
				});
				holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int[] location = new int[2];
						holder.iv_group_choose.getLocationOnScreen(location);  
						final int hideLocation = location[0];
						holder.sview.smoothScrollBy(hideLocation - rootWidth, 0);
						bean.setDeleteshow(false);
						holder.sview.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The same flow as the book branch, but the hide state is keyed by
								// the entry's question id.
								SharedUtil.setHideState(mContext, SharedUtil.getFriendId(mContext),
										3, tikubean.getQuestionID(),0);
								mSelectedPositions.add(position);
								animateDismissAdapter.animateDismiss(mSelectedPositions);
								mSelectedPositions.clear();
								mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_ebook_down"), null);							
							}
						}, 200);					
					}
				});
				
			}
		
			// On rebinding, restores whether the button is open, using the flag that the touch and
			// click handlers keep on the bean.
			if (bean.isDeleteshow()) {
				int toDeleteWidth = holder.iv_group_choose.getWidth();
				holder.sview.scrollTo(toDeleteWidth, 0);
			} else {
				holder.sview.scrollTo(0, 0);
			}	
			v.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
							int[] location = new int[2];
							holder.iv_group_choose.getLocationOnScreen(location);  
							final int hideLocation = location[0];
							// This is the part of the button that is on screen. For example, with
							// rootWidth 1080 and a 200 px button whose left edge is at 1000,
							// joinLocation is 80. That is below 100, so the row scrolls by 1000 -
							// 1080 = -80 and the button closes.
							int joinLocation = rootWidth - hideLocation;
							ViewHolder tag = (ViewHolder) v.getTag();
							int toHideWidth = tag.iv_group_choose.getWidth();
							// snap the hide button shut if less than half of it is visible, otherwise open it fully
							if(joinLocation < toHideWidth/2){
								v.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy((hideLocation - rootWidth),0);
											bean.setDeleteshow(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							}else{
								// With the button's left edge at 950 instead, joinLocation is 130,
								// which is at least 100. The row scrolls by 950 - 1080 + 200 = 70,
								// which puts the edge at 880 and shows the full button.
								v.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy((hideLocation - rootWidth + holder.iv_group_choose.getWidth()),0);
											bean.setDeleteshow(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							}
							break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
					}
					// Returning false lets the HorizontalScrollView still handle the touch itself,
					// so dragging scrolls normally. The posted 20 ms snap runs after that
					// handling.
					return false;
				}
			});
				
			return v;
		}	
	}
	
	 /**
	  * AnimateDismissAdapter calls this once the dismiss animation ends. Removing positions in the
	  * reverse-sorted order given keeps the indexes still waiting valid: for [5, 2], index 5 goes
	  * first, so 2 still points at the same item.
	  */
	 private class MyOnDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
            	productlist.remove(position);
            	// productlist is the same object the adapter already holds, so the refresh is what
            	// makes the list view re-read its count.
            	productAdapter.setList(productlist);
            	productAdapter.notifyDataSetChanged();
            }
        }	      
    }
}
