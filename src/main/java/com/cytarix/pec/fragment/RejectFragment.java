/*
 * Shows a list of ApplyOrderEntity items supplied by the host AllApplyActivity and opens
 * AllApplyDetialActivity for the tapped item. onAttach registers this fragment with the host
 * through setRejectCallBack. reflash then refills the list shown by ApplyOrderAdapter, and a tap
 * passes the matching entry as the serializable "APPLY" extra.
 */
package com.cytarix.pec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.ApplyOrderAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyOrderEntity;
import com.cytarix.pec.ui.AllApplyActivity;
import com.cytarix.pec.ui.AllApplyDetialActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RejectFragment extends AbstractBaseFragment implements AllApplyActivity.reflashCallBack {


    private ApplyOrderAdapter adapter;
    private ListView listvShowInfo;
    private List<ApplyOrderEntity> applyOrderList;
    private Context mContext;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_info_list;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initData();
        initView();
    }

    /**
     * The host must be an AllApplyActivity, otherwise the cast fails at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((AllApplyActivity) activity).setRejectCallBack(this);
    }

    private void initData() {
        mContext = getActivity();
    }

    private void initView() {
        listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);
        applyOrderList = new ArrayList<ApplyOrderEntity>();
        adapter = new ApplyOrderAdapter(mContext, applyOrderList);
        listvShowInfo.setAdapter(adapter);
        listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(mContext, AllApplyDetialActivity.class);
                // The position indexes applyOrderList directly. No header views are added, so each
                // row position matches its list index.
                intent.putExtra("APPLY", (Serializable)applyOrderList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void unbindListener() {

    }

    @Override
    public void reflash(List<ApplyOrderEntity> list) {
        // The list is refilled in place, so the object handed to the adapter in initView stays the
        // same and notifyDataSetChanged is enough.
        applyOrderList.clear();
        applyOrderList.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
