package com.rallarex.android.gulala;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.URL;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.http.HttpUtil;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the app rests on: Validate's checks, and how an answer becomes a Result. */
public class RulesTest extends ShopHarness {

	private static void refused(boolean refused, String toast) {
		assertTrue(refused);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validateRefusesBadInputWithItsToast() {
		open(LoginActivity.class);
		refused(Validate.isPhone("1380000000"), "手机号输错了 再检查一遍吧");
		refused(Validate.isPhone("23800000000"), "手机号输错了 再检查一遍吧");
		assertFalse(Validate.isPhone("13800000000"));
		refused(Validate.isLoginPwd(""), "请输入登录密码");
		refused(Validate.isSamePassword("abc12345", "abc12346"), "2次输入的密码不相同，请检查");
		assertFalse(Validate.isSamePassword("abc12345", "abc12345"));
		refused(Validate.isCheckCode("12a4"), "请输入正确的验证码");
		assertFalse(Validate.isCheckCode("123456"));
		refused(Validate.isIDNumber("11010119901301123X"), "身份证月份无效，请检查");
		refused(Validate.isIDNumber("1101011990010112"), "身份证号码长度不对，请检查");
		assertFalse(Validate.isIDNumber("11010119900101123X"));
		assertFalse(Validate.isIDNumber("110105491231002")); // 15 digits: yyMMdd at 6-11
		refused(Validate.isBankCard("622200001234567"), "银行卡号太短了,不是正确的银行卡");
		assertFalse(Validate.isBankCard("6222000012345678"));
	}

	@Test
	public void jsonGivesValuesAsTextAndRoundTripsAResult() {
		List<Map<String, String>> list = JsonUtils.getListMapStr("[{\"a\":8.0,\"b\":{\"c\":1},\"d\":null}]");
		assertEquals("8", list.get(0).get("a"));
		assertEquals("{\"c\":1}", list.get(0).get("b"));
		assertNull(list.get(0).get("d"));
		assertTrue(JsonUtils.getListMapStr("not json").isEmpty());
		Result result = JsonUtils.getObj("{\"retCode\":\"10000\",\"data\":[1,2]}", Result.class);
		assertTrue(result.isSuccess());
		assertEquals("[1,2]", JsonUtils.getMapStr(JsonUtils.toString(result)).get("data"));
		assertEquals("12.50", JsonUtils.getObj("\"12.50\"", String.class));
	}

	@Test
	public void loadMoreAsksOnceForEachStopAtTheEnd() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		int[] loads = { 0 };
		LoadMoreListener more = new LoadMoreListener(list, LayoutInflater.from(list.getContext()), footer -> loads[0]++);
		more.onScroll(list, 0, 5, 5);
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // at rest again before the load
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, loads[0]);
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // a later stop loads again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, loads[0]);
	}

	private Result[] answer = new Result[1];

	private void post(String url) {
		answer[0] = null;
		HttpUtil.getHttp().post(url, new AjaxParams(), new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				answer[0] = result;
			}
		});
		waitFor(() -> answer[0] != null);
	}

	@Test
	public void answersBecomeResults() {
		open(LoginActivity.class);
		post(URL.QUERY_CATEGORY);
		assertTrue(answer[0].isSuccess());
		assertEquals(answer[0].getData(), JsonUtils.getMapStr(answer[0].getJson()).get("data"));
		post(URL.QUERY_DESCRIPTION);
		assertEquals("EXCEPTION", answer[0].getRetCode());
		assertEquals("获取数据失败", answer[0].getErrorMsg());
		server.stop();
		post(URL.QUERY_CATEGORY);
		assertFalse(answer[0].isSuccess());
		assertEquals("网路异常,请检查你的网络", answer[0].getErrorMsg());
	}
}
