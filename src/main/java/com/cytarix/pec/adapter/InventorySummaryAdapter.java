/*
 * Binds a list of inventory summary entities to list rows, one row per entity, showing the product
 * name and three quantity fields. getView inflates stock_summary_tiem only when no recycled row is
 * offered. It caches that row's four TextViews in a ViewHolder stored as the row's tag, so later
 * binds skip the findViewById lookups.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.InventorySummaryEntity;

import java.util.List;

public class InventorySummaryAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference and read by getCount, getItem and getView, so changes
	 * to it appear after notifyDataSetChanged.
	 */
	private List<InventorySummaryEntity> mList;
	private Context mContext;

	class ViewHolder {
		TextView mProductName, mZCPTextView, mJQPTextView, mGQPTextView;
	}

	public InventorySummaryAdapter(Context mContext, List<InventorySummaryEntity> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Row ids are just positions, so an id does not stay with an entity if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mList != null) {
			ViewHolder mHolder;
			InventorySummaryEntity _entity = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.stock_summary_tiem, null);
				mHolder = new ViewHolder();
				mHolder.mProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
				mHolder.mZCPTextView = (TextView) convertView.findViewById(R.id.tv_zcp);
				mHolder.mJQPTextView = (TextView) convertView.findViewById(R.id.tv_jqp);
				mHolder.mGQPTextView = (TextView) convertView.findViewById(R.id.tv_gqp);
				convertView.setTag(mHolder);
			} else {
				// A recycled row still shows the previous entity's values, which is why every
				// field below is overwritten, including the empty-string branches.
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			mHolder.mProductName.setText(_entity.getPRODUCT_NAME());
			// Each of the three quantity fields is written when its value is non-null, and cleared otherwise.
			if(_entity.getZCP() != null) {
				mHolder.mZCPTextView.setText(_entity.getZCP());
			} else {
				mHolder.mZCPTextView.setText("");
			}
			if(_entity.getJQP() != null) {
				mHolder.mJQPTextView.setText(_entity.getJQP());
			} else {
				mHolder.mJQPTextView.setText("");
			}
			if(_entity.getGQP() != null) {
				mHolder.mGQPTextView.setText(_entity.getGQP());
			} else {
				mHolder.mGQPTextView.setText("");
			}
			view = convertView;
		}
		return view;
	}
	
}
