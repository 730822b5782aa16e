/*
 * Runs one customer visit. It loads or creates the visit task for the customer's chosen date,
 * shows a two-step expandable list (confirm customer info, then manage), and lets the user
 * complete the task from the options menu. mControlMap controls which groups may open, and local
 * broadcasts on ACTION_RESULT_BROADCAST update it, so other screens report back here and this
 * activity also hears its own broadcasts. Completing a task chains a location lookup, a server
 * check of the customer's applications and a database update, with each step handed on through the
 * handler or a Volley callback. initialization runs initData before initView and registerReceiver
 * because both read the fields initData sets.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.readystatesoftware.viewbadger.BadgeView;
import com.cytarix.pec.adapter.VisitCircuitAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitCircuitFirstEntity;
import com.cytarix.pec.model.VisitCircuitSecondEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * 程序说明：拜访流程
 */
public class CustVisitActivity extends AbstractBaseActivity {

	/**
	 * 广播动作
	 */
	public static final String ACTION_RESULT_BROADCAST = "com.cytarix.pec.ui.VISIT_RESULT_BRODCAST";
	/**
	 * 重新创建菜单
	 */
	private static final int REPEAT_CREATE_MENU = 296;
	/**
	 * Message codes for handler: 294 carries a BDLocation that starts task completion, 295 only
	 * shows an out-of-range toast, and 296 above rebuilds the menu and the badge.
	 */
	private static final int COMPLETE_TASK_BY_LOC = 294;
	private static final int COMPLETE_TASK_BY_OUT = 295;
	/**
	 * 客户信息结果码
	 */
	public static final int RESULT_CUSTINFO_OK = 1;
	/**
	 * 收款结果码
	 */
	public static final int RESULT_PAYMENT_OK = 2;
	/**
	 * 管理结果码
	 */
	public static final int RESULT_MANAGER_OK = 2;
	/**
	 * 资产结果码
	 */
	public static final int RESULT_ASSETS_OK = 3;
	/**
	 * 下单结果码
	 */
	public static final int RESULT_ORDER_OK = 4;
	/**
	 * 修改客户信息返回码
	 */
	public static final int RESULT_CUSTINFO_MODIFY = -1;
	/**
	 * 撤销当前拜访任务
	 */
	public static final int RESULT_MANAGER_UNDO = -2;
	
	/**
	 * 停止拜访任务
	 */
	public static final int RESULT_STOP_VISIT = -5;

	/**
	 * The date the task is looked up or created for, and the employee code a new task is assigned
	 * to; both are taken from the customer entity in initData.
	 */
	private String chooseDate;
	private String inEmpCode;
	// 客户信息
	private SalePointEntity mCustInfo;
	// 当前拜访任务
	private VisitDetailEntity mVisitDetail;
	// 用户信息
	private UserInfoEntity mUserInfo;
	// 本地广播管理
	private LocalBroadcastManager mLocalBroadcastManager;
	// activity 广播
	private VisitResultReceiver mVisitResultReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * 菜单
	 */
	private Menu mMenu;
	/**
	 * 记录ExpandListView打开状态
	 */
	private Map<Integer, Boolean> mControlMap;
	/**
	 * 显示标识
	 */
	private BadgeView mBadgeState;
	// 查询对象
	private ManagerDB mDB;

	private TextView mTextCustName;

	private Context mContext;

	/**
	 * Created on the first open and set back to null on close, so each open after a close builds a
	 * new dialog.
	 */
	private CustomProgress mProgressDialog;

	/**
	 * Volley queue for both servlet requests; it is stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	/**
	 * Server base address read from the same string resource that getDisplayApplyInfo uses, so
	 * both requests reach the same servlet.
	 */
	private String ipConfig;
	// GPS异常标识
	private String isBeyond;

	/**
	 * Set true by the first server reply when any returned item has ISCJ equal to Y; otherwise it
	 * stays false.
	 */
	private boolean hascj;
	/**
	 * 申装展示申请
	 */
	private TextView textv_visit_display;

