/*
 * Adds nothing to CustSelectAdapter: the context and item labels go straight to its constructor,
 * and all behaviour is inherited.
 */
package com.cytarix.pec.adapter;

import android.content.Context;

/**
 * 商品类别多选列表适配类：与上级客户多选列表相同，每行一个CheckItemView，
 * 调用方用getCheckItemIds()取回选中行
 */
public class ProductSelectAdapter extends CustSelectAdapter {

	public ProductSelectAdapter(Context context, String[] items) {
		super(context, items);
	}
}
