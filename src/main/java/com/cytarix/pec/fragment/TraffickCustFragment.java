/*
 * Lists sale points supplied by the host NewAssetsCustActivity and, after a confirmation dialog,
 * opens asset management for the tapped one. The host pushes data through the reflash callback,
 * which it registers in onAttach. A tap stores the position, and the handler reads that position
 * when the dialog confirms.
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

import com.cytarix.pec.adapter.AssetsCustAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.AssetsManagerActivity;
import com.cytarix.pec.ui.NewAssetsCustActivity;
import com.cytarix.pec.util.AlertDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TraffickCustFragment extends AbstractBaseFragment implements
		NewAssetsCustActivity.reflashCustCallBack {
	private ListView listvShowInfo;
	private List<SalePointEntity> custList;
	/**
	 * The tapped index, kept between the tap and the dialog's confirm.
	 */
	private int mSelectPosition = 0;
	private AssetsCustAdapter mCustAdapter;
	private Context mContext;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case AlertDialogUtils.MSG_CONFIRM:

				// Reads the list at confirm time, so the list must not shrink between the tap and
				// the confirm.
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
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 注册刷新回调
		((NewAssetsCustActivity) activity).setTraffickCallBack(this);
	}

	private void initData() {
		mContext = getActivity();
	}

	private void initView() {
		listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);
		// The adapter wraps this exact list, so reflash updates it in place and notifies the
		// adapter.
		custList = new ArrayList<SalePointEntity>();
		mCustAdapter = new AssetsCustAdapter(mContext, custList);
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
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void reflash(List<SalePointEntity> list) {
		// Needs initView to have run first, because custList and mCustAdapter are created there.
		custList.clear();
		custList.addAll(list);
		mCustAdapter.notifyDataSetChanged();
	}
}
