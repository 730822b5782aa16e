/*
 * Displays a string array as a list, one row per element, filling the textv view of a recycled or
 * newly inflated list_item row; positions double as array indexes and as ids.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

/**
 * 文字列表适配类（如拜访日期选择框）：每行一段文字
 */
public class TextListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;

	public TextListAdapter(Context context, String[] items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout params on the row's root in list_item are dropped
			// and the list supplies its own.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.textv)).setText(mItems[position]);
		return convertView;
	}
}
