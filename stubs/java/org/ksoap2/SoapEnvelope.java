/*
 * Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android): only the version constant the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** 请求体（SoapObject） */
	public Object bodyOut;
	/** 应答体：SoapObject，出错时为 IOException（SOAP Fault） */
	public Object bodyIn;

	/** 只写 SOAP 1.1 报文 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
