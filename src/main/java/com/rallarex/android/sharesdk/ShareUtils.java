/*
 * Shares content to QQ, WeChat friends, WeChat Moments or Sina Weibo through ShareSDK. Each method
 * fills that platform's own ShareParams, looks the platform up by name, attaches the caller's
 * listener and calls share, so results arrive only through the listener. The platforms differ in
 * how a link travels. QQ puts it on the title, the two WeChat targets send a webpage share with
 * its own URL, and Weibo takes no link.
 */
package com.rallarex.android.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareUtils {
	
	/**分享QQ好友
	 * @param title
	 * @param text
	 * @param imgUrl
	 * @param url
	 * @param listener
	 */
	public static void 
			qq(String title, String text, String imgUrl, String url, PlatformActionListener listener){
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(text);
		sp.setImageUrl(imgUrl);
		
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		platform.setPlatformActionListener(listener); // 设置分享事件回调
		platform.share(sp);
	}
	
	
	
	/**分享微信好友
	 * @param title
	 * @param text
	 * @param imgUrl
	 * @param url
	 * @param listener
	 */
	public static void 
			wechat(String title, String text, String imgUrl, String url, PlatformActionListener listener){
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// Sent as a webpage share, so url is the page being shared, and title, text and image
		// describe it.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imgUrl);
		sp.setUrl(url);
		
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.setPlatformActionListener(listener); // 设置分享事件回调
		platform.share(sp);
	}
	
	
	
	/**朋友圈
	 * @param title
	 * @param text
	 * @param imgUrl
	 * @param url
	 * @param listener
	 */
	public static void
	wechatmoments(String title, String text, String imgUrl, String url, PlatformActionListener listener) {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		// Same webpage share as wechat, but sent to the Moments platform rather than to a single
		// friend.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imgUrl);
		sp.setUrl(url);
		
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		platform.setPlatformActionListener(listener); // 设置分享事件回调
		platform.share(sp);
	}
	
	
	
	/**
	 * Posts only text and an image: there is no title or link parameter, so any link has to be
	 * part of text.
	 */
	public static void
	sinaWeibo(String text, String imgUrl, PlatformActionListener listener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imgUrl);
		
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.setPlatformActionListener(listener); // 设置分享事件回调
		platform.share(sp);
	}
}
