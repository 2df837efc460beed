/*
 * Shows the payment-result page that WeChat opens after a payment, and keeps the success panel
 * hidden until WeChat reports success. onCreate binds the layout and creates the WeChat API object
 * with the app id from ConfirmPayment. It then hands that object the launching intent, and the SDK
 * calls back onResp with the payment result. onResp either closes the page with a toast on cancel
 * or failure, or reveals the success panel. onNewIntent repeats that hand-off when the activity is
 * reused, so it relies on api having been set in onCreate.
 */
package com.rallarex.android.gulala.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.controller.order.OrderActivity;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	@ViewInject(id = R.id.left)
	private ImageView backV;
	@ViewInject(id = R.id.success)
	private LinearLayout successLl;
	@ViewInject(id = R.id.toOrder)
	private Button toOrderBtn;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		
		// Kept invisible so nothing looks paid until onResp sees ERR_OK; for any result code other
		// than the three checked below it stays hidden.
		successLl.setVisibility(View.INVISIBLE);
		
		api = WXAPIFactory.createWXAPI(this, ConfirmPayment.appid);
		// Parse the received intent and make the correct API call
		api.handleIntent(getIntent(), this); 
		
		toOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OrderActivity.class);
				intent.putExtra("CLASSIFICATION", "2");
				startActivity(intent);
				// Closes this result page after opening the order list, so Back does not return to
				// it.
				mActivity.finish();
			}
		});
		backV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one the
		// activity was first started with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancel and general error both close the page after a toast; ERR_OK only shows the
		// success panel and leaves the page open.
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			PrintUtils.ToastMakeText("支付取消");
			mActivity.finish();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
			PrintUtils.ToastMakeText("支付失败");
			mActivity.finish();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			successLl.setVisibility(View.VISIBLE);
		}
	}
}
