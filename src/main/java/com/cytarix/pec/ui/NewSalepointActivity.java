/*
 * Runs a form screen that creates one sale point record: text fields, fixed and database-backed
 * spinners, a cascading province/city/county dialog and three multi-select pickers of parent
 * customers feed a single SalePointEntity. The spinner listeners write into that entity as soon as
 * a choice changes, while putValuesToEntity copies the text fields only when Save passes
 * checkBeforeSave. Saving then asks for a Baidu location, and the location and network callbacks
 * post codes to handler, which on the UI thread either stores coordinates and saves through
 * ManagerDB, or shows a retry or give-up dialog. initialization must create the database helper,
 * the entity and the chosen-customer lists before initView, because the views and listeners built
 * there read and write them.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cytarix.pec.adapter.CustSelectAdapter;
import com.cytarix.pec.adapter.MyCustomerParentAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.location.GPSLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CustomerParentEntity;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.RouteAttributeEntity;
import com.cytarix.pec.model.RoutePropertyEntity;
import com.cytarix.pec.model.SaleLocationEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.SeriesEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.FilterUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * Plugs into AbstractBaseActivity through the overridden hooks: getLayoutResID supplies the
 * layout, initialization builds state and views, bindListener and unbindListener attach and detach
 * this activity as the click listener, and onClick routes clicks by view id.
 */
public class NewSalepointActivity extends AbstractBaseActivity {

    /**
     * Message codes for handler; the location and network callbacks send them from their callbacks
     * and handleMessage switches on them, so each value must stay distinct from the others.
     */
    private static final int MSG_DATA_INVALID = 292;

    private static final int MSG_DATA_VALID = 294;

    private static final int MSG_GPS_AVAILABLE = 295;

    private static final int MSG_GPS_UNAVAILABLE = 296;

    private static final int MSG_NET_UNAVAILABLE = 297;

    private static final int MSG_NET_AVAILABLE = 304;

    private Button mButtonSave;

    private Button mButtonCancel;

    /**
     * Shown while a location is being fetched and closed on every path that ends a save attempt or
     * reports a network failure.
     */
    private ProgressDialog mProgressDialog;

    private Context mContext;

    private ManagerDB mDB;

    private EditText mEditCustName;

    private EditText mEditCustAddress;

    private EditText mEditRemark;

    /**
     * A Button rather than an edit field: its text is the region chosen in mDialogAdministrative,
     * and checkBeforeSave treats empty text as no region chosen.
     */
    private Button mEditAdministrativeArea;

    /**
     * Built once in initAdministrativeArea and reshown on each click, so its spinners keep their
     * selections between openings.
     */
    private Dialog mDialogAdministrative;

    /**
     * Last positions picked in the province, city and county spinners; markRegionalSelected saves
     * them to preferences, and the onNothingSelected callbacks read them back to refill the
     * entity.
     */
    private int mIndexSelectProvince;

    private int mIndexSelectCity;

    private int mIndexSelectCounty;

    /**
     * Refilled in place by a worker thread each time a province is chosen; the city adapter wraps
     * this same list object, so clearing it also empties what the city spinner shows until the
     * refill ends.
     */
    private final List<String> mCityList = new ArrayList<>();

    private final List<String> mCountyList = new ArrayList<>();

    private EditText mEditFridgeOwn;

    private EditText mEditDrinkShelf;

    private EditText mEditDrinkSell;

    private EditText mEditDrinkPecSell;

    private EditText mEditFoodShelf;

    private EditText mEditFoodSell;

    private EditText mEditFoodPecSell;

    private Spinner mSpinnerSeries;

    private Spinner mSpinnerparentSeries;

    private LinearLayout mBusinessLayout;

    private Spinner mSpinnerSaleLocation;

    private Spinner mSpinnerRouteProperty;

    private Spinner mSpinnerRouteAttribute;

    private Spinner mSpinnerBusiness;

    private EditText mEditOriCustCode;

    private EditText mEditCustContactor;

    private EditText mEditContactorPhone;

    /**
     * Collects every value of the new sale point: spinner listeners fill region, route, location
     * and series keys as they change, and putValuesToEntity adds the typed fields just before
     * saving.
     */
    private SalePointEntity mSalePointEntity;

    /**
     * Index 0 always holds the placeholder entry; the route property listener clears and refills
     * the rest whenever a real property is chosen, and mRouteAttributeAdapter wraps this same
     * list.
     */
    List<RouteAttributeEntity> mRouteAttributeList = new ArrayList<>();

    ArrayAdapter<RouteAttributeEntity> mRouteAttributeAdapter;

    private Button mEditCustomerParent;

    /**
     * Reloaded from the database each time any of the three parent dialogs opens, so all three
     * dialogs share it and the index arrays below only line up with it for the dialog that loaded
     * it last.
     */
    private List<CustomerParentEntity> mCustomerParentList ; // 客户列表

    private List<CustomerParentEntity> mChooseCustomerParentList ; // 客选中的户列表（直营）

    private AlertDialog mCustomerParentDialog ; // 客户选择对话框l（直营）

    private ListView mCustomerParentListView ; // 客户ListView（直营）

    private MyCustomerParentAdapter mCustParentAdapter ; // 客户适配器（直营）

    /**
     * Parallel arrays indexed like mCustomerParentList: names feed the list rows, ids are matched
     * against chosen customers, and mParentChecks holds the check state restored when the dialog
     * is shown.
     */
    private String [] mParentNameItems;

    private String [] mParentIDItems;

    private boolean [] mParentChecks;

    private Button mEditCustomerParentMilk;

    /**
     * Rebuilt from scratch on every opening of the milk picker, unlike mCustomerParentDialog, so
     * the rows always reflect the freshly loaded customer list.
     */
    private AlertDialog.Builder mCustomerParentMilkDialog ;

    private MyListView mCustomerParentMilkListView;

    private MyCustomerParentAdapter mCustParentMilkAdapter;

    private String [] mParentMilkNameItems;

    private String [] mParentIdMilkItems;

    private boolean [] mParentMilkChecks;

    private List<CustomerParentEntity> mChooseCustomerParentMilkList;

    private Button mEditCustomerParentNewCause;

    private AlertDialog.Builder mCustomerParentNewCauseDialog ;

    private MyListView mCustomerParentNewCauseListView;

    private MyCustomerParentAdapter mCustParentNewCauseAdapter;

    private String [] mParentNewCauseNameItems;

    private String [] mParentIdNewCauseItems;

    private boolean [] mParentNewCauseChecks;

    private List<CustomerParentEntity> mChooseCustomerParentNewCause;

    /**
     * Fixed levels built in initSpinner: position 0 is the placeholder, then A, B and C with keys
     * 1 to 3.
     */
    private List<SeriesEntity> mBusinessList;

    private int mLocAttemptsLeft; // 定位最大尝试次数

    /**
     * Holds the confirmation dialog from showDialog so its button listeners can dismiss it; each
     * call replaces it with a new Dialog.
     */
    private Dialog dialog;

    /**
     * Set the first time createDialog builds the direct-sale picker and reused afterwards, because
     * the picker is built only once.
     */
    private ListView listView;

    private LinearLayout layout;

