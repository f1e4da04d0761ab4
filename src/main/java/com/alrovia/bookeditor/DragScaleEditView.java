package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;

/**
 * @description:精美笔记拖拽贴图
 */
public class DragScaleEditView extends RelativeLayout implements View.OnTouchListener {
    public static final int GRAVITY_1 = 19;
    public static final int GRAVITY_2 = 17;
    public static final int GRAVITY_3 = 21;
    public static final float TEXTSIZE_1 = 16;
    public static final float TEXTSIZE_2 = 20;
    public static final float TEXTSIZE_3 = 24;
    public static final float TEXTSIZE_4 = 28;
    public static final int COLOR_BLACK = Color.parseColor("#333333");
    public static final int COLOR_GREY = Color.parseColor("#888888");
    public static final int COLOR_RED = Color.parseColor("#f43530");
    public static final int COLOR_YELLOW = Color.parseColor("#ff9d00");
    public static final int COLOR_GREEN = Color.parseColor("#09ba07");
    public static final int COLOR_BLUE = Color.parseColor("#00a0e9");
    public static final int COLOR_PURPLE = Color.parseColor("#ab47ee");
    /**
     * Touch-zone codes returned by getDirection and kept in dragDirection; delDrag uses them to
     * pick a move, resize or scale action.
     */
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;
    /**
     * Set on ACTION_POINTER_DOWN, so the two-finger scale and rotate path takes over from any
     * single-finger mode.
     */
    private static final int POINT_DWON = 32;
    /**
     * Used twice: as the pixel width of the edge hit zones in getDirection, and as part of the
     * smallest size allowed by resizing and scaling.
     */
    private static final int MIN_WIDTH = 60;// 最小宽度
    private static final int MIN_HEIGHT = 60;// 最小高度
    /**
     * After this many milliseconds mTimerForUpEvent clears mIsWaitUpEvent, so a later ACTION_UP no
     * longer counts as a tap.
     */
    private static final int MAX_INTERVAL_FOR_CLICK = 300;// 判定为点击时长度临界值
    private static final int MAX_DISTANCE_FOR_CLICK = 100;// 判定为点击不移动距离临界值
    private Paint paint = new Paint();
    private boolean isSelected = false;// 是否被选中
    /**
     * Inset of the border and base size of the corner icons and hit zones. It stays 0 unless init
     * runs, and only the listener constructor calls init.
     */
    private int offset = 0;
    /**
     * Refreshed by initParentW_H at each delDrag. In the constructors the view has no parent yet,
     * so these stay 0 until a touch arrives.
     */
    protected int parentWidth; //当前所在容器宽度
    protected int parentHeight;//当前所在容器高度
    private int conerColor;
    private Drawable leftUpperDrawable;
    private Drawable rightUpperDrawable;
    private Drawable leftBottomDrawable;
    private Drawable rightBottomDrawable;
    /**
     * Rotation at the end of the last gesture. The single-finger rotation adds its angle to this
     * value, and the two-finger rotation accumulates into it.
     */
    private float mDegree = 0f;//View旋转角度
    private int dragDirection;// 拖拽方向
    /**
     * Working bounds for resize and scale. They are copied from the view on ACTION_DOWN, edited by
     * right/bottom/scale helpers, and applied with v.layout after each move.
     */
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;

    /**
     * Bounds produced by center() for a plain move; they are seeded from the view on ACTION_DOWN.
     */
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;
    /**
     * Raw screen coordinates of the previous event, so each ACTION_MOVE turns into an incremental
     * drag offset.
     */
    private int lastX;
    private int lastY;
    /**
     * Reference distance for the next scale step: from centre to finger in single-finger mode, or
     * between the two fingers in two-finger mode. It is reset after each step.
     */
    private float startDis;
    /**
     * Angle in degrees between pointer 0 and pointer 1 at the last two-finger step.
     */
    private float startTan;
    private boolean rotaionLock;
    /**
     * Rebuilt on every draw by verticalLayout or resetLayout; the canvas is translated by
     * layoutX/layoutY before drawing it.
     */
    private StaticLayout layout;
    private int layoutX;
    private int layoutY;
    /**
     * Centre of the view in raw screen coordinates, fixed on ACTION_DOWN and used as the pivot for
     * corner-drag scale and rotation.
     */
    private PointF mChildCenterPointF = new PointF();//view中心点坐标
    private PointF mChildPreMovePointF = new PointF();//上次移动点坐标
    private PointF mChildCurMovePointF = new PointF();//当前移动事件移动至的坐标

