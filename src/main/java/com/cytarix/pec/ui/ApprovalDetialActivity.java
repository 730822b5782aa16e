/*
 * Shows the detail lines of one apply record, loaded from the local database, and lets the user
 * agree to it or refuse it. Agreeing on type "1" runs up to three chained Volley checks (a check
 * flag, a standard check, then a quota query) before a confirm dialog; other types, and refusals,
 * go straight to a confirm dialog. The handler, handler1 and checkHandler objects receive the
 * confirm results, and handler and handler1 update the local database. After an approval is
 * written, a sync starts, and its progress and outcome arrive as numbered messages on handlerSync.
 * The shared status field carries the chosen action from the click through doApproval into those
 * handlers.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.adapter.ApplyDetailEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ProgressUtils;

import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/***
 * 申请审批
 */
public class ApprovalDetialActivity extends AbstractBaseActivity {

    public final static int REQUEST_APPROVAL_DETIAL = 200;// 申请详单
    public final static int RESULT_CHOOSE_CUST = 201;// 申请详单->选择客户
    /**
     * Result code set when the activity finishes after a refusal or a successful sync, with the
     * caller's POSITION put back into the intent.
     */
    public final static int ApprovalResultCode = 0x1001;
    private Button btn_approval_agree, btn_approval_refuse;
    private Context mContext;
    private ListView listV_approval_detial;
    private RequestQueue mQueue;
    /**
     * The default "1" for type is replaced in initData by the TYPE extra; type "1" selects the
     * network-checked approval path.
     */
    private String applyId, applyCode, type = "1", amt, custId, empCode;
    private TextView cust_content;
    private ApplyDetailEntityListAdapter adapter;
    private List<ApplyDetailEntity> applyDetialEntityList;
    private ManagerDB mDB;
    private String newCustId;
    /**
     * Holds agree or refuse; set by onClick and read later by doApproval and the confirm handlers,
     * so it must be set before either runs.
     */
    private String status = "";
    private UserInfoEntity mUserInfo;
    /**
     * "03" for agree and "02" for refuse; only the non-type-1 approval path passes it to the
     * database.
     */
    private String addStatus;
    /**
     * List position from the caller (-1 if absent), echoed back in the result so the caller can
     * find the handled row.
     */
    private int position;
    // 同步时已尝试的IP数
    private int mTryIpCount = 0;

    /**
     * Status code written for a refusal.
     */
    public final static String refuse = "3";

