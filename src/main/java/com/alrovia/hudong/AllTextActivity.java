/*
 * Shows the full text passed in the content extra, with emoji turned into displayable spans by
 * ToolsUtil.replaceEmoji, under a title bar whose left icon closes the screen.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ToolsUtil;

/**
 * @ClassName: AllTextActivity
 * @Description: 所有文本的点开后展示页面
 */
@SuppressLint("NewApi") 
public class AllTextActivity extends BasePermissionActivity{
	private Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alltext);
		mContext = this;
		View topView = findViewById(R.id.top_view);
		TextView title = (TextView)topView.findViewById(R.id.top_title);
		title.setText("全文");
		topView.findViewById(R.id.iv_top_left).setVisibility(View.VISIBLE);
		topView.findViewById(R.id.iv_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		String content =getIntent().getStringExtra("content");
		TextView tv_content = (TextView)findViewById(R.id.tv_content);
		// The content extra must be present, because isEmpty is called on it directly. An empty
		// string leaves the text view as the layout defines it.
		if(!content.isEmpty()){
			Spanned span = ToolsUtil.replaceEmoji(mContext, content);
			tv_content.setText(span);
		}
	}
	
}
