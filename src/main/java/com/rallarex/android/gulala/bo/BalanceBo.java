/*
 * Covers balance statements, bank-card binding and withdrawal requests. Each builds AjaxParams and
 * posts it through HttpUtil, and the caller's ResultCallBack receives the outcome.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.http.HttpUtil;

import net.tsz.afinal.http.AjaxParams;

public class BalanceBo {
	/** 查询余额收支信息 */
	public static void queryBalance(int pageNum, Integer Type, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		// The filter is sent under the capitalised key Type, and only when it is non-null. A null
		// Type requests the statement without a type filter.
		if (Type != null)
			params.put("Type", Type);
		HttpUtil.getHttp().post("http://api.shop.example/user/financial.htm", params, callback);
	}

	/** 绑定银行卡 */
	public static void blidBank(String branchBank, String name, String account, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("account", account);
		params.put("branchBank", branchBank);
		HttpUtil.getHttp().post("http://api.shop.example/user/bind_bank.htm", params, callback);
	}

	/** 解绑银行卡 */
	public static void unblindBank(String bankId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("bankId", bankId);
		HttpUtil.getHttp().post("http://api.shop.example/user/delete_bank.htm", params, callback);
	}

	/** 查询银行信息 */
	public static void queryBank(ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The params object stays empty, so the post carries no fields.
		HttpUtil.getHttp().post("http://api.shop.example/user/all_bank.htm", params, callback);
	}

	/** 提现 */
	public static void drawal(String bankAccount, double amount, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("bankAccount", bankAccount);
		// amount is sent as a double, with no rounding or range check applied here.
		params.put("amount", amount);
		HttpUtil.getHttp().post("http://api.shop.example/withdraw/add_withdraw.htm", params, callback);
	}
}
