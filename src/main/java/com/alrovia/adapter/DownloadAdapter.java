/*
 * Binds each entry of the fragment's book list to a swipeable row that shows a cover, a title, a
 * read or item count, and a status that can start, resume or pause a download or lead to payment.
 * getView reuses rows through a ViewHolder and works out the status from the bean, local files and
 * the database. It also wires click, long-press and touch listeners; the touch listener snaps each
 * row's horizontal scroll open or shut and records that in a per-position flag list. Downloads
 * started here report back through a Handler, while reflesh lets outside code push progress by
 * book id, using the id-to-position map that getView fills.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.DownloadFragment;
import com.alrovia.MainActivity;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.server.MyPushMessageReceiver;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {
	
	/**
	 * The fragment owns booksList, which is the adapter's only data source; every position used
	 * here indexes into it.
	 */
	private DownloadFragment mFragment;
	private boolean isUnZipBook = false;
	private Handler handler = new Handler();
	private ImageLoader mImageLoader = ImageLoader.getInstance();	
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	private Context mContext;
	private FileDownloader downloader;
	private LayoutInflater inflater;
	/**
	 * The five option sets differ only in the placeholder drawable shown while loading, for an
	 * empty URI and on failure; all cache in memory and on disc.
	 */
	private DisplayImageOptions options,options2,options3,options4,options5;// 图片加载参数
	/**
	 * Values of Message.what handled by the download Handler created in startDownload.
	 */
	public final static int STATE_DOWNLOADING = 0;
	public final static int STATE_DOWNLOAD_COMPLEATE = 1;
	public final static int STATE_DOWNLOAD_ERROR = 2;

	protected static final String TAG = "DownloadAdapter";

	/**
	 * Stored as the tag of the status text view info2 and read back by MyOnClickListener to decide
	 * what a tap does.
	 */
	private static final int ACTION_DOWNLOAD = 0;
	private static final int ACTION_CON_DOWNLOAD = 1;
	private static final int ACTION_BUY = 2;
	private static final int ACTION_PAUSE_DOWNLOAD = 3;

	/**
	 * Checkbox state per position in delete mode, supplied by the caller; a null entry leaves the
	 * reused checkbox as it was.
	 */
	private List<Boolean> list;
	
	/**
	 * Per-position swipe flag, true when the row's delete icon is scrolled into view. getView pads
	 * it with false, the touch handler sets entries, and the removal overload of
	 * notifyDataSetChanged shifts them.
	 */
	private ArrayList<Boolean> params = new ArrayList<Boolean>();
	
	private ListView listview;

	/**
	 * Last position each book id was bound to; filled in getView and read by reflesh to find the
	 * row to update.
	 */
	private Map<String, Integer> map = new HashMap<String,Integer>();

	private DisplayMetrics dm;

	/**
	 * Screen width in pixels, used for the title and info widths and as the right edge in the
	 * swipe test.
	 */
	private int width;

	private ItemClickListener ilistener;

	private DeleteClickListener dlistener;
	
	/**
	 * Caches one row's views; it is stored as the row's tag and read back by getView, the touch
	 * handler and reflesh.
	 */
	private class ViewHolder{
		boolean isshow;// 判断侧滑是否是打开或关闭状态
		HorizontalScrollView sview;// 可以水平滚动的view
		TextView title;//资料名称
		LinearLayout infoPan;//右侧信息显示栏
		TextView info2;//资料状态（立即购买，1%，继续下载，点击进入）
		TextView info3;//资料状态（已读多少页，资料数量）
		RelativeLayout progressPan;//进度条栏
		ProgressBar progress;//进度条
		ImageView hasNew;//是否有新版本
		ImageView hasFeedBack;//是否有反馈信息
		TextView iv_group_choose;//垃圾桶
		ImageView bookFace_bg;//封面背景
		ImageView bookFace;//封面
		TextView tvProgressInfo;//已下载多少%文本框
		CheckBox select;//多选框
		RelativeLayout rl_main_info;//主布局
		FrameLayout fl_book_info;//资料信息布局
	}

	/**
	 * The context is later cast to MainActivity for toasts, so it is expected to be one; an
	 * Activity is also needed here to read the display metrics.
	 */
	public DownloadAdapter(Activity context,DownloadFragment fragment,List<Boolean> list,ListView listview,ItemClickListener ilistener,DeleteClickListener dlistener){
		mContext = context;
		// 得到一个LayoutInflater实例
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloader = FileDownloader.createFileDownloader(context);
		mFragment = fragment;
		
		this.list = list;
		this.listview = listview;
		//获取屏幕宽度
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		this.ilistener = ilistener;
		this.dlistener = dlistener;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
		.showImageOnFail(R.drawable.book_default).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()).build();	
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_3d_0008).showImageForEmptyUri(R.drawable.bg_3d_0008)
		.showImageOnFail(R.drawable.bg_3d_0008).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()).build();	
		
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplebookbg).showImageForEmptyUri(R.drawable.examplebookbg)
		.showImageOnFail(R.drawable.examplebookbg).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()).build();	
		
		options4 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplebybg).showImageForEmptyUri(R.drawable.examplebybg)
		.showImageOnFail(R.drawable.examplebybg).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()).build();	
		
		options5 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.examplepackage).showImageForEmptyUri(R.drawable.examplepackage)
		.showImageOnFail(R.drawable.examplepackage).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()).build();	
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return mFragment.booksList == null ? 0 : mFragment.booksList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	/**
	 * Appends one closed swipe flag for a newly added row; the list argument is not read.
	 */
	public void notifyDataSetChanged(ArrayList<BookBean> booksList) {
		params.add(false);
		notifyDataSetChanged();
	}

	/**
	 * Called after the row at position has been removed. Walking from the last index down to
	 * position, each visible row i takes the swipe state that row i+1 had, then flag position is
	 * dropped. Example: with four books left and position 1, rows 3, 2 and 1 take flags 4, 3 and
	 * 2, then flag 1 is removed. Any exception, such as a child that is not on screen, is printed
	 * and skips both the removal and the refresh.
	 */
	public void notifyDataSetChanged(int position, ArrayList<BookBean> booksList, NoScrollListView listView) {
		try{
			for (int i=booksList.size()-1;i>=position;i--){
				if(params.get(i+1)){
					((ViewHolder)listView.getChildAt(i).getTag()).sview.scrollTo(DensityUtil.dip2px(mContext, 80), 0);
				}else{
					((ViewHolder)listView.getChildAt(i).getTag()).sview.scrollTo(0,0);
				}
			}
			params.remove(position);
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public Object getItem(int position) {
		return mFragment.booksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout root is a HorizontalScrollView; it is cast to one below and used for the
			// swipe.
			convertView = inflater.inflate(R.layout.download_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.download_item_title);//资料名称
			ViewGroup.LayoutParams pa = holder.title.getLayoutParams();
			//动态设置名称的宽度
			pa.width = width - DensityUtil.dip2px(mContext, 160);
			holder.title.setLayoutParams(pa);
			
			holder.info2 = (TextView) convertView.findViewById(R.id.download_item_info2);//资料状态（立即购买，1%，继续下载，点击进入）
			holder.info3 = (TextView) convertView.findViewById(R.id.download_item_info3);//资料状态（已读多少页）
			holder.infoPan = (LinearLayout) convertView.findViewById(R.id.down_item_info);//信息面板
			holder.progressPan = (RelativeLayout) convertView.findViewById(R.id.download_item_progress);//进度条面板
			holder.progress = (ProgressBar) convertView.findViewById(R.id.download_item_pb);//进度条
			holder.select = (CheckBox) convertView.findViewById(R.id.download_item_select);//选择框
			holder.bookFace = (ImageView) convertView.findViewById(R.id.download_item_iv_book_face);
			holder.bookFace_bg = (ImageView) convertView.findViewById(R.id.download_item_iv_book_face_bg);
			holder.tvProgressInfo = (TextView) convertView.findViewById(R.id.download_item_tv_progress);
			
			holder.hasNew = (ImageView) convertView.findViewById(R.id.download_item_hasnew);//是否有新版本
			holder.hasFeedBack = (ImageView) convertView.findViewById(R.id.download_item_haserrorfeedback);//是否有反馈信息
			//垃圾桶
			holder.iv_group_choose = (TextView) convertView.findViewById(R.id.iv_book_delete);
			//主布局（侧滑）
			holder.rl_main_info = (RelativeLayout) convertView.findViewById(R.id.rl_main_info);
			//资料信息布局（动态设置宽度）
			holder.fl_book_info = (FrameLayout) convertView.findViewById(R.id.fl_book_info);
			ViewGroup.LayoutParams pas = holder.fl_book_info.getLayoutParams();
			//动态设置资料信息布局的宽度
			pas.width = width - DensityUtil.dip2px(mContext, 160);
			holder.fl_book_info.setLayoutParams(pas);
			//外层水平滚动布局
			holder.sview = (HorizontalScrollView) convertView;
			//给每个item默认都设置为关闭状态
			while (params.size() <= position) {
				params.add(false);
			}
			
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The bean is fetched on every bind, and its id is mapped to this position for reflesh. A
		// later bind of the same id overwrites the old position.
		final BookBean bean = mFragment.booksList.get(position);
		//将bookid和列表位置放入集合中（方便其他地方调用）
		map.put(bean.getId(), position);
		
		
		//设置书名
		if (bean.getPackageType() == 1) {
			holder.title.setText(BookUtil.getUnifyQTBookName(bean.getName()));
		} else if (bean.getPackageType() == 0) {
			holder.title.setText(BookUtil.getUnifyEBookName(bean.getName()));
		} else if (bean.getPackageType() == 2) {
			holder.title.setText(BookUtil.getUnifySPBookName(bean.getName()));
		} else if (bean.getPackageType() == 9) {
			holder.title.setText(BookUtil.getTKName(bean.getName()));
		} else if (bean.getPackageType() == 3) {
			//学习包
			holder.title.setText(BookUtil.getPackageName(bean.getName()));
		}
		
		//判断是否浏览过，设置资料状态
		if ((bean.getPackageType() == 0) || (bean.getPackageType() == 9)) {
			// Types 0 and 9 show pages read, with zero or less shown as unread; every other type
			// shows its item count.
			if (bean.getRead() <= 0) {
				holder.info3.setText("未读");
			} else {
				holder.info3.setText("已读"+bean.getRead()+"页");
			}
		}else{
			holder.info3.setText("资料数量:"+bean.getPackageCount());
		}
		
		//删除模式下显示多选框
		if(bean.isDelmodel()){
			// Delete mode hides both status panels and shows only the checkbox.
			holder.progressPan.setVisibility(View.GONE);
			holder.infoPan.setVisibility(View.GONE);
			holder.select.setVisibility(View.VISIBLE);
			if(list.get(position) != null){
				holder.select.setChecked(list.get(position));
			}
			
		}else{
			// The new-version and feedback badges are only computed outside delete mode.
			holder.select.setVisibility(View.GONE);
			//设置是否有新版本
			DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
			//dbAdapter & bean.getId() & SharedUtil.getUserKey(mContext) 有值才去比较是否有新版本
			if((dbAdapter != null) & (bean.getId() != null) & (SharedUtil.getUserKey(mContext) != null)){
				// The non-short-circuit & evaluates all three operands. If any of them is null,
				// the hasNew badge keeps its previous visibility.
				if (dbAdapter.hasNewVersion(bean.getId(), SharedUtil.getUserKey(mContext))) {
					holder.hasNew.setVisibility(View.VISIBLE);
				} else {
					holder.hasNew.setVisibility(View.GONE);
				}
			}
			//设置是否有反馈信息
			if(MyPushMessageReceiver.errorList != null && MyPushMessageReceiver.errorList.size() > 0){
				// The badge shows if any entry in the pushed error list has this book's id, and
				// the loop stops at the first match. A null or empty list hides it.
				for(int i = 0;i<MyPushMessageReceiver.errorList.size();i++){
					if(MyPushMessageReceiver.errorList.get(i).getBookId().equals(bean.getId())){
						holder.hasFeedBack.setVisibility(View.VISIBLE);
						break;
					}else{
						holder.hasFeedBack.setVisibility(View.GONE);
					}
				}
			}else{
				holder.hasFeedBack.setVisibility(View.GONE);
			}
			
			//设置下载状态（立即购买，1%，继续下载，点击进入，继续下载）
			//设置资料状态
			if (bean.getPackageType() != 0) {
				// Only type 0 items go through the download status logic; other types show a blank
				// status and no progress bar.
				holder.infoPan.setVisibility(View.VISIBLE);
				holder.info2.setText("");
				holder.progressPan.setVisibility(View.GONE);
			} else {
				if (bean.isDownload()) {
					holder.infoPan.setVisibility(View.GONE);
					holder.progressPan.setVisibility(View.VISIBLE);
				} else {
					holder.infoPan.setVisibility(View.VISIBLE);
					holder.progressPan.setVisibility(View.GONE);
				}
				
				// 设置进度
				if (bean.getProgress() < 100 && bean.getProgress() != 0) {//进度不足100
					// A progress strictly between 0 and 100 means a partial download, so the
					// action is resume. Example: progress 37 shows 继续下载 in gray.
					holder.info2.setTextColor(Color.GRAY);
					holder.info2.setText("继续下载");
					holder.info2.setTag(ACTION_CON_DOWNLOAD);
				} else{
					// Progress 0, 100 or out of range falls here, and the status comes from the
					// files on disk and the purchase flag.
					holder.progressPan.setVisibility(View.GONE);
					holder.infoPan.setVisibility(View.VISIBLE);
					// A file name containing epub is judged by progress alone. Progress 0 means
					// resume; otherwise a bought book shows a blank status with progress saved as
					// 100, and an unbought one offers purchase.
					if(bean.getBook_file() !=null && bean.getBook_file().contains("epub")){//epub资料
						if (bean.getProgress() == 0){
							holder.info2.setTextColor(Color.GRAY);
							holder.info2.setText("继续下载");
							holder.info2.setTag(ACTION_CON_DOWNLOAD);
						}else if(bean.isBuy()){
							holder.info2.setText("");
							bean.setProgress(100);
							DBAdapter.createDBAdapter(mContext).updateDownP(bean.getId(),
									SharedUtil.getUserKey(mContext), 100);
						}else{
							holder.info2.setTextColor(Color.RED);
							holder.info2.setText("立即购买");
							holder.info2.setTag(ACTION_BUY);
						}
					}else{
						// For other files, an existing zip counts as downloaded: progress 100 goes
						// to the bean and the database. The status is then blank if bought, or a
						// purchase offer if not.
						if (DownloadUtil.getZipExist(mContext, bean)){
							holder.info2.setText("");
							bean.setProgress(100);
							DBAdapter.createDBAdapter(mContext).updateDownP(bean.getId(),
									SharedUtil.getUserKey(mContext), 100);
							if (bean.isBuy()){
								holder.info2.setText("");
								bean.setProgress(100);
								DBAdapter.createDBAdapter(mContext).updateDownP(bean.getId(),
										SharedUtil.getUserKey(mContext), 100);
							}else{
								holder.info2.setTextColor(Color.RED);
								holder.info2.setText("立即购买");
								holder.info2.setTag(ACTION_BUY);
							}
						}else{
							// Without a zip, a non-empty directory at the book path counts as
							// downloaded and takes the same bought-or-not split. A missing path, a
							// plain file or an empty directory leaves the status as resume.
							String path = DownloadUtil.getBookExist(mContext, bean);
							if (path != null) {
								File file = new File(path);
								if (file != null) {
									if (file.isDirectory()) {
										File[] childFile = file.listFiles();
										if (childFile.length != 0) {
											if (bean.isBuy()) {
												holder.info2.setText("");
												bean.setProgress(100);
												DBAdapter.createDBAdapter(mContext).updateDownP(bean.getId(),
														SharedUtil.getUserKey(mContext), 100);
											} else {
												holder.info2.setTextColor(Color.RED);
												holder.info2.setText("立即购买");
												holder.info2.setTag(ACTION_BUY);
											}
										}else{
											holder.info2.setTextColor(Color.GRAY);
											holder.info2.setText("继续下载");
											holder.info2.setTag(ACTION_CON_DOWNLOAD);
										}
									} else {
										holder.info2.setTextColor(Color.GRAY);
										holder.info2.setText("继续下载");
										holder.info2.setTag(ACTION_CON_DOWNLOAD);
									}
								} else {
									holder.info2.setTextColor(Color.GRAY);
									holder.info2.setText("继续下载");
									holder.info2.setTag(ACTION_CON_DOWNLOAD);
								}
							} else {
								holder.info2.setTextColor(Color.GRAY);
								holder.info2.setText("继续下载");
								holder.info2.setTag(ACTION_CON_DOWNLOAD);
							}
						}
					}
				}
			}
		}
		
		//复选框点击事件
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bean.setSelect(isChecked);
			}
		});
		
		// A new listener captures this bind's position, bean and holder, replacing the one from
		// any earlier bind of the reused row.
		holder.info2.setOnClickListener(new MyOnClickListener(position, bean, holder));
		//设置书籍封面
		String bgimg = "http://images.example/css/Images/bg_3d_0008.png";
		// Types 0 and 1 load the bean's background image into bookFace and its picture into
		// bookFace_bg, which is padded 15dp top and bottom; the two types differ only in their
		// placeholder options.
		if (bean.getPackageType() == 0) {
			holder.bookFace_bg.setVisibility(View.VISIBLE);
			//设置两个封面的padding值
			holder.bookFace.setPadding(0, 0, 0, 0);
			holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mContext, 15), 0, DensityUtil.dip2px(mContext, 15));
			//加载书籍背景图
			mImageLoader.displayImage(bean.getBgImg(), holder.bookFace ,options3 ,animateFirstListener);
			//加载书籍图片
			mImageLoader.displayImage(bean.getPic(), holder.bookFace_bg ,options ,animateFirstListener);
		} else if (bean.getPackageType() == 2) {
			// Type 2 puts the picture in bookFace, lifted by 40dp of bottom padding, over the
			// fixed background.
			holder.bookFace_bg.setVisibility(View.VISIBLE);
			holder.bookFace_bg.setPadding(0, 0, 0, 0);
			holder.bookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
			//加载书籍图片
			mImageLoader.displayImage(bean.getPic(), holder.bookFace ,options5 ,animateFirstListener);
			mImageLoader.displayImage(bgimg, holder.bookFace_bg ,options2 ,animateFirstListener);
		} else if(bean.getPackageType() == 3){
			// Type 3 hides the background when the bean's picture, lowercased, equals this
			// placeholder URL. The picture is loaded into bookFace either way.
			String url = "http://files.example/product/images/nopic.gif";
			if(url.equals(bean.getPic().toLowerCase())){
				holder.bookFace_bg.setVisibility(View.INVISIBLE);
				holder.bookFace.setPadding(0, 0, 0, 0);
			}else{
				holder.bookFace_bg.setVisibility(View.VISIBLE);
				holder.bookFace_bg.setPadding(0, 0, 0, 0);
				holder.bookFace.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
				mImageLoader.displayImage(bgimg, holder.bookFace_bg ,options2 ,animateFirstListener);
			}
			mImageLoader.displayImage(bean.getPic(), holder.bookFace ,options5 ,animateFirstListener);
		}else if (bean.getPackageType() == 1) {
			holder.bookFace_bg.setVisibility(View.VISIBLE);
			holder.bookFace.setPadding(0, 0, 0, 0);
			holder.bookFace_bg.setPadding(0, DensityUtil.dip2px(mContext, 15), 0, DensityUtil.dip2px(mContext, 15));
			mImageLoader.displayImage(bean.getBgImg(), holder.bookFace ,options4 ,animateFirstListener);
			mImageLoader.displayImage(bean.getPic(), holder.bookFace_bg ,options ,animateFirstListener);
		} 
		
		//item点击事件
		holder.rl_main_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ilistener.onClick(v, position, bean);
			}
		});
		//item长按事件
		holder.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press fires the delete icon's click. Returning true consumes the long
				// click.
				holder.iv_group_choose.performClick();
				return true;
			}
		});
		//删除图标点击事件
		holder.iv_group_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both a tap on the delete icon and a long press on the row end here, passing the
				// bound position and bean to the caller's listener.
				dlistener.onClick(v, position, bean);
			}
		});
		
		//手指抬起时根据删除图标的位置决定侧滑打开或关闭
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only finger-up is handled. Returning false lets the scroll view still handle
				// every event, this one included, so dragging scrolls as usual.
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					int[] location = new int[2];
					holder.iv_group_choose.getLocationOnScreen(location);
					// left is the delete icon's left edge on screen, so width - left is how many
					// pixels of the icon are showing.
					final int left = location[0];
					int w = ((ViewHolder)view.getTag()).iv_group_choose.getWidth()/2;
					// Less than half the icon showing closes the row; otherwise it opens fully.
					// Example: screen 1080, icon 200 wide, left 1000: 80 showing is under 100, so
					// scroll by -80. With left 900, 180 is showing, so scroll by 900 - 1080 + 200
					// = 20 to expose the whole icon.
					if((width - left) < w){
						// The 20ms delay makes the snap run after the scroll view has handled this
						// same up event.
						view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								try{
									holder.sview.smoothScrollBy(left - width, 0);
									// Records the closed state; a position past the end of params
									// throws, and the exception is only printed.
									params.set(position, false);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}, 20);
						
					}else{
						view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								try{
									holder.sview.smoothScrollBy(left - width + holder.iv_group_choose.getWidth() , 0);
									params.set(position, true);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}, 20);
					}
					break;
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Handles taps on the status text; the action comes from the tag that getView or reflesh last
	 * set on info2.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		BookBean bean;
		ViewHolder holder;
		int position;

		public MyOnClickListener(int position, BookBean bean, ViewHolder holder) {
			this.bean = bean;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.info2) {
				// The tag is unboxed to an int here, so it must hold one of the ACTION values.
				int action = (Integer) holder.info2.getTag();
				switch (action) {
				case ACTION_DOWNLOAD:
				case ACTION_CON_DOWNLOAD:
					// The low-space warning is only a toast, and the download goes ahead either
					// way. Free size is compared with 100, which the message gives as megabytes.
					if(!ToolsUtil.ExistSDCard() || (ToolsUtil.getSDFreeSize() <= 100)){
			             //SD卡不存在或容量不足100M时提醒用户
			             DialogUtil.showToast((MainActivity)mContext, "SD卡容量已经不足100M,请及时清理");
			         }
					DialogUtil.showToast((MainActivity)mContext, "正在准备下载!");
					// Setting the immediate flag is what makes startDownload actually queue the
					// download.
					bean.setDownloadImmediately(true);
					startDownload(bean, holder, position);
					// Reports the download through NetUtil.UserActive with fixed platform and
					// track type strings. A failure there is printed and does not affect the
					// download.
					try {
						String productPlat = "1";
						String productID = bean.getId();
						String trackType = "2";
						NetUtil.UserActive(productPlat, productID, trackType,
								mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ACTION_BUY:
					// Opens PayActivity with both the id and the whole bean as extras.
					Intent intent = new Intent(mFragment.getActivity(),
							PayActivity.class);
					intent.putExtra("bookid", bean.getId());
					intent.putExtra("bean", bean);
					mFragment.getActivity().startActivity(intent);
					break;
				case ACTION_PAUSE_DOWNLOAD: {
					pauseDownload(bean);
				}
					break;
				}
			}
		}
	}

	/**
	 * Does nothing if the bean is already downloading. Without the immediate flag, it only resets
	 * the row to the info panel and refreshes. With the flag, the download is queued with a
	 * Handler that receives progress, completion and errors, and the bean is then marked as
	 * downloading.
	 */
	private void startDownload(final BookBean bean, final ViewHolder holder, final int position) {
		if (!bean.isDownload()) {
			if (!bean.isDownloadImmediately()) {
		         holder.progressPan.setVisibility(View.GONE);
				 holder.infoPan.setVisibility(View.VISIBLE);
	        	 notifyDataSetChanged();
			}else{
		         // The Handler binds to the calling thread's looper, so its messages are handled
		         // on that thread.
		         DownloadUtil.addDownload(mContext, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case STATE_DOWNLOADING:
							int progress = (Integer) msg.obj;
							// The row is found by its offset from the first visible position; for
							// example, position 7 with first visible 4 is child 3. Rows off screen
							// are skipped, and their bean progress is not updated either.
							int visiblePosition = listview.getFirstVisiblePosition();
							if (position - visiblePosition >= 0 && listview.getChildAt(position - visiblePosition) != null) {
								//获取listview中position对应的孩子
								View view = listview.getChildAt(position - visiblePosition);
								//获取listview的第position个孩子的组件
								LinearLayout infoPan = (LinearLayout) view.findViewById(R.id.down_item_info);
								RelativeLayout progressPan = (RelativeLayout) view.findViewById(R.id.download_item_progress);
								ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_item_pb);
								TextView tvProgressInfo = (TextView) view.findViewById(R.id.download_item_tv_progress);
								if (bean.isDownload()) {
									infoPan.setVisibility(View.GONE);
									progressPan.setVisibility(View.VISIBLE);
								} else {
									infoPan.setVisibility(View.VISIBLE);
									progressPan.setVisibility(View.GONE);
								}
								//设置进度条的进度和进度文本值
								progressBar.setProgress(progress);
								tvProgressInfo.setText("已下载" + progress + "%");
								//为了避免进度出现0的情况，若progress小于1，直接设置为1
								if (progress < 1) {
									bean.setProgress(1);
								} else {
									bean.setProgress(progress);
								}
							}
							break;
						case STATE_DOWNLOAD_COMPLEATE://下载完成
							Logger.i(TAG, "download compleate");
							//隐藏进度面板
							holder.progressPan.setVisibility(View.GONE);
							//显示资料信息面板
							holder.infoPan.setVisibility(View.VISIBLE);
							// Completion uses the holder captured at start, marks the bean done
							// with progress 100, and records finished state 1 in the database.
							bean.setProgress(100);
							bean.setDownload(false);
							notifyDataSetChanged();
							DBAdapter.createDBAdapter(mContext)
									.updateDownD(bean.getId(),SharedUtil.getUserKey(mContext), 1);
							//获取资料路径
							if(bean.getBook_file().contains("zip")){
								// Zip and epub files both resolve their book path through
								// DownloadUtil; other file names skip this step.
								DownloadUtil.getBookPath(mContext, bean);
							}else if (bean.getBook_file().contains("epub")) {
								DownloadUtil.getBookPath(mContext, bean);
							}
					        // After 3 seconds, the download is checked and the book is opened with
					        // the bean's purchase flag.
					        Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									//检查是否下载完成
									BookUtil.checkDownloadComplete(mContext, bean);
									//打开资料
									BookUtil.openBook(mFragment.getActivity(),bean,bean.isBuy());
								}
							}, 3000);
							break;
						case STATE_DOWNLOAD_ERROR:
							// Clearing both flags lets the next startDownload call pass its guard
							// and queue the download again.
							DialogUtil.showToast((Activity)mContext, bean.getName()+"下载失败!");
							//设置下载状态为false
							bean.setDownload(false);
							//下载状态置为false为下载操作作准备
							bean.setDownloadImmediately(false);
							//刷新数据
							notifyDataSetChanged();
							break;
						}
					}
		         }, bean,this, true);
		         // From here on, startDownload returns at once for this bean until completion, an
		         // error or a pause clears the flag.
		         bean.setDownload(true);
			}
		}
	}

	/**
	 * The database state 0 write and the downloader pause, keyed by the book file, run on a new
	 * thread. The bean flag and the list refresh happen at once on the caller's thread.
	 */
	public void pauseDownload(final BookBean bean) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBAdapter.createDBAdapter(mContext).updateDownD(bean.getId(),
						SharedUtil.getUserKey(mContext), 0);
				downloader.pause(bean.getBook_file());
			}
		}).start();
		bean.setDownload(false);
		notifyDataSetChanged();
	}

	/**
	 * Callbacks receive the clicked view, the position at bind time and the bean.
	 */
	public interface ItemClickListener{
		public void onClick(View v, int position, BookBean bean);
	}
	
	public interface DeleteClickListener{
		public void onClick(View v, int position, BookBean bean);
	}

	/**
	 * Stops the ImageLoader singleton, so it affects image loading everywhere that instance is
	 * used.
	 */
	public void clean() {
		if(mImageLoader != null) mImageLoader.stop();
	}

	/**
	 * 根据bookid刷新对应列表项的下载状态
	 * 
	 * @param boodid
	 *            bookid
	 * @param state
	 *            0 表示开始下载
	 *            1 表示更新下载进度
	 *            2 表示下载结束
	 * @param progress
	 *            表示下载进度
	 * @param isbuy
	 *            表示是否已经购买
	 */
	public void reflesh(final String boodid,final int state,final int progress,final boolean isbuy) {
		// Posting to the ListView runs the update on the UI thread, so this may be called from any
		// thread. Books never bound in getView and rows scrolled off screen are ignored, and
		// exceptions are printed.
		listview.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (map.get(boodid) != null) {
						int position = map.get(boodid);
						View view = listview.getChildAt(position - listview.getFirstVisiblePosition());
						if (view != null) {
							ViewHolder holder = (ViewHolder)view.getTag();
							if(holder != null){
								
								if (state == 0) {// 下载中
									((ViewHolder)view.getTag()).progressPan
										.setVisibility(View.VISIBLE);
									((ViewHolder)view.getTag()).infoPan
										.setVisibility(View.GONE);
									// 置为正在下载中
									mFragment.booksList.get(position).setDownload(true);
								} else if (state == 2) {// 下载结束
									((ViewHolder)view.getTag()).progressPan
										.setVisibility(View.GONE);
									((ViewHolder)view.getTag()).infoPan
										.setVisibility(View.VISIBLE);
									// On finish, the bean gets progress 100 and the info panel
									// returns, with a blank status if bought or a purchase offer
									// if not.
									mFragment.booksList.get(position).setDownload(false);
									mFragment.booksList.get(position).setProgress(100);
									
									// 表示已购买
									if (isbuy) {
										((ViewHolder)view
												.getTag()).info2.setText("");
									} else {
										((ViewHolder)view
												.getTag()).info2
												.setTextColor(Color.RED);
										((ViewHolder)view
												.getTag()).info2
												.setText("立即购买");
										((ViewHolder)view
												.getTag()).info2
												.setTag(ACTION_BUY);
									}
								} else if (state == 1) {// 更新下载进度
									((ViewHolder)view.getTag()).progressPan
										.setVisibility(View.VISIBLE);
									((ViewHolder)view.getTag()).infoPan
										.setVisibility(View.GONE);
									((ViewHolder)view.getTag()).progress
										.setProgress(progress);
									((ViewHolder)view.getTag()).tvProgressInfo
										.setText("已下载" + progress + "%");
									((ViewHolder)view.getTag()).info2
										.setTag(ACTION_PAUSE_DOWNLOAD);
									// Progress updates retag info2 as pause, so tapping the status
									// now pauses the download. The bean mirrors the shown progress
									// and is marked as downloading, so a rebind keeps the progress
									// panel while progress is between 1 and 99.
									mFragment.booksList.get(position).setDownload(true);
									mFragment.booksList.get(position).setProgress(progress);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Public entry for starting a download from outside. It repeats the tap path of
	 * MyOnClickListener but reads the holder from the ListView child at index position as given,
	 * so that child must exist.
	 */
	public void startDownLoad(final BookBean bean, final int position) {

		ViewHolder holder = (ViewHolder) listview.getChildAt(position).getTag();
		
		if(!ToolsUtil.ExistSDCard() || (ToolsUtil.getSDFreeSize() <= 100)){
            //SD卡不存在或容量不足100M时提醒用户
            DialogUtil.showToast((MainActivity)mContext, "SD卡容量已经不足100M,请及时清理");
        }
		DialogUtil.showToast((MainActivity)mContext, "正在准备下载!");
		bean.setDownloadImmediately(true);
		startDownload(bean, holder, position);
		try {
			String productPlat = "1";
			String productID = bean.getId();
			String trackType = "2";
			NetUtil.UserActive(productPlat, productID, trackType,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
