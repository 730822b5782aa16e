package com.cytarix.pec.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();

	public static HttpUtil mHttpUtil = null;

	/**
	 * This is static, so every instance shares it. httpAccess reads it when the task is queued,
	 * not when the task runs on the pool thread.
	 */
	private static HTTP_TYPE mType = HTTP_TYPE.GET;

	public enum HTTP_TYPE {
		GET, POST
	}
	
	/** 对请求结果进行处理的回调接口 */
	public IHttpCallback mCallback = null;
	
	/** 请求链接 */
	private URL mUrl = null;
	
	/**
	 * Requests run on this pool of two threads, so callbacks arrive off the calling thread. All
	 * instances share this pool.
	 */
	private static ExecutorService mRequestThreadPool = Executors.newFixedThreadPool(2);
	
	private HttpUtil(URL url, IHttpCallback callback) {
		super();
		this.mUrl = url;
		this.mCallback = callback;
	}

	/**
	 * 获取实例(请保证使用前getHttpUtil已经被调用过)
	 * 
	 * @return
	 */
	public static HttpUtil getInstance() {
		if (null != mHttpUtil) {
			return mHttpUtil;
		} else {
			Log.d(TAG, "please new HttpUtil first!");
			return null;
		}
	}

	public static void deleteHttpUtil() {
		if (null != mHttpUtil) {
			mHttpUtil = null;
		}
	}
	
	public HTTP_TYPE getType() {
		return mType;
	}

	/**
	 * 获取http工具类实例
	 * 
	 * @param url
	 * 			请求路径
	 * @param callback
	 * 			返回值处理接口
	 * @return 
	 * 			http工具类实例
	 */
	public static HttpUtil getHttpUtil(URL url, IHttpCallback callback) {
		// A new instance is created on every call. Anyone holding the previous instance
		// can still use it.
		mHttpUtil = new HttpUtil(url, callback);
		return mHttpUtil;
	}

	/**
	 * 先设置好URL、IHttpCallback，然后再调用该方法
	 */
	public void httpGet() {
		mType = HTTP_TYPE.GET;

		httpAccess();
	}

	/**
	 * 先设置好URL、IHttpCallback，然后再调用该方法
	 */
	public void httpPost() {
		mType = HTTP_TYPE.POST;

		httpAccess();
	}

	/**
	 * Runs the request asynchronously. Errors from opening, connecting or reading go to
	 * onException and are not thrown to the caller.
	 */
	private void httpAccess() {
		final HTTP_TYPE type = mType;

		this.mRequestThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				BufferedReader reader = null;
				try {
					URLConnection con = mUrl.openConnection();
					connection = (HttpURLConnection) con;
					
					switch (type) {
					case GET:
						// get
						connection.setRequestMethod("GET");
						break;
					case POST:
						// post
						connection.setRequestMethod("POST");
						break;
					default:
						break;
					}
					// Allows 5 seconds to connect and 30 seconds per read. Exceeding either ends
					// in onException.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(30000);

					connection.setDoOutput(type == HTTP_TYPE.POST);
					connection.setDoInput(true);
					connection.setRequestProperty("Accept-Charset", "utf-8");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.connect();

					@SuppressWarnings("unused")
					DataOutputStream out = type == HTTP_TYPE.POST ? new DataOutputStream(connection.getOutputStream()) : null;

					// 读取响应  
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String lines;
					StringBuffer sb = new StringBuffer("");
					// Lines are joined without separators, so line breaks in the response body are
					// dropped.
					while ((lines = reader.readLine()) != null) {
						lines = new String(lines.getBytes(), "utf-8");
						sb.append(lines);
					}
					System.out.println(sb);
					reader.close();
					// 断开连接
					connection.disconnect();
					// onResponse is called inside the try, so an exception thrown by the callback
					// is also reported through onException.
					mCallback.onResponse(sb.toString());

				} catch (Exception e) {
					e.printStackTrace();
					if (null != reader) {
						try {
							reader.close();
						} catch (Exception ignored) {
						}
					}
					if (null != connection) {
						connection.disconnect();
					}
					mCallback.onException(e);
				}
			}
		});
	}
}