    /**
     * Starts this screen from any Context; no extras are passed, so every form starts empty apart
     * from the saved region.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NewSalepointActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_new_salepoint;
    }

    @Override
    public void onClick(View view) {
        // Every click target registered in bindListener arrives here; Save runs the whole
        // validate-locate-save chain, and Cancel shows a confirmation instead of closing at once.
        switch (view.getId()) {
            case R.id.button_cancel:
             DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
                break;

            case R.id.button_save:
                saveData();
                break;

            case R.id.edit_administrative_area:
                mDialogAdministrative.show();
                break;

            case R.id.edit_customer_parent:// 上级客户
                showCustomerParentDialog();
                break;

            case R.id.edit_customer_parent_milk:// 上级客户
                showCustomerParentMilkDialog();
                break;

            case R.id.edit_customer_parent_newcause:// 上级客户
                showCustomerParentNewCauseDialog();
                break;
        }

    }

    // 直营上级对话框（客户选择）
    private void showCustomerParentDialog() {
        // Reloads the direct-sale customers, resets every check to false, then marks those already
        // chosen so reopening the picker shows the current selection.
        mCustomerParentList = mDB.getDirectSaleCust();
        final int length = mCustomerParentList.size();
        mParentNameItems = new String[length];
        mParentIDItems = new String[length];
        mParentChecks = new boolean[length];

        for (int i = 0; i < length; i++) {
            mParentNameItems[i] = mCustomerParentList.get(i).getCUST_NAME();
            mParentIDItems[i] = mCustomerParentList.get(i).getCUST_ID();
            mParentChecks[i] = false;
        }

        // 将已经选中的值设为true
        for (int i = 0; i < length; i++) {
            // Matching is by CUST_ID rather than by index, so a chosen customer stays checked even
            // if the reloaded list has a different order; with n customers and m chosen this costs
            // n times m comparisons.
            for (CustomerParentEntity entity : mChooseCustomerParentList) {
                if (mParentIDItems[i].equals(entity.getCUST_ID())) {
                    mParentChecks[i] = true;
                }
            }
        }

        // createDialog reads mParentChecks, so the arrays must be filled before this call.
        createDialog();
    }

    public void createDialog() {
        // The dialog, its layout and its button listeners are built only on the first call; later
        // calls skip straight to restoring the checks and showing it again.
        if (mCustomerParentDialog == null) {
            // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
            layout = (LinearLayout) LayoutInflater.from(NewSalepointActivity.this).inflate(
                    R.layout.select_dialog, null);

            // 生成Dialog对象.
            mCustomerParentDialog = new AlertDialog.Builder(mContext).create();

            TextView title = (TextView) layout.findViewById(R.id.textView_title_center);
            Button buttonSelect = (Button) layout.findViewById(R.id.button_select);
            Button buttonCancel = (Button) layout.findViewById(R.id.button_cancel);
            listView = (ListView) layout.findViewById(R.id.listView);
            // The adapter receives the name array as it is on this first call; later reloads
            // assign new arrays to mParentNameItems without handing them to this adapter.
            CustSelectAdapter adapter = new CustSelectAdapter(NewSalepointActivity.this,
                    mParentNameItems);
            listView.setAdapter(adapter);

            title.setText("上级客户多选对话框");
            // 确定按钮
            buttonSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 清空之前选中的
                    mChooseCustomerParentList.clear();
                    int length = mCustomerParentList.size();// 几行
                    // 获取选中项的ID数据
                    long[] resultCheckItems = listView.getCheckItemIds();
                    for (int i = 0; i < length; i++) {
                        for (int j = 0; j < resultCheckItems.length; j++) {
                            if (i == resultCheckItems[j]) {
                                mParentChecks[i] = true;
                                mChooseCustomerParentList.add(mCustomerParentList.get(i));
                            }
                        }
                    }

                    // The chosen list is the one wrapped by mCustParentAdapter, so refreshing it
                    // redraws the rows below the button before the dialog closes.
                    showCustomerParentList();
                    mCustomerParentDialog.dismiss();
                }
            });
            // 取消按钮
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCustomerParentDialog.dismiss();
                }
            });
        }
        // Copies the prepared check states onto the reused list rows, since the ListView otherwise
        // keeps whatever was checked when the dialog last closed.
        for (int i = 0; i < mParentChecks.length; i++) {
            listView.setItemChecked(i, mParentChecks[i]);
        }
        mCustomerParentDialog.show();
        // The custom layout is installed after show, because an AlertDialog sets up its own
        // content the first time it is shown and would replace a layout set earlier.
        mCustomerParentDialog.getWindow().setContentView(layout);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = mCustomerParentDialog.getWindow()
                .getAttributes();// 获取对话框当前的参数值
        // Sizes the window from the screen size in pixels: a 1080 by 1920 display gives a window
        // 864 wide and 1344 high.
        params.height = (int) (display.getHeight() * 0.7);// 高度设置为屏幕的0.7
        params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        mCustomerParentDialog.getWindow().setAttributes(params);
    }

    protected void showCustomerParentList() {
        // The adapter is created once around mChooseCustomerParentList and later only notified,
        // which works because the list object is cleared and refilled, never replaced.
        if (mCustParentAdapter == null) {
            mCustParentAdapter = new MyCustomerParentAdapter(mContext, R.layout.layout_mycust_item,
                    mChooseCustomerParentList);
            mCustomerParentListView.setAdapter(mCustParentAdapter);
        } else {
            mCustParentAdapter.notifyDataSetChanged();
        }
       // Sets the list height to the sum of its rows, so all chosen customers appear without the
       // list scrolling on its own.
       setListViewHeightBasedOnChildren(mCustomerParentListView);
    }

    // 牛奶商品父客户对话框（客户选择）
    private void showCustomerParentMilkDialog() {
        // Works like the direct-sale picker but uses the platform multi-choice list instead of a
        // custom layout, and preselects by matching CUST_ID against mChooseCustomerParentMilkList.
        mCustomerParentList = mDB.getDirectSaleCust();
        final int length = mCustomerParentList.size();
        mParentMilkNameItems = new String[length];
        mParentIdMilkItems = new String[length];
        mParentMilkChecks = new boolean[length];

        for (int i = 0; i < length; i++) {
            mParentMilkNameItems[i] = mCustomerParentList.get(i).getCUST_NAME();
            mParentIdMilkItems[i] = mCustomerParentList.get(i).getCUST_ID();
            mParentMilkChecks[i] = false;
        }

        // 将已经选中的值设为true
        for (int i = 0; i < length; i++) {
            for (CustomerParentEntity entity : mChooseCustomerParentMilkList) {
                if (mParentIdMilkItems[i].equals(entity.getCUST_ID())) {
                    mParentMilkChecks[i] = true;

                }
            }
        }
        // The click listener keeps mParentMilkChecks in step with each tap, so the confirm handler
        // can rebuild the chosen list from the array alone; the neutral button just closes the
        // dialog.
        mCustomerParentMilkDialog = new AlertDialog.Builder(mContext).setTitle("").
                setMultiChoiceItems(mParentMilkNameItems, mParentMilkChecks,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // which是点击的索引，isChecked是是否选中
                                mParentMilkChecks[which] = isChecked;
                            }
                        }).
                setNegativeButton("确  定", new DialogInterface.OnClickListener() { // 确定
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空之前选中的
                        mChooseCustomerParentMilkList.clear();
                        // Runs through the shared customer list in order and copies each checked
                        // row, so the chosen list ends up in the same order as the database list.
                        int length = mCustomerParentList.size();
                        for (int i = 0; i < length; i++) {
                            if (mParentMilkChecks[i]) {
                                mChooseCustomerParentMilkList.add(mCustomerParentList.get(i));
                            }
                        }
                        showCustomerParentMilkList();
                        if (mCustomerParentDialog != null) {
                            mCustomerParentDialog.dismiss();
                        }
                    }
                }).setNeutralButton("取  消", null); // 取消
        mCustomerParentMilkDialog.create().show();
    }

    /**
     * The milk adapter wraps mChooseCustomerParentMilkList once, then is only notified, relying on
     * the list being refilled in place.
     */
    protected void showCustomerParentMilkList() {
        if (mCustParentMilkAdapter == null) {
            mCustParentMilkAdapter = new MyCustomerParentAdapter(mContext, R.layout.layout_mycust_item,
                    mChooseCustomerParentMilkList);
            mCustomerParentMilkListView.setAdapter(mCustParentMilkAdapter);
        }
        else
        mCustParentMilkAdapter.notifyDataSetChanged();

        setListViewHeightBasedOnChildren(mCustomerParentListView);
        // Gives each chosen customer 100 pixels and takes one away: three customers give 299,
        // while none gives 0 because Math.max clamps the -1.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(0, ((mCustParentMilkAdapter.getCount()) * 100)-1) );
        mCustomerParentMilkListView.setLayoutParams(layout);
    }

