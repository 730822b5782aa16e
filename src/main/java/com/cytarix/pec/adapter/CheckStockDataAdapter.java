/*
 * Shows one row per InventoryDetailEntity with a month name and three count fields, JQP, ZXP and
 * GQP, which are edited through a numeric keyboard dialog rather than by typing. Each field's tag
 * holds the entity's matching JL value and its text holds the count. Touching a field opens the
 * dialog seeded with the tag. The dialog's result writes the new text and tag back to both the
 * field and the entity, then reports the entity and a field index to the listener. In scan mode
 * the three fields are disabled.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.InventoryDetailEntity;
import com.cytarix.pec.util.KeyBoardNumberDialogUtils;

import java.util.List;

public class CheckStockDataAdapter extends BaseAdapter {
	private Context mContext;
	private List<InventoryDetailEntity> mInventoryDetailList;
	private KeyBoardNumberDialogUtils mKeyBoardDialog;
	private boolean mIsScan;
	private View mView;
	/**
	 * This must be set before any count is confirmed in the dialog, because each onTextSet calls
	 * it directly.
	 */
	private EidtViewInputListener mListener;

	public void setEditViewInputListener(EidtViewInputListener listener) {
		this.mListener = listener;
	}

	public interface EidtViewInputListener {
		/**
		 * fieldIndex is 0 for JQP, 1 for ZXP and 2 for GQP, following the order in which getView
		 * sets up the touch listeners.
		 */
		void inputData(InventoryDetailEntity result, int fieldIndex);
	}

	public CheckStockDataAdapter(View v, Context mContext, List<InventoryDetailEntity> mInventoryDetailList,
			boolean isScan) {
		this.mContext = mContext;
		this.mInventoryDetailList = mInventoryDetailList;
		this.mIsScan = isScan;
		this.mView = v;
	}

	@Override
	public int getCount() {
		return mInventoryDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInventoryDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		final InventoryDetailEntity entity = mInventoryDetailList.get(position);
		// convertView is ignored and a fresh row is inflated on every call, so the listeners and
		// the entity captured below always belong to this position.
		v = LayoutInflater.from(mContext).inflate(R.layout.layout_stock_data_item, null);
		TextView mMonthName = (TextView) v.findViewById(R.id.item_tv_month);
		final EditText mJQPCount = (EditText) v.findViewById(R.id.product_jqp_count);
		final EditText mZXPCount = (EditText) v.findViewById(R.id.product_zxp_count);
		final EditText mGQPCount = (EditText) v.findViewById(R.id.product_gqp_count);

		if (mIsScan) {
			mJQPCount.setEnabled(false);
			mZXPCount.setEnabled(false);
			mGQPCount.setEnabled(false);
		}

		mJQPCount.setTag(entity.getJQPJL());
		mZXPCount.setTag(entity.getZXPJL());
		mGQPCount.setTag(entity.getGQPJL());

		mMonthName.setText(entity.getMONTH_NAME().toString());
		mZXPCount.setText(entity.getZXP());
		mJQPCount.setText(entity.getJQP());
		mGQPCount.setText(entity.getGQP());

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// mKeyBoardDialog is a single field replaced on each getView call, so every row's
		// listeners open the dialog built by the most recent call.
		View keyboardLayout = inflater.inflate(R.layout.keyboard_count_1, (ViewGroup) mView);
		mKeyBoardDialog = new KeyBoardNumberDialogUtils(keyboardLayout, mContext);

		mJQPCount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens only on ACTION_UP, so it opens once per tap. Returning true
				// consumes every event, so the EditText's own touch handling does not run.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mJQPCount.getTag(), new KeyBoardNumberDialogUtils.OnTextSetListener() {
						@Override
						public void onTextSet(String finalValue, String senderValue) {
							// senderValue becomes the displayed count and the plain entity field;
							// finalValue becomes the JL tag and the JL entity field.
							mJQPCount.setText(senderValue);
							mJQPCount.setTag(finalValue);
							entity.setJQP(senderValue);
							entity.setJQPJL(finalValue);
							mListener.inputData(entity, 0);
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});

		mZXPCount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mZXPCount.getTag(), new KeyBoardNumberDialogUtils.OnTextSetListener() {
						@Override
						public void onTextSet(String finalValue, String senderValue) {
							mZXPCount.setText(senderValue);
							mZXPCount.setTag(finalValue);
							entity.setZXP(senderValue);
							entity.setZXPJL(finalValue);
							mListener.inputData(entity, 1);
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
		mGQPCount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mGQPCount.getTag(), new KeyBoardNumberDialogUtils.OnTextSetListener() {
						@Override
						public void onTextSet(String finalValue, String senderValue) {
							mGQPCount.setText(senderValue);
							mGQPCount.setTag(finalValue);
							entity.setGQP(senderValue);
							entity.setGQPJL(finalValue);
							mListener.inputData(entity, 2);
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});

		return v;
	}
}
