/*
 * Lets a salesman pick one of the dates from DateTimeUtils.getDateToWeek, lists that employee's
 * customers for the date from ManagerDB, and creates visit tasks for the customers checked in the
 * list. initialization fills the fields, finds the views and opens the date dialog at once; each
 * date pick reloads mCustList and builds or refreshes the list adapter. Search edits, task
 * creation and the location check all go through the main handler's message codes. mCustList,
 * mChooseDate and mDeptEmp are shared by the dialog, the handler and the location callback, so a
 * date must be picked before searching or creating tasks gives meaningful results.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cytarix.pec.adapter.TextListAdapter;
import com.cytarix.pec.adapter.VisitCustAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;
import com.cytarix.pec.view.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: SalesManCustActivity
 * @Description: 业务员客户列表
 */
public class SalesManCustActivity extends AbstractBaseActivity {

	/** 客户列表 **/
	private ListView mListView;

	/** 完成/取消按钮 **/
	private Button mSelect, mCancel;

	/** 选中的日期 **/
	private String mChooseDate;

	private TextView chooseDateView;

	/** 选择日期Dialog **/
	private Dialog dialog;

	/** 日期列表 **/
	private List<String> mDateList;

	/**
	 * 所有客户列表
	 */
	private List<SalePointEntity> mCustList;

	/**
	 * 选中的客户Position
	 */
	private int mSelectPosition;

	/**
	 * 进度框
	 */
	private CustomProgress mProgressDialog;
	private Context mContext;
	private ManagerDB mDB;
	/**
	 * 客户列表搜索框
	 */
	private ClearableEditText mEditSearch;
	private boolean mSelectAll;
	private DeptEmpEntity mDeptEmp;
	private VisitCustAdapter mCustAdapter;
	/**
	 * 定位弹出框
	 */
	private AlertDialog.Builder modifyLatLanDialog;

	/**
	 * @Title: actionStart
	 * @Description: 进入该页面入口
	 */
	public static void actionStart(Context context, DeptEmpEntity deptEmpEntity) {
		// The extra key must match the one read by getSerializableExtra in initData, or mDeptEmp
		// is null and every query that reads the employee fails.
		Intent intent = new Intent(context, SalesManCustActivity.class);
		intent.putExtra("DeptEmpEntity", deptEmpEntity);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_salesman_cust;
	}

	@Override
	protected void bindListener() {
		mSelect.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		chooseDateView.setOnClickListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	@Override
	protected void unbindListener() {
		mSelect.setOnClickListener(null);
		mCancel.setOnClickListener(null);
		chooseDateView.setOnClickListener(null);
		mEditSearch.setOnTextChangeDelegate(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes only the activity-wide mDB; the separate ManagerDB made in locateAndStartVisit is
		// not closed here.
		mDB.closeDB();
	}

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void initialization() {
		super.initialization();
		// Order matters: initData creates mDB, mDateList and mChooseDate, and chooseDayDialog uses
		// them and the views found by initView.
		initData();
		initView();
		chooseDayDialog();
	}

	private void initData() {
		// -1 means no customer has been picked for locateAndStartVisit.
		mSelectPosition = -1;
		mSelectAll = false;
		mContext = this;
		mDB = new ManagerDB(mContext);
		mDateList = new ArrayList<String>();
		mCustList = new ArrayList<SalePointEntity>();
		mDeptEmp = (DeptEmpEntity) getIntent().getSerializableExtra(
				"DeptEmpEntity");
		mChooseDate = DateTimeUtils.GenerateBeginDate();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mSelect = (Button) findViewById(R.id.button_select);
		mCancel = (Button) findViewById(R.id.button_cancel);
		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);
		chooseDateView = (TextView) findViewById(R.id.choose_date);
		// chooseDateView acts as the select-all/deselect-all toggle, not as a date label.
		chooseDateView.setText("全选");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_select:// 完成
			getChooseCust();
			break;
		case R.id.button_cancel:// 取消
			DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
			break;
		case R.id.choose_date:// 全选/取消全选
			selectAllCust();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: selectAllCust
	 * @Description: 全选
	 */
	private void selectAllCust() {
		// mSelectAll flips only here, so it tracks the last toggle press, not checks the user set
		// by hand.
		if (!mSelectAll) {
			for (int i = 0; i < mCustList.size(); i++) {
				mListView.setItemChecked(i, true);
			}
			mSelectAll = true;
		} else {
			for (int i = 0; i < mCustList.size(); i++) {
				mListView.setItemChecked(i, false);
			}
			mSelectAll = false;
		}
	}

	/**
	 * @Title: getChooseCust
	 * @Description: 获取选择的客户
	 */
	private void getChooseCust() {
		// The array keeps positions that were checked and later unchecked with a false value, so a
		// non-empty array can still hold no checked item.
		SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
		if (checkedItems != null) {
			if (checkedItems.size() >= 1) {
				// The progress dialog opened here is closed by createVisitTasks after message 295
				// is handled.
				showProgressDialog("任务创建中...");
				ListAdapter adapter = mListView.getAdapter();
				List<SalePointEntity> custList = new ArrayList<SalePointEntity>();
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						SalePointEntity cust = (SalePointEntity) adapter
								.getItem(checkedItems.keyAt(i));
						custList.add(cust);
					}
				}
				if (custList.size() > 0) {
					Message msg = handler.obtainMessage(295,
							custList);
					handler.sendMessage(msg);
				} else {
					// 所有条目均已取消勾选
					closeProgressDialog();
					ToastUtils.showCenterToast(mContext, "请至少添加一个客户!");
				}
			} else {
				ToastUtils.showCenterToast(mContext, "请至少添加一个客户!");
			}
		}
	}

