/*
 * Lists the products of one category so the user can pick one and go on to assign its target for
 * the chosen time. initData loads the products and the allocations returned by getExistCount on a
 * pool thread, and waits on a latch until they are loaded. Each allocation's COUNT is copied onto
 * the product with the same PRODUCT_ID before the list is shown. Pressing assign takes the checked
 * row and opens a confirmation dialog that shows any count already assigned. Confirming starts
 * AssignTargetActivity with the product, time, category and isAssign flag, then closes this
 * screen. The database is closed in onDestroy.
 */
package com.cytarix.pec.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.AddProductAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.PlanAllotEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * <b>说明:</b>类型选择<br>
 */
public class TargetTypeChooseActivity extends AbstractBaseActivity {

    private Button mAssign, mCancel;
    private ListView mListView;
    private AddProductAdapter mProductAdapter;
    private List<ProductEntity> mProductsList;
    private Context mContext;
    private ManagerDB mDB;
    /**
     * categoryID starts as the launch category but is replaced by the chosen product's CATEGORY_ID
     * before AssignTargetActivity is started.
     */
    private String chooseTime, categoryID;
    private List<PlanAllotEntity> planAllotList;
    private ProductEntity productEntity;
    private String productID;
    /**
     * Set to true when the chosen product already carries a COUNT, and passed on to
     * AssignTargetActivity.
     */
    private boolean isAssign = false;
    private AlertDialog.Builder targetCountDialog;

    /**
     * The category ID and time string go under the keys categoryID and time, which initData reads
     * back.
     */
    public static void actionStart(Context context, String categoryID, String timeStr) {
        Intent i = new Intent(context, TargetTypeChooseActivity.class);
        i.putExtra("categoryID", categoryID);
        i.putExtra("time", timeStr);
        context.startActivity(i);
    }

