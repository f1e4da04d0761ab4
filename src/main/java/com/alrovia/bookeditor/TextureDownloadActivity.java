/*
 * Shows the texture sets available for download, with the local default set pinned first, and lets
 * the user download, delete and reorder them. The list comes from a POST request and is merged
 * with the downloaded sets saved through SharedUtil. A ContentObserver on the
 * "sc_download_texture" URI reads TextureDownloader.progressMap whenever it fires, updates each
 * entity's progress flags and refreshes rows. The adapter puts a header at position 0, so a list
 * index is always the adapter position minus one. Sort mode, toggled from the header, pauses
 * observer refreshes, allows dragging downloaded sets, and saves their order when switched off.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.TextureDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextureItemTouchCallback;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 下载贴图
 */
public class TextureDownloadActivity extends BasePermissionActivity {

	/**
	 * Marks the local default set; rows with this id open locally copied textures, cannot be
	 * dragged or deleted, and checkExsit reports it as always present.
	 */
	private final int DEFAULT_ITEM_ID = 0;

	private Activity mContext;

	private MyProgressDialog pd;
	private RecyclerView rv_list;
	private TextureAdapter textureAdapter;
	private ItemTouchHelper itemTouchHelper;
	private TextureItemDivider divider;
	private LinearLayoutManager layoutManager;
	private Vibrator vib;

