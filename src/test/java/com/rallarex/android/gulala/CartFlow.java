/*
 * Shared steps for the cart tests: seed cart lines in the seeded account's server data, open
 * MainActivity, find the cart list, select lines and check out to ConfirmOrder, then place the
 * order to reach ConfirmPayment. Each step waits for the screen it opens before returning, so
 * callers can assert at once.
 */
package com.rallarex.android.gulala;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;

import org.json.JSONArray;
import org.json.JSONObject;

import static example.shop.ShopServer.put;
import static org.robolectric.Shadows.shadowOf;

/** The way to the cart, the order confirmation and the payment, for CartTest and PaymentTest. */
abstract class CartFlow extends ShopHarness {

	/** Puts a line in the seeded account's cart, as the detail page's add does; answers its id. */
	String addLine(String goodsId, String skuId, int amount) {
		// The id comes from the server's own counter, so it cannot clash with lines the server
		// creates.
		JSONObject line = put(put(new JSONObject(), "id", server.nextId()), "goodsId", goodsId);
		// Holds the server's lock while changing the cart array, which the app's requests read.
		synchronized (server) {
			cart().put(put(put(line, "goodsSkuId", skuId), "amount", String.valueOf(amount)));
		}
		// The amount is stored as a string, as the server keeps it.
		return line.optString("id");
	}

	JSONArray cart() {
		return server.account("13800000000").optJSONArray("cart");
	}

	JSONObject account() {
		return server.account("13800000000");
	}

	MainActivity main() {
		return open(MainActivity.class);
	}

	/** The cart tab's list once it shows n lines. */
	static ListView cartList(MainActivity main, int n) {
		ListView list = main.findViewById(R.id.listview);
		// Both conditions are needed: the adapter gets its data before the rows are laid out as
		// children.
		waitFor(() -> list.getAdapter().getCount() == n && list.getChildCount() > 0);
		return list;
	}

	/** The app's own row view of line i (child 0 of the swipe row). */
	static View row(ListView list, int i) {
		// Child 1 of the same swipe row is its delete button, which CartTest taps.
		return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
	}

	/** Selects line i and checks out: the ConfirmOrder that the cart opens. */
	ConfirmOrder checkout(MainActivity main, ListView list, int... lines) {
		for (int i : lines) {
			row(list, i).findViewById(R.id.select).performClick();
			// Idling after each tap lets the selection and the total update before the next one.
			idle();
		}
		click(main, R.id.to_confirm);
		// The cart may open ConfirmOrder only after a request, so it waits for the start.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, ConfirmOrder.class);
	}

	/** Places the order: the ConfirmPayment that ConfirmOrder opens. */
	ConfirmPayment place(ConfirmOrder order) {
		click(order, R.id.topayment);
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		ConfirmPayment pay = next(order, ConfirmPayment.class);
		// The pay button is enabled once the payment screen has its data.
		waitFor(() -> pay.findViewById(R.id.pay).isEnabled());
		return pay;
	}
}
