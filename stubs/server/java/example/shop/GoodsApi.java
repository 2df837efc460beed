// Stand-in for the shop's API server (the real one is not to be had): the catalogue calls, that is
// recommended goods, search and category lists, categories, the home theme grid and banners, banner
// promotions, goods detail and description page, favourites and comments.
package example.shop;

import static example.shop.AccountApi.list;
import static example.shop.ShopServer.find;
import static example.shop.ShopServer.integer;
import static example.shop.ShopServer.num;
import static example.shop.ShopServer.put;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {
	static final int PAGE = 10;

	static void register(ShopServer s) {
		s.on("goods/recommend.htm", GoodsApi::recommend);
		s.on("goods/list.htm", GoodsApi::search);
		s.on("category/list.htm", c -> c.server().data.optJSONArray("categories"));
		s.on("categoryConfig/selectCategoryConList.htm", c -> c.server().data.optJSONArray("categoryConfig"));
		s.on("banner/banner_config.htm", c -> banner(c.server().data.optJSONObject("areaBanner")));
		s.on("banner/banner_head.htm", GoodsApi::bannerHead);
		s.on("banner/category_goods.htm", GoodsApi::categoryGoods);
		s.on("goods/detail.htm", GoodsApi::detail);
		s.on("goods/description.htm", GoodsApi::description);
		s.on("goods/is_favorite.htm", c -> put(new JSONObject(), "isFavorite",
				favorites(c.user()).contains(known(c, c.param("goodsId")).optString("id")) ? "1" : "0"));
		s.on("favorite/add.htm", GoodsApi::addFavorite);
		s.on("favorite/delete.htm", GoodsApi::deleteFavorite);
		s.on("favorite/list.htm", GoodsApi::favoriteList);
		s.on("comment/list.htm", GoodsApi::comments);
	}

	static List<JSONObject> goods(ShopServer s) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = s.data.optJSONArray("goods");
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
		return l;
	}

	/** A good as the lists show it. */
	static JSONObject item(JSONObject g) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "title", "marketPrice", "price", "deliveryPlace", "salesVolume", "discount", "picture" })
			put(o, k, g.opt(k));
		return o;
	}

	static JSONArray items(List<JSONObject> goods) {
		JSONArray a = new JSONArray();
		for (JSONObject g : goods) a.put(item(g));
		return a;
	}

	private static Comparator<JSONObject> by(String key) {
		return Comparator.comparing(g -> num(g.opt(key)));
	}

	private static Object recommend(Call c) throws Refusal {
		List<JSONObject> l = goods(c.server());
		l.sort(by("salesVolume").reversed());
		return ShopServer.page(items(l), integer(c.param("pageNum"), 0), PAGE);
	}

	private static Object search(Call c) throws Refusal {
		String title = c.param("title") == null ? "" : c.param("title").trim().toLowerCase();
		String category = c.param("category") == null ? "" : c.param("category").trim();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : goods(c.server())) {
			if (!title.isEmpty() && !g.optString("title").toLowerCase().contains(title)) continue;
			if (!category.isEmpty() && !category.equals(g.optString("category"))) continue;
			l.add(g);
		}
		switch (integer(c.param("type"), 0)) {
		case 1:
			l.sort(by("salesVolume").reversed());
			break;
		case 2:
			l.sort(by("price").reversed());
			break;
		case 3:
			l.sort(by("price"));
			break;
		default:
			l.sort(by("createTime").reversed());
		}
		return ShopServer.page(items(l), integer(c.param("pageNum"), 0), PAGE);
	}

	/** A banner without its promotions. */
	private static JSONObject banner(JSONObject b) {
		JSONObject o = ShopServer.copy(b == null ? new JSONObject() : b);
		o.remove("promotions");
		return o;
	}

	private static Object bannerHead(Call c) {
		JSONArray all = c.server().data.optJSONArray("banners");
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) out.put(banner(all.optJSONObject(i)));
		return out;
	}

	private static Object categoryGoods(Call c) throws Refusal {
		String id = c.param("bannerId");
		JSONObject b = find(c.server().data.optJSONArray("banners"), "id", id);
		JSONObject area = c.server().data.optJSONObject("areaBanner");
		if (b == null && area != null && area.optString("id").equals(id)) b = area;
		if (b == null) throw new Refusal("32020", "活动不存在");
		JSONArray forms = new JSONArray();
		JSONArray promos = b.optJSONArray("promotions");
		for (int i = 0; promos != null && i < promos.length(); i++) {
			JSONObject p = promos.optJSONObject(i);
			JSONArray ids = p.optJSONArray("goods");
			List<JSONObject> l = new ArrayList<>();
			for (int j = 0; ids != null && j < ids.length(); j++) {
				JSONObject g = c.server().goods(ids.optString(j));
				if (g != null) l.add(g);
			}
			JSONObject f = put(new JSONObject(), "name", p.optString("name"));
			forms.put(put(f, "goods", items(l)));
		}
		JSONObject o = put(new JSONObject(), "id", b.optString("id"));
		put(o, "title", b.optString("title"));
		put(o, "imgurl", b.optString("imgurl"));
		return put(o, "apiPromotionCategoryConfigFroms", forms);
	}

	private static Object detail(Call c) throws Refusal {
		JSONObject g = known(c, c.param("id"));
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "title", "category", "deliveryPlace", "marketPrice", "price", "discount", "salesVolume",
				"productPlace", "barCode", "brand", "tradeType", "taxRate", "pickup", "transportPay", "picture", "picture1",
				"picture2", "picture3", "picture4", "picture5", "goodsSkuList" })
			if (g.has(k)) put(o, k, g.opt(k));
		JSONArray comments = g.optJSONArray("comments");
		put(o, "commentCount", String.valueOf(comments == null ? 0 : comments.length()));
		return o;
	}

	private static Object description(Call c) {
		JSONObject g = c.server().goods(c.param("id"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>商品详情</title></head><body>");
		if (g == null) return h.append("<p>商品不存在或已下架</p></body></html>").toString();
		h.append("<h3>").append(OrderApi.html(g.optString("title"))).append("</h3><p>")
				.append(OrderApi.html(g.optString("description"))).append("</p><table>");
		String[][] rows = { { "品牌", "brand" }, { "产地", "productPlace" }, { "发货地", "deliveryPlace" }, { "条形码", "barCode" } };
		for (String[] r : rows)
			h.append("<tr><td>").append(r[0]).append("</td><td>").append(OrderApi.html(g.optString(r[1]))).append("</td></tr>");
		h.append("</table>");
		for (String k : new String[] { "picture", "picture1", "picture2", "picture3", "picture4", "picture5" })
			if (g.optString(k).endsWith(".png")) h.append("<img width=\"100%\" src=\"").append(g.optString(k)).append("\"/>");
		return h.append("</body></html>").toString();
	}

	/** The account's favourite goods ids, newest first. */
	static List<String> favorites(JSONObject user) {
		List<String> l = new ArrayList<>();
		JSONArray a = list(user, "favorites");
		for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	private static Object addFavorite(Call c) throws Refusal {
		JSONObject u = c.user();
		String id = known(c, c.param("goodsId")).optString("id");
		List<String> l = favorites(u);
		if (l.contains(id)) throw new Refusal("32021", "该商品已收藏");
		l.add(0, id);
		put(u, "favorites", new JSONArray(l));
		return null;
	}

	private static Object deleteFavorite(Call c) throws Refusal {
		JSONObject u = c.user();
		List<String> l = favorites(u);
		if (!l.remove(c.param("goodsId"))) throw new Refusal("32022", "该商品未收藏");
		put(u, "favorites", new JSONArray(l));
		return null;
	}

	private static Object favoriteList(Call c) throws Refusal {
		JSONArray out = new JSONArray();
		for (String id : favorites(c.user())) {
			JSONObject g = c.server().goods(id);
			if (g == null) continue;
			JSONObject form = item(g);
			form.remove("salesVolume");
			JSONObject f = put(new JSONObject(), "goodsId", id);
			out.put(put(f, "goodsForm", form));
		}
		return ShopServer.page(out, integer(c.param("pageNum"), 0), PAGE);
	}

	private static Object comments(Call c) throws Refusal {
		JSONArray all = known(c, c.param("goodsId")).optJSONArray("comments");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; all != null && i < all.length(); i++) if (all.optJSONObject(i) != null) l.add(all.optJSONObject(i));
		l.sort(Comparator.comparing((JSONObject o) -> num(o.opt("createTime"))).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject o : l) {
			JSONObject v = new JSONObject();
			put(v, "mobileNo", o.optString("mobileNo"));
			put(v, "content", o.optString("content"));
			put(v, "createTime", o.optString("createTime"));
			put(v, "reply", o.isNull("reply") ? "" : o.optString("reply"));
			put(v, "score", num(o.opt("score")).intValue());
			out.put(v);
		}
		return ShopServer.page(out, integer(c.param("pageNum"), 0), PAGE);
	}

	static JSONObject known(Call c, String id) throws Refusal {
		JSONObject g = c.server().goods(id);
		if (g == null) throw new Refusal("32023", "商品不存在或已下架");
		return g;
	}
}