	private Handler mHandler;
	private DownloadObserver downloadObserver;
	private TextureDownloader downloader = TextureDownloader.getInstance();

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_texture);
		mContext = this;
		// Bound to the main looper, so DownloadObserver.onChange runs on the UI thread and may
		// touch views directly.
		mHandler = new Handler(getMainLooper());
		pd = new MyProgressDialog(mContext);
		vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		View top = findViewById(R.id.top_view);
		View iv_top_left = top.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_title = (TextView) top.findViewById(R.id.top_title);
		top_title.setText("贴图管理");
		View bottomView = top.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);

		rv_list = (RecyclerView) findViewById(R.id.rv_list);
		((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
		textureAdapter = new TextureAdapter();
		rv_list.setAdapter(textureAdapter);
		divider = new TextureItemDivider(mContext, textureAdapter);
		layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		rv_list.setLayoutManager(layoutManager);
		rv_list.addItemDecoration(divider);
		ItemTouchHelper.Callback callback = new TextureItemTouchCallback();
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(rv_list);

		// Placeholder list holding only the default set, so the screen is not empty while
		// requestData runs; a successful response replaces it.
		TextureTabEntity entity0 = new TextureTabEntity();
		entity0.id = DEFAULT_ITEM_ID;
		entity0.name = "默认";
		entity0.tabIcon = CameraActivity.IMG_PATH + File.separator + "texture" + File.separator + "default_texture_ic.png";
		entity0.num = 18; //默认贴图
		List<TextureTabEntity> list_tab = new ArrayList<>();
		list_tab.add(entity0);
		textureAdapter.setList(list_tab);
		textureAdapter.notifyDataSetChanged();

		requestData();

		downloadObserver = new DownloadObserver(mHandler);
		// The second argument is true, so changes reported on URIs below this one also reach
		// onChange.
		mContext.getContentResolver()
				.registerContentObserver(MyContentProvider.getUri("sc_download_texture"), true, downloadObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadObserver != null) {
			// Unregistered here so the resolver stops delivering changes to an observer that
			// touches this destroyed activity's adapter.
			mContext.getContentResolver().unregisterContentObserver(downloadObserver);
			downloadObserver = null;
		}
	}

	private void requestData() {
		// show returns the dialog that is stored back in pd; both the success and error callbacks
		// dismiss it.
		pd = pd.show(mContext, "正在获取贴图信息...", true, null);
		HashMap<String, String> map = new HashMap<>();
		SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.DownloadMapMaterial, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				pd.dismiss();
				String json = NetUtil.JSONTokener(result);
				// An empty or null body and, below, an empty parsed list are both reported as
				// failure, and the placeholder list stays on screen.
				if (null == json || json.equals("")) {
					DialogUtil.showToast(mContext, "获取贴图信息失败");
				} else {
					List<TextureTabEntity> list_tab = ParserJson.getNetTextures(json);
					if (null == list_tab || list_tab.size() <= 0) {
						DialogUtil.showToast(mContext, "获取贴图信息失败");
					} else {
						// Compare puts the saved downloaded sets first in their saved order, then
						// the rest of the server list; e.g. server [A,B,C] and saved [C,A] give
						// [C,A,B], and inserting the default makes [default,C,A,B].
						list_tab = Compare(list_tab, SharedUtil.getLocalTextures(mContext));
						//默认贴图
						TextureTabEntity entity0 = new TextureTabEntity();
						entity0.id = DEFAULT_ITEM_ID;
						entity0.name = "默认";
						entity0.tabIcon = CameraActivity.IMG_PATH + File.separator + "texture" + File.separator + "default_texture_ic.png";
						entity0.num = 18;
						// Flagged as downloaded so SortList keeps it in the downloaded block at
						// the top.
						entity0.isDown = true;
						list_tab.add(0, entity0);
						textureAdapter.setList(list_tab);
						textureAdapter.notifyDataSetChanged();
					}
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


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 58 is the request code bindItem uses to open TextureDetailActivity; on return every
			// row is rebound.
			case 58:
				try {
					if (null != textureAdapter) {
						textureAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	class DownloadObserver extends ContentObserver {
		DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.i("DownloadObserver", "onChange");
			try {
				List<TextureTabEntity> list = textureAdapter.getList();
				if (null == list || list.size() <= 0) {
					return;
				}
				boolean notify = false;
				for (int i = 0; i < list.size(); i++) {
					TextureTabEntity entity = list.get(i);
					// An id present in the map is downloading or finished; a value of 100 means
					// finished.
					int index = TextureDownloader.progressMap.indexOfKey(entity.id);
					if (index >= 0) {
						//downloading
						if (TextureDownloader.progressMap.get(entity.id) == 100) {
							// The isDown check lets each completed download trigger the re-sort
							// only once, even though the observer keeps seeing 100 for it.
							if (entity.isDown == false) {
								Logger.i("DownloadObserver", "下载完成 : " + entity.name);
								entity.isDown = true;
								entity.isDownloading = false;
								entity.progress = 100;
								notify = true;
							}
						} else {
							Logger.i("DownloadObserver", entity.name + " 下载进度 ：" + TextureDownloader.progressMap.get(entity.id));
							entity.progress = TextureDownloader.progressMap.get(entity.id);
							entity.isDownloading = true;
							// i + 1 turns the list index into the adapter position, skipping the
							// header.
							refreshList(i + 1);
						}
					} else {
						//not  exist
						if (entity.isDownloading) {
							entity.isDownloading = false;
							refreshList(i + 1);
						}
					}
				}
				// A finished download moves its row into the downloaded block by re-sorting, but
				// not in sort mode, where rebuilding the list would undo the user's dragging.
				if (notify && !textureAdapter.isSortMode()) {
					list = SortList(list);
					textureAdapter.setList(list);
					textureAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 刷新列表(排序模式不刷新)
		 */
		private void refreshList(int i) {
			// Only rows currently on screen are refreshed; the payload 1 makes bindItem skip name,
			// count and image and redo just the button and progress ring.
			if (textureAdapter.isSortMode()) {
				return;
			}
			int firstPosition = layoutManager.findFirstVisibleItemPosition();
			int lastPosition = layoutManager.findLastVisibleItemPosition();
			if (i >= firstPosition && i <= lastPosition) {
				textureAdapter.notifyItemChanged(i, 1);
			}
		}
	}


	/**
	 * Adapter whose position 0 is a header with the sort toggle and whose later positions map to
	 * mList at position minus one; it owns the sort-mode flag that the observer reads.
	 */
	public class TextureAdapter extends RecyclerView.Adapter {

		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_ITEM = 1;
		private List<TextureTabEntity> mList;
		private boolean isSortMode;
		private DisplayImageOptions options;

		TextureAdapter() {
			isSortMode = false;
			// Empty or failed image URLs show empty_photo; images are cached on disk only, not in
			// memory.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
					.cacheOnDisc(true).considerExifParams(false).displayer(new SimpleBitmapDisplayer()).build();
		}

		public boolean isSortMode() {
			return isSortMode;
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeader(position)) {
				return ITEM_VIEW_TYPE_HEADER;
			}
			return ITEM_VIEW_TYPE_ITEM;
		}

		@Override
		public int getItemCount() {
			// One more than the list size for the header; with no list only the header is shown.
			return mList != null ? mList.size() + 1 : 1;
		}

		public void setList(List<TextureTabEntity> list) {
			try {
				this.mList = list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public List<TextureTabEntity> getList() {
			return this.mList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			switch (viewType) {
				case ITEM_VIEW_TYPE_HEADER:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture_download_header, parent, false);
					return new HeaderVH(v);
				case ITEM_VIEW_TYPE_ITEM:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture_download_item, parent, false);
					return new TextureVH(v);
			}
			// Unreachable for the two types getItemViewType returns.
			return null;
		}

		/**
		 * Left empty because the payload overload below is overridden, and RecyclerView calls that
		 * one.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
			int viewType = getItemViewType(position);
			switch (viewType) {
				case ITEM_VIEW_TYPE_HEADER:
					bindHeader((HeaderVH) holder);
					break;
				case ITEM_VIEW_TYPE_ITEM:
					bindItem((TextureVH) holder, position - 1, payloads);
					break;
			}
		}


		private void bindHeader(HeaderVH holder) {
			final HeaderVH headerVH = holder;
			headerVH.tv_sort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving sort mode saves the downloaded, non-default sets in their current
					// on-screen order; Compare uses that saved order the next time the list loads.
					if (isSortMode) {
						List<TextureTabEntity> list = new ArrayList<TextureTabEntity>();
						for (TextureTabEntity entity : mList) {
							if (entity.id != DEFAULT_ITEM_ID && entity.isDown) {
								list.add(entity);
							}
						}
						SharedUtil.setLocalTextures(mContext, list);
					}
					isSortMode = !isSortMode;
					mList = SortList(mList);
					TextureAdapter.this.notifyDataSetChanged();
				}
			});

			if (isSortMode) {
				headerVH.tv_sort.setText("完成");
				headerVH.tv_sort.setTextColor(0xfff64b4b);
				headerVH.tv_left.setText("长按拖动可调整顺序");
			} else {
				headerVH.tv_sort.setText("排序");
				headerVH.tv_sort.setTextColor(0xff666666);
				headerVH.tv_left.setText("已下载贴图");
			}
		}

		/**
		 * With no payload this does a full bind; with the payload from refreshList only the
		 * download state and progress part at the end is redone.
		 */
		private void bindItem(final TextureVH holder, int position, List payloads) {
			final TextureTabEntity entity = mList.get(position);
			if (null == entity) {
				return;
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TextureDetailActivity.class);
					// The default set's textures are filled in at click time from
					// ToolsUtil.CopyLocalTextures before the entity is passed to the detail
					// screen.
					if (entity.id == DEFAULT_ITEM_ID) {
						entity.textures = ToolsUtil.CopyLocalTextures(mContext);
					}
					intent.putExtra("texture", entity);
					startActivityForResult(intent, 58);
				}
			});


			if (payloads == null || payloads.size() == 0 || payloads.get(0) == null) {
				holder.tv_name.setText(entity.name);
				holder.tv_count.setText(entity.num + "张");
				if (isSortMode) {
					holder.view_touch.setVisibility(View.VISIBLE);
					holder.view_touch.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true consumes the touch for the default set and for sets
							// not downloaded, so the long click that starts a drag never fires for
							// them.
							return entity.id == DEFAULT_ITEM_ID || entity.isDown == false;
						}
					});
					holder.view_touch.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (entity.id != DEFAULT_ITEM_ID && entity.isDown) {
								itemTouchHelper.startDrag(holder);
								if (vib != null) {
									vib.vibrate(70);
								}
							}
							return true;
						}
					});
				} else {
					holder.view_touch.setVisibility(View.GONE);
					holder.view_touch.setOnLongClickListener(null);
					holder.view_touch.setOnTouchListener(null);
				}
			}

			if (entity.id == DEFAULT_ITEM_ID) {
				//默认贴图local
				if (payloads == null || payloads.size() == 0 || payloads.get(0) == null) {
					mImageLoader.displayImage(("file://" + entity.tabIcon), holder.iv_img);
					holder.iv_button.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				//网络贴图
				if (payloads == null || payloads.size() == 0 || payloads.get(0) == null) {
					// The URL is stored as a tag, and the listener sets the bitmap only if the tag
					// still matches, so a recycled row does not show an image meant for an earlier
					// row.
					holder.iv_img.setTag(entity.tabUrl);
					mImageLoader.displayImage(entity.tabUrl, holder.iv_img, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							try {
								if (imageUri.equals(holder.iv_img.getTag().toString())) {
									((ImageView) view).setImageBitmap(loadedImage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				if (entity.isDown) {
					if (isSortMode) {
						holder.iv_button.setImageResource(R.drawable.ic_tab_grey);
						holder.iv_button.setOnClickListener(null);
					} else {
						holder.iv_button.setImageResource(R.drawable.ic_delete_grey);
						holder.iv_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog = DialogUtil.showAlert(mContext, "温馨提醒", "确定删除“" + entity.name + "”吗？", "删除", "取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View vt) {
												try {
													// Deleting removes the set by id from the saved
													// list; if the id appears more than once, only the
													// last match is removed. The set is then marked not
													// downloaded and the list re-sorted.
													List<TextureTabEntity> list = SharedUtil.getLocalTextures(mContext);
													if (list == null) {
														return;
													}
													int pos = -1;
													for (int i = 0; i < list.size(); i++) {
														if (list.get(i).id == entity.id) {
															pos = i;
														}
													}
													if (pos >= 0) {
														list.remove(pos);
														SharedUtil.setLocalTextures(mContext, list);
													}
													entity.isDown = false;
													mList = SortList(mList);
													notifyDataSetChanged();
													dialog.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
							}
						});
					}
				} else {
					holder.iv_button.setImageResource(R.drawable.ic_download_red);
					holder.iv_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flags stop repeated taps from starting a second download; a
							// progress of 0 is raised to 1 so the ring is not drawn empty.
							if (!entity.isDown && !entity.isDownloading) {
								entity.isDownloading = true;
								downloader.startDownLoad(mContext, entity);
								holder.progressBar.setVisibility(View.VISIBLE);
								if (entity.progress == 0) {
									entity.progress = 1;
								}
								holder.progressBar.setProgress(entity.progress);
								holder.iv_button.setVisibility(View.GONE);
							}
						}
					});
				}

				// Visibility is decided last: in sort mode, sets not downloaded show no controls;
				// a set being downloaded shows the ring; otherwise the action button shows.
				if (isSortMode && !entity.isDown) {
					holder.iv_button.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				} else if (entity.isDownloading) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(entity.progress);
					holder.iv_button.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.iv_button.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Takes adapter positions; e.g. moving row 3 to row 2 swaps mList[2] and mList[1], keeping
		 * the header offset.
		 */
		public void onMove(int fromPosition, int toPosition) {
			notifyItemMoved(fromPosition, toPosition);
			Collections.swap(mList, fromPosition - 1, toPosition - 1);
		}

		private boolean isHeader(int pos) {
			return pos == 0;
		}

		private class HeaderVH extends RecyclerView.ViewHolder {

			TextView tv_left;
			TextView tv_sort;

			private HeaderVH(View itemView) {
				super(itemView);
				tv_sort = (TextView) itemView.findViewById(R.id.tv_sort);
				tv_left = (TextView) itemView.findViewById(R.id.tv_left);
			}
		}

		private class TextureVH extends RecyclerView.ViewHolder {

			ImageView iv_img;
			ImageView iv_button;
			RoundProgressBar progressBar;
			TextView tv_name;
			TextView tv_count;
			View view_touch;

			private TextureVH(View itemView) {
				super(itemView);
				iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				iv_button = (ImageView) itemView.findViewById(R.id.iv_button);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_count = (TextView) itemView.findViewById(R.id.tv_count);
				progressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
				view_touch = itemView.findViewById(R.id.view_touch);
			}

		}
	}


	/**
	 * 对比网络贴图集和本地下载的贴图集
	 */
	public static List<TextureTabEntity> Compare(List<TextureTabEntity> newDatas, List<TextureTabEntity> list) {
		// If either list is null, the server list is returned unchanged.
		if (list == null || newDatas == null) {
			return newDatas;
		}

		List<TextureTabEntity> data = new ArrayList<TextureTabEntity>();

		// Walks the saved list in order so downloaded sets keep their saved order in the result.
		for (int j = 0; j < list.size(); j++) {
			int pos = -1;
			TextureTabEntity oldEntity = list.get(j);
			for (int i = 0; i < newDatas.size(); i++) {
				if (oldEntity.id == newDatas.get(i).id) {
					pos = i;
					break;
				}
			}
			if (pos >= 0) {
				TextureTabEntity entity = newDatas.get(pos);
				// The server entry is kept and takes the downloaded state, icon path and textures
				// from the saved entry.
				entity.isDown = true;
				entity.tabIcon = oldEntity.tabIcon;
				entity.textures = oldEntity.textures;
				data.add(entity);
				// Removing the match from newDatas, which is the caller's list, leaves only sets
				// that have not been downloaded, and these are appended after the loop.
				newDatas.remove(pos);
			}
		}
		data.addAll(newDatas);
		return data;
	}


	public static boolean checkExsit(int id, List<TextureTabEntity> list) {
		// Id 0, the default set, always counts as present; other ids are found by a linear search.
		if (id == 0) {
			return true;
		}
		if (null == list) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (id == list.get(i).id) {
				return true;
			}

		}
		return false;
	}

	/**
	 * 排序（已下载贴图在前面）
	 */
	private List<TextureTabEntity> SortList(List<TextureTabEntity> list) {
		// Stable partition that keeps the order inside each group; e.g. [A(not down), B(down),
		// C(down)] becomes [B, C, A].
		List<TextureTabEntity> list_result = new ArrayList<>();
		List<TextureTabEntity> list_a = new ArrayList<>();
		List<TextureTabEntity> list_b = new ArrayList<>();
		for (TextureTabEntity entity : list) {
			if (entity.isDown) {
				list_a.add(entity);
			} else {
				list_b.add(entity);
			}
		}
		list_result.addAll(list_a);
		list_result.addAll(list_b);
		return list_result;
	}
}
