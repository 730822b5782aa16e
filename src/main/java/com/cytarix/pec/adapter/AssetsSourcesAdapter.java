/*
 * Lists requested asset items, each showing a parent category code, a child category code and an
 * amount, plus a delete link. Tapping the amount opens a modal dialog with minus and plus buttons
 * and a text field. Confirming a non-empty value writes it into the row's entity, updates the row
 * text through an EditChangeListener, and reports the new value and position through
 * AssetNumChangeListener. Deletion is only forwarded to AssetDeleteListener with the position. The
 * adapter itself never removes items.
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
import com.cytarix.pec.model.ApplyDetailEntity;

import java.util.List;

/**
 * 资产申请List适配器
 */
public class AssetsSourcesAdapter extends BaseAdapter {

	/**
	 * Shared with the caller by reference. Amount edits are written straight into these entities.
	 */
	private List<ApplyDetailEntity> ApplyDetailEntityList;
	private LayoutInflater mLayoutInflater;
	//点击输入数量及修改时使用的dialog
	private Dialog dialog;
	/**
	 * Kept for inflating the dialog layout and for looking up the input method service when
	 * closing it.
	 */
	private Context context;
	private AssetNumChangeListener assetNumChangeListener;
	private AssetDeleteListener assetDeleteListener;
	//屏幕宽度
	private int width;

