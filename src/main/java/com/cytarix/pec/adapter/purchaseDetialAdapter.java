/*
 * Lists asset acquisition detail entries. Each row shows a parent category code, a child category
 * code and an amount, all taken from the entry's CategoryTypeEntity. A row's views are inflated
 * once and kept in a ViewHolder tag, so recycled rows are only rebound.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.CategoryTypeEntity;

import java.util.List;

public class purchaseDetialAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * The list is package-private and held by reference, and it is only read here.
	 */
	List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList;

	public purchaseDetialAdapter(Context c , List<AssetAcquisitionDetialEntity> assetAcquisitionDetialList) {
		mLayoutInflater = LayoutInflater.from(c);
		this.AssetAcquisitionDetialList = assetAcquisitionDetialList;
	}

	@Override
	public int getCount() {
		return AssetAcquisitionDetialList.size();
	}

	@Override
	public Object getItem(int position) {
		return AssetAcquisitionDetialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate(R.layout.layout_purchase_detial_item, null);
			viewHolder.textvPurchaseCategoryP = (TextView) convertView.findViewById(R.id.textv_purchase_category_p);
			viewHolder.textvPurchaseCategoryC = (TextView) convertView.findViewById(R.id.textv_purchase_category_c);
			viewHolder.textvPurchaseCategoryAmount = (TextView) convertView.findViewById(R.id.textv_purchase_category_amount);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AssetAcquisitionDetialEntity aade = AssetAcquisitionDetialList.get(position);
		// The category entity nested in each detail entry supplies all three displayed values.
		CategoryTypeEntity entity = aade.getEntity();
		// All three views are written only when both category codes are non-null and non-empty.
		// Otherwise getView writes nothing to them.
		if (entity.getP_CATEGORY_CODE() != null && !entity.getP_CATEGORY_CODE().isEmpty() && entity.getC_CATEGORY_CODE() != null && !entity.getC_CATEGORY_CODE().isEmpty()) {
			viewHolder.textvPurchaseCategoryP.setText(entity.getP_CATEGORY_CODE());
			viewHolder.textvPurchaseCategoryC.setText(entity.getC_CATEGORY_CODE());
			// The amount becomes text through String.valueOf.
			viewHolder.textvPurchaseCategoryAmount.setText(String.valueOf(entity.getAMOUNT()));
		}
		return convertView;
	}
	
	/**
	 * Caches the three text views of one row for reuse across binds.
	 */
	static class ViewHolder {
		TextView textvPurchaseCategoryP;
		TextView textvPurchaseCategoryC;
		TextView textvPurchaseCategoryAmount;
	}
}
