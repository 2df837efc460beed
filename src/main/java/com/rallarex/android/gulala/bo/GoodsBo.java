/*
 * Holds every goods, cart, favorite, comment, banner and checkout request as a static one-shot
 * call. Each call builds its fields, picks POST or GET, and hands the ResultCallBack to HttpUtil,
 * so nothing is kept between calls. The direct-buy checkout calls take goods id, SKU id and amount
 * as separate fields. The cart-based calls take either an array of cart ids or a single prebuilt
 * data string. Pay then settles an order by its id.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.http.HttpUtil;

import net.tsz.afinal.http.AjaxParams;

public class GoodsBo {
	/**
	 * 请求商品列表
	 */
	public static void queryGoods(String title, int type, int pageNum, String category, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// put is called for all four fields with no null or empty check, unlike the optional
		// fields in OrderBo.
		params.put("title", title);
		params.put("type", type);
		params.put("pageNum", pageNum);
		params.put("category", category);
		HttpUtil.getHttp().post("http://api.shop.example/goods/list.htm", params, callback);
	}

	/** 请求推荐商品列表 */
	public static void queryRecommendGoods(int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post("http://api.shop.example/goods/recommend.htm", params, callback);
	}

	/** 请求分类配置 */
	public static void queryCategoryConfig(ResultCallBack callback) {
		// Uses the post overload without params, so no form fields are sent.
		HttpUtil.getHttp().post("http://api.shop.example/categoryConfig/selectCategoryConList.htm", callback);
	}

	/** 请求商品详情 */
	public static void queryGoodDeatil(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		HttpUtil.getHttp().post("http://api.shop.example/goods/detail.htm", params, callback);
	}

	/**
	 * 请求购物车信息
	 */
	public static void queryBuyCarGoods(int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post("http://api.shop.example/shopcart/list.htm", params, callback);
	}

	/** 添加商品到购物车 */
	public static void addBuyCarGoods(String goodsId, String goodsSkuId, int amount, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("goodsId", goodsId);
		params.put("goodsSkuId", goodsSkuId);
		params.put("amount", amount);
		HttpUtil.getHttp().post("http://api.shop.example/shopcart/save.htm", params, callback);
	}

	/** 修改购物车商品信息 */
	public static void updateBuyCarGoods(String carId, String goodsId, int amount, String goodsSkuId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// Uses the same save endpoint as addBuyCarGoods. The difference is the extra id field
		// carrying the cart entry, plus a different argument order for goodsSkuId and amount.
		params.put("id", carId);
		params.put("goodsId", goodsId);
		params.put("goodsSkuId", goodsSkuId);
		params.put("amount", amount);
		HttpUtil.getHttp().post("http://api.shop.example/shopcart/save.htm", params, callback);
	}

	/** 从购物车删除商品 */
	public static void deleteBuyCarGoods(String carId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("id", carId);
		HttpUtil.getHttp().post("http://api.shop.example/shopcart/delete.htm", params, callback);
	}

	/** 增加收藏 */
	public static void addFavorite(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("goodsId", id);
		HttpUtil.getHttp().post("http://api.shop.example/favorite/add.htm", params, callback);
	}

	/** 查询商品是否收藏 */
	public static void queryIsFavorite(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("goodsId", id);
		HttpUtil.getHttp().post("http://api.shop.example/goods/is_favorite.htm", params, callback);
	}

	/** 查询所有分类 **/
	public static void queryCategory(ResultCallBack callback) {
		HttpUtil.getHttp().post("http://api.shop.example/category/list.htm", callback);
	}

	/** 查询分类商品列表 **/
	public static void queryCategoryGoods(String bannerId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("bannerId", bannerId);
		HttpUtil.getHttp().post("http://api.shop.example/banner/category_goods.htm", params, callback);
	}

	/** 查询评论列表 **/
	public static void queryCommentList(String id, int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("goodsId", id);
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post("http://api.shop.example/comment/list.htm", params, callback);
	}

	/** 获取订单确定信息 */
	public static void queryConfirmOrder(String goodsId, String goodSkuId, String amount, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("goodsId", goodsId);
		// The parameter goodSkuId is sent under goodsSkuId. amount travels as a String here,
		// although addBuyCarGoods takes it as an int.
		params.put("goodsSkuId", goodSkuId);
		params.put("amount", amount);
		HttpUtil.getHttp().post("http://api.shop.example/order/to_confirm_order.htm", params, callback);
	}

	/** 购物车-获取订单确定信息 */
	public static void queryConfirmOrder(int[] carId, ResultCallBack callback) {
		// Builds the query string by hand for GET. carId {3, 7} appends ?ids=3&ids=7& to the path,
		// repeating ids once per entry and ending with an ampersand. An empty array appends just
		// ?, and a null array throws NullPointerException at carId.length.
		StringBuffer params = new StringBuffer("?");
		for (int i = 0; i < carId.length; i++) {
			params.append("ids=" + carId[i] + "&");
		}
		HttpUtil.getHttp().get("http://api.shop.example/order/confirm_cart_order.htm" + params, callback);
	}

	/** 获取商品描述信息 */
	public static void queryDescription(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		// Unlike most calls here, this one uses GET and passes the id through the params overload
		// rather than a hand-built query.
		HttpUtil.getHttp().get("http://api.shop.example/goods/description.htm", params, callback);
	}

	/** 查询区域banner配置 */
	public static void queryAreaBanner(ResultCallBack callback) {
		// The banner calls take no arguments and use the GET overload without params.
		HttpUtil.getHttp().get("http://api.shop.example/banner/banner_config.htm", callback);
	}

	/** 查询头部banner */
	public static void queryBanner(ResultCallBack callback) {
		HttpUtil.getHttp().get("http://api.shop.example/banner/banner_head.htm", callback);
	}

	/** 请求快递支付费用 */
	public static void TransportPay(String goodsIds, String deliveryId, int logisticsMode, String amount, String goodsSkuId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The goodsIds argument is sent under the singular goodsId key. logisticsMode is an int
		// here but a String in the six-argument ConfirmOrder.
		params.put("goodsId", goodsIds);
		params.put("deliveryId", deliveryId);
		params.put("logisticsMode", logisticsMode);
		params.put("amount", amount);
		params.put("goodsSkuId", goodsSkuId);
		HttpUtil.getHttp().post("http://api.shop.example/order/transport_pay.htm", params, callback);
	}

	/** 请求购物车快递支付费用 */
	public static void TransportPayCart(String data, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The caller must serialise the whole cart selection into data, and this method forwards
		// the string unchanged.
		params.put("data", data);
		HttpUtil.getHttp().post("http://api.shop.example/order/transport_pay_cart.htm", params, callback);
	}

	/** 购物车确认订单 */
	public static void ConfirmOrder(String cartList, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// Uses the same data key as TransportPayCart, but this overload posts to the cart
		// order-saving endpoint.
		params.put("data", cartList);
		HttpUtil.getHttp().post("http://api.shop.example/order/save_by_cart.htm", params, callback);
	}

	/** 购买确认订单 */
	public static void ConfirmOrder(String deliveryId, String logisticsMode, String goodsId, String amount, String goodsSkuId, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("deliveryId", deliveryId);
		params.put("logisticsMode", logisticsMode);
		params.put("goodsId", goodsId);
		params.put("amount", amount);
		params.put("goodsSkuId", goodsSkuId);
		HttpUtil.getHttp().post("http://api.shop.example/order/save_by_buy.htm", params, callback);
	}

	/** 查询可用余额 */
	public static void QueryUsableBalance(String totalPrice, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("totalPrice", totalPrice);
		HttpUtil.getHttp().post("http://api.shop.example/order/usable_balance.htm", params, callback);
	}

	/** 支付接口 */
	public static void Pay(String orderId, boolean useLalaCoin, boolean payByBalance, String payType, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		// useLalaCoin and payByBalance are put on every call, whether true or false, alongside
		// orderId and payType.
		params.put("useLalaCoin", useLalaCoin);
		params.put("payByBalance", payByBalance);
		params.put("payType", payType);
		HttpUtil.getHttp().post("http://api.shop.example/order/pay.htm", params, callback);
	}

}
