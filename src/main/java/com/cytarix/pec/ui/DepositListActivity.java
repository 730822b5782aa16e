/*
 * Lists the assets held by one sale point's customer and opens DepositActivity for a picked asset.
 * On creation and on every restart it probes a server address with NetUtils, starting with the
 * current IP and then walking ConfigSync.getIPs through the handler. Only after a probe succeeds
 * does it fetch the customer's assets over a Volley queue. The response refills depositList, the
 * same list the adapter draws from, so each change is followed by notifyDataSetChanged. A progress
 * dialog stays open from the first probe until the asset request ends or every address has failed.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.DepositListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DepositEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产收取，选择列表
 */
public class DepositListActivity extends AbstractBaseActivity {
    private Context mContext;
    private ListView listvDeposit;
    private SalePointEntity myCust;
    private String visitId;
    private RequestQueue mQueue;
    private CustomProgress mProgressDialog;
    /**
     * Index of the next ConfigSync.getIPs entry to probe; it is read and incremented only in
     * handler case 294 and reset to 0 in onRestart, so each new round starts again from the first
     * entry.
     */
    private int mTryIpCount;
    private DepositListAdapter adapter;
    /**
     * Backing list shared with the adapter; clicks read rows from it by position, so it is only
     * changed together with a notifyDataSetChanged call.
     */
    private List<DepositEntity> depositList;
    public static final int REQUEST_DEPOSIT = 0x150;//详情界面请求参数
    public static final int RESULT_DEPOSIT = 0x151;//详情界面查看返回参数
    /**
     * Starts the list without a visit id, so visitId stays null and no VISITID extra is passed on
     * to DepositActivity.
     */
    public static void actionStart(Context context, SalePointEntity SalePoint) {
        Intent intent = new Intent(context, DepositListActivity.class);
        intent.putExtra("SALEPOINT", SalePoint);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, SalePointEntity SalePoint, String visitId) {
        Intent intent = new Intent(context, DepositListActivity.class);
        intent.putExtra("SALEPOINT", SalePoint);
        intent.putExtra("VISITID", visitId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_deposit_list;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initView();
        initData();
    }

    /**
     * mContext is set first because the adapter, the queue and the progress dialog are all built
     * with it; loading starts only after the list has its adapter and click listener.
     */
    private void initData() {
        mContext = this;
        myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
        visitId = getIntent().getStringExtra("VISITID");
        depositList = new ArrayList<>();
        adapter = new DepositListAdapter(depositList, mContext);
        mQueue = Volley.newRequestQueue(mContext);
        listvDeposit.setAdapter(adapter);
        listvDeposit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every extra comes from the row at the clicked position, which matches
                // depositList because the adapter was built on that same list.
                Intent intent = new Intent(mContext, DepositActivity.class);
                intent.putExtra("SALEPOINT", myCust);
                intent.putExtra("ASSETSCODE", depositList.get(position).getAssets_code());
                intent.putExtra("ASSETSNAME", depositList.get(position).getAssets_name());
                intent.putExtra("Specification", depositList.get(position).getSpecification());
                intent.putExtra("Production_batch", depositList.get(position).getProduction_batch());
                intent.putExtra("Status",depositList.get(position).getStatus());
                if (visitId != null) {
                    intent.putExtra("VISITID", visitId);
                }
                // A non-empty amt marks an asset already collected, so such a row only shows a
                // toast and DepositActivity is not opened; amt is set only from an amt key in the
                // server row.
                if (depositList.get(position).getAmt() != null && !depositList.get(position).getAmt().isEmpty()) {
                    ToastUtils.showCenterToast(mContext, "该资产已经收押过了！！！");
                } else {
                    startActivity(intent);
                }
            }
        });
        // The dialog is opened before the probe so it covers the whole chain; handler cases 293
        // and 295 and both outcomes of getDepositInfo close it.
        openProgressDialog("正在处理结果请等待");
        uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
    }

    private void initView() {
        listvDeposit = (ListView) findViewById(R.id.listv_deposit);
    }

    /**
     * Runs each time the activity comes back from the stopped state, for example after
     * DepositActivity finishes, so the list is fetched again from the server.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting the counter lets the retry walk use the whole address list again.
        mTryIpCount = 0;
        openProgressDialog("正在处理结果请等待");
        uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
    }

    //连接网络测试，判断ip是否可用
    private void uploadSyncBaseOnNet(String ip) {
        final String str = ip;
        StringBuilder address = new StringBuilder();
        address.append("http://").append(str).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(address.toString(), new NetUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // A probe succeeds only when the body equals NetUtils.FLAG_NET_WORK; the address
                // travels in the message bundle so case 292 fetches from the same server that
                // answered.
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    Message msg = new Message();
                    msg.what = 292;
                    Bundle bundle = new Bundle();
                    bundle.putString("IP", str);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // The retry guard stops once every address in getIPs has been tried; then 293
                    // or 295 ends the attempt. With an empty list no retry is made.
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Message msg = new Message();
                        msg.what = 294;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        // 293 means a server answered, but not with FLAG_NET_WORK. onError sends 295
                        // instead when the request itself errored, so the two toasts tell these
                        // cases apart.
                        handler.sendEmptyMessage(293);
                    }
                }
            }

            @Override
            public void onError(boolean error) {
                if (error) {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Message msg = new Message();
                        msg.what = 294;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(295);
                    }
                }
            }
        });
    }

    /**
     * Every network outcome is funnelled through this handler, which is created with the activity
     * on the main thread, so toasts, the dialog and the next probe all start from that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:// ip可用
                    String ip = msg.getData().getString("IP");
                    getDepositInfo(ip);
                    break;
                case 293:// 网络异常
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    closeProgressDialog();
                    break;
                case 294:// 尝试下一个ip
                    // Reads the entry at mTryIpCount and then advances it; with three addresses
                    // the walk probes indexes 0, 1 and 2, after which the guard in the callbacks
                    // sees 3 and stops.
                    final String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    uploadSyncBaseOnNet(tryIP);
                    break;
                case 295:// 服务器异常
                    ToastUtils.showCenterToast(mContext, "服务器异常！");
                    closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * Builds a GET to DownCustAssetsNewServlet on the address that passed the probe, with the
     * customer id as custId, and queues it on mQueue; Volley calls both listeners on the main
     * thread.
     */
    private void getDepositInfo(String ip) {
        // 获取资产
        final String custId = myCust.getCUST_ID();
        StringBuilder address = new StringBuilder();
        address.append("http://").append(ip).append("/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?");
        address.append("custId=").append(custId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(address.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Old rows are cleared and the view refreshed before parsing, so a reply that
                // fails to parse or has a status other than 1 leaves an empty list rather than the
                // previous rows.
                closeProgressDialog();
                depositList.clear();
                adapter.notifyDataSetChanged();
                setJsonData(response);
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

    /**
     * Appends one DepositEntity per element of data when status is 1; fields are read with
     * optString, so a missing key yields an empty string rather than an exception.
     */
    private void setJsonData(JSONObject response) {
        try {
            // status must arrive as a JSON string such as "1"; any exception here or in the loop
            // is caught below, and rows added before it stay in the list without a further
            // refresh.
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                case 1:
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        JSONObject jsonObj;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            DepositEntity entity = new DepositEntity();
                            jsonObj = jsonArr.getJSONObject(i);
                            entity.setAssets_id(jsonObj.optString("assets_id"));
                            entity.setAssets_code(jsonObj.optString("assets_code"));
                            entity.setAssets_name(jsonObj.optString("assets_name"));
                            entity.setManufacturer_code(jsonObj.optString("manufacturer_code"));
                            entity.setManufacturer_name(jsonObj.optString("manufacturer_name"));
                            entity.setCategory_id(jsonObj.optString("category_id"));
                            entity.setSpecification(jsonObj.optString("specification"));
                            entity.setProduction_dt(jsonObj.optString("production_dt"));
                            entity.setProduction_batch(jsonObj.optString("production_batch"));
                            // status and amt are set only when their keys exist, so a row without
                            // amt keeps the entity's own default, which the click check then
                            // reads.
                            if (jsonObj.has("status")) {
                                entity.setStatus(jsonObj.optString("status"));
                            }
                            entity.setActive(jsonObj.optString("active"));
                            entity.setCompany_code(jsonObj.optString("company_code"));
                            entity.setDept_code(jsonObj.optString("dept_code"));
                            entity.setEmp_code(jsonObj.optString("emp_code"));
                            entity.setUpdate_dt(jsonObj.optString("update_dt"));
                            entity.setRemark(jsonObj.optString("remark"));
                            if (jsonObj.has("amt")){
                               entity.setAmt(jsonObj.optString("amt"));
                            }
                            depositList.add(entity);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses an open dialog and only replaces its message; after closeProgressDialog the field is
     * null again, so the next call builds a new dialog.
     */
    private void openProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later open always
        // creates a fresh one.
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers once the activity is gone; the null check covers a destroy
        // before initData ran.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void releaseMemory() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void unbindListener() {

    }
}
