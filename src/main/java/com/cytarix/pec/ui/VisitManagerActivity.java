/*
 * Shows the indicator groups of one customer visit task and lets the user open an indicator,
 * complete the task or undo a completed one. On creation it reads the customer and visit from the
 * intent, then builds the grouped indicator list from the local database on a worker thread while
 * the main thread waits for it. It also loads the score and the status badge. Completing a task
 * fetches a location, asks a server servlet whether completion is allowed, then writes the result
 * locally and broadcasts it. Undo confirms through a dialog whose answer arrives at the shared
 * handler, which reloads mVisitDetail and rebuilds the menu.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cytarix.pec.adapter.VisitTargetAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.ImportDetailEntity;
import com.cytarix.pec.model.KPIEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.SortTargetEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.TargetTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

/**
 * The listeners set in bindListener attach to mExpandlistView, which initView assigns, so
 * initialization must have run before bindListener.
 */
public class VisitManagerActivity extends AbstractBaseActivity {
    
    /**
     * This activity itself, set in initData and used for the database, dialogs, toasts and local
     * broadcasts.
     */
    private Context mContext;
    /**
     * The menu last passed to onCreateOptionsMenu, kept so REPEAT_CREATE_MENU can clear and refill
     * it after an undo.
     */
    private Menu mMenu;
    /**
     * Local database helper, created in initData and closed in onDestroy; all indicator, score and
     * task-status reads and writes go through it.
     */
    private ManagerDB mDB;
    
    /**
     * Logged-in user, the source of dept code, series and emp code; cleared and set to null in
     * onDestroy.
     */
    private UserInfoEntity mUserInfo;
    /**
     * Customer taken from the "CustInfo" extra.
     */
    private SalePointEntity mCustInfo;
    /**
     * Visit task taken from the "VisitDetail" extra and replaced by a fresh database copy after an
     * undo; its STATUS and SYNC_FLAG choose the badge text and the menu item.
     */
    private VisitDetailEntity mVisitDetail;
    /**
     * Adapter over the grouped list; the child click handler reads targets and group names back
     * from it.
     */
    private VisitTargetAdapter mTargetAdapter;
    private ExpandableListView mExpandlistView;
    /**
     * Volley queue for the completion check; every pending request is cancelled and the queue
     * stopped in onDestroy.
     */
    private RequestQueue mQueue;
    /**
     * Dismissed and cleared by closeProgressDialog once the server check answers or fails.
     */
    private CustomProgress mProgressDialog;
    /**
     * Badge attached to the customer layout that shows the completed or uploaded state.
     */
    private BadgeView mBadgeState;
    private TextView mScoreText;
    
    private int mResumeCount;
    /**
     * Base server address read from a string resource and used as the prefix of the
     * completion-check URL.
     */
    private String ipConfig;

    /**
     * These codes share one switch in handler with AlertDialogUtils.MSG_CONFIRM, so they must stay
     * distinct from it and from each other.
     */
    private static final int COMPLETE_TASK_BY_LOC = 294;
    private static final int COMPLETE_TASK_BY_OUT = 295;
    private static final int REPEAT_CREATE_MENU = 296;
    
    /**
     * Passes both entities as serializable extras under the keys that initData reads back; both
     * are required, because initView, the menu and the handlers dereference them without null
     * checks.
     */
    public static void actionStart(Context context, SalePointEntity custInfo, VisitDetailEntity visitDetail) {
        Intent intent = new Intent(context, VisitManagerActivity.class);
        intent.putExtra("CustInfo", custInfo);
        intent.putExtra("VisitDetail", visitDetail);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_visit_manager;
    }

    /**
     * Data must be loaded before the views, since initView reads mCustInfo, mVisitDetail and mDB.
     */
    @Override
    protected void initialization() {
        super.initialization();
        
        initData();
        initView();
        
        mResumeCount = 0;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-reads the score from the database whenever the activity returns to the foreground.
        mResumeCount ++;
        if (mResumeCount > 0) {
            showTargetAmount();
        } 
    }

