package com.alrovia.hudong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.util.DensityUtil;

/**
 * 摇一摇等结果时的小游戏: 上方是提示文字, 一个小球在框内来回跑, 点中一次记一分(m, 摇产品时按它打折);
 * 小球开始跑后 ismove 为 true, 摇一摇页面这时才显示结果
 */
public class GameView extends View {
	/** 本局点中的次数 */
	public static int m;
	/** 小球已开始跑 */
	public static boolean ismove;

	private final String[] lines;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private float x = -1, y, dx, dy;

	public GameView(Context context, String text) {
		super(context);
		lines = text == null ? new String[0] : text.split("\r?\n");
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dip2px(context, 16));
		ballPaint.setColor(0xFFFF6600);
		radius = DensityUtil.dip2px(context, 18);
		dx = DensityUtil.dip2px(context, 3);
		dy = DensityUtil.dip2px(context, 2);
		ismove = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = DensityUtil.dip2px(getContext(), 200);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** 文字区下方是小球的范围 */
	private float top() {
		return (lines.length + 1) * textPaint.getTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float lineHeight = textPaint.getTextSize();
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], getWidth() / 2f, lineHeight * (i + 1), textPaint);
		}
		if (getWidth() <= 2 * radius || getHeight() - top() <= 2 * radius) {
			return;
		}
		if (x < 0) {
			x = getWidth() / 2f;
			y = top() + radius;
		}
		x += dx;
		y += dy;
		if (x < radius || x > getWidth() - radius) {
			dx = -dx;
			x = Math.max(radius, Math.min(x, getWidth() - radius));
		}
		if (y < top() + radius || y > getHeight() - radius) {
			dy = -dy;
			y = Math.max(top() + radius, Math.min(y, getHeight() - radius));
		}
		canvas.drawCircle(x, y, radius, ballPaint);
		ismove = true;
		postInvalidateDelayed(30);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float ex = event.getX() - x;
			float ey = event.getY() - y;
			if (ex * ex + ey * ey <= radius * radius * 4) {
				m++;
				dx = -dx * 1.1f;
				dy = dy * 1.1f;
			}
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
