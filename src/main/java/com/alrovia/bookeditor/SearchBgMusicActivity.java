/*
 * Lets the user search an online music catalogue by keyword, page through the results, preview a
 * track and hand the chosen one back to the caller. Either search icon, or the Enter or Search
 * key, calls search, which posts page 1 and builds a new MusicAdapter. Scrolling to the end of the
 * list calls updateList for the next page, and both share pageIndex, isLoading and isend. Tapping
 * a row goes through MusicAdapter.updateChoose, which marks that row, plays its URL on the shared
 * MediaPlayer and records tempUrl and tempName. The top-right button then finishes with those
 * values, and onPause releases the player.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchBgMusicActivity extends BasePermissionActivity {

	private MyProgressDialog pd;
	private EditText mSearchContent;
	private ListView exListView;
	/**
	 * Single preview player shared by replayMusic, its callbacks and onPause; null means none
	 * exists yet or it was released.
	 */
	private MediaPlayer player = null;
	private ImageView iv_search, clean;
	/**
	 * Keyword of the last search that returned rows; the scroll listener pages with it, not with
	 * the current text.
	 */
	private String tempKeyWords;
	private MusicAdapter adapter;
	/**
	 * Set once a next-page request comes back empty, so scrolling stops asking for more until a
	 * new search resets it.
	 */
	private boolean isend = false;
	/**
	 * True while a search or page request is in flight; keeps the scroll listener from sending
	 * duplicate page requests.
	 */
	private boolean isLoading = false;
	/**
	 * Next page to request: search sets it to 1 and, on success, each filled page moves it up by
	 * one.
	 */
	private int pageIndex;
	private TextView mBtnBack;
	/**
	 * URL and name of the chosen row; an empty URL makes the top-right button close without a
	 * result.
	 */
	private String tempUrl = "";
	private String tempName = "";
	/**
	 * Spinner view of the currently chosen row, which the preview callbacks animate or hide.
	 */
	private ImageView tempImageView;
	private SearchBgMusicActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_music_search);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		clean = (ImageView) findViewById(R.id.search_img_delete);
		clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchContent.setText("");
			}
		});
		mBtnBack = (TextView) findViewById(R.id.search_top_right);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing chosen the button only hides the keyboard and closes; otherwise it
				// returns musicUrl and musicName with RESULT_OK.
				if (TextUtils.isEmpty(tempUrl)) {
					ToolsUtil.hideSoftKeyboard(mContext, mSearchContent);
					finish();
				} else {
					Intent res = new Intent();
					res.putExtra("musicUrl", tempUrl);
					res.putExtra("musicName", tempName);
					mContext.setResult(Activity.RESULT_OK, res);
					finish();
				}
			}
		});
		mSearchContent = (EditText) findViewById(R.id.ed_search_music);
		// Delayed by 300 ms before taking focus and showing the soft keyboard for the search box.
		mSearchContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSearchContent.setFocusable(true);
				mSearchContent.setFocusableInTouchMode(true);
				mSearchContent.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchContent, 0);
			}
		}, 300);

		mSearchContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down half triggers a search, so one press does not search twice;
				// returning false lets the key event carry on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_SEARCH:
						case KeyEvent.KEYCODE_ENTER:
							// Clicks whichever view iv_search holds when the key arrives, which
							// after onCreate is the search_img_search icon.
							iv_search.performClick();
							break;
					}
				}
				return false;
			}
		});
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mSearchKeyWords = mSearchContent.getText().toString().trim();
				if (TextUtils.isEmpty(mSearchKeyWords)) {
					DialogUtil.showToast(mContext, "请输入关键字！！");
					return;
				} else {
					search(mSearchKeyWords);
				}
			}
		});
		//搜索图标
		iv_search = (ImageView) findViewById(R.id.search_img_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mSearchKeyWords = mSearchContent.getText().toString().trim();
				if (TextUtils.isEmpty(mSearchKeyWords)) {
					DialogUtil.showToast(mContext, "请输入关键字！！");
				} else {
					search(mSearchKeyWords);
				}
			}
		});
		exListView = (ListView) findViewById(R.id.exListView);
		exListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int tempItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Logger.e("", firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
				int count = firstVisibleItem + visibleItemCount;
				if (adapter != null && !isend && !isLoading) {
					// Pages only while the visible end is not moving backwards. Example: 10 rows,
					// first visible 6, 4 visible gives count 10, equal to getCount, so page
					// pageIndex is requested.
					if (count > 0 && count - tempItem >= 0) {

						if (count == adapter.getCount()) {
							updateList(tempKeyWords);
						}
					}
				}
				// Remembered so the next call can tell forward scrolling from upward scrolling.
				tempItem = count;
			}
		});
	}

	@Override
	protected void onPause() {
		try {
			// Stops the preview when the screen leaves the foreground; clearing the field makes
			// replayMusic build a new player next time.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}


	/**
	 * 搜索
	 */
	private void search(final String mSearchKeyWords) {
		if (pd != null && !pd.isShowing()) {
			pd = pd.show(mContext, "正在搜索，请稍后...", true, null);
			pd.setCanceledOnTouchOutside(true);
		}
		// A new search resets the paging state and cancels any request still tagged with the same
		// value.
		isend = false;
		isLoading = true;
		SCApplication.mQueue.cancelAll(iv_search.hashCode());
		pageIndex = 1;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", pageIndex + "");
		requestParams.put("keywords", mSearchKeyWords);
		PostResquest.LogURL("接口", URL.GetOnlineMusicSearch, requestParams, "搜索音乐");
		PostResquest mPostResquestOrder = new PostResquest(requestParams, Method.POST, URL.GetOnlineMusicSearch, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					pd.dismiss();
					ArrayList<MusicEntity> tempList = ParserJson.getSearchMusic(NetUtil.JSONTokener(arg0));
					if (tempList != null && tempList.size() > 0) {
						tempKeyWords = mSearchKeyWords;
						adapter = new MusicAdapter(mContext, tempList);
						exListView.setAdapter(adapter);
						tempUrl = "";
						tempName = "";
						mBtnBack.setText("取消");
						// Page 1 filled, so the next updateList asks for page 2; a new adapter
						// also drops any earlier choice, hence the cleared tempUrl and tempName.
						pageIndex++;
					} else {
						// An empty result leaves the previous list and adapter in place.
						DialogUtil.showToast(mContext, "未搜索到相关音乐");
					}
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				try {
					pd.dismiss();
					PostResquest.showError(mContext);
					isLoading = false;
				} catch (Exception e1) {
				}
			}
		});
		// Both search and updateList use this tag, so each new request cancels the pending one
		// from either method.
		mPostResquestOrder.setTag(iv_search.hashCode());
		SCApplication.mQueue.add(mPostResquestOrder);
	}

	/**
	 * 刷新列表
	 */
	private void updateList(String mSearchKeyWords) {
		// Requests page pageIndex for tempKeyWords and appends the rows to the current adapter.
		isLoading = true;
		SCApplication.mQueue.cancelAll(iv_search.hashCode());

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", pageIndex + "");
		requestParams.put("keywords", mSearchKeyWords);
		PostResquest.LogURL("接口", URL.GetOnlineMusicSearch, requestParams, "搜索音乐更多" + pageIndex);
		PostResquest mPostResquestOrder = new PostResquest(requestParams, Method.POST, URL.GetOnlineMusicSearch, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					pd.dismiss();
					ArrayList<MusicEntity> tempList2 = ParserJson.getSearchMusic(NetUtil.JSONTokener(arg0));
					if (tempList2 != null && tempList2.size() > 0) {
						adapter.addList(tempList2);
						pageIndex++;
					} else {
						// An empty page marks the end, so the scroll listener stops asking for
						// more.
						isend = true;
					}
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				try {
					pd.dismiss();
					PostResquest.showError(mContext);
					isLoading = false;
				} catch (Exception e1) {

				}
			}
		});
		mPostResquestOrder.setTag(iv_search.hashCode());
		SCApplication.mQueue.add(mPostResquestOrder);
	}

	public class MusicAdapter extends BaseAdapter {

		/**
		 * Held by reference: addList appends to this list, and updateChoose flags entries in it.
		 */
		private ArrayList<MusicEntity> mlist;
		private LayoutInflater inflater;
		private Drawable right;

		public MusicAdapter(Activity activity, ArrayList<MusicEntity> mlist) {
			super();
			this.mlist = mlist;
			inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			right = activity.getResources().getDrawable(R.drawable.icon_sex);
			right.setBounds(0, 0, DensityUtil.dip2px(activity, 16), DensityUtil.dip2px(activity, 16));
		}

		public void addList(ArrayList<MusicEntity> mlist) {
			this.mlist.addAll(mlist);
			notifyDataSetChanged();
		}

		/**
		 * Swaps the list without calling notifyDataSetChanged.
		 */
		public void setList(ArrayList<MusicEntity> mlist) {
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;//创建ViewHolder对象
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_music_info, null);
				convertView.findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
				//holder和控件关联
				holder.tv_music = (TextView) convertView.findViewById(R.id.tv_music);
				holder.tv_music.setTextColor(Color.parseColor("#333333"));
				holder.spinnerImageView = (ImageView) convertView.findViewById(R.id.spinnerImageView);
				holder.tv_singer = (TextView) convertView.findViewById(R.id.tv_singer);
				holder.tv_singer.setVisibility(View.VISIBLE);
				holder.iv_check_red = (ImageView) convertView.findViewById(R.id.iv_check_red);
				//条目和ViewHolder关联
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MusicEntity bean = mlist.get(position);
			holder.tv_music.setText(bean.MusicName);
			holder.tv_singer.setText(bean.MusicSinger);
			// The chosen row shows the check mark and, when it has a URL, its spinner, which
			// starts the buffering animation (the playing one while the preview plays) after the
			// next layout pass.
			if (bean.isChoose) {
				holder.iv_check_red.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.MusicUrl)) {
					final ImageView spinner = holder.spinnerImageView;
					// The animation starts after layout so the spinner has a size; the listener
					// removes itself so it runs once.
					holder.spinnerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							spinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							if (tempImageView != null) {
								tempImageView.setBackgroundResource(player != null && player.isPlaying() ? R.drawable.anim_audio_playing : R.drawable.anim_audio_buffering);
								AnimationDrawable anim = (AnimationDrawable) tempImageView.getBackground();
								anim.start();
							}
						}
					});
					holder.spinnerImageView.setVisibility(View.VISIBLE);
					// The chosen row's spinner becomes the one the player callbacks animate.
					tempImageView = holder.spinnerImageView;
				} else {
					holder.spinnerImageView.setVisibility(View.GONE);
					tempImageView = null;
				}
			} else {
				holder.iv_check_red.setVisibility(View.INVISIBLE);
				holder.spinnerImageView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateChoose(position, bean.MusicUrl, bean.MusicName);
				}
			});
			return convertView;
		}

		/**
		 * 更新选择显示
		 *
		 * @param position
		 */
		private void updateChoose(int position, String url, String name) {
			// Only the tapped position keeps isChoose, so exactly one row shows the check mark
			// after the redraw.
			for (int i = 0; i < mlist.size(); i++) {
				MusicEntity entity = mlist.get(i);
				entity.isChoose = (position == i);
			}
			notifyDataSetChanged();
			replayMusic(url);
			tempUrl = url;
			tempName = name;
			// Changes the top-right label so that pressing it returns the chosen URL and name.
			mBtnBack.setText("完成");
		}

		/**
		 * 音乐播放
		 */
		private void replayMusic(final String url) {
			try {
				// Offline, nothing changes: the current preview keeps playing and no listeners are
				// set.
				if (!HttpUtil.isConnectedToInternet(mContext)) {
					return;
				}
				// A playing player is stopped and reset for reuse; otherwise any old one is
				// released and a new one is made.
				if (player != null && player.isPlaying()) {
					player.stop();
					player.reset();
				} else {
					if (player != null) {
						player.release();
					}
					player = new MediaPlayer();
				}
				// An empty URL leaves a reset or new player with no source, so nothing plays.
				if (TextUtils.isEmpty(url)) {
					return;
				}
				Uri playUri = Uri.parse(url);
				player.setDataSource(mContext, playUri);
				player.prepareAsync();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Listeners are attached on every call, after prepareAsync, and replace those set
			// earlier on a reused player.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer play) {
					// Starts playback and switches the chosen row's spinner from buffering to
					// playing.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Logger.e("", "音乐时长" + player.getDuration() + "--" + url);

								player.start();
								if (tempImageView != null) {
									tempImageView.setBackgroundResource(R.drawable.anim_audio_playing);
									AnimationDrawable anim = (AnimationDrawable) tempImageView.getBackground();
									anim.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					try {
						DialogUtil.showToast(mContext, "播放异常，请稍后重试!(" + arg1 + "," + arg2 + ")");
						if (player != null) {
							player.release();
							player = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false means MediaPlayer then calls the completion listener as
					// well, which hides the spinner.
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// When the preview ends, the spinner is hidden.
					if (tempImageView != null) {
						tempImageView.setVisibility(View.GONE);
					}
				}
			});
		}

		public class ViewHolder {
			public TextView tv_music;
			public TextView tv_singer;
			public ImageView iv_check_red;
			public ImageView spinnerImageView;
		}
	}

}
