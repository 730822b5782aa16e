/*
 * Lets a user enter a planned money amount for each department employee and saves the amounts as
 * AllotBusinessEntity rows through ManagerDB. On attach it takes the "BusinessList" argument and
 * loads the employees. Initialization then adds a zero-amount entry for each employee who has none
 * and posts 257; the handler for 257 reloads the employees and builds one input row per employee.
 * Each row's TextWatcher writes typed text back into the matching entity, so mBusinessList holds
 * the edited values. Saving goes through a DialogUtils confirmation whose DIALOG_EXE_OK message
 * reaches confirmAssign. confirmAssign creates or updates the entries and shows a result dialog;
 * on success that dialog broadcasts a refresh and closes the activity.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AllotBusinessEntity;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanAllotBusinessFragment extends AbstractBaseFragment implements View.OnClickListener {

	/**
	 * Holds the result dialog so that its confirm button's listener can dismiss it.
	 */
	private Dialog dialog;
	private TextView textSaveView;
	private LinearLayout mParentLinearLayout;
	private ManagerDB mDB;

	/**
	 * Supplies the creator employee and department codes that initData writes into new entries.
	 */
	private UserInfoEntity mUserInfo;
	private List<DeptEmpEntity> mDeptEmpEntityList;
	/**
	 * Plan entries matched to rows by SALE_EMP_CODE. The row watchers write into these objects,
	 * and confirmAssign saves the whole list.
	 */
	private List<AllotBusinessEntity> mBusinessList;
	/**
	 * True when the passed list already had entries. In that case confirmAssign updates the
	 * entries instead of creating them.
	 */
	private boolean isAssign;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_allot_business;
	}

	@Override
	protected void bindListener() {
		textSaveView.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		textSaveView.setOnClickListener(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDB = new ManagerDB(getActivity());
		mDeptEmpEntityList = new ArrayList<DeptEmpEntity>();
		mBusinessList = new ArrayList<AllotBusinessEntity>();
		// The argument replaces the list made just above, so initData needs this argument to be
		// present and non-null.
		mBusinessList = (List<AllotBusinessEntity>) getArguments().getSerializable("BusinessList");
		if (mDeptEmpEntityList.size() <= 0) {
			mDeptEmpEntityList = mDB.getDeptEmp();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Message 256 clears and refills the same employee list instance from the database without
		// rebuilding any rows.
		if (mDeptEmpEntityList.size() <= 0) {
			handler.sendEmptyMessage(256);
		}
	}

	@Override
	protected void initialization() {
		super.initialization();
		mUserInfo = AppUtils.getUserInfo(getActivity());
		initView();
		initData();
	}

	private void initData() {
		// An empty incoming list means nothing is allotted yet. One zero entry is made per
		// employee, and confirmAssign will create them.
		if (mBusinessList.size() <= 0) {
			isAssign = false;
			for (DeptEmpEntity deptEmpEntity : mDeptEmpEntityList) {
				AllotBusinessEntity businessEntity = new AllotBusinessEntity();
				businessEntity.setPLAN_BUSINESS_ID(GuidUtils.GenerateGUID());
				businessEntity.setSALE_EMP_CODE(deptEmpEntity.getEMP_CODE());
				businessEntity.setPLAN_MONEY("0");
				// The plan period is the first six characters of the generated date string.
				businessEntity.setPALN_DATE(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
				businessEntity.setCREATE_EMP_CODE(mUserInfo.getEmpCode());
				businessEntity.setCREATE_DEPT_CODE(mUserInfo.getDeptCode());
				businessEntity.setEMP_CODE(mUserInfo.getEmpCode());
				businessEntity.setCREATE_DATE(DateTimeUtils.GenerateDate());
				businessEntity.setCOMPANY_CODE(deptEmpEntity.getCOMPANY_CODE());
				businessEntity.setACTIVE("1");
				businessEntity.setSYNC_FLAG("1");
				mBusinessList.add(businessEntity);
			}
		} else {
			// In update mode, only employees with no entry matching their SALE_EMP_CODE get a new
			// zero entry. These new entries are then passed to updateAllotBusiness together with
			// the existing ones.
			isAssign = true;
			for (DeptEmpEntity deptEmpEntity : mDeptEmpEntityList) {
				boolean isExist = false;
				for (int j = 0; j < mBusinessList.size(); j++) {
					if (deptEmpEntity.getEMP_CODE().equals(mBusinessList.get(j).getSALE_EMP_CODE())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					AllotBusinessEntity businessEntity = new AllotBusinessEntity();
					businessEntity.setPLAN_BUSINESS_ID(GuidUtils.GenerateGUID());
					businessEntity.setSALE_EMP_CODE(deptEmpEntity.getEMP_CODE());
					businessEntity.setPLAN_MONEY("0");
					businessEntity.setPALN_DATE(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
					businessEntity.setCREATE_EMP_CODE(mUserInfo.getEmpCode());
					businessEntity.setCREATE_DEPT_CODE(mUserInfo.getDeptCode());
					businessEntity.setEMP_CODE(mUserInfo.getEmpCode());
					businessEntity.setCREATE_DATE(DateTimeUtils.GenerateDate());
					businessEntity.setCOMPANY_CODE(deptEmpEntity.getCOMPANY_CODE());
					businessEntity.setACTIVE("1");
					businessEntity.setSYNC_FLAG("1");
					mBusinessList.add(businessEntity);
				}
			}
		}
		// The handler for 257 builds the rows from mBusinessList after querying the employees
		// again.
		handler.sendEmptyMessage(257);
	}

	/**
	 * Rebuilds all rows from scratch, inflating one layout per employee. It tags both the row and
	 * its EditText with the employee code so the listeners can find the matching entity.
	 */
	private void loadEmployeeItems(List<DeptEmpEntity> deptEmpEntityList, List<AllotBusinessEntity> businessList,
			Context context) {
		mParentLinearLayout = (LinearLayout) mBaseView.findViewById(R.id.layout_person_item);
		mParentLinearLayout.removeAllViews();
		for (int i = 0; i < deptEmpEntityList.size(); i++) {
			DeptEmpEntity deptEmpEntity = new DeptEmpEntity();
			deptEmpEntity = deptEmpEntityList.get(i);
			final String emp_code = deptEmpEntity.getEMP_CODE();
			LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_assign_item, null);
			item.setTag(R.id.view_attribute, emp_code);

			TextView name = (TextView) item.findViewById(R.id.business_name);
			name.setText(deptEmpEntity.getEMP_NAME());

			final EditText moneyEdit = (EditText) item.findViewById(R.id.business_count);
			moneyEdit.setTag(R.id.item_attribute, emp_code);
			// The loop has no break, so if several entities share the employee code, the last
			// one's amount is shown. The text is set before the watcher is attached, so filling
			// the field does not write back.
			for (AllotBusinessEntity businessEntity : businessList) {
				if (emp_code.equals(businessEntity.getSALE_EMP_CODE())) {
					moneyEdit.setText(businessEntity.getPLAN_MONEY());
				}
			}
			setFocusChangeListener(moneyEdit);
			mParentLinearLayout.addView(item);
		}
	}

	private void initView() {
		textSaveView = (TextView) mBaseView.findViewById(R.id.text_save);
	}

	private void setFocusChangeListener(final EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Taking focus empties the field. That text change is ignored by afterTextChanged
				// because it is empty, so the stored money keeps its value until something is
				// typed. Leaving an empty field puts back the stored money, or "0" if none is found.
				String value = editText.getText().toString().trim();
				if (hasFocus) {
					// 此处为获得焦点时
					editText.setText("");
				} else if (TextUtils.isEmpty(value)) {
					String money = "0";
					String empCode = (String) editText.getTag(R.id.item_attribute);
					for (AllotBusinessEntity businessEntity : mBusinessList) {
						if (empCode != null && empCode.equals(businessEntity.getSALE_EMP_CODE())) {
							money = businessEntity.getPLAN_MONEY();
						}
					}
					// This setText also fires afterTextChanged, which writes the same amount back
					// into the entity.
					editText.setText(money);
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
				String currentValue = editText.getText().toString();// 输入值
				String empCode = (String) editText.getTag(R.id.item_attribute);// 对应员工
				// Empty text is skipped, so clearing the field on focus keeps the stored amount.
				// Any non-empty text, such as "1500", is stored as typed in every entity with this
				// row's employee code.
				if (!TextUtils.isEmpty(currentValue)) {
					for (AllotBusinessEntity businessEntity : mBusinessList) {
						if (empCode.equals(businessEntity.getSALE_EMP_CODE())) {
							businessEntity.setPLAN_MONEY(currentValue);
						}
					}

				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_save:
			// The dialog reports a confirm to handler as DialogUtils.DIALOG_EXE_OK, which calls
			// confirmAssign.
			DialogUtils.showDialog(getActivity(), handler, R.string.spare_data);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:
				// The rows are built from a fresh employee query, not from the list loaded in
				// onAttach.
				mDeptEmpEntityList = mDB.getDeptEmp();
				loadEmployeeItems(mDeptEmpEntityList, mBusinessList, getActivity());
				break;
			case 256:
				mDeptEmpEntityList.clear();
				mDeptEmpEntityList.addAll(mDB.getDeptEmp());
				break;
			case DialogUtils.DIALOG_EXE_OK:
				confirmAssign();
				break;
			default:
				break;
			}
		}
	};

	protected void confirmAssign() {
		boolean saved;
		if (isAssign) {
			saved = mDB.updateAllotBusiness(mBusinessList);
		} else {
			saved = mDB.createAllotbusiness(mBusinessList);
		}
		if (saved) {
			// Type 0 selects the success text and the broadcast-and-finish path; type 1 selects
			// the failure text.
			createConfirmDialog(0);
		} else {
			createConfirmDialog(1);
		}
	}

	/**
	 * 创建分配结果对话框
	 * 
	 * @param type
	 *            0:成功。1：失败
	 */
	public void createConfirmDialog(final int type) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog, null);
		dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.textView_title_center);
		TextView content = (TextView) view.findViewById(R.id.textView_content);
		Button buttonSelect = (Button) view.findViewById(R.id.button_select);
		Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);

		// Only the confirm button stays visible, so the result must be acknowledged.
		buttonCancel.setVisibility(View.GONE);

		title.setText("操作结果");
		if (type == 0) {
			content.setText("恭喜您,分配成功!");
		} else {
			content.setText("很抱歉,分配失败!");
		}

		buttonSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On success, a local broadcast with Refresh set to 2 goes out and the hosting
				// activity finishes. On failure, the dialog only closes and the edits remain.
				if (type == 0) {
					Intent data = new Intent();
					data.setAction("com.cytarix.pec.ui.ASSIGN_RESULT_BRODCAST");
					data.putExtra("Refresh", 2);
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(data);
					getActivity().finish();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		DialogUtils.setHeightWidth(getActivity(), dialog);
	}

	/**
	 * Adopts businessList only when no list exists yet. Otherwise the current list and its edits
	 * are kept, and only the rows are rebuilt.
	 */
	public void onRefresh(List<AllotBusinessEntity> businessList, Context context) {
		if (mBusinessList == null) {
			mBusinessList = new ArrayList<AllotBusinessEntity>();
			mBusinessList.clear();
			mBusinessList.addAll(businessList);
		}
		loadEmployeeItems(mDeptEmpEntityList, mBusinessList, context);
	}
}
