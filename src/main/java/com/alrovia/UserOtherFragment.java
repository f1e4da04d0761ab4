/*
 * Shows a screen with a titled top bar and three rows for logging in with partner-site accounts.
 * The back arrow calls onFragmentBackPressed, which hides the keyboard before the base class
 * handles back. The rows name this fragment as their listener, but onClick is empty, so tapping
 * them does nothing here.
 */
package com.alrovia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class UserOtherFragment extends BaseFragment implements OnClickListener{
	private TextView topTitle;
	private View qqView;
	private View sinaView;
	private View renrenView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userother_layout, container, false);
		// Makes the root clickable so touches don't pass through to views underneath.
		view.setOnClickListener(this);
		// The title view is looked up inside the top_view container.
		topTitle = (TextView) view.findViewById(R.id.top_view).findViewById(R.id.top_title);
		topTitle.setText("合作网站帐号登录");
		ImageView top_left = (ImageView) view.findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		qqView = view.findViewById(R.id.userother_qq);
		sinaView = view.findViewById(R.id.userother_sina);
		renrenView = view.findViewById(R.id.userother_renren);
		
		qqView.setOnClickListener(this);
		sinaView.setOnClickListener(this);
		renrenView.setOnClickListener(this);
		return view;
	}
	/**
	 * Empty, so taps on the root and the three rows are consumed with no action.
	 */
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onFragmentBackPressed() {
		// The keyboard is hidden before the base class handles back.
		hideKeyboard();
		super.onFragmentBackPressed();
	}
}
