/*
 * Shows the current user's customers in four swipeable tabs: customers with assets, without
 * assets, with assets waiting for acceptance, and returned assets. onStart loads the local
 * customer list. onResume probes the current server IP, then the IPs in ConfigSync.getIPs in turn,
 * until one answers. The results pass through MyHandler, which starts the download chain: the
 * customer-assets request splits the local list into has and has-not lists, then always requests
 * the pending-acceptance list. Each list reaches its fragment through a reflashCustCallBack, so
 * the three setters need to be called before any response arrives.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.fragment.HasAssetsCustFragment;
import com.cytarix.pec.fragment.NoAssetsCustFragment;
import com.cytarix.pec.fragment.ReturnAssetsCustFragment;
import com.cytarix.pec.fragment.TraffickCustFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for five tab labels: four of them switch the pager page, and the
 * apply label opens AllApplyActivity instead.
 */
public class NewAssetsCustActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Built in onCreate from the application context and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private UserInfoEntity mUserInfo;
	private TextView textvForApply, textvHasAssets, textvNoAssets, textvTraffick, textvReturnAssets;
	
	private ViewPager viewpager_show_all_cust;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;
	//页面列表
	private HasAssetsCustFragment hasAssetsFragment;
	private NoAssetsCustFragment noAssetsFragment;
	private TraffickCustFragment traffickFragment;
	private ReturnAssetsCustFragment returnAssetsCustFragment;
	//数据列表
	private List<SalePointEntity> allCustList, hasAssetsList, traffickList, noAssetsList;
	private SalePointDB mDB;
	
	private CustomProgress mProgressDialog;
	
	private MyHandler mHandler;
	
	/**
	 * Index of the next fallback IP in ConfigSync.getIPs; reset to 0 on every resume and advanced
	 * only by MyHandler.
	 */
	private int mTryIpCount;
	
	/**
	 * No callback exists for the returned-assets page; that fragment receives no data from this
	 * activity.
	 */
	private reflashCustCallBack hasAssetsReflash, noAssetsReflash, traffickReflash;
	
	/**
	 * Starts the screen with a plain intent and no extra flags.
	 */
	public static void actionStart(Context context){
		Intent intent = new Intent(context, NewAssetsCustActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Same as the plain version, but adds the caller's intent flags, such as task or top-clearing
	 * flags.
	 */
	public static void actionStart(Context context, int intentFlag){
		Intent intent = new Intent(context, NewAssetsCustActivity.class);
		intent.addFlags(intentFlag);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_all_cust);
		
		// The handler must exist before onResume starts the network probe, because every probe
		// result is posted to it.
		mHandler = new MyHandler(this);
		allCustList = new ArrayList<SalePointEntity>();
		hasAssetsList = new ArrayList<SalePointEntity>();
		traffickList = new ArrayList<SalePointEntity>();
		noAssetsList = new ArrayList<SalePointEntity>();
		mDB = new SalePointDB(getApplicationContext());
		mQueue = Volley.newRequestQueue(getApplicationContext());
		mUserInfo = AppUtils.getUserInfo(getApplicationContext());
		
		initView();
		initViewPager();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs before onResume, so allCustList is ready before any response is split against it.
		// Seeding noAssetsList with every customer means the no-assets tab still has data if the
		// server cannot be reached.
		allCustList = mDB.getCustInfoListBySearch01("");
		noAssetsList.clear();
		noAssetsList.addAll(allCustList);
	}
	
	private void initView() {
		textvForApply = (TextView) findViewById(R.id.tab_my_apply);
		textvHasAssets = (TextView) findViewById(R.id.textv_has_assets);
		textvNoAssets = (TextView) findViewById(R.id.textv_no_assets); 
		textvTraffick = (TextView) findViewById(R.id.textv_traffick);
		textvReturnAssets = (TextView) findViewById(R.id.textv_return_assets);
		
		viewpager_show_all_cust = (ViewPager) findViewById(R.id.viewpager_show_all_cust);
		
		// With four pages, a limit of three keeps every fragment alive while swiping, so a page
		// that is off screen can still receive its list.
		viewpager_show_all_cust.setOffscreenPageLimit(3);
		
		bindListener();
	}
	
	private void bindListener(){
		textvHasAssets.setOnClickListener(this);
		textvNoAssets.setOnClickListener(this);
		textvTraffick.setOnClickListener(this);
		textvReturnAssets.setOnClickListener(this);
		textvForApply.setOnClickListener(this);
	}
	
	private void unBindListener(){
		textvHasAssets.setOnClickListener(null);
		textvNoAssets.setOnClickListener(null);
		textvTraffick.setOnClickListener(null);
		textvReturnAssets.setOnClickListener(null);
		textvForApply.setOnClickListener(null);
	}
	
	@Override
	protected void onDestroy() {
		unBindListener();
		// Stops the queue from dispatching any requests that are still pending once the screen is
		// destroyed.
		mQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * 初始化viewPager
	 */
	private void initViewPager(){
		
		// The add order below fixes the page positions 0 to 3 that onClick and changePageUi depend
		// on.
		mFragmentList = new ArrayList<Fragment>();
		hasAssetsFragment = new HasAssetsCustFragment();
		noAssetsFragment = new NoAssetsCustFragment();
		traffickFragment = new TraffickCustFragment();
		returnAssetsCustFragment  = new ReturnAssetsCustFragment();
		
		mFragmentList.add(hasAssetsFragment);
		mFragmentList.add(noAssetsFragment);
		mFragmentList.add(traffickFragment);
		mFragmentList.add(returnAssetsCustFragment);
		
		// Returns the pre-built instances rather than creating new ones, so the fields above
		// always point to the fragments on screen.
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return mFragmentList.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		};
		viewpager_show_all_cust.setAdapter(mFragmentAdapter);
		// Fires for both swipes and setCurrentItem calls, so the tab colours follow the page
		// however it was changed.
		viewpager_show_all_cust.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changePageUi(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_my_apply:
			AllApplyActivity.actionStart(NewAssetsCustActivity.this);
			break;
		case R.id.textv_has_assets:
			viewpager_show_all_cust.setCurrentItem(0);
			break;
		case R.id.textv_no_assets:
			viewpager_show_all_cust.setCurrentItem(1);
			break;
		case R.id.textv_traffick:
			viewpager_show_all_cust.setCurrentItem(2);
			break;
		case R.id.textv_return_assets:
			viewpager_show_all_cust.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据网络IP地址 验证网络
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		// Builds the test URL from the given IP and asks NetUtils for it. All outcomes go back
		// through mHandler as messages rather than being handled here.
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					// Worked example with two fallback IPs. The current IP fails, and 0 < 2, so
					// index 0 is tried and the count becomes 1. That fails too, so index 1 is
					// tried and the count becomes 2. When that fails, 2 < 2 is false, so the
					// network-error message ends the chain.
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
				// A false error flag sends no message, so the progress dialog stays open.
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
	
	/**
	 * 获取待验收客户列表
	 * @param ip 网络IP
	 */
	private void getApplyCustList(String ip){
		// closeProgressDialog nulls the field, so this call builds a fresh dialog after the assets
		// request has closed the previous one.
		openProgressDialog("正在获取数据信息，请等待...");
		
		StringBuilder url = new StringBuilder();
		url.append("http://").append(ip);
		// The request is keyed only by the logged-in employee code from the stored user info.
		url.append("/Ecrc_SyncService/servlet/DownEmpAssetsCheckServlet").append("?empCode=").append(mUserInfo.getEmpCode());
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// traffickList is cleared before parsing, so a parse failure leaves it empty or
				// only partly filled. The refresh still runs with whatever it holds.
				closeProgressDialog();
				traffickList.clear();
				setApplyJsonData(response);
				traffickReflash.reflash(traffickList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(NewAssetsCustActivity.this, "服务器异常！");
				// On a request error the tab is refreshed with the list as it stands: empty after
				// an earlier clear, or holding the previous load's entries.
				traffickReflash.reflash(traffickList);
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 解析待验收客户数据
	 * @param response
	 */
	private void setApplyJsonData(JSONObject response) { 
		try {
			// status must arrive as a string. A numeric JSON value fails the cast, and the
			// exception is caught below with the list left unchanged.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				traffickList.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				// getJSONArray throws rather than returning null, so whenever "data" is present
				// the notice dialog below is shown, even if the array is empty.
				if (jsonArr != null) {
					List<String> custIdList = new ArrayList<String>();
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String custId = obj.getString("cust_id");
						custIdList.add(custId);
					}
					//要进行排除重复的ID
					List<String> custIdList1 = new ArrayList<String>(new HashSet<String>(custIdList));
					for (int j = 0; j < custIdList1.size(); j++) {
						String custId = custIdList1.get(j);
						// Server ids with no match in the local database are silently skipped.
						// Every local entry with a matching id is added.
						for (int m = 0; m < allCustList.size(); m++) {
							if (custId.equals(allCustList.get(m).getCUST_ID())) {
								traffickList.add(allCustList.get(m));
							}
						}
					}
					//弹出提示对话框
					AlertDialogUtils.showInfoDialog(NewAssetsCustActivity.this, "有客户有未验收的资产，请及时验收！！");
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取已装客户资产信息 与 未装商户列表
	 * @param ip
	 */
	private void getHasAssetsCustList(final String ip){
		// Both the success and the error path go on to request the pending-acceptance list, so
		// that request always follows this one.
		StringBuilder url = new StringBuilder();
		url.append("http://").append(ip);
		url.append("/Ecrc_SyncService/servlet/DownEmpCustAssetsServlet").append("?empCode=").append(mUserInfo.getEmpCode());
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url.toString(), null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				closeProgressDialog();
				//解析已装与未装资产
				setHasAssetsCustJsonData(response);
				hasAssetsReflash.reflash(hasAssetsList);
				noAssetsReflash.reflash(noAssetsList);
				
				getApplyCustList(ip);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(NewAssetsCustActivity.this, "服务器异常！");
				hasAssetsReflash.reflash(hasAssetsList);
				noAssetsReflash.reflash(noAssetsList);
				closeProgressDialog();
				
				getApplyCustList(ip);
			}
		});
		mQueue.add(jsonObjectRequest);	
	}
	
	/**
	 * 解析客户已装已配资产和未装列表数据
	 * @param response
	 */
	private void setHasAssetsCustJsonData(JSONObject response) { 
		try {
			// Only status 1 clears and rebuilds the lists. Any other status keeps the previous
			// contents, such as the onStart seed in noAssetsList.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				hasAssetsList.clear();
				noAssetsList.clear();
				
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					List<String> custIdList = new ArrayList<String>();
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String custId = obj.getString("cust_id");
						custIdList.add(custId);
					}
					//要进行排除重复的ID
					List<String> custIdList1 = new ArrayList<String>(new HashSet<String>(custIdList));
					//将已装信息放入已装列表
					for (int j = 0; j < custIdList1.size(); j++) {
						String custId = custIdList1.get(j);
						for (int m = 0; m < allCustList.size(); m++) {
							if (custId.equals(allCustList.get(m).getCUST_ID())) {
								hasAssetsList.add(allCustList.get(m));
							}
						}
					}
					//将未装信息放入未装列表
					noAssetsList.addAll(allCustList);
					noAssetsList.removeAll(hasAssetsList);
					//为每个已装客户装配资产
					for (int j = 0; j < hasAssetsList.size(); j++) {
						String custId = hasAssetsList.get(j).getCUST_ID();
						List<AssetsNewEntity> assetsList = new ArrayList<AssetsNewEntity>();
						for (int m = 0; m < jsonArr.length(); m++) {
							if (custId.equals(jsonArr.getJSONObject(m).getString("cust_id"))) {
								AssetsNewEntity assets = new AssetsNewEntity();
								assets.setASSETS_ID(jsonArr.getJSONObject(m).getString("assets_id"));
								assets.setASSETS_CODE(jsonArr.getJSONObject(m).getString("assets_code"));
								assets.setASSETS_NAME(jsonArr.getJSONObject(m).getString("assets_name"));
								assets.setSTATUS(jsonArr.getJSONObject(m).getString("status"));
								assets.setCREATE_DT(jsonArr.getJSONObject(m).getString("create_dt"));
								assets.setInvStatus(jsonArr.getJSONObject(m).getString("inv_status"));
								assets.setDepositAmt(jsonArr.getJSONObject(m).optString("deposit_amt"));//押金金额
								assetsList.add(assets);
							}
						}
						hasAssetsList.get(j).setAssetsList(assetsList);
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进度对话框
	 * @param message
	 */
	private void openProgressDialog(String message) {
		// Reuses an open dialog by swapping its message, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		}else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}
	
	/**
	 * 关闭进度框对话框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Clearing the field forces the next openProgressDialog to create a new dialog.
		mProgressDialog = null;
	}
	
	/**
	 * The selected tab gets light text on a red background, and the other three get red text on
	 * light grey. A position outside 0 to 3 changes nothing.
	 */
	private void changePageUi(int position){
		if (position == 0) {
			textvHasAssets.setTextColor(Color.parseColor("#EBEBEB"));
			textvHasAssets.setBackgroundColor(Color.parseColor("#FF0000"));
			
			textvNoAssets.setTextColor(Color.parseColor("#FF0000"));
			textvNoAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textvTraffick.setTextColor(Color.parseColor("#FF0000"));
			textvTraffick.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textvReturnAssets.setTextColor(Color.parseColor("#FF0000"));
			textvReturnAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}else if (position == 1) {
			textvHasAssets.setTextColor(Color.parseColor("#FF0000"));
			textvHasAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			
			textvNoAssets.setTextColor(Color.parseColor("#EBEBEB"));
			textvNoAssets.setBackgroundColor(Color.parseColor("#FF0000"));
			textvTraffick.setTextColor(Color.parseColor("#FF0000"));
			textvTraffick.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textvReturnAssets.setTextColor(Color.parseColor("#FF0000"));
			textvReturnAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}else if (position == 2) {
			textvHasAssets.setTextColor(Color.parseColor("#FF0000"));
			textvHasAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			
			textvNoAssets.setTextColor(Color.parseColor("#FF0000"));
			textvNoAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textvTraffick.setTextColor(Color.parseColor("#EBEBEB"));
			textvTraffick.setBackgroundColor(Color.parseColor("#FF0000"));
			textvReturnAssets.setTextColor(Color.parseColor("#FF0000"));
			textvReturnAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}else if (position == 3) {
			textvHasAssets.setTextColor(Color.parseColor("#FF0000"));
			textvHasAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			
			textvNoAssets.setTextColor(Color.parseColor("#FF0000"));
			textvNoAssets.setBackgroundColor(Color.parseColor("#EBEBEB"));
			
			textvTraffick.setTextColor(Color.parseColor("#FF0000"));
			textvTraffick.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textvReturnAssets.setTextColor(Color.parseColor("#EBEBEB"));
			textvReturnAssets.setBackgroundColor(Color.parseColor("#FF0000"));
		}
	}
	
	/**
	 * Stores the callback that receives hasAssetsList after each assets download, on success or
	 * error.
	 */
	public void setHasAssetsCallBack(reflashCustCallBack reflashListener){
		this.hasAssetsReflash = reflashListener;
	}
	public void setNoAssetsCallBack(reflashCustCallBack reflashListener){
		this.noAssetsReflash = reflashListener;
	}
	public void setTraffickCallBack(reflashCustCallBack reflashListener){
		this.traffickReflash = reflashListener;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//请求网络
		openProgressDialog("正在获取数据信息，请等待...");
		mTryIpCount = 0;
		String currentIP = NetUtils.getCurrentIP(this);
		uploadSyncBaseOnNet(currentIP);
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen in memory.
	 * Messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<NewAssetsCustActivity> myActivity;
		public MyHandler(NewAssetsCustActivity act) {
			myActivity = new WeakReference<NewAssetsCustActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			NewAssetsCustActivity myAct = myActivity.get();
			if (myAct == null) {
				return;
			}
			switch (msg.what) {
			case 292:
				String ip = msg.getData().getString("IP");
				myAct.getHasAssetsCustList(ip);
				break;
			case 294:
				// The post-increment reads the current index and then advances it, so each
				// fallback IP is tried at most once per resume.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);
				myAct.uploadSyncBaseOnNet(tryIP);
				break;
			case 293:
				ToastUtils.showCenterToast(myAct, R.string.message_net_error);
				myAct.closeProgressDialog();
				break;
			// Only the no-assets tab is refreshed here, showing every local customer from the
			// onStart seed. The other tabs keep their previous contents.
			case 295:
				ToastUtils.showCenterToast(myAct, "服务器异常！");
				myAct.noAssetsReflash.reflash(myAct.noAssetsList);
				myAct.closeProgressDialog();
				break;
			default:
				break;
			}
		}
	}
	
	//回调接口
	public interface reflashCustCallBack{
		public abstract void reflash(List<SalePointEntity> list);
	}
}
