/*
 * Shows one editable row per department employee for entering a quantity and a money figure, and
 * saves these as plan allotment records through ManagerDB. initData reads the launch extras,
 * including a flag choosing between editing and creating and one choosing allot kind "2" or "1".
 * initView then loads the employees and, when editing, the existing allotments of that kind.
 * loadEmployeeRows builds a row per employee, and the text watchers copy typed values into
 * mPlanAllotEntityList by employee code. Save shows a confirmation dialog whose OK message reaches
 * the handler and calls confirmAssign, which writes the list and reports the outcome in a result
 * dialog.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.PlanAllotEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 指标分配界面
 */
public class AssignTargetActivity extends AbstractBaseActivity {

	/** 保存 */
	private Button buttonSave;
	/** 取消 */
	private Button buttonCancel;
	/** 动态加载人员 */
	private LinearLayout mParentLinearLayout;
	/** 上下文 */
	private Context mContext;
	/** 公共数据库 */
	private ManagerDB mDB;
	/** 业务员实体类 */
	private List<DeptEmpEntity> mDeptEmpEntityList;
	/** 业务指标 */
	private List<PlanAllotEntity> mPlanAllotEntityList;
	/** 提示窗口 */
	private Dialog dialog;
	/** 隐藏输入法 */
	private InputMethodManager inputMethodManager;
	/** 用户对象 */
	private UserInfoEntity mUserInfo;
	/**
	 * True means editing: existing allotments are loaded, missing ones are added per employee, and
	 * save calls updatePlanAllot; false means save stamps fresh IDs and calls createPlanAllot.
	 */
	private boolean isAssign;
	/**
	 * productID, chooseTime and mCategoryID are copied into each new allotment as PRODUCT_ID,
	 * PALN_DATE and PRODUCT_KIND.
	 */
	private String productID;
	private String chooseTime;
	private String mCategoryID;
	// 区分是指定还是自动
	private boolean autotType;
	
	/**
	 * Runs on the main thread; DialogUtils.DIALOG_EXE_OK, sent by the save confirmation dialog, is
	 * the only path to confirmAssign, while code 288 rebuilds rows and 597 re-enables save and
	 * closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 288:
				loadEmployeeRows(mDeptEmpEntityList);
				break;
			case DialogUtils.DIALOG_EXE_OK:
				confirmAssign();
				break;
			case 597:
				buttonSave.setEnabled(true);
				AssignTargetActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};


	/**
	 * 外部接口
	 * 
	 * @param context
	 */
	public static void actionStart(Context context, String productID, String chooseTime, String categoryID,
			boolean isAssign, boolean autotType) {
		// Each argument travels under its own key; initData reads them back by the same keys, so a
		// key renamed on one side only is read as missing.
		Intent intent = new Intent(context, AssignTargetActivity.class);
		intent.putExtra("productID", productID);
		intent.putExtra("time", chooseTime);
		intent.putExtra("categoryID", categoryID);
		intent.putExtra("isAssign", isAssign);
		intent.putExtra("autotType", autotType);
		context.startActivity(intent);
	}

