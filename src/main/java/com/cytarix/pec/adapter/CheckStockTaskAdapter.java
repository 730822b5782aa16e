/*
 * Lists VisitDetailEntity visits, each as one multi-line text of customer code, name, address,
 * status label and three formatted times, colored by status. The class extends ArrayAdapter, so
 * the list and getItem come from the superclass, and only getView and date formatting are custom.
 * A ViewHolder cached in the row tag lets recycled rows skip findViewById.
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

public class CheckStockTaskAdapter extends ArrayAdapter<VisitDetailEntity> {
	
	/**
	 * The caller supplies the row layout, which must contain a text_visit_info view because
	 * getView looks it up there.
	 */
	private final int mLayoutId;
	
	public CheckStockTaskAdapter(Context context, int layoutId, List<VisitDetailEntity> taskList){
		super(context, layoutId, taskList);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		VisitDetailEntity visit = getItem(position);
		
		if(convertView == null){
			view = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
			holder = new ViewHolder();
			holder.visitInfo = (TextView) view.findViewById(R.id.text_visit_info);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		String strVisitInfo = "";
		//执行状态 0:未执行，1:执行中，2:已完成
		String status = visit.getSTATUS();
		// The three branches differ only in the status label and the text color. Any other status,
		// null included, leaves the text empty and keeps whatever color the recycled row had
		// before.
		if(TextUtils.equals("0", status)){			
			strVisitInfo = String.format(
	                "客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n计划开始：%s\n实际开始：%s\n实际结束：%s", 
	                visit.getCUST_CODE(), visit.getCUST_NAME(), visit.getCUST_ADDRESS(), "未执行",
	                dateFormat(visit.getPLAN_S_DT()), dateFormat(visit.getVISIT_S_DT()), dateFormat(visit.getVISIT_E_DT()));
			holder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.black));		
		} else if(TextUtils.equals("1", status)) {
			strVisitInfo = String.format(
	                "客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n计划开始：%s\n实际开始：%s\n实际结束：%s", 
	                visit.getCUST_CODE(), visit.getCUST_NAME(), visit.getCUST_ADDRESS(), "执行中",
	                dateFormat(visit.getPLAN_S_DT()), dateFormat(visit.getVISIT_S_DT()), dateFormat(visit.getVISIT_E_DT()));
			holder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.teal));
		} else if(TextUtils.equals("2", status)) {
			strVisitInfo = String.format(
	                "客户代号：%s\n客户名称：%s\n客户地址：%s\n执行状态：%s\n计划开始：%s\n实际开始：%s\n实际结束：%s", 
	                visit.getCUST_CODE(), visit.getCUST_NAME(), visit.getCUST_ADDRESS(), "已完成",
	                dateFormat(visit.getPLAN_S_DT()), dateFormat(visit.getVISIT_S_DT()), dateFormat(visit.getVISIT_E_DT()));
			holder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.blueviolet));
		}
		
		// The text is set after the branches, so a recycled row's old text is always replaced,
		// even if only by an empty string.
		holder.visitInfo.setText(strVisitInfo);
		
		return view;
	}
	
	class ViewHolder{
		TextView visitInfo;
	}
	
	/**
	 * Returns an empty string for null or empty input. Otherwise it parses the input with
	 * DateTimeUtils.StringToDate and formats it again as year, month, day, hour and minute with
	 * unit characters, using a new SimpleDateFormat on each call.
	 */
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
