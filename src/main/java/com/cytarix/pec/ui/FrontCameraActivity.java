/*
 * Front-camera variant of the task camera: it opens the front-facing camera, writes the photo to
 * the path of the Uri the caller passed as MediaStore.EXTRA_OUTPUT, and reports RESULT_OK.
 */
package com.cytarix.pec.ui;

import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 店头前置拍照（H5模块ZW_Camera_TakePhotoFront）：前置相机拍照，照片存到调用方以MediaStore.EXTRA_OUTPUT传入的文件，以RESULT_OK返回
 */
public class FrontCameraActivity extends TaskCameraActivity {

	@Override
	protected int getCameraFacing() {
		return Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	@Override
	protected File getPictureFile() {
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return new File(output.getPath());
	}

	@Override
	protected int getDoneCode() {
		return RESULT_OK;
	}
}
