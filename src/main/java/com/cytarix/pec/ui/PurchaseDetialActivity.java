/*
 * Shows the line items of one purchase application together with the customer it belongs to.
 * actionStart packs the application header and a customer id into the Intent. initialization first
 * reads them back and loads the detail rows from the local database by the header's purchase id.
 * It then binds the list and fills the customer header text.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.PurchaseDetialAdapter01;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity01;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;

import java.util.List;

/**
 * 采购申请详单
 */
public class PurchaseDetialActivity extends AbstractBaseActivity{
	
	private  ListView listV_purchase_detial;
	private TextView cust_content;
	private PurchaseDetialAdapter01 adapter;
	private List<AssetAcquisitionDetialEntity> assetAcquisitionDetialList;
	private ManagerDB mDB;
	private UserInfoEntity mUserInfo;
	private Context mContext;
	private AssetAcquisitionEntity01 entity;
	private String custId;
	/**
	 * The extra keys here must match the ones initData reads back, and the entity travels as a
	 * Serializable extra.
	 */
	public static void actionStart(Context context,AssetAcquisitionEntity01 entity,String custId){
		Intent intent = new Intent(context, PurchaseDetialActivity.class);
		intent.putExtra("AssetAcquisitionEntity01", entity);
		intent.putExtra("CUSTID", custId);
        context.startActivity(intent);
	}
	@Override
	protected void initialization() {
		super.initialization();
		// initData must run before initView, because initView hands the adapter to the list and
		// looks the customer up by custId, and both are set in initData.
		initData();
		initView();
	}

	private void initData() {
		mContext=this;
		mDB= new ManagerDB(mContext);
		mUserInfo=AppUtils.getUserInfo(mContext);
		
		 entity=(AssetAcquisitionEntity01)getIntent().getSerializableExtra("AssetAcquisitionEntity01");
		// Detail rows are selected by the purchase id of the header passed in; if the extra is
		// absent, entity is null and this line throws.
		assetAcquisitionDetialList = mDB.getAssetAcquisitionDetialList(entity.getASSETS_PURCHASE_ID());
		adapter = new PurchaseDetialAdapter01(mContext, assetAcquisitionDetialList);
		custId=getIntent().getStringExtra("CUSTID");
		
	}

	private void initView() {
		listV_purchase_detial=(ListView)findViewById(R.id.listV_purchase_detial);
		listV_purchase_detial.setAdapter(adapter);
		
		
		cust_content=(TextView)findViewById(R.id.cust_content);
		// The customer record is looked up by the id passed separately in the Intent, not taken
		// from the header entity, and fills a two-line code/name header.
		SalePointEntity myCust = mDB.getCustInfo1(custId);
		String custInfo =String.format("客户代号：%s\n客户名称：%s",myCust.getCUST_CODE(),myCust.getCUST_NAME());
		cust_content.setText(custInfo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
		
	}

	@Override
	public void releaseMemory() {
		
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_purchase_detial;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

}
