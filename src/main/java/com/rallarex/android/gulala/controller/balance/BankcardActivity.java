/*
 * Lists the user's bound bank cards, lets a swipe menu unbind one, and hands a tapped card to the
 * withdrawal screen. initData fetches the whole list and replaces bankList; it runs from onCreate
 * and again from every onResume, so the list refreshes after returning from AddbankActivity. The
 * swipe list gets one menu item per row from menuCreator, titled and coloured in onMenuItem, and
 * tapping it unbinds the card at that position. Unbinding removes the row locally instead of
 * fetching the list again.
 */
package com.rallarex.android.gulala.controller.balance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.BalanceBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <h1>银行卡列表</h1>
 */
public class BankcardActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private SwipeMenuListView	listview;
	@ViewInject(id = R.id.add_bank)
	private View				addBankTv;
	@ViewInject(id = R.id.notice)
	private View				noticeView;

	/**
	 * Cards in display order; each map is read for id, branchBank, account and name.
	 */
	private List<Map<String, String>> bankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);

		bankList = new ArrayList<>();

		listview.setAdapter(adapter);
		setListener();
		initData();

		addBankTv.setOnClickListener(clickListener);
	}

	/**
	 * <h1>设置相关事件</h1>
	 */
	private void setListener() {
		// All three listeners are field initializers, so they already exist when onCreate calls
		// this.
		listview.setMenuCreator(menuCreator);
		listview.setOnMenuItemClickListener(onMenuItemClickListener);
		listview.setOnSwipeListener(onSwipeListener);
	}

	/**
	 * <h1>初始化数据</h1>
	 */
	private void initData() {
		BalanceBo.queryBank(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Replaced, not merged; the adapter reads the field, so the new list shows
					// after notifyDataSetChanged.
					bankList = JsonUtils.getListMapStr(result.getData());
					noticeView.setVisibility(View.GONE);
				} else {
					noticeView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * <h1>删除银行卡</h1>
	 * 
	 * @param position
	 */
	private void deleteBank(final int position) {
		// The card's server id is read from the row before the request, and position is captured
		// so that on success the callback removes that same index.
		String id = bankList.get(position).get("id");
		BalanceBo.unblindBank(id, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					PrintUtils.ToastMakeText("解绑成功");
					bankList.remove(position);
					// When the last card is removed the notice view is shown, since the list is
					// now empty.
					if (bankList.size() < 1)
						noticeView.setVisibility(View.VISIBLE);
				} else {
					PrintUtils.ToastMakeText(result);
				}
				// Called for both outcomes; on failure the list is unchanged and a toast shows the
				// result.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * <h1>添加银行卡</h1>
	 */
	private void toAddBank() {
		startActivity(new Intent(mActivity, AddbankActivity.class));
	}

	private SwipeMenuListView.OnSwipeListener			onSwipeListener			= new SwipeMenuListView.OnSwipeListener() {

																@Override
																public void onSwipeStart(int position) {
																}

																@Override
																public void onSwipeEnd(int position) {
																}

																// A row tap, as opposed to a menu action, opens
																// DrawalActivity with the card's branch bank and
																// account; finish closes this list, so going back
																// from DrawalActivity skips it.
																@Override
																public void onItemClick(int position) {
																	Map<String, String> bank = bankList.get(position);
																	String branchBank = bank.get("branchBank");
																	String account = bank.get("account");
																	Intent intent = new Intent(mActivity,
																			DrawalActivity.class);
																	intent.putExtra("branchBank", branchBank);
																	intent.putExtra("account", account);
																	startActivity(intent);
																	finish();
																}
															};

	private SwipeMenuListView.OnMenuItemClickListener	onMenuItemClickListener	= new SwipeMenuListView.OnMenuItemClickListener() {

																@Override
																public boolean onMenuItemClick(final int position,
																		SwipeMenu menu, int index) {
																	// menuCreator adds exactly one item per row, so
																	// index is always 0 and need not be checked.
																	deleteBank(position);
																	return false;
																}

																@Override
																public void onMenuItem(int position, SwipeMenu menu) {
																	// Item 0 is the single item added in
																	// menuCreator.create; its title and background are
																	// set here rather than there.
																	menu.getMenuItem(0).setTitle("删除");
																	menu.getMenuItem(0).setBackground(
																			new ColorDrawable(Color
																					.parseColor("#ef485a")));
																}
															};

	private SwipeMenuCreator		menuCreator				= new SwipeMenuCreator() {

																@Override
																public void create(SwipeMenu menu) {
																	SwipeMenuItem openItem = new SwipeMenuItem(
																			mActivity);
																	// Only width, title size and title colour are set at
																	// creation; the title text and background come from
																	// onMenuItem.
																	openItem.setWidth(200);
																	openItem.setTitleSize(16);
																	openItem.setTitleColor(Color.WHITE);
																	menu.addMenuItem(openItem);
																}
															};

	private View.OnClickListener			clickListener			= new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	switch (v.getId()) {
																		case R.id.add_bank:// 添加银行卡
																			toAddBank();
																			break;
																	}
																}
															};

	private BaseAdapter				adapter					= new BaseAdapter() {

																@Override
																public View getView(int position, View convertView,
																		ViewGroup parent) {
																	ViewHolder viewHolder;
																	if (convertView == null) {
																		convertView = mInflater.inflate(
																				R.layout.item_bank, null);
																		viewHolder = new ViewHolder(convertView);
																		convertView.setTag(viewHolder);
																	} else {
																		viewHolder = (ViewHolder) convertView.getTag();
																	}
																	Map<String, String> bank = bankList.get(position);
																	viewHolder.branchbankTv
																			.setText(bank.get("branchBank"));
																	String account = bank.get("account");
																	// Only the last four characters of the account are
																	// shown; an account ending in "1234" displays
																	// "1234". Every account must have at least four
																	// characters for this substring.
																	viewHolder.accountTv.setText(account.substring(
																			account.length() - 4, account.length()));
																	viewHolder.nameTv.setText(bank.get("name"));

																	return convertView;
																}

																@Override
																public long getItemId(int position) {
																	return position;
																}

																@Override
																public Object getItem(int position) {
																	// Returns the position, not the card map.
																	return position;
																}

																@Override
																public int getCount() {
																	return bankList.size();
																}

																class ViewHolder {
																	TextView	branchbankTv;
																	TextView	accountTv;
																	TextView	nameTv;

																	public ViewHolder(View convertView) {

																		branchbankTv = (TextView) convertView
																				.findViewById(R.id.branchbank);
																		accountTv = (TextView) convertView
																				.findViewById(R.id.account);
																		nameTv = (TextView) convertView
																				.findViewById(R.id.name);
																	}
																}
															};

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every return to this screen, so a card added in AddbankActivity
		// appears; on first launch this runs right after the call made in onCreate.
		initData();
	}

}
