/*
 * Shows the detail lines of one application, one row per entry, with parent category code, child
 * category code and amount. All three values are read from each entry's nested entity. The first
 * call for a row inflates the layout and caches the three TextViews in a ViewHolder stored as the
 * row's tag. Recycled rows skip inflation and only have their text rebound.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyDetailEntity;

import java.util.List;

/**
 * 申请单详细查看
 *
 */
public class ApplyDetailEntityListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so the adapter shows whatever the caller's list holds at the next
     * refresh.
     */
    private List<ApplyDetailEntity> applyDetailList;

    public ApplyDetailEntityListAdapter(List<ApplyDetailEntity> rowsBeanList, Context context) {
        this.applyDetailList = rowsBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return applyDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return applyDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the item layout's root are
            // not taken from the list.
            convertView = mLayoutInflater.inflate(R.layout.layout_apply_detial_item, null);

            viewHolder.textvAssetPCategory = (TextView) convertView.findViewById(R.id.textv_asset_p_category);
            viewHolder.textvAssetCCategory = (TextView) convertView.findViewById(R.id.textv_asset_c_category);
            viewHolder.textvAssetAmount = (TextView) convertView.findViewById(R.id.textv_asset_amount);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textvAssetPCategory.setText(applyDetailList.get(position).getEntity().getP_CATEGORY_CODE());
        viewHolder.textvAssetCCategory.setText(applyDetailList.get(position).getEntity().getC_CATEGORY_CODE());
        // String.valueOf turns the amount into text; if getAMOUNT returns an int, passing it
        // straight to setText would pick the resource-id overload instead.
        viewHolder.textvAssetAmount.setText(String.valueOf(applyDetailList.get(position).getEntity().getAMOUNT()));

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it lives as long as the row view that
     * carries it in its tag.
     */
    static class ViewHolder {
        TextView textvAssetPCategory;
        TextView textvAssetCCategory;
        TextView textvAssetAmount;
    }
}
