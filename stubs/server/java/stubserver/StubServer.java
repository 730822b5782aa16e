/*
 * 公司服务器的替身（stand-in for the company's servers: SyncServices, PEC_Service, Ecrc_SyncService,
 * OnDemand/OnDemandEcrc, TradePay and the H5 web app）。一个程序，只监听 127.0.0.1。
 * 服务端表由 stubs/server/data.json 初始化，每个应答都由表和请求计算得出。
 * 启动：端口取参数或系统属性 stubserver.port（默认 18080），数据文件取系统属性 stubserver.data。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * An in-memory table store and a JDK HttpServer bound to the loopback address, sharing static
 * state guarded by the TABLES lock. start stops any running server, then reloads the data file
 * into TABLES, KEYS and SYNC, calls Soap.reset and sets seq back to zero. It replaces the
 * placeholder with the load day before parsing. Rows are string maps with upper-case column names;
 * upsert matches a row on the configured key columns, or on the incoming row's first column, and
 * stamps each write with a rising #SEQ. serve returns images held in Soap.files for two path
 * prefixes; it merges query and form parameters and routes by path to Soap, Ecrc or Web.
 */
public class StubServer {
	public static final int DEFAULT_PORT = 18080;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** 服务端表：表名（大写）→ 行（列名大写）。测试代码可直接读写（例如把支付单标为已付）。 */
	public static final Map<String, List<Map<String, String>>> TABLES = new TreeMap<String, List<Map<String, String>>>();
	/** 表的主键列（数据文件 keys），没有时取行的第一列 */
	static final Map<String, String[]> KEYS = new HashMap<String, String[]>();
	/** 同步给手机的表：列（null 为全部）与按用户筛选的列对照（byRole：某角色的对照） */
	static final Map<String, JsonObject> SYNC = new LinkedHashMap<String, JsonObject>();
	static JsonObject settings = new JsonObject();
	static long seq = 0;
	private static HttpServer server;
	public static int port = DEFAULT_PORT;

	public static void main(String[] args) throws Exception {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
		start(p);
		System.out.println("stub server on http://127.0.0.1:" + p + "/");
	}

