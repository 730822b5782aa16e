/*
 * 公司服务器的替身：OnDemand / OnDemandEcrc（getAuth.do、陈列费用 display/*.action 的 JSON 与页面、
 * 报表页面、资产报表页面）、peie 接口、TradePay 支付（总是未支付：只有测试代码可以在 PAY_ORDER 表中把订单标为已支付）
 * 以及菜单地址上的 H5 页面（一个普通页面）。
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.find;
import static stubserver.StubServer.first;
import static stubserver.StubServer.json;
import static stubserver.StubServer.set;
import static stubserver.StubServer.v;

/**
 * Answers every path that serve does not send to Soap or Ecrc, matching by prefix or exact path.
 * Each answer is JSON or a plain HTML table built from StubServer's tables, and a null return
 * becomes a 404. Writes go through upsert and set, so submissions, deductions, collections,
 * payment orders and verification codes show up in later reads and to test code. Verification
 * codes are random and kept only in SMS_CODE. Payment orders start and stay at status 1. Collected
 * photos are Base64-decoded into Soap.files, where serve returns them as JPEG.
 */
class Web {
	static String handle(String path, Map<String, String> p, String body) throws Exception {
		if (path.startsWith("/h5")) {
			return page("PEC", "<p>业务员与主管的移动应用首页。</p>", find("MENU"));
		}
		if (path.equals("/data-request.json")) {
			return StubServer.GSON.toJson(mapCustomers());
		}
		if (path.equals("/OnDemandEcrc/login/getAuth.do")) {
			return StubServer.GSON.toJson(auth(p.get("empId")));
		}
		if (path.startsWith("/TradePay/pay/")) {
			return StubServer.GSON.toJson(pay(path.substring(14), p));
		}
		if (path.startsWith("/peie/")) {
			return StubServer.GSON.toJson(peie(path.substring(6), p));
		}
		if (path.equals("/OnDemand/servlet/GetImplementServlet")) {
			// 当天在执行期内的陈列协议；ISCJ 为 Y 表示待采集（可编辑、拜访不能完成），采集后为 N
			String today = p.get("today") == null ? "" : p.get("today").replace("-", "").substring(0, Math.min(8, p.get("today").length()));
			JsonArray a = new JsonArray();
			for (Map<String, String> c : find("MARKETING_CUST", "EMP_CODE", p.get("empCode"), "CUSTID", p.get("custId"))) {
				if (v(c, "BEGINSDT").replace("-", "").compareTo(today) <= 0 && v(c, "BEGINEDT").replace("-", "").compareTo(today) >= 0) {
					Map<String, String> m = first("MARKETING", "BILLID", v(c, "BILLID"));
					JsonObject o = json(c, false, "MPID", "BILLID", "BRANCHNO", "CUSTID");
					o.addProperty("ISCJ", find("COLLECTION", "MPID", v(c, "MPID")).isEmpty() ? "Y" : "N");
					o.addProperty("BDATE", v(c, "BEGINSDT"));
					o.addProperty("EDATE", v(c, "BEGINEDT"));
					o.addProperty("MEMO", v(m, "MEMO"));
					o.addProperty("STATUS", v(m, "STATUS"));
					a.add(o);
				}
			}
			return StubServer.GSON.toJson(state(a.size() > 0 ? "1" : "0", "data", a));
		}
		if (path.startsWith("/OnDemand/display/")) {
			String n = path.substring(18).replace(".action", "");
			JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
			JsonObject r = display(n, p, in);
			if (r != null) {
				return StubServer.GSON.toJson(r);
			}
			// 页面：本部门（主管审核为 dirDeptCode，其余 txtDeptCode）的方案客户；带 mpId 时只是那一户
			String dept = p.containsKey("dirDeptCode") ? p.get("dirDeptCode") : p.get("txtDeptCode");
			return page(n, "", p.containsKey("mpId") ? find("MARKETING_CUST", "DEPT_CODE", dept, "MPID", p.get("mpId")) : find("MARKETING_CUST", "DEPT_CODE", dept));
		}
		if (path.startsWith("/OnDemand/planAllot/")) {
			// 计划分配：本部门（deptCode）或本人（empCode）在 nowDate（yyyyMMdd）那个月的
			String now = String.valueOf(p.get("nowDate"));
			String month = now.substring(0, Math.min(6, now.length()));
			return page(path.substring(path.lastIndexOf('/') + 1), "", p.containsKey("deptCode") ? find("PLAN_ALLOT", "CREATE_DEPT_CODE", p.get("deptCode"), "PALN_DATE", month)
					: find("PLAN_ALLOT", "SALE_EMP_CODE", p.get("empCode"), "PALN_DATE", month));
		}
		if (path.startsWith("/OnDemand/kpirank/") || path.startsWith("/OnDemand/visittrack/")) {
			// 本人（userID）的拜访任务；带 deptCode 时为该部门各人在 sDate 那天计划的
			String day = p.containsKey("sDate") ? p.get("sDate").replace("-", "") : "";
			List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
			for (Map<String, String> e : p.containsKey("deptCode") ? find("DEPT_EMP", "DEPT_CODE", p.get("deptCode")) : find("DEPT_EMP", "EMP_ID", p.get("userID"))) {
				for (Map<String, String> t : find("VISIT_TASK", "EMP_CODE", v(e, "EMP_CODE"))) {
					if (v(t, "PLAN_S_DT").startsWith(day)) {
						rows.add(t);
					}
				}
			}
			return page(path.substring(path.lastIndexOf('/') + 1), "", rows);
		}
		if (path.equals("/OnDemand/assets/assetsTableAction.action")) {
			// 资产报表：该部门的资产
			return page("资产报表", "", find("ASSETS", "DEPT_CODE", p.get("txtDeptCode"), "ACTIVE", "1"));
		}
		if (path.startsWith("/OnDemand/notice")) {
			return page("公告", "", find("NOTICE"));
		}
		return null;
	}

