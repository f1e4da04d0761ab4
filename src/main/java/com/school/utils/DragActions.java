/*
 * Lets the user drag a layout across the screen by touching a handle view, and keeps the result
 * after the next layout pass. drag() attaches the touch listener. DOWN records the raw touch point
 * and tells the activity a drag began. Each MOVE shifts dragLayout by the raw delta, clamped to
 * screenWidth and screenHeight. UP or CANCEL copies the final bounds into RelativeLayout params.
 * reset() places the layout directly, pins it the same way and reports totalProgress to the
 * activity. lastX, lastY and draging are shared between touch events.
 */
package com.school.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;

@SuppressLint("NewApi")
public class DragActions {
	
	/**
	 * Receives audioProgressDrag() when a touch goes down and audioProgressReset() from reset().
	 */
	EpubReaderActivity context;
    View dragHandle, dragLayout, drawLayoutParent;
    /**
     * Raw screen coordinates of the previous touch event, updated on DOWN and after every MOVE, so
     * each MOVE applies only the movement since the last event.
     */
    int lastX, lastY;
    /**
     * Edge limits for clamping, compared against the same left/top/right/bottom values that
     * layout() takes.
     */
    int screenWidth, screenHeight;
    private boolean draging = false;
    
    public DragActions(EpubReaderActivity context, View dragHandle, View dragLayout, View drawLayoutParent, int screenWidth, int screenHeight)
    {
        this.context = context;
        this.dragHandle = dragHandle;
        this.dragLayout = dragLayout;
        this.drawLayoutParent = drawLayoutParent;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }
    
    /**
     * layout() alone moves the view only until the parent lays out again, so the bounds are also
     * written into layout params before the activity is told to reset with totalProgress.
     */
    public void reset(int l, int t, int r, int b,int totalProgress){
    	dragLayout.layout(l, t, r, b);
    	dragLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		onTouchUp(l, t, r, b);
		context.audioProgressReset(totalProgress);
    }
 
    /**
     * Must be called once before touches have any effect; calling it again replaces the listener
     * on dragHandle.
     */
    public void drag(){dragHandle.setOnTouchListener(new View.OnTouchListener()
    {        
        @Override
        public boolean onTouch(View v, MotionEvent event) {                      
 
            int actionId = event.getAction();
            switch (actionId) {
                case MotionEvent.ACTION_DOWN:
                {
                    lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();
                    context.audioProgressDrag();
                    draging = true;
                }
                    break;
                case MotionEvent.ACTION_MOVE:
                {                       
                    // getRawX/getRawY are screen coordinates that don't change when the view under
                    // the finger moves, so the delta reflects finger motion only.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;                        
                    int left = dragLayout.getLeft() + dx;
                    int top = dragLayout.getTop() + dy;
                    int right = dragLayout.getRight() + dx;
                    int bottom = dragLayout.getBottom() + dy;
 
                    // 设置不能出界
                    if (left < 0) {
                        left = 0;
                        right = left + dragLayout.getWidth();
                    }
 
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - dragLayout.getWidth();
                    }
 
                    // Same clamping vertically: a bottom of 1950 with screenHeight 1920 and height
                    // 300 becomes bottom 1920, top 1620.
                    if (top < 0) {
                        top = 0;
                        bottom = top + dragLayout.getHeight();
                    }
 
                    if (bottom > screenHeight){
                        bottom = screenHeight;
                        top = bottom - dragLayout.getHeight();
                    }                        
 
                    // Moves the view immediately without a layout request; the position is written
                    // into params only on UP or CANCEL.
                    dragLayout.layout(left, top, right, bottom);
 
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                }
                    break;
                // CANCEL falls through to UP, so an interrupted gesture is also pinned and clears
                // draging.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                {
                    // 移动结束后，把当前位置固定到布局参数中
    				onTouchUp(event);
    				draging = false;
                }
                    break;
            }
 
            // Returning false lets the handle's own touch handling run as well; later MOVE and UP
            // events reach this listener only if that handling consumes DOWN.
            return false;
        }
    });
}
    
    //触摸之后计算新的位置
    void onTouchUp(int left , int top, int right, int bottom)
    {
    	// Width and height come from the bounds and the margins equal left/top, so the params
    	// reproduce what layout() just set; the parent must be a RelativeLayout for these params
    	// to apply.
    	int layoutWidth = right - left;
    	int layoutHeight = bottom - top;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		param.leftMargin = left;
		param.topMargin = top;
		dragLayout.setLayoutParams(param);
    }

    /**
     * Reads the bounds left by the last MOVE and turns them into margins, so the dragged position
     * survives later layout passes.
     */
    void onTouchUp(MotionEvent event){
		int layoutWidth 	= dragLayout.getWidth();
		int layoutHeight	= dragLayout.getHeight();
		int left			= dragLayout.getLeft();
		int top				= dragLayout.getTop();
		
    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		param.leftMargin = left;
		param.topMargin = top;
		dragLayout.setLayoutParams(param);
    }
    
    /**
     * True from DOWN to UP or CANCEL.
     */
    public boolean isDraging() {
		return draging;
	}
}
