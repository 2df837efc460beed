// Stand-in for the shop's API server (the real one is not to be had): the account calls, that is
// device upload, the region list, check codes, signup, login (mobile, QQ, WeChat, binding), password reset, the user's
// summary, identity verification, notices and feedback.
package example.shop;

import static example.shop.ShopServer.find;
import static example.shop.ShopServer.money;
import static example.shop.ShopServer.num;
import static example.shop.ShopServer.put;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {
	static void register(ShopServer s) {
		s.on("device/upload.htm", AccountApi::device);
		s.on("checkcode/checkcode.htm", AccountApi::checkCode);
		s.on("user/signup.htm", AccountApi::signup);
		s.on("user/login.htm", AccountApi::login);
		s.on("user/reset_password.htm", AccountApi::resetPassword);
		s.on("qq/login.htm", c -> openidLogin(c, "qqOpenid", "40016"));
		s.on("wechat/login.htm", c -> openidLogin(c, "wechatOpenid", "40015"));
		s.on("user/bind_mobile.htm", AccountApi::bindMobile);
		s.on("user/query.htm", AccountApi::query);
		s.on("user/identity.htm", AccountApi::identity);
		s.on("user/select_identity.htm", AccountApi::selectIdentity);
		s.on("notice/notices.htm", AccountApi::notices);
		s.on("notice/new_notice.htm", AccountApi::newNotice);
		s.on("feedback/save_feedback.htm", AccountApi::feedback);
		// the region list, in the envelope: WelcomeActivity keeps result.getData() as AREA_LIST
		s.on("conf/init.json", c -> c.server().data.optJSONArray("regions"));
	}

	/** The caller's account, or null when not logged in. */
	static JSONObject optUser(Call c) {
		try {
			return c.user();
		} catch (Refusal r) {
			return null;
		}
	}

	static String need(Call c, String name, String message) throws Refusal {
		String v = c.param(name);
		if (v == null || v.trim().isEmpty()) throw new Refusal("31000", message);
		return v.trim();
	}

	static JSONArray list(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			put(o, key, a);
		}
		return a;
	}

	private static String mobile(Call c) throws Refusal {
		String m = need(c, "mobileNo", "请输入手机号码");
		if (!m.matches("^1[0-9]{10}$")) throw new Refusal("31001", "手机号码格式不正确");
		return m;
	}

	private static void checkPassword(String p) throws Refusal {
		if (p.length() < 6 || p.length() > 20) throw new Refusal("31006", "密码长度应为6-20位");
	}

	private static void useCode(Call c, String mobileNo, String type) throws Refusal {
		String code = need(c, "checkCode", "请输入验证码");
		if (!code.equals(c.server().checkCode(mobileNo, type))) throw new Refusal("31007", "验证码错误");
		c.server().forgetCheckCode(mobileNo, type);
	}

	private static Object device(Call c) throws Refusal {
		String id = need(c, "clientId", "clientId不能为空");
		JSONArray devices = list(c.server().data, "devices");
		JSONObject d = find(devices, "clientId", id);
		if (d == null) devices.put(d = put(new JSONObject(), "clientId", id));
		JSONObject u = optUser(c);
		put(d, "mobileNo", u == null ? d.opt("mobileNo") : u.optString("mobileNo"));
		put(d, "updateTime", ShopServer.now());
		return null;
	}

	private static Object checkCode(Call c) throws Refusal {
		String m = mobile(c);
		String type = need(c, "type", "验证码类型不能为空");
		JSONObject acc = c.server().account(m);
		if ("signup".equals(type)) {
			if (acc != null) throw new Refusal("31002", "该手机号已注册");
		} else if ("fetchPwd".equals(type)) {
			if (acc == null) throw new Refusal("31003", "该手机号未注册");
		} else if (!"bind".equals(type)) {
			throw new Refusal("31000", "验证码类型不正确");
		}
		c.server().makeCheckCode(m, type);
		return null;
	}

	/** The inviter for a non-blank invite code; refuses an unknown one. */
	private static JSONObject inviter(Call c) throws Refusal {
		String code = c.param("inviteCode");
		if (code == null || code.trim().isEmpty()) return null;
		JSONObject by = find(c.server().data.optJSONArray("accounts"), "inviteCode", code.trim());
		if (by == null) throw new Refusal("31008", "邀请码不存在");
		return by;
	}

	private static JSONObject newAccount(ShopServer s, String mobileNo, String password, JSONObject inviter) {
		JSONObject a = new JSONObject();
		put(a, "id", s.nextId());
		put(a, "mobileNo", mobileNo);
		put(a, "password", password);
		put(a, "level", "0");
		String code;
		do {
			code = Long.toString((long) (Math.random() * 2176782336L), 36).toUpperCase();
		} while (find(s.data.optJSONArray("accounts"), "inviteCode", code) != null);
		put(a, "inviteCode", code);
		put(a, "invitedBy", inviter == null ? null : inviter.optString("id"));
		put(a, "balance", "0.00");
		put(a, "freezed", "0.00");
		put(a, "lalabalance", "0");
		put(a, "qqOpenid", null);
		put(a, "wechatOpenid", null);
		put(a, "identity", null);
		for (String k : new String[] { "cart", "favorites", "deliveries", "banks", "orders", "financial", "lalaRecords",
				"dividends", "deducts" })
			put(a, k, new JSONArray());
		put(a, "createTime", ShopServer.now());
		list(s.data, "accounts").put(a);
		return a;
	}

	private static Object signup(Call c) throws Refusal {
		String m = mobile(c);
		String password = need(c, "password", "请输入密码");
		checkPassword(password);
		if (c.server().account(m) != null) throw new Refusal("31002", "该手机号已注册");
		JSONObject by = inviter(c);
		useCode(c, m, "signup");
		return c.server().login(newAccount(c.server(), m, password, by));
	}

	private static Object login(Call c) throws Refusal {
		String m = need(c, "mobileNo", "请输入手机号码");
		String password = need(c, "password", "请输入密码");
		JSONObject acc = c.server().account(m);
		if (acc == null || !password.equals(acc.optString("password"))) throw new Refusal("31004", "手机号或密码错误");
		return c.server().login(acc);
	}

	private static Object resetPassword(Call c) throws Refusal {
		String m = mobile(c);
		String password = need(c, "password", "请输入新密码");
		checkPassword(password);
		JSONObject acc = c.server().account(m);
		if (acc == null) throw new Refusal("31003", "该手机号未注册");
		useCode(c, m, "fetchPwd");
		put(acc, "password", password);
		return null;
	}

	private static Object openidLogin(Call c, String key, String unbound) throws Refusal {
		String openid = need(c, "openid", "授权失败，请重试");
		JSONObject acc = find(c.server().data.optJSONArray("accounts"), key, openid);
		if (acc == null) throw new Refusal(unbound, "请绑定手机号");
		return c.server().login(acc);
	}

	private static Object bindMobile(Call c) throws Refusal {
		String m = mobile(c);
		String openid = need(c, "openid", "授权失败，请重试");
		String type = need(c, "loginType", "登录方式不能为空");
		String key = "qq".equalsIgnoreCase(type) ? "qqOpenid" : "wechat".equalsIgnoreCase(type) ? "wechatOpenid" : null;
		if (key == null) throw new Refusal("31000", "登录方式不正确");
		JSONObject acc = c.server().account(m);
		JSONObject by = acc == null ? inviter(c) : null;
		useCode(c, m, "bind");
		if (acc == null) acc = newAccount(c.server(), m, "", by);
		JSONArray all = c.server().data.optJSONArray("accounts");
		for (JSONObject other; (other = find(all, key, openid)) != null;) put(other, key, null);
		put(acc, key, openid);
		return c.server().login(acc);
	}

	/** Counts of the account's orders: unpaid, to ship, to receive, to comment. */
	static int[] orderCounts(JSONObject acc) {
		int[] n = new int[4];
		JSONArray orders = acc.optJSONArray("orders");
		for (int i = 0; orders != null && i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			if (o == null) continue;
			if ("1".equals(o.optString("state"))) {
				n[0]++;
				continue;
			}
			boolean[] has = new boolean[3];
			JSONArray lines = o.optJSONArray("orderGoodsFormList");
			for (int j = 0; lines != null && j < lines.length(); j++) {
				JSONObject g = lines.optJSONObject(j);
				String st = g == null ? "" : g.optString("orderGoodsState");
				if ("1".equals(st)) has[0] = true;
				if ("2".equals(st)) has[1] = true;
				if ("3".equals(st) && !"1".equals(g.optString("isComment"))) has[2] = true;
			}
			for (int k = 0; k < 3; k++) if (has[k]) n[k + 1]++;
		}
		return n;
	}

	private static Object query(Call c) throws Refusal {
		JSONObject acc = c.user();
		JSONObject q = new JSONObject();
		String level = acc.optString("level", "0");
		put(q, "mobileNo", acc.optString("mobileNo"));
		put(q, "level", level);
		if ("1".equals(level)) put(q, "inviteCode", acc.optString("inviteCode"));
		put(q, "balance", money(num(acc.opt("balance"))));
		put(q, "freezed", money(num(acc.opt("freezed"))));
		put(q, "lalabalance", num(acc.opt("lalabalance")).stripTrailingZeros().toPlainString());
		int[] n = orderCounts(acc);
		for (int i = 0; i < 4; i++) put(q, "state" + (i + 1), String.valueOf(n[i]));
		return q;
	}

	private static Object identity(Call c) throws Refusal {
		JSONObject acc = c.user();
		String name = need(c, "name", "请输入真实姓名");
		String card = need(c, "identityCard", "请输入身份证号码");
		if (!card.matches("^([0-9]{15}|[0-9]{17}[0-9Xx])$")) throw new Refusal("31009", "身份证号码格式不正确");
		byte[] front = c.file("accountFrontpic");
		byte[] back = c.file("accountResrpic");
		if (front == null || back == null || front.length == 0 || back.length == 0)
			throw new Refusal("31009", "请上传身份证正反面照片");
		JSONObject id = new JSONObject();
		put(id, "nickName", name);
		put(id, "identityCard", card.toUpperCase());
		put(id, "accountFrontpic", c.server().savePicture(front));
		put(id, "accountResrpic", c.server().savePicture(back));
		put(acc, "identity", id);
		return null;
	}

	private static Object selectIdentity(Call c) throws Refusal {
		JSONObject id = c.user().optJSONObject("identity");
		if (id == null) throw new Refusal("31010", "您还没有实名认证");
		return id;
	}

	/** The notices, newest first. */
	private static JSONArray sortedNotices(ShopServer s) {
		JSONArray a = s.data.optJSONArray("notices");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		l.sort((x, y) -> num(y.opt("createTime")).compareTo(num(x.opt("createTime"))));
		JSONArray out = new JSONArray();
		for (JSONObject n : l) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "title", "createTime", "url" }) put(o, k, n.opt(k));
			out.put(o);
		}
		return out;
	}

	private static Object notices(Call c) throws Refusal {
		return ShopServer.page(sortedNotices(c.server()), ShopServer.integer(c.param("pageNum"), 0), 10);
	}

	/** The newest notice still marked new ("isNew": "1"); 40011 when there is none. */
	private static Object newNotice(Call c) throws Refusal {
		JSONArray all = sortedNotices(c.server());
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.optJSONObject(i);
			JSONObject stored = find(c.server().data.optJSONArray("notices"), "id", n.optString("id"));
			if (stored != null && "1".equals(stored.optString("isNew"))) return n;
		}
		throw new Refusal("40011", "没有新公告");
	}

	private static Object feedback(Call c) throws Refusal {
		String content = need(c, "content", "反馈内容不能为空");
		JSONObject u = optUser(c);
		JSONObject f = new JSONObject();
		put(f, "id", c.server().nextId());
		put(f, "content", content);
		put(f, "mobileNo", u == null ? null : u.optString("mobileNo"));
		put(f, "createTime", ShopServer.now());
		list(c.server().data, "feedbacks").put(f);
		return null;
	}
}
