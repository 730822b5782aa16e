/*
 * Lets the user edit a customer's sale point record during a visit, save it, and optionally start
 * the visit task. showInfo fills the form from an incoming SalePointEntity and copies its
 * identifying fields into mCustInfoEntity, the working copy that gets saved. Spinner listeners and
 * the region dialog write each choice straight into that copy, while text fields are copied only
 * at save time. On save, checkBeforeSave validates, putValuesToEntity fills the copy, and
 * mDB.modifyCustInfoByVisit stores it. A local broadcast then goes out and a dialog asks whether
 * to finish or hand the customer and visit to VisitManagerActivity.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.ui.VisitManagerActivity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.FilterUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * 拜访结果录入:修改客户信息
 *
 */
public class ModifyCustInfoFragment extends AbstractBaseFragment implements View.OnClickListener {

	private EditText mEditCustName, mEditCustAddress;// 客户名称、客户地址
	private EditText mEditFridgeOwn, mEditDrinkShelf, mEditDrinkSell, mEditDrinkPecSell;// 冰柜（台）、乳品（节）、乳制品类销量、我司产品销量（乳品）
	private EditText mEditFoodShelf, mEditFoodSell, mEditFoodPecSell;// 方便面（节）、方便面销量、我司产品销量（方便面）
	private Spinner mSpinnerProvince, mSpinnerCity, mSpinnerCounty;// 行政区域三级级联
	private Spinner mSpinnerRouteProperty, mSpinnerRouteAttribute;// 通路属性和性质
	private Spinner mSpinnerSaleLocation;// 售点位置
	private Spinner mSpinnerSeries, mSpinnerBusiness;// 体系和新事业级别
	private EditText mEditRemark;// 备注
	private EditText mEditOriCustCode;
	private Button mEditAdministrativeArea;// 弹出行政区域
	private RadioGroup mWhetherPecFood, mWhetherPecDrink;// 食品是否经营我司产品、乳品是否经营我司产品
	private EditText mEditCustContactor, mEditContactorPhone;// 客户联系人、联系人电话
	private Button mButtonSave, mButtonCancel;

	ArrayAdapter<RouteAttributeEntity> mRouteAttributeAdapter;
	List<RouteAttributeEntity> mRouteAttributeList; // 通路属性

	/**
	 * Working copy that is saved. It is written piecewise by onAttach, the spinner listeners, the
	 * region dialog, showCustInfo, showSpinner, cloneDecisiveInfo and putValuesToEntity, so at
	 * save time each field holds whatever its last writer set.
	 */
	private SalePointEntity mCustInfoEntity;// 修改后的客户信息
	private List<RoutePropertyEntity> mRoutePropertyList; // 客户通路性质
	private List<SeriesEntity> mSeriesList; // 体系
	private List<SeriesEntity> mBusinessList;// 新事业级别
	private List<SaleLocationEntity> mSaleLocationList; // 售点位置
	private List<String> mProvinceList; // 省
	/**
	 * Final because the background lookups refill these lists in place, and the city and county
	 * adapters wrap these same objects, so showSpinner searches exactly what the spinners display.
	 */
	private final List<String> mCityList = new ArrayList<String>();// 城市
	private final List<String> mCountyList = new ArrayList<String>();// 区县
	private int mIndexSelectProvince;// 三级地区--省
	/**
	 * Set on every city and county selection and read back by the onNothingSelected handlers, so
	 * the working copy keeps the previous choice when a spinner reports no selection.
	 */
	private int mIndexSelectCity;// 三级地区--市
	private int mIndexSelectCounty;// 三级地区--区
	/**
	 * Set to false in onAttach. While true, choosing a route property reloads the attribute list
	 * but never re-enables the attribute spinner.
	 */
	private boolean mIsLockedView;// 是否定格
	/**
	 * True from onAttach until showSpinner finishes its first fill. While true, the series
	 * listener rejects a series silently instead of showing its toast.
	 */
	private boolean mFirstShow; // 是否第一次显示
	private ManagerDB mDB;
	private Dialog mDialogAdministrative; // 省市区对话框
	private VisitDetailEntity mVisitDetail;

	private Context mContext;

	/**
	 * Both are replaced by the visit detail's status and sync flag in showInfo and stay "0" until
	 * then.
	 */
	private String taskStatus = "0";
	private String taskSYNC_Flag = "0";// 拜访任务同步标识

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The order matters. beginVisitTargetTask first updates mVisitDetail in memory to
				// STATUS "1" with a start time, so VisitManagerActivity receives the started task.
				// Only then is the -5 broadcast sent and the hosting activity closed.
				case 291:
					beginVisitTargetTask();
					VisitManagerActivity.actionStart(mContext, mCustInfoEntity, mVisitDetail);// 跳转到拜访管理框
					broadcastToCustVisit();
					((Activity) mContext).finish();// 关闭当前Activity
					break;

