package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.view.dialog.WaitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.shop.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh stand-in shop server for each test: the proxy setting points the
 * app's fixed addresses at it; activities open as the app opens them and are destroyed after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopHarness {
	protected ShopServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startServer() {
		server = ShopServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		idle();
		server.stop();
	}

	/** Opens an activity with its intent, as the system would for startActivity. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls));
		opened.add(controller);
		return controller.setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	/** Opens the activity that from started last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
		return open(cls, intent);
	}

	/** The user comes back to a screen that stayed under a finished one. */
	protected static void comeBack(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's requests answer off the main thread). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Scrolls a list to its end, as LoadMoreListener sees it, and lets its two-second delay pass. */
	protected static void scrollToEnd(AbsListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		listener.onScroll(list, 0, n, n);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The wait dialog that a request put up stays until the answer comes. */
	protected static void waitsForTheAnswer() {
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue("no wait dialog while the request runs", wait instanceof WaitDialog && wait.isShowing());
		waitFor(() -> !wait.isShowing());
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps a tab of MainActivity's bottom menu (0 home, 1 cart, 2 user). */
	protected static void tab(Activity main, int i) {
		((RadioGroup) main.findViewById(R.id.bottom_menu)).getChildAt(i).performClick();
		idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** Logs in with the seeded account through LoginActivity. */
	protected void login() {
		login("13800000000", "123456");
	}

	protected void login(String mobileNo, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.mobileNo, mobileNo);
		type(login, R.id.password, password);
		click(login, R.id.login);
		waitFor(login::isFinishing);
	}
}
