/*
 * Shared base for the app's screens. onCreate registers the activity with ActivityManager and
 * caches itself, a LayoutInflater and the support FragmentManager in public fields that
 * BaseFragment reads. The resume and pause pair reports page start and end to MobclickAgent
 * analytics. Key presses go first to the fragment whose tag is stored under CURRENT_FRAGMENT, two
 * thin helpers add or swap fragments, and any touch that reaches the activity hides the soft
 * keyboard.
 */
package com.rallarex.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.rallarex.android.common.ActivityManager;
import com.rallarex.android.common.Application;

import net.tsz.afinal.FinalActivity;

public class BaseActivity extends FragmentActivity {
	/**
	 * True between onStop and the next onStart, so callers can check whether the activity is
	 * currently stopped.
	 */
	public boolean isOnStop;
	public LayoutInflater mInflater;
	public BaseActivity mActivity;
	public FragmentManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getManager().addActivity(this);
		mActivity = this;
		mInflater = LayoutInflater.from(this);
		// BaseFragment.onCreate copies this field, so it must be set before any BaseFragment is
		// created in this activity.
		manager = getSupportFragmentManager();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mActivity.getClass().getName());
		MobclickAgent.onResume(mActivity);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivity.getClass().getName());
		MobclickAgent.onPause(mActivity);
	}

	protected void onStart() {
		super.onStart();
		isOnStop = false;
	}

	protected void onStop() {
		super.onStop();
		isOnStop = true;
	}

	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getManager().finish(this);
	}

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after super.setContentView so that the views it binds already exist in
		// the inflated layout.
		FinalActivity.initInjectedView(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		String Tag = Application.get("CURRENT_FRAGMENT");
		if (TextUtils.isEmpty(Tag)) {
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			// The cast requires the fragment under this tag to be a BaseFragment.
			// BaseFragment.onKeyDown returns true unless a subclass overrides it, so such a
			// fragment consumes every key, Back included, and the activity's own handling is
			// skipped.
			BaseFragment baseFragment = (BaseFragment) manager.findFragmentByTag(Tag);
			if (baseFragment != null) {
				if (baseFragment.onKeyDown(keyCode, event)) {
					onKeyDown = true;
				} else {
					onKeyDown = super.onKeyDown(keyCode, event);
				}
			} else {
				onKeyDown = super.onKeyDown(keyCode, event);
			}
		}

		return onKeyDown;
	}

	/**
	 * @category 未包含动画
	 * @param contentId
	 * @param fragment
	 */
	public FragmentTransaction addFragment(int contentId, BaseFragment fragment, String tag, boolean isAddBackStack) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(contentId, fragment, tag);
		if (isAddBackStack)
			transaction.addToBackStack(tag);
		// commit() only schedules the transaction, so findFragmentByTag may not see the new
		// fragment until the manager runs it.
		transaction.commit();
		return transaction;
	}

	/**
	 * @category 未包含动画
	 * @param contentId
	 * @param fragment
	 */
	public FragmentTransaction replaceFragment(int contentId, BaseFragment fragment, String tag, boolean isAddBackStack) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(contentId, fragment, tag);
		if (isAddBackStack)
			transaction.addToBackStack(tag);
		transaction.commit();
		return transaction;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View view = mActivity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Only touches that no view consumed reach this method, so tapping empty space
			// dismisses the keyboard.
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
