/*
 * Lists closed projects for the signed-in user's employee and department codes, always calling the
 * closed-project endpoint. initialization builds the list and adapter, binds the view, opens a
 * progress dialog and sends the request. The response closes the dialog and goes to
 * setCaseOverJsonData, which refills the shared list. Tapping a row opens AssetsCaseInfoActivity01
 * with that row's BILLID and BRANCHNO. A state of 0 shows a toast and finishes the screen after
 * four seconds.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.adapter.CaseOverAdapder;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsCaseOverActivity01 extends AbstractBaseActivity implements AdapterView.OnItemClickListener {
	private ListView listv_assets_for_case_over;
	private CaseOverAdapder adapter;
	private Context mContext;
	private RequestQueue mQueue;
	private String ipConfig;
	/**
	 * The adapter shares this list object, so clicks index it by position, and parsing refills it
	 * in place.
	 */
	private List<CaseEntity> caseList;
	private UserInfoEntity mUserInfo;
	private CustomProgress mProgressDialog;

	/**
	 * No extras are passed; the user's codes come from AppUtils in initData.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AssetsCaseOverActivity01.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_case_over_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
		openProgressDialog("正在获取数据，请等待...");
		getCaseOverInfo();
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		mQueue = Volley.newRequestQueue(mContext);
		caseList = new ArrayList<CaseEntity>();
		adapter = new CaseOverAdapder(caseList, mContext);
	}

	private void initView() {
		listv_assets_for_case_over = (ListView) findViewById(R.id.listv_assets_for_case_over);
		// 设置适配器
		listv_assets_for_case_over.setAdapter(adapter);
	}
	
	@Override
	protected void bindListener() {
		listv_assets_for_case_over.setOnItemClickListener(this);
	}

	@Override
	protected void unbindListener() {
		listv_assets_for_case_over.setOnItemClickListener(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listv_assets_for_case_over:
			// For example, tapping position 0 passes the first entity's bill id and branch number
			// to the detail screen.
			AssetsCaseInfoActivity01.actionStart(mContext, caseList.get(position).getBILLID(),caseList.get(position).getBRANCHNO());
			break;
		}
	}
	
	/**
	 * 获取字项目信息
	 */
	private void getCaseOverInfo() {
		// The query is built from the user's codes without encoding, for example ipConfig +
		// "/OnDemand/display/getMarketingClosedAction.action?empCode=E1&deptCode=D1".
		String url = ipConfig+"/OnDemand/display/getMarketingClosedAction.action?"
				+"empCode="+mUserInfo.getEmpCode()
				+"&deptCode="+mUserInfo.getDeptCode();
		
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setCaseOverJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}

	/**
	 * 对数据进行封装并集合
	 */
	
	@SuppressLint("SimpleDateFormat")
	private void setCaseOverJsonData(JSONObject response) {
		try {
			caseList.clear();
			// A "state" that is not a JSON string fails the cast, and the catch below swallows it.
			int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			// With no data, the list, already cleared, is refreshed empty on the UI thread, and
			// the screen finishes after 4000 ms.
			case 0:
				ToastUtils.showToastCenter(mContext, "当前页面无数据，正在返回上一层...",
						7000);
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// The timer runs on its own thread; the list and the screen change on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								AssetsCaseOverActivity01.this.adapter.notifyDataSetChanged();
								AssetsCaseOverActivity01.this.finish();
							}
						});
					}
				};
				timer.schedule(task, 4000);
				break;
			case 1:
				// getJSONArray throws when "data" is absent, and the list then stays empty.
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseEntity entity = new CaseEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						// getString throws on any missing key, which ends the loop before
						// notifyDataSetChanged. Rows added up to that point are in the list but
						// not redrawn.
						entity.setBILLID(jsonObj.getString("BILLID"));
						entity.setBRANCHNO(jsonObj.getString("BRANCHNO"));
						// The text is encoded with the platform default charset and decoded as
						// UTF-8. Where that default is UTF-8, the text comes back unchanged.
						entity.setMEMO(new String(jsonObj.getString("MEMO").getBytes(),"utf-8"));
						entity.setBDATE(jsonObj.getString("BDATE"));
						entity.setEDATE(jsonObj.getString("EDATE"));
						entity.setAMT(jsonObj.getString("AMT"));//项目预算
						entity.setSTATUS(new String(jsonObj.getString("STATUS").getBytes(),"utf-8"));//项目状态
						entity.setPASS(jsonObj.getString("PASS"));//是否过审
						entity.setPAYMENT(jsonObj.getString("PAYMENT"));//合同金额
						caseList.add(entity);
					}
					// One refresh after the loop redraws the whole list.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			// Parse failures are only printed.
			e.printStackTrace();
		}
	}
	
	private void openProgressDialog(String message) {
		// A dialog is built on the first call; later calls with a live dialog only change its
		// message.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,false,null);
		}else{
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next open builds a new one.
		mProgressDialog = null;
	}

	@Override
	public void releaseMemory() {
		
	}
}
