/*
 * Shows a countdown to a target timestamp as day, hour, minute and second fields inflated from a
 * layout. setBase stores the end time and builds a task, and start schedules that task on a Timer
 * to run immediately and then once per second. Each run hands the remaining milliseconds to
 * updateText, which splits them into units and posts the text to the UI thread through the
 * Activity context. Once the remaining time goes negative it calls stop, which swaps in a new
 * Timer and task, shows zeros, and leaves the view ready for another start.
 */
package com.alrovia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.TimeUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * <p>Title: CustomChronometer.java</p>
 * <p>Description: 倒计时</p>
 *
 */

public class CustomChronometer extends RelativeLayout {

	private Context mContext;
    private TextView tv_day;
	private TextView tv_hour;
	private TextView tv_minute;
	private TextView tv_second;
    /**
     * End time in epoch milliseconds; each tick subtracts the current time from it.
     */
    private long mBase;
    Timer mTimer;
    TimerTask mTimerTask;

	public CustomChronometer(Context context) {
		super(context);
        initView(context);
	}
	public CustomChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initView(context);
	}

    private void initView(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		mInflater.inflate(R.layout.custom_chronometer, this, true);  
  		tv_day = (TextView) findViewById(R.id.day);
        tv_hour = (TextView) findViewById(R.id.hour);
        tv_minute = (TextView) findViewById(R.id.minute);
        tv_second = (TextView) findViewById(R.id.second);
        mTimer = new Timer();
    }

  	/**
     * 设置基准时间
     * @param base 倒计时结束的时间戳
     */
    public void setBase(long base) {
        try {
            mBase = base;
            // A TimerTask can be scheduled only once, so each setBase builds a fresh one; the task
            // reads mBase on every run rather than capturing it.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    long interval = mBase - new Date(System.currentTimeMillis()).getTime();
                    updateText(interval);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  开启定时器
     */
    public void start(long base) {
        setBase(base);
        start();
    }
    public void start() {
        try {
            if(mTimer != null && mTimerTask != null){
                // Delay 0 gives an immediate first tick, then one every 1000 ms on the Timer's
                // background thread.
                mTimer.schedule(mTimerTask, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭定时器
     */
    public void stop() {
        try {
            if(mTimer != null && mTimerTask != null){
                mTimerTask.cancel();
                // A cancelled Timer refuses any later schedule call, so a fresh Timer and task replace them.
                mTimer.cancel();
                mTimer = new Timer();
                // setBase rebuilds the task for the same end time, and updateText(0) passes the
                // non-negative branch, so all four fields show zero without calling stop again.
                setBase(mBase);
                updateText(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updateText(long interval) {
    	try {
			if (interval >= 0) {
				// Example: 90,061,000 ms gives 1 day, leaving 3,661,000; then 1 hour, leaving
				// 61,000; 1 minute, leaving 1,000; and 1 second.
				final int day = (int) (interval / (24 * 60 * 60 * 1000L));
				interval = interval - (24 * 60 * 60 * 1000L) * day;
				
				final int hour = (int) (interval / (60 * 60 * 1000));
				interval = interval - (60 * 60 * 1000) * hour;
				
				final int minute = (int) (interval / (60 * 1000));
				interval = interval - minute * (60 * 1000L);
				
				final int second = (int) (interval / 1000);
				
				
		    	((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			        	tv_day.setText(TimeUtil.timeStringFormat(day));
			        	tv_hour.setText(TimeUtil.timeStringFormat(hour));
			        	tv_minute.setText(TimeUtil.timeStringFormat(minute));
			        	tv_second.setText(TimeUtil.timeStringFormat(second));
    				}
	    		});
			} else {
				// A negative interval means the end time has passed; stop resets the display and
				// prepares an unscheduled task.
				stop();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
