package com.alrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The newer on/off switch of the settings pages; a tap toggles it and tells the listener.
 */
public class SwitchButtonNew extends View implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButtonNew buttonView, boolean isChecked);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean checked;
	private OnCheckedChangeListener listener;

	public SwitchButtonNew(Context context) {
		this(context, null);
	}

	public SwitchButtonNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setState(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SwitchButton.drawSwitch(canvas, paint, rect, getWidth(), getHeight(), checked);
	}
}
