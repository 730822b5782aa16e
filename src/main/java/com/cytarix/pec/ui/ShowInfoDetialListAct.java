/*
 * Lists the detail rows of one application, found by the id passed in through actionStart. The
 * base class's initialization hook reads the id, queries SalePointDB for the matching detail
 * entries and binds them to a ListView through ApplyDetailEntityListAdapter. There are no
 * listeners to bind and no memory to release.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cytarix.pec.adapter.ApplyDetailEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class ShowInfoDetialListAct extends AbstractBaseActivity {

    public static void actionStart(Context context,String applyId) {
        Intent intent = new Intent(context, ShowInfoDetialListAct.class);
        intent.putExtra("ApplyID", applyId);
        context.startActivity(intent);
    }

    private ListView listv_show_info_detial;

    private ApplyDetailEntityListAdapter adapter;
    private String applyId;//申请ID

    private SalePointDB mDB;
    private List<ApplyDetailEntity> applyDetialEntityList;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_detial_list;
    }

    // 初始化
    @Override
    protected void initialization() {
        super.initialization();
        initData();
        initView();
    }

    private void initData() {
        applyId = getIntent().getStringExtra("ApplyID");
        mDB = new SalePointDB(ShowInfoDetialListAct.this);
        applyDetialEntityList = new ArrayList<ApplyDetailEntity>();
        // The list is replaced by whatever the database returns for applyId, so its contents are
        // fixed when the screen opens.
        applyDetialEntityList = mDB.getApplyDetialInfoList(applyId);
        adapter = new ApplyDetailEntityListAdapter(applyDetialEntityList, ShowInfoDetialListAct.this);
    }

    private void initView(){
        listv_show_info_detial = (ListView) findViewById(R.id.listv_show_info_detial);
        listv_show_info_detial.setAdapter(adapter);
    }

    /**
     * Nothing to bind, because the list is display-only.
     */
    @Override
    protected void bindListener() {
    }

    @Override
    protected void unbindListener() {
    }

    @Override
    public void releaseMemory() {

    }


}
