/*
 * Collects a discount code for a customer case and checks it against a remote endpoint using
 * Volley. The submit button opens a progress dialog and builds a query URL from a string-resource
 * base plus the code, customer ID, employee code and bill ID. The response handler closes the
 * dialog and maps the returned "state" to a toast. On state 1 it opens ECRCPayActivity with the
 * same values and finishes; the request queue is stopped in onDestroy.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import org.json.JSONObject;

/**
 * CaseCustPayActivity
 * @ClassName: CaseCustPayActivity
 */
public class CaseCustPayActivity extends AbstractBaseActivity {

    private EditText edt_discount_code;
    private Button btn_submit_discount_code;

    /**
     * Base URL read from the ws_ip_merit_assets string resource; the request path is appended to
     * it.
     */
    private String ipConfig;
	private RequestQueue mQueue;
	private UserInfoEntity mUserInfo;
	/**
	 * Created lazily and set back to null on close, so each open after a close builds a new
	 * dialog.
	 */
	private CustomProgress mProgressDialog;
	private CaseCustEntity mCaseCustEntity;
    /**
     * Passed through unchanged to the request URL and to the next screen.
     */
    private String billId;

    /**
     * The case entity travels as a serializable extra; initData reads it back under the same
     * "CASECUSTENTITY" key.
     */
    public static void actionStart(Context context, CaseCustEntity caseCustEntity, String billId) {
        Intent intent = new Intent(context, CaseCustPayActivity.class);
        intent.putExtra("CASECUSTENTITY", caseCustEntity);
        intent.putExtra("BILLID", billId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_case_cust_pay;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
	private void initData() {
		mCaseCustEntity = (CaseCustEntity) getIntent().getSerializableExtra("CASECUSTENTITY");
        ipConfig = getString(R.string.ws_ip_merit_assets);
        billId = getIntent().getStringExtra("BILLID");
		// A queue owned by this activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		mUserInfo = AppUtils.getUserInfo(this);
	}


    /**
     * 初始化控件
     */
    private void initView() {
        edt_discount_code = (EditText) this.findViewById(R.id.edt_discount_code);
        btn_submit_discount_code = (Button) this.findViewById(R.id.btn_submit_discount_code);
    }

    /**
     * 绑定监听器
     */
    @Override
    protected void bindListener() {
        btn_submit_discount_code.setOnClickListener(this);
    }

    /**
     * Unbinds the listener.
     */
    @Override
    protected void unbindListener() {
        btn_submit_discount_code.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit_discount_code:
                // The progress dialog is shown before the request, and both the success and the
                // error callback close it.
                openProgressDialog("正在发送验证码,请等待...");
                getDiscountCodeResult();
                break;
        }
    }

	/**
	 * 获取优惠码验证返回数据
	 */
	private void getDiscountCodeResult() {
		StringBuilder url = new StringBuilder();
		url.append(ipConfig).append("/OnDemand/display/getVerificationAction.action?");
		// Only the typed code is URI-encoded; the other values are appended as they are.
		url.append("discountCode=").append(Uri.encode(edt_discount_code.getText().toString()));
		url.append("&custId=").append(mCaseCustEntity.getCUSTID());
		url.append("&empCode=").append(mUserInfo.getEmpCode());
        url.append("&billId=").append(billId);

		CharsetJsonRequest jbr = new CharsetJsonRequest(url.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setDiscountCodeResultJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(CaseCustPayActivity.this, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}

    /**
     * 获取返回的状态
     * @param response
     */
    @SuppressLint("SimpleDateFormat")
    private void setDiscountCodeResultJsonData(JSONObject response) {
        try {
            // "state" must be a JSON string holding an integer; any other form throws, and the
            // exception is caught below and only printed, so no message is shown.
            int status = Integer.valueOf((String) response.get("state"));
            // A state outside -2 to 3 matches no case and gives no feedback.
            switch (status) {
                case -2:
                    ToastUtils.showCenterToast(CaseCustPayActivity.this, "参数为空");
                    break;
                case -1:
                    ToastUtils.showCenterToast(CaseCustPayActivity.this, "服务器异常");
                    break;
                case 0:
                    ToastUtils.showCenterToast(CaseCustPayActivity.this, "客户无预留手机号");
                    break;
                case 1:
                    // Only state 1 moves on; this screen finishes so that going back does not
                    // return to it.
                    ECRCPayActivity.actionStart(this,edt_discount_code.getText().toString(), mCaseCustEntity.getCUSTID(),mUserInfo.getEmpCode(),billId);
                    CaseCustPayActivity.this.finish();
                    break;
                case 2:
                    ToastUtils.showCenterToast(CaseCustPayActivity.this, "发送短信失败");
                    break;
                case 3:
                    ToastUtils.showCenterToast(CaseCustPayActivity.this, "数据记录失败");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开自定义等待对话框
     *
     * @param message
     */
    private void openProgressDialog(String message) {
        // Reuses an existing dialog, only replacing its message.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(this, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * 关闭自定义等待对话框
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Reset even when the dialog was not showing, so the next open creates a new one.
        mProgressDialog = null;
    }

    @Override
    public void releaseMemory() {

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending requests from being dispatched after the activity is
        // gone.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }
}