	/**
	 * Screen width is read once here and later used to size the dialog. Both listeners must be
	 * non-null, because the click handlers call them without checks.
	 */
	public AssetsSourcesAdapter(List<ApplyDetailEntity> alist, Context context,AssetNumChangeListener assetNumChangeListener,AssetDeleteListener assetDeleteListener) {
		super();
		ApplyDetailEntityList = alist;
		mLayoutInflater = LayoutInflater.from(context);
		this.context=context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		this.assetNumChangeListener=assetNumChangeListener;
		this.assetDeleteListener=assetDeleteListener;
	}
	@Override
	public int getCount() {
		return ApplyDetailEntityList.size();
	}
	@Override
	public Object getItem(int position) {
		return ApplyDetailEntityList.get(position);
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
			convertView = mLayoutInflater.inflate(
					R.layout.listv_item_asset_acquisition, null);
			viewHolder.assetAcquisitionPCategory = (TextView) convertView.findViewById(R.id.asset_acquisition_p_category);
			viewHolder.assetAcquisitionCCategory= (TextView) convertView.findViewById(R.id.asset_acquisition_c_category);
			viewHolder.assetAcquisitionAmount= (TextView) convertView.findViewById(R.id.asset_acquisition_amount);
			viewHolder.textvAssetDelete=(TextView) convertView.findViewById(R.id.textv_asset_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Each row reads through getEntity(), so every item must carry a non-null entity.
		viewHolder.assetAcquisitionPCategory.setText(ApplyDetailEntityList.get(position).getEntity().getP_CATEGORY_CODE());
		viewHolder.assetAcquisitionCCategory.setText(ApplyDetailEntityList.get(position).getEntity().getC_CATEGORY_CODE());
		viewHolder.assetAcquisitionAmount.setText(String.valueOf(ApplyDetailEntityList.get(position).getEntity().getAMOUNT()));
		// A final copy lets the click listener below update this row's amount view after the
		// dialog confirms.
		final ViewHolder holder=viewHolder;
		//点击数量时弹出修改数量的对话框
		viewHolder.assetAcquisitionAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//数量修改后更新显示值
				EditChangeListener l=new EditChangeListener() {
					@Override
					public void onEditChange(String num) {
						holder.assetAcquisitionAmount.setText(num);
					}
				};
				//展示编辑资产数量的Dialog
				showEditNumDialog(position,l);
			}
		});
		// The delete link is made visible on every bind, and its listener is rebound so that it
		// carries the row's current position.
		viewHolder.textvAssetDelete.setVisibility(View.VISIBLE);
		viewHolder.textvAssetDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only reports the position. The caller must remove the item and refresh the list
				// itself.
				assetDeleteListener.onAssetDelete(position);
			}
		});
		return convertView;
	}
	//展示编辑资产数量的Dialog
	private void showEditNumDialog(final int pos, final EditChangeListener listener) {
		//引入自定义dialog控件
		View diaView = View.inflate(context, R.layout.dialog_edit_assest_num,null);
		//dialog上的资产数量输入框
		final EditText dialogEditValue = (EditText) diaView.findViewById(R.id.dialog_edit_value);
		// Integer.parseInt throws NumberFormatException if the field holds anything other than a
		// whole number.
		ImageView dialogImageRemove = (ImageView) diaView.findViewById(R.id.dialog_image_remove);
		/**
		 * 当MINUS被点击的时候，判断当前输入框的内容如果为空或者为0，则不能进行减操作，否则对文本框值进行减1
		 */
		dialogImageRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text or zero leaves the field unchanged, so the value never goes below 0.
				// For example, "5" becomes "4".
				String num = dialogEditValue.getText().toString();
				if (!num.isEmpty()) {
					int n = Integer.parseInt(num);
					if (n > 0) {
						n--;
						dialogEditValue.setText(String.valueOf(n));
					}
				}
			}
		});
		ImageView dialogImagePlus = (ImageView) diaView.findViewById(R.id.dialog_image_plus);
		/**
		 * 当ADD被点击的时候，判断当前输入框的内容如果为空或者为0，则对文本框值为1，否则对文本框值进行加1
		 */
		dialogImagePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text counts as 0, so the first tap on an empty field gives "1".
				String num = dialogEditValue.getText().toString();
				if (num.isEmpty()) {
					num = "0";
				}
				int n = Integer.parseInt(num);
				n++;
				dialogEditValue.setText(String.valueOf(n));
			}
		});
		Button btnLeft = (Button) diaView.findViewById(R.id.dialog_left_btn);
		/**
		 * 点击dialog中的取消，进行dialog关闭
		 */
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the dialog field at click time, which holds the dialog most recently
				// created by this method. The keyboard is hidden through the decor view's window
				// token before the dialog is cancelled.
				if (dialog != null) {
					View view = dialog.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					dialog.cancel();
				}
			}
		});
		Button btnRight = (Button) diaView.findViewById(R.id.dialog_right_btn);
		/**
		 * 点击dialog按钮的事件，主要用于点击后获取值
		 */
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogEditValue != null) {
					String num = dialogEditValue.getText().toString();
					// An empty field changes nothing. The dialog simply closes without notifying
					// anyone.
					if (!num.isEmpty()) {
						//设置list中的属性值
						ApplyDetailEntityList.get(pos).getEntity().setAMOUNT(Integer.parseInt(num));
						//修改原显示值
						listener.onEditChange(num);
						assetNumChangeListener.onAssetNumChange(num,pos);
					}
				}
				if (dialog != null) {
					View view = dialog.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					dialog.cancel();
				}
			}
		});
		// Each call builds a new dialog and overwrites the field. The cancel and confirm handlers
		// above therefore act on this latest instance.
		dialog = new Dialog(context,R.style.my_dialog_style);
		dialog.setContentView(diaView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog width is 80% of the screen width, truncated: for example, 1080 px gives 864.
		params.width = (int) (width * 0.80);
		dialog.getWindow().setAttributes(params);
		// Back presses and outside touches do not close the dialog, so only the two buttons can
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 用于输入框数值变化时修改被点击对象的原显示值
	 */
	public interface EditChangeListener {
		void onEditChange(String num);
	}

	/**
	 * 用于list中数据变化时,对外部的数据源进行修改
	 */
	public interface AssetNumChangeListener {
		void onAssetNumChange(String num,int pos);
	}
	public interface AssetDeleteListener {
		void onAssetDelete(int pos);
	}
	static class ViewHolder {
		TextView assetAcquisitionPCategory;
		TextView assetAcquisitionCCategory;
		TextView assetAcquisitionAmount;
		TextView textvAssetDelete;
	}

}
