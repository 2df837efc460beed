/*
 * A bottom sheet dialog for choosing a goods SKU and a quantity, then either adding to the cart,
 * changing an existing cart line or buying now. The action depends on the confirm button's label.
 * initData fills the SKU radio group, either from a goods map or from a cart line with its current
 * SKU and amount preselected. skuGroup holds a name label at child 0 and then one button per SKU,
 * so child i+1 always maps to skuList index i. The check listener keeps checkId, currentSkuId,
 * skuValue and price in step with the selection, and confrim reads these together with num.
 */
package com.rallarex.android.gulala.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.DUtils;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;
import com.rallarex.android.view.dialog.BaseDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkuView extends BaseDialog {

	private BaseActivity mActivity;
	private Button comfirmBtn;
	private TextView addTv, subTv, countTv,  priceTv, kucTv;
	private ImageView closeIv, photoTv;
	/**
	 * Child 0 is the SKU name label; children 1 onward are the SKU buttons in skuList order.
	 */
	private FlowRadioGroup skuGroup;
	private List<Map<String, String>> skuList;
	/** 当前商品选择的sku */
	private String skuPrice, skuValue;
	/** 当前商品的价格 */
	private Double price;
	/**
	 * The map given to initData; the modify branch of confrim reads the cart line "id" and
	 * "goodsId" from it.
	 */
	private Map<String, String> data;

	public SkuView(BaseActivity mActivity) {
		super(mActivity);
		this.mActivity = mActivity;
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_sku, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.BOTTOM);
		setAnimations(R.style.AnimBottom);
		skuList = new ArrayList<Map<String, String>>();
		initView();

	}

	private void initView() {
		comfirmBtn = (Button) findViewById(R.id.confirm);
		addTv = (TextView) findViewById(R.id.add);
		subTv = (TextView) findViewById(R.id.sub);
		countTv = (TextView) findViewById(R.id.count);
		closeIv = (ImageView) findViewById(R.id.close);
		kucTv = (TextView) findViewById(R.id.kuc);
		priceTv = (TextView) findViewById(R.id.price);
		photoTv = (ImageView) findViewById(R.id.photo);
		skuGroup = (FlowRadioGroup) findViewById(R.id.skuGroup);
		setListener();
	}

	/**
	 * Used for a goods map, where SKUs sit under "goodsSkuList". It shows the first SKU's stock
	 * and unit price, and addSku then checks that SKU. text becomes the confirm label and so
	 * chooses the action in confrim.
	 */
	public void initData(Map<String, String> data, String text) {
		this.data = data;
		skuGroup.removeAllViews();
		comfirmBtn.setText(text);
		ImgUtils.getUtils().displayImage(data.get("picture"), photoTv);
		skuList = JsonUtils.getListMapStr(data.get("goodsSkuList"));
		skuPrice = skuList.get(0).get("price");
		kucTv.setText("(库存：" + skuList.get(0).get("inventory") + ")");
		// Two decimal places, rounded half up; for example, a price of "12.345" is shown as ¥
		// 12.35.
		BigDecimal skuPriceBig = new BigDecimal(skuPrice).setScale(2, BigDecimal.ROUND_HALF_UP);// 保留2位小数
		priceTv.setText("¥ " + skuPriceBig);
		addSku();
	}

	/**
	 * Used for a cart line, where SKUs sit under "skuList". It preselects the button whose
	 * skuValue matches, restores the saved amount, and shows the line total instead of the unit
	 * price.
	 */
	public void initData(Map<String, String> data, String text, String skuValue) {
		this.data = data;
		skuGroup.removeAllViews();
		comfirmBtn.setText(text);
		ImgUtils.getUtils().displayImage(data.get("picture"), photoTv);
		skuList = JsonUtils.getListMapStr(data.get("skuList"));
		addSku();

		for (int i = 0; i < skuList.size(); i++) {
			String currentSkuValue = skuList.get(i).get("skuValue");
			if (currentSkuValue.equals(skuValue)) {
				// i + 1 because child 0 of skuGroup is the name label. Checked first, so the change
				// listener's unit price gives way to the total below.
				RadioButton RB = (RadioButton) skuGroup.getChildAt(i + 1);
				RB.setChecked(true);
				// skuId remembers the SKU the cart line had on opening; confrim compares it with
				// currentSkuId to tell whether the SKU changed.
				skuId = skuList.get(i).get("id");
				kucTv.setText("(库存：" + skuList.get(i).get("inventory") + ")");
				num = Integer.parseInt(data.get("amount"));
				countTv.setText(String.valueOf(num));
				skuPrice = skuList.get(i).get("price");
				price = Double.parseDouble(skuPrice);
				// Unit price times quantity; for example, 19.9 × 3 gives 59.699999…, which the
				// rounding below shows as ¥ 59.70.
				skuPrice = String.valueOf(price * num);
				BigDecimal skuPriceBig = new BigDecimal(skuPrice).setScale(2, BigDecimal.ROUND_HALF_UP);// 保留2位小数
				priceTv.setText("¥ " + skuPriceBig);
			}
		}
	}

	private void setListener() {
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		comfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confrim();
			}
		});
		subTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sub();
			}
		});
		addTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				add();
			}
		});
		skuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The check on child 0 skips the label. The loop covers children 0 to size, and
				// checkId = i − 1 turns a child index into a skuList index; for example, checking
				// child 2 selects skuList.get(1).
				if (checkedId != group.getChildAt(0).getId()) {
					for (int i = 0; i < skuList.size() + 1; i++) {
						if (checkedId == group.getChildAt(i).getId()) {
							checkId = i - 1;
							currentSkuId = skuList.get(checkId).get("id");
							skuValue = skuList.get(checkId).get("skuValue");
							price = Double.parseDouble((skuList.get(checkId).get("price")));
							// This shows the unit price only, even when the quantity is above 1.
							BigDecimal skuPriceBig = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP);// 保留2位小数
							priceTv.setText("¥ " + skuPriceBig);
							kucTv.setText("(库存：" + skuList.get(checkId).get("inventory") + ")");
						}
					}
				}
			}
		});
	}

	/**
	 * Adds the label once, taken from the first SKU's skuName, and then one button per SKU.
	 * Checking child 1 fires the listener, which sets checkId to 0 and fills the price and stock.
	 * An empty list adds nothing and checks nothing.
	 */
	private void addSku() {
		boolean isfirstAdd = true;
		if (skuList.size() > 0) {
			for (int i = 0; i < skuList.size(); i++) {
				if (isfirstAdd) {
					TextView skuName = new TextView(mActivity);
					skuName.setText(skuList.get(0).get("skuName"));
					skuName.setTextColor(Color.parseColor("#333333"));
					skuName.setTextSize(13f);
					skuName.setGravity(Gravity.CENTER);
					skuName.setPadding(DUtils.toPx(10), DUtils.toPx(10), DUtils.toPx(10), DUtils.toPx(10));
					skuGroup.addView(skuName);
					isfirstAdd = false;
				}
				RadioButton skuValue = new RadioButton(mActivity);
				skuValue.setTag(skuList.get(i).get("id"));
				skuValue.setText(skuList.get(i).get("skuValue"));
				skuValue.setTextColor(mActivity.getResources().getColorStateList(R.drawable.bg_sku_textview));
				skuValue.setTextSize(12f);
				skuValue.setGravity(Gravity.CENTER);
				skuValue.setPadding(DUtils.toPx(20), DUtils.toPx(5), DUtils.toPx(20), DUtils.toPx(5));
				skuValue.setBackgroundResource(R.drawable.radio_skuname);
				skuValue.setButtonDrawable(mActivity.getResources().getDrawable((android.R.color.transparent)));
				skuGroup.addView(skuValue);
			}
			RadioButton RB = (RadioButton) skuGroup.getChildAt(1);
			RB.setChecked(true);
		}
	}

	/**
	 * num is the chosen quantity, starting at 1; checkId is the skuList index of the checked SKU.
	 */
	int num = 1, checkId;

	/**
	 * The action is chosen by the confirm label. Adding and buying first require stock ≥ num for
	 * the checked SKU; if stock is short, a toast appears and the method returns early, leaving
	 * the dialog open. In every other case the dialog is dismissed right after the request is
	 * sent, before its reply arrives.
	 */
	private void confrim() {

		int inventory = Integer.parseInt(skuList.get(checkId).get("inventory")); // 库存
		if (comfirmBtn.getText().toString().equals("确认加入")) {
			// 确认加入
			if (inventory > num || inventory == num) {
				GoodsBo.addBuyCarGoods(skuList.get(checkId).get("goodsId"), skuList.get(checkId).get("id"), num, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							if (callBack != null) {
								callBack.updateCarSize();
							}
							// On success, the "SETBADGE" broadcast with size "+1" goes out
							// alongside the updateCarSize callback.
							Intent intent = new Intent("SETBADGE");
							intent.putExtra("size", "+1");
							mActivity.sendBroadcast(intent);
							PrintUtils.ToastMakeText("加入购物车成功");
						} else {
							PrintUtils.ToastMakeText("加入购物车失败");
						}
					}
				});
			} else {
				PrintUtils.ToastMakeText("库存不足");
				return;
			}
		} else if (comfirmBtn.getText().toString().equals("确认修改")) {
			// 确认修改
			String id = data.get("id");// 购物车的id
			String goodsId = data.get("goodsId");// 商品id
			// The new SKU id is sent only when the selection differs from the line's original SKU;
			// otherwise null is passed.
			if (skuId.equals(currentSkuId)) {
				updateBuyCarGoods(id, goodsId, num, null);
			} else {
				updateBuyCarGoods(id, goodsId, num, currentSkuId);
			}
		} else {
			// 确认购买
			if (inventory > num || inventory == num) {
				final String goodsSkuId = skuList.get(checkId).get("id");
				final String goodsId = skuList.get(checkId).get("goodsId");
				// On success, the whole result, serialized to JSON, is handed to ConfirmOrder
				// together with a FORM marker.
				GoodsBo.queryConfirmOrder(goodsId, goodsSkuId, String.valueOf(num), new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							Intent intent = new Intent(mActivity, ConfirmOrder.class);
							intent.putExtra("result", JsonUtils.toString(result));
							intent.putExtra("FORM", "FORMBUYTOORDER");
							mActivity.startActivity(intent);
						} else {
							PrintUtils.ToastMakeText(result);
						}
					}
				});

			} else {
				PrintUtils.ToastMakeText("库存不足");
				return;
			}
		}
		dismiss();
	}

	/**
	 * Reads the count from countTv rather than from num, so the displayed text is the source of
	 * truth. The count stops at 1: from 1 it drops to 0 and is restored, leaving the text
	 * unchanged.
	 */
	private void sub() {
		num = Integer.parseInt(countTv.getText().toString());
		--num;
		if (num < 1) {
			num++;
		} else {
			countTv.setText(String.valueOf(num));
		}
	}

	/**
	 * No upper bound is set here; stock is checked against num only in confrim.
	 */
	private void add() {
		num = Integer.parseInt(countTv.getText().toString());
		++num;
		if (num < 1) {
			num--;
		} else {
			countTv.setText(String.valueOf(num));
		}
	}

	private SkuViewCallBack callBack;
	/**
	 * skuId is the cart line's original SKU, set only by the cart-line initData; currentSkuId
	 * follows the checked button.
	 */
	private String skuId;
	private String currentSkuId;

	/**
	 * On success, the callback receives the new count together with the checked SKU's skuValue and
	 * unit price, as last set by the check listener.
	 */
	private void updateBuyCarGoods(String id, final String goodsId, final int num, final String currentSkuId) {
		GoodsBo.updateBuyCarGoods(id, goodsId, num, currentSkuId, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					if (callBack != null) {
						callBack.updateCarData(num, skuValue, price);
					}
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});

	}

	public void setOnSkuViewCallBackCallBack(SkuViewCallBack callBack) {
		this.callBack = callBack;
	}

	public interface SkuViewCallBack {
		public void updateCarData(int count, String skuValue, double price);

		public void updateCarSize();
	}

}
