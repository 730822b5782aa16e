/*
 * Shows split orders in a list, with view, modify and delete buttons that act on the list's
 * checked row. The host supplies rows through updateDataTimely, which creates the adapter on its
 * first call and refills the same list after that. Orders whose SYNC_FLAG equals "0" can't be
 * modified or deleted. Launching the editor, or a successful delete, finishes the host activity.
 */
package com.cytarix.pec.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cytarix.pec.adapter.OrderDetailAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.ui.ModifyOrderDetailActivity;
import com.cytarix.pec.ui.ShowOrderDetailActivity;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看订单已拆分订单
 */
public class OrderDetailFragment extends AbstractBaseFragment implements View.OnClickListener
{
	// context
	private Context mContext;
	
	private OrderDetailAdapter mAdapter;
	// 控件
	private ListView mListView;
	
	private Button mScanButton, mModifyButton, mDeleteButton;
	
	/**
	 * Created on the first updateDataTimely call and shared with the adapter; it is null before
	 * that.
	 */
	private List<OrderEntity> mOrderList;

	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// mContext is used for toasts and for the modify launch.
		mContext = getActivity();
	}

		
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_delete:
				onDelete();
				break;
			case R.id.button_scan:
				onScanOrder();
				break;
			case R.id.button_modify:
				onModify();
				break;
		}
	}

	
	@Override
	protected int getLayoutResID()
	{
		return R.layout.fragment_order_detail;
	}

	@Override
	protected void initialization()
	{
		super.initialization();
		initView();
	}
	
	private void initView()
	{
		mListView = (ListView) mBaseView.findViewById(R.id.listView);
		mScanButton = (Button) mBaseView.findViewById(R.id.button_scan);
		mModifyButton = (Button) mBaseView.findViewById(R.id.button_modify);
		mDeleteButton = (Button) mBaseView.findViewById(R.id.button_delete);

	}


	
	/**
	 * 查看订单信息
	 */
	private void onScanOrder()
	{
		// getCheckedItemPosition returns -1 when no row is checked, which is the case guarded
		// here. A valid position also needs updateDataTimely to have filled mOrderList.
		int pos = mListView.getCheckedItemPosition();
		if(-1 != pos)
		{
			OrderEntity order = mOrderList.get(pos);
			ShowOrderDetailActivity.actionStart(getActivity(), order);
		}
		else
			ToastUtils.showToast(mContext, "请选择查看项！", Toast.LENGTH_SHORT);
	}
	
	
	private void onModify()
	{
		int pos = mListView.getCheckedItemPosition();
		if(-1 != pos)
		{
			OrderEntity order = mOrderList.get(pos);
			// TextUtils.equals treats a null flag as different from "0", so such orders pass this
			// check.
			if(TextUtils.equals(order.getSYNC_FLAG(), "0"))
			{
				ToastUtils.showToast(mContext, "该订单已提交，无法修改！", Toast.LENGTH_SHORT);
				return;
			}else{
				ModifyOrderDetailActivity.actionStart(mContext, order);
				// The host activity closes right after the editor is launched.
				getActivity().finish();
			}
		}
		else
		{
			ToastUtils.showToast(mContext, "请选择修改项！", Toast.LENGTH_SHORT);
		}
	}
	
	
	private void onDelete()
	{
		int pos = mListView.getCheckedItemPosition();
		if(-1 != pos)
		{
			OrderEntity order = mOrderList.get(pos);
			if(TextUtils.equals(order.getSYNC_FLAG(), "0"))
			{
				ToastUtils.showToast(mContext, "该订单已提交，无法删除！", Toast.LENGTH_SHORT);
				return;
			}else{
				// A new ManagerDB is created for each delete. The host finishes only when
				// deleteOrder reports success.
				ManagerDB db = new ManagerDB(getActivity());
				String order_id = order.getORDER_ID();
				if(db.deleteOrder(order_id))
				{
					ToastUtils.showToast(mContext, "修改成功！", Toast.LENGTH_SHORT);
					getActivity().finish();
				}
				else
				{
					ToastUtils.showToast(mContext, "修改失败！", Toast.LENGTH_SHORT);
				}
			}
		}
		else
		{
			ToastUtils.showToast(mContext, "请选择修改项！", Toast.LENGTH_SHORT);
		}
	}
	
	
	
	
	/**
	 * Must run after initialization, because it uses mListView.
	 */
	public void updateDataTimely(List<OrderEntity> orderList)
	{
		if(mAdapter == null)
		{
			mOrderList = new ArrayList<OrderEntity>();
			mOrderList.addAll(orderList);
			mAdapter = new OrderDetailAdapter(getActivity(), mOrderList);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mOrderList.clear();
			mOrderList.addAll(orderList);
			mAdapter.notifyDataSetChanged();
			// Clears the old checked row so that a stale position can't point into the new data.
			mListView.clearChoices();
		}

		//Button控制
		if(mOrderList.size() > 0)
		{
			unlockControls();
		}
		else
		{
			lockControls();
		}
	}
	
	/**
	 * 查看按钮设置不可用
	 */
	private void lockControls()
	{
		mScanButton.setEnabled(false);
	}
	
	
	/**
	 * 查看按钮设置可用
	 */
	private void unlockControls()
	{
		mScanButton.setEnabled(true);
	}

	@Override
	protected void bindListener()
	{
		mScanButton.setOnClickListener(this);
		mModifyButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
	}



	@Override
	protected void unbindListener()
	{
		mScanButton.setOnClickListener(null);
		mModifyButton.setOnClickListener(null);
		mDeleteButton.setOnClickListener(null);
	}
	
}
