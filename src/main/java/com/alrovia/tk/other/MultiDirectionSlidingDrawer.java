package com.alrovia.tk.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 做题页面的抽屉, 与题库的com.sc.tk.view.MultiDirectionSlidingDrawer是同一个控件
 */
public class MultiDirectionSlidingDrawer extends com.sc.tk.view.MultiDirectionSlidingDrawer {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
