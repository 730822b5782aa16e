/*
 * Shows each customer sale point as a CheckItemView. Its title lists the customer code, name and
 * address on three lines, and a recycled view is reused when one is supplied.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.view.CheckItemView;

import java.util.List;

public class VisitCustAdapter extends BaseAdapter{

	private List<SalePointEntity> mCustList;
	private Context mContext;

	public VisitCustAdapter(Context context, List<SalePointEntity> custList) {
		super();
		this.mContext = context;
		this.mCustList = custList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's entity is fetched through getItem and cast back from Object.
		SalePointEntity entity = (SalePointEntity) getItem(position);
		CheckItemView checkItem = null;
		if (convertView == null) {
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			checkItem = (CheckItemView) convertView;
		}
		String custInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s", entity.getCUST_CODE(),
				entity.getCUST_NAME(), entity.getADDRESS());
		checkItem.setTitle(custInfo);
		// The padding is applied on every bind, so a newly built view and a recycled one both get
		// the same 35-pixel left inset.
		checkItem.setPadding(35, 5, 0, 5);
		return convertView;
	}

}
