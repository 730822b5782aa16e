/*
 * Lists assets with one checkbox each and tracks which are checked in a map keyed by asset code,
 * so a recycled row can restore its state. Clicking a checkbox updates the map, recounts the
 * checked entries and passes the count to CheckAllCallBack.check. selectAll and removeAll set
 * entries in bulk, and reflashSelect adds unchecked entries for new codes. updataSelect drops
 * checked codes from the map, and getCheckedAcquisition returns the checked items in list order.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsEntity;
import com.cytarix.pec.util.CheckAllCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetsUnderDepotAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<AssetsEntity> assetsList;
    private CheckAllCallBack checkCallBack;
    /**
     * Per instance, so each adapter keeps its own selection. The constructor fills it with every
     * code unchecked.
     */
    private HashMap<String,Boolean> isSelected;
    /**
     * Assets that share a code share one map key, so the map can end up with fewer entries than
     * the list has items.
     */
    public AssetsUnderDepotAdapter(Context context,List<AssetsEntity> list,CheckAllCallBack checkCallBack) {
        mLayoutInflater = LayoutInflater.from(context);
        assetsList = list;
        this.checkCallBack = checkCallBack;
        isSelected=new HashMap<String,Boolean>();
        for (int i=0;i<assetsList.size();i++){
            isSelected.put(assetsList.get(i).getAssets_code(),false);
        }
    }

    @Override
    public int getCount() {
        return assetsList.size();
    }

    @Override
    public Object getItem(int position) {
        return assetsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_assets_under_depot_item, null);
            viewHolder.txt_assets_code = (TextView) convertView.findViewById(R.id.txt_assets_code);
            viewHolder.txt_assets_name = (TextView) convertView.findViewById(R.id.txt_assets_name);
            viewHolder.txt_assets_status = (TextView) convertView.findViewById(R.id.txt_assets_status);
            viewHolder.cb_assets_under_depot=(CheckBox) convertView.findViewById(R.id.cb_assets_under_depot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_assets_code.setText(assetsList.get(position).getAssets_code());
        viewHolder.txt_assets_name.setText(assetsList.get(position).getAssets_name());
        // parseInt throws NumberFormatException on a null or non-numeric status. Values other than
        // 1 to 3 clear the text.
        switch (Integer.parseInt(assetsList.get(position).getStatus())){
            case 1:
                viewHolder.txt_assets_status.setText("正常");
                break;
            case 2:
                viewHolder.txt_assets_status.setText("维修");
                break;
            case 3:
                viewHolder.txt_assets_status.setText("待报废");
                break;
            default:
                viewHolder.txt_assets_status.setText("");
                break;
        }
        final ViewHolder holder =viewHolder;
        // The checkbox has already toggled itself when onClick runs, so isChecked gives the new
        // state. The setChecked call on the row further down fires no OnClickListener, so syncing
        // a recycled row never changes the map.
        viewHolder.cb_assets_under_depot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(holder.cb_assets_under_depot.isChecked()){
                    holder.cb_assets_under_depot.setChecked(true);
                    isSelected.put(assetsList.get(position).getAssets_code(),true);
                    // The count walks list positions from 0 up to the map size and looks up each
                    // code. For example, with assets A, B and C and only B checked, it passes 1 to
                    // the callback.
                    int num1 = 0;
                    for (int m=0;m<isSelected.size();m++){
                        if(isSelected.get(assetsList.get(m).getAssets_code())){
                            num1++;
                        }
                    }
                    checkCallBack.check(num1);
                } else{
                    isSelected.put(assetsList.get(position).getAssets_code(),false);
                    int num2 = 0;
                    for (int n=0;n<isSelected.size();n++){
                        if(isSelected.get(assetsList.get(n).getAssets_code())){
                            num2++;
                        }
                    }
                    holder.cb_assets_under_depot.setChecked(false);
                    checkCallBack.check(num2);
                }
            }
        });
     //同步当前列表
        viewHolder.cb_assets_under_depot.setChecked(isSelected.get(assetsList.get(position).getAssets_code()));
        return convertView;
    }
    /**
     * Only changes the map. The caller must refresh the list to redraw the checkboxes, and
     * checkCallBack is not called.
     */
    public void selectAll () {
        if (isSelected != null) {
            for (int i = 0;i<isSelected.size();i++) {
                isSelected.put(assetsList.get(i).getAssets_code(), true);
            }
        }
    }
    public void removeAll () {
        if (isSelected != null) {
            for (int i = 0;i<isSelected.size();i++) {
                isSelected.put(assetsList.get(i).getAssets_code(), false);
            }
        }
    }
    /**
     * Adds only codes the map lacks, as unchecked, and keeps the state of codes already present.
     */
    public void reflashSelect(List<AssetsEntity> mList){
        if (isSelected != null) {
            for (int i=0;i<mList.size();i++) {
                if(isSelected.get(mList.get(i).getAssets_code())==null){
                    isSelected.put(mList.get(i).getAssets_code(), false);
                }
            }
        }
    }
    /**
     * Removes checked codes from the map. Unchecked ones stay, so their state survives.
     */
    public void updataSelect(List<AssetsEntity> mList){
        if (isSelected != null) {
            for (int i=0;i<mList.size();i++) {
                if(isSelected.get(mList.get(i).getAssets_code())){
                    isSelected.remove(mList.get(i).getAssets_code());
                }
            }
        }
    }
    /**
     * Walks assetsList instead of the map, so the result keeps list order, and assets that share a
     * code are all included together.
     */
    public List<AssetsEntity> getCheckedAcquisition(){
        List<AssetsEntity> items = new ArrayList<AssetsEntity>();
        for(int j=0;j<assetsList.size();j++){
            if(isSelected.get(assetsList.get(j).getAssets_code())){
                items.add(assetsList.get(j));
            }
        }
        return items;
    }
    static class ViewHolder {
        TextView txt_assets_code;
        TextView txt_assets_name;
        TextView txt_assets_status;
        CheckBox cb_assets_under_depot;
    }
}
