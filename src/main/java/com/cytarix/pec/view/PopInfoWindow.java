/*
 * Inflates a layout with two controls into this LinearLayout, a visit button and a scan text, and
 * forwards their clicks to a single OnPopInfoClick listener. Clicks that arrive before a listener
 * is set do nothing. The text and background of both controls can be changed afterwards, and the
 * boolean constructor can hide the visit button.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

/**
 * 查看详情及扫描二维码二合一
 */
public class PopInfoWindow extends LinearLayout {

	/**
	 * "查看按钮"的接口监听
	 */
	public interface OnPopInfoClick {
		void onVisit();

		void onScan();
	}

	private OnPopInfoClick mOnPopInfoClick;
	private final Button mButtonVisit;
	private final TextView mTextviewScan;

	public PopInfoWindow(Context context) {
		this(context, null);
	}
	
	public PopInfoWindow(Context context, boolean isshowButton) {
		this(context, null);
		// Passing false hides the visit button with GONE, so it takes up no space in the layout.
		setButtonVisibility(isshowButton);
	}

	public PopInfoWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = LayoutInflater.from(context);
		// The layout is attached to this view, so both controls found below are its children.
		View root = li.inflate(R.layout.layout_pop_infowindow01, this, true);

		mButtonVisit = (Button) root.findViewById(R.id.button_visit);
		mTextviewScan = (TextView) root.findViewById(R.id.text_scan);

		mButtonVisit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnPopInfoClick != null) {
					mOnPopInfoClick.onVisit();
				}
			}
		});

		mTextviewScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnPopInfoClick != null) {
					mOnPopInfoClick.onScan();
				}
			}
		});
	}

	private void setButtonVisibility(boolean isShow) {
		if (!isShow) {
			this.mButtonVisit.setVisibility(View.GONE);
		}else {
			this.mButtonVisit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置”查看详情“按钮的文本和背景 
	 *
	 * @param text 文本
	 * @param resid 背景drawable资源id
	 */
	public void setVisitUI(String text, int resid) {
		if (mButtonVisit != null) {
			// Empty text or a resource id of 0 or less leaves that property unchanged.
			if (!TextUtils.isEmpty(text)) mButtonVisit.setText(text);
			if (resid > 0) mButtonVisit.setBackgroundResource(resid);
		}
	}
	
	/**
	 * 设置”扫描二维码“的文本和背景
	 *
	 * @param text 文本
	 * @param resid 背景drawable资源id
	 */
	public void setScanUI(String text, int resid) {
		if (mTextviewScan != null) {
			// Follows the same rule as setVisitUI: empty text or a non-positive id is skipped.
			if (!TextUtils.isEmpty(text)) mTextviewScan.setText(text);
			if (resid > 0) mTextviewScan.setBackgroundResource(resid);
		}
	}
	
	public void setOnPopInfoClick(OnPopInfoClick li) {
		// A null listener is ignored, so once a listener is set it cannot be cleared through this
		// method.
		if (li != null)
			mOnPopInfoClick = li;
	}

}
