/*
 * Shows the detail lines of one asset purchase, whose id arrives in the intent under "PURCHASEID"
 * as put there by actionStart. initialization calls initView before initData, so the ListView
 * exists when initData queries SalePointDB by that id and sets the adapter on it.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cytarix.pec.adapter.purchaseDetialAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;

import java.util.List;

public class ShowPurchaseDelialActivity extends AbstractBaseActivity {

	private ListView  listvPurchaseDetial;
	private Context mContext;
	private SalePointDB mDB;
	private List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList;
	private String purchaseId;
	private purchaseDetialAdapter adapter;

	public static void actionStart(Context context, String purchaseId) {
		Intent intent = new Intent(context, ShowPurchaseDelialActivity.class);
		intent.putExtra("PURCHASEID", purchaseId);
		context.startActivity(intent);
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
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

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_show_purchase_detial;
	}

	private void initView() {
		listvPurchaseDetial = (ListView) findViewById(R.id.listV_purchase_detial);
	}

	private void initData() {
		mContext = this;
		purchaseId = "";
		// The extra overwrites the empty default; getStringExtra returns null when the extra is
		// absent, so null then reaches the query.
		purchaseId = this.getIntent().getStringExtra("PURCHASEID");
		
		mDB = new SalePointDB(mContext);

		// The query result is handed to the adapter unchanged, so the list shows one row per entry
		// it returns.
		AssetAcquisitionDetialList= mDB
				.getAssetAcquisitionDetialList(purchaseId);
		adapter = new purchaseDetialAdapter(mContext,
				AssetAcquisitionDetialList);
		listvPurchaseDetial.setAdapter(adapter);
	}
}
