/*
 * Runs the asset stock-check screen for one sale point and visit task. On start it probes server
 * addresses in turn until one answers. It then downloads the customer's asset list, swaps in
 * assets already stored locally today (re-fetched by code so they keep their saved flag, location
 * and temperature), and shows the result through one shared list. Scan results and
 * unprocessed-asset results come back through onActivityResult and mark rows. Leaving or pressing
 * back with unmarked rows first offers to continue in the unprocessed screen. Flag values in use
 * are null or empty for unchecked, "1" for a listed asset scanned, "2" for a scanned asset not in
 * the list, and "3" set after confirming the loss dialog.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetsEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:资产盘点界面---依据订单展示信息
 * 
 */
public class AssetsCheckStockActivity extends AbstractBaseActivity implements
		AssetsEntityListAdapter.checkL
{
	private TextView tab_bar_title;
	private TextView textv_right;
	private ImageView imgv_scanning;
	private TextView textv_left;
	private ListView listv_show_assets_infos;
	private Button btn_assets_inventory;
	private AssetsEntityListAdapter adapter;
	/**
	 * Backing list of the adapter; every step here changes it with clear, add or removeAll and
	 * never reassigns it, so notifyDataSetChanged shows the changes.
	 */
	private List<AssetsNewEntity> AssetsInfoList;

	private CustomProgress mProgressDialog;
	private Context mContext;

	private UserInfoEntity mUserInfo;
	private SalePointDB mDB;
	private RequestQueue mQueue;
	/**
	 * Index of the next entry in ConfigSync.getIPs to try; it only grows, so each configured
	 * address is tried at most once per screen.
	 */
	private int mTryIpCount;

	/**
	 * Read from the "SALEPOINT" extra; every server URL and local query uses its CUST_ID, so the
	 * screen needs this extra.
	 */
	private SalePointEntity myCust;
	private String visitTaskID;

	/**
	 * Records stored today for this customer and task; reassigned on each load and read later by
	 * the handler when downloaded details arrive.
	 */
	private List<AssetsNewEntity> localAssetsList;  //本地订单的资产集合
	/**
	 * Rebuilt on each leave attempt from rows whose flag is null or empty, then passed to the
	 * unprocessed screen.
	 */
	private List<AssetsNewEntity> unProcessList;	//未处理的资产集合
	/**
	 * One request code serves both child screens; the result code tells a single scan
	 * (RESULT_ASSET_CHECK) from a returned unprocessed list (RESULT_UNPROCESS).
	 */
	private static final int REQUEST_ASSETS_CHECK = 0X1101;  //资产盘点
	public static final int RESULT_ASSET_CHECK = 0X171;  //资产盘点结束
	private static final int RESULT_UNPROCESS = 0X200;  //未处理的结果处理

    
	/**
	 * 跳转资产盘点
	 * 
	 * @param context
	 */
	public static void actionStart(Context context,SalePointEntity SalePoint,String visitTaskID)
	{
		// The receiver reads the extras by these exact keys, "SALEPOINT" and "VISITTASKID".
		Intent intent = new Intent(context, AssetsCheckStockActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("VISITTASKID", visitTaskID);
		context.startActivity(intent);
	}

	@Override
	protected void initialization()
	{
		super.initialization();
		// initView must run first because initData attaches the adapter to the list view and opens
		// the dialog.
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID()
	{
		return R.layout.layout_assets_info_list;
	}

	private void initData()
	{
		// Set before anything else because the DB, adapter, queue and progress dialog are all
		// built from it.
		mContext = this;
		unProcessList = new ArrayList<AssetsNewEntity>();
		mUserInfo = AppUtils.getUserInfo(mContext);
		mDB = new SalePointDB(mContext);
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskID = getIntent().getStringExtra("VISITTASKID");
		AssetsInfoList = new ArrayList<AssetsNewEntity>();
		localAssetsList = new ArrayList<AssetsNewEntity>();
		adapter = new AssetsEntityListAdapter(AssetsInfoList, mContext,this,false);

		mQueue = Volley.newRequestQueue(mContext);
		listv_show_assets_infos.setAdapter(adapter);
		
		// The dialog stays open across the address probing and closes on the first final outcome:
		// the list response, a list error, or message 293 or 295.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));

		
	}

	private void initView()
	{
		listv_show_assets_infos = (ListView) findViewById(R.id.listv_show_assets_infos);
		tab_bar_title = (TextView) findViewById(R.id.tab_bar_title);
		textv_right = (TextView) findViewById(R.id.textv_right);
		btn_assets_inventory = (Button) findViewById(R.id.btn_assets_inventory);  //保存
		// The save button is hidden here, and bindListener does not register it.
		btn_assets_inventory.setVisibility(View.GONE);
		
		tab_bar_title.setText("资产盘点");
		
		textv_right.setText("盘点");
		
		imgv_scanning = (ImageView) findViewById(R.id.imgv_scanning);
		textv_right.setVisibility(View.VISIBLE);
		imgv_scanning.setVisibility(View.GONE);
		
		textv_left = (TextView) findViewById(R.id.textv_left);  
		textv_left.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.textv_left://离开页面 
			
			// The leave check also appears in onKeyDown; rows with a null or empty flag count as
			// not yet checked. If none are found the screen just finishes.
			unProcessList.clear();
			for(int i = 0 ; i < AssetsInfoList.size() ; i ++){
				if((AssetsInfoList.get(i).getFlag() == null) || (AssetsInfoList.get(i).getFlag().isEmpty())){
					unProcessList.add(AssetsInfoList.get(i));
				}
			}
			
			if(unProcessList.size() > 0){
				AlertDialogUtils.showExeDialogFinal(mContext, returnHandler, "有资产未盘点,是否继续盘点？");
			}else{
				finish();
			}
			
			break;
		case R.id.btn_assets_inventory:  //保存
			
			List<AssetsNewEntity> list = new ArrayList<AssetsNewEntity>();
			String nowTime = DateTimeUtils.GenerateDate();
			// Keeps the first eight characters of the generated timestamp and appends 000000 and
			// 235959, so the query spans the whole current day.
			String beginTime = nowTime.substring(0, 8) + "000000";
			String overTime = nowTime.substring(0, 8) + "235959";
			//获得本地订单当天的存储的资产
			list.clear();
			list = mDB.getLocalAssetsList(myCust.getCUST_ID(),
					visitTaskID,beginTime, overTime);
			
			List<AssetsNewEntity> mlist = new ArrayList<AssetsNewEntity>();
			for(int i = 0 ; i < AssetsInfoList.size(); i++){
				// Any non-null flag counts here, including "2" rows added by scanning.
				if(AssetsInfoList.get(i).getFlag() != null){
					mlist.add(AssetsInfoList.get(i));
				}
			}
		
			
			// alreadySavedToday holds the same objects taken from mlist whose ASSETS_ID is already among
			// today's local records. Removing them leaves only assets not yet stored today.
			List<AssetsNewEntity> alreadySavedToday = new ArrayList<AssetsNewEntity>();
			for(int m = 0 ; m < list.size(); m++){
				for(int n = 0 ; n < mlist.size() ;n++){
					if(list.get(m).getASSETS_ID().equals(mlist.get(n).getASSETS_ID())){
						alreadySavedToday.add(mlist.get(n));
					}
				}
			}
			
			mlist.removeAll(alreadySavedToday);
			if(mlist.size() <= 0){
				ToastUtils.showCenterToast(mContext, "暂无需要保存的数据！！！");
			}else{
				
				// Only assets not yet stored today reach the insert; an empty remainder shows a
				// toast instead.
				boolean result = mDB.insertAssetsInventory(visitTaskID, myCust.getCUST_ID(), mlist);
				if(result){
					//保存成功
					ToastUtils.showCenterToast(mContext, "保存成功！！");
					
				}else{
					ToastUtils.showCenterToast(mContext, "保存失败！！");
				}
				
			}
			
			break;
			
		case R.id.textv_right:  //跳转到资产盘点页面
			
			Intent intent = new Intent(this, AssetsCheckInfoActivity.class);
			intent.putExtra("SALEPOINT", myCust);
			// The check screen gets the task ID under "VISIT_TASK_ID", a different key from the
			// one actionStart uses.
			intent.putExtra("VISIT_TASK_ID", visitTaskID);
			startActivityForResult(intent, REQUEST_ASSETS_CHECK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void bindListener()
	{
		imgv_scanning.setOnClickListener(this);
		textv_right.setOnClickListener(this);
		textv_left.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//扫描的资产
		super.onActivityResult(requestCode, resultCode, data);
		// Scan result: the asset is matched by ASSETS_CODE. Example: scanning a listed, unchecked
		// code sets flag "1" and stores it. Scanning an unknown code appends it with flag "2" and
		// stores it. Scanning either again shows "already checked", because the flag is now set.
		if(requestCode == REQUEST_ASSETS_CHECK && resultCode == RESULT_ASSET_CHECK){
			//接收数据
			if(data != null){
				AssetsNewEntity assets = (AssetsNewEntity) data.getSerializableExtra("ASSETS");
				if(assets != null){
					String assetCode = assets.getASSETS_CODE();
					boolean found = false;
					for(int i = 0 ;i < AssetsInfoList.size() ; i ++){
						if(AssetsInfoList.get(i).getASSETS_CODE().equals(assetCode)){
							// A row already flagged keeps its flag and location; only the toast is
							// shown.
							if((AssetsInfoList.get(i).getFlag() != null) && (!AssetsInfoList.get(i).getFlag().isEmpty())){
								ToastUtils.showToast(mContext, "已经盘点过了！！");
							}else{
								AssetsInfoList.get(i).setFlag("1");
								AssetsInfoList.get(i).setInvRef_lat(assets.getInvRef_lat());
								AssetsInfoList.get(i).setInvRef_long(assets.getInvRef_long());
							
								// Persisted at once with the same flag given in memory, so a later
								// reload can restore the row from today's local records.
								mDB.insertAssetsInventoryInfo(visitTaskID, myCust.getCUST_ID(),  assets,
										"1"); 
							}
							found =true;
						}
					}
					
					// found stays false only when no listed row has the code, so the scanned
					// object itself becomes a new row.
					if(!found){
						assets.setFlag("2");
						AssetsInfoList.add(assets);
						mDB.insertAssetsInventoryInfo(visitTaskID, myCust.getCUST_ID(),  assets,
								"2"); 
					}
					
					//刷新
					adapter.notifyDataSetChanged();
					
				}
			}
			
		}else if(requestCode == REQUEST_ASSETS_CHECK && resultCode == RESULT_UNPROCESS){
			
			if(data != null){
				// Flags returned from the unprocessed screen are copied onto rows with the same
				// code. Null or empty flags are skipped, so those rows stay unchecked. This branch
				// only updates memory and writes nothing to the DB.
				List<AssetsNewEntity> list = (List<AssetsNewEntity>) data.getSerializableExtra("UNPROCESSLIST");
				for(int j = 0 ; j < list.size(); j++){
					String unProcessAssetsCode = list.get(j).getASSETS_CODE();
					String flag = list.get(j).getFlag();
					for(int i = 0 ; i < AssetsInfoList.size(); i++){
						if(AssetsInfoList.get(i).getASSETS_CODE().equals(unProcessAssetsCode)){
							if((flag != null) && (!flag.isEmpty())){
								AssetsInfoList.get(i).setFlag(flag);
							}
						}
					}
					
				}
				adapter.notifyDataSetChanged();
				
			}
			
		}
		
	}

	@Override
	protected void unbindListener()
	{

	}

	@Override
	public void releaseMemory()
	{

	}

	@Override
	protected void onDestroy()
	{
		if (mQueue != null)
		{
			// The filter accepts every request, so all pending list and detail downloads are
			// cancelled before the queue stops, and no callback touches the finished screen.
			mQueue.cancelAll(new RequestQueue.RequestFilter()
			{
				@Override
				public boolean apply(Request<?> request)
				{
					return true;
				}
			});
			mQueue.stop();
		}
		super.onDestroy();
	}
	
	/*
	 * 上传网络同步
	 */
	private void uploadSyncBaseOnNet(final String ip)
	{
			
			// 曾网测试
			StringBuilder netTestAddress = new StringBuilder();
			netTestAddress.append("http://")
					.append(ip).append(NetUtils.getNetTestUrl());
			// Reachability probe: a response equal to NetUtils.FLAG_NET_WORK means the address
			// works. Results go through the handler, so the next step runs on the main thread.
			NetUtils.sendHttpRequest(netTestAddress.toString(),
					new NetUtils.HttpCallbackListener()
					{
						@Override
						public void onFinish(String response)
						{
							// 是否有网络
							if (NetUtils.FLAG_NET_WORK.equals(response))
							{

								Message msg = new Message();
								msg.what = 292;
								Bundle bundle = new Bundle();
								bundle.putString("IP", ip);
								msg.setData(bundle);
								handler.sendMessage(msg);

							} else
							{
								// 没有网络
								if (mTryIpCount < ConfigSync.getIPs.size())
								{
									Message msg = new Message();
									msg.what = 294;
									Bundle bundle = new Bundle();
									msg.setData(bundle);
									// 如果网络不可用，再次更新UI，try next Address.
									handler.sendMessage(msg);
								} else
								{
									// 网络检测完毕，没有可用网络地址
									handler.sendEmptyMessage(293);
								}

							}
							
						}

						@Override
						public void onError(boolean error)
						{
							if (error)
							{

								// The same retry rule as onFinish, but running out of addresses
								// sends 295. When the error flag is false, no message is sent.
								if (mTryIpCount < ConfigSync.getIPs.size())
								{
									Message msg = new Message();
									msg.what = 294;
									Bundle bundle = new Bundle();
									msg.setData(bundle);
									// 如果网络不可用，再次更新UI，try next Address.
									handler.sendMessage(msg);
								} else
								{
									// 参数读取异常，当前环境不可用
									handler.sendEmptyMessage(295);
								}
							 }
						}
					});
		}
	
	/**
	 * 会员资产
	 * @param ip
	 */
	private void getAssetsInfo(final String ip)
	{	
		
		// Downloads the customer's asset list from the address that passed the probe; that same
		// address is passed on for the per-asset detail requests.
		String custId = myCust.getCUST_ID();
		String url = "http://" + ip
				+ "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId="
				+ custId;
		// 封装请求
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(
					url, null, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							setJsonData(response,ip);
							// Runs after setJsonData even when parsing fails, because setJsonData
							// catches its own exceptions.
							closeProgressDialog();
						}

					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							ToastUtils.showCenterToast(mContext, "服务器异常！");
							closeProgressDialog();
						}
					});
		mQueue.add(jsonObjectRequest);
	}
	
	private void setJsonData(JSONObject response,String ip)
	{
		try
		{
			JSONArray jsonArr = null;
			JSONObject jsonObj = null;
			AssetsNewEntity assetsEntity = null;
			AssetsInfoList.clear();
			// status must arrive as a string. Another type, or a non-numeric value, throws and
			// ends in the catch with a toast.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status)
			{
			
			// Status 1 rebuilds the list from "data". Required keys such as assets_id or active
			// throw if absent, which aborts the rest of the array.
			case 1:
				jsonArr = response.getJSONArray("data");
				if (jsonArr != null)
				{
					for (int i = 0; i < jsonArr.length(); i++)
					{
						assetsEntity = new AssetsNewEntity();
						jsonObj = jsonArr.getJSONObject(i);
						
						assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
						assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
						if(jsonObj.has("manufacturer_code")){
							assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
						}
						if(jsonObj.has("manufacturer_name")){
							assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
						}
						assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
						if(jsonObj.has("specification")){
							assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
						}
						if(jsonObj.has("production_dt")){
							assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
						}
						if(jsonObj.has("production_batch")){
							assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
						}
						if(jsonObj.has("status")){
							assetsEntity.setSTATUS(jsonObj.getString("status"));
						}
						if(jsonObj.has("pic_name")){
							assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
						}
						if(jsonObj.has("create_dt")){
							assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						}
						if(jsonObj.has("transmit")){
							assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
						}
						
						assetsEntity.setACTIVE(jsonObj.getString("active"));
						assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
						assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
						assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
						assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
						if(jsonObj.has("remark")){
							assetsEntity.setREMARK(jsonObj.getString("remark"));
						}
						AssetsInfoList.add(assetsEntity);
					
					}
					adapter.notifyDataSetChanged();
					//同步本地的资产信息
					getLocalAssetsInfo(ip);
					 
				}
			
				break;
			// Status 0 leaves the list empty but still loads today's local assets, so scanned-only
			// items still appear. Any other status does nothing further.
			case 0:
				//同步本地的资产信息
				getLocalAssetsInfo(ip);
				break;
			default:
				break;
			}
	 	} catch (Exception e){
			e.printStackTrace();
			// Rows parsed before the failure stay in the list and are shown.
			adapter.notifyDataSetChanged();
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
	}
	
	/**
	 * 新增资产
	 * @param ip
	 */
	private void getLocalAssetsInfo(String ip)
	{
		
		// Reloads today's local records for this customer and task; their rows are taken out of
		// the server list and re-added later by the handler with their stored state.
		localAssetsList.clear();
		String nowTime = DateTimeUtils.GenerateDate();
		String beginTime = nowTime.substring(0, 8) + "000000";
		String overTime = nowTime.substring(0, 8) + "235959";
		//获得本地订单当天的存储的资产
		localAssetsList = mDB.getLocalAssetsList(myCust.getCUST_ID(),
				visitTaskID,beginTime, overTime);
		
		List<AssetsNewEntity> list = new ArrayList<AssetsNewEntity>();
		//剔除总资产中存在本地资产
		for(int m = 0 ; m < localAssetsList.size(); m++){
			// Collects the very instances from the shown list whose ASSETS_ID is stored locally,
			// so removeAll drops exactly those rows.
			for(int n = 0 ; n < AssetsInfoList.size() ;n++){
				if(AssetsInfoList.get(n).getASSETS_ID().equals(localAssetsList.get(m).getASSETS_ID())){
					list.add(AssetsInfoList.get(n));
				}
			}
		}
		
		AssetsInfoList.removeAll(list);
		JsonObjectRequest jsonObjectRequest = null;
		String mURL = "";
		String empId = mUserInfo.getEmpCode();
		// One detail request per local record, keyed by employee code and asset code. Responses
		// may arrive in any order, so re-added rows go to the end of the list in arrival order.
		for(int i = 0 ;i < localAssetsList.size(); i++){
			mURL = "http://" + ip
					+ "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId="
					+ empId + "&assetsCode="+localAssetsList.get(i).getASSETS_CODE();
			
					// 封装请求
			jsonObjectRequest = new JsonObjectRequest(mURL, null,
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							try
							{
								int status = Integer.valueOf((String) response.get("status"));
								switch (status)
								{
								case 1:
									JSONArray jsonArr = response.getJSONArray("data");
									if (jsonArr != null)
									{
										// Only the first element is used; an empty array throws
										// and the catch below just logs it.
										JSONObject jsonObj = jsonArr.getJSONObject(0);
										if(jsonObj != null){
											AssetsNewEntity assetsEntity = new AssetsNewEntity();
											assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
											assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
											assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
											if(jsonObj.has("manufacturer_code")){
												assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
											}
											if(jsonObj.has("manufacturer_name")){
												assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
											}
											// Unlike the list download, category_id is optional
											// here.
											if(jsonObj.has("category_id")){
												assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
											}
											if(jsonObj.has("specification")){
												assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
											}
											if(jsonObj.has("production_dt")){
												assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
											}
											if(jsonObj.has("production_batch")){
												assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
											}
											if(jsonObj.has("status")){
												assetsEntity.setSTATUS(jsonObj.getString("status"));
											}
											if(jsonObj.has("pic_name")){
												assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
											}
											if(jsonObj.has("create_dt")){
												assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
											}
											if(jsonObj.has("transmit")){
												assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
											}
											assetsEntity.setACTIVE(jsonObj.getString("active"));
											assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
											assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
											assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
											assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
											if(jsonObj.has("remark")){
												assetsEntity.setREMARK(jsonObj.getString("remark"));
											}
											
											Message msg = new Message();
											msg.what = 0x144;
											Bundle bundle = new Bundle();
											bundle.putSerializable("ASSETS", assetsEntity);
											msg.setData(bundle);
											// Handed to the handler, which merges it with the
											// matching local record.
											handler.sendMessage(msg);
											
										}
										
									}
								break;
							default:
								break;
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							ToastUtils.showCenterToast(mContext, "服务器异常！");
						}
					});
			mQueue.add(jsonObjectRequest);
		}
	}
	
	/**
	 * 显示进度对话框
	 * @param message
	 */
	private void openProgressDialog(String message)
	{
		// Reuses a live dialog by updating its message; otherwise builds a new non-cancelable one.
		if (mProgressDialog == null)
		{
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else
		{
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		// Cleared even when not showing, so the next open always builds a fresh dialog.
		mProgressDialog = null;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 292:

				// The IP that passed the probe; it drives both the list download and the later
				// detail requests.
				String ip = msg.getData().getString("IP");
				getAssetsInfo(ip);

				break;
			case 294:
				// 取出IP地址
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
				

			case 293:
				ToastUtils.showCenterToast(mContext,
						R.string.message_net_error);
				closeProgressDialog();
				break;
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			case 0x144:
				 
				AssetsNewEntity assetsEntity = (AssetsNewEntity) msg.getData().getSerializable("ASSETS");
				String assetsId = assetsEntity.getASSETS_ID();
				 
				// Copies location, temperature and flag from each local record with the same
				// ASSETS_ID. Temperature is kept from the download when the local value is null.
				// Two local records with one ID would add the same object twice.
				for(int j = 0; j < localAssetsList.size() ; j++){
					if(localAssetsList.get(j).getASSETS_ID().equals(assetsId)){
						
						AssetsNewEntity assets = localAssetsList.get(j);
						 
						assetsEntity.setInvRef_lat(assets.getInvRef_lat());
						assetsEntity.setInvRef_long(assets.getInvRef_long());
						if(assets.getTemperature() != null){
							assetsEntity.setTemperature(assets.getTemperature());
						}
						assetsEntity.setFlag(assets.getFlag());
						AssetsInfoList.add(assetsEntity);
						 
					}
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	private final Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Runs when the loss dialog opened from getPosition is confirmed. The row index comes
			// back under "POSITION" and that row is marked "3".
			case AlertDialogUtils.MSG_CONFIRM:  //赔偿
				
				int position = msg.getData().getInt("POSITION");
				AssetsInfoList.get(position).setFlag("3");  //盘亏资产
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	
	//未处理---处理
		@SuppressLint("HandlerLeak")
		private final Handler returnHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// In the leave dialog, the cancel message is the one that opens the unprocessed
				// screen with the collected rows. Any other message does nothing, and the user
				// stays on this screen.
				case AlertDialogUtils.MSG_CANCEL:  //继续处理未盘点资产
					
					Intent intent = new Intent(mContext,AssetsCheckStockUnProcessActivity.class);
					intent.putExtra("UNPROCESSLIST", (Serializable)unProcessList);
					intent.putExtra("SALEPOINT", myCust);
					intent.putExtra("VISITTASKID", visitTaskID);
					startActivityForResult(intent, REQUEST_ASSETS_CHECK);
					break;
					
				default:
					break;
				}
			}
		};
		
		@Override
		public void getPosition(int position)
		{
			// Adapter callback with the tapped row's index; the index travels with the dialog so
			// handler1 can find the row again.
			AlertDialogUtils.showExeDialogExe(mContext, handler1, "（盘亏资产需按照残值进行赔偿！）",position);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)// 捕捉返回事件按钮
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				
				unProcessList.clear();
				for(int i = 0 ; i < AssetsInfoList.size() ; i ++){
					if((AssetsInfoList.get(i).getFlag() == null) || (AssetsInfoList.get(i).getFlag().isEmpty())){
						unProcessList.add(AssetsInfoList.get(i));
					}
				}
				
				if(unProcessList.size() > 0){
					AlertDialogUtils.showExeDialogFinal(mContext, returnHandler, "有资产未盘点,是否继续盘点？");
					// Consuming the key keeps the screen open while the dialog decides; with no
					// unchecked rows, back behaves normally.
					return true;
				}else{
					return super.onKeyDown(keyCode, event);
				}
				
			}
			return super.onKeyDown(keyCode, event);
		}

}