    private void initData() {
        mContext = this;
        mDB = new ManagerDB(mContext);
        
        Intent data = getIntent();
        mCustInfo = (SalePointEntity)data.getSerializableExtra("CustInfo");
        mVisitDetail = (VisitDetailEntity)data.getSerializableExtra("VisitDetail");
        mUserInfo = AppUtils.getUserInfo(mContext);
        
        // Server base address that saveTargetVisit prefixes to the servlet path.
        ipConfig = getString(R.string.ws_ip_merit_assets);
        mQueue = Volley.newRequestQueue(mContext);
    }
    
    private void initView() {
        TextView title = (TextView) findViewById(R.id.textView_title_center);
        title.setText(getResources().getText(R.string.label_visit_target));
        
        TextView cust_name = (TextView) findViewById(R.id.text_cust_name);
        cust_name.setText(mCustInfo.getCUST_NAME());
        
        TextView view = (TextView) findViewById(R.id.amount_view);
        mScoreText = (TextView) findViewById(R.id.amount_csore);
        View state = findViewById(R.id.layout_show_cust);
        mBadgeState  = new BadgeView(this,state);
        
        showTargetAmount();
        showTargetView();
        ShowTargetState();
    }

    /**
     * Reads the task's total from the collected-result table and appends the unit character, so a
     * total of 85 shows as "85分".
     */
    private void showTargetAmount() {
        int mScore = mDB.getAmountfromcollResultCurr(mVisitDetail.getVISIT_TASK_ID());
        mScoreText.setText(new StringBuilder(String.valueOf(mScore)).append("分").toString());
    }

