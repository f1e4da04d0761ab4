/*
 * Shows a movable, resizable crop box over an image's on-screen bounds and reports the chosen
 * region as fractions of that image. The host passes the image bounds to setParentRect, which
 * calls setCropType to build a centred starting box, either full-size or the largest one with the
 * selected aspect ratio. onTouch picks a drag mode on the first touch, and delDrag sends each move
 * to an edge, corner, move or pinch handler. Those handlers change tempRect in place, clamped to
 * parentRect and to a 120-pixel minimum size. onDraw paints the mask, border, handles and grid
 * from the same two rectangles, and getCropParams turns the box into ratios.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

/**
 * 裁剪View，用于对原图进行裁剪
 */
public class CropView extends View implements View.OnTouchListener {
	/**
	 * Drag-mode codes stored in dragDirection; they only need to be distinct and nonzero, because
	 * 0 is what delDrag stores when a gesture ends and it matches no case.
	 */
	private static final int RIGHT = 24;// 按下右边缘
	private static final int BOTTOM = 23;// 按下下边缘
	private static final int LEFT = 22;// 按下左边缘
	private static final int TOP = 21;// 按下上边缘
	private static final int RIGHT_BOTTOM = 20;// 按下右下拐角
	private static final int LEFT_BOTTOM = 19;// 按下左下拐角
	private static final int RIGHT_TOP = 18;// 按下右上拐角
	private static final int LEFT_TOP = 17;// 按下左上拐角
	private static final int CENTER = 25;// 按在矩形框内移动
	private static final int POINT_DWON = 32;// 两点或以上移动，手势操作
	/**
	 * One Paint shared by every draw call, so onDraw must set style, color and width again before
	 * each kind of shape.
	 */
	private Paint paint = new Paint();
	private int maskColor = Color.parseColor("#b0000000");// 裁剪框周围的遮罩颜色

	/**
	 * Both rectangles are in this view's pixel coordinates, and every handler keeps tempRect
	 * inside parentRect; parentRect stays null until setParentRect is called, which disables
	 * drawing and touch.
	 */
	private Rect parentRect;// 位图矩阵
	private Rect tempRect;// 裁剪框
	private Drawable leftBottomDrawable;
	private Drawable rightBottomDrawable;
	private Drawable rightUpperDrawable;
	private Drawable leftUpperDrawable;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable topDrawable;
	private Drawable bottomDrawable;
	/**
	 * Raw screen coordinates of the previous touch event; each ACTION_MOVE turns the difference
	 * from these into the drag offsets.
	 */
	private int lastX;
	private int lastY;
	/**
	 * 0 means no gesture in progress, so moves do nothing until the next ACTION_DOWN.
	 */
	private int dragDirection;// 移动模式
	/**
	 * These three sizes are pixels converted from dp in init; drawableLong is the handle's extent
	 * along an edge and drawableWidth its thickness across it.
	 */
	private int drawableLong;// 裁剪中线宽度
	private int drawableWidth;// 裁剪中线高度
	private int drawableRadius;// 裁剪框拐角圆圈的半径

	/**
	 * Finger spacing at the last applied pinch step; scale compares it with the current spacing
	 * and only updates it once a step is applied.
	 */
	private float startDis;// 两个手指之间的距离，用来判断缩放

	/**
	 * When false, onTouch returns false without touching tempRect, so the box is display-only.
	 */
	private boolean isEditable = true;// 裁剪区域是否可编辑

	/**
	 * Never null after init, because init sets FREE; it decides how setCropType sizes the box and
	 * whether edges and corners keep a ratio.
	 */
	private CropType mCropType;

	/**
	 * Pixel limits, not dp, compared directly with tempRect sizes by every resize handler and by
	 * pinch shrinking.
	 */
	private static final int MIN_HEIGHT = 120;// 裁剪最小高度限制
	private static final int MIN_WIDTH = 120;

