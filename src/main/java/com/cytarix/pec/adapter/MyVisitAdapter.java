/*
 * Adapts VisitDetailEntity records into single-TextView rows. Each row shows the customer's code,
 * name, address and state, plus two timestamps, and both the timestamps and the text colour depend
 * on the visit's STATUS. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.cytarix.pec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 拜访计划适配类
 *
 * @ClassName: MyVisitAdapter 
 */
public class MyVisitAdapter extends ArrayAdapter<VisitDetailEntity> {
	/**
	 * The layout inflated for each row. It has to contain text_visit_info.
	 */
	private final int mLayoutId;

	public MyVisitAdapter(Context context, int layoutId,List<VisitDetailEntity> list) {
		super(context, layoutId,list);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VisitDetailEntity visit = getItem(position);
		View view;
		ViewHolder viewHolder;
		if(convertView == null){
			view = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.visitInfo = (TextView) view.findViewById(R.id.text_visit_info);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// If STATUS is not "0", "1" or "2", the row text stays empty and the colour keeps whatever
		// an earlier bind set on the recycled view.
		String visitInfo = "";
		
		// 根据不同的拜访状态来显示不同的信息
		String status = visit.getSTATUS();
		// Status "0" shows the planned start and end in black.
		if(TextUtils.equals("0", status)){
			visitInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n计划开始：%s\n计划结束：%s", 
					visit.getCUST_CODE(),
					visit.getCUST_NAME(),
					visit.getCUST_ADDRESS(),
					visit.getSTATE(),
					dateFormat(visit.getPLAN_S_DT()),
					dateFormat(visit.getPLAN_E_DT()));
			viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.black));
		}else if(TextUtils.equals("1", status)){
			visitInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n计划开始：%s\n实际开始：%s", 
					visit.getCUST_CODE(),
					visit.getCUST_NAME(),
					visit.getCUST_ADDRESS(),
					visit.getSTATE(),
					dateFormat(visit.getPLAN_S_DT()),
					dateFormat(visit.getVISIT_S_DT()));
			viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.teal));
		}else if(TextUtils.equals("2", status)){
			visitInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n实际开始：%s\n实际结束：%s", 
					visit.getCUST_CODE(),
					visit.getCUST_NAME(),
					visit.getCUST_ADDRESS(),
					visit.getSTATE(),
					dateFormat(visit.getVISIT_S_DT()),
					dateFormat(visit.getVISIT_E_DT()));
			viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.blueviolet));
		}
		viewHolder.visitInfo.setText(visitInfo);
		return view;
	}
	
	class ViewHolder{
		TextView visitInfo;
	} 
	
	@SuppressLint("SimpleDateFormat")
	private String dateFormat(String strDate){
		String result = "";
		if(!TextUtils.isEmpty(strDate)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			Date date = DateTimeUtils.StringToDate(strDate);
			result = dateFormat.format(date);
		}
		return result;
	}
	
}
