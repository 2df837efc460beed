/*
 * Counts down by the given interval, writing the whole seconds left into a label on each tick,
 * then shows the given view again and hides the label when time runs out.
 */
package com.rallarex.android.gulala.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {
	private View getCode;
	private TextView remainingTv;
	public MyCountDownTimer(long millisInFuture, long countDownInterval,View getCode,TextView remainingTv) {
		super(millisInFuture, countDownInterval);
		this.getCode=getCode;
		this.remainingTv=remainingTv;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left shows 59 and 999 ms shows 0.
		remainingTv.setText(millisUntilFinished/1000 + "秒后可以再次发送");
	}

	@Override
	public void onFinish() {
		getCode.setVisibility(View.VISIBLE);
		remainingTv.setVisibility(View.INVISIBLE);
	}
}
