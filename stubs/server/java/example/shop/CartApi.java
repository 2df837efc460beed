// Stand-in for the shop's API server (the real one is not to be had): the cart and checkout calls, that
// is the cart lines, the order preview, freight and tax, placing an order (buy now or from the cart),
// the usable balance and coins, and payment (balance and coins for real, Alipay/WeChat prepared).
package example.shop;

import static example.shop.AccountApi.list;
import static example.shop.ShopServer.find;
import static example.shop.ShopServer.integer;
import static example.shop.ShopServer.money;
import static example.shop.ShopServer.num;
import static example.shop.ShopServer.put;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartApi {
	static final BigDecimal TAX_FREE_UP_TO = new BigDecimal("50");

	static void register(ShopServer s) {
		s.on("shopcart/list.htm", CartApi::cartList);
		s.on("shopcart/save.htm", CartApi::cartSave);
		s.on("shopcart/delete.htm", CartApi::cartDelete);
		s.on("order/to_confirm_order.htm", c -> preview(c, List.of(buyLine(c, "2")), defaultDelivery(c.user())));
		s.on("order/confirm_cart_order.htm", c -> preview(c, cartLines(c, c.params("ids"), null), defaultDelivery(c.user())));
		s.on("order/transport_pay.htm", c -> preview(c, List.of(buyLine(c, mode(c.param("logisticsMode")))), delivery(c, c.param("deliveryId"), false)));
		s.on("order/transport_pay_cart.htm", CartApi::transportPayCart);
		s.on("order/save_by_buy.htm", c -> save(c, List.of(buyLine(c, mode(c.param("logisticsMode")))), c.param("deliveryId")));
		s.on("order/save_by_cart.htm", CartApi::saveByCart);
		s.on("order/usable_balance.htm", CartApi::usableBalance);
		s.on("order/pay.htm", CartApi::pay);
	}

	// ---- cart ----

	private static Object cartList(Call c) throws Refusal {
		JSONArray out = new JSONArray();
		JSONArray cart = list(c.user(), "cart");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.optJSONObject(i);
			JSONObject g = c.server().goods(line.optString("goodsId"));
			if (g == null) continue;
			JSONObject sku = find(g.optJSONArray("goodsSkuList"), "id", line.optString("goodsSkuId"));
			JSONObject o = new JSONObject();
			put(o, "id", line.optString("id"));
			put(o, "goodsId", g.optString("id"));
			put(o, "goodsSkuId", line.optString("goodsSkuId"));
			put(o, "title", g.optString("title"));
			put(o, "price", sku == null ? g.optString("price") : sku.optString("price"));
			put(o, "amount", line.optString("amount"));
			put(o, "picture", g.optString("picture"));
			put(o, "deliveryPlace", g.optString("deliveryPlace"));
			put(o, "skuValue", sku == null ? "" : sku.optString("skuValue"));
			put(o, "tradeType", g.optString("tradeType"));
			put(o, "skuList", g.optJSONArray("goodsSkuList"));
			out.put(o);
		}
		return ShopServer.page(out, integer(c.param("pageNum"), 0), 50);
	}

	private static Object cartSave(Call c) throws Refusal {
		JSONObject u = c.user();
		JSONArray cart = list(u, "cart");
		int amount = integer(c.param("amount"), 0);
		if (amount < 1) throw new Refusal("33030", "商品数量不正确");
		String id = c.param("id");
		JSONObject line = null;
		if (id != null && !id.trim().isEmpty()) {
			line = find(cart, "id", id.trim());
			if (line == null) throw new Refusal("33031", "购物车中没有该商品");
		}
		JSONObject g = GoodsApi.known(c, line == null ? c.param("goodsId") : line.optString("goodsId"));
		String skuId = c.param("goodsSkuId");
		if (skuId == null || skuId.trim().isEmpty()) skuId = line == null ? null : line.optString("goodsSkuId");
		JSONObject sku = sku(g, skuId);
		JSONObject same = null;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject o = cart.optJSONObject(i);
			if (o != line && o.optString("goodsId").equals(g.optString("id")) && o.optString("goodsSkuId").equals(sku.optString("id")))
				same = o;
		}
		if (line == null) {
			if (same != null) amount += integer(same.optString("amount"), 0);
			stock(sku, amount);
			if (same == null) {
				same = put(new JSONObject(), "id", c.server().nextId());
				put(same, "goodsId", g.optString("id"));
				put(same, "goodsSkuId", sku.optString("id"));
				put(same, "createTime", ShopServer.now());
				prepend(cart, same);
			}
			put(same, "amount", String.valueOf(amount));
		} else if (same != null) {
			// the line changed to a sku already in the cart: the two lines become one
			amount += integer(same.optString("amount"), 0);
			stock(sku, amount);
			put(same, "amount", String.valueOf(amount));
			remove(cart, line);
		} else {
			stock(sku, amount);
			put(line, "goodsSkuId", sku.optString("id"));
			put(line, "amount", String.valueOf(amount));
		}
		return null;
	}

	private static Object cartDelete(Call c) throws Refusal {
		JSONArray cart = list(c.user(), "cart");
		JSONObject line = find(cart, "id", c.param("id"));
		if (line == null) throw new Refusal("33031", "购物车中没有该商品");
		remove(cart, line);
		return null;
	}

	static void prepend(JSONArray a, Object o) {
		List<Object> l = new ArrayList<>();
		l.add(o);
		for (int i = 0; i < a.length(); i++) l.add(a.opt(i));
		for (int i = 0; i < l.size(); i++) ShopServer.put(a, i, l.get(i));
	}

	static void remove(JSONArray a, Object o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
	}

	// ---- lines, freight and tax ----

	static JSONObject sku(JSONObject g, String skuId) throws Refusal {
		JSONArray skus = g.optJSONArray("goodsSkuList");
		JSONObject sku = skuId == null || skuId.trim().isEmpty() ? (skus == null ? null : skus.optJSONObject(0))
				: find(skus, "id", skuId.trim());
		if (sku == null) throw new Refusal("33032", "请选择商品规格");
		return sku;
	}

	static void stock(JSONObject sku, int amount) throws Refusal {
		int have = integer(sku.optString("inventory"), 0);
		if (amount > have) throw new Refusal("33033", have == 0 ? "该规格已售罄" : "库存不足，仅剩" + have + "件");
	}

	static String mode(String m) throws Refusal {
		if (m == null || m.trim().isEmpty() || "null".equals(m.trim())) return "2";
		if (!m.trim().matches("[123]")) throw new Refusal("33034", "配送方式不正确");
		return m.trim();
	}

	/** One line to order: {good, sku, amount, mode, shopcartId}. */
	static final class Line {
		JSONObject good, sku;
		int amount;
		String mode, cartId;

		BigDecimal price() {
			return num(sku.opt("price"));
		}

		BigDecimal goodsTotal() {
			return price().multiply(BigDecimal.valueOf(amount));
		}

		BigDecimal tax() {
			if (!"1".equals(good.optString("tradeType"))) return BigDecimal.ZERO;
			return goodsTotal().multiply(num(good.opt("taxRate"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
		}

		BigDecimal freight(ShopServer s) {
			if ("1".equals(mode) || ("1".equals(good.optString("transportPay")))) return BigDecimal.ZERO;
			JSONObject f = s.data.optJSONObject("freight") == null ? null : s.data.optJSONObject("freight").optJSONObject(mode);
			if (f == null) return BigDecimal.ZERO;
			return num(f.opt("first")).add(num(f.opt("more")).multiply(BigDecimal.valueOf(amount - 1)));
		}
	}

	private static Line line(Call c, String goodsId, String skuId, int amount, String mode, String cartId) throws Refusal {
		Line l = new Line();
		l.good = GoodsApi.known(c, goodsId);
		l.sku = sku(l.good, skuId);
		if (amount < 1) throw new Refusal("33030", "商品数量不正确");
		stock(l.sku, amount);
		if ("1".equals(mode) && "1".equals(l.good.optString("pickup"))) throw new Refusal("33035", "该商品不支持自提");
		l.amount = amount;
		l.mode = mode;
		l.cartId = cartId;
		return l;
	}

	private static Line buyLine(Call c, String mode) throws Refusal {
		c.user();
		return line(c, c.param("goodsId"), c.param("goodsSkuId"), integer(c.param("amount"), 0), mode, null);
	}

	/** Lines for cart ids; modes[i] is the logistics mode of ids[i], or express when modes is null. */
	private static List<Line> cartLines(Call c, List<String> ids, List<String> modes) throws Refusal {
		JSONArray cart = list(c.user(), "cart");
		if (ids.isEmpty()) throw new Refusal("33036", "请选择要结算的商品");
		List<Line> out = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			JSONObject line = find(cart, "id", ids.get(i));
			if (line == null) throw new Refusal("33031", "购物车中没有该商品");
			out.add(line(c, line.optString("goodsId"), line.optString("goodsSkuId"), integer(line.optString("amount"), 0),
					modes == null ? "2" : mode(modes.get(i)), line.optString("id")));
		}
		return out;
	}

	/** The cart request as ConfirmOrder builds it: {deliveryId:.., cartList:[{logisticsMode:.., shopcartId:..}]}. */
	private static JSONObject cartData(Call c, List<String> ids, List<String> modes) throws Refusal {
		JSONObject d;
		try {
			d = new JSONObject(c.param("data") == null ? "" : c.param("data"));
		} catch (Exception e) {
			throw new Refusal("33037", "订单数据不正确");
		}
		Object list = d.opt("cartList");
		JSONArray cartList;
		try {
			cartList = list instanceof JSONArray ? (JSONArray) list : new JSONArray(String.valueOf(list));
		} catch (Exception e) {
			throw new Refusal("33037", "订单数据不正确");
		}
		for (int i = 0; i < cartList.length(); i++) {
			JSONObject o = cartList.optJSONObject(i);
			if (o == null) continue;
			ids.add(o.optString("shopcartId"));
			modes.add(o.isNull("logisticsMode") ? null : o.optString("logisticsMode"));
		}
		return d;
	}

	private static Object transportPayCart(Call c) throws Refusal {
		List<String> ids = new ArrayList<>(), modes = new ArrayList<>();
		JSONObject d = cartData(c, ids, modes);
		return preview(c, cartLines(c, ids, modes), delivery(c, d.isNull("deliveryId") ? null : d.optString("deliveryId"), false));
	}

	// ---- addresses ----

	/** The default delivery address (defaultFlag "0"), else the first; null when there is none. */
	static JSONObject defaultDelivery(JSONObject user) {
		JSONArray a = list(user, "deliveries");
		JSONObject d = find(a, "defaultFlag", "0");
		return d != null ? d : a.optJSONObject(0);
	}

	static JSONObject delivery(Call c, String id, boolean required) throws Refusal {
		JSONObject u = c.user();
		if (id == null || id.trim().isEmpty() || "null".equals(id.trim())) {
			if (required) throw new Refusal("33038", "请选择收货地址");
			return defaultDelivery(u);
		}
		JSONObject d = find(list(u, "deliveries"), "id", id.trim());
		if (d == null) throw new Refusal("33038", "收货地址不存在，请重新选择");
		return d;
	}

	static JSONObject deliveryForm(JSONObject d) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "name", "telNo", "province", "city", "district", "provinceName", "cityName",
				"districtName", "address", "defaultFlag" })
			put(o, k, d.opt(k));
		return o;
	}

	// ---- preview and orders ----

	private static BigDecimal[] totals(ShopServer s, List<Line> lines) {
		BigDecimal goods = BigDecimal.ZERO, freight = BigDecimal.ZERO, tax = BigDecimal.ZERO;
		for (Line l : lines) {
			goods = goods.add(l.goodsTotal());
			freight = freight.add(l.freight(s));
			tax = tax.add(l.tax());
		}
		if (tax.compareTo(TAX_FREE_UP_TO) <= 0) tax = BigDecimal.ZERO;
		return new BigDecimal[] { goods.add(freight).add(tax), freight, tax };
	}

	private static Object preview(Call c, List<Line> lines, JSONObject delivery) {
		BigDecimal[] t = totals(c.server(), lines);
		JSONObject o = new JSONObject();
		put(o, "totalPrice", money(t[0]));
		put(o, "totalTransportPrice", money(t[1]));
		put(o, "totalTaxPrice", money(t[2]));
		if (delivery != null) put(o, "deliveryForm", deliveryForm(delivery));
		JSONArray rows = new JSONArray();
		for (Line l : lines) {
			JSONObject r = new JSONObject();
			put(r, "goodsId", l.good.optString("id"));
			put(r, "goodsSkuId", l.sku.optString("id"));
			put(r, "amount", String.valueOf(l.amount));
			put(r, "shopcartId", l.cartId);
			put(r, "title", l.good.optString("title"));
			put(r, "picture", l.good.optString("picture"));
			put(r, "price", l.sku.optString("price"));
			put(r, "skuValue", l.sku.optString("skuValue"));
			put(r, "deliveryPlace", l.good.optString("deliveryPlace"));
			put(r, "tradeType", l.good.optString("tradeType"));
			put(r, "taxRatePrice", money(l.tax()));
			put(r, "pickup", l.good.optString("pickup", "1"));
			put(r, "transportPay", l.good.optString("transportPay", "0"));
			put(r, "logisticsMode", l.mode);
			put(r, "transportPrice", money(l.freight(c.server())));
			rows.put(r);
		}
		return put(o, "apiOrderGoodsForm", rows);
	}

	private static Object save(Call c, List<Line> lines, String deliveryId) throws Refusal {
		JSONObject u = c.user();
		JSONObject d = delivery(c, deliveryId, true);
		for (Line l : lines)
			if ("1".equals(l.good.optString("tradeType")) && u.optJSONObject("identity") == null)
				throw new Refusal("33039", "购买保税商品需先完成实名认证");
		ShopServer s = c.server();
		BigDecimal[] t = totals(s, lines);
		String id = s.nextId();
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
		JSONObject o = new JSONObject();
		put(o, "id", id);
		put(o, "orderId", orderId);
		put(o, "state", "1");
		put(o, "totalPrice", money(t[0]));
		put(o, "totalTransportPrice", money(t[1]));
		put(o, "totalTaxPrice", money(t[2]));
		put(o, "createTime", ShopServer.now());
		put(o, "payTime", "");
		put(o, "deliveryId", d.optString("id"));
		put(o, "deliveryName", d.optString("name"));
		put(o, "deliveryTel", d.optString("telNo"));
		put(o, "deliveryAddress", d.optString("provinceName") + d.optString("cityName") + d.optString("districtName")
				+ d.optString("address"));
		JSONArray goods = new JSONArray();
		for (Line l : lines) {
			JSONObject g = new JSONObject();
			put(g, "id", s.nextId());
			put(g, "orderId", orderId);
			put(g, "goodsId", l.good.optString("id"));
			put(g, "goodsSkuId", l.sku.optString("id"));
			put(g, "goodsTitle", l.good.optString("title"));
			put(g, "goodsPicture", l.good.optString("picture"));
			put(g, "goodsPrice", l.sku.optString("price"));
			put(g, "amount", String.valueOf(l.amount));
			put(g, "skuValue", l.sku.optString("skuValue"));
			put(g, "deliveryPlace", l.good.optString("deliveryPlace"));
			put(g, "orderGoodsState", "1");
			put(g, "isComment", "0");
			put(g, "logisticsNo", "");
			put(g, "logisticsCompany", "");
			put(g, "logisticsMode", l.mode);
			put(g, "transportPrice", money(l.freight(s)));
			put(g, "tradeType", l.good.optString("tradeType"));
			put(g, "taxRatePrice", money(l.tax()));
			goods.put(g);
			put(l.sku, "inventory", String.valueOf(integer(l.sku.optString("inventory"), 0) - l.amount));
			if (l.cartId != null) remove(list(u, "cart"), find(list(u, "cart"), "id", l.cartId));
		}
		put(o, "orderGoodsFormList", goods);
		list(u, "orders").put(o);
		JSONObject r = put(new JSONObject(), "orderId", orderId);
		return put(r, "totalPrice", money(t[0]));
	}

	private static Object saveByCart(Call c) throws Refusal {
		List<String> ids = new ArrayList<>(), modes = new ArrayList<>();
		JSONObject d = cartData(c, ids, modes);
		return save(c, cartLines(c, ids, modes), d.isNull("deliveryId") ? null : d.optString("deliveryId"));
	}

	// ---- paying ----

	/** Whole coins, one for one against yuan, that may go to an amount: at most the amount rounded up. */
	static BigDecimal coinsFor(JSONObject u, BigDecimal due) {
		BigDecimal have = num(u.opt("lalabalance")).setScale(0, RoundingMode.DOWN);
		return have.min(due.setScale(0, RoundingMode.UP)).max(BigDecimal.ZERO);
	}

	private static Object usableBalance(Call c) throws Refusal {
		JSONObject u = c.user();
		BigDecimal total;
		try {
			total = num(c.param("totalPrice"));
		} catch (NumberFormatException e) {
			throw new Refusal("33040", "金额不正确");
		}
		JSONObject o = put(new JSONObject(), "lalaUsable", coinsFor(u, total).toPlainString());
		return put(o, "accountUsableBalance", money(num(u.opt("balance")).max(BigDecimal.ZERO)));
	}

	private static Object pay(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject o = OrderApi.order(u, c.param("orderId"));
		if (!"1".equals(o.optString("state"))) throw new Refusal("33041", "该订单已支付");
		BigDecimal due = num(o.opt("totalPrice"));
		BigDecimal coins = BigDecimal.ZERO, balance = BigDecimal.ZERO;
		if ("true".equals(c.param("useLalaCoin"))) {
			coins = coinsFor(u, due);
			due = due.subtract(coins).max(BigDecimal.ZERO);
		}
		if ("true".equals(c.param("payByBalance"))) {
			balance = num(u.opt("balance")).max(BigDecimal.ZERO).min(due);
			due = due.subtract(balance);
		}
		String type = c.param("payType") == null ? "" : c.param("payType").trim();
		if (due.signum() == 0) {
			settle(c.server(), u, o, coins, balance, "");
			return null;
		}
		JSONObject pending = put(new JSONObject(), "lalaCoin", coins.toPlainString());
		put(pending, "balance", money(balance));
		put(pending, "amount", money(due));
		put(pending, "payType", type);
		if ("alipay".equals(type)) {
			put(o, "pendingPay", pending);
			return alipayOrder(o, due);
		}
		if ("wechat".equals(type)) {
			put(o, "pendingPay", pending);
			return wechatOrder(o, due);
		}
		throw new Refusal("33042", "余额不足，还需支付" + money(due) + "元，请选择支付方式");
	}

	/**
	 * The payment channel's notice that an order's remaining amount was paid (Alipay/WeChat stand-in), by orderId or id:
	 * takes the coins and balance held for it and marks the order paid. For tests that play the channel.
	 */
	public static void notifyPaid(ShopServer s, String orderId) throws Refusal {
		synchronized (s) {
			JSONArray accounts = s.data.optJSONArray("accounts");
			for (int i = 0; accounts != null && i < accounts.length(); i++) {
				JSONObject u = accounts.optJSONObject(i);
				JSONObject o = find(u.optJSONArray("orders"), "orderId", orderId);
				if (o == null) o = find(u.optJSONArray("orders"), "id", orderId);
				if (o == null) continue;
				JSONObject p = o.optJSONObject("pendingPay");
				if (!"1".equals(o.optString("state")) || p == null) throw new Refusal("33043", "该订单没有待完成的支付");
				settle(s, u, o, num(p.opt("lalaCoin")), num(p.opt("balance")), p.optString("payType"));
				return;
			}
		}
		throw new Refusal("30001", "订单不存在");
	}

	private static void settle(ShopServer s, JSONObject u, JSONObject o, BigDecimal coins, BigDecimal balance, String payType)
			throws Refusal {
		if (coins.compareTo(num(u.opt("lalabalance"))) > 0) throw new Refusal("33044", "拉拉币不足");
		if (balance.compareTo(num(u.opt("balance"))) > 0) throw new Refusal("33045", "余额不足");
		String now = ShopServer.now();
		if (coins.signum() > 0) {
			put(u, "lalabalance", num(u.opt("lalabalance")).subtract(coins).stripTrailingZeros().toPlainString());
			JSONObject r = put(new JSONObject(), "type", "1");
			put(r, "amount", coins.toPlainString());
			put(r, "createTime", now);
			put(r, "userId", u.optString("mobileNo"));
			put(r, "remark", "订单" + o.optString("orderId") + "抵扣");
			prepend(list(u, "lalaRecords"), r);
		}
		if (balance.signum() > 0) {
			put(u, "balance", money(num(u.opt("balance")).subtract(balance)));
			JSONObject r = put(new JSONObject(), "type", "1");
			put(r, "amount", money(balance));
			put(r, "createTime", now);
			put(r, "remark", "订单" + o.optString("orderId") + "支付");
			prepend(list(u, "financial"), r);
		}
		o.remove("pendingPay");
		put(o, "state", "2");
		put(o, "payTime", now);
		put(o, "paidLalaCoin", coins.toPlainString());
		put(o, "paidBalance", money(balance));
		put(o, "payType", payType);
		JSONArray lines = o.optJSONArray("orderGoodsFormList");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject g = s.goods(lines.optJSONObject(i).optString("goodsId"));
			if (g != null)
				put(g, "salesVolume", String.valueOf(integer(g.optString("salesVolume"), 0) + integer(lines.optJSONObject(i).optString("amount"), 0)));
		}
	}

	private static String alipayOrder(JSONObject o, BigDecimal due) throws Exception {
		String content = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + o.optString("orderId")
				+ "\"&subject=\"订单" + o.optString("orderId") + "\"&body=\"shop.example\"&total_fee=\"" + money(due)
				+ "\"&notify_url=\"http://api.shop.example/alipay/notify.htm\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// Alipay's mobile.securitypay.pay with sign_type "RSA" expects an RSA signature of the
		// content, made with the merchant's private key. Here sign is only the lowercase hex
		// SHA-256 digest of the content, so it is not such a signature.
		return content + "&sign=\"" + hex("SHA-256", content) + "\"&sign_type=\"RSA\"";
	}

	private static JSONObject wechatOrder(JSONObject o, BigDecimal due) throws Exception {
		String appid = "wx0000shopexample", partner = "1230000000";
		// With WeChat Pay, the prepay id comes back from WeChat's unified order call. Here it is
		// built locally, and WeChat is never called. The id is "wx", then the orderId, then the
		// amount in fen; for example, 12.50 yuan gives 1250.
		String prepay = "wx" + o.optString("orderId") + due.movePointRight(2).setScale(0, RoundingMode.HALF_UP);
		String nonce = hex("MD5", prepay + System.nanoTime());
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = hex("MD5", "appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
				+ "&prepayid=" + prepay + "&timestamp=" + ts + "&key=shopexamplekey").toUpperCase();
		JSONObject w = put(new JSONObject(), "appid", appid);
		put(w, "partnerid", partner);
		put(w, "prepayid", prepay);
		put(w, "packageStr", "Sign=WXPay");
		put(w, "noncestr", nonce);
		put(w, "timestamp", ts);
		return put(w, "sign", sign);
	}

	private static String hex(String algorithm, String text) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}
}
