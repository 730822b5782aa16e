/*
 * Lists sales points supplied by the host activity and filters them with a search box; tapping one
 * asks for confirmation, then opens the asset manager for that point. The host
 * NewAssetsCustActivity pushes the full list through reflash into custList, while custCopyList
 * holds the filtered rows that the adapter shows. Both the search delegate and reflash rebuild
 * custCopyList in place from custList, using the latest search text held in mValue.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytarix.pec.adapter.AssetsCustAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.AssetsManagerActivity;
import com.cytarix.pec.ui.NewAssetsCustActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 缺失资产网点界面，可搜索所有网点，
 * 
 * @package com.cytarix.pec.fragment
 * @fileName NoAssetsCustFragment.java
 */
public class NoAssetsCustFragment extends AbstractBaseFragment implements NewAssetsCustActivity.reflashCustCallBack
{
	private Context mContext;
	
	private ListView listvShowInfo;
	
	/**
	 * Unfiltered list, as last passed to reflash.
	 */
	private List<SalePointEntity> custList;
	
	/**
	 * Filtered rows. The adapter holds this same list instance, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<SalePointEntity> custCopyList;
	
	private AssetsCustAdapter mCustAdapter;
	
	/**
	 * Row tapped before the confirm dialog. It is read as an index into custCopyList when
	 * confirmation arrives, so a filter change in between selects whatever row sits there by then.
	 */
	private int mSelectPosition = 0;
	
	// 搜索框
	private ClearableEditText mEditSearch;
	
	//搜索布局
	private LinearLayout layoutSerch;
	
	/**
	 * Last search text, kept so that reflash applies the same filter to new data.
	 */
	private String mValue;
	
	@Override
	protected int getLayoutResID()
	{
		return R.layout.activity_show_info_list;
	}
	
	@Override
	protected void initialization()
	{
		super.initialization();
		initData();
		initView();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws if the host is any other activity. Registering here lets the activity
		// call reflash.
		NewAssetsCustActivity mNewCustAc = (NewAssetsCustActivity) activity;
		mNewCustAc.setNoAssetsCallBack(this);
	}
	
	private void initData()
	{
		mContext = getActivity();
	}
	
	private void initView()
	{
		listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);
		mEditSearch = (ClearableEditText) mBaseView.findViewById(R.id.edit_search);
		layoutSerch = (LinearLayout) mBaseView.findViewById(R.id.layout_serch);
		layoutSerch.setVisibility(View.VISIBLE);
		custList = new ArrayList<SalePointEntity>();
		custCopyList = new ArrayList<SalePointEntity>();
		mCustAdapter = new AssetsCustAdapter(mContext, custCopyList);
		listvShowInfo.setAdapter(mCustAdapter);
		listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				mSelectPosition = position;
				// The dialog reports the user's choice back through handler.
				AlertDialogUtils.showExeDialog(mContext, handler,
						R.string.message_assets);
			}
		});
	}
	
	@Override
	protected void bindListener()
	{
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}
	
	@Override
	protected void unbindListener()
	{
		mEditSearch.setOnTextChangeDelegate(null);
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		public void handleMessage(final android.os.Message msg)
		{
			SalePointEntity selectCust;
			switch (msg.what)
			{
				// 对话框确认
				case AlertDialogUtils.MSG_CONFIRM:
					// Opens the entity at the stored position of the filtered list.
					selectCust = custCopyList.get(mSelectPosition);
					AssetsManagerActivity.actionStart(mContext, selectCust);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 键盘监听搜索
	 */
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate()
	{
		
		@Override
		public void onProvider(String value)
		{
			// Matching is a case-sensitive substring test on code or name. Null or empty text
			// shows every row.
			custCopyList.clear();
			mValue = value;
			if (value != null && !value.isEmpty())
			{
				for (int i = 0; i < custList.size(); i++)
				{
					if (custList.get(i).getCUST_CODE().contains(value)
							|| custList.get(i).getCUST_NAME().contains(value))
					{
						custCopyList.add(custList.get(i));
					}
				}
			}
			else
			{
				custCopyList.addAll(custList);
			}
			mCustAdapter.notifyDataSetChanged();
			// Scrolls back to the top because row positions have just changed.
			listvShowInfo.smoothScrollToPosition(0);
		}
	};
	
	
	@Override
	public void reflash(List<SalePointEntity> list)
	{

		// Copies the entries into custList, so later changes to the caller's list don't alter it.
		// The filter below is the same one onProvider applies.
		custList.clear();
		custList.addAll(list);
		custCopyList.clear();
		if (mValue != null && !mValue.isEmpty())
		{
			for (int i = 0; i < custList.size(); i++)
			{
				if (custList.get(i).getCUST_CODE().contains(mValue)
						|| custList.get(i).getCUST_NAME().contains(mValue))
				{
					custCopyList.add(custList.get(i));
				}
			}
		}
		else
		{
			custCopyList.addAll(custList);
		}
		mCustAdapter.notifyDataSetChanged();
		listvShowInfo.smoothScrollToPosition(0);
	}
	
}
