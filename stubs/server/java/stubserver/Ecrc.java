/*
 * 公司服务器的替身：Ecrc_SyncService 的 servlet（JSON，status 为字符串）与 AxisService upUserPwd，
 * 以及手机访问主机前的网络测试。验收单 ASSETS_CHECK 的 STATUS 同画面上的：1 新增，2 待处理，3 已结束，4 客户拒收。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.find;
import static stubserver.StubServer.first;
import static stubserver.StubServer.json;
import static stubserver.StubServer.set;
import static stubserver.StubServer.v;

/**
 * Answers requests by path with three kinds of reply. The network-test path gets a fixed reply.
 * The password-change path gets an XML reply and stores the uppercased password on the user's row.
 * Any other path is handled by a JSON servlet chosen by its last path segment. Those servlets read
 * and write the in-memory tables through StubServer's find, first, set and upsert, and they answer
 * with a string status and msg, plus data when rows exist. Verification slips (ASSETS_CHECK) count
 * as open in status 1 or 2, and handlers close them with 3 or 4. An asset with an open slip is
 * refused for new applications. An unknown servlet name yields null.
 */
class Ecrc {
	/** 网络测试的路径与应答（NetUtils.getNetTestUrl / FLAG_NET_WORK 应与此相同） */
	static final String NET_TEST = "/Ecrc_SyncService/servlet/NetTestServlet";
	static final String NET_OK = "NETWORK_OK";

	static String handle(String path, Map<String, String> p, String body) throws Exception {
		if (path.equals(NET_TEST)) {
			return NET_OK;
		}
		if (path.equals("/Ecrc_SyncService/services/AxisService/upUserPwd")) {
			Map<String, String> u = StubServer.user(p.get("userId"), null);
			if (u != null && p.get("userPwd") != null && p.get("userPwd").length() > 0) {
				set("DEPT_EMP", u, "PWD", p.get("userPwd").toUpperCase());
			}
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:upUserPwdResponse xmlns:ns=\"http://service.ws.examplecorp.example\"><ns:return>"
					+ (u != null ? "1" : "0") + "</ns:return></ns:upUserPwdResponse>";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		JsonObject r = servlet(name, p);
		return r == null ? null : StubServer.GSON.toJson(r);
	}

	static JsonObject st(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject data(JsonElement data) {
		JsonObject o = st("1", "");
		o.add("data", data);
		return o;
	}

	/** 有行时 status 1 与 data，否则 status 0 */
	static JsonObject rows(List<Map<String, String>> rows, String... cols) {
		JsonArray a = new JsonArray();
		for (Map<String, String> r : rows) {
			a.add(json(r, true, cols));
		}
		return a.size() == 0 ? st("0", "没有数据") : data(a);
	}

	static Map<String, String> detailOf(Map<String, String> check) {
		return first("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", v(check, "ASSETS_APPLY_DETAIL_ID"));
	}

	static Map<String, String> applyOf(Map<String, String> check) {
		return first("ASSETS_APPLY", "ASSETS_APPLY_ID", v(detailOf(check), "ASSETS_APPLY_ID"));
	}

	/** 资产审批对象（C） */
	static JsonObject check(Map<String, String> c) {
		Map<String, String> a = first("ASSETS", "ASSETS_ID", v(c, "ASSETS_ID"));
		Map<String, String> apply = applyOf(c);
		JsonObject o = json(c, true, "assets_check_id", "assets_apply_detail_id", "assets_id", "status", "cust_id", "create_dt");
		o.addProperty("assets_name", v(a, "ASSETS_NAME"));
		o.addProperty("assets_code", v(a, "ASSETS_CODE"));
		o.addProperty("deposit_status", v(c, "DEPOSIT_STATUS").length() > 0 ? v(c, "DEPOSIT_STATUS") : v(apply, "DEPOSIT_STATUS"));
		o.addProperty("assets_apply_code", v(apply, "ASSETS_APPLY_CODE"));
		return o;
	}

	/** 审批的类别：行中的 CHECK_TYPE，否则为申请类型（验收类 1 含投放 1、退回 3、入库 0） */
	static boolean ofType(Map<String, String> c, String checkType) {
		String t = v(c, "CHECK_TYPE").length() > 0 ? v(c, "CHECK_TYPE") : v(applyOf(c), "TYPE");
		return t.equals(checkType) || "1".equals(checkType) && ("3".equals(t) || "0".equals(t));
	}

	/** 未结束的验收单（新增、待处理） */
	static List<Map<String, String>> open(String... cv) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : find("ASSETS_CHECK", cv)) {
			if ("1".equals(v(c, "STATUS")) || "2".equals(v(c, "STATUS"))) {
				l.add(c);
			}
		}
		return l;
	}

