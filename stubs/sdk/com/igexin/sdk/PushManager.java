// Stand-in for the Getui PushManager: initialize hands the app's push receiver a client id
// (action 10002) by a broadcast "com.igexin.sdk.action.PUSH" to the app's own package.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();

	/** One client id for the life of the process (the install, here). */
	private static final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = new Intent("com.igexin.sdk.action.PUSH");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
