package com.rallarex.android.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的Activity栈
 */
public class ActivityManager {
	private static ActivityManager manager = new ActivityManager();
	private Stack<Activity> activities = new Stack<Activity>();

	public static ActivityManager getManager() {
		return manager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finish(Activity activity) {
		activities.remove(activity);
	}

	/** 栈顶的Activity, 没有时为null */
	public Activity getActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}
}
