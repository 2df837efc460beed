/*
 * Shows the signed-in user's account page: balance, frozen balance, coin count, order counts per
 * state and the newest notice, and routes each tap to the matching screen. Each onResume hides the
 * counters and then reloads them. initData reads the login user from Application; if there is one,
 * queryInfo fills the views from an async response and writes the level and invite code back into
 * Application. Taps that need an account go through toNextClass, toOrderClass or toBonus; these
 * open LoginActivity with Constant.TO_LOGIN when no user is cached, and an OK result from that
 * launch runs initData again.
 */
package com.rallarex.android.gulala.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarex.android.BaseFragment;
import com.rallarex.android.common.Application;
import com.rallarex.android.common.User;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.Settingbo;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.address.AddressManagerActivity;
import com.rallarex.android.gulala.controller.balance.BalanceActivity;
import com.rallarex.android.gulala.controller.goods.FavoriteActivity;
import com.rallarex.android.gulala.controller.lalacoin.LaLaCoinActivity;
import com.rallarex.android.gulala.controller.order.OrderActivity;
import com.rallarex.android.gulala.controller.setting.NoticeActivity;
import com.rallarex.android.gulala.controller.setting.SettingActivity;
import com.rallarex.android.gulala.controller.user.BonusActivity;
import com.rallarex.android.gulala.controller.user.IdentifyActivity;
import com.rallarex.android.gulala.controller.user.InviteCodeActivity;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.view.NoticeTextView;
import com.rallarex.android.gulala.view.dialog.ShareDialog;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserCenterFragment extends BaseFragment {
	public static final String TAG = UserCenterFragment.class.getSimpleName();
	@ViewInject(id = R.id.delivery)
	private View delivery;
	@ViewInject(id = R.id.pickup)
	private View pickup;
	@ViewInject(id = R.id.complete)
	private View complete;
	@ViewInject(id = R.id.unpayment)
	private View unpayment;
	@ViewInject(id = R.id.all_order)
	private View allOrdertv;
	@ViewInject(id = R.id.drawal)
	private View drawal;
	@ViewInject(id = R.id.identify)
	private TextView identifyTv;
	@ViewInject(id = R.id.setting)
	private View settingIv;
	@ViewInject(id = R.id.more)
	private View moreTv;
	@ViewInject(id = R.id.favorite)
	private View favoriteTv;
	@ViewInject(id = R.id.invitecode)
	private View invitecodeTv;
	@ViewInject(id = R.id.bonus)
	private View bonusTv;
	@ViewInject(id = R.id.address)
	private View addressTv;
	@ViewInject(id = R.id.login)
	private View loginTv;
	@ViewInject(id = R.id.mobileNo)
	private TextView mobielNoTv;
	@ViewInject(id = R.id.already_identify)
	private TextView alreadyIdentifyTv;
	@ViewInject(id = R.id.balance_textview)
	private TextView balanceTv;
	@ViewInject(id = R.id.balance_freezed)
	private TextView balanceFreezedTv;
	@ViewInject(id = R.id.coin_textview)
	private TextView lalaCoinTv;
	@ViewInject(id = R.id.unpayment_textview)
	private TextView unpaymentTv;
	@ViewInject(id = R.id.delivery_textview)
	private TextView deliveryTv;
	@ViewInject(id = R.id.pickup_textview)
	private TextView pickupTv;
	@ViewInject(id = R.id.complete_textview)
	private TextView completeTv;
	@ViewInject(id = R.id.coin_layout)
	private View coin;
	@ViewInject(id = R.id.userinfo)
	private View userinfoLayout;
	@ViewInject(id = R.id.share)
	private View shareTv;
	@ViewInject(id = R.id.notice_layout)
	private View noticeLayout;
	@ViewInject(id = R.id.notice)
	private NoticeTextView noticeTv;
	/**
	 * Static, so other classes can reach it; each initView replaces it with a dialog bound to the
	 * current activity.
	 */
	public static WaitDialog waitDialog;
	/**
	 * Written by queryInfo only when the response holds a non-empty value; clearData does not
	 * reset it, so it keeps the last parsed amount.
	 */
	public static BigDecimal lalabalance;
	/**
	 * Set like lalabalance, from the "balance" field of the queryInfo response.
	 */
	public static BigDecimal balance;
	// 分享内容的对话框
	private ShareDialog shareDialog;
	/**
	 * Snapshot taken in initData; null means not logged in and sends login-gated taps to
	 * LoginActivity. It stays null until the first onResume.
	 */
	private User user;

	/**
	 * Holds the last successful notice map, so a reply with code 40011 can show its title again.
	 */
	private Map<String, String> lastNotice;

	/**
	 * Views must be bound by setContentView before initData, which writes to them at once; it runs
	 * from onResume, so the data is loaded once each time the tab shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setContentView(inflater, R.layout.fragment_user_center,
				container);
		initView();
		return view;
	}

	/**
	 * clickListener is a field initializer, so it already exists here; one listener serves all
	 * views and dispatches on the view id.
	 */
	private void initView() {

		shareDialog = new ShareDialog(mActivity);
		waitDialog = new WaitDialog(mActivity);

		loginTv.setOnClickListener(clickListener);
		allOrdertv.setOnClickListener(clickListener);
		bonusTv.setOnClickListener(clickListener);
		invitecodeTv.setOnClickListener(clickListener);
		favoriteTv.setOnClickListener(clickListener);
		addressTv.setOnClickListener(clickListener);
		identifyTv.setOnClickListener(clickListener);
		unpayment.setOnClickListener(clickListener);
		delivery.setOnClickListener(clickListener);
		pickup.setOnClickListener(clickListener);
		complete.setOnClickListener(clickListener);
		drawal.setOnClickListener(clickListener);
		coin.setOnClickListener(clickListener);
		settingIv.setOnClickListener(clickListener);
		moreTv.setOnClickListener(clickListener);
		shareTv.setOnClickListener(clickListener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts; a cancelled login leaves the cleared, logged-out views from
		// onResume.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Constant.TO_LOGIN is the request code for every login launch here; a successful login
			// reloads the user and the counters.
			case Constant.TO_LOGIN:
				initData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 去等级
	 */
	private void toBonus() {
		if (user != null) {
			Intent intent = new Intent(mActivity, BonusActivity.class);
			// The index goes as the String "0", not an int.
			intent.putExtra("index", "0");
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivityForResult(intent, Constant.TO_LOGIN);
		}
	}

	/**
	 * queryInfo and getNewNotice are asynchronous, so this returns before any counter or notice
	 * text changes. The notice is fetched whether or not a user is logged in.
	 */
	private void initData() {
		user = Application.getLoginUser();
		if (user != null) {
			// INVISIBLE rather than GONE keeps the login button's space in the layout while the
			// user info shows.
			loginTv.setVisibility(View.INVISIBLE);
			userinfoLayout.setVisibility(View.VISIBLE);
			mobielNoTv.setText(user.getMobileNo());
			queryInfo();
		} else {
			clearData();
		}
		
		// An empty map until a notice request succeeds; a later 40011 shows the notice kept here.
		if (lastNotice == null)
			lastNotice = new HashMap<String, String>();
		
		getNewNotice();
	}

	/**
	 * Only visibility changes; old texts stay in the views and appear again when queryInfo makes
	 * them visible without new values.
	 */
	private void clearData() {
		loginTv.setVisibility(View.VISIBLE);
		userinfoLayout.setVisibility(View.INVISIBLE);
		balanceTv.setVisibility(View.INVISIBLE);
		balanceFreezedTv.setVisibility(View.INVISIBLE);
		lalaCoinTv.setVisibility(View.INVISIBLE);
		unpaymentTv.setVisibility(View.INVISIBLE);
		deliveryTv.setVisibility(View.INVISIBLE);
		pickupTv.setVisibility(View.INVISIBLE);
		completeTv.setVisibility(View.INVISIBLE);
	}
	
	private void getNewNotice() {
		Settingbo.getNewNotice(new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				// On success the map's "title" is shown and the whole map is kept as lastNotice.
				if (result.isSuccess()) {
					Map<String, String> map = JsonUtils.getMapStr(result.getData());
					noticeTv.setText(map.get("title"));
					lastNotice = map;
				} else if ("40011".equals(result.getRetCode())) {
					noticeTv.setText(lastNotice.get("title"));
				}
			}
		});
	}

	/**
	 * 查询个人信息
	 */
	private void queryInfo() {
		UserBo.queryInfo(new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> map = JsonUtils.getMapStr(result
							.getData());

					// Re-reads the login user from Application rather than using the field, then
					// stores it back with setUser after the level change.
					User user = Application.getLoginUser();
					String level = map.get("level");
					// Level "0" hides the invite-code entry; "1" shows it and stores inviteCode.
					// Any other level leaves visibility and the stored code unchanged, yet
					// setLevel still records it.
					if ("0".equals(level)) {
						invitecodeTv
								.setVisibility(android.view.View.GONE);
					} else if ("1".equals(level)) {
						invitecodeTv.setVisibility(android.view.View.VISIBLE);
						String inviteCode = map.get("inviteCode");
						user.setInviteCode(inviteCode);
					}
					user.setLevel(level);
					Application.setUser(user);
					String balance = map.get("balance");
					String freezed = map.get("freezed");
					String lalabalance = map.get("lalabalance");
					// Shown before the empty checks, so an empty value keeps whatever text the
					// view had.
					balanceTv.setVisibility(View.VISIBLE);
					balanceFreezedTv.setVisibility(View.VISIBLE);
					lalaCoinTv.setVisibility(View.VISIBLE);

					// For example, "12.50" shows as "￥12.50" and sets the static balance to
					// BigDecimal 12.50.
					if (!TextUtils.isEmpty(balance)) {
						balanceTv.setText("￥" + balance);
						UserCenterFragment.balance = new BigDecimal(balance);
					}
					if (!TextUtils.isEmpty(freezed)) {
						balanceFreezedTv.setText("￥" + freezed);
					}
					if (!TextUtils.isEmpty(lalabalance)) {
						// The suffix 个 is appended to the raw count, e.g. "30" shows as "30个".
						lalaCoinTv.setText(lalabalance + "个");
						UserCenterFragment.lalabalance = new BigDecimal(
								lalabalance);
					}

					// state1 to state4 match the classifications "1" to "4" that toOrderClass
					// sends for the same tiles.
					String unpaymentCount = map.get("state1");
					String deliveryCount = map.get("state2");
					String pickupCount = map.get("state3");
					String completeCount = map.get("state4");

					// A count of "0" keeps the badge hidden, since clearData already hid it; e.g.
					// state2 = "3" shows 3 on the delivery badge.
					if (!"0".equals(unpaymentCount)) {
						unpaymentTv.setVisibility(View.VISIBLE);
						unpaymentTv.setText(unpaymentCount);
					}
					if (!"0".equals(deliveryCount)) {
						deliveryTv.setVisibility(View.VISIBLE);
						deliveryTv.setText(deliveryCount);
					}
					if (!"0".equals(pickupCount)) {
						pickupTv.setVisibility(View.VISIBLE);
						pickupTv.setText(pickupCount);
					}
					if (!"0".equals(completeCount)) {
						completeTv.setVisibility(View.VISIBLE);
						completeTv.setText(completeCount);

					}

				}
			}
		});
	}

	/**
	 * classification is a String extra: "0" for all orders, "1" to "4" for the tiles in the
	 * listener.
	 */
	private void toOrderClass(String classification) {
		if (user != null) {
			Intent intent = new Intent(mActivity, OrderActivity.class);
			intent.putExtra("CLASSIFICATION", classification);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivityForResult(intent, Constant.TO_LOGIN);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Hides every counter first, so only values from the new response become visible.
		clearData();
		initData();
	}

	/**
	 * 去nextClass，如果没登录则去登陆页面
	 * @param nextClass
	 */
	private void toNextClass(Class nextClass) {
		if(user != null){
			Intent intent = new Intent(mActivity, nextClass);
			startActivity(intent);
		}else {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivityForResult(intent, Constant.TO_LOGIN);
		}
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.address:// 发货地址
				toNextClass(AddressManagerActivity.class);
				break;
			case R.id.drawal:// 提现
				toNextClass(BalanceActivity.class);
				break;
			case R.id.invitecode:// 邀请码
				toNextClass(InviteCodeActivity.class);
				break;
			case R.id.bonus:// 去等级
				toBonus();
				break;
			case R.id.login:// 登陆
				// Uses the same request code as the gated paths, so onActivityResult reloads after
				// this login too.
				startActivityForResult(new Intent(mActivity, LoginActivity.class),
						Constant.TO_LOGIN);
				break;

			case R.id.setting:// 系统设置
				// Settings and the notice list open without a login check.
				startActivity(new Intent(mActivity, SettingActivity.class));

				break;
			case R.id.more:
				startActivity(new Intent(mActivity, NoticeActivity.class));
				break;
			case R.id.identify:// 去认证
				toNextClass(IdentifyActivity.class);
				break;
			case R.id.coin_layout:// 啦啦币
				toNextClass(LaLaCoinActivity.class);
				break;
			case R.id.unpayment:// 待付款
				toOrderClass("1");
				break;
			case R.id.delivery:// 待发货
				toOrderClass("2");
				break;

			case R.id.pickup:// 待取货
				toOrderClass("3");
				break;
			case R.id.complete:// 待评价
				toOrderClass("4");
				break;
			case R.id.all_order:// 去全部订单
				toOrderClass("0");

				break;
			case R.id.favorite:// 收藏
				toNextClass(FavoriteActivity.class);
				
				break;
			case R.id.share:// 分享
				// Shows the dialog built once in initView.
				shareDialog.show();
				break;
			default:
				break;
			}
		}
	};


}
