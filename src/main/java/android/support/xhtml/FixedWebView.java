/*
 * A WebView that shows fixed-size pages for a PageControl and turns pages on swipes at its
 * horizontal scroll edges. On each scroll it caches scale and offsets, refreshes fixedControlView,
 * clamps the vertical position with adjustScroll, updates GL factors and posts a
 * ScrollEndRunnable. onTouchEvent counts fast single-finger moves made while the content cannot
 * scroll further, then feeds the curl view or calls curlToLeft or curlToRight. In Curl mode a
 * release in a side navigation zone also turns the page, and a motionless tap goes to the click
 * listener. pageControl must be set before any scroll or touch event.
 */
package android.support.xhtml;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Timer;

class FixedWebView extends WebView {
	/**
	 * Runs a ScrollTimerTask every 10 ms after a 20 ms delay, from construction until stopTimer
	 * cancels it.
	 */
	Timer timer = null;
	/**
	 * Created on the constructing thread, so its posts run on that thread's Looper.
	 */
	Handler handler = new Handler();
	Runnable scrollRunnable = new ScrollRunnable(this);
	/**
	 * Cached from getScale on scroll, touch and area checks; it stays 0 until the first of these.
	 */
	float scale;
	public int scrollX;
	public int scrollY;
	public int scrollRangeX;
	public int scrollRangeY;
	/**
	 * Scroll offsets at the previous move; a move counts toward a page turn only when they have
	 * not changed since then, meaning the content did not scroll.
	 */
	private int lastScrollX;
	private int lastScrollY;
	/**
	 * Edge moves counted since the last release; reset only on ACTION_UP.
	 */
	private int moveCount = 0;
	
    private boolean pageTurning = false;
    private boolean curlStarted = false;
	
	/**
	 * downX/downY follow the latest move, while startX/startY keep the touch-down point for the
	 * tap check and the swipe direction.
	 */
	int downX = 0;
	int downY = 0;
	int startX = 0;
	int startY = 0;
	/**
	 * Milliseconds truncated to int; differences stay correct for short gaps because int
	 * subtraction wraps.
	 */
	int lastEventTime = 0;
	int eventTime = 0;
	/**
	 * fastSwipe carries a fast swipe into the next move only through the early return on a page
	 * turn; swipeCounter counts slow edge moves since touch-down.
	 */
	boolean fastSwipe = false;
	int swipeCounter = 0;
	/**
	 * When true, onTouchEvent returns false after the WebView's own handling, so no page turns or
	 * clicks happen.
	 */
	boolean inputLocked = false;
	
	/**
	 * Must be assigned before any scroll or touch event reaches this view.
	 */
	public PageControl pageControl;
	
	public FixedWebView(Context context) {
		super(context);
		startTimer();
	}
	
	private void startTimer() {
		this.timer = new Timer();
		ScrollTimerTask timerTask = new ScrollTimerTask(this);
		this.timer.schedule(timerTask, 20, 10);
	}

	public boolean isPortrait() {
    	return this.getHeight() > this.getWidth();
    }
    
    public int scrollOffsetX() {
        return this.computeHorizontalScrollOffset();
    }
    
    public int scrollOffsetY() {
        return this.computeVerticalScrollOffset();
    }

    /**
     * Converts the touch x to content units, e.g. scrollX 300, x 100 and scale 2 give 200, and
     * checks it against the left navigation zone while no turn is running; also refreshes the
     * cached scale and offsets.
     */
    public boolean isInLeftArea(int x, int y) {
        this.scale = this.getScale();
        this.scrollX = this.computeHorizontalScrollOffset();
        this.scrollY = this.computeVerticalScrollOffset();
        
        int offsetX = (int) ((this.scrollX + x) / this.scale);
        
        return (offsetX <= this.pageControl.leftMargin + this.pageControl.book.fixedWidth * this.pageControl.navigationAreaWidthRatio && !this.pageTurning);
    }
    
    /**
     * The zone begins at the right page edge minus the navigation width, e.g. leftMargin 20,
     * fixedWidth 600 and ratio 0.2 give 500 single-paged or 1100 for two pages.
     */
    public boolean isInRightArea(int x, int y) {
        this.scale = this.getScale();
        this.scrollX = this.computeHorizontalScrollOffset();
        this.scrollY = this.computeVerticalScrollOffset();
        
        int offsetX = (int) ((this.scrollX + x) / this.scale);
        int secondPageOffset = this.pageControl.isSinglePaged() ? 
                this.pageControl.book.fixedWidth :
                    this.pageControl.book.fixedWidth * 2;
                    
        return (offsetX >= (this.pageControl.leftMargin + secondPageOffset - this.pageControl.book.fixedWidth * this.pageControl.navigationAreaWidthRatio) && !this.pageTurning);
    }

