/*
 * Lists OrderEntity records as CheckItemView rows. Each row's title holds the customer code, name,
 * address and formatted order date, and the list position doubles as the item id.
 */
package com.cytarix.pec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.view.CheckItemView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订货单记录适配类
 *  
 * @ClassName: OrderDetailAdapter 
 */
public class OrderDetailAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Held by reference, so changes the caller makes show up after notifyDataSetChanged.
	 */
	private final List<OrderEntity> mOrderList;

	public OrderDetailAdapter(Context context, List<OrderEntity> orderList) {
		this.mContext = context;
		this.mOrderList = orderList;
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderEntity order = mOrderList.get(position);
		CheckItemView checkItem;
		// Rows are CheckItemView instances created in code, which is why a recycled convertView
		// can be cast back directly.
		if (convertView == null) {
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			checkItem = (CheckItemView) convertView;
		}
		// The format ends with a newline, so the title carries a trailing empty line after the
		// date.
		String productInfo = String.format("客户代号: %s\n客户名称：%s\n" +
				           "客户地址：%s\n" +  "订单日期：%s\n" ,
		 order.getCUST_CODE(), order.getCUST_NAME(), 
		 order.getCUST_ADDRESS(), dateFormat(order.getORDER_DT()));
		checkItem.setTitle(productInfo);

		return convertView;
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
