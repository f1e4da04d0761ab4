/*
 * Shows one image-text set passed in the intent under "text": a title bar, a grid of its
 * thumbnails and a download button. Tapping the button queues an ITask on the download task
 * manager. On the task's thread it fetches each item's thumbnail and full image, then the tab
 * icon, into a "text" folder under CameraActivity.IMG_PATH, records the local paths on the entity
 * and adds the entity to the list kept by SharedUtil. Progress and the end state reach the views
 * through runOnUiThread, and hideDownload restores the button after a cancel or failure. The
 * volatile downTask and stopDownload fields are shared between the UI thread and the task, so a
 * cancel or a newer task makes the running one return at its next check.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TextDetailActivity extends Activity {
	private ImageTextTabEntity bean;
	private GridView tablegrid;
	private ImageAdapter iAdapter;
	private Activity mContext;
	private FileDownloader downloader;
	private TextView tv_down;
	private ProgressBar download_item_pb;
	private View iv_cancer;
	private View tv_down_info;
	/**
	 * Most recently queued download task; a running task compares itself with this field and
	 * returns once a later tap has replaced it.
	 */
	private volatile ITask downTask;
	/**
	 * Written on the UI thread (set by the cancel view, cleared on each start) and read by the
	 * task, hence volatile.
	 */
	private volatile boolean stopDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_texture);
		mContext = this;
		downloader = FileDownloader.createFileDownloader(mContext);
		// The entity must be in the intent; its name, id, imagetexts and tabUrl are all read
		// without null checks.
		bean = (ImageTextTabEntity) getIntent().getSerializableExtra("text");
		View topView = findViewById(R.id.top_view);
		TextView topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(bean.name);
		ToolsUtil.exDo(this, topView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_down = (TextView) findViewById(R.id.tv_down);
		// When the id is already in the saved list, the button is greyed and gets no click
		// listener, so no download can start from it.
		if (TextDownloadActivity.checkExsit(bean.id,
				SharedUtil.getLocalTexts(mContext))) {
			tv_down.setText("已下载");
			tv_down.setBackgroundResource(R.drawable.bg_grey_stroke);
			tv_down.setTextColor(mContext.getResources().getColor(
					R.color.gray_light));
		} else {
			tv_down.setText("立即下载");
			tv_down.setBackgroundResource(R.drawable.alert_button_yes);
			tv_down.setTextColor(mContext.getResources()
					.getColor(R.color.white));
			tv_down.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before queueing so an earlier cancel does not stop the new task at
					// its first check. iv_cancer and the other views are assigned later in
					// onCreate, but a click can only arrive after onCreate returns.
					stopDownload = false;
					tv_down.setVisibility(View.GONE);
					iv_cancer.setVisibility(View.VISIBLE);
					download_item_pb.setVisibility(View.VISIBLE);
					tv_down_info.setVisibility(View.VISIBLE);
					// downTask is assigned inside the argument, so the new task is already current
					// when the manager runs it.
					TaskManagerFactory.createDownloadTaskManager().addTask(
							downTask = new ITask() {

								@Override
								public void execute() {
									String outPath = CameraActivity.IMG_PATH
											+ File.separator + "text";
									File fileDir = new File(outPath);
									// 保存文件夹不存在，创建该文件夹
									if (!fileDir.exists()) {
										fileDir.mkdirs();
									}
									for (int i = 0; i < bean.imagetexts.size(); i++) {
										// The cancel flag (or a newer task) is read at the start of
										// each item and once more before saving, so a file already
										// being fetched still finishes before the loop stops.
										if (stopDownload || downTask != this) {
											return;
										}
										// 图片的获取
										ImageTextEntity imagetext = bean.imagetexts
												.get(i);
										String smallImage = ToolsUtil
												.getFileName(imagetext.thumbnail);
										File smallFile = new File(outPath,
												smallImage);
										if (!smallFile.exists()
												|| smallFile.length() == 0) {
											downloader
													.deleteFile(imagetext.thumbnail);
										}
										try {
											boolean result = downloader
													.urlDownloadToFile(
															mContext,
															imagetext.thumbnail,
															smallFile
																	.getAbsolutePath());
											if (result) {
												// Each item counts as two steps. With 4 items, item
												// 0's thumbnail gives 1*100/8 = 12 (integer
												// division), its full image 25, and the last full
												// image 8*100/8 = 100. The bar only moves when
												// urlDownloadToFile returns true.
												final int progress = (i * 2 + 1) * 100
														/ (bean.imagetexts
																.size() * 2);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														download_item_pb
																.setProgress(progress);
													}
												});
											}
										} catch (IOException e) {
											// Any failure shows a toast, restores the button and
											// returns without saving the entity. IOException is
											// caught first, then RuntimeException shows its own
											// message, then any other exception.
											DialogUtil
													.showToast(mContext,
															"文件异常，下载暂停");
											hideDownload();
											return;
										} catch (RuntimeException e) {
											DialogUtil.showToast(mContext,
													e.getMessage());
											hideDownload();
											return;
										} catch (Exception e) {
											DialogUtil.showToast(mContext,
													"程序异常，下载停止");
											hideDownload();
											return;
										}
										// The path is stored even when urlDownloadToFile returned
										// false; false only skips the progress update.
										bean.imagetexts.get(i).smallFile = smallFile
												.getAbsolutePath();
										String imageName = ToolsUtil
												.getFileName(imagetext.url);
										File imageFile = new File(outPath,
												imageName);
										if (!imageFile.exists()
												|| imageFile.length() == 0) {
											downloader
													.deleteFile(imagetext.url);
										}
										try {
											boolean result = downloader
													.urlDownloadToFile(
															mContext,
															imagetext.url,
															imageFile
																	.getAbsolutePath());
											if (result) {
												final int progress = (i * 2 + 2) * 100
														/ (bean.imagetexts
																.size() * 2);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														download_item_pb
																.setProgress(progress);
													}
												});
											}
										} catch (IOException e) {
											DialogUtil
													.showToast(mContext,
															"文件异常，下载暂停");
											hideDownload();
											return;
										} catch (RuntimeException e) {
											DialogUtil.showToast(mContext,
													e.getMessage());
											hideDownload();
											return;
										} catch (Exception e) {
											e.printStackTrace();
											DialogUtil.showToast(mContext,
													"程序异常，下载停止");
											hideDownload();
											return;
										}
										bean.imagetexts.get(i).filePath = imageFile
												.getAbsolutePath();
									}
									// 图片的获取
									String iconImage = ToolsUtil
											.getFileName(bean.tabUrl);
									File iconFile = new File(outPath, iconImage);
									if (!iconFile.exists()
											|| iconFile.length() == 0) {
										downloader.deleteFile(bean.tabUrl);
									}
									try {
										boolean result = downloader
												.urlDownloadToFile(
														mContext,
														bean.tabUrl,
														iconFile.getAbsolutePath());
										if (result) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													download_item_pb
															.setProgress(100);
												}
											});
										}
									} catch (IOException e) {
										DialogUtil.showToast(mContext,
												"文件异常，下载暂停");
										hideDownload();
										return;
									} catch (RuntimeException e) {
										DialogUtil.showToast(mContext,
												e.getMessage());
										hideDownload();
										return;
									} catch (Exception e) {
										DialogUtil.showToast(mContext,
												"程序异常，下载停止");
										hideDownload();
										return;
									}
									// Checked again after the icon download so a cancel made
									// during it keeps the entity out of the saved list.
									if (stopDownload || downTask != this) {
										return;
									}
									bean.tabIcon = iconFile.getAbsolutePath();
									// The saved list is reloaded and checked by id, so two
									// finishing tasks cannot add the same entity twice.
									List<ImageTextTabEntity> local = SharedUtil
											.getLocalTexts(mContext);
									if (!TextDownloadActivity.checkExsit(
											bean.id, local)) {
										local.add(bean);
										SharedUtil.setLocalTexts(mContext,
												local);
									}
									// Final state matches the already-downloaded look from
									// onCreate, and the button is also disabled.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tv_down.setVisibility(View.VISIBLE);
											tv_down.setText("已下载");
											tv_down.setBackgroundResource(R.drawable.bg_grey_stroke);
											tv_down.setTextColor(mContext
													.getResources().getColor(
															R.color.gray_light));
											iv_cancer.setVisibility(View.GONE);
											download_item_pb
													.setVisibility(View.GONE);
											tv_down_info
													.setVisibility(View.GONE);
											tv_down.setEnabled(false);
										}
									});
								}

								@Override
								public void onTaskNumChanged(int size) {
								}
							});
				}

			});
		}
		iv_cancer = findViewById(R.id.iv_cancer);
		iv_cancer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sets the flag; the task sees it at its next check, while hideDownload
				// restores the button at once.
				stopDownload = true;
				hideDownload();
			}
		});
		download_item_pb = (ProgressBar) findViewById(R.id.download_item_pb);
		tv_down_info = findViewById(R.id.tv_down_info);

		tablegrid = (GridView) findViewById(R.id.tablegrid);
		tablegrid = (GridView) findViewById(R.id.tablegrid);
		// Example: a width of 1080 gives 1080/200 = 5 columns; if dip2px returns 60 for 20 and 30
		// for 10, itemWidth = (1080 - 60) / 5 - 30 = 174.
		int width = ToolsUtil.getScreenPixels(mContext)[0];
		int columnCount = width / 200;
		int itemWidth = (width - DensityUtil.dip2px(mContext, 20))
				/ columnCount - DensityUtil.dip2px(mContext, 10);
		tablegrid.setColumnWidth(itemWidth);
		// itemWidth is passed as the adapter's cell size and used for both width and height, so
		// cells are square.
		iAdapter = new ImageAdapter(mContext, itemWidth, bean.imagetexts);
		tablegrid.setAdapter(iAdapter);
	}

	/**
	 * Backs the grid with the entity's image list, one square ImageView per item, loading each
	 * thumbnail URL through Universal Image Loader's shared instance.
	 */
	private class ImageAdapter extends BaseAdapter {
		private final Context mContext;
		private int mItemHeight = 0;
		private List<ImageTextEntity> iList;
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		public ImageAdapter(Activity context, int colunmwidth,
				List<ImageTextEntity> temp) {
			mContext = context;
			// Holds the column width; getView uses it for both sides of the image.
			mItemHeight = colunmwidth;
			iList = temp;
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid instead of an exception.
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
			View rowView = convertView;
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its views are cached in a
			// ViewHolder set as the tag so reused rows skip findViewById.
			if (null == rowView) {
				holder = new ViewHolder();
				rowView = LayoutInflater.from(mContext).inflate(
						R.layout.item_image_choose, parent, false);
				holder.iv_cache = (ImageView) rowView
						.findViewById(R.id.iv_cache);
				RelativeLayout.LayoutParams rl_item_lp = new RelativeLayout.LayoutParams(
						mItemHeight, mItemHeight);
				holder.iv_cache.setLayoutParams(rl_item_lp);
				holder.iv_choose = (ImageView) rowView
						.findViewById(R.id.iv_choose);
				// The selection marker in the shared item layout is hidden because nothing is
				// chosen on this screen.
				holder.iv_choose.setVisibility(View.GONE);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			ImageTextEntity bean = iList.get(position);
			// Always loads the remote thumbnail URL, even after the files were downloaded locally.
			mImageLoader.displayImage(bean.thumbnail, holder.iv_cache);
			return rowView;
		}

		class ViewHolder {
			ImageView iv_cache;
			ImageView iv_choose;
		}
	}

	/**
	 * Posts to the UI thread so the task's thread can call it. It resets only the views; it leaves
	 * stopDownload and the progress value unchanged.
	 */
	private void hideDownload() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_down.setVisibility(View.VISIBLE);
				tv_down.setText("立即下载");
				tv_down.setBackgroundResource(R.drawable.alert_button_yes);
				tv_down.setTextColor(mContext.getResources().getColor(
						R.color.white));
				iv_cancer.setVisibility(View.GONE);
				download_item_pb.setVisibility(View.GONE);
				tv_down_info.setVisibility(View.GONE);
			}
		});
	}

}
