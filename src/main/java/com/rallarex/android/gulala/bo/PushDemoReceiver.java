/*
 * Receives push broadcasts and acts on the int extra "action". For 10001 it decodes the byte
 * payload as JSON into a map and posts a notification; tapping it opens an activity chosen by the
 * map's "type". For 10002 it stores the delivered client ID in Application under "CLIENTID", which
 * UserBo.uploadClientId later reads and posts. Each notification takes a fresh number from the
 * shared static counter WelcomeActivity.notifyid. The static isback helper tells whether the
 * foreground task belongs to another package.
 */
package com.rallarex.android.gulala.bo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.WelcomeActivity;
import com.rallarex.android.gulala.controller.goods.ActivityAreaActivity;
import com.rallarex.android.gulala.controller.user.BonusActivity;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * Returns true only when a running task exists and its top activity comes from a package other
	 * than this one. An empty task list or this app's own activity on top gives false.
	 */
	public static boolean isback(Context context) {
		// 1.首先得到ActivityManager 可以获取当前的状态
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 2.得到正在运行的任务栈
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// 3.判断是否到任务栈顶部
		if (!tasks.isEmpty()) {
			// getRunningTasks(1) was asked for at most one task, so index 0 is the front-most one.
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				// 该应用处于后台状态
				return true;
			}
		}

		return false;
	}
	/**
	 * Kept only as the last value received; the value that matters is the copy written to
	 * Application.
	 */
	private String clientid;
	/**
	 * Replaced with a fresh map on every broadcast, so nothing carries over from one push to the
	 * next.
	 */
	private Map<String, String> map;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		map = new HashMap<String, String>();
		Bundle bundle = intent.getExtras();
		// Only 10001 and 10002 are handled; any other action falls through to default and does
		// nothing.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			// A broadcast without a payload produces no notification and leaves the counter
			// unchanged.
			if (payload != null) {

				// Bumped before use, so the counter grows by one per payload. For example, 5
				// becomes 6, and 6 is then both the notification id and the PendingIntent request
				// code. Because each message gets a new id, it gets its own notification instead
				// of replacing the previous one.
				WelcomeActivity.notifyid++;
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				map = JsonUtils.getMapStr(data);
				PrintUtils.log("====map>>>"+map);
				String message=map.get("message");
				String type=map.get("type");
				 
				
				// The builder settings here are shared by all three type branches. If "type" is
				// anything other than "0", "1" or "2", the notification is built but never posted.
				NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setContentText(message);
				mBuilder.setContentTitle("拉拉淘消息");
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
				mBuilder.setAutoCancel(true);
				mBuilder.setWhen(System.currentTimeMillis());
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				
				if("0".equals(type))
				{
					String bannerId=map.get("bannerId");
					Intent i = new Intent(context, ActivityAreaActivity.class);
					// The banner id taken from the payload is passed on to the activity area
					// screen.
					i.putExtra("bannerId", bannerId);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request
					// code before making a new one, so the extras always match this message.
					PendingIntent pendingIntent=PendingIntent.getActivity(context, WelcomeActivity.notifyid, i, PendingIntent.FLAG_CANCEL_CURRENT);
			        mBuilder.setContentIntent(pendingIntent);
					manager.notify(WelcomeActivity.notifyid, mBuilder.build());
				}
				else if("1".equals(type))
				{
					Intent intt = new Intent(context, BonusActivity.class);
					// Types "1" and "2" open the same bonus screen and differ only in the "index"
					// extra: "0" here, "1" in the next branch.
					intt.putExtra("index", "0");
					intt.addCategory(Intent.CATEGORY_LAUNCHER);
					intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent pendingIntent=PendingIntent.getActivity(context, WelcomeActivity.notifyid, intt, PendingIntent.FLAG_CANCEL_CURRENT);
			        mBuilder.setContentIntent(pendingIntent);
					manager.notify(WelcomeActivity.notifyid, mBuilder.build());
				}
				else if("2".equals(type))
				{
					Intent intt = new Intent(context, BonusActivity.class);
					intt.putExtra("index", "1");
					intt.addCategory(Intent.CATEGORY_LAUNCHER);
					intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent pendingIntent=PendingIntent.getActivity(context, WelcomeActivity.notifyid, intt, PendingIntent.FLAG_CANCEL_CURRENT);
			        mBuilder.setContentIntent(pendingIntent);
					manager.notify(WelcomeActivity.notifyid, mBuilder.build());
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			clientid = bundle.getString("clientid");
			// Stored globally so that a later upload call can send it to the server.
			Application.put("CLIENTID", clientid);
			break;
		default:
			break;
		}
	}
}
