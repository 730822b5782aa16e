/*
 * Helpers shared by the H5 bridge and screens. They build the status/msg/data JSON replies,
 * convert org.json trees into plain Java maps and lists, load bitmaps from several kinds of
 * source, split map customer JSON into fixed categories, and print receipt text. The reply
 * builders funnel through data, which pairs up key/value arguments, and response, which wraps the
 * result. JSON assembly errors are logged and a partly filled object is returned instead of
 * throwing.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cytarix.pec.model.CustomerInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.printf.manager.PrintfESCManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import singlewolf.logtofile.Log;

/**
 * 通用工具：H5桥接的返回数据、JSON转换、照片命名、小票打印
 * 返回H5的数据格式：{"status": 状态码, "msg": 说明, "data": {键: 值}}
 */
public class CommonUtil {
	/** 地图客户分类（售点地图） */
	private static final String[] CUST_KEYS = { "inFoodArray", "inDrikArray", "inCommonArray", "unFoodArray",
			"unDrikArray", "unCommonArray" };

	/** null 转为 "" */
	public static String convertStringNull(Object value) {
		return value == null ? "" : value.toString();
	}

	/** null 或 "" 转为 "0" */
	public static String convertZeroNull(Object value) {
		// An empty string also counts as missing: both "" and null give "0", and other values give
		// their toString.
		return value == null || value.toString().length() == 0 ? "0" : value.toString();
	}

	/**
	 * 新照片名称：当前时间（精确到毫秒）.jpg
	 */
	public static String getFirstImageName() {
		// The pattern yields 17 digits, down to milliseconds, before ".jpg".
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
	}

