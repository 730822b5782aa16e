/*
 * Lists the cases confirmed unqualified and still unpaid inside CaseCustListActivity01, and lets
 * the user change their payment status. onAttach registers the fragment with the host activity,
 * and the activity then pushes lists in through reflash. The adapter receives this fragment as its
 * CaseReportInterface, so a status change runs modifyStatus, which opens a DialogUtils dialog. The
 * dialog reports back through checkHandler, which shows a progress dialog and POSTs the change as
 * JSON with Volley. A reply whose state is 1 makes the host activity reload its data.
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

/** 确认不合格 未收费 Fragment */
public class UnQualifiedUnpayFragment extends AbstractBaseFragment implements CaseCustListActivity01.reflashCustCallBack, CaseReportInterface {
	/**
	 * Created once in initView; reflash refills this same instance so the adapter keeps seeing it,
	 * which means reflash relies on initView having run.
	 */
	private List<CaseCustEntity> custList;
	private CaseCustListAdapter01 adapter;
	private ListView listv_show_info;
	private Context mContext;

	/**
	 * Created lazily by openProgressDialog and reset to null on close, so each submission builds a
	 * fresh dialog.
	 */
	private CustomProgress mProgressDialog;
	/**
	 * Volley queue created in initData and stopped in onDestroy; every request of this fragment
	 * goes through it.
	 */
	private RequestQueue mQueue;
	private String ipConfig;
	/**
	 * This list is created at declaration so it exists before initView hands it to the adapter.
	 * reflash clears it and then refills it.
	 */
	private List<MarkEntity> markList = new ArrayList<MarkEntity>();

	// 修改收费状态对话框提交后的回调
	private final Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only DIALOG_EXE_OK starts a submission; a message with any other what value is
			// ignored.
			switch (msg.what) {
			case DialogUtils.DIALOG_EXE_OK:
				// 确认不合格未付款原因
				Bundle bundle = msg.getData();
				// Bundle.getString gives null for a missing key, and that null goes into the
				// request map unchanged.
				String reason = bundle.getString("reason");
				String mpid = bundle.getString("MPID");
				String payment = bundle.getString("PAYMENT");
				String money = bundle.getString("MONEY");
				String eMoney = bundle.getString("eMoney");

				// The progress dialog opens before the request, and both the response and error
				// listeners close it.
				openProgressDialog("正在提交，请等待...");
				uploadChangePay(reason, mpid, payment, money, eMoney);
				break;

			default:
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
		// The host must be a CaseCustListActivity01, because the next statement casts it to
		// register this fragment for reflash.
		super.onAttach(activity);
		((CaseCustListActivity01) activity).setCaseCustUnPayCallBack(this);
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData must come before initView, because initView hands mContext to the adapter and
		// mContext stays null until initData sets it.
		initData();
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		listv_show_info = (ListView) mBaseView.findViewById(R.id.listv_show_info);

		custList = new ArrayList<CaseCustEntity>();
		adapter = new CaseCustListAdapter01(custList, mContext, this, markList);
		listv_show_info.setAdapter(adapter);
	}

	/** 初始化数据 */
	private void initData() {
		mContext = getActivity();
		ipConfig = getString(R.string.ws_ip_merit_assets);
		// Each fragment instance gets its own request queue.
		mQueue = Volley.newRequestQueue(mContext);
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	public void onDestroy() {
		// The queue is null if initialization never ran; stopping it halts dispatch of any pending
		// submission.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void reflash(List<CaseCustEntity> list, List<MarkEntity> marklist) {
		// Contents are replaced in place rather than with new lists, because the adapter holds
		// these exact list objects; for example, a reflash with an empty list empties the view
		// once notifyDataSetChanged runs.
		custList.clear();
		custList.addAll(list);
		markList.clear();
		markList.addAll(marklist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void report(CaseCustEntity entity) {

	}

	@Override
	public void modifyStatus(CaseCustEntity entity) {
		// 収費/確認不合格 状態が修改
		DialogUtils.showChangeCasePayStatus(mContext, checkHandler, entity.getMPID(), entity.getZXFY(), entity
				.getPAYMENT(), entity.getFpayamount(), entity.getEdeductionamount());
	}

	// 向服务器上传 未缴费 提交主键信息 。
	private void uploadChangePay(String reason, String mpid, String payment, String money, String eMoney) {
		String url = ipConfig + "/OnDemand/display/updEShopPaymentAction.action";

		// Keys follow the server's names: money is sent as fPayAmount, eMoney as eDeductionAmount
		// and reason as Content.
		Map<String, String> map = new HashMap<String, String>();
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
						// The dialog closes before parsing, so it is dismissed even if the reply
						// cannot be read.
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
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		// The request runs asynchronously, and Volley delivers both listeners on the main thread.
		mQueue.add(jsonRequest);

	}

	@SuppressLint("SimpleDateFormat")
	private void setChangePayJsonData(JSONObject response) {
		try {
			// state is expected as a numeric string: "1" refreshes the host and toasts, "0" does
			// nothing, and a non-string or non-numeric value throws into the catch, so no message
			// is shown.
			int state = Integer.valueOf((String) response.get("state"));
			if (1 == state) {
				// The reload goes through the host activity rather than this fragment, so that
				// activity decides what to refetch.
				CaseCustListActivity01 parentActivity = (CaseCustListActivity01) getActivity();
				parentActivity.reflashData();
				ToastUtils.showCenterToast(mContext, "提交成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 打开 进度对话框 */
	private void openProgressDialog(String message) {
		// An existing dialog is reused with the new message; otherwise a non-cancelable one is
		// created.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/** 关闭 进度对话框 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when not showing, so the next open always creates a new dialog.
		mProgressDialog = null;
	}

	/*** 未付款 AdapterArray */
	public JSONArray getUnQualifiedUnpayFinal() {
		// Gives the host activity the adapter's result array.
		return adapter.getFinal();
	}

}
