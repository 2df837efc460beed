/*
 * Robolectric tests of the start screen and the home tab. The welcome screen stores the region
 * list, finishes and starts MainActivity. The home tab shows a paged goods list, banner, area
 * image and theme grid, and its taps start screens with extras. Bottom tabs, the cart badge
 * broadcast and the double-back exit are driven through a kept ActivityController. The home
 * ListView wraps its goods in one header and one footer row, so counts compare with n + 2 and
 * row() shifts indexes by one.
 */
package com.rallarex.android.gulala;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.bombvote.ptr.PullToRefreshLayout;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.WelcomeActivity;
import com.rallarex.android.gulala.controller.fragment.BuyCarFragment;
import com.rallarex.android.gulala.controller.fragment.HomeFragment;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.gulala.controller.goods.ActivityAreaActivity;
import com.rallarex.android.gulala.controller.goods.CategoryActivity;
import com.rallarex.android.gulala.controller.goods.CommodityDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShopHarness {

	@Test
	public void startStoresRegionsAndOpensHomeTab() {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		// The welcome screen finishes itself, and the region list must be stored in Application by
		// then.
		waitFor(welcome::isFinishing);
		assertTrue(Application.get("AREA_LIST").contains("广东省"));
		MainActivity main = next(welcome, MainActivity.class);
		RadioGroup tabs = main.findViewById(R.id.bottom_menu);
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
		goods(main);
	}

	@Test
	public void homeShowsGoodsBannerAreaAndThemes() {
		MainActivity main = open(MainActivity.class);
		ListView list = goods(main);
		// recommended by sales: 1009 first; 1007 (8.0) is 6th, 1002 (8.5) 7th
		assertEquals("7.6折  每日坚果 750g 30袋  ¥  129.00  169.00  浙江杭州  已售:4820", texts(row(list, 0)));
		assertEquals("8折", text(row(list, 5), R.id.discount));
		assertEquals("8.5折", text(row(list, 6), R.id.discount));
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_view)).getChildAt(0);
		waitFor(() -> banner.getAdapter() != null && ((GridView) main.findViewById(R.id.theme_grid)).getAdapter().getCount() == 4);
		assertEquals(3, banner.getAdapter().getCount());
		GridView themes = main.findViewById(R.id.theme_grid);
		assertEquals("母婴专区  宝宝好物", texts(themes.getAdapter().getView(0, null, themes)));
		ImageView area = main.findViewById(R.id.area);
		waitFor(() -> area.getDrawable() != null);
		// 1010 (discount 10, on page 1): badge hidden
		scrollToEnd(list);
		// Scrolling to the end loads page 1, bringing 14 goods plus the header and footer rows.
		waitFor(() -> list.getAdapter().getCount() == 14 + 2);
		// INVISIBLE, not GONE, so the badge keeps its space in the row.
		assertEquals(View.INVISIBLE, row(list, 12).findViewById(R.id.discount).getVisibility());
	}

	@Test
	public void refreshReloadsFirstPageAndScrollAppendsNext() throws Exception {
		MainActivity main = open(MainActivity.class);
		ListView list = goods(main);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 14 + 2);
		assertEquals("全棉四件套 1.8米床", text(row(list, 13), R.id.good_title));
		// page 2 is past the end: nothing added, footer hidden again
		scrollToEnd(list);
		View footer = main.findViewById(R.id.footer_view);
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(16, list.getAdapter().getCount());
		// the server's goods changed: pulling reloads page 0 only
		((JSONObject) server.data.getJSONArray("goods").get(8)).put("title", "每日坚果 新款");
		PullToRefreshLayout pull = main.findViewById(R.id.swiperefresh_layout);
		// the header's scrolls run by the clock, which stands still here: make them instant
		pull.setDurationToClose(0);
		pull.setDurationToCloseHeader(0);
		pull.autoRefresh(true);
		// The count drops back to 10 + 2, so a refresh replaces the list instead of appending to
		// it.
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		assertEquals("每日坚果 新款", text(row(list, 0), R.id.good_title));
	}

	@Test
	public void homeTapsOpenTheirScreens() {
		MainActivity main = open(MainActivity.class);
		ListView list = goods(main);
		// Adapter position 1 is the first good after the header row, good 1009.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("1009", started(main, CommodityDetailActivity.class).getStringExtra("id"));
		GridView themes = main.findViewById(R.id.theme_grid);
		waitFor(() -> themes.getChildCount() == 4);
		// Theme position 1 passes its category id and title as extras.
		themes.performItemClick(themes.getChildAt(1), 1, 1);
		Intent theme = started(main, CategoryActivity.class);
		assertEquals("2", theme.getStringExtra("cataId"));
		assertEquals("美妆个护", theme.getStringExtra("title"));
		click(main, R.id.search);
		started(main, CategoryActivity.class);
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_view)).getChildAt(0);
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		assertEquals("1", started(main, ActivityAreaActivity.class).getStringExtra("bannerId"));
		waitFor(() -> ((ImageView) main.findViewById(R.id.area)).getDrawable() != null);
		click(main, R.id.area);
		assertEquals("9", started(main, ActivityAreaActivity.class).getStringExtra("bannerId"));
	}

	@Test
	public void tabsBadgeAndBackTwice() {
		// The controller is kept so the test can deliver a new intent and drive the lifecycle to
		// destroy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RadioGroup tabs = main.findViewById(R.id.bottom_menu);
		tabs.getChildAt(2).performClick();
		assertTab(main, UserCenterFragment.TAG);
		tabs.getChildAt(0).performClick();
		assertTab(main, HomeFragment.TAG);
		// A new intent with the toCar extra switches to the cart tab and checks its bottom button.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("toCar", "toCar"));
		assertTab(main, BuyCarFragment.TAG);
		assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());

		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.car_badge).getParent()).getChildAt(1);
		// "+1" and "-1" change the count by one and a plain number sets it: 1, 2, 1, 7, 0. At 0
		// the badge is hidden.
		for (String[] step : new String[][] { { "+1", "1" }, { "+1", "2" }, { "-1", "1" }, { "7", "7" }, { "0", "0" } }) {
			main.sendBroadcast(new Intent("SETBADGE").putExtra("size", step[0]));
			idle();
			assertEquals(step[1], badge.getText().toString());
		}
		assertEquals(View.GONE, badge.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast. After more than 2000 ms the window has
		// passed, so the next press warns again, and a third press right after it finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
		controller.pause().stop().destroy();
	}

	private static void assertTab(FragmentActivity main, String tag) {
		// Idles first so the pending fragment transaction has run before isAdded is checked.
		idle();
		assertTrue(tag, main.getSupportFragmentManager().findFragmentByTag(tag).isAdded());
	}

	/** The home list once its first page is in (header and footer rows around it). */
	private static ListView goods(MainActivity main) {
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		return list;
	}

	private static View row(ListView list, int i) {
		// Adds one to skip the header row, so i counts goods from 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static Intent started(MainActivity main, Class<?> cls) {
		// Removes the next started intent, checks its target class and returns it so callers can
		// read its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The visible texts of a row, in order. */
	private static String texts(View view) {
		// Only VISIBLE TextViews contribute text. Groups are searched depth-first without checking
		// their own visibility, and any other view gives an empty string, which is skipped so no
		// extra separators appear.
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = texts(((ViewGroup) view).getChildAt(i));
			if (!t.isEmpty()) line.append(line.length() > 0 ? "  " : "").append(t);
		}
		return line.toString();
	}
}
