/*
 * Robolectric tests that drive the shop's goods screens (search and category lists, the promotion
 * area, goods detail, favourites, cart, buy-now, comments and the promise pages) against the
 * harness's server data. Helpers reach each screen the way a user does: search from the home tab,
 * then tap a row. They read list rows through the adapter instead of laid-out children, so rows
 * that are off screen still count. Tests that change server.data or an account do so before
 * opening the screen that reads it. Tests that need a signed-in user call login() first.
 */
package com.rallarex.android.gulala;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rallarex.android.gulala.bo.URL;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ActivityAreaActivity;
import com.rallarex.android.gulala.controller.goods.AppraiseActivity;
import com.rallarex.android.gulala.controller.goods.CategoryActivity;
import com.rallarex.android.gulala.controller.goods.CommodityDetailActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.gulala.controller.goods.FavoriteActivity;
import com.rallarex.android.gulala.controller.goods.PromiseActivity;
import com.rallarex.android.gulala.controller.user.IdentifyActivity;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.view.dialog.IdentifyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends ShopHarness {

	/**
	 * Taps the home search button and takes the CategoryActivity it started. It returns only after
	 * the first page has rows, so callers can type or count right away.
	 */
	private CategoryActivity search(MainActivity main) {
		click(main, R.id.search);
		CategoryActivity a = next(main, CategoryActivity.class);
		waitFor(() -> count(a.findViewById(R.id.listview)) > 0);
		return a;
	}

	/** Opens a good's detail the way a user finds it: search on the home tab, tap the row. */
	private CommodityDetailActivity detail(MainActivity main, String title) {
		CategoryActivity a = search(main);
		ListView list = a.findViewById(R.id.listview);
		type(a, R.id.search, title);
		// Exactly one row must carry the given title. The title has to match a single good; one
		// that also matches another good's title leaves two rows and never satisfies this wait.
		waitFor(() -> count(list) == 1 && text(row(list, 0), R.id.good_title).equals(title));
		// Taps position 0 with no view and id 0, which is all the click handling here needs.
		list.performItemClick(null, 0, 0);
		CommodityDetailActivity d = next(a, CommodityDetailActivity.class);
		// The enabled buy button marks a loaded detail. refusalsAreShown keeps it disabled for a
		// missing good, so that case opens the detail directly instead of through this helper.
		waitFor(() -> d.findViewById(R.id.buy).isEnabled());
		return d;
	}

	/**
	 * Unwraps HeaderViewListAdapter so header and footer rows are not counted. For example, one
	 * header and one footer around 10 goods give 12 from the wrapper but 10 here.
	 */
	private static int count(AbsListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/**
	 * The row is built fresh through getView with no view to reuse, so positions that are not laid
	 * out can be read too. The index counts goods only and skips headers.
	 */
	private static View row(AbsListView list, int i) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getView(i, null, list);
	}

	/**
	 * Reads each id from the whole window and joins the values with single spaces; trim drops the
	 * trailing one. For example, ids showing "99.00" and "129.00" give "99.00 129.00".
	 */
	private static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(text(a.getWindow().getDecorView(), id)).append(' ');
		return s.toString().trim();
	}

	/**
	 * Every title, the last one included, is followed by ';', so expected strings end with ';'.
	 */
	private static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count(list); i++) s.append(text(row(list, i), R.id.good_title)).append(';');
		return s.toString();
	}

	/** Scrolls the list to its end and waits for the next page. */
	private static void loadMore(AbsListView list, int expected) {
		// expected is the total row count after the page arrives, not the page size. A 10-row list
		// whose next page brings 4 more waits for 14.
		scrollToEnd(list);
		waitFor(() -> count(list) == expected);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call checks the
	 * next started screen in turn.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Relies on the badge TextView being the second child of the parent of the view with this id.
	 */
	private static TextView badge(Activity a, int id) {
		return (TextView) ((ViewGroup) a.findViewById(id).getParent()).getChildAt(1);
	}

	private FavoriteActivity favoriteList(MainActivity main) {
		// Tab 2 holds the favourites entry, which opens the list for the signed-in account.
		tab(main, 2);
		click(main, R.id.favorite);
		return next(main, FavoriteActivity.class);
	}

	private String favorites() {
		// The favourites of the test account as JSON text. Callers use contains on an id, so the
		// check is a substring match.
		return server.account("13800000000").optJSONArray("favorites").toString();
	}

	/**
	 * All events share one timestamp and x = 100. The moves go upward in 50-pixel steps: 400 to 50
	 * sends moves at 400, 350, ... 50, which is 8 moves, before the up event.
	 */
	private static void drag(View v, int fromY, int toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int y = fromY; y >= toY; y -= 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		idle();
	}

	@Test
	public void searchListsMatchingGoods() {
		// Each type call replaces the query. Sorting after a search must keep that search; the
		// price sort over the two matches orders them high to low.
		CategoryActivity a = search(open(MainActivity.class));
		ListView list = a.findViewById(R.id.listview);
		type(a, R.id.search, "面膜");
		waitFor(() -> count(list) == 1);
		assertEquals("玻尿酸保湿面膜 10片", text(row(list, 0), R.id.good_title));
		assertEquals("6.6折", text(row(list, 0), R.id.discount));
		type(a, R.id.search, "保温");
		waitFor(() -> count(list) == 2);
		click(a, R.id.priceRb);
		click(a, R.id.sort_high); // the sort keeps the search
		waitFor(() -> titles(list).equals("儿童保温水杯 350ml;不锈钢保温饭盒;"));
		type(a, R.id.search, "没有这个");
		// With no matches, the empty-state layout shows and the list itself is hidden.
		waitFor(() -> a.findViewById(R.id.noDataLl).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void sortTabsPriceMenuAndLoadMore() {
		CategoryActivity a = search(open(MainActivity.class));
		ListView list = a.findViewById(R.id.listview);
		// The first page holds 10 goods, and one more page brings the total to 14.
		assertEquals(10, count(list));
		assertEquals("不锈钢保温饭盒", text(row(list, 0), R.id.good_title));
		loadMore(list, 14);
		RadioGroup menu = a.findViewById(R.id.menu);
		// The second sort tab re-sorts the list, which is detected by the new first title.
		menu.getChildAt(1).performClick();
		waitFor(() -> text(row(list, 0), R.id.good_title).startsWith("每日坚果"));
		click(a, R.id.priceRb);
		// The price tab opens a high/low menu, and choosing an entry closes it again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sortByPrice).getVisibility());
		click(a, R.id.sort_high);
		waitFor(() -> text(row(list, 0), R.id.good_title).equals("蓝牙降噪耳机"));
		assertEquals(View.GONE, a.findViewById(R.id.sortByPrice).getVisibility());
		click(a, R.id.priceRb);
		click(a, R.id.sort_low);
		waitFor(() -> text(row(list, 0), R.id.good_title).startsWith("宝宝湿巾"));
		// After a new sort the list again reaches 14 on its next page, so paging starts over from
		// the first page with each sort.
		loadMore(list, 14);
	}

	@Test
	public void categoryMenuAndHomeTheme() {
		MainActivity main = open(MainActivity.class);
		CategoryActivity a = search(main);
		ListView list = a.findViewById(R.id.listview);
		// The category menu lists four entries; picking entry 1 sets the screen title and filters
		// the list to its three goods.
		click(a, R.id.right);
		RadioGroup group = a.findViewById(R.id.categoryGroup);
		waitFor(() -> group.getChildCount() == 4);
		assertEquals("美妆个护", ((TextView) group.getChildAt(1)).getText().toString());
		group.getChildAt(1).performClick();
		waitFor(() -> count(list) == 3);
		assertEquals("美妆个护", texts(a, R.id.title));
		assertEquals("防晒霜 SPF50 60ml;氨基酸洁面乳 120g;玻尿酸保湿面膜 10片;", titles(list));
		// A search typed inside a category narrows that category's goods instead of searching
		// everything.
		type(a, R.id.search, "ml"); // the search keeps the category
		waitFor(() -> titles(list).equals("防晒霜 SPF50 60ml;"));

		GridView grid = main.findViewById(R.id.theme_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// A theme cell opens its own CategoryActivity, titled and filtered by that theme.
		grid.performItemClick(null, 2, 2);
		CategoryActivity theme = next(main, CategoryActivity.class);
		ListView themeList = theme.findViewById(R.id.listview);
		waitFor(() -> count(themeList) == 3);
		assertEquals("食品保健", texts(theme, R.id.title));
		assertEquals("复合维生素 100粒;每日坚果 750g 30袋;澳洲蜂蜜 500g;", titles(themeList));
	}

	@Test
	public void promotionArea() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger scrolls: no selected cell pins the grid
		// Adds a promotion to the banner data before the screen opens, so the area grid already
		// contains it on first load.
		server.data.getJSONObject("areaBanner").getJSONArray("promotions").put(new JSONObject("{name:'居家日用',goods:['1001','1003','1004','1005','1006','1007','1011','1012','1013','1014']}"));
		MainActivity main = open(MainActivity.class);
		ImageView areaIv = main.findViewById(R.id.area);
		waitFor(() -> areaIv.getDrawable() != null);
		areaIv.performClick();
		ActivityAreaActivity a = next(main, ActivityAreaActivity.class);
		GridView grid = a.findViewById(R.id.gview);
		waitFor(() -> grid.getAdapter().getCount() == 16);
		ImageView banner = a.findViewById(R.id.banner);
		waitFor(() -> banner.getDrawable() != null);
		RadioGroup tabs = a.findViewById(R.id.area_menu), floating = a.findViewById(R.id.area_menuSuspend);
		assertEquals("进口食品", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("澳洲蜂蜜 500g", text(grid.getAdapter().getView(3, null, grid), R.id.title));
		tabs.getChildAt(1).performClick();
		// Lets the grid's scroll animation run to its end before its position is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After tapping the second tab, the first laid-out cell sits exactly one banner container
		// height above the top, meaning the banner is scrolled out. The floating copy of the tabs
		// follows the same choice.
		assertEquals(-((View) banner.getParent()).getHeight(), grid.getChildAt(0).getTop());
		assertTrue(((RadioButton) floating.getChildAt(1)).isChecked());
		click(a, R.id.more);
		View more = a.findViewById(R.id.moreView);
		assertEquals(View.VISIBLE, more.getVisibility());
		RadioGroup moreRg = a.findViewById(R.id.more_menu);
		// Choosing from the "more" menu closes it and checks the matching tab in the main bar.
		moreRg.getChildAt(0).performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		click(a, R.id.more_suspend);
		moreRg.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Adapter position 6 minus the first visible position gives that cell's child index in the
		// grid.
		int top = grid.getChildAt(6 - grid.getFirstVisiblePosition()).getTop(); // the third category's first good
		assertTrue("top " + top, top >= 0 && top < 20); // on top, but for the grid's spacing
		// Position 3 is the honey good, as shown when its cell was read above.
		grid.performItemClick(null, 3, 3);
		CommodityDetailActivity d = next(a, CommodityDetailActivity.class);
		waitFor(() -> texts(d, R.id.good_title).equals("澳洲蜂蜜 500g"));
	}

	@Test
	public void goodsDetail() {
		CommodityDetailActivity d = detail(open(MainActivity.class), "婴儿纸尿裤 L码 54片");
		// Nine detail fields joined by single spaces, from price through comment count; the "(2)"
		// is the comment count that comments() builds on.
		assertEquals("99.00 129.00 7.7折 已售:1520 广东深圳 花王 日本 691001000001 (2)", texts(d, R.id.price, R.id.reference_price,
				R.id.discount, R.id.beensold, R.id.formTv, R.id.brand, R.id.productPlace, R.id.barCode, R.id.comment_count));
		ViewPager pager = d.findViewById(R.id.viewPager);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		idle();
		assertTrue(pager.getChildCount() >= 2);
		ViewGroup pages = d.findViewById(R.id.contaoner);
		ViewGroup first = (ViewGroup) pages.getChildAt(0);
		// Scrolls the first page to the end of its first child, then drags upward from 400 to 50.
		// That brings up the second part, whose web view loads the description URL for id 1001.
		first.scrollTo(0, first.getChildAt(0).getHeight());
		drag(pages, 400, 50);
		assertEquals("http://api.shop.example/goods/description.htm?id=1001", shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
		RadioGroup tabs = d.findViewById(R.id.area_menu);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// The second tab swaps the description web view for the parameter table.
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.parameters).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.webViewRl).getVisibility());
		click(d, R.id.appraise);
		assertEquals(AppraiseActivity.class.getName(), started(d));
	}

	@Test
	public void favourites() {
		MainActivity main = open(MainActivity.class);
		CommodityDetailActivity d = detail(main, "蓝牙降噪耳机");
		CheckBox star = d.findViewById(R.id.collection);
		// Without a login, tapping the star starts LoginActivity and leaves the star unchecked.
		star.performClick();
		assertEquals(LoginActivity.class.getName(), started(d));
		assertTrue(!star.isChecked());
		login();
		// Each detail() call opens a new detail screen. Checking the star adds 1012 on the server,
		// a later screen shows it checked, and unchecking removes it.
		detail(main, "蓝牙降噪耳机").findViewById(R.id.collection).performClick();
		waitFor(() -> favorites().contains("1012"));
		CheckBox starAgain = detail(main, "蓝牙降噪耳机").findViewById(R.id.collection);
		waitFor(starAgain::isChecked);
		starAgain.performClick();
		waitFor(() -> !favorites().contains("1012"));

		FavoriteActivity f = favoriteList(main);
		ListView list = f.findViewById(R.id.listview);
		// The one favourite left is a mask good from the account's starting data, not the
		// headphones toggled above.
		waitFor(() -> count(list) == 1);
		// The favourite row holds the goods view at child 0 and a delete control at child 1.
		ViewGroup r = (ViewGroup) row(list, 0);
		assertEquals("玻尿酸保湿面膜 10片", text(r.getChildAt(0), R.id.good_title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(CommodityDetailActivity.class.getName(), started(f));
		// Deleting empties the list, shows the notice and leaves the server with an empty array.
		r.getChildAt(1).performClick();
		waitFor(() -> count(list) == 0);
		assertEquals(View.VISIBLE, f.findViewById(R.id.notice).getVisibility());
		assertEquals("[]", favorites());
	}

	@Test
	public void addToCart() {
		login();
		MainActivity main = open(MainActivity.class);
		CommodityDetailActivity d = detail(main, "儿童保温水杯 350ml");
		click(d, R.id.add_to_car);
		Dialog sku = ShadowDialog.getLatestDialog();
		// Child 0 of the sku group is the "color" label, and the choices follow it. Choice 2 has
		// zero stock, so confirming only shows the out-of-stock toast and keeps the dialog open.
		RadioGroup skus = sku.findViewById(R.id.skuGroup);
		assertEquals("颜色", ((TextView) skus.getChildAt(0)).getText().toString());
		skus.getChildAt(2).performClick();
		assertEquals("(库存：0)", text(sku.getWindow().getDecorView(), R.id.kuc));
		sku.findViewById(R.id.confirm).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertTrue(sku.isShowing());
		skus.getChildAt(1).performClick();
		sku.findViewById(R.id.add).performClick();
		sku.findViewById(R.id.confirm).performClick();
		waitForToast("加入购物车成功");
		// The detail screen's badge and the home tab's cart badge both show the one line added.
		waitFor(() -> "1".equals(badge(d, R.id.badge).getText().toString()));
		assertEquals("1", badge(main, R.id.car_badge).getText().toString());
		assertEquals(View.VISIBLE, badge(main, R.id.car_badge).getVisibility()); // hidden while the cart was empty
		// Tab 1 is the cart, which now lists the cup.
		tab(main, 1);
		ListView cart = main.findViewById(R.id.listview);
		waitFor(() -> count(cart) == 1);
		assertEquals("儿童保温水杯 350ml", text(row(cart, 0), R.id.title));
	}

	@Test
	public void buyNow() {
		login();
		MainActivity main = open(MainActivity.class);
		CommodityDetailActivity d = detail(main, "婴儿纸尿裤 L码 54片");
		click(d, R.id.buy);
		Dialog sku = ShadowDialog.getLatestDialog();
		// Confirms the default choice; the buy flow starts ConfirmOrder.
		sku.findViewById(R.id.confirm).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		ConfirmOrder o = next(d, ConfirmOrder.class);
		assertEquals("109.00", texts(o, R.id.totalPrice));
		((ListView) o.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.select_transport).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		((ViewGroup) modes.findViewById(R.id.transport_group)).getChildAt(1).performClick(); // EMS
		modes.findViewById(R.id.confirm).performClick();
		// 119.00 is the 99.00 price seen in goodsDetail plus the 20.00 shipping shown on the next
		// line.
		waitFor(() -> texts(o, R.id.totalPrice).equals("119.00"));
		assertEquals("(含运费：20.00)", texts(o, R.id.totalTransportPrice));

		CommodityDetailActivity bonded = detail(main, "婴幼儿配方奶粉 3段 800g");
		// A bonded good shows its tax note. Buying it first raises an IdentifyDialog, whose
		// confirm leads to IdentifyActivity.
		assertEquals("本商品适用税率为11%,若订单总税额 ≤50则免征", texts(bonded, R.id.taxRate));
		click(bonded, R.id.buy);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(IdentifyActivity.class.getName(), started(bonded));
	}

	@Test
	public void refusalsAreShown() {
		MainActivity main = open(MainActivity.class);
		CommodityDetailActivity d = detail(main, "宝宝湿巾 80抽×6包");
		// Signed out, adding to the cart fails with a toast and buying asks the user to log in.
		click(d, R.id.add_to_car);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("加入购物车失败");
		click(d, R.id.buy);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitForToast("请先登录");

		CategoryActivity a = search(main);
		// Removes a good from the server after the list has loaded. The test relies on entry 13
		// being the good in row 0, so the detail request no longer finds it and the buy button
		// stays disabled.
		server.data.optJSONArray("goods").remove(13);
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		CommodityDetailActivity gone = next(a, CommodityDetailActivity.class);
		waitForToast("商品不存在或已下架");
		assertTrue(!gone.findViewById(R.id.buy).isEnabled());
	}

	@Test
	public void comments() throws Exception {
		// Adds 9 comments to good 1001's existing 2, making 11. The first page shows 10, and one
		// more page brings the 11th.
		JSONArray all = server.goods("1001").optJSONArray("comments");
		for (int i = 0; i < 9; i++)
			all.put(new JSONObject("{mobileNo:'13700000000',content:'c',score:4,createTime:" + i + ",reply:''}"));
		CommodityDetailActivity d = detail(open(MainActivity.class), "婴儿纸尿裤 L码 54片");
		click(d, R.id.appraise);
		AppraiseActivity a = next(d, AppraiseActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> count(list) == 10);
		View r = row(list, 1);
		// The phone number is masked down to its first three and last four digits.
		assertEquals("138****0000", text(r, R.id.name));
		assertEquals("很好用，不红屁屁", text(r, R.id.content));
		assertEquals(3f, ((RatingBar) r.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.replyRl).getVisibility());
		assertTrue(text(r, R.id.reply).endsWith("感谢您的支持"));
		// A comment with an empty reply hides the reply area, while row 1, which has a reply,
		// shows it.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.replyRl).getVisibility());
		loadMore(list, 11);
	}

	@Test
	public void promisePages() {
		MainActivity main = open(MainActivity.class);
		// Each button and page name pair up by index; every tap opens PromiseActivity on
		// URL.HOME_WEB plus that page name.
		int[] buttons = { R.id.guarantee, R.id.bonus, R.id.quality, R.id.promise };
		String[] pages = { "guarantee", "bonus", "quaity", "promise" };
		for (int i = 0; i < 4; i++) {
			click(main, buttons[i]);
			PromiseActivity p = next(main, PromiseActivity.class);
			assertEquals(URL.HOME_WEB + pages[i], shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}

	@Test
	public void favouritesLoadTheirNextPage() throws Exception {
		login();
		// Twelve favourites give a first page of 10, then 12 after one more page.
		server.account("13800000000").put("favorites", new JSONArray("[1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012]"));
		ListView list = favoriteList(open(MainActivity.class)).findViewById(R.id.listview);
		waitFor(() -> count(list) == 10);
		loadMore(list, 12);
	}
}
