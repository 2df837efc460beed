// Stand-in for the shop's API server (the real one is not to be had): each account's money besides
// paying: its balance records ("financial"), bank cards ("banks"), withdrawals, coin ("lalabalance")
// records and gifts ("lalaRecords"), bonus ("dividends") and commission ("deducts") records.
// Records are answered newest first, with times as millis.
package example.shop;

import static example.shop.AccountApi.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MoneyApi {
	static final int PAGE = 10;

	static void register(ShopServer s) {
		s.on("user/financial.htm", MoneyApi::financial);
		s.on("user/all_bank.htm", MoneyApi::banks);
		s.on("user/bind_bank.htm", MoneyApi::bindBank);
		s.on("user/delete_bank.htm", MoneyApi::deleteBank);
		s.on("withdraw/add_withdraw.htm", MoneyApi::withdraw);
		s.on("user/lala_recod.htm", c -> records(c, "lalaRecords", "type", "amount", "createTime", "userId"));
		s.on("user/give_lalagold.htm", MoneyApi::giveCoins);
		s.on("dividend/dividend_user.htm", c -> records(c, "dividends", "createTime", "investAmount", "dividendAmount"));
		s.on("deduct/deduct_recond.htm", c -> records(c, "deducts", "mobileNo", "createTime", "balance", "amount", "deductRate"));
		s.on("dividend/dividend_config.htm", c -> {
			c.user();
			return null;
		});
	}

	// ---- balance ----

	/** Income ("0") shows as it is, spending ("1") with a minus sign; Type filters when sent. */
	static Object financial(Call c) throws Exception {
		JSONArray out = new JSONArray();
		String type = c.param("Type");
		for (JSONObject r : newest(list(c.user(), "financial"))) {
			if (type != null && !type.equals(r.optString("type"))) continue;
			BigDecimal amount = ShopServer.num(r.opt("amount")).abs();
			boolean income = "0".equals(r.optString("type"));
			JSONObject v = new JSONObject();
			v.put("type", income ? "0" : "1");
			v.put("amount", (income ? "" : "-") + ShopServer.money(amount));
			v.put("createTime", OrderApi.time(r.opt("createTime")));
			v.put("remark", r.optString("remark"));
			out.put(v);
		}
		return ShopServer.page(out, ShopServer.integer(c.param("pageNum"), 0), PAGE);
	}

	static Object withdraw(Call c) throws Exception {
		JSONObject user = c.user();
		String account = AddressApi.text(c, "bankAccount");
		JSONObject bank = ShopServer.find(list(user, "banks"), "account", account);
		if (bank == null) throw new Refusal("60001", "请选择已绑定的银行卡");
		BigDecimal amount = amount(c.param("amount"), "提现金额");
		BigDecimal balance = ShopServer.num(user.opt("balance"));
		if (amount.compareTo(balance) > 0) throw new Refusal("60002", "提现金额超过余额(" + ShopServer.money(balance) + ")");
		user.put("balance", ShopServer.money(balance.subtract(amount)));
		// the money waits frozen until the bank transfer is made
		user.put("freezed", ShopServer.money(ShopServer.num(user.opt("freezed")).add(amount)));
		list(user, "financial").put(record("1", ShopServer.money(amount), "提现到" + bank.optString("branchBank") + "(" + tail(account) + ")"));
		return null;
	}

	// ---- bank cards ----

	static Object banks(Call c) throws Exception {
		JSONArray all = list(c.user(), "banks");
		if (all.length() == 0) throw new Refusal("20003", "还没有绑定银行卡");
		return all;
	}

	static Object bindBank(Call c) throws Exception {
		JSONArray all = list(c.user(), "banks");
		String name = AddressApi.text(c, "name"), account = AddressApi.text(c, "account").replace(" ", "");
		String branchBank = AddressApi.text(c, "branchBank");
		if (name.isEmpty()) throw new Refusal("60003", "请填写持卡人姓名");
		if (branchBank.isEmpty()) throw new Refusal("60004", "请选择银行");
		if (!account.matches("\\d{16,30}")) throw new Refusal("60005", "银行卡号不正确");
		if (ShopServer.find(all, "account", account) != null) throw new Refusal("60006", "该银行卡已绑定");
		JSONObject b = new JSONObject();
		b.put("id", c.server().nextId());
		b.put("name", name);
		b.put("branchBank", branchBank);
		b.put("account", account);
		all.put(b);
		return null;
	}

	static Object deleteBank(Call c) throws Exception {
		JSONArray all = list(c.user(), "banks");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("id").equals(c.param("bankId"))) {
				all.remove(i);
				return null;
			}
		}
		throw new Refusal("60007", "银行卡不存在");
	}

	// ---- coins ----

	static Object giveCoins(Call c) throws Exception {
		JSONObject user = c.user();
		String mobileNo = AddressApi.text(c, "mobileNo");
		JSONObject to = c.server().account(mobileNo);
		if (to == null) throw new Refusal("60008", "用户" + mobileNo + "不存在");
		if (to == user) throw new Refusal("60009", "不能赠送给自己");
		BigDecimal coins = amount(c.param("balance"), "拉拉币数量");
		BigDecimal has = ShopServer.num(user.opt("lalabalance"));
		if (coins.compareTo(has) > 0) throw new Refusal("60010", "拉拉币不足，当前剩余" + has.toPlainString());
		user.put("lalabalance", has.subtract(coins).stripTrailingZeros().toPlainString());
		to.put("lalabalance", ShopServer.num(to.opt("lalabalance")).add(coins).stripTrailingZeros().toPlainString());
		String n = coins.stripTrailingZeros().toPlainString();
		list(user, "lalaRecords").put(record("1", n, null).put("userId", to.optString("mobileNo")));
		list(to, "lalaRecords").put(record("0", n, null).put("userId", user.optString("mobileNo")));
		return null;
	}

	// ---- helpers ----

	/** A page of an account list, newest first, with only the keys the screen reads. */
	static Object records(Call c, String list, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : newest(list(c.user(), list))) {
			JSONObject v = new JSONObject();
			for (String k : keys) v.put(k, "createTime".equals(k) ? OrderApi.time(r.opt(k)) : r.optString(k, "deductRate".equals(k) ? "0" : ""));
			// a coin record with a type shows spending with a minus sign, as the balance records do
			if (v.has("type") && v.has("amount"))
				v.put("amount", ("0".equals(v.optString("type")) ? "" : "-") + ShopServer.num(r.opt("amount")).abs().toPlainString());
			out.put(v);
		}
		return ShopServer.page(out, ShopServer.integer(c.param("pageNum"), 0), PAGE);
	}

	static List<JSONObject> newest(JSONArray a) {
		// the later added first among records of the same time
		List<JSONObject> out = new ArrayList<>(OrderApi.objects(a));
		java.util.Collections.reverse(out);
		out.sort((x, y) -> Long.compare(OrderApi.millis(y.opt("createTime")), OrderApi.millis(x.opt("createTime"))));
		return out;
	}

	static JSONObject record(String type, String amount, String remark) throws Exception {
		JSONObject r = new JSONObject();
		r.put("type", type);
		r.put("amount", amount);
		r.put("createTime", String.valueOf(System.currentTimeMillis()));
		if (remark != null) r.put("remark", remark);
		return r;
	}

	static BigDecimal amount(String v, String what) throws Refusal {
		BigDecimal a;
		try {
			a = ShopServer.num(v);
		} catch (NumberFormatException e) {
			throw new Refusal("60011", what + "不正确");
		}
		if (a.signum() <= 0) throw new Refusal("60011", "请填写" + what);
		if (a.scale() > 2 && a.stripTrailingZeros().scale() > 2) throw new Refusal("60011", what + "最多两位小数");
		return a;
	}

	static String tail(String account) {
		return account.length() <= 4 ? account : account.substring(account.length() - 4);
	}
}
