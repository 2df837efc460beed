package com.rallarex.android.gulala;

import android.app.Activity;
import android.widget.RadioGroup;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Address and money tests: the app's start (welcome, which stores the regions) to the user tab. */
abstract class UserTabHarness extends ShopHarness {

	/** Logs in, starts the app and opens the user tab, which loads user/query. */
	protected MainActivity userTab() {
		login();
		WelcomeActivity welcome = open(WelcomeActivity.class);
		waitFor(welcome::isFinishing);
		MainActivity main = next(welcome, MainActivity.class);
		((RadioGroup) main.findViewById(R.id.bottom_menu)).getChildAt(2).performClick();
		idle();
		return main;
	}

	/** Hands child's result to from, as the system does when child finishes. */
	protected static void handBack(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
