package com.alrovia.hudong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line (emoticons, tags, arrows beside text), with an
 * optional gap to its left. A resource image is scaled to the height of the text.
 */
public class MyImageSpan extends ImageSpan {

	private int marginLeft = 0;
	private boolean fitText = false;
	private Drawable cachedDrawable;

	public MyImageSpan(Drawable drawable) {
		super(drawable);
	}

	public MyImageSpan(Context context, int resourceId) {
		super(context, resourceId);
		fitText = true;
	}

	public MyImageSpan(Context context, int resourceId, int marginLeft) {
		this(context, resourceId);
		this.marginLeft = marginLeft;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getCachedDrawable();
		if (fitText) {
			int size = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
			if (size > 0) {
				d.setBounds(0, 0, size, size);
			}
		}
		int width = d.getBounds().right;
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drHeight = d.getBounds().bottom;
			int top = pfm.ascent + fontHeight / 2 - drHeight / 2;
			fm.ascent = Math.min(pfm.ascent, top);
			fm.top = fm.ascent;
			fm.descent = Math.max(pfm.descent, top + drHeight);
			fm.bottom = fm.descent;
		}
		return width + marginLeft;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getCachedDrawable();
		canvas.save();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - d.getBounds().bottom / 2;
		canvas.translate(x + marginLeft, transY);
		d.draw(canvas);
		canvas.restore();
	}

	private Drawable getCachedDrawable() {
		if (cachedDrawable == null) {
			cachedDrawable = getDrawable();
		}
		return cachedDrawable;
	}
}
