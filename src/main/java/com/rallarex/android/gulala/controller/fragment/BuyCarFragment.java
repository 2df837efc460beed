/*
 * Shows the signed-in user's shopping cart as a swipeable list and lets them select rows, change
 * amounts, delete rows and send the selected rows on to order confirmation. The cart is held in
 * dataList as string maps, and each row carries an "isSelect" flag of "1" or "-1" that the
 * checkboxes, the total and the order request all read. Selection changes go through getPrice and
 * allSelect and end in setSelectText, which rebuilds the total label and the count. Amount changes
 * instead adjust that label by one unit price after the server accepts them. Loads, empty results
 * and deletes are reported to the activity as SETBADGE broadcasts.
 */
package com.rallarex.android.gulala.controller.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rallarex.android.BaseFragment;
import com.rallarex.android.common.Application;
import com.rallarex.android.common.User;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.gulala.view.SkuView;
import com.rallarex.android.gulala.view.dialog.IdentifyDialog;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.DUtils;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class BuyCarFragment extends BaseFragment {

	public static final String TAG = BuyCarFragment.class.getSimpleName();
	@ViewInject(id = R.id.listview)
	private SwipeMenuListView listView;
	/**
	 * Holds the rows returned by the cart query plus the "isSelect" flag this class adds. The
	 * adapter, the totals and getCarId all index into it by list position.
	 */
	private List<Map<String, String>> dataList;
	private listAdapter adapter;
	/**
	 * Edit mode, toggled by rightBtn. When true, each row shows its amount controls instead of its
	 * item info.
	 */
	private boolean isUpdate=false;
	@ViewInject(id = R.id.right)
	private CheckBox rightBtn;
	@ViewInject(id = R.id.allselect)
	private CheckBox allSelect;
	@ViewInject(id = R.id.fprice)
	private TextView fpriceTv;
	@ViewInject(id = R.id.select_count)
	private TextView selectCountTv;
	/**
	 * Set while the select-all box is checked. getView then draws every box checked, whatever the
	 * row flag says.
	 */
	private boolean isAllSelect=false;
	private int selectCount=0;
	private IdentifyDialog identifyDialog;
	@ViewInject(id=R.id.to_confirm)
	private Button toConfirmBtn;
	@ViewInject(id=R.id.noGoodLl)
	private LinearLayout noGoodLl;
	@ViewInject(id=R.id.bottomRl)
	private RelativeLayout bottomRl;
	@ViewInject(id=R.id.toHome)
	private Button toHomeBtn;
	private SkuView skuDialog;
	private WaitDialog waitDialog;
	/**
	 * Amount most recently set by a plus or minus click, shared by all rows. addAmount and
	 * subAmount copy it when they send it.
	 */
	int num=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = setContentView(inflater, R.layout.fragment_buy_car, container);
		dataList = new ArrayList<Map<String,String>>();
		identifyDialog = new IdentifyDialog(mActivity);
		skuDialog = new SkuView(mActivity);
		waitDialog = new WaitDialog(mActivity);
		initView();
		return viewRoot;
	}
	
	@Override
	public void onStart() {
		// The wait dialog shown by toConfirm is closed each time the fragment starts, for example
		// on return from the order screen.
		if (waitDialog!=null) {
			waitDialog.dismiss();
		}
		super.onStart();
	}

	private void initView() {
		listView.setMenuCreator(creator);
		adapter = new listAdapter();
		listView.setAdapter(adapter);
		User user = Application.getLoginUser();
		// Without a signed-in user no request is made, and only the empty-cart layout is shown.
		if (user!=null) {
			getCarList();
		}else {
			bottomRl.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noGoodLl.setVisibility(View.VISIBLE);
		}
		setListener();
	}
	/**
	 * 获取购物车列表
	 */
	private void getCarList(){
		GoodsBo.queryBuyCarGoods(0, new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					bottomRl.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					noGoodLl.setVisibility(View.GONE);
					// Replacing the list drops any earlier flags, so the loop below must mark
					// every fresh row before the adapter draws it.
					dataList = JsonUtils.getListMapStr(result.getData());
					setPriceText(0d);
					for (int i = 0; i < dataList.size(); i++) {
						dataList.get(i).put("isSelect", "-1");
					}
					// If the box was checked, this runs checkedChangeListener and
					// allSelect(false). Since no row is "1" now, the flags stay at "-1".
					allSelect.setChecked(false);
					selectCount=0;
					selectCountTv.setText("已选商品" + selectCount +"种");
					adapter.notifyDataSetChanged();
					sendBroadcast(String.valueOf(dataList.size()));
				}else {
					// A failed query with return code 20003 is shown as an empty cart and sets the
					// badge to "0". Any other failure only shows a toast.
					if (result.getRetCode().equals("20003")) {
						bottomRl.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noGoodLl.setVisibility(View.VISIBLE);
						sendBroadcast("0");
					}else {
						PrintUtils.ToastMakeText(result);
					}				
				}

			}
		});
	}
	private void setListener(){
		skuDialog.setOnSkuViewCallBackCallBack(skuViewCallBack);
		toConfirmBtn.setOnClickListener(clickListener);
		toHomeBtn.setOnClickListener(clickListener);
		rightBtn.setOnCheckedChangeListener(checkedChangeListener);
		allSelect.setOnCheckedChangeListener(checkedChangeListener);
		listView.setOnMenuItemClickListener(menuItemClickListener);
	}
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The select-all box rewrites every row flag. The other box this listener serves is
			// rightBtn, which switches edit mode and redraws the rows.
			if (buttonView==allSelect) {
				allSelect(isChecked);
				setSelectText();
				adapter.notifyDataSetChanged();
			}else {
				if (isChecked) {
					buttonView.setText("完成");
					isUpdate = true;
					adapter.notifyDataSetChanged();
				}else {
					buttonView.setText("编辑");
					isUpdate = false;
					adapter.notifyDataSetChanged();
				}
			}
				
		}
	};
	private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		
		@Override
		public void onMenuItem(int position, SwipeMenu menu) {
			
		}
		
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			// The row is removed locally only after the server confirms the delete, at the
			// position the swipe reported.
			GoodsBo.deleteBuyCarGoods(dataList.get(position).get("id"), new ResultCallBack() {
				
				@Override
				public void onResultSuccess(Result result) {
					if (!result.isSuccess()) {
						PrintUtils.ToastMakeText(result);
						return;
					}
					dataList.remove(position);
					adapter.notifyDataSetChanged();
					// The total and count are rebuilt from the remaining selected rows, because the
					// removed row's share can't be subtracted once it is gone from the list.
					setSelectText();
					// Sends "-1" rather than a count, unlike the full size sent after a load.
					sendBroadcast("-1");
				}
			});
			return false;
		}
	};
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// Each row's swipe menu holds only this delete item, so every menu click handled above
			// is a delete.
			SwipeMenuItem openItem = new SwipeMenuItem(Application.getContext());
			openItem.setWidth(DUtils.toPx(80.0F));
			openItem.setTitle("删除");
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.parseColor("#ffffff"));
			openItem.setBackground(new ColorDrawable(Color.parseColor("#ef485a")));
			menu.addMenuItem(openItem);
		}
	};
	/**
	 * 复选框全选反选状态
	 * @param isChecked
	 */
	private void allSelect(boolean isChecked) {
		if (isChecked) {
			isAllSelect=true;
			for (int i = 0; i < dataList.size(); i++) {
				dataList.get(i).put("isSelect", "1");
			}
		}else{
			isAllSelect=false;
			// Unchecking the box clears the rows only when every flag is "1", that is, when
			// select-all itself was unchecked. With flags "1","1","-1" the sum is 1, not 3. That
			// means getPrice unchecked the box after one row was deselected, so the other
			// selections are kept.
			int count = 0;
			for (int i = 0; i < dataList.size(); i++) {
				count +=Integer.parseInt(dataList.get(i).get("isSelect"));
			}
			if (count==dataList.size()) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).put("isSelect", "-1");
				}
			}			
		}
	}
	/**
	 * 获取选中的商品id
	 */
	private int[] getCarId(){
		// With select-all checked, every row id is taken without reading the flags.
		if (allSelect.isChecked()) {
			int[] carId = new int[dataList.size()];
			for (int i = 0; i < dataList.size(); i++) {
				carId[i] = Integer.parseInt(dataList.get(i).get("id"));
			}
			return carId;
		}else {
			// Uses two passes: the first sizes the array to the selected rows, and the second
			// fills it in list order.
			int count=0;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).get("isSelect").equals("1")) {
					count++;
				}
			}
			int[] carId = new int[count];
			int index = 0;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).get("isSelect").equals("1")) {		
					carId[index++] = Integer.parseInt(dataList.get(i).get("id"));
				}
			}
			return carId;
		}
	}
	/**
	 * 确认订单
	 */
	private void toConfirm() {
		// The dialog is closed by the branch that ends the flow, and again by onStart.
		waitDialog.show();
		final int carId[] = getCarId();
		boolean isCheckedGood = false;
		boolean isGoDetermine = false;
		// An order needs at least one selected row.
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).get("isSelect").equals("1")) {
				isCheckedGood = true;
				break;
			}else {
				isCheckedGood = false;
			}
		}
		// If any selected row has tradeType "1", the user must pass UserBo.determine before the
		// order query. A failed check opens identifyDialog instead of the order screen.
		for (int i = 0; i < dataList.size(); i++) {
			String tradeType = dataList.get(i).get("tradeType");
			String isSelect = dataList.get(i).get("isSelect");
			if (tradeType.equals("1")&&isSelect.equals("1")) {
				isGoDetermine = true;
				break;
			}else {
				isGoDetermine = false;
			}
		}
		if (isCheckedGood) {
			if (isGoDetermine) {
				UserBo.determine(new ResultCallBack() {
					
					@Override
					public void onResultSuccess(Result result) {
						waitDialog.dismiss();
						if (result.isSuccess()) {
							GoodsBo.queryConfirmOrder(carId,new ResultCallBack() {
								
								@Override
								public void onResultSuccess(Result result) {
									waitDialog.dismiss();
									if(result.isSuccess()){
										// ConfirmOrder gets the whole query result as JSON, plus a
										// FORM extra marking the cart as the source.
										Intent inten = new Intent(mActivity,ConfirmOrder.class);
										inten.putExtra("result", JsonUtils.toString(result));
										inten.putExtra("FORM", "FORMCARTOORDER");
										startActivity(inten);
									}else{
										PrintUtils.ToastMakeText(result);
									}
								}
							});
						}else {
							identifyDialog.show();
						}
					}
				});
			}else {
				GoodsBo.queryConfirmOrder(carId,new ResultCallBack() {
					
					@Override
					public void onResultSuccess(Result result) {
						waitDialog.dismiss();
						if(result.isSuccess()){
							Intent inten = new Intent(mActivity,ConfirmOrder.class);
							inten.putExtra("result", JsonUtils.toString(result));
							inten.putExtra("FORM", "FORMCARTOORDER");
							startActivity(inten);
						}else{
							PrintUtils.ToastMakeText(result);
						}
					}
				});
			}					
		}else {
			waitDialog.dismiss();
			PrintUtils.ToastMakeText("请至少选择一种商品!");
		}
		
	}
	/**
	 * 商品加数量
	 */
	private void addAmount(String id,String goodsId,String goodsSkuId, final int ViewPosition) {
		// num is copied now because another click can change it before the reply arrives. On
		// failure the row goes back to sent - 1: a click from 3 sends 4, and a refusal restores 3.
		final int sent = num;
		GoodsBo.updateBuyCarGoods(id, goodsId, num, goodsSkuId, new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> data = dataList.get(ViewPosition);
					if (data.get("isSelect").equals("1")) {
						// On success the total changes by one unit price, and only if the row is
						// selected. The leading "¥" is cut off before parsing, so "¥20.00" with
						// price 5 becomes "¥25.00".
						String ftotalPriceStr = fpriceTv.getText().toString();
						double ftotalPriceDouble = Double.parseDouble(ftotalPriceStr.substring(1, ftotalPriceStr.length()));
						ftotalPriceDouble += Double.parseDouble(data.get("price"));
						setPriceText(ftotalPriceDouble);
					}
				}else {
					PrintUtils.ToastMakeText(result);
					// The server kept the old amount, so the row shows it again.
					dataList.get(ViewPosition).put("amount", String.valueOf(sent - 1));
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	}
	/**
	 * 商品减数量
	 */
	private void subAmount(String id,String goodsId,String goodsSkuId, final int ViewPosition) {
		// Mirrors addAmount: a selected row lowers the total by one unit price, and a refusal
		// restores sent + 1.
		final int sent = num;
		GoodsBo.updateBuyCarGoods(id, goodsId, num, goodsSkuId, new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> data = dataList.get(ViewPosition);
					if (data.get("isSelect").equals("1")) {
						String ftotalPriceStr = fpriceTv.getText().toString();
						double ftotalPriceDouble = Double.parseDouble(ftotalPriceStr.substring(1, ftotalPriceStr.length()));
						ftotalPriceDouble -=Double.parseDouble(data.get("price"));
						setPriceText(ftotalPriceDouble);
					}
				}else {
					PrintUtils.ToastMakeText(result);
					dataList.get(ViewPosition).put("amount", String.valueOf(sent + 1));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * The activity receives the cart size, "0" for an empty cart, or "-1" after a delete, under
	 * the "size" extra.
	 */
	private void sendBroadcast(String size){
		Intent intent = new Intent("SETBADGE");
		intent.putExtra("size", size);
		mActivity.sendBroadcast(intent);
	}

	private SkuView.SkuViewCallBack skuViewCallBack = new SkuView.SkuViewCallBack() {
		
		@Override
		public void updateCarSize() {
			
		}
		
		// After a spec change in the sku dialog, the cart is reopened through MainActivity with a
		// "toCar" extra rather than reloaded here. The passed values are not used.
		@Override
		public void updateCarData(int num,String skuValue, double skuPrice) {
			Intent in = new Intent(mActivity,MainActivity.class);
			in.putExtra("toCar", "toCar");
			startActivity(in);
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.to_confirm:
				toConfirm();
				break;
			case R.id.toHome:
				// The cast holds only while this fragment sits in a MainActivity.
				MainActivity main =  (MainActivity) getActivity();
				main.toHome();
			default:
				break;
			}
		}
	};
	private void setPriceText(double ftotalPriceDouble){
		// Rounds half-up to two places, and going through String.valueOf keeps the
		// decimal form of the double. For example, 12.345 is shown as "¥12.35" and 0d as "¥0.00".
		BigDecimal ftotalPriceDec = new BigDecimal(String.valueOf(ftotalPriceDouble)).setScale(2, BigDecimal.ROUND_HALF_UP);
		String totalPriceText = "¥"+ftotalPriceDec;
		fpriceTv.setText(totalPriceText);
	}
	/**
	 * Called by a row checkbox. Checking a row checks select-all once the sum of flags equals the
	 * row count, that is, when all flags are "1". That check runs allSelect(true) through the
	 * listener. Unchecking any row unchecks select-all, whose allSelect(false) keeps the remaining
	 * flags. Either way, the totals are rebuilt at the end.
	 */
	private void getPrice(boolean ischeck,int position) {
		if (ischeck) {
			dataList.get(position).put("isSelect", "1");
			int selectCountNum=0;
			for (int i = 0; i < dataList.size(); i++) {
				selectCountNum +=Integer.parseInt(dataList.get(i).get("isSelect"));
			}
			if (selectCountNum==dataList.size()) {
				allSelect.setChecked(true);
			}
		}else {
			dataList.get(position).put("isSelect", "-1");
			allSelect.setChecked(false);
		}
		setSelectText();
	}
	/**
	 * Rebuilds the total and the count from the selected rows. The total label is also the running
	 * total that a change of amount adds to, so it always holds "¥" and a plain number.
	 */
	private void setSelectText() {
		// For example, selected rows priced 2.5 × 2 and 10 × 1 give 15.0 and a count of 2.
		// Unselected rows add nothing.
		double ftotalPriceDouble = 0.00d;
		selectCount = 0;
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> data = dataList.get(i);
			if ("1".equals(data.get("isSelect"))) {
				ftotalPriceDouble +=Double.parseDouble(data.get("price"))*Integer.parseInt(data.get("amount"));
				selectCount++;
			}
		}
		setPriceText(ftotalPriceDouble);
		selectCountTv.setText("已选商品" + selectCount +"种");
	}
	/**
	 * Draws rows from dataList by position. getItem returns only the position, not the row map.
	 */
	private class listAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return dataList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHandler handler = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_buycar_list, null);
				handler = new ViewHandler(convertView,position);
				convertView.setTag(handler);
			}else {
				handler = (ViewHandler) convertView.getTag();
			}
			// A recycled row now shows this position
			handler.ViewPosition = position;
			if (isUpdate) {
				handler.goodInfoLl.setVisibility(View.GONE);
				handler.goodCountLl.setVisibility(View.VISIBLE);
			}else {
				handler.goodInfoLl.setVisibility(View.VISIBLE);
				handler.goodCountLl.setVisibility(View.GONE);
			}
			// The recycled row's listener is dropped first, so drawing its box changes no selection.
			handler.selectCb.setOnCheckedChangeListener(null);
			// Select-all overrides the flags only for drawing. The flags themselves were already
			// set to "1" by allSelect.
			if (isAllSelect) {
				handler.selectCb.setChecked(true);
			}else {
				if("-1".equals(dataList.get(position).get("isSelect"))){
					handler.selectCb.setChecked(false);
				}else {
					handler.selectCb.setChecked(true);
				}
			}
			Map<String, String> data = dataList.get(position);
			List<Map<String, String>> skuList = JsonUtils.getListMapStr(data.get("skuList"));			
			// The label uses the skuName of the first entry in the row's skuList JSON, so each row
			// needs at least one entry there.
			String skuName = skuList.get(0).get("skuName");
			handler.skuName.setText(skuName+":"+data.get("skuValue"));
			ImgUtils.getUtils().displayImage(data.get("picture"), handler.photoIv);
			handler.amountTv.setText("× "+data.get("amount"));
			handler.countTv.setText(data.get("amount"));
			handler.titleTv.setText(data.get("title"));
			handler.priceTv.setText("¥ "+data.get("price"));
			handler.fromTv.setText(data.get("deliveryPlace"));
			handler.skuValueTv.setText(data.get("skuValue"));
			// The listener is created anew on each bind with this call's position, so getPrice
			// updates the row currently shown.
			handler.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getPrice(isChecked, position);	
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's views and its click listener. getView resets ViewPosition on every bind so
		 * the listener acts on the row now shown.
		 */
		private class ViewHandler{
			TextView skuValueTv;
			TextView priceTv;
			TextView titleTv;
			ImageView photoIv;
			CheckBox selectCb;
			TextView countTv,amountTv;
			TextView skuName;
			LinearLayout skuLl;
			TextView fromTv;
			LinearLayout goodCountLl,goodInfoLl;
			int ViewPosition;
			TextView addTv,subTv;
			public ViewHandler(View convertView,int position) {
				goodInfoLl = (LinearLayout) convertView.findViewById(R.id.good_info);
				goodCountLl = (LinearLayout) convertView.findViewById(R.id.good_count);
                skuLl = (LinearLayout) convertView.findViewById(R.id.skuLl);
                skuName = (TextView) convertView.findViewById(R.id.skuName);
				selectCb = (CheckBox) convertView.findViewById(R.id.select);
				addTv = (TextView) convertView.findViewById(R.id.add);
				subTv = (TextView) convertView.findViewById(R.id.sub);
				fromTv = (TextView) convertView.findViewById(R.id.fromTv);
				countTv = (TextView) convertView.findViewById(R.id.count);
				photoIv = (ImageView) convertView.findViewById(R.id.photo);
				priceTv = (TextView) convertView.findViewById(R.id.price);
				titleTv = (TextView) convertView.findViewById(R.id.title);
				amountTv = (TextView) convertView.findViewById(R.id.amount);
				countTv = (TextView) convertView.findViewById(R.id.count);
				skuValueTv = (TextView) convertView.findViewById(R.id.skuValue);
				ViewPosition = position;
				addTv.setOnClickListener(clickListener);
				subTv.setOnClickListener(clickListener);
				skuLl.setOnClickListener(clickListener);
			}
			private View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.add:
						// The new amount comes from the count label, not from dataList. "3"
						// becomes 4, which is written to both labels and the row before the update
						// request.
						num = Integer.parseInt(countTv.getText().toString());
						num++;
						if (num < 1) {
							num--;
						}else{
							countTv.setText(String.valueOf(num));
							amountTv.setText("×"+num);
							dataList.get(ViewPosition).put("amount", String.valueOf(num));
							String id = dataList.get(ViewPosition).get("id");
							String goodsId = dataList.get(ViewPosition).get("goodsId");
							addAmount(id, goodsId,null, ViewPosition);
						}
						break;
					case R.id.sub:
						num = Integer.parseInt(countTv.getText().toString());
						num--;
						// Minus stops at 1. From "1", num drops to 0 and is put back, and no
						// request is sent.
						if (num < 1) {
							num++;
						} else {
							countTv.setText(String.valueOf(num));
							amountTv.setText("×" + num);
							dataList.get(ViewPosition).put("amount", String.valueOf(num));
							String id = dataList.get(ViewPosition).get("id");
							String goodsId = dataList.get(ViewPosition).get("goodsId");
							subAmount(id, goodsId,null, ViewPosition);
						}
						break;
                        case R.id.skuLl:
                            // Opens the sku dialog on this row's data, passing its current
                            // skuValue. The case then runs into default and ends.
                            Map<String, String> data = dataList.get(ViewPosition);
                            skuDialog.initData(data,"确认修改",data.get("skuValue"));
                            skuDialog.show();
                        default:
						break;
					}
				}
			};
			
		}
	}
	
}
