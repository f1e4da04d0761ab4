/*
 * Lets the user pick a background music track for one book and returns the chosen URL and name to
 * the caller. It fetches the music categories from the server and shows each category as one list
 * row holding tappable tracks. A tapped track is previewed through a single shared MediaPlayer.
 * The book's saved track seeds both the returned values and the first selection. tempUrl and
 * tempName follow every tap and are what "完成" returns. tempImageView links the row the adapter
 * drew to the player callbacks that animate its icon.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class EditBgMusicActivity extends BasePermissionActivity{
	private ListView exListView;
	private MusicExListViewAdapter adapter;
	private Activity mContext;
	private MyProgressDialog pd;
	
	/**
	 * One player is shared by all previews. It is null until the first tap, and again after
	 * onPause or a playback error.
	 */
	private MediaPlayer player = null;
	/**
	 * Play indicator of the selected track, set in getView and read later by the player callbacks.
	 * It is null when the selection has no URL, or on the first draw of the saved track.
	 */
	private ImageView tempImageView;
	private ArrayList<MusicMode> allList;
	
	/**
	 * These start as the book's saved track, so pressing "完成" without a tap hands the saved choice
	 * back unchanged.
	 */
	private String tempUrl ="";
	private String tempName ="";
	private String bookId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_music);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		bookId = getIntent().getStringExtra("bookId");
		tempUrl = SharedUtil.getPublishSettingMusic(mContext, bookId);
		tempName = SharedUtil.getPublishSettingMusicName(mContext, bookId);
		initTopView();
		exListView = (ListView) findViewById(R.id.exListView);
		onlineMode.CategoryId = 0;
		onlineMode.CategoryName = "在线音乐";
		ArrayList<MusicEntity> list = new ArrayList<MusicEntity>();
		onlineMode.ModelList = list;
		// The dialog stays up until either the response callback or the error callback dismisses
		// it.
		pd = pd.show(mContext, "正在获取背景音乐信息...", true, null);
		// The request sends no parameters, and the reply is parsed into the full category list.
		HashMap<String, String> params = new HashMap<String, String>();
		PostResquest.LogURL("接口",URL.bookBgMusic,params,"获取所有背景音乐");		
		PostResquest postResquest = new PostResquest(params,
				Request.Method.POST,URL.bookBgMusic, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String repString = NetUtil.JSONTokener(response);
					 	allList = ParserJson.GetBgMusic(repString);
					 	pd.dismiss();
					 	// An empty or unparsable reply installs no adapter and keeps the search
					 	// entry hidden; only a toast is shown.
					 	if (allList != null && allList.size() > 0) {
					 		String music = SharedUtil.getPublishSettingMusic(mContext, bookId);
						 	// With a saved track, it is appended to the first category already
						 	// marked chosen, and ModuleId 0 lets getView leave its indicator off
						 	// on the first draw. Without one, the first track of the first
						 	// category is preselected, but tempUrl and tempName keep the saved
						 	// values until a tap.
						 	if(!"".equals(music)){
						 		MusicEntity onLineEntity = new MusicEntity();
						 		onLineEntity.ModuleId = 0; //进阶到在线音乐默认不选中选中本地的音乐
						 		onLineEntity.MusicName = SharedUtil.getPublishSettingMusicName(mContext, bookId);
						 		onLineEntity.MusicUrl = SharedUtil.getPublishSettingMusic(mContext, bookId);
						 		onLineEntity.isChoose = true;
						 		allList.get(0).ModelList.add(onLineEntity);
						 	}else if(allList.get(0).ModelList != null && allList.get(0).ModelList.size() > 0){
						 		allList.get(0).ModelList.get(0).isChoose=true;
						 	}
							adapter = new MusicExListViewAdapter(EditBgMusicActivity.this, allList);
							exListView.setAdapter(adapter);
							// The search entry appears only after the list has loaded.
							tv_set_music.setVisibility(View.VISIBLE);
						} else {
							DialogUtil.showToast(mContext, "获取背景音乐失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				});
		SCApplication.mQueue.add(postResquest);
	}

	private TextView tv_set_music;
	private MusicMode onlineMode = new MusicMode();
	private void initTopView(){
		View top = findViewById(R.id.top_view);
		((TextView)top.findViewById(R.id.top_title)).setText("选择背景音乐");
		ImageView leftView = (ImageView) top.findViewById(R.id.iv_top_left);
		leftView.setVisibility(View.VISIBLE);
		// The back arrow finishes without setResult, so the caller receives no music.
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View bottomView = top.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		TextView rightView = (TextView) top.findViewById(R.id.tv_top_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("完成");
		rightView.setTextColor(Color.parseColor("#ff3e3e"));
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("musicUrl", tempUrl);//音乐路径
				it.putExtra("musicName", tempName);//音乐名
				mContext.setResult(RESULT_OK, it);
				finish();
			}
		});
		tv_set_music = (TextView) findViewById(R.id.tv_set_music);
		tv_set_music.setVisibility(View.GONE);
		tv_set_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext,SearchBgMusicActivity.class);
				it.putExtra("LEFT_TITLE", "返回");
				// Request code 30 is matched in onActivityResult to forward the search screen's
				// choice.
				mContext.startActivityForResult(it,30);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Stops the preview when the screen leaves the foreground. Nulling the field makes the
		// next rePlayMusic build a fresh player.
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 30 && resultCode == RESULT_OK) {
			// The search screen's intent is passed on unchanged as this screen's result, bypassing
			// tempUrl and tempName.
			mContext.setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * 音乐配置列表适配器
	 */
	public class MusicExListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Cleared the first time a chosen ModuleId-0 track is drawn, so only that first draw
		 * suppresses its indicator.
		 */
		private Boolean firstLoad = true;
		private ArrayList<MusicMode> mlist;

		public void setList(ArrayList<MusicMode> mList) {
			this.mlist = mList;
		}

		public MusicExListViewAdapter(Activity context, ArrayList<MusicMode> c) {
			this.mlist = c;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			ViewHolder viewHolder = null;
			// Each list row is one category, and its tracks are child views built inside
			// ll_musics.
			final MusicMode info = mlist.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_music_mode, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.ll_musics = (LinearLayout) convertView.findViewById(R.id.ll_musics);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				viewHolder.tv_name.setText(info.CategoryName);
				// The first category's header is hidden.
				if(position==0){
					viewHolder.tv_name.setVisibility(View.GONE);
				}else{
					viewHolder.tv_name.setVisibility(View.VISIBLE);
				}
				// A recycled row may still hold another category's tracks, so the children are
				// cleared and rebuilt on every call.
				viewHolder.ll_musics.removeAllViews();
				if(info.ModelList!=null && info.ModelList.size()>0){
					viewHolder.ll_musics.setVisibility(View.VISIBLE);
					for(int i=0;i<info.ModelList.size();i++){
						View musicView =  inflater.inflate(R.layout.item_music_info, null);
						TextView tv_music = (TextView) musicView.findViewById(R.id.tv_music);
						final ImageView iv_tag = (ImageView) musicView.findViewById(R.id.spinnerImageView);
						final ImageView iv_red = (ImageView) musicView.findViewById(R.id.iv_check_red);
						
						tv_music.setText(Html.fromHtml(info.ModelList.get(i).MusicName));
						final int index = i;
						// Only the last track hides its divider.
						if(i ==info.ModelList.size()-1){
							musicView.findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
						}else{
							musicView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
						}
						if (info.ModelList.get(i).isChoose) {
							iv_red.setVisibility(View.VISIBLE);
							if(info.ModelList.get(i).ModuleId ==0 && firstLoad){
								iv_tag.setVisibility(View.GONE);//第一次加载，什么都不播放
								tempImageView = null;
								firstLoad = false;
							}else{
								if(!TextUtils.isEmpty(info.ModelList.get(i).MusicUrl)){
									// This runs on the next layout pass only and starts the buffering
									// animation on whichever icon tempImageView holds at that
									// moment, not on this row's icon.
									iv_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
											iv_tag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
											if (tempImageView != null) {
												tempImageView.setBackgroundResource(R.drawable.anim_audio_buffering);
												AnimationDrawable frameAnimation = (AnimationDrawable) tempImageView.getBackground();
												frameAnimation.start();
											}
										}
									});
									iv_tag.setVisibility(View.VISIBLE);
									tempImageView = iv_tag;
								}else{
									iv_tag.setVisibility(View.GONE);
									tempImageView = null;
								}
							}
						} else{
							// Unselected tracks show neither the check nor the play indicator.
							tv_music.setCompoundDrawables(null, null, null, null);
							iv_tag.setVisibility(View.GONE);
						}
						// The click handler uses these captured values, not the entity, so the
						// handler keeps this track's URL.
						final String musicUrl = info.ModelList.get(i).MusicUrl;
						final String musicName = info.ModelList.get(i).MusicName;
						musicView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								updateChoose(position,index,musicUrl,musicName);
							}
						});
						viewHolder.ll_musics.addView(musicView);
					}
				}else{
					viewHolder.ll_musics.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name; 
			public LinearLayout ll_musics;
		}
		
		private void updateChoose(int position,int index,String musicUrl,String musicName) {
			
			// Marks only the tapped category and track as chosen and clears every other entry. For
			// example, tapping category 1, track 2 leaves exactly one selected entry across the
			// whole list.
			for (int i = 0; i < mlist.size(); i++) {
				MusicMode musicMode = mlist.get(i);
				for(int j=0;j<musicMode.ModelList.size();j++){
					if (position == i && index == j) {
						mlist.get(i).ModelList.get(j).isChoose = true;
					} else {
						mlist.get(i).ModelList.get(j).isChoose = false;
					}
				}
				
			}
			// The redraw is requested before playback starts, and the player callbacks read
			// tempImageView only when they fire. They therefore act on whatever icon the redraw
			// has assigned by then.
			notifyDataSetChanged();
			rePlayMusic(musicUrl);
			tempUrl = musicUrl;
			tempName = musicName;
		}

		/**重播音乐(通过点击切换)
		 * @param musicUrl
		 * @return void
		 */
		private void rePlayMusic(final String musicUrl) {
			try{
				// Without a network the selection and tempUrl still change, but any current
				// preview keeps playing.
				if(!HttpUtil.isConnectedToInternet(mContext)){//无网络不播放
					return;
				}
				// A playing player is stopped and reset so it can be reused. Any other player,
				// including one still preparing, is released and replaced.
				if( player != null && player.isPlaying())
				{									
					player.stop();
					player.reset();
					
				}else{
					if (player != null) {
						player.release();
					}
					player=new MediaPlayer();
				}
				// An empty URL returns after the old preview has been stopped, so picking a track
				// without a URL simply silences playback.
				if (TextUtils.isEmpty(musicUrl)) {
					return;
				}
				Uri uri = Uri.parse(musicUrl);
				player.setDataSource(mContext, uri);
				player.prepareAsync();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The prepared callback hops to the UI thread, because it touches the row's
					// icon.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								Logger.e("","音乐时长"+player.getDuration()+"--"+musicUrl);
								player.start();
								if (tempImageView != null) {
									tempImageView.setBackgroundResource(R.drawable.anim_audio_playing);
									AnimationDrawable frameAnimation = (AnimationDrawable) tempImageView.getBackground();
									frameAnimation.start();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});							
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what,
						int extra) {
					try{
						DialogUtil.showToast(mContext, "播放异常，请稍后重试!("+what+","+extra+")");
						if(player !=null){
							player.release();
							player = null;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Returning false makes MediaPlayer also call the completion listener, which
					// hides the indicator.
					return false;
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When a track finishes, its indicator is hidden rather than reset to idle.
					if(tempImageView !=null){
						tempImageView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
}
