/*
 * 替身：蒲公英 SDK 的 com.pgyersdk.javabean.AppBean（新版本信息）。
 */
package com.pgyersdk.javabean;

public class AppBean {

	private String downloadURL;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
