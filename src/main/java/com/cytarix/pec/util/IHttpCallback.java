package com.cytarix.pec.util;

/**
 * HttpUtil calls these methods on its worker thread, not on the UI thread.
 */
public interface IHttpCallback {

	/**
	 * 结果处理接口
	 * 
	 * @param responseStr
	 *            http请求结果
	 */
	public void onResponse(String responseStr);

	/**
	 * 异常处理接口
	 * @param e 异常
	 */
	public void onException(Exception e);
}
