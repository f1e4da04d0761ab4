package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.VideoBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.listener.ChangeListener;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.RoundProgressBar;
import java.util.ArrayList;

public class QTBookActivity extends BasePermissionActivity implements ChangeListener{

	private Activity mContext;
	private TextView tv_download_total;
	private TextView tv_download_progress;
	private BookBean bookBean;
	private Dialog alert;
	private class VedioDownloadAdapter extends RecyclerView.Adapter{

		private ArrayList<VideoBean> mList;			//列表数据
		private long totalSize;			//视频总大小，单位字节
		/**
		 * Despite the name, this holds milliseconds, as the conversions by 1000 below assume.
		 */
		private long totalSeconds;		//视频总时长，单位毫秒
		private long downloadSize;
		
		class MyViewHolder extends RecyclerView.ViewHolder{

			private View iv_video_down;
			private View iv_video_delete;
			private View fl_video_progress;
			private RoundProgressBar video_progress;
			private View tv_download_complete;
			private TextView tv_vedioname;
			private TextView tv_video_time;
			private TextView tv_video_size;

			private TextView tv_vediotypename;
			
			public MyViewHolder(View itemView, int viewType) {
				super(itemView);
				
				switch (viewType) {
				case 1:
					tv_vediotypename = (TextView) itemView.findViewById(R.id.tv_vediotypename);
					// The header row is shown without its compound drawables.
					tv_vediotypename.setCompoundDrawables(null, null, null, null);
					break;

				case 2:
					iv_video_down = itemView.findViewById(R.id.iv_video_down);
					iv_video_delete = itemView.findViewById(R.id.iv_video_delete);
					fl_video_progress = itemView.findViewById(R.id.fl_video_progress);
					video_progress = (RoundProgressBar) itemView.findViewById(R.id.video_progress);
					tv_vedioname = (TextView) itemView.findViewById(R.id.tv_vedioname);
					tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
					tv_video_size = (TextView) itemView.findViewById(R.id.tv_video_size);
					tv_download_complete = itemView.findViewById(R.id.tv_download_complete);
					break;

				// The placeholder row is full width with a fixed 80 dp height.
				case -1:
					try {
						itemView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 80.0F)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holdera, int index) {
			// Each holder only has the fields for its own view type, so each branch below touches
			// only those.
			final MyViewHolder holder = (MyViewHolder) holdera;
			final VideoBean bean = mList.get(index);
			int viewType = getItemViewType(index);
			
			switch (viewType) {
			case 1:		//章节
				try {
					holder.tv_vediotypename.setText(bean.getCourseName());
					holder.tv_vediotypename.setBackgroundResource(R.color.white);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case -1:	//占位视图
				break;
				
			case 2:		//单个视频
				try {
					holder.tv_vedioname.setText("•  " + bean.getName());
					// The duration is in milliseconds and is shown as rounded minutes. For
					// example, 150,000 ms gives 2.5, which shows as 3.
					holder.tv_video_time.setText((int) Math.round(TimeUtil.getStringTimeToSecond(bean.getvTime()) / (1000.0 * 60)) + "分钟");
					holder.tv_video_size.setText(FileUtils.formetFileSize(bean.getvSize()));
					
					// States 0, 1 and 2 set all four views. Any other value leaves whatever a
					// recycled holder last showed.
					switch (VideoDownload.getInstance(mContext).getDownloadState(mContext, bean)) {
					case 0://默认
						holder.tv_download_complete.setVisibility(View.INVISIBLE);
						holder.iv_video_down.setVisibility(View.VISIBLE);
						holder.iv_video_delete.setVisibility(View.INVISIBLE);
						holder.fl_video_progress.setVisibility(View.INVISIBLE);
						break;

					case 1://进行中
						holder.tv_download_complete.setVisibility(View.INVISIBLE);
						holder.iv_video_down.setVisibility(View.INVISIBLE);
						holder.iv_video_delete.setVisibility(View.INVISIBLE);
						holder.fl_video_progress.setVisibility(View.VISIBLE);
						holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
						break;

					case 2://已完成
						holder.tv_download_complete.setVisibility(View.VISIBLE);
						holder.iv_video_down.setVisibility(View.INVISIBLE);
						holder.iv_video_delete.setVisibility(View.VISIBLE);
						holder.fl_video_progress.setVisibility(View.INVISIBLE);
						break;
					}

					holder.iv_video_down.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!HttpUtil.checkNet(mContext)) {
								DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
								return;
							}
							
							// On a mobile network the download only starts from the dialog's
							// confirm button. The return stops it from also starting here.
							if (!HttpUtil.isWifi(mContext)) {//当前网络为非WIFI
								alert = DialogUtil.showAlert(mContext, "温馨提示", 
										"您正在使用移动网络，下载将消耗"+FileUtils.formetFileSize(bean.getvSize())+"流量，是否继续下载？", "仍要下载", "暂不下载", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										
										holder.tv_download_complete.setVisibility(View.INVISIBLE);
										holder.iv_video_down.setVisibility(View.INVISIBLE);
										holder.iv_video_delete.setVisibility(View.INVISIBLE);
										holder.fl_video_progress.setVisibility(View.VISIBLE);
										holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
										
										// The book id is set before each enqueue, both here and in
										// the bulk download.
										VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
										VideoDownload.getInstance(mContext).addVideoDownload(mContext, bean);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
								return;
							}
							
							holder.tv_download_complete.setVisibility(View.INVISIBLE);
							holder.iv_video_down.setVisibility(View.INVISIBLE);
							holder.iv_video_delete.setVisibility(View.INVISIBLE);
							holder.fl_video_progress.setVisibility(View.VISIBLE);
							holder.video_progress.setProgress(VideoDownload.getInstance(mContext).getDownloadPercent(mContext, bean));
							
							VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
							VideoDownload.getInstance(mContext).addVideoDownload(mContext, bean);

						}
					});
					
					holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Long press runs the delete button's listener even while that button
							// is invisible. Returning false reports the press as not consumed.
							holder.iv_video_delete.performClick();
							return false;
						}
					});

