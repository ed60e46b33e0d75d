// Stand-in for the app's backend (the qianxun server, not part of this source): a local HTTP server on
// 127.0.0.1 that keeps its data in memory, seeded from /backend/seed.json. Routing, body parsing, data helpers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubBackend {

	/** Error statuses: 1 token not valid, 2 wrong user name or password, 3 field missing or invalid, 4 not found,
	 *  5 not allowed in the current state, 6 verify code wrong, 11 phone already used, 12 the two passwords differ. */
	static final int TOKEN = 1, LOGIN = 2, FIELD = 3, NOT_FOUND = 4, NOT_ALLOWED = 5, CODE = 6, NAME_USED = 11, PASSWORD2 = 12;

	interface Api {
		JsonObject call(Req r) throws Fail;
	}

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status) {
			super("status " + status, null, false, false);
			this.status = status;
		}
	}

	static class Upload {
		String fileName;
		byte[] bytes;
	}

	/** One request: its form fields and file parts. */
	static class Req {
		final StubBackend b;
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, Upload> files = new HashMap<String, Upload>();

		Req(StubBackend b) {
			this.b = b;
		}

		String str(String name) throws Fail {
			String v = fields.get(name);
			if (v == null) throw new Fail(FIELD);
			return v;
		}

		String text(String name) throws Fail {
			String v = str(name).trim();
			if (v.isEmpty()) throw new Fail(FIELD);
			return v;
		}

		int num(String name) throws Fail {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail(FIELD);
			}
		}

		Upload file(String name) throws Fail {
			Upload u = files.get(name);
			if (u == null || u.bytes.length == 0) throw new Fail(FIELD);
			return u;
		}

		/** The window account the token belongs to. */
		JsonObject window() throws Fail {
			Integer id = b.tokens.get(fields.get("token"));
			if (id == null) throw new Fail(TOKEN);
			return b.find("windows", "id", id);
		}
	}

	final JsonObject db;
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<String, Api> routes = new HashMap<String, Api>();
	final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private int uploads;

	private StubBackend() throws IOException {
		InputStream in = StubBackend.class.getResourceAsStream("/backend/seed.json");
		try {
			db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		for (String list : new String[] { "windows", "dishes", "canteens" })
			for (JsonElement e : list(list)) {
				String img = s(e.getAsJsonObject(), "imgAddr");
				if (img != null && !img.isEmpty()) images.put(img, png(img));
			}
		new AccountApi(this).routes(routes);
		new OrderApi(this).routes(routes);
		new ManageApi(this).routes(routes);
	}

	public static StubBackend start(int port) throws IOException {
		final StubBackend b = new StubBackend();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", ex -> {
			try {
				b.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every row of a seeded list (e.g. "notices"), as a backend that holds none. */
	public synchronized void clear(String list) {
		db.add(list, new JsonArray());
	}

	/** The code last texted to this phone by the SMS path, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A copy of the rows stored under that name (e.g. feedbacks), for tests to read. */
	public synchronized JsonArray rows(String name) {
		return list(name).deepCopy();
	}

	public static void main(String[] a) throws IOException {
		StubBackend b = start(Integer.parseInt(System.getProperty("backend.port", "8080")));
		System.out.println("http://127.0.0.1:" + b.port() + "/qianxun/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		for (String prefix : new String[] { "/qianxun/img/", "/app/img/" })
			if (path.startsWith(prefix) && "GET".equals(ex.getRequestMethod())) {
				String name = URLDecoder.decode(path.substring(prefix.length()), "UTF-8");
				byte[] img = images.get(name);
				if (img == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
				send(ex, img);
				return;
			}
		Api api = path.startsWith("/qianxun/") ? routes.get(path.substring("/qianxun/".length())) : null;
		if (api == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(405, -1);
			return;
		}
		Req r = new Req(this);
		parseBody(ex, r);
		JsonObject out = new JsonObject();
		try {
			JsonObject data = api.call(r);
			out.addProperty("status", 0);
			if (data != null) out.add("data", data);
		} catch (Fail f) {
			out.addProperty("status", f.status);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseBody(HttpExchange ex, Req r) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
			buf.write(chunk, 0, n);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = param(type, "boundary");
			if (boundary != null) parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
			return;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			r.fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A header parameter such as boundary=... or name="...", or null. */
	private static String param(String header, String name) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith(name + "=")) {
				String v = p.substring(name.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static void parseMultipart(byte[] body, byte[] delim, Req r) {
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String name = null, fileName = null;
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n"))
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = param(line, "name");
					fileName = param(line, "filename");
				}
			int end = next - 2; // CRLF before the next delimiter
			if (name != null && end >= headEnd + 4) {
				byte[] content = new byte[end - headEnd - 4];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				if (fileName != null) {
					Upload u = new Upload();
					u.fileName = fileName;
					u.bytes = content;
					r.files.put(name, u);
				} else {
					r.fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A plain one-colour PNG, its colour taken from the name. */
	static byte[] png(String name) {
		BufferedImage img = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 90; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Keeps an uploaded image and answers its new file name. */
	String saveImage(Upload u) {
		String ext = u.fileName.lastIndexOf('.') > 0 ? u.fileName.substring(u.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "upload" + (++uploads) + "_" + System.currentTimeMillis() + ext;
		images.put(name, u.bytes);
		return name;
	}

	// ---- data helpers ----

	JsonArray list(String name) {
		if (!db.has(name)) db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	JsonObject find(String list, String key, int id) {
		for (JsonElement e : list(list))
			if (i(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
		return null;
	}

	/** The row with that id belonging to the window, or status 4. */
	JsonObject own(String list, String key, int id, JsonObject window) throws Fail {
		JsonObject o = find(list, key, id);
		if (o == null || i(o, "windowId") != i(window, "id")) throw new Fail(NOT_FOUND);
		return o;
	}

	List<JsonObject> owned(String list, JsonObject window) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list(list))
			if (i(e.getAsJsonObject(), "windowId") == i(window, "id")) out.add(e.getAsJsonObject());
		return out;
	}

	int nextId(String list, String key) {
		int max = 0;
		for (JsonElement e : list(list))
			max = Math.max(max, i(e.getAsJsonObject(), key));
		return max + 1;
	}

	/** data = {key: the page'th slice of rows}, page from 1, count rows each. */
	JsonObject page(Req r, List<JsonObject> rows, String key) throws Fail {
		int page = r.num("page"), count = r.num("count");
		if (page < 1 || count < 1) throw new Fail(FIELD);
		JsonArray arr = new JsonArray();
		for (int k = (page - 1) * count; k < rows.size() && k < page * count; k++)
			arr.add(rows.get(k));
		JsonObject data = new JsonObject();
		data.add(key, arr);
		return data;
	}

	/** The ids in the form field data, JSON text [{"id":n},...]. */
	List<Integer> ids(Req r) throws Fail {
		List<Integer> out = new ArrayList<Integer>();
		try {
			for (JsonElement e : JsonParser.parseString(r.str("data")).getAsJsonArray())
				out.add(e.getAsJsonObject().get("id").getAsInt());
		} catch (RuntimeException e) {
			throw new Fail(FIELD);
		}
		if (out.isEmpty()) throw new Fail(FIELD);
		return out;
	}

	String newCode() {
		return String.format("%04d", random.nextInt(10000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int i(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---- figures computed from the orders ----

	static boolean sold(JsonObject order) {
		int st = i(order, "orderStatus");
		return st == 41 || st == 50 || st == 60;
	}

	static boolean commented(JsonObject line) {
		return s(line, "commentTime") != null;
	}

	/** A dish as the app's Dish bean reads it, with sales, grade and commentNumber from the orders. */
	JsonObject dishView(JsonObject dish) {
		int sales = 0, comments = 0;
		double grades = 0;
		for (JsonElement e : list("orders")) {
			JsonObject o = e.getAsJsonObject();
			for (JsonElement l : o.getAsJsonArray("dishList")) {
				JsonObject line = l.getAsJsonObject();
				if (i(line, "dishId") != i(dish, "dishId")) continue;
				if (sold(o)) sales += i(line, "number");
				if (commented(line)) {
					comments++;
					grades += d(line, "grade");
				}
			}
		}
		JsonObject v = dish.deepCopy();
		JsonObject w = find("windows", "id", i(dish, "windowId"));
		v.addProperty("windowName", w == null ? null : s(w, "windowName"));
		v.addProperty("sales", sales);
		v.addProperty("commentNumber", comments);
		v.addProperty("grade", comments == 0 ? 0 : round2(grades / comments));
		return v;
	}
}
