/*
 * Runs the acceptance of a placed asset at a sale point: the user scans an asset code, the
 * activity finds a reachable server, loads the asset, its category and its supplier, and then
 * records the acceptance. A scan result goes through uploadSyncBaseOnNet, the handler,
 * getAssetInfo, setJsonData, refreshView and refreshSupplier, which fill the screen and the shared
 * fields (assetsEntity, assetsCheckId, DEPOSIT_STATUS, AMT, mIP). The accept button may first
 * check the user's location and may then run a deposit flow through checkDeposit, the pay-way
 * dialog and checkHandler, doGetAMT or getDepositResult, and changeDepositStatus. Every successful
 * path ends in uploadApplyInfo, which closes the screen when the server reports status 0. The
 * accept button works only after a scan has set assetsEntity, and every later server call uses the
 * mIP that passed the network test.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * 投放验收界面
 *
 */
public class TraffickingAcceptanceActivity extends AbstractBaseActivity {
    /**
     * Extra keys under which CaptureActivity returns the decoded text and its bitmap;
     * onActivityResult reads both.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * Serves as the request code for both the scanner and DepositImgActivity. The payment threads
     * also post it as a handler message that shows "请求完成" and closes the progress dialog.
     */
    public static final int REQUEST_TRAFFICKINGACCEPTANCE = 0x110;
    public static final int RESULT_TRAFFICKINGACCEPTANCE = 0x120;
    /**
     * Result code from DepositImgActivity; onActivityResult treats it as "deposit done" and
     * uploads the acceptance.
     */
    private static final int RESULT_DEPOSIT_IMG = 0x310;
    private TextView textvAssetInformationPCategory, textvAssetInformationCCategory, textvOrganizationName,
            textvOrganizationAddress, textvOrganizationLevel, textvOrganizationPath, textvSourcesSupplierCode,
            textvSupplierInfoName, textvSupplierInfoAddress, textvSourcesInfoPhone, tabBarTitle;
    private EditText editvAssetInformationAmount;
    private Button btnTraffickingAcceptance;
    private ImageView imgvScanning;
    /**
     * Holds a single placeholder line created in initData; refreshView fills its category and
     * amount, and getAllAmt and doGetAMT read it.
     */
    private List<ApplyDetailEntity> sourcesList;
    private RequestQueue mQueue = null;
    private Context mContext;
    private UserInfoEntity mUserInfo;
    private SalePointEntity spe;
    private SalePointDB mDB;
    /**
     * Pending check entries passed in by the caller. refreshView removes the entry it matches, so
     * a second scan of the same category picks the next entry.
     */
    private List<CheckEntity> checkList;
    private CustomProgress mProgressDialog = null;
    private ApplyEntity applyEntity;
    /**
     * Index into ConfigSync.getIPs for the next fallback address. It is reset to 0 before each
     * scan chain and advanced by the handler's 294 case.
     */
    private int mTryIpCount;
    /**
     * Server address that last passed the network test. checkDeposit, changeDepositStatus and the
     * deposit-image return path all build their URLs from it.
     */
    private String mIP;
    /**
     * Stays null until a scan returns status 1 with data. The accept button refuses to proceed
     * while it is null.
     */
    private AssetsNewEntity assetsEntity;
    /**
     * Both coordinates stay 0 when the FILLER2 path skips location; checkHandler then sends "0"
     * and uploadApplyInfo sends 0.0.
     */
    private double loc_lat = 0;
    private double loc_lng = 0;// 经纬度
    private String visitTaskId = "";
    private String assetsCheckId = "";
    /**
     * ASSETS_APPLY_CODE, myCustId, ASSETS_APPLY_DETIAL_ID and DEPOSIT_STATUS are copied from the
     * matched check entry in refreshView. assetCode is the raw scanned text, and AMT is the
     * deposit amount from the supplier response.
     */
    private String ASSETS_APPLY_CODE, myCustId = "", assetCode, AMT, ASSETS_APPLY_DETIAL_ID, DEPOSIT_STATUS;

    @Override
    protected void initialization() {
        // initView must run before initData, because initData writes the sale-point details into
        // the views that initView looks up.
        super.initialization();
        initView();
        initData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_trafficking_acceptance;
    }