    // 新事业父客户对话框（客户选择）
    private void showCustomerParentNewCauseDialog() {
        // Same shape as the milk picker, with its own arrays and chosen list; the confirm handler
        // refreshes only the new-cause list.
        mCustomerParentList = mDB.getDirectSaleCust();
        final int length = mCustomerParentList.size();
        mParentNewCauseNameItems = new String[length];
        mParentIdNewCauseItems = new String[length];
        mParentNewCauseChecks = new boolean[length];

        for (int i = 0; i < length; i++) {
            mParentNewCauseNameItems[i] = mCustomerParentList.get(i).getCUST_NAME();
            mParentIdNewCauseItems[i] = mCustomerParentList.get(i).getCUST_ID();
            mParentNewCauseChecks[i] = false;
        }

        // 将已经选中的值设为true
        for (int i = 0; i < length; i++) {
            for (CustomerParentEntity entity : mChooseCustomerParentNewCause) {
                if (mParentIdNewCauseItems[i].equals(entity.getCUST_ID())) {
                    mParentNewCauseChecks[i] = true;
                }
            }
        }

        mCustomerParentNewCauseDialog = new AlertDialog.Builder(mContext).setTitle("上级客户多选对话框").
                setMultiChoiceItems(mParentNewCauseNameItems, mParentNewCauseChecks,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos, boolean checked) {
                                // pos是点击的索引，checked是是否选中
                                mParentNewCauseChecks[pos] = checked;
                            }
                        }).
                setNegativeButton("确  定", new DialogInterface.OnClickListener() { // 确定
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChooseCustomerParentNewCause.clear();
                        // length is captured when the dialog is built, which matches
                        // mParentNewCauseChecks as long as no other picker reloads
                        // mCustomerParentList while this one is open.
                        for (int i = 0; i < length; i++) {
                            if (mParentNewCauseChecks[i]) {
                                mChooseCustomerParentNewCause.add(mCustomerParentList.get(i));
                            }
                        }
                        showCustomerParentNewCauseList();
                    }
                }).setNeutralButton("取  消", null); // 取消
        mCustomerParentNewCauseDialog.create().show();
    }

    protected void showCustomerParentNewCauseList() {
        if (mCustParentNewCauseAdapter == null) {
            mCustParentNewCauseAdapter = new MyCustomerParentAdapter(mContext, R.layout.layout_mycust_item,
                    mChooseCustomerParentNewCause);
            mCustomerParentNewCauseListView.setAdapter(mCustParentNewCauseAdapter);
        } else {
            mCustParentNewCauseAdapter.notifyDataSetChanged();
        }
        // Same sizing rule as the milk list: 100 pixels per chosen customer minus one, clamped at
        // 0 when none are chosen.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(0, ((mCustParentNewCauseAdapter.getCount()) * 100)-1) );
        mCustomerParentNewCauseListView.setLayoutParams(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation through DialogUtils instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.showDialogCancel(mContext, R.string.message_cancel);

        }
        // Returns true for every key, so no key event reaches the default handling, not only Back.
        return true;
    }

    /**
     * 当前界面销毁
     */
    @Override
    protected void onDestroy() {
        // The database helper opened in initialization is closed here, and the activity is dropped
        // from ActivityCollector so it is no longer tracked once destroyed.
        super.onDestroy();
        mDB.closeDB();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 初始化类库
     */
    @Override
    protected void initialization() {
        super.initialization();

        // Everything below must exist before initView, because the views and spinner listeners
        // built there read mDB and write into mSalePointEntity and the chosen lists.
        mContext = this;
        mDB = new ManagerDB(mContext);
        mSalePointEntity = new SalePointEntity();
        mCustomerParentList = new ArrayList<>();
        mChooseCustomerParentList = new ArrayList<>();
        mChooseCustomerParentMilkList = new ArrayList<>();
        mChooseCustomerParentNewCause = new ArrayList<>();
        mLocAttemptsLeft = 2; // 初始化最大尝试次数为2

        // Runs last, once the context, database helper, entity and lists are ready.
        initView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        initTitleBar();

        // The progress dialog is created here, so openProgressDialog and closeProgressDialog
        // depend on initView having run.
        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mProgressDialog = new ProgressDialog(mContext);

        mEditCustName = (EditText) findViewById(R.id.edit_custName);
        mEditCustAddress = (EditText) findViewById(R.id.edit_custAddress);
        mEditRemark = (EditText) findViewById(R.id.edit_remark);

        // The region dialog is built before the area button is looked up; initSelectedRegional
        // must come after the lookup because it writes the saved region into that button.
        initAdministrativeArea();
        mEditAdministrativeArea = (Button) findViewById(R.id.edit_administrative_area);
        // 得到保存的行政区域
        initSelectedRegional();

        initSpinner();

        // 冰箱拥有台数
        mEditFridgeOwn = (EditText) findViewById(R.id.edit_ridge_own);
        mEditDrinkShelf = (EditText) findViewById(R.id.edit_drink_shelf);
        mEditDrinkSell = (EditText) findViewById(R.id.edit_drink_sell);
        mEditFoodShelf = (EditText) findViewById(R.id.edit_food_shelf);
        mEditFoodSell = (EditText) findViewById(R.id.edit_food_sell);
        mEditFoodPecSell = (EditText) findViewById(R.id.edit_food_pec_sell);
        mEditDrinkPecSell = (EditText) findViewById(R.id.edit_drink_pec_sell);
        mEditOriCustCode = (EditText) findViewById(R.id.edit_origi_custcode);
        // 父客户
        // 直营父客户
        mEditCustomerParent = (Button) findViewById(R.id.edit_customer_parent);
        // 牛奶商品
        mEditCustomerParentMilk = (Button) findViewById(R.id.edit_customer_parent_milk);
        // 新事业
        mEditCustomerParentNewCause = (Button) findViewById(R.id.edit_customer_parent_newcause);

        // 直营
        mCustomerParentListView = (MyListView) findViewById(R.id.my_customer_parent);
        mCustomerParentMilkListView = (MyListView) findViewById(R.id.my_customer_parent_milklist);
        mCustomerParentNewCauseListView = (MyListView) findViewById(R.id.my_customer_parent_causelist);
        mEditCustContactor = (EditText) findViewById(R.id.edit_cust_contactor);
        mEditContactorPhone = (EditText) findViewById(R.id.edit_contactor_phone);

    }

    /**
     * 得到保存的行政区域
     */
    private void initSelectedRegional() {
        // 得到选定的行政区域
        String selectedRegional = mSharedPreferences.getString(PreferencesKey.key_regional, "");
        // The saved regional id goes into the entity even when it is empty, so a form with no
        // saved region starts with an empty regional id.
        mSalePointEntity.setCUST_REGIONAL(selectedRegional);
        // The database returns the name as province-city-county joined by dashes, the same format
        // showAdministrativeArea writes into the button.
        String regionalName = mDB.getRegionalName(selectedRegional);
        // 显示行政区域信息
        if (!TextUtils.isEmpty(regionalName)) {
            mEditAdministrativeArea.setText(regionalName);
            // Only a name with at least three parts fills the entity's province, city and town;
            // for example a name of three dash-separated parts fills all three, while a shorter
            // one leaves them unset but still shows the text.
            String[] regional = regionalName.split("-");
            if (regional.length > 2) {
                mSalePointEntity.setPROVINCE(regional[0]);
                mSalePointEntity.setCITY(regional[1]);
                mSalePointEntity.setTOWN(regional[2]);
            }
        }
    }

    /**
     * 初始化titile
     */
    private void initTitleBar() {
        // The title is a plain TextView added into the left slot of the shared title bar.
        TextView titleText = new TextView(mContext);
        titleText.setText(R.string.label_new_sale);
        titleText.setTextSize(18);

        FrameLayout titleLeft = (FrameLayout) findViewById(R.id.title_bar_left);
        titleLeft.addView(titleText);
    }

    /**
     * 初始化行政区域选择对话框
     */
    private void initAdministrativeArea() {
        // 初始化对话框
        final View dialogAdministrative = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_administrative, null);

        // The three spinners live inside the dialog layout, so they are looked up on the inflated
        // view, not on the activity.
        final Spinner spinnerProvince = (Spinner) dialogAdministrative
                .findViewById(R.id.spinner_province);
        final Spinner spinnerCity = (Spinner) dialogAdministrative.findViewById(R.id.spinner_city);
        final Spinner spinnerCountry = (Spinner) dialogAdministrative
                .findViewById(R.id.spinner_county);

        // 为省列表选择框赋值
        final List<String> provinceList = mDB.getProvince();

        // The province list is loaded once here, and the anonymous listeners below capture it, so
        // it is not reloaded while the screen is open.
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, provinceList);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(provinceAdapter);
        // Restores the saved province position only when it is within range; a stale index larger
        // than the list leaves the spinner at its first entry.
        int indexProvince = mSharedPreferences.getInt(PreferencesKey.key_province, 0);
        if (provinceList.size() > indexProvince) {
            spinnerProvince.setSelection(indexProvince);
        }

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner callbacks run after the spinner lays out its selection, not inside
                // setSelection, so these fields fill in only once the dialog is shown.
                mIndexSelectProvince = position;
                final String selectProvince = provinceList.get(position);
                mSalePointEntity.setPROVINCE(selectProvince);
                // The UI thread blocks until the worker has replaced mCityList with the cities of
                // the chosen province; a null result keeps the previous cities.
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
                // A new adapter is built on each province change even though it wraps the same
                // list object, which resets the city selection before the saved index is applied.
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(mContext,
                        android.R.layout.simple_spinner_item, mCityList);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCity.setAdapter(cityAdapter);
                // Applies the saved city index only when it is within range: with a saved index of
                // 5 and three cities the spinner stays at its first city.
                int indexCity = mSharedPreferences.getInt(PreferencesKey.key_city, 0);
                if (mCityList.size() > indexCity) {
                    spinnerCity.setSelection(indexCity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Re-reads the province from the last recorded position so the entity keeps a
                // value when the spinner reports no selection.
                String selectProvince = provinceList.get(mIndexSelectProvince);
                mSalePointEntity.setPROVINCE(selectProvince);
            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city sets the entity's city, then loads its counties the same way a
                // province loads its cities.
                mIndexSelectCity = position;
                final String selectCity = mCityList.get(position);
                mSalePointEntity.setCITY(selectCity);

                // The UI thread waits here until mCountyList holds the counties for selectCity. A
                // null result keeps the previous counties.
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
                // The county spinner gets a new adapter over mCountyList, so its selection is
                // reset before the saved county index is applied.
                ArrayAdapter<String> countyAdapter = new ArrayAdapter<>(mContext,
                        android.R.layout.simple_spinner_item, mCountyList);
                countyAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCountry.setAdapter(countyAdapter);
                // Same range guard as for cities: a saved county index beyond the list leaves the
                // first county selected.
                int indexCountry = mSharedPreferences.getInt(PreferencesKey.key_country, 0);
                if (mCountyList.size() > indexCountry) {
                    spinnerCountry.setSelection(indexCountry);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String selectCity = mCityList.get(mIndexSelectCity);
                mSalePointEntity.setCITY(selectCity);
            }
        });
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The county choice only updates the entity; nothing cascades below it.
                mIndexSelectCounty = position;
                final String selectCounty = mCountyList.get(position);
                mSalePointEntity.setTOWN(selectCounty);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String selectCounty = mCountyList.get(mIndexSelectCounty);
                mSalePointEntity.setTOWN(selectCounty);
            }
        });

        // Built once, so reopening it shows the spinners as they were left, not as they were
        // saved.
        mDialogAdministrative = new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_administrative).setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialogAdministrative)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The regional id must be looked up before markRegionalSelected runs,
                        // since that method saves whatever CUST_REGIONAL holds at the time.
                        showAdministrativeArea();
                        markRegionalSelected();
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel restores each spinner to its saved position, guarding each index
                        // against the current list size, so the next opening shows the last
                        // confirmed choice.
                        int indexProvince = mSharedPreferences.getInt(
                                PreferencesKey.key_province, 0);
                        if (provinceList.size() > indexProvince) {
                            spinnerProvince.setSelection(indexProvince);
                        }
                        int indexCity = mSharedPreferences.getInt(PreferencesKey.key_city, 0);
                        if (mCityList.size() > indexCity) {
                            spinnerCity.setSelection(indexCity);
                        }
                        int indexCountry = mSharedPreferences.getInt(PreferencesKey.key_country, 0);
                        if (mCountyList.size() > indexCountry) {
                            spinnerCountry.setSelection(indexCountry);
                        }
                        // Also puts the saved region back into the entity, undoing province, city
                        // and town values written by spinner callbacks while the dialog was open.
                        initSelectedRegional();
                    }
                }).create();
    }

    /**
     * 显示行政区域
     */
    protected void showAdministrativeArea() {
        // Joins province, city and town with dashes; a part never selected appears as the text
        // null, since StringBuilder appends a null String that way.
        StringBuilder administrative = new StringBuilder();
        administrative.append(mSalePointEntity.getPROVINCE()).append("-")
                .append(mSalePointEntity.getCITY()).append("-").append(mSalePointEntity.getTOWN());
        mEditAdministrativeArea.setText(administrative.toString());
        // The regional id sent with the record comes from the database lookup of the three names,
        // not from the spinner positions.
        String regionalId = mDB.getRegionalId(mSalePointEntity.getPROVINCE(),
                mSalePointEntity.getCITY(), mSalePointEntity.getTOWN());
        mSalePointEntity.setCUST_REGIONAL(regionalId);
    }

    /**
     * 初始化下拉选择
     */
    private void initSpinner() {
        // userInfo is read here for the series rules below and cleared at the end of this method.
        UserInfoEntity userInfo = AppUtils.getUserInfo(mContext);

        // 通路性质下拉列表
        final List<RoutePropertyEntity> routePropertyList = new ArrayList<>();
        // Every list spinner starts with a placeholder whose key is 0 at position 0; choosing it
        // stores an empty value, which checkBeforeSave rejects as not chosen.
        RoutePropertyEntity routeProperty = new RoutePropertyEntity();
        routeProperty.setROUTE_NAME("--请选择--");
        routeProperty.setROUTE_KEY("0");
        routePropertyList.add(routeProperty);
        routePropertyList.addAll(mDB.getRouteProperty());

        mSpinnerRouteProperty = (Spinner) findViewById(R.id.spinner_route_property);
        ArrayAdapter<RoutePropertyEntity> routePropertyAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, routePropertyList);
        routePropertyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRouteProperty.setAdapter(routePropertyAdapter);
        mSpinnerRouteProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder clears the property and locks the attribute spinner at its own
                // placeholder, so no attribute is kept without a property.
                if (position == 0) {
                    mSalePointEntity.setPATHWAY_PROPERTY("");
                    // mSpinnerRouteAttribute is assigned further down this method, which is fine
                    // because this callback only runs after layout, when the whole method has
                    // finished.
                    mSpinnerRouteAttribute.setEnabled(false);
                    mSpinnerRouteAttribute.setSelection(0);
                } else {
                    mSalePointEntity.setPATHWAY_PROPERTY(routePropertyList.get(position)
                            .getROUTE_KEY());
                    mSpinnerRouteAttribute.setEnabled(true);
                    // The attribute list is rebuilt in place with a fresh placeholder first, and
                    // the shared adapter is notified so the attribute spinner shows the attributes
                    // of the new property.
                    mRouteAttributeList.clear();
                    RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
                    routeAttribute.setRouteAttribute("--请选择--");
                    routeAttribute.setRouteKey("0");
                    mRouteAttributeList.add(routeAttribute);
                    mRouteAttributeList.addAll(mDB.getRouteAttribute(routePropertyList.get(position)
                            .getROUTE_KEY()));
                    mRouteAttributeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 通路属性下拉列表
        RouteAttributeEntity routeAttribute = new RouteAttributeEntity();
        // Before any property is chosen the attribute list holds only this placeholder, and the
        // spinner stays disabled until a real property is picked.
        routeAttribute.setRouteAttribute("--请选择--");
        routeAttribute.setRouteKey("0");
        mRouteAttributeList.add(routeAttribute);
        mSpinnerRouteAttribute = (Spinner) findViewById(R.id.spinner_route_attribute);
        mRouteAttributeAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mRouteAttributeList);
        mRouteAttributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRouteAttribute.setAdapter(mRouteAttributeAdapter);
        mSpinnerRouteAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mSalePointEntity.setPATHWAY_ATTRIBUTE("");
                } else {
                    mSalePointEntity.setPATHWAY_ATTRIBUTE(mRouteAttributeList.get(position).getRouteKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Disabled at start to match the property spinner beginning on its placeholder.
        mSpinnerRouteAttribute.setEnabled(false);

        // 售点位置下拉列表
        mSpinnerSaleLocation = (Spinner) findViewById(R.id.spinner_sale_location);
        // The sale location list is fixed after loading: its placeholder at index 0, then the
        // database entries.
        final List<SaleLocationEntity> locationList = new ArrayList<>();
        SaleLocationEntity saleLocation = new SaleLocationEntity();
        saleLocation.setSaleLocation("--请选择--");
        saleLocation.setLocationKey("0");
        locationList.add(saleLocation);
        locationList.addAll(mDB.getSaleLocation());

        ArrayAdapter<SaleLocationEntity> saleAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, locationList);
        saleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSaleLocation.setAdapter(saleAdapter);
        mSpinnerSaleLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears SALE_POSITION so validation fails until a real location is
                // picked.
                if (position == 0) {
                    mSalePointEntity.setSALE_POSITION("");
                } else {
                    mSalePointEntity.setSALE_POSITION(locationList.get(position).getLocationKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // 业务层级下拉列表
        mBusinessLayout = (LinearLayout) findViewById(R.id.business_level_layout);
        // The business level row is shown up front for users whose series key is 6 or 3; the
        // series spinner below then toggles it by the chosen series.
        if (TextUtils.equals(userInfo.getSeries(), "6") ||
                TextUtils.equals(userInfo.getSeries(), "3")) {
            mBusinessLayout.setVisibility(View.VISIBLE);
        }

        mSpinnerBusiness = (Spinner) findViewById(R.id.spinner_business);
        // The level spinner stores the entry name, not its key, so NEW_BUSINESS_LEVEL gets A, B or
        // C.
        mBusinessList = new ArrayList<>();
        SeriesEntity entityD = new SeriesEntity();
        entityD.setSERIES_KEY("0");
        entityD.setSERIES_NAME("--请选择--");
        mBusinessList.add(entityD);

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

        ArrayAdapter<SeriesEntity> businessAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mBusinessList);
        businessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerBusiness.setAdapter(businessAdapter);
        mSpinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder leaves any level stored earlier in place instead of
                // clearing it.
                if (position != 0) {
                    mSalePointEntity.setNEW_BUSINESS_LEVEL(mBusinessList.get(position).getSERIES_NAME());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the placeholder at start, so no level is stored until one is picked.
        mSpinnerBusiness.setSelection(0);

        // Series列表下拉框
        mSpinnerSeries = (Spinner) findViewById(R.id.spinner_series);
        final List<SeriesEntity> seriesList = new ArrayList<>();
        
        // Keeps only the series whose key equals the user's series, plus the one keyed 3; the
        // else-if means an entry matching both rules is added once.
        List<SeriesEntity> seriesAllList = mDB.getCustSeries();
        for (SeriesEntity entity:seriesAllList) {
            if (TextUtils.equals(userInfo.getSeries(),
                    entity.getSERIES_KEY())) {
                seriesList.add(entity);
            } else if (TextUtils.equals("3"  , entity.getSERIES_KEY()))
                seriesList.add(entity);
        }
        
        ArrayAdapter<SeriesEntity> seriesAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, seriesList);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSeries.setAdapter(seriesAdapter);
        mSpinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen series key, then shows the business level row only for keys 6
                // and 3 and hides it for any other key.
                mSalePointEntity.setSERIES(seriesList.get(position).getSERIES_KEY());
                if (TextUtils.equals(seriesList.get(position).getSERIES_KEY(), "6") ||
                        TextUtils.equals(seriesList.get(position).getSERIES_KEY(), "3")) {
                    mBusinessLayout.setVisibility(View.VISIBLE);
                } else {
                    mBusinessLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the first kept series, so SERIES is filled from that entry once the callback
        // runs.
        mSpinnerSeries.setSelection(0);

        // 上级Series列表下拉框
        mSpinnerparentSeries = (Spinner) findViewById(R.id.spinner_parent_series);
        // A fixed list with no placeholder, so a parent series is always stored; the first entry,
        // key 1, is the default.
        final List<SeriesEntity> parentSeriesList = new ArrayList<>();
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

        ArrayAdapter<SeriesEntity> parentSeriesAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, parentSeriesList);
        parentSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerparentSeries.setAdapter(parentSeriesAdapter);
        mSpinnerparentSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the key of the chosen parent series with no empty case, since every
                // position is a real entry.
                mSalePointEntity.setPARENT_SERIES(parentSeriesList.get(position).getSERIES_KEY());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerparentSeries.setSelection(0);

        // Runs after the last read of userInfo in this method, so the series rules above are not
        // affected.
        userInfo.clear();
    }

    /**
     * 绑定监听器
     */
    @Override
    protected void bindListener() {
        // The activity handles all six clicks in onClick; unbindListener removes exactly these
        // six.
        mButtonSave.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mEditAdministrativeArea.setOnClickListener(this);
        mEditCustomerParent.setOnClickListener(this);
        mEditCustomerParentMilk.setOnClickListener(this);
        mEditCustomerParentNewCause.setOnClickListener(this);
    }

    /**
     * 释放监听器
     */
    @Override
    protected void unbindListener() {
        // Mirrors bindListener so no click reaches onClick after listeners are released.
        mButtonSave.setOnClickListener(null);
        mButtonCancel.setOnClickListener(null);
        mEditAdministrativeArea.setOnClickListener(null);
        mEditCustomerParent.setOnClickListener(null);
        mEditCustomerParentMilk.setOnClickListener(null);
        mEditCustomerParentNewCause.setOnClickListener(null);
    }

    /**
     * 标记行政区域
     */
    private void markRegionalSelected() {
        // Saves the three spinner positions and the regional id together, so the next form and the
        // dialog's Cancel restore the same region; commit writes them synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PreferencesKey.key_province, mIndexSelectProvince);
        editor.putInt(PreferencesKey.key_city, mIndexSelectCity);
        editor.putInt(PreferencesKey.key_country, mIndexSelectCounty);
        editor.putString(PreferencesKey.key_regional, mSalePointEntity.getCUST_REGIONAL());
        editor.commit();
    }

    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there even when the location or network callbacks post from other
     * threads.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            // MSG_DATA_INVALID covers both a missing location and a location identical to the last
            // stored one.
            switch (msg.what) {
                case MSG_DATA_INVALID:
                    closeProgressDialog();
                    // mLocAttemptsLeft starts at 2 and is decremented before every location attempt.
                    // The first failure leaves 1 and the second leaves 0, so both show the retry
                    // dialog and keep the form open. The third failure leaves -1, which shows the
                    // data-invalid dialog, and its OK button finishes the activity.
                    if (mLocAttemptsLeft < 0)
                        showDataInvalidDialog();
                    else
                        showLocFailureDialog();

                    break;

                // A valid Baidu fix carries longitude and latitude in the bundle; saving it also
                // finishes the activity.
                case MSG_DATA_VALID:
                    bundle = msg.getData();
                    saveDataBaseOnLoc(true, bundle);
                    break;

                // A GPS fix is handled exactly like a Baidu fix.
                case MSG_GPS_AVAILABLE:
                    Bundle gpsBundle = msg.getData();
                    saveDataBaseOnLoc(true, gpsBundle);
                    break;

                // GPS failure falls back to checking the network, which on success leads to
                // execBDLocation.
                case MSG_GPS_UNAVAILABLE:
                    Log.i("设备自带GPS定位无效，启动百度定位！");
                    checkNetIsAvailable();
                    break;

                // The network check failed, so the progress dialog closes and the form stays open
                // for another try.
                case MSG_NET_UNAVAILABLE:
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    closeProgressDialog();
                    break;

                // The network test passed, so the Baidu location request starts.
                case MSG_NET_AVAILABLE:
                    execBDLocation();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Validation runs before putValuesToEntity, so nothing is copied from the edit fields unless
     * every check passes.
     */
    private void saveData() {
        // 校验通过后开始校验添加项的填写正确性
        if (checkBeforeSave()) {
            // 全部校验通过后，将编辑框的值存入实例
            putValuesToEntity();
            // Goes straight to locating only when both the direct-sale and milk parent lists have
            // entries; otherwise it asks first, and the new-cause list plays no part in the
            // choice.
            if (mChooseCustomerParentList.size() > 0 && mChooseCustomerParentMilkList.size() > 0) {
                openProgressDialog(R.string.message_operating);
                mLocAttemptsLeft--;
                execBDLocation();
            } else {
                showDialog(mContext, ("上级客户没填，是否继续保存?"));
            }
        }
    }

    /**
     * The confirm button repeats the direct path of saveData: open the progress dialog, use up one
     * attempt and request a location.
     */
    public void showDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        dialog = new Dialog(context, R.style.Dialog_No_Border);
        dialog.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.textView_title_center);
        TextView content = (TextView) view.findViewById(R.id.textView_content);
        Button buttonSelect = (Button) view.findViewById(R.id.button_select);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);

        title.setText("提示");
        content.setText(message);
        // 确定按钮
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each confirmed save uses up one attempt, the same as the direct path in
                // saveData, so both paths share the count that decides between retry and give-up.
                openProgressDialog(R.string.message_operating);
                mLocAttemptsLeft--;
                execBDLocation();
                dialog.dismiss();
            }
        });
        // 取消按钮
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The context is cast to Activity, so this method needs an Activity as its context.
        DialogUtils.setHeightWidth((Activity) context,dialog );
    }

    /**
     * 将编辑框的值赋予实体
     */
    private void putValuesToEntity() {
        // Emoji are stripped from the name, address and remark, while the numeric fields are
        // stored as the raw text typed.
        String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());
        mSalePointEntity.setCUST_NAME(custName);
        String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString());
        mSalePointEntity.setADDRESS(custAddress);
        String fridgeOwn = mEditFridgeOwn.getText().toString();
        mSalePointEntity.setFRIDGE_QTY(fridgeOwn);
        String drinkShelf = mEditDrinkShelf.getText().toString();
        mSalePointEntity.setMILK_SHELF(drinkShelf);
        String drinkSell = mEditDrinkSell.getText().toString();
        mSalePointEntity.setMILK_COUNT_SALES(drinkSell);
        String drinkPecSell = mEditDrinkPecSell.getText().toString();
        mSalePointEntity.setMILK_MONTHLY_SALES(drinkPecSell);
        String foodShelf = mEditFoodShelf.getText().toString();
        mSalePointEntity.setINSTANT_NOODLES_SHELF(foodShelf);
        String foodSell = mEditFoodSell.getText().toString();
        mSalePointEntity.setNOODLE_COUNT_SALES(foodSell);
        String foodPecSell = mEditFoodPecSell.getText().toString();
        mSalePointEntity.setNOODLE_MONTHLY_SALES(foodPecSell);
        // The company code is a fixed value, and both the employee and the business executive are
        // set to the logged-in id.
        mSalePointEntity.setCOMPANY_CODE("001");
        String login_id = AppUtils.getLoginID(mContext);
        mSalePointEntity.setEMP_CODE(login_id);
        mSalePointEntity.setBUSINESS_EXECUTIVE(login_id);
        String originalCustCode = mEditOriCustCode.getText().toString();
        // Optional fields are set only when non-empty, so an empty field leaves whatever the
        // entity already held.
        if (!TextUtils.isEmpty(originalCustCode)) {
            mSalePointEntity.setORIGINAL_CUST_CODE(originalCustCode);
        }

        String remark = FilterUtils.filterEmoji(mEditRemark.getText().toString());
        if (!TextUtils.isEmpty(remark)) {
            mSalePointEntity.setDESCRIPTION(remark);
        }

        // The first radio child means yes and stores 1, the second means no and stores 0;
        // checkBeforeSave makes sure one of them is checked.
        RadioGroup whetherFoodSale = (RadioGroup) findViewById(R.id.rg_sale_pec_food);
        if (((RadioButton) whetherFoodSale.getChildAt(0)).isChecked()) {
            mSalePointEntity.setWHETHER_FOOD_SALE("1");
        }
        else if (((RadioButton) whetherFoodSale.getChildAt(1)).isChecked()) {
            mSalePointEntity.setWHETHER_FOOD_SALE("0");
        }

        RadioGroup whetherDrinkSale = (RadioGroup) findViewById(R.id.rg_sale_pec_drink);
        if (((RadioButton) whetherDrinkSale.getChildAt(0)).isChecked()) {
            mSalePointEntity.setWHETHER_MILK_SALE("1");
        }
        else if (((RadioButton) whetherDrinkSale.getChildAt(1)).isChecked()) {
            mSalePointEntity.setWHETHER_MILK_SALE("0");
        }

        String custContactor = mEditCustContactor.getText().toString();
        if (!TextUtils.isEmpty(custContactor)) {
            mSalePointEntity.setCONTACTOR(custContactor);
        }

        String contactorPhone = mEditContactorPhone.getText().toString();
        if (!TextUtils.isEmpty(contactorPhone)) {
            mSalePointEntity.setCONTACTOR_MOBILE(contactorPhone);
        }
    }

    /**
     * 执行GPS定位
     */
    private void execGPSLocation() {
        // Both callbacks post to handler, so the UI work happens in handleMessage rather than in
        // the callback.
        new GPSLocationCallBack(mContext,
                new GPSLocationCallBack.ReceiveGPSLocation() {
                    @Override
                    public void receiveLocation(BDLocation receiveLocation) {
                        // A null fix means GPS gave nothing, which hands over to the network check
                        // and Baidu location.
                        if (receiveLocation == null) {
                            handler.sendEmptyMessage(MSG_GPS_UNAVAILABLE);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_GPS_AVAILABLE;
                            Bundle bundle = new Bundle();
                            bundle.putDouble("Longitude", receiveLocation.getLongitude());
                            bundle.putDouble("Latitude", receiveLocation.getLatitude());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onEnable(boolean valid) {
                        // Any change of GPS availability is reported as unavailable, whatever
                        // valid holds.
                        handler.sendEmptyMessage(MSG_GPS_UNAVAILABLE);
                    }
                });
    }

    /**
     * 执行百度定位
     */
    private void execBDLocation() {
        // Each call creates a new callback object; its result reaches the UI only through the
        // handler messages below.
        new BDLocationCallBack(mContext, false,
                new BDLocationCallBack.ReceiveLocationBaseBD() {
                    @Override
                    public void receiveLocation(BDLocation receiveLocation) {
                        if (receiveLocation == null) {
                            handler.sendEmptyMessage(MSG_DATA_INVALID);
                        } else {
                            // compareLocation stores the new coordinates when they differ, so a
                            // fix repeated on the next save is treated as invalid.
                            if (!compareLocation(receiveLocation)) {
                                Message msg = new Message();
                                msg.what = MSG_DATA_VALID;
                                Bundle bundle = new Bundle();
                                bundle.putDouble("Longitude", receiveLocation.getLongitude());
                                bundle.putDouble("Latitude", receiveLocation.getLatitude());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(MSG_DATA_INVALID);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorDescription) {
                    }
                });
    }

    /**
     * valid true marks the record active and copies the coordinates from the bundle; the bundle
     * keys must match those written by the location callbacks.
     */
    private void saveDataBaseOnLoc(boolean valid, Bundle bundle) {
        if (valid) {
            mSalePointEntity.setACTIVE("1");
            if (bundle != null) {
                mSalePointEntity.setLONGITUDE(bundle.getDouble("Longitude"));
                mSalePointEntity.setLATITUDE(bundle.getDouble("Latitude"));
            }
        } else {
            mSalePointEntity.setACTIVE("0");
        }
        // The save runs before the progress dialog closes, and the activity finishes whether the
        // save succeeded or not; the toast reports which.
        saveSalePointInfo(mSalePointEntity);
        closeProgressDialog();
        finish();
    }

    /**
     * 网络联通检验
     */
    protected void checkNetIsAvailable() {
        // With no connection the user is told at once and no request is sent.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext, R.string.message_net_close);
            closeProgressDialog();
        }
        else {
            StringBuilder netTestAddress = new StringBuilder();
            netTestAddress.append("http://").append(NetUtils.getCurrentIP(mContext))
                    .append(NetUtils.getNetTestUrl());
            NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

                @Override
                public void onFinish(String response) {
                    // Only a response equal to FLAG_NET_WORK counts as a working network; any
                    // other text is treated as unavailable.
                    if (NetUtils.FLAG_NET_WORK.equals(response))
                        handler.sendEmptyMessage(MSG_NET_AVAILABLE);
                    else
                        handler.sendEmptyMessage(MSG_NET_UNAVAILABLE);

                }

                @Override
                public void onError(boolean error) {
                    // On error, a message is sent only when error is true.
                    if (error)
                        handler.sendEmptyMessage(MSG_NET_UNAVAILABLE);
                }
            });
        }
    }

    /**
     * 定位失败对话框
     */
    private void showLocFailureDialog() {
        // Cannot be dismissed by back or outside taps; OK only logs, leaving the form open so the
        // user can press Save again.
        new AlertDialog.Builder(mContext).setTitle(R.string.title_loc_invalid)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.message_loc_invalid)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("***定位失败，数据无法保存！***");
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 数据无效对话框
     */
    private void showDataInvalidDialog() {
        // Shown once the attempts are used up; its only button finishes the activity without
        // saving.
        new AlertDialog.Builder(mContext).setTitle(R.string.title_loc_invalid)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.message_data_invalid)
                .setNegativeButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 打开进度条
     */
    private void openProgressDialog(int messageOperating) {
        // Guarded so a second save attempt while locating does not reset or reshow the dialog; it
        // cannot be cancelled by the user.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(messageOperating));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * 关闭进度条对话框
     */
    private void closeProgressDialog() {
        // Safe to call on any path: it does nothing when the dialog is already hidden.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * 比较本次定位与最近一次定位结果是否同一个位置
     *
     * @param receiveLocation 新获取定位
     * @return 比较结果
     */
    protected boolean compareLocation(BDLocation receiveLocation) {
        // Returns true when the new fix exactly matches the last stored coordinates, which the
        // caller treats as an invalid location.
        boolean sameLocation;
        // With no stored fix both values default to 0, so a first fix counts as new unless it is
        // exactly 0,0.
        double recentLongitude = Double.parseDouble(mSharedPreferences.getString(
                PreferencesKey.key_longitude, "0"));
        double recentLatitude = Double.parseDouble(mSharedPreferences.getString(
                PreferencesKey.key_latitude, "0"));
        // Compares doubles exactly: a stored 121.5, 31.2 matches only a new fix of exactly 121.5,
        // 31.2, and any tiny difference counts as a new place.
        if (receiveLocation.getLongitude() == recentLongitude
                && receiveLocation.getLatitude() == recentLatitude) {
            sameLocation = true;
        } else {
            sameLocation = false;
            // Only a differing fix is written back, so the stored pair always holds the last
            // accepted location.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(PreferencesKey.key_longitude,
                    String.valueOf(receiveLocation.getLongitude()));
            editor.putString(PreferencesKey.key_latitude,
                    String.valueOf(receiveLocation.getLatitude()));
            editor.commit();
        }
        return sameLocation;
    }

    /**
     * 保存售点信息
     *
     * @param salePointEntity 售点信息实例
     */
    protected void saveSalePointInfo(SalePointEntity salePointEntity) {
        // All three chosen parent lists are passed with the entity, including an empty one when
        // the user confirmed saving without parents.
        boolean saveResult = mDB.saveSalePointInfo(salePointEntity, mChooseCustomerParentList,
                mChooseCustomerParentMilkList, mChooseCustomerParentNewCause);
        if (saveResult)
            ToastUtils.showToast(mContext, R.string.message_save_success);
        else
            ToastUtils.showToast(mContext, R.string.message_save_failure);
    }

    /**
     * 保存数据前检验
     *
     * @return 检验结果
     */
    private boolean checkBeforeSave() {
        // Checks run in a fixed order and stop at the first failure, which shows one toast and,
        // for text fields, moves focus there.
        boolean valid;

        // The name and address are checked after emoji filtering, so a field holding only emoji
        // counts as empty.
        String custName = FilterUtils.filterEmoji(mEditCustName.getText().toString());
        if (TextUtils.isEmpty(custName)) {
            ToastUtils.showToast(mContext, "请输入客户名称！");
            mEditCustName.requestFocus();
            valid = false;
        }
        else {
            String custAddress = FilterUtils.filterEmoji(mEditCustAddress.getText().toString());
            if (TextUtils.isEmpty(custAddress)) {
                ToastUtils.showToast(mContext, "请输入客户地址！");
                mEditCustAddress.requestFocus();
                valid = false;
            }
            else {
                // The region check reads the button text, while the route and location checks read
                // the entity fields the spinner listeners filled.
                String administrativeArea = mEditAdministrativeArea.getText().toString();
                if (TextUtils.isEmpty(administrativeArea)) {
                    ToastUtils.showToast(mContext, "请输入行政区域！");
                    valid = false;
                }
                else if (TextUtils.isEmpty(mSalePointEntity.getPATHWAY_PROPERTY())) {
                    ToastUtils.showToast(mContext, "请选择通路性质！");
                    valid = false;
                }
                else if (TextUtils.isEmpty(mSalePointEntity.getPATHWAY_ATTRIBUTE())) {
                    ToastUtils.showToast(mContext, "请选择通路属性！");
                    valid = false;
                }
                else if (TextUtils.isEmpty(mSalePointEntity.getSALE_POSITION())) {
                    ToastUtils.showToast(mContext, "请选择售点位置！");
                    valid = false;
                }
                else { // 是否售卖商品
                    // 是否售卖PEC食品
                    RadioGroup whetherFoodSale = (RadioGroup) findViewById(R.id.rg_sale_pec_food);
                    // Both PEC radio groups need an answer; neither child checked means
                    // unanswered.
                    if (!((RadioButton) whetherFoodSale.getChildAt(0)).isChecked() &&
                            !((RadioButton) whetherFoodSale.getChildAt(1)).isChecked()) {
                        valid = false;
                        ToastUtils.showToast(mContext, R.string.message_whether_pec_food);
                    } else { // 是否售卖PEC乳饮
                        RadioGroup whetherDrinkSale =
                                (RadioGroup) findViewById(R.id.rg_sale_pec_drink);
                        if (!((RadioButton) whetherDrinkSale.getChildAt(0)).isChecked() &&
                                !((RadioButton) whetherDrinkSale.getChildAt(1)).isChecked()) {
                            valid = false;
                            ToastUtils.showToast(mContext, R.string.message_whether_pec_drink);
                        } else{
                                String originalCustCode = mEditOriCustCode.getText().toString();
                                // Both codes are optional; when present only a length under 11 is
                                // rejected, so a 10-character code fails.
                                if (!TextUtils.isEmpty(originalCustCode) && originalCustCode.length() < 11) {
                                    ToastUtils.showToast(mContext, "原客户代号必须为11位！");
                                    mEditOriCustCode.requestFocus();
                                    valid = false;
                                } else {
                                    String contactorPhone = mEditContactorPhone.getText().toString();
                                    if (!TextUtils.isEmpty(contactorPhone) && contactorPhone.length() < 11) {
                                        ToastUtils.showToast(mContext, "联系人电话必须为11位！");
                                        mEditContactorPhone.requestFocus();
                                        valid = false;
                                    } else {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    }
            }
        }
        return valid;
    }

    /**
     * 检查乳饮的全部采集信息
     *
     * @return 结果
     */
    private boolean checkDrinkRequired() {
        // Checks the four drink fields in order and returns true only when all are filled; the
        // first empty one gets its own toast.
        boolean valid = false;
        String fridgeOwn = mEditFridgeOwn.getText().toString();
        if (TextUtils.isEmpty(fridgeOwn)) {
            ToastUtils.showToast(mContext, "请输入冰箱的台数！");
        }
        else {
            String drinkShelf = mEditDrinkShelf.getText().toString();
            if (TextUtils.isEmpty(drinkShelf)) {
                ToastUtils.showToast(mContext, "请选择乳饮品类货架数！");
            }
            else {
                String drinkSell = mEditDrinkSell.getText().toString();
                if (TextUtils.isEmpty(drinkSell)) {
                    ToastUtils.showToast(mContext, "请选择乳饮品类总销量！");
                }
                else {
                    String drinkPecSell = mEditDrinkPecSell.getText().toString();
                    if (TextUtils.isEmpty(drinkPecSell)) {
                        ToastUtils.showToast(mContext, "请输入我司产品销量（乳饮）！");
                    } else {
                        valid = true;
                    }

                }
            }
        }
        return valid;
    }

    /**
     * 检查食品的全部采集信息
     *
     * @return 结果
     */
    private boolean checkFoodRequired() {
        // Same rule for the three food fields: all must be filled, and the first empty one is
        // reported.
        boolean valid = false;

        String foodShelf = mEditFoodShelf.getText().toString();
        if (TextUtils.isEmpty(foodShelf)) {
            ToastUtils.showToast(mContext, "请输入食品品类货架节数！");
        }
        else {
            String foodSell = mEditFoodSell.getText().toString();
            if (TextUtils.isEmpty(foodSell)) {
                ToastUtils.showToast(mContext, "请输入食品品类总销量！");
            }
            else {
                String foodPecSell = mEditFoodPecSell.getText().toString();
                if (TextUtils.isEmpty(foodPecSell)) {
                    ToastUtils.showToast(mContext, "请输入我司产品销量（食品）！");
                } else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * 检查食品的整洁性
     *
     * @return 结果
     */
    private boolean checkFoodTidy() {
        // The food fields are all or nothing: leaving all three empty passes, but filling some and
        // not others fails.
        boolean valid = true;

        String foodShelf = mEditFoodShelf.getText().toString();
        String foodSell = mEditFoodSell.getText().toString();
        String foodPecSell = mEditFoodPecSell.getText().toString();
        // For example a shelf count of 3 with the sales fields empty passes the first test but
        // fails the second, returning false.
        if (!TextUtils.isEmpty(foodShelf) || !TextUtils.isEmpty(foodSell)
                || !TextUtils.isEmpty(foodPecSell)) {
            if (TextUtils.isEmpty(foodShelf) || TextUtils.isEmpty(foodSell)
                    || TextUtils.isEmpty(foodPecSell)) {
                valid = false;
                ToastUtils.showToast(mContext, "请保持食品采集项的完整性！");
            }
        }

        return valid;
    }

    /**
     * 检查乳饮的整洁性
     *
     * @return 结果
     */
    private boolean checkDrinkTidy() {
        // Same all-or-nothing rule across the four drink fields, including the fridge count.
        boolean valid = true;

        String fridgeOwn = mEditFridgeOwn.getText().toString();
        String drinkShelf = mEditDrinkShelf.getText().toString();
        String drinkSell = mEditDrinkSell.getText().toString();
        String drinkPecSell = mEditDrinkPecSell.getText().toString();
        if (!TextUtils.isEmpty(fridgeOwn) || !TextUtils.isEmpty(drinkShelf)
                || !TextUtils.isEmpty(drinkSell) || !TextUtils.isEmpty(drinkPecSell)) {
            if (TextUtils.isEmpty(fridgeOwn) || TextUtils.isEmpty(drinkShelf)
                    || TextUtils.isEmpty(drinkSell) || TextUtils.isEmpty(drinkPecSell)) {
                valid = false;
                ToastUtils.showToast(mContext, "请保持乳饮采集项的完整性！");
            }
        }

        return valid;
    }

    @Override
    public void releaseMemory() // 释放内存
    {
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * Sizes a ListView to the full height of all its rows so it shows every row without scrolling
     * itself; an adapter that is not set leaves it unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len=listAdapter.getCount();
        // Each row is built and measured with a zero measure spec, which means unspecified, so it
        // reports its natural height.
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 80 pixels with 2-pixel
        // dividers give 244, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


}
