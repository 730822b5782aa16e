/*
 * Lists sale points that the host NewAssetsCustActivity pushes in through the reflash callback.
 * onAttach casts the host to that activity and registers this fragment with it. Tapping a row
 * stores its position and opens a confirmation dialog through AlertDialogUtils. When the handler
 * receives MSG_CONFIRM, it opens AssetsManagerActivity for the entry at the stored position.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.MyAssetsCustAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.AssetsManagerActivity;
import com.cytarix.pec.ui.NewAssetsCustActivity;
import com.cytarix.pec.util.AlertDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class HasAssetsCustFragment extends AbstractBaseFragment implements
		NewAssetsCustActivity.reflashCustCallBack {
	/**
	 * Index of the last tapped row, kept until the dialog answers, because the handler message
	 * does not carry the position.
	 */
	private int mSelectPosition = 0;
	private Context mContext;
	private ListView listvShowInfo;
	private List<SalePointEntity> custList;
	private MyAssetsCustAdapter mCustAdapter;
    /**
     * Handles dialog results posted by AlertDialogUtils; only MSG_CONFIRM is acted on and any
     * other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 确认对话框返回的消息
			case AlertDialogUtils.MSG_CONFIRM:
				SalePointEntity selectCust = custList.get(mSelectPosition);
				AssetsManagerActivity.actionStart(mContext, selectCust);
				break;
			}
		}
	};

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_show_info_list;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {
	}

	/**
	 * initData must run first because initView builds the adapter with mContext.
	 */
	@Override
	protected void initialization() {
		super.initialization();
		this.initData();
		this.initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((NewAssetsCustActivity) activity).setHasAssetsCallBack(this);
	}

	private void initData() {
		mContext = getActivity();
	}

	private void initView() {
		listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);
		// The adapter keeps this list instance, so reflash later refills it in place instead of
		// replacing it.
		custList = new ArrayList<SalePointEntity>();
		mCustAdapter = new MyAssetsCustAdapter(mContext, custList);
		listvShowInfo.setAdapter(mCustAdapter);
		listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectPosition = position;
				AlertDialogUtils.showExeDialog(mContext, handler,
						R.string.message_assets);
			}
		});
	}

	@Override
	public void reflash(List<SalePointEntity> list) {
		// Clearing then adding all replaces the shown rows with the new list, and
		// notifyDataSetChanged redraws them.
		custList.clear();
		custList.addAll(list);
		mCustAdapter.notifyDataSetChanged();
	}

}
