/*
 * Sends SOAP 1.1 calls with ksoap2 and turns failed requests into host switching through IPConfig.
 * A public call first turns a relative service path into a full URL, using the address saved in
 * the package's sync preferences or a default host, and then sends the request. When a request
 * fails, IPConfig is asked to change address and its status is returned; the public loop retries
 * while that status is NEW and attempts remain. A successful reply resets IPConfig's change count,
 * and so does an OVER status, which also raises an IOException.
 */
package com.cytarix.framework.sync.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytarix.framework.sync.IPConfig;
import com.cytarix.framework.sync.IPConfig.IPChangeStat;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import singlewolf.logtofile.Log;

public class WebServiceConn {
	public static final int NORMAL = 0;

	private final Context context;
	/**
	 * Default HTTP timeout in milliseconds (60 seconds); TransputWS raises it with setTimeOut.
	 */
	private int timeOut = 60000;
	/**
	 * Preferences file named after the package plus ".syncCofig", read for the saved service
	 * address.
	 */
	private final SharedPreferences sp;
	private boolean showMsg = true;

	public WebServiceConn(Context context) {

		this.context = context;
		this.sp = context.getSharedPreferences(context.getPackageName() + ".syncCofig", Context.MODE_PRIVATE);
	}

	public void setTimeOut(int time) {
		this.timeOut = time;
	}

	/**
	 * needChangeIP is the number of extra attempts: 0 gives one request, 2 up to three, and the
	 * URL is resolved again from preferences before each one. Returns the SOAP body, or null if
	 * the attempts run out on a NEW status or the body was not a SoapObject.
	 */
	public Object getSoapObject(WebServiceAttribute wsAttribute, List<WebAttrKV> params, int needChangeIP) throws IOException {

		Object response = null;
		IPChangeStat stat = IPChangeStat.NEW;

		Integer changeIP = new Integer(needChangeIP);
		// 请求失败且已切换地址时，按剩余次数重试
		while (stat == IPChangeStat.NEW && changeIP > -1) {
			changeIP--;
			wsAttribute = this.getRealURL(wsAttribute);
			Object obj = this.getSoapObject(wsAttribute, params);
			if (obj instanceof IPChangeStat) {
				stat = (IPChangeStat) obj;
				continue;
			} else {
				response = obj;
				stat = IPChangeStat.OVER;
				IPConfig config = new IPConfig(context);
				config.resetIPChangeCount();
			}
		}

		return response;
	}

	/**
	 * Same retry loop as getSoapObject, except that the URL is resolved with getLogRealURL.
	 */
	public Object getSoapObjectLog(WebServiceAttribute wsAttribute, List<WebAttrKV> params, int needChangeIP) throws IOException {

		Object response = null;
		IPChangeStat stat = IPChangeStat.NEW;

		Integer changeIP = new Integer(needChangeIP);
		while (stat == IPChangeStat.NEW && changeIP > -1) {
			changeIP--;
			wsAttribute = this.getLogRealURL(wsAttribute);
			Object obj = this.getSoapObject(wsAttribute, params);
			if (obj instanceof IPChangeStat) {
				stat = (IPChangeStat) obj;
				continue;
			} else {
				response = obj;
				stat = IPChangeStat.OVER;
				IPConfig config = new IPConfig(context);
				config.resetIPChangeCount();
			}
		}

		return response;
	}

	private WebServiceAttribute getRealURL(WebServiceAttribute attribute) {
		String url = attribute.getServiceURL();
		if (!url.startsWith("http")) {
			String defaultIP = ConfigSync.getIpDefault;
			String hostAddress = this.sp.getString(StringResource.settings_key_ws_address, defaultIP);
			url = "http://" + hostAddress + url;
		}
		attribute.setRealURL(url);
		return attribute;
	}

	private WebServiceAttribute getLogRealURL(WebServiceAttribute attribute) {

		String url = attribute.getServiceURL();
		if (!url.startsWith("http")) {
			String defaultIP = "";
			// The log host defaults to the general default when that contains the marker text, and
			// otherwise to a fixed log host; a saved address overrides both.
			if(ConfigSync.getIpDefault.contains("dtscrctest")){
				defaultIP = ConfigSync.getIpDefault;
			}else{
				defaultIP = "logserver.example:8083";
			}
			String hostAddress = this.sp.getString(StringResource.settings_key_ws_address, defaultIP);
			url = "http://" + hostAddress + url;
		}
		attribute.setRealURL(url);
		return attribute;
	}

	private Object getSoapObject(WebServiceAttribute attribute, List<WebAttrKV> params) throws IOException {

		SoapObject rpc = new SoapObject(attribute.getNameSpace(), attribute.getMethodName());
		if (params != null) {
			for (WebAttrKV kv : params) {
				rpc.addProperty(kv.getKey(), kv.getValue());
			}
		}
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelop.dotNet = attribute.getSoapIsFromDotNet();
		envelop.bodyOut = rpc;

		// Registers Base64 marshalling so that byte[] property values can be serialized.
		new MarshalBase64().register(envelop);

		Object result = null;

		String webServiceURL = attribute.getRealURL();
		HttpTransportSE ht = new HttpTransportSE(webServiceURL, this.timeOut);

		try {

			Log.i("ServiceURL:" + webServiceURL);

			// 发送请求

			ht.call(attribute.getSoapAction(), envelop);

			result = envelop.bodyIn;

			// Any body that is not a SoapObject is reported as null.
			if (!(result instanceof SoapObject)) {

				result = null;
			}

		} catch (XmlPullParserException e) {

			// All three catch blocks act the same: IPConfig switches address and its status goes
			// back to the retry loop, except OVER, which resets the count and becomes an
			// IOException carrying the original message.
			e.printStackTrace();
			IPConfig config = new IPConfig(context);
			result = config.changeIPAddress();
			if (result == IPChangeStat.OVER) {

				config.resetIPChangeCount();
				throw new IOException(e.getMessage());
			}

		} catch (IOException e) {

			e.printStackTrace();
			IPConfig config = new IPConfig(context);
			result = config.changeIPAddress();
			if (result == IPChangeStat.OVER) {

				config.resetIPChangeCount();
				throw new IOException(e.getMessage());
			}

		} catch (Exception e) {

			e.printStackTrace();
			IPConfig config = new IPConfig(context);
			result = config.changeIPAddress();
			if (result == IPChangeStat.OVER) {

				config.resetIPChangeCount();
				throw new IOException(e.getMessage());
			}

		}

		return result;
	}

	public void setShowMsg(boolean showMsg) {
		this.showMsg = showMsg;
	}
}
