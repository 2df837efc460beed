package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.balance.AddbankActivity;
import com.rallarex.android.gulala.controller.balance.BalanceActivity;
import com.rallarex.android.gulala.controller.balance.BankcardActivity;
import com.rallarex.android.gulala.controller.balance.DrawalActivity;
import com.rallarex.android.gulala.controller.lalacoin.GivingCoinActivity;
import com.rallarex.android.gulala.controller.lalacoin.LaLaCoinActivity;
import com.rallarex.android.gulala.controller.user.BonusActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends UserTabHarness {

	private JSONArray data(String mobileNo, String list) {
		return server.account(mobileNo).optJSONArray(list);
	}

	/** Adds n older records (amount i + 1, a day apart, all before the seeded ones) to a list. */
	private void older(String mobileNo, String list, int n, String... keyValues) throws Exception {
		for (int i = 0; i < n; i++) {
			JSONObject r = new JSONObject().put("amount", i + 1).put("createTime", 1400000000000L - i * 86400000L);
			for (int k = 0; k < keyValues.length; k += 2) r.put(keyValues[k], keyValues[k + 1]);
			data(mobileNo, list).put(r);
		}
	}

	private void secondAccount(String lalabalance) throws Exception {
		server.data.getJSONArray("accounts").put(new JSONObject().put("id", "2").put("mobileNo", "13900000000")
				.put("password", "123456").put("level", "0").put("lalabalance", lalabalance));
	}

	private <T extends Activity> T entry(Activity from, int id, Class<T> cls) {
		click(from, id);
		return next(from, cls);
	}

	/** Scrolls a list to its end and lets LoadMoreListener's delay pass. */
	private static void scrollToEnd(Activity a) {
		ListView lv = list(a);
		AbsListView.OnScrollListener listener = shadowOf(lv).getOnScrollListener();
		int n = lv.getAdapter().getCount();
		listener.onScroll(lv, 0, n, n);
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static int visibility(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	@Test
	public void balanceListsIncomeAndSpendingAndLoadsMore() throws Exception {
		older("13800000000", "financial", 22, "type", "0");
		MainActivity main = userTab();
		BalanceActivity balance = entry(main, R.id.drawal, BalanceActivity.class);
		waitFor(() -> rows(balance).getCount() == 10);
		View spending = row(balance, 0), income = row(balance, 1);
		assertEquals("-50.00", text(spending, R.id.change));
		assertEquals("2016-02-20", text(spending, R.id.time));
		assertEquals(View.VISIBLE, visibility(spending, R.id.spending));
		assertEquals(View.INVISIBLE, visibility(spending, R.id.income));
		assertEquals("+250.00", text(income, R.id.change));
		assertEquals(View.VISIBLE, visibility(income, R.id.income));
		assertEquals(View.INVISIBLE, visibility(income, R.id.spending));

		scrollToEnd(balance);
		waitFor(() -> rows(balance).getCount() > 10);
		assertEquals(20, rows(balance).getCount());
		assertEquals("+8.00", text(row(balance, 10), R.id.change));

		server.account("13800000000").put("financial", new JSONArray());
		BalanceActivity none = entry(main, R.id.drawal, BalanceActivity.class);
		waitFor(() -> none.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void bankCardsListAddWithPickerAndDelete() throws Exception {
		data("13800000000", "banks").put(new JSONObject().put("id", "7001").put("name", "张三")
				.put("branchBank", "中国银行").put("account", "6222000012345678"));
		BankcardActivity cards = entry(entry(userTab(), R.id.drawal, BalanceActivity.class), R.id.drawal, BankcardActivity.class);
		waitFor(() -> rows(cards).getCount() == 1);
		assertEquals("中国银行", text(row(cards, 0), R.id.branchbank));
		assertEquals("5678", text(row(cards, 0), R.id.account));
		assertEquals("张三", text(row(cards, 0), R.id.name));

		AddbankActivity add = entry(cards, R.id.add_bank, AddbankActivity.class);
		type(add, R.id.name, "张三");
		type(add, R.id.card, "622200001234567");
		click(add, R.id.confirm);
		waitForToast("银行卡号太短了,不是正确的银行卡");
		type(add, R.id.card, "6".repeat(31));
		click(add, R.id.confirm);
		waitForToast("银行卡号太长了,不是正确的银行卡");
		type(add, R.id.card, "6217000099990001");
		click(add, R.id.bank);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View picker = dialog.findViewById(R.id.pickerview);
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 40, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 40, 0));
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("中国建设银行", text(add, R.id.bank));
		click(add, R.id.confirm);
		waitFor(add::isFinishing);

		comeBack(cards);
		waitFor(() -> rows(cards).getCount() == 2);
		assertEquals("中国建设银行", text(row(cards, 1), R.id.branchbank));
		idle();
		((TextView) ((ViewGroup) list(cards).getChildAt(0)).getChildAt(1)).performClick();
		waitForToast("解绑成功");
		assertEquals(1, rows(cards).getCount());
		assertEquals("0001", text(row(cards, 0), R.id.account));
	}

	@Test
	public void withdrawFromCard() throws Exception {
		data("13800000000", "banks").put(new JSONObject().put("id", "7001").put("name", "张三")
				.put("branchBank", "中国银行").put("account", "6222000012345678"));
		MainActivity main = userTab();
		waitFor(() -> "￥500.00".equals(text(main, R.id.balance_textview)));
		BankcardActivity cards = entry(entry(main, R.id.drawal, BalanceActivity.class), R.id.drawal, BankcardActivity.class);
		waitFor(() -> rows(cards).getCount() == 1);
		tapRow(cards, 0);
		DrawalActivity drawal = next(cards, DrawalActivity.class);
		assertEquals("中国银行", text(drawal, R.id.branchbank));
		assertEquals("(5678)", text(drawal, R.id.account));
		click(drawal, R.id.confirm);
		waitForToast("提现金额是空的，请重新输入");
		type(drawal, R.id.amount, "600");
		click(drawal, R.id.confirm);
		waitForToast("提现金额超过余额(500.00)");
		type(drawal, R.id.amount, "400");
		click(drawal, R.id.confirm);
		waitFor(drawal::isFinishing);
		assertEquals("100.00", server.account("13800000000").optString("balance"));

		DrawalActivity again = open(DrawalActivity.class, drawal.getIntent());
		assertEquals("当前余额(100.00)", ((TextView) again.findViewById(R.id.amount)).getHint().toString());
		type(again, R.id.amount, "50");
		click(again, R.id.confirm);
		waitForToast("余额超过100才能提现哦，亲");
	}

	@Test
	public void coinRecordsPagedAndGivingToAnotherAccount() throws Exception {
		secondAccount("10");
		older("13800000000", "lalaRecords", 22, "type", "0", "userId", "13900000000");
		LaLaCoinActivity coins = entry(userTab(), R.id.coin_layout, LaLaCoinActivity.class);
		waitFor(() -> rows(coins).getCount() == 10);
		assertEquals("-50", text(row(coins, 0), R.id.change));
		assertEquals("13800000000", text(row(coins, 0), R.id.mobileNo));
		assertEquals("+150", text(row(coins, 1), R.id.change));
		scrollToEnd(coins);
		waitFor(() -> rows(coins).getCount() > 10);
		assertEquals("+8", text(row(coins, 10), R.id.change));

		GivingCoinActivity giving = entry(coins, R.id.giving, GivingCoinActivity.class);
		type(giving, R.id.mobileNo, "13700000000");
		type(giving, R.id.coin, "30");
		click(giving, R.id.confirm);
		waitForToast("用户13700000000不存在");
		type(giving, R.id.mobileNo, "13900000000");
		click(giving, R.id.confirm);
		waitFor(giving::isFinishing);
		assertEquals("270", server.account("13800000000").optString("lalabalance"));
		assertEquals("40", server.account("13900000000").optString("lalabalance"));
		comeBack(coins);
		waitFor(() -> "-30".equals(text(row(coins, 0), R.id.change)));
		assertEquals("13900000000", text(row(coins, 0), R.id.mobileNo));
	}

	@Test
	public void bonusAndDeductTabsPagedForLevelOne() throws Exception {
		older("13800000000", "dividends", 12, "investAmount", "500.00", "dividendAmount", "5.00");
		older("13800000000", "deducts", 10, "mobileNo", "13911112222", "balance", "100.00", "deductRate", "5.00");
		BonusActivity bonus = entry(userTab(), R.id.bonus, BonusActivity.class);
		waitFor(() -> rows(bonus).getCount() == 10);
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.option).getVisibility());
		assertEquals("2016-02-29", text(row(bonus, 0), R.id.time));
		assertEquals("￥1000.00", text(row(bonus, 0), R.id.invest));
		assertEquals("￥130.00", text(row(bonus, 0), R.id.dividend));

		RadioGroup tabs = bonus.findViewById(R.id.option);
		tabs.getChildAt(1).performClick();
		waitFor(() -> rows(bonus).getCount() == 10 && text(row(bonus, 0), R.id.mobile).equals("13922223333"));
		assertEquals("提成7.5%", text(row(bonus, 0), R.id.deduct_rate));
		assertEquals("90.00", text(row(bonus, 0), R.id.commission));
		scrollToEnd(bonus);
		waitFor(() -> rows(bonus).getCount() == 12);

		tabs.getChildAt(0).performClick();
		waitFor(() -> rows(bonus).getCount() == 10 && text(row(bonus, 0), R.id.dividend).equals("￥130.00"));
		scrollToEnd(bonus);
		waitFor(() -> rows(bonus).getCount() == 14);
	}

	@Test
	public void levelZeroSeesPlainTitleAndBonusRecords() throws Exception {
		secondAccount("0");
		server.account("13900000000").put("dividends", new JSONArray(data("13800000000", "dividends").toString()));
		BonusActivity bonus = entry(userTab("13900000000"), R.id.bonus, BonusActivity.class);
		waitFor(() -> rows(bonus).getCount() == 2);
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.title).getVisibility());
		assertEquals(View.INVISIBLE, bonus.findViewById(R.id.option).getVisibility());
		assertEquals("￥130.00", text(row(bonus, 0), R.id.dividend));
	}
}
