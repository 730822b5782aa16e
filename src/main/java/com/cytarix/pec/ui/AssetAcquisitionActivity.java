/*
 * Collects a customer's yearly asset-purchase estimate as an editable list of category rows and
 * submits it once the user confirms. Rows are added with a button and given a category through
 * ChooseTypeActivity and onActivityResult; the adapter's callbacks edit their amounts or remove
 * them. Submission is a chain in which each step starts only when the previous one succeeds: a
 * reachability probe of the current server address, with fallback over ConfigSync.getIPs; a
 * quota-standard check; a cycle-id fetch from the address that answered; then a save through
 * SalePointDB. MyHandler messages carry the probe results and Volley callbacks carry the later
 * steps, while one progress dialog is opened and closed along the way.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetAcquisitionAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.NetUtils;

import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.view.SListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年度资产采购预估
 */
public class AssetAcquisitionActivity extends AbstractBaseActivity implements AssetAcquisitionAdapter.AssetNumChangeListener,AssetAcquisitionAdapter.AssetDeleteListener,AdapterView.OnItemClickListener{
	/**
	 * Read from the "SALEPOINT" extra in initData and dereferenced there at once, so the activity
	 * must be started through actionStart or with that extra set.
	 */
	private SalePointEntity myCust;//传递过来的客户
	private TextView tabBarTitle;
	private TextView assetAcquisitionCustContent;
	private SListView assetAcquisitionListView;
	private TextView assetAcquisitionAddCategory;
	private Button btnAssetsAcquisitionApplicition;
	private Button btnAssetsAcquisitionShowAll;
	private SalePointDB mDB;
	/**
	 * Backing list shared with the adapter; every add, remove or clear is followed by
	 * notifyDataSetChanged so the list view matches it.
	 */
	private List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList;
	private AssetAcquisitionAdapter adapter;
	private SwipeMenuCreator creator;
	/**
	 * Request code sent to ChooseTypeActivity; onActivityResult acts only when it comes back
	 * paired with RESULT_CHOOSETYPE.
	 */
	public static final int REQUEST_ASSETACQUISITION = 0X100;
	public static final int RESULT_CHOOSETYPE = 0X200;
	/**
	 * Extra keys: POSITION goes out with the request and comes back in the result, together with
	 * TYPE and ASSETSCATEGORYENTITY.
	 */
	public static final String POSITION = "position";
	public static final String TYPE = "type";
	public static final String ASSETSCATEGORYENTITY = "AssetsCategoryEntity";
	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	private MyHandler mHandler;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs; it is reset to 0 on each
	 * confirmation so every submission walks the list from the start.
	 */
	private int mTryIpCount;
	
