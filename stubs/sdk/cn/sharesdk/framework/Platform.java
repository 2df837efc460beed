// Stand-in for the ShareSDK Platform: showUser signs in and share shares, each answering the
// listener's onComplete on the main thread; after a sign-in getDb().getUserId() holds the openid.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	/** Openid handed to the next sign-in only (a test's hook); null means "openid-<platform name>". */
	private static volatile String nextUserId;

	/** Test hook: "name: title / text" of the last share. */
	public static volatile String lastShared;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	/** Test hook: the next sign-in (any platform) hands this openid instead of the default. */
	public static void setNextUserId(String userId) {
		nextUserId = userId;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		String userId = nextUserId;
		nextUserId = null;
		complete(ACTION_USER_INFOR, userId != null ? userId : "openid-" + name);
	}

	public void share(ShareParams params) {
		lastShared = name + ": " + params.title + " / " + params.text;
		complete(ACTION_SHARE, null);
	}

	private void complete(final int action, final String userId) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (userId != null) {
					db.userId = userId;
				}
				if (l != null) {
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {
		private String title, text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}
}
