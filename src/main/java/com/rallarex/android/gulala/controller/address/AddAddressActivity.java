/*
 * Screen for creating or editing one delivery address. The caller's "DELIVERY" extra picks the
 * mode: "1" starts an empty create form, and any other value or none fills the form from the
 * extras and keeps the record id. Tapping the region row opens SelectAddressActivity, whose result
 * fills the region text and the three region ids. The save and set-default buttons both read the
 * form and stop if any check fails, then show the wait dialog and call
 * AddressBo.addOrEditDelivery. On success they set RESULT_OK and close the screen; otherwise they
 * toast the result.
 */
package com.rallarex.android.gulala.controller.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.AddressBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddAddressActivity extends BaseActivity {

	@ViewInject(id=R.id.title)
	private TextView titleTv;
	@ViewInject(id=R.id.name)
	private EditText nameEt;
	@ViewInject(id=R.id.telNo)
	private EditText telNoEt;
	@ViewInject(id=R.id.address)
	private TextView addressTv;
	@ViewInject(id=R.id.detail)
	private EditText detailEt;
	@ViewInject(id=R.id.address_layout)
	private View addresslayout;
	@ViewInject(id=R.id.save)
	private View saveTv;
	@ViewInject(id=R.id.set_address)
	private View setDefaultAdd;
	
	private WaitDialog waitDialog;	
	/**
	 * Record id taken from the edit extras; it stays null in create mode, where null is passed to
	 * the request instead.
	 */
	private String id;
	/**
	 * Region ids come either from the edit extras or from the city picker result and are sent as
	 * they stand, so in create mode they are null until a region is picked.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;
	/**
	 * Mode flag read once in initData; only "1" means create.
	 */
	private String DELIVERY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		// The dialog is built before the listeners are attached so both actions can show it.
		waitDialog = new WaitDialog(mActivity);
		initData();
		saveTv.setOnClickListener(clickListener);
		addresslayout.setOnClickListener(clickListener);
		setDefaultAdd.setOnClickListener(clickListener);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {		
		DELIVERY = getIntent().getStringExtra("DELIVERY");
		// Only the exact string "1" selects create mode; a missing extra (null) falls to the edit
		// branch, which reads the remaining extras.
		if ("1".equals(DELIVERY)) {
			titleTv.setText("新建收货地址");
			setDefaultAdd.setVisibility(View.INVISIBLE);   // 新建收货地址不显示设置默认地址
		} else {
			setDefaultAdd.setVisibility(View.VISIBLE);
			titleTv.setText("编辑收货地址");
			id = getIntent().getStringExtra("id");
			String name = getIntent().getStringExtra("name");
			String telNo = getIntent().getStringExtra("telNo");
			String address = getIntent().getStringExtra("address");
			String detail = getIntent().getStringExtra("detail");
			provinceId = getIntent().getStringExtra("provinceId");
			cityId = getIntent().getStringExtra("cityId");
			districtId = getIntent().getStringExtra("districtId");
			nameEt.setText(name);
			telNoEt.setText(telNo);
			addressTv.setText(address);
			detailEt.setText(detail);
		}
	}
	
	/**
	 * 设为默认地址
	 */
	private void setDefaultAdd() {
		String name = nameEt.getText().toString().trim();
		String telNo = telNoEt.getText().toString().trim();
		String address = addressTv.getText().toString().trim();
		String detail = detailEt.getText().toString().trim();
		// A true result from any Validate call returns before the dialog shows, so no request is
		// sent; the checks cover name, phone, region text and detail.
		if (Validate.isNickname(name)||Validate.isPhone(telNo)||Validate.isAddress(address)|Validate.isDetail(detail))
			return;
		waitDialog.show();
		// The two branches differ only in the id argument: null for create, the stored record id
		// for edit.
		if ("1".equals(DELIVERY)) {   //新建
			// The numeric argument is 0 here and 1 in saveInfo; the manager list shows an entry
			// whose defaultFlag is "0" as the default address.
			AddressBo.addOrEditDelivery(null, name, telNo, provinceId, cityId, districtId, detail, 0, new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					// Dismissed before the success check so the dialog closes on either outcome.
					waitDialog.dismiss();
					if (result.isSuccess()){
						PrintUtils.ToastMakeText("设置默认地址成功");
						// RESULT_OK makes the manager screen reload its list from page 1.
						setResult(Activity.RESULT_OK);
						finish();
					} else
						PrintUtils.ToastMakeText(result);
				}
			});
			
		} else {   //编辑
			AddressBo.addOrEditDelivery(id, name, telNo, provinceId, cityId, districtId, detail, 0, new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					waitDialog.dismiss();
					if (result.isSuccess()){
						PrintUtils.ToastMakeText("设置默认地址成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else
						PrintUtils.ToastMakeText(result);
				}
			});
		}
	}
	
	/**
	 * 获取所选地址返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies with the SELECT_CITY code change the region; such a reply must
		// carry an intent because data is read directly.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case Constant.SELECT_CITY:
				provinceId = data.getStringExtra("provinceId");
				cityId  = data.getStringExtra("cityId");
				districtId = data.getStringExtra("districtId");
				String address = data.getStringExtra("address");
				addressTv.setText(address);
				break;
			}
		}
	}	
	
	/**
	 * Created as a field initializer, so it exists before onCreate registers it on the three
	 * views; dispatch is by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save:
				//保存地址
				saveInfo();
				break;
			case R.id.address_layout:
				//获取地址
				Intent intent = new Intent(mActivity, SelectAddressActivity.class);
				// SELECT_CITY ties this request to the branch in onActivityResult.
				startActivityForResult(intent, Constant.SELECT_CITY);
				break;
			case R.id.set_address:
				//设为默认地址
				setDefaultAdd();
				break;
			}
		}
	};
	
	/**
	 * Same validation and request flow as setDefaultAdd, but passes 1 as the numeric argument and
	 * shows a save message.
	 */
	private void saveInfo() {		
		String name = nameEt.getText().toString().trim();
		String telNo = telNoEt.getText().toString().trim();
		String address = addressTv.getText().toString().trim();
		String detail = detailEt.getText().toString().trim();
		if (Validate.isNickname(name)||Validate.isPhone(telNo)||Validate.isAddress(address)|Validate.isDetail(detail))
			return;
		waitDialog.show();
		if ("1".equals(DELIVERY)) {   //新建
			AddressBo.addOrEditDelivery(null, name, telNo, provinceId, cityId, districtId, detail, 1, new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					waitDialog.dismiss();
					if (result.isSuccess()) {
						PrintUtils.ToastMakeText("保存地址成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else
						PrintUtils.ToastMakeText(result);
				}
			});
		} else { //编辑
			AddressBo.addOrEditDelivery(id, name, telNo, provinceId, cityId, districtId, detail, 1, new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					waitDialog.dismiss();
					if (result.isSuccess()){
						PrintUtils.ToastMakeText("保存地址成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else 
						PrintUtils.ToastMakeText(result);
				}
			});
		}
	}
}