    /**
     * Status "2" shows the badge: sync flag "0" gives the uploaded text and any other flag the
     * completed text. Any other status hides the badge.
     */
    private void ShowTargetState() {
        if (TextUtils.equals(mVisitDetail.getSTATUS(), "2")) {
            if (TextUtils.equals(mVisitDetail.getSYNC_FLAG(), "0")){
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
     * Copies into a fresh list so the adapter always gets a non-null list, even when
     * getSortTargetList returns null because there are no targets or the worker failed.
     */
    private void showTargetView() {
        List<SortTargetEntity> sortTargetList = new ArrayList<SortTargetEntity>();
        List<SortTargetEntity> list = getSortTargetList();
        if (list != null) {
            sortTargetList.addAll(list);
        } 

        mExpandlistView = (ExpandableListView) findViewById(R.id.expandlist);
        mTargetAdapter = new VisitTargetAdapter(mContext, sortTargetList);
        mExpandlistView.setAdapter(mTargetAdapter);

        // Right after setAdapter every group is collapsed, so the visible row count equals the
        // group count; it is read once before the loop, so rows added by expanding do not change
        // it.
        int groupCount = mExpandlistView.getCount();
        for (int i = 0; i < groupCount; i++) {
            mExpandlistView.expandGroup(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The filter accepts every request, so all queued requests are cancelled before the queue
        // stops; Volley then does not deliver their responses to this closed activity.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        mQueue.stop();

        // The database and user info are released last, after the requests that could use them are
        // cancelled.
        mDB.closeDB();
        mUserInfo.clear();
        mUserInfo = null;
    }
    
    @Override
    protected void bindListener() {
        mExpandlistView.setOnChildClickListener(targetVisitOnClick);
        mExpandlistView.setOnGroupClickListener(targetTypeOnClick);
    }
    
    @Override
    protected void unbindListener() {
        mExpandlistView.setOnChildClickListener(null);
        mExpandlistView.setOnGroupClickListener(null);
    }
    
    /**
     * Chooses the entry screen from the target's MARK value: "1", "2" and "3" each open a
     * different activity with data loaded here first.
     */
    private final ExpandableListView.OnChildClickListener targetVisitOnClick = new ExpandableListView.OnChildClickListener() {
        
        @Override
        public boolean onChildClick(ExpandableListView expandListview, View listview, int groupIndex, int childIndex, long arg4) {
            TargetEntity target = (TargetEntity) mTargetAdapter.getChild(groupIndex, childIndex);
            
            //采集指标
            List<ImportDetailEntity> importDetailList = null;
            //判断是否包含采集指标
            if (TextUtils.equals("3", target.getMARK())) {
                // For MARK "3" the import details are looked up by target name, customer code and
                // target type. An empty list shows a toast and returns true, consuming the click.
                // A non-empty list is later handed to the three-dimension screen.
                importDetailList = mDB.getImportDetail(target.getTARGET_NAME(), mCustInfo.getCUST_CODE(), target.getTARGET_TYPE_ID());
                if (importDetailList.isEmpty()) {
                    ToastUtils.showCenterToast(mContext, "暂无采集指标！");
                    return true;
                }
            }
            
            //进入指标
            String TARGET_TYPE_ID_INVENTORY_FOOD = "2c90826a44ced04d0144d7b0a38a001a";
            // For MARK "2" targets of either of these two fixed type ids, stop products are copied
            // into the temporary stop-product table before the KPI list is read.
            String TARGET_TYPE_ID_INVENTORY_DRINK = "2c90826a4256254501425a99c5970008";
            String targetTypeId = target.getTARGET_TYPE_ID();
            String dimension = target.getMARK();
            
            // MARK "1" loads KPIs filtered by target, customer, task, customer type and the dept
            // code from getCustDeptCode.
            if(TextUtils.equals("1", dimension)) {
                String cust_dept_code = getCustDeptCode();
                List<KPIEntity> kpiList = mDB.getTargetKPIList(target.getTARGET_ID(), mCustInfo.getCUST_ID(), mVisitDetail.getVISIT_TASK_ID(),
                        mCustInfo.getCustTypeID(), cust_dept_code);
                TargetOneDimensionActivity.actionStart(mContext, mCustInfo, mVisitDetail, target, kpiList);
                
            } else if (TextUtils.equals("2", dimension)) {
                if(TARGET_TYPE_ID_INVENTORY_FOOD.equals(targetTypeId) || TARGET_TYPE_ID_INVENTORY_DRINK.equals(targetTypeId)){
                    //包含2个全库指标,进行过滤特有停产
                    mDB.copyStopProductToTempStopProduct(mVisitDetail.getVISIT_TASK_ID(), target.getTARGET_ID(), 2);
                }
                
                String cust_dept_code = getCustDeptCode();
                List<KPIEntity> kpiList = mDB.getTargetKPIList(target.getTARGET_ID(), mCustInfo.getCUST_ID(), mVisitDetail.getVISIT_TASK_ID(),
                        mCustInfo.getCustTypeID(), cust_dept_code);
                TargetTwoDimensionActivity.actionStart(mContext, mCustInfo, mVisitDetail, target, kpiList);
            } else if (TextUtils.equals("3", dimension)) {
                // MARK "3" takes the group's type name from the adapter, because the target's name
                // alone is not passed for the group heading.
                SortTargetEntity targetTypeEntity = (SortTargetEntity) mTargetAdapter.getGroup(groupIndex); 
                String targetTypeName = targetTypeEntity.getTARGET_TYPE_NAME();
                List<List<CollResultCurrEntity>> collResultCurrListList = mDB.getThreeDimenCollResult(target.getTARGET_ID(), mCustInfo.getCUST_ID(),
                        mVisitDetail.getVISIT_TASK_ID(), mCustInfo.getCustTypeID()); 

                TargetThreeDimensionActivity.actionStart(mContext, mCustInfo, mVisitDetail, target, targetTypeName, importDetailList, collResultCurrListList);
            } else if (TextUtils.equals("4", dimension)) {
            }
            // MARK "4" and unknown marks do nothing. After navigating, false is returned and the
            // click is left unconsumed.
            return false;
        }
    };
    
    /**
     * Returning true consumes group clicks, so tapping a header never collapses the groups that
     * showTargetView expanded.
     */
    private final ExpandableListView.OnGroupClickListener targetTypeOnClick = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
            return true;
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with repeat count 0, asks for confirmation. "Yes"
        // finishes and "No" just closes the dialog. Returning true stops the default back action;
        // repeated events from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.title_default)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setMessage("是否返回上一菜单？")
            .setPositiveButton(R.string.string_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.string_no, null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Created on the main thread with the default constructor, so every message here, including
     * the location result, is handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            BDLocation loc;
            switch (msg.what) {
                case COMPLETE_TASK_BY_LOC:
                    loc = (BDLocation) msg.obj;
                    saveTargetVisit(loc);
                    break;
                case COMPLETE_TASK_BY_OUT:
                    ToastUtils.showCenterToast(mContext, "当前位置超出操作范围，您无法完成！");
                    break;
                // The undo confirmation code, delivered here because showExeDialog is given this
                // handler.
                case AlertDialogUtils.MSG_CONFIRM:
                    if (removeTask()) { 
                        // Posted rather than run inline, so the visit reload and the menu rebuild
                        // happen after this message finishes. The broadcast below still reads the
                        // task id from the current mVisitDetail, and the reload keeps that same
                        // id.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String visit_task_id = mVisitDetail.getVISIT_TASK_ID();
                                mVisitDetail = mDB.getVisitTaskDetail(visit_task_id);
                                handler.sendEmptyMessage(REPEAT_CREATE_MENU);
                            }
                        });
                        
                        //发送撤销结果广播
                        Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
                        // POSITION -2 with the task id tells receivers of the visit-result
                        // broadcast that this task was undone.
                        data.putExtra("POSITION", -2);
                        data.putExtra("VisitTaskId", mVisitDetail.getVISIT_TASK_ID());
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        localBroadcastManager.sendBroadcast(data);
                        
                        ToastUtils.showCenterToast(mContext, "撤销成功！");
                    } else {
                        ToastUtils.showCenterToast(mContext, "撤销失败！");
                    }
                    break;
                case REPEAT_CREATE_MENU:
                    //删除之前菜单项内容
                    if (mMenu != null) {
                        // Clearing first keeps onCreateOptionsMenu from adding a second item
                        // beside the old one; the badge is then redrawn from the reloaded status.
                        mMenu.clear();
                    }
                    onCreateOptionsMenu(mMenu);
                    ShowTargetState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With a self relation the full dept code is used. Otherwise the first 12 characters are used,
     * which requires a code of at least 12 characters. When there is no company relation either,
     * series "1", "2", "5" and "6" map to "0003", "0002", "0006" and "0007", and any other series
     * keeps the 12-character prefix. Example: series "2" gives "0002".
     */
    private String getCustDeptCode() {
        boolean isRelation = mDB.isSelfRelation();
        String cust_dept_code = mUserInfo.getDeptCode();
        if (!isRelation) {
            cust_dept_code = mUserInfo.getDeptCode().substring(0, 12);
            boolean isCompanyRelation = mDB.isCompanyRelation();
            if (!isCompanyRelation) {
                String series = AppUtils.switchSeriesToCheck(mUserInfo.getSeries());
                if ("1".equals(series)) {
                    cust_dept_code = "0003";
                } else if ("2".equals(series)) {
                    cust_dept_code = "0002";
                } else if ("5".equals(series)) {
                    cust_dept_code = "0006";
                } else if ("6".equals(series)) {
                    cust_dept_code = "0007";
                }
            }
        }
        return cust_dept_code;
    }
    
    /**
     * The dialog cannot be cancelled. OK sets STATUS "2" on the in-memory visit only, opens the
     * order screen and finishes. Cancel finishes and broadcasts POSITION -5 without a task id.
     */
    protected void stepToNextTask() {
        new AlertDialog.Builder(mContext)
        .setTitle(R.string.title_default)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setMessage("是否下订单？")
        .setCancelable(false)
        .setPositiveButton(R.string.string_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVisitDetail.setSTATUS("2");
                        VisitOrderActivity.actionStart(mContext, mCustInfo, mVisitDetail);
                        VisitManagerActivity.this.finish();
                    }
                })
        .setNegativeButton(R.string.string_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        VisitManagerActivity.this.finish();
                        Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
                        data.putExtra("POSITION", -5);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        localBroadcastManager.sendBroadcast(data);
                    }
                }).create().show();
    }
    
