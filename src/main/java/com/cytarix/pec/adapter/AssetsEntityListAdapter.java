/*
 * Shows asset records as rows holding code, name, production date and a status label. When a
 * checkL callback is supplied, each row also gets an inventory flag section. With the
 * four-argument constructor, a row with a non-empty flag shows a label for flag values 1 to 3 on
 * the hpo background. A null or empty flag uses the gvu background and hides the flag section, and
 * the row's button reports its position through the callback. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.List;

public class AssetsEntityListAdapter extends BaseAdapter {

	private List<AssetsNewEntity> AssetsList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Row button callback. It stays null with the two-argument constructor, and getView then hides
	 * the flag views and attaches no button listener.
	 */
	private checkL check;
	private boolean flag;
	/**
	 * Turns on the flag section for every row. The flag argument only feeds branches that set
	 * layoutFlagDo to GONE either way.
	 */
	public AssetsEntityListAdapter(List<AssetsNewEntity> alist, Context context,checkL check,boolean flag) {
		super();
		AssetsList = alist;
		mLayoutInflater = LayoutInflater.from(context);
		this.check=check;
		this.flag=flag;

	}
	/**
	 * Display-only form: check stays null and flag stays false.
	 */
	public AssetsEntityListAdapter(List<AssetsNewEntity> alist, Context context) {
		super();
		AssetsList = alist;
		mLayoutInflater = LayoutInflater.from(context);

	}
	@Override
	public int getCount() {
		return AssetsList.size();
	}

	@Override
	public Object getItem(int position) {
		return AssetsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.layout_assets_info_item, null);
			viewHolder.textvAssetsCode = (TextView) convertView
					.findViewById(R.id.textv_assets_code);
			viewHolder.textvAssetsName = (TextView) convertView
					.findViewById(R.id.textv_assets_name);
			viewHolder.textvAssetsProductDt = (TextView) convertView
					.findViewById(R.id.textv_assets_product_dt);
			viewHolder.textvAssetsStatus = (TextView) convertView
					.findViewById(R.id.textv_assets_status);
			viewHolder.layoutAssetsInfo = (LinearLayout) convertView
					.findViewById(R.id.layout_assets_info);
			viewHolder.textvAssetsFlag = (TextView) convertView
					.findViewById(R.id.textv_assets_flag);
			viewHolder.btnAssetsFlag = (Button) convertView
					.findViewById(R.id.btn_assets_flag);
			viewHolder.layoutFlag=(LinearLayout) convertView
					.findViewById(R.id.layout_flag);
			viewHolder.layoutFlagDo=(LinearLayout) convertView
					.findViewById(R.id.layout_flag_do);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag is set to the code just before the comparison, so it holds whenever the code is
		// non-null. A null code is matched by a null tag.
		viewHolder.textvAssetsCode.setTag(AssetsList
				.get(position).getASSETS_CODE());

		// The whole binding block runs only when this check passes.
		if(viewHolder.textvAssetsCode.getTag()==null ? AssetsList.get(position).getASSETS_CODE()==null
				: viewHolder.textvAssetsCode.getTag().equals(AssetsList
				.get(position).getASSETS_CODE())){

			viewHolder.textvAssetsCode.setText(AssetsList
					.get(position).getASSETS_CODE());
			viewHolder.textvAssetsName.setText(AssetsList.get(position)
					.getASSETS_NAME());
			// The raw production date passes through DateTimeUtils.getSelectsDate before display.
			String productDt = DateTimeUtils.getSelectsDate(AssetsList.get(position).getPRODUCTION_DT());
			viewHolder.textvAssetsProductDt.setText(productDt);
			String status = AssetsList.get(position).getSTATUS();
			// A status other than "1" or "2" leaves the text blank.
			viewHolder.textvAssetsStatus.setText("");
			if(status!=null){
				if ("1".equals(status)) {
					viewHolder.textvAssetsStatus.setText("状态正常");
				} else if ("2".equals(status)) {
					viewHolder.textvAssetsStatus.setText("正在维修");
				}
			}
			// A non-null callback selects the flag-section layout. Without one, both flag layouts
			// are hidden below.
			if(check!=null){
				viewHolder.layoutFlag.setVisibility(View.VISIBLE);
				if(flag){
					viewHolder.layoutFlagDo.setVisibility(View.GONE);
				}else{
					viewHolder.layoutFlagDo.setVisibility(View.GONE);
				}
				// A null or an empty flag counts as unset. Such a row gets the gvu background and
				// its flag section is hidden, even though the section was just made visible above.
				if(AssetsList.get(position).getFlag()==null||AssetsList.get(position).getFlag().isEmpty()){
					viewHolder.layoutAssetsInfo.setBackgroundResource(R.drawable.gvu);
					viewHolder.layoutFlag.setVisibility(View.GONE);
					if(flag){
						viewHolder.layoutFlagDo.setVisibility(View.GONE);
					}else{
						viewHolder.layoutFlagDo.setVisibility(View.GONE);
					}
				}else{
					viewHolder.layoutFlag.setVisibility(View.VISIBLE);
					viewHolder.layoutFlagDo.setVisibility(View.GONE);
					// This local variable hides the boolean field of the same name inside this
					// block, so the string comparisons below use the record's flag. For example,
					// "2" shows 盘盈 and "4" shows an empty label.
					String flag = AssetsList.get(position).getFlag();
					if ("1".equals(flag)) {
						viewHolder.textvAssetsFlag.setText("正常");
					} else if ("2".equals(flag)) {
						viewHolder.textvAssetsFlag.setText("盘盈");
					} else if ("3".equals(flag)) {
						viewHolder.textvAssetsFlag.setText("盘亏");
					} else {
						viewHolder.textvAssetsFlag.setText("");
					}
					viewHolder.layoutAssetsInfo.setBackgroundResource(R.drawable.hpo);
				}
				// The listener is reattached on every bind, so a recycled row reports its current
				// position and not the one it was first created for.
				viewHolder.btnAssetsFlag.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						check.getPosition(position);

					}
				});
			}else{
				// Both flag layouts are reset here because a recycled row may come from an adapter
				// state where they were visible.
				viewHolder.layoutFlag.setVisibility(View.GONE);
				viewHolder.layoutFlagDo.setVisibility(View.GONE);
			}
		}
		return convertView;

	}

	static class ViewHolder {
		LinearLayout layoutAssetsInfo;
		TextView textvAssetsCode;
		TextView textvAssetsName;
		TextView textvAssetsProductDt;
		TextView textvAssetsStatus;
		TextView textvAssetsFlag;
		Button btnAssetsFlag;
		LinearLayout layoutFlag;
		LinearLayout layoutFlagDo;

	}
	/**
	 * Implemented by the caller to learn which row's flag button was pressed. The position is the
	 * adapter index.
	 */
	public interface checkL {
		public void getPosition(int position);
	}
}
