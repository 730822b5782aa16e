/*
 * Lists display applications, each row showing a memo, a date range and a status taken as-is from
 * the entity. Rows are inflated once and their views kept in a ViewHolder on the tag. All three
 * texts are rewritten on each getView call.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DisplayApplyEntity;

import java.util.List;

public class DisplayApplyListAdapter extends BaseAdapter {

	private List<DisplayApplyEntity> displayList;

	private LayoutInflater mLayoutInflater;

	static class ViewHolder {
		TextView textv_display_memo;
		TextView textv_display_date;
		TextView textv_display_status;
		TextView textv_display_schedule;
	}

	public DisplayApplyListAdapter(List<DisplayApplyEntity> list, Context context) {
		this.displayList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return displayList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.layout_display_info, null);
			viewHolder.textv_display_memo = (TextView) convertView.findViewById(R.id.textv_display_memo);
			viewHolder.textv_display_date = (TextView) convertView.findViewById(R.id.textv_display_date);
			viewHolder.textv_display_status = (TextView) convertView.findViewById(R.id.textv_display_status);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textv_display_memo.setText(displayList.get(position).getMEMO());

		// The range joins BDATE and EDATE with a hyphen, so X and Y show as "X-Y". String.valueOf
		// and StringBuilder both render null as "null", so a missing end date yields "X-null".
		viewHolder.textv_display_date.setText(
				new StringBuilder(String.valueOf(displayList.get(position).getBDATE())).append("-").append(displayList.get(position).getEDATE()).toString());

		// The status value is shown raw, with no mapping to a label.
		viewHolder.textv_display_status.setText(displayList.get(position).getSTATUS());

		return convertView;
	}
}
