/*
 * Lists application records, one row each, showing the code, a type label, a status label, and the
 * creation and update dates. getView inflates the row and caches its five TextViews in a
 * ViewHolder tag on first use. Recycled rows reuse the cached views and only rebind text. Numeric
 * codes from the entity become Chinese labels through fixed string comparisons. Both dates are
 * formatted through DateTimeUtils.getSelectsDate.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.List;

/**
 * 申请单列表查看
 */
public class ApplyEntityListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; the adapter never copies or changes it.
     */
    private List<ApplyEntity> applyEntityList;

    public ApplyEntityListAdapter(List<ApplyEntity> rowsBeanList, Context context) {
        this.applyEntityList = rowsBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return applyEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return applyEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Null parent on inflate: the list view supplies layout params later.
            convertView = mLayoutInflater.inflate(R.layout.layout_apply_info_item, null);

            viewHolder.textvApplyCode = (TextView) convertView.findViewById(R.id.textv_apply_code);
            viewHolder.textvApplyType = (TextView) convertView.findViewById(R.id.textv_apply_type);
            viewHolder.textvApplyStatus = (TextView) convertView.findViewById(R.id.textv_apply_status);
            viewHolder.textvApplyCreateDt = (TextView) convertView.findViewById(R.id.textv_apply_create_dt);
            viewHolder.textvApplyUpdateDt = (TextView) convertView.findViewById(R.id.textv_apply_update_dt);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textvApplyCode.setText(applyEntityList.get(position).getASSETS_APPLY_CODE());
        // Every space is removed, not just leading and trailing ones, so " 3 " and "3 " both match
        // "3". getTYPE must not return null, since replace is called on its result.
        String type = applyEntityList.get(position).getTYPE().replace(" ", "");
        // Codes "1" to "8" each map to one application type label; the type label is only set
        // inside these branches.
        if ("1".equals(type)) {
            viewHolder.textvApplyType.setText("投放申请");
        } else if ("2".equals(type)) {
            viewHolder.textvApplyType.setText("异动申请");
        } else if ("3".equals(type)) {
            viewHolder.textvApplyType.setText("退回申请");
        } else if ("4".equals(type)) {
            viewHolder.textvApplyType.setText("遗失申请");
        } else if ("5".equals(type)) {
            viewHolder.textvApplyType.setText("维修申请");
        } else if ("6".equals(type)) {
            viewHolder.textvApplyType.setText("报废申请");
        } else if ("7".equals(type)) {
            viewHolder.textvApplyType.setText("预投放申请");
        } else if ("8".equals(type)) {
            viewHolder.textvApplyType.setText("拒收申请");
        }

        // Status is compared without trimming. A null status matches no branch and clears the label
        // instead of throwing.
        String status = applyEntityList.get(position).getSTATUS();
        // Codes "1" to "5" map to status labels. Any other code clears the label.
        if ("1".equals(status)) {
            viewHolder.textvApplyStatus.setText("新增");
        } else if ("2".equals(status)) {
            viewHolder.textvApplyStatus.setText("同意");
        } else if ("3".equals(status)) {
            viewHolder.textvApplyStatus.setText("驳回");
        } else if ("4".equals(status)) {
            viewHolder.textvApplyStatus.setText("已结束");
        } else if ("5".equals(status)) {
            viewHolder.textvApplyStatus.setText("资产管理员驳回");
        } else {
            viewHolder.textvApplyStatus.setText("");
        }

        // Creation and update dates pass through the same helper, so the two columns share one
        // display format.
        String createDt = DateTimeUtils.getSelectsDate(applyEntityList.get(position).getCREATE_DT());

        viewHolder.textvApplyCreateDt.setText(createDt);

        String updateDt = DateTimeUtils.getSelectsDate(applyEntityList.get(position).getUPDATE_DT());

        viewHolder.textvApplyUpdateDt.setText(updateDt);

        return convertView;
    }

    /**
     * Static holder for the five row views, kept in the row's tag so recycled rows need no
     * findViewById calls.
     */
    static class ViewHolder {
        TextView textvApplyCode;
        TextView textvApplyType;
        TextView textvApplyStatus;
        TextView textvApplyCreateDt;
        TextView textvApplyUpdateDt;
    }
}
