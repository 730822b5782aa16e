/*
 * Shows one row per sale point with its customer code, name and address, and below them a nested
 * MyListView listing that sale point's assets. Each bind creates a fresh MyAssetsEntityListAdapter
 * over the entity's asset list. A recycled row therefore always shows the current sale point's
 * assets rather than the previous one's.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.MyListView;

import java.util.List;

public class MyAssetsCustAdapter extends BaseAdapter {
	private List<SalePointEntity> mCustList;
	/**
	 * Created once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public MyAssetsCustAdapter(Context context, List<SalePointEntity> mCustList) {
		this.mContext = context;
		this.mCustList = mCustList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mCustList.size();
	}

	public Object getItem(int position) {
		return mCustList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mCustList != null) {
			SalePointEntity _entity = mCustList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.layout_assets_item, null);
				viewHolder.mCustCodeView = (TextView) convertView
						.findViewById(R.id.cust_code);
				viewHolder.mCustNameView = (TextView) convertView
						.findViewById(R.id.cust_name);
				viewHolder.mCustAddrView = (TextView) convertView
						.findViewById(R.id.cust_addr);
				viewHolder.mListView = (MyListView) convertView
						.findViewById(R.id.mlistv_assets);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mCustCodeView.setText("客户代号：" + _entity.getCUST_CODE());
			viewHolder.mCustNameView.setText("客户名称：" + _entity.getCUST_NAME());
			viewHolder.mCustAddrView.setText("客户地址：" + _entity.getADDRESS());
			
			// Set visible on every bind; nothing in this adapter hides it.
			viewHolder.mListView.setVisibility(View.VISIBLE);
			// The nested adapter calls size() on the asset list when asked for its count, so
			// getAssetsList must not return null.
			viewHolder.mListView.setAdapter(new MyAssetsEntityListAdapter(
					mCustList.get(position).getAssetsList(), mContext));
			view = convertView;
		}
		return view;
	}

	class ViewHolder {
		TextView mCustCodeView;
		TextView mCustNameView;
		TextView mCustAddrView;
		MyListView mListView;
	}
}
