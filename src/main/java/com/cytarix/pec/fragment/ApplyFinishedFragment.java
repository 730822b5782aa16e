/*
 * Lists finished apply orders inside AllApplyActivity. On attach it registers as the activity's
 * finished-list callback; the activity then pushes data through reflash, which refills the list
 * the adapter holds. Tapping a row opens AllApplyDetialActivity with that entry as the
 * Serializable "APPLY" extra.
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

public class ApplyFinishedFragment extends AbstractBaseFragment implements
		AllApplyActivity.reflashCallBack {

	/** 申请单列表 */
	private List<ApplyOrderEntity> applyOrderList;
	private ListView listvShowInfo;
	private ApplyOrderAdapter adapter;
	private Context mContext;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_show_info_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData must run first because the adapter created in initView needs mContext.
		initData();
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be AllApplyActivity; any other activity throws ClassCastException here.
		AllApplyActivity allApplyActivity = (AllApplyActivity) activity;
		allApplyActivity.setFinishedCallBack(this);
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext = getActivity();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);

		// The adapter keeps this same list instance, so reflash must change it in place rather
		// than replace it.
		applyOrderList = new ArrayList<ApplyOrderEntity>();
		adapter = new ApplyOrderAdapter(mContext, applyOrderList);
		listvShowInfo.setAdapter(adapter);

		listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext, AllApplyDetialActivity.class);
				// position indexes applyOrderList directly, which matches the adapter's row order.
				intent.putExtra("APPLY", (Serializable)applyOrderList.get(position));
				startActivity(intent);
			}
		});

	}

	@Override
	public void reflash(List<ApplyOrderEntity> list) {
		// applyOrderList stays null until initView runs, so a reflash arriving before that throws
		// NullPointerException.
		applyOrderList.clear();
		applyOrderList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	
}
