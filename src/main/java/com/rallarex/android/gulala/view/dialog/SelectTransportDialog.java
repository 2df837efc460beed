/*
 * A bottom sheet of delivery-mode radio buttons for one order line. setData stores the item's
 * identifiers and list position and hides the pickup button when pickup is "1". It also pre-checks
 * a button from transport and picks label variants from transportPay. The check listener maps the
 * checked child to a numeric transportType, and confirm passes that type plus the stored data to
 * the callback. The views are looked up in onCreate, so setData must come after it.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.gulala.R;
import com.rallarex.android.view.dialog.BaseDialog;

public class SelectTransportDialog extends BaseDialog {
	private TextView confirmTv;
	private RadioButton pickupRb;
	private RadioGroup selectTransportRg;
	private String goodsId,deliveryId,amount,goodsSkuId;
	private int transportType,ViewPosition;
	private SelectTransportCallBack callBack;
	private Context context;

	public SelectTransportDialog(Context context) {
		super(context);
	}

	private void initView() {
		selectTransportRg = (RadioGroup) findViewById(R.id.transport_group);
		confirmTv = (TextView) findViewById(R.id.confirm);
		pickupRb = (RadioButton) findViewById(R.id.pickup);
		
		// The listener is attached before the initial setChecked on child 0, so that check fires
		// it and transportType starts at 2 instead of 0.
		selectTransportRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Child 0 maps to 2, child 1 to 3, and any other child to 1. This mirrors setData:
				// transport "2" checks child 0 and yields type 2, "1" checks child 2 and yields 1,
				// and anything else checks child 1 and yields 3.
				if(group.getChildAt(0).getId()==checkedId){
					transportType = 2;
				}else if(group.getChildAt(1).getId()==checkedId){
					transportType = 3;
				}else{
					transportType = 1;
				}
			}
		});
		
		((RadioButton)selectTransportRg.getChildAt(0)).setChecked(true);
		
		confirmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBack!=null){
					// The callback is optional; the dialog closes either way.
					callBack.getType(transportType,goodsId,deliveryId,amount,goodsSkuId,ViewPosition);
				}
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_select_mode, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.BOTTOM);
		setAnimations(R.style.AnimBottom);
		initView();
	}

	public void setData(String goodsId, String deliveryId, String amount,
			String goodsSkuId,int position, String pickup,String transportPay,String transport) {
		this.goodsId = goodsId;
		this.deliveryId = deliveryId;
		this.amount = amount;
		this.ViewPosition =position;
		this.goodsSkuId = goodsSkuId;
		// Any value other than "1" shows the pickup button. Hiding it does not change which button
		// is checked.
		if(pickup.equals("1")){
			pickupRb.setVisibility(View.GONE);
		}else{
			pickupRb.setVisibility(View.VISIBLE);
		}
		RadioButton expressRb;
		// Checking a button here fires the group listener, so transportType is updated to match.
		if(transport.equals("1")){
			expressRb = (RadioButton) selectTransportRg.getChildAt(2);
			expressRb.setChecked(true);
		}else if (transport.equals("2")) {
			expressRb = (RadioButton) selectTransportRg.getChildAt(0);
			expressRb.setChecked(true);
		} else {
			expressRb = (RadioButton) selectTransportRg.getChildAt(1);
			expressRb.setChecked(true);
		}
		// Only the first two buttons are relabelled; child 2 keeps its layout text.
		if (transportPay.equals("1")) {
			((RadioButton) selectTransportRg.getChildAt(0)).setText("快递 免邮");
			((RadioButton) selectTransportRg.getChildAt(1)).setText("EMS 免邮");
		}else {
			((RadioButton) selectTransportRg.getChildAt(0)).setText("快递");
			((RadioButton) selectTransportRg.getChildAt(1)).setText("EMS");
		}
	}
	
	public void setOnSelectTransportCallBack(SelectTransportCallBack callBack){
		this.callBack = callBack;
	}
	
	public interface SelectTransportCallBack{
		/**
		 * viewPosition is the position passed to setData, handed back so the caller can find the
		 * row it belongs to.
		 */
		public void getType(int transportType,String goodsId,String deliveryId,String amount,String goodsSkuId, int viewPosition);
	}
	
}
