/*
 * Runs a screen where a scanned asset code becomes a pending-scrap application for the sale point
 * passed in the launching intent. A scan result first probes the current server address, then the
 * addresses in ConfigSync.getIPs one by one, with MyHandler carrying each probe outcome back to
 * the activity's thread. Once a server answers, the asset is looked up, the customer's asset ids
 * are downloaded for the acceptance check, and its surplus value is fetched. Submitting asks the
 * server whether applying is allowed, then posts one JSON document that describes the application,
 * its detail row and its check row. The fields mIp, assetsEntity and assetsIdList carry state
 * between these calls, so a scan must succeed before a submission can go through.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待报废(验收资产)申请
 */
public class AssetScrappedActivity extends AbstractBaseActivity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Public key name for callers; nothing in this class reads or writes it.
	 */
	public static final String TYPE = "type";
	/**
	 * Request code passed to the scanner; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int REQUEST_ASSETSCRAPPED = 262;

	/**
	 * Extra keys under which the scanner returns the decoded text and the captured image.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";

	private TextView tabBarTitle;
	private TextView textvAssetInformationPCategory;
	private TextView textvAssetInformationCCategory;
	private EditText editvAssetInformationAmount;
	private TextView textvSourcesInfoName;
	private TextView textvSourcesInfoAddress;
	private TextView textvSourcesInfoLevel;
	private TextView textvSourcesInfoPath;
	private ImageView imgvScanning;
	private TextView textvScrappedSv;
	private TextView textvScrappedSvp;

	private Spinner spinnerAssetsScrapType;
	/**
	 * Labels from R.array.scrap_types, indexed by spinner position so onItemSelected can map a
	 * position to its label.
	 */
	private String[] scrapTypes;
	/**
	 * Application type sent to the server: "6" or "9", set only by the scrap-type spinner;
	 * submission is refused while it is null or empty.
	 */
	private String chooseType;
	private Spinner spinnerScrapReason;
	/**
	 * Reason key of the selected reason entry, sent as REASON; stays null until the reason spinner
	 * reports a selection.
	 */
	private String SYS_KEY2;
	/**
	 * Reason entries loaded from the local database; the reason spinner's positions line up with
	 * this list's indices.
	 */
	private List<SYSPARM> sysParmList;

	private Button btnAssetScrapped;
	private RequestQueue mQueue;
	private SalePointDB mDB;
	/**
	 * Sale point from the launching intent; its id and contact data go into every request and the
	 * submitted application.
	 */
	private SalePointEntity myCust;
	/**
	 * Asset from the last lookup reply; null until a scan has been answered and reset to null
	 * after a successful submission.
	 */
	private AssetsNewEntity assetsEntity;
	private CustomProgress mProgressDialog;
	/**
	 * Asset ids held by the customer according to DownCustAssetsNewServlet; an asset must appear
	 * here before it can be submitted.
	 */
	private List<String> assetsIdList;
	private UserInfoEntity mUserInfo;

	/**
	 * Created on the activity's thread, so messages posted from network callbacks are handled
	 * there and may touch views.
	 */
	private MyHandler mHandler;
	/**
	 * Address of the server that passed the reachability probe; later lookups and the submission
	 * go to this address.
	 */
	private String mIp;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs; reset to 0 on each scan.
	 */
	private int mTryIpCount;

	/**
	 * Sent unchanged as AMT_FLAG; nothing in this class changes it.
	 */
	private String amt_flag = "0";

	/**
	 * Starts this screen; the sale point must be non-null, since initData reads its fields without
	 * a null check.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		Intent intent = new Intent(context, AssetScrappedActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_asset_scrapped;
	}

	/**
	 * Views are looked up before initData fills them, so the order of these two calls matters.
	 */
	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	@Override
	public void releaseMemory() {
	}

	private void initView() {
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		textvAssetInformationPCategory = (TextView) findViewById(R.id.textv_asset_information_p_category);
		textvAssetInformationCCategory = (TextView) findViewById(R.id.textv_asset_information_c_category);
		editvAssetInformationAmount = (EditText) findViewById(R.id.editv_asset_information_amount);
		textvSourcesInfoName = (TextView) findViewById(R.id.textv_sources_info_name);
		textvSourcesInfoAddress = (TextView) findViewById(R.id.textv_sources_info_address);
		textvSourcesInfoLevel = (TextView) findViewById(R.id.textv_sources_info_level);
		textvSourcesInfoPath = (TextView) findViewById(R.id.textv_sources_info_path);
		imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);
		btnAssetScrapped = (Button) findViewById(R.id.btn_asset_scrapped);
		textvScrappedSv = (TextView) findViewById(R.id.textv_scrapped_sv);
		textvScrappedSvp = (TextView) findViewById(R.id.textv_scrapped_svp);
		spinnerAssetsScrapType = (Spinner) findViewById(R.id.spinner_assets_scrap_type);
		spinnerScrapReason = (Spinner) findViewById(R.id.spinner_scrap_reason);

		imgvScanning.setVisibility(View.VISIBLE);

	}

	@Override
	protected void bindListener() {
		imgvScanning.setOnClickListener(this);
		btnAssetScrapped.setOnClickListener(this);
		spinnerAssetsScrapType.setOnItemSelectedListener(this);
	}

	@Override
	protected void unbindListener() {
		imgvScanning.setOnClickListener(null);
		btnAssetScrapped.setOnClickListener(null);
		spinnerAssetsScrapType.setOnItemSelectedListener(null);
	}

	private void initData() {
		// Screen title: pending-scrap application.
		tabBarTitle.setText("待报废申请");

		assetsIdList = new ArrayList<String>();
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		mQueue = Volley.newRequestQueue(this);
		mDB = new SalePointDB(this);
		mUserInfo = AppUtils.getUserInfo(this);
		mHandler = new MyHandler(this);

		textvSourcesInfoName.setText(myCust.getCUST_NAME());
		textvSourcesInfoAddress.setText(myCust.getADDRESS());
		// Builds a label from the milk-drink and food levels, leaving out any level that is null;
		// an empty label when both are null.
		String level = "";
		if (myCust.getMILK_DRINK_LEVEL() != null) {
			level = level + " 乳饮级别" + myCust.getMILK_DRINK_LEVEL();
		}
		if (myCust.getFOOD_LEVEL() != null) {
			level = level + " 食品级别" + myCust.getFOOD_LEVEL();
		}
		textvSourcesInfoLevel.setText(level);
		textvSourcesInfoPath.setText(myCust.getROUTE_TYPE_NAME());

		scrapTypes = getResources().getStringArray(R.array.scrap_types);

		sysParmList = new ArrayList<SYSPARM>();
		// Loads reason entries from the local database under group "185"; the spinner shows each
		// entry's SYS_VALUE.
		sysParmList = mDB.getSysParmList("185");
		List<String> valueList = new ArrayList<String>();
		for (int i = 0; i < sysParmList.size(); i++) {
			valueList.add(sysParmList.get(i).getSYS_VALUE());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				valueList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerScrapReason.setAdapter(adapter);
		spinnerScrapReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The reason spinner and sysParmList share indices, so pos picks the matching
				// entry's key.
				SYS_KEY2 = sysParmList.get(pos).getSYS_KEY2();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_scanning:
			startQRCodeActivity();
			break;

		case R.id.btn_asset_scrapped:
			// A scan has to have been answered before anything is submitted.
			if (assetsEntity == null) {
				ToastUtils.showCenterToast(this, "请先扫码获取数据信息后再操作");
				return;
			}

			// Linear search of the customer's asset ids; e.g. with ids [A, B] and asset B, the
			// match at index 1 clears the flag and the check passes.
			boolean notAccepted = true;
			for (int i = 0; i < assetsIdList.size(); i++) {
				if (assetsIdList.get(i).equals(assetsEntity.getASSETS_ID())) {
					notAccepted = false;
				}
			}
			if (notAccepted) {
				ToastUtils.showCenterToast(this, "该资产尚未验收,不能待报废申请");
				return;
			}

			// The type check comes after the asset checks, so the user sees the asset messages
			// first.
			if (chooseType != null && !chooseType.isEmpty()) {
				openProgressDialog("正在进行申请,清等待...");
				// Asks the server whether this customer and asset may get a new application;
				// status "1" allows the save.
				String mURL = "http://" + mIp
						+ "/Ecrc_SyncService/servlet/GetApplyOtherFlagServlet?custId=" + myCust.getCUST_ID()
						+ "&assetsId=" + encodeParam(assetsEntity.getASSETS_ID());
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Closed here and reopened inside saveAssetsScrappedInfo, so the
								// dialog covers both requests.
								closeProgressDialog();
								try {
									String status = (String) response.get("status");
									if (status != null && "1".equals(status)) {
										// Any JSONException from building the payload lands in the
										// catch below and is only printed.
										saveAssetsScrappedInfo(assetsEntity);
									} else {
										// Any other status shows the server's own msg text to the
										// user.
										String msg = (String) response.get("msg");
										ToastUtils.showCenterToast(AssetScrappedActivity.this, msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.showCenterToast(AssetScrappedActivity.this, "服务器异常！");
								closeProgressDialog();
							}
						});
				mQueue.add(jsonObjectRequest);
			} else {
				ToastUtils.showCenterToast(this, "请选择一种待报废类型！！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Probes reachability of ip, then reports through mHandler: success carries the ip and code,
	 * and failure either moves on to the next fallback address or ends the search.
	 */
	private void uploadSyncBaseOnNet(String ip, final String assetsCode) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		// Final copy so the callback can put the probed address into the success message.
		final String ip1 = ip;
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

			@Override
			public void onFinish(String response) {
				// Only the exact FLAG_NET_WORK reply counts as reachable; any other body is
				// treated as a failed probe.
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					Message msg = new Message();
					msg.what = MyHandler.MSG_NET_WORK_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip1);
					bundle.putString("ASSETSCODE", assetsCode);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					// 未连接上则尝试下一个IP
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = MyHandler.MSG_NET_WORK_ERROR;
						Bundle bundle = new Bundle();
						bundle.putString("ASSETSCODE", assetsCode);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(MyHandler.MSG_NET_WORK_ERROR_FINISH);
					}
				}
			}

			@Override
			public void onError(boolean error) {
				// A false flag ends the callback with no message sent.
				if (!error) {
					return;
				}
				// Same retry rule as a failed probe, but running out of addresses reports a server
				// error instead of a network error.
				if (mTryIpCount < ConfigSync.getIPs.size()) {
					Message msg = new Message();
					msg.what = MyHandler.MSG_NET_WORK_ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("ASSETSCODE", assetsCode);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MyHandler.MSG_SERVER_ERROR);
				}
			}
		});
	}

	/**
	 * 
	 * Method Description:保存报废待确认申请信息
	 * 
	 * @param entity
	 * @throws JSONException
	 */
	private void saveAssetsScrappedInfo(AssetsNewEntity entity) throws JSONException {
		// Runs inside the check request's listener after its dialog was closed, so a fresh dialog
		// is opened.
		openProgressDialog("正在进行申请,清等待...");
		String applyId = GuidUtils.GenerateGUID();
		String applyCode;
		// Type "6" draws its application code from getScrappedCode; any other type, here "9", uses
		// the special pending-scrap code.
		if ("6".equals(chooseType)) {
			applyCode = GuidUtils.getScrappedCode();
		} else {
			applyCode = GuidUtils.getSpecialWaitScrappedCode();
		}
		// The detail id links the detail row to the check row, and applyId links the detail row to
		// the application row.
		String applyDetialId = GuidUtils.GenerateGUID();
		String checkId = GuidUtils.GenerateGUID();
		String currentTime = DateTimeUtils.GenerateDate();
		String company_code = "001";
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1";

		JSONObject ASSETS_APPLY = new JSONObject();
		ASSETS_APPLY.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY.put("ASSETS_APPLY_CODE", applyCode);
		ASSETS_APPLY.put("TYPE", chooseType);
		ASSETS_APPLY.put("REASON", SYS_KEY2);
		ASSETS_APPLY.put("TARGET_CUST_ID", myCust.getCUST_ID());

		JSONObject ASSETS_APPLY_DETAIL = new JSONObject();
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_ID", applyId);
		// One application always covers exactly one scanned asset.
		ASSETS_APPLY_DETAIL.put("ASSETS_NUM", "1");
		ASSETS_APPLY_DETAIL.put("CATEGORY_ID", entity.getCATEGORY_ID());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_CODE", myCust.getCUST_CODE());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_NAME", myCust.getCUST_NAME());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_ADDR", myCust.getADDRESS());
		// A missing mobile number is sent as an empty string, not left out.
		if (myCust.getCONTACTOR_MOBILE() != null) {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", myCust.getCONTACTOR_MOBILE());
		} else {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", "");
		}

		JSONObject ASSETS_CHECK = new JSONObject();
		ASSETS_CHECK.put("ASSETS_CHECK_ID", checkId);
		ASSETS_CHECK.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_CHECK.put("CUST_ID", myCust.getCUST_ID());
		ASSETS_CHECK.put("ASSETS_ID", entity.getASSETS_ID());

		// Fields the server applies to all three records: status, creator, department and
		// timestamps.
		JSONObject COMMON = new JSONObject();
		COMMON.put("STATUS", "1");
		COMMON.put("ACTIVE", activeCode);
		COMMON.put("COMPANY_CODE", company_code);
		COMMON.put("DEPT_CODE", dept_code);
		COMMON.put("EMP_CODE", emp_code);
		COMMON.put("CREATE_DT", currentTime);
		COMMON.put("UPDATE_DT", currentTime);
		COMMON.put("AMT_FLAG", amt_flag);
		COMMON.put("AMT", "");

		JSONObject params = new JSONObject();
		params.put("ASSETS_APPLY", ASSETS_APPLY);
		params.put("ASSETS_APPLY_DETAIL", ASSETS_APPLY_DETAIL);
		params.put("ASSETS_CHECK", ASSETS_CHECK);
		params.put("COMMON", COMMON);
		URL url = null;
		try {
			// The whole payload travels URL-encoded in the data query parameter, even though the
			// request is sent with httpPost.
			url = new URL("http://" + mIp + "/Ecrc_SyncService/servlet/SaveApplyOtherServlet?data="
					+ URLEncoder.encode(params.toString(), "utf-8"));

			HttpUtil.getHttpUtil(url, new IHttpCallback() {

				@Override
				public void onResponse(String result) {
					try {
						// Only status "1" counts as success; other values and unparseable replies
						// both post MSG_ERROR.
						JSONObject jo = new JSONObject(result.toString());
						String status = jo.getString("status");
						if ("1".equals(status)) {
							mHandler.sendEmptyMessage(MyHandler.MSG_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MyHandler.MSG_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MyHandler.MSG_ERROR);
					}
				}

				@Override
				public void onException(Exception e) {
					// Transport failures post MSG_ERROR too, so the handler is what closes the
					// dialog in every outcome.
					mHandler.sendEmptyMessage(MyHandler.MSG_ERROR);
				}
			}).httpPost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Method Description:获取资产信息
	 * 
	 * @param ip
	 * @param assetsCode
	 */
	public void getAssetInfo(String ip, String assetsCode) {
		// The employee code is sent as empId in the query.
		String empId = mUserInfo.getEmpCode();
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId=" + empId
				+ "&assetsCode=" + encodeParam(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The surplus-value lookup starts even when the asset reply carries a
						// non-success status.
						setJsonData(ip, response);
						getBatIdInfo(assetsCode);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetScrappedActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setJsonData(String ip, JSONObject response) {
		// The entity is replaced before the status is read, so it is non-null after any reply that
		// gets this far.
		assetsEntity = new AssetsNewEntity();

		try {
			// status arrives as a string and is parsed as an int; a non-string or non-numeric
			// value throws and is caught below.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// Only the first element of data is used.
					JSONObject jsonObj = jsonArr.getJSONObject(0);
					if (jsonObj != null) {
						// getString throws on a missing key, which skips the rest of the fill and
						// refreshView; the optString fields fall back to an empty string.
						assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
						assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
						if (jsonObj.has("manufacturer_code")) {
							assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
						}
						if (jsonObj.has("manufacturer_name")) {
							assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
						}
						assetsEntity.setCATEGORY_ID(jsonObj.optString("category_id"));
						assetsEntity.setSPECIFICATION(jsonObj.optString("specification"));
						assetsEntity.setPRODUCTION_DT(jsonObj.optString("production_dt"));
						assetsEntity.setPRODUCTION_BATCH(jsonObj.optString("production_batch"));
						if (jsonObj.has("status")) {
							assetsEntity.setSTATUS(jsonObj.getString("status"));
						}
						if (jsonObj.has("pic_name")) {
							assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
						}
						if (jsonObj.has("create_dt")) {
							assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						}
						if (jsonObj.has("transmit")) {
							assetsEntity.setTRANSMIT(jsonObj.optString("transmit"));
						}
						assetsEntity.setACTIVE(jsonObj.optString("active"));
						assetsEntity.setCOMPANY_CODE(jsonObj.optString("company_code"));
						assetsEntity.setDEPT_CODE(jsonObj.optString("dept_code"));
						assetsEntity.setEMP_CODE(jsonObj.optString("emp_code"));
						assetsEntity.setUPDATE_DT(jsonObj.optString("update_dt"));
						assetsEntity.setREMARK(jsonObj.optString("remark"));

						// Fills the category views and triggers the customer asset download, but
						// only for a status-1 reply with data.
						refreshView(ip, assetsEntity.getCATEGORY_ID());
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Category codes come from the local database by the asset's category id; the amount is fixed
	 * at 1, one asset per application.
	 */
	private void refreshView(String ip, String categoryId) {
		CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
		textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
		textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
		editvAssetInformationAmount.setText("1");

		// Uses the probed ip passed in, which equals mIp at this point.
		getAssetsIdList(ip);
	}

	/**
	 * Downloads the customer's asset ids that onClick checks the scanned asset against.
	 */
	private void getAssetsIdList(String ip) {
		String custId = myCust.getCUST_ID();
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId=" + custId;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAssetsJsonData(response);
						// This request and getBatIdInfo each close the dialog; closeProgressDialog
						// tolerates a second call because it checks for null.
						closeProgressDialog();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetScrappedActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setAssetsJsonData(JSONObject response) {
		try {
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				// The list is cleared only on a status-1 reply; any other status keeps the
				// previous customer's ids.
				assetsIdList.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// Collects assets_id from every element; a missing key stops the loop, leaving
					// only the ids read before it.
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						String assetsId = jsonObj.getString("assets_id");
						assetsIdList.add(assetsId);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取剩余价值信息
	 * 
	 * @param assetsCode
	 */
	private void getBatIdInfo(String assetsCode) {
		// The base address comes from a string resource, not from the probed server, and the
		// scanned asset code is sent as batId.
		String mURL = getString(R.string.ws_ip_media_peie) + "/getSurplusValue?batId=" + encodeParam(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setBatIdJsonData(response);

						closeProgressDialog();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetScrappedActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setBatIdJsonData(JSONObject response) {
		try {
			String status = response.getString("status");
			// This service signals success with the string "00", unlike the "1" used by the other
			// servlets.
			if("00".equals(status)){
				JSONArray jsonArr = response.getJSONArray("ret");
				// Only the first ret element is read, for the surplus value and its proportion.
				JSONObject jsonObj = jsonArr.getJSONObject(0);
				String surplusValue = jsonObj.getString("surplusValue");
				String surplusValueProportion = jsonObj.getString("surplusValueProportion");
				textvScrappedSv.setText(surplusValue);
				textvScrappedSvp.setText(surplusValueProportion);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UTF-8 is always supported on the Java platform, so the checked exception is rethrown
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startQRCodeActivity() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSETSCRAPPED);
	}

	/**
	 * Static with a weak reference so queued messages do not keep a closed activity alive;
	 * messages that arrive after the activity is gone are dropped.
	 */
	static class MyHandler extends Handler {

		public static final int MSG_NET_WORK_SUCCESS = 0x124;
		public static final int MSG_NET_WORK_ERROR_FINISH = 0x125;
		public static final int MSG_NET_WORK_ERROR = 0x126;
		public static final int MSG_SERVER_ERROR = 0x127;
		public static final int MSG_SUCCESS = 0x128;
		public static final int MSG_ERROR = 0x129;

		WeakReference<AssetScrappedActivity> myActivity;

		public MyHandler(AssetScrappedActivity act) {
			myActivity = new WeakReference<AssetScrappedActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			AssetScrappedActivity myAct = myActivity.get();
			if (myAct == null) {
				return;
			}
			switch (msg.what) {
			case MSG_NET_WORK_SUCCESS:
				// Records the server that answered, then starts the asset lookup against it.
				String ip = msg.getData().getString("IP");
				String assetsCode = msg.getData().getString("ASSETSCODE");
				myAct.mIp = ip;
				myAct.getAssetInfo(ip, assetsCode);
				break;

			case MSG_NET_WORK_ERROR_FINISH:
				ToastUtils.showCenterToast(myAct, R.string.message_net_error);
				myAct.closeProgressDialog();
				break;

			case MSG_NET_WORK_ERROR:
				// Reads the next fallback address and advances the index in one step;
				// uploadSyncBaseOnNet compares the advanced index to the list size.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);
				String assetsCode1 = msg.getData().getString("ASSETSCODE");
				myAct.uploadSyncBaseOnNet(tryIP, assetsCode1);
				break;

			case MSG_SERVER_ERROR:
				ToastUtils.showCenterToast(myAct, "服务器异常！");
				myAct.closeProgressDialog();
				break;

			case MSG_SUCCESS:
				ToastUtils.showCenterToast(myAct, "提交待报废申请成功");
				// Clears the asset fields and the entity, so another submission needs a new scan.
				myAct.textvAssetInformationPCategory.setText("");
				myAct.textvAssetInformationCCategory.setText("");
				myAct.editvAssetInformationAmount.setText("");
				myAct.assetsEntity = null;
				myAct.closeProgressDialog();
				break;

			case MSG_ERROR:
				ToastUtils.showCenterToast(myAct, "提交待报废申请失败");
				myAct.closeProgressDialog();
				break;

			default:
				break;
			}
		}
	}

	private void openProgressDialog(String message) {
		// One dialog is reused while it exists; its message is swapped instead of stacking a
		// second dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Dropping the reference makes the next open create a new dialog.
		mProgressDialog = null;
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue halts its dispatch threads when the screen closes.
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ASSETSCRAPPED) {
			if (resultCode == RESULT_OK && data != null) {
				// 读取扫描到的内容
				String assetCode = data.getStringExtra(DECODED_CONTENT_KEY);
				Bitmap bitmap = (Bitmap) data.getParcelableExtra(DECODED_BITMAP_KEY);
				bitmap.recycle();
				// An empty or missing code starts nothing.
				if (assetCode != null && !assetCode.equals("")) {
					openProgressDialog("正在处理结果请等待");
					// The device's current configured address is probed first; the index reset
					// makes fallback start at the first entry of ConfigSync.getIPs.
					String ip = NetUtils.getCurrentIP(this);
					mTryIpCount = 0;
					uploadSyncBaseOnNet(ip, assetCode);
				}

			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.spinner_assets_scrap_type:
			// Maps the label at the chosen position to a type code: the general label gives "6"
			// and the special label gives "9"; any other label leaves chooseType as it was.
			if ("一般待报废申请".equals(scrapTypes[position])) {
				chooseType = "6";
			} else if ("特殊待报废申请".equals(scrapTypes[position])) {
				chooseType = "9";
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
