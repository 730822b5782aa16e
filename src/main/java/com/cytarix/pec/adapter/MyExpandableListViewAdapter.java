/*
 * Backs an expandable list in which each group is an AssignTypeEntity and each child is one of its
 * products, drawn as a CheckItemView. A two-dimensional boolean grid that parallels the groups and
 * their child lists records which products are checked. Whenever a child row is bound,
 * getChildView copies that grid entry into the hosting ExpandableListView's item-check state, and
 * a click on the row flips the grid entry, the row and the list entry together. getCheckedItems
 * reads the grid back into position-tagged products. After the data list changes, notifyData must
 * be called so the grid is resized to match before the list refreshes.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.ui.ChooseProductActivity;
import com.cytarix.pec.ui.ScanGroupProActivity;
import com.cytarix.pec.view.CheckItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<AssignTypeEntity> mDataList;
	private Context mContext;
	private final LayoutInflater mLayoutInflater;

	/**
	 * checkedState[i][j] is the checked flag for child j of group i. Each row is sized from that
	 * group's child list at construction or in notifyData, so the indices stay valid only while
	 * the list sizes are unchanged.
	 */
	private boolean[][] checkedState;
	/**
	 * Reassigned on every getChildView call, so it only ever refers to the row bound most
	 * recently.
	 */
	private CheckItemView checkItem;
	/**
	 * Picks the activity type that the context is cast to in getChildView, and the row's right
	 * padding (10 when true, 5 when false).
	 */
	private boolean mIsScan;

	/**
	 * This constructor leaves mIsScan false, so child rows take the ChooseProductActivity branch.
	 */
	public MyExpandableListViewAdapter(Context context, List<AssignTypeEntity> dataList) {
		mContext = context;
		mDataList = dataList;

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every child starts unchecked, with one row per group sized to that group's product
		// count.
		checkedState = new boolean[mDataList.size()][];
		for (int i = 0; i < mDataList.size(); i++) {
			checkedState[i] = new boolean[mDataList.get(i).getChildProductList().size()];
			Arrays.fill(checkedState[i], false);
		}
	}

	public MyExpandableListViewAdapter(Context context, List<AssignTypeEntity> dataList, boolean isScan) {
		mContext = context;
		mDataList = dataList;
		mIsScan = isScan;	// 是否是从扫描分类过来的
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		checkedState = new boolean[mDataList.size()][];
		for (int i = 0; i < mDataList.size(); i++) {
			checkedState[i] = new boolean[mDataList.get(i).getChildProductList().size()];
			Arrays.fill(checkedState[i], false);
		}
	}

	/**
	 * Walks the grid in group-then-child order. For example, the grid {{false,true},{true}} yields
	 * (0,1) and then (1,0), each carrying its product. The result is an empty list when nothing is
	 * checked.
	 */
	public List<ItemInfo> getCheckedItems() {
		List<ItemInfo> checkedItems = new ArrayList<MyExpandableListViewAdapter.ItemInfo>();
		for (int i = 0; i < mDataList.size(); i++) {
			for (int j = 0; j < mDataList.get(i).getChildProductList().size(); j++) {
				ItemInfo itemInfo = new ItemInfo();
				if (checkedState[i][j]) {
					itemInfo.setGroupPosition(i);
					itemInfo.setChildPosition(j);
					itemInfo.setProduct(mDataList.get(i).getChildProductList().get(j));
					checkedItems.add(itemInfo);
				}
			}
		}
		return checkedItems;
	}

	@Override
	public int getGroupCount() {
		return mDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDataList.get(groupPosition).getChildProductList() == null ? 0 : mDataList.get(groupPosition)
				.getChildProductList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).getChildProductList().get(childPosition);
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call and never stored as a tag, so findViewById runs on
		// each bind.
		ViewHolderFirst holder = new ViewHolderFirst();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.circuit_first_item, null);
		}

		holder.content_first = (TextView) convertView.findViewById(R.id.text_target_type_name);
		holder.content_first.setText(mDataList.get(groupPosition).getTypeName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ProductEntity product = mDataList.get(groupPosition).getChildProductList()
				.get(childPosition);
		checkItem = null;
		if (convertView == null) {
			// Child rows are CheckItemView instances created in code, so a recycled convertView
			// can be cast straight back to that type.
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			checkItem = (CheckItemView) convertView;
		}

		String productInfo = String.format("商品名称：\n%s", product.getPRODUCT_NAME());
		checkItem.setTitle(productInfo);

		if (mIsScan) {
			checkItem.setPadding(95, 0, 10, 0);

			// The context must be a ScanGroupProActivity holding product_listView, or the cast
			// throws ClassCastException.
			ExpandableListView listView = (ExpandableListView) ((ScanGroupProActivity) mContext)
					.findViewById(R.id.product_listView);
			// The flat position depends on which groups are expanded when the row is bound. It is
			// captured as final so the click listener writes to that same list slot.
			final int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
					groupPosition, childPosition));
			// Re-applies the stored flag, so a recycled row shows the checked state of its new
			// child and not the old one.
			listView.setItemChecked(position, checkedState[groupPosition][childPosition]);

			checkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckItemView clickedItem = (CheckItemView) v;
					// The order is: toggle the view, flip the grid entry, then copy the view's new
					// state into the list.
					clickedItem.toggle();
					checkedState[groupPosition][childPosition] = !checkedState[groupPosition][childPosition];
					listView.setItemChecked(position, clickedItem.isChecked());
				}
			});
		} else {
			checkItem.setPadding(95, 0, 5, 0);

			// In the non-scan branch the context must be a ChooseProductActivity with the same
			// list id.
			ExpandableListView listView = (ExpandableListView) ((ChooseProductActivity) mContext)
					.findViewById(R.id.product_listView);

			final int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
					groupPosition, childPosition));
			listView.setItemChecked(position, checkedState[groupPosition][childPosition]);

			checkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckItemView clickedItem = (CheckItemView) v;
					clickedItem.toggle();
					checkedState[groupPosition][childPosition] = !checkedState[groupPosition][childPosition];
					listView.setItemChecked(position, clickedItem.isChecked());
				}
			});
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private class ViewHolderFirst {
		TextView content_first;
	}

	/**
	 * Snapshot of one checked child: its group index, its child index and the ProductEntity found
	 * at those indices when getCheckedItems ran.
	 */
	public static class ItemInfo {
		int groupPosition;
		int childPosition;
		ProductEntity product;

		public int getGroupPosition() {
			return groupPosition;
		}

		public void setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public void setChildPosition(int childPosition) {
			this.childPosition = childPosition;
		}

		public ProductEntity getProduct() {
			return product;
		}

		public void setProduct(ProductEntity product) {
			this.product = product;
		}
	}

	/**
	 * Rebuilds the grid from the current mDataList, which clears every check, and then refreshes
	 * the list.
	 */
	public void notifyData() {
		checkedState = new boolean[mDataList.size()][];
		for (int i = 0; i < mDataList.size(); i++) {
			checkedState[i] = new boolean[mDataList.get(i).getChildProductList().size()];
			Arrays.fill(checkedState[i], false);
		}
		this.notifyDataSetChanged();
	}
}
