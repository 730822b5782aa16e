/*
 * Feeds a two-level expandable list of visit steps: each VisitCircuitFirstEntity is a group row
 * showing its group name, and each entry of its child list is a VisitCircuitSecondEntity row
 * showing its content name. Recycled views are reused, and their TextView is looked up again on
 * each bind. Ids are plain positions.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.VisitCircuitFirstEntity;
import com.cytarix.pec.model.VisitCircuitSecondEntity;

import java.util.List;

/**
 * 拜访流程两级列表：组为拜访步骤，子项为步骤内容，已完成的标出
 */
public class VisitCircuitAdapter extends BaseExpandableListAdapter {
	private final List<VisitCircuitFirstEntity> mGroupList;
	private final LayoutInflater mLayoutInflater;

	public VisitCircuitAdapter(Context context, List<VisitCircuitFirstEntity> groupList) {
		mGroupList = groupList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list is treated as no children, which keeps getChild from being asked for
		// that group.
		return mGroupList.get(groupPosition).getChildList() == null ? 0 : mGroupList.get(groupPosition)
				.getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.circuit_first_item, null);
		}
		// The group layout reuses the text_target_type_name id that the target-type group row also
		// uses.
		TextView groupName = (TextView) convertView.findViewById(R.id.text_target_type_name);
		groupName.setText(mGroupList.get(groupPosition).getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.circuit_second_item, null);
		}
		// The cast requires each child list to hold VisitCircuitSecondEntity items.
		VisitCircuitSecondEntity child = (VisitCircuitSecondEntity) getChild(groupPosition, childPosition);
		TextView content = (TextView) convertView.findViewById(R.id.textv);
		// A finished item named X reads "X（已完成）"; an unfinished one shows the bare name.
		content.setText(child.isFinish() ? child.getContentName() + "（已完成）" : child.getContentName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
