/*
 * Shows a header titled with the name of the TiKuFivethLevelBean passed under
 * "key_tiku_base_info", with a back button that closes the page.
 */
package com.sc.tk.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.TiKuFivethLevelBean;

/**
 * 
 * 题库分类的基本信息
 */
public class TiKuClassBaseInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the extras and this bean to be present. The name is read before the layout is
		// set because initView uses it.
		TiKuFivethLevelBean mTiKuClassInfoBean = (TiKuFivethLevelBean) getIntent()
				.getExtras().getSerializable("key_tiku_base_info"); // 传递一个对象
		name = mTiKuClassInfoBean.getName();
		setContentView(R.layout.tiku_class_base_info);
		initView();
	}

	private void initView() {
		View topView = findViewById(R.id.class_base_info_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		TextView headerTv = (TextView) topView.findViewById(R.id.header_title);
		headerTv.setText(name);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here finishes the page.
		this.finish();
	}
}
