/*
 * Adapts a list of sale points into CheckItemView rows. Each row's title is a three-line text
 * holding the name, the address and the stored date. getView reuses the recycled view when one is
 * passed and builds the text with String.format. dateFormat rewrites the MODIFY_DT string for
 * display by parsing it with DateTimeUtils.StringToDate.
 */
package com.cytarix.pec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.view.CheckItemView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanSalepointAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SalePointEntity> mSalepointList;

	public ScanSalepointAdapter(Context context, List<SalePointEntity> salepointList) {
		mContext = context;
		mSalepointList = salepointList;
	}

	@Override
	public int getCount() {
		return mSalepointList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSalepointList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mSalepointList == null) {
			return null;
		}
		CheckItemView checkItem = null;
		if (convertView == null) {
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			// A recycled view is cast straight to CheckItemView, because this adapter only ever
			// creates views of that type.
			checkItem = (CheckItemView) convertView;
		}
		SalePointEntity salepoint = mSalepointList.get(position);
		String showInfo = String.format("名        称：%s\n地        址：%s\n存储日期：%s", salepoint.getCUST_NAME(),
				salepoint.getADDRESS(), dateFormat(salepoint.getMODIFY_DT()));
		checkItem.setTitle(showInfo);
		return convertView;
	}

	/**
	 * 格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateFormat(String strDate) {
		// Null or empty input returns an empty string, so the date line shows no value and the
		// parser is never called.
		String result = "";
		if (!TextUtils.isEmpty(strDate)) {
			// The pattern writes year, month, day, hour and minute, each followed by its Chinese
			// unit character. A new formatter is built on every call.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			Date date = DateTimeUtils.StringToDate(strDate);
			result = dateFormat.format(date);
		}
		return result;
	}
}
