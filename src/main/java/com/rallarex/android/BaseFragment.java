/*
 * Base for fragments hosted by a BaseActivity. onCreate caches the host and its FragmentManager,
 * onResume and onPause report page start and end to MobclickAgent, and setContentView inflates a
 * layout and runs view injection against it.
 */
package com.rallarex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;

public class BaseFragment extends Fragment {
	public Fragment mFragment;
	public LayoutInflater mInflater;
	public BaseActivity mActivity;
	public FragmentManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity) getActivity();
		manager = mActivity.manager;
		mFragment = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mFragment.getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mFragment.getClass().getName());
	}

	public View setContentView(LayoutInflater inflater, int layoutResID, ViewGroup container) {
		return setContentView(inflater, layoutResID, container, false);
	}

	public View setContentView(LayoutInflater inflater, int layoutResID, ViewGroup container, boolean attachToRoot) {
		mInflater = inflater;
		View viewRoot = inflater.inflate(layoutResID, container, attachToRoot);
		FinalActivity.initInjectedView(this, viewRoot);
		// Setting any listener, even null, makes the root clickable. Taps on its empty areas
		// therefore stop here instead of reaching fragments stacked beneath it by addFragment.
		viewRoot.setOnClickListener(null);
		return viewRoot;
	}

	/** 默认返回true，表示按键事件已处理，Activity不再处理 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@SuppressWarnings("unchecked")
	public <T> T getFragment(String tag) {
		// Returns null when no fragment has the tag. A wrong T fails with ClassCastException at
		// the caller's assignment.
		return (T) mActivity.manager.findFragmentByTag(tag);
	}
}
