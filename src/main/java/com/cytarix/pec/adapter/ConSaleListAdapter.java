/*
 * Binds a list of sale points into list rows, each showing a three-line customer summary and a
 * confirmation label. getView reuses recycled rows through a ListHolder kept as the row's tag. It
 * fills the summary from code, name and address and colors the confirmation label by
 * CONFIRM_STATUS. It then passes the summary view to setSeriesTextColor, which colors it by
 * SERIES.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;

import java.util.List;

public class ConSaleListAdapter extends BaseAdapter {
    // 上下文对象
    private Context mContext;
    // 拜访点列表
    private List<SalePointEntity> mConSaleList;

    /**
     * Caches the two row text views so a recycled row skips the findViewById lookups; the holder
     * is carried on the row's tag.
     */
    class ListHolder {
        TextView salePointName;
        TextView saleStatus;
    }

    public ConSaleListAdapter(Context context, List<SalePointEntity> ConSaleList) {
        this.mContext = context;
        this.mConSaleList = ConSaleList;
    }

    @Override
    public int getCount() {
        return mConSaleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mConSaleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ListHolder listHolder;

        // When the list is null, no row is built and null is returned.
        if (mConSaleList != null) {
            // 得到每条数据
            SalePointEntity cust = mConSaleList.get(position);
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.salepoint_list_item, null);
                listHolder = new ListHolder();
                listHolder.salePointName = (TextView) convertView
                        .findViewById(R.id.text_cust_info);
                listHolder.saleStatus = (TextView) convertView
                        .findViewById(R.id.text_cust_status);

                convertView.setTag(listHolder);
            } else {
                // A recycled row already carries the holder set on its first inflation.
                listHolder = (ListHolder) convertView.getTag();
            }
            // 设置拜访点信息
            String custInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s",
                    cust.getCUST_CODE(), cust.getCUST_NAME(), cust.getADDRESS());
            listHolder.salePointName.setText(custInfo);
            String status = cust.getCONFIRM_STATUS();
            // TextUtils.equals tolerates null, so null or any value other than "1" takes the
            // unconfirmed branch. Text and color are set in both branches, so a recycled row never
            // keeps the previous item's state.
            if (TextUtils.equals("1", status)) {
                listHolder.saleStatus.setText("已确认!");
                listHolder.saleStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                listHolder.saleStatus.setText("未确认!");
                listHolder.saleStatus.setTextColor(mContext.getResources().getColor(R.color.slategray));
            }
            // 设置条目颜色
            setSeriesTextColor(cust.getSERIES(), listHolder.salePointName);
            view = convertView;
        }

        return view;
    }

    /**
     * 根据不同的系列设置客户信息的文字颜色
     *
     * @param series
     * @param custName
     */
    private void setSeriesTextColor(String series, TextView custName) {

        // Series "1" gives purple, "2" blue, and anything else, null included, red. Every path
        // sets a color, which matters because this is the only place the summary's color is set.
        if (TextUtils.equals("1", series)) {
            custName.setTextColor(mContext.getResources().getColor(R.color.purple));
        } else if (TextUtils.equals("2", series)) {
            custName.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            custName.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }
}
