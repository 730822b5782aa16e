/*
 * Renders customer parent entities as one two-line TextView per row of an ArrayAdapter-backed
 * list, with the customer code first and the customer name second. The constructor's resource id
 * is the row layout and must contain R.id.text_cust_info. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CustomerParentEntity;

import java.util.List;

public class MyCustomerParentAdapter extends ArrayAdapter<CustomerParentEntity> {

    class ViewHolder {
        TextView custParentInfo;
    }

    private final int mLayoutId;

    public MyCustomerParentAdapter(Context context, int textViewResourceId,
			List<CustomerParentEntity> objects) {
		super(context, textViewResourceId, objects);
		mLayoutId = textViewResourceId;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        CustomerParentEntity custParent = getItem(position);
   	 	if (convertView == null) {
   		 	view = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
   		 	viewHolder = new ViewHolder();
    	   	viewHolder.custParentInfo = (TextView) view.findViewById(R.id.text_cust_info);
    	   	view.setTag(viewHolder);
   	 	} else {
   		 	view = convertView;
   		 	viewHolder = (ViewHolder) view.getTag();
   	 	}
 		// String.format writes a null code or name as the text "null". The text is set on every
 		// bind, so recycled rows never keep stale values.
 		String info = String.format("客户代号：%s\n客户名称：%s", custParent.getCUST_CODE(), custParent.getCUST_NAME());
    	viewHolder.custParentInfo.setText(info);
   	 	
   	 	return view;
    }
}
