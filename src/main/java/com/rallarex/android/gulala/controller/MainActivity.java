/*
 * Hosts the main screen, where a bottom radio group swaps one of three fragments into the main
 * content area and a badge over the cart tab shows the cart item count. On creation it initializes
 * the sharing and push libraries, registers a receiver for "SETBADGE" broadcasts, uploads the push
 * client ID and selects the home tab. The count is fetched from the server on each start and then
 * adjusted by broadcasts from elsewhere in the app. onNewIntent lets callers bring the activity
 * back on the cart or home tab, and the back key needs two presses to finish.
 */
package com.rallarex.android.gulala.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.fragment.BuyCarFragment;
import com.rallarex.android.gulala.controller.fragment.HomeFragment;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.view.BadgeView;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends BaseActivity{
	@ViewInject(id = R.id.bottom_menu)
	private RadioGroup optionRg;
	@ViewInject(id = R.id.car_badge)
	private TextView car_badge;
	private List<Map<String, String>> dataList;
	private BadgeView badge;
	private UserCenterFragment userCenterFragment;
	/**
	 * Static, so the pending-exit flag is shared by every instance of this activity; exit() sets
	 * it and mHandler clears it.
	 */
	private static boolean isExit = false;
	/**
	 * Window in milliseconds for the second back press: a second press more than 2000 ms after the
	 * first only shows the toast again.
	 */
	private long delayMillis = 2000;

	/**
	 * Any message resets the exit flag; exit() posts message 0 with delayMillis, so the flag stays
	 * true for that long.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		// 上传用户的客户端ID到服务器
		PushManager.getInstance().initialize(mActivity);
		// Registered here and unregistered in onDestroy, so the receiver spans the activity's
		// lifetime.
		registerBoradcastReceiver();
		uploadClinetId();
		// Created here so the badge exists before onStart queries the count and before broadcasts
		// adjust it.
		badge = new BadgeView(mActivity, car_badge);
		dataList = new ArrayList<Map<String, String>>();
		optionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tabs are matched by position: child 0 is home, child 1 is the cart, and any
				// other checked button loads the user center. Each change builds a new fragment
				// instance.
				if (checkedId == group.getChildAt(0).getId()) {
					replaceFragment(R.id.main_content, new HomeFragment(), HomeFragment.TAG, false);
				} else if (checkedId == group.getChildAt(1).getId()) {
					replaceFragment(R.id.main_content, new BuyCarFragment(), BuyCarFragment.TAG, false);
				} else {
					replaceFragment(R.id.main_content, new UserCenterFragment(), UserCenterFragment.TAG, false);
				}
			}
		});
		// Selects the home tab through the listener above rather than adding a fragment directly.
		toHome();
	}

	/**
	 * The cart count is refreshed every time the activity starts, and only when
	 * Application.getLoginUser() is non-null.
	 */
	@Override
	protected void onStart() {
		getCarCount();
		super.onStart();
	}

	/**
	 * 上传个推clientID到服务器
	 */
	private void uploadClinetId() {
		UserBo.uploadClientId(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					PrintUtils.log("上传个推id到服务器成功");
				} else {
					PrintUtils.log("上传个推id到服务器失败");
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String toCar = intent.getStringExtra("toCar");
			if (!TextUtils.isEmpty(toCar)) {
				// If the cart tab is already checked, setChecked would not fire the listener, so
				// the cart fragment is replaced directly to reload it.
				RadioButton carBtn = (RadioButton) optionRg.getChildAt(1);
				if (carBtn.isChecked()) {
					replaceFragment(R.id.main_content, new BuyCarFragment(), BuyCarFragment.TAG, false);
				} else {
					carBtn.setChecked(true);
				}
			} else {
				// An intent with no "toCar" extra, or an empty one, returns to the home tab.
				RadioButton homeBtn = (RadioButton) optionRg.getChildAt(0);
				homeBtn.setChecked(true);
			}
		}
	}

	/**
	 * 获取购物车的商品数量
	 */
	private void getCarCount() {
		car_badge.setEnabled(false);
		if (Application.getLoginUser() != null) {
			GoodsBo.queryBuyCarGoods(0, new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						// The badge shows the number of entries in the returned list, so three
						// cart rows give "3".
						dataList = JsonUtils.getListMapStr(result.getData());
						badge.setText(String.valueOf(dataList.size()));
						badge.setBadgeMargin(50, 5);
						badge.show();
					} else {
						// Only retCode "20003" hides the badge; any other failure leaves the last
						// shown count in place.
						if (result.getRetCode().equals("20003")) {
							badge.hide();
						}
					}
				}
			});

		}

	}

	public void toHome() {
		((RadioButton) optionRg.getChildAt(0)).setChecked(true);
	}

	public void setBadgeView(String text) {
		((RadioButton) optionRg.getChildAt(0)).setChecked(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request Constant.TO_LOGIN with RESULT_OK is forwarded to the user center fragment.
		userCenterFragment = (UserCenterFragment) manager.findFragmentByTag(UserCenterFragment.TAG);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.TO_LOGIN:
				userCenterFragment.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "size" extra adjusts the badge: "+1" adds one (empty becomes "1") and shows it,
			// "-1" subtracts one and hides at 0 ("4" becomes "3"), "0" hides it, and any other text
			// is shown as is.
			if (intent.getAction().equals("SETBADGE")) {
				String size = intent.getStringExtra("size");// 判断购物车数量添加还是减少
				if (size.equals("+1")) {
					if (TextUtils.isEmpty(badge.getText().toString())) {
						badge.setText("1");
					} else {
						int carSize = Integer.parseInt(badge.getText().toString()) + 1;
						badge.setText(String.valueOf(carSize));
					}
					badge.show();
				} else if (size.equals("-1")) {
					int carSize = Integer.parseInt(badge.getText().toString()) - 1;
					badge.setText(String.valueOf(carSize));
					if (carSize == 0) {
						badge.hide();
					}
				} else if (size.equals("0")) {
					badge.setText(size);
					badge.hide();
				} else {
					badge.setText(size);
					badge.show();
				}
			}
		}

	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SETBADGE");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key never reaches the default handling, so it cannot finish the activity
		// directly; exit() decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	public void exit() {
		// The first press arms the flag and shows a "press again to exit" toast. A second press
		// before the delayed message clears the flag finishes the activity.
		if (!isExit) {
			isExit = true;
			PrintUtils.ToastMakeText("再按一次退出程序");
			mHandler.sendEmptyMessageDelayed(0, delayMillis);
		} else {
			mActivity.finish();
		}
	}
}
