// Stand-in for the ShareSDK SinaWeibo platform: its name and its share params.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
