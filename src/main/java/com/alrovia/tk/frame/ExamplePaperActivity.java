/*
 * Hosts one PaperView that fills the activity's question_view container. The paper id from the
 * launching intent's "paperid" extra goes to PaperView.getPaper, and PaperView's back action
 * finishes the activity.
 */
package com.alrovia.tk.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrovia.R;

/**
 * 试卷模块的试卷
 */
public class ExamplePaperActivity extends Activity {

	private RelativeLayout main;
	private Context mContext;
	private PaperView paperView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examplepaper);
		main = (RelativeLayout) findViewById(R.id.question_view);
		mContext = this;
		String paperid = getIntent().getStringExtra("paperid");
		paperView = new PaperView(mContext);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		paperView.setBackListener(listener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		paperView.setLayoutParams(params);
		main.addView(paperView);
		// Called last, after the back listener and layout params are set and the view is added.
		// paperid is null if the launching intent carried no such extra.
		paperView.getPaper(paperid);
	}

}