	/**
	 * @Title: createVisitTasks
	 * @Description: 根据选择的客户创建对应日期的拜访任务
	 * @param custList
	 */
	private void createVisitTasks(List<SalePointEntity> custList) {
		// Counts failures only; customers that already have a task for mChooseDate are skipped and
		// counted neither way. Example: three customers, one with a task, one with no plan task,
		// one created: count is 1 and the toast reads "1个客户的任务创建失败！".
		int count = 0;
		for (SalePointEntity salePointEntity : custList) {
			String visitTaskId = mDB.getDateVisitTaskId(
					salePointEntity.getCUST_ID(), mChooseDate);
			if (TextUtils.isEmpty(visitTaskId)) {
				// A new task needs the employee's plan task for this customer and date as its
				// parent; without one the customer counts as a failure.
				String parentVisitTaskId = mDB.getPlanVisitTaskID(
						salePointEntity.getCUST_ID(), mChooseDate,
						mDeptEmp.getEMP_ID());
				if (!TextUtils.isEmpty(parentVisitTaskId)) {
					visitTaskId = GuidUtils.GenerateGUID();
					String visitTaskTypeID = mDB.getVisitTaskID();
					// 创建对应客户拜访任务.
					boolean createVisit = mDB.createVisitTask(visitTaskId,
							salePointEntity.getCUST_ID(),
							salePointEntity.getCustTypeID(), visitTaskTypeID,
							mChooseDate, parentVisitTaskId);
					if (!createVisit) {
						count++;
					}
				} else {
					count++;
				}
			}
		}
		closeProgressDialog();
		if (count > 0) {
			ToastUtils.showCenterToast(mContext, count + "个客户的任务创建失败！");
		} else {
			ToastUtils.showCenterToast(mContext, "创建任务成功!");
		}
		// Closes the screen whether or not any task failed.
		finish();
	}

	/**
	 * @Title: chooseDayDialog (选择日期Dialog)
	 */
	private void chooseDayDialog() {
		mDateList.clear();
		List<Date> dateList = DateTimeUtils.getDateToWeek();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日,EEE");
		// Holds the display labels; index i matches mDateList index i, so a clicked position maps
		// straight to its stored date.
		String[] dateItems = new String[7];
		for (int i = 0; i < dateList.size(); i++) {
			dateItems[i] = sdf.format(dateList.get(i));
		}

		// Stored form has the date then six literal zeros, so substring(4, 8) in the title yields
		// the MMdd digits.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd000000");
		for (Date date : dateList) {
			mDateList.add(sf.format(date));
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.time_select_dialog, null);

		dialog = new Dialog(this, R.style.Dialog_No_Border);

		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.textView_title_center);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		
		title.setText(getResources().getString(R.string.title_default));
		// Replaces the text set just above; shows the month and day of mChooseDate.
		title.setText("所选拜访日期："+mChooseDate.substring(4, 8));
		
