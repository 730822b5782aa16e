package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytarix.pec.view.CheckItemView;

/**
 * 商品类别多选列表适配类：每行一个CheckItemView，选中状态由多选ListView管理；
 * 行ID即行号（hasStableIds），调用方用getCheckItemIds()取回选中行
 */
public class ProductSelectAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;

	public ProductSelectAdapter(Context context, String[] items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckItemView checkItem;
		if (convertView == null) {
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			checkItem = (CheckItemView) convertView;
		}
		checkItem.setTitle(mItems[position]);
		return convertView;
	}
}
