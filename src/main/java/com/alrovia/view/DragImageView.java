package com.alrovia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture of the image viewer: two fingers zoom it (1x to 4x), one finger drags a zoomed
 * picture, a double tap zooms in or back, a tap and a long press go to the ClickCallback. While
 * the picture is not zoomed, sideways swipes are left to the pager around it (when there are
 * several pictures).
 */
public class DragImageView extends ImageView {

	public interface ClickCallback {
		void onClickCallback();

		void onLongClickCallback();
	}

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private float scale = 1f;
	private int screenW;
	private int screenH;
	private int imageSize = 1;
	private Activity mActivity;
	private ClickCallback clickCallback;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (clickCallback != null) {
					clickCallback.onClickCallback();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (clickCallback != null) {
					clickCallback.onLongClickCallback();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1.01f) {
					fitCenter();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1.01f) {
					matrix.postTranslate(-dx, -dy);
					fixTranslation();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	/** Number of pictures in the viewer. */
	public void setImageSize(int size) {
		this.imageSize = size;
	}

	public void setScreen_W(int w) {
		this.screenW = w;
	}

	public void setScreen_H(int h) {
		this.screenH = h;
	}

	public void setClickCallback(ClickCallback callback) {
		this.clickCallback = callback;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (matrix != null) {
			fitCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		int vw = getWidth() > 0 ? getWidth() : screenW;
		int vh = getHeight() > 0 ? getHeight() : screenH;
		matrix.reset();
		scale = 1f;
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			float s = Math.min(vw / (float) d.getIntrinsicWidth(), vh / (float) d.getIntrinsicHeight());
			matrix.postScale(s, s);
			matrix.postTranslate((vw - d.getIntrinsicWidth() * s) / 2, (vh - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, fx, fy);
		fixTranslation();
		setImageMatrix(matrix);
	}

	/** Keeps the zoomed picture covering the view (or centred where it is smaller). */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = 0, dy = 0;
		if (bounds.width() <= getWidth()) {
			dx = (getWidth() - bounds.width()) / 2 - bounds.left;
		} else if (bounds.left > 0) {
			dx = -bounds.left;
		} else if (bounds.right < getWidth()) {
			dx = getWidth() - bounds.right;
		}
		if (bounds.height() <= getHeight()) {
			dy = (getHeight() - bounds.height()) / 2 - bounds.top;
		} else if (bounds.top > 0) {
			dy = -bounds.top;
		} else if (bounds.bottom < getHeight()) {
			dy = getHeight() - bounds.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1.01f || imageSize <= 1 || event.getPointerCount() > 1);
		}
		return true;
	}
}
