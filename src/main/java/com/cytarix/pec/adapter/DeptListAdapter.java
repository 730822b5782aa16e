package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DeptEntity;

import java.util.List;

/**
 * 部门列表适配类（盘点数据下载选择部门）
 */
public class DeptListAdapter extends BaseAdapter {
	// 上下文对象
	private Context mContext;
	// 部门列表
	private List<DeptEntity> deptList;

	public class ViewHolder {
		TextView deptName;
		TextView deptCode;
	}

	public DeptListAdapter(Context context, List<DeptEntity> list) {
		this.mContext = context;
		this.deptList = list;
	}

	@Override
	public int getCount() {
		return deptList.size();
	}

	@Override
	public Object getItem(int position) {
		return deptList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_dept_item, null);
			viewHolder.deptCode = (TextView) convertView.findViewById(R.id.textv_dept_code);
			viewHolder.deptName = (TextView) convertView.findViewById(R.id.textv_dept_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.deptCode.setText("部门编号:" + deptList.get(position).getDeptCode());
		viewHolder.deptName.setText("部门名称:" + deptList.get(position).getDeptName());
		return convertView;
	}
}
