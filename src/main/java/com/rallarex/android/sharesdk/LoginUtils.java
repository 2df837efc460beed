/*
 * Starts third-party sign-in for QQ or WeChat through ShareSDK. Both methods look up the platform,
 * attach the caller's listener and request the user's profile, so the outcome reaches the caller
 * only through that listener.
 */
package com.rallarex.android.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 使用ShareSDK授权登陆。
 */
public class LoginUtils {
	
	/**QQ登陆
	 * @param context
	 * @param paListener
	 */
	public static void 
			qqLogin(Context context, PlatformActionListener paListener){
		Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(paListener);
		// The listener is attached before showUser so the result of this request reaches it; null
		// names no specific user account.
		platform.showUser(null);
	}
	
	
	
	/**微信登陆
	 * @param context
	 * @param paListener
	 */
	public static void 
			wechatLogin(Context context, PlatformActionListener paListener){
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(paListener);
		platform.showUser(null);
	}
}