    /**
     * Binds the layout widgets and shows the scan icon, which is the only way to start an
     * acceptance.
     */
    private void initView() {
        textvAssetInformationPCategory = (TextView) findViewById(
                R.id.textv_asset_information_p_category);
        textvAssetInformationCCategory = (TextView) findViewById(
                R.id.textv_asset_information_c_category);
        editvAssetInformationAmount = (EditText) findViewById(
                R.id.editv_asset_information_amount);
        textvOrganizationName = (TextView) findViewById(
                R.id.textv_organization_name);
        textvOrganizationAddress = (TextView) findViewById(
                R.id.textv_organization_address);
        textvOrganizationLevel = (TextView) findViewById(
                R.id.textv_organization_level);
        textvOrganizationPath = (TextView) findViewById(
                R.id.textv_organization_path);
        textvSourcesSupplierCode = (TextView) findViewById(
                R.id.textv_sources_supplier_code);
        textvSupplierInfoName = (TextView) findViewById(
                R.id.textv_supplier_info_name);
        textvSupplierInfoAddress = (TextView) findViewById(
                R.id.textv_supplier_info_address);
        textvSourcesInfoPhone = (TextView) findViewById(
                R.id.textv_sources_info_phone);
        btnTraffickingAcceptance = (Button) findViewById(
                R.id.btn_trafficking_acceptance);
        tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
        imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);
        imgvScanning.setVisibility(View.VISIBLE);
        tabBarTitle.setText("投放验收");
    }

    /**
     * Prepares the database, the request queue, the user and the sale point, then shows the
     * sale-point header.
     */
    private void initData() {
        mContext = this;
        mDB = new SalePointDB(mContext);
        sourcesList = new ArrayList<ApplyDetailEntity>();
        // The single placeholder line starts with an empty category and amount 0; it counts toward
        // totals only after refreshView gives it an AssetsCategoryEntity.
        CategoryTypeEntity cte = new CategoryTypeEntity("", "", 0);
        ApplyDetailEntity ade = new ApplyDetailEntity();
        ade.setEntity(cte);
        sourcesList.add(ade);
        mQueue = Volley.newRequestQueue(mContext);
        mUserInfo = AppUtils.getUserInfo(mContext);
        // The intent must carry SALEPOINT, because spe is dereferenced a few lines below and in
        // most later requests.
        spe = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
        checkList = (List<CheckEntity>) getIntent()
                .getSerializableExtra("CHECKLIST");
        // May be null when the caller passes no task id; checkHandler normalises null, "" and
        // "null" to "", while uploadApplyInfo concatenates it as is, so null becomes the text
        // "null" in the URL.
        visitTaskId = getIntent().getStringExtra("VISIT_TASK_ID");
        textvOrganizationName.setText(spe.getCUST_NAME());
        textvOrganizationAddress.setText(spe.getADDRESS());
        // Builds a space-prefixed label from whichever levels are present; for example, a milk
        // level "A" and no food level gives " 乳饮级别A".
        String level = "";
        if (spe.getMILK_DRINK_LEVEL() != null) {
            level = level + " 乳饮级别" + spe.getMILK_DRINK_LEVEL();
        }
        if (spe.getFOOD_LEVEL() != null) {
            level = level + " 食品级别" + spe.getFOOD_LEVEL();
        }
        textvOrganizationLevel.setText(level);
        // Prefers the route name carried by the sale point and falls back to a local lookup by
        // PATHWAY_ATTRIBUTE when it is null or empty.
        if (spe.getROUTE_TYPE_NAME() != null
                && !spe.getROUTE_TYPE_NAME().isEmpty()) {
            textvOrganizationPath.setText(spe.getROUTE_TYPE_NAME());
        } else {
            textvOrganizationPath.setText(mDB.getRouteTypeName(spe.getPATHWAY_ATTRIBUTE()));
        }
    }

    @Override
    protected void bindListener() {
        // The activity is the click listener for both controls, so onClick dispatches by view id.
        imgvScanning.setOnClickListener(this);
        btnTraffickingAcceptance.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        imgvScanning.setOnClickListener(null);
        btnTraffickingAcceptance.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any work, and super.onClick is also skipped for
        // them.
        if (!MyCameraAct.Utils.isFastDoubleClick()) {
            super.onClick(v);
            switch (v.getId()) {
                //扫描资产码
                case R.id.imgv_scanning:
                    startQRCodeActivity();
                    break;
                case R.id.btn_trafficking_acceptance:
                    // Without a scanned asset there is no code or check id to send, so the button
                    // only shows a toast.
                    if (assetsEntity == null) {
                        ToastUtils.showCenterToast(mContext, "请先扫码获取信息后再处理");
                        break;
                    }
                    // Read before the location callback because the callback compares against it
                    // and writes the reported point onto it.
                    final SalePointEntity custInfo = mDB.getCustInfo(spe.getCUST_ID());

                    // When FILLER2 is exactly "1", the distance check is skipped and loc_lat and
                    // loc_lng keep their previous values, which are 0 unless an earlier location
                    // set them.
                    String FILLER2 = mDB.getFiller2(spe.getCUST_ID());
                    //FILLER2为1时不校验位置，否则先定位校验距离
                    if (FILLER2 != null && "1".equals(FILLER2)) {
                        //不需要调用定位的验收
                        //判断是否需要收押金
                        if ("2".equals(DEPOSIT_STATUS)) {
                            checkDeposit();
                        } else {//直接验收结束
                            openProgressDialog("正在处理结果请等待");
                            uploadApplyInfo(mIP);
                        }
                    } else {
                        // Asks for the current location, and the acceptance continues only inside
                        // the callback.
                        new BDLocationCallBack(
                                TraffickingAcceptanceActivity.this, true,
                                new BDLocationCallBack.ReceiveLocationBaseBD() {

                                    @Override
                                    public void receiveLocation(
                                            BDLocation receiveLoc) {
                                        if (receiveLoc != null) {
                                            // Compares the reported point with two stored customer
                                            // points, one from getLatLanModify and one from
                                            // getCustInfo.
                                            SalePointEntity custInfoCon = mDB.getLatLanModify(spe.getCUST_ID());
                                            double custCon_lat = custInfoCon.getLATITUDE();
                                            double custCon_lng = custInfoCon.getLONGITUDE();
                                            double cust_lat = custInfo.getLATITUDE();
                                            double cust_lng = custInfo.getLONGITUDE();
                                            loc_lat = receiveLoc.getLatitude();
                                            loc_lng = receiveLoc.getLongitude();
                                            double distanceCon = BDLocationCallBack.getDistance(custCon_lat, custCon_lng, loc_lat, loc_lng);
                                            double distance = BDLocationCallBack.getDistance(cust_lat, cust_lng, loc_lat, loc_lng);
                                            // Stores the reported point on the local custInfo
                                            // object; nothing in this method saves it.
                                            custInfo.setTEP_LATITUDE(loc_lat);
                                            custInfo.setTEP_LONGITUDE(loc_lng);

                                            // Either stored point being within 1000 by
                                            // BDLocationCallBack.getDistance is enough; for
                                            // example, 1500 to the original point and 800 to the
                                            // modified point still passes.
                                            if (distance <= 1000 || distanceCon <= 1000) {
                                                // Only DEPOSIT_STATUS "2" goes through the deposit
                                                // check; any other value, including null after a
                                                // scan with no matching check entry, uploads
                                                // directly.
                                                if ("2".equals(DEPOSIT_STATUS)) {
                                                    checkDeposit();
                                                } else {
                                                    openProgressDialog("正在处理结果请等待");
                                                    uploadApplyInfo(mIP);
                                                }
                                            } else {
                                                // A null location falls through this whole block
                                                // silently, with no toast and no upload.
                                                ToastUtils.showCenterToast(TraffickingAcceptanceActivity.this, "不在客户投放范围之内！！！");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        ToastUtils.showCenterToast(TraffickingAcceptanceActivity.this, "定位失败！");
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main-thread message switch for the server-discovery chain and the payment threads.
     * Background work posts codes here instead of touching the UI for these steps.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The network test passed on "IP", so the asset lookup now runs against that
                // address.
                case 296:
                    String ip = msg.getData().getString("IP");
                    String assetsCode = msg.getData().getString("ASSETSCODE");
                    getAssetInfo(ip, assetsCode);
                    break;
                case 294:
                    // Reads the fallback at the current index and then advances it; for example,
                    // with mTryIpCount 0 it tries getIPs.get(0) and leaves the count at 1.
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount);
                    mTryIpCount++;
                    String assetsCode1 = msg.getData().getString("ASSETSCODE");
                    uploadSyncBaseOnNet(tryIP, assetsCode1);
                    break;
                // Every fallback answered without the network flag, so the user sees the
                // network-error message.
                case 293:
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    closeProgressDialog();
                    break;
                // A request failed after the fallbacks ran out, or doGetAMT threw an exception.
                case 295:
                    ToastUtils.showCenterToast(mContext, "服务器异常！");
                    closeProgressDialog();
                    break;
                // Completion signal posted by getDepositResult and doGetAMT after their server
                // calls.
                case REQUEST_TRAFFICKINGACCEPTANCE:
                    ToastUtils.showCenterToast(mContext, "请求完成！");
                    closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tests whether ip reaches the sync service, then hands the result to the handler. Success
     * continues to getAssetInfo on that ip; otherwise, each failure moves to the next
     * ConfigSync.getIPs entry until the list is used up. For example, with two fallbacks and a
     * failing current IP, it tries getIPs[0] and then getIPs[1], and a third non-working response
     * posts 293.
     */
    private void uploadSyncBaseOnNet(final String ip, final String assetsCode) {
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(),
                new NetUtils.HttpCallbackListener() {

                    @Override
                    public void onFinish(String response) {
                        // The test counts as passed only when the response equals
                        // NetUtils.FLAG_NET_WORK exactly.
                        if (NetUtils.FLAG_NET_WORK.equals(response)) {
                            Message msg = new Message();
                            msg.what = 296;
                            Bundle bundle = new Bundle();
                            bundle.putString("IP", ip);
                            // mIP is updated only here, on a passed test, so every later request
                            // uses the address that answered.
                            mIP = ip;
                            bundle.putString("ASSETSCODE", assetsCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (mTryIpCount < ConfigSync.getIPs.size()) {
                            Message msg = new Message();
                            msg.what = 294;
                            Bundle bundle = new Bundle();
                            bundle.putString("ASSETSCODE", assetsCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(293);
                        }
                    }

                    @Override
                    public void onError(boolean error) {
                        // When the error flag is false, nothing is posted, and the progress dialog
                        // stays until another call closes it.
                        if (error) {
                            if (mTryIpCount < ConfigSync.getIPs.size()) {
                                Message msg = new Message();
                                msg.what = 294;
                                Bundle bundle = new Bundle();
                                bundle.putString("ASSETSCODE", assetsCode);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                // Running out of fallbacks on the error path posts 295, the server
                                // error, rather than the 293 network error used on the response
                                // path.
                                handler.sendEmptyMessage(295);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the asset row for the scanned code on behalf of the logged-in employee. setJsonData
     * runs before the dialog is closed, and both the success path and the error path close it.
     */
    public void getAssetInfo(final String ip, String assetsCode) {
        String empId = mUserInfo.getEmpCode();
        final String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsNewServlet?"
                + "empId=" + empId
                + "&assetsCode=" + assetsCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setJsonData(ip, response);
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
     * Handles the asset lookup reply. Only status 1 fills assetsEntity and continues to
     * refreshView; any other status does nothing more. Any parse failure, for example an empty
     * data array, ends in the "服务器异常" toast.
     */
    private void setJsonData(String ip, JSONObject response) {
        try {
            // "status" is cast to String before parsing, so a reply that carries it as a JSON
            // number fails the cast and reaches the catch.
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                case 1:
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        // Only the first element of data is used.
                        JSONObject jsonObj = jsonArr.getJSONObject(0);
                        if (jsonObj != null) {
                            // Each successful scan replaces the previous asset, so the accept
                            // button always works on the latest scan.
                            assetsEntity = new AssetsNewEntity();
                            assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
                            assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
                            assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
                            // Keys checked with has() are optional; the keys read without a check
                            // must be present, or getString throws and the catch shows the server
                            // error.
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
                            assetsEntity.setACTIVE(jsonObj.getString("active"));
                            assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
                            assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
                            assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
                            assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
                            if (jsonObj.has("remark")) {
                                assetsEntity.setREMARK(jsonObj.getString("remark"));
                            }
                            // The category id drives both the local category lookup and the
                            // check-entry match in refreshView.
                            refreshView(ip, assetsEntity.getCATEGORY_ID());
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenterToast(mContext, "服务器异常！");
        }
    }

    /**
     * Shows the category of the scanned asset, sets the placeholder line to amount 1 and wraps it
     * in a new ApplyEntity. It then takes the first matching check entry's ids and deposit status
     * and finally loads the supplier. If the category is not in the local database, applyEntity
     * keeps its earlier value, which is null after a first scan, and doGetAMT then shows "数据异常".
     */
    private void refreshView(String ip, String categoryId) {
        //刷新验收类别
        CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
        AssetsCategoryEntity acEntity = new AssetsCategoryEntity();
        acEntity.setCATEGORY_ID(categoryId);
        if (entity != null) {
            textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
            textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
            editvAssetInformationAmount.setText("1");
            sourcesList.get(0).getEntity().setP_CATEGORY_CODE(entity.getP_CATEGORY_CODE());
            sourcesList.get(0).getEntity().setC_CATEGORY_CODE(entity.getC_CATEGORY_CODE());
            sourcesList.get(0).getEntity().setAMOUNT(1);
            // Setting the AssetsCategoryEntity is what makes getAllAmt and doGetAMT count this
            // line.
            sourcesList.get(0).getEntity().setAssetsCategoryEntity(acEntity);
            applyEntity = new ApplyEntity();
            applyEntity.setList(sourcesList);
        }
        int pos = 0;
        // Cleared first so that a scan with no match sends an empty check id instead of the
        // previous one.
        assetsCheckId = "";
        // The match compares each entry's ASSETS_ID with the category id, and the loop stops at
        // the first hit.
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i).getASSETS_ID().equals(categoryId)) {
                // When there is no match, the other copied fields keep their values from the
                // previous scan, because only assetsCheckId is reset above.
                pos = i;
                assetsCheckId = checkList.get(i).getASSETS_CHECK_ID();
                myCustId = checkList.get(i).getCUST_ID();
                DEPOSIT_STATUS = checkList.get(i).getDEPOSIT_STATUS();
                ASSETS_APPLY_CODE = checkList.get(i).getASSETS_APPLY_CODE();
                ASSETS_APPLY_DETIAL_ID = checkList.get(i)
                        .getASSETS_APPLY_DETAIL_ID();
                break;
            }
        }
        // The guard keeps pos, which defaults to 0, from removing entry 0 when nothing matched.
        if (assetsCheckId != null && !assetsCheckId.isEmpty()) {
            checkList.remove(pos);
        }
        refreshSupplier(ip);
    }

    //刷新供应商
    private void refreshSupplier(String ip) {
        // Loads supplier details and the deposit amount for the matched check id, which may be
        // empty when no check entry matched.
        String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAeAssetsApplyServlet?checkId=" + assetsCheckId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Closed before parsing, so a parse failure only prints a stack trace and leaves
                // the supplier fields as they were.
                closeProgressDialog();
                JSONArray jsonArr;
                try {
                    jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        JSONObject jsonObj = jsonArr.getJSONObject(0);
                        if (jsonObj != null) {
                            if (jsonObj.has("supplier_code")) {
                                textvSourcesSupplierCode.setText(jsonObj.getString("supplier_code"));
                            }
                            if (jsonObj.has("supplier_name")) {
                                textvSupplierInfoName.setText(jsonObj.getString("supplier_name"));
                            }
                            if (jsonObj.has("supplier_addr")) {
                                textvSupplierInfoAddress.setText(jsonObj.getString("supplier_addr"));
                            }
                            if (jsonObj.has("supplier_phone")) {
                                textvSourcesInfoPhone.setText(jsonObj.getString("supplier_phone"));
                            }
                            // When the reply has no "amt", AMT keeps its value from an earlier
                            // scan or stays null. doGetAMT then refuses to create an order, and
                            // changeDepositStatus sends "null" as the money.
                            if (jsonObj.has("amt")) {
                                AMT = jsonObj.getString("amt");
                            }
                        }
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

    /**
     * 查询是否需要收取押金
     */
    private void checkDeposit() {
        // Asks the sync service whether this acceptance needs a deposit. Status 0 opens the
        // pay-way dialog, 1 shows the server's refusal, 2 carries an earlier order to re-query,
        // and 3 needs no deposit and uploads directly. Any other status only closes the dialog.
        openProgressDialog("正在处理结果请等待");
        // Uses assetCode, the raw scanned text, not assetsEntity's code, together with the matched
        // check id and the sale point's customer id.
        final String mURL = "http://" + mIP + "/Ecrc_SyncService/servlet/CheckSaveAeStatusNewServlet?"
                + "assetsCode=" + assetCode + "&assetsCheckId=" + assetsCheckId + "&custId=" + spe.getCUST_ID() + "&type=1";
        Log.i("****收押校验url ****" + mURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                try {
                    Log.i("****收押校验url返回值 ****" + response.toString());
                    String status = response.getString("status");
                    String msg = response.getString("msg");
                    if ("0".equals(status)) {
                        // The dialog reports the chosen pay way to checkHandler.
                        DialogUtils.showChoosePayWay(mContext, checkHandler);
                    } else if ("1".equals(status)) {
                        // Prefers the server's message and falls back to a fixed text when msg is
                        // empty or only whitespace.
                        if (!TextUtils.isEmpty(msg) && msg.trim().length() > 0) {
                            ToastUtils.showCenterToast(mContext, msg);
                        } else {
                            ToastUtils.showCenterToast(mContext, "不满足验收收押要求！！");
                        }
                    } else if ("2".equals(status)) {
                        // msg must hold at least three comma-separated parts, in the order order
                        // number, pay way and QR code; for example, "A,B,C" calls
                        // getDepositResult("A", "B", "C"). Fewer parts throw an index exception,
                        // which the last catch swallows.
                        String[] result = response.getString("msg").split(",");
                        getDepositResult(result[0], result[1], result[2]);
                    } else if ("3".equals(status)) {
                        openProgressDialog("正在处理结果请等待");
                        uploadApplyInfo(mIP);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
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
     * Receives the pay way picked in DialogUtils.showChoosePayWay. Two choices create a payment
     * order through doGetAMT with a fixed interface code each. The third hands the whole deposit
     * record to PublicPay with the total taken from getAllAmt rather than AMT.
     */
    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogUtils.DIALOG_EXE_WX:
                    doGetAMT("3004");
                    break;
                case DialogUtils.DIALOG_EXE_ZFB:
                    doGetAMT("3003");
                    break;
                case DialogUtils.DIALOG_EXE_GDG:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SALEPOINT", spe);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The total is the sum of price times amount over the lines that have a
                    // category, which for a single scanned line is that category's price.
                    intent.putExtra("AMT",
                            String.valueOf(getAllAmt()));
                    // "-" is sent in place of an empty asset id.
                    if (!assetsEntity.getASSETS_ID().equals("")) {
                        intent.putExtra("ASSETS_ID", assetsEntity.getASSETS_ID());
                    } else {
                        intent.putExtra("ASSETS_ID", "-");
                    }
                    // Null, "" and the literal text "null" are all sent as "".
                    if (visitTaskId != null && !visitTaskId.equals("") && !visitTaskId.equals("null")) {
                        intent.putExtra("VISIT_TASK_ID", visitTaskId);
                    } else {
                        intent.putExtra("VISIT_TASK_ID", "");
                    }
                    intent.putExtra("APPLY_CODE", ASSETS_APPLY_CODE);
                    intent.putExtra("ASSETS_CODE", assetCode);
                    intent.putExtra("ASSETS_APPLY_DETIAL_ID",
                            ASSETS_APPLY_DETIAL_ID);
                    intent.putExtra("ApplyEntity", applyEntity);
                    intent.putExtra("CUST_ID", spe.getCUST_ID());// 获取客户代码
                    intent.putExtra("DEPOSIT_TYPE", "00");// 收押方式：00零行 01批量 02续收
                    intent.putExtra("PAY_METHOD", "3005");
                    intent.putExtra("PAY_ACCOUNT_TYPE", "");
                    intent.putExtra("QR_CODE", "");//
                    intent.putExtra("ORDER_NO", "");
                    intent.putExtra("STATUS", "01");
                    intent.putExtra("ACTIVE", "1");
                    intent.putExtra("COMPANY_CODE", "001");
                    intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
                    intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
                    intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
                    intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());
                    // Zero is sent as "0" because String.valueOf(0.0) would give "0.0"; any other
                    // value is sent in its String.valueOf form.
                    if (loc_lat == 0) {
                        intent.putExtra("latitude", "0");
                    } else {
                        intent.putExtra("latitude", String.valueOf(loc_lat));
                    }
                    if (loc_lng == 0) {
                        intent.putExtra("longitude", "0");
                    } else {
                        intent.putExtra("longitude", String.valueOf(loc_lng));
                    }
                    if (assetsCheckId != null && !assetsCheckId.equals("") && !assetsCheckId.equals("null")) {
                        intent.putExtra("CHECK_ID", assetsCheckId);
                    } else {
                        intent.putExtra("CHECK_ID", "");
                    }
                    intent.putExtra("MARK", "000");
                    intent.setClass(TraffickingAcceptanceActivity.this,
                            PublicPay.class);
                    // Started without a request code, so PublicPay does not return
                    // RESULT_DEPOSIT_IMG here, and this path does not trigger uploadApplyInfo from
                    // onActivityResult.
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the last payment-query state that led to a new order ("1" or "5"); only
     * getDepositResult writes it.
     */
    private String STRSTATUS = "";

    /**
     * Re-queries an existing deposit order on a background thread by posting a form with orderNo
     * to the pay service, whose host comes from a string resource. Result state "2" marks the
     * deposit as paid through changeDepositStatus type "2", which uploads on success; states "1"
     * and "5" create a new order with the same pay way. After a reply without an exception, it
     * posts the completion message that closes the dialog.
     */
    private void getDepositResult(final String orderNo, final String payway,
            final String qrCode) throws Exception {
        new Thread() {
            @Override
            public void run() {
                String rdIp = getString(R.string.receive_deposit);
                String url = "http://" + rdIp + "/TradePay/pay/query?";
                //参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderNo", orderNo);
                StringBuffer data = getRequestData(params, "utf-8");
                // The body is already URL-encoded, so it is ASCII, and bt.length is the correct
                // Content-Length.
                byte[] bt = data.toString().getBytes();
                URL url1;
                try {
                    url1 = new URL(url);
                    HttpURLConnection urlConn = (HttpURLConnection) url1
                            .openConnection();
                    // Only a connect timeout of 5000 ms is set on this connection.
                    urlConn.setConnectTimeout(5000);
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setRequestMethod("POST");
                    urlConn.setUseCaches(false);
                    urlConn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    urlConn.setRequestProperty("Content-Length",
                            String.valueOf(bt.length));
                    urlConn.connect();
                    //接值
                    OutputStream outputStream = urlConn.getOutputStream();
                    outputStream.write(bt);
                    outputStream.flush();
                    outputStream.close();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream(),
                                    "utf-8"));
                    String inputLine = null;
                    // The body is read as raw bytes into bout and decoded with the platform
                    // default charset; the BufferedReader above is only closed later.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    try {
                        InputStream in = urlConn.getInputStream();
                        byte[] bytes = new byte[1024];
                        int nRead = -1;
                        while ((nRead = in.read(bytes)) != -1) {
                            bout.write(bytes, 0, nRead);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    inputLine = new String(bout.toByteArray());
                    JSONObject jsonObject1 = new JSONObject(inputLine
                            .toString());
                    // The top-level "status" must be "OK" before the nested result.status is read.
                    String status = jsonObject1.getString("status");
                    if ("OK".equals(status)) {
                        jsonObject1 = new JSONObject(inputLine
                                .toString());
                        JSONObject result = jsonObject1.getJSONObject("result");
                        String state = result.getString("status");
                        if ("2".equals(state)) {
                            //2是已经支付
                            changeDepositStatus(orderNo, "2", qrCode, "", "", payway);
                        } else if ("1".equals(state) || "5".equals(state)) {
                            STRSTATUS = state;
                            doGetAMT(payway);
                        }
                    } else {
                        ToastUtils.showCenterToast(mContext, "获取支付结果失败,请等待一段时间再试.");
                    }

                    reader.close();
                    urlConn.disconnect();
                    // Posted only when no exception occurred, so a failed query leaves the
                    // progress dialog open.
                    handler.obtainMessage(REQUEST_TRAFFICKINGACCEPTANCE).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 改变收押状态
     *
     * @param type     1：生单 2：支付成功回调
     * @param QR_CODE
     * @param OUR_ORDER_NO
     * @param amt
     * @param payway
     */
    private void changeDepositStatus(final String orderNo, final String type,
            final String QR_CODE, final String OUR_ORDER_NO, final String amt,
            final String payway) {
        // Maps the request type to a stored status: type "1" (order created) becomes "02", and
        // anything else, including "2" (paid), becomes "01". The server reply decides the next
        // step: on status 1, type "1" opens the deposit photo screen and type "2" uploads the
        // acceptance; other statuses do nothing.
        String status;
        if ("1".equals(type)) {
            status = "02";
        } else {
            status = "01";
        }
        // The money sent is the AMT field from the supplier reply, not the amt parameter; amt is
        // only forwarded to the photo screen.
        String url = "http://" + mIP + "/Ecrc_SyncService/servlet/" +
                "SaveDepStaCheckServlet?" +
                "ApplyCode=" + ASSETS_APPLY_CODE +
                "&qrCode=" + QR_CODE +
                "&orderNo=" + orderNo +
                "&status=" + status +
                "&money=" + AMT +
                "&checkId=" + assetsCheckId +
                "&assetsCode=" + assetCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // This reply carries status as a number, unlike the asset and upload replies,
                    // which are parsed from strings.
                    int status = response.getInt("status");
                    switch (status) {
                        case 1:
                            if ("1".equals(type)) {
                                turnToDepositImgActivity(amt, payway, QR_CODE, orderNo, OUR_ORDER_NO, "1");
                            } else if ("2".equals(type)) {
                                uploadApplyInfo(mIP);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error path closes the dialog here; a status other than 1 leaves it
                // open.
                closeProgressDialog();
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Records the acceptance for the matched customer and check id with the scanned asset code,
     * the location (0.0 when not located) and the visit task. Every flow in this class ends here.
     */
    public void uploadApplyInfo(final String ip) {
        String assetsCode = assetsEntity.getASSETS_CODE();
        String empCode = mUserInfo.getEmpCode();
        String url = "http://" + ip + "/Ecrc_SyncService/servlet/" +
                "SaveAeStatusServlet?" +
                "custId=" + myCustId +
                "&assetsCode=" + assetsCode +
                "&latitude=" + loc_lat +
                "&longitude=" + loc_lng +
                "&empCode=" + empCode +
                "&visitTaskId=" + visitTaskId +
                "&assetsCheckId=" + assetsCheckId +
                "&type=" + 1;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setUploadApplyJsonData(response);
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
     * Status 0 means success here, unlike the asset lookup, where 1 means success. On success the
     * activity finishes; otherwise the server's msg is shown when present, or a generic failure
     * text.
     */
    private void setUploadApplyJsonData(JSONObject response) {
        try {
            int status = Integer.valueOf((String) response.get("status"));
            if (status == 0) {
                ToastUtils.showCenterToast(mContext, "验收成功");
                finish();
            } else if (response.has("msg")) {
                ToastUtils.showCenterToast(mContext, response.getString("msg"));
            } else {
                ToastUtils.showCenterToast(mContext, "验收失败！！！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Totals price times amount for each line that has a category and writes each line's unit
     * price back into its AMT as a string. For example, one line with amount 1 and price 350.0
     * gives 350.0; the placeholder without a category adds 0.
     */
    private float getAllAmt() {
        float amt = 0;

        for (int i = 0; i < sourcesList.size(); i++) {
            if (sourcesList.get(i).getEntity().getAssetsCategoryEntity() != null) {
                float price = mDB.getCategoryPrice(sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
                int amount = sourcesList.get(i).getEntity().getAMOUNT();
                sourcesList.get(i).setAMT(String.valueOf(price));
                amt += (amount * price);
            }
        }
        return amt;

    }

    /**
     * 大众支付
     *
     * @param payWay
     */
    private void doGetAMT(final String payWay) {
        STRSTATUS.equals("1");

        // Creates a new payment order on a background thread. It builds orderDesc as
        // "<categoryId>:<amount>|" for each line, posts the form to pay/precreate with a fresh
        // GUID as the outer order number, and on "OK" passes the returned codes to
        // changeDepositStatus type "1". It needs applyEntity, which refreshView sets only after
        // filling the line's category, and a non-empty AMT.
        new Thread() {
            public void run() {
                if (applyEntity != null) {
                    String orderDesc = "";
                    for (int i = 0; i < sourcesList.size(); i++) {
                        orderDesc = orderDesc
                                + sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID() + ":"
                                + sourcesList.get(i).getEntity().getAMOUNT() + "|";
                    }
                    // An empty or null AMT means the supplier reply gave no deposit amount, so no
                    // order is created.
                    if (AMT != null && !AMT.isEmpty()) {
                        //生单
                        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = tm.getDeviceId();
                        String rdIp = getString(R.string.receive_deposit);
                        String url = "http://" + rdIp + "/TradePay/pay/precreate";
                        //参数
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("payInterfaceNo", payWay);
                        params.put("outOrderNo", GuidUtils.GenerateGUID());
                        params.put("orderName", "押金单将在20个工作日内送达。验收单号：" + ASSETS_APPLY_CODE);
                        params.put("orderDesc", orderDesc);
                        // Sends the amount in hundredths; for example, AMT "350.5" becomes 35050.
                        // A non-numeric AMT throws here, outside the try, so no message is posted.
                        params.put("payAmount", String.valueOf(Math.round(Double
                                .parseDouble(AMT) * 100)));
                        params.put("outStoreId", spe.getCUST_CODE());
                        params.put("outTerminalId", deviceId);
                        params.put("operatorId", mUserInfo.getEmpCode());
                        StringBuffer data = getRequestData(params, "utf-8");
                        byte[] bt = data.toString().getBytes();
                        URL url1;
                        HttpURLConnection urlConn = null;
                        try {
                            url1 = new URL(url);
                            urlConn = (HttpURLConnection) url1
                                    .openConnection();
                            urlConn.setConnectTimeout(5000);
                            urlConn.setDoInput(true);
                            urlConn.setDoOutput(true);
                            urlConn.setRequestMethod("POST");
                            urlConn.setUseCaches(false);
                            urlConn.setRequestProperty(
                                    "Content-Type",
                                    "application/x-www-form-urlencoded");
                            urlConn.setRequestProperty(
                                    "Content-Length",
                                    String.valueOf(bt.length));
                            urlConn.connect();
                            //接值
                            OutputStream outputStream = urlConn
                                    .getOutputStream();
                            outputStream.write(bt);
                            outputStream.flush();
                            outputStream.close();
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(urlConn
                                            .getInputStream(), "utf-8"));
                            String inputLine = null;
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            try {
                                InputStream in = urlConn
                                        .getInputStream();
                                byte[] bytes = new byte[1024];
                                int nRead = -1;
                                while ((nRead = in.read(bytes)) != -1) {
                                    bout.write(bytes, 0, nRead);
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            inputLine = new String(bout.toByteArray());
                            reader.close();
                            JSONObject jsonObject1 = new JSONObject(inputLine
                                    .toString());
                            String status = jsonObject1.getString("status");
                            // "result" is read before status is checked, so a non-OK reply without
                            // a result object ends in the catch and posts 295 instead of showing
                            // its message.
                            JSONObject jsonObj = new JSONObject(inputLine
                                    .toString());
                            JSONObject jsonObject = jsonObj
                                    .getJSONObject("result");
                            if ("OK".equals(status)) {
                                String QR_CODE = jsonObject.getString("qr_code");
                                String ORDER_NO = jsonObject.getString("order_no");
                                String OUR_ORDER_NO = jsonObject.getString("out_order_no");
                                changeDepositStatus(ORDER_NO, "1", QR_CODE, OUR_ORDER_NO, AMT, payWay);
                                // Posted after changeDepositStatus has only queued its request, so
                                // the dialog closes while that request is still pending.
                                handler.obtainMessage(REQUEST_TRAFFICKINGACCEPTANCE).sendToTarget();
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObj.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(295);
                        } finally {
                            if (urlConn != null) {
                                urlConn.disconnect();
                            }
                        }
                    } else {
                        closeProgressDialog();
                        ToastUtils.showCenterToast(mContext, "收押信息错误，请联系管理员！！");
                    }
                } else {
                    ToastUtils.showCenterToast(mContext, "数据异常！");
                }
            }
        }.start();
    }

    /**
     * Builds an application/x-www-form-urlencoded body in HashMap iteration order, encoding only
     * the values; for example, {orderNo: "A B"} gives "orderNo=A+B". With an empty map,
     * deleteCharAt(-1) throws, the exception is caught, and an empty buffer is returned.
     */
    public static StringBuffer getRequestData(Map<String, String> params,
            String encode) {
        StringBuffer stringBuffer = new StringBuffer();// 存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"

            return stringBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Parses a precreate reply the same way as doGetAMT and passes the returned order to
     * changeDepositStatus type "1". A parse failure reopens the pay-way dialog so another way can
     * be chosen.
     */
    private void setJsonDate(JSONObject response, String payWay,
            String amt) {
        try {
            String status = response.getString("status");

            if ("OK".equals(status)) {
                JSONObject jsonObj = response.getJSONObject("result");
                String QR_CODE = jsonObj.getString("qr_code");
                String ORDER_NO = jsonObj.getString("order_no");
                String OUR_ORDER_NO = jsonObj.getString("out_order_no");
                changeDepositStatus(ORDER_NO, "1", QR_CODE, OUR_ORDER_NO, amt, payWay);
            } else {
                ToastUtils.showCenterToast(mContext, response.getString("message"));
            }
        } catch (Exception e) {
            DialogUtils.showChoosePayWay(mContext, checkHandler);
            e.printStackTrace();
        }
    }

    // 打开扫描界面扫描二维码
    private void startQRCodeActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The scanner shares its request code with the deposit photo screen; onActivityResult
        // tells them apart by the result code.
        startActivityForResult(intent, REQUEST_TRAFFICKINGACCEPTANCE);
    }

    /**
     * A scanner RESULT_OK starts a fresh server-discovery chain for the decoded code. A
     * RESULT_DEPOSIT_IMG from the photo screen uploads the acceptance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_TRAFFICKINGACCEPTANCE) && (resultCode == RESULT_OK)) {
            if (data != null) {
                assetCode = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = (Bitmap) data.getParcelableExtra(DECODED_BITMAP_KEY);
                bitmap.recycle();//系统回收
                // An empty decode is ignored, and no request or dialog is started.
                if (assetCode != null && !assetCode.isEmpty()) {
                    openProgressDialog("正在处理结果请等待");
                    String ip = NetUtils.getCurrentIP(mContext);
                    // The counter is reset before each chain, so every scan can try all fallbacks
                    // again.
                    mTryIpCount = 0;
                    uploadSyncBaseOnNet(ip, assetCode);
                }
            }
        } else if (requestCode == REQUEST_TRAFFICKINGACCEPTANCE && resultCode == RESULT_DEPOSIT_IMG) {
            openProgressDialog("正在处理结果请等待");
            uploadApplyInfo(mIP);
        }
    }

    /**
     * 跳转到拍照界面
     */
    private void turnToDepositImgActivity(String amt, String payWay,
            String QR_CODE, String ORDER_NO, String OUR_ORDER_NO, String form) {
        // Opens the deposit photo screen for the new order with the ids of the current scan. It is
        // started for a result, so its RESULT_DEPOSIT_IMG comes back to onActivityResult and
        // triggers the upload.
        Intent intent = new Intent(mContext, DepositImgActivity.class);
        intent.putExtra("TYPE", form);
        intent.putExtra("AMT", amt);
        intent.putExtra("ASSETS_ID", assetsEntity.getASSETS_ID());
        intent.putExtra("APPLY_TYPE", "1");
        intent.putExtra("ASSETS_APPLY_CODE", ASSETS_APPLY_CODE);
        intent.putExtra("ASSETS_APPLY_DETIAL_ID", ASSETS_APPLY_DETIAL_ID);
        intent.putExtra("ASSETS_CODE", assetCode);
        intent.putExtra("ApplyEntity", applyEntity);
        intent.putExtra("CUST_ID", spe.getCUST_ID());// 获取客户代码
        intent.putExtra("DEPOSIT_TYPE", "00");// 收押方式：00零行 01批量 02续收
        intent.putExtra("PAY_METHOD", payWay);
        intent.putExtra("PAY_ACCOUNT_TYPE", "CMBC");
        intent.putExtra("QR_CODE", QR_CODE);
        intent.putExtra("ORDER_NO", ORDER_NO);
        intent.putExtra("OUR_ORDER_NO", OUR_ORDER_NO);
        intent.putExtra("ACTIVE", "1");
        intent.putExtra("COMPANY_CODE", "001");
        intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
        intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
        intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
        intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());
        intent.putExtra("CHECK_ID", assetsCheckId);
        intent.putExtra("MY_APPLY", "fuck");
        startActivityForResult(intent, REQUEST_TRAFFICKINGACCEPTANCE);
    }

    /**
     * Reuses the open dialog and only changes its text, so nested calls show a single dialog.
     */
    private void openProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false,
                    null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();

    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Dropped after dismissal, so the next openProgressDialog builds a new dialog with the new
        // message.
        mProgressDialog = null;
    }

    @Override
    public void releaseMemory() {

    }
}
