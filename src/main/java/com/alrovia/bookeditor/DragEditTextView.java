/*
 * Shows an image with text boxes drawn over it as a sticker that can be moved, resized and rotated
 * inside a parent layout. A tap selects it. Once it is selected, a tap opens editing and a tap in
 * the top-left corner asks for deletion. A drag from the body or an edge moves it, a drag from the
 * bottom-right corner rotates and scales it around its centre, and a two-finger pinch does the
 * same. onTouch handles the drag gestures and returns false, so onTouchEvent then gets the same
 * events and decides what counts as a click. During a gesture, moves and resizes change the view's
 * bounds through layout(); on release they are written into margin-based layout params. onDraw
 * snapshots the child image, draws it inset by offset, and then draws each TextEntity scaled from
 * its own reference size into the image area.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

public class DragEditTextView extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Minimum content size in pixels. The floor used while shrinking is this value plus 3*offset,
	 * the space taken by the inset and the handle margin.
	 */
	private static final int MIN_WIDTH = 120;
	private static final int MIN_HEIGHT = 120;
	/**
	 * Touch zone codes returned by getDirection. Every zone except RIGHT_BOTTOM moves the view;
	 * RIGHT_BOTTOM rotates and scales it.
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
	 * Set when a second finger goes down. It routes later moves to the pinch handler until a
	 * pointer lifts.
	 */
	private static final int POINT_DWON = 32;
	private int dragDirection;
	/**
	 * Bounds captured at ACTION_DOWN. The scaling handlers edit them in place, and delDrag lays
	 * the view out with them after each move.
	 */
	private int oriLeft, oriRight, oriTop, oriBottom;
	/**
	 * Parent size in pixels, zero until the view has a parent. It is refreshed on every delDrag
	 * call and used as the right and bottom limit for moves and growth.
	 */
	protected int parentWidth, parentHeight;
	private ImageView image;
	/**
	 * Raw screen position of the previous touch event, used to compute the delta for each move.
	 */
	private int lastX, lastY;
	private Paint paint = new Paint();
	/**
	 * Inset in pixels (12dp). The image is drawn offset from the top-left, and the view keeps
	 * 2*offset spare on the right and bottom for the zoom handle.
	 */
	private int offset ;
	private Drawable rightBottomDrawable;
	private Drawable leftUpperDrawable;
	private int conerColor;
	private Bitmap imgBitmap;
	/**
	 * Mirrors setSelected. It gates all drag handling in onTouch and the border, text-box outlines
	 * and handles drawn in onDraw.
	 */
	private boolean isSelected = false;
	/**
	 * Size recorded by setH_W and used as the snapshot size in getImageBitmap.
	 */
	private int mOriginHeight;
	private int mOriginWidth;
	/**
	 * Rotation in degrees at the start of the current gesture. Single-finger rotation adds the
	 * swept angle to it, and the pinch handler accumulates into it.
	 */
	private float mDegree = 0f;
	// 控件中心点
	private PointF mChildCenterPointF = new PointF();
	// 拖动点
	private PointF mChildPreMovePointF = new PointF();
	// 缩放点
	private PointF mChildCurMovePointF = new PointF();
	/**
	 * Running product of every scale step applied so far.
	 */
	private float scale = 1f;
	private Context mActivity;
	/**
	 * Callbacks raised by the click logic and on every move. The listener is called without a null
	 * check, so it must be set before the view is touched.
	 */
	public interface SingleClickListener {
		public void onSingleClick(DragEditTextView imageview);

		public void onDeleteClick(DragEditTextView imageview);
		public void onEditClick(DragEditTextView imageview,ImageTextEntity entity);
		public void onLocationChange(DragEditTextView imageview);
	}

	private SingleClickListener sclistener;
	
	public DragEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		initParentW_H();
	}

	public DragEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		initParentW_H();
	}

	/**
	 * Only this constructor runs init, which creates the child image, the handle drawables and the
	 * dash effect. onDraw needs all of these and also a non-null entity.
	 */
	public DragEditTextView(Context context, SingleClickListener listener, ImageTextEntity bean) {
		super(context);
		this.mActivity = context;
		sclistener = listener;
		entity = bean;
		setOnTouchListener(this);
		initParentW_H();
		init(context);
	}

	private void init(Context context){
		if(!isInEditMode()){
			if (rightBottomDrawable == null) {
				rightBottomDrawable = getContext().getResources().getDrawable(R.drawable.yqx_zoom);
			}
			if (leftUpperDrawable == null) {
				leftUpperDrawable = getContext().getResources().getDrawable(R.drawable.yqx_delete);
			}
			conerColor = getContext().getResources().getColor(R.color.green_txt);
			offset = DensityUtil.dip2px(getContext(), 12);
			
			// The child fills the view, but its own drawing is suppressed in onDraw. It serves
			// only as the source for the snapshot bitmap.
			image = new ImageView(context);
			LayoutParams imageParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imageParams.addRule(CENTER_IN_PARENT);
			image.setLayoutParams(imageParams);
			this.addView(image);
			
			this.setHorizontalScrollBarEnabled(false);
			this.setVerticalScrollBarEnabled(false);
			image.setHorizontalScrollBarEnabled(false);
			image.setVerticalScrollBarEnabled(false);
			// RelativeLayout skips onDraw by default; this turns it on so the snapshot, texts and
			// handles get drawn.
			this.setWillNotDraw(false);
			this.setClipChildren(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Dashes of 6px with 4px gaps, used for the outlines of the text boxes.
			effects = new DashPathEffect(new float[]{6,4},1);
		}
	}
	
	/**
	 * At construction there is usually no parent yet, so the size stays 0 here. delDrag calls this
	 * again once the view is attached.
	 */
	private void initParentW_H(){
		
		if(this.getParent() != null){
			parentWidth = ((ViewGroup) getParent()).getWidth();
			parentHeight = ((ViewGroup) getParent()).getHeight();
		}
	}
	/**
	 * Set by verticalLayout or resetLayout and read straight afterwards by onDraw, which draws it
	 * translated to (layoutX, layoutY).
	 */
	private StaticLayout layout;
	private int layoutX;
	private int layoutY;
	private DashPathEffect effects;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The snapshot is width-3*offset by height-3*offset and is drawn at (offset, offset), so
		// it ends 2*offset short of the right and bottom edges. Hiding the child afterwards stops
		// it from also drawing itself on top. Example: a 300x300 view with offset 36 gets a
		// 192x192 image spanning 36 to 228.
		imgBitmap = ToolsUtil.getViewBitmap(mActivity, image, this.getWidth()-offset*3, this.getHeight()-offset*3);
		image.setVisibility(View.INVISIBLE);
		canvas.drawBitmap(imgBitmap, offset , offset, null);
		int width = this.getWidth()-offset*3;
		int height = this.getHeight()-offset*3;
		
		if(isSelected){
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(conerColor);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			
			// The border runs from offset to size minus 2*offset, framing the image area.
			canvas.drawRect(offset, offset, this.getWidth() - offset * 2, this.getHeight() - offset * 2, paint);
			if(entity.texts!=null){paint.setColor(Color.WHITE);
			paint.setPathEffect(effects);
			for (int i = 0; i < entity.texts.size(); i++) {
				TextEntity textBean = entity.texts.get(i);
				// Text boxes are stored in a reference frame of textBean.width by textBean.height
				// and scaled into the drawn image size. Multiplying before dividing keeps integer
				// precision. Example: textleft 150, reference width 600, drawn width 300 and
				// offset 36 give cleft 36+75=111. A zero reference width or height throws
				// ArithmeticException.
				int cleft =  offset+textBean.textleft*width/textBean.width;
				int ctop = offset+textBean.texttop*height/textBean.height;
				int cright = cleft+textBean.textwidth*width/textBean.width;
				int cbottom = ctop+textBean.textheight*height/textBean.height;
				canvas.drawRect(cleft, ctop, cright, cbottom, paint);
			}
			paint.setPathEffect(null);}
			
			
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			// The zoom handle fills the bottom-right 3*offset square, the area left outside the
			// image. The delete handle takes the top-left 2*offset square.
			rightBottomDrawable.setBounds(viewWidth-3*offset, viewHeight-3*offset, viewWidth, viewHeight);
			rightBottomDrawable.draw(canvas);
			leftUpperDrawable.setBounds(0, 0, 2*offset, 2*offset);
			leftUpperDrawable.draw(canvas);
		}
		// Text is drawn whether or not the view is selected, and after the outlines so it lies on
		// top of them.
		if(entity.texts!=null){
		for (int i = 0; i < entity.texts.size(); i++) {
			TextEntity textBean = entity.texts.get(i);
			int cleft =  offset+textBean.textleft*width/textBean.width;
			int ctop = offset+textBean.texttop*height/textBean.height;
			int cright = cleft+textBean.textwidth*width/textBean.width;
			int cbottom = ctop+textBean.textheight*height/textBean.height;
			// For vertical text, each newline-separated part becomes one column, with one
			// character per row.
			if(!textBean.isHorizontal){
				String[] res =  textBean.text.split("\n");
				// The font size is the smaller of two fits: the column width (90% of the box width
				// shared among the columns) and the tightest height fit (box height divided by 1.2
				// per character of the longest column). Example: a 200x300 box with columns of 5
				// and 3 characters gives widthSize 90 and heightSize 300/1.2/5=50, so the size is
				// 50 and the column pitch is (int)(50/0.9)=55. An empty column divides by zero
				// length and gives Infinity, which never wins the minimum.
				float widthSize = 0.9f*(cright-cleft)/res.length;
				float heightSize = 0;
				for (int j = 0; j < res.length; j++) {
					String str = res[j].replace("\n", "");
					float hSize = (cbottom - ctop)/1.2f/str.length();
					if(heightSize==0||heightSize>hSize){
						heightSize = hSize;
					}
				}
				float textSize ;
				if(widthSize<heightSize){
					textSize = widthSize;
				}else{
					textSize = heightSize;
				}
				int singleWidth = (int) (textSize/0.9f);
				// With startLeft, columns fill from the box's left edge rightwards. Otherwise the
				// first column sits at the right edge and later ones move left.
				if(textBean.startLeft){
					for (int j = 0; j < res.length; j++) {
						verticalLayout(textSize, textBean, res[j].replace("\n", ""),  cleft+singleWidth*j, cleft+singleWidth*(j+1),ctop,cbottom);
						if(layout!=null){
							canvas.save();
							canvas.translate(layoutX, layoutY);//移动画布的起点坐标
							layout.draw(canvas);//在指定的区域内绘制多行文本
							canvas.restore();
						}
					}
				}else{
					for (int j = 0; j < res.length; j++) {
					verticalLayout(textSize, textBean, res[j],  cright-singleWidth*(j+1), cright-singleWidth*j,ctop,cbottom);
					if(layout!=null){
						canvas.save();
						canvas.translate(layoutX, layoutY);//移动画布的起点坐标
						layout.draw(canvas);//在指定的区域内绘制多行文本
						canvas.restore();
					}
					}
				}
			}else{
			// Horizontal text is sized and aligned by resetLayout as a single block.
			resetLayout(textBean,cleft, cright,ctop,cbottom);
			if(layout!=null){
				canvas.save();
				canvas.translate(layoutX, layoutY);//移动画布的起点坐标
				layout.draw(canvas);//在指定的区域内绘制多行文本
				canvas.restore();
			}
		}
		}
		}
		
	}
	/**
	 * Removes leading spaces only. An all-space string comes back unchanged, because the loop
	 * never finds a non-space to cut at; an empty string is returned as is.
	 */
	private String trimStart(String s) {  
        for (int i = 0; i < s.length(); i++) {  
            if (!s.substring(i, i + 1).equals(" ")) {  
                s = s.substring(i, s.length());  
                break;  
            }  
        }  
        return s;  
    }
	private int mLeft, mRight, mTop, mBottom;
	
	/**
	 * Touch-down position in view coordinates. It is compared with the up position to tell a tap
	 * from a drag.
	 */
	int mDownX = 0, mDownY = 0;
	int mTempX = 0, mTempY = 0;
	private float startDis;
	/**
	 * True from ACTION_DOWN until either the 300ms timer fires or ACTION_UP arrives. An up only
	 * counts as a click while this is still true.
	 */
	boolean mIsWaitUpEvent = false;
    /**
     * 如果在 300ms内发生 ACTION_UP 事件，则判定为 点击
     */
    private static final int MAX_INTERVAL_FOR_CLICK = 300;
    
    /**
     * The largest movement in pixels on each axis between down and up that still counts as a tap.
     */
    private static final int MAX_DISTANCE_FOR_CLICK = 100;
    
    /**
     * Posted on ACTION_DOWN. When it runs it ends the click window, so a later up is not treated
     * as a click.
     */
    Runnable mTimerForUpEvent = new Runnable() {
		
		@Override
		public void run() {
			if (mIsWaitUpEvent) {
                mIsWaitUpEvent = false;
                
            }
		}

	};
	private ImageTextEntity entity;
	private float startTan;
	/**
	 * Drag handling runs only while selected. Returning false lets the view's own onTouchEvent
	 * still receive each event and detect clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isSelected) {
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				oriLeft = getLeft();
				oriRight = getRight();
				oriTop = getTop();
				oriBottom = getBottom();
				mLeft = oriLeft;
				mTop = oriTop;
				mRight = oriRight;
				mBottom = oriBottom;
				// Touch point in parent coordinates. Its difference from the raw point is the
				// parent's screen origin, which shifts the centre into screen coordinates so it
				// can be compared with raw touches. Example: left 100, right 300, local x 20 and
				// raw x 170 give dexX 50 and a centre x of 200+50=250.
				PointF mPreMovePointF = new PointF(event.getX()+mLeft, event.getY()+mTop);
				lastY = (int) event.getRawY();
				lastX = (int) event.getRawX();
				dragDirection = getDirection(this, (int) event.getX(),
						(int) event.getY());
				int dexX = (int) (lastX - mPreMovePointF.x);
				int dexY = (int) (lastY - mPreMovePointF.y);
				mChildCenterPointF.set((oriRight + oriLeft) / 2 + dexX,
						(oriBottom + oriTop) / 2 + dexY);
				mChildPreMovePointF.set(lastX, lastY);
				startDis = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
				Logger.e("", "中间点位置："+mChildCenterPointF.x+","+mChildCenterPointF.y+"初始距离："+startDis);
			}
			// A second finger switches to pinch mode and takes the current rotation, finger
			// distance and finger angle as the baseline.
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				dragDirection = POINT_DWON;
				mDegree = getRotation();
				startDis = distance(event);
				startTan=atan(event);
				rotaionLock = false;
				Logger.e("", "开始多点触控，相对于容器角度："+startTan);
			}

			delDrag(v, event, action);
			invalidate();
		}
		return false;
	}
	
	
	/**
	 * A tap is an up within 300ms of the down and within 100px on each axis. When selected, a tap
	 * in the top-left 3*offset square asks for deletion and any other tap asks for editing. When
	 * not selected, a tap selects the view and redraws it. Every event is still passed on to the
	 * superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		 final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		 if(mIsWaitUpEvent || action == MotionEvent.ACTION_DOWN){
       
                if (action == MotionEvent.ACTION_DOWN) {
                	mDownX = (int) ev.getX();
                	mDownY = (int) ev.getY();
                    //为了在300毫秒内监听ACTION_UP
                    mIsWaitUpEvent = true;
                    postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
                    
                }
            

            //如果 300毫秒内 +监听到 ACTION_UP
            if (action == MotionEvent.ACTION_UP) {
            	mTempX = (int) ev.getX();
            	mTempY = (int) ev.getY();
             
                
                removeCallbacks(mTimerForUpEvent);
                mIsWaitUpEvent = false;
             
                if(Math.abs(mTempX - mDownX) <=MAX_DISTANCE_FOR_CLICK  && Math.abs(mTempY -mDownY)<=MAX_DISTANCE_FOR_CLICK){//则判定为 点击事件
                    if(isSelected
    						&& mTempX < offset*3
    						&& mTempY < offset*3){
    					sclistener.onDeleteClick(this);
    				}else{
    					if(isSelected){//已选中，则进行编辑
    						sclistener.onEditClick(this,entity);
    					}else{//否则，就是选中操作
    				
    					sclistener.onSingleClick(this);
    					isSelected = true;
    					invalidate();
    					}
    				}
                 
                }
                
            }
		 }
			
	     return super.onTouchEvent(ev);
	}

	/**
	 * Classifies a point in view coordinates using a fixed 72px band along each edge. Corners are
	 * tested first, so a point inside two bands gets the corner code; anything outside all bands
	 * is CENTER. Example: in a 300x300 view, (250, 260) lies within 72px of both the right and
	 * bottom edges, so it is RIGHT_BOTTOM.
	 */
	private int getDirection(View v, int x, int y) {
		int left = v.getLeft();
		int right = v.getRight();
		int bottom = v.getBottom();
		int top = v.getTop();
		if (x < 72 && y < 72) {
			return LEFT_TOP;
		}
		if (y < 72 && right - left - x < 72) {
			return RIGHT_TOP;
		}
		if (x < 72 && bottom - top - y < 72) {
			return LEFT_BOTTOM;
		}
		if (right - left - x < 72 && bottom - top - y < 72) {
			return RIGHT_BOTTOM;
		}
		if (x < 72) {
			return LEFT;
		}
		if (y < 72) {
			return TOP;
		}
		if (right - left - x < 72) {
			return RIGHT;
		}
		if (bottom - top - y < 72) {
			return BOTTOM;
		}
		return CENTER;
	}
	boolean rotaionLock;
	/**
	 * Refreshes the parent size first, then handles each move using the raw-screen delta since the
	 * previous event. Every move reports onLocationChange.
	 */
	protected void delDrag(View v, MotionEvent event, int action) {
		initParentW_H();
		switch (action) {
		case MotionEvent.ACTION_MOVE:

			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			switch (dragDirection) {
			case LEFT:
                    center(v, dx, dy);
				break;
			case RIGHT:
                    center(v, dx, dy);
				break;
			case BOTTOM:
                    center(v, dx, dy);
				break;
			case TOP:
                    center(v, dx, dy);
				break;
			case LEFT_TOP:
                    center(v, dx, dy);
				break;
			case RIGHT_TOP:
                    center(v, dx, dy);
				break;
			case LEFT_BOTTOM:
				center(v, dx, dy);
				break;
			case RIGHT_BOTTOM:
				scaleAndRotation(event);
				break;
			case CENTER:
				center(v, dx, dy);
				break;
			case POINT_DWON:
                    rotationAndscale(event);
				break;
			}
			// The two scaling modes only edit the ori bounds, so they are applied here. The other
			// modes already moved the view inside center.
			if (dragDirection == RIGHT_BOTTOM || dragDirection == POINT_DWON) {
				v.layout(oriLeft, oriTop, oriRight, oriBottom);
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			sclistener.onLocationChange(this);
			break;
		case MotionEvent.ACTION_UP:
			// Saving the bounds as layout params keeps the position through later layout passes.
			// Storing the rotation makes it the starting angle of the next gesture.
			dragDirection = 0;
			mDegree = getRotation();
			Layout(v,getLeft(),getTop(),getRight(),getBottom());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Clearing the mode means the remaining finger does nothing until a new down.
			dragDirection = 0;
			break;
		}
	}

	/**
	 * Rotates and scales about the centre fixed at ACTION_DOWN. The start point is not updated
	 * during moves, so the angle is the total swept since down, and it is added to mDegree.
	 */
	private void scaleAndRotation(MotionEvent event) {

		mChildCurMovePointF.set(event.getRawX(), event.getRawY());
		
		// 由余弦定理求拖动前后相对中心点的旋转角度
		
		//拖动过程前 的两点间的距离;
		double radiusPre = distance4PointF(mChildCenterPointF, mChildPreMovePointF);
		//拖动过程中_前 的两点间的距离,b
		double chord = distance4PointF(mChildPreMovePointF, mChildCurMovePointF);
		//拖动过程中_后 的两点间的距离;
		double radiusCur = distance4PointF(mChildCenterPointF, mChildCurMovePointF);
		// This is the law of cosines on the triangle centre, start touch and current touch.
		// Rounding can push the value past 1 or -1, where acos returns NaN, so it is clamped.
		double cosValue = (radiusPre *radiusPre+ radiusCur* radiusCur - chord * chord )/ (2.0 * radiusPre * radiusCur);
		if (cosValue >= 1 || Double.isNaN(cosValue)) {
			cosValue = 1.0;
		} else if (cosValue <= -1) {
			cosValue = -1.0;
		}
		// acos gives only 0 to 180 degrees. The sign comes from the cross product of the start and
		// current vectors from the centre; a negative value means anticlockwise on screen, since y
		// points down.
		float angle = (float) radianToDegree(Math.acos(cosValue));
		PointF startVector = new PointF(mChildPreMovePointF.x-mChildCenterPointF.x,mChildPreMovePointF.y-mChildCenterPointF.y);
		PointF curVector = new PointF(mChildCurMovePointF.x-mChildCenterPointF.x,mChildCurMovePointF.y-mChildCenterPointF.y);
		//判断方向
		if(startVector.x*curVector.y-startVector.y*curVector.x < 0){
			angle = -angle;
		}
		Logger.e("", "旋转角度："+angle);
		this.setRotation((mDegree + angle)%360);
		
		
		// Scaling steps by a fixed factor whenever the distance to the centre has changed by more
		// than 4px since the last step, then resets the baseline. The size therefore follows the
		// finger in 5% steps rather than exactly.
		float curDis = distance4PointF(mChildCenterPointF, mChildCurMovePointF);
		if(Math.abs(curDis-startDis)>4){//距离变化>4，执行缩放
			if(startDis>curDis){//缩小
				float dexScale = 0.95f;
				float width = (oriRight - oriLeft)*dexScale;
				// 右下角缩放控件的最小值程宽小于MIN_WIDTH时,不做改变
				if (width < offset*3+MIN_WIDTH) {
					width = offset*3+MIN_WIDTH;
					dexScale = width/(oriRight - oriLeft);
				}
				float height = (oriBottom - oriTop)*dexScale;
				// 右下角缩放控件的最小值高宽小于MIN_HEIGHT时,不做改变
				if (height < offset*3+MIN_HEIGHT) {
					height =offset*3+ MIN_HEIGHT;
					dexScale = height/(oriBottom - oriTop);
				}
				
				// Half of the change goes to each side, so the centre, which is the rotation
				// pivot, stays in place. The int fields truncate: right 400 and left 100 shrinking
				// by 0.95 become 392 and 107.
				float xDex = (oriRight - oriLeft) * (1 - dexScale);

				float yDex = (oriBottom - oriTop) * (1 - dexScale);

				oriRight -= xDex / 2.0f;
				oriLeft += xDex / 2.0f;
				oriBottom -= yDex / 2.0f;
				oriTop += yDex / 2.0f;
				scale*= dexScale;
			}else{//放大
				float dexScale = 1.05f;
				float xDex = (oriRight - oriLeft) * (dexScale - 1);
				
				// Each limit check lowers dexScale to the value that puts that side exactly on the
				// parent edge. Later checks start from the lowered value, so the result is the
				// smallest allowed factor, applied to both axes. Example: width 300, right 955 and
				// parent width 960 would reach 962.5, so dexScale becomes 1+2*5/300, about 1.033.
				float afterRight = oriRight + xDex / 2.0f;
				if(afterRight>parentWidth){
					afterRight = parentWidth;
					dexScale = 1+2*(afterRight-oriRight)/(oriRight - oriLeft);
				}
				xDex = (oriRight - oriLeft) * (dexScale - 1);
				if(oriLeft - xDex / 2.0f<0){
					float afterLeft = 0 ;
					dexScale = 1+2*(oriLeft-afterLeft)/(oriRight - oriLeft);
				}
				
				
				float yDex = (oriBottom - oriTop) * (dexScale - 1);

				float afterBottom = oriBottom + yDex / 2.0f;
				if(afterBottom>parentHeight){
					afterBottom = parentHeight;
					dexScale = 1+2*(afterBottom-oriBottom)/(oriBottom - oriTop);
				}
				
				yDex = (oriBottom - oriTop) * (dexScale - 1);
				if(oriTop - yDex / 2.0f<0){
					float afterTop = 0 ;
					dexScale = 1+2*(oriTop-afterTop)/(oriBottom - oriTop);
				}
				xDex = (oriRight - oriLeft) * (dexScale - 1);
				yDex = (oriBottom - oriTop) * (dexScale - 1);

				oriRight += xDex / 2.0f;
				oriLeft -= xDex / 2.0f;
				oriBottom += yDex / 2.0f;
				oriTop -= yDex / 2.0f;
				scale*= dexScale;
			}
			startDis = curDis;
		}
	}
	
	/**
	 * Scales in 7% steps when the finger distance changes by more than 5px. It rotates by the
	 * change in finger angle since the previous event, using the same edge limits and minimum size
	 * as the corner gesture.
	 */
	private void rotationAndscale(MotionEvent event) {

		float curDis = distance(event);
		
		if(Math.abs(startDis-curDis)>5){//两指之间的距离>5，执行缩放
			if(startDis>curDis){//缩小
				float dexScale = 0.93f;
				float width = (oriRight - oriLeft)*dexScale;
				// 右下角缩放控件的最小值程宽小于MIN_WIDTH时,不做改变
				if (width < offset*3+MIN_WIDTH) {
					width = offset*3+MIN_WIDTH;
					dexScale = width/(oriRight - oriLeft);
				}
				float height = (oriBottom - oriTop)*dexScale;
				// 右下角缩放控件的最小值高宽小于MIN_HEIGHT时,不做改变
				if (height < offset*3+MIN_HEIGHT) {
					height =offset*3+ MIN_HEIGHT;
					dexScale = height/(oriBottom - oriTop);
				}
				
				float xDex = (oriRight - oriLeft) * (1 - dexScale);

				float yDex = (oriBottom - oriTop) * (1 - dexScale);

				oriRight -= xDex / 2.0f;
				oriLeft += xDex / 2.0f;
				oriBottom -= yDex / 2.0f;
				oriTop += yDex / 2.0f;
				scale*= dexScale;
			}else{//放大
				float dexScale = 1.07f;
				float xDex = (oriRight - oriLeft) * (dexScale - 1);
				
				float afterRight = oriRight + xDex / 2.0f;
				if(afterRight>parentWidth){
					afterRight = parentWidth;
					dexScale = 1+2*(afterRight-oriRight)/(oriRight - oriLeft);
				}
				xDex = (oriRight - oriLeft) * (dexScale - 1);
				if(oriLeft - xDex / 2.0f<0){
					float afterLeft = 0 ;
					dexScale = 1+2*(oriLeft-afterLeft)/(oriRight - oriLeft);
				}
				
				
				float yDex = (oriBottom - oriTop) * (dexScale - 1);

				float afterBottom = oriBottom + yDex / 2.0f;
				if(afterBottom>parentHeight){
					afterBottom = parentHeight;
					dexScale = 1+2*(afterBottom-oriBottom)/(oriBottom - oriTop);
				}
				
				yDex = (oriBottom - oriTop) * (dexScale - 1);
				if(oriTop - yDex / 2.0f<0){
					float afterTop = 0 ;
					dexScale = 1+2*(oriTop-afterTop)/(oriBottom - oriTop);
				}
				xDex = (oriRight - oriLeft) * (dexScale - 1);
				yDex = (oriBottom - oriTop) * (dexScale - 1);

				oriRight += xDex / 2.0f;
				oriLeft -= xDex / 2.0f;
				oriBottom += yDex / 2.0f;
				oriTop -= yDex / 2.0f;
				scale*= dexScale;
			}
			startDis = curDis;
			
		}
		
		// Each event applies the change in angle since the previous one and takes the current
		// angle as the new baseline.
		if(rotaionLock){//锁死的时候，更新旋转角度。
			startTan = atan(event);
			rotaionLock = false;
		}else{
			 float curTan = atan(event);
			 //当绕圈
			 if(Math.abs(startTan-curTan)>180){
			 if(curTan-startTan>0){
				 mDegree = mDegree-360;
			 }else if(curTan-startTan<0){
				mDegree = mDegree+360;
			 }
			 }
			 mDegree = mDegree+(curTan-startTan);
			 this.setRotation(mDegree%360);
			 startTan = curTan;
		}
	}
	
	
	private static double radianToDegree(double radian) {
		return radian * 180 / Math.PI;
	}
	/** 计算两点之间的距离 */
	private float distance4PointF(PointF point1, PointF point2) {
		float x1 = point2.x - point1.x;
		float y1 = point2.y - point1.y;
		return FloatMath.sqrt(x1 * x1 + y1 * y1);
	}
	
	/** 计算两指之间的距离 */
	private float distance(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called once two fingers are down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两指连线相对于水平方向的角度
	 */
	private float atan(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		double degress = Math.toDegrees(Math.atan(y/x));
		if(x>0&&y>0){
		}else if(x>0&&y<0){
		}else if(x<0&&y>=0){
			degress += 180;
		}else if(x<0&&y<0){
			degress -= 180;
		}
		return (float) degress;
	}
	
	/**
	 * Clamps the delta so the unrotated bounds stay within 0 to parentWidth and 0 to parentHeight.
	 * The checks that run second (right for x, top for y) win when the view is larger than the
	 * parent. Example: left 10 with dx -30 becomes dx -10.
	 */
	private void center(View v, int dx, int dy) {
		dx = dx + v.getLeft() < 0 ? 0 - v.getLeft()
				: dx;
		dx = dx + v.getRight() > parentWidth ? parentWidth
				- v.getRight() : dx;
		dy = dy + v.getBottom() > parentHeight ? parentHeight
				- v.getBottom() : dy;
		dy = dy + v.getTop() < 0 ? 0 - v.getTop() : dy;
		mLeft = v.getLeft() + dx;
		mTop = v.getTop() + dy;
		mRight = v.getRight() + dx;
		mBottom = v.getBottom() + dy;
		v.layout(mLeft, mTop, mRight, mBottom);
	}
	/**
	 * Positions set only by layout() are redone on the parent's next layout pass. Writing the size
	 * and margins into RelativeLayout params makes the position last.
	 */
	private void Layout(View v, int l, int t, int r, int b) {
		LayoutParams lp = new LayoutParams(
				r - l, b - t);
		lp.leftMargin = l;
		lp.topMargin = t;
		v.setLayoutParams(lp);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		isSelected = selected;
		invalidate();
	}

	public void setImageResource(int resId){
		if(image != null){
			image.setImageResource(resId);
		}
	}
	/**
	 * Sizes the child, centred, and records the size used for snapshots in getImageBitmap.
	 */
	public void setH_W(int w,int h){
		mOriginWidth = w;
		mOriginHeight = h;
		if(image != null){
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(w, h);
			imageParams.addRule(CENTER_IN_PARENT);
			image.setLayoutParams(imageParams);
		}
	}
	
	/**
	 * Returns null before init has created the child.
	 */
	public Bitmap getImageBitmap(){
		if(image != null){
			return ToolsUtil.getViewBitmap(mActivity, image, mOriginWidth, mOriginHeight);
		}else{
			return null;
		}
	}
	
	public void setImageBitMap(Bitmap bitmap){
		if(image != null){
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * The same image-area size that onDraw uses for the snapshot.
	 */
	public int getDrawbleWidth() {
		return this.getWidth() - 3 * offset ;
	}

	public int getDrawbleHeight() {
		return this.getHeight() - 3 * offset ;
	}

	public int getOffset() {
		return offset;
	}

	public ImageTextEntity getImageTextEntity() {
		return entity;
	}

	public void setImageTextEntity(ImageTextEntity bean) {
		this.entity = bean;
		invalidate();
	}
	
	/**
	 * Colour comes from '#' followed by the transparency and colour strings; Color.parseColor
	 * throws IllegalArgumentException on an unknown format. A newline goes between every character
	 * so the StaticLayout stacks them one per row, centred in the column width, starting from the
	 * column's top-left.
	 */
	private void verticalLayout(float textSize,TextEntity textBean, String text,int cleft, int cright, int ctop, int cbottom) {
		TextPaint textPaint = new TextPaint();
		int color = Color.parseColor("#"+
				textBean.transparent+textBean.colorStr);
		textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		textPaint.setAntiAlias(true);
		if(textBean.isBold){
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if(textBean.isShadow){
			textPaint.setShadowLayer(45, 5, 5, color);//设置阴影
		}
		textPaint.setTextSize(textSize);//画笔文本绘制的文字大小
		String str = "";
		for (int i = 0; i < text.length(); i++) {
			str+=text.substring(i,i+1);
			if(i<text.length()-1){
				str +="\n";
			}
		}
		layout = new StaticLayout(str, textPaint, cright-cleft, Layout.Alignment.ALIGN_CENTER , 1.0F, 0.0F, true);
		layoutX = cleft;
		layoutY = ctop ;
	}
	
	/**
	 * Alignment follows the sign of alignType: negative is normal, positive is opposite and zero
	 * is centred. The start y centres the block by treating each line as 1.2*textSize high.
	 * Example: a box from 100 to 300 with size 40 and two lines starts at 200-48=152.
	 */
	private void resetLayout(TextEntity textBean,int cleft, int cright, int ctop, int cbottom) {
		TextPaint textPaint = new TextPaint();
		int color = Color.parseColor("#"+
				textBean.transparent+textBean.colorStr);
		textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		textPaint.setAntiAlias(true);
		if(textBean.isBold){
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if(textBean.isShadow){
			textPaint.setShadowLayer(45, 5, 5, color);//设置阴影
		}
		float textSize = getTextSize(textPaint,textBean.text,cright-cleft,cbottom-ctop);
		textPaint.setTextSize(textSize);//画笔文本绘制的文字大小
		if(textBean.alignType <0){
			layout = new StaticLayout(textBean.text, textPaint, cright-cleft, Layout.Alignment.ALIGN_NORMAL , 1.0f, 0.0F, true);
		}else if(textBean.alignType >0){
			layout = new StaticLayout(textBean.text, textPaint, cright-cleft, Layout.Alignment.ALIGN_OPPOSITE  , 1.0f, 0.0F, true);
		}else{
			layout = new StaticLayout(textBean.text, textPaint, cright-cleft, Layout.Alignment.ALIGN_CENTER  , 1.0f, 0.0F, true);
		}
		layoutX = cleft;
		String[] res =  textBean.text.split("\n");
		layoutY = (int) ((cbottom+ctop)/2-(0.6f*textSize*res.length));
	}
	
	/**
	 * Starts with the size that fills the height at 1.2 line height. If the widest line exceeds
	 * 90% of w, it scales the size down in proportion. Example: h 240 with two lines gives 100; a
	 * widest line of 500 with w 400 gives 360*100/500=72.
	 */
	private float getTextSize(TextPaint textPaint,String text,int w,int h) {
		String[] res =  text.split("\n");
		textPaint.setTextSize(h/1.2f/res.length);
		float tw = 0;
		for (int i = 0; i < res.length; i++) {
			if(textPaint.measureText(res[i])>tw){
				tw = textPaint.measureText(res[i]);
			}
			
		}
		if(tw>w*0.9f){
			textPaint.setTextSize(w*0.9f*(h/1.2f/res.length)/tw);
		}
		
		return textPaint.getTextSize();
	}

}
