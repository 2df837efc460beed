/*
 * Shows the checkout screen for one order and submits its payment. It reads the order id and total
 * from the launching intent, then asks the server how many lala coins and how much account balance
 * can be used. A single checked-change listener keeps the four payment choices, the flags and the
 * "still to pay" hint consistent. The pay button sends those flags to GoodsBo.Pay. On success the
 * code then runs Alipay on a worker thread, sends a WeChat request, or opens the success screen
 * directly. finish() reopens the cart tab unless a payment succeeded.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.util.PayResult;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.math.BigDecimal;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ConfirmPayment extends BaseActivity {
	// 返回键
	@ViewInject(id = R.id.left)
	private ImageView backV;

	@ViewInject(id = R.id.totalPrice)
	private TextView totalPriceTv;
	@ViewInject(id = R.id.userTogBtn)
	private ToggleButton userTbtn;
	@ViewInject(id = R.id.lalaTogBtn)
	private ToggleButton laLaTbtn;
	@ViewInject(id = R.id.accountBalance)
	private TextView accountBalanceTv;
	@ViewInject(id = R.id.lalaBalance)
	private TextView lalaBalanceTv;
	@ViewInject(id = R.id.weChatPay)
	private CheckBox wePayCb;
	@ViewInject(id = R.id.alipay)
	private CheckBox alipayCb;
	@ViewInject(id = R.id.hint)
	private TextView hintTv;
	@ViewInject(id = R.id.pay)
	private Button payBtn;
	// 判断进入支付页面的页面
	private String from;
	// 订单号
	private String orderId;
	// 总价
	private BigDecimal ftotalPrice;

	/**
	 * Shown before the Pay request. It is dismissed in the callbacks and again in onStart, because
	 * the WeChat success path leaves it open.
	 */
	private WaitDialog waitDialog;

	// Zero until QueryUsableBalance answers, so a payment box checked before that reads numbers.
	private BigDecimal lalaCoin = BigDecimal.ZERO;
	private BigDecimal userBalance = BigDecimal.ZERO;

	/**
	 * Set by the two toggles and sent unchanged to GoodsBo.Pay. The server decides how much each
	 * one covers.
	 */
	private boolean userLalaCoin = false;
	private boolean payByBalance = false;

	private boolean isalipay = false;
	private boolean iswepay = false;
	/**
	 * True when the selected coins and/or balance cover the whole total. While true, checking
	 * WeChat or Alipay is refused.
	 */
	private boolean canPay = false;
	/**
	 * Cleared only on a confirmed success, so finish() does not send the user back to the cart.
	 */
	private boolean isFinshToCar = true;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Public and static. Holds the appid from the latest WeChat pay response, which is also
	 * registered on msgApi before the request is sent.
	 */
	public static String appid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_payment);
		waitDialog = new WaitDialog(mActivity);
		initView();
	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen, for example after leaving the WeChat app, so the
		// dialog never stays over the page.
		waitDialog.dismiss();
		super.onStart();
	}

	private void initView() {
		// Stays disabled until QueryUsableBalance succeeds and re-enables it.
		payBtn.setEnabled(false);
		Intent intent = mActivity.getIntent();

		from = intent.getStringExtra("FORM");

		// The cart route and the fallback route both carry a JSON "data" extra. Only the order
		// route passes orderId and totalPrice as plain extras.
		if (from.equals("FORMCARTOPAY")) {
			String dataStr = intent.getStringExtra("data");
			Map<String, String> data = JsonUtils.getMapStr(dataStr);
			setPayInfo(data);
		} else if (from.equals("FROMORDERTOPAY")) {
			orderId = intent.getStringExtra("orderId");
			ftotalPrice = new BigDecimal(intent.getStringExtra("totalPrice"));
			// Rounds half-up to cents, so "12.345" becomes 12.35. The balance query still receives
			// the unrounded string.
			ftotalPrice = ftotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			totalPriceTv.setText("¥ " + ftotalPrice);
			hintTv.setText("还需支付" + ftotalPrice + "元，请选择付款方式");
			QueryUsableBalance(intent.getStringExtra("totalPrice"));
		} else {
			String dataStr = intent.getStringExtra("data");
			Map<String, String> data = JsonUtils.getMapStr(dataStr);
			setPayInfo(data);
		}

		wePayCb.setOnCheckedChangeListener(checkedChangeListener);
		alipayCb.setOnCheckedChangeListener(checkedChangeListener);
		laLaTbtn.setOnCheckedChangeListener(checkedChangeListener);
		userTbtn.setOnCheckedChangeListener(checkedChangeListener);


		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block a second tap. Each branch below, or the server callback,
				// enables it again.
				payBtn.setEnabled(false);
				final String payType;
				// An empty hint means coins and/or balance already cover the total. In that case
				// no external method is sent, even if a box is checked.
				if (hintTv.getText().toString().equals("")) {
					payType = "";
				} else if (iswepay) {
					payType = "wechat";
				} else if (isalipay) {
					payType = "alipay";
				} else {
					payType = "";
				}

				// Nothing selected at all.
				if (payType.equals("") && !userLalaCoin && !payByBalance) {
					payBtn.setEnabled(true);
					PrintUtils.ToastMakeText("请选择支付方式");
				} else if (!hintTv.getText().toString().equals("")
						&& payType.equals("")
						&& (userLalaCoin || payByBalance)) {
					payBtn.setEnabled(true);
					PrintUtils.ToastMakeText(hintTv.getText().toString());
				} else {
					waitDialog.show();
					GoodsBo.Pay(orderId, userLalaCoin, payByBalance, payType,
							new ResultCallBack() {
								@Override
								public void onResultSuccess(Result result) {
									payBtn.setEnabled(true);
									if (result.isSuccess()) {
										// For Alipay, the response data is passed as the order
										// string to alpay.
										if (payType.equals("alipay")) {
											String payInfo = result.getData();
											alpay(payInfo);
										} else if (payType.equals("wechat")) {
											// If WeChat is missing or too old, the helper shows a
											// toast and only the dialog is closed.
											boolean isWXInstalled = isWXAppInstalledAndSupported(mActivity, msgApi);
											if (isWXInstalled) {
												Map<String, String> wechatMap = JsonUtils.getMapStr(result.getData());
												appid = wechatMap.get("appid");
												msgApi.registerApp(
														wechatMap.get("appid"));
												wechatPay(wechatMap);
											}else {
												waitDialog.dismiss();
											}
										} else {
											waitDialog.dismiss();
											isFinshToCar = false;
											Intent intent = new Intent(mActivity, PaySuccessActivity.class);
											startActivity(intent);
											mActivity.finish();
										}
									} else {
										waitDialog.dismiss();
										PrintUtils.ToastMakeText(result);
									}
								}
							});
				}
			}

		});
	}

	/**
	 * Does the same as the order route, but reads orderId and totalPrice from the parsed JSON map.
	 */
	private void setPayInfo(Map<String, String> data) {
		orderId = data.get("orderId");
		ftotalPrice = new BigDecimal(data.get("totalPrice"));
		ftotalPrice = ftotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		totalPriceTv.setText("¥ " + ftotalPrice);
		hintTv.setText("还需支付" + ftotalPrice + "元，请选择付款方式");
		QueryUsableBalance(data.get("totalPrice"));
	}

	private void QueryUsableBalance(String totalPrice) {
		GoodsBo.QueryUsableBalance(totalPrice, new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				// A failed query has no balances: pay stays disabled.
				if (!result.isSuccess()) {
					PrintUtils.ToastMakeText(result);
					return;
				}
				Map<String, String> data = JsonUtils
						.getMapStr(result.getData());
				// Only the shown numbers are rounded: coins to whole units (3.6 becomes 4),
				// balance to cents. The coin label shows the raw server string.
				double lalaCoinDb = Double.parseDouble(data.get("lalaUsable"));
				double userBalanceDb = Double.parseDouble(data.get("accountUsableBalance"));

				lalaCoin = new BigDecimal(lalaCoinDb);
				userBalance = new BigDecimal(userBalanceDb);

				lalaCoin = lalaCoin.setScale(0, BigDecimal.ROUND_HALF_UP);
				userBalance = userBalance.setScale(2, BigDecimal.ROUND_HALF_UP);
				lalaBalanceTv.setText(data.get("lalaUsable") + "个");
				accountBalanceTv.setText(userBalance + "元");
				// A toggle with nothing usable behind it cannot be switched on.
				laLaTbtn.setEnabled(lalaCoinDb == 0 ? false : true);
				userTbtn.setEnabled(userBalanceDb == 0 ? false : true);
				payBtn.setEnabled(true);
			}

		});
	}

	// 处理支付宝支付结果
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			switch (resultStatus) {
				case "9000":
					// 支付成功
					isFinshToCar = false;
					Intent intent = new Intent(mActivity,
							PaySuccessActivity.class);
					startActivity(intent);
					mActivity.finish();
					break;
				case "8000":
					PrintUtils.ToastMakeText("支付结果确认中");
					break;
				default:
					PrintUtils.ToastMakeText("支付失败");
					break;
			}
		}
	};

	/**
	 * Every change recomputes from the current balances, converted to double through their string
	 * form. setChecked calls inside this listener fire it again synchronously for the other button
	 * before the current branch continues.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			double lalaCoinDouble = Double.parseDouble(String.valueOf(lalaCoin));
			double ftotalPriceDouble = Double.parseDouble(String.valueOf(ftotalPrice));
			double userBalanceDouble = Double.parseDouble(String.valueOf(userBalance));
			switch (buttonView.getId()) {
				case R.id.weChatPay:
					if (isChecked) {
						// While coins or balance already cover the total, the box is unchecked
						// again. That call re-enters this listener with false and clears the flag.
						if (canPay) {
							PrintUtils.ToastMakeText("余额充足 无需再使用其他支付方式！");
							buttonView.setChecked(false);
							break;
						}
						// isChecked is true here, so the other box is always unchecked, which
						// re-enters the listener and clears its flag. At most one external method
						// stays selected.
						alipayCb.setChecked(isChecked ? false : true);
						iswepay = true;
						isalipay = false;
					} else {
						iswepay = false;
					}
					break;
				case R.id.alipay:
					if (isChecked) {
						if (canPay) {
							PrintUtils.ToastMakeText("余额充足 无需再使用其他支付方式！");
							alipayCb.setChecked(isChecked ? false : true);
							break;
						}
						wePayCb.setChecked(isChecked ? false : true);
						isalipay = true;
						iswepay = false;
					} else {
						isalipay = false;
					}
					break;
				// Example: total 100, coins 30, balance 50 with the balance toggle on gives 80 <
				// 100, so the hint reads 20.00.
				case R.id.lalaTogBtn:
					if (isChecked) {
						userLalaCoin = true;
						if (payByBalance) {
							if (lalaCoinDouble >= ftotalPriceDouble) {
								wePayCb.setChecked(false);
								alipayCb.setChecked(false);
								// Unchecking the balance toggle re-enters the userTogBtn branch,
								// which sets canPay false and a hint. The two lines below then
								// overwrite both values, so their order matters.
								userTbtn.setChecked(false);
								hintTv.setText("");
								canPay = true;
							} else if ((lalaCoinDouble + userBalanceDouble) >= ftotalPriceDouble) {
								canPay = true;
								hintTv.setText("");
							} else {
								canPay = false;
								BigDecimal bigDecima = (new BigDecimal(
										ftotalPriceDouble
												- (lalaCoinDouble + userBalanceDouble))).setScale(
										2, BigDecimal.ROUND_HALF_UP);
								hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
							}
						} else {
							if (lalaCoinDouble >= ftotalPriceDouble) {
								userTbtn.setChecked(false);
								wePayCb.setChecked(false);
								alipayCb.setChecked(false);
								hintTv.setText("");
								canPay = true;
							} else {
								canPay = false;
								BigDecimal bigDecima = (new BigDecimal(
										ftotalPriceDouble - lalaCoinDouble)).setScale(2, BigDecimal.ROUND_HALF_UP);
								hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
							}
						}
					} else {
						userLalaCoin = false;
						if (payByBalance) {
							// With coins off and balance on, the remainder is total minus balance.
							// Zero or less means fully covered.
							Double needMoney = ftotalPriceDouble - userBalanceDouble;
							if (needMoney > 0) {
								BigDecimal bigDecima = new BigDecimal(
										ftotalPriceDouble - userBalanceDouble)
										.setScale(2, BigDecimal.ROUND_HALF_UP);
								hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
								canPay = false;
							} else {
								hintTv.setText("");
								canPay = true;
							}
						} else {
							canPay = false;
							BigDecimal bigDecima = new BigDecimal(ftotalPriceDouble)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
						}
					}
					break;
				// Turning the balance on while coins alone already cover the total toggles it back
				// off (re-entering the listener) and shows the toast. The check below still runs
				// on the coin+balance sum and ends with canPay true and an empty hint.
				case R.id.userTogBtn:
					if (isChecked) {
						payByBalance = true;
						if (userLalaCoin) {
							if (canPay) {
								userTbtn.setChecked(false);
								payByBalance = false;
								if (userLalaCoin) {
									BigDecimal bigDecima = new BigDecimal(
											ftotalPriceDouble - lalaCoinDouble)
											.setScale(2, BigDecimal.ROUND_HALF_UP);
									hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
									canPay = false;
								} else {
									canPay = false;
									BigDecimal bigDecima = new BigDecimal(ftotalPriceDouble)
											.setScale(2, BigDecimal.ROUND_HALF_UP);
									hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
								}
								PrintUtils.ToastMakeText("余额充足 无需再使用其他支付方式！");
							}
							if ((lalaCoinDouble + userBalanceDouble) >= ftotalPriceDouble) {
								wePayCb.setChecked(false);
								alipayCb.setChecked(false);
								canPay = true;
								hintTv.setText("");
							} else {
								canPay = false;
								BigDecimal bigDecima = (new BigDecimal(ftotalPriceDouble
										- (lalaCoinDouble + userBalanceDouble))).setScale(2, BigDecimal.ROUND_HALF_UP);
								hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
							}
						} else {
							// Balance alone: example total 100, balance 120 covers it, while
							// balance 60 leaves 40.00.
							if (userBalanceDouble >= ftotalPriceDouble) {
								canPay = true;
								hintTv.setText("");
							} else {
								canPay = false;
								BigDecimal bigDecima = (new BigDecimal(ftotalPriceDouble
										- userBalanceDouble)).setScale(2, BigDecimal.ROUND_HALF_UP);
								hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
							}
						}
					} else {
						// With the balance off, any remainder comes from coins alone or from the
						// full total. canPay becomes false in both cases.
						payByBalance = false;
						if (userLalaCoin) {
							BigDecimal bigDecima = new BigDecimal(
									ftotalPriceDouble - lalaCoinDouble)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
							canPay = false;
						} else {
							canPay = false;
							BigDecimal bigDecima = new BigDecimal(ftotalPriceDouble)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							hintTv.setText("还需支付" + bigDecima + "元，请选择付款方式");
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 支付宝支付流程
	 *
	 * @param payInfo
	 */

	private void alpay(final String payInfo) {

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its result
		// string is handed to alipayHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				// 调用支付接口，获取支付结果
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo);

				Message msg = Message.obtain();
				msg.obj = result;
				alipayHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信支付
	 *
	 * @param wechatMap
	 */

	private void wechatPay(Map<String, String> wechatMap) {
		// Each request field is copied from the server's map. Note that the key "packageStr" feeds
		// packageValue. The WeChat result is not handled in this class.
		PayReq req = new PayReq();
		req.appId = wechatMap.get("appid");
		req.partnerId = wechatMap.get("partnerid");
		req.prepayId = wechatMap.get("prepayid");
		req.packageValue = wechatMap.get("packageStr");
		req.nonceStr = wechatMap.get("noncestr");
		req.timeStamp = wechatMap.get("timestamp");
		req.sign = wechatMap.get("sign");
		msgApi.sendReq(req);
	}


	private static boolean isWXAppInstalledAndSupported(Context context,
														IWXAPI api) {
		// Both checks must pass: the WeChat app is installed and it supports the pay API.
		boolean supSupport = api.isWXAppInstalled() && api.isWXAppSupportAPI();

		if (!supSupport)
			PrintUtils.ToastMakeText("微信客户端未安装，请确认");

		return supSupport;
	}

	@Override
	public void finish() {
		// Only a screen entered from the cart, and only when it closes without a confirmed
		// success, reopens MainActivity with the "toCar" extra.
		if (isFinshToCar) {
			if (from.equals("FORMCARTOPAY")) {
				Intent intent = new Intent(mActivity, MainActivity.class);
				intent.putExtra("toCar", "toCar");
				startActivity(intent);
			}
		}
		super.finish();
	}

}
