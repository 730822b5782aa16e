/*
 * Renders sale point entities as one TextView per row of an ArrayAdapter-backed list, showing
 * customer code and name, plus the address when it is not null. The constructor's resource id
 * doubles as the row layout, which must contain R.id.text_cust_info. Row views are inflated once
 * and reused through a ViewHolder stored as the tag.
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
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCustAdapter extends ArrayAdapter<SalePointEntity> {

    class ViewHolder {
        TextView custInfo;
    }

    private final int mLayoutId;

    public MyCustAdapter(Context context, int textViewResourceId,
			List<SalePointEntity> objects) {
		super(context, textViewResourceId, objects);
		mLayoutId = textViewResourceId;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        SalePointEntity entity = getItem(position);
   	 	if (convertView == null) {
   		 	view = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
   		 	viewHolder = new ViewHolder();
    	   	viewHolder.custInfo = (TextView) view.findViewById(R.id.text_cust_info);
    	   	view.setTag(viewHolder);
   	 	} else {
   		 	view = convertView;
   		 	viewHolder = (ViewHolder) view.getTag();
   	 	}
   	 	// Only null drops the address line; an empty address still produces a third line with
   	 	// nothing after the label.
   	 	if (entity.getADDRESS() != null) {
   		 	String info = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s", entity.getCUST_CODE(), entity.getCUST_NAME(), entity.getADDRESS());
	    	viewHolder.custInfo.setText(info);
   	 	} else {
   		 	String info = String.format("客户代号：%s\n客户名称：%s", entity.getCUST_CODE(), entity.getCUST_NAME());
	    	viewHolder.custInfo.setText(info);
   	 	}
   	 	// Padding is in pixels and is reapplied on every bind, replacing whatever padding the
   	 	// layout declared.
   	 	viewHolder.custInfo.setPadding(25, 5, 0, 5);
   	 	return view;
    }
    
    @SuppressLint("SimpleDateFormat") 
 	private String dateFormat(String strDate) {
 		String result = "";
 		// Null or empty input yields "" and skips parsing. Otherwise the string is parsed by
 		// DateTimeUtils.StringToDate and reformatted as year, month, day, hour and minute.
 		if(!TextUtils.isEmpty(strDate)){
 			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
 			Date date = DateTimeUtils.StringToDate(strDate);
 			result = dateFormat.format(date);
 		}
 		return result;
 	}
}