	/**
	 * 地图上的客户（CommonUtil.getCustInfo 解析）：有负责人（CUST_IN_CHARGER）的在 in*，其余在 un*；
	 * 客户表不分食品、饮料，都归入 common。
	 */
	static JsonObject mapCustomers() {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "inFoodArray", "inDrikArray", "inCommonArray", "unFoodArray", "unDrikArray", "unCommonArray" }) {
			r.add(k, new JsonArray());
		}
		for (Map<String, String> c : find("CUSTOMER", "ACTIVE", "1")) {
			JsonObject o = new JsonObject();
			o.addProperty("custID", v(c, "CUST_ID"));
			o.addProperty("custName", v(c, "CUST_NAME"));
			o.addProperty("latitude", v(c, "LATITUDE"));
			o.addProperty("longitude", v(c, "LONGITUDE"));
			r.getAsJsonArray(find("CUST_IN_CHARGER", "CUST_ID", v(c, "CUST_ID")).isEmpty() ? "unCommonArray" : "inCommonArray").add(o);
		}
		return r;
	}

	/** 一个普通的 HTML 页面，列出给定的行 */
	static String page(String title, String text, List<Map<String, String>> rows) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(Soap.esc(title))
				.append("</title></head><body><h3>").append(Soap.esc(title)).append("</h3>").append(text).append("<table border=\"1\">");
		for (Map<String, String> r : rows) {
			b.append("<tr>");
			for (Map.Entry<String, String> e : r.entrySet()) {
				if (!e.getKey().startsWith("#") && !e.getKey().equals("PWD")) {
					b.append("<td>").append(Soap.esc(e.getValue())).append("</td>");
				}
			}
			b.append("</tr>");
		}
		return b.append("</table></body></html>").toString();
	}

	static JsonObject state(String state, String key, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		if (key != null) {
			o.add(key, StubServer.GSON.toJsonTree(value));
		}
		return o;
	}

	/** 角色、数据权限（分支机构）与菜单；状态 01 找到，00 没有 */
	static JsonObject auth(String empId) {
		Map<String, String> u = StubServer.user(String.valueOf(empId), null);
		Map<String, String> role = u == null ? null : first("ROLE_TABLE", "ROLE_ID", v(u, "ROLE_ID"));
		Map<String, String> dept = u == null ? null : first("DEPT_TABLE", "DEPT_CODE", v(u, "DEPT_CODE"));
		JsonArray roles = new JsonArray(), branches = new JsonArray(), menus = new JsonArray();
		if (role != null) {
			JsonObject o = new JsonObject();
			o.addProperty("roleId", v(role, "ROLE_ID"));
			o.addProperty("userName", v(role, "ROLE_NAME"));
			roles.add(o);
			for (Map<String, String> m : find("MENU", "ROLE_ID", v(role, "ROLE_ID"))) {
				JsonObject mo = new JsonObject();
				mo.addProperty("menuCode", v(m, "MENU_CODE"));
				mo.addProperty("menuName", v(m, "MENU_NAME"));
				menus.add(mo);
			}
		}
		if (dept != null) {
			JsonObject o = new JsonObject();
			o.addProperty("branchNo", v(dept, "IN_EMP_CODE"));
			branches.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("role", ret(roles));
		r.add("rolebranch", ret(branches));
		r.add("menu", ret(menus));
		return r;
	}

	static JsonObject ret(JsonArray msg) {
		JsonObject ret = new JsonObject(), o = new JsonObject();
		ret.addProperty("status", msg.size() > 0 ? "01" : "00");
		ret.add("msg", msg);
		o.add("ret", ret);
		return o;
	}

	/** 支付：预下单记下订单（状态 1 待支付）；查询返回表中的状态，本程序从不把订单改为已支付（2） */
	static JsonObject pay(String op, Map<String, String> p) {
		JsonObject o = new JsonObject(), result = new JsonObject();
		if ("precreate".equals(op)) {
			boolean alipay = p.containsKey("tradeNo");
			String out = alipay ? p.get("tradeNo") : p.get("outOrderNo");
			String amount = alipay ? p.get("totalAmount") : p.get("payAmount");
			if (out == null || out.length() == 0 || amount == null || amount.length() == 0) {
				o.addProperty("status", "FAIL");
				o.addProperty("message", "参数为空");
				return o;
			}
			String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + UUID.randomUUID().toString().substring(0, 8);
			String qr = "http://127.0.0.1:" + StubServer.port + "/TradePay/qr/" + orderNo;
			Map<String, String> row = new java.util.LinkedHashMap<String, String>(p);
			row.put("ORDER_NO", orderNo);
			row.put("OUT_ORDER_NO", out);
			row.put("AMOUNT", amount);
			row.put("QR_CODE", qr);
			row.put("STATUS", "1");
			StubServer.upsert("PAY_ORDER", row);
			result.addProperty("qr_code", qr);
			if (alipay) {
				result.addProperty("out_trade_no", out);
				o.add("alipay_trade_precreate_response", result);
				return o;
			}
			result.addProperty("order_no", orderNo);
			result.addProperty("out_order_no", out);
		} else if ("query".equals(op)) {
			Map<String, String> order = first("PAY_ORDER", "ORDER_NO", p.get("orderNo"));
			order = order != null ? order : first("PAY_ORDER", "OUT_ORDER_NO", p.get("orderNo"));
			if (order == null) {
				o.addProperty("status", "FAIL");
				o.addProperty("message", "订单不存在");
				return o;
			}
			result.addProperty("status", v(order, "STATUS"));
		} else {
			return null;
		}
		o.addProperty("status", "OK");
		o.add("result", result);
		return o;
	}

	/** peie 接口：status 00 成功 */
	static JsonObject peie(String op, Map<String, String> p) {
		JsonObject o = new JsonObject();
		JsonArray ret = new JsonArray();
		o.addProperty("status", "00");
		o.addProperty("msg", "");
		if ("checkStandard".equals(op)) {
			// 该售点等级可投放的资产类别
			for (String code : String.valueOf(p.get("productTypeNo")).split(",")) {
				if (first("STANDARD", "CUST_LEVEL", p.get("custLevel"), "CATEGORY_CODE", code) == null) {
					o.addProperty("status", "01");
					o.addProperty("msg", "该售点等级不能投放资产类别 " + code);
				}
			}
		} else if ("findQuotabyBP".equals(op)) {
			// 分支机构各资产类别的剩余配额：配额减去本分支机构已同意（STATUS 2）的投放申请中该类别的数量
			JsonObject q = JsonParser.parseString(p.get("quotaBean")).getAsJsonObject();
			for (com.google.gson.JsonElement e : q.getAsJsonArray("param")) {
				String code = e.getAsJsonObject().get("code").getAsString();
				Map<String, String> row = first("QUOTA", "BRANCH_NO", q.get("branchNo").getAsString(), "CODE", code);
				int left = row == null ? 0 : Integer.parseInt(v(row, "NUM"));
				for (Map<String, String> ap : find("ASSETS_APPLY", "TYPE", "1", "STATUS", "2")) {
					boolean ours = first("DEPT_TABLE", "DEPT_CODE", v(ap, "DEPT_CODE"), "IN_EMP_CODE", q.get("branchNo").getAsString()) != null;
					for (Map<String, String> d : find("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", v(ap, "ASSETS_APPLY_ID"))) {
						if (ours && code.equals(v(first("ASSETS_CATEGORY", "CATEGORY_ID", v(d, "CATEGORY_ID")), "CATEGORY_CODE"))) {
							left -= Integer.parseInt(v(d, "ASSETS_NUM"));
						}
					}
				}
				JsonObject r = new JsonObject();
				r.addProperty("code", code);
				r.addProperty("num", String.valueOf(left));
				r.addProperty("name", v(row, "NAME"));
				// 申请数量超过剩余配额时不通过（status 01）
				boolean over = row == null || Integer.parseInt(e.getAsJsonObject().get("num").getAsString()) > left;
				r.addProperty("msg", row == null ? "没有配额" : over ? "配额不足" : "");
				if (over) {
					o.addProperty("status", "01");
				}
				ret.add(r);
			}
		} else if ("getSurplusValue".equals(op)) {
			Map<String, String> a = first("ASSETS", "ASSETS_CODE", p.get("batId"));
			if (a == null) {
				o.addProperty("status", "01");
				o.addProperty("msg", "资产不存在");
			} else {
				JsonObject r = new JsonObject();
				r.addProperty("surplusValue", v(a, "SURPLUS_VALUE"));
				r.addProperty("surplusValueProportion", v(a, "SURPLUS_VALUE_PROPORTION"));
				ret.add(r);
			}
		} else {
			return null;
		}
		o.add("ret", ret);
		return o;
	}

	/** 陈列费用：方案 MARKETING（PASS 1 列入支付）、方案客户 MARKETING_CUST（PASS 合格/不合格）、条件 MARKETING_MARK、采集 COLLECTION */
	static JsonObject display(String n, Map<String, String> p, JsonObject in) {
		String billId = p.containsKey("billId") ? p.get("billId") : p.get("bill");
		if ("getMarketingXQAction".equals(n)) {
			Map<String, String> m = first("MARKETING", "BILLID", billId, "BRANCHNO", p.get("branchNo"));
			if (m == null) {
				return state("0", null, null);
			}
			JsonObject o = state("1", "data", rowsOf(find("MARKETING_MARK", "BILLID", billId), "MARKNAME", "LOGIC", "VALUE"));
			o.add("mark", json(m, false));
			return o;
		}
		if ("getMarketingClosedAction".equals(n) || "getMarketingPaymentAction".equals(n)) {
			JsonArray a = new JsonArray();
			for (Map<String, String> m : find("MARKETING", "DEPT_CODE", p.get("deptCode"))) {
				if (n.contains("Closed") || "1".equals(v(m, "PASS"))) {
					a.add(json(m, false));
				}
			}
			return state(a.size() > 0 ? "1" : "0", "data", a);
		}
		if ("getCustomerListAction".equals(n) || "getCustPayListAction".equals(n) || "getCustomerDireListAction".equals(n)) {
			boolean dire = n.contains("Dire");
			List<Map<String, String>> cs = dire ? find("MARKETING_CUST", "BILLID", billId, "BRANCHNO", p.get("branchNo"), "DEPT_CODE", p.get("deptCode"))
					: find("MARKETING_CUST", "BILLID", billId, "BRANCHNO", p.get("branchNo"), "EMP_CODE", p.get("empCode"));
			JsonArray q = new JsonArray(), uq = new JsonArray(), pay = new JsonArray(), unpay = new JsonArray();
			for (Map<String, String> c : cs) {
				JsonObject o = json(c, false);
				// 采集的照片（按日期计算各期是否达标）与选定的支付产品
				JsonArray photos = new JsonArray();
				for (Map<String, String> g : find("COLLECTION", "MPID", v(c, "MPID"))) {
					JsonObject ph = new JsonObject();
					ph.addProperty("createDt", v(g, "CREATEDT"));
					photos.add(ph);
				}
				o.add("PHOTOS", photos);
				o.add("PRODUCT", v(c, "PRODUCT").startsWith("[") ? JsonParser.parseString(v(c, "PRODUCT")) : new JsonArray());
				// 主管的四页：合格/不合格 × 支付/不支付
				boolean ok = "合格".equals(v(c, "PASS")), paid = "支付".equals(v(c, "PAYMENT"));
				(ok ? (paid || !dire ? q : pay) : (paid || !dire ? uq : unpay)).add(o);
			}
			JsonObject o = state(cs.isEmpty() ? "0" : "1", "QUALIFIED", q);
			o.add("UNQUALIFIED", uq);
			o.add("MARK", rowsOf(find("MARKETING_MARK", "BILLID", billId), "mark", "markName", "value", "logicExpression", "valueName"));
			String who = dire ? "DIRE" : p.get("empCode");
			o.addProperty("ISSUBMIT", find("MARKETING_SUBMIT", "BILLID", billId, "BRANCHNO", p.get("branchNo"), "EMPCODE", who).isEmpty() ? "0" : "1");
			if (dire) {
				// 方案下的业务员都已提交，或方案结束已过 96 小时，主管才能提交
				Map<String, String> m = first("MARKETING", "BILLID", billId, "BRANCHNO", p.get("branchNo"));
				boolean late = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 96 * 3600 * 1000L)).compareTo(v(m, "EDATE")) > 0;
				boolean all = true;
				for (Map<String, String> c : cs) {
					all &= !find("MARKETING_SUBMIT", "BILLID", billId, "BRANCHNO", p.get("branchNo"), "EMPCODE", v(c, "EMP_CODE")).isEmpty();
				}
				o.addProperty("CANSUBMIT", all || late ? "1" : "0");
				o.add("PAY", pay);
				o.add("UNPAY", unpay);
			}
			return o;
		}
		if ("salesmanSubmitAction".equals(n) || "direSubmitAction".equals(n)) {
			Map<String, String> row = StubServer.row(in);
			if (n.startsWith("dire")) {
				row.put("EMPCODE", "DIRE");
			}
			StubServer.upsert("MARKETING_SUBMIT", row);
			// 每页一次提交：各客户的扣款与实付金额记到方案客户上
			for (com.google.gson.JsonElement e : in.has("DEDUCTION") ? in.getAsJsonArray("DEDUCTION") : new JsonArray()) {
				Map<String, String> d = StubServer.row(e.getAsJsonObject());
				Map<String, String> c = first("MARKETING_CUST", "MPID", d.get("MPID"));
				if (c != null) {
					set("MARKETING_CUST", c, "EDEDUCTIONAMOUNT", d.containsKey("EDEDUCTIONAMOUNT") ? d.get("EDEDUCTIONAMOUNT") : v(c, "EDEDUCTIONAMOUNT"),
							"FPAYAMOUNT", d.get("FPAYAMOUNT"));
				}
			}
			return state("1", null, null);
		}
		if ("obtainDirectSalesAction".equals(n)) {
			return state("1", "DIRECTSALES", rowsOf(find("DIRECT_SALES", "BRANCHNO", p.get("branchNo")), "CUSTCODE", "CUSTNAME"));
		}
		if ("updDirectSalesAction".equals(n) || "updDirCustomerPaymentAction".equals(n) || "updEShopPaymentAction".equals(n)) {
			Map<String, String> r = StubServer.row(in);
			Map<String, String> c = n.startsWith("updDirectSales") ? first("MARKETING_CUST", "BILLID", r.get("BILL"), "CUSTID", r.get("CUSTID"))
					: first("MARKETING_CUST", "MPID", r.get("MPID"));
			if (c == null) {
				return state("0", null, null);
			}
			if (n.startsWith("updDirectSales")) {
				set("MARKETING_CUST", c, "DIRECTSALES", r.get("DIRECTCODE"));
			} else if (n.startsWith("updDir")) {
				set("MARKETING_CUST", c, "PAYMENTREASON", r.get("CONTENT"), "PAYMENT", r.containsKey("PAYMENT") ? "1".equals(r.get("PAYMENT")) ? "支付" : "不支付" : v(c, "PAYMENT"));
			} else {
				set("MARKETING_CUST", c, "EDEDUCTIONAMOUNT", r.get("EDEDUCTIONAMOUNT"), "FPAYAMOUNT", r.get("FPAYAMOUNT"), "PAYMENT", r.containsKey("PAYMENT") ? "1".equals(r.get("PAYMENT")) ? "支付" : "不支付" : v(c, "PAYMENT"),
						"PAYMENTREASON", r.get("CONTENT"));
			}
			return state("1", null, null);
		}
		if ("getVerificationAction".equals(n) || "savePaymentAction".equals(n)) {
			// 短信验证码支付：-2 参数为空，0 客户无手机号，1 已发送 / 支付成功，3 记录失败（验证码不对）
			if (blank(p.get("discountCode")) || blank(p.get("custId")) || blank(p.get("billId"))) {
				return state("-2", null, null);
			}
			Map<String, String> c = first("MARKETING_CUST", "BILLID", billId, "CUSTID", p.get("custId"));
			Map<String, String> cust = first("CUSTOMER", "CUST_ID", p.get("custId"));
			if (c == null || v(cust, "CONTACTOR_MOBILE").length() == 0) {
				return state("0", null, null);
			}
			// 发给客户手机的验证码记在 SMS_CODE 表（测试可从表中读取）
			Map<String, String> sms = new java.util.LinkedHashMap<String, String>();
			sms.put("MPID", v(c, "MPID"));
			if (n.startsWith("get")) {
				sms.put("DISCOUNTCODE", p.get("discountCode"));
				sms.put("MOBILE", v(cust, "CONTACTOR_MOBILE"));
				sms.put("CODE", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
				StubServer.upsert("SMS_CODE", sms);
				return state("1", null, null);
			}
			if (first("SMS_CODE", "MPID", v(c, "MPID"), "DISCOUNTCODE", p.get("discountCode"), "CODE", p.get("code")) == null) {
				return state("3", null, null);
			}
			sms.put("CODE", "");
			StubServer.upsert("SMS_CODE", sms);
			set("MARKETING_CUST", c, "PAYSTATUS", "已支付", "DISCOUNTCODE", p.get("discountCode"));
			return state("1", null, null);
		}
		if ("saveCollectionAction".equals(n)) {
			Map<String, String> head = StubServer.row(in);
			if (first("MARKETING_CUST", "MPID", head.get("MPID")) == null) {
				return state("0", null, null);
			}
			for (com.google.gson.JsonElement e : in.getAsJsonArray("data")) {
				Map<String, String> r = StubServer.row(e.getAsJsonObject());
				for (String img : new String[] { "IMAGE1", "IMAGE2" }) {
					if (r.get(img) != null && r.get(img).length() > 0) {
						Soap.files.put("/OnDemand/images/" + r.get(img + "NAME"), Base64.getMimeDecoder().decode(r.get(img)));
						r.put(img + "URL", "http://127.0.0.1:" + StubServer.port + "/OnDemand/images/" + r.get(img + "NAME"));
					}
					r.remove(img);
				}
				r.put("MPID", head.get("MPID"));
				r.put("EMPCODE", head.get("EMPCODE"));
				r.put("CREATEDT", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				StubServer.upsert("COLLECTION", r);
			}
			set("MARKETING_CUST", first("MARKETING_CUST", "MPID", head.get("MPID")), "AMOUNT", head.get("AMOUNT"), "ISIMP", head.get("ISIMP"), "PRODUCT",
					blank(head.get("PRODUCR")) ? "[]" : head.get("PRODUCR"));
			return state("1", null, null);
		}
		if ("getConditionAction".equals(n)) {
			Map<String, String> c = first("MARKETING_CUST", "MPID", p.get("mpId"));
			if (c == null) {
				return state("0", null, null);
			}
			JsonObject cust = json(c, false);
			cust.addProperty("CUSTADDRESS", v(c, "CUSTADDR"));
			cust.add("PRODUCT", v(c, "PRODUCT").startsWith("[") ? JsonParser.parseString(v(c, "PRODUCT")) : new JsonArray());
			JsonArray data = new JsonArray();
			for (Map<String, String> m : find("MARKETING_MARK", "BILLID", v(c, "BILLID"))) {
				// 35–39 是结算参数（扣款、比例、每期天数、总期数、箱数），不是要拍照的陈列条件
				if (v(m, "MARK").matches("3[5-9]")) {
					continue;
				}
				Map<String, String> got = first("COLLECTION", "MPID", v(c, "MPID"), "MARK", v(m, "MARK"));
				JsonObject o = new JsonObject();
				for (String k : new String[] { "PASS", "REASON", "IMAGE1NAME", "IMAGE1URL", "IMAGE2NAME", "IMAGE2URL" }) {
					o.addProperty(k, v(got, k));
				}
				o.addProperty("TITLE", v(m, "MARKNAME"));
				o.addProperty("LOGIC", v(m, "LOGIC"));
				o.addProperty("VALUE", v(m, "VALUE"));
				o.addProperty("MARK", v(m, "MARK"));
				data.add(o);
			}
			JsonObject o = state("1", "data", data);
			o.add("cust", cust);
			return o;
		}
		return null;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static JsonArray rowsOf(List<Map<String, String>> rows, String... cols) {
		JsonArray a = new JsonArray();
		for (Map<String, String> r : rows) {
			JsonObject o = new JsonObject();
			for (String c : cols) {
				o.addProperty(c, v(r, c));
			}
			a.add(o);
		}
		return a;
	}
}
