// Stand-in for the shop's API server (the real one is not to be had): one request as an Api sees it,
// its parameters (query string and form or multipart body), its file parts and the caller's account.
package example.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Call {
	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	private final ShopServer server;

	Call(ShopServer server) {
		this.server = server;
	}

	void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	public String param(String name) {
		List<String> l = params.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	public List<String> params(String name) {
		List<String> l = params.get(name);
		return l == null ? Collections.emptyList() : l;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	public JSONObject user() throws Refusal {
		return server.user(param("accessToken"));
	}

	public ShopServer server() {
		return server;
	}
}
