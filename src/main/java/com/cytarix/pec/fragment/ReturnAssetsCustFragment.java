/*
 * Lists sale points from SalePointDB.getCustInfoListBySearch01 under a visible search box; each
 * text change reloads the list in place and scrolls back to the top. Tapping a row remembers its
 * position and opens a confirm dialog through AlertDialogUtils. The confirm message, delivered to
 * the handler, opens AssetReturnActivity for the customer at the remembered position. The database
 * helper is created in initialization and closed in onDestroy.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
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
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.AssetReturnActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产退还网点界面：可搜索所有网点，选中网点后进入资产退还申请
 */
public class ReturnAssetsCustFragment extends AbstractBaseFragment {
	private Context mContext;
	private SalePointDB mDB;
	private ListView listvShowInfo;
	private List<SalePointEntity> custList;
	private AssetsCustAdapter mCustAdapter;
	/**
	 * The row tapped last, kept until the confirm message arrives on the handler.
	 */
	private int mSelectPosition = 0;
	// 搜索框
	private ClearableEditText mEditSearch;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_show_info_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		mContext = getActivity();
		mDB = new SalePointDB(mContext);
		listvShowInfo = (ListView) mBaseView.findViewById(R.id.listv_show_info);
		mEditSearch = (ClearableEditText) mBaseView.findViewById(R.id.edit_search);
		LinearLayout layoutSerch = (LinearLayout) mBaseView.findViewById(R.id.layout_serch);
		layoutSerch.setVisibility(View.VISIBLE);
		custList = new ArrayList<SalePointEntity>();
		// Loads with the same query the search box runs when cleared, so the unfiltered list shows
		// first.
		custList.addAll(mDB.getCustInfoListBySearch01(""));
		mCustAdapter = new AssetsCustAdapter(mContext, custList);
		listvShowInfo.setAdapter(mCustAdapter);
		listvShowInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectPosition = position;
				AlertDialogUtils.showExeDialog(mContext, handler, "是否进入资产退还？");
			}
		});
	}

	@Override
	protected void bindListener() {
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	@Override
	protected void unbindListener() {
		mEditSearch.setOnTextChangeDelegate(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy has unbound the search listener, so no further search
		// reaches the closed database.
		mDB.closeDB();
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 对话框确认
			if (msg.what == AlertDialogUtils.MSG_CONFIRM) {
				AssetReturnActivity.actionStart(mContext, custList.get(mSelectPosition));
			}
		}
	};

	/**
	 * 按客户编号或名称搜索
	 */
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {
		@Override
		public void onProvider(String value) {
			// The adapter holds this same list object, so refilling it in place and calling
			// notifyDataSetChanged refreshes the rows.
			custList.clear();
			custList.addAll(mDB.getCustInfoListBySearch01(value == null ? "" : value));
			mCustAdapter.notifyDataSetChanged();
			listvShowInfo.smoothScrollToPosition(0);
		}
	};
}
