/*
 * Pays a display fee with an SMS verification code. The caller passes the discount code and the
 * customer, employee and bill ids as extras, and the screen shows the discount code. Tapping
 * submit sends all four values plus the typed code to the server. The tap opens a progress dialog
 * and queues one Volley request. The success and error callbacks both close that dialog, and the
 * success path then maps the returned state to a toast, finishing the screen only on success.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import org.json.JSONObject;

//验证码支付
public class ECRCPayActivity extends AbstractBaseActivity{
	private String discountCode;
	private String custId;
	private String empCode;
	private String billId;
	private EditText edt_verification_code;
	private TextView discount_code_view;
	private Button btn_submit_verification_code;
	private String ipConfig;
	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	
	
	/**
	 * @param context 一般之前activity
	 * @param discountCode 优惠码
	 * @param custId 客户编码
	 * @param empCode 业代编码
	 * @param billId 单据编号
	 */
	public static void actionStart(Context context,String discountCode,String custId,String empCode,String billId) {
		// These keys must match the ones read back in initData; an extra that was not put reads
		// back as null.
		Intent intent = new Intent(context, ECRCPayActivity.class);
		intent.putExtra("DISCOUNTCODE",discountCode);
		intent.putExtra("CUSTID", custId);
		intent.putExtra("EMPCODE", empCode);
		intent.putExtra("BILLID", billId);
		context.startActivity(intent);
	}
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_ecrc_pay;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		// initData runs first because initView displays discountCode.
		initView();
	}
	
	private void initData(){
		ipConfig = getString(R.string.ws_ip_merit_assets);
		discountCode = getIntent().getStringExtra("DISCOUNTCODE");
		custId = getIntent().getStringExtra("CUSTID");
		empCode = getIntent().getStringExtra("EMPCODE");
		billId = getIntent().getStringExtra("BILLID");
		// The queue lives as long as this screen and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
	}
	
	private void initView(){
		edt_verification_code = (EditText)findViewById(R.id.edt_verification_code);
		discount_code_view = (TextView)findViewById(R.id.discount_code_view);
		btn_submit_verification_code = (Button)findViewById(R.id.btn_submit_verification_code);
		discount_code_view.setText(discountCode);
	}
	
	@Override
	protected void bindListener() {
		// Passing this compiles because the base activity is a click listener; taps arrive in
		// onClick below.
		btn_submit_verification_code.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		btn_submit_verification_code.setOnClickListener(null);
	}

	@Override
	public void releaseMemory() {
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit_verification_code:
			//支付
			openProgressDialog("正在支付,请等待...");
			getECRCPayResult();
			break;

		default:
			break;
		}
	}

	private void getECRCPayResult(){
		// The values are joined into the query string as they are, so a null field becomes the
		// text "null". Example: discount D1, customer C9, employee E2, bill B5 and code 1234 give
		// base +
		// "/OnDemand/display/savePaymentAction.action?discountCode=D1&custId=C9&empCode=E2&billId=B5&code=1234".
		String url = ipConfig + "/OnDemand/display/savePaymentAction.action?"
				+ "discountCode=" + discountCode + "&custId=" + custId 
				+ "&empCode=" + empCode + "&billId=" + billId +
				"&code=" + edt_verification_code.getText().toString();
		
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						closeProgressDialog();
						setECRCPayResultJsonData(jsonObject);// 处理支付结果
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.showCenterToast(ECRCPayActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}

	@SuppressLint("SimpleDateFormat") private void setECRCPayResultJsonData(JSONObject jsonObject) {
		try {
			// The state is read as text. A missing key, a non-string value or non-numeric text
			// throws into the catch below, which only prints it, so no toast appears.
			int code = Integer.valueOf((String) jsonObject.get("state"));
			// Only state 1 finishes the screen. Every other listed state leaves it open so the
			// code can be entered again, and unlisted states show nothing.
			switch (code) {
			case 0:
				ToastUtils.showCenterToast(this, "客户无预留手机号");
				break;
			case 1:
				ToastUtils.showCenterToast(this, "支付成功");
				finish();
				break;
			case 2:
				ToastUtils.showCenterToast(this, "发送短信失败");
				break;				
			case 3:
				ToastUtils.showCenterToast(this, "数据记录失败");
				break;				
			case -1:
				ToastUtils.showCenterToast(this, "服务器异常");
				break;
			case -2:
				ToastUtils.showCenterToast(this, "参数为空");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void openProgressDialog(String message) {
		// closeProgressDialog clears the field, so a new dialog is normally created here; the else
		// branch reuses one only when a second submit comes before the first reply.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
