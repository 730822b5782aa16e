/*
 * Shows a searchable customer list and returns the customer the user taps to the calling screen.
 * The list is loaded from the database with an empty search, and each change in the search box
 * runs a new database query whose rows replace mCustList in place. Tapping a row puts the chosen
 * SalePointEntity into the result under SALEPOINTENTITY with result code CHOOSE_CUS_RESULT, then
 * closes the screen.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.AssetsCustAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class ChooseCusActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener{
    private Context mContext;
    private ClearableEditText mEditSearch;
    private List<SalePointEntity> mCustList;
    private AssetsCustAdapter mCustAdapter;
    private SalePointDB mDB;
    private ListView mListView;
    public static final String SALEPOINTENTITY = "SalePointEntity";
    /**
     * Result code sent with the chosen customer; callers must check for this value rather than
     * RESULT_OK.
     */
    public static final int CHOOSE_CUS_RESULT = 0x300;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_menu_assets_manage;
    }

    @Override
    protected void initialization() {
        super.initialization();
        this.initData();
        this.initView();
    }

    private void initData() {
        this.mContext = this;
        this.mDB = new SalePointDB(mContext);
        this.mCustList = new ArrayList<SalePointEntity>();

        // The first query replaces the empty list made above, before initView hands the list to
        // the adapter; later updates change this same list in place.
        this.mCustList = this.mDB.getCustInfoListBySearch("");
    }

    private void initView() {
        this.mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);
        this.mListView = (ListView) findViewById(R.id.listView);
        this.mCustAdapter = new AssetsCustAdapter(mContext, mCustList);
        this.mListView.setAdapter(mCustAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent that started this screen is reused to carry the result back.
        Intent intent = this.getIntent();
        // position indexes mCustList, which is the same list the adapter shows.
        SalePointEntity spe = this.mCustList.get(position);
        intent.putExtra(SALEPOINTENTITY, spe);
        this.setResult(CHOOSE_CUS_RESULT, intent);
        this.finish();
    }

    @Override
    protected void bindListener() {
        mListView.setOnItemClickListener(this); 
        mEditSearch.setOnTextChangeDelegate(onSearchListener);
    }

    @Override
    protected void unbindListener() {
        this.mListView.setOnItemClickListener(null);
        this.mEditSearch.setOnTextChangeDelegate(null);
    }

    private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {
        @Override
        public void onProvider(final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The query runs inside the posted Runnable, on the handler's thread, and its
                    // result travels to handleMessage as the message object.
                    List<SalePointEntity> custList = mDB.getCustInfoListBySearch(value);
                    Message msg = handler.obtainMessage(UPDATE_CUST_LIST, custList);
                    handler.sendMessage(msg);
                }
            });
        }
    };

    private static final int UPDATE_CUST_LIST = 0x126;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_CUST_LIST:  // 更新客户列表
                List<SalePointEntity> custList = (List<SalePointEntity>) msg.obj;
                // Clearing and refilling keeps the adapter's list object, so notifyDataSetChanged
                // is enough to redraw it.
                mCustList.clear();
                mCustList.addAll(custList);
                // Old choice state is cleared because positions no longer point to the same
                // customers.
                mListView.clearChoices();
                mCustAdapter.notifyDataSetChanged();
                break;
            }
        }
    }; 

    @Override
    public void releaseMemory() {
        
    }
}