	/** 资产是否有未处理的申请 */
	static boolean pending(String assetsId) {
		return !open("ASSETS_ID", assetsId).isEmpty();
	}

	/** 把 data 中的表行写入服务端表；COMMON 中的公共字段只补到该表有的列（表中已有行的列） */
	static void save(JsonObject data) {
		JsonObject common = data.has("COMMON") ? data.getAsJsonObject("COMMON") : new JsonObject();
		for (Map.Entry<String, JsonElement> t : data.entrySet()) {
			if (t.getKey().equals("COMMON") || !(t.getValue().isJsonObject() || t.getValue().isJsonArray())) {
				continue;
			}
			JsonArray rs = t.getValue().isJsonArray() ? t.getValue().getAsJsonArray() : new JsonArray();
			if (t.getValue().isJsonObject()) {
				rs.add(t.getValue());
			}
			Set<String> cols = new HashSet<String>();
			for (Map<String, String> r : find(t.getKey())) {
				cols.addAll(r.keySet());
			}
			for (JsonElement e : rs) {
				Map<String, String> row = StubServer.row(e.getAsJsonObject());
				for (Map.Entry<String, String> c : StubServer.row(common).entrySet()) {
					if (!row.containsKey(c.getKey()) && cols.contains(c.getKey())) {
						row.put(c.getKey(), c.getValue());
					}
				}
				StubServer.upsert(t.getKey(), row);
			}
		}
	}

