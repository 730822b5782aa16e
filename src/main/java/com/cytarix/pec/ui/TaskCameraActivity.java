/*
 * Takes a single photo with a live camera preview and returns a result code to the caller. The
 * camera is opened when the preview surface is created and released when that surface is
 * destroyed. The capture button calls takePicture, and the picture callback writes the JPEG bytes
 * to the file chosen by getPictureFile, then finishes with getDoneCode. Subclasses change the
 * camera direction, output file and result code through these three protected hooks.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import singlewolf.logtofile.Log;

/**
 * 指标拍照：后置相机预览，拍照后照片存为图片目录下的picture.jpg，以camera_done返回
 */
public class TaskCameraActivity extends Activity implements SurfaceHolder.Callback {

	/** 拍照完成的返回码 */
	public static final int camera_done = 2;

	private Camera mCamera;
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_camera);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.msurfaceview);
		surfaceView.getHolder().addCallback(this);
		mButton = (Button) findViewById(R.id.mbutton);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					// 拍照完成前不可重复点击
					mButton.setEnabled(false);
					// takePicture stops the preview; if saving fails, the callback restarts it.
					mCamera.takePicture(null, null, picture);
				}
			}
		});
	}

	/** 使用的相机 */
	protected int getCameraFacing() {
		return Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/** 照片保存位置 */
	protected File getPictureFile() {
		return new File(SDCardUtils.getImageParentPath(this, "picture.jpg"));
	}

	/** 拍照完成的返回码 */
	protected int getDoneCode() {
		return camera_done;
	}

	private final Camera.PictureCallback picture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File file = getPictureFile();
			// Parent directories are created first so the stream can open on a path that does not
			// exist yet.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// The result is set only after the stream is closed, so the caller finds a
				// complete file.
				setResult(getDoneCode());
				finish();
			} catch (IOException e) {
				Log.e("照片保存失败", e);
				ToastUtils.showCenterToast(TaskCameraActivity.this, "照片保存失败，请重新拍照");
				// Re-enabling the button and restarting the preview let the user try again on the
				// same screen.
				mButton.setEnabled(true);
				camera.startPreview();
			}
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop stops at the first camera whose facing matches, because the condition also
		// requires mCamera to still be null.
		for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == getCameraFacing()) {
				mCamera = Camera.open(i);
			}
		}
		// With no matching camera, or if opening fails to yield one, the activity closes without
		// setting a result.
		if (mCamera == null) {
			ToastUtils.showCenterToast(this, "无法打开相机");
			finish();
			return;
		}
		try {
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("打开相机预览失败", e);
			// On preview failure the camera is released and cleared, so surfaceDestroyed skips
			// releasing it again.
			mCamera.release();
			mCamera = null;
			ToastUtils.showCenterToast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 离开界面即释放相机，供其他应用使用
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
