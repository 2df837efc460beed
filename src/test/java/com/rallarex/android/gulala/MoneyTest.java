/*
 * Robolectric tests for the money screens reached from the user tab: balance history, bound bank
 * cards, withdrawal, coin records and coin giving, and the bonus and deduct tabs. They run against
 * a fake server whose account JSON is seeded before a screen opens and read back after an action.
 * Helpers add older records or a second account first, because each screen loads its list when it
 * opens. Each test enters a screen through a view id and waits for the asynchronous answers with
 * waitFor. It then compares row text, or the server's stored balances, with the expected values.
 */
package com.rallarex.android.gulala;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.balance.*;
import com.rallarex.android.gulala.controller.lalacoin.*;
import com.rallarex.android.gulala.controller.user.BonusActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class MoneyTest extends UserTabHarness {

	/** Adds n older records (amount i + 1, a day apart, before the seeded ones) to a list of the seeded account. */
	private void older(String list, int n, String... keyValues) throws Exception {
		// Each record is one day older than the one before, so the server's newest-first order
		// puts them as amounts 1, 2, 3 and onward after the seeded records.
		for (int i = 0; i < n; i++) {
			JSONObject r = new JSONObject().put("amount", i + 1).put("createTime", 1400000000000L - i * 86400000L);
			// The extras are read as key, value pairs. An odd count makes the last k + 1 index run
			// past the array and throw.
			for (int k = 0; k < keyValues.length; k += 2) r.put(keyValues[k], keyValues[k + 1]);
			server.account("13800000000").getJSONArray(list).put(r);
		}
	}

	/** A level-0 account with 10 coins and one bonus record. */
	private void secondAccount() throws Exception {
		// The second account's mobile number is the target of coin giving and the login of the
		// level-zero test. Its one dividend makes the 13 rows counted in that test.
		server.data.getJSONArray("accounts").put(new JSONObject("{id:'2',mobileNo:'13900000000',password:'123456',level:'0',"
				+ "lalabalance:'10',dividends:[{createTime:1456711200000,investAmount:'1000.00',dividendAmount:'130.00'}]}"));
	}

	/** A balance or coin row as shown: its visible marker (income/spending), change and day. */
	private static String line(View row) {
		// When income is not visible, the spending marker is read whether or not it is shown.
		return texts(row, row.findViewById(R.id.income).getVisibility() == View.VISIBLE ? R.id.income : R.id.spending, R.id.change, R.id.time);
	}

	/** The bank-card list, reached through the balance screen, with one card bound. */
	private BankcardActivity cards(MainActivity main) throws Exception {
		// The card is bound on the server before the screens open, so the list's first load
		// already holds it.
		server.account("13800000000").getJSONArray("banks").put(new JSONObject("{id:'7001',name:'张三',branchBank:'中国银行',account:'6222000012345678'}"));
		// The same view id leads from the main screen to the balance screen and from there to the
		// card list.
		BankcardActivity cards = entry(entry(main, R.id.drawal, BalanceActivity.class), R.id.drawal, BankcardActivity.class);
		waitFor(() -> count(cards) == 1);
		return cards;
	}

	@Test
	public void balanceListsIncomeAndSpendingAndLoadsMore() throws Exception {
		older("financial", 22, "type", "0");
		MainActivity main = userTab();
		BalanceActivity balance = entry(main, R.id.drawal, BalanceActivity.class);
		// Ten rows is one page. The 22 older records guarantee that at least one more page exists.
		waitFor(() -> count(balance) == 10);
		assertEquals("支出 -50.00 2016-02-20", line(row(balance, 0)));
		assertEquals("收入 +250.00 2016-02-01", line(row(balance, 1)));

		scrollToEnd(list(balance));
		waitFor(() -> count(balance) > 10);
		// Row 10 is the first row added by the scroll. If the first page had been fetched again,
		// this row would repeat a seeded amount rather than an older one.
		assertEquals("+8.00", text(row(balance, 10), R.id.change)); // page 1, not page 2

		// With the record list emptied, a fresh balance screen gets no rows and has to show its
		// notice instead.
		server.account("13800000000").put("financial", new JSONArray());
		BalanceActivity none = entry(main, R.id.drawal, BalanceActivity.class);
		waitFor(() -> none.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void bankCardsListAddWithPickerAndDelete() throws Exception {
		BankcardActivity cards = cards(userTab());
		assertEquals("中国银行 张三 5678", texts(row(cards, 0), R.id.branchbank, R.id.name, R.id.account));

		AddbankActivity add = entry(cards, R.id.add_bank, AddbankActivity.class);
		type(add, R.id.name, "张三");
		// 31 digits are refused on the phone with a toast, before anything is sent.
		type(add, R.id.card, "6".repeat(31));
		click(add, R.id.confirm);
		waitForToast("银行卡号太长了,不是正确的银行卡");
		type(add, R.id.card, "6217000099990001");
		click(add, R.id.bank);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View picker = dialog.findViewById(R.id.pickerview);
		// The finger goes down at y 100 and moves and lifts at y 40. That upward drag of 60 px
		// moves the picker from its first bank to the next.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) // up 60px: next bank
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 100 : 40, 0));
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("中国建设银行", text(add, R.id.bank));
		click(add, R.id.confirm);
		waitsForTheAnswer();
		waitFor(add::isFinishing);

		// Returning to the list reloads it from the server, which now holds both cards.
		comeBack(cards);
		waitFor(() -> count(cards) == 2);
		assertEquals("中国建设银行", text(row(cards, 1), R.id.branchbank));
		// Tapping the first menu entry unbinds the card in row 0, the one seeded by cards(). That
		// leaves only the new card, ending in 0001.
		tapMenu(cards, 0);
		waitForToast("解绑成功");
		assertEquals(1, count(cards));
		assertEquals("0001", text(row(cards, 0), R.id.account));
	}

	@Test
	public void withdrawFromCard() throws Exception {
		MainActivity main = userTab();
		// The user tab must show the 500.00 balance before the card list opens; the withdraw
		// screen checks amounts against this balance.
		waitFor(() -> "￥500.00".equals(text(main, R.id.balance_textview)));
		BankcardActivity cards = cards(main);
		tapRow(cards, 0);
		DrawalActivity drawal = next(cards, DrawalActivity.class);
		assertEquals("中国银行", text(drawal, R.id.branchbank));
		assertEquals("(5678)", text(drawal, R.id.account));
		click(drawal, R.id.confirm);
		waitForToast("提现金额是空的，请重新输入");
		// 600 is above the 500.00 balance, so the limit named in the toast is the current balance.
		type(drawal, R.id.amount, "600");
		click(drawal, R.id.confirm);
		waitForToast("提现金额超过余额(500.00)");
		type(drawal, R.id.amount, "400");
		click(drawal, R.id.confirm);
		waitsForTheAnswer();
		waitFor(drawal::isFinishing);

		// Reopening with the same intent reloads the balance. The hint shows 100.00 = 500.00 -
		// 400.
		DrawalActivity again = open(DrawalActivity.class, drawal.getIntent());
		assertEquals("当前余额(100.00)", ((TextView) again.findViewById(R.id.amount)).getHint().toString());
		type(again, R.id.amount, "50");
		click(again, R.id.confirm);
		// 50 is within the remaining 100.00, but the toast refuses any withdrawal unless the
		// balance is over 100.
		waitForToast("余额超过100才能提现哦，亲");
	}

	@Test
	public void coinRecordsPagedAndGivingToAnotherAccount() throws Exception {
		secondAccount();
		// The older coin records name the second account as their other party, like the records a
		// gift creates.
		older("lalaRecords", 22, "type", "0", "userId", "13900000000");
		LaLaCoinActivity coins = entry(userTab(), R.id.coin_layout, LaLaCoinActivity.class);
		waitFor(() -> count(coins) == 10);
		assertEquals("支出 -50 2016-02-21", line(row(coins, 0)));
		assertEquals("收入 +150 2016-02-03", line(row(coins, 1)));
		scrollToEnd(list(coins));
		waitFor(() -> count(coins) > 10);
		assertEquals("+8", text(row(coins, 10), R.id.change));

		GivingCoinActivity giving = entry(coins, R.id.giving, GivingCoinActivity.class);
		type(giving, R.id.mobileNo, "13700000000");
		type(giving, R.id.coin, "30");
		click(giving, R.id.confirm);
		// An unregistered number is refused by the server, and the gift is not made.
		waitForToast("用户13700000000不存在");
		type(giving, R.id.mobileNo, "13900000000");
		click(giving, R.id.confirm);
		waitsForTheAnswer();
		waitFor(giving::isFinishing);
		// The sender goes from 300 to 300 - 30 = 270, and the second account goes from 10 to 10 +
		// 30 = 40.
		assertEquals("270", server.account("13800000000").optString("lalabalance"));
		assertEquals("40", server.account("13900000000").optString("lalabalance"));
		comeBack(coins);
		// After coming back, the newest row is the gift as spending, shown with the receiving
		// number.
		waitFor(() -> "-30".equals(text(row(coins, 0), R.id.change)));
		assertEquals("13900000000", text(row(coins, 0), R.id.mobileNo));
	}

	@Test
	public void bonusAndDeductTabsPagedForLevelOne() throws Exception {
		// Twelve older dividends and ten older deducts make both tabs longer than one page of 10.
		older("dividends", 12, "investAmount", "500.00", "dividendAmount", "5.00");
		older("deducts", 10, "mobileNo", "13911112222", "balance", "100.00", "deductRate", "5.00");
		BonusActivity bonus = entry(userTab(), R.id.bonus, BonusActivity.class);
		waitFor(() -> count(bonus) == 10);
		// The default account is shown the tab group; a level-zero account gets only a title.
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.option).getVisibility());
		assertEquals("2016-02-29 ￥1000.00 ￥130.00", texts(row(bonus, 0), R.id.time, R.id.invest, R.id.dividend));

		RadioGroup tabs = bonus.findViewById(R.id.option);
		tabs.getChildAt(1).performClick();
		// The first tab's rows stay in the adapter until the deduct answer arrives, so the wait
		// also checks that row 0 is a deduct row.
		waitFor(() -> count(bonus) == 10 && text(row(bonus, 0), R.id.mobile).equals("13922223333"));
		assertEquals("提成7.5% 90.00", texts(row(bonus, 0), R.id.deduct_rate, R.id.commission));
		scrollToEnd(list(bonus));
		// One scroll loads the rest of the deducts, bringing the list to 12 rows.
		waitFor(() -> count(bonus) == 12);

		tabs.getChildAt(0).performClick();
		// Switching back reloads the dividends from their first page, not from where that tab was
		// before.
		waitFor(() -> count(bonus) == 10 && text(row(bonus, 0), R.id.dividend).equals("￥130.00"));
		scrollToEnd(list(bonus));
		// 14 rows after the load, which holds all 12 older dividends plus the seeded ones.
		waitFor(() -> count(bonus) == 14);
	}

	@Test
	public void levelZeroSeesPlainTitleAndBonusRecords() throws Exception {
		secondAccount();
		// Twelve more dividends plus the one from secondAccount make 13, which needs a second
		// page.
		for (int i = 0; i < 12; i++)
			server.account("13900000000").getJSONArray("dividends").put(new JSONObject("{createTime:1400000000000,investAmount:'500.00',dividendAmount:'5.00'}"));
		BonusActivity bonus = entry(userTab("13900000000"), R.id.bonus, BonusActivity.class);
		waitFor(() -> count(bonus) == 10);
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.title).getVisibility());
		// INVISIBLE, not GONE: the tab group keeps its space but cannot be tapped.
		assertEquals(View.INVISIBLE, bonus.findViewById(R.id.option).getVisibility());
		assertEquals("￥130.00", text(row(bonus, 0), R.id.dividend));
		scrollToEnd(list(bonus)); // the tab the screen opens on pages too
		// 13 = 10 on the first page + 3 on the second.
		waitFor(() -> count(bonus) == 13);
	}
}