	/** 当前时间，与手机写入的格式相同（yyyyMMddHHmmss） */
	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	static JsonObject servlet(String n, Map<String, String> p) throws Exception {
		String custId = p.get("custId");
		if (n.startsWith("Save") && n.contains("Apply") && !n.contains("Return") || n.equals("SaveAssDepositServlet")) {
			if (p.get("data") == null || p.get("data").trim().length() == 0) {
				return st("0", "参数为空");
			}
		}
		if ("CheckAeFlagServlet".equals(n)) {
			if (first("CUSTOMER", "CUST_ID", custId) == null) {
				return st("0", "售点不存在");
			}
			return find("ASSETS_APPLY", "TARGET_CUST_ID", custId, "TYPE", "1", "STATUS", "1").isEmpty() ? st("1", "")
					: st("0", "该售点有未完成的投放申请");
		}
		if ("CheckAeStatusServlet".equals(n)) {
			// 0：该售点有超过 7 天未验收的资产
			long limit = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
			for (Map<String, String> c : open("CUST_ID", custId)) {
				Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(v(c, "CREATE_DT"), new java.text.ParsePosition(0));
				if (ofType(c, "1") && d != null && d.getTime() < limit) {
					return st("0", "该售点有超过7天未验收的资产");
				}
			}
			return st("1", "");
		}
		if ("CheckAssetsInvServlet".equals(n)) {
			return first("ASSETS", "ASSETS_ID", p.get("assetsId"), "ACTIVE", "1") != null ? st("1", "") : st("0", "资产不存在");
		}
		if ("CheckDeleteServlet".equals(n)) {
			return find("ASSETS", "CUST_ID", custId, "ACTIVE", "1").isEmpty() ? st("1", "") : st("0", "该售点有资产，不能删除");
		}
		if ("CheckMoveStatusServlet".equals(n)) {
			// 主管审批资产异动：status 2 同意（新售点的服务管道须符合该资产类别的投放标准，验收单转到新售点待处理），3 驳回（验收单结束）
			Map<String, String> apply = first("ASSETS_APPLY", "ASSETS_APPLY_ID", p.get("assetsApplyId"));
			Map<String, String> c = first("ASSETS_CHECK", "ASSETS_CHECK_ID", p.get("assetsCheckId"));
			if (apply == null || c == null) {
				return st("0", "申请不存在");
			}
			String cust = p.get("newCustId") != null && p.get("newCustId").length() > 0 ? p.get("newCustId") : v(c, "CUST_ID");
			if ("2".equals(p.get("status"))) {
				String level = v(first("CUSTOMER_INFO_EXTENSIO", "CUST_ID", cust, "ACTIVE", "1"), "PATHWAY_ATTRIBUTE");
				String code = v(first("ASSETS_CATEGORY", "CATEGORY_ID", v(detailOf(c), "CATEGORY_ID")), "CATEGORY_CODE");
				if (first("STANDARD", "CUST_LEVEL", level, "CATEGORY_CODE", code) == null) {
					return st("0", "该售点等级不能投放资产类别 " + code);
				}
			}
			set("ASSETS_APPLY", apply, "STATUS", p.get("status"), "TARGET_CUST_ID", cust, "APPROVE_DT", now(), "UPDATE_DT", now());
			set("ASSETS_CHECK", c, "CUST_ID", cust, "STATUS", "2".equals(p.get("status")) ? "2" : "3", "UPDATE_DT", now());
			return st("1", "");
		}
		if ("CheckSaveAeStatusNewServlet".equals(n)) {
			// 押金：0 选择支付方式，2 已有未支付订单（msg = 订单号,支付方式,二维码），3 可继续验收
			Map<String, String> dep = first("ASSETS_DEPOSIT_DETAIL", "ASSETS_CHECK_ID", p.get("assetsCheckId"));
			if (dep == null) {
				Map<String, String> apply = applyOf(first("ASSETS_CHECK", "ASSETS_CHECK_ID", p.get("assetsCheckId")));
				return "01".equals(v(apply, "WHETHER_DEPOSIT")) ? st("0", "") : st("3", "");
			}
			if (v(dep, "ORDER_NO").length() > 0 && !"01".equals(v(dep, "PAY_STATUS"))) {
				return st("2", v(dep, "ORDER_NO") + "," + v(dep, "PAY_METHOD") + "," + v(dep, "QR_CODE"));
			}
			return st("3", "");
		}
		if ("CheckSerServlet".equals(n)) {
			Map<String, String> a = first("ASSETS", "ASSETS_CODE", p.get("assetsCode"));
			return a == null ? st("0", "资产不存在") : pending(v(a, "ASSETS_ID")) ? st("0", "该资产有未完成的申请") : st("1", "");
		}
		if ("DownAeAssetsApplyServlet".equals(n)) {
			Map<String, String> d = detailOf(first("ASSETS_CHECK", "ASSETS_CHECK_ID", p.get("checkId")));
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			if (d != null) {
				l.add(d);
			}
			return rows(l, "supplier_code", "supplier_name", "supplier_addr", "supplier_phone", "amt");
		}
		if ("DownAllOrderServlet".equals(n)) {
			JsonArray a = new JsonArray();
			for (Map<String, String> ap : find("ASSETS_APPLY", "EMP_CODE", p.get("empCode"))) {
				Map<String, String> c = first("CUSTOMER", "CUST_ID", v(ap, "TARGET_CUST_ID"));
				JsonObject o = json(ap, true, "create_dt", "type", "status", "deposit_status", "whether_deposit");
				o.addProperty("cust_code", v(c, "CUST_CODE"));
				o.addProperty("cust_name", v(c, "CUST_NAME"));
				o.addProperty("order_code", v(ap, "ASSETS_APPLY_CODE"));
				o.addProperty("apply_id", v(ap, "ASSETS_APPLY_ID"));
				a.add(o);
			}
			return a.size() == 0 ? st("0", "没有数据") : data(a);
		}
		if ("DownAssetsAllServlet".equals(n)) {
			// flag true：本月还没有盘点记录
			JsonArray a = new JsonArray();
			String month = new SimpleDateFormat("yyyyMM").format(new Date());
			for (String code : String.valueOf(p.get("assetsCodes")).split(",")) {
				boolean counted = false;
				for (Map<String, String> i : find("ASSETS_INVENTORY", "ASSETS_CODE", code.trim())) {
					counted |= v(i, "CREATE_DT").startsWith(month);
				}
				JsonObject o = new JsonObject();
				o.addProperty("assets_code", code.trim());
				o.addProperty("flag", String.valueOf(!counted));
				a.add(o);
			}
			return data(a);
		}
		if ("DownAssetsApplyServlet".equals(n)) {
			Map<String, String> a = first("ASSETS", "ASSETS_CODE", p.get("assetsCode"));
			Map<String, String> detail = null;
			for (Map<String, String> c : find("ASSETS_CHECK", "CUST_ID", custId, "ASSETS_ID", v(a, "ASSETS_ID"))) {
				detail = detailOf(c);
			}
			if (a == null || detail == null) {
				return st("0", "没有数据");
			}
			JsonObject o = new JsonObject();
			o.add("assets_new", json(a, true, "assets_id", "assets_code", "assets_name", "category_id", "production_dt"));
			o.add("assets_apply_detail", json(detail, true, "assets_apply_detail_id", "assets_apply_id", "assets_num", "supplier_code",
					"supplier_name", "supplier_addr", "supplier_phone"));
			return data(o);
		}
		if ("DownAssetsCheckServlet".equals(n)) {
			JsonArray a = new JsonArray();
			for (Map<String, String> c : open("CUST_ID", custId)) {
				if (ofType(c, String.valueOf(p.get("checkType")))) {
					a.add(check(c));
				}
			}
			return a.size() == 0 ? st("0", "没有数据") : data(a);
		}
		if ("DownAssetsDistrServlet".equals(n)) {
			return rows(find("ASSETS_DISTR", "BILL_ID", p.get("applyCode")));
		}
		if ("DownAssetsInvRefServlet".equals(n)) {
			return rows(find("ASSETS_INVENTORY", "ASSETS_CODE", p.get("assetsCode")), "temperature");
		}
		if ("DownAssetsNewServlet".equals(n)) {
			return rows(find("ASSETS", "ASSETS_CODE", p.get("assetsCode"), "ACTIVE", "1"));
		}
		if ("DownAssetsOrderDetailServlet".equals(n)) {
			if ("2".equals(p.get("type"))) {
				JsonArray a = new JsonArray();
				for (Map<String, String> d : find("ASSETS_PURCHASE_DETAIL", "ASSETS_PURCHASE_ID", p.get("applyId"))) {
					JsonObject o = json(d, true, "category_id");
					o.addProperty("assets_num", v(d, "AMOUNT"));
					a.add(o);
				}
				return a.size() == 0 ? st("0", "没有数据") : data(a);
			}
			return rows(find("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", p.get("applyId")), "category_id", "assets_num");
		}
		if ("DownBranchAssetsServlet".equals(n)) {
			// 仓库里没有未完成申请（如已被申领）的资产
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : find("ASSETS", "CUST_ID", p.get("branchCust"), "ACTIVE", "1")) {
				if (!pending(v(a, "ASSETS_ID"))) {
					l.add(a);
				}
			}
			return rows(l);
		}
		if ("DownCustAssetsNewServlet".equals(n)) {
			// amt：该资产已收的押金（没有收押时不给）
			JsonArray a = new JsonArray();
			for (Map<String, String> as : find("ASSETS", "CUST_ID", custId, "ACTIVE", "1")) {
				JsonObject o = json(as, true);
				o.remove("amt");
				Map<String, String> dep = first("ASSETS_DEPOSIT_DETAIL", "ASSETS_ID", v(as, "ASSETS_ID"), "PAY_STATUS", "01");
				if (dep != null) {
					o.addProperty("amt", v(dep, "AMT"));
				}
				a.add(o);
			}
			return a.size() == 0 ? st("0", "没有数据") : data(a);
		}
		if ("DownDeptWarehouseServlet".equals(n)) {
			JsonArray a = new JsonArray();
			for (Map<String, String> w : find("WAREHOUSE", "PEC_DEPT_ID", p.get("pecDeptId"))) {
				JsonObject o = new JsonObject();
				o.addProperty("wareId", v(w, "WARE_ID"));
				o.addProperty("wareName", v(w, "WARE_NAME"));
				a.add(o);
			}
			return a.size() == 0 ? st("0", "没有数据") : data(a);
		}
		if ("DownEmpAssetsCheckServlet".equals(n) || "DownEmpCustAssetsServlet".equals(n)) {
			JsonArray a = new JsonArray();
			List<String> seen = new ArrayList<String>();
			for (Map<String, String> c : open("EMP_CODE", p.get("empCode"))) {
				if (n.startsWith("DownEmpAssets") && !seen.contains(v(c, "CUST_ID"))) {
					seen.add(v(c, "CUST_ID"));
					a.add(json(c, true, "cust_id"));
				}
			}
			// 已装：业务员负责的售点上的资产
			for (Map<String, String> ch : n.startsWith("DownEmpCust") ? find("CUST_IN_CHARGER", "IN_EMP_CODE", p.get("empCode"), "ACTIVE", "1")
					: new ArrayList<Map<String, String>>()) {
				for (Map<String, String> as : find("ASSETS", "CUST_ID", v(ch, "CUST_ID"), "ACTIVE", "1")) {
					Map<String, String> dep = first("ASSETS_DEPOSIT_DETAIL", "ASSETS_ID", v(as, "ASSETS_ID"));
					JsonObject o = json(as, true, "cust_id", "assets_id", "assets_code", "assets_name", "status", "create_dt");
					o.addProperty("inv_status", find("ASSETS_INVENTORY", "ASSETS_ID", v(as, "ASSETS_ID")).isEmpty() ? "0" : "1");
					o.addProperty("deposit_amt", v(dep, "AMT"));
					a.add(o);
				}
			}
			return a.size() == 0 ? st("0", "没有数据") : data(a);
		}
		if ("DownEmpCustServlet".equals(n)) {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : find("CUST_IN_CHARGER", "IN_EMP_CODE", p.get("empCode"), "ACTIVE", "1")) {
				l.addAll(find("CUSTOMER", "CUST_ID", v(c, "CUST_ID")));
			}
			return rows(l, "cust_id", "cust_code", "cust_name");
		}
		if ("DownInvCustServlet".equals(n)) {
			// 2：账号密码验证失败（pwd 为小写 MD5）
			if (StubServer.user(p.get("empId"), String.valueOf(p.get("pwd"))) == null) {
				return st("2", "账号密码验证失败");
			}
			JsonArray cs = new JsonArray(), ps = new JsonArray();
			for (Map<String, String> c : find("INVENTORY_CUSTOMER", "DEPT_CODE", p.get("deptCode"), "ACTIVE", "1")) {
				cs.add(json(c, true));
			}
			for (Map<String, String> r : find("PRODUCT", "DEPT_CODE", p.get("deptCode"), "ACTIVE", "1")) {
				ps.add(json(r, true));
			}
			if (cs.size() == 0) {
				return st("0", "该范围没有盘点客户");
			}
			JsonObject o = new JsonObject();
			o.add("inventory_customer", cs);
			o.add("manager_sales_product", ps);
			return data(o);
		}
		if ("DownInvVisitServlet".equals(n)) {
			// 1：已有计划内的盘点任务
			for (Map<String, String> t : find("VISIT_TASK", "CUST_ID", custId, "FILLER1", p.get("filler1"), "ACTIVE", "1")) {
				if (!"2".equals(v(t, "STATUS"))) {
					return st("1", "该客户已有盘点任务");
				}
			}
			return st("0", "");
		}
		if ("DownStreetListServlet".equals(n)) {
			return rows(find("STREET", "REGIONAL_ID", p.get("regionalId")), "street_id", "street_name");
		}
		if ("GetApplyMoveFlagServlet".equals(n) || "GetApplyOtherFlagServlet".equals(n)) {
			return pending(p.get("assetsId")) ? st("0", "该资产有未完成的申请") : st("1", "");
		}
		if ("GetAssetsDepositServlet".equals(n)) {
			return rows(find("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", p.get("applyCode")));
		}
		if ("GetCheckFlagServlet".equals(n)) {
			// cateId 为带引号、逗号分隔的类别，如 'AC01','AC02'
			for (String cate : String.valueOf(p.get("cateId")).replace("'", "").split(",")) {
				if (!find("ASSETS", "CUST_ID", custId, "CATEGORY_ID", cate, "ACTIVE", "1").isEmpty()) {
					return st("0", "该售点已投放同类资产");
				}
			}
			return st("1", "");
		}
		if ("GetCycleFlagServlet".equals(n)) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (Map<String, String> c : find("ASSETS_CYCLE", "ACTIVE", "1")) {
				if (v(c, "BEGIN_DT").compareTo(today) <= 0 && v(c, "END_DT").compareTo(today) >= 0) {
					JsonArray a = new JsonArray();
					a.add(json(c, true, "assets_cycle_id"));
					return data(a);
				}
			}
			return st("0", "不在申购周期内");
		}
		if ("SaveAeStatusServlet".equals(n) || "SaveMoveStatusServlet".equals(n)) {
			// 验收：审批完成，资产落到该售点；0 为成功
			Map<String, String> c = first("ASSETS_CHECK", "ASSETS_CHECK_ID", p.get("assetsCheckId"));
			Map<String, String> a = first("ASSETS", "ASSETS_CODE", p.get("assetsCode"));
			if (c == null || a == null) {
				return st("1", "审批或资产不存在");
			}
			set("ASSETS_CHECK", c, "STATUS", "3", "UPDATE_DT", now());
			set("ASSETS", a, "CUST_ID", custId, "UPDATE_DT", now(), "EMP_CODE", p.get("empCode"));
			return st("0", "");
		}
		if ("SaveApplyAeServlet".equals(n) || "SaveApplyOtherServlet".equals(n)) {
			JsonObject data = JsonParser.parseString(p.get("data")).getAsJsonObject();
			if (data.has("ASSETS_APPLY_DETAIL") && data.get("ASSETS_APPLY_DETAIL").isJsonArray() && data.getAsJsonArray("ASSETS_APPLY_DETAIL").size() == 0) {
				return st("0", "没有申请的资产");
			}
			// 申领：资产已有未完成的申请（如已被申领）时不收；新的验收单为新增（1）
			for (JsonElement e : "SaveApplyAeServlet".equals(n) && data.has("ASSETS_CHECK") ? data.getAsJsonArray("ASSETS_CHECK") : new JsonArray()) {
				if (pending(e.getAsJsonObject().get("ASSETS_ID").getAsString())) {
					return st("0", "该资产有未完成的申请");
				}
				if (!e.getAsJsonObject().has("STATUS")) {
					e.getAsJsonObject().addProperty("STATUS", "1");
				}
			}
			save(data);
			return st("1", "提交成功");
		}
		if ("SaveApplyReturnNewServlet".equals(n)) {
			Map<String, String> c = first("ASSETS_CHECK", "ASSETS_CHECK_ID", p.get("assetsCheckId"));
			if (c == null) {
				return st("1", "审批不存在");
			}
			set("ASSETS_CHECK", c, "STATUS", "4", "UPDATE_DT", now());
			return st("0", "");
		}
		if ("SaveAssDepositServlet".equals(n)) {
			// data 为 Base64 编码的 JSON，或未编码的 JSON
			String d = p.get("data").trim();
			JsonObject o = JsonParser.parseString(d.startsWith("{") ? d : new String(Base64.getMimeDecoder().decode(d), StandardCharsets.UTF_8))
					.getAsJsonObject();
			if (o.has("ASSETS_CHECK_ID") && o.has("ASSETS_DEPOSIT_DETAIL")) {
				for (JsonElement e : o.getAsJsonArray("ASSETS_DEPOSIT_DETAIL")) {
					e.getAsJsonObject().addProperty("ASSETS_CHECK_ID", o.get("ASSETS_CHECK_ID").getAsString());
				}
			}
			save(o);
			return st("1", "");
		}
		if ("SaveDepStaCheckServlet".equals(n) || "SaveDepStaNowServlet".equals(n)) {
			List<Map<String, String>> l = find("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", p.get("ApplyCode"));
			if (l.isEmpty()) {
				return st("0", "没有押金记录");
			}
			for (Map<String, String> d : l) {
				set("ASSETS_DEPOSIT_DETAIL", d, "ORDER_NO", p.get("orderNo"), "QR_CODE", p.get("qrCode"), "PAY_STATUS", p.get("status"), "UPDATE_DT", now());
			}
			return st("1", "");
		}
		if ("SaveSerStatusServlet".equals(n)) {
			Map<String, String> a = first("ASSETS", "ASSETS_CODE", p.get("assetsCode"));
			if (a == null) {
				return st("3", "资产不存在");
			}
			for (Map<String, String> c : open("ASSETS_ID", v(a, "ASSETS_ID"), "CUST_ID", custId)) {
				set("ASSETS_CHECK", c, "STATUS", "3", "UPDATE_DT", now());
			}
			return st("1", "");
		}
		return null;
	}
}
