/*
 * 公司服务器的替身：SOAP 1.1 服务（SyncServices 的 SyncDB、FileTransfer，PEC_Service 的 MobileService、
 * EMPService）。同步协议：Ws_Init/Ws_Download 把该用户的表行写成 GBK XML 再压成 zip，
 * Ws_DownloadFileReseed 按偏移量以 Base64 分段发送；Ws_UploadBegin/Ws_UploadFile/Ws_Upload 收下手机的 zip
 * 并把其中的行写入服务端表。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static stubserver.StubServer.v;

/**
 * Parses a SOAP 1.1 request, takes the first element inside Body as the operation and its child
 * elements as named arguments, and routes by path suffix to the sync, file-transfer or
 * version/media handlers. A null handler result becomes a fault, and an empty one becomes a nil
 * return. Static maps shared across calls hold generated downloads, upload ids and partly received
 * files, and reset clears all of them. A download is built under a lock on StubServer.TABLES
 * together with the current change sequence. Only a later Ws_Check with that id records the
 * sequence, so the next Ws_Download sends only newer rows. Uploads go through Ws_UploadBegin, then
 * Ws_UploadFile chunks at matching offsets, then Ws_Upload to apply the zip.
 */
class Soap {
	static final Charset GBK = Charset.forName("GBK");
	static final int CHUNK = 1024 * 200;

	/** 服务端生成的下载文件：路径 → 内容 */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 下载标识 → {用户, 生成时的变更序号}；Ws_Check 成功后记为该用户已同步到的序号 */
	static final Map<String, String[]> downloads = new HashMap<String, String[]>();
	static final Map<String, Long> synced = new HashMap<String, Long>();
	/** 上传标识 → 用户；上传中的文件：用户/文件名 → 内容 */
	static final Map<String, String> uploads = new HashMap<String, String>();
	static final Map<String, ByteArrayOutputStream> received = new HashMap<String, ByteArrayOutputStream>();

	static void reset() {
		files.clear();
		downloads.clear();
		synced.clear();
		uploads.clear();
		received.clear();
	}

