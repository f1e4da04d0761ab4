/*
 * Previews a video in a SurfaceView player that replays itself, and lets the user set a title and
 * background music before queuing the video for upload. The intent may carry a MediaEntity under
 * "media" and a VideoInfo under "video". When the MediaEntity is present the first toolbar shows;
 * otherwise the second one does. The surface callbacks and the screen-lock callbacks share the
 * mediaplayer and currentPosition fields: a pause saves the position and a resume seeks back to
 * it. Publishing bundles bean, temp and the chosen music into a MakeListEntity, saves it as an
 * upload task and then starts the upload manager.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.hudong.ScreenListener;
import com.alrovia.hudong.ScreenListener.ScreenStateListener;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.myview.CustomRelativeLayout.OnSoftInputChangeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.ToolsUtil.CreatListener;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.net.URLDecoder;

public class VideoCompeleteActivity extends BasePermissionActivity {

	private Activity mContext;
	private String videoPath;
	private View iv_video_logo;
	private SurfaceView sv_vedio;
	/**
	 * Null until surfaceCreated runs and null again after onDestroy; loadMediaplayer does nothing
	 * while it is null.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Shared by the surface, screen and completion callbacks. The error listener and onDestroy
	 * release it and set it to null, so the next resume goes through loadMediaplayer again.
	 */
	private MediaPlayer mediaplayer = null;
	private ImageView iv_video_bg;
	/**
	 * Blurred frame from the end of the video, built on the first completion and reused on every
	 * later loop.
	 */
	private Drawable bmp;
	private View ll_tools_1,ll_tools_2;
	/**
	 * Media read from the "media" extra. On next, its file, duration and size are copied into bean
	 * when bean has no file yet.
	 */
	private MediaEntity temp;
	/**
	 * Read from the "video" extra or replaced by the info returned from buildVideoId; the title,
	 * music and publish handlers read bookId and videoName from it.
	 */
	private VideoInfo bean;
	/**
	 * Screen width in pixels, used to scale the preview height to the video's aspect ratio.
	 */
	private int width;
	private Dialog alert;
	private TextView tv_bg_music;
	private Drawable choose,choose_none;
	private String music,musicName;
	private EditText ed_title,editText;
	private View view_mask;
	private Button yes;
	/**
	 * Playback position in milliseconds, saved when the surface is destroyed or the screen turns
	 * off and used when playback resumes.
	 */
	private int currentPosition;
	private CustomRelativeLayout rl_root;
	/**
	 * Set when the keyboard is requested or the input's line count changes; the next positive
	 * keyboard height clears it and repositions ll_input.
	 */
	private boolean onSoftInput;
	private LinearLayout ll_input;
	private MyProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is set, so it comes before
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_preview);
		
		mContext = this;
		pd = new MyProgressDialog(mContext);
		
		// A missing extra or a failed cast leaves the field null; later code checks temp and bean
		// for null in several places.
		try {
			temp = (MediaEntity) getIntent().getSerializableExtra("media");
		} catch (Exception e) {
		}
		try {
			bean = (VideoInfo) getIntent().getSerializableExtra("video");
		} catch (Exception e) {
		}
		
		// Element 0 of the pixel array is stored as the screen width.
		width = ToolsUtil.getScreenPixels(mContext)[0];
		
		choose = getResources().getDrawable(R.drawable.choose_bg_music);
		// setCompoundDrawables draws with the drawable's own bounds, so both icons are given a
		// 36dp square here.
		choose.setBounds(0, 0, DensityUtil.dip2px(mContext, 36), DensityUtil.dip2px(mContext, 36));
		choose_none = getResources().getDrawable(R.drawable.choose_bg_music_none);
		choose_none.setBounds(0, 0, DensityUtil.dip2px(mContext, 36), DensityUtil.dip2px(mContext, 36));
		
		rl_root = (CustomRelativeLayout) findViewById(R.id.rl_root);
		rl_root.setOnSoftInputChangeListener(new OnSoftInputChangeListener() {
			
			@Override
			public void onSoftInputChange(int softInputHeight, Rect rect) {
				// The input bar is moved only when a keyboard was explicitly requested. The flag
				// is cleared at once so that later height reports do not schedule the move again.
				if (onSoftInput) {
					if (softInputHeight > 0) {
						onSoftInput = false;
						ll_input.postDelayed(new Runnable() {
							public void run() {
								ll_input.setVisibility(View.VISIBLE);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_input.getLayoutParams();
								// A bottom margin equal to the keyboard height keeps the bar just
								// above the keyboard; for example, an 800px keyboard puts the
								// bar's bottom edge 800px above the parent's bottom.
								lp.setMargins(0, 0, 0, softInputHeight);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								ll_input.setLayoutParams(lp);
								editText.setSelection(editText.getText().length());
							}
						}, 200);
					}
				}
				// A height of zero or less means the keyboard is hidden, so a visible input bar
				// and its mask are closed together.
				if (softInputHeight > 0) {
				} else {// 隐藏键盘
					if(ll_input.getVisibility() == View.VISIBLE){
						ll_input.setVisibility(View.GONE);
						view_mask.setVisibility(View.GONE);
					}
				}
			}
		});
		
		findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Exsit();
			}
		});
		findViewById(R.id.iv_record_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.creatNewVideo(mContext, System.currentTimeMillis());
			}
		});
		findViewById(R.id.iv_next).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On success, toolbar 1 slides left by its own width while toolbar 2 slides in
				// from the right, both over 500ms.
				ToolsUtil.buildVideoId(mContext, null, System.currentTimeMillis(), new CreatListener() {
					
					@Override
					public void onSuccess(VideoInfo info) {
						bean = info;
						ll_tools_1.setVisibility(View.VISIBLE);
						ll_tools_2.setVisibility(View.VISIBLE);
						TranslateAnimation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
								Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0f);
						ta2.setDuration(500);
						
						TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0f);
						ta.setDuration(500);
						ta.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Toolbar 1 is hidden only when its slide ends, so the slide-out
								// stays visible while it runs.
								ll_tools_1.setVisibility(View.GONE);
							}
						});
						ll_tools_1.startAnimation(ta);
						ll_tools_2.startAnimation(ta2);
						
						// When the returned info has no file yet, temp's file is copied into the
						// book's folder under a millisecond-timestamp .mp4 name, and temp's
						// duration and size are carried over.
						if (TextUtils.isEmpty(bean.filePath)) {
							File file = new File(ToolsUtil.EDITOR_BOOKS + bean.bookId + "/");
							if(!file.exists()){
								// Creates the book folder first so the copy has a target
								// directory.
								file.mkdirs();
							}
							String toFile = ToolsUtil.EDITOR_BOOKS + bean.bookId + "/"+System.currentTimeMillis()+".mp4";
							ToolsUtil.copyFile(temp.filePath, toFile);
							bean.filePath = toFile;
							bean.duration = temp.duration;
							bean.size = temp.size;
						}
					}
				});
			}
		});
		
		iv_video_logo = findViewById(R.id.iv_video_logo);
		iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
		ll_tools_1 = findViewById(R.id.ll_tools_1);
		ll_tools_2 = findViewById(R.id.ll_tools_2);
		if (temp == null) {
			ll_tools_1.setVisibility(View.GONE);
			ll_tools_2.setVisibility(View.VISIBLE);
		} else {
			ll_tools_1.setVisibility(View.VISIBLE);
			ll_tools_2.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_publish).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.avoidViolentOperation(mContext, v, 1500);
				// An empty title is replaced by a default name built from the user's name.
				if (TextUtils.isEmpty(bean.videoName)) {
					bean.videoName = SharedUtil.getUserNameHideMoblie(mContext,null,true) + "发布的视频";
				}
				
				Logger.e("","发布新视频："+bean.bookId);
				MakeListEntity bean2 = new MakeListEntity("Upload", bean, temp, music,musicName);
				ToolsUtil.saveUploadTask(mContext, bean2, SharedUtil.getUserId(mContext));
				
				DialogUtil.showToast(mContext, "保存完毕，后台发布中");
				Intent intent = new Intent(mContext, MyEditBookActivity.class);
				intent.putExtra("uploadVideo", true);
				// CLEAR_TOP brings an existing MyEditBookActivity forward and removes the
				// activities above it; this activity then finishes itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				mContext.finish();
				// The upload manager is started only after the task has been saved.
				VideoUploadManager.getInstance().startVideoUpload(mContext);
			}
		});
		
		tv_bg_music = (TextView) findViewById(R.id.tv_bg_music);
		tv_bg_music.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext, EditBgMusicActivity.class);
					intent.putExtra("LEFT_TITLE", "发布");
					intent.putExtra("bookId", bean.bookId);
					// Request code 30 is the one onActivityResult checks for the music result.
					mContext.startActivityForResult(intent, 30);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Restores the music saved for this bookId. The label and icon change only when both the
		// URL and the name are non-empty.
		if(bean != null){
			music = SharedUtil.getPublishSettingMusic(mContext, bean.bookId);
			if(!TextUtils.isEmpty(music)){
				musicName = SharedUtil.getPublishSettingMusicName(mContext, bean.bookId);
				if(!TextUtils.isEmpty(musicName)){
					tv_bg_music.setText(musicName);
					tv_bg_music.setCompoundDrawables(choose, null, null, null);
				}
			}
			
		}
		
		ed_title = (EditText) findViewById(R.id.ed_title);
		// Tapping the title does not edit ed_title directly. It focuses the separate editText in
		// the input bar and sets onSoftInput so the keyboard listener can place the bar.
		ed_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSoftInput = true;
				editText.requestFocus();
				ToolsUtil.showSoftKeyboard(mContext, editText);
			}
		});
		
		view_mask = findViewById(R.id.view_mask);
		view_mask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding the keyboard makes the keyboard listener report height 0, which hides the
				// input bar.
				view_mask.setVisibility(View.GONE);
				ToolsUtil.hideSoftKeyboard(mContext, editText);
			}
		});
		editText = (EditText) findViewById(R.id.alert_content_edit);
		// Both fields start with the saved name; this happens before the watcher is added, so it
		// triggers no watcher callback.
		if(bean != null && !TextUtils.isEmpty(bean.videoName)){
			ed_title.setText(bean.videoName);
			editText.setText(bean.videoName);
		}
		editText.addTextChangedListener(new TextWatcher() {
			
			int lineCount;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The line count taken before an edit is compared after it; a change alters the
				// bar's height.
				lineCount = editText.getLineCount();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The confirm button turns grey and unclickable when the text is empty, and red
				// and clickable otherwise.
				if (TextUtils.isEmpty(s.toString())) {
					yes.setTextColor(0xff999999);
					yes.setClickable(false);
				} else {
					yes.setTextColor(0xfff75858);
					yes.setClickable(true);
				}
				if(lineCount != editText.getLineCount()){
					onSoftInput = true;
					// Setting the flag and requesting layout makes the keyboard listener place the
					// bar again at its new height.
					ll_input.requestLayout();
				}
			}
		});
		yes = (Button) findViewById(R.id.alert_yes);
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The trimmed text is written to both bean and ed_title.
					String text = editText.getText().toString().trim();
					bean.videoName = text;
					ed_title.setText(text);
					ToolsUtil.hideSoftKeyboard(mContext, editText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		
		sv_vedio = (SurfaceView) findViewById(R.id.sv_video);
		sv_vedio.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv_vedio.getHolder().addCallback(new Callback() {
			
			public void surfaceCreated(SurfaceHolder holder) {// 创建时被调用
				try {
					// If a player already exists, it is reattached to the new surface and resumes
					// at currentPosition; otherwise one is created now that a holder exists.
					mSurfaceHolder = holder;
					if (mediaplayer != null) {
						mediaplayer.setDisplay(mSurfaceHolder);
						mediaplayer.start();
						mediaplayer.seekTo(currentPosition);
					} else {
						loadMediaplayer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			
			/**
			 * surface被销毁之前
			 */
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					// The position is saved only when the player is actually playing, so a pause
					// that is already in effect keeps the earlier value.
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		new ScreenListener(this).begin(new ScreenStateListener() {
			
			@Override
			public void onUserPresent() {
				Logger.e("VedioPreviewActivity", "解锁");
				try {
					// On unlock, playback resumes only if a valid surface is present; otherwise
					// surfaceCreated handles it later.
					if (mSurfaceHolder == null || !mSurfaceHolder.getSurface().isValid()) {
						return;
					}
					if (mediaplayer != null) {
						mediaplayer.start();
						mediaplayer.seekTo(currentPosition);
					} else {
						loadMediaplayer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onScreenOn() {
				Logger.e("VedioPreviewActivity", "开屏");
			}
			
			@Override
			public void onScreenOff() {
				Logger.e("VedioPreviewActivity", "锁屏");
				try {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						currentPosition = mediaplayer.getCurrentPosition();
						mediaplayer.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void loadMediaplayer() {
		// A player is created only when none exists and a surface holder is set. The else branch
		// tears down an existing player and recurses into this branch.
		if (mediaplayer == null && mSurfaceHolder != null) {
			mediaplayer = new MediaPlayer();
			mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaplayer.setDisplay(mSurfaceHolder);
			try {
				// The bean's file takes precedence; temp's file is used only when bean is null.
				videoPath = bean == null ? temp.filePath : bean.filePath;
				// The path is URL-decoded before use, so for example %20 becomes a space.
				String decodedPath = URLDecoder.decode(videoPath, "utf-8");
				Logger.e("视频", decodedPath);
				mediaplayer.setDataSource(decodedPath);
				mediaplayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showToast(mContext, "无法播放该视频");
			}
			mediaplayer.setOnPreparedListener(new OnPreparedListener() {
				
				public void onPrepared(MediaPlayer mp) {// 当装载流媒体完毕的时候回调
					try {
						int h = mediaplayer.getVideoHeight();
						int w = mediaplayer.getVideoWidth();
						Logger.e("视频宽高", w + "," + h);
						// Height is scaled with integer math as width*h/w. A 1080px screen and a
						// 1920x1080 video give 1080*1080/1920 = 607. A zero width throws an
						// ArithmeticException, which the catch absorbs.
						mSurfaceHolder.setFixedSize(width, width * h / w);
						ViewGroup.LayoutParams lp = iv_video_bg.getLayoutParams();
						lp.width = width;
						lp.height = width * h / w;
						iv_video_bg.setLayoutParams(lp);
						mediaplayer.setDisplay(mSurfaceHolder);
						mediaplayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mediaplayer.setOnCompletionListener(new OnCompletionListener() {
				
				public void onCompletion(MediaPlayer player) {
					try {
						// The end frame is grabbed with OPTION_CLOSEST and box-blurred. The
						// retriever is released in finally so it is freed even when setDataSource
						// throws.
						if (bmp == null) {
							MediaMetadataRetriever media = new MediaMetadataRetriever();
							try {
								media.setDataSource(videoPath);
								Bitmap frameAtTime = media.getFrameAtTime(player.getDuration(),
										MediaMetadataRetriever.OPTION_CLOSEST);
								bmp = ImageUtils.BoxBlurFilter(mContext, frameAtTime,5, 5f, 5f);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} finally {
								media.release();
							}
						}
						iv_video_bg.setImageDrawable(bmp);
						iv_video_bg.setVisibility(View.VISIBLE);
						
						iv_video_logo.setVisibility(View.VISIBLE);
						// The logo fades in over 2000ms. After the same delay, the overlay and
						// logo hide and playback restarts from 0, or a new player is built if the
						// error listener cleared the old one.
						AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
						aa.setDuration(2000);
						iv_video_logo.startAnimation(aa);
						iv_video_logo.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								try {
									iv_video_bg.setVisibility(View.INVISIBLE);
									iv_video_logo.setVisibility(View.INVISIBLE);
									if (mediaplayer != null) {
										mediaplayer.seekTo(0);
										mediaplayer.start();
									} else {
										loadMediaplayer();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			mediaplayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					try {
						// Returning false makes MediaPlayer also call the completion listener,
						// which schedules a reload through the null-player branch.
						if (mediaplayer != null) {
							mediaplayer.release();
							mediaplayer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} else if (mediaplayer != null && mSurfaceHolder != null) {
				// The old player is stopped and released, and the field is set to null so the
				// recursive call takes the creation branch.
				try {
					if (mediaplayer.isPlaying()) {
						mediaplayer.pause();
					}
					mediaplayer.stop();
					mediaplayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mediaplayer = null;
					loadMediaplayer();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	private void Exsit() {
		// Confirming dismisses the dialog and finishes the activity; cancelling only dismisses it.
		alert = DialogUtil.showAlert(mContext, "", "确定要放弃当前视频?", "确定", "取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the close button.
		Exsit();
	}
	
	@Override
	protected void onDestroy() {
		// Releasing the player and clearing the holder means loadMediaplayer cannot build a new
		// player after destroy.
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
		mSurfaceHolder = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
			// An empty URL clears the label and shows the empty-music icon. Both values are saved
			// under bookId in either case, so clearing the music also clears the saved setting.
			music = data.getStringExtra("musicUrl");
			musicName = data.getStringExtra("musicName");
			if (TextUtils.isEmpty(music)) {
				tv_bg_music.setText("");
				tv_bg_music.setCompoundDrawables(choose_none, null, null, null);
			}else{
				tv_bg_music.setText(musicName);
				tv_bg_music.setCompoundDrawables(choose, null, null, null);
			}
			SharedUtil.setPublishSettingMusic(mContext, bean.bookId,music);
			SharedUtil.setPublishSettingMusicName(mContext, bean.bookId,musicName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
