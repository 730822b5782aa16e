/*
 * Shows a stored sales point's details in a read-only form and lets the user confirm it to start a
 * visit. initialization looks up the widgets and locks them. A caller then passes the customer and
 * visit entities to showInfo, which fills the fields, resolves spinner labels through ManagerDB
 * and inflates a confirm button. Confirming sends message 291 to the fragment's Handler, which
 * marks the visit started, opens VisitManagerActivity, broadcasts a refresh and finishes the host
 * activity. showInfo must run after initialization, because the fill-in code writes to the widgets
 * found there.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.RouteAttributeEntity;
import com.cytarix.pec.model.RoutePropertyEntity;
import com.cytarix.pec.model.SaleLocationEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.SeriesEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.ui.VisitManagerActivity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访客户确认
 *
 */
public class ShowCustInfoFragment extends AbstractBaseFragment{
	
	/**
	 * Customer from the last showInfo call; the handler passes it to VisitManagerActivity.
	 */
	private SalePointEntity mCustInfo;
	private EditText mEditCustName;
	private EditText mEditCustAddress;
	private EditText mEditRemark;
	private Spinner mSpinnerProperty;
	private Spinner mSpinnerRouteAttribute;
	private Spinner mSpinnerSaleLocation;
	private Spinner mSpinnerSeries;
	private Spinner mSpinnerBusiness;
	private Button mEditAdministrativeArea;
	private EditText mEditFridgeOwn;
	private EditText mEditDrinkShelf;
	private EditText mEditDrinkSell;
	private EditText mEditFoodShelf;
	private EditText mEditFoodSell;
	private EditText mEditFoodPecSell;
	private EditText mEditDrinkPecSell;
	private RadioGroup mWhetherPecFood;
	private RadioGroup mWhetherPecDrink;
	private EditText mEditOriCustCode;
	/**
	 * Visit record from showInfo; its STATUS and SYNC_FLAG decide whether the confirm button
	 * shows, and beginVisitTargetTask updates it in place.
	 */
	private VisitDetailEntity mVisitDetail;
	private ManagerDB mDB;
	private EditText mEditCustContactor;
	private EditText mEditContactorPhone;
	/**
	 * Holds the single business-level entry behind mSpinnerBusiness; showSpinner rebuilds it on
	 * every call.
	 */
	private List<SeriesEntity> mBusinessList;
	/**
	 * Host activity captured in onAttach; the handler later casts it to Activity to finish it.
	 */
	private Context mContext;
	