				default:
					break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = getActivity();
		mIsLockedView = false;
		mFirstShow = true;
		mDB = new ManagerDB(mContext);
		mCustInfoEntity = new SalePointEntity();
	}

	@Override
	public void onClick(View v) {
		// The region button opens the dialog prebuilt in initAdministrativeArea, button_first runs
		// the save path, and button_next shows a cancel confirmation through DialogUtils.
		switch (v.getId()) {
			case R.id.edit_administrative_area:// 弹出行政区域选择框
				mDialogAdministrative.show();
				break;
			case R.id.button_first:
				modifySalepoint();// 客户信息修改
				break;
			case R.id.button_next:
				DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
				break;
		}
	}

	@Override
	protected void initialization() {
		// The base setup runs first, then initView looks up every control in mBaseView.
		super.initialization();
		initView();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_show_custinfo;
	}

	@Override
	protected void bindListener() {
		// 绑定监听
		mButtonSave.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		mEditAdministrativeArea.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		// Clears the same three listeners that bindListener set.
		mButtonSave.setOnClickListener(null);
		mButtonCancel.setOnClickListener(null);
		mEditAdministrativeArea.setOnClickListener(null);
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// EditText
		mEditCustName = (EditText) mBaseView.findViewById(R.id.edit_custName);
		mEditCustAddress = (EditText) mBaseView.findViewById(R.id.edit_custAddress);
		mEditRemark = (EditText) mBaseView.findViewById(R.id.edit_remark);
		mEditOriCustCode = (EditText) mBaseView.findViewById(R.id.edit_origi_custcode);
		// A Button, not an EditText. Its text is the "province-city-town" string and it opens the
		// region dialog. checkBeforeSave only checks that this text is non-empty.
		mEditAdministrativeArea = (Button) mBaseView.findViewById(R.id.edit_administrative_area);
		mEditFridgeOwn = (EditText) mBaseView.findViewById(R.id.edit_ridge_own);
		mEditDrinkShelf = (EditText) mBaseView.findViewById(R.id.edit_drink_shelf);
		mEditDrinkSell = (EditText) mBaseView.findViewById(R.id.edit_drink_sell);
		mEditFoodShelf = (EditText) mBaseView.findViewById(R.id.edit_food_shelf);
		mEditFoodSell = (EditText) mBaseView.findViewById(R.id.edit_food_sell);
		mEditFoodPecSell = (EditText) mBaseView.findViewById(R.id.edit_food_pec_sell);
		mEditDrinkPecSell = (EditText) mBaseView.findViewById(R.id.edit_drink_pec_sell);
		mWhetherPecFood = (RadioGroup) mBaseView.findViewById(R.id.rg_whether_pec_food);
		mWhetherPecDrink = (RadioGroup) mBaseView.findViewById(R.id.rg_whether_pec_drink);

		// Button
		mBaseView.findViewById(R.id.area_function).setVisibility(View.VISIBLE);
		// Both buttons sit inside area_function, which is made visible just above, and
		// bindListener attaches this fragment as their click listener.
		mButtonSave = (Button) mBaseView.findViewById(R.id.button_first);
		mButtonCancel = (Button) mBaseView.findViewById(R.id.button_next);


		// 初始化行政区域
		initAdministrativeArea();
		// 初始化Spinner
		initSpinner();

		// 客户联系人和联系人电话
		mEditCustContactor = (EditText) mBaseView.findViewById(R.id.edit_cust_contactor);
		mEditContactorPhone = (EditText) mBaseView.findViewById(R.id.edit_contactor_phone);
	}

	/**
	 * 初始化行政区域
	 */
	private void initAdministrativeArea() {
		// 获得view对象
		@SuppressLint("InflateParams") View dialogAdministrative = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_administrative, null);
		// SapinnerView
		mSpinnerProvince = (Spinner) dialogAdministrative.findViewById(R.id.spinner_province);
		// These spinners belong to the inflated dialog view rather than mBaseView, so they exist
		// and hold selections before the dialog is ever shown.
		mSpinnerCity = (Spinner) dialogAdministrative.findViewById(R.id.spinner_city);
		mSpinnerCounty = (Spinner) dialogAdministrative.findViewById(R.id.spinner_county);

		// Spinner省份
		mProvinceList = mDB.getProvince();
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, mProvinceList);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerProvince.setAdapter(provinceAdapter);

		// Stores the chosen province in the working copy, then loads its cities on a pool thread.
		// The caller waits on the latch until that thread finishes, so mCityList is complete
		// before a new adapter is set on the city spinner. The city listener below fills the
		// county list from the chosen city the same way.
		mSpinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				final String selectProvince = mProvinceList.get(position);
				mCustInfoEntity.setPROVINCE(selectProvince);
				// 开启新线程获取数据
				final CountDownLatch provinceCount = new CountDownLatch(1);
				ExecutorService provinceExe = Executors.newCachedThreadPool();
				provinceExe.execute(new Runnable() {

					@Override
					public void run() {
						List<String> list = mDB.getCity(selectProvince);
						// A null result keeps the previous cities in the shared list. A non-null
						// result replaces them in place.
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

				// A fresh adapter over the shared mCityList makes the spinner rebuild its rows
				// from the refilled list.
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, mCityList);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerCity.setAdapter(cityAdapter);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				// Writes the province at the stored index back into the working copy, so PROVINCE
				// keeps a value when the spinner has no selection.
				String selectProvince = mProvinceList.get(mIndexSelectProvince);
				mCustInfoEntity.setPROVINCE(selectProvince);
			}
		});
		mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				mIndexSelectCity = position;
				// mCityList is read on this thread after the province lookup's latch released, so
				// it holds that province's cities.
				final String selectCity = mCityList.get(position);
				mCustInfoEntity.setCITY(selectCity);
				// 开启新线程获取数据
				final CountDownLatch countryCount = new CountDownLatch(1);
				ExecutorService countryExe = Executors.newCachedThreadPool();
				countryExe.execute(new Runnable() {

					@Override
					public void run() {
						// Counties are looked up by city name alone. A null result leaves the
						// previous counties in place.
						List<String> list = mDB.getRegional(selectCity);
						if (list != null) {
							mCountyList.clear();
							mCountyList.addAll(list);
						}
						countryCount.countDown();
					}
				});
				try {
					countryCount.await();
					countryExe.isShutdown();
				} catch (InterruptedException e) {
					Log.e("更换县市列表", e);
				}

				ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, mCountyList);
				countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerCounty.setAdapter(countyAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				String selectCity = mCityList.get(mIndexSelectCity);
				mCustInfoEntity.setCITY(selectCity);
			}
		});
		mSpinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The county is the last level, so this only records the index and the town name.
				// It does not start another lookup.
				mIndexSelectCounty = position;
				String selectCounty = mCountyList.get(position);
				mCustInfoEntity.setTOWN(selectCounty);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				String selectCounty = mCountyList.get(mIndexSelectCounty);
				mCustInfoEntity.setTOWN(selectCounty);
			}
		});

		// Dialog
		mDialogAdministrative = new AlertDialog.Builder(mContext).setTitle(R.string.title_administrative)
				.setIcon(android.R.drawable.ic_dialog_info).setView(dialogAdministrative)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK only turns the working copy's province, city and town into display
						// text and a regional id. Cancel does nothing, but the spinner listeners
						// have already written their choices into the working copy, so those
						// remain while the button text and CUST_REGIONAL stay as before.
						showAdministrativeArea();
					}
				}).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
	}

	private void initSpinner() {
		// 通路性质
		mRoutePropertyList = new ArrayList<RoutePropertyEntity>();
		RoutePropertyEntity routeProperty = new RoutePropertyEntity();
		routeProperty.setROUTE_NAME("--请选择--");
		routeProperty.setROUTE_KEY("0");
		mRoutePropertyList.add(routeProperty);
		mRoutePropertyList.addAll(mDB.getRouteProperty());
		mSpinnerRouteProperty = (Spinner) mBaseView.findViewById(R.id.spinner_route_property);
		ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<RoutePropertyEntity>(mContext,
				android.R.layout.simple_spinner_item, mRoutePropertyList);
		routePropertyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRouteProperty.setAdapter(routePropertyAdapter);
		mSpinnerRouteProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 设置ID和name
				if (position == 0) {
					mCustInfoEntity.setPATHWAY_PROPERTY("");
					mSpinnerRouteAttribute.setSelection(0);
					mSpinnerRouteAttribute.setEnabled(false);
				} else {
					mCustInfoEntity.setPATHWAY_PROPERTY(mRoutePropertyList.get(position).getROUTE_KEY());
					// While mIsLockedView is true, the attribute list is still reloaded but the
					// spinner stays disabled.
					if (!mIsLockedView) {
						mSpinnerRouteAttribute.setEnabled(true);
					}
					// Rebuilt in place because mRouteAttributeAdapter wraps this same list, so
					// notifyDataSetChanged is enough to refresh the spinner. Example: a property
					// keyed K yields the placeholder followed by mDB.getRouteAttribute(K).
					// PATHWAY_ATTRIBUTE in the working copy changes only when the attribute
					// spinner itself reports a selection.
					mRouteAttributeList.clear();
					RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
					routeAttribute.setRouteAttribute("--请选择--");
					routeAttribute.setRouteKey("0");
					mRouteAttributeList.add(routeAttribute);
					mRouteAttributeList.addAll((mDB
							.getRouteAttribute(mRoutePropertyList.get(position).getROUTE_KEY())));
					mRouteAttributeAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 通路属性
		mRouteAttributeList = new ArrayList<RouteAttributeEntity>();
		RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
		routeAttribute.setRouteAttribute("--请选择--");
		routeAttribute.setRouteKey("0");
		mRouteAttributeList.add(routeAttribute);
		mSpinnerRouteAttribute = (Spinner) mBaseView.findViewById(R.id.spinner_route_attribute);
		mRouteAttributeAdapter = new ArrayAdapter<RouteAttributeEntity>(mContext,
				android.R.layout.simple_spinner_item, mRouteAttributeList);
		mRouteAttributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRouteAttribute.setAdapter(mRouteAttributeAdapter);
		mSpinnerRouteAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 设置ID和name
				if (position == 0) {
					mCustInfoEntity.setPATHWAY_ATTRIBUTE("");
				} else {
					// The stored value is the attribute's route key, not its display text.
					// showSpinner matches it back by the same key.
					mCustInfoEntity.setPATHWAY_ATTRIBUTE(mRouteAttributeList.get(position).getRouteKey());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Starts disabled. The property listener enables it only for a real property while
		// mIsLockedView is false, and disables it again when the placeholder is chosen.
		mSpinnerRouteAttribute.setEnabled(false);

		// 售点位置
		mSpinnerSaleLocation = (Spinner) mBaseView.findViewById(R.id.spinner_sale_location);
		mSaleLocationList = new ArrayList<SaleLocationEntity>();
		SaleLocationEntity saleLocation = new SaleLocationEntity();
		saleLocation.setSaleLocation("--请选择--");
		saleLocation.setLocationKey("0");
		mSaleLocationList.add(saleLocation);
		mSaleLocationList.addAll(mDB.getSaleLocation());
		ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<SaleLocationEntity>(mContext,
				android.R.layout.simple_spinner_item, mSaleLocationList);
		saleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSaleLocation.setAdapter(saleAdapter);
		mSpinnerSaleLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					mCustInfoEntity.setSALE_POSITION("");
				} else {
					// Stores the location key. The placeholder maps to "", which checkBeforeSave
					// rejects.
					mCustInfoEntity.setSALE_POSITION(mSaleLocationList.get(position).getLocationKey());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 新事业级别
		mSpinnerBusiness = (Spinner) mBaseView.findViewById(R.id.spinner_business);
		// Unlike the other lists, these entries are fixed in code rather than read from the
		// database, so the A, B and C names stored by the listener always exist here for
		// showSpinner to match.
		mBusinessList = new ArrayList<SeriesEntity>();
		/* 1=A类,2=B类,3=C类 */
		SeriesEntity series = new SeriesEntity();
		series.setSERIES_KEY("0");
		series.setSERIES_NAME("--请选择--");
		mBusinessList.add(series);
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

		ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<SeriesEntity>(mContext,
				android.R.layout.simple_spinner_item, mBusinessList);
		businessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBusiness.setAdapter(businessAdapter);
		mSpinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// This stores SERIES_NAME, not SERIES_KEY ("A", "B", "C", or "" for the placeholder
				// at position 0). showSpinner matches the stored level by name, so both places
				// must use the same field.
				if (position == 0) {
					mCustInfoEntity.setNEW_BUSINESS_LEVEL("");
				} else {
					mCustInfoEntity.setNEW_BUSINESS_LEVEL(mBusinessList.get(position).getSERIES_NAME());
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});

		// 体系
		mSpinnerSeries = (Spinner) mBaseView.findViewById(R.id.spinner_series);
		mSeriesList = new ArrayList<SeriesEntity>();
		// There is no placeholder here, so position 0 is a real series from the database, and its
		// selection goes through the same acceptance test as any other.
		mSeriesList.addAll(mDB.getCustSeries());
		ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<SeriesEntity>(mContext,
				android.R.layout.simple_spinner_item, mSeriesList);
		seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSeries.setAdapter(seriesAdapter);
		mSpinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A series is accepted only if it equals the logged-in user's series or is "3".
				// Otherwise SERIES becomes "" and checkBeforeSave blocks the save. Example: a user
				// with series "1" picking "2" stores "", while picking "3" stores "3" and enables
				// the level spinner. A rejected choice leaves the level spinner's enabled state as
				// it was.
				final String selectSeries = mSeriesList.get(position).getSERIES_KEY();
				UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);
				if (TextUtils.equals(userInfo.getSeries(), selectSeries) || TextUtils.equals("3", selectSeries)) {
					mCustInfoEntity.setSERIES(selectSeries);
					if (TextUtils.equals(selectSeries, "6") || TextUtils.equals(selectSeries, "3")) {
						mSpinnerBusiness.setEnabled(true);
					} else {
						mSpinnerBusiness.setEnabled(false);
					}
				} else {
					mCustInfoEntity.setSERIES("");
					if (!mFirstShow) {
						ToastUtils.showCenterToast(mContext, "体系修改无效，请重新选择！");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 显示行政区域信息
	 */
	protected void showAdministrativeArea() {
		// Example: province P, city C and town T give "P-C-T". CUST_REGIONAL is then looked up
		// from the same three values, so the saved id matches the text shown.
		StringBuilder administrative = new StringBuilder();
		administrative.append(mCustInfoEntity.getPROVINCE()).append("-").append(mCustInfoEntity.getCITY()).append("-")
				.append(mCustInfoEntity.getTOWN());
		mEditAdministrativeArea.setText(administrative.toString());

		// 获取区域编码
		String regionalId = mDB.getRegionalId(mCustInfoEntity.getPROVINCE(), mCustInfoEntity.getCITY(),
				mCustInfoEntity.getTOWN());
		mCustInfoEntity.setCUST_REGIONAL(regionalId);
	}

	/**
	 * 显示客户信息
	 *
	 * @param custInfoEntity
	 * @param visitDetail
	 */
	public void showInfo(SalePointEntity custInfoEntity, VisitDetailEntity visitDetail) {
		// Call after the views exist, because showCustInfo writes into them. visitDetail must be
		// non-null, because its status and sync flag are read right away and the start-visit path
		// uses it later.
		showCustInfo(custInfoEntity);
		cloneDecisiveInfo(custInfoEntity);

		// 拜访任务详情实体类
		mVisitDetail = visitDetail;
		taskStatus = mVisitDetail.getSTATUS();
		taskSYNC_Flag = mVisitDetail.getSYNC_FLAG();
	}

	/**
	 * 复制传过来的必要的信息
	 *
	 * @param sp
	 */
	private void cloneDecisiveInfo(SalePointEntity sp) {
		// Copies the fields that the form has no inputs for: id, type, code, executive, creation
		// date and both coordinate pairs. This lets the saved record keep the same customer
		// identity and position.
		String modifyCustId = sp.getCUST_ID();
		mCustInfoEntity.setCUST_ID(modifyCustId);
		String modifyCustTypeId = sp.getCustTypeID();
		mCustInfoEntity.setCustTypeID(modifyCustTypeId);
		String cust_code = sp.getCUST_CODE();
		mCustInfoEntity.setCUST_CODE(cust_code);
		String businessExecutive = sp.getBUSINESS_EXECUTIVE();
		mCustInfoEntity.setBUSINESS_EXECUTIVE(businessExecutive);
		String createDate = sp.getCREATE_DT();
		mCustInfoEntity.setCREATE_DT(createDate);
		Double lat = sp.getLATITUDE();
		mCustInfoEntity.setLATITUDE(lat);
		Double lon = sp.getLONGITUDE();
		mCustInfoEntity.setLONGITUDE(lon);
		mCustInfoEntity.setTEP_LATITUDE(sp.getTEP_LATITUDE());
		mCustInfoEntity.setTEP_LONGITUDE(sp.getTEP_LONGITUDE());
	}

	/**
	 * 显示值
	 *
	 * @param custInfoEntity
	 */
	private void showCustInfo(SalePointEntity custInfoEntity) {

		// Text fields get the incoming values as they are. The working copy's text fields are
		// filled only later by putValuesToEntity, from whatever the user leaves in these boxes.
		String cust_name = custInfoEntity.getCUST_NAME();
		mEditCustName.setText(cust_name);

		String address = custInfoEntity.getADDRESS();
		mEditCustAddress.setText(address);

		String remark = custInfoEntity.getDESCRIPTION();
		mEditRemark.setText(remark);

		String originalCustCode = custInfoEntity.getORIGINAL_CUST_CODE();
		mEditOriCustCode.setText(originalCustCode);

		// The third part here comes from TOWN of the incoming entity, which is also
		// passed to getRegionalId as the district name. The id that comes back overwrites
		// CUST_REGIONAL on the edited copy only. A null part is appended as the text "null".
		StringBuilder administra = new StringBuilder();
		administra.append(custInfoEntity.getPROVINCE()).append("-").append(custInfoEntity.getCITY()).append("-")
				.append(custInfoEntity.getTOWN());
		mEditAdministrativeArea.setText(administra.toString());
		// 获取区域编码
		String regionalId = mDB.getRegionalId(custInfoEntity.getPROVINCE(), custInfoEntity.getCITY(),
				custInfoEntity.getTOWN());
		mCustInfoEntity.setCUST_REGIONAL(regionalId);

		// The counts and sales figures are held as strings on the entity and shown unchanged, with
		// no parsing or formatting.
		String fridge_own = custInfoEntity.getFRIDGE_QTY();
		mEditFridgeOwn.setText(fridge_own);

		String drink_shelf = custInfoEntity.getMILK_SHELF();
		mEditDrinkShelf.setText(drink_shelf);

		String drink_sell = custInfoEntity.getMILK_COUNT_SALES();
		mEditDrinkSell.setText(drink_sell);

		String food_shelf = custInfoEntity.getINSTANT_NOODLES_SHELF();
		mEditFoodShelf.setText(food_shelf);

		String food_sell = custInfoEntity.getNOODLE_COUNT_SALES();
		mEditFoodSell.setText(food_sell);

		String food_pec_sell = custInfoEntity.getNOODLE_MONTHLY_SALES();
		mEditFoodPecSell.setText(food_pec_sell);

		String drink_pec_sell = custInfoEntity.getMILK_MONTHLY_SALES();
		mEditDrinkPecSell.setText(drink_pec_sell);

		// 显示下拉框
		showSpinner(custInfoEntity);

		// 显示单选框
		showRadioButton(custInfoEntity);

		// 客户联系人和联系人电话
		mEditCustContactor.setText(custInfoEntity.getCONTACTOR());
		mEditContactorPhone.setText(custInfoEntity.getCONTACTOR_MOBILE());
	}

	/**
	 * 显示Spinner各值
	 *
	 * @param salepointEntity
	 */
	private void showSpinner(SalePointEntity salepointEntity) {
		// Province, city and town are copied into the working copy even when no spinner entry
		// matches. The route, sale location, series and level fields are copied only when a match
		// is found. Otherwise the working copy keeps "" or null, and checkBeforeSave reports the
		// gap.
		String province = salepointEntity.getPROVINCE();
		mCustInfoEntity.setPROVINCE(province);
		setSpinnerSelection(province, mProvinceList, mSpinnerProvince);

		String city = salepointEntity.getCITY();
		mCustInfoEntity.setCITY(city);
		// mCityList and mCountyList hold whatever the last province and city selections loaded, so
		// the incoming city and town are selected only if those lists already contain them.
		setSpinnerSelection(city, mCityList, mSpinnerCity);

		String county = salepointEntity.getTOWN();
		mCustInfoEntity.setTOWN(county);
		setSpinnerSelection(county, mCountyList, mSpinnerCounty);

		// 通路性质
		String routeProperty = salepointEntity.getPATHWAY_PROPERTY();
		for (RoutePropertyEntity entity : mRoutePropertyList) {
			if (entity.getROUTE_KEY().equals(routeProperty)) {
				final int index = mRoutePropertyList.indexOf(entity);
				mSpinnerRouteProperty.setSelection(index);
				mCustInfoEntity.setPATHWAY_PROPERTY(routeProperty);
				// 通路属性
				mRouteAttributeList.clear();
				RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
				routeAttribute.setRouteAttribute("--请选择--");
				routeAttribute.setRouteKey("0");
				mRouteAttributeList.add(routeAttribute);
				mRouteAttributeList.addAll(mDB.getRouteAttribute(mRoutePropertyList.get(index).getROUTE_KEY()));
				break;
			}
		}
		// 通路属性
		String routeAttribute = salepointEntity.getPATHWAY_ATTRIBUTE();
		// With no property match, the list still holds only the placeholder keyed "0", so only an
		// incoming attribute of "0" could match.
		for (RouteAttributeEntity rAtEntity : mRouteAttributeList) {
			if (rAtEntity.getRouteKey().equals(routeAttribute)) {
				final int index = mRouteAttributeList.indexOf(rAtEntity);
				mSpinnerRouteAttribute.setSelection(index);
				mCustInfoEntity.setPATHWAY_ATTRIBUTE(routeAttribute);
				break;
			}
		}
		// 售点位置
		String saleLocation = salepointEntity.getSALE_POSITION();
		for (SaleLocationEntity entity : mSaleLocationList) {
			if (entity.getLocationKey().equals(saleLocation)) {
				final int index = mSaleLocationList.indexOf(entity);
				mSpinnerSaleLocation.setSelection(index);
				mCustInfoEntity.setSALE_POSITION(saleLocation);
				break;
			}
		}
		// 体系
		String series = salepointEntity.getSERIES();
		for (SeriesEntity entity : mSeriesList) {
			if (entity.getSERIES_KEY().equals(series)) {
				final int index = mSeriesList.indexOf(entity);
				mSpinnerSeries.setSelection(index);
				mCustInfoEntity.setSERIES(series);
				break;
			}
		}
		// 新事业级别
		String business = salepointEntity.getNEW_BUSINESS_LEVEL();
		for (SeriesEntity entity : mBusinessList) {
			// Matched by SERIES_NAME, the same field the business listener stores. Example: a
			// stored level "B" selects index 2, after the placeholder and A.
			if (entity.getSERIES_NAME().equals(business)) {
				final int index = mBusinessList.indexOf(entity);
				mSpinnerBusiness.setSelection(index);
				mCustInfoEntity.setNEW_BUSINESS_LEVEL(business);
				break;
			}
		}
		// 首次显示结束
		mFirstShow = false;
	}

	private void setSpinnerSelection(String key, List<String> goalList, Spinner goalSpinner) {
		// Selects the key's position only when the key is non-empty and present. Otherwise the
		// spinner keeps its current selection. Example: "B" in [A, B, C] selects index 1.
		if (!TextUtils.isEmpty(key) && goalList.contains(key)) {
			final int index = goalList.indexOf(key);
			if (index < goalList.size()) {
				goalSpinner.setSelection(index);
			}
		}
	}

	/**
	 * 显示单选框
	 *
	 * @param salepointEntity
	 */
	private void showRadioButton(SalePointEntity salepointEntity) {
		// 食品是否经营我司产品
		String whetherFood = salepointEntity.getWHETHER_FOOD_SALE();
		// Child 0 stands for "1" and child 1 for "0", the same mapping putValuesToEntity uses when
		// saving. Any other value leaves both buttons as they were, so checkBeforeSave will ask
		// for a choice.
		if ("1".equals(whetherFood)) {
			((RadioButton) mWhetherPecFood.getChildAt(0)).setChecked(true);
		} else if ("0".equals(whetherFood)) {
			((RadioButton) mWhetherPecFood.getChildAt(1)).setChecked(true);
		}
		// 乳品是否经营我司产品
		String whetherDrink = salepointEntity.getWHETHER_MILK_SALE();
		if ("1".equals(whetherDrink)) {
			((RadioButton) mWhetherPecDrink.getChildAt(0)).setChecked(true);
		} else if ("0".equals(whetherDrink)) {
			((RadioButton) mWhetherPecDrink.getChildAt(1)).setChecked(true);
		}
	}

	/**
	 * 修改客户信息至数据库
	 *
	 */
	private void modifySalepoint() {

		// 保存前验证各数据是否有误
		if (checkBeforeSave()) {
			// 把各值放入实体类
			putValuesToEntity();
			// Reached only after validation passed and the text fields were copied. A false result
			// shows a failure dialog and leaves the form open with the user's input.
			boolean modifyResult = mDB.modifyCustInfoByVisit(mCustInfoEntity);
			if (modifyResult) {
				// 发送广播刷新拜访结果
				Intent intent = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
				// POSITION -1 marks this refresh as coming from a saved edit. The exit paths below
				// send POSITION -5 through broadcastToCustVisit.
				intent.putExtra("POSITION", -1);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

				new AlertDialog.Builder(mContext).setTitle("恭喜您,修改成功!")
						.setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("是否执行拜访任务？")
						.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hands off to the handler's 291 case, which starts the task,
								// opens VisitManagerActivity, broadcasts -5 and closes this
								// activity. The dialog cannot be dismissed without choosing,
								// because it is not cancelable.
								handler.sendEmptyMessage(291);
							}
						}).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) mContext).finish();// 关闭当前Activity
						// The cancel path skips beginVisitTargetTask, so the task's status and
						// start time are not changed.
						broadcastToCustVisit();
					}
				}).create().show();

			} else {
				// 结果提示对话框
				new AlertDialog.Builder(mContext).setTitle("操作结果").setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("很抱歉,修改失败!").setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// NONE
					}
				}).create().show();
			}
		}

	}

	/**
	 * 发广播通知客户拜访刷新待拜访指标
	 */
	private void broadcastToCustVisit() {
		// Uses the same action string as the save broadcast and differs only in the POSITION
		// extra, -5 instead of -1.
		Intent intent = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
		intent.putExtra("POSITION", -5);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * 开始拜访任务
	 */
	protected void beginVisitTargetTask() {
		// Only a task with STATUS "0" is started. It gets the current time and STATUS "1" in
		// memory immediately, so VisitManagerActivity receives the started state. The database
		// write is posted to the handler, so it runs after the current 291 message has launched
		// the activity and finished this one. Any other status leaves the task untouched.
		if (TextUtils.equals("0", mVisitDetail.getSTATUS())) {
			final String startTime = DateTimeUtils.GenerateDate();
			mVisitDetail.setVISIT_S_DT(startTime);
			mVisitDetail.setSTATUS("1");
			// 修改拜访任务的起始时间
			handler.post(new Runnable() {
				@Override
				public void run() {
					String visitTaskId = mVisitDetail.getVISIT_TASK_ID();
					mDB.startVisitTarget(visitTaskId, startTime);
				}
			});
		}
	}

	/**
	 * 保存之前验证数据
	 */
	@SuppressLint("ShowToast")
	private boolean checkBeforeSave() {
		// 客户名称
		String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());
		// The checks run in a fixed order and stop at the first failure with a toast, so the user
		// sees one problem at a time.
		if (TextUtils.isEmpty(custName)) {
			ToastUtils.showToast(mContext,"请输入客户名称！");
			mEditCustName.requestFocus();
			return false;
		}
		// 客户地址
		String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString());
		if (TextUtils.isEmpty(custAddress)) {
			ToastUtils.showToast(mContext,"请输入客户地址！");
			mEditCustAddress.requestFocus();
			return false;
		}

		// 行政区域
		String administrativeArea = mEditAdministrativeArea.getText().toString();
		// Only the button text is checked, not whether CUST_REGIONAL was found.
		if (TextUtils.isEmpty(administrativeArea)) {
			ToastUtils.showToast(mContext,"请输入行政区域！");
			return false;
		}

		// 通路性质
		if (TextUtils.isEmpty(mCustInfoEntity.getPATHWAY_PROPERTY())) {
			ToastUtils.showToast(mContext,"请选择通路性质！");
			return false;
		}
		// 通路属性
		if (TextUtils.isEmpty(mCustInfoEntity.getPATHWAY_ATTRIBUTE())) {
			ToastUtils.showToast(mContext,"请选择通路属性！");
			return false;
		}

		// 售点位置
		if (TextUtils.isEmpty(mCustInfoEntity.getSALE_POSITION())) {
			ToastUtils.showToast(mContext,"请选择售点位置！");
			return false;
		}

		// 体系
		String series = mCustInfoEntity.getSERIES();
		if (TextUtils.isEmpty(series)) {
			ToastUtils.showToast(mContext,"请选择体系！");
			return false;
		}

		// 新事业级别
		String businessLevel = mCustInfoEntity.getNEW_BUSINESS_LEVEL();
		// A business level is required only for series "6" or "3", the same two keys that enable
		// its spinner.
		if (TextUtils.equals(series, "6") || TextUtils.equals(series, "3")) {
			if (TextUtils.isEmpty(businessLevel)) {
				ToastUtils.showToast(mContext,"请选择新事业级别！");
				return false;
			}
		}

		// 按体系检查食品和乳品采集项
		if("1".equals(series)){
			if(!checkFoodRequired()){
				return false;
			}
			if(!checkDrinkTidy()){
				return false;
			}
		}else if("2".equals(series)){
			if(!checkDrinkRequired()){
				return false;
			}
			if(!checkFoodTidy()){
				return false;
			}
		}else if("3".equals(series)){
			if(!checkFoodRequired()){
				return false;
			}
			if(!checkDrinkRequired()){
				return false;
			}
		}

		// 食品是否经营我司产品
		if (!((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked()
				&& !((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
			ToastUtils.showToast(mContext,R.string.message_whether_pec_food);
			return false;
		}
		// 乳品是否经营我司产品
		if (!((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked()
				&& !((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
			ToastUtils.showToast(mContext,R.string.message_whether_pec_drink);
			return false;
		}
		// 原客户代号
		final String originalCustCode = mEditOriCustCode.getText().toString();
		// An empty code passes. A non-empty code shorter than 11 characters is rejected. Example:
		// a 10-character code fails, while an empty field is allowed.
		if (!TextUtils.isEmpty(originalCustCode) && originalCustCode.length() < 11) {
			ToastUtils.showToast(mContext,"原客户代号必须为11位！");
			return false;
		}
		// 联系人电话
		final String contactorPhone = mEditContactorPhone.getText().toString();
		// Same length rule as the original code, and focus moves to the phone box on failure.
		if (!TextUtils.isEmpty(contactorPhone) && contactorPhone.length() < 11) {
			ToastUtils.showToast(mContext,"联系人电话必须为11位！");
			mEditContactorPhone.requestFocus();
			return false;
		}

		return true;

	}

	/**
	 * 检查乳品采集项
	 *
	 * @return boolean
	 */
	private boolean checkDrinkRequired() {
		final String fridgeOwn = mEditFridgeOwn.getText().toString();
		// Returns false at the first empty dairy field, in the order fridge count, shelf count,
		// total sales, own sales. The user therefore fixes them one by one.
		if (TextUtils.isEmpty(fridgeOwn)) {
			ToastUtils.showToast(mContext,"请输入冰箱的台数！");
			return false;
		}

		final String drinkShelf = mEditDrinkShelf.getText().toString();
		if (TextUtils.isEmpty(drinkShelf)) {
			ToastUtils.showToast(mContext,"请选择乳饮品类货架数！");
			return false;
		}

		final String drinkSell = mEditDrinkSell.getText().toString();
		if (TextUtils.isEmpty(drinkSell)) {
			ToastUtils.showToast(mContext,"请选择乳饮品类总销量！");
			return false;
		}

		final String drinkPecSell = mEditDrinkPecSell.getText().toString();
		if (TextUtils.isEmpty(drinkPecSell)) {
			ToastUtils.showToast(mContext,"请输入我司产品销量（乳饮）！");
			return false;
		}

		return true;
	}

	/**
	 * 检查方便面采集项
	 *
	 * @return boolean
	 */
	private boolean checkFoodRequired() {
		// Same first-failure rule for the food shelf, total sales and own sales fields.
		final String foodShelf = mEditFoodShelf.getText().toString();
		if (TextUtils.isEmpty(foodShelf)) {
			ToastUtils.showToast(mContext,"请输入食品品类货架节数！");
			return false;
		}
		final String foodSell = mEditFoodSell.getText().toString();
		if (TextUtils.isEmpty(foodSell)) {
			ToastUtils.showToast(mContext,"请输入食品品类总销量！");
			return false;
		}
		final String foodPecSell = mEditFoodPecSell.getText().toString();
		if (TextUtils.isEmpty(foodPecSell)) {
			ToastUtils.showToast(mContext,"请输入我司产品销量（食品）！");
			return false;
		}

		return true;
	}


	/**
	 * 各值放入实体类
	 */
	private void putValuesToEntity() {
		// 客户名称
		String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());
		// Runs only after checkBeforeSave passed. Name and address go through filterEmoji just as
		// they did during validation, so the checked and saved values agree.
		mCustInfoEntity.setCUST_NAME(custName);
		// 客户地址
		String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString());
		mCustInfoEntity.setADDRESS(custAddress);

		//冰柜
		final String fridgeOwn = mEditFridgeOwn.getText().toString();
		// The count and sales fields are copied even when empty, so a series that leaves them
		// optional saves them as empty strings.
		mCustInfoEntity.setFRIDGE_QTY(fridgeOwn);
		//乳饮品货架数

		final String drinkShelf = mEditDrinkShelf.getText().toString();
		mCustInfoEntity.setMILK_SHELF(drinkShelf);

		final String drinkSell = mEditDrinkSell.getText().toString();
		mCustInfoEntity.setMILK_COUNT_SALES(drinkSell);
		//乳饮品我司月销量
		final String drinkPecSell = mEditDrinkPecSell.getText().toString();
		mCustInfoEntity.setMILK_MONTHLY_SALES(drinkPecSell);

		//方便面货架数
		final String foodShelf = mEditFoodShelf.getText().toString();
		mCustInfoEntity.setINSTANT_NOODLES_SHELF(foodShelf);

		final String foodSell = mEditFoodSell.getText().toString();
		mCustInfoEntity.setNOODLE_COUNT_SALES(foodSell);

		//方便面我司月销量
		final String foodPecSell = mEditFoodPecSell.getText().toString();
		mCustInfoEntity.setNOODLE_MONTHLY_SALES(foodPecSell);

		// 公司编码
		mCustInfoEntity.setCOMPANY_CODE("001");
		// 员工编码
		mCustInfoEntity.setEMP_CODE(AppUtils.getLoginID(mContext));
		// Active
		mCustInfoEntity.setACTIVE("1");
		// 原客户代号
		final String originalCustCode = mEditOriCustCode.getText().toString();
		// Optional fields are copied only when non-empty. Clearing one in the form therefore
		// leaves that field of the working copy unchanged rather than blank.
		if (!TextUtils.isEmpty(originalCustCode)) {
			mCustInfoEntity.setORIGINAL_CUST_CODE(originalCustCode);
		}
		// 备注
		final String remark = FilterUtils.filterEmoji(mEditRemark.getText().toString());
		if (!TextUtils.isEmpty(remark)) {
			mCustInfoEntity.setDESCRIPTION(remark);
		}
		// 食品是否经营我司产品
		if (((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked()) {
			mCustInfoEntity.setWHETHER_FOOD_SALE("1");
		} else if (((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
			mCustInfoEntity.setWHETHER_FOOD_SALE("0");
		}
		// 乳品是否经营我司产品
		if (((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked()) {
			mCustInfoEntity.setWHETHER_MILK_SALE("1");
		} else if (((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
			mCustInfoEntity.setWHETHER_MILK_SALE("0");
		}
		// 客户联系人
		final String custContactor = mEditCustContactor.getText().toString();
		if (!TextUtils.isEmpty(custContactor)) {
			mCustInfoEntity.setCONTACTOR(custContactor);
		}
		// 联系人电话
		final String contactorPhone = mEditContactorPhone.getText().toString();
		if (!TextUtils.isEmpty(contactorPhone)) {
			mCustInfoEntity.setCONTACTOR_MOBILE(contactorPhone);
		}
	}

	/**
	 * 检查食品是否完整
	 * @return boolean
	 */
	private boolean checkFoodTidy() {
		String foodShelf = mEditFoodShelf.getText().toString();
		String foodSell = mEditFoodSell.getText().toString();
		String foodPecSell = mEditFoodPecSell.getText().toString();
		// 如果三项全为空，或者全不为空，符合规则
		if (TextUtils.isEmpty(foodShelf) && TextUtils.isEmpty(foodSell)
				&& TextUtils.isEmpty(foodPecSell)) {
			return true;
		}
		if (!TextUtils.isEmpty(foodShelf) && !TextUtils.isEmpty(foodSell)
				&& !TextUtils.isEmpty(foodPecSell)) {
			return true;
		}
		ToastUtils.showToast(mContext,"请保持食品采集项的完整性！");
		return false;
	}

	/**
	 * 检查乳品是否完整
	 * @return boolean
	 */
	private boolean checkDrinkTidy() {
		String fridgeOwn = mEditFridgeOwn.getText().toString();
		String drinkShelf = mEditDrinkShelf.getText().toString();
		String drinkSell = mEditDrinkSell.getText().toString();
		String drinkPecSell = mEditDrinkPecSell.getText().toString();
		// 如果四项全为空，或者全不为空，符合规则
		if (TextUtils.isEmpty(fridgeOwn) && TextUtils.isEmpty(drinkShelf)
				&& TextUtils.isEmpty(drinkSell) && TextUtils.isEmpty(drinkPecSell)) {
			return true;
		}
		if (!TextUtils.isEmpty(fridgeOwn) && !TextUtils.isEmpty(drinkShelf)
				&& !TextUtils.isEmpty(drinkSell) && !TextUtils.isEmpty(drinkPecSell)) {
			return true;
		}
		ToastUtils.showToast(mContext,"请保持乳饮采集项的完整性！");
		return false;
	}

}
