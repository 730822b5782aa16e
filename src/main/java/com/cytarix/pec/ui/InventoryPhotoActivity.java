/*
 * Lets a user take up to ten photos for one inventory record and save the set. initData loads the
 * stored photo rows for the inventory ID from SalePointDB into mPhotoList. Each row position is
 * tied to one take button and one view button, and mOldPhotoList keeps a copy of the names at the
 * same index. A take click starts the camera with the slot index as request code, onActivityResult
 * renames the captured file and updates that slot, and saveData writes the joined names and the
 * change flags back to the database. In scan mode the take buttons are hidden, so photos can only
 * be viewed.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.ImageProcessingTools;
import com.cytarix.pec.util.PhotoAttrsUtil;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

public class InventoryPhotoActivity extends AbstractBaseActivity {
	private Context mContext;
	private String mInventoryID;//库存ID
	private boolean mIsScan;//是否扫描陈列
	public static final int REQUEST_CODE_TAKEPHOTO = 256;
	private UserInfoEntity mUserInfo;
	private SalePointDB mDB;
	/**
	 * putBtnToList fills both lists in slot order, so index i of each list refers to the same
	 * photo slot as index i of mPhotoList.
	 */
	private List<Button> mTakePhotoBtnList;
	private List<Button> mSeePhotoBtnList;
	/** 存放拍照数据 */
	private List<InventoryPhotoEntity> mPhotoList;
	/** 存放原始拍照数据，用于修改拍照后对比要变更的记录 **/
	private List<InventoryPhotoEntity> mOldPhotoList;
	private Button mTakePhotoBtn_1, mTakePhotoBtn_2, mTakePhotoBtn_3, mTakePhotoBtn_4, mTakePhotoBtn_5, mTakePhotoBtn_6, mTakePhotoBtn_7, mTakePhotoBtn_8, mTakePhotoBtn_9, mTakePhotoBtn_10;
	private Button mSeePhotoBtn_1, mSeePhotoBtn_2, mSeePhotoBtn_3, mSeePhotoBtn_4, mSeePhotoBtn_5, mSeePhotoBtn_6, mSeePhotoBtn_7, mSeePhotoBtn_8, mSeePhotoBtn_9, mSeePhotoBtn_10;
	private Button nextBtn;
	
	/**
	 * 打开拍照页面
	 * 
	 * @param context
	 * @param inventoryID 库存ID
	 * @param isScan 是否扫描陈列
	 */
	public static void actionStart(Context context,String inventoryID,boolean isScan){
		Intent intent = new Intent(context, InventoryPhotoActivity.class);
		// initData reads both keys back with getSerializableExtra, casting to String and to
		// Boolean, so the keys must match exactly.
		intent.putExtra("INVENTORYID", inventoryID);
		intent.putExtra("MISSCAN", isScan);
		context.startActivity(intent);
	}
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_inventory_photo;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData must run before initView, because showHistoryData inside initView walks
		// mPhotoList and fills mOldPhotoList.
		initData();
		initView();
	}

	/**
	 * initData:初始化数据
	 */
	private void initData() {
		this.mContext = this;
		//获取当前用户
		this.mUserInfo = AppUtils.getUserInfo(mContext);
		this.mDB = new SalePointDB(mContext);
		
		this.mInventoryID = (String) getIntent().getSerializableExtra("INVENTORYID");
		this.mIsScan = (Boolean) getIntent().getSerializableExtra("MISSCAN");
		
		this.mTakePhotoBtnList = new ArrayList<Button>();
		this.mSeePhotoBtnList = new ArrayList<Button>();
		this.mPhotoList = new ArrayList<InventoryPhotoEntity>();
		
		this.mOldPhotoList = new ArrayList<InventoryPhotoEntity>();
		
		// This replaces the empty list created above with the stored rows for this inventory.
		// showHistoryData indexes the ten-button lists by row position, so there can be at most
		// ten rows.
		this.mPhotoList = mDB.getInventoryPhoto(mInventoryID);
	}
	/**
	 * initView:初始化页面控件
	 */
	private void initView() {
		((TextView) this.findViewById(R.id.textView_title_center)).setText("拍照采集");
		this.mTakePhotoBtn_1 = (Button) findViewById(R.id.take_picture_1);
		this.mTakePhotoBtn_2 = (Button) findViewById(R.id.take_picture_2);
		this.mTakePhotoBtn_3 = (Button) findViewById(R.id.take_picture_3);
		this.mTakePhotoBtn_4 = (Button) findViewById(R.id.take_picture_4);
		this.mTakePhotoBtn_5 = (Button) findViewById(R.id.take_picture_5);
		this.mTakePhotoBtn_6 = (Button) findViewById(R.id.take_picture_6);
		this.mTakePhotoBtn_7 = (Button) findViewById(R.id.take_picture_7);
		this.mTakePhotoBtn_8 = (Button) findViewById(R.id.take_picture_8);
		this.mTakePhotoBtn_9 = (Button) findViewById(R.id.take_picture_9);
		this.mTakePhotoBtn_10 = (Button) findViewById(R.id.take_picture_10);
		
		this.mSeePhotoBtn_1 = (Button) findViewById(R.id.see_picture_1);
		this.mSeePhotoBtn_2 = (Button) findViewById(R.id.see_picture_2);
		this.mSeePhotoBtn_3 = (Button) findViewById(R.id.see_picture_3);
		this.mSeePhotoBtn_4 = (Button) findViewById(R.id.see_picture_4);
		this.mSeePhotoBtn_5 = (Button) findViewById(R.id.see_picture_5);
		this.mSeePhotoBtn_6 = (Button) findViewById(R.id.see_picture_6);
		this.mSeePhotoBtn_7 = (Button) findViewById(R.id.see_picture_7);
		this.mSeePhotoBtn_8 = (Button) findViewById(R.id.see_picture_8);
		this.mSeePhotoBtn_9 = (Button) findViewById(R.id.see_picture_9);
		this.mSeePhotoBtn_10 = (Button) findViewById(R.id.see_picture_10);

		// This must come before showHistoryData, which looks buttons up by index in the lists
		// filled here.
		putBtnToList();
		showHistoryData();

		this.nextBtn = (Button) this.findViewById(R.id.nextBtn);
	}
	
	/**
	 * showHistoryData：初始化展示历史数据
	 */
	private void showHistoryData() {
		for (InventoryPhotoEntity photoEntity : mPhotoList) {
			// New objects are built, not shared, so CHANGE flags set later on mOldPhotoList never
			// alter mPhotoList; index i here matches index i in mPhotoList.
			InventoryPhotoEntity temp=new InventoryPhotoEntity();//只复制INVENTORY_ID，PHOTO_NAME两个字段
			temp.setINVENTORY_ID(photoEntity.getINVENTORY_ID());
			temp.setPHOTO_NAME(photoEntity.getPHOTO_NAME());
			mOldPhotoList.add(temp);
			
		}
		
		// The retake label set here is what onActivityResult later checks to see whether a slot
		// already had a photo.
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (!TextUtils.equals(mPhotoList.get(i).getPHOTO_NAME(), "image")) {//PHOTO_NAME不等于image代表已拍照
				mTakePhotoBtnList.get(i).setText("重拍");
				mSeePhotoBtnList.get(i).setVisibility(View.VISIBLE);
			}
		}
		// 是否扫描陈列，扫描不需要填写拍照图片
		if (mIsScan) {
			for (int i = 0; i < mTakePhotoBtnList.size(); i++) {
				mTakePhotoBtnList.get(i).setVisibility(View.GONE);//隐藏拍照按钮
			}
		} 
	}

	private void putBtnToList() {
		this.mTakePhotoBtnList.add(mTakePhotoBtn_1);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_2);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_3);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_4);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_5);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_6);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_7);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_8);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_9);
		this.mTakePhotoBtnList.add(mTakePhotoBtn_10);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_1);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_2);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_3);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_4);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_5);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_6);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_7);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_8);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_9);
		this.mSeePhotoBtnList.add(mSeePhotoBtn_10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			saveData();
			break;
		case R.id.take_picture_1:// 数字代表的是TakePhotoBtnList里的索引
			takePhoto(0);
			break;
		case R.id.see_picture_1:
			SeePhoto(0);
			break;
		case R.id.take_picture_2:
			takePhoto(1);
			break;
		case R.id.see_picture_2:
			SeePhoto(1);
			break;
		case R.id.take_picture_3:
			takePhoto(2);
			break;
		case R.id.see_picture_3:
			SeePhoto(2);
			break;
		case R.id.take_picture_4:
			takePhoto(3);
			break;
		case R.id.see_picture_4:
			SeePhoto(3);
			break;
		case R.id.take_picture_5:
			takePhoto(4);
			break;
		case R.id.see_picture_5:
			SeePhoto(4);
			break;
		case R.id.take_picture_6:
			takePhoto(5);
			break;
		case R.id.see_picture_6:
			SeePhoto(5);
			break;
		case R.id.take_picture_7:
			takePhoto(6);
			break;
		case R.id.see_picture_7:
			SeePhoto(6);
			break;
		case R.id.take_picture_8:
			takePhoto(7);
			break;
		case R.id.see_picture_8:
			SeePhoto(7);
			break;
		case R.id.take_picture_9:
			takePhoto(8);
			break;
		case R.id.see_picture_9:
			SeePhoto(8);
			break;
		case R.id.take_picture_10:
			takePhoto(9);
			break;
		case R.id.see_picture_10:
			SeePhoto(9);
			break;
		default:
			break;
		}
	}

	/**
	 * 调用相机拍照
	 * 
	 * @param slot
	 *            按钮索引，作为请求码
	 */
	private void takePhoto(int slot) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera always writes to the same temp file, picture.jpg, which
				// onActivityResult then reads from the same path, so only one capture can be
				// pending at a time.
				File imgFile = new File(SDCardUtils.getImageTempPath(
						mContext, "picture.jpg"));
				Uri uri = Uri.fromFile(imgFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// The slot index doubles as the request code, so onActivityResult uses requestCode
				// directly as the index into mPhotoList and both button lists.
				startActivityForResult(intent, slot);
			} catch (Exception e) {
				Toast.makeText(this.mContext, "创建图片存储目录信息失败", Toast.LENGTH_LONG).show();
				Log.e("保存异常", e);
			}
		} else {
			Toast.makeText(this.mContext, "SD卡不存在，请插入SD卡!", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture does nothing, so the slot, its name and its labels stay as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			// 获得原图
			try {
				File picture = new File(SDCardUtils.getImageTempPath(
						mContext, "picture.jpg"));
				if (!picture.exists()) {
					Toast.makeText(this, "照片不存在！", Toast.LENGTH_LONG).show();
				} else {
					// 照片缺少拍摄属性时视为虚拟照片
					if (PhotoAttrsUtil.getPhotoAttrs(
							SDCardUtils.getImageTempPath(mContext,
									"picture.jpg")) != null
							&& PhotoAttrsUtil.getPhotoAttrs(
									SDCardUtils.getImageTempPath(
											mContext, "picture.jpg"))
									.getAperture() == null
							&& PhotoAttrsUtil.getPhotoAttrs(
									SDCardUtils.getImageTempPath(
											mContext,
											"picture.jpg"))
									.getDatetime() == null
							&& PhotoAttrsUtil.getPhotoAttrs(
									SDCardUtils.getImageTempPath(
											mContext,
											"picture.jpg"))
									.getExposure_time() == null) {
						// A photo is rejected only when its attributes were read and aperture,
						// datetime and exposure time are all null. If getPhotoAttrs returns null,
						// this branch is skipped and the photo is accepted.
						ToastUtils.showCenterToast(this,
								"不要使用虚拟照片,请按照正规流程拍照完成任务！");
					} else {
						// This runs before getMD5Name, so the name below is computed from the file
						// as it stands after this call.
						FileUtil.saveCompressBitmap(
								SDCardUtils.getImageTempPath(mContext,
										"picture.jpg"),
								400.0);
						// The name is the employee code, a pipe, the MD5-derived name of the
						// picture and .jpg. The same string goes into mPhotoList, the multimedia
						// table and, through saveData, the joined name list.
						String name = mUserInfo.getEmpCode() + "|"
								+ ImageProcessingTools.getMD5Name(picture)
								+ ".jpg";
						String photoPath = SDCardUtils.getImageTempPath(
								mContext, name);

						// If the rename fails, the method returns with the slot unchanged and
						// picture.jpg still at the temp path.
						if (!picture.renameTo(new File(photoPath))) {
							Toast.makeText(this, "照片保存失败！", Toast.LENGTH_LONG).show();
							return;
						}

						
						// 按钮已是重拍时，标记原记录为已变更
						if(TextUtils.equals("重拍", mTakePhotoBtnList.get(requestCode).getText())){
							mOldPhotoList.get(requestCode).setCHANGE("1");
						}
						
						this.mPhotoList.get(requestCode).setPHOTO_NAME(name);
						this.mPhotoList.get(requestCode).setUPDATE_DT(DateTimeUtils.GenerateDate());
						// The new file is registered in the database with flag "1" right away,
						// before saveData runs.
						mDB.addMultimediaStorage(name, "1");
						mSeePhotoBtnList.get(requestCode).setVisibility(
								View.VISIBLE);// 设置查阅按钮可视
						mTakePhotoBtnList.get(requestCode).setText("重拍");
					}
				}
			} catch (IOException e) {
				Toast.makeText(this, "文件异常!", Toast.LENGTH_LONG).show();
				Log.e("文件异常", e);
			} catch (Exception e) {
				Toast.makeText(this, "系统异常!", Toast.LENGTH_LONG).show();
				Log.e("创建录音文件失败", e);
			} catch (OutOfMemoryError e) {
				// OutOfMemoryError is an Error, not an Exception, so the Exception catch above
				// does not cover it and it needs its own catch.
				Toast.makeText(this, "内存不足,请退出系统再尝试!", Toast.LENGTH_LONG)
						.show();
				Log.e("内存不足,请退出系统再尝试!", e);
			}
		}
	}
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		// This copies in 1444-byte chunks. A missing source file does nothing, and any failure is
		// logged and swallowed, so the caller gets no sign of success or failure.
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					while ( (byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The nested finally closes the output stream even if closing the input stream
					// throws.
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("复制单个文件操作出错", e); 
		}
}  
	private void SeePhoto(int position) {
		Intent intent = new Intent();
		intent.setClass(mContext, ShowPicture.class);
		Bundle bundle = new Bundle();
		// This passes the stored name of the slot and a 1-based label, so slot 0 is shown as 照片1.
		bundle.putString("photoName", mPhotoList.get(position).getPHOTO_NAME());
		bundle.putString("photoType", "照片" + (position + 1));// 展示照片页面显示要用
		bundle.putString("CUST_NAME", "暂时不用");
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; returning true still lets the menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item id 2 triggers the same save as nextBtn.
		case 2:
			saveData();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void saveData() {
		// Every slot name except the placeholder "image" is joined with commas. For example, the
		// names a.jpg, image, b.jpg give "a.jpg,b.jpg". When no photo was taken, PHOTO_NAME is
		// left unset on saveEntity.
		StringBuilder photoNames=new StringBuilder();
		for (int i = 0; i < mPhotoList.size(); i++) {
			if(!mPhotoList.get(i).getPHOTO_NAME().equals("image")){
				photoNames.append(mPhotoList.get(i).getPHOTO_NAME());
				photoNames.append(",");
			}
		}
		
		InventoryPhotoEntity saveEntity=new InventoryPhotoEntity();
		saveEntity.setINVENTORY_ID(mInventoryID);//这一行代码是打开界面的时候传进来的，就是当前库存单id
		if (photoNames.length()>0){
			//去除最后分隔符‘，’
			String names=photoNames.toString().substring(0 ,photoNames.toString().length() - 1);
			saveEntity.setPHOTO_NAME(names);//拍照名称
		}
		saveEntity.setPHOTO_TYPE("0");

		// saveInvPhoto runs before changePhotoRecord, and the activity closes only when both
		// return true. If either fails, the screen stays open with its current slots so the user
		// can save again.
		if(mDB.saveInvPhoto(saveEntity)){
			if(mDB.changePhotoRecord(mOldPhotoList)){
				Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				InventoryPhotoActivity.this.finish();
			}else{
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void bindListener() {
		// This uses the button fields assigned in initView, so initialization must have run first.
		this.mTakePhotoBtn_1.setOnClickListener(this);
		this.mTakePhotoBtn_2.setOnClickListener(this);
		this.mTakePhotoBtn_3.setOnClickListener(this);
		this.mTakePhotoBtn_4.setOnClickListener(this);
		this.mTakePhotoBtn_5.setOnClickListener(this);
		this.mTakePhotoBtn_6.setOnClickListener(this);
		this.mTakePhotoBtn_7.setOnClickListener(this);
		this.mTakePhotoBtn_8.setOnClickListener(this);
		this.mTakePhotoBtn_9.setOnClickListener(this);
		this.mTakePhotoBtn_10.setOnClickListener(this);

		this.mSeePhotoBtn_1.setOnClickListener(this);
		this.mSeePhotoBtn_2.setOnClickListener(this);
		this.mSeePhotoBtn_3.setOnClickListener(this);
		this.mSeePhotoBtn_4.setOnClickListener(this);
		this.mSeePhotoBtn_5.setOnClickListener(this);
		this.mSeePhotoBtn_6.setOnClickListener(this);
		this.mSeePhotoBtn_7.setOnClickListener(this);
		this.mSeePhotoBtn_8.setOnClickListener(this);
		this.mSeePhotoBtn_9.setOnClickListener(this);
		this.mSeePhotoBtn_10.setOnClickListener(this);

		this.nextBtn.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		// This clears exactly the set of listeners that bindListener registered.
		this.mTakePhotoBtn_1.setOnClickListener(null);
		this.mTakePhotoBtn_2.setOnClickListener(null);
		this.mTakePhotoBtn_3.setOnClickListener(null);
		this.mTakePhotoBtn_4.setOnClickListener(null);
		this.mTakePhotoBtn_5.setOnClickListener(null);
		this.mTakePhotoBtn_6.setOnClickListener(null);
		this.mTakePhotoBtn_7.setOnClickListener(null);
		this.mTakePhotoBtn_8.setOnClickListener(null);
		this.mTakePhotoBtn_9.setOnClickListener(null);
		this.mTakePhotoBtn_10.setOnClickListener(null);

		this.mSeePhotoBtn_1.setOnClickListener(null);
		this.mSeePhotoBtn_2.setOnClickListener(null);
		this.mSeePhotoBtn_3.setOnClickListener(null);
		this.mSeePhotoBtn_4.setOnClickListener(null);
		this.mSeePhotoBtn_5.setOnClickListener(null);
		this.mSeePhotoBtn_6.setOnClickListener(null);
		this.mSeePhotoBtn_7.setOnClickListener(null);
		this.mSeePhotoBtn_8.setOnClickListener(null);
		this.mSeePhotoBtn_9.setOnClickListener(null);
		this.mSeePhotoBtn_10.setOnClickListener(null);

		this.nextBtn.setOnClickListener(null);
	}

	@Override
	public void releaseMemory() {
	}



}