	/**
	 * Captures the activity as context and opens ManagerDB with it, so both exist before any
	 * showInfo call.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mDB = new ManagerDB(mContext);
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initialization() {
		// Widgets must be found before they are locked, since lockOperateView dereferences every
		// field set by initView.
		super.initialization();
		initView();
		//控件不可操作
		lockOperateView();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_show_custinfo;
	}

	/**
	 * No listeners to bind here; the only click handler is attached when the confirm button is
	 * inflated.
	 */
	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	
	/**
	 * 初始化view
	 */
	private void initView(){
		// Every lookup goes through mBaseView, so the layout must already be inflated when
		// initialization runs; the casts assume the layout's widget types, with the administrative
		// area being a Button rather than an EditText.
		mEditCustName = (EditText)(mBaseView.findViewById(R.id.edit_custName));
		mEditCustAddress = (EditText)(mBaseView.findViewById(R.id.edit_custAddress));
		mEditRemark = (EditText)(mBaseView.findViewById(R.id.edit_remark));
		mSpinnerProperty = (Spinner)(mBaseView.findViewById(R.id.spinner_route_property));
		mSpinnerRouteAttribute = (Spinner)(mBaseView.findViewById(R.id.spinner_route_attribute));
		mSpinnerSaleLocation = (Spinner)(mBaseView.findViewById(R.id.spinner_sale_location));
		mSpinnerSeries = (Spinner)(mBaseView.findViewById(R.id.spinner_series));
		mSpinnerBusiness = (Spinner)(mBaseView.findViewById(R.id.spinner_business));
		mEditAdministrativeArea = (Button)(mBaseView.findViewById(R.id.edit_administrative_area));
		mEditFridgeOwn = (EditText)(mBaseView.findViewById(R.id.edit_ridge_own));
		mEditDrinkShelf = (EditText)(mBaseView.findViewById(R.id.edit_drink_shelf));
		mEditDrinkSell = (EditText)(mBaseView.findViewById(R.id.edit_drink_sell));
		mEditFoodShelf = (EditText)(mBaseView.findViewById(R.id.edit_food_shelf));
		mEditFoodSell = (EditText)(mBaseView.findViewById(R.id.edit_food_sell));
		mEditFoodPecSell = (EditText)(mBaseView.findViewById(R.id.edit_food_pec_sell));
		mEditDrinkPecSell = (EditText)(mBaseView.findViewById(R.id.edit_drink_pec_sell));
		mWhetherPecFood = (RadioGroup)(mBaseView.findViewById(R.id.rg_whether_pec_food));
		mWhetherPecDrink = (RadioGroup)(mBaseView.findViewById(R.id.rg_whether_pec_drink));
		mEditOriCustCode = (EditText)(mBaseView.findViewById(R.id.edit_origi_custcode));
		mEditCustContactor = (EditText)(mBaseView.findViewById(R.id.edit_cust_contactor));
		mEditContactorPhone = (EditText)(mBaseView.findViewById(R.id.edit_contactor_phone));
	}
	
