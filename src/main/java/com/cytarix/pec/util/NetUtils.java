/*
 * Provides network state queries, the configured sync server address and plain HTTP GET requests.
 * httpGet and sendHttpRequest share get, which opens one HttpURLConnection per call, treats any
 * status other than 200 as an IOException and returns the trimmed UTF-8 body. The synchronous form
 * turns failures into an empty string; the asynchronous form runs on a new thread and reports
 * through HttpCallbackListener on that thread. The connectivity methods share getActiveNetwork.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import singlewolf.logtofile.Log;

/**
 * 网络工具
 */
public class NetUtils {
	/** 网络测试地址返回此值表示服务器可用 */
	public static final String FLAG_NET_WORK = "NETWORK_OK";
	/** 网络测试地址（拼在 http://ip 之后） */
	private static final String NET_TEST_URL = "/Ecrc_SyncService/servlet/NetTestServlet";
	/** 连接、读取超时（毫秒） */
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * 异步请求回调（在后台线程中回调）
	 */
	public interface HttpCallbackListener {
		void onFinish(String response);

		/** @param error 请求失败（超时、无法连接、服务器异常）时为true */
		void onError(boolean error);
	}

	public static String getNetTestUrl() {
		return NET_TEST_URL;
	}

	/**
	 * 当前同步服务器地址（host:port）：同步设置中保存的地址，没有时取默认地址
	 */
	public static String getCurrentIP(Context context) {
		// Reads a private preferences file named after the package with the ".syncCofig" suffix.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".syncCofig",
				Context.MODE_PRIVATE);
		return sp.getString(StringResource.settings_key_ws_address, ConfigSync.getIpDefault);
	}

	/** 是否有可用网络 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型：-1 无网络，1 WIFI，2 移动网络
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected network other than WIFI, including non-mobile types, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 网络状态说明（日志用） */
	public static String getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "无网络";
		}
		return info.getTypeName() + ":" + info.getState();
	}

	/** 运营商名称（日志用） */
	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 同步GET请求（不可在主线程调用），失败时返回""
	 */
	public static String httpGet(String url) {
		try {
			return get(url);
		} catch (IOException e) {
			Log.e("httpGet失败：" + url + " " + e.getMessage());
			// An empty body and a failure both give "", so callers cannot tell them apart.
			return "";
		}
	}

	/**
	 * 异步GET请求，结果在后台线程回调
	 */
	public static void sendHttpRequest(final String url, final HttpCallbackListener listener) {
		// Each call starts its own thread, and the callbacks run there, so the listener must post
		// any UI work to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = get(url);
				} catch (IOException e) {
					Log.e("请求失败：" + url + " " + e.getMessage());
					if (listener != null) {
						// onError is always passed true, and onFinish is not called after an
						// error.
						listener.onError(true);
					}
					return;
				}
				if (listener != null) {
					listener.onFinish(response);
				}
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Only 200 counts as success; any other status, including other 2xx codes, is raised
			// as an IOException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Trimming removes surrounding whitespace and line breaks, so a body of "NETWORK_OK"
			// followed by a newline compares equal to FLAG_NET_WORK.
			return new String(out.toByteArray(), "UTF-8").trim();
		} finally {
			// Disconnect runs on both success and failure.
			conn.disconnect();
		}
	}

	/**
	 * 去掉会破坏JSON文本的字符（引号、反斜杠、换行等控制字符）
	 */
	public static String JsonCharFilter(String value) {
		if (value == null) {
			return "";
		}
		// Removes double quotes, backslashes and ASCII control characters, so a"b\c becomes abc;
		// null becomes "".
		return value.replaceAll("[\"\\\\\\p{Cntrl}]", "");
	}
}
