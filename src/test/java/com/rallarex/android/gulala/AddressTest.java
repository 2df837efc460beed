/*
 * Tests the address screens: the list with its default mark, the add and edit form with its region
 * picker and refusals, deleting by swipe menu, and the list's select mode when ConfirmOrder opens
 * it. deliveries() edits the seeded account's addresses on the server directly, so a change made
 * before a screen opens shows up when that screen loads. Forms and pickers do not report back by
 * themselves under Robolectric; submit and pickRegion wait for them to finish and hand their
 * result to the caller.
 */
package com.rallarex.android.gulala;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.address.*;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends UserTabHarness {

	private AddressManagerActivity addresses(MainActivity main) {
		return entry(main, R.id.address, AddressManagerActivity.class);
	}

	private JSONArray deliveries() {
		return server.account("13800000000").optJSONArray("deliveries");
	}

	/** A second, not default, address in the data. */
	private void addHangzhou() throws Exception {
		deliveries().put(new JSONObject("{id:'3002',name:'李四',telNo:'13911112222',province:'330000',city:'330100',district:'330106',"
				+ "provinceName:'浙江省',cityName:'杭州市',districtName:'西湖区',address:'文三路1号',defaultFlag:'1'}"));
	}

	private static void fill(AddAddressActivity add, String name, String telNo, String detail) {
		type(add, R.id.name, name);
		type(add, R.id.telNo, telNo);
		type(add, R.id.detail, detail);
	}

	/** Taps the form's button; the form finishes and hands its result to the caller. */
	private static void submit(AddAddressActivity form, int button, Activity caller) {
		click(form, button);
		// Waiting for finish first ensures the form has set its result before it is handed back.
		waitFor(form::isFinishing);
		handBack(caller, form);
	}

	private static boolean isDefault(View row) {
		return row.findViewById(R.id.default_address).getVisibility() == View.VISIBLE;
	}

	/** Picks province, city and district in SelectAddressActivity and hands them to the form. */
	private void pickRegion(AddAddressActivity add, String... names) {
		click(add, R.id.address_layout);
		SelectAddressActivity select = next(add, SelectAddressActivity.class);
		for (String name : names) {
			int i = 0;
			while (!name.equals(((TextView) row(select, i)).getText().toString())) i++;
			tapRow(select, i);
		}
		// The picker's choice reaches the form only through this hand-back.
		handBack(add, select);
	}

	@Test
	public void listShowsAddressesWithTheDefaultMarked() throws Exception {
		MainActivity main = userTab();
		AddressManagerActivity manager = addresses(main);
		waitFor(() -> count(manager) == 1);
		View row = row(manager, 0);
		assertEquals("张三 13800000000 广东省深圳市南山区科技园南路88号", texts(row, R.id.name, R.id.telNo, R.id.address));
		assertTrue(isDefault(row));

		// Removing the only address makes a freshly opened list show its notice view instead of
		// rows.
		deliveries().remove(0);
		AddressManagerActivity none = addresses(main);
		waitFor(() -> none.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addWithRegionPickedAndValidateRefusals() {
		AddressManagerActivity manager = addresses(userTab());
		waitFor(() -> count(manager) == 1);
		click(manager, R.id.add_address);
		AddAddressActivity add = next(manager, AddAddressActivity.class);
		fill(add, "李四", "13911112222", "文三路1号");
		click(add, R.id.save);
		// With no region picked, that check comes first, before any other field is checked.
		waitForToast("省市区是空的，请重新选择");

		pickRegion(add, "浙江省", "杭州市", "西湖区");
		assertEquals("浙江省杭州市西湖区", text(add, R.id.address));
		type(add, R.id.detail, "");
		click(add, R.id.save);
		waitForToast("详细信息是空的，请补充");
		type(add, R.id.detail, "路".repeat(65));
		click(add, R.id.save);
		// 65 characters go one over the 64-character limit.
		waitForToast("详细信息最大长度为64,去重新输入");

		type(add, R.id.detail, "文三路1号");
		submit(add, R.id.save, manager);
		waitFor(() -> count(manager) == 2);
		assertEquals("浙江省杭州市西湖区文三路1号", text(row(manager, 1), R.id.address));
		// A newly added address is appended as row 1 and is not the default.
		assertFalse(isDefault(row(manager, 1)));
	}

	@Test
	public void editFromRowThenSetDefault() throws Exception {
		addHangzhou();
		AddressManagerActivity manager = addresses(userTab());
		waitFor(() -> count(manager) == 2);
		tapRow(manager, 1);
		AddAddressActivity edit = next(manager, AddAddressActivity.class);
		assertEquals("编辑收货地址", text(edit, R.id.title));
		type(edit, R.id.name, "王五");
		submit(edit, R.id.save, manager);
		waitFor(() -> "王五".equals(text(row(manager, 1), R.id.name)));

		tapRow(manager, 1);
		// The form's set_address button makes the edited address the default, which removes the
		// mark from the first row.
		submit(next(manager, AddAddressActivity.class), R.id.set_address, manager);
		waitFor(() -> isDefault(row(manager, 1)));
		assertFalse(isDefault(row(manager, 0)));
		assertEquals("王五", text(row(manager, 1), R.id.name));
	}

	@Test
	public void deleteBySwipeMenu() {
		AddressManagerActivity manager = addresses(userTab());
		waitFor(() -> count(manager) == 1);
		tapMenu(manager, 0);
		waitFor(() -> count(manager) == 0);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.notice).getVisibility());
	}

	@Test
	public void selectModeHandsAddressBackToConfirmOrder() throws Exception {
		addHangzhou();
		userTab();
		// ConfirmOrder opened as SkuView's buy-now opens it
		Result[] answer = new Result[1];
		// Asks the server for the confirmation data of one item, as the buy-now path does, and
		// keeps the answer.
		GoodsBo.queryConfirmOrder("1001", "2001", "1", new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				answer[0] = result;
			}
		});
		waitFor(() -> answer[0] != null);
		ConfirmOrder confirm = open(ConfirmOrder.class, new Intent()
				.putExtra("result", JsonUtils.toString(answer[0])).putExtra("FORM", "FORMBUYTOORDER"));
		assertEquals("张三", text(confirm, R.id.name));

		// Child 0 of the order's list is its address row.
		list(confirm).getChildAt(0).performClick();
		AddressManagerActivity manager = next(confirm, AddressManagerActivity.class);
		waitFor(() -> count(manager) == 2);
		// Idling lets the rows finish laying out, so child 1 exists before it is tapped.
		idle();
		list(manager).getChildAt(1).findViewById(R.id.checkBox_layout).performClick();
		// In select mode, tapping a row's check box sets the result at once with that address's
		// id.
		assertEquals("3002", shadowOf(manager).getResultIntent().getStringExtra("id"));
		handBack(confirm, manager);
		waitFor(() -> "李四".equals(text(confirm, R.id.name)));

		list(confirm).getChildAt(0).performClick();
		AddressManagerActivity select = next(confirm, AddressManagerActivity.class);
		waitFor(() -> count(select) == 2);
		click(select, R.id.add_address);
		AddAddressActivity add = next(select, AddAddressActivity.class);
		fill(add, "赵六", "13933334444", "中关村1号");
		pickRegion(add, "北京市", "北京市", "海淀区");
		submit(add, R.id.save, select);
		// In select mode, saving a new address also finishes the list, so the new address goes
		// straight back to the order.
		waitFor(select::isFinishing);
		handBack(confirm, select);
		waitFor(() -> "赵六".equals(text(confirm, R.id.name)));
	}
}
