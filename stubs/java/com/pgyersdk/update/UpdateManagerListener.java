/*
 * 替身：蒲公英 SDK 的 com.pgyersdk.update.UpdateManagerListener（检查更新的回调）。
 * 调用方在匿名子类里直接调用 getAppBeanFromString、startDownloadTask，所以它是抽象类。
 */
package com.pgyersdk.update;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** 新版本信息 {"data":{"downloadURL":...}} 转成 AppBean；解析失败返回 null */
	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			AppBean appBean = new AppBean();
			appBean.setDownloadURL(data.optString("downloadURL"));
			return appBean;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 交给系统（浏览器）下载新版本安装包 */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
	}
}
