// Stand-in for the WeChat SDK WXAPIFactory: WeChat counts as installed; a pay request is answered
// by starting <app package>.wxapi.WXPayEntryActivity with the result, a cancel unless a test
// said otherwise for the next pay (setNextPayResult).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/** The next pay's errCode (a test's hook); null means ERR_USER_CANCEL. */
	private static volatile Integer nextPayResult;

	/** Test hook: the next pay only is answered with this errCode (e.g. BaseResp.ErrCode.ERR_OK). */
	public static void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		// context may be an activity still being constructed: it is used only when a pay is sent.
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Integer result = nextPayResult;
				nextPayResult = null;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, result != null ? result : BaseResp.ErrCode.ERR_USER_CANCEL);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
