/*
 * Tests of the push integration: storing and uploading the client id, and turning a push message
 * into a notification. push() sends the broadcast the push service would send, and idle() runs the
 * receiver. The test reads each notification back by WelcomeActivity.notifyid. Its content intent
 * must open the screen named by the message type, carrying the expected extra.
 */
package com.rallarex.android.gulala;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.WelcomeActivity;
import com.rallarex.android.gulala.controller.goods.ActivityAreaActivity;
import com.rallarex.android.gulala.controller.user.BonusActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ShopHarness {

	/** MainActivity's start has the push service hand out the client id; the next start uploads it. */
	@Test
	public void clientIdIsStoredSentAndRecorded() {
		open(MainActivity.class);
		waitFor(() -> clientId() != null);
		String id = clientId();
		open(MainActivity.class);
		// The id is uploaded only after it has been stored, so it appears in the server's devices
		// on the second start.
		waitFor(() -> server.data.optJSONArray("devices").toString().contains("\"clientId\":\"" + id + "\""));
	}

	@Test
	public void pushMessagesPostNotificationsThatOpenTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Type 0 opens the activity area with the message's bannerId. Types 1 and 2 open the bonus
		// screen at tab index 0 or 1.
		String[][] cases = { // type, the screen, its extra and value
				{ "0", ActivityAreaActivity.class.getName(), "bannerId", "2" },
				{ "1", BonusActivity.class.getName(), "index", "0" },
				{ "2", BonusActivity.class.getName(), "index", "1" } };
		for (String[] c : cases) {
			// Every message carries bannerId 2, so only the type decides which screen opens.
			push(app, "{\"message\":\"消息" + c[0] + "\",\"type\":\"" + c[0] + "\",\"bannerId\":\"2\"}");
			// After each push, notifyid names the notification just posted.
			Notification n = notifications.getNotification(WelcomeActivity.notifyid);
			assertEquals("拉拉淘消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("消息" + c[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(c[1], open.getComponent().getClassName());
			assertEquals(c[3], open.getStringExtra(c[2]));
		}
		assertEquals(3, notifications.size()); // each under a new id
	}

	/** What the push service sends the app's receiver for a message (action 10001, payload bytes). */
	private static void push(Context context, String json) {
		Intent intent = new Intent("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName());
		// The action and the payload bytes go in extras. The broadcast is limited to the app's own
		// package.
		context.sendBroadcast(intent.putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		idle();
	}

	private static String clientId() {
		// The value stays null until the push service has handed out a client id.
		return com.rallarex.android.common.Application.get("CLIENTID");
	}
}
