/*
 * Shows DeptEmpEntity rows supplied through onRefresh and opens SalesManCustActivity for the
 * tapped entry. The adapter is built on the first onRefresh call. Later calls refill the same list
 * and notify the adapter. The click listener set in bindListener reads that same list by position.
 */
package com.cytarix.pec.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.SalesManAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.ui.SalesManCustActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesManFragment extends AbstractBaseFragment {

    private ListView mListView;
    private SalesManAdapter mSalesManAdapter;
    private List<DeptEmpEntity> mDeptList;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_manager_visit;
    }

    @Override
    protected void bindListener() {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void unbindListener() {

    }

    @Override
    protected void initialization() {
        super.initialization();
        initView();
    }

    private void initView() {
        mListView = (ListView) mBaseView.findViewById(R.id.listview);
    }

    public void onRefresh(List<DeptEmpEntity> list) {
        // The first call creates both the list and the adapter. onRefresh therefore needs
        // initialization to have run, so that mListView exists.
        if(mSalesManAdapter == null) {
            mDeptList = new ArrayList<DeptEmpEntity>();
            mDeptList.addAll(list);
            mSalesManAdapter = new SalesManAdapter(getActivity(), mDeptList);
            mListView.setAdapter(mSalesManAdapter);
        } else {
            mDeptList.clear();
            mDeptList.addAll(list);
            mSalesManAdapter.notifyDataSetChanged();
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows appear only after an adapter is set, and the adapter is created together with
            // mDeptList, so a click always finds the list filled.
            startSalesManCust(mDeptList.get(position));
        }
    };

    protected void startSalesManCust(DeptEmpEntity deptEmpEntity) {
        SalesManCustActivity.actionStart(getActivity(), deptEmpEntity);
    }
}
