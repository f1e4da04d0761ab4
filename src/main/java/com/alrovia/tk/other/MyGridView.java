package com.alrovia.tk.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 答题卡的题号网格, 与题库的com.sc.tk.view.MyGridView是同一个控件(布局my_grid_view的根),
 * 按全部行的高度测量, 放在可滚动的页面中不再自己滚动。
 */
public class MyGridView extends com.sc.tk.view.MyGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
