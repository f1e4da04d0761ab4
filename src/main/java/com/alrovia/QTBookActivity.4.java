package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyRecyclerView;
import java.util.ArrayList;
import java.util.HashMap;

public class QTBookActivity extends BasePermissionActivity implements ChangeListener {

	private LinearLayoutManager qtManager;
	private BookBean bookBean;
	private String productID;
	private AlivcWindow videoWindow;
	private MyRecyclerView rv_qt_list;
	private Dialog alert;
	private Activity mContext;
	private float[] screen;
	private long updatetime = 0;
	private int color_n = -13408615;
	private int color_y = -161403;

	// 视频的列表
	private class VideoAdapter extends BaseAdapter {
		private ArrayList<VideoBean> mList;
		private LayoutInflater mInflate;

		public VideoAdapter(LayoutInflater mInflate, ArrayList<VideoBean> list) {
			this.mList = list;
			this.mInflate = mInflate;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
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
			// A new row is inflated on every call and the holder is local, so nothing carries over
			// from a recycled view.
			convertView = mInflate.inflate(R.layout.vedio_item, parent, false);
			try {
				final VideoBean videoBean = mList.get(position);
				final VedioViewHolder holder = new VedioViewHolder();
				holder.tv_vedioname = (TextView) convertView.findViewById(R.id.tv_vedioname);

				// The row that isPlay reports as playing gets color_y and every other row gets
				// color_n. The notifyDataSetChanged calls after startVideoList rebind the rows so
				// this colour moves to the new video.
				if (videoWindow != null && videoWindow.isPlay(videoBean)) {
					holder.tv_vedioname.setTextColor(color_y);
				} else {
					holder.tv_vedioname.setTextColor(color_n);
				}

				// The margin span starts at 0 on the first line and 13dp on wrapped lines, so a
				// long name wraps in line with the text after the bullet.
				SpannableString mSpannableString = new SpannableString("•  " + videoBean.getName());
				mSpannableString.setSpan(
						new LeadingMarginSpan.Standard(0, DensityUtil.dip2px(mContext, 13)), 0,
						mSpannableString.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.tv_vedioname.setText(mSpannableString);

				holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				// This value is treated as milliseconds and rounded to whole minutes. For example,
				// 150000 gives 2.5, which shows as "3分钟", and 20000 gives 0.33, which shows as
				// "0分钟".
				long time = TimeUtil.getStringTimeToSecond(videoBean.getvTime());
				Double minu = time / 60000.0;
				holder.tv_video_time
						.setText((int) Math.round(minu) + "分钟");
				holder.tv_video_size = (TextView) convertView.findViewById(R.id.tv_video_size);
				holder.tv_video_size.setText(FileUtils.formetFileSize(videoBean.getvSize()));

				holder.tv_download_complete = convertView.findViewById(R.id.tv_download_complete);
				// 如果已经下载了 显示下载完成
				if (TextUtils.isEmpty(VideoDownload.getInstance(mContext).getDownloadVideo(mContext, videoBean.getId()))) {
					holder.tv_download_complete.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_download_complete.setVisibility(View.VISIBLE);
				}
				holder.ll_play = (LinearLayout) convertView.findViewById(R.id.ll_play);
				holder.ll_play.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						// A video whose download state is 2 skips both network prompts and plays
						// offline or on mobile data.
						try {
							if (!HttpUtil.checkNet(mContext) &&
									VideoDownload.getInstance(mContext).getDownloadState(mContext, videoBean) != 2) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"网络连接失败，请稍后重试!", "", "确定", null,
										new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												// The alert field holds the last dialog shown, so
												// this dismisses whichever dialog was opened most
												// recently.
												alert.dismiss();
											}
										});
								return;
							}
							if (!HttpUtil.isWifi(mContext) &&
									VideoDownload.getInstance(mContext).getDownloadState(mContext, videoBean) != 2) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"你正在使用非WiFi网络\n继续播放需消耗流量",
										"继续", "取消", new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												alert.dismiss();
												// 记录看过的视频
												SharedUtil.setVideoRecord(mContext, videoBean.getId(), productID, bookBean.getName(),
														bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), videoBean.getName());
												// 播放
												if (videoWindow == null) {
													initVideo();
												}
												// The window sits 48dp from the top and is 16:9 plus
												// 48dp high. For example, a screen[0] of 1080 gives
												// 1080*9/16 = 607 after integer division, plus 48dp.
												videoWindow.startVideoList(position, mList, 0,
														DensityUtil.dip2px(mContext, 48), (int) screen[0],
														(int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48),
														bookBean);
												notifyDataSetChanged();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View paramView) {
												alert.dismiss();
											}
										});
							} else {
								// 记录看过的视频
								SharedUtil.setVideoRecord(mContext, videoBean.getId(), productID, bookBean.getName(),
										bookBean.isBuy(), bookBean.getPackageType(), bookBean.getPrice(), bookBean.getPic(), videoBean.getName());
								if (videoWindow == null) {
									initVideo();
								}
								videoWindow.startVideoList(position, mList, 0,
										DensityUtil.dip2px(mContext, 48), (int) screen[0],
										(int) screen[0] * 9 / 16 + DensityUtil.dip2px(mContext, 48),
										bookBean);
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class VedioViewHolder {
			public TextView tv_vedioname;
			public TextView tv_video_size;
			public TextView tv_video_time;
			public LinearLayout ll_play;
			public View tv_download_complete;
		}
	}

	// 介绍书相关描述 业务
	private class QTAdapter extends RecyclerView.Adapter {

		/**
		 * Product kinds are passed to the show* helpers. Book downloads always use PRODUCT_BOOK.
		 */
		private final int PRODUCT_PDF = 0;
		private final int PRODUCT_BOOK = PRODUCT_PDF + 1;
		private final int PRODUCT_TK = PRODUCT_BOOK + 1;

		private final int COLOR_RED = Color.parseColor("#ff5f55");
		private final int COLOR_GEAY = Color.parseColor("#bababa");

		protected ImageLoader mImageLoader = ImageLoader.getInstance();
		private ArrayList<ChildEntity> mList;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;
		private DisplayImageOptions options3;
		private LayoutInflater inflate;

		private HashMap<String, Integer> videoMap;

		private final int width;

		private FileDownloader downloader;
		private TikuFileDownloader tikudownloader;
		private HashMap<String, OffLineTikuBean> tkMap;

		private TikuDownloadStateObserver mTikuDownloadStateObserver;
		private TikuDownloadProgressObserver mTikuDownloadProgressObserver;
		private TikuUpdateStateObserver mNewTikuUpdateStateObserver;
		private TikuUpdateProgressObserver mNewTikuUpdateProgressObserver;

		public QTAdapter(ArrayList<ChildEntity> mList) {
			this.mList = mList;
			inflate = LayoutInflater.from(mContext);
			videoMap = new HashMap<String, Integer>();
			width = ToolsUtil.getScreenPixels(mContext)[0];

			// options uses book_default and options2 uses zhentilink for the loading, empty and
			// failed states. options3 has no placeholder and decodes as RGB_565. All three skip
			// the memory cache and keep the disk cache.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.book_default)
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.zhentilink)
					.showImageForEmptyUri(R.drawable.zhentilink)
					.showImageOnFail(R.drawable.zhentilink).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			options3 = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			downloader = FileDownloader.createFileDownloader(mContext);
			tikudownloader = TikuFileDownloader.createFileDownloader(mContext);

			// Each new Handler() binds to the looper of the constructing thread, so onChange runs
			// there. The adapter must be built on a thread with a looper, normally the UI thread,
			// for refelshAllTiku to touch views.
			mTikuDownloadStateObserver = new TikuDownloadStateObserver(new Handler());
			// Passing true also delivers changes made to URIs below each path.
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_new_tikudown_state"),
					true, mTikuDownloadStateObserver);

			mTikuDownloadProgressObserver = new TikuDownloadProgressObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_new_tikudown_stateandprogress"),
					true, mTikuDownloadProgressObserver);

			mNewTikuUpdateStateObserver = new TikuUpdateStateObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_tiku_update_state"),
					true, mNewTikuUpdateStateObserver);

			mNewTikuUpdateProgressObserver = new TikuUpdateProgressObserver(new Handler());
			mContext.getContentResolver().registerContentObserver(
					MyContentProvider.getUri("sc_tiku_update_progress"),
					true, mNewTikuUpdateProgressObserver);

			// callback is a field initializer, so it is already set here even though it is
			// declared below. Java runs all field initializers before the constructor body.
			BookUtil.beginBookDownloadTask(mContext, callback, downloader);
		}

		private BookUtil.BookDownloadCallBack callback = new BookUtil.BookDownloadCallBack() {
			@Override
			public void onUpdate(final String productid, final float progress) {
				try {
					long nowtime = System.currentTimeMillis();
					// 限制刷新频率
					if ((nowtime - updatetime) < 200) {
						return;
					}
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								// A negative index means the product has no row in this list.
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								// Only visible rows are updated directly. Off-screen rows are left
								// alone.
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									showDownProgress(holder, progress, PRODUCT_BOOK);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The timestamp is stored only after the UI update is posted. If runOnUiThread
					// throws, the next progress call is not throttled.
					updatetime = nowtime;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(final String productid, String result) {
				try {
					Logger.e("下载异常", productid + ":" + result);
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									// A negative result means the task no longer exists, so the
									// row returns to the not-downloaded state. Otherwise the task
									// is kept and shown as paused.
									if (downloader.isTaskExsit(productid) < 0) {
										showUnDown(holder, PRODUCT_BOOK);
									} else {
										showPause(holder, PRODUCT_BOOK);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onComplete(final String productid) {
				try {
					Logger.e("下载完成", productid + ":");
					mContext.runOnUiThread(new Runnable() {
						@Override public void run() {
							try {
								final int itemid = getViewIndex(productid);
								if (itemid < 0) {
									return;
								}
								int first = qtManager.findFirstVisibleItemPosition();
								int last = qtManager.findLastVisibleItemPosition();
								if (first <= itemid && itemid <= last) {
									View v = qtManager.findViewByPosition(itemid);
									MyViewHolder holder = (MyViewHolder) rv_qt_list.getChildViewHolder(v);
									showComplete(holder, PRODUCT_BOOK);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFalse(String mss) {
				// Failures that carry only a message, with no product id, are surfaced as a toast
				// instead of updating a row.
				DialogUtil.showToast(mContext, mss);
			}
		};

		// 题库下载状态变化
		class TikuDownloadStateObserver extends ContentObserver {
			public TikuDownloadStateObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					refelshAllTiku(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 题库下载进度变化
		class TikuDownloadProgressObserver extends ContentObserver {
			public TikuDownloadProgressObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					long nowtime = System.currentTimeMillis();
					// Progress updates within 200 ms of the previous refresh are dropped.
					if ((nowtime - updatetime) < 200) {
						return;
					}
					updatetime = nowtime;
					refelshAllTiku(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 题库更新进度变化
		class TikuUpdateProgressObserver extends ContentObserver {
			public TikuUpdateProgressObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					long nowtime = System.currentTimeMillis();
					if ((nowtime - updatetime) < 200) {
						return;
					}
					updatetime = nowtime;
					refelshAllTiku(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 题库更新状态变化
		class TikuUpdateStateObserver extends ContentObserver {
			public TikuUpdateStateObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				try {
					refelshAllTiku(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			// Any type outside 1 to 12 falls back to item_null_info. The type is still passed to
			// the holder.
			View v = inflate.inflate(R.layout.item_null_info, parent, false);
			switch (type) {
			case 1:
				v = inflate.inflate(R.layout.layout_qt_head_info, parent, false);
				break;
			case 2:
				v = inflate.inflate(R.layout.layout_qt_title_info, parent, false);
				break;
			case 3:
				v = inflate.inflate(R.layout.layout_qt_description_info, parent,
						false);
				break;
			case 4:
				v = inflate.inflate(R.layout.item_tool_end, parent, false);
				break;
			case 5:
				// Types 5 and 6 share the same layout and are told apart only by the type passed
				// to MyViewHolder.
				v = inflate.inflate(R.layout.layout_qt_book_info, parent, false);
				break;
			case 6:
				v = inflate.inflate(R.layout.layout_qt_book_info, parent, false);
				break;
			case 7:
				v = inflate.inflate(R.layout.layout_qt_video_info, parent, false);
				break;
			case 8:
				v = inflate.inflate(R.layout.layout_qt_before_info, parent, false);
				break;
			case 9:
				v = inflate.inflate(R.layout.item_data_info, parent, false);
				break;
			case 10:
				v = inflate.inflate(R.layout.item_zhenti_info, parent, false);
				break;
			case 11:
				v = inflate.inflate(R.layout.item_qt_book_info, parent, false);
				break;
			case 12:
				v = inflate.inflate(R.layout.item_qt_video_new, parent, false);
				break;
			}
			return new MyViewHolder(v, type);
		}

	}

}
