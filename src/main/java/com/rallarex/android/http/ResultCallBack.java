/*
 * Turns every FinalHttp outcome into a Result and delivers it to the single abstract
 * onSuccess(Result). Subclasses therefore handle good responses, unparsable bodies and network
 * errors in one place by checking the return code.
 */
package com.rallarex.android.http;

import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class ResultCallBack extends AjaxCallBack<String> {

	@Override
	public void onStart() {
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(String resultStr) {
		PrintUtils.log(resultStr);
		Result result = JsonUtils.getObj(resultStr, Result.class);
		// When the body yields no Result, callers get retCode EXCEPTION; the raw JSON is stored
		// only on a parsed result.
		if (result == null) {
			result = new Result();
			result.setRetCode("EXCEPTION");
			result.setErrorMsg("获取数据失败");
		} else {
			result.setJson(resultStr);
		}
		onSuccess(result);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		PrintUtils.log(errorNo + " - " + strMsg);
		Result result = new Result();
		// The network error number becomes the return code, e.g. errorNo 500 gives "500".
		result.setRetCode(String.valueOf(errorNo));
		result.setErrorMsg("网路异常");
		onSuccess(result);
	}

	public abstract void onSuccess(Result result);

}