	/**
	 * 禁止操作
	 */
	private void lockOperateView(){
		// Text fields lose focus so they cannot be typed into, while spinners and radio buttons
		// are disabled instead, leaving a view that only displays stored data.
		mEditCustName.setFocusable(false);
		mEditCustAddress.setFocusable(false);
		mEditRemark.setFocusable(false);
		mEditAdministrativeArea.setFocusable(false);
		mSpinnerProperty.setEnabled(false);
		mSpinnerRouteAttribute.setEnabled(false);
		mSpinnerSaleLocation.setEnabled(false);
		mSpinnerSeries.setEnabled(false);
		mSpinnerBusiness.setEnabled(false);
		mEditFridgeOwn.setFocusable(false);
		mEditDrinkShelf.setFocusable(false);
		mEditDrinkSell.setFocusable(false);
		mEditFoodShelf.setFocusable(false);
		mEditFoodSell.setFocusable(false);
		mEditFoodPecSell.setFocusable(false);
		mEditDrinkPecSell.setFocusable(false);
		mEditOriCustCode.setFocusable(false);
		// Only the first two children of each radio group are disabled, so each group must hold at
		// least two buttons, matching the two indices showRadioButton checks.
		mWhetherPecFood.getChildAt(0).setEnabled(false);
		mWhetherPecFood.getChildAt(1).setEnabled(false);
		mWhetherPecDrink.getChildAt(0).setEnabled(false);
		mWhetherPecDrink.getChildAt(1).setEnabled(false);
		mEditCustContactor.setFocusable(false);
		mEditContactorPhone.setFocusable(false);
	}
	
	
	/**
	 * 显示
	 * @param custInfo
	 * @param visitDetail
	 */
	public void showInfo(SalePointEntity custInfo, VisitDetailEntity visitDetail){
		// Fields are filled before the entities are stored, but showConfirmView reads
		// mVisitDetail, so it has to run after the assignment.
		showCustInfo(custInfo);
		this.mCustInfo = custInfo;
		this.mVisitDetail = visitDetail;
		showConfirmView();
	}
	
	
	/**
	 * Created when the fragment is constructed, so it runs on that thread's Looper; it handles
	 * both the dialog's message and the database write posted by beginVisitTargetTask.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Order matters: the visit is marked started first, so VisitManagerActivity receives
			// the updated mVisitDetail, then the broadcast goes out and the host activity is
			// finished.
			case 291:
				
				//开始拜访，触发拜访任务
				beginVisitTargetTask();
				//跳转Activity
				VisitManagerActivity.actionStart(mContext, mCustInfo, mVisitDetail);
				
				//发广播通知界面刷新，最后退出此Activity
				Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
				// Receivers registered for this action with the local broadcast manager get
				// POSITION set to 1.
				data.putExtra("POSITION", 1);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
				((Activity)mContext).finish();
				
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 显示确认按钮
	 */
	private void showConfirmView(){
		// A ViewStub is replaced by its layout when inflated, so a later call normally finds no
		// stub and does not build a second button.
		ViewStub viewStub = (ViewStub)mBaseView.findViewById(R.id.view_stub_confirm);
		if (viewStub != null) {
			View inflate = viewStub.inflate();
			Button confirm =  (Button)inflate.findViewById(R.id.button_confirm);
			
			String taskStatus = mVisitDetail.getSTATUS();
			//判断是否已经维护过了，就不要再让维护了
			if(mVisitDetail.getSYNC_FLAG().equals("0") && taskStatus.equals("2")){
				ToastUtils.showCenterToast(getActivity(), "任务已完成，无需确认！");
				confirm.setVisibility(View.GONE);
			}
			
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The handler is reached only through the dialog's OK button; Cancel passes a
					// null listener, which just dismisses the dialog.
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.title_default)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.message_confirm_custinfo)
					.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(291);
						}
					}).setNegativeButton(R.string.string_cancel, null).create().show();
				}
			});
		}
	}
	
	
	/**
	 * 显示客户信息
	 * @param custInfoEntity
	 */
	private void showCustInfo(SalePointEntity custInfoEntity){
		//姓名
		String cust_name = custInfoEntity.getCUST_NAME();
		// Plain text fields are copied straight from the entity; TextView.setText treats null as
		// empty text.
		mEditCustName.setText(cust_name);
		//联系地址
		String address = custInfoEntity.getADDRESS();
		mEditCustAddress.setText(address);
		//备注
		String remark = custInfoEntity.getDESCRIPTION();
		mEditRemark.setText(remark);
		//原客户编号
		String originalCustCode = custInfoEntity.getORIGINAL_CUST_CODE();
		mEditOriCustCode.setText(originalCustCode);
		//行政区域
		StringBuilder administra = new StringBuilder();
		// Joins province, city and regional fields with hyphens, e.g. "P", "C", "R" gives "P-C-R";
		// StringBuilder appends a null part as the text "null".
		administra.append(custInfoEntity.getPROVINCE()).append("-").append(custInfoEntity.getCITY()).append("-").append(custInfoEntity.getCUST_REGIONAL());
		mEditAdministrativeArea.setText(administra.toString());
		//自有冰箱数
		String fridge_own = custInfoEntity.getFRIDGE_QTY();
		mEditFridgeOwn.setText(fridge_own);
		//品可奶货架份数
		String drink_shelf = custInfoEntity.getMILK_SHELF();
		mEditDrinkShelf.setText(drink_shelf);
		//品可奶零售箱数
		String drink_sell = custInfoEntity.getMILK_COUNT_SALES();
		mEditDrinkSell.setText(drink_sell);
		//品可乐货架份数
		String food_shelf = custInfoEntity.getINSTANT_NOODLES_SHELF();
		mEditFoodShelf.setText(food_shelf);
		//品可乐零售箱数
		String food_sell = custInfoEntity.getNOODLE_COUNT_SALES();
		mEditFoodSell.setText(food_sell);
		//品可乐月销量
		String food_pec_sell = custInfoEntity.getNOODLE_MONTHLY_SALES();
		mEditFoodPecSell.setText(food_pec_sell);
		//品可奶月销量
		String drink_pec_sell = custInfoEntity.getMILK_MONTHLY_SALES();
		mEditDrinkPecSell.setText(drink_pec_sell);
		
		//spinner展示
		showSpinner(custInfoEntity);
		
		//radioButton
		showRadioButton(custInfoEntity);
		
		//客户联系人
		mEditCustContactor.setText(custInfoEntity.getCONTACTOR());
		//联系人电话
		mEditContactorPhone.setText(custInfoEntity.getCONTACTOR_MOBILE());
	}
	

	/**
	 * 开始拜访，触发拜访任务
	 */
	protected void beginVisitTargetTask() {
		// Only a visit with STATUS "0" is changed. It gets a start time and STATUS "1" in memory
		// at once, so a second confirm finds STATUS "1" and does nothing.
		if (TextUtils.equals("0", mVisitDetail.getSTATUS())) {//若未开始拜访
			//生成日期的方法
			final String startTime = DateTimeUtils.GenerateDate();
			//存到实体
			mVisitDetail.setVISIT_S_DT(startTime);
			//修改状态
			mVisitDetail.setSTATUS("1");
			//存数据库
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Runs only after handleMessage returns, so the database write comes after the
					// activity launch and finish calls; startTime is final so this runnable can
					// capture it.
					String visitTaskId = mVisitDetail.getVISIT_TASK_ID();
					//开始拜访，存开始时间
					mDB.startVisitTarget(visitTaskId,startTime);
				}
			});
		}
	}
	
	
	/**
	 * radioButton展示，根据先前存储于数据库中的数据为显示
	 * @param salepointEntity
	 */
	private void showRadioButton(SalePointEntity salepointEntity) {
		//食品
		String whetherFood = salepointEntity.getWHETHER_FOOD_SALE();
		// "1" checks the first radio button and "0" the second; null or any other value leaves the
		// group unchecked.
		if ("1".equals(whetherFood)) {
			((RadioButton)(mWhetherPecFood.getChildAt(0))).setChecked(true);
		} else if ("0".equals(whetherFood)) {
			((RadioButton)(mWhetherPecFood.getChildAt(1))).setChecked(true);
		}
		//饮品
		String whetherDrink = salepointEntity.getWHETHER_MILK_SALE();
		if ("1".equals(whetherDrink)) {
			((RadioButton)(mWhetherPecDrink.getChildAt(0))).setChecked(true);
		} else if ("0".equals(whetherDrink)) {
			((RadioButton)(mWhetherPecDrink.getChildAt(1))).setChecked(true);
		}
	}
	
	
	/**
	 * spinner展示，根据先前存储于数据库中的数据为显示
	 */
	private void showSpinner(SalePointEntity salepointEntity){
		//1、线路属性
		String route_property_id = salepointEntity.getPATHWAY_PROPERTY();
		// Each spinner gets a one-item list built from the stored key, so it can only show the
		// saved value; ArrayAdapter labels that item with its toString().
		List<RoutePropertyEntity> routePropertyList = new ArrayList<RoutePropertyEntity>();
		RoutePropertyEntity routeProperty = new RoutePropertyEntity();
		// A stored key is shown with the name ManagerDB returns for it; an empty or null key falls
		// back to the placeholder "请选择" with key "0".
		if (!TextUtils.isEmpty(route_property_id)) {
			//设置初始值
			routeProperty.setROUTE_NAME(mDB.getRoutePropertyName(route_property_id));
			routeProperty.setROUTE_KEY(route_property_id);
		} else {
			//设置初始值
			routeProperty.setROUTE_NAME("请选择");
			routeProperty.setROUTE_KEY("0");
		}
		routePropertyList.add(routeProperty);
		ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<RoutePropertyEntity>(mContext, android.R.layout.simple_spinner_item, routePropertyList);
		mSpinnerProperty.setAdapter(routePropertyAdapter);
		
		//2、线路类型
		String route_type_id = salepointEntity.getPATHWAY_ATTRIBUTE();
		List<RouteAttributeEntity> routeAttributeList = new ArrayList<RouteAttributeEntity>();
		RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
		// Same pattern as the route property, with the name looked up through
		// getRouteAttributeName.
		if (!TextUtils.isEmpty(route_type_id)) {
			//设置初始值
			routeAttribute.setRouteAttribute(mDB.getRouteAttributeName(route_type_id));
			routeAttribute.setRouteKey(route_type_id);
		} else {
			//设置初始值
			routeAttribute.setRouteAttribute("请选择");
			routeAttribute.setRouteKey("0");
		}
		routeAttributeList.add(routeAttribute);
		ArrayAdapter<RouteAttributeEntity> routeAttributeAdapter = new ArrayAdapter<RouteAttributeEntity>(mContext, android.R.layout.simple_spinner_item, routeAttributeList);
		mSpinnerRouteAttribute.setAdapter(routeAttributeAdapter);
		
		//3、销售部位
		String cust_cat_key2 = salepointEntity.getSALE_POSITION();
		List<SaleLocationEntity> locationList = new ArrayList<SaleLocationEntity>();
		SaleLocationEntity saleLocation = new SaleLocationEntity();
		// The sale position key is resolved through getCustCatName, with the same placeholder
		// fallback.
		if (!TextUtils.isEmpty(cust_cat_key2)) {
			//设置初始值
			saleLocation.setSaleLocation(mDB.getCustCatName(cust_cat_key2));
			saleLocation.setLocationKey(cust_cat_key2);
		} else {
			//设置初始值
			saleLocation.setSaleLocation("请选择");
			saleLocation.setLocationKey("0");
		}
		locationList.add(saleLocation);
		ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<SaleLocationEntity>(mContext, android.R.layout.simple_spinner_item, locationList);
		mSpinnerSaleLocation.setAdapter(saleAdapter);
		
		//4、系列
		String series_key = salepointEntity.getSERIES();
		List<SeriesEntity> seriesList = new ArrayList<SeriesEntity>();
		SeriesEntity series = new SeriesEntity();
		// The key is set before the name here, which does not matter because the lookup uses the
		// local series_key.
		if (!TextUtils.isEmpty(series_key)) {
			//设置初始值
			series.setSERIES_KEY(series_key);
			series.setSERIES_NAME(mDB.getCustSeriesName(series_key));
		} else {
			//设置初始值
			series.setSERIES_KEY("0");
			series.setSERIES_NAME("请选择");
		}
		seriesList.add(series);
		ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<SeriesEntity>(mContext, android.R.layout.simple_spinner_item, seriesList);
		mSpinnerSeries.setAdapter(seriesAdapter);
		
		//5、业务级别
		String businessLevel = salepointEntity.getNEW_BUSINESS_LEVEL();
		mBusinessList = new ArrayList<SeriesEntity>();
		SeriesEntity business = new SeriesEntity();
		// Business level is stored as the letter itself, so no database lookup is needed; the
		// letter becomes the name and is mapped to a key.
		if (!TextUtils.isEmpty(businessLevel)) {
			//设置初始值
			business.setSERIES_NAME(businessLevel);
			//根据存的value，转换成key
			if (TextUtils.equals("A",businessLevel)) {
				// A maps to key "1", B to "2" and C to "3"; any other non-empty value keeps its
				// name but gets no key set.
				business.setSERIES_KEY("1");
			} else if (TextUtils.equals("B",businessLevel)) {
				business.setSERIES_KEY("2");
			} else if (TextUtils.equals("C",businessLevel)) {
				business.setSERIES_KEY("3");
			}
		} else {
			//设置初始值
			business.setSERIES_KEY("0");
			business.setSERIES_NAME("请选择");
		}
		mBusinessList.add(business);
		ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<SeriesEntity>(mContext, android.R.layout.simple_spinner_item, mBusinessList);
		mSpinnerBusiness.setAdapter(businessAdapter);
		
	}

}
