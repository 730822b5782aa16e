/*
 * Shows a live camera preview on a SurfaceView, captures JPEG photos, saves them to a temp folder
 * and reports each result through TakePictureListener. The constructor opens the camera and
 * registers the surface callback. surfaceCreated applies the parameters, binds the preview and
 * starts it, and surfaceDestroyed releases the camera, so the camera lives only while the surface
 * does. setCameraParameters starts an orientation listener whose bucketed angle drives the JPEG
 * rotation. A capture starts with takePicture, and pictureCallback hands the data to the inner
 * DataHandler, which watermarks it, compresses it to a size limit and writes the file before the
 * listener is called.
 */
package com.cytarix.pec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.zwframeh5.ZWH5FrameBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyCameraView extends SurfaceView implements MyCameraOperation {

    public static final String TAG = "CameraView";

    public interface TakePictureListener {
        void onTakePictureEnd(Bitmap bitmap, String name, boolean isHor);
    }

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private FlashMode mFlashMode;
    private TakePictureListener mListener;
    private Camera mCamera;
    private DataHandler mDataHandler;
    /**
     * Device tilt, bucketed to 0, 90, 180 or 270 by the orientation listener;
     * updateCameraOrientation turns it into the JPEG rotation.
     */
    private int mOrientation = 0;
    private boolean mIsFrontCamera = false;
    private UserInfoEntity mUserInfo;
    private Context mContext;
    /**
     * File name for the next saved photo, set by takePicture(listener, name) and used by both
     * DataHandler.save and the listener callback.
     */
    private String imgName;
    private boolean mIsHorizontal = false;
    private OrientationEventListener mOrEventListener;

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // surfaceDestroyed releases the camera, so when the surface is created again the
                // camera must be reopened here.
                if (mCamera == null) {
                    openCamera();
                }
                // Any failure in this block, including a null camera after a failed open, lands in
                // the catch, which only shows a toast and logs. Preview then starts only if a
                // camera exists.
                setCameraParameters();
                mCamera.setPreviewDisplay(getHolder());
            } catch (Exception e) {
                Toast.makeText(getContext(), "打开相机失败", Toast.LENGTH_SHORT).show();
                Log.e(TAG, e.getMessage());
            }
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // This runs before the null check because updateCameraOrientation does nothing on its
            // own when there is no camera.
            updateCameraOrientation();
            if (mCamera == null) {
                return;
            }
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    // After a successful focus the parameters are applied again, which also
                    // replaces the orientation listener.
                    if (success) {
                        setCameraParameters();
                        camera.cancelAutoFocus();
                    }
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The listener is stopped first so it cannot call updateCameraOrientation on a camera
            // that is being released.
            if (mOrEventListener != null) {
                mOrEventListener.disable();
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The handler is created on the first capture and then reused. Its limit is set to 500
            // KB on every capture, replacing the 2000 KB default.
            if (mDataHandler == null) {
                mDataHandler = new DataHandler();
            }
            mDataHandler.setMaxSize(500);
            if (data == null) {
                Log.i(TAG, "拍照数据data为空");
            } else {
                Log.i(TAG, "拍照数据data不为空");
            }
            if (data == null || data.length == 0) {
                Log.i(TAG, "拍照数据data为null");
            } else {
                Log.i(TAG, "拍照数据data");
            }
            // save returns null on null data or a failed write, and the listener still receives
            // that null bitmap.
            Bitmap bm = mDataHandler.save(data);
            // Camera.takePicture stops the preview, so it is restarted here before the listener
            // runs.
            camera.startPreview();
            if (mListener != null) {
                mListener.onTakePictureEnd(bm, imgName, mIsHorizontal);
            }
        }
    };

    public MyCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlashMode = FlashMode.OFF;
        mContext = context;
        mUserInfo = AppUtils.getUserInfo(context);
        getHolder().addCallback(callback);
        openCamera();
    }

    /**
     * 实现了surface的回调，此方法实现了前后摄像头图片旋转的改变
     */
    private void updateCameraOrientation() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Converts device tilt to JPEG rotation: 0 gives 90, 90 gives 180, 180 gives 270, and
            // 270 gives 360, which wraps to 0.
            int degree = (mOrientation + 90) == 360 ? 0 : (mOrientation + 90);
            // For the front camera 90 and 270 swap, so a tilt of 0 yields 270, while 0 and 180 are
            // left unchanged.
            if (mIsFrontCamera) {
                if (degree == 90) {
                    degree = 270;
                } else if (degree == 270) {
                    degree = 90;
                }
            }
            parameters.setRotation(degree);
            // The on-screen preview stays at 90 degrees whatever the tilt; only the saved JPEG
            // follows the device.
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(parameters);
        }
    }

    @SuppressLint("InlinedApi")
    private void setCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Takes the first entry of each supported size list, whatever size the driver happens to
        // list first.
        Camera.Size size1 = sizes.get(0);
        parameters.setPreviewSize(size1.width, size1.height);
        List<Camera.Size> sizes2 = parameters.getSupportedPictureSizes();
        Camera.Size size2 = sizes2.get(0);
        parameters.setPictureSize(size2.width, size2.height);
        parameters.setJpegQuality(100);
        parameters.setJpegThumbnailQuality(100);
        // This auto flash setting is overwritten a few lines later by setFlashMode(mFlashMode),
        // which writes the stored mode.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        mCamera.setParameters(parameters);
        mCamera.cancelAutoFocus();
        setFlashMode(mFlashMode);/*设置闪光灯模式*/
        // Each call disables and replaces the previous listener, so repeated parameter setup keeps
        // a single listener active.
        startOrientationChangeListener();
    }

    /**
     * @return true if the camera open successfully
     */
    @SuppressLint("NewApi")
    private boolean openCamera() {
        // Any camera that is already open is released first, so this method can also be used to
        // switch cameras.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        // For the front camera, it scans every camera and opens the one whose CameraInfo reports
        // front-facing. Otherwise Camera.open() picks the first back-facing camera.
        if (mIsFrontCamera) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        mCamera = Camera.open(i);
                    } catch (Exception e) {
                        mCamera = null;
                        return false;
                    }
                }
            }
        } else {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                mCamera = null;
                return false;
            }
        }
        return true;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startOrientationChangeListener() {
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        mOrEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                int newOrientation = 0;
                // Buckets the sensor angle into the nearest quarter turn. For example, 100 falls
                // in the 45 to 135 range and gives 90, and 330 gives 0. An angle that matches no
                // branch, such as the -1 reported for an unknown orientation, keeps 0.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    newOrientation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    newOrientation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    newOrientation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    newOrientation = 270;
                }
                // Only a change of bucket touches the camera parameters, so small wobbles within a
                // bucket cost nothing.
                if (newOrientation != mOrientation) {
                    mOrientation = newOrientation;
                    updateCameraOrientation();
                }
            }
        };
        mOrEventListener.enable();
    }

    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        // When no camera is open the call does nothing, and the new mode is not stored either.
        if (mCamera != null) {
            mFlashMode = flashMode;
            Camera.Parameters parameters = mCamera.getParameters();
            // Only ON turns the flash on; OFF, AUTO and TORCH all write FLASH_MODE_OFF.
            switch (flashMode) {
                case ON:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case OFF:
                case AUTO:
                case TORCH:
                default:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
            }
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Reuses the listener and file name from the last takePicture(listener, name) call.
     */
    public void takePicture() {
        takePicture(pictureCallback, mListener);
    }

    /**
     * 默认点击后立即拍照
     *
     * @param listener 拍照结束后会回调此接口
     */
    public void takePicture(TakePictureListener listener, String s) {
        this.mListener = listener;
        this.imgName = s;
        takePicture(pictureCallback, mListener);
    }

    /**
     * @param callback called after taking the picture
     */
    public void takePicture(Camera.PictureCallback callback, TakePictureListener listener) {
        // Needs an open camera. No shutter or raw callbacks are passed, so only the JPEG data
        // reaches the callback.
        mCamera.takePicture(null, null, callback);
    }

    /**
     * Writes captured JPEGs into the media_temp image folder, shrinking each one to at most
     * maxSize KB.
     */
    private final class DataHandler {
        private String mImageTempFolder;
        private String bfPath;
        private int maxSize;

        public DataHandler() {
            maxSize = 2000;// 单位是kb
            mImageTempFolder = SDCardUtils.getImageParentPath(getContext(), "media_temp");
            File folder = new File(mImageTempFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // This gets the same media_temp path as mImageTempFolder, so both fields name one
            // folder and the save goes there.
            bfPath = SDCardUtils.getImageParentPath(getContext(), "media_temp");
            File folderBf = new File(bfPath);
            if (!folderBf.exists()) {
                folderBf.mkdirs();
            }
        }

        /**
         * @param data JPEG image data
         * @return the watermarked bitmap, or null if saving failed
         */
        public Bitmap save(final byte[] data) {
            Bitmap bitmap = null;
            if (data != null) {
                // The decoded photo is passed through ZWH5FrameBase.addWatermark before
                // compression, so both the saved file and the returned bitmap are its result.
                bitmap = ZWH5FrameBase.addWatermark(BitmapFactory.decodeByteArray(data, 0, data.length), 0);
                // The listener is always told the photo is not horizontal.
                mIsHorizontal = false;
                String name = bfPath + File.separator + imgName;
                File outFile = new File(name);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(outFile);
                    ByteArrayOutputStream baos = compress(bitmap);
                    out.write(baos.toByteArray());
                    out.flush();
                    out.close();
                    mCamera.getParameters();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(getContext(), "解析相机返回流失败", Toast.LENGTH_SHORT).show();
                    // On failure the bitmap is dropped so callers see null, and the finally block
                    // closes the stream if it is still open.
                    bitmap = null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                Toast.makeText(getContext(), "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            }
            return bitmap;
        }

        /**
         * 图片质量如果太大，需要一定比例压缩
         *
         * @param image 原始图片
         * @return 图片不大于maxSize,存成ByteArrayOutputStream
         */
        public ByteArrayOutputStream compress(Bitmap image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100;
            // Quality drops by one point per pass until the size in whole KB is at most maxSize.
            // With maxSize 500, a 700 KB image at quality 100 is recompressed at 99, then 98, and
            // so on. Integer division means 500 KB plus up to 1023 bytes still passes.
            while (baos.toByteArray().length / 1024 > maxSize) {
                // Once quality would go below 0, the loop stops and returns the quality-0 output,
                // even if that is still too large.
                if (--quality >= 0) {
                    Log.i(TAG, baos.toByteArray().length / 1024 + "");
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                } else {
                    break;
                }
            }
            return baos;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }
    }

}
