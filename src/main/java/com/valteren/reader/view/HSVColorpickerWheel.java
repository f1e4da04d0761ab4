package com.valteren.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue runs round the circle, saturation from the centre out (full value). Dragging
 * reports each colour under the finger as "selecting", lifting the finger reports it as
 * "selected".
 */
public class HSVColorpickerWheel extends View {

	private OnColorPickerSelectedListener listener;
	private Bitmap wheel;

	public HSVColorpickerWheel(Context context) {
		super(context);
	}

	public HSVColorpickerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnColorPickerSelectedListener listener) {
		this.listener = listener;
	}

	/** The colour at (x, y), or null outside the wheel. */
	Integer colorAt(float x, float y) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius <= 0) {
			return null;
		}
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance > radius) {
			return null;
		}
		float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		return Color.HSVToColor(new float[] { hue, (float) (distance / radius), 1f });
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		wheel = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		if (wheel == null) {
			wheel = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < getHeight(); y++) {
				for (int x = 0; x < getWidth(); x++) {
					Integer c = colorAt(x, y);
					wheel.setPixel(x, y, c == null ? Color.TRANSPARENT : c);
				}
			}
		}
		canvas.drawBitmap(wheel, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Integer color = colorAt(event.getX(), event.getY());
		if (color == null || listener == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.colorSelected(color);
		} else {
			listener.colorSelecting(color);
		}
		return true;
	}
}
