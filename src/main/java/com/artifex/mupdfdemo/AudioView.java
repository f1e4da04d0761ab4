/*
 * Shows one tap-to-play audio button for a path given at construction. The first tap, when no
 * player exists and the static createFlag allows it, shows a loading animation and builds a
 * MediaPlayer in startAudio on a new thread; later taps toggle pause and play with a playing
 * animation. Icon changes from that thread and from player callbacks are posted through a Handler
 * on the main looper. Completion, show(false) and onDestroy each release the player, null the
 * field and set createFlag back to true so the next tap creates a player again.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AudioView extends ViewGroup 
{
	private Context context = null;
	private String mStrAudioPath = null;
	private ImageView audioButton = null;
	private MediaPlayer mMediaPlayerForAudo = null;
	private Handler handler = null;
	/**
	 * Static, so one flag is shared by every AudioView; it is false while a player is being
	 * created, which stops further taps on any instance from starting a second creation.
	 */
	private static boolean createFlag = true;
	protected static final String TAG = "AudioView";

	/**
	 * Read back from the button after setImageResource, so the cast to AnimationDrawable relies on
	 * the loading and play drawables being animations.
	 */
	private AnimationDrawable animAudioPlaying = null;

    public AudioView(Context context) 
    {
        super(context);
    	init(context);
    }

    public AudioView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Only this constructor creates the button and stores the path; with the other three,
     * audioButton stays null and onLayout places nothing.
     */
    public AudioView(Context context,String strAudioPath)
    {
    	super(context);
    	init(context);
    	mStrAudioPath = strAudioPath;
    	audioButton = new ImageView(context);
    	audioButton.setImageResource(R.drawable.pdf_player_audio_s);
    	audioButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Three cases: an existing player toggles between pause and play; no player with
				// createFlag true starts creation; no player while creation is under way does
				// nothing.
				if( mMediaPlayerForAudo != null )
				{
					if( mMediaPlayerForAudo.isPlaying() )
					{
						mMediaPlayerForAudo.pause();
						animAudioPlaying.stop();
						audioButton.setImageResource(R.drawable.pdf_player_audio_s);
					}
					else
					{
						mMediaPlayerForAudo.start();
						audioButton.setImageResource(R.drawable.anim_audio_play);
						if( audioButton != null )
						{
							animAudioPlaying = (AnimationDrawable) audioButton.getDrawable();
							animAudioPlaying.start();
						}
					}
				}
				else if( createFlag )
				{
					audioButton.setImageResource(R.drawable.anim_audio_loading);
					if( audioButton != null )
					{
						animAudioPlaying = (AnimationDrawable) audioButton.getDrawable();
						animAudioPlaying.start();
					}
					
					// Cleared before the thread starts, so a quick second tap falls through every
					// branch instead of creating a second player.
					createFlag = false;
					new Thread(new Runnable() 
			    	{
						@Override
						public void run() 
						{
							startAudio();
						}
					}).start();
				}
			}
		});
    	
    	addView(audioButton);
    }

    private void init(Context context) 
    {
    	this.context = context;
    	// Bound to the main looper, so posted runnables run on the UI thread even when posted from
    	// the worker thread.
    	handler = new Handler(context.getMainLooper());
    }
    
    /**
     * Runs on the thread started by the click: decodes the path, creates the player, and either
     * restores the idle icon or registers completion and prepared listeners.
     */
    private void startAudio()
    {
    	Uri uri;
    	try 
    	{
    		// The path is URL-decoded as UTF-8 before parsing, e.g. "a%20b.mp3" becomes "a b.mp3".
    		uri = Uri.parse(URLDecoder.decode(mStrAudioPath, "utf-8"));
		} 
    	catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
			handler.post(new Runnable() 
			{
				@Override
				public void run()
				{
					if( audioButton != null )
					{
						audioButton.setImageResource(R.drawable.pdf_player_audio_s);
					}
				}
			});	
			return;
		}
    	mMediaPlayerForAudo = MediaPlayer.create(getContext(),uri);
    	// MediaPlayer.create returns null when no player can be made for the URI; resetting
    	// createFlag lets the user tap again.
    	if( mMediaPlayerForAudo ==  null )
		{
    		createFlag = true;
			handler.post(new Runnable() 
			{
				@Override
				public void run()
				{
					if( audioButton != null )
					{
						audioButton.setImageResource(R.drawable.pdf_player_audio_s);
					}
				}
			});	
		}
		else
		{
			
			//设置播放完成后的函数
			mMediaPlayerForAudo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					Logger.i(TAG, "onCompletion...........");
					// Rewinds, stops and releases the player, then allows recreation; the icon
					// reset goes through the handler.
					if( mMediaPlayerForAudo != null )
					{
						if( mMediaPlayerForAudo != null )
						{
							mMediaPlayerForAudo.seekTo(0);
							mMediaPlayerForAudo.stop();
							mMediaPlayerForAudo.release();
							mMediaPlayerForAudo = null;
							createFlag = true;
						}
						if( animAudioPlaying != null )
						{
							animAudioPlaying.stop();
						}
						if( handler != null )
						{
							handler.post(new Runnable() 
							{
								
								@Override
								public void run() 
								{
									if( audioButton != null )
									{
										audioButton.setImageResource(R.drawable.pdf_player_audio_s);
									}
								}
							});
						}
					}
				}
			});
			
			//当用户准备好之后在开始播放
			mMediaPlayerForAudo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					// Switches the icon to the play animation through the handler, starts
					// playback, then starts whatever drawable the button currently holds.
					if( mMediaPlayerForAudo != null )
					{
						if( handler != null )
						{
							handler.post(new Runnable() 
							{
								
								@Override
								public void run() 
								{
									if( audioButton != null )
									{
										audioButton.setImageResource(R.drawable.anim_audio_play);									}
								}
							});
						}
						mMediaPlayerForAudo.start();
						if( audioButton != null )
						{
							animAudioPlaying = (AnimationDrawable) audioButton.getDrawable();
							animAudioPlaying.start();
						}
					}
				}
			});
		}
    }
	
     @Override
     protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        // l, t, r, b are relative to the parent, so the button fills the whole view, e.g. l=10 and
        // r=90 give w=80.
        int w = r - l;
        int h = b - t;
        
        if( audioButton != null )
        {
        	audioButton.layout(0, 0, w, h);
        }
    }

    
    /**
     * 用来判断当前的View是否显示，如果不显示需要关闭
     */
    public void show(boolean isShow)
    {
    	// show(true) does nothing; only hiding stops playback.
    	if( !isShow )
    	{
    		if( mMediaPlayerForAudo != null )
    		{
    			// The field is nulled before stop and release so the click listener sees no player
    			// from this point on.
    			MediaPlayer media = mMediaPlayerForAudo;
    			mMediaPlayerForAudo=null;
    			media.stop();
				media.release();
				createFlag = true;
    		}
    		if( audioButton != null )
    		{
    			audioButton.setImageResource(R.drawable.pdf_player_audio_s);    		}
    	}
    }
	
	/**
	 * Drops the button as well, so onLayout and the null-checked posts skip it afterwards.
	 */
	public void onDestroy() 
	{
		if( mMediaPlayerForAudo != null )
		{
			mMediaPlayerForAudo.stop();
			mMediaPlayerForAudo.release();
			mMediaPlayerForAudo = null;
			createFlag = true;
		}
		if( audioButton != null )
		{
			audioButton.setImageResource(R.drawable.pdf_player_audio_s);
			audioButton = null;
		}
		if( animAudioPlaying != null )
		{
			animAudioPlaying.stop();
			animAudioPlaying = null;
		}
	}
}
