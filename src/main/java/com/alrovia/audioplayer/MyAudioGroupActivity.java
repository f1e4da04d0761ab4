/*
 * Shows the locally saved audio lists in a ListView whose rows slide left to reveal a delete
 * button, and keeps each row's downloaded-file count current. onCreate builds MyAudioAdapter from
 * SharedUtil's stored lists and wraps it in an AnimateDismissAdapter. The adapter's constructor
 * loads each list's saved JSON and counts the children whose download state is 2. Tapping a row
 * stores its position in tempPosition and opens AudioListActivity for a result, and
 * onActivityResult then recounts only that row. Deleting removes the stored list and its
 * downloads, scrolls the row shut, and 200 ms later animates the row out; MyOnDismissCallback then
 * drops it from the adapter.
 */
package com.alrovia.audioplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.adapter.OnDismissCallback;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.List;

public class MyAudioGroupActivity extends BasePermissionActivity {

	private ListView lv_my_audio;
	private Activity mContext;
	private MyAudioAdapter mAdapter;
	private AnimateDismissAdapter<String> animateDismissAdapter;
	/**
	 * Positions handed to animateDismiss. Each delete adds one position and clears the list right
	 * after the call, so it is empty between deletes.
	 */
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();
	/**
	 * The current delete confirmation. It is checked so that a second tap while it is showing does
	 * not open another dialog.
	 */
	private Dialog alert;
	/**
	 * Position of the row last opened for a result, or -1 until a row is tapped. onActivityResult
	 * recounts this row.
	 */
	private int tempPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MyAudioGroupActivity.this;
		setContentView(R.layout.activity_my_audio);

		TextView tvTopTitle = (TextView) findViewById(R.id.top_view).findViewById(R.id.top_title);
		tvTopTitle.setText("我的听力音频");
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		View topLeft = findViewById(R.id.iv_top_left);
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topLeft.setVisibility(View.VISIBLE);