    /**
     * Status code written for an agreement.
     */
    public final static String agree = "2";
    /**
     * Both ids are taken from the first detail line only and stay null when the apply has no
     * detail lines.
     */
    private String ASSETS_APPLY_DETAIL_ID;
    private String ASSETS_ID;
    private CustomProgress mProgressDialog;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_approval_detial;
    }

    @Override
    protected void initialization() {
        super.initialization();
        // initView must run first because initData sets the adapter on the list and writes the
        // customer text into views found there.
        initView();
        initData();
    }

    private void initData() {
        mContext = this;
        mQueue = Volley.newRequestQueue(mContext);
        mUserInfo = AppUtils.getUserInfo(mContext);
        applyId = getIntent().getStringExtra("ApplyID");
        applyCode = getIntent().getStringExtra("ApplyCODE");
        type = getIntent().getStringExtra("TYPE");
        amt = getIntent().getStringExtra("AMT");
        custId = getIntent().getStringExtra("CUSTID");
        empCode = getIntent().getStringExtra("EMPCODE");
        position = getIntent().getIntExtra("POSITION", -1);
        mDB = new ManagerDB(mContext);
        applyDetialEntityList = new ArrayList<ApplyDetailEntity>();
        // Copies the stored rows into a new list that the adapter and every later request read;
        // nothing here reloads it.
        applyDetialEntityList.addAll(mDB.getApplyDetialInfoList(applyId));
        if (applyDetialEntityList.size() > 0) {
            ASSETS_APPLY_DETAIL_ID = applyDetialEntityList.get(0).getASSETS_APPLY_DETIAL_ID();
            ASSETS_ID = applyDetialEntityList.get(0).getASSETS_ID(); // 获取资产id
        }
        adapter = new ApplyDetailEntityListAdapter(applyDetialEntityList, mContext);
        listV_approval_detial.setAdapter(adapter);
        // The customer block is filled only when CUSTID was passed; the format gives two lines,
        // code then name.
        if (custId != null) {
            SalePointEntity myCust = mDB.getCustInfo1(custId);
            String custInfo = String.format("客户代号：%s\n客户名称：%s", myCust.getCUST_CODE(), myCust.getCUST_NAME());
            cust_content.setText(custInfo);
        }
    }

    private void initView() {
        listV_approval_detial = (ListView) findViewById(R.id.listV_approval_detial);
        btn_approval_agree = (Button) findViewById(R.id.btn_approval_agree);
        btn_approval_refuse = (Button) findViewById(R.id.btn_approval_refuse);
        cust_content = (TextView) findViewById(R.id.cust_content);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_approval_agree:
                status = agree;
                // A second tap within the throttle window is ignored, so one tap starts one
                // request chain.
                if (!ProgressUtils.isFastDoubleClick()) // 避免重复点击
                {
                    if (status.equals(agree) && type.equals("1")) {

                        StringBuffer sb = new StringBuffer();
                        // With no detail lines, no request is sent and the tap has no visible
                        // effect.
                        if (applyDetialEntityList.size() > 0) {
                            for (int i = 0; i < applyDetialEntityList.size(); i++) {
                                // Builds a quoted, comma-separated list with no trailing comma;
                                // category ids 7 and 9 become '7','9'.
                                if (i == applyDetialEntityList.size() - 1) {
                                    sb.append("\'");
                                    sb.append(applyDetialEntityList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
                                    sb.append("\'");
                                } else {
                                    sb.append("\'");
                                    sb.append(applyDetialEntityList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
                                    sb.append("\'");
                                    sb.append(",");
                                }

                            }
                            openProgressDialog("正在处理结果请等待");

                            // The host comes from NetUtils.getCurrentIP; the id list is appended
                            // to the query as built.
                            String mURL = "http://" + NetUtils.getCurrentIP(mContext) + "/Ecrc_SyncService/servlet/GetCheckFlagServlet?custId=" + custId + "&cateId="
                                    + sb.toString();
                            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The dialog is closed before branching, so both outcomes
                                    // start with no progress shown.
                                    closeProgressDialog();
                                    try {
                                        int status = Integer.valueOf((String) response.get("status"));// 状态值
                                        // A status of 0 asks the user to confirm a repeat
                                        // placement, and checkHandler then re-enters doApproval; 1
                                        // goes straight on; any other value stops here.
                                        switch (status) {
                                            case 0:
                                                AlertDialogUtils.showExeDialog(mContext, checkHandler, "该客户已经投放过选择的资产，是否同意？");

                                                break;
                                            case 1:
                                                doApproval();
                                                break;

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtils.showCenterToast(mContext, "服务器异常！");
                                    closeProgressDialog();
                                }
                            });
                            mQueue.add(jsonObjectRequest);
                        }

                    } else {
                        // Non-type-1 agreements skip the check-flag request.
                        doApproval();
                    }
                }
                break;
            case R.id.btn_approval_refuse:
                if (!ProgressUtils.isFastDoubleClick()) // 避免重复点击
                {
                    status = refuse;
                    doApproval();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理审批操作
     */
    private void doApproval() {
        // Agreement on type "1" first checks the standard for the customer's level and the chosen
        // products, then quotas; other types only need a confirm dialog.
        if (status.equals(agree)) {
            addStatus = "03";
            if (type.equals("1")) {
                openProgressDialog("正在处理数据，请等待...");
                String clevel = mDB.getCustLevelWay(custId);// 服务管道
                String productTypeNo = "";// 产品编码“，”隔开
                // Joins category codes with commas and no trailing separator; codes A and B give
                // "A,B".
                for (int i = 0; i < applyDetialEntityList.size(); i++) {
                    if (i == 0) {
                        productTypeNo += applyDetialEntityList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_CODE();
                    } else {
                        productTypeNo += "," + applyDetialEntityList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_CODE();
                    }
                }

                // The base URL for both the standard and quota services comes from the
                // ws_ip_media_peie string resource.
                String str = getString(R.string.ws_ip_media_peie);
                String mURL = str + "/" + "checkStandard?custLevel=" + clevel + "&productTypeNo=" + productTypeNo;
                final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            closeProgressDialog();
                            String status = response.getString("status");// 状态值
                            // "00" means the standard is met, so the quota check follows; any
                            // other status shows the server's msg text.
                            if (status.equals("00")) {
                                // closeProgressDialog cleared the field, so this creates a new
                                // dialog rather than reusing the closed one.
                                openProgressDialog("正在检查配额数据,请等待...");
                                // A JSONException thrown while getQtyf builds its body is caught
                                // below, which closes the dialog.
                                getQtyf();
                            } else {
                                closeProgressDialog();
                                String msg = response.getString("msg");
                                ToastUtils.showCenterToast(mContext, msg);
                            }
                        } catch (JSONException e) {
                            closeProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "服务器异常！");
                    }
                });
                mQueue.add(jsonObjectRequest);

            } else {
                // Non-type-1 agreement goes straight to confirmation; handler does the database
                // update.
                AlertDialogUtils.showExeDialog(mContext, handler, "是否同意该申请");
            }
        } else if (status.equals(refuse)) {
            addStatus = "02";
            // Refusal needs no network check; handler1 writes it and finishes the activity on
            // success.
            AlertDialogUtils.showExeDialog(mContext, handler1, "是否驳回该申请");
        }

    }

    /**
     * Sends every detail line to the quota service. Each line carries the category code, the
     * amount, and applyCode as bill_id. The body is the JSON text of {"branchNo":...,
     * "param":[{"code","num","bill_id"},...]}, URL-encoded into the query string.
     */
    private void getQtyf() throws JSONException {

        // Branch number read from the local database and sent at the top level of the quota body.
        String branchNo = mDB.getBranchNo();
        String billId = applyCode;
        JSONObject obj = new JSONObject();
        obj.put("branchNo", branchNo);
        JSONArray jarr = new JSONArray();

        // One param entry per detail line, all sharing the same bill_id, so quotas are checked for
        // the whole apply at once.
        for (int i = 0; i < applyDetialEntityList.size(); i++) {
            JSONObject jobj = new JSONObject();
            jobj.put("code", applyDetialEntityList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_CODE());

            jobj.put("num", applyDetialEntityList.get(i).getEntity().getAMOUNT());

            jobj.put("bill_id", billId);
            jarr.put(jobj);
        }
        obj.put("param", jarr);
        String str = getString(R.string.ws_ip_media_peie);
        // Uri.encode escapes the braces, quotes and commas of the JSON text so it survives as one
        // query value.
        String mURL = str + "/" + "findQuotabyBP?quotaBean=" + Uri.encode(obj.toString());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                try {
                    String status = response.getString("status");// 状态值
                    // "00" means every line is within quota, so the user gets the final confirm
                    // dialog handled by handler.
                    if (status.equals("00")) {

                        AlertDialogUtils.showExeDialog(mContext, handler, "是否同意该申请");

                    } else {
                        // Otherwise each "ret" entry describes a line; each of its fields is
                        // optional, with num defaulting to "0".
                        JSONArray jsonArr = response.getJSONArray("ret");
                        ArrayList<String> array = new ArrayList<String>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            String code = "";
                            String num = "0";
                            String msg = "";
                            String name = "";
                            if (jsonArr.getJSONObject(i).has("code")) {
                                code = jsonArr.getJSONObject(i).getString("code");
                            }
                            if (jsonArr.getJSONObject(i).has("num")) {
                                num = jsonArr.getJSONObject(i).getString("num");
                            }
                            if (jsonArr.getJSONObject(i).has("msg")) {
                                msg = jsonArr.getJSONObject(i).getString("msg");
                            }
                            if (jsonArr.getJSONObject(i).has("name")) {
                                name = jsonArr.getJSONObject(i).getString("name");
                            }
                            // A num of "0", which includes a missing num, shows only msg;
                            // otherwise name, msg and the remaining quota are joined, so name X,
                            // msg M and num 5 give "XM剩余配额量:5".
                            if (num.equals("0")) {
                                array.add(msg);
                            } else {
                                array.add(name + msg + "剩余配额量:" + num);
                            }

                        }
                        // Every entry is followed by a comma, the last one included; two entries a
                        // and b give "a,b,".
                        String message = "";
                        for (int i = 0; i < array.size(); i++) {
                            message += array.get(i) + ",";
                        }
                        AlertDialogUtils.showInfoDialog(mContext, message);

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                ToastUtils.showCenterToast(mContext, "服务器异常！");
            }
        });
        mQueue.add(jsonObjectRequest);

    }

    @Override
    protected void bindListener() {
        btn_approval_agree.setOnClickListener(this);
        btn_approval_refuse.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
    }

    /**
     * Runs a base-data sync with the current user's credentials; SyncOperation reports back
     * through handlerSync.
     */
    private void uploadSyncData() {
        SyncInfo syncInfo = setSyncInfo();
        SyncOperation syncOperation = new SyncOperation(getApplicationContext(), handlerSync, false, true, syncInfo);
        syncOperation.execute();
    }

    /**
     * 设置需要同步的参数
     *
     * @return
     */
    protected SyncInfo setSyncInfo() {
        // The login id is sent both as employee id and as employee code.
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.setCompanyName("pec");
        syncInfo.setEmpId(mUserInfo.getLoginId());
        syncInfo.setPwd(mUserInfo.getPassWord());
        syncInfo.setEmpCode(mUserInfo.getLoginId());
        syncInfo.setPackageName(ConfigSync.key_sync_base);

        return syncInfo;
    }

    /**
     * Probes one address by requesting its network test URL. A response equal to FLAG_NET_WORK
     * sends 292, which restarts the sync. Otherwise 296 moves on to the next address while untried
     * ones remain, and 293 reports that none worked.
     */
    private void uploadSyncBaseOnNet(String ip) {
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    handlerSync.sendEmptyMessage(292);// 有网络继续同步
                } else {
                    // With three addresses, messages 296 use indexes 0, 1 and 2; after the third
                    // failure the count is 3, not below 3, so 293 is sent.
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        handlerSync.sendEmptyMessage(296);// 网络断了多尝试几个IP
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerSync.sendEmptyMessage(293);// 所有IP均不可用
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }

            @Override
            public void onError(boolean isOnError) {
                // A callback with false sends nothing, so the probe chain stops silently.
                if (isOnError) {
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

    /**
     * Shows the sync outcome in a dialog whose OK button only dismisses it; on failure the reason
     * is appended to the message.
     */
    protected void showSyncResult(boolean syncRes, String reason) {
        String message = "";

        if (syncRes) {
            message = "数据同步成功！";
        } else {
            message = String.format("数据同步失败：%s", reason).toString();
        }

        new AlertDialog.Builder(mContext).setTitle("同步结果").setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    @SuppressLint("HandlerLeak")
    private final Handler handlerSync = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Closing first and then opening builds a fresh dialog showing the latest progress
                // text from the "msg" bundle entry.
                case 291:
                    // 同步过程中提示
                    closeProgressDialog();

                    // 收到消息显示正在同步
                    openProgressDialog(msg.getData().getString("msg"));
                    break;
                case 292:
                    // 再次同步
                    uploadSyncData();
                    break;
                case 293:
                    // 网络异常
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);

                    break;
                case 294:
                    // The bundle carries SUCCESSFUL and, on failure, ERROR; only a successful sync
                    // returns the result and finishes the activity.
                    closeProgressDialog();
                    Bundle bundle = msg.getData();
                    boolean syncRes = bundle.getBoolean("SUCCESSFUL");
                    if (syncRes) {
                        // 提示同步结果（成功）
                        showSyncResult(syncRes, "");

                        // Returns the launching intent itself with POSITION added, so the caller
                        // receives its original extras back.
                        Intent intent = getIntent();
                        intent.putExtra("POSITION", position);
                        setResult(ApprovalResultCode, intent);
                        finish();
                    } else {
                        // 提示同步结果（失败）
                        showSyncResult(syncRes, bundle.getString("ERROR").toString());

                    }
                    break;
                case 296:
                    // The post-increment uses the current index and then advances, so each 296
                    // tries the next address in order.
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    uploadSyncBaseOnNet(tryIP);

                    break;
                // Shows the message object's text in an info dialog after closing any progress
                // dialog.
                case 304:
                    closeProgressDialog();
                    AlertDialogUtils.showInfoDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }

        }

    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlertDialogUtils.MSG_CONFIRM:

                    openProgressDialog("正在处理数据，请等待...");
                    boolean result;
                    // Type "1" uses the shorter update; other types also pass the extra status,
                    // apply code and asset id taken from the first detail line.
                    if (type.equals("1")) {
                        result = mDB.updateApproval1(mUserInfo, applyId, status);
                    } else {
                        result = mDB.updateApproval(mUserInfo, applyId, status, addStatus, applyCode, ASSETS_ID);// 当前人，ID,状态,附加状态,申请号,资产id
                    }
                    // On success the activity stays open; it finishes only when the following sync
                    // reports success through 294.
                    if (result) {
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "审批已通过");
                        // 提交的时候同步本地数据
                        uploadSyncData();
                    } else {
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "审批失败");
                    }

                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlertDialogUtils.MSG_CONFIRM:
                    openProgressDialog("正在处理数据，请等待...");
                    if (mDB.updateApprovalAndCheck(mUserInfo, applyId, status, ASSETS_APPLY_DETAIL_ID)) {// 当前人，ID,驳回
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "审批已驳回");
                        Intent intent = getIntent();
                        intent.putExtra("POSITION", position);
                        setResult(ApprovalResultCode, intent);
                        finish();

                    } else {
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "审批失败");
                    }

                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlertDialogUtils.MSG_CONFIRM:
                    doApproval();
                    break;
            }
        }
    };

    @Override
    public void releaseMemory() {

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so queued requests are not sent after the
        // activity is gone.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses a dialog that is still held by updating its message; after closeProgressDialog it
     * builds a new one.
     */
    private void openProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next open always starts
     * from a new dialog.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
