package com.alrovia.switchlayout;

import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 切屏动画的速度曲线
 */
public class BaseEffects {

	/** 越来越慢 */
	public static Interpolator getMoreSlowEffect() {
		return new DecelerateInterpolator(2.5f);
	}

	/** 先回拉再冲过头再回位 */
	public static Interpolator getReScrollEffect() {
		return new AnticipateOvershootInterpolator();
	}

	/** 匀速 */
	public static Interpolator getLinearInterEffect() {
		return new LinearInterpolator();
	}

	/** 由快到慢 */
	public static Interpolator getQuickToSlowEffect() {
		return new DecelerateInterpolator();
	}
}
