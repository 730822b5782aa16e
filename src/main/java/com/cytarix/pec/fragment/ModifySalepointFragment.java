/*
 * Shows one stored sale point, lets the user edit it and saves the edits locally, or deletes it
 * after the server confirms the customer may be removed. The first showInfo call after initView
 * fills the views from a SalePointEntity and copies key fields into mModifySaleEntity, the working
 * copy that every spinner, dialog and save step writes into. Saving runs checkBeforeSave,
 * putValuesToEntity and checkDataChange, then hands the entity and three parent-customer lists to
 * ManagerDB.modifyConSaleInfo. Deleting tests the network, tries further server addresses through
 * handler messages, asks CheckDeleteServlet, then confirms the remark and deletes through
 * ManagerDB. Coordinates arrive from a lat/lon dialog or, by local broadcast, from the map
 * activity.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.model.LatLng;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.MyCustomerParentAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CustomerParentEntity;
import com.cytarix.pec.model.RouteAttributeEntity;
import com.cytarix.pec.model.RoutePropertyEntity;
import com.cytarix.pec.model.SaleLocationEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.SeriesEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.ui.GetMapLocationActivity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.FilterUtils;
import com.cytarix.pec.util.MyListView;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * Edit screen for an existing sale point. Views are found in initView, which must run before
 * showInfo because showInfo writes into them and into the spinners that initAdministrativeArea and
 * initSpinner build.
 */
@SuppressLint("HandlerLeak")
public class ModifySalepointFragment extends AbstractBaseFragment implements View.OnClickListener{
	private Context mContext;
	private Button mButtonSave;
	private Button mButtonDelete;
	private Button mButtonCancel;
	private EditText mEditCustName;
	private EditText mEditCustAddress;
	private EditText mEditRemark;
	private EditText mEditOriCustCode;
	private Button mEditAdministrativeArea;
	private EditText mEditFridgeOwn;
	private EditText mEditDrinkShelf;
	private EditText mEditDrinkSell;
	private EditText mEditFoodShelf;
	private EditText mEditFoodSell;
	private EditText mEditFoodPecSell;
	private EditText mEditDrinkPecSell;
	private Spinner mSpinnerProvince;
	private Spinner mSpinnerCity;
	private Spinner mSpinnerCounty;
	private Spinner mSpinnerRouteProperty;
	private Spinner mSpinnerRouteAttribute;
	private Spinner mSpinnerSaleLocation;
	private Spinner mSpinnerSeries;
	private Spinner mSpinnerBusiness;
	private Spinner mSpinnerparentSeries;
	private RadioGroup mWhetherPecFood;
	private RadioGroup mWhetherPecDrink;   //是否是我司乳饮销售点
	private ManagerDB mDB;
	/**
	 * Province names read from ManagerDB in initAdministrativeArea; a spinner position maps
	 * straight to an index in this list.
	 */
	private List<String> mProvinceList;
	/**
	 * Final so the city adapter and the worker thread always share one list object; the province
	 * listener clears and refills it in place.
	 */
	private final List<String> mCityList = new ArrayList<String>();
	/**
	 * Filled in place by the city listener, the same way mCityList is filled by the province
	 * listener.
	 */
	private final List<String> mCountyList = new ArrayList<String>();
	/**
	 * Used only by the province spinner's onNothingSelected as the index to read back into the
	 * entity.
	 */
	private int mIndexSelectProvince;
	/**
	 * Last picked city position, stored by the city listener and read back by its
	 * onNothingSelected.
	 */
	private int mIndexSelectCity;
	/**
	 * Last picked county position, read back when the county spinner reports nothing selected.
	 */
	private int mIndexSelectCounty;
	private Dialog mDialogAdministrative;
	private List<RoutePropertyEntity> mRoutePropertyList;
	/**
	 * Route attributes for the chosen route property, always headed by a "--请选择--" entry with key
	 * "0"; refilled in place so mRouteAttributeAdapter sees the new items.
	 */
	List<RouteAttributeEntity> mRouteAttributeList;
	private List<SaleLocationEntity> mSaleLocationList;
	private List<SeriesEntity> mSeriesList;
	private List<SeriesEntity> mBusinessList;    //业务规模列表
	/**
	 * Fixed choices food "1", milk drink "2" and new business "6", used for PARENT_SERIES.
	 */
	private List<SeriesEntity> parentSeriesList;
	/**
	 * Record as handed to the two-argument showInfo; checkDataChange compares against it and
	 * putValuesToEntity takes EMP_CODE from it. The one-argument showInfo leaves it as the empty
	 * entity made in onAttach.
	 */
	private SalePointEntity mSalePointEntity;
	/**
	 * Working copy: spinners, dialogs and putValuesToEntity write here, and this object is what
	 * modifyConSaleInfo saves and the delete calls read CUST_ID from.
	 */
	private  SalePointEntity mModifySaleEntity;
	private Button mEditCustomerParent;
	private LatLng newPointLatLng;
	private LinearLayout mapLinearLayout;
	private EditText SalePointCoordinate;
	private ImageView mapLocation;
	private MyListView mCustomerParentListView;
	/**
	 * Every customer that may be picked as a parent, loaded in showDirectSalesCust; all parent
	 * dialogs and flag arrays index into this list.
	 */
	private List<CustomerParentEntity> mCustomerParentList;
	/**
	 * Food parents passed to modifyConSaleInfo: starts as the stored food parents and gains or
	 * loses entries in the food dialog; stored entries are marked with STATUS rather than dropped.
	 */
	private List<CustomerParentEntity> mChooseCustomerParentList;
	private MyCustomerParentAdapter mCustParentAdapter;
	private AlertDialog.Builder mCustomerParentDialog;
	/**
	 * Display names for the multi-choice dialogs, at the same index as mCustomerParentList; shared
	 * by all three dialogs.
	 */
	private String[] mParentNameItems;
	/**
	 * Customer ids at the same index as mCustomerParentList, used to match dialog rows against
	 * stored parents.
	 */
	private String[] mParentIDItems;
	/**
	 * Current tick per customer for the food dialog; the dialog writes each click into it straight
	 * away.
	 */
	private boolean[] mParentChecks;
	/**
	 * Tick state as loaded, before any dialog use; checkDataChange compares it to mParentChecks to
	 * detect a changed food parent set.
	 */
	private boolean[] mParentIsHisChecks;
	/**
	 * True where the customer was already stored as a food parent; such rows are marked by STATUS
	 * instead of being added or removed.
	 */
	private boolean[] mParentIsHis;
	private Button mEditCustomerParentMilk;//针对乳饮增加上级客户链接
	private MyListView mCustomerParentMilkListView;
	/**
	 * Milk drink parents, kept the same way as mChooseCustomerParentList.
	 */
	private List<CustomerParentEntity> mChooseCustomerParentMilkList;
	private MyCustomerParentAdapter mCustParentMilkAdapter;
	private AlertDialog.Builder mCustomerParentMilkDialog;
	private boolean[] mParentMilkChecks;
	private boolean[] mParentMilkIsHisChecks;
	private boolean[] mParentMilkIsHis;
	private Button mEditCustomerParentNewCause;//针对新事业增加上级客户链接
	private MyListView mCustomerParentNewCauseListView;
	/**
	 * New business parents, kept the same way as mChooseCustomerParentList.
	 */
	private List<CustomerParentEntity> mChooseCustomerParentNewCauseList;
	private MyCustomerParentAdapter mCustParentNewCauseAdapter;
	private AlertDialog.Builder mCustomerParentNewCauseDialog;
	private boolean[] mParentNewCauseChecks;
	private boolean[] mParentNewCauseIsHisChecks;
	private boolean[] mParentNewCauseIsHis;
	private LocalBroadcastManager mLocalBroadcastManager;
	private IntentFilter mIntentFilter;
	/**
	 * STATUS value put on a stored parent that was unticked; 0 puts it back.
	 */
	private static final int KEY_DELETE = 2;
	private UserInfoEntity mUserInfo;
	private double mCurrentLatitude;
	private double mCurrentLongitude;
	private DataHandleReceiver mDataHandleReceiver;
	/**
	 * Set from the bundle in showInfo; while true the route property listener leaves the route
	 * attribute spinner disabled.
	 */
	private boolean mIsLockedView;
	private EditText mEditContactorPhone;
	private EditText mEditCustContactor;
	/**
	 * Set by checkDataChange before each save and passed to modifyConSaleInfo.
	 */
	private boolean dataChange;    //数据是否变化
	private boolean isDeleteAll = true;
	ArrayAdapter<RouteAttributeEntity> mRouteAttributeAdapter;
	/**
	 * True until showSpinner finishes, so the series listener does not toast while the stored
	 * values are being selected.
	 */
	private boolean mFirstShow;
	/**
	 * Starts false; only when true does checkDataChange compare PARENT_SERIES.
	 */
	private boolean isExistParentCust = false;
	
	private CustomProgress mProgressDialog;
	private RequestQueue mQueue;  //声明网络请求队列
	/**
	 * Index of the next address in ConfigSync.getIPs to try after a failed network test; it only
	 * grows.
	 */
	private int mTryIpCount;
	/**
	 * Action the map screen's result broadcast uses; registerReceiver listens for it.
	 */
	public static final String ACTION_RESULT_BROADCAST = "com.cytarix.pec.ui.OVERLAY_RESULT_BRODCAST";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		//注册广播接收器，处理地图选点返回的坐标
		registerReceiver();
		mUserInfo = AppUtils.getUserInfo(mContext);
		mIsLockedView = false;
		mFirstShow = true;

		mDB = new ManagerDB(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		mModifySaleEntity = new SalePointEntity();
		mSalePointEntity = new SalePointEntity();
		mChooseCustomerParentList = new ArrayList<>();
		mChooseCustomerParentMilkList = new ArrayList<>();
		mChooseCustomerParentNewCauseList = new ArrayList<>();
	}

