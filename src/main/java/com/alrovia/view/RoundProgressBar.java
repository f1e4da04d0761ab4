package com.alrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring with a coloured arc for the progress and, optionally, the percent in
 * the middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int circleColor = Color.parseColor("#DDDDDD");
	private int progressColor = Color.parseColor("#FF3E3E");
	private boolean textEnable = true;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = Math.max(1, max);
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	/**
	 * Colour of the progress arc.
	 */
	public void setCricleColor(int color) {
		this.progressColor = color;
		postInvalidate();
	}

	public void setTextEnable(boolean enable) {
		this.textEnable = enable;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(progressColor);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		if (textEnable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setTextSize(r * 0.6f);
			String text = (100 * progress / max) + "%";
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
		}
	}
}
