package com.cytarix.framework.sync.ws;

/**
 * WebService 调用属性：命名空间、方法名、服务路径（相对路径时由 WebServiceConn 补全为 realURL）
 */
public class WebServiceAttribute {
	private String nameSpace;
	private String methodName;
	private String serviceURL;
	private String realURL;
	/** 服务端是否为 .NET */
	private boolean soapIsFromDotNet = false;

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getRealURL() {
		return realURL;
	}

	public void setRealURL(String realURL) {
		this.realURL = realURL;
	}

	/** SOAPAction：命名空间/方法名 */
	public String getSoapAction() {
		return nameSpace + "/" + methodName;
	}

	public boolean getSoapIsFromDotNet() {
		return soapIsFromDotNet;
	}
}
