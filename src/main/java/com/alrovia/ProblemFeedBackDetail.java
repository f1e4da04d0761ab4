/*
 * Shows one feedback question and the reply to it, both read from the ProblemFeedBean passed as
 * the "bean" extra, under a header whose handler closes the screen.
 */
package com.alrovia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ToolsUtil;

public class ProblemFeedBackDetail extends BasePermissionActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		View  view=findViewById(R.id.top_view);
		TextView topTitle=view.findViewById(R.id.top_title);
		topTitle.setText("您反馈的问题有回复啦");
		ToolsUtil.exDo(this,view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Callers must put a ProblemFeedBean under "bean", because its fields are read below
		// without a null check.
		ProblemFeedBean bean = (ProblemFeedBean) getIntent().getSerializableExtra("bean");

		TextView tv_problem = (TextView) findViewById(R.id.tv_problem);
		tv_problem.setText(bean.getProblem());
		TextView tv_problem_feedback = (TextView) findViewById(R.id.tv_problem_feedback);
		tv_problem_feedback.setText(bean.getFeedContent());
	}

}
