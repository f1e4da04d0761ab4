package com.alrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track and a knob; a tap toggles it and tells the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean state;
	private OnChangeListener listener;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	public boolean getState() {
		return state;
	}

	@Override
	public void onClick(View v) {
		state = !state;
		invalidate();
		if (listener != null) {
			listener.onChange(this, state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSwitch(canvas, paint, rect, getWidth(), getHeight(), state);
	}

	static void drawSwitch(Canvas canvas, Paint paint, RectF rect, int w, int h, boolean on) {
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(on ? Color.parseColor("#FF3E3E") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r * 0.85f, paint);
	}
}