	@Override
	public void onDetach() {
		// Undoes the registration made in onAttach, so no coordinate broadcast reaches a detached
		// fragment.
		mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// button_first saves through checkParentCust, button_next asks to cancel, button_delete
		// starts the network test that leads to the delete check, and the three parent buttons
		// open their multi-choice dialogs.
		switch (v.getId()) {
		case R.id.edit_administrative_area:
			mDialogAdministrative.show();
			break;
		case R.id.edit_customer_parent:
			showCustomerParentDialog();
			break;
		case R.id.edit_customer_parent_milk:
			showCustomerParentMilkDialog();
			break;
		case R.id.edit_customer_parent_newcause:
			showCustomerParentNewCauseDialog();
			break;
		case R.id.button_delete:    //删除按钮：先检测网络，再校验是否可删除
			// The progress dialog stays up through the network test and is closed by the handler's
			// failure cases or by the delete check response.
			openProgressDialog("正在处理结果请等待");
			
			// Starts with the current address; failures move on through ConfigSync.getIPs via
			// handler message 294.
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
			break;
		case R.id.button_first:
			 checkParentCust();
			 break;
		case R.id.button_next:
			DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initialization() {//初始化界面布局
		super.initialization();
		initView();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_show_salepoint;
	}

	@Override
	protected void bindListener() {
		// Depends on initView having found these buttons; unbindListener clears the same set.
		mButtonSave.setOnClickListener(this);//保存按钮绑定监听事件
		mButtonDelete.setOnClickListener(this);//删除
		mButtonCancel.setOnClickListener(this);//取消
		mEditAdministrativeArea.setOnClickListener(this);//弹出行政区域的按钮
		mEditCustomerParent.setOnClickListener(this);//弹出食品上级客户添加界面
		mEditCustomerParentMilk.setOnClickListener(this);//添加乳饮上级客户
		mEditCustomerParentNewCause.setOnClickListener(this);//添加新事业上级客户
	}

	@Override
	protected void unbindListener() {
		mButtonSave.setOnClickListener(null);
		mButtonDelete.setOnClickListener(null);
		mButtonCancel.setOnClickListener(null);
		mEditAdministrativeArea.setOnClickListener(null);
		mEditCustomerParent.setOnClickListener(null);
		mEditCustomerParentMilk.setOnClickListener(null);
		mEditCustomerParentNewCause.setOnClickListener(null);
	}

	/**
	 * Finds every view and then wires the coordinate field, the administrative area dialog and the
	 * spinners. The contact fields are looked up after those helpers, so nothing in them may touch
	 * the contact fields.
	 */
	private void initView() {

		mEditCustName = (EditText) mBaseView.findViewById(R.id.edit_custName);
		mEditCustAddress = (EditText) mBaseView
				.findViewById(R.id.edit_custAddress);
		mEditRemark = (EditText) mBaseView.findViewById(R.id.edit_remark);
		mEditOriCustCode = (EditText) mBaseView.findViewById(R.id.edit_origi_custcode);
		// The original customer code is shown but cannot be typed in.
		mEditOriCustCode.setFocusable(false);
		mEditAdministrativeArea = (Button) mBaseView
				.findViewById(R.id.edit_administrative_area);
		mEditFridgeOwn = (EditText) mBaseView.findViewById(R.id.edit_ridge_own);
		mEditDrinkShelf = (EditText) mBaseView
				.findViewById(R.id.edit_drink_shelf);
		mEditDrinkSell = (EditText) mBaseView
				.findViewById(R.id.edit_drink_sell);
		mEditFoodShelf = (EditText) mBaseView
				.findViewById(R.id.edit_food_shelf);
		mEditFoodSell = (EditText) mBaseView.findViewById(R.id.edit_food_sell);
		mEditFoodPecSell = (EditText) mBaseView
				.findViewById(R.id.edit_food_pec_sell);
		mEditDrinkPecSell = (EditText) mBaseView
				.findViewById(R.id.edit_drink_pec_sell);
		mWhetherPecFood = (RadioGroup) mBaseView
				.findViewById(R.id.rg_whether_pec_food);
		mWhetherPecDrink = (RadioGroup) mBaseView
				.findViewById(R.id.rg_whether_pec_drink);

		
		// Shows the button row that holds save, delete and cancel.
		View areaFunction = mBaseView.findViewById(R.id.area_function);
		areaFunction.setVisibility(View.VISIBLE);

		mButtonSave = (Button) mBaseView.findViewById(R.id.button_first);
		mButtonDelete = (Button) mBaseView.findViewById(R.id.button_delete);
		mButtonCancel = (Button) mBaseView.findViewById(R.id.button_next);

		mapLinearLayout = (LinearLayout) mBaseView.findViewById(R.id.location_layout);
		SalePointCoordinate = (EditText) mBaseView.findViewById(R.id.et_sale_point_location);
		mapLocation = (ImageView) mBaseView.findViewById(R.id.map_location);
		
		mEditCustomerParent = (Button) mBaseView.findViewById(R.id.edit_customer_parent);
		mEditCustomerParent.setVisibility(View.VISIBLE); // 让其显示出来

		mEditCustomerParentMilk = (Button) mBaseView.findViewById(R.id.edit_customer_parent_milk);
		mEditCustomerParentMilk.setVisibility(View.VISIBLE);// 显示乳饮上级
		mEditCustomerParentNewCause = (Button) mBaseView.findViewById(R.id.edit_customer_parent_newcause);
		mEditCustomerParentNewCause.setVisibility(View.VISIBLE);// 显示新事业上级客户
		
		mCustomerParentListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent);
		mCustomerParentMilkListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_milklist);
		mCustomerParentNewCauseListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_causelist);
		
		// These three calls must come after the views above are found, since they set listeners
		// and adapters on them.
		initLocationChange();
		initAdministrativeArea();
		initSpinner();
		
