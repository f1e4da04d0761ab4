package com.alrovia.util;

import android.os.CountDownTimer;

/**
 * A countdown shown on a page (e.g. the time left of a limited offer); cancel() stops it.
 */
public abstract class CountDown extends CountDownTimer {

	public CountDown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
