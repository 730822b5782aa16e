/*
 * Walks the operator from a scanned asset code to a locally stored repair request for the outlet
 * supplied by the host AssetRepairActivity. A scan result starts a connectivity probe against the
 * current server, then against each address in ConfigSync.getIPs in turn, with the Handler moving
 * control between the probe callbacks and the next step. Once a server answers, it chains three
 * lookups: asset details, the IDs of assets held by the outlet, and the asset's surplus value,
 * each request started from the previous response. The repair button runs two server checks in
 * sequence and then writes the asset, outlet and chosen reasons to SalePointDB. Shared fields such
 * as mIP, assetsEntity, assetsIdList and the reason selections carry state between these
 * asynchronous steps.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产维修 fragment
 */
public class AssetRepairFragment extends AbstractBaseFragment implements View.OnClickListener {
    private Context mContext;

    /**
     * Request code that onActivityResult requires, along with RESULT_OK, before it accepts a scan
     * result.
     */
    public static final int REQUEST_REPAIR = 0x1101;
    /**
     * Intent extra key holding the decoded asset code in the scan result.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * Intent extra key holding the scanned image. onActivityResult only recycles it.
     */
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    /**
     * A single Volley queue, created in initData, carries every request made by this fragment.
     */
    private RequestQueue mQueue;

    /**
     * Set to null on every close, so the next open builds a new dialog instead of reusing this
     * one.
     */
    private CustomProgress mProgressDialog;
    /**
     * Stays null until a scanned asset's details parse successfully, and is nulled again after a
     * successful save or a parse failure. The repair button refuses to act while it is null.
     */
    private AssetsNewEntity assetsEntity;

    /**
     * Local database used for reason options, category lookup and saving the repair record.
     */
    private SalePointDB mDB;

    //对应控件
    private TextView textvAssetInformationPCategory;
    private TextView textvAssetInformationCCategory;
    private EditText editvAssetInformationAmount;
    private TextView textvSourcesInfoName;
    private TextView textvSourcesInfoAddress;
    private TextView textvSourcesInfoLevel;
    private TextView textvSourcesInfoPath;
    private Button btnAssetsRepair;
    private Spinner spinnerRepairReason;

    private UserInfoEntity mUserInfo;
    private SalePointEntity myCust;

    /**
     * Asset IDs returned for the current outlet. The repair button only proceeds when the scanned
     * asset's ID is among them.
     */
    private List<String> assetsIdList;
    /**
     * Address of the server that passed the connectivity probe. Both repair-button checks send
     * their requests to it.
     */
    private String mIP;
    /**
     * Index of the next fallback address in ConfigSync.getIPs. It is reset to 0 on each new scan
     * and advanced by message 294.
     */
    private int mTryIpCount;

    //剩余值
    private TextView textSv;

    //剩余值比例
    private TextView textSvp;

    //选择维修原因的地方
    private TextView tv_repair_reason;
    /**
     * Reason options loaded from local system parameters in initData.
     */
    private List<SYSPARM> sysParmList;
    /**
     * Codes of the ticked reasons, kept at the same indexes as selectedReasonNames.
     */
    private ArrayList<String> selectedReasonCodes;
    private ArrayList<String> selectedReasonNames;
    /**
     * Display names, codes and tick states built from sysParmList as three parallel arrays that
     * share each index.
     */
    private String[] valueList;
    private String[] valueListCode;
    private boolean[] isChecked;
    /**
     * Reason code written with the repair record: empty, a single code, or one shared code when
     * several reasons are ticked.
     */
    private String reason;
    /**
     * Ticked reason names joined by '#', written alongside reason.
     */
    private String reasonName;

    //处理scan传过来的asset code
    private String assetsCode;

    //处理网络异常的类，使用handler来进行处理

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        // Runs on the main thread, so the network callbacks hand their results here before
        // touching views or starting the next request.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The probe succeeded. Remember the address in mIP and fetch the asset's details
                // from it.
                case 292:
                    String ip = msg.getData().getString("IP");
                    String assetsCode = msg.getData().getString("ASSETSCODE");
                    mIP = ip;
                    getAssetInfo(ip, assetsCode);
                    break;
                // Every address failed the probe with a non-matching reply. Show the network error
                // and drop the progress dialog.
                case 293:
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    closeProgressDialog();
                    break;
                // Post-increment takes the current index and then advances it. Example with two
                // fallback addresses: the current IP fails, index 0 is tried (count becomes 1),
                // then index 1 (count becomes 2). After that, 2 < 2 is false, so the next failure
                // ends the retries.
                case 294:
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    String code = msg.getData().getString("ASSETSCODE");
                    uploadSyncBaseOnNet(tryIP, code);
                    break;
                // The probe reported an error after all fallback addresses were used up.
                case 295:
                    ToastUtils.showCenterToast(mContext, "服务器异常！");
                    closeProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initialization() {
        // initView must run before initData, because initData writes into the views and attaches
        // the reason listener.
        super.initialization();
        initView();
        initData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_asset_repair;
    }

