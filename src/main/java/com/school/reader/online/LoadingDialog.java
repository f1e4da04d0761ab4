/*
 * Shows a loading overlay made from an inflated layout: a spinner animation and a message text
 * that the caller places into its own view hierarchy. show and dismiss only post visibility
 * changes through the view, so the changes run on the UI thread, and isShow reads the current
 * visibility.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;

public class LoadingDialog {

	private Activity mContext;

	private View loadingView;

	private ImageView spinnerImageView;

	private TextView message;

	@SuppressLint("ClickableViewAccessibility")
	public LoadingDialog(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(
				R.layout.progress_custom_loading, null);
		loadingView.setVisibility(View.GONE);
		// Returning true consumes every touch on the visible overlay, so the views underneath get
		// no input while it is shown.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		spinnerImageView = (ImageView) loadingView
				.findViewById(R.id.spinnerImageView);
		message = (TextView) loadingView.findViewById(R.id.message);
	}

	public View getLayout() {
		return loadingView;
	}

	public void show(final String text) {
		// Because the change is posted, isShow can still return false right after show returns,
		// until the posted runnable has run.
		loadingView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadingView.setVisibility(View.VISIBLE);
					message.setText(text);
					// The spinner's background has to be an AnimationDrawable; any other type
					// throws, and the catch only prints the error.
					AnimationDrawable spinner = (AnimationDrawable) spinnerImageView
							.getBackground();
					spinner.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void dismiss() {
		loadingView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public boolean isShow(){
		return loadingView.getVisibility() == View.VISIBLE;
	}
}
