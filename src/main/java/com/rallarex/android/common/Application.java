package com.rallarex.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallarex.android.utils.JsonUtils;

/**
 * 全局数据: 键值(ACCESSTOKEN, CLIENTID, CURRENT_FRAGMENT, AREA_LIST)和登录用户, 存于SharedPreferences
 */
public class Application extends android.app.Application {
	private static Application application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static Context getContext() {
		return application;
	}

	private static SharedPreferences preferences() {
		return application.getSharedPreferences("gulala", Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		return preferences().getString(key, null);
	}

	public static void put(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	/** 当前登录用户, null表示未登录 */
	public static User getLoginUser() {
		return JsonUtils.getObj(get("USER"), User.class);
	}

	public static void setUser(User user) {
		put("USER", JsonUtils.toString(user));
	}

	public static void removeUser() {
		preferences().edit().remove("USER").commit();
	}
}
