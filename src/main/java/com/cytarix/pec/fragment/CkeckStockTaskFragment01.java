/*
 * Shows stock-check visit tasks in a list and routes a tap to a view-mode choice for finished
 * tasks or to starting a count for the rest, storing data through ManagerDB. onRefresh supplies
 * the tasks and mLocationFlag. Each tap resolves or creates the inventory header, including a
 * department code, via getOrCreateInventoryId. Unfinished tasks are then queued to handlerSync,
 * which dispatches to locationTask for flag 1 or, after confirmation, unLocationTask; both lead to
 * startProductCountColl. The shared fields mInventoryID and isScan carry the tap's results into
 * the dialog and activity launches that follow.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.cytarix.pec.adapter.CheckStockTaskAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.ui.CheckStockProductActivity;
import com.cytarix.pec.ui.InventotySummaryAvtivity;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class CkeckStockTaskFragment01 extends AbstractBaseFragment {

	private ListView mListView;

	private CheckStockTaskAdapter mAdapter;
	private List<VisitDetailEntity> mVisitList;

	private ManagerDB mDB; // 本地数据库

	/**
	 * Filled in by onRefresh; 1 means field checking with a location match, anything else the
	 * non-field path, and it is saved with any newly created header.
	 */
	private int mLocationFlag; // 定位标志
	/**
	 * Cleared on each tap, set true only when status is "2" and SYNC_FLAG is "0", handed to
	 * CheckStockProductActivity and cleared again after a launch.
	 */
	private boolean isScan = false;// 是否判断上传标志/

	/**
	 * Set by getOrCreateInventoryId on every tap; the view dialog and startProductCountColl read
	 * it later, so they see the most recent tap's value.
	 */
	private String mInventoryID; // 盘点主表ID
	private CustomProgress mProgressDialog;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_ckeck_stock;
	}

	@Override
	protected void initialization() {
		super.initialization();
		mDB = new ManagerDB(getActivity());
		initView();
	}

	private void initView() {
		mListView = (ListView) mBaseView.findViewById(R.id.listview);
	}

	// 点击盘点任务item
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final VisitDetailEntity visitDetail = mAdapter.getItem(position);
			String taskStatus = visitDetail.getSTATUS();// 拜访状态
			String taskSYNC_Flag = visitDetail.getSYNC_FLAG(); // 上传标志
			// Called before the status branch, so finished tasks also get a header looked up or
			// created; the return value matters only for unfinished tasks.
			boolean iscreateStock = getOrCreateInventoryId(visitDetail);	//改变主表盘点外键
			isScan = false; // 初始化
			if (taskStatus.equals("2")) { // 拜访已完成,弹出查看方式选择；
				if (taskSYNC_Flag.equals("0")) {
					isScan = true; // 对参数赋值，以保证任务完成并且上传后,不能修改；
				}
				showChooseDialog(visitDetail);
			} else if (iscreateStock) { // 如果主表创建成功，或盘点主表已经创建.
				if (mLocationFlag == 1) { // 实地盘点
					// Posting the message defers the location request until after this click
					// callback returns, when handlerSync handles it.
					Message msg = handlerSync.obtainMessage(0x0120, visitDetail);
					handlerSync.sendMessage(msg);
				} else { // 非实地盘点
					// Non-field checking requires confirmation; the cancel button does nothing,
					// and a header created above stays in place.
					new AlertDialog.Builder(getActivity()).setTitle(R.string.title_default)
							.setIcon(android.R.drawable.ic_dialog_info).setMessage("是否进行非实地盘点？")
							.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Message message = handlerSync.obtainMessage(0x0121, visitDetail);
									handlerSync.sendMessage(message);
								}
							}).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).create().show();
				}
			}
		}
	};

	/**
	 * 处理盘点定位消息。
	 */
    @SuppressLint("HandlerLeak")
    private final Handler handlerSync = new Handler() {
		public void handleMessage(Message msg) {			
			VisitDetailEntity visitDetail = (VisitDetailEntity) msg.obj;
			// Every shown sender puts the tapped VisitDetailEntity in msg.obj; codes other than
			// the two below fall through silently.
			switch (msg.what) {
			case 0x0120:// 实地盘点
				locationTask(visitDetail);
				break;

			case 0x0121:// 非实地盘点
				unLocationTask(visitDetail);
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 注册监听器。
	 */
	@Override
	protected void bindListener() {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	/*
	 * 取消监听器。
	 */
	@Override
	protected void unbindListener() {
		mListView.setOnItemClickListener(null);
	}

	/**
	 * 给listview中的数据创建适配器
	 */
	public void onRefresh(List<VisitDetailEntity> taskList, int locationFlag) {
		// Requires initialization first, because mListView is used. On the first call a private
		// copy of taskList backs a new adapter; later calls refill that same list and notify the
		// adapter rather than replacing it.
		mLocationFlag = locationFlag; // 定位标识
		if (mAdapter == null) {
			mVisitList = new ArrayList<VisitDetailEntity>();
			mVisitList.addAll(taskList);
			mAdapter = new CheckStockTaskAdapter(getActivity(), R.layout.layout_myvisit_item, mVisitList);
			mListView.setAdapter(mAdapter);
		} else {
			mVisitList.clear();
			mVisitList.addAll(taskList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 实地盘点定位
	 * 
	 * @param visitDetail
	 *            拜访任务明细
	 */
	protected void locationTask(final VisitDetailEntity visitDetail) {
		new BDLocationCallBack(getActivity(), true, new BDLocationCallBack.ReceiveLocationBaseBD() {
			@Override
			public void receiveLocation(BDLocation receiveLocation) {
				if (receiveLocation != null) {
					double loc_lat = receiveLocation.getLatitude(); // 纬度
					double loc_lng = receiveLocation.getLongitude(); // 经度
					// If the customer already has coordinates, the fix must be at most 200 away by
					// getDistance: 150 starts counting, 250 gives the out-of-range toast.
					// Otherwise this fix is recorded as the customer's location.
					if (!TextUtils.isEmpty(visitDetail.getLATITUDE()) && !TextUtils.isEmpty(visitDetail.getLONGITUDE())) {
						double cust_lat = Double.valueOf(visitDetail.getLATITUDE());		// Latitude
						double cust_lng = Double.valueOf(visitDetail.getLONGITUDE());		// Longitude
						double distanceByGps = BDLocationCallBack.getDistance(cust_lat, cust_lng, loc_lat, loc_lng);
						if (distanceByGps <= 200) {
							startProductCountColl(visitDetail);
						} else {
							ToastUtils.showCenterToast(getActivity(), "位置不符，超出范围！");
						}
					} else { // 初次盘点,保存定位坐标
						visitDetail.setLATITUDE(String.valueOf(loc_lat)); // 纬度
						visitDetail.setLONGITUDE(String.valueOf(loc_lng)); // 经度
						// The coordinates are set on the entity before the write, so the object
						// keeps them even when saving fails.
						boolean isSaved = mDB.updateInvCustLocation(visitDetail); // 保存客户经度与纬度

						if (isSaved) {
							startProductCountColl(visitDetail);
						} else {
							ToastUtils.showCenterToast(getActivity(), "保存坐标失败！");
						}
					}
				} else {
					ToastUtils.showCenterToast(getActivity(), "定位失败，请检查网络！");
				}
			}

			@Override
			public void onError(String error) {
				ToastUtils.showCenterToast(getActivity(), "定位出错，请重新定位！");
			}
		});

	}

	/**
	 * 弹出对话框,选择查看方式
	 */
	protected void showChooseDialog(final VisitDetailEntity visitDetail) {
		// 弹出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.tab_cust_pressed);
		builder.setTitle("选择查看模式");
		// Choice 0 reopens product counts using mInventoryID and isScan; choice 1 opens the task
		// summary.
		String[] chooseItems = { "普通查看", "查看汇总" };
		builder.setItems(chooseItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 普通查看
					CheckStockProductActivity.actionStart(getActivity(), mInventoryID, isScan);
					break;

				case 1: // 查看汇总
					InventotySummaryAvtivity.actionStart(getActivity(), visitDetail);
					break;
				}
			}

		});
		builder.show();
	}

	/*
	 * 获取盘点过程中的外键，并改变盘点本地数据库
	 */
	private boolean getOrCreateInventoryId(VisitDetailEntity visitDetail) {
		mInventoryID = mDB.getinventoryID(visitDetail.getVISIT_TASK_ID()); // 访店任务id
		// The department code is fetched on every call, even when a header already exists, but it
		// is only used when a new header is created.
		String mDept = mDB.getDeptCode(visitDetail.getVISIT_TASK_ID());		// 部门
		boolean createStock = true;
		// No header yet when the lookup is null or "": a fresh GUID is stored by createInventory
		// with customer, FILLER1, task ID, mLocationFlag and department. On failure false is
		// returned, yet mInventoryID keeps the new GUID.
		if (TextUtils.isEmpty(mInventoryID)) {
			mInventoryID = GuidUtils.GenerateGUID();
			createStock = mDB.createInventory(mInventoryID, visitDetail.getCUST_ID(), visitDetail.getFILLER1(), visitDetail.getVISIT_TASK_ID(), mLocationFlag, mDept);
			if (!createStock) {
				ToastUtils.showCenterToast(getActivity(), "创建盘点主表失败！");
			}
		}
		return createStock;
	}

	/*
	 * 非实地盘点方法.
	 * 
	 * @param visitDetail 拜访任务明细
	 */
	private void unLocationTask(VisitDetailEntity visitDetail) {
		// Coordinates are never captured on this path, so only a customer located by an earlier
		// field check can be counted; others get a prompt to choose field checking.
		if (visitDetail.getSYNC_FLAG().equals("0") && visitDetail.getSTATUS().equals("2")) { // 已完成并且已上传，则无法修改.
			ToastUtils.showCenterToast(getActivity(), "任务已完成并且上传，无法修改！");
		} else if (!TextUtils.isEmpty(visitDetail.getLATITUDE()) && !TextUtils.isEmpty(visitDetail.getLONGITUDE())) { // 已保存定位坐标的客户直接开始盘点
			startProductCountColl(visitDetail);
		} else {
			ToastUtils.showCenterToast(getActivity(), "盘点客户需要定位,请选择实地！");
		}
	}

	/**
	 * 盘点过程中启动盘点界面 - 更改访点状态
	 */
	private void startProductCountColl(VisitDetailEntity visitDetail) {
		boolean result = true;
		// beginCheckStockTask runs only for status "0"; other statuses keep result true and skip
		// the write, and a failed write stops the launch.
		if (visitDetail.getSTATUS().equals("0")) { // 未开始的任务先修改本地盘点任务状态
			result = mDB.beginCheckStockTask(visitDetail);
		}
		if (result) {
			CheckStockProductActivity.actionStart(getActivity(), mInventoryID, isScan);
			isScan = false;// 初始化
		} else {
			ToastUtils.showCenterToast(getActivity(), "盘点任务开始失败！");
		}
	}
}