	private static JSONObject response(String status, String msg, JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
			result.put("msg", msg);
			result.put("data", data);
		} catch (JSONException e) {
			Log.e("返回数据组装失败：" + e.getMessage());
		}
		return result;
	}

	private static JSONObject data(String... keyValues) {
		JSONObject data = new JSONObject();
		try {
			// Arguments are read as key/value pairs. An odd trailing argument is ignored, and
			// pairs with a null or empty key are skipped; e.g. ("a","1","","2","b") gives
			// {"a":"1"}.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (keyValues[i] != null && keyValues[i].length() > 0) {
					// With org.json, putting a null value removes the key, so a pair with a null
					// value is left out.
					data.put(keyValues[i], keyValues[i + 1]);
				}
			}
		} catch (JSONException e) {
			Log.e("返回数据组装失败：" + e.getMessage());
		}
		return data;
	}

	/** 返回数据：data 为 {key: value}（key为""时 data 为 {}） */
	public static JSONObject setResponseData(String status, String msg, String key, String value) {
		return response(status, msg, data(key, value));
	}

	/** 返回两个值 */
	public static JSONObject setResponseDataTwo(String status, String msg, String key1, String value1, String key2,
			String value2) {
		return response(status, msg, data(key1, value1, key2, value2));
	}

	/** 返回地图范围：minlng、maxlng、minlat、maxlat */
	public static JSONObject setResponseDataPoint(String status, String msg, String minlng, String maxlng,
			String minlat, String maxlat) {
		return response(status, msg, data("minlng", minlng, "maxlng", maxlng, "minlat", minlat, "maxlat", maxlat));
	}

	/** 返回照片：imageName、base64 */
	public static JSONObject setImgResponseData(String status, String msg, String imageName, String base64) {
		return response(status, msg, data("imageName", imageName, "base64", base64));
	}

	/** 返回定位：latitude、longitude */
	public static JSONObject setLocationResponseData(String status, String msg, double latitude, double longitude) {
		JSONObject data = new JSONObject();
		try {
			// put with a double throws JSONException for NaN or infinite values. That exception is
			// logged, and the reply then lacks the remaining coordinates.
			data.put("latitude", latitude);
			data.put("longitude", longitude);
		} catch (JSONException e) {
			Log.e("返回数据组装失败：" + e.getMessage());
		}
		return response(status, msg, data);
	}

	/** 返回列表：data 为 {key: [...]} */
	public static JSONObject setResponseListData(String status, String msg, String key, List<JSONObject> list) {
		JSONObject data = new JSONObject();
		try {
			// Each JSONObject in the list becomes one element of the array stored under key.
			data.put(key, new JSONArray(list));
		} catch (JSONException e) {
			Log.e("返回数据组装失败：" + e.getMessage());
		}
		return response(status, msg, data);
	}

	/** JSON对象转Map（嵌套的对象、数组转为Map、List） */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		return toMap(json);
	}

	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null object yields an empty map rather than null; toList does the same for a null
		// array.
		if (json == null) {
			return map;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values pass through convert, which recurses into nested objects and arrays.
			map.put(key, convert(json.opt(key)));
		}
		return map;
	}

	public static List<Object> toList(JSONArray array) {
		List<Object> list = new ArrayList<Object>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		} else if (value == JSONObject.NULL) {
			// JSON null becomes Java null, so map values and list elements can be null.
			return null;
		}
		return value;
	}

	public static List<String> toStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// optString turns each element, including numbers, into its string form.
			list.add(array.optString(i));
		}
		return list;
	}

	/**
	 * 图片地址（http地址、data:base64 或本地路径）转为图片
	 */
	public static Bitmap returnUrlToBitMap(Context context, String url) {
		try {
			// Remote images are fetched with 10-second connect and read timeouts. The stream is
			// closed and the connection dropped even if decoding throws.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = null;
				try {
					in = conn.getInputStream();
					return BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
					conn.disconnect();
				}
			} else if (url.startsWith("data:")) {
				// For a data URI, everything after the first comma is Base64-decoded, so a prefix
				// such as "data:image/png;base64," is skipped.
				byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			// Any other string is treated as a local file path, and decodeFile returns null when
			// the file can't be decoded.
			return BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			Log.e("读取图片失败：" + url + " " + e.getMessage());
			// Any exception, including one from a null url, is logged and gives null.
			return null;
		}
	}

	/**
	 * 售点地图的客户数据：{inFoodArray:[…], inDrikArray:[…], inCommonArray:[…], unFoodArray:[…],
	 * unDrikArray:[…], unCommonArray:[…]}，每类都有（没有数据时为空列表）
	 */
	public static Map<String, List<CustomerInfo>> getCustInfo(String json) {
		Map<String, List<CustomerInfo>> result = new HashMap<String, List<CustomerInfo>>();
		JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			// Invalid JSON leaves object null, so every category below ends up as an empty list.
			Log.e("客户数据解析失败：" + e.getMessage());
		}
		Gson gson = new Gson();
		for (String key : CUST_KEYS) {
			List<CustomerInfo> list = null;
			JSONArray array = object == null ? null : object.optJSONArray(key);
			if (array != null) {
				list = gson.fromJson(array.toString(), new TypeToken<List<CustomerInfo>>() {
				}.getType());
			}
			// All six keys are always present in the result; a missing or non-array category maps
			// to a new empty list.
			result.put(key, list == null ? new ArrayList<CustomerInfo>() : list);
		}
		return result;
	}

	/**
	 * 打印小票内容：每行各列以 itemSpacing 个空格分隔，行首空 marginLeft 个空格
	 */
	public static void receiptPrintf(String marginLeft, String itemSpacing, PrintfESCManager printfESCManager,
			ArrayList<List<String>> rows) {
		String margin = spaces(marginLeft);
		String spacing = spaces(itemSpacing);
		StringBuilder text = new StringBuilder();
		for (List<String> row : rows) {
			text.append(margin);
			for (int i = 0; i < row.size(); i++) {
				if (i > 0) {
					text.append(spacing);
				}
				// Example: marginLeft "2", itemSpacing "3" and a row of "A","B" print as two
				// spaces, A, three spaces, B, then a newline.
				text.append(row.get(i));
			}
			text.append("\n");
		}
		// All rows go to the printer as one text block.
		printfESCManager.printText(text.toString());
	}

	/**
	 * 打印小票的最后部分，之后走纸以便撕下
	 */
	public static void lastReceiptPrintf(String marginLeft, String itemSpacing, PrintfESCManager printfESCManager,
			ArrayList<List<String>> rows) {
		receiptPrintf(marginLeft, itemSpacing, printfESCManager, rows);
		// Three newlines are printed after the rows.
		printfESCManager.printText("\n\n\n");
	}

	private static String spaces(String count) {
		int n = 0;
		try {
			// A null or non-numeric count throws here and leaves n at 0; a negative count also
			// yields no spaces.
			n = Integer.parseInt(count.trim());
		} catch (Exception e) {
			// 未设置时不留空
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < n; i++) {
			buf.append(' ');
		}
		return buf.toString();
	}
}
