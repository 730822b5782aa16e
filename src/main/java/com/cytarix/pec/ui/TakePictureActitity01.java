/*
 * Runs the inventory photo step for one record, loaded and saved through ManagerDB by the ID in
 * the launch intent. initView checks the first radio button before showHistoryData, which may then
 * move the check according to the stored FINALLY. Saving copies the radio choice and remark into
 * the entity and updates the record. On success it updates the status of the record's photos,
 * broadcasts a refresh on the CHECK_STOCK_TASK action and finishes. On failure it leaves the
 * screen open with a toast. Scan mode disables the signature buttons, remark box and both radio
 * buttons, while the photo button switches to viewing.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.InventoryEntity;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Same step as TakePictureActitity, but it uses ManagerDB, and showHistoryData also maps FINALLY "0"
 * to the second button and makes the first button the default.
 */
public class TakePictureActitity01 extends AbstractBaseActivity{

	private Button mTakePictureBtn,mSignatureBtn,mSeeSignatureBtn;
	private EditText mRemarkEdit;
	private RadioGroup whetherFinallData;
	/**
	 * These are held as fields so scan mode can disable both choices directly, without walking the
	 * group's children.
	 */
	private RadioButton radiobtn_data,radiobtn_data1;
	private Button nextBtn;
	//是否导入/导出最终数据
	private LinearLayout mLinearLayout;

	//数据库对象
	private ManagerDB mDB;
	//获取数据标记
	private String mInventoryID;
	//是否仅浏览
	private boolean mIsScan;
	private Context mContext;
	//声明输入法管理者，用于隐藏输入法
	private InputMethodManager imm;
	private InventoryEntity mInventory;
	private UserInfoEntity mUserInfo;

	/**
	 * Puts the record ID and scan flag under the keys INVENTORYID and MISSCAN, which initData
	 * reads back.
	 */
	public static void actionStart(Context context,String inventoryID,boolean isScan){
		Intent intent = new Intent(context, TakePictureActitity01.class);
		intent.putExtra("INVENTORYID", inventoryID);
		intent.putExtra("MISSCAN", isScan);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_take_picture01;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}

	private void initData(){
		mContext = TakePictureActitity01.this;
		mDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(this);
		mInventoryID = (String) getIntent().getSerializableExtra("INVENTORYID");
		// This cast unboxes the extra, so the MISSCAN extra must be present; actionStart always
		// puts it.
		mIsScan = (Boolean) getIntent().getSerializableExtra("MISSCAN");
		mInventory = new InventoryEntity();
		// An empty INVENTORY_ID on the loaded entity is read by showHistoryData as a new record.
		mInventory = mDB.getinventoryEntity(mInventoryID);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView(){
		TextView titleView = (TextView) findViewById(R.id.textView_title_center);
		titleView.setText("库存拍照采集");
		mTakePictureBtn = (Button) findViewById(R.id.take_picture_btn);
		mSignatureBtn = (Button) findViewById(R.id.take_signature);
		mSeeSignatureBtn = (Button) findViewById(R.id.see_signature);
		//备注信息
		mRemarkEdit = (EditText) findViewById(R.id.edit_remark);
		whetherFinallData = (RadioGroup) findViewById(R.id.rg_finall_data);
		radiobtn_data = (RadioButton)findViewById(R.id.radiobtn_data);
		radiobtn_data1 =(RadioButton)findViewById(R.id.radiobtn_data1);
		// The first button is checked before showHistoryData runs. A new record, or a FINALLY such
		// as "2", therefore ends with the first button checked, and putValueToEntity then saves
		// "1".
		whetherFinallData.check(R.id.radiobtn_data);
		mLinearLayout = (LinearLayout) findViewById(R.id.finall_layout);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//展示历史数据
		showHistoryData();
		// The final-data panel is made visible in both scan and edit mode.
		mLinearLayout.setVisibility(View.VISIBLE);
		//是浏览还是编辑
		if(mIsScan){
			mTakePictureBtn.setText("查看");
			mSignatureBtn.setEnabled(false);
			mSeeSignatureBtn.setEnabled(false);
			mRemarkEdit.setEnabled(false);
			whetherFinallData.setEnabled(false);
			radiobtn_data.setEnabled(false);
			radiobtn_data1.setEnabled(false);
		}
		nextBtn = (Button) findViewById(R.id.nextBtn);//下一步按钮
	}
	/***
	 * 显示实体中以前的数据
	 */
	private void showHistoryData() {
		// With a stored ID, "0" checks the second button and the RadioGroup unchecks the first.
		// Without a stored ID, the first button is checked again.
		if(!TextUtils.isEmpty(mInventory.getINVENTORY_ID())){//存在历史数据，直接显示面板
			//是否导入/导出最终数据
			if(mInventory.getFINALLY().equals("1")){
				((RadioButton)whetherFinallData.getChildAt(0)).setChecked(true);

			}else if(mInventory.getFINALLY().equals("0")){
				((RadioButton)whetherFinallData.getChildAt(1)).setChecked(true);
			}
			//备注信息
			mRemarkEdit.setText(mInventory.getREMARK());
		}else{
			//是否导入/导出最终数据
			((RadioButton)whetherFinallData.getChildAt(0)).setChecked(true);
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
		// The photo screen gets the same ID and scan flag; the other buttons have no case here.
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
		// The menu item with ID Menu.FIRST + 1 saves like the next button, and the base class is
		// still called afterwards.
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
		putValueToEntity();
		// The boolean from updateInventory decides between closing with a refresh broadcast and
		// staying open with a toast.
		boolean result = mDB.updateInventory(mInventory);
		if(result){
			List<InventoryPhotoEntity> mPhotoList = new ArrayList<InventoryPhotoEntity>();
			mPhotoList = mDB.getInventoryPhoto(mInventoryID);
			mDB.updatemediaStatus(mPhotoList); //更新mediatus的值
			Intent intent = new Intent();
			intent.putExtra("RefreshData", 1);
			// Receivers registered for this action through LocalBroadcastManager get RefreshData =
			// 1.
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
			// Writing "1" only when the first button is checked maps every other state, including
			// no selection, to "0".
			mInventory.setFINALLY("1");
		}else {
			mInventory.setFINALLY("0");
		}
		//备注信息
		if(!TextUtils.isEmpty(mRemarkEdit.getText().toString())){
			// An empty remark box leaves the stored REMARK unchanged rather than clearing it.
			mInventory.setREMARK(mRemarkEdit.getText().toString());
		}
	}

}