    /**
     * Builds a synthetic single-pointer event with meta state 0 at the current uptime; the caller
     * must recycle it.
     */
    public MotionEvent obtainMotionEvent(int x, int y, int action) {
        final MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                action,
                x,
                y,
                0);
        return event;
    }
    
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Refreshed after the superclass runs so the control view refresh and adjustScroll below
		// see current values.
		this.scale = this.getScale();
		this.scrollX = this.computeHorizontalScrollOffset();
		this.scrollY = this.computeVerticalScrollOffset();
		this.scrollRangeX = this.computeHorizontalScrollRange();
		this.scrollRangeY = this.computeVerticalScrollRange();

		this.pageControl.fixedControlView.refresh(null, this.getScale(), true);
		
		this.adjustScroll();
		this.pageControl.calcGlFactors();
		
		this.pageControl.verticalScrollOffset = this.scrollY;

		// Posted 10 ms later through a new Handler on the current thread.
		new Handler().postDelayed(new ScrollEndRunnable(this), 10);
	}
	
	@Override
	public boolean zoomIn() {
		this.getScale();
		return super.zoomIn();
	}
	
	@Override
	public boolean zoomOut() {
		float scale = this.getScale();
		return super.zoomOut();
	}

	public void setInputLocked(boolean inputLocked) {
		this.inputLocked = inputLocked;
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The superclass result is discarded and true returned, so this view always claims the
		// gesture.
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first so WebView scrolling and zooming still work when the rest is skipped.
        super.onTouchEvent(event);
        
		// Returning false here leaves the event to the WebView handling above only.
		if (!this.pageControl.initialized || this.inputLocked) return false;
		this.eventTime = (int) System.currentTimeMillis();
		int action = event.getAction();
		int x = (int) event.getX();
        int y = (int) event.getY();
        
		this.scale = this.getScale();
		this.scrollX = this.computeHorizontalScrollOffset();
		this.scrollY = this.computeVerticalScrollOffset();
		this.scrollRangeX = this.computeHorizontalScrollRange();
		this.scrollRangeY = this.computeVerticalScrollRange();
        
		// Scroll range minus offset; it equals the view width when scrolled fully right.
		int rightMargin = this.scrollRangeX - this.scrollX;
		
		int offsetX = (int) ((this.scrollX + x) / this.scale);
		int offsetY = (int) ((this.scrollY + y) / this.scale);
		
        int pointerCount = event.getPointerCount();
        switch (action) {
            // Touch-down clears the turn flag, sets both anchor points and resets the slow-move
            // counter.
            case MotionEvent.ACTION_DOWN:
                this.pageTurning = false;
                this.downX = x;
                this.downY = y;
                
            	this.startX = x;
            	this.startY = y;
            	this.swipeCounter = 0;
            	break;
            	
            case MotionEvent.ACTION_UP:
                this.moveCount = 0;
                
                // In Curl mode, a release in the left zone turns back unless on the first page.
                // The right zone here uses one page width when single-paged, two when spread.
                if (this.pageControl.pageTransition == PageTransition.Curl) {
                    // With leftMargin 20, fixedWidth 600 and ratio 0.2 the left zone ends at
                    // content x 140 and the right zone starts at 500 single-paged or 1100 for two
                    // pages; both branches return false, skipping the tap check and
                    // startBringTask.
                    if (offsetX <= this.pageControl.leftMargin + 
                            this.pageControl.book.fixedWidth * this.pageControl.navigationAreaWidthRatio 
                            && !this.pageTurning
                            && !this.pageControl.isFirstPage()) 
                    {
                        this.pageControl.calcGlFactors();
                        this.pageControl.curlToLeft();
                        
                        this.pageTurning = false;
                        this.lastEventTime = eventTime;
                        return false;
                    } else if (
                            offsetX >= this.pageControl.leftMargin + (this.pageControl.isSinglePaged() ? this.pageControl.book.fixedWidth : this.pageControl.book.fixedWidth * 2)
                            - this.pageControl.book.fixedWidth * this.pageControl.navigationAreaWidthRatio
                            && !this.pageTurning
                            && !this.pageControl.isLastPage()) 
                    {
                        this.pageControl.calcGlFactors();
                        this.pageControl.curlToRight();
    
                        this.pageTurning = false;
                        this.lastEventTime = eventTime;
                        return false;
                    } else if (this.pageControl.curlView != null) {
                        // Releases outside both zones, or during a turn, end the gesture in the
                        // curl view.
                        this.pageControl.curlView.handleTouchEvent(event);
                    }
                    
                } else if (this.pageTurning && (this.startX - x) > 0) {
                    // Without Curl, a detected turn goes by direction from touch-down: a finger
                    // that moved left curls right, one that moved right curls left.
                    this.pageControl.curlToRight();
                } else if (this.pageTurning && (this.startX - x) < 0) {
                    this.pageControl.curlToLeft();
                }
                
                // A tap counts only when the release point equals the touch-down point exactly.
                if (!this.pageTurning && this.pageControl.clickListener != null) {
                    if (this.startX == x && this.startY == y) {
                        this.pageControl.clickListener.onClick(this.startX, this.startY);
                    }
                }
                
                // Restarted on each release that reaches here; every move stops it first.
                this.pageControl.startBringTask();
                this.curlStarted = false;
                this.pageTurning = false;
                break;
                
            case MotionEvent.ACTION_MOVE:
                this.pageControl.stopBringTask();
                
                // Only single-finger moves where the content did not scroll and sits at an edge
                // count: scrollX under 15, or the right side within 15, e.g. range 2000, width
                // 1000 and scrollX 995 give 1005, off by 5.
                if (this.scrollX == this.lastScrollX && this.scrollY == this.lastScrollY && pointerCount == 1 
                        && (this.scrollX < 15 || Math.abs(rightMargin - this.getWidth()) < 15)) {
                    
                	// elapsedTime may be 0; the division below is then done in double, yields
                	// Infinity and passes the speed test.
                	int elapsedTime = eventTime - this.lastEventTime;
                    
                    // Horizontal distance scaled by width over 1080 in portrait or 1920 otherwise;
                    // a 540-wide portrait view moving 30 pixels gives 15.
                    double scrollOffsetCm = this.getWidth() / (this.isPortrait() ? 1080.0 : 1920.0) * Math.abs(this.downX - x);
                    
                    // && binds tighter than ||, so a carried-over fastSwipe alone makes this move
                    // fast.
                    boolean isFastSwipe = 
                            scrollOffsetCm > 10 && 
                            scrollOffsetCm / elapsedTime > this.pageControl.swipeSpeedForPageTransition ||
                            this.fastSwipe;
                                    
                    // After three slow edge moves since touch-down, no later move in the gesture
                    // counts as fast.
                    if (isFastSwipe && this.swipeCounter < 3) {
                        this.fastSwipe = true;
                    } else {
                        this.swipeCounter++;
                        isFastSwipe = false;
                    }
                    
                    // Two earlier counted moves are needed, three when the PageControl is in
                    // portrait.
                    int requiredMoves = 2;
                    if (this.pageControl.isPortrait()) {
                        requiredMoves++;
                    }
                    
                    if (this.moveCount >= requiredMoves && isFastSwipe) {
                        this.pageTurning = true;
                        this.pageControl.calcGlFactors();
                        
                        int pointerCount1 = event.getPointerCount();
                        if (this.pageControl.pageTransition == PageTransition.Curl) {
                            // The first turning move brings the curl view forward (single finger
                            // only) and sends it a synthetic ACTION_DOWN at the current point;
                            // later moves are forwarded as they come.
                            if (!this.curlStarted) {
                                if (pointerCount1 == 1) {
                                    this.pageControl.bringCurlViewToFront();
                                }
                                
                                MotionEvent event1 = this.obtainMotionEvent(x, y, MotionEvent.ACTION_DOWN);

                                if (this.pageControl.curlView != null) {
                                    this.pageControl.curlView.handleTouchEvent(event1);
                                }
                                event1.recycle();
                                
                                this.curlStarted = true;
                            } else {
                                if (this.pageControl.curlView != null) {
                                    this.pageControl.curlView.handleTouchEvent(event);
                                }
                                
                                this.curlStarted = true;
                            }
                        }
                        
                        this.downX = x;
                        this.downY = y;
                        this.lastEventTime = eventTime;
                        
                        // Returning here skips the reset at the end, so fastSwipe stays true for
                        // the next move.
                        return true;
                    } else {
                        this.moveCount++;
                    }
                }
        
                // Anchors for the next move: the current point and scroll offsets.
                this.downX = x;
                this.downY = y;
                this.lastScrollX = this.scrollX;
                this.lastScrollY = this.scrollY;
                break;
        }
        
        this.lastEventTime = eventTime;
        this.fastSwipe = false;
        
        return true;
    }

	public int getHorizontalRange() {
		return this.computeHorizontalRange();
	}
	
	public int computeHorizontalRange() {
		return this.computeHorizontalScrollRange();
	}
	
	public int computeVerticalRange() {
		return this.computeVerticalScrollRange();
	}
	
	/**
	 * Centres the page and its top and bottom margins in content units, then scales back:
	 * fixedHeight 800, topMargin 40, height 600 and scale 1.5 give 440 - 200 = 240, scrolled to
	 * 360. Uses the scale and scrollX cached by an earlier scroll or touch.
	 */
	public void centerVertically() {
		int h = (int) ((double) this.getHeight() / this.scale);
		int offsetY = (int) ((this.pageControl.book.fixedHeight + 2 * this.pageControl.topMargin) / 2 - h / 2);
		offsetY = (int) (offsetY * this.scale);
		this.scrollTo(this.scrollX, offsetY);
        this.pageControl.verticalScrollOffset = offsetY;
	}

	/**
	 * Returns the vertical scroll range in place of WebView's own content height; isContentTall
	 * depends on this.
	 */
	@Override
	public int getContentHeight() {
		return this.computeVerticalRange();
	}
	
	/**
	 * True when the unscaled height exceeds twice totalContentHeight, e.g. range 4500 at scale 1.5
	 * gives 3000, above 2000 for a totalContentHeight of 1000.
	 */
	public boolean isContentTall() {
		double actualScale = this.getScale();
		int scaledHeight = (int) (this.getContentHeight() / actualScale);
		
		boolean shouldDivide = scaledHeight > (int) this.pageControl.totalContentHeight * 2;
		
		return shouldDivide;
	}
	
	/**
	 * Zero for short content, otherwise currentDivIndex times totalContentHeight, e.g. index 2 and
	 * 1000 give 2000.
	 */
	public int currentDivOffset() {
		return !this.isContentTall() ? 0 : (int) (this.pageControl.currentDivIndex * this.pageControl.totalContentHeight);
	}
	
	/**
	 * Can be called more than once; after the first call timer is null.
	 */
	public void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = null;
	}

	/**
	 * Works in content units (pixels divided by scale) and scrolls back in pixels: centres when
	 * the view is taller than the page, pins to the page bottom when the visible bottom passes it,
	 * and pins to the page top when the top is at or above it; returns true only when none
	 * applied. Example: scale 2, view 1000, topMargin 50, fixedHeight 800, scrollY 1000 give
	 * bottom 1000 over 850, so it scrolls to (850 - 500) * 2 = 700.
	 */
	boolean adjustScroll()
	{
	    boolean needScrollAdjustment = false;
	    int currentDivOffset = this.currentDivOffset();
	    
	    double actualScale = this.getScale();
	    
	    int scrollX = this.computeHorizontalScrollOffset();
	    int scrollY = this.computeVerticalScrollOffset();
	    scrollY = (int) (scrollY / actualScale);
	    
	    int scrollMaxY = (int) this.getHeight();
	    scrollMaxY = (int)(scrollMaxY / actualScale) + scrollY;

	    int scrollLimitMaxY = this.pageControl.topMargin + this.pageControl.book.fixedHeight + currentDivOffset;
	    int scrollHeight = (int)(this.getHeight() / actualScale);
	    
	    int centerY = (int)(((this.pageControl.topMargin * 2 + this.pageControl.book.fixedHeight) / 2
	        - scrollHeight / 2
	        + currentDivOffset) * actualScale);
	    	    
	    // Unlike the other two cases, this one leaves pageControl.verticalScrollOffset unchanged.
	    if (scrollHeight > this.pageControl.book.fixedHeight)
	    {
	        // Center vertically if the height is taller than fixed height.
	        this.scrollTo(scrollX, centerY);
	    }
	    // Adjust the position if the ending position exceeds the limit.
	    else if (scrollMaxY >= scrollLimitMaxY)
	    {
	        scrollMaxY = scrollLimitMaxY - (int) (this.getHeight() / actualScale);
	            
	        scrollMaxY = (int) (scrollMaxY * actualScale);
	        
	        this.scrollTo(scrollX, scrollMaxY);
	        this.pageControl.verticalScrollOffset = scrollMaxY;
	    }
	    // Adjust the position if the starting position is before the limit.
	    else if (scrollY <= this.pageControl.topMargin + currentDivOffset)
	    {
	        // E.g. scale 2, topMargin 50 and div offset 2000 scroll to 4100.
	        int offsetY = (int) (actualScale * (currentDivOffset + this.pageControl.topMargin));
	        
	        this.scrollTo(scrollX, offsetY);
	        this.pageControl.verticalScrollOffset = offsetY;
	    }
	    else
	    {
	        needScrollAdjustment = true;
	    }

	    return needScrollAdjustment;
	}

}
