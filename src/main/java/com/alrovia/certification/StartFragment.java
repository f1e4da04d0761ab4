/*
 * Shows the certification start screen, whose start button calls start() on the FragmentCallback
 * given to the constructor.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alrovia.R;

/**
 * 认证开始页面
 */
@SuppressLint("ValidFragment")
public class StartFragment extends Fragment{
	private Activity mContext;
	/**
	 * Null when built with the no-argument constructor; the start button then does nothing.
	 */
	private FragmentCallback callback;

	public StartFragment(){}
	
	public StartFragment(FragmentCallback callback){
		 this.callback=callback;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContext=getActivity();
		View parent=inflater.inflate(R.layout.certification_start_layout,container,false);
		// The empty listener makes the root clickable, so taps on blank areas are consumed instead
		// of passing to views underneath.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		parent.findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback!=null){
					callback.start();
				}
			}
		});
		return parent;
	}
}
