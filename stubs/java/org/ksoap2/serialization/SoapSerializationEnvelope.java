/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android): writes a SOAP 1.1
 * request envelope from bodyOut and reads the response body into bodyIn (a SoapObject tree whose
 * leaves are Strings; a soap:Fault becomes an IOException).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET 服务：参数带命名空间 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** 应答的第一个属性（通常为 return） */
	public Object getResponse() throws IOException {
		if (bodyIn instanceof IOException) {
			throw (IOException) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** 请求报文 */
	public byte[] toXml() throws IOException {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
		sb.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"").append(escape(rpc.getNamespace())).append("\">");
		for (int i = 0; i < rpc.getPropertyCount(); i++) {
			String tag = (dotNet ? "n0:" : "") + rpc.getPropertyName(i);
			Object value = rpc.getProperty(i);
			if (value == null) {
				sb.append("<").append(tag).append(" i:nil=\"true\" />");
				continue;
			}
			String type = "d:string";
			String text;
			if (value instanceof byte[]) {
				type = "d:base64Binary";
				text = java.util.Base64.getEncoder().encodeToString((byte[]) value);
			} else {
				if (value instanceof Integer) {
					type = "d:int";
				} else if (value instanceof Long) {
					type = "d:long";
				} else if (value instanceof Boolean) {
					type = "d:boolean";
				}
				text = value.toString();
			}
			sb.append("<").append(tag).append(" i:type=\"").append(type).append("\">")
					.append(escape(text)).append("</").append(tag).append(">");
		}
		sb.append("</n0:").append(rpc.getName()).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	/** 解析应答报文，结果放入 bodyIn */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		// 找到 Body
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no soap Body");
			}
		}
		parser.nextTag();
		String ns = parser.getNamespace();
		String name = parser.getName();
		Object value = read(parser);
		if ("Fault".equals(name)) {
			SoapObject fault = value instanceof SoapObject ? (SoapObject) value : new SoapObject(ns, name);
			// The fault becomes a plain IOException holding only the faultstring, while ksoap2
			// stores a SoapFault, itself an IOException, that also carries faultcode and detail.
			bodyIn = new IOException("SOAP Fault: " + (fault.hasProperty("faultstring") ? fault.getProperty("faultstring") : fault));
		} else {
			bodyIn = value instanceof SoapObject ? value : new SoapObject(ns, name);
		}
	}

	/** 读取当前元素直到其结束标签：有子元素为 SoapObject，否则为文本，xsi:nil 为 null */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String ns = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject so = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (so == null) {
					so = new SoapObject(ns, name);
				}
				String child = parser.getName();
				so.addProperty(child, read(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (nil) {
			return null;
		}
		// Leaf text comes back as a plain String, while ksoap2 wraps simple values in a
		// SoapPrimitive.
		return so != null ? so : text.toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r': sb.append("&#13;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
