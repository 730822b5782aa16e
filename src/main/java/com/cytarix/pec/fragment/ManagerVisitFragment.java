/*
 * Shows a list of visit tasks and decides how tapping a row opens the visit screen: some rows open
 * it at once, and the rest first get a location fix and compare it with the customer's stored
 * coordinates, offering a coordinate change when the tap is too far away. onRefresh fills the list
 * and, for non-search refreshes with at least five rows whose status is "2" and sync flag is "1",
 * schedules dataSync after three seconds. dataSync probes connectivity, first at the current IP
 * and then at each configured fallback IP, and on success starts a SyncOperation. Probe callbacks
 * and sync progress all arrive as messages on handlerSync. mTryIpCount is shared by the probe
 * callbacks and that handler.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.adapter.ManagerVisitAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.ui.CustVisitActivity;
import com.cytarix.pec.ui.MenuManagerVisitActivity;
import com.cytarix.pec.ui.ModifySalePointLatlanActivity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * @Description: 我的拜访任务
 */
public class ManagerVisitFragment extends AbstractBaseFragment {
    /**
     * Read once in initialization; setSyncInfo takes login id and password from it, so a sync
     * needs initialization to have run first.
     */
    private UserInfoEntity mUserInfo;

    /**
     * Created on the first onRefresh and then changed only in place, so the adapter keeps holding
     * the same list reference.
     */
    private List<VisitDetailEntity> mVisitList;
    private ListView mListView;
    private ManagerVisitAdapter mVisitAdapter;
    private AlertDialog.Builder modifyLatLanDialog;
    /**
     * Created lazily by showProgressDialog and set back to null by closeProgressDialog, so the
     * next show after a close builds a fresh dialog.
     */
    private CustomProgress mProgressDialog; // 数据同步对话框
    /**
     * Index of the next fallback IP in ConfigSync.getIPs; the handler reads and then increments it
     * when it consumes message 296.
     */
    private int mTryIpCount = 0;// 连接网络尝试的IP
    /**
     * Number of rows with status "2" and sync flag "1" from the last non-search refresh; it is
     * reset to zero on every refresh.
     */
    private int mCount = 0;
    /**
     * A single shared instance, so removeCallbacks in onRefresh and onDetach can cancel a pending
     * automatic sync.
     */
    private final Runnable mAutoSyncRunnable = new Runnable() {
	@Override
	public void run() {
	    dataSync();
	}
    };
    
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    final VisitDetailEntity visitDetail = mVisitAdapter.getItem(position);// 取得拜访详情
	    final String custId = visitDetail.getCUST_ID();
	    final String taskStatus = visitDetail.getSTATUS();
	    final String taskSYNC_Flag = visitDetail.getSYNC_FLAG();
	    // The customer record is loaded once per tap, so both branches and the location callback
	    // below use the same custInfo object.
	    final ManagerDB db = new ManagerDB(getActivity());
	    final SalePointEntity custInfo = db.getCustInfo(custId);// 取得客户信息
	    // Rows with sync flag "0" and status "2" skip the location check and open the visit screen
	    // with an empty fourth argument.
	    if (taskSYNC_Flag.equals("0") && taskStatus.equals("2")) {
		CustVisitActivity.actionStart(getActivity(), custInfo, visitDetail, "");
	    } else {
		// 开始定位
		new BDLocationCallBack(getActivity(), true, new BDLocationCallBack.ReceiveLocationBaseBD() {
		    @Override
		    public void receiveLocation(BDLocation receiveLocation) {
			// A null location leads to a dialog whose confirm button opens the visit with "2" as
			// the fourth argument.
			if (receiveLocation != null) {
			    boolean isModify = false;
			    final SalePointEntity custInfoCon = db.getLatLanModify(custId);
			    // When LATLNG_CHANGE_FLAG is "1", the out-of-range dialog below offers no
			    // coordinate change.
			    if (TextUtils.equals("1", custInfoCon.getLATLNG_CHANGE_FLAG())) {
				isModify = true;
			    }
			    double custCon_lat = custInfoCon.getLATITUDE();
			    double custCon_lng = custInfoCon.getLONGITUDE();
			    double cust_lat = custInfo.getLATITUDE();
			    double cust_lng = custInfo.getLONGITUDE();
			    double loc_lat = receiveLocation.getLatitude();
			    double loc_lng = receiveLocation.getLongitude();
			    // 判断自己与客户之间的距离
			    double distanceCon = BDLocationCallBack.getDistance(custCon_lat, custCon_lng, loc_lat, loc_lng);
			    // The current position is measured against both the getLatLanModify record and the
			    // original customer record, and being close to either one is enough.
			    double distance = BDLocationCallBack.getDistance(cust_lat, cust_lng, loc_lat, loc_lng);
			    // 临时存个自己的坐标 供拜访签到签退使用
			    custInfo.setTEP_LATITUDE(loc_lat);
			    custInfo.setTEP_LONGITUDE(loc_lng);
			    // Example: at 350 from the original coordinates but 120 from the modified ones,
			    // the condition holds and the visit opens with "" as the fourth argument.
			    if (distance <= 200 || distanceCon <= 200) {// 在200米范围内
				CustVisitActivity.actionStart(getActivity(), custInfo, visitDetail, "");
			    } else {// 超出200米范围，修改自己的坐标
				if (!isModify) // 未修改则可以修改
				{
				    // Outside the range with no change made yet: confirm opens
				    // ModifySalePointLatlanActivity, and the neutral button opens the visit with
				    // "1".
				    modifyLatLanDialog = new AlertDialog.Builder(getActivity()).setTitle("坐标修改").setMessage("目标位置超出范围，是否修改坐标？").setIcon(android.R.drawable.ic_dialog_info)
					    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    // 开始修改客户坐标
						    ModifySalePointLatlanActivity.actionStart(getActivity(), custInfo, visitDetail);

						}
					    }).setNeutralButton("取  消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    // 第二种 以自己的坐标用于拜访
						    CustVisitActivity.actionStart(getActivity(), custInfo, visitDetail, "1");
						}
					    });
				} else {
				    // Outside the range with a change already recorded: the only button opens the
				    // visit with "1".
				    modifyLatLanDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("目标位置超出范围！").setIcon(android.R.drawable.ic_dialog_info)
					    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    // 以商铺自己的坐标用于拜访
						    CustVisitActivity.actionStart(getActivity(), custInfo, visitDetail, "1");
						}
					    });
				}
				// Both branches only configure the builder, and the dialog is shown from this one
				// place.
				modifyLatLanDialog.create().show();
			    }
			} else {

			    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("定位失败，是否继续进行拜访任务？").setIcon(android.R.drawable.ic_dialog_info)
				    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // 定位失败时继续拜访
					    CustVisitActivity.actionStart(getActivity(), custInfo, visitDetail, "2");
					}
				    }).setNegativeButton("取  消", null).create().show();
			}
		    }

		    @Override
		    public void onError(String error) {
			// A location error shows only a toast and opens no visit.
			ToastUtils.showCenterToast(getActivity(), "定位失败！");
		    }
		});
	    }
	}

    };

    @Override
    protected int getLayoutResID() {
	return R.layout.fragment_manager_visit;
    }

    @Override
    protected void bindListener() {
	mListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void unbindListener() {
	mListView.setOnItemClickListener(null);
    }

    @Override
    protected void initialization() {
	super.initialization();
	mUserInfo = AppUtils.getUserInfo(getActivity());
	initView();
    }

    private void initView() {
	mListView = (ListView) mBaseView.findViewById(R.id.listview);
    }

    /**
     * The first call creates the list and the adapter. Later calls copy into the same list and
     * notify the adapter. When isSearchResult is true, the auto-sync check is skipped.
     */
    public void onRefresh(List<VisitDetailEntity> list, boolean isSearchResult) {
	if (mVisitAdapter == null) {
	    mVisitList = new ArrayList<VisitDetailEntity>();
	    mVisitList.addAll(list);
	    mVisitAdapter = new ManagerVisitAdapter(getActivity(), R.layout.layout_myvisit_item, mVisitList);
	    mListView.setAdapter(mVisitAdapter);
	} else {
	    mVisitList.clear();
	    mVisitList.addAll(list);
	    mVisitAdapter.notifyDataSetChanged();
	}
	mCount = 0;
	if (!isSearchResult) {
	    for (VisitDetailEntity visitDetailEntity : list) {
		if (TextUtils.equals(visitDetailEntity.getSTATUS(), "2") && TextUtils.equals(visitDetailEntity.getSYNC_FLAG(), "1")) {
		    mCount++;
		}
	    }
	    // Example: six matching rows make mCount 6, which is at least 5, so the toast shows. Any
	    // pending run is removed before reposting, so several refreshes within three seconds lead
	    // to one sync.
	    if (mCount >= 5) { // 3秒后自动同步
		ToastUtils.showToast(getActivity(), "当前拜访未同步数据超过五条，3秒后将自动更新！", 3500);
		handlerSync.removeCallbacks(mAutoSyncRunnable);
		handlerSync.postDelayed(mAutoSyncRunnable, 3000);
	    }
	}

    }

    protected void dataSync() {
	// When offline, only a toast appears: no progress dialog opens and no probe is sent.
	if (!NetUtils.isConnected(getActivity())) { // 检查网络是否连接正常
	    ToastUtils.showCenterToast(getActivity(), R.string.message_net_error);
	} else {
	    showProgressDialog("数据上传中，请等待...");
	    // The index is reset before the first probe.
	    mTryIpCount = 0;
	    uploadSyncBaseOnNet(NetUtils.getCurrentIP(getActivity()));
	}
    }

    /**
     * 网络正常时同步数据
     * 
     * @param ip
     */
    private void uploadSyncBaseOnNet(final String ip) {
	StringBuilder netTestAddress = new StringBuilder();
	netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
	NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

	    // 网络好的情况下执行
	    @Override
	    public void onFinish(String response) {
		// 具体在这里对相应结果进行处理
		if (NetUtils.FLAG_NET_WORK.equals(response)) {
		    // Message 292 reaches handlerSync, which starts uploadSyncData.
		    handlerSync.sendEmptyMessage(292);
		} else {
		    // Fallback order: the first probe uses NetUtils.getCurrentIP, then ConfigSync.getIPs
		    // in order. With 3 configured IPs that is at most 4 probes before message 293. The
		    // index is reset in dataSync, so each new sync starts from the first fallback IP.
		    if (mTryIpCount < ConfigSync.getIPs.size()) {
			handlerSync.sendEmptyMessage(296);
			Log.i("NetWork Test:" + ip);
		    } else {
			handlerSync.sendEmptyMessage(293);
			Log.i("NetWork Test :All IP' NetWork Is Break !");
		    }
		}

	    }

	    // 网络断开时执行
	    @Override
	    public void onError(boolean error) {
		// When error is false, no message is sent at all.
		if (error) {
		    if (mTryIpCount < ConfigSync.getIPs.size()) {
			handlerSync.sendEmptyMessage(296);
			Log.i("NetWork Test:" + ip);
		    } else {
			handlerSync.sendEmptyMessage(293);
			Log.i("NetWork Test :All IP' NetWork Is Break !");
		    }
		}
	    }
	});
    }

    @Override
    public void onDetach() {
	// Drops a pending automatic sync before the fragment loses its activity.
	handlerSync.removeCallbacks(mAutoSyncRunnable);
	super.onDetach();
    }

    @Override
    public void onResume() {
	super.onResume();
	// The adapter exists only after the first onRefresh. This redraws the rows when the fragment
	// resumes, for example after returning from a visit screen.
	if (mVisitAdapter != null) {
	    mVisitAdapter.notifyDataSetChanged();
	}
    }

    private void uploadSyncData() {
	// 设置同步参数
	SyncInfo syncInfo = setSyncInfo();
	// 新开线程执行同步
	SyncOperation syncOperation = new SyncOperation(getActivity(), handlerSync, false, true, syncInfo);
	// handlerSync is passed in; its case 291 reads "msg" and case 294 reads "SUCCESSFUL" and
	// "ERROR" from the message data.
	syncOperation.execute();
    }

    /**
     * 设置同步参数
     * 
     * @return
     */
    protected SyncInfo setSyncInfo() {
	SyncInfo syncInfo = new SyncInfo();
	// 设置公司名称
	syncInfo.setCompanyName("pec");
	// 设置员工ID
	syncInfo.setEmpId(mUserInfo.getLoginId());
	// 设置登录密码
	syncInfo.setPwd(mUserInfo.getPassWord());
	// 设置员工代码
	syncInfo.setEmpCode(mUserInfo.getLoginId());
	// 设置同步请求包名
	syncInfo.setPackageName(ConfigSync.key_sync_base);

	return syncInfo;
    }

    /**
     * 同步完成操作
     * 
     * @param syncRes
     * @param reason
     */
    protected void showSyncResult(boolean syncRes, String reason) {
	String message;
	if (syncRes) // 同步成功
	{
	    message = "数据同步成功！";
	} else {
	    message = String.format("数据同步失败：%s", reason).toString();
	}

	// For both success and failure, OK finishes the host activity and then starts
	// MenuManagerVisitActivity.
	AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle("同步结果").setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
		.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// 关闭当前界面
			getActivity().finish();
			// 跳转到拜访列表界面
			MenuManagerVisitActivity.actionStart(getActivity());
		    }
		});

	dialog.create().show();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handlerSync = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 291:
		closeProgressDialog();
		// Progress text updates close the dialog and reopen it with the text from "msg", because
		// closeProgressDialog sets the field to null.
		String message = msg.getData().getString("msg");
		showProgressDialog(message);
		break;
	    case 293:
		closeProgressDialog();
		ToastUtils.showCenterToast(getActivity(), R.string.message_net_error);
		break;
	    case 294:
		closeProgressDialog();
		Bundle bundle = msg.getData();
		boolean syncRes = bundle.getBoolean("SUCCESSFUL");
		if (syncRes) {
		    showSyncResult(syncRes, "");
		} else {
		    // On failure, the "ERROR" string is shown as the reason.
		    showSyncResult(syncRes, bundle.getString("ERROR").toString());
		}
		break;
	    case 292:
		uploadSyncData();
		break;
	    case 296:// 换一个ip连接网络
		// The value is read before it is incremented. Example: with mTryIpCount at 0, the first
		// configured IP is probed and the index becomes 1.
		String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
		uploadSyncBaseOnNet(tryIP);
		break;
	    default:
		break;
	    }

	}
    };

    /**
     * 显示进度对话框
     * 
     * @param message
     */
    protected void showProgressDialog(String message) {
	// The existing dialog is reused only while the field is non-null.
	if (mProgressDialog == null) {
	    mProgressDialog = CustomProgress.createProgress(getActivity(), message, false, null);
	} else {
	    mProgressDialog.setMessage(message);
	}
	mProgressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    protected void closeProgressDialog() {
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	}
	// The field is set to null even when the dialog was not showing, so the next show always
	// creates a new one.
	mProgressDialog = null;
    }

}
