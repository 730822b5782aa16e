/*
 * Loads the assets held at the depot passed in the launching Intent, lets the user tick some or
 * all of them, and submits the ticked ones to a sync server as one application record. On start,
 * initData shows a progress dialog and probes the current IP through uploadSyncBaseOnNet. The
 * probe result is posted to uploadHandler, which either fetches the asset list through Volley from
 * the working address, moves on to the next address in ConfigSync.getIPs, or reports an error.
 * Submission builds a JSON document on the main thread, sends it on the thread pool, and returns
 * to the UI through runOnUiThread and the same handler. mIP, mTryIpCount, assetsList and the
 * progress dialog are shared between these paths.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetsUnderDepotAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsEntity;
import com.cytarix.pec.model.DepotEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CheckAllCallBack;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产-设备投放申领（申领）
 */
public class AssetsUnderDepotListActivity extends AbstractBaseActivity implements CheckAllCallBack {
    // 浏览模式下的列表
    private ListView listv_assets_under_depot;
    /**
     * Select-all box; its ticked state is driven both by user clicks in onClick and by the adapter
     * through check().
     */
    private CheckBox cb_all_assets;
    private Button btn_assets_depot_agree;

    /**
     * The adapter wraps the same assetsList instance, so adding to or clearing that list changes
     * what the ListView shows once notifyDataSetChanged runs.
     */
    private AssetsUnderDepotAdapter adapter;
    private List<AssetsEntity> assetsList;

    private UserInfoEntity mUserInfo;

    private RequestQueue mQueue;
    private DepotEntity depotEntity;

    /**
     * 逐个尝试ip地址
     */
    private int mTryIpCount = 0;
    /**
     * Address that passed the connection probe; set in handler case 292 and reused by the submit
     * upload.
     */
    private String mIP;
    /**
     * Set back to null by closeProgressDialog, so the next openProgressDialog builds a fresh
     * dialog.
     */
    private CustomProgress mProgressDialog;

    /**
     * Worker threads that run the submit upload off the main thread; shut down in onDestroy.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

    /**
     * 跳转到该activity
     * @param context
     */
    public static void actionStart(Context context, DepotEntity entity){
        // The depot travels as a serializable extra under the key "DEPOT", which initData reads
        // back with the same key.
        Intent intent = new Intent(context, AssetsUnderDepotListActivity.class);
        intent.putExtra("DEPOT", entity);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_assets_under_depot;
    }

    @Override
    protected void initialization() {
        // initView must run before initData, because initData attaches the adapter to the ListView
        // that initView looks up.
        super.initialization();
        initView();
        initData();
    }

