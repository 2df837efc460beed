/*
 * Wraps one FinalHttp client behind a lazily created shared instance and sends GET and POST
 * requests through it. Each request method logs the URL and the caller's parameters. It then adds
 * the common fields to the parameters: source, version, format and, when stored, the access token
 * and client id. Finally it passes the parameters and callback to FinalHttp.
 */
package com.rallarex.android.http;

import com.rallarex.android.common.Application;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtil {

	public final static String CHARSET = "UTF-8";

	private static HttpUtil httpUtil;

	private FinalHttp finalHttp;

	/** 实例化对象,采用单例模式,同一个静态变量, **/
	public static HttpUtil getHttp() {
		// Double-checked: the outer check skips locking once the instance exists, and the inner
		// check inside the lock stops two threads that both saw null from creating two instances.
		if (httpUtil == null) {
			synchronized (HttpUtil.class) {
				if (httpUtil == null) {
					httpUtil = new HttpUtil();
				}
			}
		}
		return httpUtil;
	}

	private HttpUtil() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
			// Timeout of 1000 * 60 = 60,000 ms.
			finalHttp.configTimeout(1000 * 60);
		}
	}

	/**
	 * Writes into the caller's AjaxParams, so that object carries the common fields afterwards;
	 * the token and client id are added only when Application holds a non-null value for them.
	 */
	private void addHeader(AjaxParams param) {
		param.put("source", "ANDROID");
		param.put("version", "1.0");
		param.put("format", "JSON");
		if (Application.get("ACCESSTOKEN") != null) {
			param.put("accessToken", Application.get("ACCESSTOKEN"));
		}
		if (Application.get("CLIENTID") != null) {
			param.put("clientId", Application.get("CLIENTID"));
		}
	}

	public void get(String urlPath, AjaxParams param, AjaxCallBack<? extends Object> callBack) {
		// Logging runs before addHeader, so the log shows only the caller's own parameters; param
		// must be non-null because addHeader writes to it.
		PrintUtils.httpParam(urlPath, param);
		addHeader(param);
		finalHttp.get(urlPath, param, callBack);		
	}

	public void get(String urlPath, AjaxCallBack<? extends Object> callBack) {
		PrintUtils.httpParam(urlPath, null);
		AjaxParams param = new AjaxParams();
		addHeader(param);
		finalHttp.get(urlPath, param, callBack);
	}

	public void post(String urlPath, AjaxParams param, AjaxCallBack<? extends Object> callBack) {
		PrintUtils.httpParam(urlPath, param);
		addHeader(param);
		finalHttp.post(urlPath, param, callBack);
	}

	public void post(String urlPath, AjaxCallBack<? extends Object> callBack) {
		PrintUtils.httpParam(urlPath, null);
		AjaxParams param = new AjaxParams();
		addHeader(param);
		finalHttp.post(urlPath, param, callBack);
	}
}
