/*
 * Shows product categories as CheckItemView rows. When a category has a non-empty COUNT, the row
 * adds an "allocated (boxes)" line with the number highlighted in red through a span. Without a
 * count, only the category name line appears.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.view.CheckItemView;

import java.util.List;

/**
 * 
 * @ClassName: ProductCategoryAdapter
 * @Description:商品分类适配类
 */
public class ProductCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductCategoryEntity> mProductCategoryList;

	public ProductCategoryAdapter(Context context, List<ProductCategoryEntity> productCategoryList) {
		this.mContext = context;
		this.mProductCategoryList = productCategoryList;
	}

	@Override
	public int getCount() {
		return mProductCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductCategoryEntity productCategoryEntity = new ProductCategoryEntity();
		productCategoryEntity = (ProductCategoryEntity) getItem(position);

		CheckItemView checkItem;
		if (convertView == null) {
			checkItem = new CheckItemView(mContext);
			convertView = checkItem;
		} else {
			checkItem = (CheckItemView) convertView;
		}
		String count = productCategoryEntity.getCOUNT();
		// A null or "" count falls through to the single-line title, with no span.
		if (count != null && !TextUtils.equals(count, "")) {
			String productInfo = String.format("商品类型：%s\n已分配(箱):%s\n", productCategoryEntity.getCATEGORY_NAME(),
					count);

			// The count is the last value placed in the string, so lastIndexOf finds it even if
			// the category name contains the same digits. For name "A" and count "12", the span
			// covers exactly "12" just before the final newline.
			int fstart = productInfo.lastIndexOf(count);
			int fend = fstart + count.length();
			SpannableStringBuilder style = new SpannableStringBuilder(productInfo);
			// 指定某段字体，例如某个关键字，在TextView中显示指定的颜色
			style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			checkItem.setTitle(style);
		} else {
			String productInfo = String.format("商品类型：%s\n", productCategoryEntity.getCATEGORY_NAME());
			checkItem.setTitle(productInfo);
		}
		return convertView;
	}
}
