/*
 * Lists qualified case customers for CaseCustListActivity. On attach it reads MENUTYPE and BILLID
 * from the arguments and registers as the activity's qualified callback, and reflash then refills
 * the customer and mark lists shared with the adapter. The adapter reports taps through report. In
 * CASE_OVER mode this opens a pay-status dialog whose result returns to checkHandler and is POSTed
 * as JSON by uploadChangePay; in PAY mode it opens CaseCustPayActivity. A reply with state "1"
 * makes the activity reload, and the new data comes back through reflash.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.adapter.CaseCustListAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.ui.CaseCustListActivity;
import com.cytarix.pec.ui.CaseCustPayActivity;
import com.cytarix.pec.util.CaseReportInterface;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 案例客户合格列表
 */
public class CaseCustQualifiedFragment extends AbstractBaseFragment implements CaseCustListActivity.reflashCustCallBack, CaseReportInterface {

    /**
     * Drives report and checkHandler: "CASE_OVER" and "PAY" trigger actions, and any other value
     * makes report do nothing.
     */
    private String menuType;
    private String billId;
    private Context mContext;
    private List<CaseCustEntity> custList;
    /**
     * Shared with the adapter, so reflash refills it in place.
     */
    private List<MarkEntity> markList;
    private ListView listvShowInfo;
    private CaseCustListAdapter adapter;
    /**
     * Base URL read from a string resource; uploadChangePay appends the action path to it.
     */
    private String ipConfig;
    private CustomProgress mProgressDialog;

    /**
     * 请求队列
     */
    private RequestQueue mQueue;

    // 接收修改支付状态对话框传回的数据
    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only DIALOG_EXE_OK is handled; any other message from the dialog is ignored.
            switch (msg.what) {
                // 修改支付状态
                case DialogUtils.DIALOG_EXE_OK:
                    Bundle bundle = msg.getData();
                    String reason = bundle.getString("reason");
                    String mpid = bundle.getString("MPID");
                    // 保存支付数据
                    String payment = "";
                    String money = "";
                    String eMoney = "";
                    if ("CASE_OVER".equals(menuType)) {
                        payment = bundle.getString("PAYMENT");
                        money = bundle.getString("MONEY");
                        eMoney = bundle.getString("eMoney");
                    }
                    // The dialog opens before the request, and both Volley listeners close it.
                    openProgressDialog("正在提交，请等待...");
                    uploadChangePay(reason, mpid, payment, money, eMoney);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with an arguments Bundle; without one, getArguments returns
        // null and the next line throws.
        Bundle bundle = getArguments();
        menuType = bundle.getString("MENUTYPE");
        billId = bundle.getString("BILLID");
        CaseCustListActivity caseCustListActivity = (CaseCustListActivity) activity;
        caseCustListActivity.setCaseCustQualifiedCallBack(this);
    }

    @Override
    protected void initialization() {
        super.initialization();

        // initView passes mContext to the adapter, so initData has to run first.
        initData();
        initView();
    }

    private void initData() {
        mContext = getActivity();
        ipConfig = getString(R.string.ws_ip_merit_assets);
        mQueue = Volley.newRequestQueue(mContext);
    }

    private void initView() {
        listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);

        custList = new ArrayList<CaseCustEntity>();
        markList = new ArrayList<MarkEntity>();
        adapter = new CaseCustListAdapter(custList, mContext, this, markList);
        listvShowInfo.setAdapter(adapter);
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void unbindListener() {

    }

    @Override
    public void onDestroy() {
        // The queue is stopped before super.onDestroy so that pending requests are not processed
        // afterwards.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void reflash(List<CaseCustEntity> list, List<MarkEntity> markListData) {
        // Both lists are refilled in place, so entries from earlier calls do not stay.
        custList.clear();
        custList.addAll(list);
        markList.clear();
        markList.addAll(markListData);
        adapter.notifyDataSetChanged();
    }

    /**
     * 支付申请或者提交申请事件,跳转至申请页面
     *
     * @param entity
     */
    @Override
    public void report(CaseCustEntity entity) {
        // 结案把提交按钮改提交修改状态按钮
        if ("CASE_OVER".equals(menuType)) {
            // Passes MPID and the current amounts so the dialog can prefill them. The edited
            // values come back to checkHandler under the keys reason, MPID, PAYMENT, MONEY and
            // eMoney.
            DialogUtils.showChangeCasePayStatus(mContext, checkHandler,
                    entity.getMPID(), entity.getZXFY(), entity.getPAYMENT(), entity.getFpayamount(),entity.getEdeductionamount());
        } else if ("PAY".equals(menuType)) {
            // In PAY mode no dialog is shown; the payment screen receives the entity and billId.
            CaseCustPayActivity.actionStart(mContext, entity, billId);
        }
    }

    @Override
    public void modifyStatus(CaseCustEntity caseCustEntity) { }

    /**
     * 上传修改状态与支付方式结案
     *
     * @param reason
     * @param mpid
     * @param payStr
     */
    private void uploadChangePay(String reason, String mpid, String payStr, String casePayStr, String ePayStr) {
        String url = ipConfig + "/OnDemand/display/updEShopPaymentAction.action";
        // Parameters map to JSON keys by position: casePayStr goes to fPayAmount, ePayStr to
        // eDeductionAmount and payStr to PayMent. For example, MONEY "100" from the dialog becomes
        // money in the handler, then casePayStr, then fPayAmount "100".
        Map<String, String> map = new HashMap<>();
        map.put("mpId", mpid);
        map.put("Content", reason);
        map.put("eDeductionAmount", ePayStr);
        map.put("fPayAmount", casePayStr);
        map.put("PayMent", payStr);
        JSONObject jsonObject = new JSONObject(map);
        // Passing the method explicitly sends the map as a JSON POST body.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                setChangePayJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showCenterToast(mContext, "服务器异常！");
                closeProgressDialog();
            }
        }) {

            // Declares JSON for both the request body and the expected reply.
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        mQueue.add(jsonRequest);
    }

    /**
     * 处理修改支付状态的返回结果
     *
     * @param response
     */
    @SuppressLint("SimpleDateFormat")
    private void setChangePayJsonData(JSONObject response) {
        try {
            // state must be a string; only "1" shows success and triggers a refresh. Other states
            // do nothing, and exceptions are only printed, with no toast.
            int status = Integer.valueOf((String) response.get("state"));
            switch (status) {
                case 1:
                    ToastUtils.showCenterToast(mContext, "提交成功");
                    //刷新
                    ((CaseCustListActivity) mContext).reflashData();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开等待对话框
     *
     * @param pStr
     */
    private void openProgressDialog(String pStr) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, pStr,
                    false, null);
        } else {
            mProgressDialog.setMessage(pStr);
        }
        mProgressDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Reset so the next openProgressDialog creates a new dialog.
        mProgressDialog = null;
    }

    /**
     * 把列表选择内容转换为JSONArray
     *
     * @return
     */
    public JSONArray getQualifiedFinal() {
        // Returns the adapter's current selection; adapter is null until initView has run.
        return adapter.getFinal();
    }


}
