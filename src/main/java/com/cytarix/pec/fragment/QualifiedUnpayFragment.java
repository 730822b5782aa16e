/*
 * Shows a customer list for the host CaseCustListActivity01 and sends payment-method changes to a
 * server. The host pushes data through the reflash callback registered in onAttach, which refills
 * the customer and mark lists given to CaseCustListAdapter01. When the adapter calls modifyStatus,
 * a change dialog opens with checkHandler as its reply target. Its confirm message shows a
 * progress dialog and posts the edited values as JSON through Volley. A response state of "1"
 * makes the host reload its data and shows a toast. The request queue is created in initialization
 * and stopped in onDestroy.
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

public class QualifiedUnpayFragment extends AbstractBaseFragment implements CaseCustListActivity01.reflashCustCallBack, CaseReportInterface {

    private List<CaseCustEntity> custList;
    private CaseCustListAdapter01 adapter;
    private ListView listv_show_info;
    private Context mContext;
    private CustomProgress mProgressDialog;
    /**
     * Created when the field is initialised, so it already exists when initView hands it to the
     * adapter.
     */
    private List<MarkEntity> markList = new ArrayList<>();

    private String ipConfig;

    private RequestQueue mQueue;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_list;
    }

    /**
     * Attaching requires a CaseCustListActivity01 host. The cast registers this fragment as that
     * host's refresh callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((CaseCustListActivity01)activity).setCaseCustPayCallBack(this);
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
        // The queue is created only when absent, so running initialization again keeps the
        // existing queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }


    private void initView(){
        listv_show_info = (ListView) mBaseView.findViewById(R.id.listv_show_info);
        custList = new ArrayList<CaseCustEntity>();
        adapter = new CaseCustListAdapter01(custList, mContext, this, markList);
        listv_show_info.setAdapter(adapter);
    }


    @Override
    protected void bindListener() { }
    @Override
    protected void unbindListener() { }


    @Override
    public void reflash(List<CaseCustEntity> list, List<MarkEntity> markListData) {
        // Both lists are cleared and refilled in place, which keeps the same list objects that
        // initView gave the adapter. The adapter is then notified.
        custList.clear();
        custList.addAll(list);
        markList.clear();
        markList.addAll(markListData);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void report(CaseCustEntity entity) {

    }

    public void updateAdapter(){
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    final private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The confirm message carries a Bundle with reason, MPID, PAYMENT, MONEY and
                // eMoney. Message codes other than DIALOG_EXE_OK are ignored.
                case DialogUtils.DIALOG_EXE_OK://付款方式修改，确定回调
                    Bundle bundle = msg.getData();
                    String reason = bundle.getString("reason");
                    String mpid = bundle.getString("MPID");
                    String payment = bundle.getString("PAYMENT");
                    String money = bundle.getString("MONEY");
                    String eMoney = bundle.getString("eMoney");
                    // The progress dialog is shown before the request is queued. Both the success
                    // and the error callbacks close it.
                    openProgressDialog("正在提交，请等待...");
                    uploadChangePay(reason, mpid, payment, money, eMoney);
                    break;
            }
        }
    };

    @Override
    public void modifyStatus(CaseCustEntity caseCustEntity) {
        // Passes the customer's MPID, ZXFY, PAYMENT, Fpayamount and Edeductionamount to the
        // dialog. The user's confirmation comes back to checkHandler as DIALOG_EXE_OK.
        DialogUtils.showChangeCasePayStatus(mContext, checkHandler, caseCustEntity.getMPID(), caseCustEntity.getZXFY(), caseCustEntity.getPAYMENT(), caseCustEntity.getFpayamount(), caseCustEntity.getEdeductionamount());
    }

    private void uploadChangePay(String reason, String mpid, String payment, String money, String eMoney){
        String url = ipConfig + "/OnDemand/display/updEShopPaymentAction.action";
        Map<String, String> map = new HashMap<>();
        // The server field names differ from the bundle keys. For example, MONEY is sent as
        // fPayAmount, eMoney as eDeductionAmount and reason as Content.
        map.put("mpId", mpid);
        map.put("eDeductionAmount", eMoney);
        map.put("fPayAmount", money);
        map.put("PayMent", payment);
        map.put("Content", reason);

        JSONObject jsonObject = new JSONObject(map);
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // closeProgressDialog also nulls the field, so the next submit creates a
                        // new progress dialog.
                        closeProgressDialog();
                        setChangePayJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showCenterToast(mContext, "服务器异常！");
                        closeProgressDialog();
                    }
                }) {
            // These headers ask for a JSON reply and declare the body, built from the map above,
            // as UTF-8 JSON.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        mQueue.add(jsonRequest);
    }

    @SuppressLint("SimpleDateFormat")

    private void setChangePayJsonData(JSONObject response) {
        try {
            // "state" must be a string that holds an integer. A missing key, a non-string value or
            // non-numeric text throws, and the exception is only printed, so no toast appears.
            // Only state 1 has an effect: the host reloads through reflashData and a success toast
            // is shown. Any other state does nothing.
            int status = Integer.valueOf((String)response.get("state"));
            switch (status){
                case 1:
                    CaseCustListActivity01 parentActivity = (CaseCustListActivity01)getActivity();
                    parentActivity.reflashData();
                    ToastUtils.showCenterToast(mContext, "提交成功");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openProgressDialog(String message) {
        // An existing dialog is reused with its message updated. Otherwise a new one is created,
        // which happens after every close because closeProgressDialog nulls the field.
        if(mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    private void closeProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Exposes the JSONArray built by the adapter's getFinal to callers outside the fragment.
     */
    public JSONArray getQualifiedUnpayFinal(){
        return adapter.getFinal();
    }
}
