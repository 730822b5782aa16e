/*
 * Shows material deposit records in list rows: code, name, a deposit flag and the collection date.
 * getView inflates a row once and keeps its four text views in a ViewHolder on the row's tag. On
 * every call it rewrites all four from the entity at that position.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DepositEntity;

import java.util.List;

public class DepositListAdapter extends BaseAdapter {
	private List<DepositEntity> depositList;

	private LayoutInflater mLayoutInflater;

	/**
	 * Static nested, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView textv_deposit_assets_code;// 物料编号
		TextView textv_deposit_assets_name;// 物料名称
		TextView textv_deposit_amt_flag;// 押金收缴标志
		TextView textv_deposit_update_dt;// 收缴日期
	}

	/**
	 * The inflater is taken once here and reused for every row. The list is held by reference, so
	 * changes to it show after the host calls notifyDataSetChanged.
	 */
	public DepositListAdapter(List<DepositEntity> list, Context context) {
		this.depositList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return depositList.size();
	}

	@Override
	public Object getItem(int position) {
		return depositList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.layout_deposit_info,
					null);
			viewHolder.textv_deposit_assets_code = (TextView) convertView
					.findViewById(R.id.textv_deposit_assets_code);
			viewHolder.textv_deposit_assets_name = (TextView) convertView
					.findViewById(R.id.textv_deposit_assets_name);
			viewHolder.textv_deposit_amt_flag = (TextView) convertView
					.findViewById(R.id.textv_deposit_amt_flag);
			viewHolder.textv_deposit_update_dt = (TextView) convertView
					.findViewById(R.id.textv_deposit_update_dt);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textv_deposit_assets_code.setText(depositList.get(position)
				.getAssets_code());
		viewHolder.textv_deposit_assets_name.setText(depositList.get(position)
				.getAssets_name());

		// A null or empty amount shows the not-collected label; otherwise the amount is prefixed,
		// so an amount of "200" shows as "押金:200".
		if (depositList.get(position).getAmt() == null
				|| depositList.get(position).getAmt().isEmpty()) {
			viewHolder.textv_deposit_amt_flag.setText("未收押");
		} else {
			viewHolder.textv_deposit_amt_flag.setText("押金:"
					+ depositList.get(position).getAmt());
		}

		viewHolder.textv_deposit_update_dt.setText(depositList.get(position)
				.getUpdate_dt());

		return convertView;
	}

}
