/*
 * Lists the purchase applications of the employee picked in the host ApprovalActivity and lets the
 * user approve or refuse the checked ones in bulk. Each button stores its status code and opens a
 * confirm dialog. On confirmation a handler runs updatePurchaseList, which writes the status to
 * the local database, drops those rows from the list and starts an upload sync. Sync progress and
 * results come back as messages to handlerSync, which also drives trying the configured server IPs
 * one after another.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.adapter.purchaseMainAdapter01;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AssetAcquisitionEntity01;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CheckAllCallBack;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ProgressUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.List;

import singlewolf.logtofile.Log;

/**
 * 采购审批
 */
public class PurchaseFragment extends AbstractBaseFragment implements
		View.OnClickListener, CheckAllCallBack {
	private Context mContext;

	private ManagerDB mDB;

	private UserInfoEntity mUserInfo;
	private ListView listV_purchase_main;
	private purchaseMainAdapter01 adapter;
	private List<AssetAcquisitionEntity01> assetAcquisitionEntityList;
	private DeptEmpEntity entity;
	private Button btn_purchase_agree, btn_purchase_refuse;
	/**
	 * Status codes written to the local database for each checked application: "2" for approve,
	 * "3" for refuse.
	 */
	public static final String agree = "2";
	public static final String refuse = "3";
	/**
	 * Set by the button press before the confirm dialog opens and read only after confirmation, so
	 * the pressed button decides the written status.
	 */
	private String status = "";
	private CheckBox check_all_assets;
	/**
	 * * 加载进度条
	 * */
	private CustomProgress mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context, database and user info are set on attach, before initialization, so that
		// initData and the sync code can use them.
		mContext = getActivity();
		mDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
	}

	@Override
	protected void initialization() {
		super.initialization();
		// Views are looked up first because initData attaches the adapter and listeners to them.
		initView();
		initData();
	}

	private void initView() {
		listV_purchase_main = (ListView) mBaseView
				.findViewById(R.id.listV_purchase_main);
		btn_purchase_agree = (Button) mBaseView
				.findViewById(R.id.btn_purchase_agree);
		btn_purchase_refuse = (Button) mBaseView
				.findViewById(R.id.btn_purchase_refuse);
		check_all_assets = (CheckBox) mBaseView
				.findViewById(R.id.check_all_assets);

	}

	private void initData() {
		// The host must be an ApprovalActivity; any other host makes this cast throw
		// ClassCastException.
		ApprovalActivity act = (ApprovalActivity) getActivity();
		entity = act.getDeptEmpEntity();
		assetAcquisitionEntityList = mDB.getAssetAcquisitionEntityList(entity
				.getEMP_CODE());
		adapter = new purchaseMainAdapter01(mContext,
				assetAcquisitionEntityList, this);
		listV_purchase_main.setAdapter(adapter);
		listV_purchase_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same list the adapter shows, so the tapped row's entity and
				// customer id go to the detail screen.
				String custId = assetAcquisitionEntityList.get(position).getCUST_ID();
				PurchaseDetialActivity.actionStart(mContext,
						assetAcquisitionEntityList.get(position), custId);
				
				
			}
		});
		
		check_all_assets.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// By the time the click fires, isChecked already holds the new state, so checking
				// means select every row and unchecking means clear all.
				if(check_all_assets.isChecked()){
					
					adapter.selectAll();
					adapter.notifyDataSetChanged();
					check_all_assets.setChecked(true);
					
					
				}else{
					
					adapter.removeAll();
					check_all_assets.setChecked(false);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_purchase;
	}

	@Override
	protected void bindListener() {
		btn_purchase_agree.setOnClickListener(this);
		btn_purchase_refuse.setOnClickListener(this);

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_purchase_agree:
			// Fast repeated taps are ignored, so one press opens only one confirm dialog.
			if (!ProgressUtils.isFastDoubleClick()) {
				status = agree;
				AlertDialogUtils.showExeDialog(mContext, handler1, "是否同意该采购申请");
			}

			break;
		case R.id.btn_purchase_refuse:
			if (!ProgressUtils.isFastDoubleClick()) {
				status = refuse;
				AlertDialogUtils.showExeDialog(mContext, handler2, "是否拒绝该采购申请");
			}

			break;

		default:
			break;
		}

	}

	private void updatePurchaseList() {

		List<AssetAcquisitionEntity01> checkedList = adapter.getCheckedAcquisition();
		// With nothing checked, only a toast is shown: nothing is written and no sync starts.
		if (checkedList.size() <= 0) {
			ToastUtils.showCenterToast(mContext, "请勾选采购数据再进行操作");
			return;
		} else {

			openProgressDialog("正在处理数据请等待...");

			// The whole checked batch gets the one status in a single database call.
			if (mDB.updateAcquisitionList(mUserInfo, checkedList, status) == true) {
				ToastUtils.showCenterToast(mContext, "审批成功");
				// On success the handled rows leave both the backing list and the adapter's
				// selection, and the select-all box is cleared, since nothing remains checked.
				assetAcquisitionEntityList.removeAll(checkedList);
				adapter.updataSelect(checkedList);
				check_all_assets.setChecked(false);
				adapter.notifyDataSetChanged();
				closeProgressDialog();
				// Upload starts only after a successful local write and after the progress dialog
				// is closed.
				uploadSyncData();

			} else {
				ToastUtils.showCenterToast(mContext, "审批失败");
				closeProgressDialog();
			}

		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:// 确认对话框点击确定
				updatePurchaseList();
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:// 确认对话框点击确定
				updatePurchaseList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void check(int num) {
		// Example: with 3 rows, a count of 3 ticks select-all and a count of 2 clears it; an empty
		// list with count 0 also ticks it.
		if (num == assetAcquisitionEntityList.size()) {
			check_all_assets.setChecked(true);
		} else {
			check_all_assets.setChecked(false);
		}

	}

	/**
	 * 开启同步数据进度条
	 * */
	private void openProgressDialog(String info) {
		// The dialog is created lazily; if one already exists, only its message is replaced before
		// it is shown.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext,
					info, false, null);
		} else {
			mProgressDialog.setMessage(info);
		}

		mProgressDialog.show();

	}

	/**
	 * * 关闭同步数据进度条
	 * */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Clearing the reference makes the next openProgressDialog build a new dialog.
		mProgressDialog = null;
	}

	/*****************
	 * 数据上传 start
	 * *********************************************************
	 ****/

	@SuppressLint("HandlerLeak")
	private final Handler handlerSync = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 291:// 更新进度信息
				// Each progress message replaces the dialog with a new one carrying the updated
				// text.
				closeProgressDialog();
				bundle = msg.getData();
				openProgressDialog(bundle.getString("msg"));
				break;

			case 294:// 同步结束
				closeProgressDialog();
				bundle = msg.getData();
				boolean syncRes = bundle.getBoolean("SUCCESSFUL");
				// A successful sync closes the dialog silently; only a failure shows the result
				// dialog with the ERROR text.
				if (syncRes == false) {
					showSyncResult(syncRes, bundle.getString("ERROR").toString());
				}
				break;
			case 292:// 网络连通，开始上传
				uploadSyncData();
				break;
			case 304:
				closeProgressDialog();
				AlertDialogUtils.showInfoDialog(mContext, msg.obj.toString());
				break;
			case 293:// 网络错误
				closeProgressDialog();
				ToastUtils.showCenterToast(mContext,
						R.string.message_net_error);
				break;
			case 296:// 尝试下一个IP
				// The IP at the current count is taken and then the count is advanced. Example
				// with 2 IPs: tries index 0 (count becomes 1), then index 1 (count becomes 2); a
				// further failure finds 2 < 2 false and sends 293.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);// 测试下一个IP
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 上传数据
	 * */
	private void uploadSyncData() {
		// A fresh SyncInfo and SyncOperation are built on every upload, including the retry after
		// a network test succeeds.
		SyncInfo syncInfo = setSyncInfo();
		SyncOperation syncOperation = new SyncOperation(getActivity(),
				handlerSync, false, true, syncInfo);
		syncOperation.execute();
	}

	/**
	 * 
	 * Description:初始化同步信息
	 * 
	 * @return SyncInfo：同步信息
	 */
	protected SyncInfo setSyncInfo() {
		// The base sync package key selects what gets uploaded.
		String key_SyncType = ConfigSync.key_sync_base;

		SyncInfo syncInfo = new SyncInfo();
		syncInfo.setCompanyName("pec");
		// The login id fills both the employee id and the employee code.
		syncInfo.setEmpId(mUserInfo.getLoginId());
		syncInfo.setPwd(mUserInfo.getPassWord());
		syncInfo.setEmpCode(mUserInfo.getLoginId());
		syncInfo.setPackageName(key_SyncType);
		return syncInfo;
	}

	private int mTryIpCount = 0;// 获取List中IP，进行从零计数用
	private void uploadSyncBaseOnNet(final String ip) {

		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());

		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						// A response equal to the network flag means the server is reachable, so
						// 292 restarts the upload.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {// 网络已连通
							handlerSync.sendEmptyMessage(292);
						} else {
							
							// Another IP is tried only while the count is below the list size;
							// otherwise 293 reports a network error.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								handlerSync.sendEmptyMessage(296);
								
								Log.i("NetWork Test:" + ip);
							} else {// 已经尝试用完了全部的IP
								handlerSync
								.sendEmptyMessage(293);
								Log.i("NetWork Test :All IP' NetWork Is Break !");
							}
						}
					}

					@Override
					public void onError(boolean error) {
						// When error is false, no message is sent and the attempt chain stops.
						if (error) {
							// This is the same retry-or-give-up choice as in onFinish, made when
							// the request itself failed.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								handlerSync
										.sendEmptyMessage(296);
								Log.i("NetWork Test:" + ip);
							} else {// 已经尝试用完了全部的IP
								handlerSync
								.sendEmptyMessage(293);
								Log.i("NetWork Test :All IP' NetWork Is Break !");
							}
						}
					}
				});
	}

	/**
	 * 检查同步信息返回结果 Description:
	 * 
	 * @param syncRes
	 * @param reason
	 * @return void
	 */
	protected void showSyncResult(boolean syncRes, String reason) {
		String message = "";
		if (syncRes) {
			message = "数据同步成功！";
		} else {
			message = String.format("数据同步失败：%s", reason).toString();
		}

		// The OK button's listener is empty, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle("同步结果").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				}).create().show();
	}

	/*****************
	 * 数据上传 end
	 * *********************************************************
	 ****/

}
