/*
 * Shows one stored photo full screen with pinch-zoom and lets the user delete it. onCreate builds
 * paths from the "photoPath" extra under the "media" and "media_temp" image folders, loads the
 * media copy through ImageLoader and wires the zoom attacher. A tap on the photo closes the
 * screen. The delete button opens a confirm dialog whose OK button calls deletePhoto. deletePhoto
 * removes both copies and returns the "POS" extra to the caller as "DELETEPOS" with result code
 * DELETE_PHOTO_RESULT.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.SDCardUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoView extends Activity implements View.OnClickListener {

	private ImageView mPhotoView;
	private PhotoViewAttacher mAttacher;
	/**
	 * Result code set only by deletePhoto; other exits, such as closing on a photo tap, leave the
	 * activity's default result.
	 */
	public static final int DELETE_PHOTO_RESULT = 259;
	private TextView deleteBtn;
	private TextView title;
	private String tempPhotoPath;
	private String mediaPhotoPath;
	private DisplayImageOptions options;
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_photo_view);
		// Falls back to -1 when the caller passes no position; the value is sent back unchanged as
		// DELETEPOS.
		pos = getIntent().getIntExtra("POS",-1);
		
		// Caches on disk only, not in memory, and downsamples by powers of two; the placeholder
		// drawable shows while loading and on failure.
		options = 
			new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no) 
				.showImageOnFail(R.drawable.friends_sends_pictures_no) 
				.cacheOnDisk(true) 
				.cacheInMemory(false) 
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()) 
				.build();

		tempPhotoPath = SDCardUtils.getImageParentPath(this, "media_temp") + 
				"/" + getIntent().getStringExtra("photoPath");
		mediaPhotoPath = SDCardUtils.getImageParentPath(this, "media") + 
				"/" + getIntent().getStringExtra("photoPath");
		String mediaPhotoUri = "file://" + SDCardUtils.getImageParentPath(this, "media") + 
		"/" + getIntent().getStringExtra("photoPath");
		
		deleteBtn = (TextView) findViewById(R.id.textv_txt_right);
		deleteBtn.setText("删除");
		deleteBtn.setOnClickListener(this);
		String show = getIntent().getStringExtra("SHOW");
		// "SHOW" equal to "1" makes the screen read-only by hiding the delete button; a missing
		// extra leaves the button visible.
		if(null != show && show.equals("1")){
			deleteBtn.setVisibility(View.GONE);
		}
		
		
		title = (TextView) findViewById(R.id.textv_title_center);
		title.setText("照片");

		mPhotoView = (ImageView) findViewById(R.id.imgv_evlauate_photo);
		// The attacher is created before loading starts, so update() in onLoadingComplete can
		// refit zoom and bounds to the loaded bitmap's size.
		mAttacher = new PhotoViewAttacher(mPhotoView);
		ImageLoader.getInstance().displayImage(mediaPhotoUri, mPhotoView,
				options, 
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mAttacher.update();
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}
		);

		// Tapping the photo closes the screen without setting a result.
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textv_txt_right:
			showDeletePhotoDialog(ShowPhotoView.this, "删除图片将无法找回,是否删除");
		break;
		}
	}
	
	/**
	 * OK dismisses the dialog and then deletes; cancel only dismisses and takes initial focus. The
	 * cast in the OK handler needs context to be a ShowPhotoView, which holds for the call in
	 * onClick.
	 */
	public void showDeletePhotoDialog(final Context context, String msgStr) {
		final Dialog lDialog = new Dialog(context, R.style.dialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_double);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText("提示");
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(msgStr);
		// 事件监听
		((Button) lDialog.findViewById(R.id.ok)).setText("确定");
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
				((ShowPhotoView) context).deletePhoto();
			}
		});
		((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		
		((Button) lDialog.findViewById(R.id.cancel)).setFocusable(true);
		((Button) lDialog.findViewById(R.id.cancel)).requestFocus();
		((Button) lDialog.findViewById(R.id.cancel)).setFocusableInTouchMode(true);
		lDialog.show();
	}
	
	/**
	 * A file that is not present is skipped. Either way, the result is still set and the screen
	 * finishes.
	 */
	private void deletePhoto() {
		File file = new File(tempPhotoPath);
		if(file.exists()){
			file.delete();
		}
		File file1 = new File(mediaPhotoPath);
		if(file1.exists()){
			file1.delete();
		}
		// Reuses the launching intent as result data, so the caller gets its original extras back
		// along with DELETEPOS.
		Intent intent = getIntent();
		intent.putExtra("DELETEPOS", pos);
		setResult(DELETE_PHOTO_RESULT, intent);
		finish();
	}
}
