/*
 * Shows one error feedback entry (error text, page number and feedback content) from an
 * ErrorFeedBean, with confirm and cancel buttons. The text views are looked up on the hosting
 * activity in onResume. Both buttons take the queued errors for the bean's book out of
 * MyPushMessageReceiver.errorList through takeErrorIds. They then queue a data task that reports
 * each taken id through NetUtil.pushEBookFeedBack and closes the progress dialog, and remove this
 * fragment. Confirm first asks the MuPDFActivity to jump to the page of each matching queued
 * error.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.alrovia.server.MyPushMessageReceiver;
import com.alrovia.bean.ErrorFeedBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;

@SuppressLint("NewApi")
public class ErrorFeedFragmentDialog extends Fragment {
	private TextView page;
	private TextView content;
	private TextView said;
	private TextView sure;
	private TextView cancle;
	private String id;
	private ErrorFeedBean bean;
	private ProgressDialog pd;

	/**
	 * Keeps the bean whose texts are shown and whose book id selects which queued errors both
	 * buttons handle.
	 */
	public ErrorFeedFragmentDialog(ErrorFeedBean bean) {
		this.bean = bean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pd = new ProgressDialog(getActivity());

		View view = inflater.inflate(R.layout.feedfragmentdialog, container,
				false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are resolved through the activity's hierarchy, not the inflated view, so this
		// fragment's layout must already be attached; listeners are set again on every resume.
		page = (TextView) getActivity().findViewById(R.id.tvpage_feedfragment);
		content = (TextView) getActivity().findViewById(
				R.id.tvfeedcontent_feedfragment);
		said = (TextView) getActivity().findViewById(R.id.tvsaycontent_feedfragment);
		sure = (TextView) getActivity().findViewById(R.id.btnsure_feedfragment);
		cancle = (TextView) getActivity().findViewById(R.id.btncancle_feedfragment);
		content.setText(bean.getError());
		page.setText(bean.getPage() + "");
		said.setText(bean.getFeedContent());

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sure.setTextColor(Color.TRANSPARENT);
				pd.show();
				// The page jump must scan the queue before takeErrorIds runs, because that call
				// removes the matching entries.
				for (int i = 0; i < MyPushMessageReceiver.errorList.size(); i++) {
					Object bookId = MyPushMessageReceiver.errorList.get(i).getBookId();
					// Book ids match when both are the same reference, including both null, or
					// when equals holds.
					if (bookId == bean.getBookId()
							|| (bookId != null && bookId.equals(bean.getBookId()))) {
						((MuPDFActivity) getActivity()).jumpFeedBackPage(
								MyPushMessageReceiver.errorList.get(i).getPage() - 1);
					}
				}
				// The activity is captured now because onBack detaches the fragment before the
				// task runs, and getActivity would then no longer return it.
				final Activity activity = getActivity();
				final List<String> ids = takeErrorIds();
				// The report runs later on the data task manager, after the page jump and the
				// removal above.
				TaskManagerFactory.createDataTaskManager().addTask(
						new ITask() {

							@Override
							public void execute() {
								for (String id : ids) {
									NetUtil.pushEBookFeedBack(activity, id,
											SharedUtil.getPushUserId(activity));
								}
								pd.dismiss();
							}

							@Override
							public void onTaskNumChanged(int taskNum) {

							}
						});

				// The fragment is removed at once; it does not wait for the reports to finish.
				onBack();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancle.setTextColor(Color.TRANSPARENT);
				pd.show();
				final Activity activity = getActivity();
				// Cancel does the same as confirm except that it makes no page jump.
				final List<String> ids = takeErrorIds();
				TaskManagerFactory.createDataTaskManager().addTask(
						new ITask() {

							@Override
							public void execute() {
								for (String id : ids) {
									NetUtil.pushEBookFeedBack(activity, id,
											SharedUtil.getPushUserId(activity));
								}
								pd.dismiss();
							}

							@Override
							public void onTaskNumChanged(int taskNum) {

							}
						});
				onBack();
			}
		});
	}

	/**
	 * Removes the queued errors for this bean's book and returns their error ids.
	 */
	private List<String> takeErrorIds() {
		List<String> ids = new ArrayList<String>();
		// Removing an entry shifts the rest left, so i is stepped back to check the entry that
		// moved into slot i. With [A, B, C] where A and B match, i=0 removes A, i goes back to 0,
		// and B is then found at 0 and removed.
		for (int i = 0; i < MyPushMessageReceiver.errorList.size(); i++) {
			Object bookId = MyPushMessageReceiver.errorList.get(i).getBookId();
			if (bookId == bean.getBookId()
					|| (bookId != null && bookId.equals(bean.getBookId()))) {
				ids.add(MyPushMessageReceiver.errorList.get(i).getErrorId());
				MyPushMessageReceiver.errorList.remove(i);
				i--;
			}
		}
		return ids;
	}

	/**
	 * Closes the dialog by removing this fragment in a committed transaction.
	 */
	private void onBack() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(this);
		ft.commit();
	}

}
