/*
 * Shows the second step of an inventory record and saves it back through SalePointDB. The record
 * is loaded by the ID in the launch intent, and its FINALLY flag and remark fill a radio group and
 * an edit box. initialization runs initData before initView because showHistoryData reads
 * mInventory. A successful update also updates the status of the record's photos, sends a local
 * refresh broadcast and closes the screen. A failed update shows a toast and keeps the screen
 * open. In scan mode the signature buttons, remark box and radio buttons are disabled, and the
 * photo button is relabelled for viewing.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventoryEntity;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>说明:</b>步骤二 <br>
 */

public class TakePictureActitity extends AbstractBaseActivity{

	private Button mTakePictureBtn,mSignatureBtn,mSeeSignatureBtn;
	private EditText mRemarkEdit;
	private RadioGroup whetherFinallData;
	private Button nextBtn;

	//数据库对象
	private SalePointDB mDB;
	//获取数据标记
	private String mInventoryID;
	//是否仅浏览
	private boolean mIsScan;
	private Context mContext;
	//声明输入法管理者，用于隐藏输入法
	private InputMethodManager imm;
	private InventoryEntity mInventory;

	/**
	 * Puts the record ID and scan flag under the keys INVENTORYID and MISSCAN, the same keys
	 * initData reads back.
	 */
	public static void actionStart(Context context,String inventoryID,boolean isScan){
		Intent intent = new Intent(context, TakePictureActitity.class);
		intent.putExtra("INVENTORYID", inventoryID);
		intent.putExtra("MISSCAN", isScan);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_take_picture;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}

	/**
	 * 获取传进来的数据
	 */
	private void initData(){
		mContext = TakePictureActitity.this;
		mDB = new SalePointDB(mContext);
		mInventoryID = (String) getIntent().getSerializableExtra("INVENTORYID");
		// Open this screen only through actionStart, because this cast unboxes the extra and needs
		// MISSCAN to be present.
		mIsScan = (Boolean) getIntent().getSerializableExtra("MISSCAN");
		mInventory = new InventoryEntity();
		// The record comes from the database lookup, and showHistoryData treats an empty
		// INVENTORY_ID as no stored record.
		mInventory = mDB.getinventoryEntity(mInventoryID);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView(){
		//标题中间
		TextView titleView = (TextView) findViewById(R.id.textView_title_center);
		titleView.setText("步骤二");
		mTakePictureBtn = (Button) findViewById(R.id.take_picture_btn);
		mSignatureBtn = (Button) findViewById(R.id.take_signature);
		mSeeSignatureBtn = (Button) findViewById(R.id.see_signature);
		mRemarkEdit = (EditText) findViewById(R.id.edit_remark);
		whetherFinallData = (RadioGroup) findViewById(R.id.rg_finall_data);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//展示历史数据
		showHistoryData();
		//是浏览还是编辑
		if(mIsScan){
			mTakePictureBtn.setText("查看");
			mSignatureBtn.setEnabled(false);
			mSeeSignatureBtn.setEnabled(false);
			mRemarkEdit.setEnabled(false);
			whetherFinallData.setEnabled(false);
			// Disabling the RadioGroup does not disable its child buttons, so each child is
			// disabled in turn.
			for(int i = 0; i < whetherFinallData.getChildCount(); i++){
				whetherFinallData.getChildAt(i).setEnabled(false);
			}
		}
		nextBtn = (Button) findViewById(R.id.nextBtn);//下一步按钮
	}

	/***
	 * 显示实体中以前的数据
	 */
	private void showHistoryData() {
		// Only a FINALLY of "1" changes the selection; any other value, such as "0", leaves the
		// buttons as the layout sets them.
		if(!TextUtils.isEmpty(mInventory.getINVENTORY_ID())){//存在历史数据，直接显示面板
			//是否导入/导出最终数据
			if(mInventory.getFINALLY().equals("1")){
				((RadioButton)whetherFinallData.getChildAt(0)).setChecked(true);
			}
			//备注信息
			mRemarkEdit.setText(mInventory.getREMARK());
		}
	}

	/**
	 * 指定各个监听
	 */
	@Override
	protected void bindListener() {
		mTakePictureBtn.setOnClickListener(this);
		mSignatureBtn.setOnClickListener(this);
		mSeeSignatureBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}
	
	/**
	 * 去除各个监听
	 */
	@Override
	protected void unbindListener() {
		mTakePictureBtn.setOnClickListener(null);
		mSignatureBtn.setOnClickListener(null);
		mSeeSignatureBtn.setOnClickListener(null);
		nextBtn.setOnClickListener(null);
	}

	/**
	 * 清理内存
	 */
	@Override
	public void releaseMemory() {

	}

	/**
	 * 各个事件处理
	 */
	@Override
	public void onClick(View v) {
		// Only the photo button and the next button are handled; the photo screen gets the same ID
		// and scan flag.
		switch (v.getId()) {
		case R.id.take_picture_btn:
				InventoryPhotoActivity.actionStart(mContext, mInventoryID, mIsScan);
			break;
		case R.id.nextBtn:
			saveData();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 菜单事件处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The menu item with ID Menu.FIRST + 1 saves the same way as the next button, and the call
		// still reaches the base class afterwards.
		case Menu.FIRST + 1:
			saveData();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 保存数据
	 */
	private void saveData(){
		//隐藏输入法
		imm.hideSoftInputFromWindow(mRemarkEdit.getWindowToken(), 0);
		// The entity is filled from the widgets before the update, so the database gets the
		// current radio choice and remark.
		putValueToEntity();
		boolean result = mDB.updateInventory(mInventory);
		if(result){
			List<InventoryPhotoEntity> mPhotoList = new ArrayList<InventoryPhotoEntity>();
			// The photos are fetched by the same ID only after the record update succeeds, and the
			// whole list is passed to updatemediaStatus.
			mPhotoList = mDB.getInventoryPhoto(mInventoryID);
			mDB.updatemediaStatus(mPhotoList);
			Intent intent = new Intent();
			intent.putExtra("RefreshData", 1);
			// Receivers registered with LocalBroadcastManager for this action get RefreshData = 1,
			// and the broadcast stays within the app process.
			intent.setAction("com.cytarix.pec.ui.CHECK_STOCK_TASK");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
			localBroadcastManager.sendBroadcast(intent);
			finish();
		}else {
			ToastUtils.showCenterToast(mContext, "保存失败！");
		}
	}
	
	/**
	 * 将控件的值赋值给实体
	 */
	private void putValueToEntity(){
		//是否导入/导出最终数据:0="否",1="是",
		if(((RadioButton)whetherFinallData.getChildAt(0)).isChecked()){
			// A checked first button writes "1"; otherwise "0" is written.
			mInventory.setFINALLY("1");
		}else{
			mInventory.setFINALLY("0");
		}
		//备注信息
		if(!TextUtils.isEmpty(mRemarkEdit.getText().toString())){
			// An empty remark leaves the stored REMARK as it was, so clearing the box never clears
			// a saved remark.
			mInventory.setREMARK(mRemarkEdit.getText().toString());
		}
	}

}