		lv_my_audio = (ListView) findViewById(R.id.lv_my_audio);
		mAdapter = new MyAudioAdapter(SharedUtil.getLocalAudioList(mContext));
		// The dismiss wrapper sits between the ListView and MyAudioAdapter, and its callback,
		// MyOnDismissCallback, does the actual removal from mAdapter.
		animateDismissAdapter = new AnimateDismissAdapter<String>(mAdapter, new MyOnDismissCallback());
		animateDismissAdapter.setListView(lv_my_audio);
		lv_my_audio.setAdapter(animateDismissAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_AUDIOLIST is the request code sent by the row click. resultCode is not checked, so any return
		// from that screen recounts the row.
		if (requestCode == Request_Result_Code.REQUEST_CODE_AUDIOLIST) {
			// tempPosition is still -1 if no row has been tapped since creation, and then there is
			// nothing to recount.
			if (tempPosition >= 0 && mAdapter != null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.refleshPosition(tempPosition);
					}
				});
			}
		}
	}

	/**
	 * Adapter over the stored AudioListEntity items. Each entity also caches its parsed children
	 * (audioList), its downloaded count and whether its delete button is shown (isShow), and
	 * getView reads these to restore the state of recycled rows.
	 */
	private class MyAudioAdapter extends BaseAdapter {

		private ArrayList<AudioListEntity> mList;
		/**
		 * Screen width in pixels. It sizes the main row area and is the reference for how far the
		 * delete button is revealed.
		 */
		private int width;

		public MyAudioAdapter(ArrayList<AudioListEntity> mList) {
			this.mList = mList;
			// Each list's children come from the JSON saved under the key URL.AudioGroup + "_" +
			// groupId. The tally done here is the same one refleshPosition later repeats for a
			// single row.
			for (AudioListEntity entity : this.mList) {
				ArrayList<AudioEntity> tempList = ParserJson.getAudioList(SharedUtil.getLocalJson(mContext, URL.AudioGroup + "_" + entity.groupId));
				int count = 0;
				for (AudioEntity child : tempList) {
					int status = AudioDownload.getInstance(mContext).getDownloadState(mContext, child);
					// 2: download finished
					if (status == 2) {
						count += 1;
					}
				}
				entity.count = count;
				// Every row starts with its delete button hidden.
				entity.isShow = false;
				entity.audioList = tempList;
			}
			width = ToolsUtil.getScreenPixels(mContext)[0];
		}

		@Override
		public int getCount() {
			// A null list yields an empty view instead of failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder1 = null;
				if (convertView == null) {
					holder1 = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_audio, parent, false);
					holder1.rl_main_info = convertView.findViewById(R.id.rl_main_info);
					// Making the main area as wide as the screen pushes the delete button past the
					// right edge, so the button only shows when the row's root
					// HorizontalScrollView is scrolled.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					holder1.rl_main_info.setLayoutParams(params);
					holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder1.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					holder1.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
					holder1.sview = (HorizontalScrollView) convertView;
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder) convertView.getTag();
				}

				final AudioListEntity bean = mList.get(position);
				holder1.tv_name.setText(bean.listName);
				// The total is idList.length() and the downloaded figure is the cached count. For
				// example, length 10 and count 3 show "共10个音频，已下载3个".
				holder1.tv_count.setText("共" + bean.idList.length() + "个音频，已下载" + bean.count + "个");

				// A recycled row keeps the previous row's scroll offset, so the offset is set
				// again from bean.isShow on every bind.
				if (bean.isShow) {
					int delWidth = holder1.tv_delete.getWidth();
					holder1.sview.scrollTo(delWidth, 0);
				} else
					holder1.sview.scrollTo(0, 0);

				final ViewHolder holder = holder1;
				holder1.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A new dialog is shown only when none exists yet or the last one is no
						// longer showing.
						if (alert == null || !alert.isShowing()) {
							alert = DialogUtil.showAlert(mContext, "温馨提示", "是否要删除该音频列表？", "是", "否", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									alert.dismiss();
									// The stored list and its downloaded files are deleted first.
									// The row then scrolls back to hide its button, and the
									// animated removal follows 200 ms later.
									SharedUtil.deleteAudioList(mContext, bean);
									AudioDownload.getInstance(mContext).deleteAllAudioDownload(mContext, bean.audioList);
									int left = 0;
									int vLoc[] = new int[2];
									// Scrolling by the button's screen x minus the screen width
									// closes the row. For example, a button at x=880 on a 1080-px
									// screen gives a scroll of -200, back to 0.
									holder.tv_delete.getLocationOnScreen(vLoc);
									left = vLoc[0];
									holder.sview.smoothScrollBy(left - width, 0);
									bean.isShow = false;
									holder.sview.postDelayed(new Runnable() {
										@Override
										public void run() {
											// The position captured when this row was bound is
											// passed on; MyOnDismissCallback then removes that
											// index from mList.
											mSelectedPositions.add(position);
											animateDismissAdapter.animateDismiss(mSelectedPositions);
											mSelectedPositions.clear();
										}
									}, 200);
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									alert.dismiss();
								}
							});
						}
					}
				});

				holder1.rl_main_info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, AudioListActivity.class);
						intent.putExtra("groupId", "" + bean.groupId);
						intent.putExtra("list", bean.audioList);
						intent.putExtra("listName", "" + bean.listName);
						// Set before starting the activity so that onActivityResult knows which
						// row to recount.
						tempPosition = position;
						mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_AUDIOLIST);
					}
				});

				holder1.rl_main_info.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long press opens the same delete confirmation. Returning true consumes
						// the press so no click follows on release.
						holder.tv_delete.performClick();
						return true;
					}
				});

				final ViewHolder holderF = holder1;
				convertView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int x = 0;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							// On release the row snaps fully open or fully shut. width - x is the
							// visible part of the button: if less than half of it shows, the row
							// closes, otherwise it opens. For example, on a 1080-px screen with a
							// 200-px button at x=1000, 80 < 100, so the row scrolls by -80 and
							// closes. At x=950, 130 ≥ 100, so it scrolls by 950-1080+200=70 and
							// opens fully.
							int vLoc[] = new int[2];
							holderF.tv_delete.getLocationOnScreen(vLoc);
							final int left = vLoc[0];
							x = left;
							int delLeft = holderF.tv_delete.getWidth() / 2;
							// snap the delete button closed or open depending on how far it is revealed
							if (width - x < delLeft) {
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											holderF.sview.smoothScrollBy(left - width, 0);
											bean.isShow = false;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							} else {
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											holderF.sview.smoothScrollBy(left - width + holderF.tv_delete.getWidth(), 0);
											bean.isShow = true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							}
							break;
						}
						// Returning false lets the HorizontalScrollView handle every event,
						// including the drag, itself; this listener only adds the snap on release.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			public View rl_main_info;
			public TextView tv_name;
			public TextView tv_count;
			public TextView tv_delete;
			public HorizontalScrollView sview;
		}

		/**
		 * Removes by index and redraws. When several positions are removed, the higher indexes
		 * must go first, and the reverse-sorted order given to MyOnDismissCallback ensures this.
		 */
		public void remove(int id) {
			mList.remove(id);
			notifyDataSetChanged();
		}

		/**
		 * Recounts the children of one row's cached audioList that have download state 2, then
		 * redraws. An out-of-range position is caught and only printed.
		 */
		public void refleshPosition(int position) {
			try {
				AudioListEntity bean = mList.get(position);
				int count = 0;
				for (AudioEntity child : bean.audioList) {
					int status = AudioDownload.getInstance(mContext).getDownloadState(mContext, child);
					if (status == 2) {
						count += 1;
					}
				}
				bean.count = count;
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyOnDismissCallback implements OnDismissCallback {

		@Override
		public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
			// Positions arrive highest first, so removing one does not shift the indexes of those
			// still to be removed.
			for (int position : reverseSortedPositions) {
				mAdapter.remove(position);
			}
		}
	}
}
