// Stand-in for the ShareSDK WechatTimelineNotSupportedException: an error a WeChat action can report (the stand-ins never do).
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
}
