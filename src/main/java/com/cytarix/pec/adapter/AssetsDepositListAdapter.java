/*
 * Binds a list of deposit records to list rows. getView inflates layout_assets_deposit_item only
 * when no recycled row is passed in, and caches its six TextViews in a ViewHolder stored as the
 * row's tag. On every call it writes the record's customer id, product type number and name, batch
 * id, bill id and amount into those views.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsDepositEntity;

import java.util.List;

public class AssetsDepositListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so later changes to this list show up in getCount and getView
	 * the next time the list widget asks for them.
	 */
	private List<AssetsDepositEntity> list;
	private LayoutInflater mLayoutInflater;

	public AssetsDepositListAdapter(List<AssetsDepositEntity> list,
			Context context) {
		super();
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once. Recycled rows skip findViewById by reading the holder back from the tag.
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.layout_assets_deposit_item, null);
			viewHolder.txtDepositCustCode=(TextView) convertView.findViewById(R.id.txt_deposit_cust_code);
			viewHolder.txtDepositAssetsType=(TextView) convertView.findViewById(R.id.txt_deposit_assets_type);
			viewHolder.txtDepositAssetsName=(TextView) convertView.findViewById(R.id.txt_deposit_assets_name);
			viewHolder.txtDepositAssetsCode=(TextView) convertView.findViewById(R.id.txt_deposit_assets_code);
			viewHolder.txtDepositDocumentsNo=(TextView) convertView.findViewById(R.id.txt_deposit_documents_no);
			viewHolder.txtDepositAmt=(TextView) convertView.findViewById(R.id.txt_deposit_amt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, because a recycled row still shows the previous
		// record's values.
		viewHolder.txtDepositCustCode.setText(list.get(position).getCustId());
		viewHolder.txtDepositAssetsType.setText(list.get(position).getProductTypeNo());
		viewHolder.txtDepositAssetsName.setText(list.get(position).getProductTypeName());
		viewHolder.txtDepositAssetsCode.setText(list.get(position).getBatId());
		viewHolder.txtDepositDocumentsNo.setText(list.get(position).getBillId());
		viewHolder.txtDepositAmt.setText(list.get(position).getAmt());
		return convertView;
	}
	/**
	 * Caches the six row views so that binding a recycled row needs no findViewById lookups.
	 */
	static class ViewHolder{
		TextView txtDepositCustCode;
		TextView txtDepositAssetsType;
		TextView txtDepositAssetsName;
		TextView txtDepositAssetsCode;
		TextView txtDepositDocumentsNo;
		TextView txtDepositAmt;
	}
}
