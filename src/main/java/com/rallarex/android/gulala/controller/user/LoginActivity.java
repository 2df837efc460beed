/*
 * Runs the sign-in screen, which offers a phone-and-password form plus QQ and WeChat sign-in
 * through LoginUtils. Each path ends in a UserBo request whose ResultCallBack decides the outcome.
 * On a successful reply the parsed User goes to Application.setUser and its access token is stored
 * under "ACCESSTOKEN", RESULT_OK is set and the screen finishes. A social reply whose code matches
 * the platform's Constant value sends the openid and login type to BlidingActivity instead. The
 * shared waitDialog is shown when a request starts, and isCouldClick blocks repeat password
 * submissions while one is pending.
 */
package com.rallarex.android.gulala.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.common.User;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.sharesdk.LoginUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity {

	/**
	 * No-arg Handler bound to the main looper, since activities are constructed on the main
	 * thread; the WeChat error path posts its dialog and toast work through it.
	 */
	private Handler handler = new Handler();
	/**
	 * True while a password login is in flight. login() sets it, and it is cleared on a failed
	 * validation or an unsuccessful reply. It stays set on success because the activity finishes.
	 */
	private boolean isCouldClick = false;
	@ViewInject(id = R.id.forget_password)
	private View forgetPasswordTv;
	@ViewInject(id = R.id.register)
	private View registerTv;
	@ViewInject(id = R.id.mobileNo)
	private EditText mobileNoEt;
	@ViewInject(id = R.id.password)
	private EditText passwordEt;
	@ViewInject(id = R.id.login)
	private View loginTv;
	@ViewInject(id = R.id.qq)
	private View qqIv;
	@ViewInject(id = R.id.wechat)
	private View wechatIv;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_password:
				toNextClass(ForgetPasswordActivity.class);
				break;
			case R.id.register:
				toNextClass(RegisterActivity.class);
				// Unlike the forgot-password case, the login screen is closed here, so it is not
				// left on the back stack under registration.
				finish();
				break;
			case R.id.login:
				// Ignores taps while an earlier login() call is still waiting for its reply.
				if (!isCouldClick) {
					login();
				}
				break;
			case R.id.qq:
				LoginUtils.qqLogin(mActivity, qqListener);
				// The dialog stays up until the matching listener reports completion, error or
				// cancel.
				waitDialog.show();
				break;
			case R.id.wechat:
				LoginUtils.wechatLogin(mActivity, wechatListener);
				waitDialog.show();
				break;

			default:
				break;
			}

		}
	};
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		waitDialog = new WaitDialog(mActivity);
		// 初始化点击事件
		registerTv.setOnClickListener(clickListener);
		forgetPasswordTv.setOnClickListener(clickListener);
		loginTv.setOnClickListener(clickListener);
		qqIv.setOnClickListener(clickListener);
		wechatIv.setOnClickListener(clickListener);
	}

	/**
	 * Error and cancel only dismiss the dialog and show no message.
	 */
	private PlatformActionListener qqListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			LoginActivity.this.waitDialog.dismiss();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// The openid is the user id ShareSDK stored for the platform after authorisation. It
			// is final so the nested callback can pass it to the binding screen.
			final String openid = platform.getDb().getUserId();
			UserBo.qqLogin(openid, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						User user = JsonUtils.getObj(result.getData(),
								User.class);
						Application.put("ACCESSTOKEN", user.getAccessToken());
						Application.setUser(user);
						setResult(RESULT_OK);
						
					} else if (Constant.BING_QQ.equals(result.getRetCode())) {
						// Reached when the server's return code equals Constant.BING_QQ.
						// BlidingActivity starts with request code 100 and receives the openid
						// plus loginType "qq".
						Intent intent = new Intent(mActivity,
								BlidingActivity.class);
						intent.putExtra("openid", openid);
						intent.putExtra("loginType", "qq");
						startActivityForResult(intent, 100);

					} else {
						PrintUtils.ToastMakeText(result);
					}
					// finish() runs after all three branches, so this screen closes whether the
					// login succeeded, needed binding or failed with a toast.
					finish();
					waitDialog.dismiss();
				}
			});

		}

		@Override
		public void onCancel(Platform platform, int action) {
			LoginActivity.this.waitDialog.dismiss();
		}
	};

	private PlatformActionListener wechatListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, final Throwable throwable) {
			// Dialog and toast work is posted through handler rather than run directly in this
			// callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					waitDialog.dismiss();
					// Both WeChat exception types produce the same message; any other Throwable
					// only dismisses the dialog.
					if (throwable instanceof WechatClientNotExistException) {
						PrintUtils.ToastMakeText("目前您的微信版本过低或未安装微信，需要安装最新版微信才能使用");
					} else if (throwable instanceof WechatTimelineNotSupportedException) {
						PrintUtils.ToastMakeText("目前您的微信版本过低或未安装微信，需要安装最新版微信才能使用");
					}
				}
			});

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			final String openid = platform.getDb().getUserId();
			UserBo.weChatLogin(openid, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						User user = JsonUtils.getObj(result.getData(),
								User.class);
						Application.put("ACCESSTOKEN", user.getAccessToken());
						Application.setUser(user);
						setResult(RESULT_OK);

					} else if (Constant.BING_WECHAT.equals(result.getRetCode())) {
						// Mirrors the QQ flow, but it is keyed on Constant.BING_WECHAT and passes
						// loginType "wechat".
						Intent intent = new Intent(mActivity,
								BlidingActivity.class);
						intent.putExtra("openid", openid);
						intent.putExtra("loginType", "wechat");
						startActivityForResult(intent, 100);

					} else {
						PrintUtils.ToastMakeText(result);
					}
					finish();
					waitDialog.dismiss();

				}
			});

		}

		@Override
		public void onCancel(Platform platform, int action) {
			LoginActivity.this.waitDialog.dismiss();
		}
	};

	/**
	 * Opens nextClass on top of this screen without finishing it; each caller decides whether to
	 * finish.
	 */
	private void toNextClass(Class nextClass) {
		Intent intent = new Intent(mActivity, nextClass);
		startActivity(intent);
	}

	/**
	 * 登陆
	 */
	private void login() {
		// The flag and dialog are set before validation, so both branches below must undo them.
		isCouldClick = true;
		waitDialog.show();
		String mobileNo = mobileNoEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		// Proceeds only when both Validate calls return false; otherwise the else branch dismisses
		// the dialog and re-enables the button.
		if (!Validate.isDataEmpty(mobileNo, "电话号码是空的，请重新输入")
				&& !Validate.isLoginPwd(password)) {// 判断输入的数据
			UserBo.login(mobileNo, password, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					// Dismissed before the reply is inspected, so the dialog closes on success and
					// failure alike.
					waitDialog.dismiss();
					if (result.isSuccess()) {
						User user = JsonUtils.getObj(result.getData(),
								User.class);
						Application.setUser(user);
						Application.put("ACCESSTOKEN", user.getAccessToken());
						PrintUtils.ToastMakeText("登录成功");
						setResult(RESULT_OK);
						finish();
					} else {
						PrintUtils.ToastMakeText(result);
						isCouldClick = false;
					}
				}
			});
		} else {
			waitDialog.dismiss();
			isCouldClick = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and closes this screen instead of returning to whatever launched
		// it. It returns false, and super is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
