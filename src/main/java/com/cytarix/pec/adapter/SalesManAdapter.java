/*
 * Lists employees with their code and name, plus an optional marker image. The marker is driven by
 * a map from employee code to flag. It is always hidden when the host is a MenuAssetsCustActivity
 * whose needHideUnFinPoint returns true. When no map was supplied, the marker's visibility is
 * never changed.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.ui.MenuAssetsCustActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * SaleMan业务员的适配类
 * 
 * 
 */
public class SalesManAdapter extends BaseAdapter {

	private List<DeptEmpEntity> mList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Keyed by EMP_CODE. It stays null when the two-argument constructor is used.
	 */
	private HashMap<String, Boolean> markMap;
	/**
	 * 带标识的业务员适配器
	 * @param context
	 * @param list
	 * @param markMap 业务员代码对应的标识
	 */
	public SalesManAdapter(Context context, List<DeptEmpEntity> list ,HashMap<String, Boolean> markMap) {
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.markMap = markMap;
	}
	/**
	 * 业务员适配器
	 * @param context
	 * @param list
	 */
	public SalesManAdapter(Context context, List<DeptEmpEntity> list) {
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// When mList is null, getView returns null without binding anything.
		if(mList != null){
			final DeptEmpEntity deEmpEntity = mList.get(position);
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.fragment_salesman_item, null);
				viewHolder.salesCode = (TextView) convertView.findViewById(R.id.salesman_code);
				viewHolder.salesName = (TextView) convertView.findViewById(R.id.salesman_name);
				viewHolder.imgv_mark = (ImageView) convertView.findViewById(R.id.imgv_mark);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The label shows EMP_ID, while the marker lookup below uses EMP_CODE.
			viewHolder.salesCode.setText("代号：" + deEmpEntity.getEMP_ID());
			viewHolder.salesName.setText("名称：" + deEmpEntity.getEMP_NAME());
			// The host-activity check comes first, so that activity can hide every marker no
			// matter what the map says.
			if(mContext != null && mContext instanceof MenuAssetsCustActivity
					&& ((MenuAssetsCustActivity)mContext).needHideUnFinPoint()){
				viewHolder.imgv_mark.setVisibility(View.GONE);				
			}else{
				// With no map, the marker keeps whatever visibility the recycled row or the layout
				// had.
				if(markMap != null){
					// The Boolean is unboxed directly, so the map needs an entry for every listed
					// EMP_CODE.
					if(markMap.get(deEmpEntity.getEMP_CODE()).booleanValue()){
						viewHolder.imgv_mark.setVisibility(View.VISIBLE);
					}else{
						viewHolder.imgv_mark.setVisibility(View.GONE);
					}
				}
			}
			
			
			view = convertView;
		}
		return view;
	}
	
	class ViewHolder{
		TextView salesCode;
		TextView salesName;
		ImageView imgv_mark;
	}
}
