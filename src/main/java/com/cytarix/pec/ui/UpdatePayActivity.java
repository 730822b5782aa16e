/*
 * Edits how much of a deposit is deducted from a charge, then saves the split to the server. The
 * intent supplies the charge (txtZxfy), the deposit cap (txtpaymoney), the starting final amount
 * (lastpay) and a record id (mPid). A TextWatcher keeps the deduction at or below the cap and
 * shows charge minus deduction, with a floor of 0, as the final amount. The title-bar button posts
 * both displayed values as JSON and closes the screen on any response.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePayActivity extends AbstractBaseActivity implements View.OnClickListener {
	

	private TextView txt_case_zx_fy,txt_final_pay_money;
	private EditText txt_pay_money;
	/**
	 * Filled from intent extras of the same names. txtZxfy and txtpaymoney must parse as numbers,
	 * or the watcher skips every update.
	 */
	private String txtZxfy, txtpaymoney, lastpay, mPid;
	private Button saveBtn;
	private RequestQueue mQueue;
	/** 进度条 */
	private CustomProgress mProgressDialog;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_update_pay;
	}

	@Override
	protected void initialization() {
		super.initialization();
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		mQueue = Volley.newRequestQueue(this);
		// The save button is the title bar's right view; bindListener makes this activity its
		// click listener.
		saveBtn = (Button) findViewById(R.id.title_bar_right);
		Intent intent = getIntent();
		txtZxfy = intent.getStringExtra("txtZxfy");
		txtpaymoney = intent.getStringExtra("txtpaymoney");
		lastpay = intent.getStringExtra("lastpay");
		mPid = intent.getStringExtra("mPid");
		txt_case_zx_fy = (TextView) findViewById(R.id.txt_case_zx_fy);
		txt_pay_money = (EditText) findViewById(R.id.txt_pay_money);
		txt_final_pay_money = (TextView) findViewById(R.id.txt_final_pay_money);
		txt_case_zx_fy.setText(txtZxfy);
		txt_pay_money.setText(txtpaymoney);
		txt_final_pay_money.setText(lastpay);
		
		txt_pay_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {//Called to notify you that somewhere within s, the text has been changed.
				if(!"".equals(s.toString())) {
					try {
					// Input above the deposit cap is trimmed. With cap "50" and text "5", typing
					// "6" gives "56" with start=1, before=0 and count=1, so characters 1 to 2 are
					// removed and "5" is restored.
					if(Float.valueOf(s.toString()) - Float.valueOf(txtpaymoney) > 0) {  //输入值超过押金时删掉最后输入的字符
						// setText calls this listener again with the shortened text.
						// 插入输入时删掉刚输入的字符，整段替换时删掉最后一个字符
						boolean typed = before == 0 && count > 0;
						// For a replacement the last character is dropped instead. Pasting "120"
						// under cap 50 gives "12", and the nested call then finds 12 within the
						// cap.
						int from = typed ? start : s.length() - 1;
						int to = typed ? start + count : s.length();
						txt_pay_money.setText(s.toString().substring(0, from) + s.toString().substring(to));
						// Math.min keeps the cursor inside the shortened text.
						txt_pay_money.setSelection(Math.min(from, txt_pay_money.getText().length()));
					}else if(Float.valueOf(txtZxfy) - Float.valueOf(txt_pay_money.getText().toString()) > 0) {
						// BigDecimal subtraction gives an exact display: charge "100" minus input
						// "30" shows "70.0", because doubleValue is appended as text.
						txt_final_pay_money.setText(new BigDecimal(txtZxfy).subtract(new BigDecimal(txt_pay_money.getText().toString())).doubleValue()+"");
					}else {
						// When the deduction covers the whole charge, the final amount shows 0
						// rather than a negative value.
						txt_final_pay_money.setText("0");
					}
					} catch (NumberFormatException e) {
						// 尚未构成有效数字时（如仅输入"."或"-"）不更新
					}
				}else {  //输入为空时重置为0
					// Setting "0" runs this listener again before the next line, which then
					// overwrites the final amount with the full charge.
					txt_pay_money.setText("0");
					txt_final_pay_money.setText(txtZxfy);
				}
				
			}

			@Override  //Called to notify you that, within s, the count characters beginning at start are about to be replaced by new text with length after.
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void releaseMemory() {
		
	}

	@Override
	public void onClick(View v) {
		openProgressDialog("正在请求数据,请等待..");
		// The base URL comes from a string resource, and the action path is appended to it.
		String ipConfig = getString(R.string.ws_ip_merit_assets);
		String url = ipConfig
				+ "/OnDemand/display/updEShopPaymentAction.action";

		// The values are sent exactly as displayed, including forms like "70.0" produced by the
		// watcher.
		Map<String, String> map = new HashMap<String, String>();
		map.put("mpId", mPid);
		map.put("eDeductionAmount", txt_pay_money.getText()
				.toString());
		map.put("fPayAmount", txt_final_pay_money.getText()
				.toString());

		JSONObject jsonObject = new JSONObject(map); // 转json
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Any successful response closes the screen; the response body is only
						// logged.
						closeProgressDialog();
						Log.i("****", response.toString());
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(
								UpdatePayActivity.this, "网络异常！");
						closeProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				return headers;
			}

		};
		mQueue.add(jsonRequest);
	}

	@Override
	protected void bindListener() {
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		saveBtn.setOnClickListener(null);
	}
	
	/************************* Loading View *************************/

	/**
	 * 
	* @Title: openProgressDialog 
	* @Description: 打开进度提示框 
	* @param msg       进度显示信息
	* @return void
	 */
	private void openProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, msg, false, null);
		} else {
			mProgressDialog.setMessage(msg);
		}
		mProgressDialog.show();
	}

	/**
	 * 
	* @Title: closeProgressDialog 
	* @Description: 关闭进度条 
	* @return void
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared after dismissing, so the next save builds a new dialog.
		mProgressDialog = null;
	}
}
