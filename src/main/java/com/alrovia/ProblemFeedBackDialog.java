/*
 * Shows the problem and reply text of the first entry in the static list
 * MyPushMessageReceiver.proList. A tap on the confirm button queues a task that reports each
 * entry's problem id through NetUtil, then clears the list and closes the progress dialog; the
 * fragment removes itself at once. Views are looked up in the activity during onResume, so the
 * layout must already be attached by then.
 */
package com.alrovia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.server.MyPushMessageReceiver;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;

public class ProblemFeedBackDialog extends BaseFragment implements View.OnClickListener{

	private String sbProblem; //问题描述
	private String sbFeedback; //反馈内容
	private TextView problem;
	private TextView feedback;
	private ProblemFeedBean bean;
	private TextView sure;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.feedbackfragmentdialog, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These views are looked up through the activity, not the inflated view, so their ids must
		// be in the activity's view hierarchy at resume time.
		problem = (TextView) getActivity().findViewById(R.id.tvfeedcontent_feedbackfragment);
		feedback = (TextView) getActivity().findViewById(R.id.tvsaycontent_feedbackfragment);
		// With a null or empty list the text views keep their layout defaults, and only entry 0 is
		// shown when several exist.
		if(MyPushMessageReceiver.proList != null&&MyPushMessageReceiver.proList.size()>0){
			sbProblem = MyPushMessageReceiver.proList.get(0).getProblem();
			sbFeedback = MyPushMessageReceiver.proList.get(0).getFeedContent();
				problem.setText(sbProblem.toString());
				feedback.setText(sbFeedback.toString());
		}
		sure = (TextView) getActivity().findViewById(R.id.btnsure_feedbackfragment);
		// The listener is attached again on every resume; the fragment's own onClick is not set on
		// this button.
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sure.setTextColor(Color.BLACK);
				pd.show();
				// Captured now, so the queued task uses this activity instead of calling
				// getActivity later.
				final FragmentActivity activity = getActivity();
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
					@Override
					public void onTaskNumChanged(int taskNum) {
					}
					
					@Override
					public void execute() {
						// Sends one request per entry, each with the push user id stored in
						// SharedUtil, and only then clears the list.
						for (int i = 0; i <MyPushMessageReceiver.proList.size(); i++) {
							String feedbackId = MyPushMessageReceiver.proList.get(i).getProblemId();
							NetUtil.pushUserFeedBack(activity, feedbackId, SharedUtil.getPushUserId(activity));
							
						}
						MyPushMessageReceiver.proList.clear();
						pd.dismiss();
					}
				});
				// The flag reset and the fragment removal happen right away, without waiting for
				// the queued task to finish.
				SharedUtil.setIsFeedback(getActivity(), false);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(ProblemFeedBackDialog.this);
				ft.commit();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsure_feedbackfragment:
			break;

		default:
			break;
		}
	}
}
