package com.alrovia.bookeditor.live;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

/**
 * The base of the live and recorded-live players (LivePlayerActivity, LiveEditActivity): plays
 * the address that getPlayUrl puts in msURI on a surface behind the page's own views, shows the
 * tip line (show_tip in mTipLayout) and the paused or ended state, and hands the player's events
 * to onPlayerPrepared, onPlayerCompleted and report_error.
 */
public abstract class PlayerActivity extends Activity {

	/** The address to play; getPlayUrl fills it before each start. */
	protected StringBuilder msURI = new StringBuilder();
	protected AliyunVodPlayer mPlayer;
	protected SurfaceView mSurfaceView;
	protected LinearLayout mTipLayout;
	protected TextView show_tip;
	protected Dialog dialog;
	/** The player was stopped (ended, or stopped on an error); onResume does not start it again. */
	protected boolean isStopPlayer;
	/** The next reStart keeps the player and only prepares the address again. */
	protected boolean donotRelease;

	/** Puts the address to play in msURI. */
	protected abstract void getPlayUrl();

	/** The player has the stream and plays. */
	protected abstract void onPlayerPrepared();

	/** The stream has ended. */
	protected abstract void onPlayerCompleted();

	/** A player or request error: its code and message; show_tips whether to tell the user. */
	protected abstract void report_error(int code, String msg, boolean show_tips);

	/**
	 * Adds the surface behind the page's views and the tip line over them. Call it after
	 * setContentView.
	 */
	protected boolean init() {
		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		mSurfaceView = new SurfaceView(this);
		mSurfaceView.setVisibility(View.GONE);
		content.addView(mSurfaceView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTipLayout = new LinearLayout(this);
		mTipLayout.setGravity(Gravity.CENTER);
		show_tip = new TextView(this);
		show_tip.setTextColor(Color.WHITE);
		show_tip.setVisibility(View.GONE);
		mTipLayout.addView(show_tip);
		content.addView(mTipLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return true;
	}

	/** Shows the surface and starts playing the address from getPlayUrl. */
	protected void initSurface() {
		mSurfaceView.setVisibility(View.VISIBLE);
		if (mPlayer == null) {
			mPlayer = new AliyunVodPlayer(this);
			mPlayer.disableNativeLog();
			mPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
				@Override
				public void onPrepared() {
					mPlayer.start();
					onPlayerPrepared();
				}
			});
			mPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
				@Override
				public void onCompletion() {
					onPlayerCompleted();
				}
			});
			mPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
				@Override
				public void onError(int errorCode, int errorEvent, String errorMsg) {
					report_error(errorCode, errorMsg, true);
				}
			});
			mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					mPlayer.setDisplay(holder);
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					mPlayer.surfaceChanged();
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}
			});
			if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
				mPlayer.setDisplay(mSurfaceView.getHolder());
			}
		}
		startToPlay();
	}

	private void startToPlay() {
		getPlayUrl();
		show_tip.setText("正在加载...");
		show_tip.setVisibility(View.VISIBLE);
		isStopPlayer = false;
		AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
		builder.setSource(msURI.toString());
		mPlayer.prepareAsync(builder.build());
	}

	/**
	 * Plays again (the replay tip's tap, or a retry of the stream): with donotRelease the same
	 * player prepares the address again, else a new player is made.
	 */
	protected void reStart(View v) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			if (!donotRelease) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		donotRelease = false;
		mTipLayout.setOnClickListener(null);
		if (mPlayer == null) {
			initSurface();
		} else {
			startToPlay();
		}
	}

	/**
	 * The paused or ended state: show_pause_btn a paused player that a tap resumes, show_replay_btn
	 * an ended one that a tap plays again.
	 */
	protected void show_pause_ui(boolean show_pause_btn, boolean show_replay_btn) {
		if (show_replay_btn) {
			show_tip.setText("播放结束，点击重新播放");
			mTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reStart(v);
				}
			});
		} else if (show_pause_btn) {
			show_tip.setText("已暂停，点击继续播放");
			mTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTipLayout.setOnClickListener(null);
					show_tip.setVisibility(View.GONE);
					mPlayer.start();
				}
			});
		}
		show_tip.setVisibility(show_pause_btn || show_replay_btn ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		if (mPlayer != null && mPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
			mPlayer.pause();
			show_pause_ui(true, false);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