					holder.iv_video_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only one dialog opens at a time. alert is shared by every row and by
							// the bulk actions, so each listener dismisses whatever it last held.
							if (alert==null || !alert.isShowing()) {
								alert = DialogUtil.showAlert(mContext, "温馨提示", 
										"是否要删除当前视频缓存？", "是", "否", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										
										holder.tv_download_complete.setVisibility(View.INVISIBLE);
										holder.iv_video_down.setVisibility(View.VISIBLE);
										holder.iv_video_delete.setVisibility(View.INVISIBLE);
										holder.fl_video_progress.setVisibility(View.INVISIBLE);
										
										// The running download is paused before its files are
										// deleted, and the summary is then recomputed.
										VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, bean);
										VideoDownload.getInstance(mContext).deleteVideoDownload(mContext, bean);
										refleshDownloadInfo();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						}
					});

					// Tapping the progress ring pauses the download and shows the download button
					// again.
					holder.fl_video_progress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.tv_download_complete.setVisibility(View.INVISIBLE);
							holder.iv_video_down.setVisibility(View.VISIBLE);
							holder.iv_video_delete.setVisibility(View.INVISIBLE);
							holder.fl_video_progress.setVisibility(View.INVISIBLE);
							
							VideoDownload.getInstance(mContext).pauseVideoDownload(mContext, bean);
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
		@Override
		public int getItemCount() {
			// A null list is treated as empty, before setList has run.
			return mList == null ? 0 : mList.size();
		}

		@Override
	    public int getItemViewType(int position) {
			int result;
			// Row 0 is always the chapter header and the last row is always the placeholder. With
			// an empty source list, only these two rows exist.
			if (position == 0) {
				result = 1;
			} else if (position == mList.size() - 1) {
				result = -1;
			} else {
				result = 2;
			}
			
			return result;
	    }
		
		public void setList(VideoBean courseName , ArrayList<VideoBean> list) {
			try {
				totalSize = 0;
				totalSeconds = 0;
				for (VideoBean vede:list) {
					totalSize = totalSize + vede.getvSize();
					if (!TextUtils.isEmpty(vede.getvTime())) {
						totalSeconds = totalSeconds + TimeUtil.getStringTimeToSecond(vede.getvTime());
					}
				}
				// This copies the list, so the inserts below leave the caller's list unchanged.
				mList=new ArrayList<VideoBean>(list);
				// The header is inserted at index 0 and a placeholder is appended, so row i holds
				// list item i-1. getItemViewType depends on this layout.
				mList.add(0,courseName);		//首位插入填充章节，用于区分单个视频
				mList.add(new VideoBean());	//尾部添加占位填充
				notifyDataSetChanged();
				refleshDownloadInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns -1 when no row matches or when a null id throws.
		 */
		private int getViewIndex(String vedioId) {
			int result = -1;
			try {
				for (int i = 0; i < mList.size(); i++) {
					if (vedioId.equals(mList.get(i).getId())) {
						result = i;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * 刷新下载内容信息
		 */
		private void refleshDownloadInfo() {
			// This guard keeps the division by totalSize below from reaching zero. With no sizes
			// or durations, both summary lines keep their old text.
			if (totalSize <= 0 || totalSeconds <= 0) {return;}
			
			try {
				// Converts milliseconds to whole hours, rounded. For example, 5,400,000 ms is 1.5
				// h, which shows as 2.
				int htotal = (int) Math.round(totalSeconds / (1000.0 * 60 * 60));
				tv_download_total.setText("共" + htotal + "小时/" + FileUtils.formetFileSize(totalSize) + "  可用空间"
						+ FileUtils.formetFileSize(ToolsUtil.getSDFreeByte()));

				downloadSize = 0;
				for (VideoBean bean:mList) {
					// Rows with an empty id are skipped. length[0] is summed as bytes already
					// downloaded.
					if (!TextUtils.isEmpty(bean.getId())) {
						int[] length = FileDownloader.createFileDownloader(mContext).getDownloadLength(bean.getId());
						downloadSize = downloadSize + length[0];
					}
				}
				// Estimates downloaded hours from the byte ratio, rounded up. For example, 500 MB
				// of 1000 MB over 7,200,000 ms gives 3,600,000 ms, which is 1 hour.
				int hsize = (int) Math.ceil(downloadSize * totalSeconds / totalSize / (1000.0 * 60 * 60));
				tv_download_progress.setText("已下载" + hsize + "小时/" + FileUtils.formetFileSize(downloadSize));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 下载全部视频
		 */
		public void downLoadAllVideos() {
			if (!HttpUtil.checkNet(mContext)) {
				DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
				return;
			}
			
			if (!HttpUtil.isWifi(mContext)) {//当前网络为非WIFI
				alert = DialogUtil.showAlert(mContext, "温馨提示", 
						"您正在使用移动网络，下载将消耗"+FileUtils.formetFileSize(totalSize)+"流量，是否继续下载？", "仍要下载", "暂不下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();

						VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
						// The whole mList is passed, including the header and placeholder rows.
						VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
						notifyDataSetChanged();
						DialogUtil.showToast(mContext, "所有视频已加入缓存列表");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				return;
			}
			
			VideoDownload.getInstance(mContext).setDownloadBook(bookBean.getId());
			VideoDownload.getInstance(mContext).addVideoDownloadAll(mContext, mList);
			notifyDataSetChanged();
			DialogUtil.showToast(mContext, "所有视频已加入缓存列表");

		}
		
		/**
		 * 删除全部视频缓存
		 */
		public void deleteAllVideoDownload() {
			alert = DialogUtil.showAlert(mContext, "温馨提示", 
					"确认删除所有视频缓存？", "确认", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();

					// All downloads are stopped before the cached files for every listed row are
					// deleted.
					VideoDownload.getInstance(mContext).stopAllDownload();
					VideoDownload.getInstance(mContext).deleteAllVideoDownloadList(mContext, mList);
					notifyDataSetChanged();
					refleshDownloadInfo();
					DialogUtil.showToast(mContext, "所有视频缓存已清除");
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}

	}
}
