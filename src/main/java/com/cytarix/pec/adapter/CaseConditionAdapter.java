/*
 * Binds a list of CaseLimitConditionEntity rows to a list widget, showing each row's MARKNAME,
 * LOGIC and VALUE strings in three text views. Rows follow the view-holder pattern: getView keeps
 * the looked-up text views in a ViewHolder stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseLimitConditionEntity;

import java.util.List;

public class CaseConditionAdapter extends BaseAdapter {

	private List<CaseLimitConditionEntity> caseConditionList;
	private LayoutInflater mLayoutInflater;

	public CaseConditionAdapter(List<CaseLimitConditionEntity> caseConditionList, Context context) {

		this.caseConditionList = caseConditionList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return caseConditionList.size();
	}

	public Object getItem(int position) {
		return caseConditionList.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so an id refers to a different row once the list is reordered.
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A null contentView means no recycled row is available, so the layout is inflated and its
		// text views cached; otherwise the holder cached in the tag is reused.
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = mLayoutInflater.inflate(R.layout.layout_case_condition_item, null);

			viewHolder.txtCaseMarkname = (TextView) contentView.findViewById(R.id.txt_case_markname);
			viewHolder.txtCaseLogic = (TextView) contentView.findViewById(R.id.txt_case_logic);
			viewHolder.txtCaseValue = (TextView) contentView.findViewById(R.id.txt_case_value);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		viewHolder.txtCaseMarkname.setText(caseConditionList.get(position).getMARKNAME());
		viewHolder.txtCaseLogic.setText(caseConditionList.get(position).getLOGIC());
		viewHolder.txtCaseValue.setText(caseConditionList.get(position).getVALUE());

		return contentView;
	}

	static class ViewHolder {
		TextView txtCaseMarkname;
		TextView txtCaseLogic;
		TextView txtCaseValue;
	}
}
