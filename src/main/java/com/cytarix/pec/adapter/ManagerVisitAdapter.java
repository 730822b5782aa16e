/*
 * Renders visit detail entities as one multi-line TextView per row of an ArrayAdapter-backed list.
 * getView reuses or inflates the row and builds one text block of customer code, name, address,
 * responsible person, execution state and the planned and actual start and end dates. It picks the
 * text colour from the entity's STATUS code. Each date string goes through dateFormat, which
 * parses it with DateTimeUtils and reformats it for display.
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

public class ManagerVisitAdapter extends ArrayAdapter<VisitDetailEntity> {

    class ViewHolder {
        TextView visitInfo;
    }

    /**
     * The resource id passed to the constructor is used as the row layout, so it must name a
     * layout that contains R.id.text_visit_info.
     */
    private final int mLayoutId;

    public ManagerVisitAdapter(Context context, int textViewResourceId,
			List<VisitDetailEntity> objects) {
 		super(context, textViewResourceId, objects);
 		mLayoutId = textViewResourceId;
 	}

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
         View view;
         ViewHolder viewHolder;
         VisitDetailEntity entity = getItem(position);
    	 if (convertView == null) {
    		 view = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
    	     viewHolder = new ViewHolder();
	    	 viewHolder.visitInfo = (TextView) view.findViewById(R.id.text_visit_info);
	    	 view.setTag(viewHolder);
    	 } else {
    		 view = convertView;
    		 viewHolder = (ViewHolder) view.getTag();
    	 }
    	 // For a STATUS other than "0", "1" or "2", including null, info stays empty so the row
    	 // shows no text. The text colour then keeps whatever the recycled view had last.
    	 String info = "";
    	 String status = entity.getSTATUS();
    	 // The three branches build the same text and differ only in colour: "0" is black, "1"
    	 // teal and "2" blueviolet.
    	 if (TextUtils.equals("0", status)) {
    		 // String.format writes a null field as the text "null", while dateFormat turns a null
    		 // or empty date into an empty string.
    		 info = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n负责人员：%s\n"
           			+ "执行状态：%s\n业务拜访日期：%s\n实际开始日期：%s\n实际结束日期：%s", entity.getCUST_CODE(), 
           			entity.getCUST_NAME(), entity.getCUST_ADDRESS(), entity.getSalesManName(), 
           			entity.getSTATE(),dateFormat(entity.getPLAN_S_DT()), dateFormat(entity.getVISIT_S_DT()), 
           			dateFormat(entity.getVISIT_E_DT()));
    		 viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.black));
    	 } else if (TextUtils.equals("1", status)) {
    		 info = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n负责人员：%s\n"
           			+ "执行状态：%s\n业务拜访日期：%s\n实际开始日期：%s\n实际结束日期：%s", entity.getCUST_CODE(), 
           			entity.getCUST_NAME(), entity.getCUST_ADDRESS(), entity.getSalesManName(), 
           			entity.getSTATE(),dateFormat(entity.getPLAN_S_DT()), dateFormat(entity.getVISIT_S_DT()), 
           			dateFormat(entity.getVISIT_E_DT()));
    		 viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.teal));
    	 } else if (TextUtils.equals("2", status)) {
    		 info = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s\n负责人员：%s\n"
           			+ "执行状态：%s\n业务拜访日期：%s\n实际开始日期：%s\n实际结束日期：%s", entity.getCUST_CODE(), 
           			entity.getCUST_NAME(), entity.getCUST_ADDRESS(), entity.getSalesManName(), 
           			entity.getSTATE(),dateFormat(entity.getPLAN_S_DT()), dateFormat(entity.getVISIT_S_DT()), 
           			dateFormat(entity.getVISIT_E_DT()));
    		 viewHolder.visitInfo.setTextColor(getContext().getResources().getColor(R.color.blueviolet));
    	 }
    	 viewHolder.visitInfo.setText(info);
    	 return view;
    }
    
    @SuppressLint("SimpleDateFormat") 
 	private String dateFormat(String strDate) {
 		// Null or empty input returns "" without calling the parser.
 		String result = "";
 		if(!TextUtils.isEmpty(strDate)){
 			// Output pattern is a four-digit year, two-digit month and day, then 24-hour hour and
 			// minute, each followed by its Chinese unit character.
 			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
 			Date date = DateTimeUtils.StringToDate(strDate);
 			result = dateFormat.format(date);
 		}
 		return result;
 	}
}
