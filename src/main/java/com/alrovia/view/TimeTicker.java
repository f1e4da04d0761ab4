/*
 * Compound view that inflates the ticker layout and shows a header, a zero-padded number and a
 * unit, with the number changing by a vertical slide. init finds the text views and applies the
 * default 500 ms duration to two shared translate animations. gogogo then fills the outgoing and
 * incoming views and starts both animations, skipping a repeat of the last value.
 */
package com.alrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;

public class TimeTicker extends RelativeLayout {
	private String header;
	private String unit;
	/**
	 * ticker
	 */
	private TextView mTvDown;
	private TextView mTvUp;
	private TextView mTvHeader;
	private TextView mTvUnit;

	private View mTickerView;

	/**
	 * Slides in from one own height below to its place; mAimaTextUp slides from its place to one
	 * height above.
	 */
	private final TranslateAnimation mAimaTextDown = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	private final TranslateAnimation mAimaTextUp = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);

	private long mDuration = 500;

	/**
	 * Starts at -1, so a first call with -1 does nothing and any other first value animates.
	 */
	private int oldNum = -1;

	/**
	 * Calls init without attributes, so the text views exist here as well.
	 */
	public TimeTicker(Context context) {
		super(context);
		init(context, null);
	}

	public TimeTicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TimeTicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTickerView = View.inflate(context, R.layout.ticker, null);
		addView(mTickerView);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTicker);
		// The header is read from index 0 and the unit from index 4 of the styleable.
		header = a.getString(0);
		unit = a.getString(4);
		a.recycle();
		mTvDown = (TextView) mTickerView.findViewById(R.id.tv_down);
		mTvUp = (TextView) mTickerView.findViewById(R.id.tv_up);
		mTvHeader = (TextView) mTickerView.findViewById(R.id.tv_header);
		mTvUnit = (TextView) mTickerView.findViewById(R.id.tv_unit);

		mTvHeader.setText(header);
		mTvUnit.setText(unit);
		setAnimationDuration(mDuration);
	}

	public void setAnimationDuration(long duration) {
		mDuration = duration;
		mAimaTextUp.setDuration(mDuration);
		mAimaTextDown.setDuration(mDuration);
	}

	public void setHeader(String header) {
		this.header = header;
		mTvHeader.setText(this.header);
	}

	public void setUnit(String unit) {
		this.unit = unit;
		mTvUnit.setText(this.unit);
	}

	public void gogogo(int newNum) {
		if (oldNum == newNum) {
			return;
		} else {
			oldNum = newNum;
		}

		// The outgoing text is newNum + 1, so going from 10 to 9 slides "10" up and out while "09"
		// slides in from below.
		String nextNumStr = newNum + 1 + "";
		String currentNumstr = newNum + "";

		// Values under 10 get one leading zero, so 9 becomes "09"; 100 and above show three
		// digits.
		if (newNum + 1 < 10) {
			nextNumStr = "0" + nextNumStr;
		}
		if (newNum < 10) {
			currentNumstr = "0" + currentNumstr;
		}
		mTvUp.setText(nextNumStr);
		mTvDown.setText(currentNumstr);
		mTvUp.startAnimation(mAimaTextUp);
		// Made visible before its animation starts, so the incoming number shows even if it was
		// hidden before.
		mTvDown.setVisibility(View.VISIBLE);
		mTvDown.startAnimation(mAimaTextDown);
	}
}
