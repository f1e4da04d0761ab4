package com.alrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.bookeditor.CropView;
import com.alrovia.hudong.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture editor's canvas. It shows a picture (the base layer, with an optional logo layer on
 * top) fitted into the view, and the finger draws strokes over it: MOSAIC strokes show the picture
 * in coarse blocks, COLOR strokes paint in the stroke colour, ERASE strokes take earlier strokes
 * away. Strokes are kept in picture coordinates, so saving renders them at the picture's own size.
 * Without a picture (setSrcInfo) it is a blank signing pad.
 */
public class MosaicView extends View {

	public enum Effect {
		MOSAIC, COLOR, ERASE
	}

	public interface PathCountChangeListener {
		void OnPathCountChange(int count);
	}

	private static class Stroke {
		final Path path = new Path();
		Effect effect;
		int color;
		float width;
	}

	private static final int MOSAIC_BLOCK = 24;

	private Bitmap bmBaseLayer;
	private Bitmap logoBaseLayer;
	private Bitmap srcBaseLayer;
	private Bitmap srcLogoLayer;
	private Bitmap mosaicLayer;
	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private Stroke current;
	private Effect effect = Effect.COLOR;
	private int strokeColor = Color.BLACK;
	private int strokeWidth = 10;
	private boolean editable = true;
	private PathCountChangeListener pathCountChangeListener;
	private final Rect imageRect = new Rect();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public MosaicView(Context context) {
		super(context);
	}

	public MosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public void setStrokeWidth(int width) {
		this.strokeWidth = width;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setOnPathCountChangeListener(PathCountChangeListener listener) {
		this.pathCountChangeListener = listener;
	}

	/**
	 * Loads the picture at path (decoded no larger than twice the screen).
	 */
	public void setSrcPath(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 2;
		int sample = 1;
		while (opts.outWidth / sample > max || opts.outHeight / sample > max) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inMutable = true;
		setBmBaseLayer(BitmapFactory.decodeFile(path, opts), null);
	}

	/**
	 * A blank white picture of width x height (the signing pad).
	 */
	public void setSrcInfo(int width, int height) {
		Bitmap blank = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.TRANSPARENT);
		setBmBaseLayer(blank, null);
	}

	public void setBmBaseLayer(Bitmap base, Bitmap logo) {
		this.bmBaseLayer = base;
		this.logoBaseLayer = logo;
		this.srcBaseLayer = base;
		this.srcLogoLayer = logo;
		this.mosaicLayer = null;
		updateImageRect();
		invalidate();
	}

	public Bitmap getBmBaseLayer() {
		return bmBaseLayer;
	}

	public Bitmap getLogoBmBaseLayer() {
		return logoBaseLayer;
	}

	/**
	 * The picture with its strokes, small enough for the filter previews (about 200 px wide).
	 */
	public Bitmap getPreViewBitmap() {
		Bitmap full = render(false);
		if (full == null) {
			return null;
		}
		float scale = Math.min(1f, 200f / full.getWidth());
		return Bitmap.createScaledBitmap(full, Math.max(1, (int) (full.getWidth() * scale)),
				Math.max(1, (int) (full.getHeight() * scale)), true);
	}

	/**
	 * Where the picture lies in the view, in view pixels.
	 */
	public Rect getmImageRect() {
		updateImageRect();
		return imageRect;
	}

	/**
	 * Turns the picture by degrees (a multiple of 90) relative to how it was loaded; strokes are
	 * dropped.
	 */
	public void setViewRotation(int degrees) {
		if (bmBaseLayer == null) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		bmBaseLayer = Bitmap.createBitmap(srcBaseLayer, 0, 0, srcBaseLayer.getWidth(), srcBaseLayer.getHeight(), m, true);
		if (srcLogoLayer != null) {
			logoBaseLayer = Bitmap.createBitmap(srcLogoLayer, 0, 0, srcLogoLayer.getWidth(), srcLogoLayer.getHeight(), m, true);
		}
		strokes.clear();
		mosaicLayer = null;
		notifyCount();
		updateImageRect();
		invalidate();
	}

