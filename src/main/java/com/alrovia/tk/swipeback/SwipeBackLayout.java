package com.alrovia.tk.swipeback;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 题库页面的右滑返回布局, 与主程序的com.alrovia.SwipeBackLayout是同一个布局。
 */
public class SwipeBackLayout extends com.alrovia.SwipeBackLayout {
    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
