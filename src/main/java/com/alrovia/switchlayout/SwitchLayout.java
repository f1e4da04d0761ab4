package com.alrovia.switchlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 页面切换动画: 对activity的内容视图做进入(isFinish为false)或退出动画, 退出动画结束后关闭activity。
 * interpolator为null时用减速曲线。
 */
public class SwitchLayout {
	private static final long DURATION = 500;

	private static View content(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
	}

	private static void run(final Activity activity, View view, Interpolator interpolator, final boolean isFinish,
			PropertyValuesHolder... values) {
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
		animator.setDuration(DURATION);
		animator.setInterpolator(interpolator != null ? interpolator : new DecelerateInterpolator());
		if (isFinish) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});
		}
		animator.start();
	}

	private static PropertyValuesHolder p(String name, float from, float to) {
		return PropertyValuesHolder.ofFloat(name, from, to);
	}

	private static float w(View v) {
		return v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
	}

	private static float h(View v) {
		return v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
	}

	private static void pivot(View v, float x, float y) {
		v.setPivotX(x);
		v.setPivotY(y);
	}

	// ---- 3D翻转
	public static void get3DRotateFromLeft(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, h(v) / 2);
		run(a, v, i, isFinish, p("rotationY", -90f, 0f));
	}

	public static void get3DRotateFromRight(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v), h(v) / 2);
		run(a, v, i, isFinish, isFinish ? p("rotationY", 0f, 90f) : p("rotationY", 90f, 0f));
	}

	// ---- 平移
	public static void getSlideFromBottom(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationY", h(v), 0f));
	}

	public static void getSlideToBottom(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationY", 0f, h(v)));
	}

	public static void getSlideFromTop(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationY", -h(v), 0f));
	}

	public static void getSlideToTop(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationY", 0f, -h(v)));
	}

	public static void getSlideFromLeft(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationX", -w(v), 0f));
	}

	public static void getSlideToLeft(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationX", 0f, -w(v)));
	}

	public static void getSlideFromRight(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationX", w(v), 0f));
	}

	public static void getSlideToRight(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		run(a, v, i, isFinish, p("translationX", 0f, w(v)));
	}

	// ---- 淡入淡出
	public static void getFadingIn(Activity a) {
		run(a, content(a), null, false, p("alpha", 0f, 1f));
	}

	public static void getFadingOut(Activity a, boolean isFinish) {
		run(a, content(a), null, isFinish, p("alpha", 1f, 0f));
	}

	// ---- 缩放, 以(xRatio, yRatio)处为中心
	public static void ScaleBig(Activity a, boolean isFinish, Interpolator i, float xRatio, float yRatio) {
		View v = content(a);
		pivot(v, w(v) * xRatio, h(v) * yRatio);
		run(a, v, i, isFinish, p("scaleX", 0f, 1f), p("scaleY", 0f, 1f));
	}

	public static void ScaleSmall(Activity a, boolean isFinish, Interpolator i, float xRatio, float yRatio) {
		View v = content(a);
		pivot(v, w(v) * xRatio, h(v) * yRatio);
		run(a, v, i, isFinish, p("scaleX", 1f, 0f), p("scaleY", 1f, 0f));
	}

	public static void ScaleBigLeftTop(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, 0);
		run(a, v, i, isFinish, p("scaleX", 0f, 1f), p("scaleY", 0f, 1f));
	}

	public static void ScaleSmallLeftTop(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, 0);
		run(a, v, i, isFinish, p("scaleX", 1f, 0f), p("scaleY", 1f, 0f));
	}

	public static void ScaleToBigHorizontalIn(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("scaleX", 0f, 1f));
	}

	public static void ScaleToBigHorizontalOut(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("scaleX", 1f, 0f));
	}

	public static void ScaleToBigVerticalIn(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("scaleY", 0f, 1f));
	}

	public static void ScaleToBigVerticalOut(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("scaleY", 1f, 0f));
	}

	// ---- 上下翻转: 进入时从-90度翻到0度, 退出时从0度翻到90度
	public static void FlipUpDown(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		if (isFinish) {
			run(a, v, i, true, p("rotationX", 0f, 90f));
		} else {
			run(a, v, i, false, p("rotationX", -90f, 0f));
		}
	}

	// ---- 左右抖动count次
	public static void getShakeMode(Activity a, boolean isFinish, Interpolator i, int count) {
		View v = content(a);
		float d = w(v) / 30;
		float[] values = new float[count * 2 + 1];
		for (int k = 0; k < count * 2; k++) {
			values[k] = k % 2 == 0 ? -d : d;
		}
		values[count * 2] = 0f;
		run(a, v, i, isFinish, PropertyValuesHolder.ofFloat("translationX", values));
	}

	// ---- 旋转
	public static void RotateLeftCenterIn(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, h(v) / 2);
		run(a, v, i, isFinish, p("rotation", -90f, 0f));
	}

	public static void RotateLeftCenterOut(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, h(v) / 2);
		run(a, v, i, isFinish, p("rotation", 0f, -90f));
	}

	public static void RotateLeftTopIn(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, 0);
		run(a, v, i, isFinish, p("rotation", -90f, 0f));
	}

	public static void RotateLeftTopOut(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, 0, 0);
		run(a, v, i, isFinish, p("rotation", 0f, -90f));
	}

	public static void RotateCenterIn(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("rotation", 360f, 0f), p("scaleX", 0f, 1f), p("scaleY", 0f, 1f));
	}

	public static void RotateCenterOut(Activity a, boolean isFinish, Interpolator i) {
		View v = content(a);
		pivot(v, w(v) / 2, h(v) / 2);
		run(a, v, i, isFinish, p("rotation", 0f, 360f), p("scaleX", 1f, 0f), p("scaleY", 1f, 0f));
	}
}