    /**
     * Down and up positions, in view coordinates, used by onTouchEvent to tell a tap from a drag.
     */
    int mDownX = 0, mDownY = 0, mTempX = 0, mTempY = 0;
    boolean mIsWaitUpEvent = false;

    /**
     * Posted on ACTION_DOWN and removed on ACTION_UP. If it runs first, the press lasted too long
     * to be treated as a tap.
     */
    Runnable mTimerForUpEvent = new Runnable() {
        @Override
        public void run() {
            if (mIsWaitUpEvent) {
                mIsWaitUpEvent = false;
            }
        }
    };


    private EditEntity editBean;
    private EditClickListener sclistener;

    /**
     * Running product of every scale step applied by either scaling path.
     */
    private float scale = 1f;

    // 完整自定义View重写构造方法，以在布局文件中使用
    public DragScaleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initParentW_H();
    }

    public DragScaleEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        initParentW_H();
    }

    /**
     * The only constructor that stores the listener and calls init. That call loads the icons,
     * sets offset and creates the default EditEntity.
     */
    public DragScaleEditView(Context context, EditClickListener sclistener) {
        super(context);
        setOnTouchListener(this);
        initParentW_H();
        this.sclistener = sclistener;
        init(context);
    }

    /**
     * Each corner drawable is loaded only if still null. leftUpperDrawable is drawn top-left, over
     * the zone that onTouchEvent treats as delete.
     */
    private void init(Context context) {
        if (isInEditMode())
            return;
        if (leftUpperDrawable == null)
            leftUpperDrawable = getContext().getResources().getDrawable(R.drawable.yqx_delete);
        if (rightUpperDrawable == null)
            rightUpperDrawable = getContext().getResources().getDrawable(R.drawable.yqx_left_right);
        if (rightBottomDrawable == null)
            rightBottomDrawable = getContext().getResources().getDrawable(R.drawable.yqx_zoom);
        if (leftBottomDrawable == null)
            leftBottomDrawable = getContext().getResources().getDrawable(R.drawable.yqx_up_down);
        conerColor = Color.parseColor("#ff8181");
        offset = DensityUtil.dip2px(getContext(), 12);
        editBean = new EditEntity();
        setHorizontalScrollBarEnabled(false);//屏蔽水平滚动条
        setVerticalScrollBarEnabled(false);//屏蔽垂直滚动条
        // A ViewGroup skips onDraw by default, so without this call neither the border nor the
        // text would be painted.
        setWillNotDraw(false);//有背景需加上这句代码
    }

    private void initParentW_H() {
        if (getParent() != null) {
            parentWidth = ((ViewGroup) getParent()).getWidth();
            parentHeight = ((ViewGroup) getParent()).getHeight();
        }
    }

    // 为了判断选中状态和绘制文字。，
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected) {
            paint.setAntiAlias(true);
            paint.setColor(conerColor);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            // The right and bottom edges sit 2*offset in, not offset, which leaves room for the
            // larger right-side icons. With width 300 and offset 36, the rectangle spans x 36 to
            // 228.
            canvas.drawRect(offset, offset, getWidth() - offset * 2, getHeight() - offset * 2, paint);
            int rw = getWidth();
            int hw = getHeight();
            // The right-hand icons are 3*offset wide; the left-hand ones are 2*offset square.
            rightBottomDrawable.setBounds(rw - offset * 3, hw - offset * 3, rw, hw);
            rightBottomDrawable.draw(canvas);
            leftUpperDrawable.setBounds(0, 0, offset * 2, offset * 2);
            leftUpperDrawable.draw(canvas);
            rightUpperDrawable.setBounds(rw - offset * 3, 0, rw - offset, offset * 2);
            rightUpperDrawable.draw(canvas);
            leftBottomDrawable.setBounds(0, hw - offset * 3, offset * 2, hw - offset);
            leftBottomDrawable.draw(canvas);
        }
        //如果是竖版，则使用竖版排版，否则使用横版排版。
        if (editBean.isVertical) {
            // Each paragraph is split into columns short enough for the view height, and the
            // columns are then drawn from right to left.
            ArrayList<String> strList = getStrList(editBean.text.split("\n"));
            int lineOffset;
            //偏移量
            lineOffset = (int) (editBean.fontSize * 1.5f);

            for (int i = 0; i < strList.size(); i++) {
                // Stops once the next column would cross the left 3*offset margin. With width 300,
                // offset 36 and lineOffset 30, 300-108=192 fits six columns, i = 0 to 5.
                if (getWidth() - offset * 3 - lineOffset * (i + 1) < 0)
                    return;
                // Column i spans from width-2*offset-lineOffset*(i+1) on the left to
                // width-2*offset-lineOffset*i on the right.
                verticalLayout(editBean, strList.get(i), getWidth() - offset * 2 - lineOffset * (i + 1), getWidth() - offset * 2 - lineOffset * i, offset, getHeight() - offset * 2);
                if (layout != null) {
                    canvas.save();
                    Logger.d("", "画笔位置：" + layoutX + "," + layoutY);
                    canvas.translate(layoutX, layoutY);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
        } else {
            // Horizontal text starts at x=offset, and its layout width is width-3*offset.
            resetLayout(editBean, offset, getWidth() - offset * 2, offset, getHeight() - offset * 2);
            if (layout != null) {
                canvas.save();
                Logger.d("", "画笔位置：" + layoutX + "," + layoutY);
                canvas.translate(layoutX, layoutY);
                layout.draw(canvas);
                canvas.restore();
            }

        }
    }

    /**
     * Breaks each paragraph into vertical columns. Each character adds fontSize+scale to a running
     * height, and a break goes into the buffer once height-1 exceeds getHeight()-3*offset. With a
     * limit of 192 and 24 per character, the ninth character reaches 216 and triggers a break.
     */
    private ArrayList<String> getStrList(String[] array) {
        ArrayList<String> strList = new ArrayList<>();
        TextPaint textPaint = new TextPaint();
        // Color.parseColor accepts only #RRGGBB or #AARRGGBB. The alpha and colour strings
        // together must form one of these, or the call throws IllegalArgumentException.
        int color = Color.parseColor("#" + editBean.transparent + editBean.colorStr);
        textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        textPaint.setAntiAlias(true);
        if (editBean.isBold)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(editBean.fontSize);
        for (int j = 0; j < array.length; j++) {
            String noLineStr = array[j].replace("\n", "");
            StringBuffer noLineBuf = new StringBuffer(noLineStr);
            int height = 0; //height表示文字高度
            for (int i = 0; i < noLineStr.length(); i++) {
                height += editBean.fontSize + editBean.scale;
                if (height - 1 > getHeight() - offset * 3) {
                    noLineBuf.insert(i + 0, "\n");
                    height = 0;
                }
            }
            // String.split drops trailing empty strings, so a break at the very end adds no empty
            // column.
            String[] noLineStrings = noLineBuf.toString().split("\n");
            for (int l = 0; l < noLineStrings.length; l++) {
                strList.add(noLineStrings[l]);
            }
        }
        return strList;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While unselected, the listener does nothing. The first tap then reaches onTouchEvent,
        // which selects the sticker.
        if (!isSelected)
            return false;
        int ation = event.getAction() & MotionEvent.ACTION_MASK;
        if (ation == MotionEvent.ACTION_DOWN) {//手指压下屏幕

            //手指作用点 转换为 相对于图片左上角的点
            PointF pointF = new PointF(event.getX() + getLeft(), event.getY() + getTop());

            oriLeft = getLeft();
            oriRight = getRight();
            oriTop = getTop();
            oriBottom = getBottom();
            mLeft = oriLeft;
            mTop = oriTop;
            mRight = oriRight;
            mBottom = oriBottom;

            lastY = (int) event.getRawY();
            lastX = (int) event.getRawX();

            dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());
            //触点相对于父控件的位置 与 偏移量 的差
            int offTop = (int) (lastX - pointF.x);
            int offLeft = (int) (lastY - pointF.y);

            //以图片实际中心点，左上角为原点，确定中心点位置
            mChildCenterPointF.set((oriRight + oriLeft) / 2 + offTop, (oriBottom + oriTop) / 2 + offLeft);
            //初始手指位置
            mChildPreMovePointF.set(lastX, lastY);
            //初始触点距离中心点距离
            startDis = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
            Logger.e("", "中间点位置：" + mChildCenterPointF.x + "," + mChildCenterPointF.y + "初始距离：" + startDis);
        }
        if (ation == MotionEvent.ACTION_POINTER_DOWN) {//第二指按下屏幕
            // A second finger overrides whatever zone the first finger started in. The current
            // rotation becomes the base, and startDis and startTan restart from the finger
            // spacing.
            dragDirection = POINT_DWON;
            mDegree = getRotation();
            startDis = distance(event);
            startTan = atan(event);
            rotaionLock = false;
            Logger.e("", "开始多点触控，相对于容器角度：" + startTan);
        }

        // 获取手指触摸驱动的view，更改其位置
        delDrag(v, event, ation);
        invalidate();
        // Returning false lets the event continue to onTouchEvent, which performs tap detection.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
        // If no tap is pending and this is not a down event, it goes straight to the default
        // handling.
        if (mIsWaitUpEvent == false && actionMask != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }

        if (actionMask == MotionEvent.ACTION_DOWN) {
            mDownX = (int) event.getX();
            mDownY = (int) event.getY();
            mIsWaitUpEvent = true;
            postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
        }

        if (actionMask == MotionEvent.ACTION_UP) {
            mTempX = (int) event.getX();
            mTempY = (int) event.getY();
            removeCallbacks(mTimerForUpEvent);
            mIsWaitUpEvent = false;

            // A finger that moved more than 100 px on either axis ended a drag, not a tap.
            if (Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK) {
                return super.onTouchEvent(event);
            } else {
                if (isSelected) {//已选中则判断是否是删除按钮，否则还执行选中逻辑
                    // When selected, a tap inside the top-left 3*offset square reports delete.
                    // With offset 36, that square is 108 px, larger than the 72 px icon.
                    if (mTempX < offset * 3 && mTempY < offset * 3)
                        sclistener.onDeleteClick(this);
                    else {
                        sclistener.onSingleClick(this);
                        isSelected = true;
                        invalidate();
                    }
                } else {
                    sclistener.onSingleClick(this);
                    isSelected = true;
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断触摸点方向
     *
     * @param v
     * @param x
     * @param y
     * @return
     */
    private int getDirection(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();

        if (x < MIN_WIDTH && y < MIN_HEIGHT) {
            return LEFT_TOP;
        }
        if (y < MIN_HEIGHT && right - left - x < MIN_WIDTH) {
            return RIGHT_TOP;
        }
        if (x < MIN_WIDTH && bottom - top - y < MIN_HEIGHT) {
            return LEFT_BOTTOM;
        }
        if (right - left - x < MIN_WIDTH && bottom - top - y < MIN_HEIGHT) {
            return RIGHT_BOTTOM;
        }

        if (x < MIN_WIDTH) {
            return LEFT;
        }
        if (y < MIN_HEIGHT) {
            return TOP;
        }
        if (right - left - x < MIN_WIDTH) {
            return RIGHT;
        }
        if (bottom - top - y < MIN_HEIGHT) {
            return BOTTOM;
        }

        return CENTER;

    }

    /**
     * 触摸点为中心->移动 触摸点为周边->缩放
     */
    protected void delDrag(View v, MotionEvent event, int ation) {
        // Parent size is reread on every event because the constructors cannot see the parent.
        initParentW_H();
        switch (ation) {
            case MotionEvent.ACTION_MOVE:
                int dragOffsetX = (int) event.getRawX() - lastX;
                int dragOffsetY = (int) event.getRawY() - lastY;
                // Edges, centre and the top-left zone all move the sticker. Bottom-right scales
                // and rotates, bottom-left changes height, top-right changes width, and two
                // fingers scale and rotate.
                switch (dragDirection) {
                    case LEFT:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case TOP:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case RIGHT:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case BOTTOM:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case CENTER:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case LEFT_TOP:
                        center(v, dragOffsetX, dragOffsetY);
                        break;
                    case RIGHT_BOTTOM:
                        scaleAndRotation(event);
                        break;
                    case LEFT_BOTTOM:
                        bottom(v, dragOffsetY);
                        break;
                    case RIGHT_TOP:
                        right(v, dragOffsetX);
                        break;
                    case POINT_DWON:
                        rotationAndscale(event);
                        break;
                    default:
                        break;
                }
                // These modes only edit the ori* bounds, so the new bounds are applied here.
                // center() applies its own.
                if (dragDirection == LEFT_BOTTOM || dragDirection == RIGHT_BOTTOM || dragDirection == RIGHT_TOP || dragDirection == POINT_DWON) {
                    v.layout(oriLeft, oriTop, oriRight, oriBottom);
                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // The listener hears about the new position on every move, not just when the
                // gesture ends.
                sclistener.onLocationChange(this);
                break;
            case MotionEvent.ACTION_UP:
                dragDirection = 0;
                // The rotation is saved as the base for the next gesture. The position is then
                // stored as margins, because bounds set with layout() alone are replaced on the
                // next layout pass.
                mDegree = getRotation();
                Layout(v, getLeft(), getTop(), getRight(), getBottom());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the mode, so the remaining finger does nothing
                // until a new down event.
                dragDirection = 0;
                break;
        }
    }

    /**
     * 缩放+旋转（单指拖动右下角）
     * 原理：以view中心点为基准，根据触点移动前后相对中心点的夹角旋转，根据触点到中心点的距离变化缩放
     */
    private void scaleAndRotation(MotionEvent event) {

        //当前手指坐标
        mChildCurMovePointF.set(event.getRawX(), event.getRawY());

        //获取三边关系：中心点到前触点
        double AB = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
        //获取三边关系：前触点到当前触点
        double BC = distance4PointF(mChildPreMovePointF, mChildCurMovePointF);
        //获取三边关系：中心点到当前触点
        double AC = distance4PointF(mChildCenterPointF, mChildCurMovePointF);

        // Law of cosines at the centre, between the centre-to-down-point and
        // centre-to-current-point sides. This gives the unsigned turn angle.
        double cosACB = (AB * AB + AC * AC - BC * BC) / (2 * AC * AB);
        //余弦值限于-1到1之间
        cosACB = cosACB >= 1 || Double.isNaN(cosACB) ? 1 : cosACB <= -1 ? -1 : cosACB;

        //首先求弧度  再将弧度转换为角度
        float arcACB = (float) radianToDegree(Math.acos(cosACB));

        PointF centerToCurrent = new PointF(mChildPreMovePointF.x - mChildCenterPointF.x, mChildPreMovePointF.y - mChildCenterPointF.y);
        PointF currentToPrevious = new PointF(mChildCurMovePointF.x - mChildCenterPointF.x, mChildCurMovePointF.y - mChildCenterPointF.y);

        // The sign of the 2D cross product gives the turn direction. A negative value flips the
        // angle.
        if (centerToCurrent.x * currentToPrevious.y - centerToCurrent.y * currentToPrevious.x < 0) {
            arcACB = -arcACB;
        }
        Logger.e("", "旋转角度：" + arcACB);
        // mChildPreMovePointF stays at the down point and mDegree is not changed during the move.
        // Each move therefore sets the rotation to the gesture's start angle plus the total turn
        // since touch-down.
        setRotation((arcACB + mDegree) % 360);

        float distance = distance4PointF(mChildCenterPointF, mChildCurMovePointF);
        // Scaling happens in fixed steps, one per 4 px change in finger-to-centre distance, not in
        // proportion to how far the finger travels.
        if (Math.abs(distance - startDis) > 4) {
            if (startDis > distance) {//缩小
                float value = 0.95f;//每次移动缩放比例
                // A shrink step may not take width below 3*offset+MIN_WIDTH. With offset 36 the
                // limit is 168, so at width 170 the factor becomes 168/170 instead of 0.95.
                if ((oriRight - oriLeft) * value < offset * 3 + MIN_WIDTH) {
                    value = (float) (offset * 3 + MIN_WIDTH) / (oriRight - oriLeft);
                }
                if ((oriBottom - oriTop) * value < offset * 3 + MIN_HEIGHT) {
                    value = (float) (offset * 3 + MIN_HEIGHT) / (oriBottom - oriTop);
                }
                float dx = (oriRight - oriLeft) * (1 - value) / 2;
                float dy = (oriBottom - oriTop) * (1 - value) / 2;
                // The float dx is truncated when added to an int bound, so fractional pixels are
                // dropped on each step.
                oriRight -= dx;
                oriLeft += dx;
                oriBottom -= dy;
                oriTop += dy;

                scale *= value;
            } else {
                float value = 1.05f;
                // A grow step is reduced so that no edge leaves the parent. With parent width
                // 1080, right 1078 and width 200, 1.05 would reach 1083, so the factor becomes
                // 2*2/200+1=1.02.
                if (oriRight + (oriRight - oriLeft) * (value - 1) / 2 > parentWidth) {
                    value = (parentWidth - oriRight) * 2f / (oriRight - oriLeft) + 1;
                }
                if (oriLeft - (oriRight - oriLeft) * (value - 1) / 2 < 0) {
                    value = (oriLeft - 0) * 2f / (oriRight - oriLeft) + 1;
                }
                if (oriBottom + (oriBottom - oriTop) * (value - 1) / 2 > parentHeight) {
                    value = (parentHeight - oriBottom) * 2f / (oriBottom - oriTop) + 1;
                }
                if (oriTop - (oriBottom - oriTop) * (value - 1) / 2 < 0) {
                    value = (oriTop - 0) * 2f / (oriBottom - oriTop) + 1;
                }
                float dx = (oriRight - oriLeft) * (value - 1) / 2;
                float dy = (oriBottom - oriTop) * (value - 1) / 2;
                oriRight += dx;
                oriLeft -= dx;
                oriBottom += dy;
                oriTop -= dy;

                scale *= value;
            }
            //重新赋值
            startDis = distance;
        }
    }

    /**
     * 缩放+旋转（触摸点为0和1）
     * 原理：以触点坐标为准，触点移动改变后记录新的距离与角度，形成等比例改变
     */
    private void rotationAndscale(MotionEvent event) {
        //两点的距离
        float distance = distance(event);
        // Same stepwise scaling as the corner drag, but driven by the spacing between the two
        // fingers and with a 5 px threshold.
        if (Math.abs(startDis - distance) > 5) {
            if (startDis > distance) {//缩小
                float value = 0.95f;//每次移动缩放比例
                if ((oriRight - oriLeft) * value < offset * 3 + MIN_WIDTH) {
                    value = (float) (offset * 3 + MIN_WIDTH) / (oriRight - oriLeft);
                }
                if ((oriBottom - oriTop) * value < offset * 3 + MIN_HEIGHT) {
                    value = (float) (offset * 3 + MIN_HEIGHT) / (oriBottom - oriTop);
                }
                float dx = (oriRight - oriLeft) * (1 - value) / 2;
                float dy = (oriBottom - oriTop) * (1 - value) / 2;
                oriRight -= dx;
                oriLeft += dx;
                oriBottom -= dy;
                oriTop += dy;

                scale *= value;
            } else {
                float value = 1.05f;
                if (oriRight + (oriRight - oriLeft) * (value - 1) / 2 > parentWidth) {
                    value = (parentWidth - oriRight) * 2f / (oriRight - oriLeft) + 1;
                }
                if (oriLeft - (oriRight - oriLeft) * (value - 1) / 2 < 0) {
                    value = (oriLeft - 0) * 2f / (oriRight - oriLeft) + 1;
                }
                if (oriBottom + (oriBottom - oriTop) * (value - 1) / 2 > parentHeight) {
                    value = (parentHeight - oriBottom) * 2f / (oriBottom - oriTop) + 1;
                }
                if (oriTop - (oriBottom - oriTop) * (value - 1) / 2 < 0) {
                    value = (oriTop - 0) * 2f / (oriBottom - oriTop) + 1;
                }
                float dx = (oriRight - oriLeft) * (value - 1) / 2;
                float dy = (oriBottom - oriTop) * (value - 1) / 2;
                oriRight += dx;
                oriLeft -= dx;
                oriBottom += dy;
                oriTop -= dy;

                scale *= value;
            }
            //重新赋值
            startDis = distance;
        }

        //当前角度
        if (rotaionLock) {
            startTan = atan(event);
            rotaionLock = false;
        } else {
            float a = atan(event);
            // Handles the pointer angle wrapping past ±180. From startTan 170 to a -170 the raw
            // difference is -340, so 360 is added first, leaving a net change of +20.
            if (Math.abs(startTan - a) > 180) {
                if (a - startTan > 0) {
                    mDegree = mDegree - 360;
                } else if (a - startTan < 0) {
                    mDegree = mDegree + 360;
                }
            }
            //原理：当前角度+（当前角-初始角）= 两角之差为角度
            mDegree = a - startTan + mDegree;
            setRotation(mDegree % 360);

            // Storing the new angle makes each move add only its own small angle change.
            startTan = a;
        }
    }

    /**
     * 计算两点的距离
     *
     * @param event
     * @return
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Math.atan gives -90 to 90 degrees, and the quadrant fixes extend the result to -180 to 180.
     * For x=-1, y=1, atan gives -45 and adding 180 gives 135. When x is 0, y/x is infinite and the
     * result is ±90.
     */
    private float atan(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        double atan = Math.toDegrees(Math.atan(y / x));
        if ((x > 0 && y > 0) || (x > 0 && y < 0)) {

        } else if (x < 0 && y >= 0) {
            atan = atan + 180;
        } else if (x < 0 && y < 0) {
            atan = atan - 180;
        }
        return (float) (atan);
    }

    /**
     * 计算两点之间的距离
     *
     * @param pointF1
     * @param pointF2
     * @return
     */
    private float distance4PointF(PointF pointF1, PointF pointF2) {
        float disX = pointF2.x - pointF1.x;
        float disY = pointF2.y - pointF1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The mirrored flag controls both the border drawing and whether onTouch acts.
        isSelected = selected;
        invalidate();
    }

    /**
     * Moves the right edge by the drag, capped at the parent width. Width is kept at least
     * 2*offset+MIN_WIDTH.
     */
    private void right(View v, int dragOffsetX) {
        oriRight += dragOffsetX;
        if (oriRight > parentWidth)
            oriRight = parentWidth;
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH) {
            oriRight = oriLeft + offset * 2 + MIN_WIDTH;
        }
    }

    private void left(View v, int dragOffsetX) {
        oriLeft += dragOffsetX;
        if (oriLeft < 0)
            oriLeft = 0;
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH) {
            oriLeft = oriRight - offset * 2 - MIN_WIDTH;
        }
    }

    private void bottom(View v, int dragOffsetY) {
        oriBottom += dragOffsetY;
        if (oriBottom > parentHeight)
            oriBottom = parentHeight;
        if (oriBottom - oriTop - offset * 2 < MIN_HEIGHT) {
            oriBottom = oriTop + offset * 2 + MIN_HEIGHT;
        }
    }


    /**
     * Each offset is clamped so the whole view stays inside the parent. Bottom is checked before
     * top, so when the view is taller than the parent the top clamp wins.
     */
    private void center(View v, int dragOffsetX, int dragOffsetY) {
        if (v.getLeft() + dragOffsetX < 0) {
            dragOffsetX = 0 - v.getLeft();
        }

        if (v.getRight() + dragOffsetX > parentWidth) {
            dragOffsetX = parentWidth - v.getRight();
        }

        if (v.getBottom() + dragOffsetY > parentHeight) {
            dragOffsetY = parentHeight - v.getBottom();
        }

        if (v.getTop() + dragOffsetY < 0) {
            dragOffsetY = 0 - v.getTop();
        }

        //计算left、top、right、bottom
        mLeft = v.getLeft() + dragOffsetX;
        mTop = v.getTop() + dragOffsetY;
        mRight = v.getRight() + dragOffsetX;
        mBottom = v.getBottom() + dragOffsetY;

        //会在下一个消息队列中重新布置View的位置
        v.layout(mLeft, mTop, mRight, mBottom);
    }


    /**
     * Size comes from the bounds and position from the margins, which places the view correctly
     * when the parent is a RelativeLayout.
     */
    private void Layout(View v, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(right - left, bottom - top);
        Params.leftMargin = left;
        Params.topMargin = top;
        v.setLayoutParams(Params);
    }


    /**
     * Puts a line break after every character except the last, so a StaticLayout as wide as the
     * column (l minus r) stacks the characters vertically. height adds fontSize+scale per
     * character for the vertical alignment.
     */
    private void verticalLayout(EditEntity editEntity, String text, int r, int l, int t, int b) {
        TextPaint textPaint = new TextPaint();
        int color = Color.parseColor("#" + editEntity.transparent + editEntity.colorStr);
        textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        textPaint.setAntiAlias(true);
        if (editEntity.isBold)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(editEntity.fontSize);
        int height = 0; //height表示文字高度
        String text2 = "";
        for (int i = 0; i < text.length(); i++) {
            height += editBean.fontSize + editBean.scale;
            text2 += text.substring(i, i + 1);
            if (i < text.length() - 1) {
                text2 += "\n";
            }
        }
        Logger.d("", "文字高度:" + height);
        layout = new StaticLayout(text2, textPaint, l - r, Layout.Alignment.ALIGN_CENTER, 0.88f, editBean.scale, true);
        // alignType below 0 pins to the top, above 0 to the bottom, and 0 centres the column. For
        // example, b 264 and height 120 give layoutY 72.
        if (editEntity.alignType < 0) {
            layoutY = t;
        } else if (editEntity.alignType > 0) {
            layoutY = (b - t) - height;
        } else {
            layoutY = (b - height) / 2;
        }
        // Small nudges scaled by font size. With fontSize 20, x gains 0 after int truncation of
        // 0.6, and y moves up 4.
        layoutX = (int) (r + editEntity.fontSize * 0.03f);
        layoutY = (int) (layoutY - editEntity.fontSize * 0.2f);
    }

    private void resetLayout(EditEntity editEntity, int r, int l, int t, int b) {
        TextPaint textPaint = new TextPaint();
        int color = Color.parseColor("#" + editEntity.transparent + editEntity.colorStr);
        textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        textPaint.setAntiAlias(true);
        if (editEntity.isBold)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(editEntity.fontSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(editEntity.text, 0, editEntity.text.length(), bounds);
        Logger.d("", "getTextBounds算法" + bounds.width() + "," + bounds.height());
        Logger.d("", "measureText算法" + textPaint.measureText(editEntity.text));
        // alignType picks left, opposite or centre alignment across width l minus r, with line
        // spacing 1.24.
        if (editEntity.alignType < 0) {
            layout = new StaticLayout(editEntity.text, textPaint, l - r, Layout.Alignment.ALIGN_NORMAL, 1.24f, 0, true);
        } else if (editEntity.alignType > 0) {
            layout = new StaticLayout(editEntity.text, textPaint, l - r, Layout.Alignment.ALIGN_OPPOSITE, 1.24f, 0, true);
        } else {
            layout = new StaticLayout(editEntity.text, textPaint, l - r, Layout.Alignment.ALIGN_CENTER, 1.24f, 0, true);
        }
        layoutX = r;
        layoutY = t;
    }

    /**
     * 精确获取文字长度
     *
     * @param textPaint
     * @param text
     * @return
     */
    private float getTextWidth(TextPaint textPaint, String text) {
        // Each glyph width is rounded up before summing, so the total is never below the plain
        // sum. Null or empty text gives 0.
        float textWidth = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            textPaint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                textWidth += Math.ceil(widths[j]);
            }
        }
        return textWidth;
    }


    public int getOffset() {
        return offset;
    }

    /**
     * 设置排版
     *
     * @param editBean
     */
    public void setTextStyle(EditEntity editBean) {
        this.editBean = editBean;
        invalidate();
    }

    /**
     * 获取排版
     *
     * @return
     */
    public EditEntity getTextStyle() {
        return editBean;
    }

    /**
     * 获取当前贴图角度
     *
     * @return
     */
    public float getDegree() {
        // Java's % keeps the sign, so -370 becomes -10.
        return mDegree % 360;
    }

    /**
     * 设置贴图角度
     *
     * @param degree
     */
    public void setDegree(float degree) {
        // The rotation is applied at once and becomes the base for the next gesture.
        this.mDegree = degree;
        setRotation(mDegree);
    }

    /**
     * 弧度转角度
     *
     * @param radian 弧度 传入0~Math.PI， redian/Math.PI -> 0~1
     * @return
     */
    private static double radianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

    /**
     * onSingleClick fires on a tap and onDeleteClick on a tap in the top-left zone while selected.
     * onLocationChange fires on each move step.
     */
    public interface EditClickListener {
        void onSingleClick(DragScaleEditView dragScaleEditView);

        void onDeleteClick(DragScaleEditView dragScaleEditView);

        void onLocationChange(DragScaleEditView dragScaleEditView);
    }

}
