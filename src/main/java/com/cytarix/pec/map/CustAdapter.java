/*
 * Adapter that shows each CustomerInfo as a row with its ID and name. It keeps the list it is
 * given by reference, so the owner can change that list and call notifyDataSetChanged to refresh
 * the rows.
 */
package com.cytarix.pec.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CustomerInfo;

import java.util.List;

public class CustAdapter extends BaseAdapter {
    private List<CustomerInfo> list;
    private Context context;

    public CustAdapter(List<CustomerInfo> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The position is used as the row ID, so IDs do not follow a customer when the list is
        // reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // With a null list, nothing is inflated and null is returned.
        if (list != null) {
            // A new row is inflated once and its two TextViews are cached in a ViewHolder tag; a
            // recycled row reuses the cached views and only gets new text.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.cust_list_item, null);
                holder = new ViewHolder();
                holder.custId = (TextView) convertView.findViewById(R.id.custId);
                holder.custName = (TextView) convertView.findViewById(R.id.custName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.custId.setText(list.get(position).getCustID());
            holder.custName.setText(list.get(position).getCustName());
            view = convertView;
        }
        return view;
    }

    class ViewHolder {
        TextView custId;
        TextView custName;
    }
}
