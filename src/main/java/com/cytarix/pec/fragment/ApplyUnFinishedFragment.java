/*
 * Lists unfinished apply orders inside AllApplyActivity. It registers as the activity's
 * unfinished-list callback on attach and receives data through reflash, which refills the list
 * shared with ApplyOrderAdapter. Tapping a row starts AllApplyDetialActivity with that entry in
 * the "APPLY" extra.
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

public class ApplyUnFinishedFragment extends AbstractBaseFragment implements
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
		initData();
		// initView builds the adapter from mContext, so initData has to set mContext first.
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AllApplyActivity allApplyActivity = (AllApplyActivity) activity;
		// Casting requires the host to be AllApplyActivity; any other host throws
		// ClassCastException.
		allApplyActivity.setUnFinishedCallBack(this);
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

		// This exact list is handed to the adapter, so every later update must go through clear
		// and addAll on it.
		applyOrderList = new ArrayList<ApplyOrderEntity>();
		adapter = new ApplyOrderAdapter(mContext, applyOrderList);
		listvShowInfo.setAdapter(adapter);

		listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext, AllApplyDetialActivity.class);
				// The entry is found by its row position in applyOrderList and must be
				// Serializable for the cast to succeed.
				intent.putExtra("APPLY", (Serializable)applyOrderList.get(position));
				startActivity(intent);
			}
		});

	}

	@Override
	public void reflash(List<ApplyOrderEntity> list) {
		// Fails with NullPointerException if the activity calls back before initView has created
		// the list.
		applyOrderList.clear();
		applyOrderList.addAll(list);
		adapter.notifyDataSetChanged();
	}

}
