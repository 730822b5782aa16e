/*
 * 替身：com.neil.myandroidtools 工具库的 download.Download（下载新版本安装包并安装）。
 * 用系统的 DownloadManager 下载到应用的外部文件目录（Download），下载完成后打开系统安装界面。
 */
package com.neil.myandroidtools.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.neil.myandroidtools.log.Log;

public class Download {

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * @param fileName 保存的文件名；null 时取 url 的最后一段
	 */
	public void downloadAndInstall(Context context, String url, String fileName) {
		Uri uri = Uri.parse(url);
		if (fileName == null) {
			fileName = uri.getLastPathSegment();
		}
		final Context appContext = context.getApplicationContext();
		final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType(APK_MIME_TYPE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		final long downloadId = manager.enqueue(request);
		Log.i("开始下载安装包：" + url);

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
					return;
				}
				appContext.unregisterReceiver(this);
				Uri apk = manager.getUriForDownloadedFile(downloadId);
				if (apk == null) {
					Log.i("安装包下载失败");
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(apk, APK_MIME_TYPE);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				appContext.startActivity(install);
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}
}
