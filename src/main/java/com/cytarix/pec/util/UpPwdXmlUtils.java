/*
 * Fetches the password-change URL on a worker thread and sends the outcome to the Handler as one
 * empty message. It sends MSG_SUCCESS when isSuccess accepts the reply and MSG_FAILURE otherwise.
 * isSuccess walks the pull-parser events to the first element named return and judges only that
 * element's text.
 */
package com.cytarix.pec.util;

import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import singlewolf.logtofile.Log;

/**
 * 修改服务器密码：请求 upUserPwd 并解析返回的XML（return 为 true 表示成功）
 * 成功发送 1101（修改本地密码），失败发送 1102
 */
public class UpPwdXmlUtils {
	public static final int MSG_SUCCESS = 1101;
	public static final int MSG_FAILURE = 1102;

	private final String mUrl;
	private final Handler mHandler;

	public UpPwdXmlUtils(String url, Handler handler) {
		mUrl = url;
		mHandler = handler;
	}

	/** 后台执行 */
	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = NetUtils.httpGet(mUrl);
				// A null or empty response counts as failure inside isSuccess.
				mHandler.sendEmptyMessage(isSuccess(response) ? MSG_SUCCESS : MSG_FAILURE);
			}
		}).start();
	}

	/** 返回XML中 return 元素的值为 true（或1）时成功 */
	static boolean isSuccess(String xml) {
		if (xml == null || xml.length() == 0) {
			return false;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// 按本地名匹配（<ns:return>）
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(xml));
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "return".equals(parser.getName())) {
					// Only the first return element counts. "true" in any case or "1" means
					// success. Any other text, a missing element or a parse error means failure.
					String value = parser.nextText().trim();
					return "true".equalsIgnoreCase(value) || "1".equals(value);
				}
			}
		} catch (Exception e) {
			Log.e("修改密码返回解析失败：" + e.getMessage());
		}
		return false;
	}
}