    /**
     * Runs SortTargetCallable on a new cached pool and blocks on get, so the calling thread waits
     * for the database work. An interrupt or an exception in the callable is printed and null is
     * returned.
     */
    private List<SortTargetEntity> getSortTargetList() {
        List<SortTargetEntity> sortTargetList = null;
        CountDownLatch countDown = new CountDownLatch(1);
        
        ExecutorService exe = Executors.newCachedThreadPool();
        Future<List<SortTargetEntity>> result = exe.submit(new SortTargetCallable());
            
        try {
            sortTargetList = result.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Shutting the pool down in finally lets its thread end after the single task. The
            // latch is counted down in the same block, so the await below returns at once.
            exe.shutdown();
            countDown.countDown();
        }
        
        try {
            countDown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sortTargetList;
    }

    /**
     * Groups the task's targets by type in the order of getTargetType, skipping types with no
     * targets, and returns null when there are no targets. Example: targets of types A, B, A with
     * type order [B, A, C] give groups B(1) and A(2), and C is dropped. It runs on the worker
     * thread and reads mDB and the entities while the main thread waits.
     */
    public class SortTargetCallable implements Callable<List<SortTargetEntity>> {
        @Override
        public List<SortTargetEntity> call() throws Exception {
            String cust_dept_code = getCustDeptCode();
            
            List<TargetEntity> targetList = mDB.getTargetList(mVisitDetail.getVISIT_TASK_ID(), mCustInfo.getCustTypeID(),
                    cust_dept_code, mVisitDetail.getFILLER2());
            List<SortTargetEntity> sortTargetList = null;
            
            if (targetList != null && !targetList.isEmpty()) {
                List<TargetTypeEntity> typeList = mDB.getTargetType();
                sortTargetList = new ArrayList<SortTargetEntity>();
                
                for (TargetTypeEntity type : typeList) {
                    String target_type_id = type.getTARGET_TYPE_ID();
                    List<TargetEntity> sameTypeTarget = new ArrayList<TargetEntity>();
                    for (TargetEntity target : targetList) {
                        if (TextUtils.equals(target.getTARGET_TYPE_ID(), target_type_id)) {
                            sameTypeTarget.add(target);
                        }
                    }
                    
                    if (!sameTypeTarget.isEmpty()) {
                        SortTargetEntity sort = new SortTargetEntity();
                        sort.setTARGET_TYPE_ID(target_type_id);
                        sort.setTARGET_TYPE_NAME(type.getTARGET_TYPE_NAME());
                        sort.setTargetList(sameTypeTarget);
                        
                        sortTargetList.add(sort);
                    }
                }
            }
            return sortTargetList;
        }
    }
    
    /**
     * Status other than "2" adds item 2, complete task. Status "2" with a sync flag other than "0"
     * adds item 3, undo. Status "2" with sync flag "0" adds no item. These ids are matched in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //保存菜单项
        this.mMenu = menu;
        if (!TextUtils.equals("2", mVisitDetail.getSTATUS())) {
            menu.add(Menu.NONE, 2, 1, "完    成    任    务").setIcon(R.drawable.save);
        } else if (!TextUtils.equals("0", mVisitDetail.getSYNC_FLAG())) {
            menu.add(Menu.NONE, 3, 1,  "撤    销").setIcon(R.drawable.icon_undo);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 2 starts completion and item 3 opens the undo confirmation, whose result comes back
        // to handler as AlertDialogUtils.MSG_CONFIRM.
        switch (item.getItemId()) {
            case 2:
                completeTask();
                break;
            case 3:
                AlertDialogUtils.showExeDialog(mContext, handler, R.string.message_visit_remove);
                break;
            // Case 4 has no break and falls into default, which only breaks.
            case 4:
                stepToNextTask();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks BDLocationCallBack for a location and forwards it as COMPLETE_TASK_BY_LOC, so
     * saveTargetVisit runs on the handler's main thread. A location error is ignored and nothing
     * further happens.
     */
    private void completeTask() {
        new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {
            @Override
            public void receiveLocation(BDLocation receiveLoc) {
                Message msg = handler.obtainMessage(COMPLETE_TASK_BY_LOC, receiveLoc);
                handler.sendMessage(msg);
            }
            @Override
            public void onError(String error) {}
        });
    }
    
