/*
 * Shows a list summary of inventory for one visit. The visit detail passed to actionStart supplies
 * the visit task ID, SalePointDB returns the summary rows for it, and InventorySummaryAdapter
 * shows them in the ListView.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.InventorySummaryAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.model.VisitDetailEntity;

import java.util.List;

public class InventotySummaryAvtivity extends AbstractBaseActivity {
	private Context mContext;
	private SalePointDB mDB;
	private VisitDetailEntity mvisitDetail;//拜访纪录entity
	private List<InventorySummaryEntity> mInvSummaryList;
	private InventorySummaryAdapter mAdapter;
	private ListView mListView;
	
	/**
	 * 打开库存汇总页面
	 * 
	 * @param context
	 * @param visitDetail 带有拜访信息的实体
	 */
	public static void actionStart(Context context,VisitDetailEntity visitDetail){
		Intent intent = new Intent(context, InventotySummaryAvtivity.class);
		// initData reads this key back and calls getVISIT_TASK_ID on the result, so a non-null
		// entity must be passed.
		intent.putExtra("visitDetail", visitDetail);
		context.startActivity(intent);
	}
	@Override
	protected void initialization() {
		super.initialization();
		// initData must run first, because initView passes mInvSummaryList to the adapter.
		initData();
		initView();
	}

	private void initData() {
		this.mContext = this;
		this.mDB = new SalePointDB(mContext);
		this.mvisitDetail = (VisitDetailEntity) this.getIntent().getSerializableExtra("visitDetail");
		this.mInvSummaryList = mDB.getInventorySummaryByVisit(mvisitDetail.getVISIT_TASK_ID());
	}

	private void initView() {
		((TextView) this.findViewById(R.id.textView_title_center)).setText("汇总");
		mListView = (ListView) this.findViewById(R.id.lv_product_summary);
		mAdapter = new InventorySummaryAdapter(mContext, mInvSummaryList);
		this.mListView.setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_stock_summary;
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	public void releaseMemory() {
	}

}
