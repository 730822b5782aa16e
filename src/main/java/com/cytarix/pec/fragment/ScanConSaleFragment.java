/*
 * Shows the consigned sale points stored in the local database in pages of 20 and lets the user
 * view, delete or search them. The list grows as the user scrolls: onScroll loads the next page
 * from mFirstIndex until an empty page sets mBreakScroll. A search result replaces the list and
 * also sets mBreakScroll, and updateDataTimely brings back the first unfiltered page. Viewing and
 * deleting both call isOperateLimit, which blocks until a background task has worked out from the
 * user's role whether the chosen customer may be touched. Deleting waits for a confirmation
 * dialog, which reports back through exeHandler.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cytarix.pec.adapter.ScanSalepointAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.ui.ConSalepointActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanConSaleFragment extends AbstractBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener
{
	private Button mScanButton;
	private Button mDeleteButton;
	private Button mCancelButton;
	private ListView mListView;
	private LinearLayout searchLayout;
	private ClearableEditText mEditSearch;
	private Context mContext;
	private UserInfoEntity mUserInfo;
	private ManagerDB mSalePointDB;
	/**
	 * Offset of the last page requested from the database; each page moves it forward by
	 * mSelectLength.
	 */
	private int mFirstIndex;
	private int mSelectLength;
	/**
	 * When true, onScroll stops appending pages. It is set when a page comes back empty or a
	 * search result is shown, and cleared only by updateDataTimely.
	 */
	private boolean mBreakScroll;
	/**
	 * This same instance was handed to the adapter, so it is only changed in place with clear and
	 * addAll, each time followed by notifyDataSetChanged.
	 */
	private List<SalePointEntity> mSalepointList;
	private ScanSalepointAdapter mScanSalepointAdapter;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The context must be set before ManagerDB and the user info are built from it.
		mContext = getActivity();
		mSalePointDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		mFirstIndex = 0;
		mSelectLength = 20;
		mBreakScroll = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mUserInfo.clear();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_scan: // 查看
				onScanPoint();
				break;
			case R.id.button_delete:// 删除
				// This only opens the confirmation. The row is deleted later, when exeHandler
				// receives MSG_CONFIRM.
				AlertDialogUtils.showExeDialog(mContext, exeHandler, R.string.message_delete);
				break;
			case R.id.button_cancel:// 取消
				onCancel();
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler exeHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case AlertDialogUtils.MSG_CONFIRM:
				onDeletePoint();
				break;
			}
		}

	};

	@Override
	protected int getLayoutResID()
	{
		return R.layout.fragment_scan_salepoint;
	}

	@Override
	protected void initialization()
	{
		super.initialization();
		initView();
	}

	private void initView()
	{
		searchLayout = (LinearLayout) mBaseView.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);
		mEditSearch = (ClearableEditText) mBaseView.findViewById(R.id.edit_search);
		mListView = (ListView) mBaseView.findViewById(R.id.listView);
		mScanButton = (Button) mBaseView.findViewById(R.id.button_scan);
		mDeleteButton = (Button) mBaseView.findViewById(R.id.button_delete);
		mCancelButton = (Button) mBaseView.findViewById(R.id.button_cancel);
		// initView runs from initialization, so it relies on the database helper and paging values
		// set in onAttach; this loads rows 0 to 19.
		mSalepointList = mSalePointDB.getConSaleList(mFirstIndex, mSelectLength);
		mScanSalepointAdapter = new ScanSalepointAdapter(mContext, mSalepointList);
		mListView.setAdapter(mScanSalepointAdapter);
	}

	/**
	 * 查看信息
	 */
	private void onScanPoint()
	{
		int pos = mListView.getCheckedItemPosition();
		if (-1 != pos) // 有选项
		{
			SalePointEntity salepoint = mSalepointList.get(pos);
			// 判断查看权限
			Bundle bundle = isOperateLimit(salepoint);
			ConSalepointActivity.actionStart(mContext, salepoint, bundle);
		}
		else
		{
			ToastUtils.showToast(mContext, "请选择查看项！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 删除信息
	 */
	private void onDeletePoint()
	{
		int pos = mListView.getCheckedItemPosition();
		if (-1 != pos) // 有选项
		{
			SalePointEntity salepoint = mSalepointList.get(pos);
			// 判断修改权限
			Bundle bundle = isOperateLimit(salepoint);
			// The default of true treats a missing key as limited, which can happen if the wait in
			// isOperateLimit is interrupted before the task writes the bundle.
			boolean isOperateLimit = bundle.getBoolean("operate_limit", true);
			// The first character of the customer code is checked before the role permission. For
			// example, a code "A01" is refused whatever the user's role.
			if (!salepoint.getCUST_CODE().substring(0, 1).equals("A"))
			{
				// 满足操作权限才能删除
				if (!isOperateLimit)
				{
					// 删除销售点
					if (deleteSelectData(salepoint))
					{
						// 更新界面
						updateDataTimely();
						ToastUtils.showCenterToast(mContext, "删除成功!");
						// 更新地图上的资源
						Intent data = new Intent();
						// A local broadcast with RefreshMap=1 tells receivers in this app that the
						// sale point set has changed.
						data.setAction("com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST");
						data.putExtra("RefreshMap", 1);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
						mListView.clearChoices();
					}
					else
					{
						ToastUtils.showCenterToast(mContext, "删除失败!");
					}
				}
				else
				{
					// The tip id is the one chosen by the role branch in isOperateLimit.
					int tipResourceId = bundle.getInt("operate_tip");
					ToastUtils.showCenterToast(mContext, tipResourceId);
				}
			}
			else
			{
				ToastUtils.showCenterToast(mContext, "直营客户,无法修改！");
			}
		}
		else
		{
			ToastUtils.showToast(mContext, "请选择删除项！", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 检查操作权限:
	 */
	private Bundle isOperateLimit(final SalePointEntity salepoint)
	{
		final Bundle bundle = new Bundle();
		final CountDownLatch countDown = new CountDownLatch(1);
		ExecutorService exe = Executors.newCachedThreadPool();
		exe.execute(new Runnable()
		{

			@Override
			public void run()
			{
				// Starts as not limited; only the first two role branches can keep this result.
				boolean isOperateLimit = false;
				int tipResourceId = R.string.message_no_limit;
				if (TextUtils.equals("262626832708f971012709550ac6000c", mUserInfo.getRoleId()))// 区域专员
				{
					// For the first role id, access is limited unless the database reports this
					// login as in charge of the customer.
					boolean isInCharge = mSalePointDB.isInCharge(salepoint.getCUST_ID(), mUserInfo.getLoginId());
					if (!isInCharge)
					{
						isOperateLimit = true;
						tipResourceId = R.string.message_limit_charge;
					}

				}
				else if (TextUtils.equals("2626268328155cc601281dc7fca20088", mUserInfo.getRoleId()))// 部门主管
				{
					// For the second role id, access is limited unless the user's department
					// matches the customer's.
					boolean isSameDept = mSalePointDB.isSameDept(mUserInfo.getDeptCode(), salepoint.getCUST_ID());
					if (!isSameDept)
					{
						isOperateLimit = true;
						tipResourceId = R.string.message_limit_dept;
					}
				}
				else
				// 其他角色没有查看权限
				{
					isOperateLimit = true;
					tipResourceId = R.string.message_limit_other;
				}

				bundle.putBoolean("operate_limit", isOperateLimit);
				bundle.putInt("operate_tip", tipResourceId);
				// The count-down comes after both puts, so the await in the caller returns only
				// once the bundle is complete.
				countDown.countDown();
			}
		});
		// shutdown does not cancel the submitted task; it only lets the pool's thread end once the
		// task is done.
		exe.shutdown();
		try
		{
			countDown.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 删除数据
	 */
	private boolean deleteSelectData(SalePointEntity salePointEntity)
	{
		return mSalePointDB.deleteConSalepoint(salePointEntity.getCUST_ID(), "");
	}

	/**
	 * 点击取消
	 */
	private void onCancel()
	{
		DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
	}

	/**
	 * Resets to the first page and clears mBreakScroll so scrolling can page again. View and
	 * delete are enabled only when at least one row loaded.
	 */
	public void updateDataTimely()
	{
		mListView.clearChoices();
		mSalepointList.clear();

		mFirstIndex = 0;
		mBreakScroll = false;
		mSalepointList.addAll(mSalePointDB.getConSaleList(mFirstIndex, mSelectLength));
		mScanSalepointAdapter.notifyDataSetChanged();

		if (mSalepointList.size() > 0)
		{
			unlockControls();
		}
		else
		{
			lockControls();
		}

	}

	/**
	 * Cancel stays enabled because only view and delete need a selected row.
	 */
	private void lockControls()
	{
		mScanButton.setEnabled(false);
		mDeleteButton.setEnabled(false);
	}

	private void unlockControls()
	{
		mScanButton.setEnabled(true);
		mDeleteButton.setEnabled(true);
	}

	@Override
	protected void bindListener()
	{
		mScanButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	@Override
	protected void unbindListener()
	{
		mScanButton.setOnClickListener(null);
		mDeleteButton.setOnClickListener(null);
		mCancelButton.setOnClickListener(null);
		mListView.setOnScrollListener(null);
		mEditSearch.setOnTextChangeDelegate(null);
	}

	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate()
	{
		@Override
		public void onProvider(final String value)
		{
			// The query runs in a runnable posted to handler, and its result goes back through the
			// same handler as message 294.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					List<SalePointEntity> custList = mSalePointDB.getSalePointConListBySearch(value);
					Message msg = handler.obtainMessage(294, custList);
					handler.sendMessage(msg);
				}
			});
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// The search result replaces the whole list. mBreakScroll is set so scrolling does
				// not append unfiltered pages to the filtered rows.
				case 294:
					List<SalePointEntity> custList = (List<SalePointEntity>) msg.obj;
					mSalepointList.clear();
					mListView.clearChoices();
					mFirstIndex = 0;
					mBreakScroll = true;
					mSalepointList.addAll(custList);
					mScanSalepointAdapter.notifyDataSetChanged();
					if (mSalepointList.size() > 0)
					{
						unlockControls();
					}
					else
					{
						lockControls();
					}
					break;

			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fires when the last row is visible. For example, first 5, visible 15 and total 20 give
		// 20 == 20, so rows 20 to 39 are requested.
		if (((firstVisibleItem + visibleItemCount) == (totalItemCount)) && !mBreakScroll)
		{
			mFirstIndex = mFirstIndex + mSelectLength;
			List<SalePointEntity> salepointList = mSalePointDB.getConSaleList(mFirstIndex, mSelectLength);
			if (salepointList.size() == 0)
			{
				// An empty page stops paging until updateDataTimely resets it; the offset has
				// already moved past the end.
				mBreakScroll = true;
			}
			else
			{
				mSalepointList.addAll(salepointList);
				mScanSalepointAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Left empty; paging is driven from onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1)
	{

	}
}
