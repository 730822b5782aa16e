/*
 * Shows one collected sale point in an editable form and writes the user's changes back through
 * ManagerDB, either validated and marked as checked, or saved unvalidated with a check status of
 * "0". showInfo fills the text fields, spinners, radio groups and three parent-customer lists from
 * a SalePointEntity, and copies the fields the form does not edit into mModifySaleEntity, the
 * entity that is finally saved. Spinner listeners, the area dialog, the parent dialogs and
 * putValuesToEntity all write into that one entity, so at submit time it holds whatever the latest
 * callbacks and the form left there. The views must exist before showInfo runs, because it reads
 * and fills them. A successful save or delete sends a local broadcast and finishes the host
 * activity.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.baidu.mapapi.model.LatLng;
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
import com.cytarix.pec.util.FilterUtils;
import com.cytarix.pec.util.MyListView;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * Acts as the click listener for the six buttons registered in bindListener; every other control
 * gets its own anonymous listener.
 */
public class ModifyCollSalepointFragment extends AbstractBaseFragment implements View.OnClickListener {
    private Context mContext;

    /**
     * Built once in initAdministrativeArea and shown again on each click, so its spinners keep
     * their last selection between openings.
     */
    private Dialog mDialogAdministrative;
    /**
     * Each builder is rebuilt every time its dialog opens, from the current name items and tick
     * array, so the dialog always shows the latest ticks.
     */
    private AlertDialog.Builder mCustomerParentDialog;
    private AlertDialog.Builder mCustomerParentMilkDialog;
    private AlertDialog.Builder mCustomerParentNewCauseDialog;

    private Spinner mSpinnerProvince;
    private Spinner mSpinnerCity;
    private Spinner mSpinnerCounty;

    private Spinner mSpinnerRouteProperty;
    private Spinner mSpinnerRouteAttribute;
    private Spinner mSpinnerSaleLocation;


    private Button mEditCustomerParent;
    private Button mEditCustomerParentMilk;
    private Button mEditCustomerParentNewCause;
    private MyListView mCustomerParentListView;
    private MyListView mCustomerParentMilkListView;
    private MyListView mCustomerParentNewCauseListView;


    private RadioGroup mWhetherPecFood;
    private RadioGroup mWhetherPecDrink;

    private Spinner mSpinnerSeries;
    private Spinner mSpinnerBusiness;
    private Spinner mSpinnerparentSeries;

    private EditText mEditOriCustCode;

    private Button mButtonCheck;
    private Button mButtonNoCheck;

    private Button mEditAdministrativeArea;

    private EditText mEditFridgeOwn;
    private EditText mEditDrinkShelf;
    private EditText mEditDrinkSell;
    private EditText mEditFoodShelf;
    private EditText mEditFoodSell;
    private EditText mEditFoodPecSell;
    private EditText mEditDrinkPecSell;
    private EditText mEditCustName;
    private EditText mEditCustAddress;

    private EditText mEditRemark;
    private EditText mEditCustContactor;
    private EditText mEditContactorPhone;
    private EditText SalePointCoordinate;
    private ImageView mapLocation;
    private LinearLayout mapLinearLayout;

    /**
     * Every candidate parent from getDirectSaleCust, whose index is the index of all the parallel
     * arrays below. Only showDirectSalesCust sets it, so the parent dialogs and list refreshers
     * need showInfo to have run first.
     */
    private List<CustomerParentEntity> mCustomerParentList;
    /**
     * Parents per series as passed to the save calls: series "1", "2" and "6" in the order of
     * these three fields. Stored entries stay here with STATUS 2 when unticked, while new entries
     * are added or removed by the dialogs.
     */
    private List<CustomerParentEntity> mChooseCustomerParentList;
    private List<CustomerParentEntity> mChooseCustomerParentMilkList;
    private List<CustomerParentEntity> mChooseCustomerParentNewCauseList;

    private MyCustomerParentAdapter mCustParentAdapter;
    private MyCustomerParentAdapter mCustParentMilkAdapter;
    private MyCustomerParentAdapter mCustParentNewCauseAdapter;

    /**
     * Names and ids of the candidates, in the same order as mCustomerParentList; the ids are
     * compared with CUST_ID to match stored parents.
     */
    private String[] mParentNameItems;
    private String[] mParentIDItems;
    /**
     * Current tick per candidate and series. The dialogs write straight into these arrays, so
     * ticks changed in a dialog that is then cancelled stay in place for the next opening and the
     * next confirm.
     */
    private boolean[] mParentChecks;
    private boolean[] mParentMilkChecks;
    private boolean[] mParentNewCauseChecks;

    private boolean[] mParentIsHisChecks;
    private boolean[] mParentMilkIsHisChecks;
    private boolean[] mParentNewCauseIsHisChecks;

    /**
     * True for a candidate that was a stored parent of this sale point for that series when
     * showDirectSalesCust ran; such entries are marked rather than removed when unticked. The
     * IsHisChecks arrays are set alongside these.
     */
    private boolean[] mParentIsHis;
    private boolean[] mParentMilkIsHis;
    private boolean[] mParentNewCauseIsHis;

    private ManagerDB mDB;

    /**
     * Fallback positions for onNothingSelected in the area spinners; the city and county indices
     * are updated on each selection.
     */
    private int mIndexSelectProvince;
    /**
     * True until showSpinner finishes its first pass; while it is true the series listener shows
     * no toast for a rejected series.
     */
    private boolean mFirstShow;
    private List<String> mProvinceList;
    /**
     * Final and refilled in place by the worker threads in the area listeners, so the thread and
     * the UI callback share one list object; each refill is followed by a new adapter over it.
     */
    private final List<String> mCityList = new ArrayList<String>();
    private final List<String> mCountyList = new ArrayList<String>();
    /**
     * Each of these lists backs its spinner by index: position n in a listener is element n of the
     * list.
     */
    private List<SaleLocationEntity> mSaleLocationList;
    private int mIndexSelectCity;
    private int mIndexSelectCounty;

    private List<SeriesEntity> mSeriesList;
    private List<SeriesEntity> mBusinessList;
    /**
     * The record handed to showInfo(salepoint, bundle); checkDataChange compares against it. The
     * other showInfo overload leaves it as the empty entity created in onAttach.
     */
    private SalePointEntity mSalePointEntity;
    /**
     * The entity that every save and delete reads. It is filled by cloneDecisiveInfo,
     * showSalePoint, showSpinner, the selection listeners and putValuesToEntity.
     */
    private SalePointEntity mModifySaleEntity;
    private UserInfoEntity mUserInfo;

    /**
     * When true the form is read-only: lockOperateView has disabled input, and the route and
     * series listeners keep the attribute and business spinners disabled.
     */
    private boolean mIsLockedView;

    private List<RoutePropertyEntity> mRoutePropertyList;
    /**
     * The attribute list is refilled in place when the route property changes, and the adapter
     * keeps pointing at that same list.
     */
    ArrayAdapter<RouteAttributeEntity> mRouteAttributeAdapter;
    List<RouteAttributeEntity> mRouteAttributeList;

    private List<SeriesEntity> parentSeriesList;

    /**
     * Set by checkDataChange: true when any compared field differs between the shown and the
     * edited entity.
     */
    private boolean dataChange;

