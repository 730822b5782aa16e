/*
 * Shows the current employee's application orders in three swipeable tabs, loaded from a sync
 * server. Loading first probes a server with uploadSyncBaseOnNet, starting from
 * NetUtils.getCurrentIP and, on failure, moving through ConfigSync.getIPs via handler message 294.
 * A successful probe sends message 292 with the working IP, and getApplyOrderList then fetches the
 * orders with Volley. setApplyOrderJsonData parses the reply, splits the orders by status and
 * passes each sublist to a reflashCallBack registered through the three setters. The progress
 * dialog opened before the probe closes on the list response, on a request error, or on handler
 * messages 293 or 295, and onRestart runs the whole chain again.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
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
import com.cytarix.pec.fragment.ApplyFinishedFragment;
import com.cytarix.pec.fragment.ApplyUnFinishedFragment;
import com.cytarix.pec.fragment.RejectFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyOrderEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the three tab labels, whose order matches pager positions 0 to 2 and the order of
 * mFragmentList.
 */
public class AllApplyActivity extends FragmentActivity implements
		View.OnClickListener {
	// 显示所有申请单内容
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AllApplyActivity.class);
		context.startActivity(intent);
	}

	private TextView textv_unfinished, textv_finished, textv_reject;
	private ViewPager viewpager_show__all_apply_info;
	private List<Fragment> mFragmentList;
	private FragmentPagerAdapter mFragmentAdapter;
	private CustomProgress mProgressDialog;

	private Context mContext;
	private List<ApplyOrderEntity> applyOrderList;
	private UserInfoEntity mUserInfo;
	private ApplyFinishedFragment finishedFragment;
	private ApplyUnFinishedFragment unFinishedFragment;
	private RejectFragment rejectFragment;
	/**
	 * All three callbacks must be registered through the setters before the first successful
	 * response, because setApplyOrderJsonData calls each of them.
	 */
	private reflashCallBack finishedReflash;
	private reflashCallBack unfinishedReflash;
	private reflashCallBack rejectReflash;
	// 同步网络用
	private RequestQueue mQueue;
	// 记录尝试刻尝试使用的IP次数
	private int mTryIpCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_apply);
		// Registered here and removed again in onDestroy.
		ActivityCollector.addActivity(this);
		// Order matters: initView binds the tab views, initData sets mContext and mQueue, and
		// initViewPager then opens the progress dialog with mContext and starts the probe that
		// ends in a request on mQueue.
		initView();
		initData();
		initViewPager();

	}

	private void initView() {
		textv_finished = (TextView) findViewById(R.id.textv_finished);
		textv_unfinished = (TextView) findViewById(R.id.textv_unfinished);
		textv_reject = (TextView) findViewById(R.id.textv_reject);
		viewpager_show__all_apply_info = (ViewPager) findViewById(R.id.viewpager_show__all_apply_info);
		// With three pages, a limit of 3 keeps every fragment attached while the user swipes, so
		// no tab is torn down and recreated.
		viewpager_show__all_apply_info.setOffscreenPageLimit(3);
		bindListener();
	}

	private void bindListener() {
		textv_finished.setOnClickListener(this);
		textv_unfinished.setOnClickListener(this);
		textv_reject.setOnClickListener(this);
	}

	private void unBindListener() {
		textv_finished.setOnClickListener(null);
		textv_unfinished.setOnClickListener(null);
		textv_reject.setOnClickListener(null);
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		applyOrderList = new ArrayList<ApplyOrderEntity>();
	}

	private void initViewPager() {
		finishedFragment = new ApplyFinishedFragment();
		unFinishedFragment = new ApplyUnFinishedFragment();
		rejectFragment = new RejectFragment();
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(finishedFragment);
		mFragmentList.add(unFinishedFragment);
		mFragmentList.add(rejectFragment);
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
		viewpager_show__all_apply_info.setAdapter(mFragmentAdapter);
		// Tapping a label only moves the pager; colors change here on page selection, so swipes
		// and taps update the labels the same way.
		viewpager_show__all_apply_info
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 切换时页面的改变
						changePageUi(position);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		openProgressDialog("正在处理结果请等待");
		/**
		 * 联网测试
		 */
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textv_finished:
			viewpager_show__all_apply_info.setCurrentItem(0);
			break;
		case R.id.textv_unfinished:
			viewpager_show__all_apply_info.setCurrentItem(1);
			break;
		case R.id.textv_reject:
			viewpager_show__all_apply_info.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		unBindListener();
		// Halts the queue's dispatch threads for requests still waiting in it.
		mQueue.stop();
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * 任务:联网测试
	 * 
	 * @param ip
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		// The probe succeeds only when the reply text equals NetUtils.FLAG_NET_WORK; any other
		// reply counts as a failure and takes the same retry route as a transport error.
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// 判断ip地址是否用完了
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(293);
							}
						}
					}

					@Override
					public void onError(boolean error) {
						// Only a true error flag leads to a retry. Running out of addresses here
						// reports 295 (server error), while onFinish reports 293 (network error).
						if (error) {
							// 判断ip地址是否用完了
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(295);
							}
						}
					}
				});
	}

	/**
	 * 任务:获取申请all单列表
	 * 
	 * @param ip
	 */
	private void getApplyOrderList(String ip) {
		String empCode = mUserInfo.getEmpCode();
		// 拼接地址
		StringBuilder address = new StringBuilder();
		// A JsonObjectRequest with a null body is sent as a GET; empCode is appended to the query
		// string as is.
		address.append("http://").append(ip)
				.append("/Ecrc_SyncService/servlet/DownAllOrderServlet")
				.append("?empCode=").append(empCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(address
				.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				closeProgressDialog();
				// Cleared before parsing so a reload from onRestart replaces the earlier orders
				// instead of adding to them.
				applyOrderList.clear();
				setApplyOrderJsonData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 任务:解析申请单列表数据
	 * 
	 * @param response
	 */
	private void setApplyOrderJsonData(JSONObject response) {
		try {
			// status must arrive as a JSON string, since the cast and parse throw otherwise and
			// the catch drops the whole reply. 0 means no data, 1 carries the data array, and
			// other values are ignored.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "无数据");
				break;
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				ApplyOrderEntity entity;
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						// optString yields an empty string for a missing key, so absent fields do
						// not throw here; an empty status does make parseInt throw in the split
						// below.
						entity = new ApplyOrderEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						entity.setCreateDT(jsonObj.optString("create_dt"));
						entity.setCustCode(jsonObj.optString("cust_code"));
						entity.setCustName(jsonObj.optString("cust_name"));
						entity.setOrderCode(jsonObj.optString("order_code"));
						entity.setType(jsonObj.optString("type"));
						entity.setApplyId(jsonObj.optString("apply_id"));
						entity.setStatus(jsonObj.optString("status"));
						entity.setDeposit_status(jsonObj
								.optString("deposit_status"));
						entity.setWhether_deposit(jsonObj
								.optString("whether_deposit"));
						applyOrderList.add(entity);
					}
					// 分類
					List<ApplyOrderEntity> finishedlist = new ArrayList<ApplyOrderEntity>();
					List<ApplyOrderEntity> unFinishedlist = new ArrayList<ApplyOrderEntity>();
					List<ApplyOrderEntity> rejectlist = new ArrayList<ApplyOrderEntity>();
					for (int i = 0; i < applyOrderList.size(); i++) {
						// Split rule: status 4 is finished, 2 or below is unfinished, and anything
						// else (3, or above 4) goes to the reject tab. A non-numeric status throws
						// and stops the refresh of all three tabs.
						if (Integer.parseInt(applyOrderList.get(i).getStatus()) == 4) {
							finishedlist.add(applyOrderList.get(i));
						} else if (Integer.parseInt(applyOrderList.get(i)
								.getStatus()) <= 2) {
							unFinishedlist.add(applyOrderList.get(i));
						} else {
							rejectlist.add(applyOrderList.get(i));
						}
					}
					// initViewPager creates both fragments before the probe starts, so this check
					// passes; each callback must already be set, or the call throws into the catch
					// below.
					if (finishedFragment != null && unFinishedFragment != null) {
						finishedReflash.reflash(finishedlist);
						unfinishedReflash.reflash(unFinishedlist);
						rejectReflash.reflash(rejectlist);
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
	 * 根据当前页切换标签的颜色
	 * 
	 * @param position
	 */
	private void changePageUi(int position) {
		// The selected label gets the red background with light text and the other two get the
		// reverse; positions outside 0 to 2 change nothing.
		if (position == 0) {
			textv_finished.setTextColor(Color.parseColor("#EBEBEB"));
			textv_finished.setBackgroundColor(Color.parseColor("#FF0000"));
			textv_unfinished.setTextColor(Color.parseColor("#FF0000"));
			textv_unfinished.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textv_reject.setTextColor(Color.parseColor("#FF0000"));
			textv_reject.setBackgroundColor(Color.parseColor("#EBEBEB"));
		} else if (position == 1) {
			textv_finished.setTextColor(Color.parseColor("#FF0000"));
			textv_finished.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textv_unfinished.setTextColor(Color.parseColor("#EBEBEB"));
			textv_unfinished.setBackgroundColor(Color.parseColor("#FF0000"));
			textv_reject.setTextColor(Color.parseColor("#FF0000"));
			textv_reject.setBackgroundColor(Color.parseColor("#EBEBEB"));
		} else if (position == 2) {
			textv_finished.setTextColor(Color.parseColor("#FF0000"));
			textv_finished.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textv_unfinished.setTextColor(Color.parseColor("#FF0000"));
			textv_unfinished.setBackgroundColor(Color.parseColor("#EBEBEB"));
			textv_reject.setTextColor(Color.parseColor("#EBEBEB"));
			textv_reject.setBackgroundColor(Color.parseColor("#FF0000"));
		}
	}

	/**
	 * 打开进度条等待
	 */
	private void openProgressDialog(String message) {
		// A missing dialog is created with the message and an existing one only takes the new
		// text; it is shown either way.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭进度条等待
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is dropped even when the dialog was not showing, so the next
		// openProgressDialog builds a fresh one.
		mProgressDialog = null;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 联网成功
			case 292:
				// 获得服务器信息，传递获取产品内容的方法
				String currentIP = msg.getData().getString("IP");
				// The order request goes to the address that passed the probe.
				getApplyOrderList(currentIP);
				break;
			// 换下一个IP重试
			case 294:
				List<String> getIPs = ConfigSync.getIPs;
				// The post-increment walks the configured IPs in list order from index 0. The very
				// first attempt uses getCurrentIP instead. mTryIpCount is reset when a new run
				// starts from onRestart.
				if (mTryIpCount >= getIPs.size()) {
					// Stops the walk when a 294 arrives after every configured address has been
					// tried, instead of indexing past the list.
					break;
				}
				String tryIP = getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			// 网络不可用
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			// 服务器异常
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	

	/**
	 * Each registered implementation receives one tab's sublist from setApplyOrderJsonData.
	 */
	public interface reflashCallBack {
		public void reflash(List<ApplyOrderEntity> list);
	}

	public void setFinishedCallBack(reflashCallBack reflashListener) {
		finishedReflash = reflashListener;
	}

	public void setUnFinishedCallBack(reflashCallBack reflashListener) {
		unfinishedReflash = reflashListener;
	}

	public void setRejectCallBack(reflashCallBack reflashListener) {
		rejectReflash = reflashListener;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mTryIpCount = 0;
		// Coming back to the screen reloads all orders; the dialog is reopened because
		// closeProgressDialog cleared it after the last load.
		openProgressDialog("正在处理结果请等待");
		/**
		 * 联网测试
		 */
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));

	}
}
