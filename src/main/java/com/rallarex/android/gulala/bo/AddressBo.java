/*
 * Wraps the delivery-address and district endpoints. Each static method packs its arguments into
 * AjaxParams and posts them through the shared HttpUtil client, passing the ResultCallBack
 * straight through so the response reaches the caller.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.http.HttpUtil;

import net.tsz.afinal.http.AjaxParams;

public class AddressBo {
	/** 查询收货地址 */
	public static void queryDelivery(int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post("http://api.shop.example/delivery/list.htm", params, callback);
	}

	/** 删除收货地址 */
	public static void deleteDelivery(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		HttpUtil.getHttp().post("http://api.shop.example/delivery/delete.htm", params, callback);
	}

	/** 新增或者修改地址 */
	public static void addOrEditDelivery(String id, String name, String telNo, String province, String city, String district, String address,
			Integer defaultAdd, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// A null id or defaultAdd leaves that field out of the request entirely. A call with a
		// null id carries no id at all, while a non-null id names the existing address being
		// edited.
		if (id != null)
			params.put("id", id);
		if (defaultAdd != null)
			params.put("defaultAdd", defaultAdd);
		params.put("name", name);
		params.put("telNo", telNo);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("address", address);

		HttpUtil.getHttp().post("http://api.shop.example/delivery/save.htm", params, callback);
	}

	/** 查询地区信息 */
	public static void queryDistrict(int parentId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("parentId", parentId);
		HttpUtil.getHttp().post("http://api.shop.example/district/list.htm", params, callback);
	}

	/** 设置默认地址 */
	public static void updateDefaultAddress(int id, int defaultFlag, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The id here is an int, while the other address calls take a String id. Both are sent
		// under the same id key.
		params.put("id", id);
		params.put("defaultFlag", defaultFlag);
		HttpUtil.getHttp().post("http://api.shop.example/delivery/update_state.htm", params, callback);
	}
}