    /**
     * Checks that the task and customer have a value for the fixed store-photo KPI id, showing a
     * toast asking for the photo when they do not.
     */
    private boolean checkRequired() {
        String store_photo_kpi_id = "4028e46a4e24cfaa014e2d4ac8090052";
        boolean check = mDB.checkRequiredKPI(mVisitDetail.getVISIT_TASK_ID(), mCustInfo.getCUST_ID(), store_photo_kpi_id);
        boolean z;
        if (!check) {
            ToastUtils.showCenterToast(mContext, "请拍摄店头照！");
            z = false;
        } else {
            z = true;
        }
        return z;
    }
    
    /**
     * Completion outcome set by handleCompleteCheckResponse. It starts true, and a response state
     * other than 0 or 1 leaves whatever value an earlier response set.
     */
    boolean result = true;
    /**
     * Builds a GET URL from emp code, customer id and the first eight characters of the service
     * time string, then queues it. The response is handled by handleCompleteCheckResponse, and
     * both listeners close the progress dialog.
     */
    protected void saveTargetVisit(BDLocation loc) {
        String today = DateTimeUtils.getServiceTimeAPI().substring(0, 8);
        String requestURL = new StringBuilder(String.valueOf(ipConfig)).append("/OnDemand/servlet/GetImplementServlet?").append("empCode=").append(mUserInfo.getEmpCode())
                .append("&custId=").append(mCustInfo.getCUST_ID()).append("&today=").append(today).toString();
        
        CharsetJsonRequest jbr = new CharsetJsonRequest(requestURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleCompleteCheckResponse(response);
                closeProgressDialog();                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showCenterToast(mContext, "服务器异常！");
                closeProgressDialog();
            }
        });
        // Volley runs the request in the background and delivers both listener calls on the main
        // thread.
        mQueue.add(jbr);
    }
    
    /**
     * State 0 completes the task directly. State 1 completes it only when no entry in "data" has
     * ISCJ "Y". Example: [{ISCJ:"N"},{ISCJ:"Y"}] sets result false, so the toast about unfinished
     * fees is shown. Completion writes status "2", the visit start time, the current time, the
     * customer's stored coordinates and the GPS flag. On success it broadcasts POSITION 2 with the
     * task id and finishes.
     */
    private void handleCompleteCheckResponse(JSONObject response) {
        try {
            // "state" must be a JSON string holding an integer; a number, a missing key or
            // non-numeric text throws, and the catch below only prints the error.
            int state = Integer.valueOf((String) response.get("state"));
            switch (state) {
                case 0:
                    result = mDB.completeTargetVisit(mVisitDetail.getVISIT_TASK_ID(), "2", mVisitDetail.getVISIT_S_DT(),
                            DateTimeUtils.GenerateDate(), mCustInfo.getTEP_LONGITUDE(), mCustInfo.getTEP_LATITUDE(), mVisitDetail.getGPS_ABNORMAI_FLAG());
                    Log.i("完成采集任务:Plan_S_Time:" + mVisitDetail.getPLAN_S_DT() + ",VisitTaskID:" + mVisitDetail.getVISIT_TASK_ID() 
                            + ",CustCode:" + mVisitDetail.getCUST_CODE());
                    break;
                case 1:
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        result = true;
                        // The loop stops at the first "Y"; entries without ISCJ count as allowed.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject JsonObj = jsonArr.getJSONObject(i);
                            if (JsonObj.has("ISCJ")) {
                                if ("Y".equals(JsonObj.getString("ISCJ"))) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                        if (result) {
                            result = mDB.completeTargetVisit(mVisitDetail.getVISIT_TASK_ID(), "2", mVisitDetail.getVISIT_S_DT(),
                                    DateTimeUtils.GenerateDate(), mCustInfo.getTEP_LONGITUDE(), mCustInfo.getTEP_LATITUDE(), mVisitDetail.getGPS_ABNORMAI_FLAG());
                            Log.i("完成采集任务:Plan_S_Time:" + mVisitDetail.getPLAN_S_DT() + ",VisitTaskID:" + mVisitDetail.getVISIT_TASK_ID() 
                                    + ",CustCode:" + mVisitDetail.getCUST_CODE());  
                        }  
                    } else {
                        return;
                    } 
                    break;
                default:
                    break;
            }
            if (result) {
                Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
                data.putExtra("POSITION", 2);
                data.putExtra("VisitTaskId", mVisitDetail.getVISIT_TASK_ID());
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(data);
                finish();
            } else {
                ToastUtils.showCenterToast(mContext, "存在费用未完成的客户！");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Set to null even when the dialog was not showing, so the next check starts with no
        // dialog.
        mProgressDialog = null;
    }
    
    /**
     * Returns the database result, which decides between the success path and the failure toast in
     * the handler.
     */
    private boolean removeTask() {
        return mDB.removeTargetTask(mVisitDetail.getVISIT_TASK_ID());
    }
    
    /**
     * Empty override of the base activity's hook.
     */
    @Override
    public void releaseMemory() {}
}
