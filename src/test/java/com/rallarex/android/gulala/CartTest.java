package com.rallarex.android.gulala;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CartTest extends CartFlow {

	@Test
	public void cartListsLinesOrShowsEmptyView() {
		MainActivity main = main();
		tab(main, 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.noGoodLl).getVisibility());
		click(main, R.id.toHome);
		idle();
		assertTrue(((RadioButton) ((RadioGroup) main.findViewById(R.id.bottom_menu)).getChildAt(0)).isChecked());

		login();
		tab(main, 1);
		waitFor(() -> main.findViewById(R.id.noGoodLl).getVisibility() == View.VISIBLE);

		addLine("1001", "2002", 2);
		addLine("1003", "2005", 1);
		tab(main, 0);
		tab(main, 1);
		ListView list = cartList(main, 2);
		View row = row(list, 0);
		assertEquals("婴儿纸尿裤 L码 54片", text(row, R.id.title));
		assertEquals("XL码", text(row, R.id.skuValue));
		assertEquals("¥ 109.00", text(row, R.id.price));
		assertEquals("× 2", text(row, R.id.amount));
	}

	@Test
	public void selectedLinesMakeTheTotal() {
		login();
		addLine("1001", "2002", 2);
		addLine("1003", "2005", 1);
		MainActivity main = main();
		tab(main, 1);
		ListView list = cartList(main, 2);
		row(list, 0).findViewById(R.id.select).performClick();
		idle();
		assertEquals("¥218.00", text(main.getWindow().getDecorView(), R.id.fprice));
		assertEquals("已选商品1种", text(main.getWindow().getDecorView(), R.id.select_count));
		click(main, R.id.allselect);
		idle();
		assertEquals("¥257.90", text(main.getWindow().getDecorView(), R.id.fprice));
		assertEquals("已选商品2种", text(main.getWindow().getDecorView(), R.id.select_count));
		click(main, R.id.allselect);
		idle();
		assertEquals("¥0.00", text(main.getWindow().getDecorView(), R.id.fprice));
		assertEquals("已选商品0种", text(main.getWindow().getDecorView(), R.id.select_count));
	}

	@Test
	public void editChangesAmountSkuAndDeletes() {
		login();
		String first = addLine("1001", "2001", 1);
		addLine("1003", "2005", 1);
		MainActivity main = main();
		tab(main, 1);
		ListView list = cartList(main, 2);
		View badge = ((android.view.ViewGroup) main.findViewById(R.id.car_badge).getParent()).getChildAt(1);
		waitFor(() -> "2".equals(((android.widget.TextView) badge).getText().toString()));
		row(list, 0).findViewById(R.id.select).performClick();
		click(main, R.id.right);
		idle();
		assertEquals("完成", text(main.getWindow().getDecorView(), R.id.right));
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.good_count).getVisibility());
		row.findViewById(R.id.add).performClick();
		waitFor(() -> "2".equals(cart().optJSONObject(0).optString("amount")));
		assertEquals("2", text(row, R.id.count));
		waitFor(() -> "¥198.00".equals(text(main.getWindow().getDecorView(), R.id.fprice)));
		row.findViewById(R.id.sub).performClick();
		waitFor(() -> "1".equals(cart().optJSONObject(0).optString("amount")));

		row.findViewById(R.id.skuLl).performClick();
		android.app.Dialog sku = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(sku.isShowing());
		android.view.ViewGroup skus = sku.findViewById(R.id.skuGroup);
		skus.getChildAt(2).performClick();
		sku.findViewById(R.id.confirm).performClick();
		waitFor(() -> "2002".equals(cart().optJSONObject(0).optString("goodsSkuId")));
		android.content.Intent again = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals("toCar", again.getStringExtra("toCar"));

		((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, cart().length());
		assertEquals("1", ((android.widget.TextView) badge).getText().toString());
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
		android.widget.ListView lines = order.findViewById(R.id.listview);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("210.00", text(order.getWindow().getDecorView(), R.id.totalPrice));
		assertEquals("(含运费12.00)", text(order.getWindow().getDecorView(), R.id.totalTransportPrice));
		assertEquals("张三", text(order.getWindow().getDecorView(), R.id.name));

		row(list, 1).findViewById(R.id.select).performClick();
		idle();
		click(main, R.id.to_confirm);
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.rallarex.android.gulala.view.dialog.IdentifyDialog);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
