/*
 * Renders check entities as rows showing the asset name, a formatted create date, a status label
 * and a button. The button opens DeliveryInfoActivity for that row's ASSETS_APPLY_CODE. Each
 * inflated row keeps its child views in a ViewHolder stored as the view tag, so recycled rows skip
 * findViewById. The list and context given to the constructor serve every row and every click.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.ui.DeliveryInfoActivity;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.List;

public class TraffickingAcceptanceListAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * The list is held by reference and is only read here, so the caller's changes show up on the
	 * next refresh.
	 */
	private List<CheckEntity> CheckList;
	
	private Context context;

	public TraffickingAcceptanceListAdapter(List<CheckEntity> CheckList , Context c) {
		this.CheckList = CheckList;
		mLayoutInflater = LayoutInflater.from(c);
		this.context = c;
	}

	@Override
	public int getCount() {
		return CheckList.size();
	}

	@Override
	public Object getItem(int position) {
		return CheckList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			// The inflate call gets a null parent, so the item root's layout attributes are not
			// resolved against the list.
			convertView = mLayoutInflater.inflate(R.layout.layout_trafficking_acceptance_item, null);
			viewHolder.textvTraffickName = (TextView) convertView.findViewById(R.id.textv_traffick_name);
			viewHolder.textvTraffickCreateDt = (TextView) convertView.findViewById(R.id.textv_traffick_create_dt);
			viewHolder.textvTraffickStatus = (TextView) convertView.findViewById(R.id.textv_traffick_status);
			viewHolder.btnShowMessage = (Button) convertView.findViewById(R.id.btn_show_message);
			
			convertView.setTag(viewHolder);
		}else{
			// A recycled row carries the holder that was attached when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textvTraffickName.setText(CheckList.get(position).getASSETS_NAME());

		// The raw CREATE_DT value passes through DateTimeUtils.getSelectsDate before it is
		// displayed.
		String createDt = DateTimeUtils.getSelectsDate(CheckList.get(position).getCREATE_DT());
		viewHolder.textvTraffickCreateDt.setText(createDt);
		
		String status = CheckList.get(position).getSTATUS();
		// Codes 1 to 4 map to the labels below. For null or any other code, the status text is
		// left empty.
		viewHolder.textvTraffickStatus.setText("");
		if (status != null) {
			if ("1".equals(status)) {
				viewHolder.textvTraffickStatus.setText("新增");
			}else if ("2".equals(status)) {
				viewHolder.textvTraffickStatus.setText("待处理");
			}else if ("3".equals(status)) {
				viewHolder.textvTraffickStatus.setText("已结束");
			}else if ("4".equals(status)) {
				viewHolder.textvTraffickStatus.setText("客户拒收");
			}
		}
		// The button is shown on every row. Making it non-focusable keeps the list row able to
		// receive its own item clicks.
		viewHolder.btnShowMessage.setVisibility(View.VISIBLE);
		viewHolder.btnShowMessage.setFocusable(false);
		// A fresh listener is set on each bind and replaces the one from the view's previous
		// position. A recycled button therefore opens the record it now shows, read through the
		// captured final position.
		viewHolder.btnShowMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeliveryInfoActivity.actionStart(context, CheckList.get(position).getASSETS_APPLY_CODE());
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the four child views of one inflated row, so rebinding needs no lookups.
	 */
	static class ViewHolder {
		TextView textvTraffickName;
		TextView textvTraffickCreateDt;
		TextView textvTraffickStatus;
		Button btnShowMessage;
	}
}
