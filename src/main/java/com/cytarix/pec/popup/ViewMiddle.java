/*
 * Two side-by-side lists for picking a category: the left lists parent names, and the right lists
 * the children of the clicked parent. showChildren refills mChildList and the child adapter
 * together, so row positions match, and it records the parent name for the callback. Clicking a
 * child reports "parent,child" together with the entity; show and hide do nothing.
 */
package com.cytarix.pec.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsParentCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级类型选择：左边大类，右边所选大类下的小类；选中小类时回调 OnSelectListener
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private final List<AssetsParentCategoryEntity> mParentList;
	/**
	 * Kept in the same order as the adapter's strings, so a clicked row position indexes the
	 * matching entity.
	 */
	private final List<AssetsCategoryEntity> mChildList = new ArrayList<AssetsCategoryEntity>();
	private final ArrayAdapter<String> mChildAdapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Name of the parent whose children are shown; it stays empty until the first showChildren
	 * call.
	 */
	private String mParentName = "";

	/** 选中回调 */
	public interface OnSelectListener {
		/**
		 * @param showText 选中的类型：“大类名,小类名”
		 * @param entity 选中的类型
		 */
		void getValue(String showText, AssetsCategoryEntity entity);
	}

	public ViewMiddle(Context context, List<AssetsParentCategoryEntity> parentList) {
		super(context);
		// A null list becomes an empty one, which leaves both lists empty so no child can be
		// picked.
		mParentList = parentList == null ? new ArrayList<AssetsParentCategoryEntity>() : parentList;
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);

		List<String> parentNames = new ArrayList<String>();
		for (AssetsParentCategoryEntity parent : mParentList) {
			parentNames.add(parent.getCATEGORY_NAME());
		}
		final ListView parentView = new ListView(context);
		// Single-choice mode with the activated row layout keeps the chosen parent highlighted.
		parentView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1,
				parentNames));
		addView(parentView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		ListView childView = new ListView(context);
		mChildAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		childView.setAdapter(mChildAdapter);
		addView(childView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		parentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChildren(position);
			}
		});
		childView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					AssetsCategoryEntity entity = mChildList.get(position);
					// For parent A and child B the reported text is "A,B".
					mOnSelectListener.getValue(mParentName + "," + entity.getCATEGORY_NAME(), entity);
				}
			}
		});
		// Preselects the first parent so the right list is already filled when the view appears.
		if (!mParentList.isEmpty()) {
			parentView.setItemChecked(0, true);
			showChildren(0);
		}
	}

	private void showChildren(int parentPosition) {
		mChildList.clear();
		mChildAdapter.clear();
		mParentName = mParentList.get(parentPosition).getCATEGORY_NAME();
		List<AssetsCategoryEntity> children = mParentList.get(parentPosition).getChildCategoryList();
		// A parent with a null child list leaves the right list empty.
		if (children != null) {
			mChildList.addAll(children);
			for (AssetsCategoryEntity child : children) {
				mChildAdapter.add(child.getCATEGORY_NAME());
			}
		}
		mChildAdapter.notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
