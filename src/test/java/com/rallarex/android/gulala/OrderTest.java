/*
 * Robolectric tests of the order screens against the fake shop server's seeded orders for the
 * default account. They cover the list tabs, paging, deletion, payment from the detail screen,
 * confirming receipt, reviews, refunds and tracking. Helpers build every adapter position's view
 * directly, so a row's text can be read without scrolling. They find orders by their number with
 * the shared prefix NO removed. Most tests act on a row or the detail screen, then wait for a
 * toast or a reload. They also check the stored order in the server data.
 */
package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ToggleButton;
import android.webkit.WebView;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.AppraiseActivity;
import com.rallarex.android.gulala.controller.goods.CommodityDetailActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.controller.goods.PaySuccessActivity;
import com.rallarex.android.gulala.controller.order.EvaluationActivity;
import com.rallarex.android.gulala.controller.order.LogicsticsInfoActivity;
import com.rallarex.android.gulala.controller.order.OrderActivity;
import com.rallarex.android.gulala.controller.order.OrderDetailActivity;
import com.rallarex.android.gulala.controller.order.RefundActivity;
import com.rallarex.android.gulala.controller.order.RefundInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends UserTabHarness {
	/**
	 * Every seeded order number is this prefix plus its short id. The helpers strip it or add it
	 * so tests can name orders as 9001 and so on.
	 */
	private static final String NO = "20160000";

	/** Taps an order entry of the user tab and waits for the list's first answer. */
	private OrderActivity orders(int entry) {
		OrderActivity orders = entry(userTab(), entry, OrderActivity.class);
		// An empty tab shows its notice instead of rows, so either one ends the wait.
		waitFor(() -> !orderRows(orders).isEmpty() || shown(orders.findViewById(R.id.notice)));
		return orders;
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The views of a list's adapter positions (headers and footers included). */
	private static List<View> items(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		List<View> views = new ArrayList<>();
		// Passing null as convertView builds a fresh view for each position, so earlier views are
		// never reused.
		for (int i = 0; i < adapter.getCount(); i++) views.add(adapter.getView(i, null, list(activity)));
		return views;
	}

	private static List<View> orderRows(OrderActivity orders) {
		List<View> rows = items(orders);
		// The last adapter item is the load-more footer and is dropped. An adapter with no items
		// at all would make subList throw.
		return rows.subList(0, rows.size() - 1);
	}

	private static List<String> orderIds(OrderActivity orders) {
		List<String> ids = new ArrayList<>();
		for (View row : orderRows(orders)) ids.add(text(row, R.id.order_id).replace(NO, ""));
		return ids;
	}

	private static View row(OrderActivity orders, String id) {
		for (View row : orderRows(orders)) if (text(row, R.id.order_id).equals(NO + id)) return row;
		// Throwing AssertionError fails the test with the short id that was not found.
		throw new AssertionError("no order " + id);
	}

	private static void tab(OrderActivity orders, int tab) {
		((RadioButton) ((RadioGroup) orders.findViewById(R.id.option)).getChildAt(tab)).setChecked(true);
	}

	/** Opens an order's detail from the all-orders list and waits for it. */
	private OrderDetailActivity detail(String id) {
		OrderActivity orders = orders(R.id.all_order);
		row(orders, id).findViewById(R.id.goods_layout).performClick();
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitFor(() -> items(detail).size() > 2);
		return detail;
	}

	private static void confirmPrompt(String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title is read from the dialog's decor view; confirm is pressed only after the title
		// matches.
		assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.confirm).performClick();
	}

	private JSONObject order(String id) throws Exception {
		JSONArray orders = server.account("13800000000").getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("id").equals(id)) return orders.getJSONObject(i);
		// Returning null lets a test assert that the server removed the order.
		return null;
	}

	@Test
	public void userTabEntriesOpenTheirOrderTabs() {
		int[] entries = { R.id.all_order, R.id.unpayment, R.id.delivery, R.id.pickup, R.id.complete };
		// Entry index equals tab index. The all-orders tab keeps the server's order, so 9005 comes
		// last.
		String[][] expected = { { "9001", "9002", "9003", "9004", "9006", "9007", "9005" }, { "9001" }, { "9002" }, { "9003" }, { "9004", "9005" } };
		for (int tab = 0; tab < 5; tab++) {
			OrderActivity orders = orders(entries[tab]);
			assertTrue(((RadioButton) ((RadioGroup) orders.findViewById(R.id.option)).getChildAt(tab)).isChecked());
			assertEquals(Arrays.asList(expected[tab]), orderIds(orders));
		}
	}

	@Test
	public void loadMoreAfterOpeningSkipsNoPage() throws Exception {
		JSONArray seeded = server.account("13800000000").getJSONArray("orders");
		// Eleven copies of 9002 with ids 9010 to 9020 are added to the seven seeded orders, making
		// 18 orders.
		for (int i = 10; i < 21; i++) seeded.put(ShopServer.copy(order("9002")).put("id", "90" + i).put("orderId", NO + "90" + i));
		MainActivity main = userTab();
		int[] answers = { 0 };
		OrderActivity orders;
		synchronized (server) { // holds the server's answers until the list is watched: onCreate and onResume both ask page 0
			orders = entry(main, R.id.all_order, OrderActivity.class);
			list(orders).getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					answers[0]++;
				}
			});
		}
		// One data change per answer: both answers are for page 0.
		waitFor(() -> answers[0] == 2);
		// Still 10 rows, not 20, so the second answer replaced the page rather than appending it.
		assertEquals(10, orderRows(orders).size());
		// Position 10 is the footer after the ten rows.
		View footer = items(orders).get(10).findViewById(R.id.footer_view);
		scrollToEnd(list(orders));
		// The footer hides once the server has no further page.
		waitFor(() -> !shown(footer));
		// All 18 ids are distinct. If a page had been skipped or fetched twice, some ids would be
		// missing or repeated.
		assertEquals(18, new java.util.HashSet<>(orderIds(orders)).size());
	}

	@Test
	public void unpaidOrderOpensPaymentOrIsDeletedAfterPrompt() throws Exception {
		OrderActivity orders = orders(R.id.unpayment);
		row(orders, "9001").findViewById(R.id.payment).performClick();
		// The pay button starts ConfirmPayment with the order number and its total as string
		// extras.
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(ConfirmPayment.class.getName(), pay.getComponent().getClassName());
		assertEquals(NO + "9001", pay.getStringExtra("orderId"));
		assertEquals("188.80", pay.getStringExtra("totalPrice"));
		row(orders, "9001").findViewById(R.id.delete).performClick();
		confirmPrompt("确认要删除订单吗?");
		waitForToast("成功取消订单");
		// 9001 was the only unpaid order, so deleting it empties the tab.
		waitFor(() -> shown(orders.findViewById(R.id.notice)));
		assertEquals(null, order("9001"));
	}

	@Test
	public void detailShowsOrderAndPaysWithBalanceFromItsBar() throws Exception {
		OrderDetailActivity detail = detail("9001");
		List<View> items = items(detail);
		// The header is item 0 and the order footer is the last item; the goods views sit between
		// them.
		View header = items.get(0), footer = items.get(items.size() - 1);
		assertEquals("待付款", text(header, R.id.state));
		assertEquals("188.80", text(header, R.id.price));
		assertEquals("10.00", text(header, R.id.freight));
		assertEquals("张三 13800000000 广东省深圳市南山区科技园南路88号", texts(header, R.id.name, R.id.mobile, R.id.address));
		assertEquals("宝宝湿巾 80抽×6包", text(items.get(1), R.id.title));
		assertEquals("X1 ￥99.00", texts(items.get(2), R.id.amount, R.id.price));
		assertEquals("订单号:" + NO + "9001", text(footer, R.id.number));
		assertTrue(text(footer, R.id.createTime).matches("下单时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// An unpaid order has no pay time, so that line is hidden.
		assertFalse(shown(footer.findViewById(R.id.payTime)));

		click(detail, R.id.payment);
		ConfirmPayment pay = next(detail, ConfirmPayment.class);
		assertEquals("¥ 188.80", text(pay, R.id.totalPrice));
		// Pay becomes enabled only after the balances have loaded.
		waitFor(() -> pay.findViewById(R.id.pay).isEnabled());
		((ToggleButton) pay.findViewById(R.id.userTogBtn)).setChecked(true);
		click(pay, R.id.pay);
		waitFor(() -> pay.isFinishing());
		assertEquals(PaySuccessActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", order("9001").getString("state"));
		// 500.00 - 188.80 = 311.20 is taken from the balance.
		assertEquals("311.20", server.account("13800000000").getString("balance"));

		click(detail, R.id.delete);
		confirmPrompt("确认要删除订单吗?");
		// Once paid, 9001 can no longer be cancelled, and the server answers with this toast.
		waitForToast("只能取消未付款的订单");
	}

	@Test
	public void confirmedReceiptMovesOrderToReviewTab() {
		OrderActivity orders = orders(R.id.pickup);
		row(orders, "9003").findViewById(R.id.confirm).performClick();
		waitForToast("确认收货成功");
		waitFor(() -> shown(orders.findViewById(R.id.notice)));
		tab(orders, 4);
		// The confirmed 9003 now comes first in the review tab, ahead of 9004 and 9005.
		waitFor(() -> orderIds(orders).equals(Arrays.asList("9003", "9004", "9005")));
	}

	@Test
	public void reviewSendsStarsAndTextAndShowsInCommentList() {
		OrderActivity orders = orders(R.id.complete);
		row(orders, "9004").findViewById(R.id.evaluation).performClick();
		EvaluationActivity review = next(orders, EvaluationActivity.class);
		assertEquals("婴幼儿配方奶粉 3段 800g", text(review, R.id.title));
		click(review, R.id.evaluation);
		// An empty review text is refused before sending, even before a rating is chosen.
		waitForToast("评价内容是空的，请填写");
		((RatingBar) review.findViewById(R.id.ratingbar)).setRating(4);
		type(review, R.id.evaluation_edittext, "奶粉很好，宝宝爱喝");
		click(review, R.id.evaluation);
		waitsForTheAnswer();
		waitForToast("添加评论成功");
		assertTrue(review.isFinishing());
		comeBack(orders);
		// After its review, 9004 leaves the review tab, and only 9005 remains.
		waitFor(() -> orderIds(orders).equals(Arrays.asList("9005")));
		CommodityDetailActivity goods = open(CommodityDetailActivity.class, new Intent().putExtra("id", "1002"));
		waitFor(() -> goods.findViewById(R.id.buy).isEnabled());
		click(goods, R.id.appraise);
		AppraiseActivity comments = next(goods, AppraiseActivity.class);
		// The newest comment is first, and it carries the text and the 4 stars just sent.
		waitFor(() -> !items(comments).isEmpty() && text(items(comments).get(0), R.id.content).equals("奶粉很好，宝宝爱喝"));
		assertEquals(4f, ((RatingBar) items(comments).get(0).findViewById(R.id.ratingbar)).getRating(), 0f);
	}

	/** Taps the refund entry of a detail's first good. */
	private void refund(OrderDetailActivity detail) {
		// Item 1 is the first good, right after the order header.
		items(detail).get(1).findViewById(R.id.refund).performClick();
	}

	@Test
	public void returnWithinRefundPeriodIsAppliedAndPastPeriodIsRefused() throws Exception {
		OrderDetailActivity detail = detail("9004");
		refund(detail);
		// The refund entry starts RefundActivity only after an answer. The same tap on 9005 ends
		// in a toast instead.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		RefundActivity refund;
		synchronized (server) { // applied before the refundable amount has come: the server checks it
			refund = next(detail, RefundActivity.class);
			type(refund, R.id.reason, "包装破损");
			type(refund, R.id.amount, "300");
			click(refund, R.id.apply);
		}
		// The server refuses 300 against its limit of 228.00. The field is then filled with that
		// limit once it arrives.
		waitForToast("退款金额不能大于228.00");
		waitFor(() -> text(refund, R.id.amount).equals("228.00"));
		type(refund, R.id.reason, "包装破损");
		type(refund, R.id.amount, "300");
		click(refund, R.id.apply);
		// With the limit now loaded, 300 is refused on the phone.
		waitForToast("退款金额大于商品总额，请重新输入");

		((RadioButton) ((RadioGroup) refund.findViewById(R.id.option)).getChildAt(1)).setChecked(true);
		waitFor(() -> text(refund, R.id.address).startsWith("广东省深圳市南山区科技园南路88号 示例商城售后部"));
		type(refund, R.id.amount, "200");
		type(refund, R.id.bill, "ST123456");
		// The array holds the popup's list from the latest tap, because the lambda cannot assign a
		// local variable.
		ListView[] window = { null }; // tapped again while the companies are still loading
		waitFor(() -> {
			click(refund, R.id.company);
			PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			window[0] = popup.getContentView().findViewById(R.id.listview);
			return window[0].getAdapter().getCount() > 0;
		});
		ListView companies = window[0];
		assertEquals("申通快递", text(companies.getAdapter().getView(3, null, companies), R.id.company_textview));
		// Position 3 is the company whose name was just checked.
		companies.performItemClick(null, 3, 3);
		assertEquals("申通快递", text(refund, R.id.company));
		click(refund, R.id.apply);
		waitForToast("正在申请，请等候");
		assertEquals(OrderActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());
		JSONObject good = order("9004").getJSONArray("orderGoodsFormList").getJSONObject(0), r = good.getJSONObject("refund");
		// The stored good carries a new state. Its refund keeps the chosen type, amount, company
		// and bill number.
		assertEquals("4 2 200.00 申通快递 ST123456", good.getString("orderGoodsState") + " " + r.getString("type") + " " + r.getString("price") + " "
				+ r.getString("logisticsCompany") + " " + r.getString("logisticsBillNo"));

		OrderDetailActivity old = detail("9005");
		refund(old);
		// 9005 is past the 7-day return period, so no refund screen opens.
		waitForToast("已超过7天退货期限，不能申请退款");
	}

	@Test
	public void goodUnderRefundShowsRefundInfo() {
		OrderDetailActivity detail = detail("9006");
		// Tapping the state of a good under refund opens its refund information.
		items(detail).get(1).findViewById(R.id.state).performClick();
		RefundInfoActivity info = next(detail, RefundInfoActivity.class);
		waitFor(() -> text(info, R.id.price).equals("￥158.00"));
		assertEquals("退货信息 尺寸不合适 顺丰速运 SF5566001122", texts(info.getWindow().getDecorView(), R.id.title, R.id.reason, R.id.logistics_company, R.id.logistics_bill_no));
		assertEquals("广东省深圳市南山区科技园南路88号 示例商城售后部 收 0755-88888888", text(info, R.id.address));
		assertTrue(shown(info.findViewById(R.id.logistics_info)));
	}

	@Test
	public void shippedGoodOpensItsTrackingPage() {
		OrderActivity orders = orders(R.id.pickup);
		row(orders, "9003").findViewById(R.id.logistics).performClick();
		LogicsticsInfoActivity logistics = next(orders, LogicsticsInfoActivity.class);
		WebView web = logistics.findViewById(R.id.webview);
		// The company name and the bill number are sent to the tracking page as query parameters,
		// with the name percent-encoded.
		assertEquals("http://api.shop.example/logistics/logistics_tracking.htm?logisticscompany=%E9%A1%BA%E4%B8%B0%E9%80%9F%E8%BF%90&logisticsNo=SF1029384756",
				shadowOf(web).getLastLoadedUrl());
	}
}
