/*
 * Shows, in a list, the apply records of the customer held by the hosting ShowInfoActivity, and
 * opens the detail screen for a tapped record. initData must run before initView: it opens the
 * SalePointDB helper, reads the customer from the activity, loads that customer's records and
 * wraps them in the adapter that initView then attaches to the list.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.ApplyEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.SalePointEntity;

import java.util.List;

public class ShowInfoListFragment extends AbstractBaseFragment{

	private ListView listv_show_info; 
	private ApplyEntityListAdapter adapter; 
	private SalePointEntity myCust; 
	private SalePointDB mDB;
	private List<ApplyEntity> applyEntityList;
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

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	private void initData() {
		mContext = getActivity(); 
		mDB = new SalePointDB(mContext);
		// The cast assumes the fragment sits in a ShowInfoActivity; any other host throws
		// ClassCastException here.
		ShowInfoActivity act = (ShowInfoActivity)getActivity();
		myCust = act.getCust(); 
		applyEntityList = mDB.getApplyInfoList(myCust.getCUST_ID());
		adapter = new ApplyEntityListAdapter(applyEntityList, mContext);
	}

	private void initView() {
		listv_show_info = (ListView) mBaseView.findViewById(R.id.listv_show_info);
		listv_show_info.setAdapter(adapter);
		listv_show_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes applyEntityList, the same list given to the adapter, so tapping
				// row 2 opens the record at index 2.
				ShowInfoDetialListAct.actionStart(mContext, applyEntityList.get(position).getASSETS_APPLY_ID());
			}
		});
	}



}
