/*
 * Shows a customer list passed in through the fragment arguments, filters it as text is typed in
 * the search box, and asks for confirmation before opening the visit screen for a tapped customer.
 * A tap stores the row index in mSelectPosition. The dialog's answer arrives as a message on
 * handler, which reads the list at that index. A search runs its database query in a Runnable
 * posted to the same handler, and the result comes back as message 294, which replaces the list
 * contents in place.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.MyCustAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.CustVisitActivity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 客户档案主界面
 */
public class MyCustFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener {

    private List<SalePointEntity> mCustList;
    /**
     * -1 means no selection. It is set only by a tap and is reset whenever the contents change or
     * the dialog is cancelled.
     */
    private int mSelectPosition;
    private ListView mListView;
    private MyCustAdapter mMyCustAdapter;
    private ClearableEditText mEditSearch;
    private ManagerDB mDB;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSelectPosition = -1;
        // Read in onAttach, before initialization, so initView can hand this list to the adapter.
        mCustList = (List<SalePointEntity>) getArguments().getSerializable("CustList");
        mDB = new ManagerDB(getActivity());
    }
    
    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_my_cust;
    }

    @Override
    protected void bindListener() {
	mListView.setOnItemClickListener(this);
	mEditSearch.setOnTextChangeDelegate(onSearchListener);
    }

    @Override
    protected void unbindListener() {
	mListView.setOnItemClickListener(null);
	mEditSearch.setOnTextChangeDelegate(null);
    }

    @Override
    protected void initialization() {
	super.initialization();
	initView();
    }
    
    private void initView()
    {
        mListView = (ListView) mBaseView.findViewById(R.id.listView);
        mMyCustAdapter = new MyCustAdapter(getActivity(), R.layout.layout_mycust_item, mCustList);
        mListView.setAdapter(mMyCustAdapter);
        mEditSearch = (ClearableEditText) mBaseView.findViewById(R.id.edit_search);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
	mSelectPosition = position;// 选择的下标
	// The dialog answers through handler with MSG_CONFIRM or MSG_CANCEL.
	AlertDialogUtils.showExeDialog(getActivity(), handler, R.string.message_visit);
    }
    
    public void onRefresh(List<SalePointEntity> list)
    {
        // The adapter is null only when initView has not yet run.
        if (mMyCustAdapter == null) {
            mCustList = new ArrayList<>();
            mCustList.addAll(list);
            // Choices are cleared and the index reset so that an old position does not point into
            // the new contents.
            mListView.clearChoices();
            mSelectPosition = -1;
            mMyCustAdapter = new MyCustAdapter(getActivity(), R.layout.layout_mycust_item, mCustList);
            mListView.setAdapter(mMyCustAdapter);
        } else {
            mCustList.clear();
            mCustList.addAll(list);
            mListView.clearChoices();
            mSelectPosition = -1;
            mMyCustAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case AlertDialogUtils.MSG_CONFIRM:
		// 拜访
		SalePointEntity custInfo = mCustList.get(mSelectPosition);
		CustVisitActivity.actionStart(getActivity(), custInfo, null, "");
		break;
	    // 查询搜索回调
	    case 294:
		// Message 294 carries the search result in obj and replaces the list the adapter already
		// holds.
		List<SalePointEntity> custList = (List<SalePointEntity>) msg.obj;
		mCustList.clear();
		mCustList.addAll(custList);
		mListView.clearChoices();
		mSelectPosition = -1;
		mMyCustAdapter.notifyDataSetChanged();
		break;
	    case AlertDialogUtils.MSG_CANCEL:// 取消拜访 清空listView选择状态
		mListView.clearChoices();
		mSelectPosition = -1;
		break;
	    default:
		break;
	    }
	}
    };

    /**
     * 流程搜索查询监听
     */
    private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {
	@Override
	public void onProvider(final String value) {
	    // 投递到Handler中执行查询
	    handler.post(new Runnable() {
		@Override
		public void run() {
		    // 查询搜索结果
		    List<SalePointEntity> custList = mDB.getCustInfoListBySearch(value);
		    // 回调
		    Message msg = handler.obtainMessage(294, custList);
		    handler.sendMessage(msg);
		}
	    });

	}
    };
}