	/**
	 * Static, and holds the activity only weakly, so pending messages do not keep a finished
	 * activity alive.
	 */
	static class  MyHandler extends Handler {
		WeakReference<AssetAcquisitionActivity> myActivity;
		public MyHandler(AssetAcquisitionActivity act) {
			myActivity = new WeakReference<AssetAcquisitionActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			AssetAcquisitionActivity myAct = myActivity.get();
			// The activity has already been collected, so the message is dropped.
			if (myAct == null) {
				return;
			}
			switch (msg.what) {
			// The probe at the address in the "IP" bundle succeeded, so that address moves on to
			// the quota check.
			case 292 :
				String ip = msg.getData().getString("IP");
				try {
					myAct.checkQuotaStandard(ip);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// No fallback address is left after a reply that was not the success flag.
			case 293:
				ToastUtils.showCenterToast(myAct,R.string.message_net_error);
				myAct.closeProgressDialog();
				break;
			case 294 : 
				// 尝试下一个服务器地址
				// Post-increment uses the current index and then moves past it. The first attempt
				// used NetUtils.getCurrentIP, not this list. With three addresses, entries 0, 1 and 2
				// are tried after it, and then 293 or 295 ends the run.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);
				myAct.uploadSyncBaseOnNet(tryIP);
				break;
			// A transport error occurred with no fallback address left.
			case 295 : 
				ToastUtils.showCenterToast(myAct,"服务器异常！");
				myAct.closeProgressDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转到此页面
	 */
	public static void actionStart(Context context,SalePointEntity SalePoint) {
		// initData reads the customer back under the same "SALEPOINT" key.
		Intent intent = new Intent(context, AssetAcquisitionActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}
	
	@Override
	protected void initialization() {
		super.initialization();
		// Views are looked up first because initData writes into them.
		initView();
		initData();
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_asset_acquisition;
	}
	
	private void initView(){
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		assetAcquisitionCustContent = (TextView) findViewById(R.id.asset_acquisition_cust_content);
		assetAcquisitionListView = (SListView) findViewById(R.id.swipemenulistv_asset_acquisition);
		assetAcquisitionAddCategory = (TextView) findViewById(R.id.asset_acquisition_add_category);
		btnAssetsAcquisitionApplicition = (Button) findViewById(R.id.btn_assets_acquisition_applicition);
		btnAssetsAcquisitionShowAll = (Button) findViewById(R.id.btn_assets_acquisition_show_all);
	}
	
	private void initData(){
		mHandler = new MyHandler(this);
		mQueue = Volley.newRequestQueue(this);
		mDB = new SalePointDB(this);
		
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		
		tabBarTitle.setText("年度资产采购预估意向");
		
		// Fills in the customer's code, name and address, one per line.
		String custInfo =  String.format("客户代号：%s\n客户名称：%s\n客户地址：%s", myCust.getCUST_CODE(),myCust.getCUST_NAME(),myCust.getADDRESS());
		assetAcquisitionCustContent.setText(custInfo);
		
		AssetAcquisitionDetialList = new ArrayList<AssetAcquisitionDetialEntity>();
		// The activity is passed as both the amount-change and delete listener, so row edits come
		// back to onAssetNumChange and onAssetDelete.
		adapter = new AssetAcquisitionAdapter(AssetAcquisitionDetialList, this, this,this);
		assetAcquisitionListView.setAdapter(adapter); 
			
	}
	
	private void initListView(){
		
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Repeated taps in quick succession are ignored, so only one chooser screen opens.
		if (!MyCameraAct.Utils.isFastDoubleClick()) {
			//跳转到资产类别选择页
			chooseCategoryForRow(position);
		}
	}

	private void chooseCategoryForRow(int position) {
		Intent intent = new Intent(this, ChooseTypeActivity.class);
		// The row index travels to the chooser and is read back in onActivityResult to know which
		// row to update.
		intent.putExtra(POSITION, position);
		startActivityForResult(intent, REQUEST_ASSETACQUISITION);
	}

	
	
	@Override
	protected void bindListener() {
		assetAcquisitionAddCategory.setOnClickListener(this);
		btnAssetsAcquisitionApplicition.setOnClickListener(this);
		btnAssetsAcquisitionShowAll.setOnClickListener(this);
		assetAcquisitionListView.setOnItemClickListener(this);
	}

	@Override
	protected void unbindListener() {
		assetAcquisitionAddCategory.setOnClickListener(null);
		btnAssetsAcquisitionApplicition.setOnClickListener(null);
		btnAssetsAcquisitionShowAll.setOnClickListener(null);
		assetAcquisitionListView.setOnItemClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.asset_acquisition_add_category:
			// Starts a row from empty strings and zero, which the submit check rejects until a
			// category is chosen and an amount is set.
			CategoryTypeEntity cte = new CategoryTypeEntity("","",0);
			AssetAcquisitionDetialEntity aade = new AssetAcquisitionDetialEntity();
			aade.setEntity(cte);
			AssetAcquisitionDetialList.add(aade);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_assets_acquisition_applicition :
			//提交申请
			if(AssetAcquisitionDetialList.size() <= 0){
				ToastUtils.showToast(this, "请添加一笔资产");
				return;
			}
			boolean hasInvalidRow = false;
			// The loop does not stop at the first bad row; one failing row is enough to block the
			// submission.
			for (int i = 0; i < AssetAcquisitionDetialList.size(); i++) {
				if(AssetAcquisitionDetialList.get(i).getEntity().getAMOUNT() <= 0 || AssetAcquisitionDetialList.get(i).getEntity().
						getC_CATEGORY_CODE().isEmpty()){
					hasInvalidRow = true;
				}
			}
			if(hasInvalidRow){
				ToastUtils.showToast(this, "有资产的数量为零或者未选择类别，请确认");
			}else {
				// The dialog reports the user's choice to the handler field, which starts the
				// upload on MSG_CONFIRM.
				AlertDialogUtils.showExeDialog(this, handler, "是否确定进行资产采购预估？");
			}
			break;
		case R.id.btn_assets_acquisition_show_all :
			//点击查看显示全部申请确认
			ShowPurchaseActivity.actionStart(this, myCust);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:
				// 确认对话框点击确定
				openProgressDialog("正在进行资产采购预估,请等待...");
				mTryIpCount = 0;
				// The first probe uses the current address; the fallback list is used only after
				// it fails.
				uploadSyncBaseOnNet(NetUtils.getCurrentIP(AssetAcquisitionActivity.this));
				break;
			default:
				break;
			}
		}
	};
	
	private int dp2px(int dp) {
		// applyDimension multiplies by the display density and the cast truncates; for example, 90
		// dp at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	public void setChange(int position,String num){
		// Integer.parseInt throws NumberFormatException for an empty or non-numeric string.
		AssetAcquisitionDetialList.get(position).getEntity().setAMOUNT(Integer.parseInt(num));
	}
	
	
	private void uploadSyncBaseOnNet(String ip) {
		final StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {
					@Override
					public void onFinish(String response) {
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							// The address that answered is passed on, so the cycle-id request
							// later goes to the same server.
							bundle.putString("IP", ip);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							// A reply other than FLAG_NET_WORK counts as a failed address. It
							// retries while an untried address is left; once retries run out it
							// shows the network-error toast (293).
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(293);											
							}
						}
					}

					@Override
					public void onError(boolean error) {
						// A callback with false does nothing, so the chain stops without any
						// message.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(295);
							}
						}
					}
				});
	}
	
	private void saveAcquisition(String cycleId){
		AssetAcquisitionEntity aae = new AssetAcquisitionEntity();
		aae.setList(AssetAcquisitionDetialList);
		// All rows are submitted with the customer and the cycle id; the dialog closes whether or
		// not the save succeeds.
		boolean result = mDB.assetsAcquisitionApplication(aae, myCust ,cycleId);
		closeProgressDialog();
		if (result) {
			ToastUtils.showToast(this, "资产采购预估成功");
			// The rows are cleared only on success, so after a failure the user can correct them
			// and submit again.
			AssetAcquisitionDetialList.clear();
			adapter.notifyDataSetChanged();
		}else {
			ToastUtils.showToast(this, "资产采购预估失败，请检查数据");
		}
	}
	
	private void checkQuotaStandard(String ip) throws JSONException {
		String clevel = myCust.getMILK_DRINK_LEVEL();
		String productTypeNo = "";
		// Joins the chosen category codes with commas; for example, codes A, B and C give "A,B,C".
		// The codes come from the AssetsCategoryEntity that onActivityResult stored on each row.
		for (int i = 0; i < AssetAcquisitionDetialList.size(); i++) {
			if (i == 0) {
				productTypeNo += AssetAcquisitionDetialList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_CODE();
			}
			else {
				productTypeNo += "," + AssetAcquisitionDetialList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_CODE();
			}
		}
		String str = getString(R.string.ws_ip_media_peie);
		// The host comes from a string resource, not from the probed address; the ip parameter is
		// only passed on to getCycleId.
		String mURL = str + "/checkStandard?" + "custLevel=" + clevel + "&productTypeNo=" + productTypeNo;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				closeProgressDialog();
				try {
					// "00" means the quota check passed; any other status shows the server's "msg"
					// and stops the chain.
					if (response.getString("status").equals("00")) {
						// closeProgressDialog nulled the field just above, so this creates a new
						// dialog with the new message.
						openProgressDialog("正在检查配额数据,请等待...");
						getCycleId(ip);
					}
					else {
						String msg = response.getString("msg");
						ToastUtils.showCenterToast(AssetAcquisitionActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(AssetAcquisitionActivity.this, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	private void getCycleId(String ip) {
		String mURL = "http://" + ip +  "/Ecrc_SyncService/servlet/GetCycleFlagServlet";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				mURL, null,
				new Response.Listener < JSONObject > () {
					@Override
					public void onResponse(JSONObject response) {
						// setJsonData may already close the dialog through saveAcquisition; the
						// second close then does nothing because the field is null.
						setJsonData(response);
						closeProgressDialog();
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetAcquisitionActivity.this,"服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}
	private void setJsonData(JSONObject response) {
		// "0" means that no cycle id was obtained.
		String cycleId = "0";
		try {
			// The status must be a string holding a number; a non-string value or a parse failure
			// reaches the catch and shows the server-error toast.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
				case 0:
					ToastUtils.showCenterToast(this, "不在采购预估周期范围内！！");
				break;
				case 1:
					//通过周期标记
					JSONArray jarr = response.getJSONArray("data");
					// Only the first element of "data" is read for the cycle id.
					if (jarr != null && jarr.length() > 0) {
						JSONObject jsonObj = jarr.getJSONObject(0);
						if (jsonObj != null) {
							cycleId = jsonObj.getString("assets_cycle_id");
						}
					}
					if (cycleId.equals("0")) {
						ToastUtils.showCenterToast(this, "服务器异常！");
					}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(this, "服务器异常！");
		}
		// Reached with a real id only through status 1 with a non-"0" assets_cycle_id; any other
		// status saves nothing and shows no toast.
		if (!cycleId.equals("0")) {
			saveAcquisition(cycleId);
		}
		
	}

	@Override
	public void releaseMemory() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser must have returned RESULT_CHOOSETYPE; any other result, such as a cancel,
		// leaves the row unchanged.
		if (requestCode == REQUEST_ASSETACQUISITION && resultCode == RESULT_CHOOSETYPE) {
			int pos = data.getIntExtra(POSITION, -1);
			String type = data.getStringExtra(TYPE);
			// TYPE holds a parent code and a child code separated by a comma; for example, "P1,C7"
			// gives the parent code "P1" and the child code "C7".
			String pCategory = type.split(",")[0];
			String cCategory = type.split(",")[1];
			
			AssetsCategoryEntity entity = (AssetsCategoryEntity) data.getSerializableExtra(ASSETSCATEGORYENTITY);
			AssetAcquisitionDetialList.get(pos).getEntity().setP_CATEGORY_CODE(pCategory);
			AssetAcquisitionDetialList.get(pos).getEntity().setC_CATEGORY_CODE(cCategory);
			// A row that is still at zero is raised to 1, so choosing a category alone lets it
			// pass the submit check.
			if (AssetAcquisitionDetialList.get(pos).getEntity().getAMOUNT() == 0) {
				AssetAcquisitionDetialList.get(pos).getEntity().setAMOUNT(1);
			}
			AssetAcquisitionDetialList.get(pos).getEntity().setAssetsCategoryEntity(entity);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// The filter matches every request, so all pending Volley requests are cancelled and
			// their callbacks do not run after the activity is gone.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(com.android.volley.Request<?> request) {
					return true;
				}
			});
			mQueue.stop();
		}
		super.onDestroy();
	}

	private void openProgressDialog(String message) {
		// A new dialog is created when none exists; an existing one only gets its message changed.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(
					this,message,false,null);
		}
		else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}
	
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The field is cleared even if the dialog was not showing, so the next openProgressDialog
		// builds a fresh dialog.
		mProgressDialog = null;
	}

	@Override
	public void onAssetDelete(int position) {
		// A position that is no longer in the list is ignored instead of being removed.
		if (position < AssetAcquisitionDetialList.size()) {
			AssetAcquisitionDetialList.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAssetNumChange(String num, int position) {
		if (position < AssetAcquisitionDetialList.size()) {
			// The same parseInt rule as in setChange applies, and a position beyond the list is
			// ignored.
			AssetAcquisitionDetialList.get(position).getEntity().setAMOUNT(Integer.parseInt(num));
		}
	}
	
}