	/**
	 * 启动Activity
	 * 
	 * @param context
	 *            上下文
	 * @param custInfo
	 *            客户信息
	 */
	public static void actionStart(Context context, SalePointEntity custInfo,
			VisitDetailEntity visitDetail, String isBeyond) {
		// These extra keys must match the ones initData reads; a null visitDetail makes initData
		// look up or create the task for the chosen date.
		Intent intent = new Intent(context, CustVisitActivity.class);
		intent.putExtra("CustInfo", custInfo);
		intent.putExtra("VisitDetail", visitDetail);
		intent.putExtra("IsBeyond", isBeyond);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_cust_visit;
	}

	@Override
	protected void initialization() {
		// initData goes first because the list setup in initView reads mCustInfo, mUserInfo and
		// mQueue, and registerReceiver needs mContext.
		super.initialization();
		initData();
		initView();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销本地广播
		mLocalBroadcastManager.unregisterReceiver(mVisitResultReceiver);
		// Stopping the queue keeps pending servlet replies from reaching their listeners after the
		// activity is destroyed.
		mQueue.stop();
	}


	@Override
	public void releaseMemory() {

	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// 获取实例
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_RESULT_BROADCAST);
		mVisitResultReceiver = new VisitResultReceiver();
		// Registration is local only, and sends on the same action from this activity, such as the
		// success broadcast in handleCompleteCheckResponse, are delivered here too.
		mLocalBroadcastManager.registerReceiver(mVisitResultReceiver,
				mIntentFilter);
	}

	/**
	 * activity回调广播
	 * 
	 */
	class VisitResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing POSITION reads as 0, which matches no case. RESULT_MANAGER_OK and
			// RESULT_PAYMENT_OK are both 2, so a broadcast with either value lands in the manager
			// case.
			int position = intent.getIntExtra("POSITION", 0);
			switch (position) {
			case RESULT_CUSTINFO_MODIFY:
				String custId = mCustInfo.getCUST_ID();
				mCustInfo = mDB.getCustInfo(custId);
				break;
			case RESULT_CUSTINFO_OK:
				// Key 1 is the second list group; setting it true lets onGroupClick allow that
				// group to open.
				mControlMap.put(position, true);
				break;
			case RESULT_MANAGER_OK:
				// 更新当前任务
				String visitTaskId = intent.getStringExtra("VisitTaskId");
				mVisitDetail = mDB.getVisitTaskDetail(visitTaskId);
				mControlMap.put(position, true);
				// The task is done, so this screen closes; this also runs when
				// handleCompleteCheckResponse broadcasts its own success.
				finish();
				break;
			case RESULT_MANAGER_UNDO:
				String undoVisitTaskId = intent.getStringExtra("VisitTaskId");
				mVisitDetail = mDB.getVisitTaskDetail(undoVisitTaskId);
				break;
			case RESULT_STOP_VISIT:
				// 停止当前任务的拜访
				finish();
			default:
				break;
			}
		}
	}

	/**
	 * 初始化
	 */
	@SuppressLint("UseSparseArrays")
	private void initData() {
		mContext = this;
		mDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		mQueue = Volley.newRequestQueue(mContext);
		// 获取客户信息
		mCustInfo = (SalePointEntity) getIntent().getSerializableExtra(
				"CustInfo");
		// 访问详情
		mVisitDetail = (VisitDetailEntity) getIntent().getSerializableExtra(
				"VisitDetail");
		isBeyond = (String) getIntent().getSerializableExtra("IsBeyond");
		chooseDate = mCustInfo.getCHOOSE_DATE();
		inEmpCode = mCustInfo.getSALE_EMP_CODE();

		// When no task came with the intent, the task for chooseDate is read or created from the
		// database before the GPS flag below is set on it.
		if (mVisitDetail == null) {
			// 重新生成任务
			mVisitDetail = getVisitTask();
		}
		// 设置GPS异常标识
		mVisitDetail.setGPS_ABNORMAI_FLAG(isBeyond);

		// Keys are group positions. Key 0 is always openable. Key 1 is openable only for a task
		// with SYNC_FLAG 0 and STATUS 2, or after a POSITION 1 broadcast. Example: a task with
		// STATUS 1 stores {0:true, 1:false}.
		mControlMap = new HashMap<Integer, Boolean>(2);
		mControlMap.put(0, true);
		String taskStatus = mVisitDetail.getSTATUS();
		if (mVisitDetail.getSYNC_FLAG().equals("0")
				&& taskStatus.equals("2")) {
			// This loop runs once, for i = 1.
			for (int i = 1; i < 2; i++) {
				mControlMap.put(i, true);
			}
			return;
		}
		mControlMap.put(1, false);
	}
	/**
	 * 获取所选日期的拜访任务，不存在时创建
	 * 
	 * @return
	 */
	private VisitDetailEntity getVisitTask() {

		// Example: an empty id for this customer on chooseDate means no task exists yet, so a new
		// GUID task is created and then read back by that id. If creation fails, only a toast is
		// shown and the read by the new id still runs.
		String visitTaskId = mDB.getDateVisitTaskId(mCustInfo.getCUST_ID(),chooseDate);
		if (TextUtils.isEmpty(visitTaskId)) {
			// 生成GUID形式的任务ID
			visitTaskId = GuidUtils.GenerateGUID();
			// 创建VisitStdID
			String visitTaskTypeID = mDB.getVisitTaskID();
			// 创建临时拜访任务
			boolean createVisit = mDB.createVisitTask(visitTaskId,
					mCustInfo.getCUST_ID(), mCustInfo.getCustTypeID(),
					visitTaskTypeID, chooseDate, inEmpCode);

			if (!createVisit) {

				ToastUtils.showCenterToast(mContext, "创建任务失败！");
			}
		}
		return mDB.getVisitTaskDetail(visitTaskId);
	}

	private void initView() {
		initExpandListView();// ExpandListView

		TextView title = (TextView) findViewById(R.id.textView_title_center);
		textv_visit_display = (TextView)findViewById(R.id.textv_visit_display);
		title.setText(R.string.label_cust_visit);
		mTextCustName = (TextView) findViewById(R.id.text_cust_name);
		if (mCustInfo != null) {
			mTextCustName.setText(mCustInfo.getCUST_NAME());
		}
		mBadgeState = new BadgeView(this, mTextCustName);

	}

	/**
	 * 初始化ExpandableList监听器
	 */
	private void initExpandListView() {

		ExpandableListView expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		VisitCircuitAdapter visitAdapter = new VisitCircuitAdapter(mContext,
				getListData());
		expandlistView.setAdapter(visitAdapter);
		// Group 0 starts expanded, and mControlMap always allows it.
		expandlistView.expandGroup(0);
		expandlistView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so a group marked false cannot be
						// toggled. Unboxing needs an entry for every group position, and initData
						// supplies entries for 0 and 1.
						boolean isOpen = mControlMap.get(groupPosition);
						return !isOpen;
					}
				});
		expandlistView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(
							ExpandableListView expandListview, View listview,
							int groupIndex, int childIndex, long id) {

						// The group index picks the step: 0 confirms customer info and 1 opens
						// management. Each group has a single child, so the child index is not
						// used.
						visitHandler.sendEmptyMessage(groupIndex);
						return false;
					}
				});

	}

	/**
	 * 返回数据源
	 * 
	 * @return 返回数据源
	 */
	private List<VisitCircuitFirstEntity> getListData() {

		// Row i of childNames lists the children of group strArray[i]. Both arrays must keep the
		// length and order that the message codes in visitHandler assume.
		String[][] childNames = {
				{
				"客户资料确认"
				},
				{
				"管    理"
				}	
		};
		String[] strArray = {
				"拜访任务 步骤一",
				"拜访任务 步骤二"
		};

		List<VisitCircuitFirstEntity> groupList = new ArrayList<VisitCircuitFirstEntity>();
		// 动态赋值第一组名称
		for (int i = 0; i < strArray.length; i++) {

			// 创建一个ExpandableListView父级信息对象
			VisitCircuitFirstEntity visitCircuitFirstEntity = new VisitCircuitFirstEntity();
			visitCircuitFirstEntity.setGroupName(strArray[i]);

			// 创建第二级动态数据
			List<VisitCircuitSecondEntity> childList = new ArrayList<VisitCircuitSecondEntity>();

			for (int j = 0; j < childNames[i].length; j++) {
				VisitCircuitSecondEntity visitCircuitSecondEntity = new VisitCircuitSecondEntity();
				visitCircuitSecondEntity.setContentName(childNames[i][j]);
				visitCircuitSecondEntity.setFinish(false);
				childList.add(visitCircuitSecondEntity);
			}
			visitCircuitFirstEntity.setChildList(childList);
			groupList.add(visitCircuitFirstEntity);
		}

		// 获取验收申请数据
		getDisplayApplyInfo();
		return groupList;
	}
	
	
	/**
	 * 查询客户验收申请
	 */
	private void getDisplayApplyInfo() {
		openProgressDialog("正在处理数据，请等待...");

		// The first eight characters of the server time form the today parameter.
		String today = DateTimeUtils.getServiceTimeAPI().substring(0, 8);
		String url = new StringBuilder(getString(R.string.ws_ip_merit_assets))
				.append("/OnDemand/servlet/GetImplementServlet?")
				.append("empCode=").append(mUserInfo.getEmpCode())// 员工code
				.append("&custId=").append(mCustInfo.getCUST_ID())// custId
				.append("&today=").append(today).toString();
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						setDisplayApplyJsonData2(json);
						closeProgressDialog();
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
	 * 装载验收申请数据
	 * 
	 * @param dataJson
	 */
	private void setDisplayApplyJsonData2(JSONObject dataJson) {

		try {
			// state arrives as a string and is parsed here. A missing key or a non-number throws
			// and is caught below, leaving hascj unchanged. Only state 1 is examined.
			int state = Integer.valueOf((String) dataJson.get("state"));
			switch (state) {
			case 1:
				JSONArray jsonArr = dataJson.getJSONArray("data");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject JsonObj = jsonArr.getJSONObject(i);

						if (JsonObj.has("ISCJ")
								&& "Y".equals(JsonObj.getString("ISCJ"))) {
							hascj = true;
						}
					}

				}
				
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 分发任务列表内容
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private final Handler visitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 客户资料确认
				confirmCustInfo();
				break;
			case 1:
				// 管理
				visitManager();
				break;
			}
		}
	};

	/**
	 * 客户资料确认
	 */
	private void confirmCustInfo() {
		if (mCustInfo != null) {
			ConCustInfoActivity.actionStart(mContext, mCustInfo, mVisitDetail);
		}
	}
	
	/**
	 * 收款
	 */
	private void visitPayment() {
		if (mCustInfo != null) {
			PaymentExhibitActivity.actionStart(mContext);
		}
	}

	/**
	 * 启动资产功能
	 */
	private void visitAssets() {
		if (mCustInfo != null) {
			VisitAssetsActivity.actionStart(mContext);
		}
	}

	/**
	 * 下单
	 */
	private void visitOrder() {
		if (mCustInfo != null) {
			VisitOrderActivity.actionStart(mContext, mCustInfo, mVisitDetail);
			// When the task is already completed, this screen closes right after the order screen
			// is launched.
			if (mVisitDetail.getSTATUS().equals("2")) {
				finish();
			}
		}

	}

	/**
	 * 启动拜访管理
	 */
	private void visitManager() {
		if (mCustInfo != null && mVisitDetail != null) {
			// 执行拜访标准
			beginVisitTargetTask();
			VisitManagerActivity.actionStart(mContext, mCustInfo, mVisitDetail);
		}
	}

	/**
	 * 执行拜访标准
	 */
	protected void beginVisitTargetTask() {

		// Only a task still at status 0 gets a start time. A task at status 1 or 2 keeps its
		// original VISIT_S_DT, so reopening management does not reset it.
		if (TextUtils.equals("0", mVisitDetail.getSTATUS())) {
			final String startTime = DateTimeUtils.GenerateDate();
			mVisitDetail.setVISIT_S_DT(startTime);
			// 标准拜访任务状态更改（未执行->执行中）
			mVisitDetail.setSTATUS("1");
			// The in-memory status changes at once. The database write with the same startTime is
			// posted and runs later on the thread of visitHandler.
			visitHandler.post(new Runnable() {
				@Override
				public void run() {
					String visitTaskId = mVisitDetail.getVISIT_TASK_ID();
					mDB.startVisitTarget(visitTaskId, startTime);
				}
			});
		}
	}

	@Override
	protected void bindListener() {
		textv_visit_display.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		textv_visit_display.setOnClickListener(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textv_visit_display:
				//申装展示申请
				DisplayApplyListActivity.actionStart(mContext,mCustInfo,"");
				break;
		}
	}


	/**
	 * 完成任务的处理结果
	 */
	boolean result = true;

	/**
	 * 自定义按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the confirmation; auto-repeated events from a held key
		// go to the default handling. Returning true keeps this back press from closing the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			AlertDialog.Builder closeCustBuilder = new AlertDialog.Builder(
					mContext)
					.setTitle(R.string.title_default)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("是否放弃本次拜访？")
					.setPositiveButton(R.string.string_yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									finish();
								}
							})
					.setNegativeButton(R.string.string_no, null);
			closeCustBuilder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so that the REPEAT_CREATE_MENU message can clear and rebuild it later.
		mMenu = menu;

		// A completed task (status 2) gets no item. Otherwise item id 2 is added, and
		// onOptionsItemSelected maps that id to completeTask.
		if (!TextUtils.equals("2",mVisitDetail.getSTATUS())) {
			menu.add(Menu.NONE, 2, 1, "完    成    任    务")
					.setIcon(R.drawable.save);
		}

		return true;
	}

	/**
	 * 选中菜单
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// 完成任务
			completeTask();
			break;

		// Id 4 leads to the order prompt.
		case 4:
			// 跳转到下单页面
			stepToNextTask();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 询问是否下订单
	 */
	protected void stepToNextTask() {

		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_default)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("是否下订单？")
				.setCancelable(false)
				.setPositiveButton(R.string.string_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Status 2 is set only on the in-memory task handed to the order
								// screen; no database write happens here.
								mVisitDetail.setSTATUS("2");

								VisitOrderActivity.actionStart(mContext,
										mCustInfo, mVisitDetail);
								finish();
							}
						})
				.setNegativeButton(R.string.string_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining closes this screen and broadcasts RESULT_STOP_VISIT,
								// which listeners, this activity's receiver included, handle by
								// finishing.
								finish();
								//通知主页面更新
								Intent data = new Intent(ACTION_RESULT_BROADCAST);
								data.putExtra("POSITION", RESULT_STOP_VISIT);
								LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
								localBroadcastManager.sendBroadcast(data);
							}
						});

		confirmBuilder.create().show();

	}

	/**
	 * 完成任务
	 */
	private void completeTask() {

		// 百度地图回调用法
		new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {

			@Override
			public void onError(String errorMessage) {
			}
			
			@Override
			public void receiveLocation(BDLocation receiveLoc) {

				// The location is passed to handler, so saveTargetVisit runs on the thread that
				// created the activity instead of inside the location callback.
				Message msg = handler.obtainMessage(COMPLETE_TASK_BY_LOC,
						receiveLoc);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 调用handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPEAT_CREATE_MENU:
				// 重新创建菜单
				if (mMenu != null) {
					mMenu.clear();
				}
				// mMenu holds the menu from the first system call to onCreateOptionsMenu;
				// rebuilding it also refreshes the status badge.
				onCreateOptionsMenu(mMenu);
				ShowTargetState();
				break;
			case COMPLETE_TASK_BY_LOC:
				BDLocation loc = (BDLocation) msg.obj;
				saveTargetVisit(loc);
				break;
			case COMPLETE_TASK_BY_OUT:
				ToastUtils.showCenterToast(mContext, "当前位置超出操作范围，您无法完成！");
				break;
			case 291:
				// Undo path. On success the broadcast and toast run first, using the id from the
				// current mVisitDetail. The posted runnable then rereads the task from the
				// database and rebuilds the menu.
				if (removeTask()) {
					// 重新加载拜访任务
					handler.post(new Runnable() {
						@Override
						public void run() {
							String visit_task_id = mVisitDetail.getVISIT_TASK_ID();
							mVisitDetail = mDB.getVisitTaskDetail(visit_task_id);
							// 重新创建菜单
							handler.sendEmptyMessage(REPEAT_CREATE_MENU);
						}
					});
					// 通知主页面更新
					Intent data = new Intent(
							ACTION_RESULT_BROADCAST);
					data.putExtra("POSITION", RESULT_MANAGER_UNDO);
					data.putExtra("VisitTaskId",
							mVisitDetail.getVISIT_TASK_ID());
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
							.getInstance(mContext);
					localBroadcastManager.sendBroadcast(data);
					ToastUtils.showCenterToast(mContext, "撤销成功！");

				} else {
					ToastUtils.showCenterToast(mContext, "撤销失败！");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示标准状态
	 */
	private void ShowTargetState() {
		// The badge appears only for status 2: SYNC_FLAG 0 shows as uploaded, and any other value
		// shows as completed.
		if (TextUtils.equals(mVisitDetail.getSTATUS(), "2")) {

			if (TextUtils.equals(mVisitDetail.getSYNC_FLAG(), "0")) {
				mBadgeState.setText("已上传！");
			} else {
				mBadgeState.setText("已完成！");
			}
			mBadgeState.show();
		} else {
			mBadgeState.hide();
		}
	}

	/**
	 * 完成采集步骤
	 */
	protected void saveTargetVisit(BDLocation loc) {
		// This sends the same request as getDisplayApplyInfo, but here the reply decides whether
		// the task may be completed. No progress dialog is opened here; closeProgressDialog copes
		// with a null or hidden dialog.
		String today = DateTimeUtils.getServiceTimeAPI().substring(0, 8);
		String url = new StringBuilder(ipConfig)
			.append("/OnDemand/servlet/GetImplementServlet?")
			.append("empCode=").append(mUserInfo.getEmpCode())// 员工code
			.append("&custId=").append(mCustInfo.getCUST_ID())// custId
			.append("&today=").append(today).toString();
		CharsetJsonRequest jbr = new CharsetJsonRequest(url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						handleCompleteCheckResponse(json);
						closeProgressDialog();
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
	 * 显示进度框
	 */
	private void openProgressDialog(String message) {
		// The existing dialog is reused while one exists, with only its message replaced.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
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

	/**
	 * 根据验收申请数据完成任务
	 * 
	 * @param dataJson
	 */
	private void handleCompleteCheckResponse(JSONObject dataJson) {

		try {
			// For a state other than 1 or 0, both branches are skipped, and the result check after
			// the switch uses result as the previous call left it (true at first).
			int state = Integer.valueOf((String) dataJson.get("state"));
			switch (state) {
			case 1:
				JSONArray jsonArr = dataJson.getJSONArray("data");
				if (jsonArr != null) {
					result = true;
					// Any item with ISCJ Y blocks completion. Example: data [{ISCJ:N},{ISCJ:Y}]
					// sets result false at index 1, so no database write happens and the cost
					// toast is shown.
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject JsonObj = jsonArr.getJSONObject(i);
						
						if (JsonObj.has("ISCJ")
								&& "Y".equals(JsonObj.getString("ISCJ"))) {
							result = false;
							break;
						}
					}

					if (result) {
						// 完成标准
						if (mVisitDetail.getVISIT_S_DT() != null
								&& !mVisitDetail.getVISIT_S_DT().equals("")) {
							result = mDB.completeTargetVisit(
									mVisitDetail.getVISIT_TASK_ID(), "2",
									mVisitDetail.getVISIT_S_DT(),
									DateTimeUtils.GenerateDate(),
									mCustInfo.getTEP_LONGITUDE(),
									mCustInfo.getTEP_LATITUDE(),
									mVisitDetail.getGPS_ABNORMAI_FLAG());
						} else {
							result = mDB.completeTargetVisit(
									mVisitDetail.getVISIT_TASK_ID(), "2",
									DateTimeUtils.GenerateDate(),
									DateTimeUtils.GenerateDate(),
									mCustInfo.getTEP_LONGITUDE(),
									mCustInfo.getTEP_LATITUDE(),
									mVisitDetail.getGPS_ABNORMAI_FLAG());
						}
						Log.i("完成采集任务:" + "Plan_S_Time:"
								+ mVisitDetail.getPLAN_S_DT() + ",VisitTaskID:"
								+ mVisitDetail.getVISIT_TASK_ID() + ",CustCode:"
								+ mVisitDetail.getCUST_CODE());
					}

					// This break leaves the switch for the shared result check; a null array
					// instead returns without any feedback.
					break;
				}
				return;

			// State 0 completes the task without checking the data array; the success broadcast
			// follows only when completeTargetVisit succeeded.
			case 0:
				if (mVisitDetail.getVISIT_S_DT() != null && !mVisitDetail.getVISIT_S_DT().equals("")) {
					result=mDB.completeTargetVisit(mVisitDetail.getVISIT_TASK_ID(), "2",mVisitDetail.getVISIT_S_DT(), 
					DateTimeUtils.GenerateDate(),
					mCustInfo.getTEP_LONGITUDE(),
					mCustInfo.getTEP_LATITUDE(),
					mVisitDetail.getGPS_ABNORMAI_FLAG());
				} else {
					result=mDB.completeTargetVisit(
							mVisitDetail.getVISIT_TASK_ID(), "2",
							DateTimeUtils.GenerateDate(),
							DateTimeUtils.GenerateDate(),
							mCustInfo.getTEP_LONGITUDE(),
							mCustInfo.getTEP_LATITUDE(),
							mVisitDetail.getGPS_ABNORMAI_FLAG());

				}
				Log.i("完成采集任务:" + "Plan_S_Time:"
						+ mVisitDetail.getPLAN_S_DT() + ",VisitTaskID:"
						+ mVisitDetail.getVISIT_TASK_ID() + ",CustCode:"
						+ mVisitDetail.getCUST_CODE());
				if (!result) {
					ToastUtils.showCenterToast(mContext, "完成任务失败！");
					return;
				}
				break;

			}
			
			// On success, RESULT_MANAGER_OK is broadcast with the task id so listeners reload the
			// task, and the screen closes. In state 1, a false result from either the ISCJ check
			// or the database write shows the same toast.
			if (result) {
				Intent data = new Intent(ACTION_RESULT_BROADCAST);
				data.putExtra("POSITION", RESULT_MANAGER_OK);
				data.putExtra("VisitTaskId", mVisitDetail.getVISIT_TASK_ID());
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(mContext);
				localBroadcastManager.sendBroadcast(data);
				finish();
			} else {
				ToastUtils.showCenterToast(mContext, "存在费用未完成的客户！");
			}

		} catch (Exception e) {
			// Any parse or database exception ends here with a generic failure toast.
			e.printStackTrace();
			ToastUtils.showCenterToast(mContext, "完成任务失败！");
		}

	}

	/**
	 * Deletes the task by the current task id; the undo case in handler calls this.
	 */
	private boolean removeTask() {
		return mDB.removeTargetTask(mVisitDetail.getVISIT_TASK_ID());
	}

}
