/*
 * Issues order lifecycle requests: listing and details, receipt confirmation, comments, deletion
 * and logistics tracking. It also covers the refund calls: refund amount, return-window check,
 * application, return address, logistics companies and refund details. Every method builds
 * AjaxParams, or none, and posts through HttpUtil with the ResultCallBack passed through. No state
 * is kept between calls.
 */
package com.rallarex.android.gulala.bo;

import android.text.TextUtils;

import com.rallarex.android.http.HttpUtil;

import java.math.BigDecimal;

import net.tsz.afinal.http.AjaxParams;

public class OrderBo {
	/** 确认收货 **/
	public static void confirmReceive(String id, String orderGoodsId, ResultCallBack callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("orderGoodsId", orderGoodsId);
		HttpUtil.getHttp().post("http://api.shop.example/order/confirm_recived.htm", params, callBack);
	}

	/** 查询订单 **/
	public static void queryAllOrder(int pageNum, Integer orderState, Integer orderGoodsState, Integer isComment, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// pageNum is always sent, and each Integer filter is added only when non-null. For
		// example, pageNum 1 with orderState 2 and the rest null posts just pageNum and
		// orderState.
		params.put("pageNum", pageNum);
		if (orderState != null)
			params.put("orderState", orderState);
		if (orderGoodsState != null)
			params.put("orderGoodsState", orderGoodsState);
		if (isComment != null)
			params.put("isComment", isComment);
		HttpUtil.getHttp().post("http://api.shop.example/order/list.htm", params, callback);
	}

	/** 添加评论 **/
	public static void addComment(String orderId, String goodsId, String orderGoodsId, String content, String score, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		params.put("goodsId", goodsId);
		params.put("content", content);
		params.put("score", score);
		// score arrives as a String and is forwarded unchanged.
		params.put("orderGoodsId", orderGoodsId);
		HttpUtil.getHttp().post("http://api.shop.example/comment/add.htm", params, callback);
	}

	/** 删除订单 **/
	public static void deleteOrder(String orderId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		HttpUtil.getHttp().post("http://api.shop.example/order/delete.htm", params, callback);
	}

	/** 获取退款金额 **/
	public static void getRefundAmount(String orderGoodsId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderGoodsId", orderGoodsId);
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/refund.htm", params, callback);
	}

	/**
	 * 申请退款
	 * 
	 * @param orderGoodsId
	 * @param type
	 * @param reason
	 * @param applyDescription
	 * @param price
	 * @param logistics_bill_no 物流单号
	 * @param logistics_company 物流公司
	 * @param callback
	 */
	public static void applyRefund(int orderGoodsId, int type, String reason, String applyDescription, BigDecimal price, String logistics_bill_no,
			String logistics_company, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderGoodsId", orderGoodsId);
		params.put("type", type);
		params.put("reason", reason);
		// TextUtils.isEmpty treats null and the empty string alike, so each optional text field is
		// left out in both cases. The two logistics values are sent under keys without
		// underscores, logisticsbillno and logisticscompany.
		if (!TextUtils.isEmpty(applyDescription))
			params.put("applyDescription", applyDescription);
		if (!TextUtils.isEmpty(logistics_bill_no))
			params.put("logisticsbillno", logistics_bill_no);
		if (!TextUtils.isEmpty(logistics_company))
			params.put("logisticscompany", logistics_company);
		// price is a BigDecimal and is put with no null check.
		params.put("price", price);
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/addOrderRefund.htm", params, callback);
	}

	/** 查询退货地址 **/
	public static void queryRefundAddress(ResultCallBack callback) {
		// Posts with no fields, through the overload without params.
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/ReturnAddress.htm", callback);
	}

	/** 查询退款详情 **/
	public static void queryRefundInfo(int orderGoodsId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// orderGoodsId is an int here, while getRefundAmount and isCouldRefund take it as a String
		// under the same key.
		params.put("orderGoodsId", orderGoodsId);
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/RefundDetails.htm", params, callback);
	}

	/** 查询物流公司列表 **/
	public static void getLogisticsCompany(ResultCallBack callback) {
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/loaddictionary.htm", callback);
	}

	/** 订单详情 **/
	public static void getDetail(String orderId, ResultCallBack callBack) {
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		// Here the order id is sent under orderId, whereas confirmReceive sends its order id as
		// id.
		HttpUtil.getHttp().post("http://api.shop.example/order/detail.htm", params, callBack);
	}

	/** 判断是否在退货期内 **/
	public static void isCouldRefund(String orderGoodsId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderGoodsId", orderGoodsId);
		HttpUtil.getHttp().post("http://api.shop.example/orderrefund/is_out_of_time.htm", params, callback);
	}

	/** 物流跟踪 **/
	public static void queryLogisticsInfo(String logisticsNo, String logisticscompany, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("logisticsNo", logisticsNo);
		// The company is sent under logisticscompany, the same key applyRefund uses.
		params.put("logisticscompany", logisticscompany);
		HttpUtil.getHttp().post("http://api.shop.example/logistics/logistics_tracking.htm?", params, callback);
	}
}
