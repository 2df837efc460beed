// Stand-in for the ShareSDK WechatClientNotExistException: an error a WeChat action can report (the stand-ins never do).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
