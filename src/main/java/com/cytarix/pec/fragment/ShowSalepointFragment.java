/*
 * Shows one sale point's stored details as a read-only form and lets a user whose role matches a
 * fixed role id confirm it. The host calls showInfo after initialization has looked up and locked
 * the views. showInfo fills the text fields and the direct-supplier lists, then builds one-item
 * spinners from the entity, then decides whether to inflate the confirm button. Pressing that
 * button opens a dialog. Its confirm result arrives in the handler, which asks ManagerDB to
 * confirm the stored sale point, broadcasts a map refresh and closes the host activity.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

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
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.MyListView;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowSalepointFragment extends AbstractBaseFragment {

	/**
	 * One adapter per direct-supplier list: series "1", series "2" and series "6". All three are
	 * rebuilt on every showDirectSalesCust call.
	 */
	private MyCustomerParentAdapter mCustParentAdapter;
	private MyCustomerParentAdapter mCustParentMilkAdapter;
	private MyCustomerParentAdapter mCustParentNewCauseAdapter;
	/**
	 * Set by showInfo and later read by the handler, so a confirm always applies to the sale point
	 * most recently shown.
	 */
	private SalePointEntity mSalepoint;
	private Context mContext;
	private ManagerDB mDB;
	private EditText mEditCustName;
	private EditText mEditCustAddress;
	private EditText mEditRemark;
	private EditText mEditFridgeOwn;
	private EditText mEditDrinkShelf;
	private EditText mEditDrinkSell;
	private EditText mEditFoodShelf;
	private EditText mEditFoodSell;
	private EditText mEditFoodPecSell;
	private EditText mEditDrinkPecSell;
	private EditText mEditOriCustCode;

	private Spinner mSpinnerProperty;
	private Spinner mSpinnerRouteAttribute;
	private Spinner mSpinnerSaleLocation;
	private Spinner mSpinnerSeries;
	private Spinner mSpinnerBusiness;
	/**
	 * Holds only the single business-level entry that showSpinner builds for the current sale
	 * point.
	 */
	private List<SeriesEntity> mBusinessList;
	private Spinner mSpinnerparentSeries;
	private EditText SalePointCoordinate;

	private RadioGroup mWhetherPecFood;
	private RadioGroup mWhetherPecDrink;

	private Button mEditAdministrativeArea;
	private LinearLayout mapLinearLayout;
	private ImageView mapLocation;
	
	private MyListView mCustomerParentListView;
	private MyListView mCustomerParentMilkListView;
	private MyListView mCustomerParentNewCauseListView;

	/**
	 * These three lists are filled by showDirectSalesCust according to PARENT_SERIES. The first
	 * list also decides what the parent-series spinner shows.
	 */
	private List<CustomerParentEntity> mChooseCustomerParentList;
	private List<CustomerParentEntity> mChooseCustomerParentMilkList;
	private List<CustomerParentEntity> mChooseCustomerParentNewCauseList;
	private EditText mEditCustContactor;
	private EditText mEditContactorPhone;

	/**
	 * Receives the result of the dialog that the confirm button opens with this handler. Only
	 * MSG_CONFIRM is acted on; any other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 确认
			case AlertDialogUtils.MSG_CONFIRM: {
				// The host activity is closed only if the database confirm succeeds. On failure a
				// toast is shown and the page stays open.
				if (mDB.confirmConSaleInfo(mSalepoint)) {
					ToastUtils.showCenterToast(mContext, "确认成功!");
					Intent intent = new Intent();
					// A local broadcast with RefreshMap = 1, so any receiver registered in this
					// process for this action can refresh its map before this page closes.
					intent.setAction("com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST");
					intent.putExtra("RefreshMap", 1);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					((Activity) mContext).finish();
				} else {
					ToastUtils.showCenterToast(mContext, "确认失败!");
				}
				break;
			}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context and database helper are set here, before the layout is built. showInfo and
		// the handler depend on both.
		mContext = getActivity();
		mDB = new ManagerDB(mContext);
		mChooseCustomerParentList = new ArrayList<CustomerParentEntity>();
	}

	@Override
	protected void initialization() {
		super.initialization();
		// Views must be looked up before they are locked; lockOperateView reads fields that
		// initView sets.
		initView();
		lockOperateView();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_show_salepoint;
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {

	}

	/**
	 * Binds every field to its view in mBaseView. lockOperateView and showInfo dereference these
	 * fields, so this must run first.
	 */
	private void initView() {
		mEditCustName = (EditText) mBaseView.findViewById(R.id.edit_custName);
		mEditCustAddress = (EditText) mBaseView
				.findViewById(R.id.edit_custAddress);
		mEditRemark = (EditText) mBaseView.findViewById(R.id.edit_remark);
		mSpinnerProperty = (Spinner) mBaseView
				.findViewById(R.id.spinner_route_property);
		mSpinnerRouteAttribute = (Spinner) mBaseView
				.findViewById(R.id.spinner_route_attribute);
		mSpinnerSaleLocation = (Spinner) mBaseView
				.findViewById(R.id.spinner_sale_location);
		mSpinnerSeries = (Spinner) mBaseView.findViewById(R.id.spinner_series);
		mSpinnerBusiness = (Spinner) mBaseView
				.findViewById(R.id.spinner_business);
		mSpinnerparentSeries = (Spinner) mBaseView
				.findViewById(R.id.spinner_parent_series);
		mEditAdministrativeArea = (Button) mBaseView
				.findViewById(R.id.edit_administrative_area);
		mEditFridgeOwn = (EditText) mBaseView.findViewById(R.id.edit_ridge_own);
		mEditDrinkShelf = (EditText) mBaseView
				.findViewById(R.id.edit_drink_shelf);
		mEditDrinkSell = (EditText) mBaseView.findViewById(R.id.edit_drink_sell);
		mEditFoodShelf = (EditText) mBaseView.findViewById(R.id.edit_food_shelf);
		mEditFoodSell = (EditText) mBaseView.findViewById(R.id.edit_food_sell);
		mEditFoodPecSell = (EditText) mBaseView
				.findViewById(R.id.edit_food_pec_sell);
		mEditDrinkPecSell = (EditText) mBaseView
				.findViewById(R.id.edit_drink_pec_sell);
		mWhetherPecFood = (RadioGroup) mBaseView
				.findViewById(R.id.rg_whether_pec_food);
		mWhetherPecDrink = (RadioGroup) mBaseView
				.findViewById(R.id.rg_whether_pec_drink);
		mEditOriCustCode = (EditText) mBaseView
				.findViewById(R.id.edit_origi_custcode);
		mapLinearLayout = (LinearLayout) mBaseView.findViewById(R.id.location_layout);
		SalePointCoordinate = (EditText) mBaseView.findViewById(R.id.et_sale_point_location);
		mapLocation = (ImageView) mBaseView.findViewById(R.id.map_location);
		mCustomerParentListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent);
		mCustomerParentMilkListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_milklist);
		mCustomerParentNewCauseListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_causelist);
		mEditCustContactor = (EditText) mBaseView
				.findViewById(R.id.edit_cust_contactor);
		mEditContactorPhone = (EditText) mBaseView
				.findViewById(R.id.edit_contactor_phone);
		// The milk and series-6 lists are created only here. showDirectSalesCust clears them, so
		// it cannot run before initView.
		mChooseCustomerParentList = new ArrayList<CustomerParentEntity>();
		mChooseCustomerParentMilkList = new ArrayList<CustomerParentEntity>();
		mChooseCustomerParentNewCauseList = new ArrayList<CustomerParentEntity>();
	}

	/** 不能编辑页面 */
	private void lockOperateView() {
		mEditCustName.setFocusable(false);
		mEditCustAddress.setFocusable(false);
		mEditRemark.setFocusable(false);
		mEditAdministrativeArea.setFocusable(false);
		mSpinnerProperty.setEnabled(false);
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
		// Each radio group must have at least two children here. showRadioButton treats child 0 as
		// "yes" and child 1 as "no".
		mWhetherPecFood.getChildAt(0).setEnabled(false);
		mWhetherPecFood.getChildAt(1).setEnabled(false);
		mWhetherPecDrink.getChildAt(0).setEnabled(false);
		mWhetherPecDrink.getChildAt(1).setEnabled(false);
		SalePointCoordinate.setFocusable(false);
		SalePointCoordinate.setEnabled(false);
		mapLocation.setFocusable(false);
		mEditCustContactor.setFocusable(false);
		mEditContactorPhone.setFocusable(false);
	}

	/***
	 * 根据点击的客户显示相关信息
	 * 
	 */
	public void showInfo(SalePointEntity salepoint) {
		mSalepoint = salepoint;
		showSalePoint(salepoint);
		showExtraViewByRole(salepoint);
	}

	/**
	 * 是否确认
	 * 
	 * @param salepoint
	 * @return
	 */
	private boolean isHandleConfirm(SalePointEntity salepoint) {
		boolean isConfirm = false;
		UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);
		if (TextUtils.equals("2626268328155cc601281dc7fca20088",
				userInfo.getRoleId())) {
			// 协销人员对所在机构的客户有确认权限
			boolean isSameDept = mDB.isSameDept(userInfo.getDeptCode(),
					salepoint.getCUST_ID());
			mapLinearLayout.setVisibility(View.VISIBLE);
			if (isSameDept) {
				isConfirm = true;
			}
		}
		// Both the role id and the department code have already been read, so clearing userInfo
		// here does not affect the result.
		userInfo.clear();
		return isConfirm;
	}

	/****
	 * 是否需要显示额外的视图
	 * 
	 * @param salepoint
	 */
	private void showExtraViewByRole(SalePointEntity salepoint) {
		// Sets the visibility of the confirm button, inflating it the first time confirmation is
		// allowed.
		boolean isConfirm = isHandleConfirm(salepoint);
		// This returns null until the ViewStub has been inflated. After inflation it finds the
		// real button, so on later calls only its visibility is switched.
		Button inflatedConfirm = (Button) mBaseView
				.findViewById(R.id.button_confirm);
		if (inflatedConfirm != null) {
			inflatedConfirm.setVisibility(isConfirm ? View.VISIBLE : View.GONE);
		}
		if (isConfirm) {
			// After its first inflate, a ViewStub removes itself from the hierarchy, so this
			// lookup returns null on later calls. The click listener is therefore attached only
			// once.
			final ViewStub viewStub = (ViewStub) mBaseView
					.findViewById(R.id.view_stub_confirm);
			if (viewStub != null) {
				View view = viewStub.inflate();
				Button confirm = (Button) view
						.findViewById(R.id.button_confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog reports the user's choice back through handler. MSG_CONFIRM
						// there triggers the database confirm.
						AlertDialogUtils.showExeDialog(mContext, handler,
								R.string.message_condirm);
					}
				});
			}
		}
	}

	/**
	 * 在页面上显示销售点信息
	 * 
	 * @param salepointEntity
	 */
	private void showSalePoint(SalePointEntity salepointEntity) {
		String cust_name = salepointEntity.getCUST_NAME();// 获取客户名
		mEditCustName.setText(cust_name);// 显示
		String address = salepointEntity.getADDRESS();
		mEditCustAddress.setText(address);
		String remark = salepointEntity.getDESCRIPTION();
		mEditRemark.setText(remark);
		String originalCustCode = salepointEntity.getORIGINAL_CUST_CODE();// 获取原有客户编码
		mEditOriCustCode.setText(originalCustCode);
		String administra = salepointEntity.getCUST_REGIONAL();
		// The entity stores only a regional code; the display name is looked up in ManagerDB.
		String regionalName = mDB.getRegionalName(administra);
		mEditAdministrativeArea.setText(regionalName);
		String fridge_own = salepointEntity.getFRIDGE_QTY();
		mEditFridgeOwn.setText(fridge_own);
		String drink_shelf = salepointEntity.getMILK_SHELF();
		mEditDrinkShelf.setText(drink_shelf);
		String drink_sell = salepointEntity.getMILK_COUNT_SALES();
		mEditDrinkSell.setText(drink_sell);
		String food_shelf = salepointEntity.getINSTANT_NOODLES_SHELF();
		mEditFoodShelf.setText(food_shelf);
		String food_sell = salepointEntity.getNOODLE_COUNT_SALES();
		mEditFoodSell.setText(food_sell);
		String food_pec_sell = salepointEntity.getNOODLE_MONTHLY_SALES();
		mEditFoodPecSell.setText(food_pec_sell);
		String drink_pec_sell = salepointEntity.getMILK_MONTHLY_SALES();
		mEditDrinkPecSell.setText(drink_pec_sell);
		// Shown as "(latitude,longitude)", for example "(31.2,121.4)". String concatenation turns
		// a null part into "null".
		SalePointCoordinate.setText("(" + salepointEntity.getLATITUDE() + ","
				+ salepointEntity.getLONGITUDE() + ")");
		// Must run before showSpinner, because the parent-series spinner reads
		// mChooseCustomerParentList, which is filled here.
		showDirectSalesCust(salepointEntity);
		// 设置下拉菜单数据
		showSpinner(salepointEntity);

		// 设置是否销售的单选按钮
		showRadioButton(salepointEntity);
		mEditCustContactor.setText(salepointEntity.getCONTACTOR());
		mEditContactorPhone.setText(salepointEntity.getCONTACTOR_MOBILE());
	}

	/**
	 * 根据销售点显示相应的直供客户
	 * 
	 * @param salepointEntity
	 */
	private void showDirectSalesCust(SalePointEntity salepointEntity) {
		String CustID = salepointEntity.getCUST_ID();
		mChooseCustomerParentList.clear();
		mChooseCustomerParentMilkList.clear();
		mChooseCustomerParentNewCauseList.clear();
		List<CustomerParentEntity> list = mDB.getDirectSalesCust(CustID);
		for (int i = 0; i < list.size(); i++) {
			// Routes each supplier by PARENT_SERIES: "1" goes to the first list, "2" to the milk
			// list and "6" to the series-6 list. Any other value, including null, is not shown.
			if ("1".equals(list.get(i).getPARENT_SERIES())) {
				mChooseCustomerParentList.add(list.get(i));
			} else if ("2".equals(list.get(i).getPARENT_SERIES())) {
				mChooseCustomerParentMilkList.add(list.get(i));
			}else if ("6".equals(list.get(i).getPARENT_SERIES())){
				mChooseCustomerParentNewCauseList.add(list.get(i));
			}
		}
		// New adapters are built over the shared lists, so each list view shows the freshly filled
		// contents.
		mCustParentAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentList); 
		mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentMilkList); 
		mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext,
				R.layout.layout_mycust_item, mChooseCustomerParentNewCauseList); 
		mCustomerParentListView.setAdapter(mCustParentAdapter); 
		mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);
		mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter); 
	}

	/***
	 * 根据数据设置RadioGroup的选中
	 * 
	 * @param salepointEntity
	 */
	private void showRadioButton(SalePointEntity salepointEntity) {
		// "1" checks child 0 and "0" checks child 1. Any other value, including null, leaves the
		// group's current check unchanged.
		String whetherFood = salepointEntity.getWHETHER_FOOD_SALE(); // 获取百事食品是否有销售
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
	 * 显示下拉列表
	 * 
	 * @param salepointEntity
	 */
	private void showSpinner(SalePointEntity salepointEntity) {
		// Each spinner gets a one-item adapter holding only the stored value. An empty key becomes
		// key "0" with the name "请选择". ArrayAdapter shows each item's toString().
		String route_property_id = salepointEntity.getPATHWAY_PROPERTY();
		// 设置路线属性
		List<RoutePropertyEntity> routePropertyList = new ArrayList<RoutePropertyEntity>();
		RoutePropertyEntity routeProperty = new RoutePropertyEntity();
		if (!TextUtils.isEmpty(route_property_id)) {
			// For a non-empty key, the displayed name is looked up from ManagerDB by that key.
			routeProperty.setROUTE_NAME(mDB
					.getRoutePropertyName(route_property_id));
			routeProperty.setROUTE_KEY(route_property_id);
		} else {
			routeProperty.setROUTE_NAME("请选择");
			routeProperty.setROUTE_KEY("0");
		}
		routePropertyList.add(routeProperty);
		ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<RoutePropertyEntity>(
				mContext, android.R.layout.simple_spinner_item,
				routePropertyList);
		mSpinnerProperty.setAdapter(routePropertyAdapter);
		// ==========================================================================
		// 设置路线属性
		String route_type_id = salepointEntity.getPATHWAY_ATTRIBUTE();
		List<RouteAttributeEntity> routeAttributeList = new ArrayList<RouteAttributeEntity>();
		RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
		if (!TextUtils.isEmpty(route_type_id)) {
			routeAttribute.setRouteAttribute(mDB
					.getRouteAttributeName(route_type_id));
			routeAttribute.setRouteKey(route_type_id);
		} else {
			routeAttribute.setRouteAttribute("请选择");
			routeAttribute.setRouteKey("0");
		}
		routeAttributeList.add(routeAttribute);
		ArrayAdapter<RouteAttributeEntity> routeAttributeAdapter = new ArrayAdapter<RouteAttributeEntity>(
				mContext, android.R.layout.simple_spinner_item,
				routeAttributeList);
		mSpinnerRouteAttribute.setAdapter(routeAttributeAdapter);
		// ==========================================================================
		String cust_cat_key2 = salepointEntity.getSALE_POSITION(); // 获取销售位置
		List<SaleLocationEntity> locationList = new ArrayList<SaleLocationEntity>();
		SaleLocationEntity saleLocation = new SaleLocationEntity();
		if (!TextUtils.isEmpty(cust_cat_key2)) {
			saleLocation.setSaleLocation(mDB.getCustCatName(cust_cat_key2));
			saleLocation.setLocationKey(cust_cat_key2);
		} else {
			saleLocation.setSaleLocation("请选择");
			saleLocation.setLocationKey("0");
		}
		locationList.add(saleLocation);
		ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<SaleLocationEntity>(
				mContext, android.R.layout.simple_spinner_item, locationList);
		mSpinnerSaleLocation.setAdapter(saleAdapter);
		// =============================================================================
		String series_key = salepointEntity.getSERIES(); // 获取客户类型
		List<SeriesEntity> seriesList = new ArrayList<SeriesEntity>();
		SeriesEntity series = new SeriesEntity();
		if (!TextUtils.isEmpty(series_key)) {
			series.setSERIES_KEY(series_key);
			series.setSERIES_NAME(mDB.getCustSeriesName(series_key));
		} else {
			series.setSERIES_KEY("0");
			series.setSERIES_NAME("请选择");
		}
		seriesList.add(series);
		ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<SeriesEntity>(
				mContext, android.R.layout.simple_spinner_item, seriesList);
		mSpinnerSeries.setAdapter(seriesAdapter);
		// ==========================================================================
		String businessLevel = salepointEntity.getNEW_BUSINESS_LEVEL();// 获取商圈等级
		mBusinessList = new ArrayList<SeriesEntity>();
		SeriesEntity business = new SeriesEntity();
		if (!TextUtils.isEmpty(businessLevel)) {
			// The level letter itself is the displayed name. "A", "B" and "C" map to keys "1", "2"
			// and "3". Any other non-empty letter leaves the key unset.
			business.setSERIES_NAME(businessLevel);
			if (TextUtils.equals("A", businessLevel)) {
				business.setSERIES_KEY("1");
			} else if (TextUtils.equals("B", businessLevel)) {
				business.setSERIES_KEY("2");
			} else if (TextUtils.equals("C", businessLevel)) {
				business.setSERIES_KEY("3");
			}
		} else {
			business.setSERIES_KEY("0");
			business.setSERIES_NAME("请选择");
		}
		mBusinessList.add(business);
		ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<SeriesEntity>(
				mContext, android.R.layout.simple_spinner_item, mBusinessList);
		mSpinnerBusiness.setAdapter(businessAdapter);
		// =========================================================================
		List<SeriesEntity> parentSeriesList = new ArrayList<SeriesEntity>();
		SeriesEntity entity = new SeriesEntity();
		String parentSeries = null;
		// Only the first entry of the series-"1" list is consulted. Since that list holds only "1"
		// entries, the result is key "1" named "食品", or key "0" with an empty name when the list
		// is empty.
		if (mChooseCustomerParentList.size() > 0) {
			parentSeries = mChooseCustomerParentList
					.get(0).getPARENT_SERIES();
		}
		if (parentSeries == null) {
			entity.setSERIES_KEY("0");
			entity.setSERIES_NAME("");
		} else{
			entity.setSERIES_KEY(parentSeries);
			if (parentSeries.equals("1")) {
				entity.setSERIES_NAME("食品");
			} else if (parentSeries.equals("2")) {
				entity.setSERIES_NAME("乳饮");
			}
		}
		parentSeriesList.add(entity);
		ArrayAdapter<SeriesEntity> parentSeriesAdapter=new ArrayAdapter<SeriesEntity>(mContext, android.R.layout.simple_spinner_item,parentSeriesList);
		// Only this spinner sets a dropdown item layout; the others use the adapter default.
		parentSeriesAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerparentSeries.setAdapter(parentSeriesAdapter);
	}
}