    /**
     * Creates the database helper, user info and empty entities before any view exists, because
     * initView and the spinner setup query mDB at once. mFirstShow starts true so the series
     * listener stays quiet during the first fill, and the three parent lists exist so
     * showDirectSalesCust can clear them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        mUserInfo = AppUtils.getUserInfo(mContext);
        mIsLockedView = false;
        mFirstShow = true;
        mDB = new ManagerDB(mContext);
        mModifySaleEntity = new SalePointEntity();
        mSalePointEntity = new SalePointEntity();
        mChooseCustomerParentList = new ArrayList<CustomerParentEntity>();
        mChooseCustomerParentMilkList = new ArrayList<CustomerParentEntity>();
        mChooseCustomerParentNewCauseList = new ArrayList<CustomerParentEntity>();
    }

    /**
     * button_sure_check validates and submits the edit as checked. button_no_check saves at once,
     * without validation and without copying the text fields. The area button shows the dialog
     * built in initAdministrativeArea.
     */
    @Override
    public void onClick(View v) {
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
            case R.id.button_sure_check:
                checkParentCust();
                break;
            case R.id.button_no_check:
                saveCollSalePoint();
                break;
            default:
                break;
        }
    }

    /**
     * initView finds every view and wires its own listeners; bindListener and unbindListener
     * dereference the buttons it finds, so it must have run before either of them.
     */
    @Override
    protected void initialization() {
        super.initialization();
        initView();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_modify_coll_salepoint;
    }

    @Override
    protected void bindListener() {
        mButtonCheck.setOnClickListener(this);
        mButtonNoCheck.setOnClickListener(this);
        mEditAdministrativeArea.setOnClickListener(this);
        mEditCustomerParent.setOnClickListener(this);
        mEditCustomerParentMilk.setOnClickListener(this);
        mEditCustomerParentNewCause.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mButtonCheck.setOnClickListener(null);
        mButtonNoCheck.setOnClickListener(null);
        mEditAdministrativeArea.setOnClickListener(null);
        mEditCustomerParent.setOnClickListener(null);
        mEditCustomerParentMilk.setOnClickListener(null);
        mEditCustomerParentNewCause.setOnClickListener(null);
    }

    /**
     * Finds the form views in mBaseView and sets up their handlers. The coordinate field and map
     * icon are found before initLocationChange because it attaches listeners to them at once; the
     * submit buttons and contact fields come after the spinner setup, which does not use them.
     */
    private void initView() {
        mEditCustName = (EditText) mBaseView.findViewById(R.id.edit_custName);
        mEditCustAddress = (EditText) mBaseView.findViewById(R.id.edit_custAddress);

        mEditRemark = (EditText) mBaseView.findViewById(R.id.edit_remark);
        mEditOriCustCode = (EditText) mBaseView.findViewById(R.id.edit_origi_custcode);
        // The original customer code is shown but cannot be typed into here; checkBeforeSave still
        // checks its length and putValuesToEntity still copies it.
        mEditOriCustCode.setFocusable(false);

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

        mapLinearLayout = (LinearLayout) mBaseView.findViewById(R.id.location_layout);
        SalePointCoordinate = (EditText) mBaseView.findViewById(R.id.et_sale_point_location);
        mapLocation = (ImageView) mBaseView.findViewById(R.id.map_location);

        mEditCustomerParent = (Button) mBaseView.findViewById(R.id.edit_customer_parent);
        mEditCustomerParent.setVisibility(View.VISIBLE);

        mEditCustomerParentMilk = (Button) mBaseView.findViewById(R.id.edit_customer_parent_milk);
        mEditCustomerParentMilk.setVisibility(View.VISIBLE);

        mEditCustomerParentNewCause = (Button) mBaseView.findViewById(R.id.edit_customer_parent_newcause);
        mEditCustomerParentNewCause.setVisibility(View.VISIBLE);

        mCustomerParentListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent);
        mCustomerParentMilkListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_milklist);
        mCustomerParentNewCauseListView = (MyListView) mBaseView.findViewById(R.id.my_customer_parent_causelist);

        initLocationChange();

        initAdministrativeArea();
        initSpinner();

        mButtonCheck = (Button) mBaseView.findViewById(R.id.button_sure_check);
        mButtonNoCheck = (Button) mBaseView.findViewById(R.id.button_no_check);

        mEditCustContactor = (EditText) mBaseView.findViewById(R.id.edit_cust_contactor);
        mEditContactorPhone = (EditText) mBaseView.findViewById(R.id.edit_contactor_phone);
    }

    private void initLocationChange() {
        // Replaces typing in the coordinate field with a dialog. TYPE_NULL keeps the soft keyboard
        // away, the dialog opens only on ACTION_UP so one tap opens it once, and returning true
        // consumes every touch event on the field.
        SalePointCoordinate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SalePointCoordinate.setInputType(InputType.TYPE_NULL);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LayoutInflater inflater = (LayoutInflater)
                            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.location_dialog, null);
                    final Dialog coordDialog = new Dialog(mContext, R.style.my_dialog_style);
                    coordDialog.setContentView(dialogView);
                    coordDialog.setCancelable(false);

                    Button confirm = (Button) dialogView.findViewById(R.id.confirm123);
                    Button cancle = (Button) dialogView.findViewById(R.id.cancle123);

                    final EditText lat = (EditText) dialogView.findViewById(R.id.lat);
                    final EditText lon = (EditText) dialogView.findViewById(R.id.lon);

                    // The prefill strips the first and last characters and splits on the comma:
                    // "(31.2,121.5)" gives lat "31.2" and lon "121.5".
                    if (!"".equals(SalePointCoordinate.getText().toString().trim())) {
                        String latLonText = SalePointCoordinate.getText().toString()
                                .substring(1,
                                        SalePointCoordinate.getText().toString()
                                                .trim().length() - 1);
                        lat.setText(latLonText.split(",")[0]);
                        lon.setText(latLonText.split(",")[1]);
                    }

                    confirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Writes "(lat,lon)" only when both fields are non-empty; otherwise
                            // the old text stays. The dialog closes either way, and the values are
                            // parsed as numbers only later, in putValuesToEntity.
                            if (!"".equals(lat.getText().toString().trim())
                                    && !"".equals(lon.getText().toString()
                                    .trim())) {
                                SalePointCoordinate.setText("("
                                        + lat.getText().toString().trim() + ","
                                        + lon.getText().toString().trim() + ")");
                            }
                            coordDialog.cancel();
                        }
                    });

                    cancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            coordDialog.cancel();
                        }
                    });

                    coordDialog.show();
                }
                return true;
            }
        });

        // Opens the map picker with the current coordinate text as the extra "CustPoint"; it is
        // started with startActivity, so no result comes back through this call.
        mapLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, GetMapLocationActivity.class);
                intent.putExtra("CustPoint",
                        SalePointCoordinate.getText().toString());
                startActivity(intent);
            }

        });
    }

    /**
     * Builds the province, city and county dialog once. Each level's selection writes its name
     * into mModifySaleEntity and, for province and city, reloads the next level's list; OK then
     * turns the three names into a label and a regional id.
     */
    private void initAdministrativeArea() {
        @SuppressLint("InflateParams")
        View dialogAdministrative = LayoutInflater.from(mContext).inflate(R.layout.dialog_administrative, null);

        mSpinnerProvince = (Spinner) dialogAdministrative.findViewById(R.id.spinner_province);
        mSpinnerCity = (Spinner) dialogAdministrative.findViewById(R.id.spinner_city);
        mSpinnerCounty = (Spinner) dialogAdministrative.findViewById(R.id.spinner_county);

        // The province list is loaded once and never replaced, so the province adapter stays valid
        // for the fragment's life.
        mProvinceList = mDB.getProvince();
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item, mProvinceList);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerProvince.setAdapter(provinceAdapter);

        mSpinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String selectProvince = mProvinceList.get(position);
                mModifySaleEntity.setPROVINCE(selectProvince);
                // The city query runs on a new thread, but await() blocks this callback until that
                // thread counts down, so the list is full before the adapter is built. A null
                // query result leaves the previous province's cities in place.
                final CountDownLatch provinceCount = new CountDownLatch(1);
                ExecutorService provinceExe = Executors.newCachedThreadPool();
                provinceExe.execute(new Runnable() {

                    @Override
                    public void run() {
                        List<String> list = mDB.getCity(selectProvince);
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
                // A new adapter resets the city spinner, then setSpinnerSelection picks the
                // entity's current CITY if the new list contains it, which is how the stored city
                // is restored on first show. A city from another province is not found, so the
                // spinner keeps its first item.
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
                        mContext, android.R.layout.simple_spinner_item, mCityList);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerCity.setAdapter(cityAdapter);
                setSpinnerSelection(mModifySaleEntity.getCITY(), mCityList, mSpinnerCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the name at mIndexSelectProvince in the loaded province list.
                String selectProvince = mProvinceList.get(mIndexSelectProvince);
                mModifySaleEntity.setPROVINCE(selectProvince);
            }
        });
        mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored so onNothingSelected can write the same city again.
                mIndexSelectCity = position;
                final String selectCity = mCityList.get(position);
                mModifySaleEntity.setCITY(selectCity);
                // Same blocking pattern as the province spinner: await() holds this callback until
                // mCountyList has been refilled from getRegional. A null result keeps the
                // previous city's counties.
                final CountDownLatch countryCount = new CountDownLatch(1);
                ExecutorService countryExe = Executors.newCachedThreadPool();
                countryExe.execute(new Runnable() {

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
                    countryCount.await();
                    countryExe.isShutdown();
                } catch (InterruptedException e) {
                    Log.e("更换县市列表", e);
                }
                ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(
                        mContext, android.R.layout.simple_spinner_item, mCountyList);
                countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerCounty.setAdapter(countyAdapter);
                // Restores the entity's TOWN when the new county list contains it, as the province
                // step does for CITY.
                setSpinnerSelection(mModifySaleEntity.getTOWN(), mCountyList, mSpinnerCounty);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String selectCity = mCityList.get(mIndexSelectCity);
                mModifySaleEntity.setCITY(selectCity);
            }
        });
        mSpinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mIndexSelectCounty = position;
                String selectCounty = mCountyList.get(position);
                mModifySaleEntity.setTOWN(selectCounty);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String selectCounty = mCountyList.get(mIndexSelectCounty);
                mModifySaleEntity.setTOWN(selectCounty);
            }
        });
        // OK copies the chosen names into the label and CUST_REGIONAL through
        // showAdministrativeArea. Cancel does nothing, so the label and CUST_REGIONAL keep their
        // old values while PROVINCE, CITY and TOWN already hold what the spinners last selected.
        mDialogAdministrative = new AlertDialog.Builder(mContext).setTitle(R.string.title_administrative)
                .setIcon(android.R.drawable.ic_dialog_info).setView(dialogAdministrative)
                .setPositiveButton(R.string.string_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showAdministrativeArea();
                            }
                        })
                .setNegativeButton(R.string.string_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).create();
    }

    /**
     * Sets up the route property, route attribute, sale location, business, series and parent
     * series spinners. The route, sale location and business lists start with a "--请选择--" entry
     * keyed "0", and their listeners map index 0 to an empty string, which checkBeforeSave treats
     * as not chosen.
     */
    private void initSpinner() {
        mRoutePropertyList = new ArrayList<RoutePropertyEntity>();
        RoutePropertyEntity routeProperty = new RoutePropertyEntity();
        routeProperty.setROUTE_NAME("--请选择--");
        routeProperty.setROUTE_KEY("0");
        mRoutePropertyList.add(routeProperty);
        mRoutePropertyList.addAll(mDB.getRouteProperty());
        mSpinnerRouteProperty = (Spinner) mBaseView.findViewById(R.id.spinner_route_property);
        ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<RoutePropertyEntity>(
                mContext, android.R.layout.simple_spinner_item, mRoutePropertyList);
        routePropertyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRouteProperty.setAdapter(routePropertyAdapter);
        mSpinnerRouteProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears the property and resets and disables the attribute
                // spinner, so no attribute can be chosen without a property.
                if (position == 0) {
                    mModifySaleEntity.setPATHWAY_PROPERTY("");
                    mSpinnerRouteAttribute.setSelection(0);
                    mSpinnerRouteAttribute.setEnabled(false);
                } else {
                    String routeKey = mRoutePropertyList.get(position).getROUTE_KEY();
                    // Compared before the new key is stored. When showSpinner has already stored
                    // the same key, the callback that follows keeps the stored attribute; a
                    // different key clears PATHWAY_ATTRIBUTE and moves the attribute spinner back
                    // to its placeholder.
                    boolean propertyChanged = !TextUtils.equals(routeKey, mModifySaleEntity.getPATHWAY_PROPERTY());
                    mModifySaleEntity.setPATHWAY_PROPERTY(routeKey);
                    if (!mIsLockedView) {
                        mSpinnerRouteAttribute.setEnabled(true);
                    }
                    // Refilled in place, placeholder first and then the attributes for this
                    // property key, so mRouteAttributeAdapter shows the new entries after
                    // notifyDataSetChanged.
                    mRouteAttributeList.clear();
                    RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
                    routeAttribute.setRouteAttribute("--请选择--");
                    routeAttribute.setRouteKey("0");
                    mRouteAttributeList.add(routeAttribute);
                    mRouteAttributeList.addAll(mDB.getRouteAttribute(mRoutePropertyList.get(position).getROUTE_KEY()));
                    mRouteAttributeAdapter.notifyDataSetChanged();
                    if (propertyChanged) {
                        mModifySaleEntity.setPATHWAY_ATTRIBUTE("");
                        mSpinnerRouteAttribute.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Created after the property listener is registered; that listener reads it only when a
        // selection is delivered, not during registration.
        mRouteAttributeList = new ArrayList<RouteAttributeEntity>();
        RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
        routeAttribute.setRouteAttribute("--请选择--");
        routeAttribute.setRouteKey("0");
        mRouteAttributeList.add(routeAttribute);
        mSpinnerRouteAttribute = (Spinner) mBaseView.findViewById(R.id.spinner_route_attribute);
        mRouteAttributeAdapter = new ArrayAdapter<RouteAttributeEntity>(
                mContext, android.R.layout.simple_spinner_item, mRouteAttributeList);
        mRouteAttributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRouteAttribute.setAdapter(mRouteAttributeAdapter);
        mSpinnerRouteAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the attribute's route key, or an empty string for the placeholder.
                if (position == 0) {
                    mModifySaleEntity.setPATHWAY_ATTRIBUTE("");
                } else {
                    mModifySaleEntity.setPATHWAY_ATTRIBUTE(mRouteAttributeList.get(position).getRouteKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts disabled; the property listener enables it once a real property is chosen and the
        // view is not locked.
        mSpinnerRouteAttribute.setEnabled(false);

        // SALE_POSITION holds the chosen location key, or an empty string for the placeholder.
        mSpinnerSaleLocation = (Spinner) mBaseView.findViewById(R.id.spinner_sale_location);
        mSaleLocationList = new ArrayList<SaleLocationEntity>();
        SaleLocationEntity saleLocation = new SaleLocationEntity();
        saleLocation.setSaleLocation("--请选择--");
        saleLocation.setLocationKey("0");
        mSaleLocationList.add(saleLocation);
        mSaleLocationList.addAll(mDB.getSaleLocation());
        ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<SaleLocationEntity>(
                mContext, android.R.layout.simple_spinner_item, mSaleLocationList);
        saleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSaleLocation.setAdapter(saleAdapter);
        mSpinnerSaleLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mModifySaleEntity.setSALE_POSITION("");
                } else {
                    mModifySaleEntity.setSALE_POSITION(mSaleLocationList.get(position).getLocationKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Business level is a fixed list A, B and C after the placeholder. Its listener stores the
        // name, not the key, in NEW_BUSINESS_LEVEL: position 2 stores "B", which is why
        // showSpinner matches business levels by name.
        mSpinnerBusiness = (Spinner) mBaseView.findViewById(R.id.spinner_business);
        mBusinessList = new ArrayList<SeriesEntity>();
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
        ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<SeriesEntity>(
                mContext, android.R.layout.simple_spinner_item, mBusinessList);
        businessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerBusiness.setAdapter(businessAdapter);
        mSpinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mModifySaleEntity.setNEW_BUSINESS_LEVEL("");
                } else {
                    mModifySaleEntity.setNEW_BUSINESS_LEVEL(mBusinessList.get(position).getSERIES_NAME());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Series come straight from the database with no placeholder, so index 0 is a real series.
        mSpinnerSeries = (Spinner) mBaseView.findViewById(R.id.spinner_series);
        mSeriesList = new ArrayList<SeriesEntity>();
        mSeriesList.addAll(mDB.getCustSeries());
        ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<SeriesEntity>(
                mContext, android.R.layout.simple_spinner_item, mSeriesList);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSeries.setAdapter(seriesAdapter);
        mSpinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A series is accepted only if it equals the current user's series or is "3". An
                // accepted "3" or "6" enables the business spinner unless the view is locked, and
                // any other accepted series disables it. A rejected pick clears SERIES, so
                // checkBeforeSave blocks submit: a user of series "1" who picks "2" gets an empty
                // SERIES and, once the first show is over, a toast.
                String selectSeries = mSeriesList.get(position).getSERIES_KEY();
                UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);
                if (TextUtils.equals(userInfo.getSeries(), selectSeries) || TextUtils.equals("3", selectSeries)) {
                    mModifySaleEntity.setSERIES(selectSeries);
                    if (TextUtils.equals(selectSeries, "6") || TextUtils.equals(selectSeries, "3")) {
                        mSpinnerBusiness.setEnabled(!mIsLockedView);
                    } else {
                        mSpinnerBusiness.setEnabled(false);
                    }
                } else {
                    boolean shownSeries = TextUtils.equals(selectSeries, mModifySaleEntity.getSERIES());
                    mModifySaleEntity.setSERIES("");
                    if (!mFirstShow && !shownSeries) {
                        ToastUtils.showCenterToast(mContext, "体系修改无效，请重新选择！");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Parent series is a fixed list keyed "1", "2" and "6", the same keys showDirectSalesCust
        // uses to split stored parents. There is no placeholder, so index 0 stores "1".
        mSpinnerparentSeries = (Spinner) mBaseView.findViewById(R.id.spinner_parent_series);
        parentSeriesList = new ArrayList<SeriesEntity>();
        SeriesEntity foodEntity = new SeriesEntity();
        foodEntity.setSERIES_KEY("1");
        foodEntity.setSERIES_NAME("食品");
        parentSeriesList.add(foodEntity);
        SeriesEntity drinkEntity = new SeriesEntity();
        drinkEntity.setSERIES_KEY("2");
        drinkEntity.setSERIES_NAME("乳饮");
        parentSeriesList.add(drinkEntity);
        SeriesEntity businessEntity = new SeriesEntity();
        businessEntity.setSERIES_KEY("6");
        businessEntity.setSERIES_NAME("新事业");
        parentSeriesList.add(businessEntity);
        ArrayAdapter<SeriesEntity> parentSeriesAdapter = new ArrayAdapter<SeriesEntity>(
                mContext, android.R.layout.simple_spinner_item, parentSeriesList);
        parentSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerparentSeries.setAdapter(parentSeriesAdapter);
        mSpinnerparentSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModifySaleEntity.setPARENT_SERIES(parentSeriesList.get(position).getSERIES_KEY());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Joins the three names with dashes, so province "P", city "C" and town "T" give "P-C-T", and
     * looks up the regional id for that triple, which is what the save calls receive in
     * CUST_REGIONAL.
     */
    protected void showAdministrativeArea() {
        StringBuilder administrative = new StringBuilder();
        administrative.append(mModifySaleEntity.getPROVINCE()).append("-")
                .append(mModifySaleEntity.getCITY()).append("-")
                .append(mModifySaleEntity.getTOWN());
        mEditAdministrativeArea.setText(administrative.toString());

        String regionalId = mDB.getRegionalId(mModifySaleEntity.getPROVINCE(), mModifySaleEntity.getCITY(), mModifySaleEntity.getTOWN());
        mModifySaleEntity.setCUST_REGIONAL(regionalId);
    }

    /**
     * @param salepoint 传入的销售点信息
     */
    public void showInfo(SalePointEntity salepoint) {
        // In this overload a CHECK_STATUS of "0", the status saveCollSalePoint writes, locks the
        // view. mIsLockedView is set before showSalePoint so the route listener reads it; the
        // fixed fields are cloned even when locked, and mSalePointEntity stays the empty entity
        // from onAttach.
        mapLinearLayout.setVisibility(View.VISIBLE);
        mIsLockedView = TextUtils.equals(salepoint.getCHECK_STATUS(), "0");
        showSalePoint(salepoint);
        cloneDecisiveInfo(salepoint);
        if (TextUtils.equals(salepoint.getCHECK_STATUS(), "0")) {
            lockOperateView();
        }
    }

    /**
     * mIsLockedView must be set before showSalePoint. That call moves the route property spinner,
     * whose listener reads mIsLockedView to decide whether the attribute spinner may be enabled.
     */
    public void showInfo(SalePointEntity salepoint, Bundle bundle) {
        // A bundle without "operate_limit" counts as locked. Both keys match what isOperateLimit
        // writes.
        boolean isOperateLimit = bundle.getBoolean("operate_limit", true);
        mIsLockedView = isOperateLimit;
        mSalePointEntity = salepoint;
        showSalePoint(salepoint);
        // The map row is shown only for one fixed role id, the same id that isOperateLimit checks
        // against the user's department.
        if (TextUtils.equals("2626268328155cc601281dc7fca20088", mUserInfo.getRoleId())) {
            mapLinearLayout.setVisibility(View.VISIBLE);
        }
        // 如果不能进行操作
        if (isOperateLimit) {
            // When locked, cloneDecisiveInfo is skipped, so CUST_ID stays empty and
            // saveCollSalePoint reports failure without calling the database.
            lockOperateView();
            // 获取提示信息
            int tipResourceId = bundle.getInt("operate_tip");
            ToastUtils.showCenterToast(mContext, tipResourceId);
        } else {
            // 给可改的数据克隆一份
            cloneDecisiveInfo(salepoint);
        }
    }

    /**
     * Makes the form read-only: text fields lose focusability, while the spinners, area button,
     * coordinate field and map icon are disabled. The parent-customer buttons and the two submit
     * buttons are not changed here.
     */
    private void lockOperateView() {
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

        // Child 0 is the yes button and child 1 the no button, matching showRadioButton, which
        // checks child 0 for "1" and child 1 for "0".
        mWhetherPecFood.getChildAt(0).setEnabled(false);
        mWhetherPecFood.getChildAt(1).setEnabled(false);
        mWhetherPecDrink.getChildAt(0).setEnabled(false);
        mWhetherPecDrink.getChildAt(1).setEnabled(false);

        SalePointCoordinate.setEnabled(false);
        mapLocation.setEnabled(false);
        mEditCustContactor.setFocusable(false);
        mEditContactorPhone.setFocusable(false);
    }

    /**
     * Copies the fields the form does not edit (id, code, executive, creation date, active flag,
     * employee code) plus the stored coordinates into the entity to be saved. putValuesToEntity
     * overwrites the coordinates only when the coordinate text parses, so otherwise these cloned
     * values are kept.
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
        Double lat = salepoint.getLATITUDE();
        mModifySaleEntity.setLATITUDE(lat);
        Double lon = salepoint.getLONGITUDE();
        mModifySaleEntity.setLONGITUDE(lon);
        mModifySaleEntity.setACTIVE(salepoint.getACTIVE());
        mModifySaleEntity.setEMP_CODE(salepoint.getEMP_CODE());
    }

    /**
     * Needs showInfo to have run, since mCustomerParentList and the arrays come from
     * showDirectSalesCust. The negative button is the confirm action and the neutral button only
     * closes; either way, ticks made in the list are already in mParentChecks.
     */
    private void showCustomerParentDialog() {
        final int length = mCustomerParentList.size();
        mCustomerParentDialog = new AlertDialog.Builder(mContext)
                .setTitle("上级客户多选对话框")
                .setMultiChoiceItems(mParentNameItems,
                        mParentChecks, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int pos,
                                                boolean checked) {
                                mParentChecks[pos] = checked;
                            }
                        })
                .setNegativeButton("确  定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A ticked parent that did not come from the database is appended
                                // to the chosen list once, and taken out again when unticked. An
                                // unticked parent that did come from the database is kept in the
                                // list and marked STATUS 2, so the save call still receives it;
                                // ticked again, it gets STATUS 0 back.
                                for (int i = 0; i < length; i++) {
                                    if (mParentChecks[i]) {
                                        if (!mParentIsHis[i]
                                                && !mChooseCustomerParentList.contains(mCustomerParentList.get(i))) {
                                            mChooseCustomerParentList
                                                    .add(mCustomerParentList.get(i));
                                        }
                                    } else if (!mParentIsHis[i]) {
                                        mChooseCustomerParentList.remove(mCustomerParentList.get(i));
                                    }
                                    // Stored parents are found in the chosen list by CUST_ID
                                    // rather than by object, so an entry loaded for this sale
                                    // point matches its candidate even when the two are separate
                                    // objects.
                                    if (mParentIsHis[i]) {
                                        for (int j = 0; j < mChooseCustomerParentList.size(); j++) {
                                            if (mParentIDItems[i].equals(mChooseCustomerParentList
                                                    .get(j).getCUST_ID())) {
                                                mChooseCustomerParentList.get(j).setSTATUS(mParentChecks[i] ? 0 : KEY_DELETE);
                                            }
                                        }
                                    }
                                }
                                // The list view is rebuilt from the ticks, so a stored parent
                                // marked STATUS 2 disappears from the view but stays in
                                // mChooseCustomerParentList for saving.
                                showCustomerParentList();
                            }
                        }).setNeutralButton("取  消", null);
        mCustomerParentDialog.create().show();
    }

    /**
     * Same flow as showCustomerParentDialog, using the milk tick and history arrays against the same
     * parent list and name items.
     */
    private void showCustomerParentMilkDialog() {
        final int length = mCustomerParentList.size();
        mCustomerParentMilkDialog = new AlertDialog.Builder(mContext)
                .setTitle("上级客户多选对话框")
                .setMultiChoiceItems(mParentNameItems,
                        mParentMilkChecks, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int pos,
                                                boolean checked) {
                                mParentMilkChecks[pos] = checked;
                            }
                        })
                .setNegativeButton("确  定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < length; i++) {
                                    if (mParentMilkChecks[i]) {
                                        if (!mParentMilkIsHis[i]
                                                && !mChooseCustomerParentMilkList.contains(mCustomerParentList.get(i))) {
                                            mChooseCustomerParentMilkList
                                                    .add(mCustomerParentList.get(i));
                                        }
                                    } else if (!mParentMilkIsHis[i]) {
                                        mChooseCustomerParentMilkList.remove(mCustomerParentList.get(i));
                                    }
                                    if (mParentMilkIsHis[i]) {
                                        for (int j = 0; j < mChooseCustomerParentMilkList.size(); j++) {
                                            if (mParentIDItems[i].equals(mChooseCustomerParentMilkList
                                                    .get(j).getCUST_ID())) {
                                                mChooseCustomerParentMilkList.get(j).setSTATUS(mParentMilkChecks[i] ? 0 : KEY_DELETE);
                                            }
                                        }
                                    }
                                }
                                showCustomerParentMilkList();
                            }
                        }).setNeutralButton("取  消", null);
        mCustomerParentMilkDialog.create().show();
    }

    /**
     * Same flow as showCustomerParentDialog, using the new-cause tick and history arrays against the
     * same parent list and name items.
     */
    private void showCustomerParentNewCauseDialog() {
        final int length = mCustomerParentList.size();
        mCustomerParentNewCauseDialog = new AlertDialog.Builder(mContext)
                .setTitle("上级客户多选对话框")
                .setMultiChoiceItems(mParentNameItems,
                        mParentNewCauseChecks, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int pos,
                                                boolean checked) {
                                mParentNewCauseChecks[pos] = checked;
                            }
                        })
                .setNegativeButton("确  定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < length; i++) {
                                    if (mParentNewCauseChecks[i]) {
                                        if (!mParentNewCauseIsHis[i]
                                                && !mChooseCustomerParentNewCauseList.contains(mCustomerParentList.get(i))) {
                                            mChooseCustomerParentNewCauseList
                                                    .add(mCustomerParentList.get(i));
                                        }
                                    } else if (!mParentNewCauseIsHis[i]) {
                                        mChooseCustomerParentNewCauseList.remove(mCustomerParentList.get(i));
                                    }
                                    if (mParentNewCauseIsHis[i]) {
                                        for (int j = 0; j < mChooseCustomerParentNewCauseList.size(); j++) {
                                            if (mParentIDItems[i].equals(mChooseCustomerParentNewCauseList
                                                    .get(j).getCUST_ID())) {
                                                mChooseCustomerParentNewCauseList.get(j).setSTATUS(mParentNewCauseChecks[i] ? 0 : KEY_DELETE);
                                            }
                                        }
                                    }
                                }
                                // As with the food list, unticked stored new-cause parents leave
                                // the view but remain in mChooseCustomerParentNewCauseList with
                                // STATUS 2.
                                showCustomerParentNewCauseList();
                            }
                        }).setNeutralButton("取  消", null);
        mCustomerParentNewCauseDialog.create().show();
    }

    /**
     * Fills the form from the record and mirrors the region into mModifySaleEntity.
     * showDirectSalesCust must run before showSpinner, which reads the food parent list to pick
     * the parent series.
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

        String administra = salepointEntity.getCUST_REGIONAL();
        mModifySaleEntity.setCUST_REGIONAL(administra);
        // The label is the database name for the stored regional id, so when that lookup returns a
        // name, checkBeforeSave's non-empty label check passes without opening the area dialog.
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
        // Null coordinates produce "(null,null)", which putValuesToEntity skips.
        SalePointCoordinate.setText("(" + salepointEntity.getLATITUDE() + ","
                + salepointEntity.getLONGITUDE() + ")");

        showDirectSalesCust(salepointEntity);

        showSpinner(salepointEntity);
        showRadioButton(salepointEntity);
        mEditCustContactor.setText(salepointEntity.getCONTACTOR());
        mEditContactorPhone.setText(salepointEntity.getCONTACTOR_MOBILE());
    }

    /**
     * Shows only the ticked candidates, in candidate order, in a new adapter; the chosen list
     * itself is not read here.
     */
    protected void showCustomerParentList() {
        List<CustomerParentEntity> chooseCustomerParentList = new ArrayList<CustomerParentEntity>();
        for (int i = 0; i < mCustomerParentList.size(); i++) {
            if (mParentChecks[i]) {
                chooseCustomerParentList.add(mCustomerParentList.get(i));
            }
        }
        mCustParentAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, chooseCustomerParentList);
        mCustomerParentListView.setAdapter(mCustParentAdapter);
    }

    /**
     * Milk counterpart of showCustomerParentList, driven by mParentMilkChecks.
     */
    protected void showCustomerParentMilkList() {
        List<CustomerParentEntity> chooseMilkCustomerParentList = new ArrayList<CustomerParentEntity>();
        for (int i = 0; i < mCustomerParentList.size(); i++) {
            if (mParentMilkChecks[i]) {
                chooseMilkCustomerParentList.add(mCustomerParentList.get(i));
            }
        }
        mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, chooseMilkCustomerParentList);
        mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);
    }

    protected void showCustomerParentNewCauseList() {
        List<CustomerParentEntity> chooseNewCauseCustomerParentList = new ArrayList<CustomerParentEntity>();
        for (int i = 0; i < mCustomerParentList.size(); i++) {
            if (mParentNewCauseChecks[i]) {
                chooseNewCauseCustomerParentList.add(mCustomerParentList.get(i));
            }
        }
        mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, chooseNewCauseCustomerParentList);
        mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter);
    }

    /**
     * Loads this sale point's stored parents and splits them by PARENT_SERIES into the food ("1"),
     * milk ("2") and new-cause ("6") lists; a value that passes none of the three tests lands in
     * none of them. It then loads every candidate and marks which ones are stored parents for each
     * series.
     */
    private void showDirectSalesCust(SalePointEntity salepointEntity) {
        String CustID = salepointEntity.getCUST_ID();
        List<CustomerParentEntity> list = mDB.getDirectSalesCust(CustID);
        // Cleared first so a second showInfo does not append to the previous record's parents.
        mChooseCustomerParentList.clear();
        mChooseCustomerParentMilkList.clear();
        mChooseCustomerParentNewCauseList.clear();
        int i;
        for (i = 0; i < list.size(); i++) {
            if ("1".endsWith(list.get(i).getPARENT_SERIES())) {
                mChooseCustomerParentList.add(list.get(i));
            } else if ("2".endsWith(list.get(i).getPARENT_SERIES())) {
                mChooseCustomerParentMilkList.add(list.get(i));
            } else if ("6".endsWith(list.get(i).getPARENT_SERIES())) {
                mChooseCustomerParentNewCauseList.add(list.get(i));
            }
        }
        // Until a dialog is confirmed, each list view is bound directly to its chosen list,
        // showing every stored parent.
        mCustParentAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, mChooseCustomerParentList);
        mCustomerParentListView.setAdapter(mCustParentAdapter);
        mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, mChooseCustomerParentMilkList);
        mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);
        mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext,R.layout.layout_mycust_item, mChooseCustomerParentNewCauseList);
        mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter);

        // All the candidate arrays are reallocated to the new candidate count, so their indices
        // line up with mCustomerParentList.
        mCustomerParentList = mDB.getDirectSaleCust();
        int length = mCustomerParentList.size();
        mParentNameItems = new String[length];
        mParentIDItems = new String[length];
        mParentChecks = new boolean[length];
        mParentMilkChecks = new boolean[length];
        mParentNewCauseChecks = new boolean[length];
        mParentIsHisChecks = new boolean[length];
        mParentMilkIsHisChecks = new boolean[length];
        mParentNewCauseIsHisChecks = new boolean[length];
        mParentIsHis = new boolean[length];
        mParentMilkIsHis = new boolean[length];
        mParentNewCauseIsHis = new boolean[length];
        for (i = 0; i < length; i++) {
            mParentNameItems[i] = mCustomerParentList.get(i).getCUST_NAME();
            mParentIDItems[i] = mCustomerParentList.get(i).getCUST_ID();
            mParentChecks[i] = false;
            mParentMilkChecks[i] = false;
            mParentNewCauseChecks[i] = false;
            mParentIsHisChecks[i] = false;
            mParentMilkIsHisChecks[i] = false;
            mParentNewCauseIsHisChecks[i] = false;
            mParentIsHis[i] = false;
            mParentMilkIsHis[i] = false;
            mParentNewCauseIsHis[i] = false;
        }
        // A candidate whose id appears among a series' stored parents is ticked and flagged as
        // stored for that series. Example: if candidate 3 has the id of a stored milk parent,
        // mParentMilkChecks[3] and mParentMilkIsHis[3] become true while the food and new-cause
        // entries stay false.
        for (i = 0; i < length; i++) {
            for (CustomerParentEntity entity : mChooseCustomerParentList) {
                if (mParentIDItems[i].equals(entity.getCUST_ID())) {
                    mParentChecks[i] = true;
                    mParentIsHisChecks[i] = true;
                    mParentIsHis[i] = true;
                }
            }
            for (CustomerParentEntity entity : mChooseCustomerParentMilkList) {
                if (mParentIDItems[i].equals(entity.getCUST_ID())) {
                    mParentMilkChecks[i] = true;
                    mParentMilkIsHisChecks[i] = true;
                    mParentMilkIsHis[i] = true;
                }
            }
            for (CustomerParentEntity entity : mChooseCustomerParentNewCauseList) {
                if (mParentIDItems[i].equals(entity.getCUST_ID())) {
                    mParentNewCauseChecks[i] = true;
                    mParentNewCauseIsHisChecks[i] = true;
                    mParentNewCauseIsHis[i] = true;
                }
            }
        }
    }

    /**
     * City and county are selected here only if their names are already in mCityList and
     * mCountyList when this runs. Otherwise the province and city selection callbacks, which fill
     * those lists, select the stored names once they are loaded. PROVINCE, CITY and
     * TOWN are written to mModifySaleEntity first, and any later selection callback overwrites
     * them with the spinner's item.
     */
    private void showSpinner(SalePointEntity salepointEntity) {
        String province = salepointEntity.getPROVINCE();
        mModifySaleEntity.setPROVINCE(province);
        setSpinnerSelection(province, mProvinceList, mSpinnerProvince);
        String city = salepointEntity.getCITY();
        mModifySaleEntity.setCITY(city);
        setSpinnerSelection(city, mCityList, mSpinnerCity);
        String county = salepointEntity.getTOWN();
        mModifySaleEntity.setTOWN(county);
        setSpinnerSelection(county, mCountyList, mSpinnerCounty);

        // The attribute list is filled here at once, rather than left to the property listener, so
        // the attribute loop below can find the stored attribute key. If no property key matches,
        // the attribute list keeps whatever it already held.
        String routeProperty = salepointEntity.getPATHWAY_PROPERTY();
        for (RoutePropertyEntity entity : mRoutePropertyList) {
            if (!entity.getROUTE_KEY().equals(routeProperty)) {
                continue;
            }
            int index = mRoutePropertyList.indexOf(entity);
            mSpinnerRouteProperty.setSelection(index);
            mModifySaleEntity.setPATHWAY_PROPERTY(routeProperty);
            mRouteAttributeList.clear();
            RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
            routeAttribute.setRouteAttribute("--请选择--");
            routeAttribute.setRouteKey("0");
            mRouteAttributeList.add(routeAttribute);
            mRouteAttributeList.addAll(mDB.getRouteAttribute(mRoutePropertyList.get(index).getROUTE_KEY()));
            break;
        }

        // A stored attribute that is null or not in the filled list selects nothing and leaves
        // PATHWAY_ATTRIBUTE as it was.
        String routeAttribute = salepointEntity.getPATHWAY_ATTRIBUTE();
        for (RouteAttributeEntity entity : mRouteAttributeList) {
            if (entity.getRouteKey().equals(routeAttribute)) {
                int index = mRouteAttributeList.indexOf(entity);
                mSpinnerRouteAttribute.setSelection(index);
                mModifySaleEntity.setPATHWAY_ATTRIBUTE(routeAttribute);
                break;
            }
        }

        // Sale location, series and business level follow the same match, select and store steps;
        // no match leaves both the spinner and the field unchanged.
        String saleLocation = salepointEntity.getSALE_POSITION();
        for (SaleLocationEntity entity : mSaleLocationList) {
            if (entity.getLocationKey().equals(saleLocation)) {
                int index = mSaleLocationList.indexOf(entity);
                mSpinnerSaleLocation.setSelection(index);
                mModifySaleEntity.setSALE_POSITION(saleLocation);
                break;
            }
        }
        // The series listener still runs for this selection and may clear SERIES again if the user
        // may not use this series.
        String series = salepointEntity.getSERIES();
        for (SeriesEntity entity : mSeriesList) {
            if (entity.getSERIES_KEY().equals(series)) {
                int index = mSeriesList.indexOf(entity);
                mSpinnerSeries.setSelection(index);
                mModifySaleEntity.setSERIES(series);
                break;
            }
        }
        // Matched by name because the business listener stores names, not keys.
        String business = salepointEntity.getNEW_BUSINESS_LEVEL();
        for (SeriesEntity entity : mBusinessList) {
            if (entity.getSERIES_NAME().equals(business)) {
                int index = mBusinessList.indexOf(entity);
                mSpinnerBusiness.setSelection(index);
                mModifySaleEntity.setNEW_BUSINESS_LEVEL(business);
                break;
            }
        }
        // The parent series is read from the first food parent, and the food list holds only
        // entries that passed the series "1" test in showDirectSalesCust. With no food parents the
        // spinner goes to index 0, whose key is "1".
        String parentSeries = null;
        if (mChooseCustomerParentList.size() > 0) {
            parentSeries = mChooseCustomerParentList.get(0).getPARENT_SERIES();
        }
        if (parentSeries != null) {
            mSalePointEntity.setPARENT_SERIES(parentSeries);
            for (SeriesEntity entity : parentSeriesList) {
                if (entity.getSERIES_KEY().equals(parentSeries)) {
                    int index = parentSeriesList.indexOf(entity);
                    mSpinnerparentSeries.setSelection(index);
                    mModifySaleEntity.setPARENT_SERIES(parentSeries);
                    break;
                }
            }
        } else {
            mSpinnerparentSeries.setSelection(0);
        }
        // From here on, a rejected series selection shows a toast. The delayed callback for the
        // series shown here still finds it in SERIES, so that reset to "" happens silently.
        mFirstShow = false;
    }

    /**
     * Selects key in goalSpinner only if key is non-empty and present in goalList; otherwise the
     * spinner is left as it was.
     */
    private void setSpinnerSelection(String key, List<String> goalList, Spinner goalSpinner) {
        if (!TextUtils.isEmpty(key) && goalList.contains(key)) {
            int index = goalList.indexOf(key);
            if (index < goalList.size()) {
                goalSpinner.setSelection(index);
            }
        }
    }

    /**
     * A value other than "1" or "0" checks neither button, and checkBeforeSave then refuses to
     * submit until one is chosen.
     */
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
     * Delegates straight to modifySalepoint.
     */
    private void checkParentCust() {
        modifySalepoint();
    }

    /**
     * Validates, copies the form into mModifySaleEntity, sets EXAMINE_STATUS and CHECK_STATUS to
     * "1" and saves with all three parent lists. On success, confirming the dialog broadcasts
     * RefreshData 1 locally and finishes the host activity; on failure the dialog just closes and
     * the entity keeps its values for another try.
     */
    private void modifySalepoint() {
        if (checkBeforeSave()) {     //所填内容符合要求
            putValuesToEntity();
            mModifySaleEntity.setEXAMINE_STATUS("1");
            mModifySaleEntity.setCHECK_STATUS("1");
            boolean modifyResult = mDB.modifyCollSaleInfo(mModifySaleEntity, mChooseCustomerParentList,
                    mChooseCustomerParentMilkList, mChooseCustomerParentNewCauseList);
            if (modifyResult) {
                new AlertDialog.Builder(mContext).setTitle("操作结果").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("恭喜您,审核通过!").setPositiveButton(R.string.string_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Intent data = new Intent();
                                data.setAction("com.cytarix.pec.ui.SALEPOINT_CHECK_BRODCAST");
                                data.putExtra("RefreshData", 1);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
                                ((Activity) mContext).finish();
                            }
                        }).create().show();
            } else {
                new AlertDialog.Builder(mContext).setTitle("操作结果").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("很抱歉,审核失败!").setPositiveButton(R.string.string_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }
    }

    /**
     * Saves without checkBeforeSave or putValuesToEntity, so text edits are not copied: only the
     * values written by listeners, the area dialog and cloneDecisiveInfo are saved, with
     * CHECK_STATUS "0" and only the food parent list. An empty CUST_ID skips the database and
     * shows the failure dialog.
     */
    private void saveCollSalePoint() {
        mModifySaleEntity.setEXAMINE_STATUS("1");
        mModifySaleEntity.setCHECK_STATUS("0");
        boolean modifyResult = !TextUtils.isEmpty(mModifySaleEntity.getCUST_ID())
                && mDB.saveCheckStatusToColl(mModifySaleEntity, mChooseCustomerParentList);
        if (modifyResult) {
            new AlertDialog.Builder(mContext).setTitle("操作结果").setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("恭喜您,操作成功!").setPositiveButton(R.string.string_ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            data.setAction("com.cytarix.pec.ui.SALEPOINT_CHECK_BRODCAST");
                            data.putExtra("RefreshData", 1);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
                            ((Activity) mContext).finish();
                        }
                    }).create().show();
        } else {
            new AlertDialog.Builder(mContext).setTitle("操作结果").setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("很抱歉,操作失败!").setPositiveButton(R.string.string_ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and returns false.
     * Route property, route attribute, sale location and series are read from mModifySaleEntity,
     * which the spinner listeners keep current, rather than from the spinners.
     */
    private boolean checkBeforeSave() {
        boolean isValid = false;
        String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());// 客户名称必填
        if (TextUtils.isEmpty(custName)) {
            ToastUtils.showToast(mContext, "请输入客户名称！");
            mEditCustName.requestFocus();
            return isValid;
        }

        String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString()); //客户地址必填
        if (TextUtils.isEmpty(custAddress)) {
            ToastUtils.showToast(mContext, "请输入客户地址！");
            mEditCustAddress.requestFocus();
            return isValid;
        }

        // Only the label text is checked here, not CUST_REGIONAL.
        String administrativeArea = mEditAdministrativeArea.getText().toString(); //行政区域必填
        if (TextUtils.isEmpty(administrativeArea)) {
            ToastUtils.showToast(mContext, "请输入行政区域！");
            return isValid;
        }
        if (TextUtils.isEmpty(mModifySaleEntity.getPATHWAY_PROPERTY())) { //通路性质必填
            ToastUtils.showToast(mContext, "请选择通路性质！");
            return isValid;
        }

        if (TextUtils.isEmpty(mModifySaleEntity.getPATHWAY_ATTRIBUTE())) { //通路属性必填
            ToastUtils.showToast(mContext, "请选择通路属性！");
            return isValid;
        }

        if (TextUtils.isEmpty(mModifySaleEntity.getSALE_POSITION())) { //售点位置必填
            ToastUtils.showToast(mContext, "请选择售点位置！");
            return isValid;
        }

        // Empty after a rejected series pick, so this toast follows the series listener's own
        // toast.
        String series = mModifySaleEntity.getSERIES();
        if (TextUtils.isEmpty(series)) {
            ToastUtils.showToast(mContext, "请选择体系！");
            return isValid;
        }

        // Each yes/no group needs one of its two buttons, child 0 or child 1, to be checked.
        if (!((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked() && !((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
            ToastUtils.showToast(mContext, R.string.message_whether_pec_food);
            return isValid;
        }

        if (!((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked() && !((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
            ToastUtils.showToast(mContext, R.string.message_whether_pec_drink);
            return isValid;
        }

        // Exactly 11 characters are required: 10 or 12 are rejected. An empty
        // value is allowed because the field is optional. The phone check below follows the same
        // rule.
        String originalCustCode = mEditOriCustCode.getText().toString();
        if (!TextUtils.isEmpty(originalCustCode)) {
            if (originalCustCode.length() != 11) {
                ToastUtils.showToast(mContext, "原客户代号必须为11位！");
                return isValid;
            }
        }

        String contactorPhone = mEditContactorPhone.getText().toString();
        if (!TextUtils.isEmpty(contactorPhone)) {
            if (contactorPhone.length() != 11) {
                ToastUtils.showToast(mContext, "联系人电话必须为11位！");
                mEditContactorPhone.requestFocus();
                return isValid;
            }
        }

        isValid = true;
        return isValid;
    }

    /**
     * Nested so that only the first empty drink field gets a toast; true only when the fridge
     * count, shelf, total sales and own sales are all non-empty.
     */
    private boolean checkDrinkRequired() {
        boolean isCheckCorrect = false;
        String fridgeOwn = mEditFridgeOwn.getText().toString();
        if (TextUtils.isEmpty(fridgeOwn)) {
            ToastUtils.showToast(mContext, "请输入冰箱的台数！");
        } else {
            String drinkShelf = mEditDrinkShelf.getText().toString();
            if (TextUtils.isEmpty(drinkShelf)) {
                ToastUtils.showToast(mContext, "请选择乳饮品类货架数！");
            } else {
                String drinkSell = mEditDrinkSell.getText().toString();
                if (TextUtils.isEmpty(drinkSell)) {
                    ToastUtils.showToast(mContext, "请选择乳饮品类总销量！");
                } else {
                    String drinkPecSell = mEditDrinkPecSell.getText().toString();
                    if (TextUtils.isEmpty(drinkPecSell)) {
                        ToastUtils.showToast(mContext, "请输入我司产品销量（乳饮）！");
                    } else {
                        isCheckCorrect = true;
                    }
                }
            }
        }
        return isCheckCorrect;
    }

    /**
     * Same pattern over the three food fields: shelf, total sales and own sales.
     */
    private boolean checkFoodRequired() {
        boolean isCheckCorrect = false;
        String foodShelf = mEditFoodShelf.getText().toString();
        if (TextUtils.isEmpty(foodShelf)) {
            ToastUtils.showToast(mContext, "请输入食品品类货架节数！");
        } else {
            String foodSell = mEditFoodSell.getText().toString();
            if (TextUtils.isEmpty(foodSell)) {
                ToastUtils.showToast(mContext, "请输入食品品类总销量！");
            } else {
                String foodPecSell = mEditFoodPecSell.getText().toString();
                if (TextUtils.isEmpty(foodPecSell)) {
                    ToastUtils.showToast(mContext, "请输入我司产品销量（食品）！");
                } else {
                    isCheckCorrect = true;
                }
            }
        }
        return isCheckCorrect;
    }

    /**
     * Copies the form into mModifySaleEntity. Name, address and the numeric fields are always
     * written, empty or not; original code, remark, contact and phone are written only when
     * non-empty, so an empty field leaves the entity's earlier value, which is null if it was
     * never set.
     */
    private void putValuesToEntity() {
        String custName = FilterUtils.filterEmoji(mEditCustName.getText()
                .toString());
        mModifySaleEntity.setCUST_NAME(custName);
        String custAddress = FilterUtils.filterEmoji(mEditCustAddress
                .getText().toString());
        mModifySaleEntity.setADDRESS(custAddress);
        String fridgeOwn = mEditFridgeOwn.getText().toString();
        mModifySaleEntity.setFRIDGE_QTY(fridgeOwn);
        String drinkShelf = mEditDrinkShelf.getText().toString();
        mModifySaleEntity.setMILK_SHELF(drinkShelf);
        String drinkSell = mEditDrinkSell.getText().toString();
        mModifySaleEntity.setMILK_COUNT_SALES(drinkSell);
        String drinkPecSell = mEditDrinkPecSell.getText().toString();
        mModifySaleEntity.setMILK_MONTHLY_SALES(drinkPecSell);
        String foodShelf = mEditFoodShelf.getText().toString();
        mModifySaleEntity.setINSTANT_NOODLES_SHELF(foodShelf);
        String foodSell = mEditFoodSell.getText().toString();
        mModifySaleEntity.setNOODLE_COUNT_SALES(foodSell);
        String foodPecSell = mEditFoodPecSell.getText().toString();
        mModifySaleEntity.setNOODLE_MONTHLY_SALES(foodPecSell);
        // Every save that goes through this method carries the same fixed company code.
        mModifySaleEntity.setCOMPANY_CODE("001");

        String originalCustCode = mEditOriCustCode.getText().toString();
        if (!TextUtils.isEmpty(originalCustCode)) {
            mModifySaleEntity.setORIGINAL_CUST_CODE(originalCustCode);
        }

        String remark = FilterUtils.filterEmoji(mEditRemark.getText().toString());
        if (!TextUtils.isEmpty(remark)) {
            mModifySaleEntity.setDESCRIPTION(remark);
        }

        // Yes writes "1" and no writes "0", the inverse of showRadioButton.
        if (((RadioButton) mWhetherPecFood.getChildAt(0)).isChecked()) {
            mModifySaleEntity.setWHETHER_FOOD_SALE("1");
        } else if (((RadioButton) mWhetherPecFood.getChildAt(1)).isChecked()) {
            mModifySaleEntity.setWHETHER_FOOD_SALE("0");
        }

        if (((RadioButton) mWhetherPecDrink.getChildAt(0)).isChecked()) {
            mModifySaleEntity.setWHETHER_MILK_SALE("1");
        } else if (((RadioButton) mWhetherPecDrink.getChildAt(1)).isChecked()) {
            mModifySaleEntity.setWHETHER_MILK_SALE("0");
        }

        mModifySaleEntity.setCONFIRM_STATUS("1");

        // The coordinate text must be "(lat,lon)": the first and last characters are stripped and
        // the rest is split on the comma. "(31.2,121.5)" gives latitude 31.2 and longitude 121.5.
        // Text without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException. Empty text, or text with a null part, leaves the cloned
        // coordinates untouched.
        String location = SalePointCoordinate.getText().toString();
        if (!"".equals(location) && !location.contains("null")) {
            location = location.substring(1, location.length() - 1);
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
     * Sets dataChange if any of name, address, regional id, route property, route attribute, sale
     * location, series, original code or remark differs. Name, address, regional id and sale
     * position call equals on mSalePointEntity's value, so those must be non-null there; the rest
     * use TextUtils.equals, which treats two nulls as equal.
     */
    private void checkDataChange() {
        dataChange = false;
        if (!mSalePointEntity.getCUST_NAME().equals(mModifySaleEntity.getCUST_NAME()) || !mSalePointEntity.getADDRESS().equals(mModifySaleEntity.getADDRESS())) {
            dataChange = true;
        }
        if (!mSalePointEntity.getCUST_REGIONAL().equals(mModifySaleEntity.getCUST_REGIONAL())) {
            dataChange = true;
        }
        if (!TextUtils.equals(mSalePointEntity.getPATHWAY_PROPERTY(), mModifySaleEntity.getPATHWAY_PROPERTY())) {
            dataChange = true;
        }
        if (!TextUtils.equals(mSalePointEntity.getPATHWAY_ATTRIBUTE(), mModifySaleEntity.getPATHWAY_ATTRIBUTE())) {
            dataChange = true;
        }
        if (!mSalePointEntity.getSALE_POSITION().equals(mModifySaleEntity.getSALE_POSITION())) {
            dataChange = true;
        }
        if (!TextUtils.equals(mSalePointEntity.getSERIES(), mModifySaleEntity.getSERIES())) {
            dataChange = true;
        }
        if (!TextUtils.equals(mModifySaleEntity.getORIGINAL_CUST_CODE(), mSalePointEntity.getORIGINAL_CUST_CODE())) {
            dataChange = true;
        }
        if (!TextUtils.equals(mModifySaleEntity.getDESCRIPTION(), mSalePointEntity.getDESCRIPTION())) {
            dataChange = true;
        }
    }

    /**
     * True when the three food fields are all empty or all filled. Example: shelf "3" with both
     * sales fields empty gives false and a toast.
     */
    private boolean checkFoodTidy() {
        boolean isTidy = true;
        String foodShelf = mEditFoodShelf.getText().toString();
        String foodSell = mEditFoodSell.getText().toString();
        String foodPecSell = mEditFoodPecSell.getText().toString();
        if (TextUtils.isEmpty(foodShelf) && TextUtils.isEmpty(foodSell) && TextUtils.isEmpty(foodPecSell)) {
        } else {
            if (TextUtils.isEmpty(foodShelf) || TextUtils.isEmpty(foodSell) || TextUtils.isEmpty(foodPecSell)) {
                isTidy = false;
                ToastUtils.showToast(mContext, "请保持食品采集项的完整性！");
            }
        }
        return isTidy;
    }

    /**
     * Same rule over the four drink fields, with the fridge count included.
     */
    private boolean checkDrinkTidy() {
        boolean isTidy = true;
        String fridgeOwn = mEditFridgeOwn.getText().toString();
        String drinkShelf = mEditDrinkShelf.getText().toString();
        String drinkSell = mEditDrinkSell.getText().toString();
        String drinkPecSell = mEditDrinkPecSell.getText().toString();
        if (TextUtils.isEmpty(fridgeOwn) && TextUtils.isEmpty(drinkShelf) && TextUtils.isEmpty(drinkSell) && TextUtils.isEmpty(drinkPecSell)) {
        } else {
            if (TextUtils.isEmpty(fridgeOwn) || TextUtils.isEmpty(drinkShelf) || TextUtils.isEmpty(drinkSell) || TextUtils.isEmpty(drinkPecSell)) {
                isTidy = false;
                ToastUtils.showToast(mContext, "请保持乳饮采集项的完整性！");
            }
        }
        return isTidy;
    }

    /**
     * STATUS given to a stored parent that is unticked in a dialog; ticking it again sets STATUS
     * back to 0.
     */
    private final static int KEY_DELETE = 2;
    private boolean isDeleteAll = true;
    /**
     * Read by the handler's case 288 to write the coordinate text.
     */
    private LatLng newPointLatLng;

    /**
     * Message 288 writes newPointLatLng as "(lat,lon)", the form putValuesToEntity parses, and 291
     * deletes the sale point. It is created with the no-argument constructor, so it handles
     * messages on the looper of the thread that builds the fragment.
     */
    private final Handler delHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 288:
                    SalePointCoordinate.setText("(" + newPointLatLng.latitude + ","
                            + newPointLatLng.longitude + ")");
                    break;
                case 291:
                    onDeletePoint();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Deletes by the cloned CUST_ID. On success it broadcasts RefreshMap 1 under the result
     * action, not the check action the save paths use, and finishes the host activity; on failure
     * it only shows a toast.
     */
    private void onDeletePoint() {
        final String cust_id = mModifySaleEntity.getCUST_ID();
        boolean result = mDB.deleteConSalepoint(cust_id, "");
        if (result) {
            ToastUtils.showCenterToast(mContext, "删除成功!");
            Intent data = new Intent();
            data.setAction("com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST");
            data.putExtra("RefreshMap", 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
            ((Activity) mContext).finish();
        } else {
            ToastUtils.showCenterToast(mContext, "删除失败!");
        }
    }

    public static final String ACTION_RESULT_BROADCAST = "com.cytarix.pec.ui.OVERLAY_RESULT_BRODCAST";

    /**
     * Works out whether the current user may edit salepoint and returns the answer as a bundle
     * with "operate_limit" and "operate_tip", the keys showInfo(salepoint, bundle) reads. The
     * checks run on a worker thread, but the caller blocks on the latch until they finish.
     */
    private Bundle isOperateLimit(final SalePointEntity salepoint) {
        final Bundle bundle = new Bundle();
        final CountDownLatch countDown = new CountDownLatch(1);
        ExecutorService exe = Executors.newCachedThreadPool();
        exe.execute(new Runnable() {

            @Override
            public void run() {
                // One fixed role may edit only the sale points it is in charge of, and another
                // only those in its own department; every other role is limited. The tip is the
                // string resource that showInfo shows as a toast.
                boolean isOperateLimit = false;
                int tipResourceId = R.string.message_no_limit;
                if (TextUtils.equals("262626832708f971012709550ac6000c", mUserInfo.getRoleId())) {
                    boolean isInCharge = mDB.isInCharge(salepoint.getCUST_ID(), mUserInfo.getLoginId());
                    if (!isInCharge) {
                        isOperateLimit = true;
                        tipResourceId = R.string.message_limit_charge;
                    }
                } else if (TextUtils.equals("2626268328155cc601281dc7fca20088", mUserInfo.getRoleId())) {
                    boolean isSameDept = mDB.isSameDept(mUserInfo.getDeptCode(), salepoint.getCUST_ID());
                    if (!isSameDept) {
                        isOperateLimit = true;
                        tipResourceId = R.string.message_limit_dept;
                    }
                } else {
                    isOperateLimit = true;
                    tipResourceId = R.string.message_limit_other;
                }
                bundle.putBoolean("operate_limit", isOperateLimit);
                bundle.putInt("operate_tip", tipResourceId);
                countDown.countDown();
            }
        });
        // Calling shutdown after execute lets the submitted task finish and the pool's thread end
        // once it is done.
        exe.shutdown();
        try {
            countDown.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the bundle may still lack its keys, and showInfo then
            // treats the view as locked.
            e.printStackTrace();
        }
        return bundle;
    }
}
