/*
 * Implements an image box inside its parent that the user can move, resize, rotate, flip
 * horizontally or delete. The box's outer bounds are held in oriLeft, oriTop, oriRight and
 * oriBottom. They include a margin of offset*2 on every side, so the picture is offset*4 smaller
 * in each dimension. onDraw lays the view out at those bounds and paints a snapshot of the child
 * ImageView; while selected it also paints a frame and three corner handles. Touches reach onTouch
 * first, which returns false, and then onTouchEvent: onTouch acts only while selected and feeds
 * delDrag, which moves the box via center or scales and rotates it via scaleAndRotation or
 * rotationAndscale, reporting every move step to onLocationChange; onTouchEvent detects short taps
 * and routes them to delete, flip or select.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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

public class DragScaleImageView extends RelativeLayout implements
        View.OnTouchListener {
    /**
     * Regions that getDirection picks on a press. delDrag treats 0 as no active drag, so none of
     * these may be 0. Only RIGHT_BOTTOM resizes and rotates; every other region moves the box.
     */
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int CENTER_TOP = 21;
    private static final int LEFT_CENTER = 22;
    private static final int CENTER_BOTTOM = 23;
    private static final int RIGHT_CENTER = 24;
    private static final int CENTER = 25;
    /**
     * Set when a second finger goes down; selects two-finger scaling and rotation in delDrag.
     */
    private static final int POINT_DWON = 32;
    /**
     * Limits on the picture size without the margin; the scale code compares them with the outer
     * size minus offset*4.
     */
    private static final int MIN_WIDTH = 100;
    private static final int MIN_HEIGHT = 100;
    private static final int MAX_WIDTH = 1600;
    private static final int MAX_HEIGHT = 1600;
    private int conerColor;
    /**
     * Parent size in pixels, refreshed by initParentW_H on every delDrag; center keeps the box's
     * center inside 0..parentWidth and 0..parentHeight.
     */
    protected int parentWidth;
    protected int parentHeight;
    private ImageView image;
    private Paint paint = new Paint();
    private boolean isSelected = false;
    private Bitmap imgBitmap;
    /**
     * Holds one of the region constants while a gesture is active, and 0 otherwise.
     */
    private int dragDirection;
    /**
     * Outer bounds in parent coordinates, margin included; onDraw and the gestures lay the view
     * out from these four values.
     */
    private int oriRight;
    private int oriBottom;
    /**
     * Raw screen position of the previous event, so each MOVE yields the delta since the last one.
     */
    private int lastX;
    private int lastY;
    private int oriLeft;
    private int oriTop;
    /**
     * Margin unit of 9dp in pixels; the handles are offset*2 wide and the tap zones are offset*3
     * squares.
     */
    private int offset;
    private Drawable rightBottomDrawable;
    private Drawable leftUpperDrawable;
    private Drawable topUpperDrawable;
    /**
     * Picture size set by setH_W or setLocation; getImageBitmap renders at this size, while
     * scaling changes only the ori bounds.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    private SingleClickListener sclistener;
    private Context mActivity;
    private String imageUrl;
    private String bgUrl;

    /**
     * For one finger, the finger-to-center distance at the last scale step; for two fingers, the
     * distance between them.
     */
    private float startDis;
    /**
     * Angle in degrees, from atan, of the line between the two pointers at the last rotation step.
     */
    private float startTan;
    /**
     * Rotation baseline in degrees, refreshed from getRotation on ACTION_UP and when a second
     * finger goes down.
     */
    private float mDegree = 0.0f;
    /**
     * The box center and the press point, both in raw screen coordinates, are fixed on
     * ACTION_DOWN; mChildCurMovePointF holds the current finger in the same space.
     */
    private PointF mChildCenterPointF = new PointF();
    private PointF mChildPreMovePointF = new PointF();
    private PointF mChildCurMovePointF = new PointF();
    /**
     * Product of every scale ratio applied so far.
     */
    private float scale = 1.0f;
    /**
     * While set, the next two-finger step only takes the current angle as startTan without
     * rotating; a second finger going down clears it.
     */
    boolean rotaionLock;

    /**
     * Host callbacks: onSingleClick and onDeleteClick come from taps in onTouchEvent, and
     * onLocationChange from every MOVE in delDrag.
     */
    public interface SingleClickListener {

        public void onSingleClick(DragScaleImageView dragView);

        public void onLocationChange(DragScaleImageView dragView);

        public void onDeleteClick(DragScaleImageView dragView);
    }

    /**
     * Inflation constructor; it does not call init, so no child ImageView or handle drawables are
     * created, and methods that check image for null skip their work.
     */
    public DragScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        // A view under construction has no parent yet, so the parent size stays 0 until delDrag
        // refreshes it.
        initParentW_H();
    }

    public DragScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        initParentW_H();
    }

    /**
     * Constructor for use from code; it is the only one that calls init and stores the listener
     * and the context used for snapshots.
     */
    public DragScaleImageView(final Context activity, SingleClickListener scli) {
        super(activity);
        this.mActivity = activity;
        this.sclistener = scli;
        setOnTouchListener(this);
        initParentW_H();
        init(activity);
    }

    /**
     * Loads each handle drawable once, computes offset, and adds the child ImageView; FIT_XY
     * stretches the picture to whatever size setH_W or setLocation gives.
     */
    private void init(Context context) {

        if (isInEditMode())
            // FOR OPEN visual editor
            return;

        if (rightBottomDrawable == null) {
            rightBottomDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.yqx_zoom);
        }

        if (leftUpperDrawable == null) {
            leftUpperDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.yqx_delete);
        }
        if (topUpperDrawable == null) {
            topUpperDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.yqx_reverse);
        }

        conerColor = Color.parseColor("#ff8181");
        // setH_W and setLocation both use offset, so it must be computed before either is called.
        offset = DensityUtil.dip2px(getContext(), 9);

        // 中间的图片
        image = new ImageView(context);
        RelativeLayout.LayoutParams basicImageParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        basicImageParams.addRule(CENTER_IN_PARENT);
        image.setLayoutParams(basicImageParams);
        // The ImageView is kept only as the source of onDraw's snapshot; onDraw hides it.
        addView(image);

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        image.setHorizontalScrollBarEnabled(false);
        image.setVerticalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; clearing this flag makes the custom drawing run.
        this.setWillNotDraw(false);
        this.setClipChildren(true);

        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Reads the parent's current size; with no parent, the previous values are kept.
     */
    private void initParentW_H() {
        if (getParent() != null) {
            parentWidth = ((ViewGroup) this.getParent()).getWidth();
            parentHeight = ((ViewGroup) this.getParent()).getHeight();
        }
    }

    /**
     * Redraws from the stored bounds: lays the view out again, snapshots the ImageView at the
     * picture size, and paints it inset by offset*2 so the margin stays free for the handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Laying out again here pins the view to the ori bounds even if the parent placed it
        // elsewhere.
        this.layout(oriLeft, oriTop, oriRight, oriBottom);
        // Example: with offset 18 and bounds 0..272, the snapshot is 200 pixels wide and drawn
        // from x=36.
        imgBitmap = ToolsUtil.getViewBitmap(mActivity, image,
                oriRight - oriLeft - offset * 4, oriBottom - oriTop - offset
                        * 4);
        // Hidden so that only the snapshot appears; the child keeps its layout size.
        image.setVisibility(View.INVISIBLE);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(imgBitmap, offset * 2, offset * 2, paint);
        if (isSelected) {
            paint.setAntiAlias(true);
            paint.setColor(conerColor);
            paint.setStrokeWidth(3f);
            paint.setStyle(Paint.Style.STROKE);
            // The frame lies on the picture's edge, offset*2 inside the outer bounds.
            canvas.drawRect(offset * 2, offset * 2, oriRight - oriLeft
                    - offset * 2, oriBottom - oriTop - offset * 2, paint);

            // 右下的按钮
            int r = oriRight - oriLeft;
            int b = oriBottom - oriTop;
            // The zoom handle runs from offset*3 inside the corner out to the outer corner; the
            // delete and flip handles are centered on the frame's top corners, offset*2 from the
            // edges.
            rightBottomDrawable.setBounds(r - offset * 3, b - offset * 3, r, b);
            rightBottomDrawable.draw(canvas);

            // 左上角的按钮
            leftUpperDrawable.setBounds(offset, offset, offset * 3, offset * 3);
            leftUpperDrawable.draw(canvas);

            topUpperDrawable.setBounds(r - offset * 3, offset, r - offset,
                    offset * 3);
            topUpperDrawable.draw(canvas);
        }
    }

    /**
     * Returns false, so onTouchEvent still receives every event for tap detection; nothing happens
     * here unless the box is selected.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isSelected) {
            final int action = event.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;

            if (actionCode == MotionEvent.ACTION_DOWN) {
                // 单点触控

                PointF mPointF = new PointF(event.getX() + oriLeft, event.getY() + oriTop);
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                // Uses view-local coordinates, measured against the box's own width and height.
                dragDirection = this.getDirection(this, (int) event.getX(), (int) event.getY());

                int offsetX = (int) (lastX - mPointF.x);
                int offsetY = (int) (lastY - mPointF.y);

                mChildCenterPointF.set((oriRight + oriLeft) / 2 + offsetX, (oriBottom + oriTop) / 2 + offsetY);
                mChildPreMovePointF.set(lastX, lastY);

                startDis = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
                Logger.e("", "中间点位置：" + mChildCenterPointF.x + "," + mChildCenterPointF.y + "初始距离：" + startDis);
            }
            // With a second finger, the current rotation becomes the baseline, and the finger
            // distance and angle become the starting values.
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                // 多点触控
                dragDirection = POINT_DWON;
                mDegree = getRotation();
                startDis = distance(event);
                startTan = atan(event);
                rotaionLock = false;
                Logger.e("", "开始多点触控，相对于容器角度：" + startTan);
            }
            // delDrag ignores every action except MOVE, UP and POINTER_UP.
            delDrag(v, event, actionCode);
            invalidate();
        }
        return false;
    }

    /**
     * Detects a tap: a release within MAX_INTERVAL_FOR_CLICK ms of the press and within
     * MAX_DISTANCE_FOR_CLICK pixels of it on each axis. Exceptions are printed and swallowed, and
     * the event always goes on to the RelativeLayout handler.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            final int action = event.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;

            if (mIsWaitUpEvent || actionCode == MotionEvent.ACTION_DOWN) {
                if (actionCode == MotionEvent.ACTION_DOWN) {
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                    mIsWaitUpEvent = true;
                    // If the timer fires first, it clears mIsWaitUpEvent, so a later release is
                    // not taken as a tap.
                    this.postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
                }

                if (actionCode == MotionEvent.ACTION_UP) {
                    mTempX = (int) event.getX();
                    mTempY = (int) event.getY();
                    this.removeCallbacks(mTimerForUpEvent);
                    mIsWaitUpEvent = false;
                    // 小于限定距离
                    if (Math.abs(mTempX - mDownX) <= MAX_DISTANCE_FOR_CLICK
                            && Math.abs(mTempY - mDownY) <= MAX_DISTANCE_FOR_CLICK) {
                        // The delete (top-left) and flip (top-right) zones are offset*3 squares of
                        // the outer box and apply only while selected; any other tap selects the
                        // box.
                        if (isSelected && mTempX < offset * 3
                                && mTempY < offset * 3) {
                            sclistener.onDeleteClick(this);
                        } else if (isSelected
                                && mTempX > oriRight - oriLeft - offset * 3
                                && mTempY < offset * 3) {
                            // Flips by rendering the picture, mirroring it with an x scale of -1
                            // and setting the result back into the ImageView; onDraw then
                            // snapshots the mirrored image.
                            Bitmap bitmap = getImageBitmap();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            Matrix m = new Matrix();
                            m.postScale(-1, 1); // 镜像水平翻转
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                                    m, true);
                            setImageBitMap(bitmap);
                            invalidate();
                        } else {
                            // The listener is notified before the box marks itself selected.
                            sclistener.onSingleClick(this);
                            isSelected = true;
                            invalidate();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tap-detection state for onTouchEvent, in view-local pixels.
     */
    int mDownX = 0;
    int mDownY = 0;
    int mTempX = 0;
    int mTempY = 0;
    final static private int MAX_DISTANCE_FOR_CLICK = 100;
    final static private int MAX_INTERVAL_FOR_CLICK = 300;
    boolean mIsWaitUpEvent = false;

    /**
     * Posted on each press; ends the tap window after MAX_INTERVAL_FOR_CLICK ms.
     */
    Runnable mTimerForUpEvent = new Runnable() {
        public void run() {
            if (mIsWaitUpEvent) {
                mIsWaitUpEvent = false;
            }
        }
    };


    /**
     * Classifies a view-local point by a fixed 72-pixel band along each edge, testing corners
     * before edges. Example: in a 300-pixel square, (280,290) is 20 from the right and 10 from the
     * bottom, so the result is RIGHT_BOTTOM.
     */
    private int getDirection(View v, int x, int y) {
        int left = oriLeft;
        int right = oriRight;
        int bottom = oriBottom;
        int top = oriTop;
        if (x < 72 && y < 72) {
            return LEFT_TOP;
        }
        if (y < 72 && (right - left - x) < 72) {
            return RIGHT_TOP;
        }
        if (x < 72 && (bottom - top - y) < 72) {
            return LEFT_BOTTOM;
        }
        if ((right - left - x) < 72 && (bottom - top - y) < 72) {
            return RIGHT_BOTTOM;
        }
        if (x < 72) {
            return LEFT_CENTER;
        }
        if (y < 72) {
            return CENTER_TOP;
        }
        if ((right - left - x) < 72) {
            return RIGHT_CENTER;
        }
        if ((bottom - top - y) < 72) {
            return CENTER_BOTTOM;
        }

        return CENTER;
    }

    /**
     * Applies one touch step. UP ends the gesture and saves the final rotation as the next
     * baseline. POINTER_UP ends it without saving, so the remaining finger does nothing until a
     * new press. MOVE dispatches by the region chosen on the press.
     */
    protected void delDrag(View v, MotionEvent event, int actionCode) {

        initParentW_H();
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
                dragDirection = 0;
                mDegree = getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because view-local ones shift as the view itself moves
                // and rotates.
                int dis_x = (int) event.getRawX() - lastX;
                int dis_y = (int) event.getRawY() - lastY;
                switch (dragDirection) {
//------------------------------------------------------------缩放
                    case RIGHT_BOTTOM:
                        scaleAndRotation(event);
                        break;
//------------------------------------------------------------移动
                    case LEFT_TOP:
                        center(v, dis_x, dis_y);
                        break;
                    case RIGHT_TOP:
                        center(v, dis_x, dis_y);
                        break;
                    case LEFT_BOTTOM:
                        center(v, dis_x, dis_y);
                        break;
                    case LEFT_CENTER:
                        center(v, dis_x, dis_y);
                        break;
                    case CENTER_TOP:
                        center(v, dis_x, dis_y);
                        break;
                    case RIGHT_CENTER:
                        center(v, dis_x, dis_y);
                        break;
                    case CENTER_BOTTOM:
                        center(v, dis_x, dis_y);
                        break;
                    case CENTER:
                        center(v, dis_x, dis_y);
                        break;
//------------------------------------------------------------缩放+旋转
                    case POINT_DWON:
                        rotationAndscale(event);
                        break;
                    default:
                        break;
                }
                // Scaling changes the ori bounds without laying out, so the layout is applied
                // here; center lays itself out.
                if (dragDirection == RIGHT_BOTTOM || dragDirection == POINT_DWON) {
                    v.layout(oriLeft, oriTop, oriRight, oriBottom);
                }
                // Stored even when center clamped the move, so the next delta is measured from the
                // finger, not from the box.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                sclistener.onLocationChange(this);
                break;
            default:
                break;
        }
    }

    /**
     * 单点拖动右下角按钮：绕中心旋转并缩放
     */
    private void scaleAndRotation(MotionEvent event) {
        // The angle is measured from the press point fixed on ACTION_DOWN, so it is this gesture's
        // total rotation and is added to the baseline mDegree rather than accumulated.
        mChildCurMovePointF.set(event.getRawX(), event.getRawY());
        double a = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
        double b = distance4PointF(mChildPreMovePointF, mChildCurMovePointF);
        double c = distance4PointF(mChildCenterPointF, mChildCurMovePointF);
        // 余弦定理求按下点与当前点相对中心的夹角
        double cosb = (a * a + c * c - b * b) / (c * (a * 2));
        // Rounding can push the cosine just past ±1, where acos gives NaN; a zero a or c gives
        // 0/0, which is taken as no rotation.
        if (cosb >= 1 || Double.isNaN(cosb)) {
            cosb = 1;
        } else if (cosb <= -1) {
            cosb = -1;
        }
        float newDegree = (float) radianToDegree(Math.acos(cosb));
        PointF centerToPre = new PointF(mChildPreMovePointF.x - mChildCenterPointF.x,
                mChildPreMovePointF.y - mChildCenterPointF.y);
        PointF centerToCur = new PointF(mChildCurMovePointF.x - mChildCenterPointF.x,
                mChildCurMovePointF.y - mChildCenterPointF.y);
        // 叉积为负表示逆时针
        if (centerToPre.x * centerToCur.y - centerToPre.y * centerToCur.x < 0) {
            newDegree = -newDegree;
        }
        Logger.e("", "旋转角度：" + newDegree);
        setRotation((newDegree + mDegree) % 360);

        // Scaling moves in fixed 5% steps once the finger's distance from the center has changed
        // by more than 4 pixels; it does not follow that distance in proportion.
        float endDis = distance4PointF(mChildCenterPointF, mChildCurMovePointF);
        if (Math.abs(endDis - startDis) > 4) {
            float minWidth = MIN_WIDTH, minHeight = MIN_HEIGHT;
            float maxWidth = MAX_WIDTH, maxHeight = MAX_HEIGHT;
            if (startDis > endDis) {
                float ratio = 0.95f;
                // The shrink is clamped so the outer size stays at least offset*4 plus the
                // minimum; the height check runs second, so its ratio wins when both apply.
                // Example: with offset 18, a width of 180 gives 171 < 172, so the ratio becomes
                // 172/180 ≈ 0.956.
                if (((oriRight - oriLeft) * ratio) < (offset * 4 + minWidth)) {
                    ratio = (float) (offset * 4 + minWidth) / (oriRight - oriLeft);
                }
                if (((oriBottom - oriTop) * ratio) < (offset * 4 + minHeight)) {
                    ratio = (float) (offset * 4 + minHeight) / (oriBottom - oriTop);
                }
                float cX = 1.0f - ratio;
                // Shrinks both sides equally so the center stays put, and the int casts truncate:
                // width 180 at 0.95 gives dx 4.5, so right goes from 380 to 375 and left from 200
                // to 204.
                float dx = (oriRight - oriLeft) * cX / 2;
                oriRight = (int) (oriRight - dx);
                oriLeft = (int) (oriLeft + dx);

                float dy = (oriBottom - oriTop) * cX / 2;
                oriBottom = (int) (oriBottom - dy);
                oriTop = (int) (oriTop + dy);
                scale *= ratio;
            } else {
                float ratio = 1.05f;
                // Same clamp for growth, against offset*4 plus the maximum.
                if (((oriRight - oriLeft) * ratio) > (offset * 4 + maxWidth)) {
                    ratio = (float) (offset * 4 + maxWidth) / (oriRight - oriLeft);
                }
                if (((oriBottom - oriTop) * ratio) > (offset * 4 + maxHeight)) {
                    ratio = (float) (offset * 4 + maxHeight) / (oriBottom - oriTop);
                }
                float cX = ratio - 1.0f;
                float dx = (oriRight - oriLeft) * cX / 2;
                oriRight = (int) (oriRight + dx);
                oriLeft = (int) (oriLeft - dx);

                float dy = (oriBottom - oriTop) * cX / 2;
                oriBottom = (int) (oriBottom + dy);
                oriTop = (int) (oriTop - dy);
                scale *= ratio;
            }
            // The baseline moves only when a step is taken, so a slow drag builds up until it
            // passes the threshold.
            startDis = endDis;
        }
    }

    /**
     * 双指缩放并旋转
     */
    private void rotationAndscale(MotionEvent event) {
        float endDis = distance(event);
        // Same 5% stepping as scaleAndRotation, driven by the distance between the fingers with a
        // 5-pixel threshold.
        if (Math.abs(startDis - endDis) > 5) {
            float minWidth = MIN_WIDTH, minHeight = MIN_HEIGHT;
            float maxWidth = MAX_WIDTH, maxHeight = MAX_HEIGHT;
            if (startDis > endDis) {
                float ratio = 0.95f;
                if (((oriRight - oriLeft) * ratio) < (offset * 4 + minWidth)) {
                    ratio = (float) (offset * 4 + minWidth) / (oriRight - oriLeft);
                }
                if (((oriBottom - oriTop) * ratio) < (offset * 4 + minHeight)) {
                    ratio = (float) (offset * 4 + minHeight) / (oriBottom - oriTop);
                }
                float cX = 1.0f - ratio;
                float dx = (oriRight - oriLeft) * cX / 2;
                oriRight = (int) (oriRight - dx);
                oriLeft = (int) (oriLeft + dx);

                float dy = (oriBottom - oriTop) * cX / 2;
                oriBottom = (int) (oriBottom - dy);
                oriTop = (int) (oriTop + dy);
                scale *= ratio;
            } else {
                float ratio = 1.05f;
                if (((oriRight - oriLeft) * ratio) > (offset * 4 + maxWidth)) {
                    ratio = (float) (offset * 4 + maxWidth) / (oriRight - oriLeft);
                }
                if (((oriBottom - oriTop) * ratio) > (offset * 4 + maxHeight)) {
                    ratio = (float) (offset * 4 + maxHeight) / (oriBottom - oriTop);
                }
                float cX = ratio - 1.0f;
                float dx = (oriRight - oriLeft) * cX / 2;
                oriRight = (int) (oriRight + dx);
                oriLeft = (int) (oriLeft - dx);

                float dy = (oriBottom - oriTop) * cX / 2;
                oriBottom = (int) (oriBottom + dy);
                oriTop = (int) (oriTop - dy);
                scale *= ratio;
            }
            startDis = endDis;
        }
        // Each event applies the change since the previous one and re-baselines startTan.
        if (rotaionLock) {
            startTan = atan(event);
            rotaionLock = false;
        } else {
            float endTan = atan(event);
            // atan returns values in (-180, 180], so crossing that boundary looks like a jump of
            // more than 180; the ±360 change to mDegree cancels it. Example: startTan 170 and
            // endTan -170 add 360 to mDegree, then -340, a net +20.
            if (Math.abs(startTan - endTan) > 180) {
                if (endTan - startTan > 0) {
                    mDegree = mDegree - 360;
                } else if (endTan - startTan < 0) {
                    mDegree = mDegree + 360;
                }
            }
            mDegree = endTan - startTan + mDegree;
            // 判断旋转过程是否超过360°
            setRotation(mDegree % 360);
            startTan = endTan;
        }
    }

    /**
     * 两点间距离
     *
     * @param startPointF 起点
     * @param endPointF   终点
     * @return 距离
     */
    private float distance4PointF(PointF startPointF, PointF endPointF) {
        float dx = endPointF.x - startPointF.x;
        float dy = endPointF.y - startPointF.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 两点间距离
     *
     * @param event 点位置
     * @return 距离
     */
    private float distance(MotionEvent event) {
        // Only pointers 0 and 1 are used; any further fingers are ignored.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);

        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * 两点间反正切
     *
     * @param event 点位置
     * @return 角度
     */
    private float atan(MotionEvent event) {
        // Math.atan covers only (-90, 90), and the quadrant fixes extend this to (-180, 180].
        // Example: x=-1, y=1 gives -45+180=135, and x=-1, y=-1 gives 45-180=-135.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);

        // When x is 0, y/x is infinite and the result is ±90, which no branch changes; when both
        // are 0 the result is NaN.
        double arg = Math.toDegrees(Math.atan(y / x));
        if (x > 0 && y > 0) { // 第一象限
        } else if (x > 0 && y < 0) { // 第四象限
        } else if (x < 0 && y >= 0) { // 第二象限
            arg += 180;
        } else if (x < 0 && y < 0) { // 第三象限
            arg -= 180;
        }

        return (float) arg;
    }

    /**
     * Moves the box by the delta but clamps it so its center stays within 0..parentWidth and
     * 0..parentHeight; the edges may extend past the parent. Example: center x 50 with dis_x -80
     * would give -30, so dis_x becomes -50 and the center lands on 0.
     */
    private void center(View v, int dis_x, int dis_y) {
        int c_x = (oriLeft + oriRight) / 2;
        int c_y = (oriTop + oriBottom) / 2;
        int new_x = c_x + dis_x;
        if (new_x < 0) {
            dis_x = 0 - c_x;
            new_x = 0;
        }
        if (new_x > parentWidth) {
            dis_x = parentWidth - c_x;
        }
        int new_y = c_y + dis_y;
        if (new_y > parentHeight) {
            dis_y = parentHeight - c_y;
            new_y = parentHeight;
        }
        if (new_y < 0) {
            dis_y = 0 - c_y;
        }
        oriLeft += dis_x;
        oriTop += dis_y;
        oriRight += dis_x;
        oriBottom += dis_y;
        v.layout(oriLeft, oriTop, oriRight, oriBottom);
    }

    /**
     * Keeps isSelected, which gates onTouch and the handles, in step with the View's selected
     * state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        isSelected = selected;
        invalidate();
    }

    public void setImageResource(int imgId) {
        if (image != null) {
            image.setImageResource(imgId);
        }
    }

    /**
     * Keeps the current left and top and adds the offset*4 margin to get right and bottom; for
     * example, w 200 with offset 18 gives a box 272 wide.
     */
    public void setH_W(int w, int h) {
        mOriginWidth = w;
        mOriginHeight = h;
        oriRight = oriLeft + w + offset * 4;
        oriBottom = oriTop + h + offset * 4;
        if (image != null) {
            RelativeLayout.LayoutParams basicImageParams = new RelativeLayout.LayoutParams(
                    mOriginWidth, mOriginHeight);
            basicImageParams.addRule(CENTER_IN_PARENT);
            image.setLayoutParams(basicImageParams);
        }
    }

    /**
     * Renders at the size from setH_W or setLocation, not at the current scaled size; returns null
     * when no ImageView was created.
     */
    public Bitmap getImageBitmap() {
        if (image != null) {
            Bitmap bg = ToolsUtil.getViewBitmap(mActivity, image, this.mOriginWidth,
                    this.mOriginHeight);
            return bg;
        }

        return null;
    }

    public void setImageBitMap(Bitmap bitmap) {
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Current picture size after any scaling, unlike mOriginWidth.
     */
    public int getDrawbleWidth() {
        return oriRight - oriLeft - offset * 4;
    }

    public int getDrawbleHeight() {
        return oriBottom - oriTop - offset * 4;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The result lies in (-360, 360) because the remainder keeps the sign.
     */
    public float getDegree() {
        return mDegree % 360f;
    }

    /**
     * Sets the baseline as well, so later gestures rotate from this angle.
     */
    public void setDegree(float degree) {
        mDegree = degree;
        this.setRotation(mDegree);
    }

    /**
     * 设置控件位置坐标，这四个值包含四周的offset边距
     *
     * @param left   左坐标
     * @param top    上坐标
     * @param right  右坐标
     * @param bottom 底部坐标
     */
    public void setLocation(int left, int top, int right, int bottom) {
        this.oriLeft = left;
        this.oriRight = right;

        this.oriTop = top;
        this.oriBottom = bottom;

        // Example: offset 18 and bounds 0,0,272,172 give a 200×100 picture.
        mOriginWidth = oriRight - oriLeft - offset * 4;
        mOriginHeight = oriBottom - oriTop - offset * 4;

        if (image != null) {
            RelativeLayout.LayoutParams basicImageParams = new RelativeLayout.LayoutParams(
                    mOriginWidth, mOriginHeight);
            basicImageParams.addRule(CENTER_IN_PARENT);
            image.setLayoutParams(basicImageParams);
        }
    }

    /**
     * These four return the picture rectangle, inset offset*2 from the outer bounds on each side.
     */
    public int getViewTop() {
        return oriTop + offset * 2;
    }

    public int getViewLeft() {
        return oriLeft + offset * 2;
    }

    public int getViewRight() {
        return oriRight - offset * 2;
    }

    public int getViewBottom() {
        return oriBottom - offset * 2;
    }

    public String getImgUrl() {
        return imageUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }

    private static double radianToDegree(double angrad) {
        return angrad * 180.0d / Math.PI;
    }
}
