/*
 * Settings screen where one click listener routes taps to clearing the cache, feedback, the
 * related screen or logout. Clearing the cache and logging out share one PromptDialog. Each passes
 * a tag string with its title, and dialogListener compares the clicked view's tag against those
 * same strings to pick the action. initData shows the logout view only when a user is logged in
 * and fills in the current cache size.
 */
package com.rallarex.android.gulala.controller.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.common.User;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.util.DataClearManager;
import com.rallarex.android.gulala.view.dialog.PromptDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends BaseActivity {

	@ViewInject(id = R.id.logout)
	private View logoutTv;

	@ViewInject(id = R.id.related)
	private View relatedLayout;

	@ViewInject(id = R.id.cache)
	private TextView cacheTv;

	@ViewInject(id = R.id.clear)
	private View clearCacheLayout;

	@ViewInject(id = R.id.feedback)
	private View feedback;

	private PromptDialog promptDialog;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear: {
				clearCache();
				break;
			}
			case R.id.feedback: {
				startActivity(new Intent(mActivity, FeedbackActivity.class));
				break;
			}
			case R.id.related: {
				startActivity(new Intent(mActivity, RelatedActivity.class));
				break;
			}
			case R.id.logout: {
				logout();
				break;
			}
			default:
				break;
			}
		}
	};

	private OnClickListener dialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			// Logout sends the "SETBADGE" broadcast with size "0", removes the stored user, blanks
			// the saved access token and finishes this screen.
			if ("LOTOUT".equals(object)) {
				Intent intent = new Intent("SETBADGE"); // 定义Intent
				intent.putExtra("size", "0");
				mActivity.sendBroadcast(intent);
				Application.removeUser();
				Application.put("ACCESSTOKEN", "");
				finish();
			} else if ("CLEAR_CACHE".equals(object)) {
				DataClearManager.clearAllCache(mActivity);
				// The label is set straight to "0K" instead of being measured again through
				// DataClearManager.
				cacheTv.setText("0K");
			}
			// This runs for every tag, so confirming always closes the dialog, even when the tag
			// matches neither action.
			promptDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		promptDialog = new PromptDialog(mActivity);
		promptDialog.setConfirmOnClick(dialogListener);
		initData();
		logoutTv.setOnClickListener(clickListener);
		relatedLayout.setOnClickListener(clickListener);
		clearCacheLayout.setOnClickListener(clickListener);
		feedback.setOnClickListener(clickListener);
	}

	private void initData() {
		User user = Application.getLoginUser();
		if (user != null) {
			logoutTv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the view's space in the layout, unlike GONE.
			logoutTv.setVisibility(View.INVISIBLE);
		}
		try {
			cacheTv.setText(DataClearManager.getTotalCacheSize(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void logout() {
		promptDialog.setTitle("确定要退出吗？", "LOTOUT");
		promptDialog.show();
	}

	private void clearCache() {
		promptDialog.setTitle("确定要清除缓存吗？", "CLEAR_CACHE");
		promptDialog.show();
	}
}
