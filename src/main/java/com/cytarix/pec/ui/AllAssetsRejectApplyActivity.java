/*
 * Shows the signed-in user's apply records in a list. initialization looks up the view before
 * loading data, because initData sets the adapter on the ListView that initView must already have
 * found. Records come from a ManagerDB query keyed by the employee code from AppUtils.getUserInfo
 * and filtered by two fixed string arguments, and ApplyEntityListAdapter binds them. bindListener
 * attaches this activity as the item-click listener and unbindListener detaches it.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.ApplyEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;

import java.util.List;

/**
 * 资产申请所有已驳回的申请列表页
 */

public class AllAssetsRejectApplyActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener{
    private ListView lv_all_reject_apply;//全部
    private List<ApplyEntity> applyEntityList;
    private ManagerDB mDB;
    private UserInfoEntity mUserInfo;
    private ApplyEntityListAdapter adapter;

    /**
     * 跳转页面
     * @param context
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,AllAssetsRejectApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_all_assets_reject_apply;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initView();
        initData();
    }

    private void initData() {
        mDB = new ManagerDB(this);
        mUserInfo = AppUtils.getUserInfo(this);
        // mUserInfo must be non-null here, because getEmpCode is called on it directly; the
        // returned list is handed straight to the adapter.
        applyEntityList = mDB.getApplyInfoList(mUserInfo.getEmpCode(),"0","2");
        adapter = new ApplyEntityListAdapter(applyEntityList,this);
        lv_all_reject_apply.setAdapter(adapter);
    }

    private void initView() {
        lv_all_reject_apply = (ListView)findViewById(R.id.lv_all_reject_apply);
    }

    @Override
    protected void bindListener() {
        lv_all_reject_apply.setOnItemClickListener(this);
    }

    @Override
    protected void unbindListener() {
        lv_all_reject_apply.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.lv_all_reject_apply:
                break;
        }
    }

    @Override
    public void releaseMemory() {

    }
}
