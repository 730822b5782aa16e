/*
 * A plain ListView subclass with only the XML constructor. It has no measuring override, so its
 * height follows its layout params.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表（高度由调用方按行数设置）
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