	/**
	 * Takes the last stroke away.
	 */
	public void backUpPath() {
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			notifyCount();
			invalidate();
		}
	}

	/**
	 * Drops every stroke.
	 */
	public void reset() {
		strokes.clear();
		current = null;
		notifyCount();
		invalidate();
	}

	/**
	 * Drops the picture and the strokes.
	 */
	public void resetView() {
		bmBaseLayer = null;
		logoBaseLayer = null;
		srcBaseLayer = null;
		srcLogoLayer = null;
		mosaicLayer = null;
		reset();
	}

	/**
	 * Saves the picture with its strokes as a jpg; answers the path (null on failure).
	 */
	public String saveImage() {
		return save(render(false), Bitmap.CompressFormat.JPEG, ".jpg");
	}

	/**
	 * Saves the strokes alone on a transparent ground as a png (a signature); answers the path.
	 */
	public String saveImageNew() {
		return save(render(true), Bitmap.CompressFormat.PNG, ".png");
	}

	/**
	 * Saves the part of the picture (with strokes) under the crop frame; params are fractions (0-1) of the picture.
	 */
	public String cropImage(CropView.CropParams params) {
		Bitmap full = render(false);
		if (full == null) {
			return null;
		}
		int x = clamp(Math.round(params.startX * full.getWidth()), 0, full.getWidth() - 1);
		int y = clamp(Math.round(params.startY * full.getHeight()), 0, full.getHeight() - 1);
		int w = clamp(Math.round(params.width * full.getWidth()), 1, full.getWidth() - x);
		int h = clamp(Math.round(params.height * full.getHeight()), 1, full.getHeight() - y);
		return save(Bitmap.createBitmap(full, x, y, w, h), Bitmap.CompressFormat.JPEG, ".jpg");
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	private String save(Bitmap bitmap, Bitmap.CompressFormat format, String ext) {
		if (bitmap == null) {
			return null;
		}
		try {
			File dir = new File(CameraActivity.IMG_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, System.currentTimeMillis() + ext);
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The picture at its own size with every stroke drawn; strokesOnly leaves the picture out.
	 */
	private Bitmap render(boolean strokesOnly) {
		if (bmBaseLayer == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bmBaseLayer.getWidth(), bmBaseLayer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		if (!strokesOnly) {
			canvas.drawBitmap(bmBaseLayer, 0, 0, paint);
			if (logoBaseLayer != null) {
				canvas.drawBitmap(logoBaseLayer, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
			}
		}
		drawStrokes(canvas);
		return out;
	}

	private Bitmap getMosaicLayer() {
		if (mosaicLayer == null && bmBaseLayer != null) {
			int w = Math.max(1, bmBaseLayer.getWidth() / MOSAIC_BLOCK);
			int h = Math.max(1, bmBaseLayer.getHeight() / MOSAIC_BLOCK);
			Bitmap small = Bitmap.createScaledBitmap(bmBaseLayer, w, h, false);
			mosaicLayer = Bitmap.createScaledBitmap(small, bmBaseLayer.getWidth(), bmBaseLayer.getHeight(), false);
		}
		return mosaicLayer;
	}

	/**
	 * Strokes in picture coordinates on a layer of their own (so ERASE takes away only strokes).
	 */
	private void drawStrokes(Canvas target) {
		if (strokes.isEmpty() || bmBaseLayer == null) {
			return;
		}
		Bitmap layer = Bitmap.createBitmap(bmBaseLayer.getWidth(), bmBaseLayer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(layer);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		for (Stroke s : strokes) {
			p.setStrokeWidth(s.width);
			p.setXfermode(null);
			p.setShader(null);
			if (s.effect == Effect.ERASE) {
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else if (s.effect == Effect.MOSAIC) {
				Bitmap mosaic = getMosaicLayer();
				if (mosaic != null) {
					p.setShader(new android.graphics.BitmapShader(mosaic, android.graphics.Shader.TileMode.CLAMP,
							android.graphics.Shader.TileMode.CLAMP));
				}
			} else {
				p.setColor(s.color);
			}
			c.drawPath(s.path, p);
		}
		target.drawBitmap(layer, 0, 0, null);
	}

	private void updateImageRect() {
		if (bmBaseLayer == null || getWidth() == 0 || getHeight() == 0) {
			imageRect.set(0, 0, getWidth(), getHeight());
			return;
		}
		float scale = Math.min(getWidth() / (float) bmBaseLayer.getWidth(), getHeight() / (float) bmBaseLayer.getHeight());
		int w = (int) (bmBaseLayer.getWidth() * scale);
		int h = (int) (bmBaseLayer.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		imageRect.set(left, top, left + w, top + h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateImageRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap composed = render(false);
		if (composed != null) {
			updateImageRect();
			canvas.drawBitmap(composed, null, imageRect, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editable || bmBaseLayer == null) {
			return false;
		}
		float scale = bmBaseLayer.getWidth() / (float) Math.max(1, imageRect.width());
		float x = (event.getX() - imageRect.left) * scale;
		float y = (event.getY() - imageRect.top) * scale;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke();
			current.effect = effect;
			current.color = strokeColor;
			current.width = strokeWidth * scale;
			current.path.moveTo(x, y);
			strokes.add(current);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.path.lineTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = null;
			notifyCount();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void notifyCount() {
		if (pathCountChangeListener != null) {
			pathCountChangeListener.OnPathCountChange(strokes.size());
		}
	}
}
