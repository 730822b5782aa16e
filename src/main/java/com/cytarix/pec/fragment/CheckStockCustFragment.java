/*
 * Lets the user pick a customer from a list and start a stock-check task for it, after a server
 * check and a local check for existing tasks. A row click records its position and opens a confirm
 * dialog. Confirming runs an HTTP lookup through a Volley queue and may ask a second confirmation.
 * It then creates or reuses a local task through SalePointDB. Success is reported as a what=2
 * message to the Handler given by the host in onRefresh, and every step reads the selected
 * customer from the shared mCustomerList and mSelectPosition.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.adapter.CheckStockCustdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckStockCustFragment extends AbstractBaseFragment {

	private ListView mListView;
	private CheckStockCustdapter mAdapter;
	private SalePointDB mDB;
	private RequestQueue mQueue;
	private UserInfoEntity mUserInfo;
	private CustomProgress mProgressDialog;
	private int mSelectPosition;// 记录点击的位置
	private VisitDetailEntity mVisitDetail;
	private List<InventoryCustomerEntity> mCustomerList;

	/**
	 * Stored by onRefresh and passed unchanged to createInventory.
	 */
	private int mLocationFlag;

	/**
	 * Host handler from onRefresh; it receives the what=2 success message.
	 */
	private Handler mHandler;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_ckeck_stock;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// -1 means no row chosen yet; a row click sets the real index before any dialog can lead
		// to a task.
		mSelectPosition = -1;
		mDB = new SalePointDB(getActivity());
		mUserInfo = AppUtils.getUserInfo(getActivity());
		// The queue is built once per instance and stopped in onDestroy.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity());
		}
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stopping halts the queue's dispatch threads; nulling it lets a later initialization
			// build a fresh queue.
			mQueue.stop();
			mQueue = null;
		}
	}

	private void initView() {
		mListView = (ListView) mBaseView.findViewById(R.id.listview);
	}

	@Override
	protected void bindListener() {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void unbindListener() {
		mListView.setOnItemClickListener(null);
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is saved before the dialog so both confirm handlers act on the same
			// row.
			mSelectPosition = position;
			AlertDialogUtils.showExeDialog(getActivity(), handler, "是否盘点该客户？");
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:
				if (!NetUtils.isConnected(getActivity())) {
					ToastUtils.showCenterToast(getActivity(),
							R.string.message_net_error);
				} else {
					openProgressDialog("正在创建,请等待...");
					checkIsHasPlanWork(NetUtils.getCurrentIP(getActivity()));
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:
				creatCheckStockTask();
				break;
			}
		}
	};

	/**
	 * Must be called after initialization, because it needs mListView. Rows exist only after this
	 * call, so a click always has a list to index into.
	 */
	public void onRefresh(List<InventoryCustomerEntity> list, int locationFlag,
			Handler handler) {
		mLocationFlag = locationFlag;
		mHandler = handler;
		if (mAdapter == null) {
			// The first call copies the list into a fresh one owned by the adapter. Later calls
			// replace its contents in place, so the adapter keeps the same list object.
			mCustomerList = new ArrayList<InventoryCustomerEntity>();
			mCustomerList.addAll(list);
			mAdapter = new CheckStockCustdapter(getActivity(), mCustomerList);
			mListView.setAdapter(mAdapter);
		} else {
			mCustomerList.clear();
			mCustomerList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 创建任务
	 */
	private void creatCheckStockTask() {
		// An existing task for this customer id and inventory customer code is reused; a new one
		// is made only when the lookup returns null or empty.
		String visitTaskId = mDB.getCheckStockTaskId(mCustomerList.get(
				mSelectPosition).getCUST_ID(), mCustomerList.get(mSelectPosition)
				.getINV_CUST_CODE());
		// 不存在任务（创建任务）
		if (TextUtils.isEmpty(visitTaskId)) {
			visitTaskId = GuidUtils.GenerateGUID();
			String visitTaskTypeID = mDB.getVisitTaskID();
			boolean created = mDB.createStockTask(visitTaskId, mCustomerList
					.get(mSelectPosition).getCUST_ID(), mCustomerList.get(
					mSelectPosition).getCUST_TYPE_ID(), visitTaskTypeID,
					mCustomerList.get(mSelectPosition).getINV_CUST_CODE(), "0");
			// A failed insert only shows a toast; the detail lookup below then finds nothing and
			// no message is sent.
			if (!created) {
				ToastUtils.showCenterToast(getActivity(), "创建盘点任务失败！");
			}
		}
		// The detail is read back by id for both the found and the new task. It is kept in
		// mVisitDetail, which createInventoryData needs.
		mVisitDetail = mDB.getInvTaskDetail(visitTaskId);
		if (mVisitDetail != null) {
			ToastUtils.showCenterToast(getActivity(), "创建盘点任务成功！");
			// sendMessage retargets the message to mHandler, so what=2 reaches the host even
			// though handler built it.
			Message msg = handler.obtainMessage(2, "");
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 判断客户是否有任务
	 * 
	 * @param ip
	 */
	@SuppressLint("SimpleDateFormat")
	private void checkIsHasPlanWork(String ip) {
		// Captured as finals so the response listener uses the row chosen at request time.
		final String cusId = mCustomerList.get(mSelectPosition).getCUST_ID();
		final String empCode = mUserInfo.getEmpCode();
		final String invCustCode = mCustomerList.get(mSelectPosition)
				.getINV_CUST_CODE();
		final String deptCode = mCustomerList.get(mSelectPosition)
				.getDEPT_CODE();

		// Query carries custId, the employee code as pwd, the inventory customer code as filler1,
		// and deptCode.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/"
				+ "DownInvVisitServlet" + "?custId=" + cusId
				+ "&pwd=" + empCode + "&filler1=" + invCustCode + "&deptCode="
				+ deptCode;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The status must be a numeric string. A value of 1 means a planned
							// task exists, so only an info dialog is shown and nothing is created.
							String result = (String) response.get("status");
							int status = Integer.valueOf(result);
							if (status == 1) {
								AlertDialogUtils.showInfoDialog(getActivity(),
										"已有计划任务，不能自建任务");
							} else {
								// The window runs from yesterday's yyyyMMdd plus 000000 to today's
								// plus 235959, two calendar days.
								Date date = new Date();
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMdd");
								String time = format.format(date);
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								cal.add(Calendar.DAY_OF_MONTH, -1);
								String beginT = format.format(cal.getTime())
										+ "000000";
								String endT = String.valueOf(time) + "235959";
								// If a self-created task already exists, confirmation is asked
								// through handler1; otherwise the task is created at once.
								boolean hasWork = mDB.exeHasWork(beginT, endT,
										mUserInfo.getEmpCode(), cusId,
										invCustCode);
								if (hasWork) {
									AlertDialogUtils
											.showExeDialog(getActivity(),
													handler1, "已有自建任务是否继续创建任务");
								} else {
									creatCheckStockTask();
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This is reached on every path of the success listener, so the progress
						// dialog never stays open.
						closeProgressDialog();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors close the progress dialog and show a toast.
						closeProgressDialog();
						ToastUtils.showCenterToast(getActivity(), "服务器异常！");
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Reads mVisitDetail, so it needs a prior creatCheckStockTask that found a detail. An existing
	 * inventory row for the task is reused; otherwise one is inserted with the location flag.
	 */
	protected void createInventoryData() {
		String inventoryID = mDB.getinventoryID(mVisitDetail.getVISIT_TASK_ID());
		if (TextUtils.isEmpty(inventoryID)) {
			inventoryID = GuidUtils.GenerateGUID();
			boolean created = mDB.createInventory(inventoryID,
					mCustomerList.get(mSelectPosition).getCUST_ID(),
					mCustomerList.get(mSelectPosition).getINV_CUST_CODE(),
					mVisitDetail.getVISIT_TASK_ID(), mLocationFlag);
			if (!created) {
				ToastUtils.showCenterToast(getActivity(), "创建盘点主表失败！");
			} else {
				ToastUtils.showCenterToast(getActivity(), "创建盘点任务成功！");
				// On success, what=2 goes to the host handler, as in the reuse branch below.
				Message msg = mHandler.obtainMessage(2, "");
				mHandler.sendMessage(msg);
			}
		} else {
			ToastUtils.showCenterToast(getActivity(), "创建盘点任务成功！");
			Message msg = handler.obtainMessage(2, "");
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Reuses the dialog object if one exists and only swaps its message.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(getActivity(),
					message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when not showing, so the next open builds a new dialog.
		mProgressDialog = null;
	}
}
