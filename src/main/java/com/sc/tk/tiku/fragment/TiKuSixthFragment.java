/*
 * Shows the detail page of a question bank: a header with back and settings buttons and a set of
 * TextViewPlus entries, each opening an activity through onClick. The newInstance factory passes a
 * Handler that the constructor keeps in mHandler, while the no-argument constructor leaves it
 * null. The back button pops the activity's fragment back stack, and settings opens
 * SetPageActivity.
 */
package com.sc.tk.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.SetPageActivity;
import com.sc.tk.bean.TiKuSixthLevelBean;
import com.sc.tk.tiku.activity.ErrorReworkActivity;
import com.sc.tk.tiku.activity.ExerciseActivity;
import com.sc.tk.tiku.activity.StatisticsActivity;
import com.sc.tk.view.TextViewPlus;

public class TiKuSixthFragment extends Fragment implements View.OnClickListener {

	private TiKuSixthLevelBean mTiKuSixthLevelBean;
	private Handler mHandler;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so an instance
	 * rebuilt that way has no handler.
	 */
	public TiKuSixthFragment() {
	}

	public TiKuSixthFragment(Handler handler,
			TiKuSixthLevelBean mTiKuSixthLevelBean) {
		this.mHandler = handler;
	}

	/**
	 * 创建实例
	 * 
	 * @param handler
	 * @param mTiKuSixthLevelBean
	 * @return
	 */
	public static TiKuSixthFragment newInstance(Handler handler,
			TiKuSixthLevelBean mTiKuSixthLevelBean) {
		// Builds through the two-argument constructor. Nothing is placed in the fragment's
		// arguments, so these values are not restored if the system recreates the fragment.
		TiKuSixthFragment newFragment = new TiKuSixthFragment(handler,
				mTiKuSixthLevelBean);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so root layout parameters from the XML are not applied
		// against the container.
		View mView = inflater.inflate(R.layout.tiku_detail_content, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {

		View topView = v.findViewById(R.id.sixth_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		// Both header buttons are shared widgets found inside sixth_top and made visible here.
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		ImageButton setBtn = (ImageButton) topView
				.findViewById(R.id.header_set);
		setBtn.setOnClickListener(this);
		setBtn.setVisibility(View.VISIBLE);

		TextView headerTv = (TextView) topView.findViewById(R.id.header_title);
		headerTv.setText("2013大学生英语四级考试题库");

		TextViewPlus chapterExTv = (TextViewPlus) v
				.findViewById(R.id.chapter_ex);
		chapterExTv.setOnClickListener(this);

		TextViewPlus linianExTv = (TextViewPlus) v.findViewById(R.id.zhenti_ex);
		linianExTv.setOnClickListener(this);

		TextViewPlus moniExTv = (TextViewPlus) v.findViewById(R.id.moni_ex);
		moniExTv.setOnClickListener(this);

		TextViewPlus kehouExTv = (TextViewPlus) v.findViewById(R.id.kehou_ex);
		kehouExTv.setOnClickListener(this);

		TextViewPlus cuotiExTv = (TextViewPlus) v.findViewById(R.id.cuoti_ex);
		cuotiExTv.setOnClickListener(this);

		TextViewPlus shoucangExTv = (TextViewPlus) v
				.findViewById(R.id.shoucang_ex);
		shoucangExTv.setOnClickListener(this);

		TextViewPlus reportExTv = (TextViewPlus) v.findViewById(R.id.report_ex);
		reportExTv.setOnClickListener(this);

		Button downloadBtn = (Button) v
				.findViewById(R.id.tiku_sixth_download_btn);
		downloadBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One listener serves every button, and the view id picks the branch.
		int vId = v.getId();
		if (vId == R.id.header_back) {
			getActivity().getSupportFragmentManager().popBackStack();

		} else if (vId == R.id.header_set) {
			Intent intent = new Intent(getActivity(), SetPageActivity.class);
			startActivity(intent);

		} else if (vId == R.id.chapter_ex) {
			// The chapter_ex, zhenti_ex, moni_ex, kehou_ex and shoucang_ex entries all start
			// ExerciseActivity with an Intent carrying no extras, so the started activity cannot
			// tell from the intent which entry opened it.
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			startActivity(intent);

		} else if (vId == R.id.zhenti_ex) {
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			startActivity(intent);

		} else if (vId == R.id.moni_ex) {
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			startActivity(intent);

		} else if (vId == R.id.kehou_ex) {
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			startActivity(intent);

		} else if (vId == R.id.cuoti_ex) {
			// The cuoti_ex entry opens ErrorReworkActivity instead, again without extras.
			Intent intent = new Intent(getActivity(), ErrorReworkActivity.class);
			startActivity(intent);

		} else if (vId == R.id.shoucang_ex) {
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			startActivity(intent);

		} else if (vId == R.id.report_ex) {
			// The report_ex entry opens StatisticsActivity.
			Intent intent = new Intent(getActivity(), StatisticsActivity.class);
			startActivity(intent);

		} else if (vId == R.id.tiku_sixth_download_btn) {

		}

	}
}