	static String handle(String path, String body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		Element bodyEl = child(d.getDocumentElement(), "Body");
		Element call = bodyEl == null ? null : child(bodyEl, null);
		if (call == null) {
			return fault("no SOAP body");
		}
		String m = call.getLocalName();
		Map<String, String> a = new HashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				a.put(n.getLocalName(), n.getTextContent());
			}
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		String ret;
		if (path.endsWith("/SyncDB")) {
			ret = syncDB(m, a);
		} else if (path.endsWith("/FileTransfer")) {
			ret = fileTransfer(m, a);
		} else if (path.endsWith("/MobileService") || path.endsWith("/EMPService")) {
			ret = pecService(m, a);
		} else {
			ret = null;
		}
		if (ret == null) {
			return fault("unknown operation " + path + " " + m);
		}
		// 空结果写成 nil（客户端得到 null），例如分段下载读完、没有新版本
		String r = ret.isEmpty() ? "<return xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>" : "<return>" + ret + "</return>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><"
				+ m + "Response xmlns=\"" + esc(ns) + "\">" + r + "</" + m + "Response></soapenv:Body></soapenv:Envelope>";
	}

	static String fault(String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
				+ esc(msg) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	static Element child(Element e, String local) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (local == null || local.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------- SyncDB ----------

	static String syncDB(String m, Map<String, String> a) throws Exception {
		if ("Ws_Init".equals(m) || "Ws_Download".equals(m)) {
			// 返回 SyncDBEntity：syncID（0 生成失败、1 用户名密码错、2 无可更新内容、其他为同步标识）与 filePath
			Map<String, String> u = StubServer.user(a.get("args0"), String.valueOf(a.get("args1")));
			if (u == null) {
				return entity("1", "");
			}
			String empId = v(u, "EMP_ID");
			long since = "Ws_Init".equals(m) || !synced.containsKey(empId) ? 0 : synced.get(empId);
			long now;
			byte[] zip;
			String id = UUID.randomUUID().toString().replace("-", "");
			synchronized (StubServer.TABLES) {
				now = StubServer.seq;
				zip = buildZip(u, since, id);
			}
			if (zip == null) {
				return entity("2", "");
			}
			String filePath = "/" + empId + "/DownLoadXmlFile/" + id + ".zip";
			files.put(filePath, zip);
			downloads.put(id, new String[] { empId, String.valueOf(now), v(u, "EMP_CODE") });
			return entity(id, filePath);
		}
		if ("Ws_Check".equals(m)) {
			// 下载完成的确认：记下该用户已同步到的变更序号
			String[] dl = downloads.remove(String.valueOf(a.get("args1")));
			if (dl == null || !(dl[0].equals(a.get("args0")) || dl[2].equals(a.get("args0")))) {
				return "false";
			}
			synced.put(dl[0], Long.valueOf(dl[1]));
			return "true";
		}
		if ("Ws_UploadBegin".equals(m)) {
			Map<String, String> u = StubServer.user(a.get("args0"), String.valueOf(a.get("args1")));
			if (u == null) {
				return "1";
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			uploads.put(id, v(u, "EMP_ID"));
			return id;
		}
		if ("Ws_Upload".equals(m)) {
			String empId = uploads.remove(String.valueOf(a.get("args0")));
			ByteArrayOutputStream file = empId == null ? null : received.remove(empId + "/" + a.get("args2"));
			if (file == null) {
				return "0";
			}
			return applyZip(file.toByteArray()) ? "1" : "0";
		}
		if ("Ws_SyncLogBatch".equals(m)) {
			JsonArray rows = JsonParser.parseString(a.get("syncBody")).getAsJsonObject().getAsJsonArray("sync_log");
			for (JsonElement r : rows) {
				StubServer.upsert("SYNC_LOG", StubServer.row(r.getAsJsonObject()));
			}
			return rows.size() > 0 ? "1" : "0";
		}
		return null;
	}

	static String entity(String syncId, String filePath) {
		return "<syncID>" + esc(syncId) + "</syncID><filePath>" + esc(filePath) + "</filePath>";
	}

	/** 该用户的同步表中序号大于 since 的行，写成 XML_TABLE > 表 > ROW > 列 的 GBK XML 并压缩；无行时返回 null */
	static byte[] buildZip(Map<String, String> u, long since, String id) throws Exception {
		StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='GBK' standalone='yes' ?><XML_TABLE>");
		int count = 0;
		for (Map.Entry<String, JsonObject> s : StubServer.SYNC.entrySet()) {
			// 角色另有对照（byRole）时按之筛选，如主管收本部门的拜访任务
			JsonObject roles = s.getValue().getAsJsonObject("byRole");
			JsonObject by = roles != null && roles.has(v(u, "ROLE_ID")) ? roles.getAsJsonObject(v(u, "ROLE_ID")) : s.getValue().getAsJsonObject("by");
			List<String> cols = s.getValue().has("cols") ? Arrays.asList(s.getValue().get("cols").getAsString().toUpperCase().split(",")) : null;
			StringBuilder t = new StringBuilder();
			for (Map<String, String> r : StubServer.table(s.getKey())) {
				if (Long.parseLong(r.get("#SEQ")) <= since || !mine(r, by, u)) {
					continue;
				}
				t.append("<ROW>");
				for (Map.Entry<String, String> c : r.entrySet()) {
					if (!c.getKey().startsWith("#") && (cols == null || cols.contains(c.getKey()))) {
						t.append('<').append(c.getKey()).append('>').append(esc(c.getValue())).append("</").append(c.getKey()).append('>');
					}
				}
				t.append("</ROW>");
				count++;
			}
			if (t.length() > 0) {
				x.append('<').append(s.getKey()).append('>').append(t).append("</").append(s.getKey()).append('>');
			}
		}
		if (count == 0) {
			return null;
		}
		x.append("</XML_TABLE>");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(bo);
		zo.putNextEntry(new ZipEntry(id + ".xml"));
		zo.write(x.toString().getBytes(GBK));
		zo.closeEntry();
		zo.close();
		return bo.toByteArray();
	}

	/** 行属于该用户：by 中每个“行列 → 用户列”，行值为空或与用户的值相同 */
	static boolean mine(Map<String, String> r, JsonObject by, Map<String, String> u) {
		if (by != null) {
			for (Map.Entry<String, JsonElement> b : by.entrySet()) {
				String rv = v(r, b.getKey());
				if (rv.length() > 0 && !rv.equals(v(u, b.getValue().getAsString()))) {
					return false;
				}
			}
		}
		return true;
	}

	/** 解开手机上传的 zip，把 XML 中每一行按主键写入服务端表 */
	static boolean applyZip(byte[] zip) {
		try {
			ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(zip));
			if (zi.getNextEntry() == null) {
				return false;
			}
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(StubServer.readAll(zi)));
			for (Node t = d.getDocumentElement().getFirstChild(); t != null; t = t.getNextSibling()) {
				for (Node r = t.getFirstChild(); r != null; r = r.getNextSibling()) {
					if (!(r instanceof Element)) {
						continue;
					}
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c instanceof Element) {
							row.put(c.getNodeName().toUpperCase(), c.getTextContent());
						}
					}
					StubServer.upsert(t.getNodeName(), row);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ---------- FileTransfer ----------

	static boolean fileUser(Map<String, String> a) {
		return StubServer.user(a.get("args1"), String.valueOf(a.get("args2"))) != null
				|| StubServer.first("FILE_ACCOUNT", "COMPANY", a.get("args0"), "EMP_ID", a.get("args1"), "PWD", String.valueOf(a.get("args2")).toUpperCase()) != null;
	}

	static String fileTransfer(String m, Map<String, String> a) {
		if ("Ws_UploadFile".equals(m)) {
			// 0 失败，1 继续，2 文件已收全
			if (!fileUser(a)) {
				return "0";
			}
			String key = a.get("args1") + "/" + a.get("args3");
			long offset = Long.parseLong(a.get("args4").trim());
			ByteArrayOutputStream f = received.get(key);
			if (offset == 0 || f == null) {
				f = new ByteArrayOutputStream();
				received.put(key, f);
			}
			if (f.size() != offset) {
				return "0";
			}
			byte[] data = Base64.getMimeDecoder().decode(a.get("args7"));
			f.write(data, 0, Math.min(data.length, Integer.parseInt(a.get("args5").trim())));
			return f.size() >= Long.parseLong(a.get("args6").trim()) ? "2" : "1";
		}
		if ("Ws_DownloadFileReseed".equals(m)) {
			// 从偏移量起的一段 Base64；读完后返回空
			byte[] f = fileUser(a) ? files.get(a.get("args3")) : null;
			int offset = Integer.parseInt(a.get("args4").trim());
			if (f == null || offset >= f.length) {
				return "";
			}
			return Base64.getEncoder().encodeToString(Arrays.copyOfRange(f, offset, Math.min(f.length, offset + CHUNK)));
		}
		return null;
	}

	// ---------- PEC_Service ----------

	static String pecService(String m, Map<String, String> a) {
		if ("WS_GetAndroidVersion_New".equals(m)) {
			// 数据文件中的版本号大于应用的版本号时返回新包地址，否则为空（没有新版本）
			int server = StubServer.settings.get("versionCode").getAsInt();
			int app = Integer.parseInt(String.valueOf(a.get("args0")).trim());
			return server > app ? esc("http://127.0.0.1:" + StubServer.port + "/PEC_Service/apk/" + a.get("args1")) : "";
		}
		if ("getEcrcVersionInfo".equals(m)) {
			return esc(StubServer.settings.get("versionInfo").toString());
		}
		if ("WS_UplodFile".equals(m)) {
			// 多媒体分段上传：按偏移量拼接，每段成功返回 true
			String key = a.get("p_Emp_Code") + "/" + a.get("p_fileName");
			long offset = Long.parseLong(a.get("p_offset").trim());
			ByteArrayOutputStream f = received.get(key);
			if (offset == 0 || f == null) {
				f = new ByteArrayOutputStream();
				received.put(key, f);
			}
			if (f.size() != offset) {
				return "false";
			}
			// 最后一段仍发整个缓冲区，只取到文件大小为止
			long size = Long.parseLong(a.get("p_fileSize").trim());
			byte[] data = Base64.getMimeDecoder().decode(a.get("p_data"));
			f.write(data, 0, (int) Math.min(data.length, size - offset));
			if (f.size() >= size) {
				files.put("/media/" + a.get("p_fileName"), received.remove(key).toByteArray());
			}
			return "true";
		}
		return null;
	}
}
