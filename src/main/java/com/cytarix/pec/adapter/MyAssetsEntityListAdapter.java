/*
 * Binds asset records to rows showing asset code, name, a status label, an inventory-check status
 * and, when one exists, a deposit amount. getView inflates layout_assets_info_new_item only for
 * new rows and caches its views in a ViewHolder kept in the row's tag. The deposit amount decides
 * which of two LinearLayouts is visible, so every bind sets both visibilities. MyAssetsCustAdapter
 * uses the two-argument constructor to fill the nested list under each sale point.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsNewEntity;

import java.util.List;

public class MyAssetsEntityListAdapter extends BaseAdapter {

	/**
	 * Read by position on each call; getCount calls size() on it, so it must be non-null before
	 * the list view asks for the count.
	 */
	private List<AssetsNewEntity> AssetsList;
	private LayoutInflater mLayoutInflater;

	public MyAssetsEntityListAdapter(List<AssetsNewEntity> list,
			Context context, checkL ckl) {
		this.AssetsList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public MyAssetsEntityListAdapter(List<AssetsNewEntity> list,
			Context context) {
		this.AssetsList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return AssetsList.size();
	}

	public Object getItem(int position) {
		return AssetsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.layout_assets_info_new_item, null);
			viewHolder.textvAssetsCodeNew = (TextView) convertView
					.findViewById(R.id.textv_assets_code_new);
			viewHolder.textvAssetsNameNew = (TextView) convertView
					.findViewById(R.id.textv_assets_name_new);
			viewHolder.textvAssetsStatusNew = (TextView) convertView
					.findViewById(R.id.textv_assets_status_new);
			viewHolder.textvCheckStatusNew = (TextView) convertView
					.findViewById(R.id.textv_check_status_new);
			viewHolder.hasDetain = (LinearLayout) convertView
					.findViewById(R.id.hasDetain);
			viewHolder.noDetain = (LinearLayout) convertView
					.findViewById(R.id.noDetain);
			viewHolder.textv_deposit_amt = (TextView) convertView
					.findViewById(R.id.textv_deposit_amt);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textvAssetsCodeNew.setText(AssetsList.get(position)
				.getASSETS_CODE());
		viewHolder.textvAssetsNameNew.setText(AssetsList.get(position)
				.getASSETS_NAME());
		// Maps "1" to normal, "2" to under repair and "3" to awaiting scrapping. Null or any other
		// code leaves the status TextView empty.
		String str = AssetsList.get(position).getSTATUS();
		// Cleared first so that a recycled row does not keep the previous asset's label when the
		// code is null or unknown.
		viewHolder.textvAssetsStatusNew.setText("");
		if (str != null) {
			if (str.equals("1"))
				viewHolder.textvAssetsStatusNew.setText("状态正常");
			else if (str.equals("2"))
				viewHolder.textvAssetsStatusNew.setText("正在维修");
			else if (str.equals("3"))
				viewHolder.textvAssetsStatusNew.setText("待报废");
		}

		viewHolder.textvCheckStatusNew.setText(AssetsList.get(position)
				.getInvStatus());
		// A non-null, non-empty amount shows hasDetain with the amount and hides noDetain, while
		// null or "" does the reverse. Both visibilities are set each time because a recycled row
		// may arrive in the opposite state.
		if (AssetsList.get(position).getDepositAmt() != null
				&& !"".equals(AssetsList.get(position).getDepositAmt())) {
			viewHolder.noDetain.setVisibility(View.GONE);
			viewHolder.hasDetain.setVisibility(View.VISIBLE);
			viewHolder.textv_deposit_amt.setText(AssetsList.get(position)
					.getDepositAmt());
		} else {
			viewHolder.noDetain.setVisibility(View.VISIBLE);
			viewHolder.hasDetain.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Static, so a holder carries no implicit reference to the adapter.
	 */
	static class ViewHolder {
		TextView textvAssetsCodeNew;
		TextView textvAssetsNameNew;
		TextView textvAssetsStatusNew;
		TextView textvCheckStatusNew;
		TextView textv_deposit_amt;
		LinearLayout hasDetain;
		LinearLayout noDetain;
	}

	public interface checkL {
		void getPosition(int pos);
	}
}
