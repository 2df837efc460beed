package com.rallarex.android.gulala;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Address and money tests: from the app's start (welcome stores the regions) to the user tab. */
abstract class UserTabHarness extends ShopHarness {

	protected MainActivity userTab() {
		return userTab("13800000000");
	}

	/** Logs in, starts the app and opens the user tab, which loads user/query. */
	protected MainActivity userTab(String mobileNo) {
		login(mobileNo, "123456");
		WelcomeActivity welcome = open(WelcomeActivity.class);
		waitFor(welcome::isFinishing);
		MainActivity main = next(welcome, MainActivity.class);
		tab(main, 2);
		return main;
	}

	/** Hands child's result to from, as the system does when child finishes. */
	protected static void handBack(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The screen's own adapter, under header, footer and swipe-menu wrappers. */
	protected static ListAdapter rows(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int count(Activity a) {
		return rows(a).getCount();
	}

	protected static View row(Activity a, int i) {
		return rows(a).getView(i, null, list(a));
	}

	protected static void tapRow(Activity a, int i) {
		idle();
		list(a).performItemClick(list(a).getChildAt(i), i, i);
	}

	/** Taps menu item 0 of swipe row i (SwipeMenuListView). */
	protected static void tapMenu(Activity a, int i) {
		idle();
		((ViewGroup) list(a).getChildAt(i)).getChildAt(1).performClick();
	}

	/** The texts of a row's views, space-joined. */
	protected static String texts(View v, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) out.append(out.length() > 0 ? " " : "").append(text(v, id));
		return out.toString();
	}

	protected <T extends Activity> T entry(Activity from, int id, Class<T> cls) {
		click(from, id);
		return next(from, cls);
	}
}
