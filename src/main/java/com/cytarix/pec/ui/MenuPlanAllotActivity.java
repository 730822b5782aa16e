/*
 * Shows a monthly plan-allocation screen with three tabs (stores, salespeople, products), each
 * backed by a fragment swapped into one container. A tab click posts the clicked view's id to a
 * main-thread Handler. The Handler creates that tab's fragment on first use with its data as
 * arguments, or refreshes the existing one, then replaces the container and recolors the tabs.
 * markSelectTab records the shown tab in tabFlag, which onResume reads to reload that tab's data.
 * All data comes from ManagerDB, queried by the first six characters of
 * DateTimeUtils.GenerateDate(); the database is opened during onCreate and closed in onDestroy.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.fragment.PlanAllotBusinessFragment;
import com.cytarix.pec.fragment.PlanAllotProductFragment;
import com.cytarix.pec.fragment.PlanAllotStoreFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AllotBusinessEntity;
import com.cytarix.pec.model.AllotStoreEntity;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.PLanCustomGroupEntity;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * 计划分配界面
 *
 */
public class MenuPlanAllotActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; passed to ManagerDB and to the business fragment's
     * refresh.
     */
    private Context mContext;
    private TextView tabStoreView; // 门店
    private TextView tabBusinessView; // 业务员
    private TextView tabProductView; // 商品
    private PlanAllotStoreFragment mPlanAllotStoreFragment;
    private PlanAllotBusinessFragment mPlanAllotBusinessFragment;
    private PlanAllotProductFragment mPlanAllotProductFragment;
    private List<DeptEmpEntity> mDeptEmpEntityList;
    /**
     * Reset to 0 in initData and incremented on each onResume before being tested.
     */
    private int mResumeCount;
    private FragmentManager mFragmentManager;
    private ManagerDB mDB;
    private LinearLayout ll_store, ll_business, ll_product;
    /**
     * One list instance that getDeptEmpListData clears and refills, so the same reference is
     * handed out every time.
     */
    private List<AllotBusinessEntity> mBusinessList;
    private List<ProductCategoryEntity> mProductCategoryList;
    /**
     * Assigned both in getListData and, from a pool thread, in loadPlanCategories.
     */
    private List<PLanCustomGroupEntity> mPLanCustomGroupList;
    /**
     * Holds only the drawable most recently recolored by setBg.
     */
    private GradientDrawable background;
    private TextView textCurrentMonth;// 当前月份
    /**
     * 0 until a tab is first marked, then 1 for store, 2 for business, 3 for product; set only in
     * markSelectTab.
     */
    private int tabFlag = 0;


    /**
     * The Flag value picks the first tab in initView: "0" gives store, "1" gives business, any
     * other string gives product.
     */
    public static void actionStart(Context context, String mFlag) {
        Intent intent = new Intent(context, MenuPlanAllotActivity.class);
        intent.putExtra("Flag", mFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_menu_target_layout);
        mContext = this;
        initialization();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While tabFlag is still 0 none of the branches run; otherwise the fragment of the tab
        // last marked is reloaded.
        mResumeCount++;

        if (mResumeCount > 0) {
            if (tabFlag == 1) {
                mPlanAllotStoreFragment.onRefresh(getStoreData());
            } else if (tabFlag == 2) {
                mPlanAllotBusinessFragment.onRefresh(getDeptEmpListData(), mContext);
            } else if (tabFlag == 3) {
                // With tabFlag 3 the product fragment stays shown and its tab stays marked. The
                // product fragment gets fresh group data.
                if (null == mPlanAllotStoreFragment) {
                    mPlanAllotStoreFragment = new PlanAllotStoreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("StoreData", getStoreData());
                    mPlanAllotStoreFragment.setArguments(bundle);
                } else {
                    mPlanAllotStoreFragment.onRefresh(getStoreData());
                }
                // mPlanAllotProductFragment is non-null here, because tabFlag only becomes 3 after
                // the tab_product message has created that fragment.
                mFragmentManager.beginTransaction().replace(R.id.layout_replace, mPlanAllotProductFragment)
                        .commitAllowingStateLoss();

                markSelectTab(R.id.tab_product);
                mPlanAllotProductFragment.onRefresh(getListData());
            }
        }
    }

    /**
     * 初始化
     */
    private void initialization() {
        // initData must run first so that mDB and mFragmentManager exist before initView triggers
        // the first tab message.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mResumeCount = 0;
        mDB = new ManagerDB(mContext);
        mFragmentManager = getSupportFragmentManager();
        mBusinessList = new ArrayList<AllotBusinessEntity>();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ll_store = (LinearLayout) findViewById(R.id.ll_store);
        ll_business = (LinearLayout) findViewById(R.id.ll_business);
        ll_product = (LinearLayout) findViewById(R.id.ll_product);

        tabStoreView = (TextView) findViewById(R.id.tab_store);
        tabBusinessView = (TextView) findViewById(R.id.tab_business);
        tabProductView = (TextView) findViewById(R.id.tab_product);

        // The launching intent must carry this extra, since equals is called on it below.
        String mFlag = (String) getIntent().getSerializableExtra("Flag");

        // tab
        tabStoreView.setOnClickListener(this);
        tabBusinessView.setOnClickListener(this);
        tabProductView.setOnClickListener(this);

        if (mFlag.equals("0")) {
            // performClick calls onClick at once, which only posts a message; the fragment is
            // attached when the main looper handles that message, after this method has returned.
            tabStoreView.performClick();
        } else if (mFlag.equals("1")) {
            tabBusinessView.performClick();
        } else {
            tabProductView.performClick();
        }

        textCurrentMonth = (TextView) findViewById(R.id.current_month);
        // Shows the same six-character month key that the database queries use.
        textCurrentMonth.setText(DateTimeUtils.GenerateDate().subSequence(0, 6));
    }

    /**
     * Created without a looper argument, so it is bound to the thread building the activity, the
     * main thread, and all fragment transactions run there; msg.what is a tab view id.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 门店
                case R.id.tab_store:
                    // The first show passes the store data as arguments; later shows refresh the
                    // same instance, so each tab keeps one fragment for the activity's life.
                    if (null == mPlanAllotStoreFragment) {
                        mPlanAllotStoreFragment = new PlanAllotStoreFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("StoreData", getStoreData());
                        mPlanAllotStoreFragment.setArguments(bundle);
                    } else {
                        mPlanAllotStoreFragment.onRefresh(getStoreData());
                    }

                    // commitAllowingStateLoss lets the replace go through even if a posted message
                    // runs after instance state was saved; that change may then be missing after a
                    // restore.
                    mFragmentManager.beginTransaction()
                            .replace(R.id.layout_replace, mPlanAllotStoreFragment).commitAllowingStateLoss();

                    // Marked after the replace so that tabFlag names the fragment now in the
                    // container.
                    markSelectTab(msg.what);
                    break;

                // 业务员
                case R.id.tab_business:
                    if (null == mPlanAllotBusinessFragment) {
                        mPlanAllotBusinessFragment = new PlanAllotBusinessFragment();
                        Bundle bundleBusiness = new Bundle();
                        // The cast is valid at runtime because getDeptEmpListData returns an
                        // ArrayList, which is Serializable.
                        bundleBusiness.putSerializable("BusinessList", (Serializable) getDeptEmpListData());
                        mPlanAllotBusinessFragment.setArguments(bundleBusiness);
                    } else {
                        mPlanAllotBusinessFragment.onRefresh(getDeptEmpListData(), mContext);
                    }

                    mFragmentManager.beginTransaction()
                            .replace(R.id.layout_replace, mPlanAllotBusinessFragment).commitAllowingStateLoss();

                    markSelectTab(msg.what);
                    break;

                // 产品
                case R.id.tab_product:
                    if (null == mPlanAllotProductFragment) {
                        mPlanAllotProductFragment = new PlanAllotProductFragment();
                        Bundle bundleProduct = new Bundle();
                        // getListData always builds an ArrayList, so this cast holds.
                        bundleProduct.putSerializable("GroupList", (Serializable) getListData());
                        mPlanAllotProductFragment.setArguments(bundleProduct);
                    } else {

                        mPlanAllotProductFragment.onRefresh(getListData());
                    }
                    mFragmentManager.beginTransaction()
                            .replace(R.id.layout_replace, mPlanAllotProductFragment).commitAllowingStateLoss();

                    markSelectTab(msg.what);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each tab posts its own view id as the message code; clicks on any other view are
        // ignored.
        switch (v.getId()) {
            // 门店
            case R.id.tab_store:
                handler.sendEmptyMessage(v.getId());
                break;

            // 业务员
            case R.id.tab_business:
                handler.sendEmptyMessage(v.getId());
                break;

            // 商品
            case R.id.tab_product:
                handler.sendEmptyMessage(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * 获取产品分类数据
     */
    private List<AssignTypeEntity> getListData() {

        // 按当前月份获取计划分组
        if (null != mPLanCustomGroupList) {
            // Clears the old list before the query replaces the reference; loadPlanCategories then
            // assigns the field again.
            mPLanCustomGroupList.clear();
            mPLanCustomGroupList = mDB.getPLanCustomGroup(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
        } else {
            mPLanCustomGroupList = mDB.getPLanCustomGroup(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());
        }
        // Blocks until the worker has reloaded mPLanCustomGroupList, so the loop below reads the
        // list loaded there.
        loadPlanCategories();
        List<AssignTypeEntity> groupList = new ArrayList<AssignTypeEntity>();

        // With a single entry, groupList always ends up holding exactly one AssignTypeEntity, and
        // the i == 0 branch is always taken.
        String[] strArray = {"明细"};

        for (int i = 0; i < strArray.length; i++) {
            AssignTypeEntity assignTypeEntity = new AssignTypeEntity();
            assignTypeEntity.setTypeName(strArray[i]);
            List<ProductCategoryEntity> childList = new ArrayList<ProductCategoryEntity>();

            if (0 == i) {
                // Example: three custom groups yield one "明细" entry with three children. Each
                // child's CATEGORY_ID and PLAN_CUSTOM_GROUP_PRODUCTID both carry the group id, and
                // PRICE carries PLAN_MONEY.
                for (PLanCustomGroupEntity pLanCustomGroupEntity : mPLanCustomGroupList) {
                    ProductCategoryEntity planCategoryEntity = new ProductCategoryEntity();
                    planCategoryEntity.setCATEGORY_NAME(pLanCustomGroupEntity.getCUSTOM_GROUP_NAME());
                    planCategoryEntity.setCATEGORY_ID(pLanCustomGroupEntity
                            .getPLAN_CUSTOM_GROUP_ID());
                    planCategoryEntity.setCOUNT(pLanCustomGroupEntity
                            .getCOUNT());
                    planCategoryEntity.setPRICE(pLanCustomGroupEntity
                            .getPLAN_MONEY());
                    planCategoryEntity.setPLAN_CUSTOM_GROUP_PRODUCTID(pLanCustomGroupEntity
                            .getPLAN_CUSTOM_GROUP_ID());
                    childList.add(planCategoryEntity);
                }
            }

            assignTypeEntity.setChildList(childList);

            groupList.add(assignTypeEntity);
        }
        return groupList;
    }

    /**
     * 获取门店分配数据
     */
    protected AllotStoreEntity getStoreData() {
        // GenerateDate must return at least six characters, or substring throws
        // StringIndexOutOfBoundsException.
        String currentDate = DateTimeUtils.GenerateDate().substring(0, 6);
        return mDB.getStoreDataByDate(currentDate);
    }

    /**
     * 业务员数据
     */
    private List<AllotBusinessEntity> getDeptEmpListData() {
        String currentDate = DateTimeUtils.GenerateDate().substring(0, 6);

        if (null == mBusinessList) {
            mBusinessList = new ArrayList<AllotBusinessEntity>();
        }

        // Refilled in place, so a caller still holding the reference returned earlier sees the new
        // rows.
        mBusinessList.clear();
        mBusinessList.addAll(mDB.getBusinessData(currentDate));

        return mBusinessList;
    }

    private void loadPlanCategories() {
        // 初始化计数器
        final CountDownLatch dataLoaded = new CountDownLatch(1);
        ExecutorService productExe = Executors.newCachedThreadPool();
        productExe.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread and writes both fields that getListData later reads.
                mProductCategoryList = mDB
                        .getProductCategoryByDate(DateTimeUtils.GenerateDate().subSequence(0, 6).toString());

                mPLanCustomGroupList = mDB.getPLanCustomGroup(DateTimeUtils.GenerateDate().subSequence(0, 6)
                        .toString());

                dataLoaded.countDown();
            }
        });
        try {
            // When await returns, the worker's field writes are visible to this thread, as
            // CountDownLatch guarantees. If interrupted, the error is logged, shutdown is skipped,
            // and the fields may not be set yet.
            dataLoaded.await();
            productExe.shutdown();
        } catch (InterruptedException e) {
            Log.e("获取数据列表", e);
        }
    }


    /**
     * 标记选中tab
     */
    private void markSelectTab(int clickId) {
        // The selected tab gets white text on a red background and the other two get red text on
        // white; tabFlag then records the choice for onResume.
        switch (clickId) {
            // 门店
            case R.id.tab_store:
                tabStoreView.setTextColor(getResources().getColor(R.color.white));
                tabBusinessView.setTextColor(getResources().getColor(R.color.red));
                tabProductView.setTextColor(getResources().getColor(R.color.red));

                setBg(ll_store, R.color.red);
                setBg(ll_business, R.color.white);
                setBg(ll_product, R.color.white);
                tabFlag = 1;
                break;

            // 业务员
            case R.id.tab_business:
                tabStoreView.setTextColor(getResources().getColor(R.color.red));
                tabBusinessView.setTextColor(getResources().getColor(R.color.white));
                tabProductView.setTextColor(getResources().getColor(R.color.red));

                setBg(ll_store, R.color.white);
                setBg(ll_business, R.color.red);
                setBg(ll_product, R.color.white);
                tabFlag = 2;
                break;

            // 商品
            case R.id.tab_product:
                tabStoreView.setTextColor(getResources().getColor(R.color.red));
                tabBusinessView.setTextColor(getResources().getColor(R.color.red));
                tabProductView.setTextColor(getResources().getColor(R.color.white));

                setBg(ll_store, R.color.white);
                setBg(ll_business, R.color.white);
                setBg(ll_product, R.color.red);
                tabFlag = 3;
                break;

            default:
                break;
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the activity and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in initData; no data getter may run after this.
        mDB.closeDB();
    }

    /**
     * 设置背景色
     */
    private void setBg(LinearLayout ll, int color) {
        // Each of the three tab layouts must have a GradientDrawable background, or this cast
        // throws ClassCastException.
        background = (GradientDrawable) ll.getBackground();
        background.setColor(getResources().getColor(color));
    }
}
