/*
 * Shows warehouses in list rows as a labelled code and a labelled name, recycling rows through a
 * ViewHolder kept on each row's tag.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DepotEntity;

import java.util.List;

public class DepotListAdapter extends BaseAdapter {
	// 上下文对象
	private Context mContext;
	// 仓库列表
	private List<DepotEntity> depotList;
	public class ViewHolder {
		TextView wareName;
		TextView wareId;
	}

	public DepotListAdapter(Context context, List<DepotEntity> list) {
		this.mContext = context;
		this.depotList = list;
	}

	@Override
	public int getCount() {
		return depotList.size();
	}

	@Override
	public Object getItem(int position) {
		return depotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;

		// With a null list, no row is built and null is returned.
		if (depotList != null) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_dept_item, null);
				viewHolder.wareId = (TextView) convertView
						.findViewById(R.id.textv_dept_code);
				viewHolder.wareName = (TextView) convertView
						.findViewById(R.id.textv_dept_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both lines are rewritten on every call, so a recycled row shows only the current
			// warehouse. Values are concatenated after their labels, so a null id or name shows as
			// "null".
			viewHolder.wareId.setText("仓库编号:"+depotList.get(position).getWareId());
			viewHolder.wareName.setText("仓库名称:"+depotList.get(position).getWareName());
			view = convertView;
		}

		return view;
	}

}
