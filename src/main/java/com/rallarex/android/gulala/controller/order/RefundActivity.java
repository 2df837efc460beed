/*
 * Form for requesting a refund or a return for one order-goods entry, whose id arrives in the
 * intent. onCreate starts three independent requests: the logistics companies for the picker
 * popup, the return address, and the refundable amount, which prefills the amount field and
 * becomes the upper bound. The radio group sets index to 1 (refund only, logistics hidden) or 2
 * (return, logistics shown), and checking the first button at the end of onCreate makes refund the
 * starting choice. Apply validates the inputs, posts them, and on success returns to the order
 * list.
 */
package com.rallarex.android.gulala.controller.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.OrderBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.view.LogistcisWindow;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 申请退款
 */
public class RefundActivity extends BaseActivity {

	@ViewInject(id = R.id.option)
	private RadioGroup optionRg;
	@ViewInject(id = R.id.reason)
	private EditText reasonEt;
	@ViewInject(id = R.id.amount)
	private EditText priceEt;
	@ViewInject(id = R.id.description)
	private EditText descriptionEt;
	@ViewInject(id = R.id.apply)
	private View applyTv;
	@ViewInject(id = R.id.logistics)
	private View logisticsLayout;
	@ViewInject(id = R.id.bill)
	private EditText billEt;
	@ViewInject(id = R.id.company)
	private TextView companyTv;
	@ViewInject(id = R.id.address)
	private TextView addressTv;
	/**
	 * 1 means refund only and 2 means return; it is sent as the request type. It starts at 0 but
	 * is set to 1 when the first radio button is checked in onCreate.
	 */
	private int index;
	/**
	 * Held as a string and parsed with Integer.parseInt when applying.
	 */
	private String id;
	private WaitDialog waitDialog;
	private List<Map<String, String>> companyList;
	private LogistcisWindow popupWindow;
	private String logistics_bill_no;
	private String logistics_company;
	private BigDecimal price;
	/**
	 * Null until the refundable amount arrives, and then the upper bound for the entered amount.
	 */
	private BigDecimal totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		waitDialog = new WaitDialog(mActivity);
		companyList = new ArrayList<Map<String, String>>();
		id = getIntent().getStringExtra("id");
		applyTv.setOnClickListener(clickListener);
		companyTv.setOnClickListener(clickListener);
		CommonUtil.setEditTextListener(priceEt);
		getCompany();
		getRefundAddress();
		getRefundAoumnt();
		optionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first child counts as refund; any other checked button selects a
				// return.
				if (checkedId == group.getChildAt(0).getId()) {
					index = 1;
					logisticsLayout.setVisibility(View.GONE);
				} else {
					index = 2;
					logisticsLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		((RadioButton) optionRg.getChildAt(0)).setChecked(true);
	}

	/**
	 * 获取退款金额
	 */
	private void getRefundAoumnt() {
		OrderBo.getRefundAmount(id, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// new BigDecimal throws NumberFormatException if the returned string is not a
					// decimal number.
					String pamount = JsonUtils.getObj(result.getData(),
							String.class);
					totalPrice = new BigDecimal(pamount);
					priceEt.setText(pamount);
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});
	}

	/**
	 * 获取退货地址
	 */
	private void getRefundAddress() {
		OrderBo.queryRefundAddress(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> map = JsonUtils.getMapStr(result
							.getData());
					addressTv.setText(map.get("returnAddress"));
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});
	}

	/**
	 * 物流公司
	 */
	private void getCompany() {
		OrderBo.getLogisticsCompany(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Until this arrives, showWindow is given the empty list made in onCreate.
					companyList = JsonUtils.getListMapStr(result.getData());
				} else {
					PrintUtils.ToastMakeText(result);
				}

			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.company:
				showWindow();
				break;
			case R.id.apply:
				applyDefund();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 申请退款
	 */
	private void applyDefund() {
		String reason = reasonEt.getText().toString().trim();
		String priceStr = priceEt.getText().toString().trim();
		String details = descriptionEt.getText().toString();
		// In return mode the bill number and the company name, read from the company TextView, are
		// both required.
		if (index == 2) {// 退货
			logistics_bill_no = billEt.getText().toString().trim();
			logistics_company = companyTv.getText().toString();
			if (TextUtils.isEmpty(logistics_bill_no)) {
				PrintUtils.ToastMakeText("请填写退货物流单号");
				return;
			}
			if (TextUtils.isEmpty(logistics_company)) {
				PrintUtils.ToastMakeText("请填写退货物流公司");
				return;
			}
		} else {
			// A refund only sends no logistics, even if a return was tried first.
			logistics_bill_no = null;
			logistics_company = null;
		}

		// Reason and amount are checked in this order, and only the first missing field is
		// reported.
		if (TextUtils.isEmpty(reason)) {
			PrintUtils.ToastMakeText("请填写退款原因");
			return;
		}
		if (TextUtils.isEmpty(priceStr)) {
			PrintUtils.ToastMakeText("请填写退款金额");
			return;
		}
		// compareTo ignores scale. With a total of 100.00, an entry of 100 passes, while 100.01 is
		// rejected. Before the amount has loaded the server alone checks it.
		price = BigDecimal.valueOf(Double.parseDouble(priceStr));
		if(totalPrice != null && price.compareTo(totalPrice)>0){
			PrintUtils.ToastMakeText("退款金额大于商品总额，请重新输入");
			return;
		}
		// The wait dialog stays up until the callback, which dismisses it first whether the
		// request succeeded or failed.
		waitDialog.show();
		// Integer.parseInt throws NumberFormatException if the intent id was missing or not an
		// integer.
		OrderBo.applyRefund(Integer.parseInt(id), index, reason, details,
				price, logistics_bill_no, logistics_company,
				new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						waitDialog.dismiss();
						if (result.isSuccess()) {
							PrintUtils.ToastMakeText("正在申请，请等候");
							Intent intent = new Intent(mActivity,
									OrderActivity.class);
							intent.putExtra("CLASSIFICATION", "0");
							startActivity(intent);
							finish();
						} else {
							PrintUtils.ToastMakeText(result);
						}
					}
				});
	}

	/**
	 * 显示物流公司
	 */
	private void showWindow() {
		// A new window is built on each tap from whatever companyList holds at that moment.
		popupWindow = new LogistcisWindow(mActivity);
		popupWindow.setData(companyList, companyTv);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(companyTv);
	}
}
