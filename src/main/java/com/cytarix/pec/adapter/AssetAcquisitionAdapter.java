/*
 * Shows the asset lines of an acquisition request and lets the user edit each line's amount or
 * delete the line. Each row shows parent and child category codes and the amount. Tapping the
 * amount opens a modal dialog with minus, plus, cancel and confirm controls. Confirming writes the
 * parsed amount into the entity, updates the tapped row's text, and reports the new value and
 * position to the AssetNumChangeListener given at construction. The delete control only reports
 * the position to the AssetDeleteListener; the adapter itself removes nothing from the list.
 */
package com.cytarix.pec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;

import java.util.List;

public class AssetAcquisitionAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; the confirm button writes new amounts straight into the entities of this
     * list.
     */
    private List<AssetAcquisitionDetialEntity> AssetAcquisitionDetialList;
    private AssetNumChangeListener assetNumChangeListener;
    private AssetDeleteListener assetDeleteListener;
    /**
     * Screen width in pixels, read once in the constructor and used to size the edit dialog.
     */
    private int width;
    /**
     * The dialog most recently built by showEditNumDialog; the cancel and confirm handlers read
     * this field at click time rather than holding their own dialog.
     */
    private Dialog dialog;
    private Context context;

    public AssetAcquisitionAdapter(List<AssetAcquisitionDetialEntity> dcDetialEntities, Context _context,
                                   AssetNumChangeListener _assetNumChangeListener, AssetDeleteListener _assetDeleteListener) {
        this.AssetAcquisitionDetialList = dcDetialEntities;
        this.mLayoutInflater = LayoutInflater.from(_context);
        this.context = _context;
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        // Measured once here, so the dialog width follows the screen width at construction, not at
        // the time the dialog opens.
        width = wm.getDefaultDisplay().getWidth();
        this.assetNumChangeListener = _assetNumChangeListener;
        this.assetDeleteListener = _assetDeleteListener;
    }

    @Override
    public int getCount() {
        return AssetAcquisitionDetialList.size();
    }

    @Override
    public Object getItem(int position) {
        return AssetAcquisitionDetialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.listv_item_asset_acquisition, null);

            viewHolder.assetAcquisitionPCategory = (TextView) convertView.findViewById(R.id.asset_acquisition_p_category);
            viewHolder.assetAcquisitionCCategory = (TextView) convertView.findViewById(R.id.asset_acquisition_c_category);
            viewHolder.assetAcquisitionAmount = (TextView) convertView.findViewById(R.id.asset_acquisition_amount);
            viewHolder.textvAssetDelete = (TextView) convertView.findViewById(R.id.textv_asset_delete);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.assetAcquisitionPCategory.setText(AssetAcquisitionDetialList.get(position).getEntity().getP_CATEGORY_CODE());
        viewHolder.assetAcquisitionCCategory.setText(AssetAcquisitionDetialList.get(position).getEntity().getC_CATEGORY_CODE());
        viewHolder.assetAcquisitionAmount.setText(String.valueOf(AssetAcquisitionDetialList.get(position).getEntity().getAMOUNT()));

        // Copied into a local that the click listener captures, so the edit callback writes into
        // this row's amount TextView.
        ViewHolder holder = viewHolder;
        // The listener is replaced on every bind, so a recycled row always opens the dialog for
        // the position it currently shows.
        viewHolder.assetAcquisitionAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditChangeListener l = new EditChangeListener() {
                    @Override
                    public void onEditChange(String v) {
                        holder.assetAcquisitionAmount.setText(v);
                    }
                };

                showEditNumDialog(position,l);
            }
        });

        // Made visible on every bind so each row offers deletion.
        viewHolder.textvAssetDelete.setVisibility(View.VISIBLE);
        viewHolder.textvAssetDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported; the listener must remove the item and refresh the
                // list for the row to go away.
                assetDeleteListener.onAssetDelete(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView assetAcquisitionPCategory;
        TextView assetAcquisitionCCategory;
        TextView assetAcquisitionAmount;
        TextView textvAssetDelete;//资产投放删除
    }

    /**
     * Lets the dialog push the confirmed text back into the row that opened it.
     */
    public interface EditChangeListener {
        void onEditChange(String v);
    }

    /**
     * Receives the confirmed amount as the raw text typed and the item position, after the entity
     * has already been updated.
     */
    public interface AssetNumChangeListener {
        void onAssetNumChange(String editValue, int position);
    }

    /**
     * Receives the position of the row whose delete control was tapped.
     */
    public interface AssetDeleteListener {
        void onAssetDelete(int position);
    }

    /**
     * Builds and shows the amount dialog for item pos and stores it in the dialog field. Minus and
     * plus change only the number in the text field; only the confirm button commits it. On
     * confirm the entity is updated first, then listener updates the row text, then
     * assetNumChangeListener gets the same string with pos.
     */
    private void showEditNumDialog(final int pos, final EditChangeListener listener) {
        View diaView = View.inflate(context, R.layout.dialog_edit_assest_num, null);
        final EditText dialog_edit_value = (EditText) diaView.findViewById(R.id.dialog_edit_value);
        ImageView dialog_image_remove = (ImageView) diaView.findViewById(R.id.dialog_image_remove);
        dialog_image_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valueStr = dialog_edit_value.getText().toString();
                // An empty field makes minus do nothing.
                if (valueStr.isEmpty()) {
                    return;
                }
                int value = Integer.parseInt(valueStr);
                // Floors at zero: "3" becomes "2", while "0" stays "0".
                if (value > 0)
                    dialog_edit_value.setText(String.valueOf(--value));
            }
        });
        ImageView dialog_image_plus = (ImageView) diaView.findViewById(R.id.dialog_image_plus);
        dialog_image_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valueStr = dialog_edit_value.getText().toString();
                if (valueStr.isEmpty()) {
                    // Plus treats an empty field as 0, so the first tap shows "1".
                    valueStr = "0";
                }
                int value = Integer.parseInt(valueStr);
                dialog_edit_value.setText(String.valueOf(++value));
            }
        });
        Button btnLeft = (Button) diaView.findViewById(R.id.dialog_left_btn);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the dialog's decor view token before cancelling,
                // so it does not stay open after the dialog closes.
                if (dialog != null) {
                    View v = dialog.getWindow().peekDecorView();
                    if (v != null) {
                        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    dialog.cancel();
                }
            }
        });
        Button btnRight = (Button) diaView.findViewById(R.id.dialog_right_btn);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_edit_value != null) {
                    String editValue = dialog_edit_value.getText().toString();
                    // Empty input commits nothing and notifies no listener, but the dialog still
                    // closes below.
                    if (!editValue.isEmpty()) {
                        // The entity in the shared list is changed before either listener runs, so
                        // listeners already see the new amount.
                        AssetAcquisitionDetialList.get(pos).getEntity().setAMOUNT(Integer.parseInt(editValue));
                        listener.onEditChange(editValue);
                        assetNumChangeListener.onAssetNumChange(editValue, pos);
                    }
                }
                if (dialog != null) {
                    View v = dialog.getWindow().peekDecorView();
                    if (v != null) {
                        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    dialog.cancel();
                }
            }
        });
        // Created after the button handlers are wired; they read the dialog field only when
        // clicked, so they act on this new dialog.
        dialog = new Dialog(context, R.style.my_dialog_style);
        dialog.setContentView(diaView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80% of the stored screen width, e.g. 1080 px gives 864 px.
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        // Back press and outside touches do not close it, so only the cancel and confirm buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
