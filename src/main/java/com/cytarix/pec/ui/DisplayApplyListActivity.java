/*
 * Shows the display-cost execution bills for the signed-in employee and one customer, fetched from
 * the OnDemand server named by R.string.ws_ip_merit_assets. getDisplayApplyInfo opens a progress
 * dialog and queues a CharsetJsonRequest, and its reply goes to setJsonData, which rebuilds list,
 * the adapter's backing list. Tapping a row opens DisplayCollectActivity for that bill in mode "0"
 * when ISCJ is "Y" and in mode "1" otherwise. The load runs on creation and again on every
 * restart.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.neil.myandroidtools.log.Log;
import com.cytarix.pec.adapter.DisplayApplyListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DisplayApplyEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayApplyListActivity extends AbstractBaseActivity{
	private Context mContext;
	private TextView textv_left;
	private CustomProgress mProgressDialog;
	private String ipConfig;
	private UserInfoEntity mUserInfo;
	private List<DisplayApplyEntity> list;
	private DisplayApplyListAdapter adapter;
	private RequestQueue mQueue;
	private ListView listv_display_apply;
	private SalePointEntity myCust;
	/**
	 * When this extra is an empty string, the sale point's CUST_ID is queried instead.
	 */
	private String custId;
	
	public static void actionStart(Context context, SalePointEntity SalePoint, String custId){
		Intent intent = new Intent(context, DisplayApplyListActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("custId", custId);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_display_apply_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		custId = (String) getIntent().getSerializableExtra("custId");
		mQueue = Volley.newRequestQueue(mContext);
		list = new ArrayList<DisplayApplyEntity>();
		adapter = new DisplayApplyListAdapter(list, mContext);
		listv_display_apply.setAdapter(adapter);
		listv_display_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DisplayApplyEntity entity = list.get(position);
				// Only the exact string "Y" counts as used; any other ISCJ value, including null,
				// takes the "1" branch.
				if ("Y".equals(entity.getISCJ())) {
					//已使用单据，跳转到费用收集界面
					DisplayCollectActivity.actionStart(mContext, entity, "0");
				}else{//未使用
					DisplayCollectActivity.actionStart(mContext, entity, "1");
				}
			}
		});
		getDisplayApplyInfo();
	}

	@Override
	protected void onRestart() {
		// Runs each time the activity returns from the stopped state, such as after
		// DisplayCollectActivity closes, so the bills are fetched again.
		getDisplayApplyInfo();
		super.onRestart();
	}

	//获取陈列申请执行单列表
	@SuppressLint("SimpleDateFormat")
	private void getDisplayApplyInfo() {
		openProgressDialog("正在处理数据，请等待...");
		// The first eight characters of the service time string are sent as the today parameter;
		// substring throws if that string is shorter than eight characters.
		String today = DateTimeUtils.getServiceTimeAPI().substring(0, 8);
		String tmp;
		// The literal is compared first so a null custId does not throw here; only an empty value
		// falls back to the sale point's id.
		if("".equals(custId)){
			tmp = myCust.getCUST_ID();
		}else{
			tmp = custId;
		}
		StringBuilder urlStr = new StringBuilder(ipConfig);
		urlStr.append("/OnDemand/servlet/GetImplementServlet?empCode=")
		.append(mUserInfo.getEmpCode())
		.append("&custId=")
		.append(tmp)
		.append("&today=")
		.append(today);
		Log.i("陈列费用,url:"+urlStr.toString());

		CharsetJsonRequest jbr = new CharsetJsonRequest(urlStr.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is closed before parsing, so it goes away even if setJsonData fails.
				closeProgressDialog();
				Log.i("陈列费用,GetImplementServlet返回结果:"+response);
				setJsonData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(mContext, "网络异常！");
				closeProgressDialog();
			}
		});
		// 加入消息队列
		mQueue.add(jbr);
	}

	private void setJsonData(JSONObject response){
		// The list is cleared before parsing and the adapter is refreshed again after the try, so
		// every outcome, including an exception, leaves the view in step with list.
		list.clear();
		try{
			// state must be a JSON string: 0 shows a no-data toast, 1 fills the list, and any
			// other value leaves it empty without a message.
			int state = Integer.valueOf((String) response.get("state"));
			Log.i("陈列费用,state:"+state);
			switch(state){
			case 0:
				ToastUtils.showCenterToast(mContext, "无数据");
				adapter.notifyDataSetChanged();
				break;
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					JSONObject jsonObj;
					for (int i = 0; i < jsonArr.length(); i++) {
						DisplayApplyEntity entity = new DisplayApplyEntity();
						jsonObj = jsonArr.getJSONObject(i);
						// getString throws on a missing key, which ends the loop; bills added
						// before it stay and the final refresh shows them.
						entity.setBILLID(jsonObj.getString("BILLID"));
						entity.setBRANCHNO(jsonObj.getString("BRANCHNO"));
						entity.setBDATE(jsonObj.getString("BDATE"));
						entity.setEDATE(jsonObj.getString("EDATE"));
						entity.setMPID(jsonObj.getString("MPID"));
						entity.setCUSTID(jsonObj.getString("CUSTID"));
						entity.setISCJ(jsonObj.getString("ISCJ"));
						entity.setMEMO(new String(jsonObj.getString("MEMO").getBytes(),"utf-8"));
						entity.setSTATUS(new String(jsonObj.getString("STATUS").getBytes(),"utf-8"));
						list.add(entity);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		// 初始化界面内容
		listv_display_apply = (ListView) findViewById(R.id.listv_display_apply);
		//标题栏
		textv_left = (TextView) findViewById(R.id.textv_left);
	}

	@Override
	protected void bindListener() {
		textv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void unbindListener() {

	}

	//打开进度框
	private void openProgressDialog(String message) {
		// Reuses an open dialog and only swaps its message; closeProgressDialog nulls the field,
		// so the next call builds a new dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	//关闭进度框
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers on destroy; the null check covers a destroy before
		// initData ran.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

}
