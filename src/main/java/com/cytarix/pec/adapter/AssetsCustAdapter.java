/*
 * Lists customer sale points, showing each one's code, name and address after fixed Chinese
 * prefixes. getView inflates the row and caches its three TextViews in a ViewHolder tag on first
 * use. New and recycled rows then get their text bound the same way.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;

import java.util.List;

/**
 * 客户信息
 *
 */
public class AssetsCustAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference and read on each call; never copied or changed here.
     */
    private List<SalePointEntity> mCustList;
    private LayoutInflater mLayoutInflater;

    public AssetsCustAdapter(Context context, List<SalePointEntity> mCustList) {
        this.mContext = context;
        this.mCustList = mCustList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCustList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCustList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        // When mCustList is null no row is built and getView returns null.
        if (null != mCustList) {
            final SalePointEntity salePointEntity = mCustList.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Null parent on inflate, so the item root's layout params are not applied from
                // the list.
                convertView = mLayoutInflater.inflate(R.layout.layout_assets_item, null);
                viewHolder.mCustCodeView = (TextView) convertView.findViewById(R.id.cust_code);
                viewHolder.mCustNameView = (TextView) convertView.findViewById(R.id.cust_name);
                viewHolder.mCustAddrView = (TextView) convertView.findViewById(R.id.cust_addr);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // String concatenation turns a null field into the text "null" after the prefix.
            viewHolder.mCustCodeView.setText("客户代号：" + salePointEntity.getCUST_CODE());
            viewHolder.mCustNameView.setText("客户名称：" + salePointEntity.getCUST_NAME());
            viewHolder.mCustAddrView.setText("客户地址：" + salePointEntity.getADDRESS());
            view = convertView;
        }
        return view;
    }

    /**
     * Not static, so each holder keeps a reference to the adapter that created it.
     */
    class ViewHolder {
        TextView mCustCodeView;
        TextView mCustNameView;
        TextView mCustAddrView;
    }
}
