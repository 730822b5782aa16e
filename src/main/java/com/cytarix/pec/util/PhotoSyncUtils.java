/*
 * Uploads photos on a background thread and reports a text summary to the caller's Handler as
 * MSG_UPLOAD_RESULT. Before it starts, it checks the network and asks the user to confirm. At the
 * start of the upload it removes the files and database rows of the media that SalePointDB reports
 * as surplus. The progress dialog is created lazily, reused on later uploads, shown on the calling
 * thread and dismissed through the Handler. Call onClickUploadImage on the UI thread, because it
 * builds dialogs.
 */
package com.cytarix.pec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.view.CustomProgress;

import java.io.File;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * 照片上传：确认后上传拍照临时目录中的照片，结果以消息 304（obj为结果说明）发给handler
 */
public class PhotoSyncUtils {
	/** 上传结果消息 */
	public static final int MSG_UPLOAD_RESULT = 304;

	private final Context mContext;
	private final UserInfoEntity mUserInfo;
	private final SalePointDB mDB;
	private final Handler mHandler;
	private CustomProgress mProgressDialog;

	public PhotoSyncUtils(Context context, UserInfoEntity userInfo, SalePointDB db, Handler handler) {
		mContext = context;
		mUserInfo = userInfo;
		mDB = db;
		mHandler = handler;
	}

	/**
	 * 询问是否上传照片（无网络时只提示）
	 */
	public void onClickUploadImage() {
		// A return value of -1 is treated as no connection. In the prompt, 1 is labelled WIFI and
		// any other value is labelled GPRS.
		int net = NetUtils.getAPNType(mContext);
		if (net == -1) {
			AlertDialogUtils.showInfoDialog(mContext, "网络连接失败，请检查网络连接。");
			return;
		}
		new AlertDialog.Builder(mContext).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("当前网络: " + (net == 1 ? "WIFI" : "GPRS") + ",您是否要上传照片？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadImage();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void uploadImage() {
		// The dialog is created only on the first upload, so repeated uploads reuse the same
		// instance.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, "图片上传中...", false, null);
		}
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on the worker thread before the file list is fetched, because it does
				// file and database work.
				clearSurplusMedia();
				MultimediaUpload up = new MultimediaUpload(mContext);
				List<File> imageList = up.getFileList();
				int uploaded = 0;
				int failed = 0;
				StringBuilder exception = new StringBuilder();
				for (File image : imageList) {
					try {
						if (up.uploadFiles(image, "001", mUserInfo.getEmpCode(), GlobalApplication.ws_MediaNameSpace,
								GlobalApplication.ws_MediaMethodName, GlobalApplication.ws_MediaTransputServiceURL)) {
							uploaded++;
							// Only files that uploaded successfully are deleted. Failed ones stay
							// on disk for a later attempt, as the result text tells the user.
							image.delete();
						} else {
							failed++;
						}
					} catch (Exception e) {
						Log.e("照片上传异常：" + e.toString());
						failed++;
						// Each reason is numbered with the running failure count, which also
						// counts plain false returns. For example, if the first file returns false
						// and the second throws, the entry reads "2:<exception>".
						exception.append(failed).append(":").append(e.toString()).append("\n");
					}
				}
				// Example: 5 files with 3 uploaded and 2 failed gives the counts 5/3/2, plus the
				// exception reasons because failed > 0. An empty list gives only the no-images
				// message.
				final String result = imageList.isEmpty() ? "暂无上传图片!"
						: "文件总数:" + imageList.size() + "个。\n已上传:" + uploaded + "个。\n未上传:" + failed
								+ "个。\n未上传的照片请稍后继续尝试" + (failed > 0 ? "\n异常原因:\n" + exception : "");
				Log.i("照片上传:" + result);
				// Posting to the Handler runs the dismiss on the Handler's thread, which must be
				// the thread that owns the dialog. The result message is then queued to the same
				// Handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Message msg = mHandler.obtainMessage(MSG_UPLOAD_RESULT, result);
						mHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * 清除已上传（多余）的多媒体文件及其记录
	 */
	private void clearSurplusMedia() {
		// For each listed name, both the saved copy and the temp copy are deleted. The database
		// records are removed afterwards in a single call.
		List<String> multimediaList = mDB.getSurplusMultimedia("1");
		for (String name : multimediaList) {
			SDCardUtils.deleteFile(new File(SDCardUtils.getImagePath(mContext, name)));
			SDCardUtils.deleteFile(new File(SDCardUtils.getImageTempPath(mContext, name)));
		}
		mDB.deleteMultimediaData(multimediaList);
	}
}
