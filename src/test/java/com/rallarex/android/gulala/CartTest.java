/*
 * Tests the cart tab and the steps after it: the empty view, line rows and the SKU dialog, how
 * selection makes the total, editing amounts and SKUs, deleting by swipe menu, and checkout to
 * ConfirmOrder with its identity check, address choice, delivery mode and placed order. Lines are
 * seeded through CartFlow.addLine in the server's data and read back through cart() and account().
 * Prices in the assertions follow from the seeded goods: SKU 2001 is 99.00, 2002 is 109.00 and
 * 2005 is 39.90.
 */
package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.address.AddressManagerActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.view.dialog.IdentifyDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static example.shop.ShopServer.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends CartFlow {

	@Test
	public void cartListsLinesOrShowsEmptyView() {
		MainActivity main = main();
		tab(main, 1);
		// Logged out, the cart tab shows its empty view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.noGoodLl).getVisibility());
		click(main, R.id.toHome);
		idle();
		// The empty view's button goes back to the first tab.
		assertTrue(((RadioButton) ((RadioGroup) main.findViewById(R.id.bottom_menu)).getChildAt(0)).isChecked());

		login();
		tab(main, 1);
		waitFor(() -> main.findViewById(R.id.noGoodLl).getVisibility() == View.VISIBLE);

		addLine("1001", "2002", 2);
		addLine("1003", "2005", 1);
		// Switching away and back makes the cart tab load the lines just seeded.
		tab(main, 0);
		tab(main, 1);
		View row = row(cartList(main, 2), 0);
		assertEquals("婴儿纸尿裤 L码 54片", text(row, R.id.title));
		assertEquals("XL码", text(row, R.id.skuValue));
		// The row shows the line's SKU value and unit price, which differ from the goods title.
		assertEquals("¥ 109.00", text(row, R.id.price));
		assertEquals("× 2", text(row, R.id.amount));
		row.findViewById(R.id.skuLl).performClick(); // the line's own SKU, the second: its price times the amount
		assertEquals("¥ 218.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.price));
	}

	@Test
	public void selectedLinesMakeTheTotal() {
		login();
		addLine("1001", "2002", 2);
		addLine("1003", "2005", 1);
		MainActivity main = main();
		tab(main, 1);
		row(cartList(main, 2), 0).findViewById(R.id.select).performClick();
		idle();
		// Selecting the first line: 109.00 × 2 = 218.00.
		assertEquals("¥218.00", text(main, R.id.fprice));
		assertEquals("已选商品1种", text(main, R.id.select_count));
		click(main, R.id.allselect);
		idle();
		// Select all adds the second line: 218.00 + 39.90 = 257.90.
		assertEquals("¥257.90", text(main, R.id.fprice));
		assertEquals("已选商品2种", text(main, R.id.select_count));
		// A second tap on select all clears every selection.
		click(main, R.id.allselect);
		idle();
		assertEquals("¥0.00", text(main, R.id.fprice));
		assertEquals("已选商品0种", text(main, R.id.select_count));
	}

	@Test
	public void deletingALineLeavesTheTotalOfTheSelectedOnes() {
		login();
		addLine("1001", "2002", 2);
		addLine("1003", "2005", 1);
		addLine("1001", "2001", 3);
		MainActivity main = main();
		tab(main, 1);
		ListView list = cartList(main, 3);
		row(list, 1).findViewById(R.id.select).performClick();
		deleteLine(list, 0, 2);
		// After the first line is deleted, the selected line (39.90 × 1) moves up to row 0 and
		// stays selected.
		assertEquals("¥39.90 已选商品1种", text(main, R.id.fprice) + " " + text(main, R.id.select_count));
		row(list, 0).findViewById(R.id.select).performClick();
		idle();
		assertEquals("¥0.00 已选商品0种", text(main, R.id.fprice) + " " + text(main, R.id.select_count));
		row(list, 1).findViewById(R.id.select).performClick();
		idle();
		// 2001 × 3 at 99.00 gives 297.00.
		assertEquals("¥297.00 已选商品1种", text(main, R.id.fprice) + " " + text(main, R.id.select_count));
		deleteLine(list, 1, 1);
		// Deleting the only selected line brings the total back to zero.
		assertEquals("¥0.00 已选商品0种", text(main, R.id.fprice) + " " + text(main, R.id.select_count));
	}

	/** Deletes line i by its swipe menu and waits until n lines are left. */
	private static void deleteLine(ListView list, int i, int n) {
		// Idling first makes sure the rows exist before a child is tapped.
		idle();
		((ViewGroup) list.getChildAt(i)).getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == n);
		idle();
	}

	@Test
	public void editChangesAmountAndSkuAndDeletes() {
		login();
		addLine("1001", "2001", 1);
		addLine("1003", "2005", 1);
		MainActivity main = main();
		tab(main, 1);
		ListView list = cartList(main, 2);
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.car_badge).getParent()).getChildAt(1);
		// The cart badge counts lines, not items.
		waitFor(() -> "2".equals(badge.getText().toString()));
		row(list, 0).findViewById(R.id.select).performClick();
		// The right button switches the rows to edit mode.
		click(main, R.id.right);
		idle();
		assertEquals("完成", text(main, R.id.right));
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.good_count).getVisibility());
		row.findViewById(R.id.add).performClick();
		waitFor(() -> "2".equals(cart().optJSONObject(0).optString("amount")));
		// Adding one makes the server amount 2 and the total 99.00 × 2 = 198.00.
		waitFor(() -> "¥198.00".equals(text(main, R.id.fprice)));
		row.findViewById(R.id.sub).performClick();
		waitFor(() -> "¥99.00".equals(text(main, R.id.fprice)));
		assertEquals("1", cart().optJSONObject(0).optString("amount"));

		// the SKU dialog: XL instead of L, then the cart tab is opened again
		row.findViewById(R.id.skuLl).performClick();
		Dialog sku = ShadowDialog.getLatestDialog();
		assertTrue(sku.isShowing());
		((ViewGroup) sku.findViewById(R.id.skuGroup)).getChildAt(2).performClick();
		sku.findViewById(R.id.confirm).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Confirming the new SKU restarts MainActivity with the toCar extra, which opens the cart
		// again.
		assertEquals("toCar", shadowOf(main).getNextStartedActivity().getStringExtra("toCar"));
		assertEquals("2002", cart().optJSONObject(0).optString("goodsSkuId"));

		// the swipe menu's delete
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		// Deleting the second line drops the badge to 1.
		waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(badge.getText().toString()));
		assertEquals(1, cart().length());
	}

	@Test
	public void checkoutOpensConfirmOrderOrAsksForIdentity() {
		login();
		addLine("1001", "2001", 2);
		addLine("1002", "2003", 1);
		MainActivity main = main();
		tab(main, 1);
		ListView list = cartList(main, 2);
		ConfirmOrder order = checkout(main, list, 0);
		assertEquals(2, ((ListView) order.findViewById(R.id.listview)).getCount()); // the address and one line
		// 99.00 × 2 + 12.00 freight = 210.00.
		assertEquals("210.00", text(order, R.id.totalPrice));
		assertEquals("(含运费12.00)", text(order, R.id.totalTransportPrice));
		assertEquals("张三", text(order, R.id.name));

		// a bonded line and no verified identity
		row(list, 1).findViewById(R.id.select).performClick();
		idle();
		click(main, R.id.to_confirm);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
		// The bonded line needs a verified identity, and the account has none, so checkout shows
		// this dialog instead of ConfirmOrder.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// verified: the bonded line shows its tax, also in a row that the domestic line drew before
		put(account(), "identity", put(new JSONObject(), "identityCard", "11010119900101123X"));
		ShadowDialog.getLatestDialog().dismiss();
		click(main, R.id.to_confirm);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ListView both = next(main, ConfirmOrder.class).findViewById(R.id.listview);
		// The wrapped adapter leaves out the address header, so index 0 is the domestic line and
		// index 1 the bonded one.
		ListAdapter lines = ((HeaderViewListAdapter) both.getAdapter()).getWrappedAdapter();
		View recycled = lines.getView(1, lines.getView(0, null, both), both);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.taxRateLl).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.taxRate).getVisibility());
	}

	@Test
	public void confirmOrderTakesAddressAndDeliveryModeAndPlacesOrder() {
		login();
		AddressManagerActivity addresses = open(AddressManagerActivity.class);
		ListView shown = addresses.findViewById(R.id.listview);
		waitFor(() -> shown.getChildCount() == 1);
		((ViewGroup) shown.getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> shown.getAdapter().getCount() == 0);

		addLine("1001", "2001", 1);
		addLine("1006", "2009", 1);
		addLine("1003", "2005", 1);
		MainActivity main = main();
		tab(main, 1);
		ConfirmOrder order = checkout(main, cartList(main, 3), 0, 1);
		assertEquals(View.VISIBLE, order.findViewById(R.id.noAddress).getVisibility());
		assertEquals("207.00", text(order, R.id.totalPrice));

		// no address: paying opens the address list; a new address there comes back to the order
		click(order, R.id.topayment);
		// The intent is kept so that the picker's result can be delivered back to the order by
		// hand.
		Intent pick = shadowOf(order).peekNextStartedActivityForResult().intent;
		AddressManagerActivity picker = next(order, AddressManagerActivity.class);
		click(picker, R.id.add_address);
		Intent add = shadowOf(picker).getNextStartedActivity();
		JSONObject d = put(put(put(new JSONObject(), "id", "3100"), "name", "李四"), "telNo", "13900000000");
		synchronized (server) {
			// The address the add form would create is written to the server directly.
			account().optJSONArray("deliveries").put(put(put(d, "provinceName", "广东省"), "address", "1号"));
		}
		// Answering the add form lets the picker pick the new address and finish.
		shadowOf(picker).receiveResult(add, Activity.RESULT_OK, new Intent());
		waitFor(picker::isFinishing);
		shadowOf(order).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> "李四".equals(text(order, R.id.name)));
		assertEquals("(含运费：20.00)", text(order, R.id.totalTransportPrice));

		// EMS for the first line: freight 20.00 instead of 10.00
		((ListView) order.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.select_transport).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		((ViewGroup) modes.findViewById(R.id.transport_group)).getChildAt(1).performClick();
		modes.findViewById(R.id.confirm).performClick();
		// 207.00 plus the extra 10.00 for EMS gives 217.00.
		waitFor(() -> "217.00".equals(text(order, R.id.totalPrice)));
		assertEquals("(含运费：30.00)", text(order, R.id.totalTransportPrice));

		ConfirmPayment pay = place(order);
		assertEquals("¥ 217.00", text(pay, R.id.totalPrice));
		// The two ordered lines leave the cart, and only the unselected third line is left.
		assertEquals(1, cart().length());
		// Index 7 is the order just placed, appended after the account's earlier orders.
		JSONObject placed = account().optJSONArray("orders").optJSONObject(7);
		// The payment screen's data names the placed order.
		assertTrue(pay.getIntent().getStringExtra("data").contains(placed.optString("orderId")));
		assertEquals("3100", placed.optString("deliveryId"));
	}

	@Test
	public void cartRulesAndRefusals() {
		login();
		addLine("1004", "2006", 25);
		MainActivity main = main();
		tab(main, 1);
		View row = row(cartList(main, 1), 0);
		click(main, R.id.to_confirm);
		// Nothing is selected, so checkout is refused on the device.
		waitForToast("请至少选择一种商品!");
		click(main, R.id.right);
		idle();
		row.findViewById(R.id.add).performClick();
		// The stock is 25, so a 26th item is refused and the server keeps 25.
		waitForToast("库存不足，仅剩25件");
		assertEquals("25", cart().optJSONObject(0).optString("amount"));

		// deleted meanwhile on another device: the refused delete leaves the line
		synchronized (server) {
			// The line is removed on the server only; the app still shows it.
			cart().remove(0);
		}
		ListView list = main.findViewById(R.id.listview);
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		waitForToast("购物车中没有该商品");
		// The server's refusal leaves the row in the list.
		assertEquals(1, list.getAdapter().getCount());
	}
}
