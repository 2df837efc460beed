// The start command's launcher, standing in for the Android host: starts the stand-in shop server,
// points the app's addresses at it (the proxy setting), starts WelcomeActivity in Robolectric, lets
// the app go on to MainActivity and its home tab, and prints what the home screen shows.
// Run with JUnitCore (see the README's start command); its name keeps it out of the test run.
package example.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = null;
		// Unlike Android, which launches whatever activity WelcomeActivity starts, Robolectric
		// only records the intent; this loop idles the main looper and polls for it up to 500
		// times, 10 ms apart, then builds MainActivity itself, with next still null if none came.
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
			Thread.sleep(10);
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.listview);
		for (int i = 0; i < 500 && list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// gathered first, printed at once: binding the rows logs on stderr
		StringBuilder screen = new StringBuilder("== " + main.getClass().getSimpleName() + ": the home tab\n");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder line = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), line);
			if (line.length() > 0) screen.append("  ").append(line.toString().trim()).append('\n');
		}
		System.out.print(screen);
		server.stop();
	}

	private static void texts(View view, StringBuilder line) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}
}
