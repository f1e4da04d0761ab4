/*
 * Shows a sequence of image frames as a rotatable object. Frames advance on a timer while the view
 * is idle, follow horizontal drags, and zoom with a two-finger pinch. init inflates the layout,
 * shows the first frame, starts the timer and attaches the touch listener to the second ImageView.
 * Both the timer and the touch handlers step through the frames with modifySrcL or modifySrcR, and
 * drawBm renders the current bitmap at the current scale into the first ImageView. clear stops the
 * timer.
 */
package org.geometerplus.android.xspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ThreeDView extends XSpaceView {

	private static final int NO_ROTATE = 0;
	private static final int LEFT_ROTATE = 1;
	private static final int RIGHT_ROTATE = 2;

	private RelativeLayout rl_threed;
	private ImageView iv_threed1;
	private ImageView iv_threed2;
	BitmapFactory.Options options;
	/**
	 * Zoom factor applied by drawBm, kept between 0.5 and 2 by ScaleBig and ScaleSmall.
	 */
	private float scale = 1f;
	private int mode = 2;// 0拖动，1缩放，2空闲
	private int startX;
	private int currentX;
	private float startDis;
	/**
	 * One-based number of the next frame to show; the step methods wrap it around and move it by
	 * one.
	 */
	private int scrNum;
	/**
	 * Number of frames, used as the upper bound when scrNum wraps.
	 */
	private int maxNum = 0;
	/**
	 * Each instance keeps its own current frame bitmap.
	 */
	private Bitmap bitmap;
	private Context mContext;
	/**
	 * Timer period in milliseconds; Timer.schedule rejects a value of zero or less.
	 */
	private int spanTime;
	/**
	 * NO_ROTATE, LEFT_ROTATE or RIGHT_ROTATE, choosing whether the timer steps frames and in which
	 * direction.
	 */
	private int rotateType;
	private ArrayList<String> imageList;

	private Timer timer;
	private TimerTask task;

	public ThreeDView(Context context) {
		super(context, "", -1);
	}

	/**
	 * Only this constructor sets up frames, timer and touch handling; the other constructors leave
	 * the view empty.
	 */
	public ThreeDView(Context context, int rotateType, ArrayList<String> imageList, int spanTime, String uuid,
			int color) {
		super(context, uuid, color);
		mContext = context;
		this.rotateType = rotateType;
		this.imageList = imageList;
		this.spanTime = spanTime;
		init();
	}

	public ThreeDView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreeDView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		// Inflates into this view, so the findViewById calls below find the layout's children.
		inflate(mContext, R.layout.layout_threed, this);
		rl_threed = (RelativeLayout) findViewById(R.id.rl_threed);
		rl_threed.setBackgroundColor(Background);
		iv_threed1 = (ImageView) findViewById(R.id.iv_threed1);
		iv_threed2 = (ImageView) findViewById(R.id.iv_threed2);

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		// With a null or empty list, nothing is shown and neither the timer nor the touch listener
		// is set up.
		if (imageList != null && imageList.size() > 0) {
			maxNum = imageList.size();
			bitmap = BitmapFactory.decodeFile(imageList.get(0), options);
			drawBm();
			// The first frame was shown directly, so the next frame number is 1.
			scrNum = 1;

			// The timer runs on its own thread, so the frame change is posted to the UI thread
			// through iv_threed1.
			if (rotateType != NO_ROTATE && (timer == null || task == null)) {
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// Automatic rotation is skipped while the user is dragging or pinching
						// (mode 0 or 1).
						if (mode == 2)
							iv_threed1.post(new Runnable() {
								@Override
								public void run() {
									if (rotateType == LEFT_ROTATE) {
										modifySrcL();
									} else if (rotateType == RIGHT_ROTATE) {
										modifySrcR();
									}
								}
							});
					}
				};
				timer.schedule(task, 0, spanTime);
			}

			// Touches are read on iv_threed2, but frames are drawn into iv_threed1.
			iv_threed2.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mode = 0;
						startX = (int) event.getX();
						break;

					// A second finger switches to zoom mode, and the starting gap between the two
					// fingers is recorded.
					case MotionEvent.ACTION_POINTER_DOWN:
						mode = 1;
						startDis = distance(event);
						break;

					case MotionEvent.ACTION_UP:
						mode = 2;
						break;

					case MotionEvent.ACTION_POINTER_UP:
						mode = 2;
						break;

					case MotionEvent.ACTION_MOVE:
						if (mode == 0) {
							currentX = (int) event.getX();
							// Each move of more than 5 px steps one frame and resets the anchor,
							// so a 20 px drag to the right steps about four frames.
							if (currentX - startX > 5) {
								modifySrcR();
								startX = (int) event.getX();
							} else if (currentX - startX < -5) {
								modifySrcL();
								startX = (int) event.getX();
							}
						} else if (mode == 1) {
							float endDis = distance(event);
							// Each change of more than 5 px in finger distance scales by 5% and
							// resets the reference distance.
							if (endDis - startDis > 5) {
								ScaleBig();
								startDis = endDis;
							} else if (endDis - startDis < -5) {
								ScaleSmall();
								startDis = endDis;
							}

							System.out.println("缩放比例:" + scale);

							drawBm();
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Draws a scaled copy of the current frame; the source bitmap stays unscaled, so zoom does not
	 * compound across frames.
	 */
	private void drawBm() {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			iv_threed1.setImageDrawable(new BitmapDrawable(newbm));
		}
	}

	/**
	 * Shows frame scrNum-1, then increments, wrapping to 1 after maxNum. With 3 frames right after
	 * init, this shows indexes 0, 0, 1, 2, 0 and so on, because init has already displayed frame
	 * 0.
	 */
	private void modifySrcR() {
		// 右转
		if (scrNum > maxNum || scrNum <= 0)
			scrNum = 1;
		if (scrNum > 0) {
			bitmap = BitmapFactory.decodeFile(imageList.get(scrNum-1), options);
			drawBm();
			scrNum++;
		}
	}

	/**
	 * Shows frame scrNum-1, then decrements, wrapping to maxNum at 0. With 3 frames right after
	 * init, this shows indexes 0, 2, 1, 0, 2 and so on.
	 */
	private void modifySrcL() {
		//左转
		if (scrNum <= 0 || scrNum > maxNum)
			scrNum = maxNum;
		if (scrNum <= maxNum) {
			bitmap = BitmapFactory.decodeFile(imageList.get(scrNum-1), options);
			drawBm();
			scrNum--;
		}
	}

	private PointF mid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}

	@SuppressLint("FloatMath")
	private float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Grows the scale by 5% per call, capped at 2, so 1.0 becomes 1.05 and then about 1.1025.
	 */
	private void ScaleBig() {
		scale *= 1.05f;
		if (scale > 2)
			scale = 2f;
	}

	private void ScaleSmall() {
		scale *= 0.95f;
		if (scale < 0.5f)
			scale = 0.5f;
	}
	
	/**
	 * Cancels and drops the timer and task so that no further frame changes are posted.
	 */
	public void clear(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task != null){
			task.cancel();
			task = null;
		}
	}
}
