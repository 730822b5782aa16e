/*
 * Runs a camera screen that collects up to 10 photos, each kept as a PhotoInfo holding a name
 * prefixed with the "empCode" intent extra and a compressed image encoded as a base64 data URI. A
 * shutter click passes a shared one-second debounce, hides the shutter and asks MyCameraView for a
 * picture. onTakePictureEnd stores the result and shows the shutter again. Confirm posts the whole
 * list as a sticky EventBus event and finishes. Back or the left title button finishes at once
 * when nothing was taken, otherwise opens a dialog whose OK deletes the photo files first.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.cytarix.pec.model.PhotoInfo;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.MyCameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MultiCameraAct extends Activity implements MyCameraView.TakePictureListener, View.OnClickListener {


	private MyCameraView myCameraView;
	private ImageButton takePhotoBtn;
	/**
	 * Filled only by onTakePictureEnd; its size drives the 10-photo cap, the "take a photo first"
	 * check on confirm and whether leaving needs confirmation.
	 */
	private List<PhotoInfo> photos;
	private ImageView mFlashImg;
	/**
	 * Set just before each capture and read back in onTakePictureEnd instead of the imgName
	 * argument; the shutter stays hidden until that callback, so the value belongs to the capture
	 * in progress.
	 */
	private String imageName;
	public static final int CAMERARESULT = 0x102;// 定义一个返回码
	private TextView textv_title_center, textv_txt_right,textv_txt_left;
	private String empCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_camera_view);
		// getStringExtra yields null when the extra is absent, and the generated names then begin
		// with "null|".
		empCode = getIntent().getStringExtra("empCode");

		photos = new ArrayList<PhotoInfo>();
		textv_title_center = (TextView) findViewById(R.id.textv_title_center);
		textv_txt_right = (TextView) findViewById(R.id.textv_txt_right);
		textv_txt_left = (TextView) findViewById(R.id.title_bar_left);

		myCameraView = (MyCameraView) findViewById(R.id.view_camera);
		takePhotoBtn = (ImageButton) findViewById(R.id.btn_takephoto);

		mFlashImg = (ImageView) findViewById(R.id.btn_flash);
		textv_title_center.setText("拍照");
		textv_txt_right.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		mFlashImg.setOnClickListener(this);
		textv_txt_left.setOnClickListener(this);
	}

	/***
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			// Same rule as the back key: leave at once when empty, otherwise confirm because
			// exiting deletes the files.
			if (photos.size() == 0) {
				finish();
			} else {
				showQuitDialog(MultiCameraAct.this, "退出会删除之前拍摄的照片");
			}
			break;
		case R.id.textv_txt_right:// 确定
			if (!Utils.isFastDoubleClick()) {
				if (photos.size() == 0) {
					ToastUtils.showToast(MultiCameraAct.this, "请先拍照");
				} else {
					// Sticky delivery lets a subscriber that registers after this activity has
					// finished still receive the list.
					EventBus.getDefault().postSticky(photos);
					finish();
				}
			}
			break;
		case R.id.btn_takephoto:// 拍照
			if (!Utils.isFastDoubleClick()) {
				// Checked before capture, so at most 10 entries ever reach the list.
				if (photos.size()>=10) {
					ToastUtils.showCenterToast(this, "最多可拍10张");
				} else {
					// Hidden until onTakePictureEnd makes it visible again, which blocks a second
					// capture while one is pending.
					takePhotoBtn.setVisibility(View.GONE);
					imageName =empCode+"|"+CommonUtil.getFirstImageName();
					myCameraView.takePicture(MultiCameraAct.this, imageName);
				}
			}
			break;
		case R.id.btn_flash:// 闪光灯

			// Only toggles between ON and OFF; any other mode leaves both the camera and the icon
			// unchanged.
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
	 * lastClickTime is static, so every guarded button in the process shares one window. Example:
	 * a click at 5000 ms returns false and stores 5000, a click at 5600 returns true without
	 * storing, and a click at 6100 (difference 1100) returns false. A difference of zero or less
	 * also counts as a fresh click.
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
		// 对bitmap进行处理
		Bitmap bitnew = FileUtil.comp(bm,20.0);
		// 去除回车换行
		String base64 = "data:image/png;base64," + FileUtil.getBitmapStrBase64(bitnew, 100).replaceAll("\r|\n", "");
		// Recycled only after compression and encoding have read it.
		if (bm != null) {
			bm.recycle();
		}
		// Uses the imageName field set at the shutter click; the imgName passed back is ignored.
		PhotoInfo photo=new PhotoInfo();
		photo.setImageName(imageName);
		photo.setBase64(base64);
		photos.add(photo);
		ToastUtils.showToast(MultiCameraAct.this, "拍摄了第" + photos.size() + "张照片");
		takePhotoBtn.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The context must be a MultiCameraAct because the OK handler casts it to call deletePhotos
	 * and finish.
	 */
	public void showQuitDialog(final Context context, String msgStr) {
		final Dialog lDialog = new Dialog(context, R.style.dialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_double_camera);
		((TextView) lDialog.findViewById(R.id.dialog_title))
				.setText("提示");
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(msgStr);
		((Button) lDialog.findViewById(R.id.ok)).setText("确定");
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed before finish so the dialog is closed before the activity goes
						// away.
						lDialog.dismiss();// 关闭对话框
						((MultiCameraAct) context).deletePhotos();
						((MultiCameraAct) context).finish();
					}
				});
		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.dismiss();// 关闭对话框
					}
				});
		((Button) lDialog.findViewById(R.id.cancel))
				.setFocusableInTouchMode(true);
		lDialog.show();
	}
	
	
	/**
	 * Resolves each stored name through SDCardUtils.getImgPath and deletes the file if it exists;
	 * missing files are skipped and the list itself is left as is.
	 */
	public void deletePhotos() {
		for (int i = 0; i < photos.size(); i++) {
			File file = new File(SDCardUtils.getImgPath(this,photos.get(i).getImageName()));
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	
	//监听返回键--有照片时确认是否退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(photos.size()==0){
				finish();
			}else{
				showQuitDialog(MultiCameraAct.this, "退出会删除之前拍摄的照片");
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//获取图片临时保存路径
	public static String getImagePath(String imageName) {
		// Creates the parent directory when it is missing and returns that directory path with
		// imageName appended.
		StringBuilder imagePath = new StringBuilder();
		String imageParentPath =SDCardUtils.getImageTempPath(GlobalApplication.getContext(), imageName);
		File file = new File(imageParentPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		imagePath.append(imageParentPath);
		imagePath.append(imageName);
		return imagePath.toString();
	}
}