	/**
	 * Each constructor runs the same init, so the view behaves the same whether it is built in
	 * code or inflated from XML.
	 */
	public CropView(Context context) {
		super(context);
		init();
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Loads the handle drawables, converts the handle sizes from dp, registers this view as its
	 * own touch listener and sets the FREE mode. No crop box exists yet, because parentRect is
	 * still null.
	 */
	private void init() {
		// In the layout editor preview, resource loading and listener setup are skipped; onDraw
		// then draws nothing because the rectangles stay null.
		if (isInEditMode()) {
			return;
		}
		// The view listens to its own touches, so all gesture handling goes through onTouch rather
		// than onTouchEvent.
		setOnTouchListener(this);
		// Four corner handles share one drawable resource and four edge handles share another;
		// each is a separate instance because onDraw sets different bounds on each one every
		// frame.
		if (leftBottomDrawable == null) {
			leftBottomDrawable = getContext().getResources().getDrawable(R.drawable.white_point_transparent);
		}
		if (rightBottomDrawable == null) {
			rightBottomDrawable = getContext().getResources().getDrawable(R.drawable.white_point_transparent);
		}
		if (rightUpperDrawable == null) {
			rightUpperDrawable = getContext().getResources().getDrawable(R.drawable.white_point_transparent);
		}
		if (leftUpperDrawable == null) {
			leftUpperDrawable = getContext().getResources().getDrawable(R.drawable.white_point_transparent);
		}
		if (leftDrawable == null) {
			leftDrawable = getContext().getResources().getDrawable(R.drawable.semiround_white);
		}
		if (rightDrawable == null) {
			rightDrawable = getContext().getResources().getDrawable(R.drawable.semiround_white);
		}
		if (topDrawable == null) {
			topDrawable = getContext().getResources().getDrawable(R.drawable.semiround_white);
		}
		if (bottomDrawable == null) {
			bottomDrawable = getContext().getResources().getDrawable(R.drawable.semiround_white);
		}
		// Corner handles get a 6dp radius; edge handles are 6dp thick and 28dp long.
		drawableRadius = DensityUtil.dip2px(getContext(), 6);
		drawableWidth = DensityUtil.dip2px(getContext(), 6);
		drawableLong = DensityUtil.dip2px(getContext(), 28);
		// Without this the View may skip onDraw, so neither the mask nor the box would appear.
		setWillNotDraw(false);

		// With no parentRect yet this only records FREE; the box is built later, when
		// setParentRect calls setCropType again.
		setCropType(CropType.FREE);
	}

	/**
	 * Stores the mode and, if image bounds are known, replaces tempRect with a new box centred on
	 * parentRect, which drops any earlier drag or pinch. Every ratio branch starts from one
	 * dimension filling the image and shrinks both halves if the other dimension would overflow.
	 */
	public void setCropType(CropType cropType) {
		this.mCropType = cropType;
		// Before setParentRect has run, only the type is stored and nothing is redrawn.
		if (parentRect != null) {
			// Integer division happens before the PointF is built, so the centre is already whole
			// pixels, and the int casts below lose nothing.
			PointF center = new PointF((parentRect.right + parentRect.left) / 2,
					(parentRect.bottom + parentRect.top) / 2);
			// Free mode starts with the crop box covering the whole image.
			if (mCropType == CropType.FREE) {
				tempRect = new Rect(parentRect.left, parentRect.top, parentRect.right, parentRect.bottom);
			} else if (mCropType == CropType.W_H_1_1) {
				if ((parentRect.right - parentRect.left) * 1 > (parentRect.bottom - parentRect.top) * 1) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) / 2;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) / 2;
					}

					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) / 2;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) / 2;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_2_3) {
				// Example for 2:3 on parent (0,0,600,600): 1200 > 1800 is false, so halfWidth is
				// 300 and halfHeight 450; 450 > 300, so halfHeight becomes 300 and halfWidth 200,
				// giving (100,0,500,600).
				if ((parentRect.right - parentRect.left) * 2 > (parentRect.bottom - parentRect.top) * 3) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) / 3;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) * 3 / 4;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) * 3 / 4;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) / 3;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_3_2) {
				if ((parentRect.right - parentRect.left) * 3 > (parentRect.bottom - parentRect.top) * 2) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) * 3 / 4;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) / 3;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) / 3;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) * 3 / 4;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_3_4) {
				if ((parentRect.right - parentRect.left) * 3 > (parentRect.bottom - parentRect.top) * 4) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) * 3 / 8;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) * 2 / 3;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) * 2 / 3;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) * 3 / 8;
					}

					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_4_3) {
				// Example for 4:3 on parent (0,0,800,600): 3200 > 1800, so halfHeight is 300 and
				// halfWidth 400; 400 is not above 400, so the box is the whole (0,0,800,600).
				if ((parentRect.right - parentRect.left) * 4 > (parentRect.bottom - parentRect.top) * 3) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) * 2 / 3;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) * 3 / 8;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) * 3 / 8;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) * 2 / 3;
					}

					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_9_16) {
				// Both 9:16 and 16:9 use 9/32 and 8/9 because a half side is half of 9/16 or 16/9
				// of the full other side.
				if ((parentRect.right - parentRect.left) * 9 > (parentRect.bottom - parentRect.top) * 16) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) * 9 / 32;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) * 8 / 9;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) * 8 / 9;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) * 9 / 32;
					}

					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			} else if (mCropType == CropType.W_H_16_9) {
				if ((parentRect.right - parentRect.left) * 16 > (parentRect.bottom - parentRect.top) * 9) {
					int halfHeight = (parentRect.bottom - parentRect.top) / 2;
					int halfWidth = (parentRect.bottom - parentRect.top) * 8 / 9;
					if (halfWidth > (parentRect.right - parentRect.left) / 2) {
						halfWidth = (parentRect.right - parentRect.left) / 2;
						halfHeight = (parentRect.right - parentRect.left) * 9 / 32;
					}
					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				} else {
					int halfWidth = (parentRect.right - parentRect.left) / 2;
					int halfHeight = (parentRect.right - parentRect.left) * 9 / 32;
					if (halfHeight > (parentRect.bottom - parentRect.top) / 2) {
						halfHeight = (parentRect.bottom - parentRect.top) / 2;
						halfWidth = (parentRect.bottom - parentRect.top) * 8 / 9;
					}

					tempRect = new Rect((int) center.x - halfWidth, (int) center.y - halfHeight, (int) center.x
							+ halfWidth, (int) center.y + halfHeight);
				}
			}
			// Logs the new box as left, right, top, bottom; this order differs from the Rect
			// constructor order.
			Logger.e("", "裁剪框：" + tempRect.left + "," + tempRect.right + "," + tempRect.top + "," + tempRect.bottom);
			// Redraws so the new box shows even when no touch follows.
			invalidate();
		}
	}

	/**
	 * Returns the stored Rect itself, so changes made by a caller change the bounds this view
	 * draws and clamps against.
	 */
	public Rect getParentRect() {
		return parentRect;
	}

	/**
	 * 设置裁剪图原图的大小
	 */
	public void setParentRect(Rect rect) {
		// The Rect is kept, not copied, and read on every draw and touch. The log line below needs
		// a non-null rect.
		this.parentRect = rect;
		Logger.e("", "图片矩阵：" + parentRect.left + "," + parentRect.right + "," + parentRect.top + ","
				+ parentRect.bottom);
		// Rebuilds the crop box for the new bounds using the current mode, so changing the image
		// always resets the box.
		setCropType(mCropType);
	}

	/**
	 * Only read in onTouch; a drag already in progress stops at its next event once this is set to
	 * false.
	 */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws nothing until both rectangles exist.
		if (parentRect != null && tempRect != null) {
			// 绘制外层半透明的背景
			paint.setStyle(Paint.Style.FILL);
			// The mask is four bands that cover the whole parentRect except the box: full-width
			// bands above and below it, and two strips to its left and right at the box's height.
			paint.setColor(maskColor);
			canvas.drawRect(parentRect.left, parentRect.top, parentRect.right, tempRect.top, paint);
			canvas.drawRect(parentRect.left, tempRect.top, tempRect.left, tempRect.bottom, paint);
			canvas.drawRect(tempRect.right, tempRect.top, parentRect.right, tempRect.bottom, paint);
			canvas.drawRect(parentRect.left, tempRect.bottom, parentRect.right, parentRect.bottom, paint);

			// 绘制矩形框
			paint.setAntiAlias(true);
			// A 4-pixel white stroke outlines the box; anti-aliasing stays on for every later draw
			// because the paint is shared.
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(4);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom, paint);

			// 绘制边缘拖动点
			leftUpperDrawable.setBounds(tempRect.left - drawableRadius, tempRect.top - drawableRadius, tempRect.left
					+ drawableRadius, tempRect.top + drawableRadius);
			// Each corner handle is a square of side 2*drawableRadius centred on its corner, so
			// half of it lies outside the box.
			leftUpperDrawable.draw(canvas);
			rightUpperDrawable.setBounds(tempRect.right - drawableRadius, tempRect.top - drawableRadius, tempRect.right
					+ drawableRadius, tempRect.top + drawableRadius);
			rightUpperDrawable.draw(canvas);
			rightBottomDrawable.setBounds(tempRect.right - drawableRadius, tempRect.bottom - drawableRadius,
					tempRect.right + drawableRadius, tempRect.bottom + drawableRadius);
			rightBottomDrawable.draw(canvas);
			leftBottomDrawable.setBounds(tempRect.left - drawableRadius, tempRect.bottom - drawableRadius,
					tempRect.left + drawableRadius, tempRect.bottom + drawableRadius);
			leftBottomDrawable.draw(canvas);

			// 绘制内层#字形分割线
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(4);
			// Grid lines fall at one and two thirds of each side; for example left 0 and width 300
			// give x1 = 100 and x2 = 200. Float division keeps them from drifting when the size is
			// not a multiple of 3.
			float x1 = (tempRect.left + (tempRect.right - tempRect.left) / 3.0f);
			float x2 = (tempRect.left + (tempRect.right - tempRect.left) / 3.0f * 2);
			float y1 = (tempRect.top + (tempRect.bottom - tempRect.top) / 3.0f);
			float y2 = (tempRect.top + (tempRect.bottom - tempRect.top) / 3.0f * 2);
			canvas.drawLine(x1, tempRect.bottom, x1, tempRect.top, paint);
			canvas.drawLine(x2, tempRect.bottom, x2, tempRect.top, paint);
			canvas.drawLine(tempRect.left, y1, tempRect.right, y1, paint);
			canvas.drawLine(tempRect.left, y2, tempRect.right, y2, paint);

			// 自由裁剪模式时绘制边缘中点拖动点
			if (mCropType == CropType.FREE) {
				// Edge-midpoint handles appear only in FREE mode, because in ratio modes edge
				// drags move the whole box instead of resizing it.
				int topoffset = tempRect.top + (tempRect.bottom - tempRect.top) / 2;
				int lefoffset = tempRect.left + (tempRect.right - tempRect.left) / 2;
				leftDrawable.setBounds(tempRect.left - drawableWidth / 2, topoffset - drawableLong / 2, tempRect.left
						+ drawableWidth / 2, topoffset + drawableLong / 2);
				// Vertical edge handles are drawableWidth wide and drawableLong tall; the top and
				// bottom ones swap those sizes.
				leftDrawable.draw(canvas);
				rightDrawable.setBounds(tempRect.right - drawableWidth / 2, topoffset - drawableLong / 2,
						tempRect.right + drawableWidth / 2, topoffset + drawableLong / 2);
				rightDrawable.draw(canvas);
				topDrawable.setBounds(lefoffset - drawableLong / 2, tempRect.top - drawableWidth / 2, lefoffset
						+ drawableLong / 2, tempRect.top + drawableWidth / 2);
				topDrawable.draw(canvas);
				bottomDrawable.setBounds(lefoffset - drawableLong / 2, tempRect.bottom - drawableWidth / 2, lefoffset
						+ drawableLong / 2, tempRect.bottom + drawableWidth / 2);
				bottomDrawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed while the view is locked or before
		// setParentRect, so other handlers can still receive it.
		if (!isEditable || parentRect == null || tempRect ==null) {
			return false;
		}
		// Masking removes the pointer index bits, so a second finger's down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// The mode is chosen from view-local coordinates, which are the same space as
			// tempRect.
			dragDirection = this.getDirection(v, (int) event.getX(), (int) event.getY());
			Logger.d("", "拖动模式" + dragDirection);
			// Raw coordinates are saved as the starting point for the delta of the first
			// ACTION_MOVE.
			lastY = (int) event.getRawY();
			lastX = (int) event.getRawX();
		}
		// 多点触摸
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger overrides whatever the first finger chose, and the box then only
			// scales until a finger lifts.
			dragDirection = POINT_DWON;
			startDis = distance(event);
		}
		// Every event goes to delDrag, which ignores the down actions, so setup happens above and
		// movement happens there.
		this.delDrag(v, event, action);
		invalidate();
		return true;
	}

	/**
	 * 返回拖动模式
	 */
	private int getDirection(View view, int CurrentX, int CurrentY) {
		// Touches within 30 pixels of a corner on both axes win first; after that, edges are
		// tested on one axis only in the order left, top, right, bottom. A touch whose x is within
		// 30 of the left edge returns LEFT even far above or below the box, and anything else
		// moves the whole box.
		if (Math.abs(CurrentX - tempRect.left) < 30 && Math.abs(CurrentY - tempRect.top) < 30) {
			return CropView.LEFT_TOP;
		}
		if (Math.abs(CurrentX - tempRect.right) < 30 && Math.abs(CurrentY - tempRect.top) < 30) {
			return CropView.RIGHT_TOP;
		}
		if (Math.abs(CurrentX - tempRect.left) < 30 && Math.abs(CurrentY - tempRect.bottom) < 30) {
			return CropView.LEFT_BOTTOM;
		}
		if (Math.abs(CurrentX - tempRect.right) < 30 && Math.abs(CurrentY - tempRect.bottom) < 30) {
			return CropView.RIGHT_BOTTOM;
		}
		// The edge test ignores the other coordinate, so with a box narrower than 60 pixels a
		// touch can match both left and right, and left wins.
		if (Math.abs(CurrentX - tempRect.left) < 30) {
			return CropView.LEFT;
		}
		if (Math.abs(CurrentY - tempRect.top) < 30) {
			return CropView.TOP;
		}
		if (Math.abs(CurrentX - tempRect.right) < 30) {
			return CropView.RIGHT;
		}
		if (Math.abs(CurrentY - tempRect.bottom) < 30) {
			return CropView.BOTTOM;
		}
		return CropView.CENTER;
	}

	/**
	 * 处理各种拖动模式下矩形大小
	 */
	protected void delDrag(View view, MotionEvent event, int action) {
		// Only ACTION_MOVE changes the box; the up actions end the gesture, and other actions fall
		// through with no effect.
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Offsets are measured since the previous event, not since the gesture began, so each
			// handler applies a small step and lastX and lastY are reset after it.
			int dragX = (int) event.getRawX() - lastX;
			int dragY = (int) event.getRawY() - lastY;
			switch (dragDirection) {
			case LEFT_TOP:
				left_top(view, dragX, dragY, mCropType);
				break;
			case RIGHT_TOP:
				right_top(view, dragX, dragY, mCropType);
				break;
			case LEFT_BOTTOM:
				left_bottom(view, dragX, dragY, mCropType);
				break;
			case RIGHT_BOTTOM:
				right_bottom(view, dragX, dragY, mCropType);
				break;
			case LEFT:
				left(view, dragX, dragY, mCropType);
				break;
			case RIGHT:
				right(view, dragX, dragY, mCropType);
				break;
			case BOTTOM:
				bottom(view, dragX, dragY, mCropType);
				break;
			case TOP:
				top(view, dragX, dragY, mCropType);
				break;
			case CENTER:
				center(view, dragX, dragY);
				break;

			case POINT_DWON:
				scale(event);
				break;
			}
			// Updated even when a handler clamped the step, so a finger dragged past a limit does
			// not build up a pending offset.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; after a pinch, the remaining finger does
			// nothing until a new ACTION_DOWN.
			dragDirection = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			dragDirection = 0;
			break;
		}
	}

	/**
	 * 缩放，比例0.93，1.07
	 */
	private void scale(MotionEvent event) {
		// Each pinch step scales the box about its centre by one fixed factor, whatever the finger
		// travel, once the spacing has changed by more than 5 pixels. Shrinking stops at the
		// minimum size, and growing stops at the image edges.
		float dis = distance(event);
		// 避免在绘图区域产生反复的缩放
		if (Math.abs(startDis - dis) > 5) {
			// Only pointers 0 and 1 are measured; the mode that leads here is set only after a
			// second finger is down and is cleared when any finger lifts.
			float scale = 1;
			// Fingers closer than at the last step shrink the box, and fingers farther apart grow
			// it.
			if (startDis > dis) {
				// 图框缩小，缩小的速度是1/1.07约是0.93
				scale = 0.93f;
				// 判断缩小后是否越过最小尺寸
				if ((tempRect.right - tempRect.left) * scale < MIN_WIDTH) {
					// Example: width 125 times 0.93 is 116.25, below 120, so the factor becomes
					// 120/125 = 0.96 and the width lands on the minimum.
					scale = (float) MIN_WIDTH / (tempRect.right - tempRect.left);
				}
				if ((tempRect.bottom - tempRect.top) * scale < MIN_HEIGHT) {
					scale = (float) MIN_HEIGHT / (tempRect.bottom - tempRect.top);
				}
				// Each side moves in by size*(1-scale)/2, so the centre stays put; for a width of
				// 200 at 0.93 each side moves 7 pixels.
				tempRect.set((int) (tempRect.left + (tempRect.right - tempRect.left) * (1 - scale) / 2),
						(int) (tempRect.top + (tempRect.bottom - tempRect.top) * (1 - scale) / 2),
						(int) (tempRect.right - (tempRect.right - tempRect.left) * (1 - scale) / 2),
						(int) (tempRect.bottom - (tempRect.bottom - tempRect.top) * (1 - scale) / 2));
			} else {
				// 图框扩大，扩大的速度是1.07
				scale = 1.07f;
				// 判断第一次是否越界
				if (tempRect.right + (tempRect.right - tempRect.left) * (scale - 1) / 2 > parentRect.right) {
					// Each overflow check lowers scale just enough for that side to touch the
					// image edge, and a later check only runs if the lowered value still
					// overflows. The factor therefore only ever decreases, and one factor is used
					// for both axes. Example: width 200 with 4 pixels of room on the right gives 1
					// + 8/200 = 1.04.
					scale = 1 + (2.0f * parentRect.right - 2 * tempRect.right) / (tempRect.right - tempRect.left);
				}
				if (tempRect.left - (tempRect.right - tempRect.left) * (scale - 1) / 2 < parentRect.left) {
					scale = 1 + (2.0f * tempRect.left - 2 * parentRect.left) / (tempRect.right - tempRect.left);
				}
				if (tempRect.bottom + (tempRect.bottom - tempRect.top) * (scale - 1) / 2 > parentRect.bottom) {
					scale = 1 + (2.0f * parentRect.bottom - 2 * tempRect.bottom) / (tempRect.bottom - tempRect.top);
				}
				if (tempRect.top - (tempRect.bottom - tempRect.top) * (scale - 1) / 2 < parentRect.top) {
					scale = 1 + (2.0f * tempRect.top - 2 * parentRect.top) / (tempRect.bottom - tempRect.top);
				}
				// Grows each side by half the added size about the centre; the int casts can make
				// the result one pixel smaller than the exact value.
				tempRect.set((int) (tempRect.left - (tempRect.right - tempRect.left) * (scale - 1) / 2),
						(int) (tempRect.top - (tempRect.bottom - tempRect.top) * (scale - 1) / 2),
						(int) (tempRect.right + (tempRect.right - tempRect.left) * (scale - 1) / 2),
						(int) (tempRect.bottom + (tempRect.bottom - tempRect.top) * (scale - 1) / 2));

			}
			// Only updated when a step was applied, so slow finger motion adds up until it passes
			// the 5-pixel threshold.
			startDis = dis;
		}
	}

	/**
	 * 左边框移动(设置了比例只能中心移动)
	 */
	private void left(View view, int dragX, int dragY, CropType type) {
		// In a ratio mode, dragging an edge moves the whole box instead, because moving one edge
		// alone would break the ratio.
		if (type != CropType.FREE) {
			// 比例只能中心移动
			center(view, dragX, dragY);
			return;
		}
		// Clamps to the image's left edge first, then to the minimum width; the second clamp wins
		// if both apply. Example: right 500 and a drag to left 450 give a 50-pixel width, so dragX
		// is set to put left at 380.
		int left = tempRect.left + dragX;
		if (left < parentRect.left) {
			left = parentRect.left;
			dragX = left - tempRect.left;
		}
		if (tempRect.right - left < MIN_WIDTH) {
			dragX = tempRect.right - MIN_WIDTH - tempRect.left;
		}

		tempRect.set(tempRect.left + dragX, tempRect.top, tempRect.right, tempRect.bottom);
	}

	/**
	 * 右边框移动(设置了比例只能中心移动)
	 */
	private void right(View view, int dragX, int dragY, CropType type) {
		if (type != CropType.FREE) {
			// 比例只能中心移动
			center(view, dragX, dragY);
			return;
		}
		// Mirror of left: the right edge is clamped to the image, then held at least 120 pixels
		// from the left edge.
		int right = tempRect.right + dragX;
		if (right > parentRect.right) {
			right = parentRect.right;
			dragX = right - tempRect.right;
		}
		if (right - tempRect.left < MIN_WIDTH) {
			dragX = tempRect.left + MIN_WIDTH - tempRect.right;
		}
		tempRect.set(tempRect.left, tempRect.top, tempRect.right + dragX, tempRect.bottom);
	}

	/**
	 * 上边框移动
	 */
	private void top(View view, int dragX, int dragY, CropType type) {
		// Same steps as left but vertical: clamp to the image top, then keep at least MIN_HEIGHT
		// above the bottom edge.
		if (type != CropType.FREE) {
			// 比例只能中心移动
			center(view, dragX, dragY);
			return;
		}
		int top = tempRect.top + dragY;
		if (top < parentRect.top) {
			top = parentRect.top;
			dragY = top - tempRect.top;
		}
		if (tempRect.bottom - top < MIN_HEIGHT) {
			dragY = tempRect.bottom - MIN_HEIGHT - tempRect.top;
		}
		tempRect.set(tempRect.left, tempRect.top + dragY, tempRect.right, tempRect.bottom);
	}

	/**
	 * 下边框移动
	 */
	private void bottom(View view, int dragX, int dragY, CropType type) {
		// Ratio modes move the whole box here too; free mode clamps the bottom to the image and
		// then keeps the minimum height.
		if (type != CropType.FREE) {
			center(view, dragX, dragY);
			return;
		}
		int bottom = tempRect.bottom + dragY;
		if (bottom > parentRect.bottom) {
			bottom = parentRect.bottom;
			dragY = bottom - tempRect.bottom;
		}
		if (bottom - tempRect.top < MIN_HEIGHT) {
			dragY = tempRect.top + MIN_HEIGHT - tempRect.bottom;
		}
		tempRect.set(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom + dragY);
	}

	/**
	 * 右上拐角移动
	 */
	private void right_top(View view, int dragX, int dragY, CropType type) {
		// The right edge is clamped to the image and to the minimum width in every mode. In ratio
		// modes the vertical move then comes from dragX alone, and the finger's dragY is ignored.
		int right = tempRect.right + dragX;
		// 判断越右边界
		if (right > parentRect.right) {
			right = parentRect.right;
			dragX = right - tempRect.right;
		}
		// 判断最小宽度
		if (right - tempRect.left < MIN_WIDTH) {
			dragX = tempRect.left + MIN_WIDTH - tempRect.right;
		}
		// Free mode treats the two axes independently, each with its own image and minimum-size
		// clamp.
		if (type == CropType.FREE) {
			int top = tempRect.top + dragY;
			// 判断越上边界
			if (top < parentRect.top) {
				top = parentRect.top;
				dragY = top - tempRect.top;
			}
			// 判断最小高度
			if (tempRect.bottom - top < MIN_HEIGHT) {
				dragY = tempRect.bottom - MIN_HEIGHT - tempRect.top;
			}
			tempRect.set(tempRect.left, tempRect.top + dragY, tempRect.right + dragX, tempRect.bottom);
		} else {
			// wh is width divided by height; any mode not listed, including W_H_1_1, keeps 1.
			float wh = 1;
			if (type == CropType.W_H_2_3) {
				wh = (float) 2 / 3;
			}
			if (type == CropType.W_H_3_2) {
				wh = (float) 3 / 2;
			}
			if (type == CropType.W_H_3_4) {
				wh = (float) 3 / 4;
			}
			if (type == CropType.W_H_4_3) {
				wh = (float) 4 / 3;
			}
			if (type == CropType.W_H_9_16) {
				wh = (float) 9 / 16;
			}
			if (type == CropType.W_H_16_9) {
				wh = (float) 16 / 9;
			}
			// Growing right by dragX raises the top by dragX/wh to keep the ratio. Example at 3:2:
			// dragX 30 moves the top up 20.
			float top = tempRect.top + (-dragX) / wh;
			// 判断越上边界
			if (top < parentRect.top) {
				top = parentRect.top;
				dragX = (int) (-(top - tempRect.top) * wh);
			}
			// 判断最小尺寸
			if (tempRect.bottom - top < MIN_HEIGHT) {
				// The height limits are turned back into a dragX by multiplying by wh, and the top
				// is recomputed from that final dragX, so the last clamp that changed dragX
				// decides the result.
				dragX = (int) (-(tempRect.bottom - MIN_HEIGHT - tempRect.top) * wh);
			}
			tempRect.set(tempRect.left, (int) (tempRect.top + (-dragX) / wh), tempRect.right + dragX, tempRect.bottom);
		}
	}

	/**
	 * 右下拐角移动
	 */
	private void right_bottom(View view, int dragX, int dragY, CropType type) {
		// Same scheme as right_top, but in ratio modes the bottom moves down by dragX/wh as the
		// right edge moves right.
		int right = tempRect.right + dragX;
		// 判断越右边界
		if (right > parentRect.right) {
			right = parentRect.right;
			dragX = right - tempRect.right;
		}
		// 判断最小宽度
		if (right - tempRect.left < MIN_WIDTH) {
			dragX = tempRect.left + MIN_WIDTH - tempRect.right;
		}
		if (type == CropType.FREE) {
			int bottom = tempRect.bottom + dragY;
			// 判断越下边界
			if (bottom > parentRect.bottom) {
				bottom = parentRect.bottom;
				dragY = bottom - tempRect.bottom;
			}
			// 判断最小高度
			if (bottom - tempRect.top < MIN_HEIGHT) {
				dragY = tempRect.top + MIN_HEIGHT - tempRect.bottom;
			}
			tempRect.set(tempRect.left, tempRect.top, tempRect.right + dragX, tempRect.bottom + dragY);
		} else {
			float wh = 1;
			if (type == CropType.W_H_2_3) {
				wh = (float) 2 / 3;
			}
			if (type == CropType.W_H_3_2) {
				wh = (float) 3 / 2;
			}
			if (type == CropType.W_H_3_4) {
				wh = (float) 3 / 4;
			}
			if (type == CropType.W_H_4_3) {
				wh = (float) 4 / 3;
			}
			if (type == CropType.W_H_9_16) {
				wh = (float) 9 / 16;
			}
			if (type == CropType.W_H_16_9) {
				wh = (float) 16 / 9;
			}
			// Example at 4:3: dragX 40 lowers the bottom by 30; if that would pass the image
			// bottom, dragX becomes the remaining room times wh.
			float bottom = tempRect.bottom + (dragX) / wh;
			// 判断越下边界
			if (bottom > parentRect.bottom) {
				bottom = parentRect.bottom;
				dragX = (int) ((bottom - tempRect.bottom) * wh);
			}
			// 判断最小高度
			if (bottom - tempRect.top < MIN_HEIGHT) {
				dragX = (int) ((tempRect.top + MIN_HEIGHT - tempRect.bottom) * wh);
			}
			tempRect.set(tempRect.left, tempRect.top, tempRect.right + dragX, (int) (tempRect.bottom + dragX / wh));
		}
	}

	/**
	 * 左上拐角移动
	 */
	private void left_top(View view, int dragX, int dragY, CropType type) {
		// Moves the left edge with image and minimum-width clamps; in ratio modes the top follows
		// dragX/wh, so dragging left raises the top.
		int left = tempRect.left + dragX;
		// 判断越左边界
		if (left < parentRect.left) {
			left = parentRect.left;
			dragX = left - tempRect.left;
		}
		// 判断最小宽度
		if (tempRect.right - left < MIN_WIDTH) {
			dragX = tempRect.right - MIN_WIDTH - tempRect.left;
		}

		if (type == CropType.FREE) {
			int top = tempRect.top + dragY;
			// 判断越上边界
			if (top < parentRect.top) {
				top = parentRect.top;
				dragY = top - tempRect.top;
			}
			// 判断最小高度
			if (tempRect.bottom - top < MIN_HEIGHT) {
				dragY = tempRect.bottom - MIN_HEIGHT - tempRect.top;
			}
			tempRect.set(tempRect.left + dragX, tempRect.top + dragY, tempRect.right, tempRect.bottom);
		} else {
			float wh = 1;
			if (type == CropType.W_H_2_3) {
				wh = (float) 2 / 3;
			}
			if (type == CropType.W_H_3_2) {
				wh = (float) 3 / 2;
			}
			if (type == CropType.W_H_3_4) {
				wh = (float) 3 / 4;
			}
			if (type == CropType.W_H_4_3) {
				wh = (float) 4 / 3;
			}
			if (type == CropType.W_H_9_16) {
				wh = (float) 9 / 16;
			}
			if (type == CropType.W_H_16_9) {
				wh = (float) 16 / 9;
			}
			// Both edges move the same way: at 16:9, dragX -32 moves left out 32 and top up 18.
			float top = tempRect.top + (dragX) / wh;
			// 判断越上边界
			if (top < parentRect.top) {
				top = parentRect.top;
				dragX = (int) ((top - tempRect.top) * wh);
			}
			// 判断最小尺寸
			if (tempRect.bottom - top < MIN_HEIGHT) {
				dragX = (int) ((tempRect.bottom - MIN_HEIGHT - tempRect.top) * wh);
			}

			// The top is derived from the final dragX, not from the clamped top variable, so both
			// edges always move by one matching step.
			tempRect.set(tempRect.left + dragX, (int) (tempRect.top + dragX / wh), tempRect.right, tempRect.bottom);
		}
	}

	/**
	 * 左下拐角移动
	 */
	private void left_bottom(View view, int dragX, int dragY, CropType type) {
		// Mirror of left_top for the lower-left corner; in ratio modes the bottom moves by
		// -dragX/wh, so dragging left lowers it.
		int left = tempRect.left + dragX;
		// 判断越左边界
		if (left < parentRect.left) {
			left = parentRect.left;
			dragX = left - tempRect.left;
		}
		// 判断最小宽度
		if (tempRect.right - left < MIN_WIDTH) {
			dragX = tempRect.right - MIN_WIDTH - tempRect.left;
		}

		if (type == CropType.FREE) {
			int bottom = tempRect.bottom + dragY;
			// 判断越下边界
			if (bottom > parentRect.bottom) {
				bottom = parentRect.bottom;
				dragY = bottom - tempRect.bottom;
			}
			// 判断最小高度
			if (bottom - tempRect.top < MIN_HEIGHT) {
				dragY = tempRect.top + MIN_HEIGHT - tempRect.bottom;
			}
			tempRect.set(tempRect.left + dragX, tempRect.top, tempRect.right, tempRect.bottom + dragY);
		} else {
			float wh = 1;
			if (type == CropType.W_H_2_3) {
				wh = (float) 2 / 3;
			}
			if (type == CropType.W_H_3_2) {
				wh = (float) 3 / 2;
			}
			if (type == CropType.W_H_3_4) {
				wh = (float) 3 / 4;
			}
			if (type == CropType.W_H_4_3) {
				wh = (float) 4 / 3;
			}
			if (type == CropType.W_H_9_16) {
				wh = (float) 9 / 16;
			}
			if (type == CropType.W_H_16_9) {
				wh = (float) 16 / 9;
			}
			// Example at 1:1: dragX -20 moves left out 20 and bottom down 20; the image-bottom and
			// minimum-height clamps below both rewrite dragX.
			float bottom = tempRect.bottom + (-dragX) / wh;
			// 判断越下边界
			if (bottom > parentRect.bottom) {
				bottom = parentRect.bottom;
				dragX = (int) (-(bottom - tempRect.bottom) * wh);
			}
			// 判断最小高度
			if (bottom - tempRect.top < MIN_HEIGHT) {
				dragX = (int) (-(tempRect.top + MIN_HEIGHT - tempRect.bottom) * wh);
			}
			tempRect.set(tempRect.left + dragX, tempRect.top, tempRect.right,
					(int) (tempRect.bottom + (-dragX) / wh));
		}
	}

	/**
	 * 中间矩阵区域移动
	 */
	private void center(View view, int dragX, int dragY) {
		// Shifts the box without resizing it, clamping each axis so no side leaves the image. The
		// right and bottom checks run after the left and top ones and take priority if both apply.
		if (tempRect.left + dragX < parentRect.left) {
			dragX = parentRect.left - tempRect.left;
		}
		if (tempRect.right + dragX > parentRect.right) {
			dragX = parentRect.right - tempRect.right;
		}
		if (tempRect.bottom + dragY > parentRect.bottom) {
			dragY = parentRect.bottom - tempRect.bottom;
		}
		if (tempRect.top + dragY < parentRect.top) {
			dragY = parentRect.top - tempRect.top;
		}
		tempRect.set(tempRect.left + dragX, tempRect.top + dragY, tempRect.right + dragX, tempRect.bottom + dragY);
	}

	/** 多点触摸 */
	private float distance(MotionEvent event) {
		// Straight-line spacing in pixels between the first two pointers, in view coordinates.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Crop region as fractions of the image bounds, filled only by getCropParams: startX and width
	 * are fractions of parentRect's width, and startY and height of its height. The class is
	 * non-static, so each instance holds a reference to its CropView.
	 */
	public class CropParams {
		/**
		 * 裁剪起始点X坐标
		 */
		public float startX;
		/**
		 * 裁剪起始点Y坐标
		 */
		public float startY;
		/**
		 * 裁剪宽度
		 */
		public float width;
		/**
		 * 裁剪高度
		 */
		public float height;
	}

	/**
	 * Returns null until both rectangles exist. Because the values are ratios, they stay valid if
	 * the bitmap is drawn at a different scale from its stored pixel size.
	 */
	public CropParams getCropParams() {
		if (tempRect != null && parentRect != null) {
			CropParams params = new CropParams();
			// Example: parent spanning 0 to 800 and box left 200, width 400 give startX 0.25 and
			// width 0.5. A zero-width parent makes a float division by zero, which yields infinity
			// or NaN rather than an exception.
			params.startX = (float) (tempRect.left - parentRect.left) / (parentRect.right - parentRect.left);
			params.startY = (float) (tempRect.top - parentRect.top) / (parentRect.bottom - parentRect.top);
			params.width = (float) (tempRect.right - tempRect.left) / (parentRect.right - parentRect.left);
			params.height = (float) (tempRect.bottom - tempRect.top) / (parentRect.bottom - parentRect.top);
			return params;
		}
		return null;
	}

	/**
	 * FREE lets edges and corners resize freely; the other values fix width-to-height as named,
	 * and setCropType and the corner handlers each turn them into sizes themselves.
	 */
	public enum CropType {
		FREE, // 自由裁剪
		W_H_1_1, // 1:1比例
		W_H_2_3, // 2:3比例
		W_H_3_2, // 3:2比例
		W_H_3_4, // 3:4比例
		W_H_4_3, // 4:3比例
		W_H_9_16, // 9:16比例
		W_H_16_9; // 16:9比例
	}
}
