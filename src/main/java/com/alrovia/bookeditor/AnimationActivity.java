/*
 * Shows animation categories from a server as pager tabs, each tab holding a grid of thumbnails
 * the user toggles by tapping; the top-right action returns the checked items of the visible tab
 * as the activity result. onCreate posts the category request through the shared Volley queue and,
 * on success, builds AnimatePagerAdapter over three reusable page views. The pager adapter
 * recycles those views by position modulo three, records in sort which position each view
 * currently shows, and caches each category's item list by category id, fetching missing lists
 * with searchList. A long press opens a popup that plays the item's GIF from a local file,
 * downloading it first on a task-manager thread when the file is absent or empty.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.ChameleonPagerTabStrip;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class AnimationActivity extends Activity {
	private Activity mContext;
	private MyProgressDialog pd;
	/**
	 * Pixel size of the screen; index 0 is used as the width when the popup is placed.
	 */
	private int[] screen;
	private ViewPager viewpager;
	private ChameleonPagerTabStrip pagertab;
	/**
	 * Stays null until the category request succeeds, which is why the insert action checks it
	 * first.
	 */
	private AnimatePagerAdapter animateAdapter;
	private FileDownloader downloader;
	/**
	 * The popup and the views below are created once and reused for every long press; gv_animate's
	 * tag holds the path of the GIF the popup should currently show.
	 */
	private PopupWindow myPopupwindow;
	private View morePopView;
	private GifImageView gv_animate;
	private View ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		screen = ToolsUtil.getScreenPixels(mContext);
		downloader = FileDownloader.createFileDownloader(mContext);

		View topView = findViewById(R.id.top_view);
		((TextView) topView.findViewById(R.id.top_title)).setText("动画");
		ToolsUtil.exDo(AnimationActivity.this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationActivity.this.finish();
			}
		});
		TextView top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setTextColor(mContext.getResources().getColor(
				R.color.green_txt));
		top_right.setText("插入");
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps before the categories have loaded are ignored.
				if (animateAdapter == null) {
					return;
				}
				// getChildAt maps the pager position back to whichever of the three recycled views
				// last displayed it.
				int index = viewpager.getCurrentItem();
				GridView tablegrid = (GridView) animateAdapter.getChildAt(index)
						.findViewById(R.id.tablegrid);
				List<AnimationEntity> checkList = ((AnimateAdapter) tablegrid
						.getAdapter()).getList();
				// Only items flagged isChoose in the current tab's list are collected, so
				// selections on other tabs are not returned.
				ArrayList<AnimationEntity> clist = new ArrayList<AnimationEntity>();
				for (int i = 0; i < checkList.size(); i++) {
					if (checkList.get(i).isChoose) {
						clist.add(checkList.get(i));
					}
				}
				// With nothing chosen, the activity stays open and sets no result.
				if (clist.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("dataList", clist);
					mContext.setResult(Activity.RESULT_OK, intent);
					mContext.finish();
				}
			}
		});
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		pagertab = (ChameleonPagerTabStrip) findViewById(R.id.pagertab);

		// Both the response and the error listener dismiss this dialog, so it closes whichever way
		// the request ends.
		pd = pd.show(mContext, "正在获取动画信息...", true, null);

		// The category request sends no form fields.
		Map<String, String> params = new HashMap<String, String>();
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Request.Method.POST,
						"http://www.eduportal.example/Topper/Ajax/AppMaterialManagement.ashx?action=CategoryAnimationModule",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								pd.dismiss();
								String json = NetUtil.JSONTokener(response);
								// A null or empty body after NetUtil.JSONTokener is reported with
								// the same toast as an empty parsed list.
								if (json != null && !json.equals("")) {
									List<AnimationTabEntity> list = ParserJson
											.getAnimation(json);
									if (list != null && list.size() > 0) {
										ArrayList<View> viewList = new ArrayList<View>();
										LayoutInflater li = (LayoutInflater) mContext
												.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										// Exactly three page views are inflated whatever the
										// number of categories; the adapter reuses them for every
										// tab.
										for (int i = 0; i < 3; i++) {
											View convertView = li.inflate(
													R.layout.item_animate_view,
													null);
											viewList.add(convertView);
										}
										animateAdapter = new AnimatePagerAdapter(
												viewList, list);
										viewpager.setAdapter(animateAdapter);
										// The tab strip is bound after the adapter is set, so it
										// can read titles from getPageTitle.
										pagertab.setViewPager(viewpager);
									} else {
										DialogUtil.showToast(mContext,
												"获取动画信息失败");
									}
								} else {
									DialogUtil.showToast(mContext, "获取动画信息失败");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								pd.dismiss();
								PostResquest.showError(mContext);
							}
						}));

	}

	/**
	 * Binds categories to the three shared page views, rebinding a view to a new category each
	 * time the pager instantiates a position.
	 */
	public class AnimatePagerAdapter extends PagerAdapter {

		private List<AnimationTabEntity> list;
		private int size;
		private DisplayImageOptions options;
		private int columnWidth;
		private ArrayList<View> viewList;
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		// 保存已经加载过的页面数据
		private Map<Integer, ArrayList<AnimationEntity>> map = new HashMap<Integer, ArrayList<AnimationEntity>>();
		/**
		 * Maps a view slot (position % 3) to the pager position that slot last showed.
		 */
		private Map<Integer, Integer> sort = new HashMap<Integer, Integer>();

		public class ViewHolder {
			public AnimationTabEntity tabBean;
			public AnimateAdapter adapter;
			public GridView tablegrid;
			public boolean isLoading;
		}

		public AnimatePagerAdapter(ArrayList<View> viewList,
				List<AnimationTabEntity> list) {
			super();

			this.viewList = viewList;
			this.list = list;

			// Fixed at construction, so the page count does not follow later changes to list.
			size = list.size();

			// Thumbnails are cached on disc but not in memory.
			options = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			int[] screen = ToolsUtil.getScreenPixels(mContext);
			int width = screen[0];
			// Integer division gives the column count; for a width of 1080, 1080 / 160 = 6
			// columns, and if dip2px gives 60 for 20 and 30 for 10, columnWidth = (1080 - 60) / 6
			// - 30 = 140.
			int numColumns = width / 160;
			columnWidth = (width - DensityUtil.dip2px(mContext, 20))
					/ numColumns - DensityUtil.dip2px(mContext, 10);
		}

		/**
		 * Searches sort for the slot showing index; returns null when no slot has recorded it.
		 */
		public View getChildAt(int index) {
			View view = null;
			for (Map.Entry<Integer, Integer> me : sort.entrySet()) {
				if (me.getValue() == index) {
					view = viewList.get(me.getKey());
					break;
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views are not removed here; instantiateItem detaches a reused view from its parent
		 * before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// For position 4 the slot is 4 % 3 = 1; if view 1 still shows position 1 it is
				// removed first, since a view can have only one parent.
				ViewParent vp = viewList.get(position % viewList.size())
						.getParent();
				if (vp != null) {
					container.removeView(viewList.get(position % viewList
							.size()));
					Logger.d("viewpager", "替换第" + (position + 1) + "个视图,位置"
							+ (position % viewList.size()));
				} else {
					Logger.d("viewpager", "新增第" + (position + 1) + "个视图,位置"
							+ (position % viewList.size()));
				}
				container
						.addView(viewList.get(position % viewList.size()));
				// Rebinds the slot to the category at this position before the pager shows it.
				setItemView(viewList.get(position % viewList.size()),
						list.get(position));
				// Records that slot 1 now shows position 4, so getChildAt(4) returns view 1.
				sort.put(position % viewList.size(), position);
				return viewList.get(position % viewList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void setItemView(View view, final AnimationTabEntity tabBean) {
			try {
				// A fresh holder per bind; the listeners capture it, so clicks act on this bind's
				// adapter and not on an earlier one.
				final ViewHolder holder = new ViewHolder();
				holder.tabBean = tabBean;
				holder.tablegrid = (GridView) view.findViewById(R.id.tablegrid);

				// 加载数据
				ArrayList<AnimationEntity> mlist = map.get(tabBean.Id);
				// With no cached list, an empty list goes into the grid and searchList fills it
				// later; its response reaches holder.adapter only because Volley delivers on the
				// main thread after this method has assigned it.
				if (mlist == null || mlist.size() == 0) {
					mlist = new ArrayList<AnimationEntity>();
					searchList(view, holder);
				}
				holder.tablegrid.setColumnWidth(columnWidth);
				holder.adapter = new AnimateAdapter(mContext, mlist,
						columnWidth, mImageLoader, options);
				holder.tablegrid.setAdapter(holder.adapter);
				holder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AnimationEntity bean = (AnimationEntity) holder.adapter
								.getItem(position);

						List<AnimationEntity> list = holder.adapter.getList();
						// The flag is flipped in place, and because the cached list in map is the
						// same object, the selection survives leaving and revisiting the tab.
						list.get(position).isChoose = !bean.isChoose;
						holder.adapter.setList(list);
						holder.adapter.notifyDataSetChanged();
					}
				});
				holder.tablegrid
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								AnimationEntity bean = (AnimationEntity) holder.adapter
										.getItem(position);
								showPopupwindow(view, bean);
								// Returning true consumes the long press, so it does not also
								// toggle the item.
								return true;
							}
						});
				view.postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showPopupwindow(View view, final AnimationEntity bean) {
			if (myPopupwindow == null) {
				LayoutInflater inflater = (LayoutInflater) AnimationActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				morePopView = inflater.inflate(
						R.layout.popupwindow_do_more7, null);
				myPopupwindow = new PopupWindow(morePopView,
						DensityUtil.dip2px(mContext, 160),
						DensityUtil.dip2px(mContext, 160));
				myPopupwindow.setFocusable(true);
			}
			// Views are looked up on every call because the popup view is shared across items.
			ll_loading = morePopView.findViewById(R.id.ll_loading);
			Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.update_loading_progressbar_anim);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
			ImageView iv_reflsh = (ImageView) morePopView
					.findViewById(R.id.iv_reflsh);
			iv_reflsh.setAnimation(rotateAnimation);

			gv_animate = (GifImageView) morePopView
					.findViewById(R.id.gv_animate);
			// Clears the previous item's image before the new one loads.
			gv_animate.setImageBitmap(null);
			String outPath = CameraActivity.IMG_PATH + File.separator
					+ "animate";
			File fileDir = new File(outPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// A .nomedia file keeps the media scanner from indexing the downloaded GIFs.
			File image = new File(outPath, "/.nomedia");
			if (!image.exists()) {
				try {
					image.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String gifImage = ToolsUtil.getFileName(bean.url);
			final File gifFile = new File(outPath, gifImage);
			// The tag records which file the popup should show; the download callback compares it
			// so a late finish for an earlier item does not replace the current one.
			gv_animate.setTag(gifFile.getAbsolutePath());
			// A zero-length file counts as missing and is downloaded again.
			if (gifFile.exists() && gifFile.length() != 0) {
				gv_animate.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				gv_animate.setVisibility(View.VISIBLE);
				gv_animate.setImageURI(Uri.parse("file://"
						+ gifFile.getAbsolutePath()));
			} else {
				ll_loading.setVisibility(View.VISIBLE);
				gv_animate.setVisibility(View.GONE);
				// 启动任务
				TaskManagerFactory.createImageTaskManager().addTask(
						new ITask() {
							@Override
							public void onTaskNumChanged(int taskNum) {
							}
							@Override
							public void execute() {
								// Any existing copy for this URL is deleted before downloading.
								downloader.deleteFile(bean.url);
								try {
									boolean result = downloader
											.urlDownloadToFile(mContext,
													bean.url,
													gifFile.getAbsolutePath());
									// A false result leaves the loading view showing and the popup
									// open.
									if (result) {
										AnimationActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (!gifFile.getAbsolutePath().equals(
																gv_animate.getTag())) {
															return;
														}
														ll_loading
																.setVisibility(View.GONE);
														gv_animate
																.setVisibility(View.VISIBLE);
														gv_animate
																.setImageURI(Uri
																		.parse("file://"
																				+ gifFile.getAbsolutePath()));
													}
												});

									}
								} catch (IOException e) {
									// Each failure path shows a toast and dismisses the popup on
									// the UI thread.
									DialogUtil.showToast(mContext, "文件异常，下载暂停");
									hidePopupwindow();
								} catch (RuntimeException e) {
									DialogUtil.showToast(mContext,
											e.getMessage());
									hidePopupwindow();
								} catch (Exception e) {
									DialogUtil.showToast(mContext, "程序异常，下载停止");
									hidePopupwindow();
								}
							}

							private void hidePopupwindow() {
								AnimationActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												myPopupwindow.dismiss();
											}
										});
							}
						});
			}
			// A background drawable is set so that touching outside the popup dismisses it.
			myPopupwindow.setBackgroundDrawable(new BitmapDrawable());
			myPopupwindow.setOutsideTouchable(true);
			int[] lp = new int[2];
			view.getLocationOnScreen(lp);
			int yoff;
			// If the item's top is within 160dp of the screen top, the popup is offset 10dp
			// downward; otherwise it is shifted up by columnWidth plus 10dp.
			if (lp[1] < DensityUtil.dip2px(mContext, 160)) {
				yoff = DensityUtil.dip2px(mContext, 10);
			} else {
				yoff = -columnWidth - DensityUtil.dip2px(mContext, 10);
			}
			int xoff;
			// When the item's left edge is closer than 160dp to the right edge, the popup moves
			// left by the shortfall; with a width of 1080, lp[0] = 900 and 160dp = 480, xoff = 180
			// - 480 = -300.
			if ((screen[0] - lp[0]) < DensityUtil.dip2px(mContext, 160)) {
				xoff = (screen[0] - lp[0])
						- DensityUtil.dip2px(mContext, 160);
			} else {
				xoff = 0;
			}
			myPopupwindow.showAsDropDown(view, xoff, yoff);
		}

		private void searchList(View view, final ViewHolder holder) {
			try {
				// Cancels any pending request tagged with this view's hash, so a recycled slot
				// cannot receive the list of the category it showed before.
				SCApplication.mQueue.cancelAll(view.hashCode());
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryId", "" + holder.tabBean.Id);
				PostResquest.LogURL(
						"接口",
						"http://www.eduportal.example/Topper/Ajax/AppMaterialManagement.ashx?action=Animation",
						params, "按分类查询动画");
				PostResquest pq = new PostResquest(
						params,
						Request.Method.POST,
						"http://www.eduportal.example/Topper/Ajax/AppMaterialManagement.ashx?action=Animation",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									String json = NetUtil
											.JSONTokener(response);
									ArrayList<AnimationEntity> templist = ParserJson
											.getAnimateList(json);
									// An empty or failed parse leaves the empty list and caches
									// nothing, so the next bind of this tab requests it again.
									if (templist != null && templist.size() > 0) {
										holder.adapter.setList(templist);
										holder.adapter.notifyDataSetChanged();
										map.put(holder.tabBean.Id, templist);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PostResquest.showError(mContext);
							}
						});
				pq.setTag(view.hashCode());
				SCApplication.mQueue.add(pq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Returns an empty title if the position cannot be read.
			String pageTitle = "";

			try {
				pageTitle = list.get(position).Name + "";
			} catch (Exception e) {
				e.printStackTrace();
			}

			return pageTitle;
		}
	}

	/**
	 * Fills a grid with square thumbnails whose side is the column width, marking chosen items
	 * with a check image.
	 */
	public class AnimateAdapter extends BaseAdapter {
		private final Context mContext;
		private List<AnimationEntity> iList;
		private ImageLoader mImageLoader;
		private DisplayImageOptions options;
		private int mItemHeight = 0;

		public AnimateAdapter(Activity context, ArrayList<AnimationEntity> temp,
				int columnWidth, ImageLoader imageloader,
				DisplayImageOptions option) {
			this.mContext = context;
			mItemHeight = columnWidth;
			iList = temp;
			mImageLoader = imageloader;
			options = option;
		}

		public List<AnimationEntity> getList() {
			return iList;
		}

		/**
		 * Only swaps the reference; callers must call notifyDataSetChanged to redraw.
		 */
		public void setList(List<AnimationEntity> templist) {
			iList = templist;
		}

		@Override
		public int getCount() {
			return iList == null ? 0 : iList.size();
		}

		@Override
		public Object getItem(int position) {
			return iList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_image_choose, parent, false);
				holder.iv_cache = (ImageView) convertView
						.findViewById(R.id.iv_cache);
				// Width and height are both mItemHeight, so the thumbnail is square.
				holder.iv_cache.setLayoutParams(new RelativeLayout.LayoutParams(
						mItemHeight, mItemHeight));
				holder.iv_choose = (ImageView) convertView
						.findViewById(R.id.iv_choose);
				// The check mark starts hidden and is shown only for chosen items on each bind.
				holder.iv_choose.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AnimationEntity bean = iList.get(position);

			// The thumbnail is loaded from smallUrl on every bind, including for recycled rows.
			mImageLoader.displayImage(bean.smallUrl, holder.iv_cache, options);

			if (bean.isChoose) {
				holder.iv_choose.setImageResource(R.drawable.item_choose_y);
				holder.iv_choose.setVisibility(View.VISIBLE);
			} else {
				holder.iv_choose.setImageResource(R.drawable.item_choose_n);
				holder.iv_choose.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iv_cache;
			ImageView iv_choose;
		}
	}
}
