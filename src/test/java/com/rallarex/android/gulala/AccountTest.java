/*
 * Drives the app's account screens under Robolectric against the harness's test server: register,
 * login, password reset, social login, identity verification, notices, sharing, settings and the
 * user tab's entries. Most tests start on MainActivity's tab 2 and walk forward with go(), which
 * taps a view and takes the activity that started. They read what the server holds through
 * server.account and server.data, and some change that data before a screen loads. Results that
 * Robolectric does not deliver by itself are handed back with receiveResult, using the intent go()
 * recorded in asked.
 */
package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.bo.URL;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.address.AddressManagerActivity;
import com.rallarex.android.gulala.controller.balance.BalanceActivity;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.gulala.controller.goods.FavoriteActivity;
import com.rallarex.android.gulala.controller.lalacoin.LaLaCoinActivity;
import com.rallarex.android.gulala.controller.order.OrderActivity;
import com.rallarex.android.gulala.controller.setting.FeedbackActivity;
import com.rallarex.android.gulala.controller.setting.NoticeActivity;
import com.rallarex.android.gulala.controller.setting.NoticeDetailActivity;
import com.rallarex.android.gulala.controller.setting.RelatedActivity;
import com.rallarex.android.gulala.controller.setting.SettingActivity;
import com.rallarex.android.gulala.controller.user.BlidingActivity;
import com.rallarex.android.gulala.controller.user.BonusActivity;
import com.rallarex.android.gulala.controller.user.ForgetPasswordActivity;
import com.rallarex.android.gulala.controller.user.IdentifyActivity;
import com.rallarex.android.gulala.controller.user.InviteCodeActivity;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.controller.user.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.framework.Platform;
import example.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ShopHarness {
	/** The intent that the last go() opened, for receiveResult. */
	private Intent asked;

	private MainActivity userTab() {
		// Tab index 2 is the user tab in all of these tests.
		MainActivity main = open(MainActivity.class);
		tab(main, 2);
		return main;
	}

	/** Taps view id on from and opens the activity that starts. */
	private <T extends Activity> T go(Activity from, int id, Class<T> cls) {
		click(from, id);
		// Peeking leaves the intent in Robolectric's started-activity queue, so the following
		// next(from, cls) still finds it.
		asked = shadowOf(from).peekNextStartedActivity();
		return next(from, cls);
	}

	private static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling afterwards lets work posted by the click run before the caller asserts.
		idle();
	}

	/** Fills a code form (register, reset, bind) with a code the server sent. */
	private void getCode(Activity a, String mobileNo, String type) {
		type(a, R.id.mobileNo, mobileNo);
		click(a, R.id.getcode);
		// The countdown text shows that the send request was answered, so asking the server for
		// the code after this wait finds it stored.
		waitFor(() -> text(a, R.id.remaining).matches("\\d+秒后可以再次发送"));
		// type must match the kind the app requested: signup for registering, fetchPwd for a
		// reset, bind for a social login.
		type(a, R.id.code, server.checkCode(mobileNo, type));
	}

	@Test
	public void register() {
		MainActivity main = userTab();
		RegisterActivity reg = go(go(main, R.id.login, LoginActivity.class), R.id.register, RegisterActivity.class);
		type(reg, R.id.mobileNo, "1390000");
		click(reg, R.id.getcode);
		// A seven-digit number is refused on the device, so the toast is there at once, with no
		// wait.
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		getCode(reg, "13900000001", "signup");
		String code = reg.<TextView>findViewById(R.id.code).getText().toString();
		// Picks a code that surely differs from the real one: 654321 if the real code is 123456,
		// otherwise 123456.
		type(reg, R.id.code, code.equals("123456") ? "654321" : "123456");
		type(reg, R.id.password, "abc12345");
		type(reg, R.id.confirm_password, "abc12345");
		type(reg, R.id.invitecode, "LALA8888");
		click(reg, R.id.confirm);
		waitForToast("验证码错误");
		type(reg, R.id.code, code);
		click(reg, R.id.confirm);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals("13900000001", Application.getLoginUser().getMobileNo());
		// The invite code makes the server record an inviter on the new account.
		assertEquals("1", server.account("13900000001").optString("invitedBy"));

		RegisterActivity uninvited = go(go(main, R.id.login, LoginActivity.class), R.id.register, RegisterActivity.class);
		getCode(uninvited, "13900000002", "signup");
		type(uninvited, R.id.password, "abc12345");
		type(uninvited, R.id.confirm_password, "abc12345");
		click(uninvited, R.id.confirm);
		waitFor(uninvited::isFinishing);
		assertEquals("13900000002", Application.getLoginUser().getMobileNo());
		// With the invite field left empty, invitedBy is a JSON null on the server.
		assertTrue(server.account("13900000002").isNull("invitedBy"));
	}

	@Test
	public void loginFromUserTab() {
		MainActivity main = userTab();
		LoginActivity login = go(main, R.id.login, LoginActivity.class);
		type(login, R.id.mobileNo, "13800000000");
		click(login, R.id.login);
		// A missing password is refused on the device before any request is sent.
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		waitForToast("手机号或密码错误");
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		// Robolectric does not pass the finished login's result to main, so it is delivered here
		// with the intent go() recorded; the wait below shows the tab reloads the account after
		// it.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
		waitFor(() -> text(main, R.id.balance_textview).length() > 0);
		assertEquals("13800000000", text(main, R.id.mobileNo));
		// Balance, frozen balance and coin count, read from the seeded account.
		assertEquals("￥500.00 ￥20.00 300个", text(main, R.id.balance_textview) + " "
				+ text(main, R.id.balance_freezed) + " " + text(main, R.id.coin_textview));
		// Order counts in tab order: unpaid, awaiting delivery, awaiting pickup and complete.
		assertEquals("1 1 1 2", text(main, R.id.unpayment_textview) + " " + text(main, R.id.delivery_textview)
				+ " " + text(main, R.id.pickup_textview) + " " + text(main, R.id.complete_textview));
		assertEquals("保税商品需实名认证", text(main, R.id.notice));

		// back on the tab with no newer notice (40011): the one shown before is shown again
		for (int i = 0; i < server.data.optJSONArray("notices").length(); i++)
			ShopServer.put(server.data.optJSONArray("notices").optJSONObject(i), "isNew", "0");
		((TextView) main.findViewById(R.id.notice)).setText("");
		// Blanking the view first means the wait below proves the text was set again, not left
		// over.
		comeBack(main);
		waitFor(() -> "保税商品需实名认证".equals(text(main, R.id.notice)));
	}

	@Test
	public void forgotPassword() {
		ForgetPasswordActivity reset = go(go(userTab(), R.id.login, LoginActivity.class), R.id.forget_password,
				ForgetPasswordActivity.class);
		getCode(reset, "13800000000", "fetchPwd");
		type(reset, R.id.password, "newpass88");
		type(reset, R.id.confirm_password, "newpass88");
		click(reset, R.id.confirm);
		waitForToast("修改成功");
		assertTrue(reset.isFinishing());
		// Logging in with the new password proves the server stored it.
		login("13800000000", "newpass88");
		assertEquals("13800000000", Application.getLoginUser().getMobileNo());
	}

	@Test
	public void qqAndWechatLogin() {
		MainActivity main = userTab();
		for (int id : new int[] { R.id.qq, R.id.wechat }) {
			// Each button gets its own open id, built from its view id, so the two platforms never
			// share a binding.
			Platform.setNextUserId("openid-" + id);
			LoginActivity login = go(main, R.id.login, LoginActivity.class);
			click(login, id);
			waitFor(login::isFinishing);
			// An open id the server does not know finishes the login and opens the bind screen.
			BlidingActivity bind = next(login, BlidingActivity.class);
			getCode(bind, "13800000000", "bind");
			click(bind, R.id.bliding);
			waitFor(bind::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
			// Kept to show that the second social login below gets a new token.
			String token = Application.get("ACCESSTOKEN");

			Platform.setNextUserId("openid-" + id);
			login = go(main, R.id.login, LoginActivity.class);
			click(login, id);
			waitFor(login::isFinishing);
			// Once the open id is bound, the login finishes with no further screen.
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(token.equals(Application.get("ACCESSTOKEN")));
			assertEquals("13800000000", Application.getLoginUser().getMobileNo());
		}
	}

	@Test
	public void loginElsewhereLogsOut() {
		login();
		// A second login of the same account on the server replaces the app's session, as another
		// device would.
		server.login(server.account("13800000000"));
		MainActivity main = userTab();
		waitForToast("您的账号在另外的设备登录，建议您重新登录");
		next(main, LoginActivity.class);
		// The notice also logs the app out.
		assertNull(Application.getLoginUser());

		// replaced while the user tab is open: showing it again asks user/query once, so one notice
		login();
		MainActivity again = userTab();
		waitFor(() -> again.findViewById(R.id.balance_textview).getVisibility() == View.VISIBLE);
		server.login(server.account("13800000000"));
		// Switching tabs away and back shows the user tab again.
		tab(again, 0);
		tab(again, 2);
		waitForToast("您的账号在另外的设备登录，建议您重新登录");
		login(); // signed in again; its answer comes after every earlier one
		// Idling drains every pending answer, so an extra notice would show in the count.
		idle();
		assertEquals(5, ShadowToast.shownToastCount()); // three logins, two notices
	}

	@Test
	public void userTabEntries() {
		int[] ids = { R.id.address, R.id.drawal, R.id.invitecode, R.id.identify, R.id.coin_layout, R.id.favorite,
				R.id.bonus, R.id.unpayment, R.id.delivery, R.id.pickup, R.id.complete, R.id.all_order };
		Class<?>[] screens = { AddressManagerActivity.class, BalanceActivity.class, InviteCodeActivity.class,
				IdentifyActivity.class, LaLaCoinActivity.class, FavoriteActivity.class, BonusActivity.class,
				OrderActivity.class, OrderActivity.class, OrderActivity.class, OrderActivity.class, OrderActivity.class };
		// CLASSIFICATION values for the five order entries, which start at index 7: unpayment gets
		// 1 and all_order gets 0.
		String[] orderClass = { "1", "2", "3", "4", "0" };
		MainActivity main = userTab();
		for (int id : ids) {
			click(main, id);
			// Logged out, every entry leads to the login screen; getNextStartedActivity consumes
			// the intent, so each check sees only its own click.
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		login();
		main = userTab();
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (i >= 7) {
				assertEquals(orderClass[i - 7], intent.getStringExtra("CLASSIFICATION"));
			}
		}
		// The invite code screen shows the seeded account's own code.
		assertEquals("LALA8888", text(go(main, R.id.invitecode, InviteCodeActivity.class), R.id.my_invitecode));
	}

	/** The system's media scanner: the camera's file:// output is scanned before the camera starts. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Nothing else is needed: queries answer null and changes do nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Plays the camera or picker: writes a small PNG where the app asked for it and answers RESULT_OK; answers the crop's intent. */
	private Intent pickPicture(IdentifyActivity identify, int slot, int button) throws Exception {
		click(identify, slot);
		tapInDialog(button);
		Intent pick = shadowOf(identify).getNextStartedActivity();
		// The app must put a Uri in EXTRA_OUTPUT of the pick intent; the picture is written to
		// that path.
		File file = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent folder may not exist yet in Robolectric's file system.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(identify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(identify).getNextStartedActivity();
		// Only some paths start a crop, so it is answered only when one is queued.
		if (crop != null) {
			shadowOf(identify).receiveResult(crop, Activity.RESULT_OK, null);
		}
		// The slot's tag holds the picture's path once the result is handled.
		assertEquals(file.getPath(), identify.findViewById(slot).getTag());
		return crop != null ? crop : pick;
	}

	/** The crop frame has the shape of the picture it makes. */
	private static void assertSameShape(Intent crop) {
		// Compares aspectX/aspectY with outputX/outputY by cross-multiplying, to avoid integer
		// division: 3:2 with 300×200 gives 3 × 200 = 2 × 300 = 600.
		assertEquals(crop.getIntExtra("aspectX", 0) * crop.getIntExtra("outputY", 0), crop.getIntExtra("aspectY", 0) * crop.getIntExtra("outputX", 0));
	}

	@Test
	public void identity() throws Exception {
		// Without this provider the app's media store call has nothing to answer it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		login();
		MainActivity main = userTab();
		IdentifyActivity identify = go(main, R.id.identify, IdentifyActivity.class);
		assertSameShape(pickPicture(identify, R.id.positive, R.id.carema));
		Intent gallery = pickPicture(identify, R.id.onback, R.id.picture);
		assertSameShape(gallery);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData()); // the user's photos
		type(identify, R.id.name, "张三");
		type(identify, R.id.card, "11010119900101");
		click(identify, R.id.confirm);
		// Fourteen digits are refused on the device before any request; the eighteen-character
		// number below is accepted.
		assertEquals("身份证号码长度不对，请检查", ShadowToast.getTextOfLatestToast());
		type(identify, R.id.card, "11010119900101123X");
		click(identify, R.id.confirm);
		waitForToast("认证成功");
		assertTrue(identify.isFinishing());

		IdentifyActivity again = go(main, R.id.identify, IdentifyActivity.class);
		// Reopening loads the saved identity, so the wait ends when the name arrives.
		waitFor(() -> text(again, R.id.name).length() > 0);
		assertEquals("11010119900101123X", text(again, R.id.card));
		click(again, R.id.confirm);
		// Confirming without a new front photo is refused, even with the saved data shown.
		assertEquals("重新认证需要重新上传正面照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerRefusals() {
		RegisterActivity reg = go(go(userTab(), R.id.login, LoginActivity.class), R.id.register, RegisterActivity.class);
		type(reg, R.id.mobileNo, "13800000000");
		click(reg, R.id.getcode);
		// An already registered number is refused by the server when the code is requested.
		waitForToast("该手机号已注册");
		getCode(reg, "13900000003", "signup");
		type(reg, R.id.password, "abc123");
		type(reg, R.id.confirm_password, "abc123");
		click(reg, R.id.confirm);
		// A six-character password breaks the 8–15 rule on the device, so the toast is there at
		// once.
		assertEquals("密码支持8-15位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password, "abc12345");
		type(reg, R.id.confirm_password, "abc12345");
		type(reg, R.id.invitecode, "NOSUCH");
		click(reg, R.id.confirm);
		waitForToast("邀请码不存在");
		// After the refusals, the server has made no account for the number.
		assertNull(server.account("13900000003"));
	}

	@Test
	public void resetAndIdentityRules() {
		MainActivity main = userTab();
		ForgetPasswordActivity reset = go(go(main, R.id.login, LoginActivity.class), R.id.forget_password,
				ForgetPasswordActivity.class);
		type(reset, R.id.mobileNo, "13900000009");
		click(reset, R.id.getcode);
		// For a reset, the server refuses a number that has no account.
		waitForToast("该手机号未注册");

		login();
		IdentifyActivity identify = go(userTab(), R.id.identify, IdentifyActivity.class);
		type(identify, R.id.name, "张三");
		type(identify, R.id.card, "110101199012011234");
		click(identify, R.id.confirm);
		// Name and card are valid here, so the refusal is only for the missing photos.
		assertEquals("照片是空的，请上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesPageAndOpen() {
		for (int i = 0; i < 9; i++) {
			// Nine added notices, each with its own id, time and page.
			JSONObject n = ShopServer.put(ShopServer.put(new JSONObject(), "id", "60" + i), "createTime", "14500000000" + i);
			server.data.optJSONArray("notices").put(ShopServer.put(n, "url", "http://m.shop.example/notice/60" + i + ".html"));
		}
		NoticeActivity notices = go(userTab(), R.id.more, NoticeActivity.class);
		ListView list = notices.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 11);	// ten rows and the footer
		scrollToEnd(list);
		// The footer stays; twelve rows in all, so three notices were there before the nine added.
		waitFor(() -> list.getAdapter().getCount() == 13);
		View first = list.getAdapter().getView(0, null, list);
		// The first row is a notice that was there before, not one of the added ones.
		assertEquals("保税商品需实名认证", ((TextView) first.findViewById(R.id.title)).getText().toString());
		list.performItemClick(first, 0, 0);
		NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
		assertEquals("http://m.shop.example/notice/503.html",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void shareFromUserTab() {
		MainActivity main = userTab();
		String[] expected = { "Wechat: 示例商城 / 示例商城", "WechatMoments: 示例商城 / 示例商城",
				"SinaWeibo: null / #示例商城#示例商城http://m.shop.example/", "QQ: 示例商城 / 示例商城" };
		int[] targets = { R.id.wechat, R.id.wechat_moments, R.id.sina_weibo, R.id.qq };
		for (int i = 0; i < targets.length; i++) {
			click(main, R.id.share);
			Dialog share = ShadowDialog.getLatestDialog();
			tapInDialog(targets[i]);
			assertFalse(share.isShowing());
			// Both the share dialog and the wait dialog must be gone after each share, or the next
			// click would open over them.
			assertFalse(UserCenterFragment.waitDialog.isShowing());
			assertEquals(expected[i], Platform.lastShared);
		}
	}

	@Test
	public void clearCacheAndLogout() throws Exception {
		login();
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c"))) {
			// 3072 bytes, shown below as 3072 / 1024 = 3.0K.
			out.write(new byte[3072]);
		}
		MainActivity main = userTab();
		SettingActivity settings = go(main, R.id.setting, SettingActivity.class);
		assertEquals("3.0K", text(settings, R.id.cache));
		click(settings, R.id.clear);
		tapInDialog(R.id.confirm);
		assertEquals("0K", text(settings, R.id.cache));

		click(settings, R.id.logout);
		tapInDialog(R.id.confirm);
		assertTrue(settings.isFinishing());
		assertNull(Application.getLoginUser());
		// The cart badge's count is the second child of the badge's parent.
		ViewGroup badge = (ViewGroup) main.findViewById(R.id.car_badge).getParent();
		// After logout the cart count returns to 0.
		assertEquals("0", ((TextView) badge.getChildAt(1)).getText().toString());
	}

	@Test
	public void feedbackAndAbout() {
		SettingActivity settings = go(userTab(), R.id.setting, SettingActivity.class);
		FeedbackActivity feedback = go(settings, R.id.feedback, FeedbackActivity.class);
		click(feedback, R.id.save);
		// An empty feedback is refused on the device before any request.
		assertEquals("数据是空的，去重新输入", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.content, "发货再快一点");
		click(feedback, R.id.save);
		waitForToast("反馈成功，谢谢");
		assertEquals("发货再快一点", server.data.optJSONArray("feedbacks").optJSONObject(0).optString("content"));

		RelatedActivity about = go(settings, R.id.related, RelatedActivity.class);
		assertEquals(URL.HOME_WEB, shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
