/*
 * Shows a customer list inside CaseCustListActivity. The list's behaviour is set by the MENUTYPE
 * and BILLID arguments read when the fragment attaches. Rows and marks come from the activity
 * through reflash, which refills the lists the adapter holds. In CASE_OVER mode, report opens the
 * pay-status dialog, whose result reaches checkHandler and is posted to updEShopPaymentAction. In
 * PAY mode, report opens CaseCustPayActivity with the bill id. A successful reply shows a toast
 * and asks the activity to reload. The request queue, the progress dialog and menuType are shared
 * state, so onAttach and initialization must run before any of these calls.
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

public class CaseCustUnqualifiedFragment extends AbstractBaseFragment implements CaseCustListActivity.reflashCustCallBack, CaseReportInterface {

    private CaseCustListAdapter adapter;
    private ListView listvShowInfo;
    private List<CaseCustEntity> custList;
    /**
     * Created in initView rather than at declaration, so reflash works only after initialization.
     */
    private List<MarkEntity> markList;

    private Context mContext;
    private RequestQueue mQueue;
    private String ipConfig;
    /**
     * Chooses the report branch and decides which dialog fields checkHandler forwards. Values
     * other than CASE_OVER and PAY make report do nothing.
     */
    private String menuType;
    private String billId;
    private CustomProgress mProgressDialog;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_list;
    }

    /**
     * getArguments() must be non-null and should carry MENUTYPE and BILLID. The cast requires the
     * host to be a CaseCustListActivity, or attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        menuType = bundle.getString("MENUTYPE");
        billId = bundle.getString("BILLID");
        ((CaseCustListActivity) activity).setCaseCustUnqualifiedCallBack(this);
    }

    @Override
    protected void initialization() {
        super.initialization();

        // initData sets mContext and the queue, which initView and every upload rely on.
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

        custList = new ArrayList<>();
        markList = new ArrayList<>();
        adapter = new CaseCustListAdapter(custList, mContext, CaseCustUnqualifiedFragment.this, markList);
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
        // Stops the queue's dispatchers, so requests still queued are not processed after
        // destruction.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Clears and refills the existing lists instead of replacing them, so the instances given to
     * the adapter stay the ones updated. Then it tells the adapter to redraw.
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
     * Dispatches on menuType. CASE_OVER opens the edit dialog wired to checkHandler. PAY starts
     * the pay screen with the entity and the billId from the arguments. Any other value, including
     * null, does nothing.
     */
    @Override
    public void report(CaseCustEntity entity) {
        if ("CASE_OVER".equals(menuType)) {
            DialogUtils.showChangeCasePayStatus(mContext, checkHandler, entity.getMPID(), entity.getZXFY(), entity.getPAYMENT(),
                    entity.getFpayamount(), entity.getEdeductionamount());
        } else if ("PAY".equals(menuType)) {

            CaseCustPayActivity.actionStart(mContext, entity, billId);
        }
    }

    @Override
    public void modifyStatus(CaseCustEntity caseCustEntity) {
    }

    /**
     * Builds a JSON body from the map with mixed-case keys (mpId, Content, eDeductionAmount,
     * fPayAmount, PayMent) and posts it. In non-CASE_OVER mode the three amount fields arrive here
     * as empty strings.
     */
    private void uploadChangePay(final String reason, final String MPID, final String payment, final String money, final String eMoney) {
        String mUrl = ipConfig + "/OnDemand/display/updEShopPaymentAction.action";

        Map<String, String> mMap = new HashMap<>();
        mMap.put("mpId", MPID);
        mMap.put("Content", reason);
        mMap.put("eDeductionAmount", eMoney);
        mMap.put("fPayAmount", money);
        mMap.put("PayMent", payment);

        JSONObject mObj = new JSONObject(mMap);

        JsonRequest<JSONObject> mJsonObjRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissing first means the dialog closes even if parsing the response throws.
                closeProgressDialog();
                setChangePayJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure shows a toast and closes the dialog; nothing is retried.
                ToastUtils.showCenterToast(mContext, "服务器异常！");
                closeProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Explicit headers declare and request JSON in UTF-8 for this request.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // Asynchronous; the caller has already opened the progress dialog, which one of the
        // callbacks closes.
        mQueue.add(mJsonObjRequest);
    }

    @SuppressLint("SimpleDateFormat")
    private void setChangePayJsonData(JSONObject response) {
        try {
            // Expects state as a string. "1" parses to 1 and succeeds, while "2" hits default
            // silently. A non-string or missing state throws, and the catch swallows it.
            int ret = Integer.valueOf((String) response.get("state"));
            switch (ret) {
                case 1://提交成功

                    // Toast first, then refresh. mContext is the activity captured in initData, so
                    // the cast needs a CaseCustListActivity.
                    ToastUtils.showCenterToast(mContext, "提交成功");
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
     * A dialog is reused only if still referenced. closeProgressDialog nulls it, so the next open
     * creates a new one.
     */
    private void openProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, msg, false, null);
        } else {
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.show();
    }

    private void closeProgressDialog() {
        // The field is cleared whether or not the dialog was showing.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Returns the adapter's getFinal result and needs initView to have run.
     */
    public JSONArray getUnQualifiedFinal() {
        return adapter.getFinal();
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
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
                    // Defaults to empty strings so the upload always gets non-null amount values
                    // outside CASE_OVER mode. Example: menuType "PAY" sends payment, money and
                    // eMoney as "".
                    String payment = "";
                    String money = "";
                    String eMoney = "";
                    if ("CASE_OVER".equals(menuType)) {
                        payment = data.getString("PAYMENT");
                        money = data.getString("MONEY");
                        eMoney = data.getString("eMoney");
                    }
                    openProgressDialog("正在提交，请等待...");
                    uploadChangePay(content, MPID, payment, money, eMoney);
                    break;
            }
        }
    };
}
