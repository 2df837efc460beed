// Stand-in for the shop's API server (the real one is not to be had): the delivery addresses of each
// account (its "deliveries" array, in the order they were added), their default flag ("0" = the
// default, "1" = not) and the region names filled in from the data file's region list.
package example.shop;

import org.json.JSONArray;
import org.json.JSONObject;

class AddressApi {
	static void register(ShopServer s) {
		s.on("delivery/list.htm", AddressApi::list);
		s.on("delivery/save.htm", AddressApi::save);
		s.on("delivery/update_state.htm", AddressApi::updateState);
		s.on("delivery/delete.htm", AddressApi::delete);
	}

	/** The whole list at once, whatever pageNum says: the screen replaces its list with it. */
	static Object list(Call c) throws Exception {
		JSONArray all = AccountApi.list(c.user(), "deliveries");
		if (all.length() == 0) throw new Refusal("20003", "还没有收货地址");
		return all;
	}

	static Object save(Call c) throws Exception {
		JSONObject user = c.user();
		JSONArray all = AccountApi.list(user, "deliveries");
		String id = c.param("id");
		JSONObject d = null;
		if (!OrderApi.blank(id)) {
			d = ShopServer.find(all, "id", id);
			if (d == null) throw new Refusal("50001", "收货地址不存在");
		}
		String name = text(c, "name"), telNo = text(c, "telNo"), address = text(c, "address");
		if (name.isEmpty()) throw new Refusal("50002", "请填写收货人姓名");
		if (!telNo.matches("1\\d{10}")) throw new Refusal("50003", "请填写正确的手机号码");
		if (address.isEmpty()) throw new Refusal("50004", "请填写详细地址");
		JSONArray regions = c.server().data.optJSONArray("regions");
		JSONObject province = region(regions, c.param("province"), "1");
		JSONObject city = province == null ? null : region(regions, c.param("city"), province.optString("areaId"));
		JSONObject district = city == null ? null : region(regions, c.param("district"), city.optString("areaId"));
		if (district == null) throw new Refusal("50005", "请选择所在地区");

		if (d == null) {
			d = new JSONObject();
			d.put("id", c.server().nextId());
			d.put("defaultFlag", all.length() == 0 ? "0" : "1");
			all.put(d);
		}
		d.put("name", name);
		d.put("telNo", telNo);
		d.put("province", province.optString("areaId"));
		d.put("city", city.optString("areaId"));
		d.put("district", district.optString("areaId"));
		d.put("provinceName", province.optString("areaName"));
		d.put("cityName", city.optString("areaName"));
		d.put("districtName", district.optString("areaName"));
		d.put("address", address);
		if ("0".equals(c.param("defaultAdd"))) makeDefault(all, d);
		return null;
	}

	static Object updateState(Call c) throws Exception {
		JSONArray all = AccountApi.list(c.user(), "deliveries");
		JSONObject d = ShopServer.find(all, "id", c.param("id"));
		if (d == null) throw new Refusal("50001", "收货地址不存在");
		String flag = c.param("defaultFlag");
		if ("0".equals(flag)) makeDefault(all, d);
		else if ("1".equals(flag)) d.put("defaultFlag", "1");
		else throw new Refusal("50006", "defaultFlag只能是0或1");
		return null;
	}

	static Object delete(Call c) throws Exception {
		JSONArray all = AccountApi.list(c.user(), "deliveries");
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			if (d.optString("id").equals(c.param("id"))) {
				all.remove(i);
				// the default went with it: the oldest one left takes its place
				if ("0".equals(d.optString("defaultFlag")) && all.length() > 0) makeDefault(all, all.getJSONObject(0));
				return null;
			}
		}
		throw new Refusal("50001", "收货地址不存在");
	}

	static void makeDefault(JSONArray all, JSONObject d) throws Exception {
		for (JSONObject x : OrderApi.objects(all)) x.put("defaultFlag", x == d ? "0" : "1");
	}

	/** The region with that id directly under parentId, or null. */
	static JSONObject region(JSONArray regions, String id, String parentId) {
		JSONObject r = ShopServer.find(regions, "areaId", id == null ? null : id.trim());
		return r != null && parentId.equals(r.optString("parentId")) ? r : null;
	}

	static String text(Call c, String name) {
		return c.param(name) == null ? "" : c.param(name).trim();
	}
}