    @Override
    public void releaseMemory() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new uploads from being accepted but lets one already running finish.
        mThreadPool.shutdown();
    }

    private void initView() {
        listv_assets_under_depot = (ListView) findViewById(R.id.listv_assets_under_depot);// 浏览模式下的列表

        cb_all_assets = (CheckBox) findViewById(R.id.cb_all_assets);

        btn_assets_depot_agree = (Button) findViewById(R.id.btn_assets_depot_agree);

    }

    private void initData() {
        mUserInfo = AppUtils.getUserInfo(this);
        mQueue = Volley.newRequestQueue(this);

        depotEntity = (DepotEntity) getIntent().getSerializableExtra("DEPOT");

        // 申领-详情-列表
        assetsList = new ArrayList<AssetsEntity>();
        // The activity is passed twice: as the context and as the CheckAllCallBack that receives
        // the selected count in check().
        adapter = new AssetsUnderDepotAdapter(this, assetsList,this);

        // 从服务器中获取
        openProgressDialog("正在处理结果请等待");
        // The probe is asynchronous, so the adapter is attached over an empty list and filled
        // later by setAssetsListJson.
        uploadSyncBaseOnNet(NetUtils.getCurrentIP(AssetsUnderDepotListActivity.this));

        listv_assets_under_depot.setAdapter(adapter);

    }

    @Override
    protected void bindListener() {

        // Both views use the activity as listener; onClick tells them apart by view id.
        cb_all_assets.setOnClickListener(this);

        // 申领 提交
        btn_assets_depot_agree.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        cb_all_assets.setOnClickListener(null);

        btn_assets_depot_agree.setOnClickListener(null);

    }


    /**
     * 刷新数据
     */
    @SuppressLint("HandlerLeak")
    private final Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes posted by the probe callbacks and the submit task; each case that ends
            // a flow closes the progress dialog.
            switch (msg.what) {
                // 连接检测成功
                case 292:
                    // Case 292 carries the working address in the bundle under "IP"; it is stored
                    // for the later submit before the list is fetched.
                    Bundle data = msg.getData();
                    String ip = data.getString("IP");
                    mIP = ip;
                    // 获取仓库下的资产列表
                    getAssetsListByWareId(ip);

                    break;
                case 293:// 错误返回
                    ToastUtils.showCenterToast(AssetsUnderDepotListActivity.this, R.string.message_net_error);
                    closeProgressDialog();
                    break;
                case 294:
                    // Takes the address at the current index and then increments it, so each retry
                    // moves one place along ConfigSync.getIPs; with three addresses the retries
                    // use indexes 0, 1 and 2, after which the count equals the size and the probe
                    // callback posts 293 or 295 instead of 294.
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    uploadSyncBaseOnNet(tryIP);
                    break;
                case 295:// 服务器异常
                    ToastUtils.showCenterToast(AssetsUnderDepotListActivity.this, "服务器异常！");
                    closeProgressDialog();
                    break;
                case 296:
                    // Case 296 follows a successful submit: the select-all box is cleared and the
                    // shortened list is redrawn.
                    cb_all_assets.setChecked(false);
                    adapter.notifyDataSetChanged();
                    closeProgressDialog();
                    break;
                case 297:// 提交失败
                    ToastUtils.showCenterToast(AssetsUnderDepotListActivity.this, "提交失败！");
                    closeProgressDialog();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 监听全选按钮的变化
     */
    @Override
    public void check(int num) {
        // num is the selected count reported by the adapter; the box is ticked only when every row
        // is selected, e.g. 3 of 3 ticks it, 2 of 3 clears it, and an empty list with 0 selected
        // also ticks it.
        if(num == assetsList.size()){
            cb_all_assets.setChecked(true);
        }else{
            cb_all_assets.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 全选按钮
            case R.id.cb_all_assets:
                // 申领列表
                if (cb_all_assets.isChecked()) {
                    // A checkbox has already toggled itself when its click listener runs, so
                    // isChecked here gives the new state.
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    cb_all_assets.setChecked(true);
                } else {
                    adapter.removeAll();
                    cb_all_assets.setChecked(false);
                    adapter.notifyDataSetChanged();
                }

                break;

            // 申领提交
            case R.id.btn_assets_depot_agree:
                doUploadApplication();


                break;

            default:
                break;
        }
    }


    /**
     * 检测网络连接，失败时逐个尝试其他ip
     *
     * @param ip
     */
    private void uploadSyncBaseOnNet(final String ip) {
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());

        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                // Only a reply equal to NetUtils.FLAG_NET_WORK counts as reachable; any other body
                // is treated as a failed address.
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    Message msg = new Message();
                    msg.what = 292;
                    Bundle data = new Bundle();
                    data.putString("IP", ip);
                    msg.setData(data);
                    uploadHandler.sendMessage(msg);
                } else {
                    // While untried addresses remain, 294 retries the next one; once they run out
                    // a bad reply posts 293 (network error message).
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Message msg = new Message();
                        msg.what = 294;
                        Bundle data = new Bundle();
                        msg.setData(data);
                        uploadHandler.sendMessage(msg);

                    } else {
                        uploadHandler.sendEmptyMessage(293);
                    }
                }
            }

            @Override
            public void onError(boolean error) {
                // Only a true error flag acts; exhausted addresses here post 295 (server error)
                // rather than 293, and a false flag posts nothing.
                if (error) {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        Message msg = new Message();
                        msg.what = 294;
                        Bundle data = new Bundle();
                        msg.setData(data);
                        uploadHandler.sendMessage(msg);
                    } else {
                        uploadHandler.sendEmptyMessage(295);
                    }
                }
            }

        });
    }

    /**
     * 从服务器中获取仓库下的资产列表
     *
     * @param ip
     */
    private void getAssetsListByWareId(String ip) {
        // The depot's ware id is sent as the branchCust query parameter to the asset download
        // servlet.
        String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownBranchAssetsServlet?branchCust=" + depotEntity.getWareId();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog is closed before parsing; if parsing then fails, the 295 message
                // tries to close it again, which does nothing because the field is already null.
                closeProgressDialog();
                setAssetsListJson(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showCenterToast(AssetsUnderDepotListActivity.this, "服务器异常！");
                closeProgressDialog();
            }
        });
        // Volley delivers both callbacks on the main thread, so setAssetsListJson changes
        // assetsList on the same thread as the adapter.
        mQueue.add(jsonObjectRequest);

    }

    /**
     * 解析服务器返回的资产列表json信息
     *
     * @param response
     */
    private void setAssetsListJson(JSONObject response) {
        try {
            // "status" must be a JSON string holding an integer; a numeric JSON value fails the
            // String cast, and a non-numeric string fails parsing, both landing in the catch that
            // posts 295.
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                // Only status 1 is handled; any other status leaves the list unchanged and posts
                // no message.
                case 1:
                    // Cleared before refilling so a repeated load replaces the rows instead of
                    // appending to them.
                    assetsList.clear();
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);

                            AssetsEntity entity = new AssetsEntity();

                            // getString throws when a key is missing, which aborts the loop: rows
                            // added so far stay in assetsList, but reflashSelect and
                            // notifyDataSetChanged are skipped and 295 is posted.
                            entity.setAssets_id(obj.getString("assets_id"));
                            entity.setAssets_code(obj.getString("assets_code"));//资产编号
                            entity.setAssets_name(obj.getString("assets_name"));
                            entity.setCategory_id(obj.getString("category_id"));
                            entity.setProduction_dt(obj.getString("production_dt"));
                            entity.setStatus(obj.getString("status"));

                            entity.setCreate_dt(obj.getString("create_dt"));
                            entity.setActive(obj.getString("active"));
                            entity.setCompany_code(obj.getString("company_code"));
                            entity.setDept_code(obj.getString("dept_code"));
                            entity.setEmp_code(obj.getString("emp_code"));
                            entity.setUpdate_dt(obj.getString("update_dt"));
                            entity.setAmt(obj.getString("amt"));


                            assetsList.add(entity);
                        }

                        // The adapter's selection state is rebuilt from the new list before the
                        // redraw.
                        adapter.reflashSelect(assetsList);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }

        } catch (Exception e) {
            uploadHandler.sendEmptyMessage(295);
            e.printStackTrace();
        }
    }



    /**
     * 提交操作
     */
    private void doUploadApplication() {
        openProgressDialog("正在投放,请等待...");
        // 提交数据列表
        final List<AssetsEntity> mList = adapter.getCheckedAcquisition();

        // 要转换成的json对象
        final JSONObject jsonObj = new JSONObject();
        // The document has three parts: one header object, one detail row per asset, and one check
        // row per asset.
        final JSONObject ASSETS_APPLY_OBJ = new JSONObject();
        final JSONArray ASSETS_APPLY_DETAIL_ARR = new JSONArray();
        JSONArray ASSETS_CHECK_ARR = new JSONArray();

        // This single id ties the header to every detail row.
        String applyId = GuidUtils.GenerateGUID();
        // 投放的供应商id和名称
        String supplier_code = depotEntity.getWareId();
        // The depot name goes through NetUtils.JsonCharFilter before being placed in each detail
        // row; the code is used as is.
        String supplier_name = NetUtils.JsonCharFilter(depotEntity.getWareName());

        try {
            // 申请单-主表
            ASSETS_APPLY_OBJ.put("ASSETS_APPLY_ID", applyId);
            ASSETS_APPLY_OBJ.put("ASSETS_APPLY_CODE", GuidUtils.getSpecialScrappedCode());
            ASSETS_APPLY_OBJ.put("TYPE", "0");// 类型
            ASSETS_APPLY_OBJ.put("TARGET_CUST_ID", depotEntity.getWareId());// 目标仓库id
            ASSETS_APPLY_OBJ.put("STATUS", "2");
            ASSETS_APPLY_OBJ.put("DEPOSIT_STATUS", "03");
            ASSETS_APPLY_OBJ.put("CUST_ID", depotEntity.getWareId());
            ASSETS_APPLY_OBJ.put("ACTIVE","1");
            ASSETS_APPLY_OBJ.put("COMPANY_CODE", "001");
            ASSETS_APPLY_OBJ.put("DEPT_CODE", mUserInfo.getDeptCode());
            ASSETS_APPLY_OBJ.put("EMP_CODE", mUserInfo.getEmpCode());
            ASSETS_APPLY_OBJ.put("CREATE_DT", DateTimeUtils.GenerateDate());
            ASSETS_APPLY_OBJ.put("UPDATE_DT", DateTimeUtils.GenerateDate());


            JSONObject detialObj;
            JSONObject checkObj ;
            String detialGuid ;// 投放物品id
            String checkGuid ;
            // Each selected asset gives one detail row and one check row joined by detialGuid,
            // with the check row carrying the asset id; two ticked assets give two detail rows
            // sharing applyId and two check rows, each pointing to its own detail GUID, while no
            // ticked assets give empty arrays and a header only.
            for (int i = 0; i < mList.size(); i++) {
                detialGuid = GuidUtils.GenerateGUID();// 投放物品id
                checkGuid = GuidUtils.GenerateGUID();

                detialObj = new JSONObject();
                checkObj = new JSONObject();

                detialObj.put("SUPPLIER_CODE",supplier_code);
                detialObj.put("SUPPLIER_NAME",supplier_name);
                detialObj.put("ASSETS_APPLY_DETAIL_ID", detialGuid);// 投放物品id
                detialObj.put("ASSETS_APPLY_ID",applyId);

                // Quantity is always "1" because each row stands for exactly one asset.
                detialObj.put("ASSETS_NUM","1");// 数量
                detialObj.put("CATEGORY_ID", mList.get(i).getCategory_id());
                detialObj.put("AMT",mList.get(i).getAmt());

                detialObj.put("ACTIVE","1");
                detialObj.put("COMPANY_CODE", "001");
                detialObj.put("DEPT_CODE", mUserInfo.getDeptCode());
                detialObj.put("EMP_CODE", mUserInfo.getEmpCode());
                detialObj.put("CREATE_DT", DateTimeUtils.GenerateDate());
                detialObj.put("UPDATE_DT", DateTimeUtils.GenerateDate());

                ASSETS_APPLY_DETAIL_ARR.put(detialObj);


                checkObj.put("ASSETS_CHECK_ID",checkGuid);
                checkObj.put("ASSETS_APPLY_DETAIL_ID",detialGuid);
                checkObj.put("CUST_ID",depotEntity.getWareId());
                checkObj.put("ASSETS_ID",mList.get(i).getAssets_id());

                ASSETS_CHECK_ARR.put(checkObj);

            }
            // If any put above throws, the catch only prints the trace and the upload still runs
            // with whatever jsonObj holds at that point.
            jsonObj.put("ASSETS_APPLY", ASSETS_APPLY_OBJ);
            jsonObj.put("ASSETS_APPLY_DETAIL", ASSETS_APPLY_DETAIL_ARR);
            jsonObj.put("ASSETS_CHECK", ASSETS_CHECK_ARR);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 仓库上传服务器
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // mIP is still empty when the probe never succeeded, so the address is taken
                    // from NetUtils at upload time.
                    if (mIP == null || mIP.isEmpty()) {
                        mIP = NetUtils.getCurrentIP(AssetsUnderDepotListActivity.this);
                    }

                    // The whole document is URL-encoded into the "data" query parameter; nothing
                    // is written to the request body.
                    URL url = new URL("http://" + mIP + "/Ecrc_SyncService/servlet/SaveApplyAeServlet?"
                            + "data=" + URLEncoder.encode(jsonObj.toString(), "utf-8"));

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    StringBuffer sb = new StringBuffer("");
                    BufferedReader reader = null;
                    try {
                        connection.setRequestMethod("POST");
                        // Connect attempts give up after 5 seconds and reads after 30 seconds;
                        // either timeout throws into the outer catch and posts 297.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(30000);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Accept-Charset", "utf-8");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.connect();

                        // For an HTTP error status getInputStream throws, which also ends in 297.
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String lines;
                        while ((lines = reader.readLine()) != null) {
                            lines = new String(lines.getBytes(), "utf-8");
                            sb.append(lines);
                        }

                        System.out.println(sb);
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        // 断开连接
                        connection.disconnect();
                    }
                    // The reply must be a JSON object with a "status" field; "1" means the
                    // application was saved.
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String result = jsonObject.getString("status");

                    if ("1".equals(result)) {
                        // 移除已投放的资产（列表只在主线程改动）
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // removeAll matches entries by equals, and running on the main
                                // thread keeps the change on the same thread as the adapter.
                                assetsList.removeAll(mList);
                                adapter.updataSelect(mList);
                                // Posted from the main thread, so 296 runs after this block and
                                // redraws the list without the submitted rows.
                                uploadHandler.sendEmptyMessage(296);
                            }
                        });
                    } else {
                        // A status other than "1" leaves the list and selection untouched, so the
                        // user can submit again.
                        uploadHandler.sendEmptyMessage(297);
                    }

                } catch (Exception e) {
                    uploadHandler.sendEmptyMessage(297);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 打开进度对话框
     *
     * @param message
     */
    private void openProgressDialog(String message) {
        // An existing dialog is reused with only its text changed; otherwise a new non-cancelable
        // one is created.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(this, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }


    /**
     * 关闭进度对话框
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next openProgressDialog always
        // creates a new one.
        mProgressDialog = null;

    }


}
