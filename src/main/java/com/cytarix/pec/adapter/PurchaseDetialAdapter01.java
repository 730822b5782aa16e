/*
 * Shows purchase detail records in rows of three TextViews: parent category code, child category
 * code and amount. All three are read from the CategoryTypeEntity inside each
 * AssetAcquisitionDetialEntity. Views are recycled with a tagged ViewHolder.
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

public class PurchaseDetialAdapter01 extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Package-private and held by reference. getCount and getView both read it directly.
	 */
	List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList;
	private Context context;
	
	
	

	public PurchaseDetialAdapter01(Context context,List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList) {

		mLayoutInflater = LayoutInflater.from(context);
		this.context=context;
		this.AssetAcquisitionDetialList = AssetAcquisitionDetialList;

	}

	public int getCount() {
		return AssetAcquisitionDetialList.size();
	}

	public Object getItem(int position) {
		return AssetAcquisitionDetialList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its three TextViews are looked up once, then the holder is
		// stored as the tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.layout_purchase_detial_item, null);
			viewHolder.textv_purchase_category_p = (TextView) convertView.findViewById(R.id.textv_purchase_category_p);
			viewHolder.textv_purchase_category_c = (TextView) convertView.findViewById(R.id.textv_purchase_category_c);
			viewHolder.textv_purchase_category_amount = (TextView) convertView.findViewById(R.id.textv_purchase_category_amount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AssetAcquisitionDetialEntity  aade= AssetAcquisitionDetialList.get(position);
		CategoryTypeEntity entity = aade.getEntity();
		// Text is written only when both category codes are non-null and non-empty. Otherwise the
		// TextViews keep what a recycled row last showed, or the layout's defaults on a fresh row.
		if(entity.getP_CATEGORY_CODE() != null && !entity.getP_CATEGORY_CODE().isEmpty() && entity.getC_CATEGORY_CODE() != null && !entity.getC_CATEGORY_CODE().isEmpty()){
		
			viewHolder.textv_purchase_category_p.setText(entity.getP_CATEGORY_CODE());
			viewHolder.textv_purchase_category_c.setText(entity.getC_CATEGORY_CODE());
			// The amount is shown through String.valueOf, so it is converted to text and not used
			// as a resource id.
			viewHolder.textv_purchase_category_amount.setText(String.valueOf(entity.getAMOUNT()));
		}
							

		return convertView;
	}

	static class ViewHolder {
		TextView textv_purchase_category_p;
		TextView textv_purchase_category_c;
		TextView textv_purchase_category_amount;
	}
}
