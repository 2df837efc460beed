// Stand-in for the ShareSDK PlatformDb: holds the openid that a sign-in gave its platform.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;

	public String getUserId() {
		return userId;
	}
}
