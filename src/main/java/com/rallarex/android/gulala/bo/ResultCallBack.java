/*
 * Base class for request callbacks that adds app-wide handling on top of the HTTP layer's
 * callback. Every outcome is funnelled into the single abstract method onResultSuccess. A retCode
 * of "10002" is intercepted: it clears the badge, routes to login and removes the user, and
 * subclasses are never called. Any other success is re-parsed from its raw JSON. Failures become a
 * Result that carries the error number as its retCode.
 */
package com.rallarex.android.gulala.bo;

import android.content.Intent;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.ActivityManager;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

public abstract class ResultCallBack extends com.rallarex.android.http.ResultCallBack {
	
    /**
     * Subclasses get successes, parse results and network failures alike through this method, so
     * they must check retCode or errorMsg themselves.
     */
    public abstract void onResultSuccess(Result result);
    @Override
	public void onSuccess(Result result) {
		
		String retCode=result.getRetCode();
		// 10002: 账号在其他设备登录
		if("10002".equals(retCode))
		{	
				// Uses whatever activity ActivityManager reports as current and casts it to
				// BaseActivity. That activity is used both to broadcast and to start the login
				// screen.
				BaseActivity mActivity=(BaseActivity)ActivityManager.getManager().getActivity();
				// A "SETBADGE" broadcast with size "0" resets the badge count for anyone
				// listening.
				Intent intent_car=new Intent("SETBADGE");
    			intent_car.putExtra("size", "0");
    			mActivity.sendBroadcast(intent_car);
				Intent loginIntent = new Intent(mActivity, LoginActivity.class);
	        	mActivity.startActivity(loginIntent);
	        	PrintUtils.ToastMakeText("您的账号在另外的设备登录，建议您重新登录");
	        	// The user is removed after the login screen is started, and onResultSuccess is
	        	// not called on this path.
	        	Application.removeUser();
		}
		else {
			
			String json=result.getJson();
			// An answer that did not parse has no json: it is handed on as it is.
			Result newResult=json==null?result:JsonUtils.getObj(json, Result.class);
			// Puts the raw JSON back on the result, since the object parsed from the JSON does not
			// carry its own source text.
			newResult.setJson(json);
			onResultSuccess(newResult);
		}
		
	}
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    	
    	PrintUtils.log(errorNo+" - "+strMsg);
    	Result result=new Result();
    	// The numeric error code becomes the retCode string, for example 404 becomes "404". This
    	// lets callers tell a failure apart from a server answer.
    	result.setRetCode(String.valueOf(errorNo));
    	result.setErrorMsg("网路异常,请检查你的网络");
    	onResultSuccess(result);
    }

}
