/*
 * Robolectric tests of the payment screen reached by checking out one cart line (99.00 plus 10.00
 * freight, 109.00 in all). They pay with account balance, coins, or the stubbed Alipay and WeChat
 * SDKs. The stubs fail or cancel by default, and a test sets their next result to succeed. Each
 * test then checks the order state and the balances stored in the server data. Other tests leave
 * the screen unpaid, open it signed out, or press pay before the total is covered.
 */
package com.rallarex.android.gulala;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.controller.goods.PaySuccessActivity;
import com.rallarex.android.gulala.controller.order.OrderActivity;
import com.rallarex.android.gulala.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;

import example.shop.CartApi;

import static example.shop.ShopServer.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends CartFlow {

	/** Logs in, puts one line (99.00 + 10.00 freight) in the cart and orders it from the cart tab. */
	private ConfirmPayment pay(MainActivity main) {
		login();
		addLine("1001", "2001", 1);
		tab(main, 1);
		return place(checkout(main, cartList(main, 1), 0));
	}

	private JSONObject order() {
		// Index 7 is the order that pay() places after the account's earlier orders.
		return account().optJSONArray("orders").optJSONObject(7);
	}

	@Test
	public void balanceAndCoinsPayTheOrder() {
		put(account(), "lalabalance", "50");
		ConfirmPayment pay = pay(main());
		View screen = pay.getWindow().getDecorView();
		assertEquals("500.00元", text(screen, R.id.accountBalance));
		assertEquals("50个", text(screen, R.id.lalaBalance));
		click(pay, R.id.lalaTogBtn);
		// The 50 coins cover 50 of the 109.00 total, which leaves 59.00.
		assertEquals("还需支付59.00元，请选择付款方式", text(screen, R.id.hint));
		click(pay, R.id.userTogBtn);
		// Balance covers the remaining 59.00, so no hint is left.
		assertEquals("", text(screen, R.id.hint));
		click(pay, R.id.pay);
		waitFor(pay::isFinishing);
		assertEquals("2", order().optString("state"));
		// 500.00 - 59.00 = 441.00 is left in the balance, and all 50 coins are spent.
		assertEquals("441.00", account().optString("balance"));
		assertEquals("0", account().optString("lalabalance"));
		PaySuccessActivity success = next(pay, PaySuccessActivity.class);
		click(success, R.id.toOrder);
		// The order button opens the orders screen with CLASSIFICATION "2".
		assertEquals("2", next(success, OrderActivity.class).getIntent().getStringExtra("CLASSIFICATION"));
	}

	@Test
	public void alipayUnpaidOrPaid() throws Exception {
		ConfirmPayment pay = pay(main());
		click(pay, R.id.alipay);
		click(pay, R.id.pay);
		// Without a set result the stub fails, and the order stays in state 1.
		waitForToast("支付失败");
		assertEquals("1", order().optString("state"));

		PayTask.setNextResultStatus("9000");
		click(pay, R.id.pay);
		waitFor(pay::isFinishing);
		// The order is marked paid through the server's payment notify.
		CartApi.notifyPaid(server, order().optString("orderId"));
		assertEquals("2", order().optString("state"));
		next(pay, PaySuccessActivity.class);
	}

	@Test
	public void wechatCancelledOrPaid() {
		ConfirmPayment pay = pay(main());
		click(pay, R.id.weChatPay);
		click(pay, R.id.pay);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		// By default the WeChat stub answers with a cancel. The result screen shows a toast and
		// closes, and the order stays unpaid.
		waitForToast("支付取消");
		assertTrue(wx.isFinishing());
		assertEquals("1", order().optString("state"));

		WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
		click(pay, R.id.pay);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		wx = next(pay, WXPayEntryActivity.class);
		// With ERR_OK the result screen shows its success view.
		assertEquals(View.VISIBLE, wx.findViewById(R.id.success).getVisibility());
	}

	@Test
	public void leavingUnpaidGoesBackToTheCart() {
		MainActivity main = main();
		ConfirmPayment pay = pay(main);
		addLine("1003", "2005", 1);
		tab(main, 0);
		click(pay, R.id.left);
		Intent back = shadowOf(pay).getNextStartedActivity();
		// Leaving an unpaid payment sends an intent marked toCar.
		assertEquals("toCar", back.getStringExtra("toCar"));
		// Delivering that intent to the main screen switches its bottom menu to the cart tab, even
		// though tab 0 was chosen just before.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
		idle();
		assertTrue(((RadioButton) ((RadioGroup) main.findViewById(R.id.bottom_menu)).getChildAt(1)).isChecked());
		cartList(main, 1);
	}

	@Test
	public void aWayTakenBeforeTheBalancesOrWithoutThem() {
		ConfirmPayment pay = open(ConfirmPayment.class, new Intent().putExtra("FORM", "FROMORDERTOPAY")
				.putExtra("orderId", "1").putExtra("totalPrice", "99.00")); // signed out: no balances come
		click(pay, R.id.alipay); // before the answer
		waitForToast("请先登录");
		assertFalse(pay.findViewById(R.id.pay).isEnabled());
	}

	@Test
	public void payAsksForAWayUntilTheTotalIsCovered() {
		put(account(), "lalabalance", "50");
		ConfirmPayment pay = pay(main());
		click(pay, R.id.pay);
		// Pay with nothing chosen asks for a payment method.
		waitForToast("请选择支付方式");
		click(pay, R.id.lalaTogBtn);
		click(pay, R.id.pay);
		// Coins alone cover 50 of 109.00, so the order is not placed and stays in state 1.
		waitForToast("还需支付59.00元，请选择付款方式");
		assertEquals("1", order().optString("state"));
	}
}
