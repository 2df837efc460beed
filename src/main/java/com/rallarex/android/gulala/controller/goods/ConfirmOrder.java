/*
 * Shows an order for confirmation before payment: a header with the delivery address, a list of
 * goods with each row's transport mode and price, and the total and freight sums. Order data comes
 * as a JSON string in the launching intent's "result" extra. The FORM extra decides whether the
 * order came from the cart or from a single buy-now item, and that choice picks which GoodsBo
 * calls are made. Choosing an address through AddressManagerActivity, or a transport mode through
 * SelectTransportDialog, sends the current rows to the server and writes the returned freight and
 * totals back into dataList and the views. The pay button submits the order and passes the
 * server's reply to ConfirmPayment, or opens address selection first when no address is set.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.address.AddressManagerActivity;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.view.BackView;
import com.rallarex.android.gulala.view.dialog.SelectTransportDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ConfirmOrder extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private ListView         listview;
	@ViewInject(id = R.id.totalPrice)
	private TextView         totalPriceTv;
	@ViewInject(id = R.id.totalTransportPrice)
	private TextView         totalTransportPriceTv;
	@ViewInject(id = R.id.topayment)
	private Button           paymentBtn;
	@ViewInject(id = R.id.left)
	private BackView         backV;

	private TextView         phonenumTv, addressTv, nameTv;
	private LinearLayout      addressLl;
	private RelativeLayout   noAddressRl;
	/**
	 * Set only by setUserInfo. It is true when deliveryFormData holds a non-empty address, and the
	 * pay button submits only when it is true.
	 */
	private boolean          isHasAddress;

	private BaseAdapter      adapter;
	/**
	 * One map per order line, parsed from the server's apiOrderGoodsForm array; rows also gain
	 * transport and transportPrice keys locally. initListAndUserInfo replaces the reference rather
	 * than refilling the list, which works because the adapter reads this field on every call.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Scratch list rebuilt from dataList before each cart request; each entry holds only
	 * logisticsMode and shopcartId.
	 */
	private List<Map<String, String>> cartList;
	/**
	 * Address map taken from the server's deliveryForm; its id is what every request sends as
	 * deliveryId.
	 */
	private Map<String, String>       deliveryFormData;
	private SelectTransportDialog     selectDialog;

	private Intent intent;
	/**
	 * FORM extra of the launching intent. The value FORMCARTOORDER selects the cart path
	 * everywhere, and any other value selects buy-now. It is compared with equals on this field,
	 * so it must be set before any handler runs.
	 */
	private String form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		selectDialog = new SelectTransportDialog(mActivity);
		dataList = new ArrayList<Map<String, String>>();
		cartList = new ArrayList<Map<String, String>>();

		// The header is added before setAdapter, as older ListView versions require.
		View headerView = mInflater.inflate(R.layout.headview_confirm_order,
				null);
		initHeaderView(headerView);
		listview.addHeaderView(headerView);

		adapter = new listAdapter();
		listview.setAdapter(adapter);

		// initView must run before getOrderInfo, because it assigns the intent field that
		// getOrderInfo reads.
		initView();
		getOrderInfo();
	}

	private void initView() {
		// selectTransportCallBack is a field initializer, so it already exists here even though it
		// is declared at the end of the class.
		selectDialog.setOnSelectTransportCallBack(selectTransportCallBack);
		intent = mActivity.getIntent();
		form = intent.getStringExtra("FORM");

		paymentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHasAddress) {
					// Safe to read only because isHasAddress is true only when deliveryFormData is
					// non-null and non-empty.
					final String deliveryId = deliveryFormData.get("id");
					// form.equals("FORMCARTOORDER") 从购物车过来
					// else 从立即购买过来
					if (form.equals("FORMCARTOORDER")) {
						// Each cart request rebuilds cartList from the current rows, so the
						// transport chosen for each row is sent as logisticsMode.
						cartList.clear();
						for (int i = 0; i < dataList.size(); i++) {
							final String shopcartId = dataList.get(i).get("shopcartId");
							final String transport = dataList.get(i).get("transport");
							Map<String, String> map = new HashMap<String, String>();
							map.put("logisticsMode", transport);
							map.put("shopcartId", shopcartId);
							cartList.add(map);
						}
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("deliveryId", deliveryId);
						dataMap.put("cartList", JsonUtils.toString(cartList));
						// HashMap.toString gives {key=value, key=value}, and replacing = with :
						// turns it into a body such as {deliveryId:7, cartList:[...]}. Key order
						// follows the HashMap, not the order of the put calls.
						String dataStr = dataMap.toString().replaceAll("=", ":");
	
						GoodsBo.ConfirmOrder(dataStr, new ResultCallBack() {
							@Override
							public void onResultSuccess(Result result) {
								if (result.isSuccess()) {
									Map<String, String> data = JsonUtils.getMapStr(result.getData());
									// Broadcasts the SETBADGE action with size "-1" to any
									// receiver registered for it.
									Intent intent = new Intent("SETBADGE");
									intent.putExtra("size", "-1");
									mActivity.sendBroadcast(intent);
									
									Intent intent_toPay = new Intent(mActivity,ConfirmPayment.class);
									intent_toPay.putExtra("data", JsonUtils.toString(data));
									intent_toPay.putExtra("FORM", "FORMCARTOPAY");
									startActivity(intent_toPay);
									// Finishing here means Back from the payment screen does not
									// return to an order already submitted.
									mActivity.finish();
								} else {
									PrintUtils.ToastMakeText(result);
								}
							}
						});
					} else {
						// A buy-now order holds a single row, so only index 0 is read.
						Map<String, String> data = dataList.get(0);
						String goodsSkuId = data.get("goodsSkuId");
						String amount = data.get("amount");
						String transport = data.get("transport");
						String goodsId = data.get("goodsId");
						GoodsBo.ConfirmOrder(deliveryId, transport, goodsId, amount, goodsSkuId,
								new ResultCallBack() {
									@Override
									public void onResultSuccess(Result result) {
										if (result.isSuccess()) {
											Map<String, String> data = JsonUtils.getMapStr(result.getData());
											Intent intent = new Intent(mActivity,
													ConfirmPayment.class);
											intent.putExtra("data", JsonUtils.toString(data));
											intent.putExtra("FORM", "FORMBUYTOPAY");
											startActivity(intent);
											mActivity.finish();
										} else {
											PrintUtils.ToastMakeText(result);
										}
									}
								});
					}
				} else {
					// Without an address the button opens address selection instead. Request code
					// 0 is the one onActivityResult handles.
					Intent intent = new Intent(mActivity, AddressManagerActivity.class);
					intent.putExtra("SELECT_ADDRESS", "SELECT_ADDRESS");
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void getOrderInfo() {
		// Without a logged-in user, the login screen is opened and this one is closed.
		if (Application.getLoginUser() != null) {
			// Data is re-read from the intent extra, not the network, so each call resets every
			// row to its default transport and restores the original address.
			String resultStr = intent.getStringExtra("result");
			Map<String, String> result = JsonUtils.getMapStr(resultStr);
			initListAndUserInfo(result);
		} else { //登录
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
			mActivity.finish();
		}
	}

	private void initHeaderView(View headerView) {
		noAddressRl = (RelativeLayout) headerView.findViewById(R.id.noAddress);
		addressLl = (LinearLayout) headerView.findViewById(R.id.addressLl);

		nameTv = (TextView) headerView.findViewById(R.id.name);
		phonenumTv = (TextView) headerView.findViewById(R.id.phonenum);
		addressTv = (TextView) headerView.findViewById(R.id.address);
		// Tapping anywhere on the header opens address selection with the same request code as the
		// pay button.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AddressManagerActivity.class);
				intent.putExtra("SELECT_ADDRESS", "SELECT_ADDRESS");
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns with request code 0 are handled; a cancelled selection keeps the
		// current address and prices.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String deliveryId = data.getStringExtra("id");
				// An empty id reloads the screen from the original extra instead of asking for new
				// freight.
				if (TextUtils.isEmpty(deliveryId)) {
					getOrderInfo();
					return;
				}
				// With a new address, freight depends on the destination, so the current rows and
				// their modes are sent again to get new prices.
				if (form.equals("FORMCARTOORDER")) { // 从购物车过来
					cartList.clear();
					for (int i = 0; i < dataList.size(); i++) {
						String shopcartId = dataList.get(i).get("shopcartId");
						final String transport = dataList.get(i).get("transport");
						Map<String, String> map = new HashMap<String, String>();
						map.put("logisticsMode", transport);
						map.put("shopcartId", shopcartId);
						cartList.add(map);
					}
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("deliveryId", deliveryId);
					dataMap.put("cartList", JsonUtils.toString(cartList));
					String dataStr = dataMap.toString().replaceAll("=", ":");

					GoodsBo.TransportPayCart(dataStr, new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							if (result.isSuccess()) {
								Map<String, String> data = JsonUtils.getMapStr(result.getData());
								totalPriceTv.setText(data.get("totalPrice"));
								totalTransportPriceTv.setText("(含运费："
										+ data.get("totalTransportPrice") + ")");
								deliveryFormData = JsonUtils.getMapStr(data.get("deliveryForm"));
								List<Map<String, String>> priceList = JsonUtils.getListMapStr(data.get("apiOrderGoodsForm"));
								// priceList is matched to dataList by index. This relies on the
								// server returning rows in the same order and no more of them than
								// dataList holds.
								for (int i = 0; i < priceList.size(); i++) {
									String transportPrice = priceList.get(i).get("transportPrice");
									dataList.get(i).put("transportPrice", transportPrice);
									adapter.notifyDataSetChanged();
									totalPriceTv.setText(data.get("totalPrice"));
								}
								setUserInfo();
							}
						}
					});
				} else { // 从商品详情 立即购买过来。
					String goodsId = dataList.get(0).get("goodsId");
					String transport = dataList.get(0).get("transport");
					String amount = dataList.get(0).get("amount");
					String goodsSkuId = dataList.get(0).get("goodsSkuId");
					// On this path, transport holds either "2" or String.valueOf of the dialog's
					// int, so parseInt gets a number.
					GoodsBo.TransportPay(goodsId, deliveryId, Integer.parseInt(transport),
							amount, goodsSkuId, new ResultCallBack() {

								@Override
								public void onResultSuccess(Result result) {
									if (result.isSuccess()) {
										Map<String, String> transportMap = JsonUtils.getMapStr(result.getData());
										totalPriceTv.setText(transportMap.get("totalPrice"));
										deliveryFormData = JsonUtils.getMapStr(transportMap.get("deliveryForm"));
										List<Map<String, String>> priceList = JsonUtils.getListMapStr(transportMap.get("apiOrderGoodsForm"));
										String transportPrice = priceList.get(0).get("transportPrice");
										totalTransportPriceTv.setText("(含运费："
												+ transportPrice + ")");
										dataList.get(0).put("transportPrice", transportPrice);
										adapter.notifyDataSetChanged();
										totalPriceTv.setText(transportMap.get("totalPrice"));
										setUserInfo();
									} else {
										PrintUtils.ToastMakeText(result);
									}
								}
							});
				}
				break;
			}
		}
	}

	/**
	 * Takes the payload from a Result; otherwise it does the same as the map overload below.
	 */
	private void initListAndUserInfo(Result result) {
		Map<String, String> data = JsonUtils.getMapStr(result.getData());
		deliveryFormData = JsonUtils.getMapStr(data.get("deliveryForm"));
		totalTransportPriceTv.setText("(含运费"
				+ data.get("totalTransportPrice") + ")");
		totalPriceTv.setText(data.get("totalPrice"));

		dataList = JsonUtils.getListMapStr(data.get("apiOrderGoodsForm"));
		// Every row starts with transport "2" until the dialog changes it.
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put("transport", "2");
		}
		adapter.notifyDataSetChanged();
		setUserInfo();
	}

	private void initListAndUserInfo(Map<String, String> result) {
		// The map comes from the intent extra, and its data key holds the nested JSON that is
		// parsed again here.
		Map<String, String> data = JsonUtils.getMapStr(result.get("data"));
		deliveryFormData = JsonUtils.getMapStr(data.get("deliveryForm"));
		totalTransportPriceTv.setText("(含运费"
				+ data.get("totalTransportPrice") + ")");
		totalPriceTv.setText(data.get("totalPrice"));

		dataList = JsonUtils.getListMapStr(data.get("apiOrderGoodsForm"));
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put("transport", "2");
		}
		adapter.notifyDataSetChanged();
		setUserInfo();
	}

	private void setUserInfo() {
		// A null or empty map means no address: the address block is hidden and name and phone are
		// cleared, so the pay button will route to address selection.
		if (deliveryFormData != null && deliveryFormData.size() > 0) {
			addressLl.setVisibility(View.VISIBLE);
			noAddressRl.setVisibility(View.INVISIBLE);
			isHasAddress = true;

			nameTv.setText(deliveryFormData.get("name"));
			phonenumTv.setText(deliveryFormData.get("telNo"));
			// The parts are joined with spaces; for example, province P, city C, district D and
			// street S give "P C D S".
			String address = deliveryFormData.get("provinceName") + " "
					+ deliveryFormData.get("cityName") + " "
					+ deliveryFormData.get("districtName") + " "
					+ deliveryFormData.get("address");
			addressTv.setText(address);
		} else {
			isHasAddress = false;
			nameTv.setText("");
			phonenumTv.setText("");
			addressLl.setVisibility(View.INVISIBLE);
			noAddressRl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws one row per dataList entry, below the address header.
	 */
	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; rows are read from dataList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHandler handler;
			// Views are recycled through a ViewHandler kept in the tag, so every field below is
			// rewritten on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_confirm_order_list, null);
				handler = new ViewHandler(convertView, position);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}
			final Map<String, String> data = dataList.get(position);
			ImgUtils.getUtils().displayImage(data.get("picture"), handler.photoIv);
			handler.amountTv.setText("× " + data.get("amount"));
			handler.amountTv.setTag(data.get("amount"));
			handler.priceTv.setText("¥ " + data.get("price"));
			handler.titleTv.setText(data.get("title"));
			handler.deliveryPlaceTv.setText(data.get("deliveryPlace"));

			String taxRatePrice = data.get("taxRatePrice");
			String tradeType = data.get("tradeType");
			// Rows with tradeType "1" show the tax price line and button. Both branches set
			// visibility, so a recycled row never keeps another row's state.
			if ("1".equals(tradeType)) {// 海淘
				handler.taxRatePriceTv.setText("¥ " + taxRatePrice);
				handler.taxRateLl.setVisibility(View.VISIBLE);
				handler.taxRateBtn.setVisibility(View.VISIBLE);
			} else {
				handler.taxRateLl.setVisibility(View.GONE);
				handler.taxRateBtn.setVisibility(View.GONE);
			}

			final String pickup = data.get("pickup");
			handler.selectTransportRl.setTag(data.get("goodsId"));
			// The listener is replaced on each bind so it captures this row's data and position.
			// The dialog reports back through selectTransportCallBack with that position.
			handler.selectTransportRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodsId = data.get("goodsId");
					String amount = String.valueOf(data.get("amount"));
					String goodsSkuId = data.get("goodsSkuId");
					String transportPay = data.get("transportPay");
					String transport = data.get("transport");
					selectDialog.setData(goodsId,deliveryFormData.get("id"),amount,
										goodsSkuId, position, pickup,transportPay, transport);
					selectDialog.show();
				}
			});
			return convertView;
		}

		private class ViewHandler {
			TextView priceTv, titleTv, amountTv, deliveryPlaceTv,taxRatePriceTv;
			ImageView photoIv;
			RelativeLayout selectTransportRl;
			LinearLayout taxRateLl;
			Button taxRateBtn;
			public ViewHandler(View convertView, int position) {
				priceTv = (TextView) convertView.findViewById(R.id.price);
				titleTv = (TextView) convertView.findViewById(R.id.title);
				amountTv = (TextView) convertView.findViewById(R.id.amount);
				deliveryPlaceTv = (TextView) convertView.findViewById(R.id.deliveryplace);
				photoIv = (ImageView) convertView.findViewById(R.id.photo);
				taxRatePriceTv = (TextView) convertView.findViewById(R.id.taxRatePrice);
				taxRateBtn = (Button) convertView.findViewById(R.id.taxRate);
				taxRateLl = (LinearLayout) convertView.findViewById(R.id.taxRateLl);
				selectTransportRl = (RelativeLayout) convertView.findViewById(R.id.select_transport);
			}
		}
	}

	/**
	 * Receives the mode picked in the dialog for one row, along with the values that were passed
	 * to setData.
	 */
	private SelectTransportDialog.SelectTransportCallBack selectTransportCallBack = 
			new SelectTransportDialog.SelectTransportCallBack() {
		@Override
		public void getType(final int type, final String goodsId,final String deliveryId,String amount,
				String goodsSkuId, final int ViewPosition) {
			if (form.equals("FORMCARTOORDER")) { // cart
				cartList.clear();
				// 刷新其他列表
				for (int i = 0; i < dataList.size(); i++) {
					String shopcartId = dataList.get(i).get("shopcartId");
					final String transport = dataList.get(i).get("transport");
					Map<String, String> map = new HashMap<String, String>();
					// Only the row at ViewPosition takes the new type. For example, with three
					// rows at "2" and type 1 chosen for row 1, the modes sent are 2, 1, 2.
					if (i == ViewPosition) {
						map.put("logisticsMode", String.valueOf(type));
					} else {
						map.put("logisticsMode", transport);
					}
					map.put("shopcartId", shopcartId);
					cartList.add(map);
				}
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("deliveryId", deliveryId);
				dataMap.put("cartList", JsonUtils.toString(cartList));
				String dataStr = dataMap.toString().replaceAll("=", ":");

				GoodsBo.TransportPayCart(dataStr, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							Map<String, String> data = JsonUtils.getMapStr(
									result.getData());
							totalTransportPriceTv.setText("(含运费："
									+ data.get("totalTransportPrice") + ")");
							List<Map<String, String>> priceList = JsonUtils.getListMapStr(
									data.get("apiOrderGoodsForm"));
							// 刷新其他列表
							for (int i = 0; i < priceList.size(); i++) {
								String transportPrice = priceList.get(i).get("transportPrice");
								dataList.get(i).put("transportPrice", transportPrice);
								// Stores the server's logisticsMode as the row's transport, so
								// later requests send the mode the server returned.
								dataList.get(i).put("transport", priceList.get(i).get("logisticsMode"));
								adapter.notifyDataSetChanged();
								totalPriceTv.setText(data.get("totalPrice"));
							}

						}
					}
				});
				// Returning here keeps the cart path from also making the buy-now request below.
				return;
			}
			// buy
			GoodsBo.TransportPay(goodsId,deliveryId, type, amount, 
					goodsSkuId, new ResultCallBack() {
						@Override
						public void onResultSuccess(Result result) {
							if (result.isSuccess()) {
								Map<String, String> transportMap = JsonUtils.getMapStr(result.getData());
								List<Map<String, String>> transportList = JsonUtils.getListMapStr(
										transportMap.get("apiOrderGoodsForm"));
								String transportPrice = transportList.get(0).get("transportPrice");
								totalTransportPriceTv.setText("(含运费："
										+ transportPrice + ")");
								// The new type is stored only after success, so a failed request
								// leaves the row's previous mode in place.
								dataList.get(ViewPosition).put("transport",String.valueOf(type));
								dataList.get(ViewPosition).put("transportPrice", transportPrice);
								adapter.notifyDataSetChanged();
								totalPriceTv.setText(transportMap.get("totalPrice"));

							} else {
								PrintUtils.ToastMakeText(result);
							}
						}
					});
		}
	};
}
