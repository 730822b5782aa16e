/*
 * Shows plan categories in an expandable list and sends taps to the screens that assign targets
 * for the current plan period. The category groups arrive as the "GroupList" argument. The custom
 * groups for the period are read from ManagerDB during initialization, which blocks until the
 * query ends. Child taps and the custom-name dialog post message 288, 289 or 290 to
 * assiginHandler. The handler opens ScanGroupProActivity, TargetTypeChooseActivity or
 * ChooseProductActivity, each given the first six characters of DateTimeUtils.GenerateDate() as
 * the period. onRefresh lets the host replace the groups later.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.adapter.TargetAssignAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.PLanCustomGroupEntity;
import com.cytarix.pec.ui.ChooseProductActivity;
import com.cytarix.pec.ui.ScanGroupProActivity;
import com.cytarix.pec.ui.TargetTypeChooseActivity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

public class PlanAllotProductFragment extends AbstractBaseFragment
		implements View.OnClickListener, ExpandableListView.OnChildClickListener {

	private ManagerDB mDB;
	private Dialog dialog;
	private EditText groupName;
	private ExpandableListView expandlistView;
	private DatePickerDialog dataDialog;
	private ImageView chooseProductImage;
	private AlertDialog.Builder mCategorySelectDialog;
	private TargetAssignAdapter assignAdapter;

	/**
	 * Category groups shown by the adapter, with group 0 holding the custom groups. onRefresh
	 * refills this list and then notifies the adapter built on it.
	 */
	private List<AssignTypeEntity> mGroupList;
	/**
	 * Custom groups for the current period. startGroupActivity searches them for a tapped group's
	 * product id and assigned state.
	 */
	private List<PLanCustomGroupEntity> mPLanCustomGroupList;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_allot_product;
	}

	@Override
	protected void bindListener() {
		expandlistView.setOnChildClickListener(this);
		chooseProductImage.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		expandlistView.setOnChildClickListener(null);
		chooseProductImage.setOnClickListener(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needs at least one group, because initExpandListView expands group 0.
		mGroupList = (List<AssignTypeEntity>) getArguments().getSerializable("GroupList");
	}

	@Override
	protected void initialization() {
		super.initialization();
		// getPlanCategary returns only after its query finishes, so mPLanCustomGroupList is filled
		// before any child tap can reach startGroupActivity.
		mDB = new ManagerDB(getActivity());
		getPlanCategary();
		initView();
	}

	private void initView() {
		initExpandListView();
		chooseProductImage = (ImageView) mBaseView.findViewById(R.id.choose_product);
	}

	private void initExpandListView() {
		expandlistView = (ExpandableListView) mBaseView.findViewById(R.id.expandlist);
		assignAdapter = new TargetAssignAdapter(getActivity(), mGroupList);
		expandlistView.setAdapter(assignAdapter);
		expandlistView.expandGroup(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the fragment returns to the foreground, such as after a
		// started activity closes.
		assignAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取数据列表
	 */
	private void getPlanCategary() {
		mPLanCustomGroupList = new ArrayList<PLanCustomGroupEntity>();
		// The worker counts the latch down after assigning the list, and await blocks the calling
		// thread until then. The latch also makes the worker's assignment visible to this thread.
		final CountDownLatch getData = new CountDownLatch(1);
		ExecutorService productExe = Executors.newCachedThreadPool();
		productExe.execute(new Runnable() {
			@Override
			public void run() {
				mPLanCustomGroupList = mDB
						.getPLanCustomGroup(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
				getData.countDown();
			}
		});
		try {
			getData.await();
			productExe.shutdown();
		} catch (InterruptedException e) {
			Log.e("获取数据列表", e);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler assiginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 288:
				// Each message carries its id or name as a String in obj.
				String categoryGroupID = (String) msg.obj;
				startGroupActivity(categoryGroupID);
				break;
			case 289:
				String categoryID = (String) msg.obj;
				startCategoryActivity(categoryID);
				break;
			case 290:
				String groupName = (String) msg.obj;
				startChooseProuctActivity(groupName);
				break;
			default:
				break;
			}
		}
	};

	public void onRefresh(List<AssignTypeEntity> groupList) {
		// With no adapter yet, a new list and adapter are built. This path needs expandlistView to
		// exist already and does not expand group 0.
		if (assignAdapter == null) {
			mGroupList = new ArrayList<AssignTypeEntity>();
			mGroupList.addAll(groupList);
			assignAdapter = new TargetAssignAdapter(getActivity(), mGroupList);
			expandlistView.setAdapter(assignAdapter);
		} else {
			// Otherwise the list is refilled in place and group 0 is opened again.
			mGroupList.clear();
			mGroupList.addAll(groupList);
			assignAdapter.notifyDataSetChanged();
			expandlistView.expandGroup(0);
		}
	}

	private void showProductDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_product, null);
		dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.textView_title_center);
		groupName = (EditText) view.findViewById(R.id.group_name);
		Button buttonSelect = (Button) view.findViewById(R.id.button_select);
		Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);

		title.setText("自定义类型名称填写框");

		buttonSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a zero-length name is refused. The dialog closes either way, so a refused
				// name must be entered again.
				if (TextUtils.equals("", groupName.getText().toString())) {
					ToastUtils.showCenterToast(getActivity(), "必须填写类型名称！");
				} else {
					Message msg = assiginHandler.obtainMessage(290,
							groupName.getText().toString());
					assiginHandler.sendMessage(msg);
				}
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
		DialogUtils.setHeightWidth(getActivity(), dialog);
	}

	private void ChooseDate() {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				String myMonth;
				// DatePicker months start at zero, hence month + 1. Single-digit months get a
				// leading zero, so index 2 gives "03" and index 10 gives "11", appended to the
				// year.
				if ((month + 1) >= 10) {
					myMonth = String.valueOf(year) + String.valueOf(month + 1);
				} else {
					myMonth = String.valueOf(year) + "0" + String.valueOf(month + 1);
				}
			}
		};
		Calendar calendar = Calendar.getInstance();
		dataDialog = new DatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dataDialog.show();
	}

	protected void startGroupActivity(String categoryGroupID) {
		boolean isAssign = false;
		String GroupProductID = "";
		// The last group with the tapped id supplies the product id. With no match, the id stays
		// "" and isAssign stays false.
		for (PLanCustomGroupEntity mPLanCustomGroupEntity : mPLanCustomGroupList) {
			if (mPLanCustomGroupEntity.getPLAN_CUSTOM_GROUP_ID().equals(categoryGroupID)) {
				GroupProductID = mPLanCustomGroupEntity.getPLAN_CUSTOM_GROUP_PRODUCTID();
				// A non-empty COUNT marks the group as already assigned. A null COUNT also counts,
				// because TextUtils.equals treats null and "" as different.
				if (!TextUtils.equals(mPLanCustomGroupEntity.getCOUNT(), ""))
					isAssign = true;
			}
		}
		ScanGroupProActivity.actionStart(getActivity(), categoryGroupID,
				DateTimeUtils.GenerateDate().subSequence(0, 6).toString(), GroupProductID, isAssign);
	}

	protected void startChooseProuctActivity(String groupName) {
		ChooseProductActivity.actionStart(getActivity(), groupName,
				DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
	}

	protected void startCategoryActivity(String categoryID) {
		TargetTypeChooseActivity.actionStart(getActivity(), categoryID,
				DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.choose_product:
			showProductDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Children of group 0 open the custom group screen through 288. Children of every other
		// group open the category screen through 289. Every child is a
		// ProductCategoryEntity, and its CATEGORY_ID is used as the id in both cases.
		if (groupPosition == 0) {
			Message msg = assiginHandler.obtainMessage(288,
					mGroupList.get(groupPosition).getChildList().get(childPosition)
							.getCATEGORY_ID());
			assiginHandler.sendMessage(msg);
		} else {
			Message msg = assiginHandler.obtainMessage(289,
					mGroupList.get(groupPosition).getChildList().get(childPosition)
							.getCATEGORY_ID());
			assiginHandler.sendMessage(msg);
		}
		// Returning false tells the list view the click was not consumed.
		return false;
	}
}
