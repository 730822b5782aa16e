package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.FunctionLogo;

import java.util.List;

/**
 * 主菜单功能宫格适配类：每格显示功能图标（LOGO_ID）和功能名称（LABEL_ID）
 */
public class FunctionAdapter extends ArrayAdapter<FunctionLogo> {

	class ViewHolder {
		ImageView logo;
		TextView label;
	}

	private final int mLayoutId;

	public FunctionAdapter(Context context, int resource, List<FunctionLogo> objects) {
		super(context, resource, objects);
		mLayoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.image_logo);
			viewHolder.label = (TextView) convertView.findViewById(R.id.textv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FunctionLogo function = getItem(position);
		viewHolder.logo.setImageResource(function.getLOGO_ID());
		viewHolder.label.setText(function.getLABEL_ID());
		return convertView;
	}
}
