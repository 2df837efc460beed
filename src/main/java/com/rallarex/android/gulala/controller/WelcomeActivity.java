package com.rallarex.android.gulala.controller;

import android.content.Intent;
import android.os.Bundle;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.http.Result;

/**
 * 启动页: 加载地区数据后进入首页
 */
public class WelcomeActivity extends BaseActivity {
	/** 推送通知的id, 每条消息加一 */
	public static int notifyid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		UserBo.initAreaInfo(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Application.put("AREA_LIST", result.getData());
				}
				startActivity(new Intent(mActivity, MainActivity.class));
				finish();
			}
		});
	}
}
