/*
 * Lists InventoryCustomerEntity records as rows of two text views, a name line and an address
 * line, each prefixed with a fixed label. Views are cached in a ViewHolder kept in the row's tag,
 * so recycled rows skip the lookups.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.InventoryCustomerEntity;

import java.util.List;

public class CheckStockCustdapter extends BaseAdapter {
	private Context mContext;
	private List<InventoryCustomerEntity> mCustList; 
	private LayoutInflater mLayoutInflater;
	
	public CheckStockCustdapter(Context context, List<InventoryCustomerEntity> invCustList){
		mContext = context;
		mCustList = invCustList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mCustList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = null;
		ViewHolder holder = null;
		
		// When mCustList is null, no row is built and getView returns null.
		if(mCustList != null){
			InventoryCustomerEntity custItem = mCustList.get(position);
			
			if(view == null){
				holder = new ViewHolder();				
				view = mLayoutInflater.inflate(R.layout.check_stock_cust_item, null);
				holder.custName = (TextView) view.findViewById(R.id.cust_name);
				holder.custAddr = (TextView) view.findViewById(R.id.cust_addr);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			// String concatenation turns a null name or address into the text "null" after the
			// label rather than leaving it blank.
			holder.custName.setText("名称：" + custItem.getCUST_NAME());
			holder.custAddr.setText("地址："+ custItem.getCUST_ADDR());
			itemView = view;
		}
		return itemView;
	}
	
	/**
	 * This is a non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder{
		TextView custName;
		TextView custAddr;
	}

}