		TextListAdapter adapter = new TextListAdapter(this, dateItems);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mChooseDate = mDateList.get(position);
				// Loads with an empty search string, so the full customer list for the picked date
				// is shown.
				List<SalePointEntity> custList = mDB.getSalesManCust(
						mDeptEmp.getEMP_ID(), mChooseDate, "",
						mDeptEmp.getEMP_CODE());
				mCustList.clear();
				mCustList.addAll(custList);
				// The adapter is created only on the first date pick; message 294 skips the
				// refresh until then.
				if (mCustAdapter == null) {
					mCustAdapter = new VisitCustAdapter(mContext, mCustList);
					mListView.setAdapter(mCustAdapter);
				} else {
					mCustAdapter.notifyDataSetChanged();
				}
				// An empty list hides the select-all toggle.
				if (custList.size() <= 0) {
					chooseDateView.setVisibility(View.INVISIBLE);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		// Sizes the dialog with 0.7 and 0.6 factors after show so they apply to the displayed
		// window.
		DialogUtils.setHeightWidthCustom(this, dialog, 0.7f, 0.6f);
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs the location check for the customer at mSelectPosition.
			case 291:// 开始定位并进入拜访
				locateAndStartVisit();
				break;
			case 295:
				// Carries the checked customers built in getChooseCust.
				List<SalePointEntity> custVisitList = (List<SalePointEntity>) msg.obj;
				createVisitTasks(custVisitList);
				break;
			case 294:
				List<SalePointEntity> custList = (List<SalePointEntity>) msg.obj;
				mCustList.clear();
				mCustList.addAll(custList);
				// Search results change positions, so old checks are cleared to keep getChooseCust
				// from reading stale positions.
				mListView.clearChoices();
				if (mCustAdapter != null) {
					mCustAdapter.notifyDataSetChanged();
				}
				break;
			case 597:
				mListView.clearChoices();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @Description: 客户列表搜索
	 */
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {

		@Override
		public void onProvider(final String value) {
			// The query runs inside a Runnable on this handler's thread, then its result is sent
			// as message 294 to swap the list contents.
			handler.post(new Runnable() {
				public void run() {
					List<SalePointEntity> custList = mDB.getSalesManCust(
							mDeptEmp.getEMP_ID(), mChooseDate, value,
							mDeptEmp.getEMP_CODE());
					Message msg = handler
							.obtainMessage(294, custList);
					handler.sendMessage(msg);
				}
			});
		}
	};

	protected void locateAndStartVisit() {
		// Reads mCustList at mSelectPosition, so that position must be valid in the current list.
		final SalePointEntity custInfo = mCustList.get(mSelectPosition);
		final String custId = custInfo.getCUST_ID();
		final ManagerDB db = new ManagerDB(mContext);
		new BDLocationCallBack(mContext, true,
				new BDLocationCallBack.ReceiveLocationBaseBD() {
					@Override
					public void onError(String errorInfo) {

					}
					@Override
					public void receiveLocation(BDLocation receiveLoc) {
						// 定位结果为空表示定位失败
						if (receiveLoc != null) {
							SalePointEntity custInfo1 = db.getCustInfo(custId);
							SalePointEntity custInfoCon = db.getLatLanModify(custId);
							boolean isModify = false;
							// A flag of "1" in the coordinate-modification record means the
							// customer's coordinates were already modified, so no new modification
							// is offered.
							if(TextUtils.equals("1", custInfoCon.getLATLNG_CHANGE_FLAG())){
								isModify = true;
							}
							//坐标修改记录处经纬度
							double custCon_lat = custInfoCon.getLATITUDE();
							double custCon_lng = custInfoCon.getLONGITUDE();
							//客户处经纬度
							double cust_lat = custInfo1.getLATITUDE();
							double cust_lng = custInfo1.getLONGITUDE();
							// 当前纬度
							double loc_lat = receiveLoc.getLatitude();
							// 当前经度
							double loc_lng = receiveLoc.getLongitude();
							custInfo1.setTEP_LATITUDE(loc_lat);
							custInfo1.setTEP_LONGITUDE(loc_lng);
							custInfo1.setCHOOSE_DATE(mChooseDate);
							custInfo1.setSALE_EMP_CODE(mDeptEmp.getEMP_CODE());
							// Distance from the current fix to the coordinates in the modification
							// record; the visit goes ahead if either this or the distance to the
							// customer's own coordinates is at most 1000.0.
							double distanceCon = BDLocationCallBack.getDistance( custCon_lat, custCon_lng,  loc_lat,  loc_lng);
							if(BDLocationCallBack.getDistance( cust_lat, cust_lng,  loc_lat,  loc_lng)<=1000.0||distanceCon<=1000.0){
								// The third argument marks how the visit started: "" in range, "1"
								// out of range, "2" when locating failed.
								CustVisitActivity.actionStart(mContext, custInfo1, null,"");// 在范围内
								finish();
							}else{
								// Out of range and not yet modified: the user may open the
								// coordinate-modification screen or visit anyway with "1".
								if(isModify == false){
									modifyLatLanDialog = new AlertDialog.Builder(mContext)
									.setTitle("坐标修改")
									.setMessage("目标位置超出范围，是否修改坐标？")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													ModifySalePointLatlanActivity.actionStart(mContext, custInfo1, null);
													finish();
												}
												})
									.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													CustVisitActivity.actionStart(mContext, custInfo1, null ,"1");
													finish();
												}
												});
								}else{
									// Already modified: only a notice is shown, then the visit
									// starts with "1".
									modifyLatLanDialog = new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage("目标位置超出范围！")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int which) {
													CustVisitActivity.actionStart(mContext, custInfo1, null ,"1");
													finish();
												}
											});}
								modifyLatLanDialog.create().show();
							}
						} else {
							new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage("定位失败，是否继续进行拜访任务？")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int which) {
													// Uses the list entry custInfo, not the database
													// copy, because no location was set on it.
													CustVisitActivity.actionStart(mContext, custInfo, null ,"2");
													finish();
												}
											}).setNegativeButton("取  消", null)
									.create().show();
						}
					}
				});
	}
	
	/**
	 * @Title: showProgressDialog(显示进度)
	 * @Description: 自定义类CustomProgress
	 */

	protected void showProgressDialog(String str) {

		if (mProgressDialog == null) {
			// The dialog is created once and reused; setMessage updates the text when one exists.
			mProgressDialog = CustomProgress.createProgress(this, str, false,
					null);
		} else {
			mProgressDialog.setMessage(str);
		}

		mProgressDialog.show();
	}

	protected void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Clearing the reference makes the next showProgressDialog build a new dialog.
		mProgressDialog = null;
	}
}
