/*
 * Lists asset purchase requests with a checkbox on each row and tracks the ticked ones in a map
 * keyed by ASSETS_PURCHASE_ID. A checkbox click updates the map, recounts the ticked rows and
 * reports the count through CheckAllCallBack. selectAll, removeAll and updataSelect change the map
 * in bulk, and getCheckedAcquisition reads it back as a list. The map is static, so all instances
 * share it, and each new adapter replaces it.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetAcquisitionEntity01;
import com.cytarix.pec.util.CheckAllCallBack;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class purchaseMainAdapter01 extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private List<AssetAcquisitionEntity01> assetAcquisitionEntityList;
	
	/**
	 * getView and getCheckedAcquisition unbox the values with get, so every id in the list needs
	 * an entry here.
	 */
	private static HashMap<String, Boolean> isSelected;
	
	//实现CheckBox全选接口
	private  CheckAllCallBack checkCallBack;

	public purchaseMainAdapter01(Context context,
			List<AssetAcquisitionEntity01> assetAcquisitionEntityList,CheckAllCallBack cb) {
		mLayoutInflater = LayoutInflater.from(context);
		this.assetAcquisitionEntityList = assetAcquisitionEntityList;
		this.checkCallBack = cb;
		isSelected = new HashMap<String, Boolean>();
		// Every id starts unticked. Duplicate ids collapse into one entry, so the map can end up
		// smaller than the list.
		for (int i = 0; i < assetAcquisitionEntityList.size(); i++) {
			isSelected.put(assetAcquisitionEntityList.get(i).getASSETS_PURCHASE_ID(), false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.layout_purchase_main_item01, null);

			viewHolder.textv_purchase_code = (TextView) convertView
					.findViewById(R.id.textv_purchase_code);

			viewHolder.textv_advice = (TextView) convertView
					.findViewById(R.id.textv_advice);
			viewHolder.textv_approve_dt = (TextView) convertView
					.findViewById(R.id.textv_approve_dt);
			viewHolder.textv_approve_status = (TextView) convertView
					.findViewById(R.id.textv_approve_status);
			viewHolder.check_detial_assets = (CheckBox) convertView
					.findViewById(R.id.check_detial_assets);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textv_purchase_code.setText(assetAcquisitionEntityList.get(
				position).getASSETS_PURCHASE_CODE());

		viewHolder.textv_advice
				.setText(assetAcquisitionEntityList.get(position).getADVICE());
		String approvedt = DateTimeUtils
				.getSelectsDate(assetAcquisitionEntityList.get(position)
						.getAPPROVE_DT());
		viewHolder.textv_approve_dt.setText(approvedt);
		// Codes 1 to 5 map to fixed labels, and any other value clears the status text.
		String status = assetAcquisitionEntityList.get(position).getSTATUS();
		// Codes 1 to 5 map to labels, with 5 meaning 资产管理员驳回. Other values clear the status text.
		if ("1".equals(status)) {
			viewHolder.textv_approve_status.setText("新增");
		} else if ("2".equals(status)) {
			viewHolder.textv_approve_status.setText("同意");
		} else if ("3".equals(status)) {
			viewHolder.textv_approve_status.setText("驳回");
		} else if ("4".equals(status)) {
			viewHolder.textv_approve_status.setText("已结束");
		}else if ("5".equals(status)) {
			viewHolder.textv_approve_status.setText("资产管理员驳回");
		} else {
			viewHolder.textv_approve_status.setText("");
		}

		// The holder is copied to a final local and position is final, so the anonymous listener
		// can capture both.
		final ViewHolder holder = viewHolder;
		viewHolder.check_detial_assets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled before onClick runs, so isChecked reports the
				// new state.
				if (holder.check_detial_assets.isChecked()) {
					holder.check_detial_assets.setChecked(true);
					isSelected.put(assetAcquisitionEntityList.get(position).getASSETS_PURCHASE_ID(), true);
					int num = 0;
					// The loop counts list ids mapped to true, over indices from zero up to the
					// map size. For example, with three rows where the first and third are ticked,
					// num becomes 2 and check receives 2.
					for (int m = 0; m < isSelected.size(); m++) {
						if (isSelected.get(assetAcquisitionEntityList.get(m).getASSETS_PURCHASE_ID())) {
							num++;
						}
					}
					checkCallBack.check(num);
				} else {
					isSelected.put(assetAcquisitionEntityList.get(position).getASSETS_PURCHASE_ID(), false);
					int num = 0;
					for (int n = 0; n < isSelected.size(); n++) {
						if (isSelected.get(assetAcquisitionEntityList.get(n).getASSETS_PURCHASE_ID())) {
							num++;
						}
					}
					holder.check_detial_assets.setChecked(false);
					checkCallBack.check(num);
				}
			}
		});
		
		// The state is restored after the listener is installed. setChecked does not fire an
		// OnClickListener, so rebinding never calls the callback.
		viewHolder.check_detial_assets.setChecked(isSelected.get(assetAcquisitionEntityList.get(position).getASSETS_PURCHASE_ID()));
		
		return convertView;
	}

	/**
	 * Marks the ids of the first map-size rows as ticked. Only the map changes: the callback is
	 * not called, and checkboxes show the new state when getView next binds them.
	 */
	public void selectAll(){
		if (isSelected != null) {
			for (int i = 0; i < isSelected.size(); i++) {
				isSelected.put(assetAcquisitionEntityList.get(i).getASSETS_PURCHASE_ID(), true);
			}
		}
	}
	
	/**
	 * Unticks the ids of the first map-size rows in the map, again without calling the callback or
	 * redrawing.
	 */
	public void removeAll(){
		if (isSelected != null) {
			for (int i = 0; i < isSelected.size(); i++) {
				isSelected.put(assetAcquisitionEntityList.get(i).getASSETS_PURCHASE_ID(), false);
			}
		}
	}
	
	/**
	 * Removes from the map the ids in mList that are currently ticked, while unticked ids keep
	 * their false entries.
	 */
	public void updataSelect(List<AssetAcquisitionEntity01> mList){
		if (isSelected != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (isSelected.get(mList.get(i).getASSETS_PURCHASE_ID())) {
					isSelected.remove(mList.get(i).getASSETS_PURCHASE_ID());
				}
			}
		}
	}
	
	/**
	 * Walks the whole list in order and collects the entities whose id is mapped to true. The
	 * result is a new list that keeps the list order.
	 */
	public List<AssetAcquisitionEntity01>  getCheckedAcquisition (){
		List<AssetAcquisitionEntity01> list = new ArrayList<AssetAcquisitionEntity01>();
		for (int i = 0; i < assetAcquisitionEntityList.size(); i++) {
			if (isSelected.get(assetAcquisitionEntityList.get(i).getASSETS_PURCHASE_ID())) {
				list.add(assetAcquisitionEntityList.get(i));
			}
		}
		return list;
	}
	/**
	 * Caches one row's text views and checkbox for rebinding.
	 */
	static class ViewHolder {
		TextView textv_purchase_code;
		TextView textv_advice;
		TextView textv_approve_dt;
		TextView textv_approve_status;
		CheckBox check_detial_assets;
	}
}