		mEditCustContactor = (EditText) mBaseView.findViewById(R.id.edit_cust_contactor);
		mEditContactorPhone = (EditText) mBaseView.findViewById(R.id.edit_contactor_phone);

	}
	/**
	 * Coordinate editing has two routes: touching the field opens a small latitude/longitude
	 * dialog, and the map icon opens GetMapLocationActivity, whose result returns through
	 * DataHandleReceiver. Both leave the field in the form "(lat,lon)".
	 */
	private void initLocationChange(){   //点击坐标框弹出经纬度输入对话框，点击地图图标跳转地图选点
		
		SalePointCoordinate.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event){
				  // TYPE_NULL keeps the keyboard away, and returning true consumes every touch, so
				  // the field is only ever changed through the dialog or the map.
				  SalePointCoordinate.setInputType(InputType.TYPE_NULL);
			        // Opens the dialog on finger up only, so one tap opens one dialog.
			        if(event.getAction() == MotionEvent.ACTION_UP){
			         	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService  
			        			(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = inflater.inflate(R.layout.location_dialog, null);
						final Dialog coordDialog = new Dialog(mContext, R.style.my_dialog_style);
						coordDialog.setContentView(dialogView);// 为对话框设置内容
						coordDialog.setCancelable(false); // 点击其它位置不取消
						Button confirm = (Button) dialogView.findViewById(R.id.confirm123);
						Button cancle = (Button) dialogView.findViewById(R.id.cancle123);
						final EditText lat = (EditText) dialogView.findViewById(R.id.lat);
						final EditText lon = (EditText) dialogView.findViewById(R.id.lon);
						//从界面edit中取出经纬度，如果为空则不填充
						if(("").equals(SalePointCoordinate.getText().toString().trim())){
							
						} else {
							// Drops the surrounding parentheses: "(31.2,121.5)" becomes
							// "31.2,121.5", which splits into "31.2" for latitude and "121.5" for
							// longitude.
							String latLonText = SalePointCoordinate.getText().toString().substring(1, SalePointCoordinate.getText().toString().trim().length()-1);
							
							lat.setText(latLonText.split(",")[0]);
							lon.setText(latLonText.split(",")[1]);
						}
						// The field is rewritten only when both values are filled; with either one
						// blank the dialog closes and the old text stays.
						confirm.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								//经纬度都填写时才回写到界面
								if(("").equals(lat.getText().toString().trim())||("").equals(lon.getText().toString().trim())){
								} else {
									SalePointCoordinate.setText("(" + lat.getText().toString().trim() + "," + lon.getText().toString().trim() + ")");
								}
								coordDialog.cancel();//对话框取消	
							}
						});
						cancle.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {//点击取消则取消【定位】对话框
								coordDialog.cancel();
							}
						});

						coordDialog.show();
			        }
			        return true;
			}


		});
		

		// Passes the current "(lat,lon)" text to the map screen; the picked point comes back as an
		// ACTION_RESULT_BROADCAST broadcast, not as an activity result.
		mapLocation.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GetMapLocationActivity.class);//传递参数到GetMapLocationActivity
					intent.putExtra("CustPoint", SalePointCoordinate.getText().toString());//当前坐标文本
					startActivity(intent);
			  }
		});
	}

	//行政区域
	private void initAdministrativeArea() {
		// Province, city and county spinners live in one dialog; each selection writes its name
		// into mModifySaleEntity at once, and the OK button then builds the shown text and looks
		// up the region id.
		View dialogAdministrative = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_administrative, null);
		mSpinnerProvince = (Spinner) dialogAdministrative
				.findViewById(R.id.spinner_province);
		mSpinnerCity = (Spinner) dialogAdministrative
				.findViewById(R.id.spinner_city);
		mSpinnerCounty = (Spinner) dialogAdministrative
				.findViewById(R.id.spinner_county);

		// 数据库查询省份
		mProvinceList = mDB.getProvince();
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item, mProvinceList);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerProvince.setAdapter(provinceAdapter);//初始化省份列表
		mSpinnerProvince //省份选择项监听事件
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The province name goes into the entity before the city list is reloaded,
						// so the entity can hold a new province with an old city until the city
						// spinner reports a selection.
						final String selectProvince = mProvinceList.get(arg2);//当前选择的省份
						mModifySaleEntity.setPROVINCE(selectProvince);//修改当前销售点实体的省份属性
						//在子线程获取城市列表，并等待其完成
						final CountDownLatch provinceCount = new CountDownLatch(1);
						ExecutorService provinceExe = Executors
								.newCachedThreadPool();    
						provinceExe.execute(new Runnable() {
							@Override
							public void run() {
								List<String> list = mDB
										.getCity(selectProvince);
								if (list != null) {
									mCityList.clear();
									mCityList.addAll(list);
								}
								provinceCount.countDown();
							}
						});
						try {
							provinceCount.await();
							provinceExe.isShutdown();
						} catch (InterruptedException e) {
							Log.e("更换城市列表", e);
						}
						// A fresh adapter over the same mCityList changes the city selection, and
						// the city listener then reloads the counties, so one province pick drives
						// the whole chain.
						ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
								mContext, android.R.layout.simple_spinner_item,
								mCityList);
						cityAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinnerCity.setAdapter(cityAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// Falls back to the list entry at mIndexSelectProvince.
						final String selectProvince = mProvinceList
								.get(mIndexSelectProvince);
						mModifySaleEntity.setPROVINCE(selectProvince);
					}
				});

		mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//监听市的变化

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mIndexSelectCity = arg2;//当前选择的序号
				// Reads the name from mCityList, which the province listener has just refilled.
				final String selectCity = mCityList.get(arg2);
				mModifySaleEntity.setCITY(selectCity);//修改实体中市的信息
				final CountDownLatch countryCount = new CountDownLatch(1);
				ExecutorService countryExe = Executors.newCachedThreadPool();//缓存线程池
				countryExe.execute(new Runnable() {   //创建线程
					@Override
					public void run() {
						List<String> list = mDB.getRegional(selectCity);
						if (list != null) {
							mCountyList.clear();
							mCountyList.addAll(list);
						}
						countryCount.countDown();
					}
				});
				try {
					// Same blocking wait as for cities; on a null result mCountyList keeps the
					// previous city's counties.
					countryCount.await();
					countryExe.isShutdown();
				} catch (InterruptedException e) {
					Log.e("更换县市列表", e);
				}
				ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item,
						mCountyList);
				countyAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerCounty.setAdapter(countyAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				final String selectCity = mCityList.get(mIndexSelectCity);
				mModifySaleEntity.setCITY(selectCity);
			}
		});
		//县的变化
		mSpinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only records the county; no further list depends on it.
				mIndexSelectCounty = arg2;
				final String selectCounty = mCountyList.get(arg2);
				mModifySaleEntity.setTOWN(selectCounty);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				final String selectCounty = mCountyList
						.get(mIndexSelectCounty);
				mModifySaleEntity.setTOWN(selectCounty);
			}
		});

		// 行政区域对话框
		AlertDialog.Builder adBuilderAdministrative = new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_administrative)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(dialogAdministrative)
				.setPositiveButton(R.string.string_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showAdministrativeArea();   //确定后显示所选行政区域
							}
						})
				.setNegativeButton(R.string.string_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
		// Created once here and reused by every click on the administrative area button.
		mDialogAdministrative = adBuilderAdministrative.create();

	}

	/**
	 * Builds the route property, route attribute, sale location, business size, series and parent
	 * series spinners. Most lists start with a "--请选择--" entry keyed "0" at position 0, which the
	 * listeners turn into an empty string, and checkBeforeSave rejects empty values.
	 */
	private void initSpinner() {
		// 通路性质
		mRoutePropertyList = new ArrayList<RoutePropertyEntity>();
		RoutePropertyEntity routeProperty = new RoutePropertyEntity();
		routeProperty.setROUTE_NAME("--请选择--");
		routeProperty.setROUTE_KEY("0");
		mRoutePropertyList.add(routeProperty);
		// The placeholder is added before the DB rows, so DB row n sits at spinner position n+1.
		mRoutePropertyList.addAll(mDB.getRouteProperty());
		mSpinnerRouteProperty = (Spinner) mBaseView
				.findViewById(R.id.spinner_route_property);
		ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<RoutePropertyEntity>(
				mContext, android.R.layout.simple_spinner_item,
				mRoutePropertyList);
		routePropertyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRouteProperty.setAdapter(routePropertyAdapter);
		// 通路性质选择监听
		mSpinnerRouteProperty
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Choosing the placeholder clears PATHWAY_PROPERTY and also forces the
						// attribute spinner back to its placeholder and disables it, so no
						// attribute can stay picked without a property.
						if (position == 0) {
							mModifySaleEntity.setPATHWAY_PROPERTY("");
							
							mSpinnerRouteAttribute.setSelection(0);  //属性spinner固定为请选择。
							mSpinnerRouteAttribute.setEnabled(false);//此时滚动框不可选择
						} else {
							mModifySaleEntity
									.setPATHWAY_PROPERTY(mRoutePropertyList
											.get(position).getROUTE_KEY());
							// In a locked view the attribute spinner stays disabled even after a
							// property is picked.
							if (!mIsLockedView) {
								mSpinnerRouteAttribute.setEnabled(true);
							}
							// Refilled in place so mRouteAttributeAdapter, which wraps this list,
							// only needs notifyDataSetChanged. Example: property key "5" gives the
							// placeholder plus getRouteAttribute("5") rows.
							mRouteAttributeList.clear();
							RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
							routeAttribute.setRouteAttribute("--请选择--");
							routeAttribute.setRouteKey("0");
							mRouteAttributeList.add(routeAttribute);
							mRouteAttributeList.addAll(mDB
									.getRouteAttribute(mRoutePropertyList
											.get(position).getROUTE_KEY()));
							mRouteAttributeAdapter.notifyDataSetChanged();
						}// end of else
					}// end of onItemSelected

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// 通路属性
		mRouteAttributeList = new ArrayList<RouteAttributeEntity>();
		RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
		routeAttribute.setRouteAttribute("--请选择--");
		routeAttribute.setRouteKey("0");
		mRouteAttributeList.add(routeAttribute);
		mSpinnerRouteAttribute = (Spinner) mBaseView
				.findViewById(R.id.spinner_route_attribute);
		mRouteAttributeAdapter = new ArrayAdapter<RouteAttributeEntity>(
				mContext, android.R.layout.simple_spinner_item,
				mRouteAttributeList);
		mRouteAttributeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRouteAttribute.setAdapter(mRouteAttributeAdapter);
		// 通路属性选择监听
		mSpinnerRouteAttribute
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 is the placeholder and stores an empty string; any other
						// position stores that row's key.
						if (arg2 == 0) {
							mModifySaleEntity.setPATHWAY_ATTRIBUTE("");
						} else {
							mModifySaleEntity.setPATHWAY_ATTRIBUTE(mRouteAttributeList.get(arg2).getRouteKey());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// Disabled until a route property other than the placeholder is chosen.
		mSpinnerRouteAttribute.setEnabled(false);// 默认为不可选择

		//售点位置
		mSpinnerSaleLocation = (Spinner) mBaseView
				.findViewById(R.id.spinner_sale_location);
		// 获取数据库中的售点位置放到list
		mSaleLocationList = new ArrayList<SaleLocationEntity>();
		SaleLocationEntity saleLocation = new SaleLocationEntity();
		saleLocation.setSaleLocation("--请选择--");
		saleLocation.setLocationKey("0");
		mSaleLocationList.add(saleLocation);
		// Same layout as the route lists: placeholder at 0, DB rows after it.
		mSaleLocationList.addAll(mDB.getSaleLocation());
		// 适配器
		ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<SaleLocationEntity>(
				mContext, android.R.layout.simple_spinner_item,
				mSaleLocationList);
		saleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSaleLocation.setAdapter(saleAdapter);
		// 售点位置选择监听
		mSpinnerSaleLocation
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 stores an empty string, which checkBeforeSave reports as a
						// missing sale location.
						if (arg2 == 0) {
							mModifySaleEntity.setSALE_POSITION("");
						} else {
							mModifySaleEntity.setSALE_POSITION(mSaleLocationList.get(arg2) 
									.getLocationKey());
						}// end of else
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		//业务规模
		mSpinnerBusiness = (Spinner) mBaseView.findViewById(R.id.spinner_business);
		// Fixed sizes A, B and C after a placeholder. The entity stores the name, not the key, so
		// picking position 0 stores the placeholder text itself, and showSpinner later matches by
		// name.
		mBusinessList = new ArrayList<>();//创建业务规模列表
		SeriesEntity entity = new SeriesEntity();
		entity.setSERIES_KEY("0");
		entity.setSERIES_NAME("--请选择--");
		mBusinessList.add(entity);
		
		SeriesEntity entityA = new SeriesEntity();
		entityA.setSERIES_KEY("1");
		entityA.setSERIES_NAME("A");
		mBusinessList.add(entityA);
		
		SeriesEntity entityB = new SeriesEntity();
		entityB.setSERIES_KEY("2");
		entityB.setSERIES_NAME("B");
		mBusinessList.add(entityB);
		
		SeriesEntity entityC = new SeriesEntity();
		entityC.setSERIES_KEY("3");
		entityC.setSERIES_NAME("C");
		mBusinessList.add(entityC);
		
		ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<SeriesEntity>
			(mContext, android.R.layout.simple_spinner_item, mBusinessList);//创建适配器
		businessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBusiness.setAdapter(businessAdapter);
		mSpinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores SERIES_NAME, e.g. position 2 stores "B".
				mModifySaleEntity.setNEW_BUSINESS_LEVEL(mBusinessList.get(position).getSERIES_NAME());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//体系
		mSpinnerSeries = (Spinner) mBaseView.findViewById(R.id.spinner_series);
		// No placeholder here, so position 0 is a real series read from the DB.
		mSeriesList = new ArrayList<SeriesEntity>();
		mSeriesList.addAll(mDB.getCustSeries());//追加从数据库取到的体系数据
		ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<SeriesEntity>(
				mContext, android.R.layout.simple_spinner_item, mSeriesList);
		seriesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSeries.setAdapter(seriesAdapter);
		// 体系选择监听
		mSpinnerSeries
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A series is accepted only if it equals the signed-in user's series or is
						// "3". Example: user series "1" picking "2" stores an empty SERIES and,
						// after the first fill, shows a toast; the save then stops at "请选择体系". For
						// an accepted pick, the business size spinner is enabled only for "6" or
						// "3".
						String selectSeries = mSeriesList.get(arg2).getSERIES_KEY();
						UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);
						if (TextUtils.equals(userInfo.getSeries(), selectSeries)
								|| TextUtils.equals("3", selectSeries)) {  //决定是否可以修改体系
							mModifySaleEntity.setSERIES(selectSeries);
							if (TextUtils.equals(selectSeries, "6") || TextUtils.equals(selectSeries, "3")) { //决定业务规模是否可选
								mSpinnerBusiness.setEnabled(true);
							} else {
								mSpinnerBusiness.setEnabled(false);
							}
						} else {
							mModifySaleEntity.setSERIES("");
							if(!mFirstShow){
								ToastUtils.showCenterToast(mContext, "体系修改无效，请重新选择！");
							}
							
						}    
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		// Parent series list has no placeholder; the first entry, food, is the default.
		mSpinnerparentSeries = (Spinner) mBaseView.findViewById(R.id.spinner_parent_series);
		parentSeriesList = new ArrayList<SeriesEntity>();
		SeriesEntity eFood = new SeriesEntity();
		eFood.setSERIES_KEY("1");
		eFood.setSERIES_NAME("食品");
		parentSeriesList.add(eFood);
		SeriesEntity eDrink = new SeriesEntity();
		eDrink.setSERIES_KEY("2");
		eDrink.setSERIES_NAME("乳饮");
		parentSeriesList.add(eDrink);
		SeriesEntity eBusiness = new SeriesEntity();
		eBusiness.setSERIES_KEY("6");
		eBusiness.setSERIES_NAME("新事业");
		parentSeriesList.add(eBusiness);
		ArrayAdapter<SeriesEntity> parentSeriesAdapter = new ArrayAdapter<SeriesEntity>(mContext, 
			android.R.layout.simple_spinner_item, parentSeriesList);//创建适配器
		parentSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerparentSeries.setAdapter(parentSeriesAdapter);
		mSpinnerparentSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the key, e.g. position 2 stores "6".
				mModifySaleEntity.setPARENT_SERIES(parentSeriesList.get(position).getSERIES_KEY());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}

	/**
	 * Builds "province-city-county" from the names the spinners stored, shows it, and saves the
	 * matching region id into the entity, which checkDataChange compares with the original.
	 */
	protected void showAdministrativeArea() {
		StringBuilder administrative = new StringBuilder();
		administrative.append(mModifySaleEntity.getPROVINCE()).append("-")
				.append(mModifySaleEntity.getCITY()).append("-")
				.append(mModifySaleEntity.getTOWN());
		mEditAdministrativeArea.setText(administrative.toString());
		String regionalId = mDB.getRegionalId(mModifySaleEntity.getPROVINCE(),
				mModifySaleEntity.getCITY(), mModifySaleEntity.getTOWN());
		mModifySaleEntity.setCUST_REGIONAL(regionalId);
	}

	/**
	 * Fills the views and copies the key fields without locking anything; mSalePointEntity is not
	 * replaced here.
	 */
	public void showInfo(SalePointEntity salepoint) {
		// 显示客户信息
		showSalePoint(salepoint);

		cloneDecisiveInfo(salepoint);
	}

	/**
	 * operate_limit defaults to true, so a bundle without it opens a locked, read-only view. Only
	 * the unlocked path copies CUST_ID and the other key fields into mModifySaleEntity.
	 */
	public void showInfo(SalePointEntity salepoint, Bundle bundle) {
		boolean isOperateLimit = bundle.getBoolean("operate_limit", true);
		mIsLockedView = isOperateLimit;

		mSalePointEntity = salepoint;

		// 显示客户信息
		showSalePoint(salepoint);
		// 地图权限
		String roleId = mUserInfo.getRoleId();
		// The map coordinate row is shown only for users whose role id equals this fixed value;
		// other users never see it.
		if (TextUtils.equals("2626268328155cc601281dc7fca20088",
				roleId)) {
			mapLinearLayout.setVisibility(View.VISIBLE);
		}

		// Locked: views are disabled and the message resource in operate_tip is shown.
		if (isOperateLimit) {
			lockOperateView();
			int tipResourceId = bundle.getInt("operate_tip");
			ToastUtils.showCenterToast(mContext, tipResourceId);
		} else {
			cloneDecisiveInfo(salepoint);    //克隆决定性信息
		}
	}

	/**
	 * Makes the form read-only: text fields lose focus ability, spinners, radio buttons, save,
	 * delete and the coordinate controls are disabled.
	 */
	private void lockOperateView() {
		// 禁止修改显示数据
		mEditCustName.setFocusable(false);
		mEditCustAddress.setFocusable(false);
		mEditRemark.setFocusable(false);
		mEditAdministrativeArea.setFocusable(false);
		mEditAdministrativeArea.setEnabled(false);
		mSpinnerRouteProperty.setEnabled(false);
		mSpinnerRouteAttribute.setEnabled(false);
		mSpinnerSaleLocation.setEnabled(false);
		mSpinnerSeries.setEnabled(false);
		mSpinnerBusiness.setEnabled(false);
		mSpinnerparentSeries.setEnabled(false);

		mEditFridgeOwn.setFocusable(false);
		mEditDrinkShelf.setFocusable(false);
		mEditDrinkSell.setFocusable(false);
		mEditFoodShelf.setFocusable(false);
		mEditFoodSell.setFocusable(false);
		mEditFoodPecSell.setFocusable(false);
		mEditDrinkPecSell.setFocusable(false);
		mEditOriCustCode.setFocusable(false);
		
		// Child 0 of each radio group is yes and child 1 is no, as showRadioButton and
		// putValuesToEntity also assume.
		mWhetherPecFood.getChildAt(0).setEnabled(false);
		mWhetherPecFood.getChildAt(1).setEnabled(false);
		mWhetherPecDrink.getChildAt(0).setEnabled(false);
		mWhetherPecDrink.getChildAt(1).setEnabled(false);

		mButtonSave.setEnabled(false);
		mButtonDelete.setEnabled(false);
		SalePointCoordinate.setEnabled(false);
		mapLocation.setEnabled(false);

		// 禁止修改可编辑数据
		mEditCustomerParent.setEnabled(false);
		mEditCustContactor.setFocusable(false);
		mEditContactorPhone.setFocusable(false);
	}

	/**
	 * Copies the fields that are not edited on screen but have to travel with the save: customer
	 * id and code, business executive, creation date and coordinates. The coordinates are
	 * overwritten later only if the coordinate text can be parsed.
	 */
	private void cloneDecisiveInfo(SalePointEntity salepoint) {
		String modifyCustId = salepoint.getCUST_ID();
		mModifySaleEntity.setCUST_ID(modifyCustId);

		String cust_code = salepoint.getCUST_CODE();
		mModifySaleEntity.setCUST_CODE(cust_code);

		String businessExecutive = salepoint.getBUSINESS_EXECUTIVE();
		mModifySaleEntity.setBUSINESS_EXECUTIVE(businessExecutive);

		String createDate = salepoint.getCREATE_DT();
		mModifySaleEntity.setCREATE_DT(createDate);
		
		//经纬度
		Double lat = salepoint.getLATITUDE();
		mModifySaleEntity.setLATITUDE(lat);
		
		Double lon = salepoint.getLONGITUDE();
		mModifySaleEntity.setLONGITUDE(lon);
	}

	/**
	 * Pushes every stored value into the views. The region id goes into the entity while its
	 * display name goes on the button. The order matters: showDirectSalesCust fills
	 * mChooseCustomerParentList before showSpinner reads it for the parent series.
	 */
	private void showSalePoint(SalePointEntity salepointEntity) {

		String cust_name = salepointEntity.getCUST_NAME();
		mEditCustName.setText(cust_name);

		String address = salepointEntity.getADDRESS();
		mEditCustAddress.setText(address); 
 
		String remark = salepointEntity.getDESCRIPTION();
		mEditRemark.setText(remark);

		String originalCustCode = salepointEntity.getORIGINAL_CUST_CODE();
		mEditOriCustCode.setText(originalCustCode);

		// The region id is kept as is even though the field shows only the name returned by
		// getRegionalName.
		String administra = salepointEntity.getCUST_REGIONAL();
		mModifySaleEntity.setCUST_REGIONAL(administra);
		String regionalName = mDB.getRegionalName(administra);
		mEditAdministrativeArea.setText(regionalName);

		String fridge_own = salepointEntity.getFRIDGE_QTY();// 获取冰柜数据
		mEditFridgeOwn.setText(fridge_own);
		
		//乳饮的
		String drink_shelf = salepointEntity.getMILK_SHELF();// 获取饮品类货架数
		mEditDrinkShelf.setText(drink_shelf);
		String drink_sell = salepointEntity.getMILK_COUNT_SALES();// 饮品总销售量(月平均)
		mEditDrinkSell.setText(drink_sell);
		//食品的
		String food_shelf = salepointEntity.getINSTANT_NOODLES_SHELF();// 方便面品类货架数
		mEditFoodShelf.setText(food_shelf);
		String food_sell = salepointEntity.getNOODLE_COUNT_SALES();// 方便面总销售量(月平均)
		mEditFoodSell.setText(food_sell);

		// 我司食品销售量
		String food_pec_sell = salepointEntity.getNOODLE_MONTHLY_SALES();// 获取我司产品(食品)销
		mEditFoodPecSell.setText(food_pec_sell);
		// 我司乳饮销售量
		String drink_pec_sell = salepointEntity.getMILK_MONTHLY_SALES();// 获取我司产品(乳饮)销
		mEditDrinkPecSell.setText(drink_pec_sell);
		//坐标
		SalePointCoordinate.setText("(" + salepointEntity.getLATITUDE() + "," + salepointEntity.getLONGITUDE() + ")");

		// 上级客户
		showDirectSalesCust(salepointEntity);
		// 下拉框
		showSpinner(salepointEntity);

		// 单选钮
		showRadioButton(salepointEntity);

		mEditCustContactor.setText(salepointEntity.getCONTACTOR());
		mEditContactorPhone.setText(salepointEntity.getCONTACTOR_MOBILE());
	}
    //上级客户对话框
	private void showCustomerParentDialog() {
		// mParentChecks, mParentIsHis and mParentIDItems are all built with this same length in
		// showDirectSalesCust.
		final int length = mCustomerParentList.size();
		mCustomerParentDialog = new AlertDialog.Builder(mContext)
				.setTitle("上级客户多选对话框")
				.setMultiChoiceItems(mParentNameItems, mParentChecks,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int pos, boolean checked) {
								mParentChecks[pos] = checked;
							}
						})
				.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button applies changes. A newly ticked customer that
						// was not stored before is appended once, and taken out again when
						// unticked. A stored customer that was unticked is marked STATUS 2 (the
						// deletion mark) rather than removed, so it is still passed to
						// modifyConSaleInfo; ticked again, it gets STATUS 0 back.
						for (int i = 0; i < length; i++) {
							if (mParentChecks[i]) {
								// 检测是否是显示的上级客户
								if (!mParentIsHis[i] && !mChooseCustomerParentList.contains(mCustomerParentList.get(i))) {
									mChooseCustomerParentList
											.add(mCustomerParentList.get(i));
								}
							} else if (!mParentIsHis[i]) {
								// remove depends on how CustomerParentEntity defines equality,
								// since the stored list and mCustomerParentList hold objects from
								// different DB queries.
								mChooseCustomerParentList.remove(mCustomerParentList.get(i));
							}
							if (mParentIsHis[i]) {
								// Matched by CUST_ID rather than by object, because stored parents
								// came from getDirectSalesCust while the rows came from
								// getDirectSaleCust.
								for(int j = 0; j < mChooseCustomerParentList.size(); j++) {
									if (mParentIDItems[i].equals(mChooseCustomerParentList.get(j).getCUST_ID())) {
										mChooseCustomerParentList.get(j).setSTATUS(mParentChecks[i] ? 0 : KEY_DELETE);
									}
								}
							}

						}
						// Rebuilds the food list view from the tick array.
						showCustomerParentList();
					}
				}).setNeutralButton("取  消", null);
		mCustomerParentDialog.create().show();
	}
	
	// 针对上级乳饮类
		private void showCustomerParentMilkDialog() {
			// Same steps as the food dialog, but with the milk tick arrays and list; names and ids
			// are shared with the food dialog.
			final int length = mCustomerParentList.size();
			mCustomerParentMilkDialog = new AlertDialog.Builder(mContext)
					.setTitle("上级客户多选对话框")
					.setMultiChoiceItems(mParentNameItems, mParentMilkChecks,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int pos, boolean checked) {
									mParentMilkChecks[pos] = checked;
								}
							})
					.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Add, remove and STATUS rules match the food dialog, applied to
							// mChooseCustomerParentMilkList.
							for (int i = 0; i < length; i++) {
								if (mParentMilkChecks[i]) {
									// 检测是否是显示的上级客户
									if (!mParentMilkIsHis[i] && !mChooseCustomerParentMilkList.contains(mCustomerParentList.get(i))) {
										mChooseCustomerParentMilkList.add(mCustomerParentList
												.get(i));
									}
								} else if (!mParentMilkIsHis[i]) {
									mChooseCustomerParentMilkList.remove(mCustomerParentList.get(i));
								}
								if (mParentMilkIsHis[i]) {
									for (int j = 0; j < mChooseCustomerParentMilkList.size(); j++) {
										// 当id相同
										if (mParentIDItems[i]
												.equals(mChooseCustomerParentMilkList
														.get(j).getCUST_ID())) {
											// 未勾选标记为删除，重新勾选恢复
											mChooseCustomerParentMilkList.get(j)
													.setSTATUS(mParentMilkChecks[i] ? 0 : KEY_DELETE);
										}
									}
								}

							}
							// Rebuilds the milk list view from mParentMilkChecks.
							showCustomerParentMilkList();
						}
					}).setNeutralButton("取  消", null);
			
			mCustomerParentMilkDialog.create().show(); 
		}
	
		// 对新事业上级客户添加
		private void showCustomerParentNewCauseDialog() { 
			// Same steps as the food dialog, but with the new business tick arrays and list.
			final int length = mCustomerParentList.size();
			mCustomerParentNewCauseDialog = new AlertDialog.Builder(mContext)
					.setTitle("上级客户多选对话框")
					.setMultiChoiceItems(mParentNameItems,
							mParentNewCauseChecks,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int pos, boolean checked) {
									mParentNewCauseChecks[pos] = checked;
								}
							})
					.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < length; i++) {
								// 当在多选按钮中的数据要被选中时
								if (mParentNewCauseChecks[i]) {    
									// 检测是否是显示的上级客户
									if (!mParentNewCauseIsHis[i] && !mChooseCustomerParentNewCauseList.contains(mCustomerParentList.get(i))) {
										mChooseCustomerParentNewCauseList.add(mCustomerParentList
												.get(i));
									}
								} else if (!mParentNewCauseIsHis[i]) {//删除方法的实现
									mChooseCustomerParentNewCauseList.remove(mCustomerParentList.get(i));
								}
								if (mParentNewCauseIsHis[i]) {
									for (int j = 0; j < mChooseCustomerParentNewCauseList.size(); j++) {
										if (mParentIDItems[i]
												.equals(mChooseCustomerParentNewCauseList
														.get(j).getCUST_ID())) {
											mChooseCustomerParentNewCauseList.get(j)
													.setSTATUS(mParentNewCauseChecks[i] ? 0 : KEY_DELETE);
										}
									}
								}

							}
							// Rebuilds the new business list view from mParentNewCauseChecks.
							showCustomerParentNewCauseList();
						}
					}).setNeutralButton("取  消", null);
			
			mCustomerParentNewCauseDialog.create().show(); // 创建对话框并显示
		}

	/**
	 * Shows what is ticked, not mChooseCustomerParentList, so stored parents marked STATUS 2
	 * disappear from view while still going to the save.
	 */
	protected void showCustomerParentList() {

		List<CustomerParentEntity> chooseCustomerParentList = new ArrayList<CustomerParentEntity>();
		// 重新选择 显示的上级客户
		for (int i = 0; i < mCustomerParentList.size(); i++) {
			if (mParentChecks[i]) {
				chooseCustomerParentList.add(mCustomerParentList.get(i));
			}
		}
		mCustParentAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, chooseCustomerParentList);
		mCustomerParentListView.setAdapter(mCustParentAdapter);//上级客户
	}
	

	/**
	 * Same as showCustomerParentList, for the milk drink ticks.
	 */
	protected void showCustomerParentMilkList() {
		List<CustomerParentEntity> chooseMilkCustomerParentList = new ArrayList<CustomerParentEntity>();
		// 重新选择 显示的上级客户
		for (int i = 0; i < mCustomerParentList.size(); i++) {
			if (mParentMilkChecks[i]) {
				chooseMilkCustomerParentList.add(mCustomerParentList.get(i));
			}
		}
		mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, chooseMilkCustomerParentList);

		mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);

	}
	

	/**
	 * Same as showCustomerParentList, for the new business ticks.
	 */
	protected void showCustomerParentNewCauseList() {
		List<CustomerParentEntity> chooseNewCauseCustomerParentList = new ArrayList<CustomerParentEntity>();
		// 重新选择 显示的上级客户
		for (int i = 0; i < mCustomerParentList.size(); i++) {
			if (mParentNewCauseChecks[i]) {
				chooseNewCauseCustomerParentList.add(mCustomerParentList.get(i));
			}
		}
		mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, chooseNewCauseCustomerParentList);
		mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter);

	}

	/**
	 * Loads the stored parents of this customer and sorts them into the food, milk and new
	 * business lists by PARENT_SERIES, then builds the full customer list and its tick and
	 * stored-flag arrays for the three dialogs. It runs again on each showInfo call, so all arrays
	 * are rebuilt from scratch.
	 */
	private void showDirectSalesCust(SalePointEntity salepointEntity) {
		// 显示上级客户数据
		String CustID = salepointEntity.getCUST_ID();
		List<CustomerParentEntity> list = mDB.getDirectSalesCust(CustID);  //已经维护的上级客户
		mChooseCustomerParentList.clear();
		mChooseCustomerParentMilkList.clear();//将乳饮和新事业的上级清除
		mChooseCustomerParentNewCauseList.clear();
		for (int i = 0; i < list.size(); i++) {
			// endsWith on a one-character string matches that exact value or an empty
			// PARENT_SERIES, so an empty series lands in the food list; any other series lands in
			// none.
			if ("1".endsWith(list.get(i).getPARENT_SERIES())) {
				// 放食品上级
				mChooseCustomerParentList.add(list.get(i));
			} else if ("2".endsWith(list.get(i).getPARENT_SERIES())) {
				// 放乳饮
				mChooseCustomerParentMilkList.add(list.get(i));
			} else if ("6".endsWith(list.get(i).getPARENT_SERIES())) {// 若新事业
				mChooseCustomerParentNewCauseList.add(list.get(i));
			}
		}
		// These first adapters wrap the chosen lists themselves; the dialogs later replace them
		// with adapters over fresh tick-based lists.
		mCustParentAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentList);
		mCustomerParentListView.setAdapter(mCustParentAdapter);
		
		mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentMilkList);
		mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);
		
		mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentNewCauseList);
		mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter);

		// 数据库查询客户
		mCustomerParentList = mDB.getDirectSaleCust();
		int length = mCustomerParentList.size();
		mParentNameItems = new String[length];
		mParentIDItems = new String[length];
		mParentChecks = new boolean[length];
		
		mParentMilkChecks = new boolean[length];// 乳饮
		mParentNewCauseChecks = new boolean[length];
		
		mParentIsHisChecks = new boolean[length];
		mParentMilkIsHisChecks = new boolean[length];// 乳饮
		mParentNewCauseIsHisChecks = new boolean[length];
		
		mParentIsHis = new boolean[length];
		mParentMilkIsHis = new boolean[length];// 乳饮
		mParentNewCauseIsHis = new boolean[length];
		
		// Every row starts unticked and not stored; the next loop marks the stored ones.
		for (int i = 0; i < length; i++) {
			mParentNameItems[i] = mCustomerParentList.get(i).getCUST_NAME();
			mParentIDItems[i] = mCustomerParentList.get(i).getCUST_ID();
			mParentChecks[i] = false;
			mParentMilkChecks[i] = false;// 乳饮
			mParentNewCauseChecks[i] = false;
			
			mParentIsHisChecks[i] = false;
			mParentMilkIsHisChecks[i] = false;// 乳饮
			mParentNewCauseIsHisChecks[i] = false;
			
			mParentIsHis[i] = false;
			mParentMilkIsHis[i] = false;// 乳饮
			mParentNewCauseIsHis[i] = false;
		}
		// A row is ticked, remembered as initially ticked and flagged as stored for each series
		// where its id matches a stored parent. Example: a customer stored as both food and milk
		// parent gets all three flags set in both the food and milk arrays.
		for (int i = 0; i < length; i++) {
			// 食品
			for (CustomerParentEntity entity : mChooseCustomerParentList) {
				if (mParentIDItems[i].equals(entity.getCUST_ID())) {
					mParentChecks[i] = true;
					mParentIsHisChecks[i] = true;
					mParentIsHis[i] = true;
				}
			}
			// 乳饮
			for (CustomerParentEntity entity : mChooseCustomerParentMilkList) {
				if(mParentIDItems[i].equals(entity.getCUST_ID())){
					mParentMilkChecks[i] = true;
					mParentMilkIsHisChecks[i] = true;
					mParentMilkIsHis[i] = true;
				}
			}
			//新事业
			for (CustomerParentEntity entity : mChooseCustomerParentNewCauseList) {
				if(mParentIDItems[i].equals(entity.getCUST_ID())){
					mParentNewCauseChecks[i] = true;
					mParentNewCauseIsHisChecks[i] = true;
					mParentNewCauseIsHis[i] = true;
				}
			}
		}//end for
	}

	/**
	 * Selects each spinner to match the stored record and copies the matched values into
	 * mModifySaleEntity; a value with no match leaves its spinner and entity field untouched.
	 */
	private void showSpinner(SalePointEntity salepointEntity) {
		// 省份
		final String province = salepointEntity.getPROVINCE();
		mModifySaleEntity.setPROVINCE(province);
		// The city and county selections below take effect only if mCityList and mCountyList
		// already contain those names; otherwise setSpinnerSelection leaves the spinner as it is.
		setSpinnerSelection(province, mProvinceList, mSpinnerProvince);
		// 市
		final String city = salepointEntity.getCITY();
		mModifySaleEntity.setCITY(city);
		setSpinnerSelection(city, mCityList, mSpinnerCity);
		// 区县
		final String county = salepointEntity.getTOWN();
		mModifySaleEntity.setTOWN(county);
		setSpinnerSelection(county, mCountyList, mSpinnerCounty);
		// 通路性质
		String routeProperty = salepointEntity.getPATHWAY_PROPERTY();
		// On a match the attribute list is refilled here, at once, so the attribute loop just
		// below can find the stored attribute key without waiting for the property listener.
		for (RoutePropertyEntity entity : mRoutePropertyList) {
			if (entity.getROUTE_KEY().equals(routeProperty)) {
				int index = mRoutePropertyList.indexOf(entity);
				mSpinnerRouteProperty.setSelection(index);
				
				mModifySaleEntity.setPATHWAY_PROPERTY(routeProperty);
				// 通路属性
				mRouteAttributeList.clear();
				RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
				routeAttribute.setRouteAttribute("--请选择--");
				routeAttribute.setRouteKey("0");
				mRouteAttributeList.add(routeAttribute);
				mRouteAttributeList.addAll(mDB.getRouteAttribute(mRoutePropertyList
						.get(index).getROUTE_KEY()));
				break;
			}
		}
		// 通路属性
		String routeAttribute = salepointEntity.getPATHWAY_ATTRIBUTE();
		// Searches the list just refilled; if no property matched, only the placeholder is there
		// and the stored attribute is not selected.
		for (RouteAttributeEntity entity : mRouteAttributeList) {
			if (entity.getRouteKey().equals(routeAttribute)) {
				int index = mRouteAttributeList.indexOf(entity);
				mSpinnerRouteAttribute.setSelection(index);
				mModifySaleEntity.setPATHWAY_ATTRIBUTE(routeAttribute);
				break;
			}
		}
		// 售点位置
		String saleLocation = salepointEntity.getSALE_POSITION();
		for (SaleLocationEntity entity : mSaleLocationList) {
			if (entity.getLocationKey().equals(saleLocation)) {
				int index = mSaleLocationList.indexOf(entity);
				mSpinnerSaleLocation.setSelection(index);
				mModifySaleEntity.setSALE_POSITION(saleLocation);
				break;
			}
		}
		// 体系
		String series = salepointEntity.getSERIES();
		for (SeriesEntity entity : mSeriesList) {
			if (entity.getSERIES_KEY().equals(series)) {
				int index = mSeriesList.indexOf(entity);
				mSpinnerSeries.setSelection(index);
				mModifySaleEntity.setSERIES(series);
				break;
			}
		}
		//业务规模
		String business = salepointEntity.getNEW_BUSINESS_LEVEL();
		// Matched by name, since the business spinner stores SERIES_NAME.
		for (SeriesEntity entity : mBusinessList) {
			if (entity.getSERIES_NAME().equals(business)){
				int index = mBusinessList.indexOf(entity);
				mSpinnerBusiness.setSelection(index);
				mModifySaleEntity.setNEW_BUSINESS_LEVEL(business);
				break;
			}
		}
		
		// The parent series comes only from the first stored food parent; milk and new business
		// parents do not affect it.
		String parentSeries = null;
		if (mChooseCustomerParentList.size() > 0) { // 取第一个食品上级客户的体系
			parentSeries = mChooseCustomerParentList.get(0).getPARENT_SERIES();
		} 
		
		// With a food parent, both the original and the working entity get its series and the
		// spinner selects it; without one, the spinner shows food.
		if(parentSeries != null){
			mSalePointEntity.setPARENT_SERIES(parentSeries);//上级客户的体系
			for(SeriesEntity entity : parentSeriesList){
				if(entity.getSERIES_KEY().equals(parentSeries)){
					int index = parentSeriesList.indexOf(entity);
					mSpinnerparentSeries.setSelection(index);
					mModifySaleEntity.setPARENT_SERIES(parentSeries);//上级客户的体系
					break;
				}
			}
		} else {
			mSpinnerparentSeries.setSelection(0);//没有上级客户时默认选中第一项
		}
		// Ends the first-fill phase so later invalid series picks show the series toast.
		mFirstShow = false;
		
	}

	// 根据名称 选择控件
	private void setSpinnerSelection(String key, List<String> goalList,
			Spinner goalSpinner) {
		if (!TextUtils.isEmpty(key) && goalList.contains(key)) {
			int index = goalList.indexOf(key);
			if (index < goalList.size()) {
				goalSpinner.setSelection(index);
			}
		}
	}

	// 单选钮调查确认
	private void showRadioButton(SalePointEntity salepointEntity) {
		String whetherFood = salepointEntity.getWHETHER_FOOD_SALE();
		if ("1".equals(whetherFood)) {
			((RadioButton) mWhetherPecFood.getChildAt(0)).setChecked(true);
		} else if ("0".equals(whetherFood)) {
			((RadioButton) mWhetherPecFood.getChildAt(1)).setChecked(true);
		}
		String whetherDrink = salepointEntity.getWHETHER_MILK_SALE();
		if ("1".equals(whetherDrink)) {
			((RadioButton) mWhetherPecDrink.getChildAt(0)).setChecked(true);
		} else if ("0".equals(whetherDrink)) {
			((RadioButton) mWhetherPecDrink.getChildAt(1)).setChecked(true);
		}
	}

	/**
	 * Save button entry point; it runs the save directly.
	 */
	private void checkParentCust() {
		
		modifySalepoint();

	}

	// 保存按钮
	private void modifySalepoint() {
		if (checkBeforeSave()) {
			//数据赋值
			putValuesToEntity();
			checkDataChange();
			boolean modifyResult = mDB.modifyConSaleInfo(mModifySaleEntity,
					dataChange, mChooseCustomerParentList,
					mChooseCustomerParentMilkList,
					mChooseCustomerParentNewCauseList);

			// On success the OK button broadcasts the refresh and closes the host activity; on
			// failure the form stays open for another try.
			if (modifyResult) {
				new AlertDialog.Builder(mContext)
						.setTitle("操作结果")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("恭喜您,修改成功!")
						.setPositiveButton(R.string.string_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// 发送数据
										Intent data = new Intent();

										// Receivers of this action get RefreshMap 1.
										data.setAction("com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST");
										data.putExtra("RefreshMap", 1);
										
										LocalBroadcastManager.getInstance(mContext)
												.sendBroadcast(data);
										// 销毁当前activity
										((Activity) mContext).finish();
									}
								}).create().show();
			} else {
				new AlertDialog.Builder(mContext)
						.setTitle("操作结果")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("很抱歉,修改失败!")
						.setPositiveButton(R.string.string_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

									}
								}).create().show();
			}
		}
	}

	// 保存前进行判断
	private boolean checkBeforeSave() {
		// 客户名称为空的判断
		String custName = FilterUtils.filterEmoji(mEditCustName.getText()
				.toString());
		if (TextUtils.isEmpty(custName)) {
			ToastUtils.showToast(mContext, "请输入客户名称！");
			mEditCustName.requestFocus();
			return false;
		}
		// 客户地址为空的判断
		String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText()
				.toString());
		if (TextUtils.isEmpty(custAddress)) {
			ToastUtils.showToast(mContext, "请输入客户地址！");
			mEditCustAddress.requestFocus();
			return false;
		}
		// 行政区域为空的判断
		String administrativeArea = mEditAdministrativeArea.getText()
				.toString();
		// Judged by the button text, which showSalePoint or the area dialog set.
		if (TextUtils.isEmpty(administrativeArea)) {
			ToastUtils.showToast(mContext, "请输入行政区域！");
			return false;
		}
		// 通路类型的判断
		if (TextUtils.isEmpty(mModifySaleEntity.getPATHWAY_PROPERTY())) {
			ToastUtils.showToast(mContext, "请选择通路性质！");
			return false;
		}
		if (TextUtils.isEmpty(mModifySaleEntity.getPATHWAY_ATTRIBUTE())) {
			ToastUtils.showToast(mContext, "请选择通路属性！");
			return false;
		}
		// 售点位置
		if (TextUtils.isEmpty(mModifySaleEntity.getSALE_POSITION())) {
			ToastUtils.showToast(mContext, "请选择售点位置！");
			return false;
		}
		// 体系
		String series = mModifySaleEntity.getSERIES();
		// Empty also covers a series rejected by the series listener.
		if (TextUtils.isEmpty(series)) {
			ToastUtils.showToast(mContext, "请选择体系！");
			return false;
		} else {
			if ("1".equals(series)) { // 食品体系
				if(!checkFoodRequired()){
					return false;
				}
				if(!checkDrinkTidy()){
					return false;
				}
			} else if ("2".equals(series)) { // 乳饮体系
				if(!checkDrinkRequired()){
					return false;
				}
				if(!checkFoodTidy()){
					return false;
				}
				
			} else if ("3".equals(series)) {// 食品和乳饮都必填
				if(!checkFoodRequired()){
					return false;
				}
				if(!checkDrinkRequired()){
					return false;
				}
			}
		}
		// 单选钮
		if (((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked()
				|| ((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
			// 证明：食品被选中
		} else {
			ToastUtils.showToast(mContext, R.string.message_whether_pec_food);
			return false;
		}
		if (((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked()
				|| ((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
			// 证明：饮品被选中
		} else {
			ToastUtils.showToast(mContext, R.string.message_whether_pec_drink);
			return false;
		}
		//原始客户代码
		String originalCustCode = mEditOriCustCode.getText().toString();
		// Only a non-empty code shorter than 11 characters is refused, e.g. 10 characters fails
		// and 12 passes.
		if (!TextUtils.isEmpty(originalCustCode) && originalCustCode.length() < 11){    //原始代码只有在不为空时，判断长度
			ToastUtils.showToast(mContext, "原客户代号必须为11位！");
			return false;
		}

		String contactorPhone = mEditContactorPhone.getText().toString();
		// Same length rule as the original code, applied to the contact phone, which also gets the
		// focus.
		if (!TextUtils.isEmpty(contactorPhone) && contactorPhone.length() < 11){
			ToastUtils.showToast(mContext, "联系人电话必须为11位！");
			mEditContactorPhone.requestFocus();
			return false;
		}

		return true;
	}
	
	/**
	 * 食品必填项检查
	 * @return
	 */
	private boolean checkFoodRequired(){
		String foodShelf = mEditFoodShelf.getText().toString();
		if (TextUtils.isEmpty(foodShelf)) {
			ToastUtils.showToast(mContext, "请输入食品品类货架节数！");
			return false;
		}
		String foodSell = mEditFoodSell.getText().toString();
		if (TextUtils.isEmpty(foodSell)) {
			ToastUtils.showToast(mContext, "请输入食品品类总销量！");
			return false;
		}
		String foodPecSell = mEditFoodPecSell.getText().toString();
		if (TextUtils.isEmpty(foodPecSell)) {
			ToastUtils.showToast(mContext, "请输入我司产品销量（食品）！");
			return false;
		}
		return true;
	}

	/**
	 * 乳饮必填项检查
	 * @return
	 */
	private boolean checkDrinkRequired(){
		String fridgeOwn = mEditFridgeOwn.getText().toString();
		if (TextUtils.isEmpty(fridgeOwn)) {
			ToastUtils.showToast(mContext, "请输入冰箱的台数！");
			return false;
		}
		String drinkShelf = mEditDrinkShelf.getText().toString();
		if (TextUtils.isEmpty(drinkShelf)) {
			ToastUtils.showToast(mContext, "请选择乳饮品类货架数！");
			return false;
		}
		String drinkSell = mEditDrinkSell.getText().toString();
		if (TextUtils.isEmpty(drinkSell)) {
			ToastUtils.showToast(mContext, "请选择乳饮品类总销量！");
			return false;
		}
		String drinkPecSell = mEditDrinkPecSell.getText().toString();
		if (TextUtils.isEmpty(drinkPecSell)) {
			ToastUtils.showToast(mContext, "请输入我司产品销量（乳饮）！");
			return false;
		}
		return true;
	}


	/**
	 * Copies the edited text and radio states into mModifySaleEntity and sets the fixed company
	 * code, active flag and confirm status. Original code, remark, contact and phone are written
	 * only when non-empty, so clearing one of them keeps whatever the entity already held.
	 */
	private void putValuesToEntity() {
		String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());
		mModifySaleEntity.setCUST_NAME(custName);//保存客户名
		
		String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString());
		mModifySaleEntity.setADDRESS(custAddress);//保存客户地址

		String fridgeOwn = mEditFridgeOwn.getText().toString();
		mModifySaleEntity.setFRIDGE_QTY(fridgeOwn);// 获取冰柜
		String drinkShelf = mEditDrinkShelf.getText().toString();
		mModifySaleEntity.setMILK_SHELF(drinkShelf);// 饮品货架
		String drinkSell = mEditDrinkSell.getText().toString();
		mModifySaleEntity.setMILK_COUNT_SALES(drinkSell);// 饮品销量(月平均)
		String drinkPecSell = mEditDrinkPecSell.getText().toString();
		mModifySaleEntity.setMILK_MONTHLY_SALES(drinkPecSell);// 我司产品销量（乳饮）
		
		String foodShelf = mEditFoodShelf.getText().toString();
		mModifySaleEntity.setINSTANT_NOODLES_SHELF(foodShelf);// 方便面货架
		String foodSell = mEditFoodSell.getText().toString();
		mModifySaleEntity.setNOODLE_COUNT_SALES(foodSell);// 方便面销量(月平均)
		String foodPecSell = mEditFoodPecSell.getText().toString();
		mModifySaleEntity.setNOODLE_MONTHLY_SALES(foodPecSell);// 我司销量(方便面)

		// 公司编码
		mModifySaleEntity.setCOMPANY_CODE("001");
		// 业务人员
		mModifySaleEntity.setEMP_CODE(mSalePointEntity.getEMP_CODE());
		// 有效标记
		mModifySaleEntity.setACTIVE("1");

		// 原始客户代码
		String originalCustCode = mEditOriCustCode.getText().toString();
		if (!TextUtils.isEmpty(originalCustCode)){
			mModifySaleEntity.setORIGINAL_CUST_CODE(originalCustCode);
		}
		// 备注
		String remark = FilterUtils.filterEmoji(mEditRemark.getText().toString());
		if (!TextUtils.isEmpty(remark)){
			mModifySaleEntity.setDESCRIPTION(remark);
		}
		// 是否是我司食品销售点
		if (((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked()) {
			mModifySaleEntity.setWHETHER_FOOD_SALE("1");//是
		} else if (((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
			mModifySaleEntity.setWHETHER_FOOD_SALE("0");//否
		}
		// 是否是我司乳饮销售点
		if (((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked()) {
			mModifySaleEntity.setWHETHER_MILK_SALE("1");
		} else if (((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
			mModifySaleEntity.setWHETHER_MILK_SALE("0");
		}
		// 确认状态
		mModifySaleEntity.setCONFIRM_STATUS("1");
		// 坐标：解析 "(纬度,经度)" 文本
		String location = SalePointCoordinate.getText().toString();
		// An empty coordinate field, or one with a null part, leaves LATITUDE and LONGITUDE as
		// cloneDecisiveInfo copied them.
		if(("").equals(location) || location.contains("null")){
		} else {
			// Example: "(31.2,121.5)" gives latitude 31.2 and longitude 121.5.
			location = location.substring(1, location.length()-1);
			Double saleLat = Double.valueOf(location.split(",")[0]);
			Double saleLon = Double.valueOf(location.split(",")[1]);
			mModifySaleEntity.setLATITUDE(saleLat);
			mModifySaleEntity.setLONGITUDE(saleLon);
		}
		String custContactor = mEditCustContactor.getText().toString();
		if (!TextUtils.isEmpty(custContactor)) {
			mModifySaleEntity.setCONTACTOR(custContactor);
		}
		String contactorPhone = mEditContactorPhone.getText().toString();
		if (!TextUtils.isEmpty(contactorPhone)) {
			mModifySaleEntity.setCONTACTOR_MOBILE(contactorPhone);
		}
	

	}

	/**
	 * Recomputes dataChange from scratch on each save. It counts as changed when name, address,
	 * region id, route property or attribute, sale location, series, remark or the food parent
	 * ticks differ from the original record; contact and sales figures are not compared.
	 */
	private void checkDataChange() {
		dataChange = false;
		if(!mSalePointEntity.getCUST_NAME().equals(mModifySaleEntity.getCUST_NAME())
				|| !mSalePointEntity.getADDRESS().equals(mModifySaleEntity.getADDRESS())){
			dataChange = true;
		}
		if(!mSalePointEntity.getCUST_REGIONAL().equals(mModifySaleEntity.getCUST_REGIONAL())){
			dataChange = true;
		}
		
		if(!TextUtils.equals(mSalePointEntity.getPATHWAY_PROPERTY(), mModifySaleEntity.getPATHWAY_PROPERTY())){
			dataChange = true;
		}
		if(!TextUtils.equals(mSalePointEntity.getPATHWAY_ATTRIBUTE(), mModifySaleEntity.getPATHWAY_ATTRIBUTE())){
			dataChange = true;
		}
		if(!mSalePointEntity.getSALE_POSITION().equals(mModifySaleEntity.getSALE_POSITION())){
			dataChange = true;
		}
		if(!TextUtils.equals(mSalePointEntity.getSERIES(), mModifySaleEntity.getSERIES())){
			dataChange = true;
		}
		if (!TextUtils.equals(mModifySaleEntity.getDESCRIPTION(), mSalePointEntity.getDESCRIPTION())) {
			dataChange = true;
		}
		// Example: a stored food parent unticked, or a new one ticked, makes one index differ from
		// its loaded state.
		for(int i = 0; i < mParentChecks.length; i++) {
			if (mParentIsHisChecks[i] != mParentChecks[i]) {
				dataChange = true;
			}
		}
		
		if(isExistParentCust){
			if(!mModifySaleEntity.getPARENT_SERIES().equals(mSalePointEntity.getPARENT_SERIES())){
				dataChange = true;
			}
		}
	
	}

	/**
	 * All-or-none rule: the food fields may all be empty, but once one is filled the other two are
	 * required. Example: shelf "3" with sales blank fails.
	 */
	private boolean checkFoodTidy(){
		String foodShelf = mEditFoodShelf.getText().toString();
		String foodSell = mEditFoodSell.getText().toString();
		String foodPecSell = mEditFoodPecSell.getText().toString();
		if((!TextUtils.isEmpty(foodShelf) || !TextUtils.isEmpty(foodSell) || !TextUtils.isEmpty(foodPecSell))){
			if (TextUtils.isEmpty(foodShelf) || TextUtils.isEmpty(foodSell) || TextUtils.isEmpty(foodPecSell)) {
				ToastUtils.showToast(mContext, "请保持食品采集项的完整性！");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same all-or-none rule over the four drink fields.
	 */
	private boolean checkDrinkTidy() {
		String fridgeOwn = mEditFridgeOwn.getText().toString();
		String drinkShelf = mEditDrinkShelf.getText().toString();
		String drinkSell = mEditDrinkSell.getText().toString();
		String drinkPecSell = mEditDrinkPecSell.getText().toString();
		if((!TextUtils.isEmpty(fridgeOwn) || !TextUtils.isEmpty(drinkShelf)
				|| !TextUtils.isEmpty(drinkSell) || !TextUtils.isEmpty(drinkPecSell))){
			if (TextUtils.isEmpty(fridgeOwn) || TextUtils.isEmpty(drinkShelf) 
					|| TextUtils.isEmpty(drinkSell) || TextUtils.isEmpty(drinkPecSell)) {
				ToastUtils.showToast(mContext, "请保持乳饮采集项的完整性！");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Puts the filtered remark into the entity first, since onDeletePoint passes DESCRIPTION to
	 * the delete. An empty remark needs one more confirmation; otherwise deletion runs at once.
	 */
	protected void showDeleteRemarkDialog() {
		String remark = FilterUtils.filterEmoji(mEditRemark.getText().toString());
		mModifySaleEntity.setDESCRIPTION(remark);// 获取备注信息
		if (TextUtils.equals(remark, "") || TextUtils.isEmpty(remark)) {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("删除提示")
					.setMessage("备注没填，是否继续保存?")
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								// 点击保存 执行删除操作
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {

									onDeletePoint();
								}
							}).setNegativeButton("取消", null).create();
			dialog.show();
		} else {
			onDeletePoint();
		}
	}

	/**
	 * Deletes by customer id with the remark as description; on success it broadcasts the same
	 * refresh as a save and closes the host activity, on failure only a toast is shown.
	 */
	private void onDeletePoint() {
		// 执行删除
		String cust_id = mModifySaleEntity.getCUST_ID();
		String description = mModifySaleEntity.getDESCRIPTION();
		boolean result = mDB.deleteConSalepoint(cust_id, description);
		if (result) {
			// 如果删除成功 Toast提示后 销毁当前activity.
			ToastUtils.showCenterToast(mContext, "删除成功!");
			// 发送数据
			Intent data = new Intent();
			data.setAction("com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST");
			data.putExtra("RefreshMap", 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);

			((Activity) mContext).finish();

		} else {
			// 删除失败
			ToastUtils.showCenterToast(mContext, "删除失败!");
		}
	}

	/**
	 * 注册广播接收器并实现接收事件监听
	 */
	private void registerReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_RESULT_BROADCAST);

		mDataHandleReceiver = new DataHandleReceiver();
		mLocalBroadcastManager.registerReceiver(mDataHandleReceiver,
				mIntentFilter);
	}

	// 广播接收类
	class DataHandleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ChangeLocation 1 updates the field. Missing coordinate extras fall back to
			// mCurrentLatitude and mCurrentLongitude.
			int flag = intent.getIntExtra("ChangeLocation", 0);

			// Stored in newPointLatLng even when ChangeLocation is not 1; only the message below
			// puts it on screen.
			newPointLatLng = new LatLng(intent.getDoubleExtra("centerLatitude",
					mCurrentLatitude), intent.getDoubleExtra(
					"centerLongitude", mCurrentLongitude));
			if (flag == 1) {
				// 更新坐标
				locationHandler.sendEmptyMessage(288);
			}
		}
	}

	/**
	 * 288 writes newPointLatLng into the coordinate field in "(lat,lon)" form, the format
	 * putValuesToEntity parses; 291 runs the delete.
	 */
	private final Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 移动定位
			case 288:
				// 纬度 经度
				SalePointCoordinate.setText("(" + newPointLatLng.latitude + ","
						+ newPointLatLng.longitude + ")");
				
				break;
			
			// 删除当前点
			case 291:
				onDeletePoint();
				break;

			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 292:
				String ip = msg.getData().getString("IP");
				checkDelete(ip);
				break;
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 294:
				// Uses the address at mTryIpCount and then moves the index on. Example with two
				// addresses: failures try index 0, then 1, and once mTryIpCount reaches 2 the next
				// failure ends the attempts.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
				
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
	 * 打开加载进度框
	 * @param message 中间显示的信息
	 */
	private void openProgressDialog(String message){
		if(mProgressDialog == null){
			mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}
	
	/**
	 * 关闭加载中的进度对话框
	 */
	private void closeProgressDialog(){
		if((mProgressDialog != null) && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// Cleared even when it was not showing, so the next open creates a new dialog.
		mProgressDialog = null;
	}
	
	/**
	 * Asks the server's test URL at ip. Results are sent to handler as messages instead of being
	 * acted on directly; a good reply carries the working address on to checkDelete.
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder netTestAddress = new StringBuilder();
		// 测试网络的地址
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					
					@Override
					public void onFinish(String response) {
						
						// Only a reply equal to FLAG_NET_WORK counts as a working network; any
						// other reply is treated like an unreachable server.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							// 网络可用，检查是否可删除
							Message msg = new Message();
							msg.what = 292 ;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// More addresses left means another attempt via 294; none left ends
							// with 293, the network error.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg2 = new Message();
								msg2.what = 294;
								Bundle bundle2 = new Bundle();
								msg2.setData(bundle2);
								handler.sendMessage(msg2);
							} else {
								handler.sendEmptyMessage(293);
							}
						}
						
					}

					@Override
					public void onError(boolean error) {
						// Same fallback as above, except that running out of addresses ends with
						// 295, the server error.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg2 = new Message();
								msg2.what = 294;
								Bundle bundle2 = new Bundle();
								msg2.setData(bundle2);
								handler.sendMessage(msg2);
							} else {
								handler.sendEmptyMessage(295);
							}
						}
						
					}
				});
	}
	/*
	 * 检查是否可删除
	 */
	private void checkDelete(String ip){
		// 读取客户ID，调用接口查询是否可删除
		String custId = mModifySaleEntity.getCUST_ID();
		String url  = "http://" + ip
				+ "/Ecrc_SyncService/servlet/CheckDeleteServlet?custId="+custId;
		// A null request body makes this a Volley GET; the progress dialog is closed on reply as
		// well as on error.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,//判断是否可删除
					new Response.Listener<JSONObject>() {
			
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = Integer.valueOf((String)response.get("status"));
							switch (status) {
							case 0:
								ToastUtils.showCenterToast(mContext, "该客户有绑定资产或者正在申请资产中，无法删除！！！");//存在绑定或申请中的资产时返回0
								break;
							case 1:
								showDeleteRemarkDialog();
								break;
							default:
								;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		//将请求对象jsonObjectRequest 添加到请求对列中发送
		mQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Asks DownCustAssetsNewServlet for this customer's assets and allows the delete when status
	 * is 0, or when status is 1 with an empty data array; a non-empty array means bound assets and
	 * the delete is refused.
	 */
	private void getAssetsInfo(String ip) {
		//读取客户ID，调用接口查询资产的数据状态
		String custId = mModifySaleEntity.getCUST_ID();
		String url  = "http://" + ip
				+ "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId="+custId;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,//根据资产信息是否可删除
					new Response.Listener<JSONObject>() {
			
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = Integer.valueOf((String)response.get("status"));
							switch (status) {
							case 0:
								showDeleteRemarkDialog();
								break;
							case 1:
								JSONArray jsonArr = response.getJSONArray("data");
								if(jsonArr == null){ 
									showDeleteRemarkDialog();
									break;	
								}
								// 有数据代表有资产，不能删除
								if(jsonArr.length() > 0){
									ToastUtils.showCenterToast(mContext, "该客户绑定资产，无法删除！！！");
									break;
								} 
								showDeleteRemarkDialog();
								break;
							default:
								;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		//将请求对象jsonObjectRequest 添加到请求对列中发送
		mQueue.add(jsonObjectRequest);
	}
	
}