	@Override
	protected void initialization() {
		super.initialization();
		// Kept for onClick, which hides the keyboard once save is pressed.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initData();
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext = this;
		productID = (String) getIntent().getSerializableExtra("productID");
		chooseTime = (String) getIntent().getSerializableExtra("time");
		mCategoryID = (String) getIntent().getSerializableExtra("categoryID");
		// The boolean extras come back boxed and are unboxed by the cast, so starting this
		// activity without them throws a NullPointerException here.
		isAssign = (boolean) getIntent().getSerializableExtra("isAssign");
		autotType =(boolean) getIntent().getSerializableExtra("autotType");
		// Opened here and closed in onDestroy.
		mDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		// Starts empty so that create mode has a list to append to; edit mode replaces it in
		// initView.
		mPlanAllotEntityList = new ArrayList<>();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView)findViewById(R.id.textView_title_center)).setText("人员分配");
		buttonSave = (Button) findViewById(R.id.button_save);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		mParentLinearLayout = (LinearLayout) findViewById(R.id.layout_person_item);

		CountDownLatch getData = new CountDownLatch(1);
		// Employees are read synchronously, before any row is built.
		mDeptEmpEntityList = mDB.getDeptEmp();
		// In edit mode only allotments of the kind string matching autotType ("2" or "1") are
		// loaded, the same ALLOT_KIND that new records receive.
		if (isAssign) {
			if (autotType) {
				mPlanAllotEntityList =mDB.getExistPlanAllot(mCategoryID,"2",productID);
				for (int i = 0; i < mPlanAllotEntityList.size(); i++) {
				}
			} else {
			mPlanAllotEntityList = mDB.getExistPlanAllot(mCategoryID,"1",productID);
			}
		}

		// Must run after the allotments are loaded, because each row is matched against them.
		loadEmployeeRows(mDeptEmpEntityList);
		getData.countDown();
	}

	/**
	 * 动态加载人员
	 * 
	 * @param deptEmpEntityList
	 */
	private void loadEmployeeRows(List<DeptEmpEntity> deptEmpEntityList) {

		for (int i = 0; i < deptEmpEntityList.size(); i++) {
			DeptEmpEntity deptEmpEntity = new DeptEmpEntity();
			deptEmpEntity = deptEmpEntityList.get(i);
			String emp_code = deptEmpEntity.getEMP_CODE();
			// 加载布局布局
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_assign_tiem_2, null);
			// The employee code is stored as a tag on the row and on both fields; the field
			// listeners read it back to find the entities they update.
			linearLayout.setTag(R.id.view_attribute, emp_code);
			TextView names = (TextView) linearLayout.findViewById(R.id.business_name);
			names.setText(deptEmpEntity.getEMP_NAME());
			EditText countEdit = (EditText) linearLayout.findViewById(R.id.business_count);
			countEdit.setTag(R.id.item_attribute, emp_code);
			EditText priceEdit = (EditText) linearLayout.findViewById(R.id.business_price);	
			priceEdit.setTag(R.id.item_attribute, emp_code);
			// 判断是新建 or 编辑
			boolean isNewSale = true;
			// Every allotment with this SALE_EMP_CODE fills the fields, so if several match, the
			// last one wins; for example, a stored quantity "3" and money "20" for this employee
			// show as 3 and 20.
			if (isAssign) {
				for (PlanAllotEntity obj : mPlanAllotEntityList) {
					if (emp_code.equals(obj.getSALE_EMP_CODE())) {
						countEdit.setText(obj.getPLAN_QTY_F());
						priceEdit.setText(obj.getPLAN_MONEY());
						isNewSale = false;
					}
				}
				// An employee without a stored allotment gets a new entity with a fresh GUID, so
				// updatePlanAllot receives one entity per employee.
				if (isNewSale) {
					PlanAllotEntity planAllotEntity = new PlanAllotEntity();
					planAllotEntity.setPLAN_ALLOT_ID(GuidUtils.GenerateGUID());
					planAllotEntity.setSALE_EMP_CODE(emp_code);
					planAllotEntity.setPRODUCT_ID(productID);
					planAllotEntity.setPRODUCT_KIND(mCategoryID);
					planAllotEntity.setPALN_DATE(chooseTime);
					planAllotEntity.setCREATE_EMP_CODE(mUserInfo.getEmpCode());
					planAllotEntity.setCREATE_DATE(DateTimeUtils.GenerateDate());
					planAllotEntity.setCREATE_DEPT_CODE(mUserInfo.getDeptCode());
					if (autotType) {
						planAllotEntity.setALLOT_KIND("2");
					}else {
						planAllotEntity.setALLOT_KIND("1");
					}
					
					planAllotEntity.setACTIVE("1");
					// Taken from the first employee; both callers pass mDeptEmpEntityList, and
					// this code runs inside the loop over it, so that list has an entry here.
					planAllotEntity.setCOMPANY_CODE(mDeptEmpEntityList.get(0).getCOMPANY_CODE());
					planAllotEntity.setEMP_CODE(mUserInfo.getEmpCode());
					planAllotEntity.setSYNC_FLAG("1");
					mPlanAllotEntityList.add(planAllotEntity);
				}
			}
			// Listeners are attached only after the stored values are set, so filling the fields
			// does not pass through the watchers.
			setFocusChangeListener(countEdit);
			setPriceFocusChangeListener(priceEdit);
			mParentLinearLayout.addView(linearLayout);

			// In create mode an entity is only added for a row whose count field already holds
			// text; it carries just the employee code and count until confirmAssign fills the
			// rest.
			String currentValue = countEdit.getText().toString();
			if (TextUtils.isEmpty(currentValue) == false && isAssign == false) {
				PlanAllotEntity mAllEntity = new PlanAllotEntity();
				mAllEntity.setSALE_EMP_CODE(emp_code);
				mAllEntity.setPLAN_QTY_F(currentValue);
				mPlanAllotEntityList.add(mAllEntity);
			}
		}
	}

	/**
	 * The stored money (or quantity) of this employee's allotment, or "0" if none is stored.
	 */
	private String storedValue(String emp_code, boolean money) {
		// Scans the whole list and keeps the last non-null match for the employee; for example,
		// entities holding null and "8" give "8", and no match gives "0".
		String value = "0";
		for (PlanAllotEntity obj : mPlanAllotEntityList) {
			String stored = money ? obj.getPLAN_MONEY() : obj.getPLAN_QTY_F();
			if (emp_code.equals(obj.getSALE_EMP_CODE()) && stored != null) {
				value = stored;
			}
		}
		return value;
	}

	/**
	 * 处理输入监听值得变化
	 * @param editText
	 */
	private void setPriceFocusChangeListener(final EditText editText) {
		// Focusing clears the field, and leaving it empty puts back the stored money, or "0" if
		// none is stored. Example: a field showing "5" is focused and left untouched; it shows
		// "5" again and the stored money stays "5".
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The text is read before it is cleared, so losing focus tests what the user left
				// in the field.
				String currentValue = editText.getText().toString().trim();
				if (hasFocus) {// 获取焦点
					editText.setText("");
				} else {// 失去焦点
					if (TextUtils.isEmpty(currentValue)) {
						editText.setText(storedValue((String) editText.getTag(R.id.item_attribute), true));
					}
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String currentValue = editText.getText().toString();
				String emp_code = (String) editText.getTag(R.id.item_attribute);// 当前对应的emp_code
				// Empty text leaves the entity unchanged, so the clearing done on focus does not
				// wipe the stored money.
				if (TextUtils.isEmpty(currentValue)) {

				} else {
					for (PlanAllotEntity obj : mPlanAllotEntityList) {
						if (emp_code.equals(obj.getSALE_EMP_CODE())) {
							// Every entity sharing this employee code is updated, not just the
							// first.
							obj.setPLAN_MONEY(currentValue);
						}
					}
				}
			}
		});
		
	}
	/**
	 * 处理输入监听值得变化
	 * @param editText
	 */
	private void setFocusChangeListener(final EditText editText) {
		// Works like the price field but reads and writes PLAN_QTY_F instead of PLAN_MONEY.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String currentValue = editText.getText().toString().trim();
				if (hasFocus) {// 获取焦点
					editText.setText("");
				} else {// 失去焦点
					if (TextUtils.isEmpty(currentValue)) {
						// Same rule as the price field: the stored quantity, or "0" if none
						editText.setText(storedValue((String) editText.getTag(R.id.item_attribute), false));
					}
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String currentValue = editText.getText().toString();
				String emp_code = (String) editText.getTag(R.id.item_attribute);// 当前对应的emp_code
				// Same rule as the price field: empty text keeps the stored quantity.
				if (TextUtils.isEmpty(currentValue)) {

				} else {
					for (PlanAllotEntity obj : mPlanAllotEntityList) {
						if (emp_code.equals(obj.getSALE_EMP_CODE())) {
							obj.setPLAN_QTY_F(currentValue);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// The handler is passed in so that the dialog's OK message triggers confirmAssign;
			// nothing is written until the user confirms.
			DialogUtils.showDialog(this,handler,R.string.spare_data);
			inputMethodManager.hideSoftInputFromWindow(buttonSave.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case R.id.button_cancel:
			DialogUtils.showDialogCancel(mContext,R.string.message_cancel);
			break;

		default:
			break;
		}

	}

	/**
	 * 确定的分配 编辑和添加
	 */
	private void confirmAssign() {
		List<PlanAllotEntity> mList = new ArrayList<>();
		boolean isAddAllot;
		// In create mode every entity gets a fresh GUID and the shared fields before a single
		// batch createPlanAllot; edit mode passes the list as is, because loadEmployeeRows already
		// gave new entries their IDs and fields.
		if (!isAssign) {
			for (PlanAllotEntity planAllotEntity : mPlanAllotEntityList) {
				planAllotEntity.setPLAN_ALLOT_ID(GuidUtils.GenerateGUID());
				planAllotEntity.setPRODUCT_ID(productID);
				planAllotEntity.setPRODUCT_KIND(mCategoryID);
				planAllotEntity.setPALN_DATE(chooseTime);;
				planAllotEntity.setCREATE_EMP_CODE(mUserInfo.getEmpCode());
				planAllotEntity.setCREATE_DATE(DateTimeUtils.GenerateDate());
				planAllotEntity.setCREATE_DEPT_CODE(mUserInfo.getDeptCode());
				if (autotType) {
					planAllotEntity.setALLOT_KIND("2");
				}else {
					planAllotEntity.setALLOT_KIND("1");
				}
				planAllotEntity.setACTIVE("1");
				planAllotEntity.setCOMPANY_CODE(mDeptEmpEntityList.get(0).getCOMPANY_CODE());
				planAllotEntity.setEMP_CODE(mUserInfo.getEmpCode());
				planAllotEntity.setSYNC_FLAG("1");

				mList.add(planAllotEntity);
			}
			isAddAllot = mDB.createPlanAllot(mList);
		} else {
			isAddAllot = mDB.updatePlanAllot(mPlanAllotEntityList);
		}
		// The database result picks the dialog: 0 for success, 1 for failure.
		if (isAddAllot) {
		createConfirmDialog(0);
		} else {
			createConfirmDialog(1);
		}
	}


	/**
	 * Type 0 shows the success text, and its button closes this screen; any other type shows the
	 * failure text and only dismisses, leaving the rows open for another save.
	 */
	public void createConfirmDialog(final int type) 
	{
		View view =LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog,null);
		dialog = new Dialog(mContext, R.style.Dialog_No_Border);
		dialog.setContentView(view);
		TextView titleDialog = (TextView) view.findViewById(R.id.textView_title_center);
		TextView saveContent = (TextView) view.findViewById(R.id.textView_content);
		Button buttonRight = (Button) view.findViewById(R.id.button_select);
		Button buttonLeft = (Button) view.findViewById(R.id.button_cancel);
		// The left button is hidden, so the dialog has a single button.
		buttonLeft.setVisibility(View.GONE);
		titleDialog.setText("操作结果");
		if(type == 0){
			saveContent.setText("恭喜您,分配"+"成功!");
		}else{
			saveContent.setText("很抱歉,分配"+"失败!");
		}
		buttonRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (type == 0) {
					AssignTargetActivity.this.finish();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sized after show().
		DialogUtils.setHeightWidth((Activity) mContext, dialog);
	}

	/**
	 * 绑定监听器
	 */
	@Override
	protected void bindListener() {
		// Both buttons route to onClick, which dispatches on the view ID.
		buttonSave.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	/**
	 * Unbinds the listener.
	 *
	 */
	@Override
	protected void unbindListener() {
		buttonSave.setOnClickListener(null);
		buttonCancel.setOnClickListener(null);
	}

	/**
	 * 返回layout id
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_target_assign;
	}
	

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in initData.
		mDB.closeDB();
	}

}
