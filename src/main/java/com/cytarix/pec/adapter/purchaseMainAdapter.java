/*
 * Shows asset purchase requests as rows of purchase code, advice, approval date and status label.
 * getView reuses a tagged ViewHolder and writes every field from the entity at that position. The
 * status is mapped from a code to a fixed label.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.List;

public class purchaseMainAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * The list is package-private and held by reference, and it is only read by this adapter.
	 */
	List<AssetAcquisitionEntity> assetAcquisitionEntityList;

	public purchaseMainAdapter(Context context , List<AssetAcquisitionEntity> assetAcquisitionEntityList) {
		mLayoutInflater = LayoutInflater.from(context);
		this.assetAcquisitionEntityList = assetAcquisitionEntityList;
	}

	@Override
	public int getCount() {
		return assetAcquisitionEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return assetAcquisitionEntityList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.layout_purchase_main_item, null);
			
			viewHolder.textvPurchaseCode = (TextView) convertView.findViewById(R.id.textv_purchase_code);
			viewHolder.textvAdvice = (TextView) convertView.findViewById(R.id.textv_advice);
			viewHolder.textvApproveDt = (TextView) convertView.findViewById(R.id.textv_approve_dt);
			viewHolder.textvApproveStatus = (TextView) convertView.findViewById(R.id.textv_approve_status);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The code and advice are set on every bind, so a recycled row never keeps the previous
		// row's values.
		viewHolder.textvPurchaseCode.setText(assetAcquisitionEntityList.get(position).getASSETS_PURCHASE_CODE());
		
		viewHolder.textvAdvice.setText(assetAcquisitionEntityList.get(position).getADVICE());
		
		// The date is formatted and written only when APPROVE_DT is non-null. Otherwise the date
		// text is cleared.
		if (assetAcquisitionEntityList.get(position).getAPPROVE_DT()!=null) {
			String approveDt = DateTimeUtils.getSelectsDate(assetAcquisitionEntityList.get(position).getAPPROVE_DT());
			viewHolder.textvApproveDt.setText(approveDt);
		} else {
			viewHolder.textvApproveDt.setText("");
		}
		
		// Codes 1 to 4 map to 新增, 同意, 驳回 and 已结束. Null or any other value shows 状态异常. The
		// constant-first equals tolerates a null status, and every branch writes the label.
		String status = assetAcquisitionEntityList.get(position).getSTATUS();
		if ("1".equals(status)) {
			viewHolder.textvApproveStatus.setText("新增");
		}else if ("2".equals(status)) {
			viewHolder.textvApproveStatus.setText("同意");
		}else if ("3".equals(status)) {
			viewHolder.textvApproveStatus.setText("驳回");
		}else if ("4".equals(status)) {
			viewHolder.textvApproveStatus.setText("已结束");
		}else {
			viewHolder.textvApproveStatus.setText("状态异常");
		}
		return convertView;
	}
	
	/**
	 * Holds one row's four text views so rebinding avoids findViewById.
	 */
	static class ViewHolder{
		TextView textvPurchaseCode;
		TextView textvAdvice;
		TextView textvApproveDt;
		TextView textvApproveStatus;
	}
}
