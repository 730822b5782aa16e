/*
 * Feeds a two-level expandable list in which each AssignTypeEntity is a group row showing its type
 * name, and each entry of its child list is a row showing a category name. Group and child views
 * are inflated once per recycled view, and their TextView is looked up again on every bind. Ids
 * are the plain group and child positions.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.ProductCategoryEntity;

import java.util.List;

/**
 * 计划分配（产品）两级列表：组为分配类型（自定义组、商品类别），子项为组或类别及已分配数量
 */
public class TargetAssignAdapter extends BaseExpandableListAdapter {
	private final List<AssignTypeEntity> mGroupList;
	private final LayoutInflater mLayoutInflater;

	public TargetAssignAdapter(Context context, List<AssignTypeEntity> groupList) {
		mGroupList = groupList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as no children, so such a group expands empty; getChild is only
		// reached for positions below this count.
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
			convertView = mLayoutInflater.inflate(R.layout.target_type_item, null);
		}
		TextView typeName = (TextView) convertView.findViewById(R.id.text_target_type_name);
		typeName.setText(mGroupList.get(groupPosition).getTypeName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.target_visit_item, null);
		}
		// Children are cast to ProductCategoryEntity, so each group's child list must hold that
		// type or binding throws ClassCastException.
		ProductCategoryEntity category = (ProductCategoryEntity) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.text_target_name);
		// 已分配的显示分配数量
		if (TextUtils.isEmpty(category.getCOUNT())) {
			name.setText(category.getCATEGORY_NAME());
		} else {
			name.setText(category.getCATEGORY_NAME() + "\n已分配(箱):" + category.getCOUNT());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
