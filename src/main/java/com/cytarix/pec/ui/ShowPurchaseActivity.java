/*
 * Lists the asset purchase records of the sale point passed in the launching intent and opens the
 * detail screen for a tapped row. initialization runs initView before initData, since initData
 * sets the adapter on the ListView that initView finds. One list, loaded from SalePointDB by the
 * point's customer id, feeds both the adapter and the click handler.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.purchaseMainAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.model.SalePointEntity;

import java.util.List;

public class ShowPurchaseActivity extends AbstractBaseActivity {

	private ListView listvPurchaseMain;
	private Context mContext;
	private SalePointEntity myCust;
	private SalePointDB mDB;
	private List<AssetAcquisitionEntity> assetAcquisitionEntityList;

	private purchaseMainAdapter adapter;

	/**
	 * initData reads the entity back under the same "SALEPOINT" key.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		Intent intent = new Intent(context, ShowPurchaseActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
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
		return R.layout.activity_show_purchase;
	}

	private void initView() {
		listvPurchaseMain = (ListView) findViewById(R.id.listV_purchase_main);
	}

	private void initData() {
		mContext = this;
		myCust = (SalePointEntity) this.getIntent().getSerializableExtra(
				"SALEPOINT");
		mDB = new SalePointDB(mContext);

		// The passed entity's customer id selects which purchases are listed.
		assetAcquisitionEntityList = mDB
				.getAssetAcquisitionEntityList(myCust.getCUST_ID());
		adapter = new purchaseMainAdapter(mContext,
				assetAcquisitionEntityList);
		listvPurchaseMain.setAdapter(adapter);
		listvPurchaseMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter was built from, so row n opens the
				// purchase id of entry n.
				String purchaseId = assetAcquisitionEntityList.get(position)
						.getASSETS_PURCHASE_ID();
				ShowPurchaseDelialActivity.actionStart(mContext, purchaseId);
				
			}
		});
	}
}
