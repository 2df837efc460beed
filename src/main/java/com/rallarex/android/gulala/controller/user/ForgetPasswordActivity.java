/*
 * Resets a forgotten password in two steps: the user first requests a check code for a mobile
 * number, then submits the number, code and new password. A successful code request swaps the code
 * button for a 60-second countdown. A successful reset shows a toast and closes the screen. Both
 * requests go through UserBo and report failures with a toast of the server result.
 */
package com.rallarex.android.gulala.controller.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.util.MyCountDownTimer;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class ForgetPasswordActivity extends BaseActivity {
	
	@ViewInject(id = R.id.mobileNo)
	private EditText mobileNoEt;
	@ViewInject(id = R.id.code)
	private EditText codeEt;
	@ViewInject(id = R.id.password)
	private EditText passwordEt;
	@ViewInject(id = R.id.confirm_password)
	private EditText newPasswordEt;
	@ViewInject(id = R.id.getcode)
	private View getCode;
	@ViewInject(id = R.id.confirm)
	private View confirmTv;
	
	@ViewInject(id = R.id.remaining)
	private TextView remainingTv;
	
	private WaitDialog waitDialog;
	/**
	 * Built once with a 60,000 ms span and 1,000 ms ticks, so it counts 60 steps. It receives the
	 * code button and remaining-time text to update.
	 */
	private MyCountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		waitDialog = new WaitDialog(mActivity);
		
		countDownTimer = new MyCountDownTimer(60000L, 1000L, getCode, remainingTv);
		
		getCode.setOnClickListener(clickListener);
		confirmTv.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getcode:
				getCode();
				break;
			case R.id.confirm:
				reset();
				break;
			default:
				break;
			}
		}
	};

	private void getCode(){
		final String mobileNo = mobileNoEt.getText().toString().trim();
		// The request is sent only when Validate.isMobileNo returns false. It carries the trimmed
		// number and the purpose string "fetchPwd".
		if(!Validate.isMobileNo(mobileNo)){
			UserBo.getCheckCode(mobileNo, "fetchPwd", new ResultCallBack() {
				
				@Override
				public void onResultSuccess(Result result) {
					if(result.isSuccess()){
						// The button is hidden and the countdown shown only after the server
						// accepts the request. A failed request leaves the button available.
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
	
	private void reset(){
		final String mobileNo = mobileNoEt.getText().toString().trim();
		final String checkCode = codeEt.getText().toString().trim();
		final String password = passwordEt.getText().toString().trim();
		final String newPassword = newPasswordEt.getText().toString().trim();
		// All three checks must return false before anything is sent. They are evaluated left to
		// right, so later checks are skipped once one returns true.
		if(!Validate.isMobileNo(mobileNo) && !Validate.isCheckCode(checkCode)
				&& !Validate.isSamePassword(password, newPassword)){
			waitDialog.show();
			// The value sent as the password comes from the confirm field, and isSamePassword
			// compares it with the first field before this point.
			UserBo.resetPassword(mobileNo, newPassword, checkCode, new ResultCallBack() {
				
				@Override
				public void onResultSuccess(Result result) {
					// The wait dialog is dismissed before the result is checked, so it closes on
					// both success and failure.
					waitDialog.dismiss();
					if(result.isSuccess()){
						PrintUtils.ToastMakeText("修改成功");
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
