/*
 * Runs sign-up: the user requests a check code for a phone number, then submits the number, the
 * code, the password twice and an invite code through UserBo. onCreate builds a MyCountDownTimer
 * for 60 seconds at one-second ticks and gives it the get-code view and the remaining-time label;
 * a successful code request starts it, and onDestroy cancels it. A successful registration stores
 * the User and its access token in Application and closes the screen.
 */
package com.rallarex.android.gulala.controller.user;

import android.os.Bundle;
import android.view.View;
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
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends BaseActivity {

	@ViewInject(id = R.id.mobileNo)
	private EditText mobileNoEt;
	@ViewInject(id = R.id.code)
	private EditText codeEt;
	@ViewInject(id = R.id.getcode)
	private View getCode;
	@ViewInject(id = R.id.password)
	private EditText passwordEt;
	@ViewInject(id = R.id.confirm_password)
	private EditText newPasswordEt;
	@ViewInject(id = R.id.confirm)
	private View confirmTv;
	@ViewInject(id = R.id.invitecode)
	private EditText invitecodeEt;
	@ViewInject(id = R.id.remaining)
	private TextView remainingTv;

	private MyCountDownTimer countDownTimer;
	private WaitDialog waitDialog;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				register();
				break;
			case R.id.getcode:
				getCode();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		waitDialog = new WaitDialog(mActivity);

		// 创建倒计时计时器
		countDownTimer = new MyCountDownTimer(60000L, 1000L, getCode,
				remainingTv);

		getCode.setOnClickListener(clickListener);
		confirmTv.setOnClickListener(clickListener);
	}

	/**
	 * 获得验证码
	 */
	private void getCode() {
		String mobileNo = mobileNoEt.getText().toString().trim();
		// Sends the request only when isMobileNo returns false, and the type "signup" is passed
		// along with the number.
		if (!Validate.isMobileNo(mobileNo)) {// 判断手机号是否正确
			UserBo.getCheckCode(mobileNo, "signup", new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					// 获取验证码时返回
					if (result.isSuccess()) {
						// INVISIBLE rather than GONE keeps the button's layout space while the
						// countdown label is shown.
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

	/**
	 * 注册
	 */
	private void register() {
		// 获取并判断数据是否正确
		String mobileNo = mobileNoEt.getText().toString().trim();
		String checkCode = codeEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		String newPassword = newPasswordEt.getText().toString().trim();
		// Unlike the other fields, the invite code is sent untrimmed.
		String invitecode = invitecodeEt.getText().toString();
		// All three Validate calls must return false before the dialog appears. Evaluation of &&
		// stops at the first call that returns true.
		if (!Validate.isMobileNo(mobileNo) && !Validate.isCheckCode(checkCode)
				&& !Validate.isSamePassword(password, newPassword)) {
			waitDialog.show();
			UserBo.register(mobileNo, password, checkCode, invitecode,
					new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							waitDialog.dismiss();
							if (result.isSuccess()) {
								User user = JsonUtils.getObj(result.getData(),
										User.class);
								Application.setUser(user);
								Application.put("ACCESSTOKEN",
										user.getAccessToken());
								PrintUtils.ToastMakeText("注册成功");
								// The screen closes without setting a result code.
								mActivity.finish();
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
