// Stand-in for the WeChat SDK IWXAPI: the calls the app makes to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(PayReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