    /**
     * Binds the layout's views and creates the empty lists of selected reason names and codes.
     */
    private void initView() {
        textvAssetInformationPCategory = (TextView) mBaseView.findViewById(R.id.textv_asset_information_p_category);
        textvAssetInformationCCategory = (TextView) mBaseView.findViewById(R.id.textv_asset_information_c_category);
        editvAssetInformationAmount = (EditText) mBaseView.findViewById(R.id.editv_asset_information_amount);
        textvSourcesInfoName = (TextView) mBaseView.findViewById(R.id.textv_sources_info_name);
        textvSourcesInfoAddress = (TextView) mBaseView.findViewById(R.id.textv_sources_info_address);
        textvSourcesInfoLevel = (TextView) mBaseView.findViewById(R.id.textv_sources_info_level);
        textvSourcesInfoPath = (TextView) mBaseView.findViewById(R.id.textv_sources_info_path);
        btnAssetsRepair = (Button) mBaseView.findViewById(R.id.btn_assets_repair);
        textSv = (TextView) mBaseView.findViewById(R.id.text_sv);
        textSvp = (TextView) mBaseView.findViewById(R.id.text_svp);

        tv_repair_reason = (TextView) mBaseView.findViewById(R.id.tv_repair_reason);
        selectedReasonNames = new ArrayList<String>();
        selectedReasonCodes = new ArrayList<String>();
    }