	/** 在本 JVM 里启动（测试用），每次启动都重新载入数据文件 */
	public static synchronized void start(int p) throws Exception {
		stop();
		load(System.getProperty("stubserver.data", "stubs/server/data.json"));
		port = p;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		server.createContext("/", StubServer::serve);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void load(String file) throws Exception {
		JsonObject root;
		try (InputStream in = new FileInputStream(file)) {
			// 数据文件中的 {today} 为载入当天（yyyyMMdd），如当天的计划任务
			root = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{today}",
					new SimpleDateFormat("yyyyMMdd").format(new Date()))).getAsJsonObject();
		}
		synchronized (TABLES) {
			TABLES.clear();
			KEYS.clear();
			SYNC.clear();
			Soap.reset();
			seq = 0;
			settings = root.getAsJsonObject("settings");
			for (Map.Entry<String, JsonElement> k : root.getAsJsonObject("keys").entrySet()) {
				KEYS.put(k.getKey().toUpperCase(), k.getValue().getAsString().toUpperCase().split(","));
			}
			for (Map.Entry<String, JsonElement> s : root.getAsJsonObject("sync").entrySet()) {
				SYNC.put(s.getKey().toUpperCase(), s.getValue().getAsJsonObject());
			}
			for (Map.Entry<String, JsonElement> t : root.getAsJsonObject("tables").entrySet()) {
				for (JsonElement r : t.getValue().getAsJsonArray()) {
					upsert(t.getKey(), row(r.getAsJsonObject()));
				}
			}
		}
	}

	// ---------- 表 ----------

	static Map<String, String> row(JsonObject o) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			r.put(e.getKey().toUpperCase(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return r;
	}

	public static List<Map<String, String>> table(String name) {
		synchronized (TABLES) {
			List<Map<String, String>> t = TABLES.get(name.toUpperCase());
			if (t == null) {
				t = new ArrayList<Map<String, String>>();
				TABLES.put(name.toUpperCase(), t);
			}
			return t;
		}
	}

	static String v(Map<String, String> r, String col) {
		String s = r == null ? null : r.get(col.toUpperCase());
		return s == null ? "" : s;
	}

	/** 按“列, 值, 列, 值…”筛选（值相等） */
	static List<Map<String, String>> find(String table, String... cv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (TABLES) {
			for (Map<String, String> r : table(table)) {
				boolean ok = true;
				for (int i = 0; i < cv.length && ok; i += 2) {
					ok = v(r, cv[i]).equals(cv[i + 1] == null ? "" : cv[i + 1].trim());
				}
				if (ok) {
					out.add(r);
				}
			}
		}
		return out;
	}

	static Map<String, String> first(String table, String... cv) {
		List<Map<String, String>> l = find(table, cv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** 按主键插入或更新一行，并记下变更序号（增量下载用） */
	public static Map<String, String> upsert(String table, Map<String, String> values) {
		synchronized (TABLES) {
			String[] keys = KEYS.get(table.toUpperCase());
			if (keys == null && !values.isEmpty()) {
				keys = new String[] { values.keySet().iterator().next() };
			}
			Map<String, String> target = null;
			for (Map<String, String> r : table(table)) {
				boolean same = keys != null;
				for (int i = 0; keys != null && i < keys.length && same; i++) {
					same = v(r, keys[i]).equals(v(values, keys[i]));
				}
				if (same) {
					target = r;
					break;
				}
			}
			if (target == null) {
				target = new LinkedHashMap<String, String>();
				table(table).add(target);
			}
			for (Map.Entry<String, String> e : values.entrySet()) {
				target.put(e.getKey().toUpperCase(), e.getValue());
			}
			target.put("#SEQ", String.valueOf(++seq));
			return target;
		}
	}

	/** 更新一行的若干列（“列, 值…”） */
	static void set(String table, Map<String, String> r, String... cv) {
		Map<String, String> m = new LinkedHashMap<String, String>(r);
		for (int i = 0; i < cv.length; i += 2) {
			m.put(cv[i], cv[i + 1]);
		}
		upsert(table, m);
	}

	/** 一行转 JSON 对象：列名小写（Ecrc 接口）或原样（OnDemand 接口），去掉内部列 */
	static JsonObject json(Map<String, String> r, boolean lower, String... only) {
		JsonObject o = new JsonObject();
		Set<String> keep = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String s : only) {
			keep.add(s);
		}
		for (Map.Entry<String, String> e : r.entrySet()) {
			if (!e.getKey().startsWith("#") && (keep.isEmpty() || keep.contains(e.getKey()))) {
				o.addProperty(lower ? e.getKey().toLowerCase() : e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return o;
	}

	// ---------- HTTP ----------

	static void serve(HttpExchange ex) {
		String out;
		int code = 200;
		try {
			byte[] image = Soap.files.get(ex.getRequestURI().getPath());
			if (image != null && (ex.getRequestURI().getPath().startsWith("/OnDemand/images/")
					|| ex.getRequestURI().getPath().startsWith("/media/"))) {
				// 采集上传的照片、多媒体上传的照片
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
				ex.close();
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String text = new String(body, StandardCharsets.UTF_8);
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if (ctype.contains("x-www-form-urlencoded")) {
				parseForm(text, p);
			}
			if (path.contains("/services/") && "POST".equals(ex.getRequestMethod())) {
				out = Soap.handle(path, text);
			} else if (path.startsWith("/Ecrc_SyncService/")) {
				out = Ecrc.handle(path, p, text);
			} else {
				out = Web.handle(path, p, text);
			}
			if (out != null && out.contains("<soapenv:Fault>")) {
				code = 500;
			}
			if (out == null) {
				code = 404;
				out = "<html><body>404 " + path + "</body></html>";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = ex.getRequestURI().getPath().contains("/services/") ? Soap.fault(String.valueOf(e)) : "{\"status\":\"-1\",\"state\":\"-1\",\"msg\":\"服务器异常\"}";
		}
		try {
			String type = out.startsWith("<?xml") || out.startsWith("<soap") ? "text/xml" : out.startsWith("<") ? "text/html"
					: out.startsWith("{") || out.startsWith("[") ? "application/json" : "text/plain";
			byte[] b = out.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
			ex.sendResponseHeaders(code, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	static void parseForm(String s, Map<String, String> p) throws Exception {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.length() > 0) {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** 取 DEPT_EMP 中有效的用户，密码（MD5 十六进制）不区分大小写比较；pwd 为 null 时不校验 */
	static Map<String, String> user(String empId, String pwd) {
		for (Map<String, String> u : find("DEPT_EMP", "EMP_ID", empId, "ACTIVE", "1")) {
			if (pwd == null || v(u, "PWD").equalsIgnoreCase(pwd.trim())) {
				return u;
			}
		}
		return null;
	}
}
