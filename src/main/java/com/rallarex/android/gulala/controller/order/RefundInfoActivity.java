/*
 * Read-only page for one refund request, keyed by the order-goods id passed as "goodsId". One
 * query fills the price and reason. Type "1" then shows the refund title and hides the logistics
 * block, while any other type shows the return title with the logistics company, bill number and
 * return address.
 */
package com.rallarex.android.gulala.controller.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.OrderBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 退款信息
 */
public class RefundInfoActivity extends BaseActivity {

	@ViewInject(id = R.id.title)
	private TextView titleTv;
	@ViewInject(id = R.id.price)
	private TextView priceTv;
	@ViewInject(id = R.id.reason)
	private TextView reasonTv;
	@ViewInject(id = R.id.logistics_info)
	private View logicticsView;
	@ViewInject(id = R.id.logistics_company)
	private TextView logisticsCompanyTv;
	@ViewInject(id = R.id.logistics_bill_no)
	private TextView logisticsBillNoTv;
	@ViewInject(id = R.id.address)
	private TextView addressTv;
	private Map<String, String> refundInfo;
	private String orderGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_info);
		refundInfo = new HashMap<String, String>();
		// Parsed with Integer.parseInt when querying; a missing or non-numeric extra throws
		// NumberFormatException.
		orderGoodsId = getIntent().getStringExtra("goodsId");
		queryRefundInfo();
	}

	/**
	 * 查询退款商品
	 */
	private void queryRefundInfo() {
		OrderBo.queryRefundInfo(Integer.parseInt(orderGoodsId),
				new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							refundInfo = JsonUtils.getMapStr(result.getData());
							String price = refundInfo.get("price");
							String reason = refundInfo.get("reason");
							// The price is shown exactly as the server sent it, behind a yuan
							// sign.
							priceTv.setText("￥" + price);
							reasonTv.setText(reason);

							String type = refundInfo.get("type");
							// Any value other than "1", including a missing type, is shown as a
							// return.
							if ("1".equals(type)) {// 退款
								titleTv.setText("退款信息");
								logicticsView.setVisibility(View.GONE);
							} else {// 退货
								titleTv.setText("退货信息");
								logicticsView.setVisibility(View.VISIBLE);
								String address = refundInfo.get("returnAddress");
								String company = refundInfo
										.get("logisticsCompany");
								String bill = refundInfo.get("logisticsBillNo");
								logisticsCompanyTv.setText(company);
								logisticsBillNoTv.setText(bill);
								addressTv.setText(address);
							}
						} else {
							PrintUtils.ToastMakeText(result);
						}
					}
				});
	}
}
