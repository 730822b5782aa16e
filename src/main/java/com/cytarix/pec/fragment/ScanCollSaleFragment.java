/*
 * Lists collected entries from the local database and lets the user open or delete the checked
 * one. The database helper and a local broadcast receiver are set up in onAttach, and the receiver
 * is removed in onDetach. initView loads getCollSaleList into ScanSalepointAdapter. Deleting goes
 * through a confirmation dialog whose confirm message reaches exeHandler. A successful delete, or
 * a broadcast with RefreshData set to 1, reloads the list through updateDataTimely, which also
 * enables or disables the scan and delete buttons.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cytarix.pec.adapter.ScanSalepointAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.CollSalepointActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.List;

public class ScanCollSaleFragment extends AbstractBaseFragment implements View.OnClickListener {

    /**
     * The action this fragment's receiver listens for. A broadcast carrying the int extra
     * RefreshData with the value 1 reloads the list.
     */
    public static final String ACTION_RESULT_BROADCAST = "com.cytarix.pec.ui.SALEPOINT_CHECK_BRODCAST";
    private Context mContext;
    private Button mScanButton;
    private Button mDeleteButton;
    private Button mCancelButton;
    private ListView mListView;
    private ScanSalepointAdapter mScanSalepointAdapter;
    private ManagerDB mSalePointDB;
    private List<SalePointEntity> mSalepointList;

    private DataHandleReceiver mDataHandleReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mIntentFilter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        mSalePointDB = new ManagerDB(mContext);
        // The registration made here is paired with the unregister in onDetach.
        registerReceiver();
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, so the receiver added in onAttach does not stay
        // registered after the fragment detaches.
        mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_scan:
                onScanPoint();
                break;
            case R.id.button_delete:
                // The delete first asks for confirmation. The actual delete runs only when
                // exeHandler receives MSG_CONFIRM.
                AlertDialogUtils.showExeDialog(mContext, exeHandler, R.string.message_delete);
                break;
            case R.id.button_cancel:
                onCancel();
                break;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_scan_salepoint;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initView();
    }

    private void initView() {
        mListView = (ListView) mBaseView.findViewById(R.id.listView);
        mScanButton = (Button) mBaseView.findViewById(R.id.button_scan);
        mDeleteButton = (Button) mBaseView.findViewById(R.id.button_delete);
        mCancelButton = (Button) mBaseView.findViewById(R.id.button_cancel);
        mSalepointList = mSalePointDB.getCollSaleList();
        mScanSalepointAdapter = new ScanSalepointAdapter(mContext, mSalepointList);
        mListView.setAdapter(mScanSalepointAdapter);
    }

    private void onScanPoint() {
        // getCheckedItemPosition returns -1 when no row is checked. In that case a prompt toast
        // appears instead of the detail screen opening.
        int pos = mListView.getCheckedItemPosition();
        if (-1 != pos) {
            CollSalepointActivity.actionStart(mContext, mSalepointList.get(pos));
        } else {
            ToastUtils.showToast(mContext, "请选择查看项！", Toast.LENGTH_SHORT);
        }
    }

    // Delete confirmation callback
    @SuppressLint("HandlerLeak")
    private final Handler exeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlertDialogUtils.MSG_CONFIRM:
                    onDeletePoint();
                    break;
            }
        }
    };

    private void onDeletePoint() {
        int pos = mListView.getCheckedItemPosition();
        if (-1 != pos) {
            // Deletes by the checked entity's CUST_ID. On success the list is reloaded from the
            // database. On failure only a toast is shown.
            if (deleteSelectData(mSalepointList.get(pos))) {
                updateDataTimely();
                ToastUtils.showCenterToast(mContext, "删除成功!");
            } else {
                ToastUtils.showCenterToast(mContext, "删除失败!");
            }

        } else {
            ToastUtils.showToast(mContext, "请选择删除项！", Toast.LENGTH_SHORT);
        }
        // Choices are cleared on every outcome, so a later scan or delete needs a fresh selection.
        mListView.clearChoices();
    }

    private boolean deleteSelectData(SalePointEntity
                                             salePointEntity) {
        String cust_id = salePointEntity.getCUST_ID();
        return mSalePointDB.deleteCollSalepoint(cust_id);
    }

    private void onCancel() {
        DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
    }

    public void updateDataTimely() {
        mSalepointList.clear();
        // Choices are cleared before refilling, so a checked position cannot point at a different
        // row after the reload.
        mListView.clearChoices();
        mSalepointList.addAll(mSalePointDB.getCollSaleList());
        mScanSalepointAdapter.notifyDataSetChanged();
        // An empty reload disables scan and delete, and a reload with any rows enables them again.
        if (mSalepointList.size() > 0) {
            unlockControls();
        } else {
            lockControls();
        }
    }

    private void lockControls() {
        mScanButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
    }

    private void unlockControls() {
        mScanButton.setEnabled(true);
        mDeleteButton.setEnabled(true);
    }

    @Override
    protected void bindListener() {
        mScanButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mScanButton.setOnClickListener(null);
        mDeleteButton.setOnClickListener(null);
        mCancelButton.setOnClickListener(null);
    }

    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_RESULT_BROADCAST);
        mDataHandleReceiver = new DataHandleReceiver();
        mLocalBroadcastManager.registerReceiver(mDataHandleReceiver, mIntentFilter);
    }

    /**
     * An inner class, so onReceive can call this fragment's updateDataTimely.
     */
    class DataHandleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, so only an explicit RefreshData of 1 triggers a
            // reload.
            int flag = intent.getIntExtra("RefreshData", 0);
            if (flag == 1) {
                updateDataTimely();
            }
        }
    }
}
