/*
 * Shows a camera preview and collects each photo taken on this screen as a base64 data string held
 * in memory. onCreate places a CameraView in the preview layout. The view's surface callbacks open
 * and configure the camera when the surface appears, restart the preview when it changes, and
 * release the camera when it goes away, so the shared camera field is set only while a surface
 * exists. The shutter button requests a JPEG, and the picture callback restarts the preview,
 * rotates and encodes the image, then appends a PhotoInfo to the photos list.
 */
package com.cytarix.pec.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.PhotoInfo;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyCameraActivity extends Activity{

	private LinearLayout linearLayoutCamera;
	private ImageButton cameraPhoto;
	private TextView cameraOk;
	private TextView cameraExit;
	
    /**
     * Shared by the surface callbacks and the shutter handler. It is null before the surface
     * exists, after release, and when setup fails.
     */
    private Camera camera;
    private CameraView cv = null;
    
    /**
     * Prefix of every image name; while it stays empty, names start with "|".
     */
    private String empCode = "";
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycamera);
		
		linearLayoutCamera = (LinearLayout)findViewById(R.id.mycamera_preciew);
		cameraPhoto = (ImageButton)findViewById(R.id.btn_takephoto);
		cameraOk = (TextView)findViewById(R.id.textv_txt_right);
		cameraExit = (TextView)findViewById(R.id.title_bar_left);
		
		cameraOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		cameraExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cameraPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes only the JPEG callback; the shutter and raw callbacks are null.
				camera.takePicture(null, null, picture);
			}
		});
		
        openCamera();
	}

	private Camera.PictureCallback picture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview stops once a picture is taken, so it is restarted before the slower
			// decoding below.
			camera.startPreview();
			// 图片目录
			File imageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/xqtz" + "/img");
			// Creates the xqtz/img folder under external storage when it is missing.
			if (!imageDir.exists() && !imageDir.isDirectory()) {
				imageDir.mkdirs();
			}

			File pictureFile = new File(imageDir, System.currentTimeMillis() + ".jpg");
			try {
				Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);  
		        Matrix matrix = new Matrix();   
		        matrix.reset();        
		        // Rotates 90 degrees to match the portrait display orientation set in
		        // surfaceCreated. For example, a 1600x1200 capture becomes 1200x1600.
		        matrix.postRotate(90);         
		        bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
		        FileUtil.comp(bMap,500.0);
		        // Line breaks are stripped from the encoded text so that the data-URL prefix and
		        // the base64 form a single string.
		        String base64 = "data:image/png;base64," + FileUtil.getBitmapStrBase64(bMap,100).replaceAll("\r|\n", "");
		        if (bMap != null){
		        	// Recycled after encoding, since only the base64 string is kept.
		        	bMap.recycle();
		        }
		        
		        PhotoInfo photoInfo = new PhotoInfo();
		        // The name is empCode, then "|", then the name supplied by CommonUtil.
		        photoInfo.setImageName(empCode + "|" + CommonUtil.getFirstImageName());
		        photoInfo.setBase64(base64);
		        photos.add(photoInfo);
		        // The count is the list size after the add, so the first photo reads as 1.
		        ToastUtils.showToast(MyCameraActivity.this, "拍摄了第" + String.valueOf(photos.size())+"张照片");
		        
	            cameraPhoto.setVisibility(View.VISIBLE);
			} catch (Exception error) {
				error.printStackTrace();
				ToastUtils.showToast(MyCameraActivity.this, "拍照失败");
			}
		}
	};

	private void getImageView(String dir) {
	}

	private Bitmap getImageBitmap(String srcPath) throws FileNotFoundException,
	IOException {
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 150 * 150);
		opts.inJustDecodeBounds = false;
		try {
			bmp = BitmapFactory.decodeFile(srcPath, opts);
		} catch (OutOfMemoryError err) {

		}
		return bmp;
	}
	
	/**
	 * A SurfaceView whose holder callbacks control when the activity's camera is opened and
	 * released.
	 */
	class CameraView extends SurfaceView {
		private SurfaceHolder holder = null;

		public CameraView(Context context) {
			super(context);
			holder = getHolder();
			// Needed for camera preview on old Android versions; newer versions set this
			// automatically and ignore the call.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			holder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					// The camera is null here when opening or setup failed in surfaceCreated.
					if (camera == null) {
						return;
					}
					// Re-applies the current parameters unchanged, then starts the preview on the
					// resized surface.
					Camera.Parameters parameters = camera.getParameters();
					camera.setParameters(parameters);
					camera.startPreview();
				}

				@Override
				@SuppressLint("NewApi")
				public void surfaceCreated(SurfaceHolder holder) {
					// Camera.open() with no argument opens the first back-facing camera.
					camera = Camera.open();
					try {
						camera.setDisplayOrientation(90);
						initCamera();
						camera.setPreviewDisplay(holder);
					} catch (Exception e) {
						// Any setup failure, such as an unsupported focus mode in initCamera,
						// releases the camera and leaves the field null, which the other callbacks
						// check for.
						camera.release();
						camera = null;
						e.printStackTrace();
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (camera == null) {
						return;
					}
					// The preview stops before release, and the field is cleared so later
					// callbacks see no camera.
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			});

		}

	}

	private void openCamera() {
		// Clearing the layout first ensures only one CameraView is attached.
		linearLayoutCamera.removeAllViews();
		cv = null;
		cv = new CameraView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutCamera.addView(cv, params);
	}

	@SuppressLint("InlinedApi")
	private void initCamera() {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG); // 选择图片规格
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);// 闪光灯自动
		// "continuous-picture" is the value of FOCUS_MODE_CONTINUOUS_PICTURE. setParameters throws
		// when the device does not support it, and surfaceCreated catches that.
		parameters.setFocusMode("continuous-picture");// 对于拍摄复杂场景比较有利
		camera.setParameters(parameters);
		camera.startPreview();
		// In continuous-picture mode this lets continuous focusing resume.
		camera.cancelAutoFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				getImageView(ImageTools.getAbsoluteImagePath(data.getData(), this));
				break;
			}
		}
	}
}
