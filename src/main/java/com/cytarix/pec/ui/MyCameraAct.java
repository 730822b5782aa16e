/*
 * Runs a camera screen that records at most 2 asset photos. Each capture becomes a Photo with a
 * fresh GUID, the customer, asset and visit ids read from the intent extras, a fixed company code,
 * the employee code from the stored user info and a timestamp. Confirm puts the list into the
 * launching intent as "PHOTO" and returns it with result code CAMERARESULT. The back key finishes
 * directly when empty, otherwise opens a dialog whose OK deletes the photo files and then
 * finishes.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.application.GlobalApplication;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.Photo;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.MyCameraView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCameraAct extends Activity implements MyCameraView.TakePictureListener,
		View.OnClickListener {

	private MyCameraView myCameraView;
	private ImageButton takePhotoBtn;
	private List<Photo> photos;
	private ImageView mFlashImg;
	public static final int CAMERARESULT = 0x102;// 定义一个返回码
	private TextView textv_title_center, textv_txt_right;
	/**
	 * Read once from the intent extras and copied into every Photo created by onTakePictureEnd.
	 */
	private String custId, assetsCode, assetsId, visitCustId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_camera_view);
		custId = getIntent().getStringExtra("CUSTID");
		assetsCode = getIntent().getStringExtra("ASSETSCODE");
		assetsId = getIntent().getStringExtra("ASSETSID");
		visitCustId = getIntent().getStringExtra("VISITCUSTID");
		photos = new ArrayList<Photo>();
		textv_title_center = (TextView) findViewById(R.id.textv_title_center);
		textv_txt_right = (TextView) findViewById(R.id.textv_txt_right);

		myCameraView = (MyCameraView) findViewById(R.id.view_camera);
		takePhotoBtn = (ImageButton) findViewById(R.id.btn_takephoto);
		mFlashImg = (ImageView) findViewById(R.id.btn_flash);
		textv_title_center.setText("拍照");
		textv_txt_right.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		mFlashImg.setOnClickListener(this);

	}

	/***
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Has no debounce and no empty check, so an empty list can be returned.
		case R.id.textv_txt_right:// 确定
			Intent intent = this.getIntent();
			// The ArrayList created in onCreate is Serializable, so the cast holds; its Photo
			// elements must also be serializable for the extra to be delivered.
			intent.putExtra("PHOTO", (Serializable) photos);
			// The result code is 0x102 rather than RESULT_OK, so the caller has to match
			// CAMERARESULT.
			setResult(CAMERARESULT, intent);
			finish();
			break;
		case R.id.btn_takephoto:// 拍照
			if (!Utils.isFastDoubleClick()) {
				// Caps the list at 2 entries.
				if (photos.size() >= 2) {
					ToastUtils.showToast(MyCameraAct.this, "最多拍摄2张照片！！！");
				} else {
					takePhotoBtn.setVisibility(View.GONE);
					// Passes an empty name; the name used for the file arrives later as imgName
					// and is stored as PHOTO_NAME.
					myCameraView.takePicture(MyCameraAct.this, "");
				}
			}
			break;
		case R.id.btn_flash:// 闪光灯

			if (myCameraView.getFlashMode() == MyCameraView.FlashMode.ON) {
				myCameraView.setFlashMode(MyCameraView.FlashMode.OFF);
				mFlashImg.setImageResource(R.drawable.btn_flash_off);
			} else if (myCameraView.getFlashMode() == MyCameraView.FlashMode.OFF) {
				myCameraView.setFlashMode(MyCameraView.FlashMode.ON);
				mFlashImg.setImageResource(R.drawable.btn_flash_on);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps its own static lastClickTime, separate from MultiCameraAct.Utils, with the same
	 * one-second rule.
	 */
	public static class Utils {
		private static long lastClickTime;

		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 1000) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm, String imgName, boolean isSave) {
		// The bitmap itself is not kept; only metadata and the file name are stored.
		if (bm != null) {
			bm.recycle();
		}

		// Dereferenced for the employee code below, so a stored user is required.
		UserInfoEntity userInfoEntity = AppUtils
				.getUserInfo(MyCameraAct.this);
		Photo photo = new Photo();
		photo.setASSETS_INVENTORY_PHOTO_ID(GuidUtils.GenerateGUID());
		photo.setASSETS_CODE(assetsCode);
		photo.setASSETS_ID(assetsId);
		photo.setVISIT_TASK_ID(visitCustId);
		photo.setCUST_ID(custId);
		photo.setPHOTO_NAME(imgName);
		photo.setCOMPANY_CODE("001");
		photo.setEMP_CODE(userInfoEntity.getEmpCode());
		photo.setUPDATE_DT(DateTimeUtils.GenerateDate());
		photos.add(photo);
		ToastUtils.showToast(MyCameraAct.this, "拍摄了第" + photos.size() + "张照片");
		takePhotoBtn.setVisibility(View.VISIBLE);

	}

	//监听返回键--有照片时确认是否退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(photos.size()==0){
				finish();
			}else{
				showQuitDialog(MyCameraAct.this, "有拍摄的照片没有整理直接退出会删除之前拍摄的照片");
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Same flow as in MultiCameraAct but with the dialog_double layout; the cancel button also
	 * takes focus so it is the default target.
	 */
	public void showQuitDialog(final Context context, String msgStr) {
		final Dialog lDialog = new Dialog(context, R.style.dialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_double);
		((TextView) lDialog.findViewById(R.id.dialog_title))
				.setText("提示");
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(msgStr);
		((Button) lDialog.findViewById(R.id.ok)).setText("确定");
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.dismiss();// 关闭对话框
						((MyCameraAct) context).deletePhotos();
						((MyCameraAct) context).finish();
					}
				});
		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.dismiss();// 关闭对话框
					}
				});
		((Button) lDialog.findViewById(R.id.cancel)).setFocusable(true);
		((Button) lDialog.findViewById(R.id.cancel)).requestFocus();
		((Button) lDialog.findViewById(R.id.cancel))
				.setFocusableInTouchMode(true);
		lDialog.show();
	}
	
	
	
	
	/**
	 * Each path is the parent folder for an empty name (created if missing) plus PHOTO_NAME; files
	 * that don't exist are skipped.
	 */
	public void deletePhotos() {
		for (int i = 0; i < photos.size(); i++) {
			File file = new File(getImagePath("") + photos.get(i).getPHOTO_NAME());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Creates the parent directory if needed and returns it with imageName appended; with an empty
	 * name it returns the directory alone.
	 */
	public static String getImagePath(String imageName) {
		StringBuilder imagePath = new StringBuilder();
		String imageParentPath = SDCardUtils.getImageParentPath(
				GlobalApplication.getContext(), imageName);
		File file1 = new File(imageParentPath);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		imagePath.append(imageParentPath);
		imagePath.append(imageName);
		return imagePath.toString();
	}
}
