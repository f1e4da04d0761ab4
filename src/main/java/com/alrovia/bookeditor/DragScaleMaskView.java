/*
 * Implements an editable picture frame for a book page: a RelativeLayout holding one ImageView,
 * whose content is redrawn as a bitmap inset by a border, with a delete handle at the top left and
 * a zoom handle at the bottom right while selected. Position and size live in the
 * oriLeft/oriTop/oriRight/oriBottom rectangle in parent coordinates, which onDraw and the drag
 * code reapply through layout. While selected, onTouch sorts each press by where it lands, and
 * delDrag then moves the view, scales and rotates it from the corner handle, or scales and rotates
 * it with two fingers. onTouch returns false, so onTouchEvent also sees every event and turns a
 * short, small press into a click for MaskClickListener.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

public class DragScaleMaskView extends RelativeLayout implements View.OnTouchListener {
	private Paint paint = new Paint();
	private ImageView image;
	private Bitmap imgBitmap;
	/**
	 * Outer bounds in the parent's coordinates, including a 2 * offset frame on every side around
	 * the image; onDraw, center and both scale methods read and write them.
	 */
	private int oriLeft, oriRight, oriTop, oriBottom;
	private Drawable rightBottomDrawable;

	private Drawable leftUpperDrawable;

	/**
	 * Raw screen position of the previous event; each ACTION_MOVE measures dx and dy from it and
	 * then replaces it, so moves are applied step by step.
	 */
	private int lastX;

	private int lastY;

	private boolean isSelected = false;

	private int conerColor;

	/**
	 * The image is drawn 2 * offset in, so the outer rectangle is 4 * offset wider and taller than
	 * the image area.
	 */
	private int offset;// 边框与图片的边距

	/**
	 * Holds a zone code from getDirection, POINT_DWON while two fingers are down, or 0 after a
	 * finger lifts, which makes ACTION_MOVE do nothing.
	 */
	private int dragDirection;// 拖拽方向

	private static final int LEFT_TOP = 17;

	private static final int RIGHT_TOP = 18;

	private static final int LEFT_BOTTOM = 19;

	private static final int RIGHT_BOTTOM = 20;

	private static final int TOP = 21;

	private static final int LEFT = 22;

	private static final int BOTTOM = 23;

	private static final int RIGHT = 24;

	private static final int CENTER = 25;

	private static final int POINT_DWON = 32;

	private MaskClickListener sclistener;// 边框点击监听

	protected int parentWidth;// 父控件宽度

	protected int parentHeight;// 父控件高度

	private Context mActivity;// 调用控件的Activity

	/**
	 * For one finger this is the distance from the view centre to the finger; for two it is the
	 * finger spacing. Both scale paths reset it after each step.
	 */
	private float startDis;// 多点触控（双指）开始的距离

	private float startTan;// 多点触控时，第一个指头连接第二个指头形成的向量与容器底边向量的夹角

	/**
	 * Base rotation in degrees; the corner handle adds its angle to it without storing, while
	 * two-finger rotation writes into it on every event.
	 */
	private float mDegree = 0;// 角度

	/**
	 * Set on ACTION_DOWN in raw screen coordinates so it compares directly with getRawX and
	 * getRawY.
	 */
	private PointF mChildCenterPointF = new PointF();// 控件的中心坐标

	private PointF mChildPreMovePointF = new PointF();// 手指按下时的坐标

	private PointF mChildCurMovePointF = new PointF();// 当前移动的手指的坐标

	private String bgUrl;// 书籍背景图片网址

	private int mOriginWidth;// 控件宽度

	private int mOriginHeight;// 控件高度

	private float scale = 1;// 控件缩放的比例
	int mDownX = 0;// 按下时的X坐标
	int mDownY = 0;// 按下时的Y坐标
	int mTempX = 0;// 抬起时的X坐标
	int mTempY = 0;// 抬起时的Y坐标
	/**
	 * True from ACTION_DOWN until ACTION_UP, or until mTimerForUpEvent fires 300 ms later; only an
	 * up that arrives while it is true can count as a click.
	 */
	boolean mIsWaitUpEvent = false;
	private final static int MAX_INTERVAL_FOR_CLICK = 300;// 判定为按下的持续时长
	private final static int MAX_DISTANCE_FOR_CLICK = 100; // 按下时的最大允许移动距离

	Runnable mTimerForUpEvent = new Runnable() {

		@Override
		public void run() {
			if (mIsWaitUpEvent) {
				mIsWaitUpEvent = false;
			}
		}
	};
	/**
	 * While true, the next two-finger move only takes a new start angle and turns nothing;
	 * ACTION_POINTER_DOWN clears it.
	 */
	boolean rotaionLock;
	/**
	 * These limits apply to the image area; the scale code adds 4 * offset to compare them with
	 * the outer rectangle.
	 */
	private static final int MIN_WIDTH = 100;// 书籍编辑控件最小宽度
	private static final int MIN_HEIGHT = 100;// 书籍编辑控件最小高度

	private static final int MAX_WIDTH = 1600;// 书籍编辑控件最大宽度
	private static final int MAX_HEIGHT = 1600;// 书籍编辑控件最大高度

	public DragScaleMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		setOnTouchListener(this);
		// The view cannot have a parent yet while it is being constructed, so the parent size
		// stays 0 until delDrag reads it again.
		initParentW_H();
		init(context);
	}

	public DragScaleMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = context;
		setOnTouchListener(this);
		initParentW_H();
		init(context);
	}

	public DragScaleMaskView(Context context, MaskClickListener l) {
		super(context);
		mActivity = context;
		sclistener = l;
		setOnTouchListener(this);
		initParentW_H();
		init(context);
	}

	// 初始化
	private void init(Context context) {
		if (isInEditMode())// 或者使用此方法屏蔽预览错误
			return;
		if (rightBottomDrawable == null) {
			rightBottomDrawable = getContext().getResources().getDrawable(
					R.drawable.yqx_zoom);
		}
		if (leftUpperDrawable == null) {
			leftUpperDrawable = getContext().getResources().getDrawable(
					R.drawable.yqx_delete);
		}
		conerColor = Color.parseColor("#ff8181");// 设置边框的颜色
		offset = DensityUtil.dip2px(getContext(), 12);// 边框的厚度
		// The child fills the view until setH_W or setLocation gives it the image size, centred so
		// the frame surrounds it.
		image = new ImageView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(params);
		addView(image);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		image.setHorizontalScrollBarEnabled(false);
		image.setVerticalScrollBarEnabled(false);
		// ViewGroups skip onDraw by default, so without this the frame and handles would never be
		// painted.
		setWillNotDraw(false);
		setClipChildren(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	// 初始化父控件宽高
	private void initParentW_H() {
		// Does nothing until the view is attached; delDrag calls it on each event so the clamping
		// in center uses the current parent size.
		if (getParent() != null) {
			parentWidth = ((ViewGroup) getParent()).getWidth();
			parentHeight = ((ViewGroup) getParent()).getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reapplies the tracked rectangle on every draw, so bounds from a parent layout pass are
		// replaced by it.
		layout(oriLeft, oriTop, oriRight, oriBottom);// 重新设置layout
		// Renders the child at image size (outer size minus 4 * offset), then hides it so only
		// this bitmap, drawn 2 * offset in, shows; e.g. a 400 px wide view with offset 36 gives a
		// 256 px bitmap at x = 72.
		imgBitmap = ToolsUtil.getViewBitmap(mActivity, image, oriRight
				- oriLeft - offset * 4, oriBottom - oriTop - offset * 4);
		// 通过getViewBitmap方法得到原图
		image.setVisibility(View.INVISIBLE);// 画框的时候将原图隐藏
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(imgBitmap, 2 * offset, 2 * offset, paint);// 按边距绘制图片
		if (isSelected)// 是否显示边框
		{
			paint.setAntiAlias(true);
			paint.setColor(conerColor);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke traces the image edge, 2 * offset in from each side.
			canvas.drawRect(2 * offset, 2 * offset, oriRight - oriLeft - 2
					* offset, oriBottom - oriTop - 2 * offset, paint);
			int right = oriRight - oriLeft;// 控件的宽度
			int bottom = oriBottom - oriTop;// 控件的高度
			// The zoom handle fills the bottom-right 3 * offset square, which lies inside the
			// RIGHT_BOTTOM hit zone.
			rightBottomDrawable.setBounds(right - 3 * offset, bottom - 3
					* offset, right, bottom);
			rightBottomDrawable.draw(canvas);
			// The delete handle spans offset to 3 * offset, inside the 3 * offset square that
			// onTouchEvent treats as a delete tap.
			leftUpperDrawable.setBounds(offset, offset, 3 * offset, 3 * offset);
			leftUpperDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Unselected views ignore drag gestures; the press still reaches onTouchEvent, which can
		// select them.
		if (isSelected) {
			int eventaction = event.getAction(); // 按下：0，抬起：1，移动：2，多点触控：5
			int action = eventaction & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				// pf is the press in parent coordinates; subtracting it from the raw position
				// gives the parent's screen offset, which moves the rectangle's midpoint into
				// screen coordinates for the corner-handle maths.
				PointF pf = new PointF(oriLeft + event.getX(), oriTop//点击的坐标
						+ event.getY());
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				dragDirection = getDirection(v, (int) event.getX(),
						(int) event.getY());//是否点击方向键（左上、右上、左下、右下、上、下、左、右。都无则正中心）
				int dx = (int) (lastX - pf.x);
				int dy = (int) (lastY - pf.y);
				mChildCenterPointF.set(dx + (oriRight + oriLeft) / 2, dy//重新设置图片的中心点
						+ (oriBottom + oriTop) / 2);
				mChildPreMovePointF.set(lastX, lastY);
				startDis = distance4PointF(mChildCenterPointF,
						mChildPreMovePointF);//手指点击控件的距离
            	Logger.e("", "中间点位置："+mChildCenterPointF.x+","+mChildCenterPointF.y+"初始距离："+startDis);
			}
			// A second finger overrides the zone chosen on the first press; distance and angle
			// between pointers 0 and 1 become the baselines.
			if(action == MotionEvent.ACTION_POINTER_DOWN){
				dragDirection = POINT_DWON;
				mDegree = this.getRotation();
				startDis = distance(event);
				startTan = atan(event);
				rotaionLock = false;
            	Logger.e("", "开始多点触控，相对于容器角度："+startTan);
			}
			delDrag(v, event, action);
			invalidate();
		}
		// Returning false lets the same event continue to onTouchEvent for click detection.
		return false;
	}

	/**
	 * 手动实现单击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Moves and other actions are ignored unless a press is still waiting for its up.
		if (mIsWaitUpEvent || action == MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_DOWN) {
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();
				mIsWaitUpEvent = true;
				// If no up arrives within 300 ms, the timer clears the flag, so a long press is
				// not a click.
				postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
			}
			if (action == MotionEvent.ACTION_UP) {
				mTempX = (int) event.getX();
				mTempY = (int) event.getY();
				removeCallbacks(mTimerForUpEvent);
				mIsWaitUpEvent = false;
				// A click allows up to 100 px of drift on each axis; e.g. down at (10, 10) and up
				// at (90, 60) still counts.
				if (Math.abs(mTempX - mDownX) <= MAX_DISTANCE_FOR_CLICK
						&& Math.abs(mTempY - mDownY) <= MAX_DISTANCE_FOR_CLICK) {
					if (isSelected) {// 在边框选中的情况下
						// Coordinates are local to the view, so this is the top-left 3 * offset
						// square around the delete handle.
						if (mTempX < 3 * offset && mTempY < 3 * offset) {// 点击了删除区域
							// sclistener is set only by the listener constructor, so it is null
							// with the XML constructors.
							if (sclistener != null)
								sclistener.onDeleteClick(this);
						} else {
							if (sclistener != null)
								sclistener.onSingleClick(this);
							isSelected = true;
							invalidate();
						}
					} else {
						if (sclistener != null)
							sclistener.onSingleClick(this);
						isSelected = true;
						invalidate();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	// 定义图片的拖放方向
	private int getDirection(View v, int x, int y) {
		// x and y are local to the view while these are parent coordinates, so right - left - x is
		// the distance to the right edge; e.g. width 400 and x 350 give 50, which is under 72.
		int left = oriLeft;
		int right = oriRight;
		int bottom = oriBottom;
		int top = oriTop;
		// Hit margins are fixed 72 px, not dp, except that the RIGHT_BOTTOM zone grows to cover
		// the zoom handle. Corners are tested before edges, so a point near
		// two edges counts as a corner.
		if (x < 72 && y < 72)
			return LEFT_TOP;// 拖住左上方

		if (y < 72 && right - left - x < 72)

			return RIGHT_TOP;// 拖住右上方

		if (x < 72 && bottom - top - y < 72)

			return LEFT_BOTTOM;// 拖住左下方

		if (right - left - x < Math.max(72, 3 * offset) && bottom - top - y < Math.max(72, 3 * offset))

			return RIGHT_BOTTOM;// 拖住右下方

		if (x < 72)// 左

			return LEFT;

		if (y < 72)// 上

			return TOP;

		if (right - left - x < 72)// 右

			return RIGHT;

		if (bottom - top - y < 72)// 下

			return BOTTOM;

		// A press more than 72 px from every edge moves the view as a whole.
		return CENTER;

	}

	// 处理拖动事件
	protected void delDrag(View v, MotionEvent event, int eventaction) {
		// Parent size is refreshed on each event so center clamps against the current parent.
		initParentW_H();
		switch (eventaction) {
		case MotionEvent.ACTION_UP:
			// Ending a gesture stores the rotation left by the corner handle as the new base,
			// since scaleAndRotation never writes mDegree.
			dragDirection = 0;
			mDegree = this.getRotation();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one of two fingers lifts, the remaining finger does nothing until a new press.
			dragDirection = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are in raw screen pixels from the previous event, so they stay correct while
			// the view itself moves.
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			switch (dragDirection) {

			// Every edge and corner zone except the zoom corner moves the view; none resizes from
			// its own edge.
			case LEFT:
				center(v, dx, dy);
				break;

			case RIGHT:
				center(v, dx, dy);
				break;

			case BOTTOM:
				center(v, dx, dy);
				break;
			case POINT_DWON:
				rotationAndscale(event);
				break;
			case TOP:
				center(v, dx, dy);
				break;

			case LEFT_BOTTOM:
				center(v, dx, dy);
				break;

			case LEFT_TOP:
				center(v, dx, dy);
				break;

			case RIGHT_BOTTOM:
				scaleAndRotation(event);
				break;

			case RIGHT_TOP:
				center(v, dx, dy);
				break;

			case CENTER:
				center(v, dx, dy);
				break;
			}
			// The scale paths change only the fields, so their new bounds are applied here; center
			// lays the view out itself.
			if (dragDirection == RIGHT_BOTTOM||dragDirection == POINT_DWON)
			{
				v.layout(oriLeft, oriTop, oriRight, oriBottom);
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			// Fires on every move, including moves that change nothing.
			if (sclistener != null)
				sclistener.onLocationChange(this);
			break;
		default:
			break;
		}
	}

	// 旋转和缩放
	private void scaleAndRotation(MotionEvent event) {
		// Rotation is measured around the centre fixed at ACTION_DOWN and from the down point, not
		// the previous event, so newDegree is the total turn since the press and is added to the
		// unchanged mDegree.
		mChildCurMovePointF.set(event.getRawX(), event.getRawY());//当前手指移动到点的坐标
		double a = distance4PointF(mChildCenterPointF, mChildPreMovePointF);//按下点与中心点的距离
		double b = distance4PointF(mChildPreMovePointF, mChildCurMovePointF);//当前点与按下点的距离
		double c = distance4PointF(mChildCenterPointF, mChildCurMovePointF);//当前点与中心点的距离

		// Law of cosines gives the angle at the centre between the down point and the current
		// point. Rounding can push the cosine past 1 or -1, and a zero distance gives NaN, where
		// Math.acos returns NaN, so it is clamped.
		double cosb = (a * a + c * c - b * b) / (2 * a * c);// 余弦
		if (cosb >= 1 || Double.isNaN(cosb)) {
			cosb = 1f;
		} else if (cosb <= -1) {
			cosb = -1f;
		}
		double radian = Math.acos(cosb);
		float newDegree = (float) radianToDegree(radian);//旋转角度

		PointF centerToProMovePointF = new PointF(
				(mChildPreMovePointF.x - mChildCenterPointF.x),
				(mChildPreMovePointF.y - mChildCenterPointF.y));
		PointF centerToCurMovePointF = new PointF(
				(mChildCurMovePointF.x - mChildCenterPointF.x),
				(mChildCurMovePointF.y - mChildCenterPointF.y));

		// The z part of the cross product gives the turn direction; with screen y pointing down,
		// positive means clockwise, which matches setRotation, and a negative value flips the
		// angle.
		if (centerToProMovePointF.x * centerToCurMovePointF.y
				- centerToProMovePointF.y * centerToCurMovePointF.x < 0) {
			newDegree = -newDegree;
		}
		Logger.e("", "旋转角度："+newDegree);
		this.setRotation((mDegree + newDegree) % 360);
		float dis = distance4PointF(mChildCenterPointF, mChildCurMovePointF);//当前点与中心点的距离

        
		// Scale moves in fixed 5% steps, one per event in which the finger's distance from the
		// centre has changed by more than 4 px, not in proportion to that change.
		if (Math.abs(dis - startDis) > 4) {//判断是缩小还是放大
			float s = 0;
			if (startDis > dis) {
				s = 0.95f;
				// Clamping sets s so the image area lands exactly on the minimum; e.g. offset 36
				// and width 250 give s = 244 / 250 = 0.976.
				if (s * (oriRight - oriLeft) < 4 * offset +MIN_WIDTH) {//防止缩后小于最小距离
					s = (4 * offset + MIN_WIDTH)
							/ (float) (oriRight - oriLeft);
				}
				if (s * (oriBottom - oriTop) < 4 * offset +MIN_HEIGHT) {
					s = (4 * offset +MIN_HEIGHT)
							/ (float) (oriBottom - oriTop);
				}
				// Half the change comes off each side so the centre stays put; the int fields
				// truncate, e.g. left 100 and right 400 with dw 7.5 become 107 and 392, a width of
				// 285.
				float dw = (oriRight - oriLeft) * (1 - s) / 2;
				float dh = (oriBottom - oriTop) * (1 - s) / 2;
				oriRight -= dw;
				oriLeft += dw;
				oriBottom -= dh;
				oriTop += dh;
				scale = scale * s;
			} else {
				s = 1.05f;
				// Growth is capped the same way, so the image area stops at 1600 px.
				if (s * (oriRight - oriLeft) > 4 * offset + MAX_WIDTH) {
					s = (4 * offset + MAX_WIDTH)
							/ (float) (oriRight - oriLeft);
				}
				if (s * (oriBottom - oriTop) > 4 * offset +MAX_HEIGHT) {
					s = (4 * offset +MAX_HEIGHT)
							/ (float) (oriBottom - oriTop);
				}
				float dw = (oriRight - oriLeft) * (s - 1) / 2;
				float dh = (oriBottom - oriTop) * (s - 1) / 2;
				oriRight += dw;
				oriLeft -= dw;
				oriBottom += dh;
				oriTop -= dh;
				scale = scale * s;
			}
			// Resetting the baseline means each further step needs another 4 px of change.
			startDis = dis;
		}
	}
	//双指缩放和旋转
	private void rotationAndscale(MotionEvent event){
		// Needs at least two pointers, because distance reads pointer indices 0 and 1.
		float newDis = distance(event);
		if (Math.abs(startDis - newDis) > 5) {
			float s = 0;
				if (startDis > newDis) {
				s = 0.95f;
				if (s * (oriRight - oriLeft) < 4 * offset +MIN_WIDTH) {
					s = (4 * offset + MIN_WIDTH)
							/ (float) (oriRight - oriLeft);
				}
				if (s * (oriBottom - oriTop) < 4 * offset +MIN_HEIGHT) {
					s = (4 * offset +MIN_HEIGHT)
							/ (float) (oriBottom - oriTop);
				}
				float dw = (oriRight - oriLeft) * (1 - s) / 2;
				float dh = (oriBottom - oriTop) * (1 - s) / 2;
				oriRight -= dw;
				oriLeft += dw;
				oriBottom -= dh;
				oriTop += dh;
				scale = scale * s;
			} else {
				s = 1.05f;
				if (s * (oriRight - oriLeft) > 4 * offset + MAX_WIDTH) {
					s = (4 * offset + MAX_WIDTH)
							/ (float) (oriRight - oriLeft);
				}
				if (s * (oriBottom - oriTop) > 4 * offset +MAX_HEIGHT) {
					s = (4 * offset +MAX_HEIGHT)
							/ (float) (oriBottom - oriTop);
				}
				float dw = (oriRight - oriLeft) * (s - 1) / 2;
				float dh = (oriBottom - oriTop) * (s - 1) / 2;
				oriRight += dw;
				oriLeft -= dw;
				oriBottom += dh;
				oriTop -= dh;
				scale = scale * s;
			}
			startDis = newDis;
		}
		// Each event applies the turn since the previous one and records the new start angle.
		if(rotaionLock){
			startTan = atan(event);
			rotaionLock = false;
		}else{
			float newTan = atan(event);
			// atan returns values in (-180, 180], so crossing that seam jumps by about 360;
			// shifting mDegree by 360 cancels the jump, e.g. 170 to -170 adds +20 rather than
			// -340.
			if(Math.abs(startTan - newTan)>180){
				if(newTan-startTan > 0){
					mDegree = mDegree - 360;
				}else if(newTan-startTan < 0){
					mDegree = mDegree + 360;
				}
			}
			mDegree = newTan - startTan + mDegree ;
			this.setRotation(mDegree % 360);
			startTan = newTan;
		}
	}

	// 中心点移动
	private void center(View v, int dx, int dy) {
		// Integer midpoint of the rectangle; the clamps keep this centre within the parent, so the
		// view can hang up to half off any edge; e.g. centre 50 with dx -80 becomes dx -50.
		int centerX = (oriLeft + oriRight) / 2;
		int centerY = (oriTop + oriBottom) / 2;
		int newCenterX = centerX + dx;

		if (newCenterX < 0)// 靠近左边缘
		{
			dx = 0 - centerX;
			newCenterX = 0;
		}
		if (newCenterX > parentWidth)// 靠近右边缘
		{
			dx = parentWidth - centerX;
		}

		int newCenterY = centerY + dy;
		if (newCenterY > parentHeight)// 靠近下边缘
		{
			dy = parentHeight - centerY;
			newCenterY = parentHeight;
		}
		if (newCenterY < 0)// 靠近上边缘
		{
			dy = 0 - centerY;
		}

		oriLeft += dx;
		oriTop += dy;
		oriRight += dx;
		oriBottom += dy;

		v.layout(oriLeft, oriTop, oriRight, oriBottom);
	}

	// 选中此控件，使其可以拖动
	@Override
	public void setSelected(boolean isSelected) {
		// The flag drives both the frame drawing and whether onTouch handles drags.
		super.setSelected(isSelected);
		this.isSelected = isSelected;
		invalidate();
	}

	// 设置内部ImageView图片资源

	public void setImageResource(int temp) {
		if (image != null) {
			image.setImageResource(temp);
		}
	}

	// 设置图片宽高
	public void setH_W(int w, int h) {
		this.mOriginWidth = w;
		this.mOriginHeight = h;
		// w and h are the image size; the outer rectangle is 4 * offset larger and keeps oriLeft
		// and oriTop.
		oriRight = oriLeft + mOriginWidth + offset * 4;
		oriBottom = oriTop + mOriginHeight + offset * 4;
		if (image != null) {
			LayoutParams params = new LayoutParams(mOriginWidth, mOriginHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			image.setLayoutParams(params);
		}
	}

	// 得到ImageView图片的bitmap
	public Bitmap getImageBitmap() {
		if (image != null) {
			// Renders at the size last set by setH_W or setLocation, not the current scaled size.
			return ToolsUtil.getViewBitmap(mActivity, image, mOriginWidth,
					mOriginHeight);
		} else {
			return null;
		}
	}

	// 设置ImageView图片的bitmap
	public void setImageBitMap(Bitmap bitmap) {
		if (image != null) {
			image.setImageBitmap(bitmap);
		}
	}

	// 设置ImageView的背景图片
	@SuppressWarnings("deprecation")
	public void setImageBackground(Bitmap bitmap) {
		if (image != null) {
			// BitmapDrawable(Bitmap) is the deprecated constructor without Resources; API 16 and
			// later use setBackground.
			BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				image.setBackground(bmpDraw);
			} else {
				image.setBackgroundDrawable(bmpDraw);
			}
		}
	}

	// 获取图片宽度
	public int getDrawbleWidth() {
		// Derived from the current outer rectangle, so it follows scaling, unlike mOriginWidth.
		return (oriRight - oriLeft - offset * 4);
	}

	// 获取图片高度
	public int getDrawbleHeight() {
		return (oriBottom - oriTop - offset * 4);
	}

	public int getOffset() {
		return offset;
	}

	public void setbgUrl(String url) {
		bgUrl = url;
	}

	public String getbgUrl() {
		return bgUrl;
	}

	/**
	 * Java's % keeps the sign, so the result lies in (-360, 360); e.g. -370 gives -10.
	 */
	public float getDegree() {
		return mDegree % 360;
	}

	/**
	 * Passed to setRotation without %, and becomes the base for the next gesture.
	 */
	public void setDegree(float degree) {
		this.mDegree = degree;
		this.setRotation(mDegree);
	}

	// 获取某两个点之间的距离
	private float distance4PointF(PointF pf1, PointF pf2) {
		float disX = pf2.x - pf1.x;
		float disY = pf2.y - pf1.y;
		return (float) Math.sqrt((disX * disX + disY * disY));
	}

	/*
	 * 计算两个触摸点的距离 距离用浮点类型表示
	 */
	private float distance(MotionEvent event) {
		// Pointer indices 0 and 1 are the first two fingers still down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		return (float) Math.sqrt(x * x + y * y);
	}

	/*
	 * 计算两个触摸点所得线段的角度 角度用浮点类型表示
	 */
	private float atan(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		// y / x is infinite when x is 0, so a vertical pair gives +90 or -90 and no branch below
		// is taken.
		double temp = Math.toDegrees(Math.atan(y / x));// 将角度从弧度数转换为角度
		if (x > 0 && y > 0) {// 第一象限不需调整
		} else if (x > 0 && y < 0) {// 第四象限不需调整
		} else if (x < 0 && y >= 0) {// 第二象限
			temp = temp + 180;
		} else if (x < 0 && y < 0) {// 第三象限
			temp = temp - 180;
		}
		return (float) temp;
	}

	// 设置当前编辑的View在边框内的坐标，宽，高
	public void setLocation(int Left, int Top, int Right, int Bottom) {
		// Takes the outer rectangle including the frame and derives the image size from it, the
		// inverse of setH_W; e.g. 0 to 400 with offset 36 leaves 256.
		this.oriLeft = Left;
		this.oriRight = Right;
		this.oriTop = Top;
		this.oriBottom = Bottom;
		this.mOriginWidth = oriRight - oriLeft - offset * 4;
		this.mOriginHeight = oriBottom - oriTop - offset * 4;
		if (image != null) {
			LayoutParams params = new LayoutParams(mOriginWidth, mOriginHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			image.setLayoutParams(params);
		}
	}

	public int getViewTop() {
		// These four getters give the image rectangle in parent coordinates, 2 * offset inside the
		// outer bounds.
		return oriTop + 2 * offset;
	}

	public int getViewLeft() {
		return oriLeft + 2 * offset;
	}

	public int getViewRight() {
		return oriRight - 2 * offset;
	}

	public int getViewBottom() {
		return oriBottom - 2 * offset;
	}

	/**
	 * Callbacks from the touch handlers: location after each move, delete on a tap in the top-left
	 * square, single click on any other tap.
	 */
	public interface MaskClickListener {
		public void onLocationChange(DragScaleMaskView v);

		public void onDeleteClick(DragScaleMaskView v);

		public void onSingleClick(DragScaleMaskView v);
	}

	/**
	 * Converts the acos result of scaleAndRotation into the degrees that setRotation takes.
	 */
	private static double radianToDegree(double angle) {
		return angle * 180 / Math.PI;
	}

}
