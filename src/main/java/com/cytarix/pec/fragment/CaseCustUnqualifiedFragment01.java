/*
 * Manages the unqualified customer list inside CaseCustListActivity01. The activity pushes rows
 * and marks through reflash, which refills the lists shared with the adapter. report and
 * modifyStatus each have their own upload method and response parser. The two paths share the
 * fragment's request queue and its single progress dialog. A state of "1" in either reply makes
 * the activity reload. initialization must run before reflash, a submit, updateAdapter or
 * getUnQualifiedFinal.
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
import com.cytarix.pec.adapter.CaseCustListAdapter01;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.ui.CaseCustListActivity01;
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
 * Fragment for the unqualified list in CaseCustListActivity01. It has two submit paths. report
 * posts only MPID with an empty reason to updDirCustomerPaymentAction. modifyStatus goes through
 * the dialog and checkHandler to updEShopPaymentAction.
 */
public class CaseCustUnqualifiedFragment01 extends AbstractBaseFragment implements CaseCustListActivity01.reflashCustCallBack, CaseReportInterface {

    private CaseCustListAdapter01 adapter;
    private ListView    listv_show_info;
    private List<CaseCustEntity> custList;

    private Context mContext;
    private RequestQueue mQueue;
    private String ipConfig;
    private CustomProgress mProgressDialog;
    /**
     * Created with the fragment and passed to the adapter in initView. reflash changes only its
     * contents, so the adapter keeps the same instance.
     */
    private List<MarkEntity> markList = new ArrayList<MarkEntity>();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_list;
    }

    /**
     * Registers as the host's unqualified-list callback. The host must be a
     * CaseCustListActivity01, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((CaseCustListActivity01) activity).setCaseCustUnqualifiedCallBack(this);
    }

    @Override
    protected void initialization() {
        super.initialization();

        initData();
        initView();
    }

    private void initData() {
        mContext = getActivity();
        ipConfig = getString(R.string.ws_ip_merit_assets);
        // The queue is built only when absent and is nulled in onDestroy. A repeated
        // initialization reuses the existing queue, and one after destruction builds a new queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
    }

    private void initView() {
        listv_show_info = (ListView) mBaseView.findViewById(R.id.listv_show_info);

        custList = new ArrayList<>();
        adapter = new CaseCustListAdapter01(custList, mContext, CaseCustUnqualifiedFragment01.this, markList);
        listv_show_info.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue and clearing the field lets a later initData create a new queue
        // rather than reuse a stopped one.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void unbindListener() {

    }

    /**
     * Clears and refills the existing lists so the instances given to the adapter are the ones
     * changed, then redraws.
     */
    @Override
    public void reflash(List<CaseCustEntity> list, List<MarkEntity> markList) {
        custList.clear();
        custList.addAll(list);
        this.markList.clear();
        this.markList.addAll(markList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the progress dialog before uploading, so the upload's callbacks have a dialog to
     * close.
     */
    @Override
    public void report(CaseCustEntity caseCustEntity) {
        openProgressDialog("正在提交，请等待...");
        uploadChangePay("", caseCustEntity.getMPID());
    }

    /**
     * Targets a different endpoint than uploadChangePay2 and sends only two fields.
     */
    private void uploadChangePay(final String reason, final String MPID) {
        String mUrl = ipConfig + "/OnDemand/display/updDirCustomerPaymentAction.action";

        Map<String, String> mMap = new HashMap<String, String>();
        // This endpoint's keys are upper case (MPID, CONTENT), unlike the mixed-case keys in
        // uploadChangePay2.
        mMap.put("MPID", MPID);
        mMap.put("CONTENT", reason);

        JSONObject mObj = new JSONObject(mMap);

        JsonRequest<JSONObject> mJsonObjRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Closing before parsing ensures the dialog is dismissed even when parsing throws.
                closeProgressDialog();
                setChangePayJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showCenterToast(mContext,"服务器异常！");

                closeProgressDialog();
            }
        }) {
            // Explicit headers declare and request JSON in UTF-8.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        mQueue.add(mJsonObjRequest);
    }

    @SuppressLint("SimpleDateFormat")
    private void setChangePayJsonData(JSONObject response) {
        try {
            // state must be a JSON string. "1" succeeds, and any other number falls to default
            // with no message. A numeric or missing state throws and is swallowed.
            int ret = Integer.valueOf((String) response.get("state"));
            switch (ret) {
                case 1://提交成功

                    // Toast, then refresh through mContext, the activity captured in initData. The
                    // modifyStatus path does these two steps in the reverse order.
                    ToastUtils.showCenterToast(mContext,"提交成功");
                    ((CaseCustListActivity01)mContext).reflashData();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Both submit paths share this one dialog. A second open before any close only changes its
     * message.
     */
    private void openProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, msg, false, null);
        } else {
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.show();
    }

    /**
     * Nulling the field means the next open always creates a new dialog.
     */
    private void closeProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Redraws from the current lists without replacing them; useful after their contents or marks
     * change elsewhere.
     */
    public void updateAdapter(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's getFinal result; the adapter exists only after initView.
     */
    public JSONArray getUnQualifiedFinal(){
        return adapter.getFinal();
    }

    /**
     * Opens the edit dialog with the customer's current MPID, ZXFY, PAYMENT and both amounts. The
     * dialog's result returns through checkHandler to uploadChangePay2.
     */
    @Override
    public void modifyStatus(CaseCustEntity caseCustEntity) {
        DialogUtils.showChangeCasePayStatus(mContext, checkHandler, caseCustEntity.getMPID(), caseCustEntity.getZXFY(), caseCustEntity.getPAYMENT(),
                caseCustEntity.getFpayamount(), caseCustEntity.getEdeductionamount());

    }

    /**
     * Posts the edited amounts, payment value and reason as a JSON body, using the mixed-case keys
     * updEShopPaymentAction is sent here.
     */
    private void uploadChangePay2(final String reason, final String MPID, final String payment, final String money, final String eMoney) {
        String mUrl = ipConfig + "/OnDemand/display/updEShopPaymentAction.action";

        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("mpId", MPID);
        mMap.put("eDeductionAmount", eMoney);
        mMap.put("fPayAmount", money);
        mMap.put("PayMent", payment);
        mMap.put("Content", reason);

        JSONObject mObj = new JSONObject(mMap);

        JsonRequest<JSONObject> mJsonObjRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                // Routes to the second parser, which refreshes through getActivity() rather than
                // mContext.
                setChangePayJsonData2(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showCenterToast(mContext,"服务器异常！");

                closeProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // Asynchronous; checkHandler has already shown the progress dialog before this call.
        mQueue.add(mJsonObjRequest);
    }

    @SuppressLint("SimpleDateFormat")
    private void setChangePayJsonData2(JSONObject response) {
        try {
            // Same rule as the first parser: only the string "1" counts as success. A non-string
            // or missing state is caught and ignored.
            int ret = Integer.valueOf((String) response.get("state"));
            switch (ret) {
                case 1://提交成功

                    // If the fragment has detached, getActivity() returns null. The exception is
                    // caught below and the toast is skipped.
                    CaseCustListActivity01 mActivity = (CaseCustListActivity01) getActivity();
                    mActivity.reflashData();

                    ToastUtils.showCenterToast(mContext,"提交成功");

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-argument Handler bound to the constructing thread's looper. It receives only the dialog
     * opened by modifyStatus.
     */
    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogUtils.DIALOG_EXE_OK:
                    Bundle data = msg.getData();
                    String content = data.getString("reason");
                    String MPID = data.getString("MPID");
                    // All five values are read as given. A key the dialog leaves out comes back as
                    // null from Bundle.getString.
                    String payment = data.getString("PAYMENT");
                    String money = data.getString("MONEY");
                    String eMoney = data.getString("eMoney");
                    openProgressDialog("正在提交，请等待...");
                    uploadChangePay2(content, MPID, payment, money, eMoney);
                    break;
            }
        }
    };
}
