/*
 * Binds a phone number to the account given by the "openid" and "loginType" extras. Requesting a
 * check code hides the get-code view on success and starts a countdown in remainingTv. Submitting
 * sends the number, code and invite code through UserBo.bliding. A successful bind stores the
 * returned User and its access token in Application, sets RESULT_OK for the caller and finishes.
 */
package com.rallarex.android.gulala.controller.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.common.User;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.util.MyCountDownTimer;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class BlidingActivity extends BaseActivity {
	/**
	 * Read from the launching Intent in onCreate and sent unchanged with the bind request.
	 */
	private String loginType;

	private String openid;

	@ViewInject(id = R.id.mobileNo)
	private EditText mobileNoEt;

	@ViewInject(id = R.id.code)
	private EditText codeEt;

	@ViewInject(id = R.id.invitecode)
	private EditText invitecodeEt;

	@ViewInject(id = R.id.remaining)
	private TextView remainingTv;

	@ViewInject(id = R.id.getcode)
	private View getCode;

	@ViewInject(id = R.id.bliding)
	private View blidingTv;

	private MyCountDownTimer countDownTimer;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getcode:
				getCode();
				break;
			case R.id.bliding:
				bliding();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bliding);
		// 60000 ms in total with a 1000 ms interval, so the countdown lasts 60 seconds and ticks
		// once a second.
		countDownTimer = new MyCountDownTimer(60000L, 1000L, getCode,
				remainingTv);
		openid = getIntent().getStringExtra("openid");
		loginType = getIntent().getStringExtra("loginType");
		blidingTv.setOnClickListener(clickListener);
		getCode.setOnClickListener(clickListener);
	}

	private void getCode() {
		String mobileNo = mobileNoEt.getText().toString().trim();
		if (!Validate.isMobileNo(mobileNo)) {
			UserBo.getCheckCode(mobileNo, "bind", new ResultCallBack() {
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						// INVISIBLE rather than GONE keeps the layout steady while remainingTv
						// takes the get-code view's place.
						getCode.setVisibility(View.INVISIBLE);
						remainingTv.setVisibility(View.VISIBLE);
						countDownTimer.start();
					} else {
						PrintUtils.ToastMakeText(result);
					}
				}
			});
		}
	}

	private void bliding() {
		String mobileNo = mobileNoEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		// Unlike the number and the code, the invite code is not trimmed.
		String invitecode = invitecodeEt.getText().toString();
		if (!Validate.isPhone(mobileNo) && !Validate.isCheckCode(code)) {
			UserBo.bliding(mobileNo, openid, code, loginType, invitecode,
					new ResultCallBack() {
						public void onResultSuccess(Result result) {
							if (result.isSuccess()) {
								User user = JsonUtils.getObj(result.getData(),
										User.class);
								// The user and token are saved before finishing so they are
								// already in place when the caller receives RESULT_OK.
								Application.setUser(user);
								Application.put("ACCESSTOKEN",
										user.getAccessToken());
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								PrintUtils.ToastMakeText(result);
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer ticks on its views.
		countDownTimer.cancel();
		super.onDestroy();
	}
}
