// Stand-in for the shop's API server (the real one is not to be had): the in-process HTTP server that
// the app reaches through the proxy setting. It holds the whole state (loaded from shop-data.json and
// changed in place), answers every API path in the {retCode, errorMsg, data} envelope, serves
// placeholder pictures for any .png path and small HTML pages for the m. host.
package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
	public interface Api {
		Object answer(Call c) throws Exception;
	}

	public final JSONObject data;
	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();	// token -> account id
	private final Map<String, String> current = new HashMap<>();	// account id -> its newest token
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final AtomicLong ids = new AtomicLong(100000);
	private final Random random = new Random();

	private ShopServer(JSONObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	public static ShopServer start() {
		try (InputStream in = ShopServer.class.getResourceAsStream("/example/shop/shop-data.json")) {
			ShopServer s = new ShopServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			AccountApi.register(s);
			GoodsApi.register(s);
			CartApi.register(s);
			OrderApi.register(s);
			AddressApi.register(s);
			MoneyApi.register(s);
			s.http.start();
			System.out.println("[shop server] listening on 127.0.0.1:" + s.port());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("shop server could not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String path, Api api) {
		apis.put(path, api);
	}

	public synchronized String checkCode(String mobileNo, String type) {
		return codes.get(mobileNo + "|" + type);
	}

	/** Makes a new 6-digit check code for mobile+type; the SMS stand-in prints it. */
	public synchronized String makeCheckCode(String mobileNo, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobileNo + "|" + type, code);
		System.out.println("[sms] check code for " + mobileNo + " (" + type + "): " + code);
		return code;
	}

	/** Drops a check code once it has been used. */
	public synchronized void forgetCheckCode(String mobileNo, String type) {
		codes.remove(mobileNo + "|" + type);
	}

	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public JSONObject goods(String id) {
		return find(data.optJSONArray("goods"), "id", id);
	}

	/** The account with that mobile number, or null. */
	public JSONObject account(String mobileNo) {
		return find(data.optJSONArray("accounts"), "mobileNo", mobileNo);
	}

	/** Issues a new accessToken for the account (older ones then answer 10002); answers the User. */
	public synchronized JSONObject login(JSONObject account) {
		String id = account.optString("id");
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		tokens.put(token, id);
		current.put(id, token);
		JSONObject u = new JSONObject();
		put(u, "accessToken", token);
		put(u, "mobileNo", account.optString("mobileNo"));
		put(u, "level", account.optString("level", "0"));
		put(u, "inviteCode", account.optString("inviteCode"));
		return u;
	}

	synchronized JSONObject user(String token) throws Refusal {
		String id = token == null ? null : tokens.get(token);
		if (id == null) throw new Refusal("10001", "请先登录");
		if (!token.equals(current.get(id))) throw new Refusal("10002", "您的账号已在其他设备登录");
		JSONObject acc = find(data.optJSONArray("accounts"), "id", id);
		if (acc == null) throw new Refusal("10001", "请先登录");
		return acc;
	}

	/** Stores an uploaded picture; answers the URL it is served back at. */
	public synchronized String savePicture(byte[] bytes) {
		String url = "http://style.shop.example/upload/" + nextId() + ".png";
		pictures.put(URI.create(url).getPath(), bytes);
		return url;
	}

	public static JSONArray page(JSONArray all, int pageNum, int size) throws Refusal {
		JSONArray out = new JSONArray();
		int from = Math.max(pageNum, 0) * size;
		for (int i = from; all != null && i < all.length() && i < from + size; i++) out.put(all.opt(i));
		if (out.length() == 0) throw new Refusal("20003", "没有更多数据");
		return out;
	}

	// ---- small helpers shared by the Apis ----

	public static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; a != null && value != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null))) return o;
		}
		return null;
	}

	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value == null ? JSONObject.NULL : value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONArray put(JSONArray a, int index, Object value) {
		try {
			return a.put(index, value == null ? JSONObject.NULL : value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A deep copy of a JSON object. */
	public static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A number from a JSON value or parameter (string or number); 0 when absent or blank. */
	public static BigDecimal num(Object v) {
		if (v == null || v == JSONObject.NULL || v.toString().trim().isEmpty()) return BigDecimal.ZERO;
		return new BigDecimal(v.toString().trim());
	}

	/** Money as a string with two decimals. */
	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static int integer(String v, int dflt) {
		try {
			return v == null ? dflt : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The time now as the app reads times: milliseconds since 1970, as a string. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			System.out.println("[shop server] " + ex.getRequestMethod() + " " + uri);
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getRawPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
			Call c = new Call(this);
			query(c, uri.getRawQuery());
			body(c, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			Api api = apis.get(path);
			if (path.endsWith(".png")) {
				byte[] png;
				synchronized (this) {
					png = pictures.get("/" + path);
				}
				send(ex, 200, "image/png", png != null ? png : placeholder(path));
			} else if (api != null) {
				answer(ex, api, c);
			} else if (host != null && host.startsWith("m.")) {
				send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + path
						+ "</title></head><body><h1>" + path + "</h1><p>shop.example</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, Api api, Call c) throws IOException {
		JSONObject env = new JSONObject();
		try {
			Object d;
			synchronized (this) {
				d = api.answer(c);
			}
			if (d instanceof String && ((String) d).trim().startsWith("<")) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) d).getBytes(StandardCharsets.UTF_8));
				return;
			}
			put(env, "retCode", "10000");
			put(env, "errorMsg", "");
			if (d != null && d != JSONObject.NULL) put(env, "data", d);
		} catch (Refusal r) {
			put(env, "retCode", r.retCode);
			put(env, "errorMsg", r.getMessage() == null ? "" : r.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			put(env, "retCode", "99999");
			put(env, "errorMsg", String.valueOf(e.getMessage()));
		}
		String text = env.toString();
		System.out.println("[shop server]   -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
		send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void query(Call c, String raw) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			c.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void body(Call c, String type, byte[] body) {
		if (body.length == 0) return;
		String t = type == null ? "" : type.toLowerCase();
		if (t.startsWith("multipart/")) {
			int b = t.indexOf("boundary=");
			String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
			multipart(c, body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
		} else if (t.isEmpty() || t.startsWith("application/x-www-form-urlencoded")) {
			query(c, new String(body, StandardCharsets.UTF_8).trim());
		}
	}

	private static void multipart(Call c, byte[] body, byte[] delim) {
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2;	// the CRLF before the delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) c.files.put(name, content);
				else c.add(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A 16x16 PNG of one colour picked from the path. */
	static byte[] placeholder(String path) {
		int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		int w = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[4096];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
		out.writeBytes(t);
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
