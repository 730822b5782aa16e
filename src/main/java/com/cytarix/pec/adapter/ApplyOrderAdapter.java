/*
 * Lists application orders with their code, customer name, creation date, type and status, plus an
 * optional payment-status line. getView inflates the row and caches its seven views in a
 * ViewHolder tag on first use, then rebinds them for each item. Type and status codes are trimmed
 * and matched against fixed strings to pick Chinese labels. A separate check on type, deposit
 * status and deposit flag decides whether the unpaid line is shown.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyOrderEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.List;

public class ApplyOrderAdapter extends BaseAdapter {

    /**
     * Held by reference; the caller owns the list and its contents.
     */
    private List<ApplyOrderEntity> list;
    private LayoutInflater mLayoutInflater;

    public ApplyOrderAdapter(Context context, final List<ApplyOrderEntity> applyOrders) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = applyOrders;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            // Null parent on inflate, so the item layout's root layout params are not resolved
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.layout_apply_order, null);
            viewHolder.textvApplyOrderCode = (TextView) convertView.findViewById(R.id.textv_apply_order_code);
            viewHolder.textvApplyOrderCustName = (TextView) convertView.findViewById(R.id.textv_apply_order_cust_name);
            viewHolder.textvApplyOrderDt = (TextView) convertView.findViewById(R.id.textv_apply_order_dt);
            viewHolder.textvApplyOrderType = (TextView) convertView.findViewById(R.id.textv_apply_order_type);
            viewHolder.textvApplyOrderStatus = (TextView) convertView.findViewById(R.id.textv_apply_order_status);
            viewHolder.textvApplyPayStatus=(TextView)convertView.findViewById((R.id.textv_apply_pay_status));
            viewHolder.llApplyPayStatus=(LinearLayout)convertView.findViewById(R.id.ll_apply_pay_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textvApplyOrderCode.setText(list.get(position).getOrderCode());
        viewHolder.textvApplyOrderCustName.setText(list.get(position).getCustName());

        // The creation date is formatted through the shared DateTimeUtils helper, the same one the
        // other application list uses.
        String createDt = DateTimeUtils.getSelectsDate(list.get(position).getCreateDT());
        viewHolder.textvApplyOrderDt.setText(createDt);

        // trim drops only leading and trailing whitespace, whereas ApplyEntityListAdapter removes
        // every space. getType must not return null here.
        String type = list.get(position).getType().trim();
        if ("1".equals(type)) {
            viewHolder.textvApplyOrderType.setText("投放申请");
        } else if ("2".equals(type)) {
            viewHolder.textvApplyOrderType.setText("异动申请");
        } else if ("3".equals(type)) {
            viewHolder.textvApplyOrderType.setText("退回申请");
        } else if ("4".equals(type)) {
            viewHolder.textvApplyOrderType.setText("遗失申请");
        } else if ("5".equals(type)) {
            viewHolder.textvApplyOrderType.setText("维修申请");
        } else if ("6".equals(type)) {
            viewHolder.textvApplyOrderType.setText("报废申请");
        } else if ("7".equals(type)) {
            viewHolder.textvApplyOrderType.setText("预投放申请");
        } else if ("8".equals(type)) {
            viewHolder.textvApplyOrderType.setText("拒收申请");
        }

        // Also trimmed, so getStatus must not return null. Codes "1" to "5" map to the same five
        // labels as in ApplyEntityListAdapter.
        String status = list.get(position).getStatus().trim();
        if ("1".equals(status)) {
            viewHolder.textvApplyOrderStatus.setText("新增");
        } else if ("2".equals(status)) {
            viewHolder.textvApplyOrderStatus.setText("同意");
        } else if ("3".equals(status)) {
            viewHolder.textvApplyOrderStatus.setText("驳回");
        } else if ("4".equals(status)) {
            viewHolder.textvApplyOrderStatus.setText("已结束");
        } else if ("5".equals(status)) {
            viewHolder.textvApplyOrderStatus.setText("资产管理员驳回");
        }

        // placement applications with an unpaid deposit show the pay status row
        if("1".equals(type)&&"01".equals(list.get(position).getDeposit_status())&&"02".equals(list.get(position).getWhether_deposit())){
            viewHolder.llApplyPayStatus.setVisibility(View.VISIBLE);
            viewHolder.textvApplyPayStatus.setText("未支付");
        }else{
            // GONE is set explicitly because rows are recycled: a row that showed the unpaid line
            // for an earlier item would otherwise keep showing it.
            viewHolder.llApplyPayStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Row view cache, including the container whose visibility toggles the pay status line.
     */
    static class ViewHolder {
        TextView textvApplyOrderCode;
        TextView textvApplyOrderCustName;
        TextView textvApplyOrderDt;
        TextView textvApplyOrderType;
        TextView textvApplyOrderStatus;
        TextView textvApplyPayStatus;
        LinearLayout llApplyPayStatus;
    }
}
