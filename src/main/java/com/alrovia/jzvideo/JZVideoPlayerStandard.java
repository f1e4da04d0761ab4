package com.alrovia.jzvideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player with the standard controls: cover, start button and top bar.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {

	public JZVideoPlayerStandard(Context context) {
		super(context);
	}

	public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