    /**
     * Loads local data, fills the outlet section and wires the reason picker. The outlet comes
     * from the host activity, so this fragment only works inside AssetRepairActivity.
     */
    private void initData() {
        mContext = getActivity();
        mDB = new SalePointDB(mContext);
        sysParmList = new ArrayList<SYSPARM>();
        sysParmList = mDB.getSysParmList("183");
        mUserInfo = AppUtils.getUserInfo(mContext);
        mQueue = Volley.newRequestQueue(mContext);
        assetsIdList = new ArrayList<String>();

        //获取传来的Activity
        AssetRepairActivity act = (AssetRepairActivity) getActivity();
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        myCust = act.getCust();

        textvSourcesInfoName.setText(myCust.getCUST_NAME());
        textvSourcesInfoAddress.setText(myCust.getADDRESS());
        // Only the levels that are present are appended, each with a leading space. If only the
        // milk-drink level "A" exists, the result is " 乳饮级别A". If neither exists, the text is
        // empty.
        String level = "";
        if (null != myCust.getMILK_DRINK_LEVEL()) {
            level += " 乳饮级别" + myCust.getMILK_DRINK_LEVEL();
        }
        if (null != myCust.getFOOD_LEVEL()) {
            level += " 食品级别" + myCust.getFOOD_LEVEL();
        }
        textvSourcesInfoLevel.setText(level);
        textvSourcesInfoPath.setText(myCust.getROUTE_TYPE_NAME());
        // All three arrays are sized from the same list, so one index refers to the same option's
        // name, code and tick state.
        valueList = new String[sysParmList.size()];
        isChecked = new boolean[sysParmList.size()];
        valueListCode = new String[sysParmList.size()];
        for (int i = 0; i < sysParmList.size(); i++) {
            valueList[i] = sysParmList.get(i).getSYS_VALUE();
            valueListCode[i] = sysParmList.get(i).getSYS_KEY2();
            isChecked[i] = false;
        }
        tv_repair_reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The same isChecked array is passed on every opening. The dialog writes each
                // toggle back into it, so ticks persist between openings, just as the selected
                // lists persist.
                new AlertDialog.Builder(getActivity()).setTitle("请选择")
                        .setMultiChoiceItems(valueList, isChecked, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Ticking appends the name and code together, which keeps both
                                // lists aligned by index.
                                if (isChecked) {
                                    selectedReasonNames.add(valueList[which]);
                                    selectedReasonCodes.add(valueListCode[which]);
                                } else {
                                    // Unticking removes, from both lists, the entry whose name
                                    // matches the option, so names and codes stay paired.
                                    for (int i = 0; i < selectedReasonNames.size(); i++) {
                                        if (valueList[which].equals(selectedReasonNames.get(i))) {
                                            selectedReasonNames.remove(i);
                                            selectedReasonCodes.remove(i);
                                        }
                                    }
                                }

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name list is rebuilt from scratch on each confirm. Example: ticking
                        // "A" then "B" gives reasonName "A#B" and reason "63199". Ticking only "A"
                        // gives reasonName "A" and that option's own code.
                        reasonName = "";
                        for (int i = 0; i < selectedReasonNames.size(); i++) {
                            if (i < selectedReasonNames.size() - 1) {
                                reasonName += selectedReasonNames.get(i) + "#";
                            } else {
                                reasonName += selectedReasonNames.get(i);
                            }
                        }
                        // 选择多个原因时使用统一的代码
                        if (selectedReasonCodes.size() > 1) {
                            reason = "63199";
                        } else if (selectedReasonCodes.isEmpty()) {
                            reason = "";
                        } else {
                            reason = selectedReasonCodes.get(0);
                        }
                        // With nothing ticked the label returns to the prompt text. Otherwise it
                        // shows the joined names.
                        if ("".equals(reason)) {
                            tv_repair_reason.setText("请选择");
                        } else {
                            tv_repair_reason.setText(reasonName);
                        }
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    @Override
    protected void bindListener() {
        // Only the repair button is bound here. The reason label's listener is set once in
        // initData.
        btnAssetsRepair.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        btnAssetsRepair.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Before any request, the repair button requires a scanned asset whose ID appears in the
        // outlet's asset list.
        switch (v.getId()) {
            case R.id.btn_assets_repair:
                if (null == assetsEntity) {
                    ToastUtils.showCenterToast(mContext, "请先扫码获取数据信息后再操作");
                    break;
                }
                // Scans the whole list. A single match clears the flag, and the asset is treated
                // as accepted for this outlet.
                boolean notAccepted = true;
                for (int i = 0; i < assetsIdList.size(); i++) {
                    if (assetsIdList.get(i).equals(assetsEntity.getASSETS_ID())) {
                        notAccepted = false;
                    }
                }
                if (notAccepted) {
                    ToastUtils.showCenterToast(mContext, "该资产尚未验收,不能维修申请");
                    break;
                }

                // The dialog is closed by whichever callback of this first request runs, before
                // the second check starts.
                openProgressDialog("正在进行申请,清等待...");
                String mURL;
                // The first server check, sent to mIP with the outlet and asset IDs. Only status
                // "1" continues.
                mURL = "http://" + mIP + "/Ecrc_SyncService/servlet/GetApplyOtherFlagServlet?" + "custId="
                        + myCust.getCUST_ID() + "&assetsId=" + assetsEntity.getASSETS_ID();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                closeProgressDialog();
                                try {
                                    // status must be a JSON string. Any other type, or a missing
                                    // key, throws; the exception is only printed and the user sees
                                    // nothing.
                                    String status = (String) response.get("status");
                                    if (status != null && "1".equals(status)) {
                                        // Passing this check leads to the second check, which
                                        // sends its request with no progress dialog shown.
                                        checkRepairAllowed();
                                    } else {
                                        String msg = (String) response.get("msg");
                                        ToastUtils.showCenterToast(mContext, msg);
                                    }
                                } catch (Exception e) {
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
                // The request runs asynchronously. onClick returns at once, and the result arrives
                // in one of the callbacks above.
                mQueue.add(jsonObjectRequest);
                break;
            default:
                break;
        }
    }

    /**
     * The second server check, keyed by the asset code. Status "1" saves the repair record
     * locally; any other status shows the server's msg.
     */
    private void checkRepairAllowed() {
        String mURL = "http://" + mIP + "/Ecrc_SyncService/servlet/CheckSerServlet?" + "assetsCode="
                + assetsEntity.getASSETS_CODE();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgressDialog();
                        try {
                            String status = (String) response.get("status");
                            if (status != null && "1".equals(status)) {
                                // Only after both checks return "1" is the record written.
                                saveAssetsRepairInfo(assetsEntity);
                            } else {
                                String msg = (String) response.get("msg");
                                ToastUtils.showCenterToast(mContext, msg);
                            }
                        } catch (Exception e) {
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

    /**
     * Probes the given address with the test URL from NetUtils. The callbacks run off the main
     * thread, so they only post messages, and the handler carries out the next step.
     */
    private void uploadSyncBaseOnNet(final String ip, final String assetsCode) {
        // 检验网络是否可通
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                // A reply equal to FLAG_NET_WORK means the server is reachable. Any other reply
                // counts as unreachable and goes through the fallback addresses.
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    // 网络通了
                    Message msg = new Message();
                    // Carries the working address and the asset code to handler case 292.
                    msg.what = 292;
                    Bundle bundle = new Bundle();
                    bundle.putString("IP", ip);
                    bundle.putString("ASSETSCODE", assetsCode);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (mTryIpCount < ConfigSync.getIPs.size()) {
                    // 网络不通，重新尝试
                    Message retryMsg = new Message();
                    // Only the asset code is sent, because handler case 294 takes the next address
                    // from ConfigSync.getIPs itself.
                    retryMsg.what = 294;
                    Bundle retryBundle = new Bundle();
                    retryBundle.putString("ASSETSCODE", assetsCode);
                    retryMsg.setData(retryBundle);
                    handler.sendMessage(retryMsg);
                } else {
                    // 全部服务器尝试完毕，网络不通
                    handler.sendEmptyMessage(293);
                }
            }

            @Override
            public void onError(boolean error) {
                // Nothing is posted when error is false, so the retry chain stops there and the
                // progress dialog stays open.
                if (error) {
                    // Same retry rule as in onFinish. Once the addresses run out, message 295 is
                    // sent instead of 293.
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        // 网络不通，重新尝试
                        Message retryMsg = new Message();
                        retryMsg.what = 294;
                        Bundle retryBundle = new Bundle();
                        retryBundle.putString("ASSETSCODE", assetsCode);
                        retryMsg.setData(retryBundle);
                        handler.sendMessage(retryMsg);
                    } else {
                        // 全部服务器尝试完毕，无法联网
                        handler.sendEmptyMessage(295);
                    }
                }
            }
        });
    }

    // 获取资产信息
    private void getAssetInfo(final String ip, final String assetsCode) {
        // Asks the working server for the scanned asset, filtered by the logged-in employee code.
        String empId = mUserInfo.getEmpCode();
        String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId=" + empId
                + "&assetsCode=" + assetsCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed here. refreshView opens it again if parsing reaches
                        // the next lookup.
                        closeProgressDialog();
                        setJsonData(ip, response);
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
     * json解析
     *
     * @param response
     */
    private void setJsonData(String ip, JSONObject response) {
        // A new entity replaces any earlier one. If status is not 1, this empty entity is left in
        // place and refreshView is not called.
        assetsEntity = new AssetsNewEntity();
        try {
            // status arrives as a string and is parsed to an int. A non-numeric value throws, and
            // the catch then nulls the entity.
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                case 1:
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (null != jsonArr) {
                        // Only the first element of data is used.
                        JSONObject jsonObj = jsonArr.getJSONObject(0);
                        if (null != jsonObj) {
                            // These keys are read without has(). If one is missing, getString
                            // throws JSONException, and the catch clears the entity and shows the
                            // server error.
                            assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
                            assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
                            assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
                            // The optional fields are copied only when present and otherwise stay
                            // as the entity leaves them.
                            if (jsonObj.has("manufacturer_code")) {
                                assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
                            }
                            if (jsonObj.has("manufacturer_name")) {
                                assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
                            }
                            if (jsonObj.has("category_id")) {
                                assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
                            }
                            if (jsonObj.has("specification")) {
                                assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
                            }
                            if (jsonObj.has("production_dt")) {
                                assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
                            }
                            if (jsonObj.has("production_batch")) {
                                assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
                            }
                            if (jsonObj.has("status")) {
                                assetsEntity.setSTATUS(jsonObj.getString("status"));
                            }
                            if (jsonObj.has("pic_name")) {
                                assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
                            }
                            if (jsonObj.has("create_dt")) {
                                assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
                            }
                            if (jsonObj.has("transmit")) {
                                assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
                            }
                            // Also required: a missing key here discards the whole entity through
                            // the catch.
                            assetsEntity.setACTIVE(jsonObj.getString("active"));
                            assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
                            assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
                            assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
                            assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
                            if (jsonObj.has("remark")) {
                                assetsEntity.setREMARK(jsonObj.getString("remark"));
                            }
                            // Runs only after every required field was read, so the category
                            // lookup and the follow-up requests start only for a fully parsed
                            // asset.
                            refreshView(ip, assetsEntity.getCATEGORY_ID());
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            assetsEntity = null;
            ToastUtils.showCenterToast(mContext, "服务器异常！");
        }
    }

    // 刷新页面
    private void refreshView(String ip, String categoryId) {
        // The parent and child category codes come from the local database, not from the server
        // response.
        CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
        textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
        textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
        // A single scanned asset, so the quantity field is set to 1.
        editvAssetInformationAmount.setText("1");

        // Reopened because getAssetInfo's response already closed the dialog. getBatIdInfo's
        // callbacks close it at the end of the chain.
        openProgressDialog("正在处理结果请等待");
        getAssetsIdList(ip);
    }

    // 获取网点资产
    private void getAssetsIdList(final String ip) {
        // Lists the outlet's assets so the repair button can check that the scanned asset belongs
        // to it.
        String custId = myCust.getCUST_ID();
        String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?" + "custId=" + custId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The surplus-value request follows whatever the parse result, so a failed
                        // list still shows the surplus value.
                        setAssetsJsonData(response);
                        getBatIdInfo(ip);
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
     * Status 1 replaces the list. Status 0 only shows a toast and keeps the previous list. Any
     * parse error is printed and leaves the list as it was.
     */
    private void setAssetsJsonData(JSONObject response) {
        try {
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                case 0:
                    ToastUtils.showCenterToast(mContext, "无数据");
                    break;
                case 1:
                    // Clearing first prevents IDs from an earlier outlet response being mixed into
                    // the new list.
                    assetsIdList.clear();
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (null != jsonArr) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            String assetsId = jsonObj.getString("assets_id");
                            assetsIdList.add(assetsId);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取资产剩余值
    private void getBatIdInfo(final String ip) {
        // The base URL comes from a string resource, not from the probed server. batId is the
        // scanned code stored by onActivityResult.
        String mURL = getString(R.string.ws_ip_media_peie) +
                "/getSurplusValue?batId=" + assetsCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        setBatIdJsonData(response);
                        closeProgressDialog();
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
     * Only status "00" updates the two labels, using the first entry of ret. With any other status
     * the labels keep their earlier text.
     */
    private void setBatIdJsonData(JSONObject response) {
        try {
            String status = response.getString("status");
            if ("00".equals(status)) {
                JSONArray jsonArr = response.getJSONArray("ret");
                JSONObject jsonObj = jsonArr.getJSONObject(0);
                //剩余值
                String surplusValue = jsonObj.getString("surplusValue");
                //剩余值比例
                String surplusValueProportion = jsonObj.getString("surplusValueProportion");
                textSv.setText(surplusValue);
                textSvp.setText(surplusValueProportion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将资产维修信息保存到数据库
    private void saveAssetsRepairInfo(AssetsNewEntity entity) {
        // The reason and reasonName picked in the dialog are saved with the record. Both are null
        // if the dialog was never confirmed.
        boolean result = mDB.insertAssetsRepairInfo(entity, myCust, reason, reasonName);
        if (result) {
            ToastUtils.showCenterToast(mContext, "提交维修申请成功");
            textvAssetInformationPCategory.setText("");
            textvAssetInformationCCategory.setText("");
            editvAssetInformationAmount.setText("");
            // Clearing the entity forces a new scan before another request can be made. The
            // outlet's asset list and the surplus labels are kept.
            assetsEntity = null;
        } else {
            ToastUtils.showCenterToast(mContext, "提交维修申请失败");
        }
    }

    /**
     * Creates the dialog when none exists, otherwise only changes its message, and then shows it.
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
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Nulled even when it was not showing, so the next openProgressDialog always builds a
        // fresh dialog.
        mProgressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this fragment's scan request when it completed and returned data.
        if (requestCode == REQUEST_REPAIR && resultCode == Activity.RESULT_OK && null != data) {
            assetsCode = data.getStringExtra(DECODED_CONTENT_KEY);
            Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
            bitmap.recycle();
            // A null or empty code ends processing without starting any request.
            if (null != assetsCode && !assetsCode.equals("")) {
                openProgressDialog("正在处理结果请等待");
                // Each scan restarts the fallback search at the first address in
                // ConfigSync.getIPs.
                mTryIpCount = 0;
                // The first probe targets the address NetUtils reports as current. The fallback
                // list is used only if this probe fails.
                uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext), assetsCode);
            }
        }
    }

}
