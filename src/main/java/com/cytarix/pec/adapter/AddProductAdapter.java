/*
 * Feeds a list of product entities into CheckItemView rows for a product-picking list. getView
 * reuses the recycled row when one is passed in, otherwise it builds a new CheckItemView. It then
 * sets the row title to multi-line text built from the entity. When the entity carries a box
 * count, the text gains a third line and the count digits are drawn in red; otherwise plain text
 * is set.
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

import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.view.CheckItemView;

import java.util.List;

/**
 * ***************************************
 * 功能：选择商品适配器
 */
public class AddProductAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * adapter is told to refresh.
     */
    private final List<ProductEntity> mProducts;
    private final Context mContext;

    public AddProductAdapter(final Context context, final List<ProductEntity> products) {
        this.mContext = context;
        this.mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemView view;
        final ProductEntity entity = (ProductEntity) getItem(position);
        if (convertView == null) {
            view = new CheckItemView(mContext);
            convertView = view;
        } else {
            view = (CheckItemView) convertView;
        }

        String count = entity.getCOUNT();
        // A null count and an empty count both take this plain branch, which has no box-count line
        // and no colouring.
        if (count == null || TextUtils.equals(count, "")) {
            String productInfo = String.format("商品名称：%s\n商品类型：%s\n",
                    entity.getPRODUCT_NAME(), entity.getCATEGORY_NAME()
            );
            view.setTitle(productInfo);
        } else {
            String productInfo = String.format("商品名称：%s\n商品类型：%s\n分配箱数：%s\n",
                    entity.getPRODUCT_NAME(), entity.getCATEGORY_NAME(), count + "箱"
            );
            // highlight the box count in red
            int fstart = productInfo.lastIndexOf(count + "箱");
            // The span covers only the count digits, not the trailing 箱: for count "12" it covers
            // two characters starting where lastIndexOf found "12箱", which is the last line of the
            // text.
            int fend = fstart + count.length();
            SpannableStringBuilder style = new SpannableStringBuilder(productInfo);
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the span end would also
            // turn red.
            style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            view.setTitle(style);
        }
        return convertView;
    }
}
