// Stand-in for the shop's API server (the real one is not to be had): the orders after checkout, their
// list and detail, receipt, comments, refunds and the logistics tracking page. Orders live in each
// account's "orders" array; an order good's orderGoodsState reads as the screens read it: "1" not
// shipped yet, "2" shipped, "3" received, "4" refund applied, "5" refunded. Times are millis.
package example.shop;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderApi {
	static final int PAGE = 10;
	static final long DAY = 24L * 3600 * 1000;
	static final long REFUND_DAYS = 7;

	static void register(ShopServer s) {
		JSONArray accounts = s.data.optJSONArray("accounts");
		for (int i = 0; accounts != null && i < accounts.length(); i++)
			settleTimes(accounts.optJSONObject(i).optJSONArray("orders"));

		s.on("order/list.htm", OrderApi::list);
		s.on("order/detail.htm", c -> view(order(c.user(), c.param("orderId"))));
		s.on("order/delete.htm", OrderApi::delete);
		s.on("order/confirm_recived.htm", OrderApi::confirmReceived);
		s.on("comment/add.htm", OrderApi::comment);
		s.on("orderrefund/is_out_of_time.htm", c -> {
			refundable(c.user(), c.param("orderGoodsId"));
			return null;
		});
		s.on("orderrefund/refund.htm", c -> ShopServer.money(refundable(c.user(), c.param("orderGoodsId"))));
		s.on("orderrefund/ReturnAddress.htm", c -> {
			c.user();
			return ShopServer.put(new JSONObject(), "returnAddress", c.server().data.optString("returnAddress"));
		});
		s.on("orderrefund/loaddictionary.htm", c -> companies(c.server()));
		s.on("orderrefund/addOrderRefund.htm", OrderApi::addRefund);
		s.on("orderrefund/RefundDetails.htm", OrderApi::refundDetails);
		s.on("logistics/logistics_tracking.htm", OrderApi::tracking);
	}

	// ---- list and detail ----

	static Object list(Call c) throws Exception {
		String orderState = c.param("orderState");
		String goodsState = c.param("orderGoodsState");
		String isComment = c.param("isComment");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : objects(AccountApi.list(c.user(), "orders"))) {
			boolean paid = !"1".equals(o.optString("state"));
			if (orderState != null && !"0".equals(orderState) && !orderState.equals(o.optString("state"))) continue;
			if (goodsState != null && !(paid && hasGood(o, goodsState, null))) continue;
			if (isComment != null && !(paid && hasGood(o, "3", isComment))) continue;
			found.add(o);
		}
		java.util.Collections.reverse(found);
		found.sort((a, b) -> Long.compare(millis(b.opt("createTime")), millis(a.opt("createTime"))));
		JSONArray out = new JSONArray();
		for (JSONObject o : found) out.put(view(o));
		return ShopServer.page(out, ShopServer.integer(c.param("pageNum"), 0), PAGE);
	}

	static boolean hasGood(JSONObject order, String state, String isComment) {
		for (JSONObject g : objects(order.optJSONArray("orderGoodsFormList")))
			if (state.equals(g.optString("orderGoodsState")) && (isComment == null || isComment.equals(g.optString("isComment", "0"))))
				return true;
		return false;
	}

	/** The order as the screens read it: a copy with its times as millis, without refund records or a pending payment. */
	static JSONObject view(JSONObject order) throws Exception {
		JSONObject v = new JSONObject(order.toString());
		v.put("createTime", time(order.opt("createTime")));
		v.put("payTime", time(order.opt("payTime")));
		v.remove("pendingPay");
		for (JSONObject g : objects(v.optJSONArray("orderGoodsFormList"))) {
			g.remove("refund");
			if (g.has("receiveTime")) g.put("receiveTime", time(g.opt("receiveTime")));
		}
		return v;
	}

	static Object delete(Call c) throws Exception {
		JSONArray orders = AccountApi.list(c.user(), "orders");
		JSONObject o = order(c.user(), c.param("orderId"));
		if (!"1".equals(o.optString("state"))) throw new Refusal("30002", "只能取消未付款的订单");
		// the stock the order held goes back to its goods
		for (JSONObject g : objects(o.optJSONArray("orderGoodsFormList"))) {
			JSONObject goods = c.server().goods(g.optString("goodsId"));
			JSONObject sku = goods == null ? null : ShopServer.find(goods.optJSONArray("goodsSkuList"), "id", g.optString("goodsSkuId"));
			if (sku != null) sku.put("inventory", ShopServer.num(sku.opt("inventory")).add(ShopServer.num(g.opt("amount"))).toPlainString());
		}
		for (int i = 0; i < orders.length(); i++)
			if (orders.optJSONObject(i) == o) {
				orders.remove(i);
				break;
			}
		return null;
	}

	// ---- receipt and comment ----

	static Object confirmReceived(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject o = order(user, c.param("id"));
		JSONObject g = ShopServer.find(o.optJSONArray("orderGoodsFormList"), "id", c.param("orderGoodsId"));
		if (g == null) throw new Refusal("30001", "订单商品不存在");
		if (!"2".equals(g.optString("orderGoodsState"))) throw new Refusal("30003", "该商品尚未发货或已确认收货");
		g.put("orderGoodsState", "3");
		g.put("receiveTime", String.valueOf(System.currentTimeMillis()));
		boolean open = false;
		for (JSONObject x : objects(o.optJSONArray("orderGoodsFormList")))
			open |= "1".equals(x.optString("orderGoodsState")) || "2".equals(x.optString("orderGoodsState"));
		if (!open) o.put("state", "3");
		return null;
	}

	static Object comment(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject[] og = orderGood(user, c.param("orderGoodsId"));
		JSONObject g = og[1];
		if (!"3".equals(g.optString("orderGoodsState"))) throw new Refusal("30004", "确认收货后才能评价");
		if ("1".equals(g.optString("isComment"))) throw new Refusal("30005", "该商品已评价");
		String content = c.param("content") == null ? "" : c.param("content").trim();
		int score = ShopServer.integer(c.param("score"), 0);
		if (content.isEmpty()) throw new Refusal("30006", "请填写评价内容");
		if (score < 1 || score > 5) throw new Refusal("30007", "请选择1到5星的评分");
		JSONObject goods = c.server().goods(g.optString("goodsId"));
		if (goods == null) throw new Refusal("30008", "商品已下架");
		if (!goods.has("comments")) goods.put("comments", new JSONArray());
		JSONObject comment = new JSONObject();
		comment.put("mobileNo", user.optString("mobileNo"));
		comment.put("content", content);
		comment.put("score", String.valueOf(score));
		comment.put("createTime", String.valueOf(System.currentTimeMillis()));
		comment.put("reply", "");
		goods.getJSONArray("comments").put(comment);
		g.put("isComment", "1");
		return null;
	}

	// ---- refunds ----

	/** The refundable amount of an order good (price x amount); refused once the refund period is over. */
	static BigDecimal refundable(JSONObject user, String orderGoodsId) throws Refusal {
		JSONObject[] og = orderGood(user, orderGoodsId);
		JSONObject o = og[0], g = og[1];
		String state = g.optString("orderGoodsState");
		if ("1".equals(o.optString("state"))) throw new Refusal("30009", "订单未付款，不能申请退款");
		if ("4".equals(state) || "5".equals(state)) throw new Refusal("30010", "该商品已申请退款");
		if ("3".equals(state)) {
			long since = millis(g.has("receiveTime") ? g.opt("receiveTime") : o.opt("payTime"));
			if (System.currentTimeMillis() - since >= REFUND_DAYS * DAY)
				throw new Refusal("30011", "已超过" + REFUND_DAYS + "天退货期限，不能申请退款");
		}
		return ShopServer.num(g.opt("goodsPrice")).multiply(ShopServer.num(g.opt("amount")));
	}

	static Object addRefund(Call c) throws Exception {
		JSONObject user = c.user();
		String id = c.param("orderGoodsId");
		BigDecimal most = refundable(user, id);
		JSONObject g = orderGood(user, id)[1];
		String type = c.param("type");
		String reason = c.param("reason") == null ? "" : c.param("reason").trim();
		String bill = c.param("logisticsbillno"), company = c.param("logisticscompany");
		BigDecimal price;
		try {
			price = ShopServer.num(c.param("price"));
		} catch (NumberFormatException e) {
			throw new Refusal("30012", "退款金额不正确");
		}
		if (!"1".equals(type) && !"2".equals(type)) throw new Refusal("30013", "请选择退款或退货");
		if (reason.isEmpty()) throw new Refusal("30014", "请填写退款原因");
		if (price.signum() <= 0) throw new Refusal("30012", "退款金额不正确");
		if (price.compareTo(most) > 0) throw new Refusal("30015", "退款金额不能大于" + ShopServer.money(most));
		if ("2".equals(type) && (blank(bill) || blank(company))) throw new Refusal("30016", "请填写退货物流公司和单号");
		JSONObject r = new JSONObject();
		r.put("price", ShopServer.money(price));
		r.put("reason", reason);
		r.put("type", type);
		r.put("applyDescription", c.param("applyDescription") == null ? "" : c.param("applyDescription"));
		r.put("logisticsBillNo", "2".equals(type) ? bill.trim() : "");
		r.put("logisticsCompany", "2".equals(type) ? company.trim() : "");
		r.put("returnAddress", "2".equals(type) ? c.server().data.optString("returnAddress") : "");
		r.put("createTime", String.valueOf(System.currentTimeMillis()));
		g.put("refund", r);
		g.put("orderGoodsState", "4");
		return null;
	}

	static Object refundDetails(Call c) throws Exception {
		JSONObject r = orderGood(c.user(), c.param("orderGoodsId"))[1].optJSONObject("refund");
		if (r == null) throw new Refusal("30017", "该商品没有退款申请");
		JSONObject v = new JSONObject(r.toString());
		v.put("createTime", time(r.opt("createTime")));
		return v;
	}

	static JSONArray companies(ShopServer s) throws Exception {
		JSONArray out = new JSONArray();
		for (Object o : items(s.data.optJSONArray("logisticsCompanies")))
			out.put(o instanceof JSONObject ? o : new JSONObject().put("name", String.valueOf(o)));
		return out;
	}

	// ---- logistics tracking (a page for a WebView, no token) ----

	/** The company and number, and for the order good sent with them its state (shipped, or received and when) and consignee. */
	static Object tracking(Call c) throws Exception {
		String company = c.param("logisticscompany") == null ? "" : c.param("logisticscompany").trim();
		String no = c.param("logisticsNo") == null ? "" : c.param("logisticsNo").trim();
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>物流跟踪</title></head><body>");
		page.append("<h3>").append(html(company)).append(" ").append(html(no)).append("</h3>");
		JSONObject[] og = shipped(c.server(), company, no);
		if (og == null) return page.append("<p>暂无物流信息，请核对物流公司和单号</p></body></html>").toString();
		long got = millis(og[1].opt("receiveTime"));
		page.append("<p>").append(got > 0 ? "已签收，签收时间：" + day(got) : "已发货").append("</p>");
		page.append("<p>收货人：").append(html(og[0].optString("deliveryName"))).append(" ")
				.append(html(og[0].optString("deliveryAddress"))).append("</p>");
		return page.append("</body></html>").toString();
	}

	/** The order and order good sent with that company and number, in any account; null if none. */
	static JSONObject[] shipped(ShopServer s, String company, String no) {
		for (JSONObject acc : objects(s.data.optJSONArray("accounts")))
			for (JSONObject o : objects(acc.optJSONArray("orders")))
				for (JSONObject g : objects(o.optJSONArray("orderGoodsFormList")))
					if (!no.isEmpty() && no.equals(g.optString("logisticsNo")) && company.equals(g.optString("logisticsCompany")))
						return new JSONObject[] { o, g };
		return null;
	}

	// ---- lookups ----

	/** An order of the user by its number (orderId) or its id. */
	static JSONObject order(JSONObject user, String key) throws Refusal {
		JSONArray orders = AccountApi.list(user, "orders");
		JSONObject o = ShopServer.find(orders, "orderId", key);
		if (o == null) o = ShopServer.find(orders, "id", key);
		if (o == null) throw new Refusal("30001", "订单不存在");
		return o;
	}

	/** {order, order good} of the user for an order good id. */
	static JSONObject[] orderGood(JSONObject user, String orderGoodsId) throws Refusal {
		for (JSONObject o : objects(AccountApi.list(user, "orders"))) {
			JSONObject g = ShopServer.find(o.optJSONArray("orderGoodsFormList"), "id", orderGoodsId);
			if (g != null) return new JSONObject[] { o, g };
		}
		throw new Refusal("30001", "订单商品不存在");
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : items(a)) if (o instanceof JSONObject) l.add((JSONObject) o);
		return l;
	}

	static List<Object> items(JSONArray a) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.opt(i));
		return l;
	}

	// ---- times ----

	/**
	 * The seeded orders give their times relative to the start ("-2d", "-5h"), so that the recent ones
	 * stay within the refund period: they are fixed to millis once, when the server starts.
	 */
	static void settleTimes(JSONArray orders) {
		for (JSONObject o : objects(orders)) {
			settle(o, "createTime");
			settle(o, "payTime");
			for (JSONObject g : objects(o.optJSONArray("orderGoodsFormList"))) {
				settle(g, "receiveTime");
				if (g.optJSONObject("refund") != null) settle(g.optJSONObject("refund"), "createTime");
			}
		}
	}

	static void settle(JSONObject o, String key) {
		if (o.has(key) && !o.isNull(key)) ShopServer.put(o, key, time(o.opt(key)));
	}

	/** A time as the screens parse it (millis as a string, "" for none), from millis, "-2d"/"-5h" or "yyyy-MM-dd HH:mm:ss". */
	static String time(Object v) {
		String s = v == null || v == JSONObject.NULL ? "" : v.toString().trim();
		if (s.isEmpty() || s.matches("\\d+")) return s;
		if (s.matches("-\\d+[dhm]")) {
			long n = Long.parseLong(s.substring(1, s.length() - 1));
			char unit = s.charAt(s.length() - 1);
			return String.valueOf(System.currentTimeMillis() - n * (unit == 'd' ? DAY : unit == 'h' ? 3600_000L : 60_000L));
		}
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return String.valueOf(new SimpleDateFormat(f).parse(s).getTime());
			} catch (ParseException e) {
				// the next form
			}
		}
		return s;
	}

	static long millis(Object v) {
		String t = time(v);
		return t.matches("\\d+") ? Long.parseLong(t) : 0;
	}

	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
