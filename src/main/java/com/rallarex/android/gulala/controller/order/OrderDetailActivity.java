/*
 * Shows one order, fetched by the id passed in the intent, as a list of its goods framed by a
 * header (state, prices, delivery contact) and a footer (order number and times). A single detail
 * request replaces the shared order map and goodList, then fills the header and footer, sets the
 * bottom bar and refreshes the adapter; until it answers, the list has no rows. The bottom bar,
 * with delete and pay, shows only when the order state is "1". Delete goes through a PromptDialog
 * whose confirm click calls the delete API and returns to the order list, while pay opens
 * ConfirmPayment. Each goods row can open the goods detail, start a refund after a server check,
 * or open the refund info page.
 */
package com.rallarex.android.gulala.controller.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.OrderBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.goods.CommodityDetailActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.view.dialog.PromptDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(id = R.id.payment)
	private View payTv;
	@ViewInject(id = R.id.bottom)
	private View bottomView;
	@ViewInject(id = R.id.delete)
	private View deleteTv;
	/**
	 * Used only for the detail request; delete and pay read "orderId" from the loaded order map
	 * instead.
	 */
	private String orderId;
	/**
	 * Starts empty so lookups return null before the response arrives; on success it is replaced
	 * whole, with every value held as a string.
	 */
	private Map<String, String> order;
	/**
	 * Starts empty so getCount returns 0 and only the header and footer show until the goods
	 * arrive.
	 */
	private List<Map<String, String>> goodList;
	private View headerView;
	private View footerView;
	/**
	 * Null until the detail loads; getView compares it with "1" to decide whether refund controls
	 * may appear.
	 */
	private String orderState;
	private PromptDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		promptDialog = new PromptDialog(mActivity);
		promptDialog.setConfirmOnClick(dialogClickListener);
		orderId = getIntent().getStringExtra("orderId");
		order = new HashMap<String, String>();
		goodList = new ArrayList<Map<String, String>>();
		getOrderDetail();
		headerView = mInflater.inflate(R.layout.view_headerview_order_detail,
				null);
		footerView = mInflater.inflate(R.layout.view_footerview_order_detail,
				null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listview.addHeaderView(headerView);
		listview.addFooterView(footerView);
		listview.setAdapter(adapter);
		deleteTv.setOnClickListener(clickListener);
		payTv.setOnClickListener(clickListener);
	}

	/**
	 * Confirm handler for the dialog; it acts only when the clicked view's tag is "DELETE_ORDER",
	 * the same string showDeleteDialog passes to setTitle.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if ("DELETE_ORDER".equals(object)) {
				// The id comes from the dialog's own field, not from the order map.
				String id = promptDialog.id;
				OrderBo.deleteOrder(id, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							PrintUtils.ToastMakeText("成功取消订单");
							// After a deletion the order list opens with CLASSIFICATION "0", and
							// this page finishes so Back cannot return to the removed order.
							Intent intent = new Intent(mActivity,
									OrderActivity.class);
							intent.putExtra("CLASSIFICATION", "0");
							startActivity(intent);
							finish();
						} else {
							PrintUtils.ToastMakeText(result);
						}
						// The dialog is dismissed whether the delete succeeded or failed.
						promptDialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		OrderBo.getDetail(orderId, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// The goods list arrives nested as a JSON string under "orderGoodsFormList"
					// and is parsed separately below.
					order = JsonUtils.getMapStr(result.getData());
					initheaderView();
					initfooterView();
					// orderState must be set before notifyDataSetChanged, because every getView
					// call reads it.
					orderState = order.get("state");
					// Only state "1", which the adapter treats as unpaid, offers delete and pay.
					if ("1".equals(orderState)) {
						bottomView.setVisibility(View.VISIBLE);
					} else {
						bottomView.setVisibility(View.GONE);
					}
					String listStr = order.get("orderGoodsFormList");
					goodList = JsonUtils.getListMapStr(listStr);
					// Redraws the rows from the new goodList, using the orderState set above.
					adapter.notifyDataSetChanged();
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
			case R.id.payment:
				pay();
				break;
			case R.id.delete:
				showDeleteDialog();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 删除订单确认
	 */
	private void showDeleteDialog() {
		// Before the detail loads, this id is null.
		String id = order.get("orderId");
		promptDialog.setTitle("确认要删除订单吗?", "DELETE_ORDER");
		promptDialog.setData(id, 1);
		promptDialog.show();
	}

	/**
	 * 支付
	 */
	private void pay() {
		// The local orderId shadows the field; both values come from the server's order map, and
		// "FORM" tells ConfirmPayment that the payment starts from an order.
		String orderId = order.get("orderId");
		String totalPrice = order.get("totalPrice");
		Intent intent = new Intent(mActivity, ConfirmPayment.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("totalPrice", totalPrice);
		intent.putExtra("FORM", "FROMORDERTOPAY");
		startActivity(intent);
	}

	/**
	 * 填充脚部
	 */
	private void initfooterView() {
		TextView numberTv = (TextView) footerView.findViewById(R.id.number);
		TextView patTimeTv = (TextView) footerView.findViewById(R.id.payTime);
		TextView createTimeTv = (TextView) footerView
				.findViewById(R.id.createTime);
		numberTv.setText("订单号:" + order.get("orderId"));
		createTimeTv.setText("下单时间:"
				+ CommonUtil.getDateToString(order.get("createTime")));
		String payTime = order.get("payTime");
		// A missing or empty payTime hides the deal-time line instead of showing an empty date.
		if (!TextUtils.isEmpty(payTime)) {
			patTimeTv.setText("成交时间:" + CommonUtil.getDateToString(payTime));
		} else {
			patTimeTv.setVisibility(View.GONE);
		}

	}

	/**
	 * 填充头部
	 */
	private void initheaderView() {
		TextView stateTv = (TextView) headerView.findViewById(R.id.state);
		TextView totalPrice = (TextView) headerView.findViewById(R.id.price);
		TextView totalTransportPrice = (TextView) headerView
				.findViewById(R.id.freight);
		TextView nameTv = (TextView) headerView.findViewById(R.id.name);
		TextView mobileTv = (TextView) headerView.findViewById(R.id.mobile);
		TextView addressTv = (TextView) headerView.findViewById(R.id.address);
		// The raw state code is turned into display text by CommonUtil.getState.
		stateTv.setText(CommonUtil.getState(order.get("state")));
		totalPrice.setText(order.get("totalPrice"));
		totalTransportPrice.setText(order.get("totalTransportPrice"));
		nameTv.setText(order.get("deliveryName"));
		mobileTv.setText(order.get("deliveryTel"));
		addressTv.setText(order.get("deliveryAddress"));
	}

	/**
	 * Builds one row per goods map in goodList; getItem returns the position, not the map.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is given; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order_detail,
						null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> good = goodList.get(position);
			viewHolder.deliveryPlace.setText(good.get("deliveryPlace"));
			ImgUtils.getUtils().displayImage(good.get("goodsPicture"),
					viewHolder.pictureIv);
			viewHolder.titleTv.setText(good.get("goodsTitle"));
			// The goods id is kept on the title so the row click listener, installed once per
			// holder, reads whichever goods the row shows now.
			viewHolder.titleTv.setTag(good.get("goodsId"));
			viewHolder.amountTv.setText("X" + good.get("amount"));
			viewHolder.priceTv.setText("￥" + good.get("goodsPrice"));
			String goodState = good.get("orderGoodsState");
			// Refund controls appear only once the order is past state "1". Goods states "1", "2"
			// and "3" show the refund button, "4" shows "退款中" and "5" shows "退款完成" on the state
			// label.
			if (!"1".equals(orderState)) {// 商品未付款不能申请退货
				if ("2".equals(goodState) || "3".equals(goodState)
						|| "1".equals(goodState)) {
					viewHolder.refundTv.setVisibility(View.VISIBLE);// 退款
					// The whole goods map goes into the tag so the refund click can read its "id".
					viewHolder.refundTv.setTag(good);
					viewHolder.stateTv.setVisibility(View.INVISIBLE);
				} else if ("4".equals(goodState)) {// 退款中
					viewHolder.refundTv.setVisibility(View.INVISIBLE);// 退款
					viewHolder.stateTv.setVisibility(View.VISIBLE);
					viewHolder.stateTv.setText("退款中");
					// The state label carries the goods map so a tap can open the refund info for
					// it.
					viewHolder.stateTv.setTag(good);
				} else if ("5".equals(goodState)) {// 退款完成
					viewHolder.refundTv.setVisibility(View.INVISIBLE);// 退款
					viewHolder.stateTv.setVisibility(View.VISIBLE);
					viewHolder.stateTv.setText("退款完成");
					viewHolder.stateTv.setTag(good);
				}
			} else {// 还未付款
				viewHolder.refundTv.setVisibility(View.INVISIBLE);// 退款
			}
			String tradeType = good.get("tradeType");
			// For tradeType "1" the foreign block shows the tax amount; "0" hides it.
			if ("0".equals(tradeType)) {// 非保税
				viewHolder.foreignLayout.setVisibility(View.GONE);
			} else if ("1".equals(tradeType)) {// 保税
				viewHolder.foreignLayout.setVisibility(View.VISIBLE);
				viewHolder.tariffsTv.setText(good.get("taxRatePrice"));
			}
			viewHolder.skuTv.setText(good.get("skuValue"));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		// Looks up each child view once per inflated row and installs the click listeners there.
		// The listeners read tags at click time, so they follow whatever goods the row was bound
		// to last.
		class ViewHolder {
			private TextView deliveryPlace;
			private ImageView pictureIv;
			private TextView titleTv;
			private TextView amountTv;
			private TextView priceTv;
			private TextView tariffsTv;
			private TextView refundTv;
			private TextView stateTv;
			private View foreignLayout;
			private TextView skuTv;

			public ViewHolder(View convertView) {
				this.deliveryPlace = (TextView) convertView
						.findViewById(R.id.place);
				this.pictureIv = (ImageView) convertView
						.findViewById(R.id.picture);
				this.titleTv = (TextView) convertView.findViewById(R.id.title);
				this.amountTv = (TextView) convertView
						.findViewById(R.id.amount);
				this.priceTv = (TextView) convertView.findViewById(R.id.price);
				this.tariffsTv = (TextView) convertView
						.findViewById(R.id.tariffs);
				this.refundTv = (TextView) convertView
						.findViewById(R.id.refund);
				this.stateTv = (TextView) convertView.findViewById(R.id.state);
				this.foreignLayout = convertView.findViewById(R.id.foreign);
				this.skuTv = (TextView) convertView.findViewById(R.id.sku);
				refundTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The entry's "id" is checked with isCouldRefund, and RefundActivity opens
						// only when the server answers with success.
						Map<String, String> good = (Map<String, String>) refundTv
								.getTag();
						final String id = good.get("id");
						OrderBo.isCouldRefund(id, new ResultCallBack() {

							@Override
							public void onResultSuccess(Result result) {
								if (result.isSuccess()) {
									Intent intent = new Intent(mActivity,
											RefundActivity.class);
									intent.putExtra("id", id);
									startActivity(intent);
								} else {
									PrintUtils.ToastMakeText(result);
								}

							}
						});

					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the goods detail for the goods id kept on the title tag.
						String id = (String) titleTv.getTag();
						Intent intent = new Intent(mActivity,
								CommodityDetailActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);

					}
				});
				stateTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The entry's "id" is sent under the key "goodsId"; RefundInfoActivity
						// parses it as an int.
						Map<String, String> good = (Map<String, String>) stateTv
								.getTag();
						String goodsId = good.get("id");
						Intent intent = new Intent(mActivity,
								RefundInfoActivity.class);
						intent.putExtra("goodsId", goodsId);
						startActivity(intent);
					}
				});
			}
		}

	};


}