    @Override
    protected void initialization() {
        super.initialization();
        // The keyboard stays hidden on entry, and the window pans instead of resizing when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initData();
        initTitleBar();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mContext = TargetTypeChooseActivity.this;
        categoryID = (String) getIntent().getSerializableExtra("categoryID");
        chooseTime = (String) getIntent().getSerializableExtra("time");
        mDB = new ManagerDB(mContext);
        // The latch starts at one and is counted down at the end of the worker's run. await
        // therefore returns only after mProductsList and its counts are filled, which initView
        // reads right after.
        CountDownLatch dataLoaded = new CountDownLatch(1);
        ExecutorService queryExecutor = Executors.newCachedThreadPool();
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProductsList = mDB.getProduct(categoryID);
                //获取已分配的目标数，写入对应产品
                planAllotList = mDB.getExistCount("1", chooseTime);
                // Each allocation is compared with every product by PRODUCT_ID. For example, 3
                // allocations and 20 products take 60 comparisons, and a product matched by two
                // allocations keeps the later COUNT.
                for (PlanAllotEntity planAllotEntity : planAllotList) {
                    for (int j = 0; j < mProductsList.size(); j++) {
                        if (mProductsList.get(j).getPRODUCT_ID().equals(planAllotEntity.getPRODUCT_ID())) {
                            mProductsList.get(j).setCOUNT(planAllotEntity.getCOUNT());
                        }
                    }
                }
                dataLoaded.countDown();
            }
        });
        // An interruption is only logged, and initialization goes on to initTitleBar and initView.
        try {
            dataLoaded.await();
            queryExecutor.shutdown();
        } catch (InterruptedException e) {
            Log.e("获取数据列表", e);
        }
    }

    /**
     * 标题设置
     */
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.textView_title_center);
        titleView.setText("产品选择");
    }

    private void initView() {
        mAssign = (Button) findViewById(R.id.button_assign);
        mCancel = (Button) findViewById(R.id.button_cancel);
        mListView = (ListView) findViewById(R.id.listView);
        // finish does not return from this method, so after the toast the adapter is still set
        // below for the empty list.
        if (mProductsList.size() == 0) {
            ToastUtils.showCenterToast(mContext, "该类型下没有对应的产品，请从新选择!");
            finish();
        }
        mProductAdapter = new AddProductAdapter(mContext, mProductsList);
        mListView.setAdapter(mProductAdapter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_choose_target_type;
    }

    @Override
    protected void bindListener() {
        mAssign.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mAssign.setOnClickListener(null);
        mCancel.setOnClickListener(null);
    }

    /**
     * 清理内存
     */
    @Override
    public void releaseMemory() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ManagerDB created in initData is closed here, so it is not used after the screen is
        // destroyed.
        mDB.closeDB();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Cancel shows the shared cancel dialog from DialogUtils with the message_cancel
                // text.
                DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
                break;
            case R.id.button_assign:
                // Only the first checked key is used. SparseBooleanArray keys are sorted, so with several
                // rows checked only the lowest position is assigned.
                SparseBooleanArray mBooleanArray = mListView.getCheckedItemPositions();
                if (mBooleanArray != null) {
                    // indexOfValue(true) is negative when no entry is true, so positions stored as
                    // false do not count as a choice.
                    int checkedIndex = mBooleanArray.indexOfValue(true);
                    if (checkedIndex < 0) {
                        ToastUtils.showCenterToast(mContext, "请至少选择一种!");
                    } else {
                        ListAdapter listAdapter = mListView.getAdapter();
                        productEntity=new ProductEntity();
                        // keyAt turns the array index back into a list position, which selects the
                        // product in the adapter.
                        productEntity= (ProductEntity) listAdapter.getItem(mBooleanArray.keyAt(checkedIndex));
                        String productName=productEntity.getPRODUCT_NAME();
                        categoryID=productEntity.getCATEGORY_ID();
                        productID=productEntity.getPRODUCT_ID();
                        // COUNT is null for products that no allocation matched in initData, and
                        // targetAssignConfirm uses that null to tell a new assignment from an
                        // existing one.
                        String targetCount=productEntity.getCOUNT();
                        targetAssignConfirm(targetCount, productName);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * 弹出目标分配确认框，已有目标数时标记为重新分配并只读显示
     * @param targetCount
     * @param productName
     */
    private void targetAssignConfirm(String targetCount, String productName) {
        // Inflated with a null parent because the view is given to the dialog through setView.
        View countView = LayoutInflater.from(mContext).inflate(R.layout.dialog_target_assign, null);
        final LinearLayout countLayout=(LinearLayout)countView.findViewById(R.id.count_layout);
        final TextView type_name = (TextView) countView.findViewById(R.id.type_name);
        final EditText target_countEdit = (EditText) countView.findViewById(R.id.target_count);
        type_name.setText(productName);
        // A non-null count sets isAssign and shows the count read-only. isAssign is reset for
        // each confirmation, so it reflects only the current product.
        isAssign=false;
        if (targetCount!= null) {
            isAssign=true;
            target_countEdit.setText(String.valueOf(targetCount));
            countLayout.setVisibility(View.VISIBLE);
            target_countEdit.setFocusable(false);
        }
        // Confirming calls startAssignTarget, which reads the productID, categoryID and isAssign
        // fields set for this selection; the neutral button has a null listener and only dismisses
        // the dialog.
        targetCountDialog = new AlertDialog.Builder(mContext).setTitle("目标分配确认")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(countView)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAssignTarget();
                    }
                }).setNeutralButton("取  消", null);
        targetCountDialog.create();
        targetCountDialog.show();
    }

    /**
     * 跳转
     */
    private void startAssignTarget() {
            // The last argument is false, and finish removes this screen, so going back from
            // AssignTargetActivity skips the product list.
            AssignTargetActivity.actionStart(mContext, productID, chooseTime,categoryID, isAssign, false);
        finish();

    }
}
