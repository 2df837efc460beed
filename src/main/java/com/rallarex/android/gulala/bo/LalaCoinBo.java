/*
 * Sends lala-coin history and transfer requests through HttpUtil, with the caller's ResultCallBack
 * receiving the result.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.http.HttpUtil;

import net.tsz.afinal.http.AjaxParams;

public class LalaCoinBo {
	/** 拉拉币查询 */
	public static void queryGold(Integer pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// pageNum is an Integer but is put with no null check, unlike the optional Integer filters
		// elsewhere.
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post("http://api.shop.example/user/lala_recod.htm", params, callback);
	}

	/** 拉拉币转送 **/
	public static void givingCoin(String mobileNo, String balance, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		// balance travels as a String and is not parsed here.
		params.put("balance", balance);
		HttpUtil.getHttp().post("http://api.shop.example/user/give_lalagold.htm", params, callback);
	}
}
