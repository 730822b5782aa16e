/*
 * Backs an expandable list. Each group is a SortTargetEntity labelled with its target type name,
 * and its children are the TargetEntity items in that group's target list. Group rows and child
 * rows each inflate their own layout once and keep a small holder in the view tag for reuse. Group
 * and child ids are plain positions.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SortTargetEntity;
import com.cytarix.pec.model.TargetEntity;

import java.util.List;

public class VisitTargetAdapter extends BaseExpandableListAdapter {
	private final List<SortTargetEntity> mGroupList;
	private final LayoutInflater mLayoutInflater;

	public VisitTargetAdapter(Context context, List<SortTargetEntity> group_list) {
		mGroupList = group_list;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null target list counts as zero children, so the group still shows but expands to no
		// rows.
		return mGroupList.get(groupPosition).getTargetList() == null ? 0 : mGroupList.get(groupPosition)
				.getTargetList().size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This method does no null check on the list. It is reached through getChildView for
		// positions below getChildrenCount, and that count is zero for a null list.
		return mGroupList.get(groupPosition).getTargetList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, so children of different groups share the same
		// ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderTargetType holder;
		if (convertView != null) {
			holder = (ViewHolderTargetType) convertView.getTag();
		} else {
			holder = new ViewHolderTargetType();
			// The group layout is inflated once, with a null parent, and its name view is cached
			// in the tag.
			convertView = mLayoutInflater.inflate(R.layout.target_type_item, null);
			holder.target_type_name = (TextView) convertView.findViewById(R.id.text_target_type_name);
			convertView.setTag(holder);
		}
		holder.target_type_name.setText(mGroupList.get(groupPosition).getTARGET_TYPE_NAME());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolderTargetVisit viewHolder;

		// The cast holds because each group's target list is typed as TargetEntity.
		TargetEntity entity = (TargetEntity) getChild(groupPosition, childPosition);

		if (convertView != null) {
			viewHolder = (ViewHolderTargetVisit) convertView.getTag();
		} else {
			viewHolder = new ViewHolderTargetVisit();
			convertView = mLayoutInflater.inflate(R.layout.target_visit_item, null);
			viewHolder.target_name = (TextView) convertView.findViewById(R.id.text_target_name);
			convertView.setTag(viewHolder);
		}

		viewHolder.target_name.setText(entity.getTARGET_NAME());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so the list's child-click handling applies to all target
		// rows.
		return true;
	}

	private class ViewHolderTargetType {
		TextView target_type_name;
	}

	private class ViewHolderTargetVisit {
		public TextView target_name;
	}
}
