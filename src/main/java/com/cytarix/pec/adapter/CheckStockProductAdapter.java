/*
 * Shows one row per InventorySummaryEntity with a product name, two count fields (ZCP and JQP)
 * edited through a numeric keyboard dialog, and a detail button. Touching a count field opens the
 * dialog seeded with the field's tag, which is its JL value. A confirmed result is checked against
 * the matching summed total. If it is not below that total, it is written to the field and the
 * entity and reported through inputData. Clicking the detail button finds the row by the position
 * stored in the button's tag and passes the entity to buttonClick.
 */
package com.cytarix.pec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.util.KeyBoardNumberDialogUtils;
import com.cytarix.pec.util.ToastUtils;

import java.util.List;

public class CheckStockProductAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<InventorySummaryEntity> mInvSummaryList;
	private KeyBoardNumberDialogUtils mKeyBoardDialog;
	private boolean mIsScan;// 是否为扫描
	private View mView;
	private EidtViewInputListener mListener;

	public void setEditViewInputListener(EidtViewInputListener listener) {
		this.mListener = listener;
	}

	public interface EidtViewInputListener {
		/**
		 * fieldIndex is 0 for ZCP and 1 for JQP.
		 */
		void inputData(InventorySummaryEntity result, int fieldIndex);

		void buttonClick(InventorySummaryEntity entity);
	}

	public CheckStockProductAdapter(View v, Context mContext, List<InventorySummaryEntity> mInvSummaryList,
			boolean isScan) {
		this.mContext = mContext;
		this.mInvSummaryList = mInvSummaryList;
		this.mIsScan = isScan;
		this.mView = v;
	}

	@Override
	public int getCount() {
		return mInvSummaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInvSummaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		final InventorySummaryEntity invSummary = mInvSummaryList.get(position);
		// Rows are not recycled: each call inflates a new layout and binds the listeners to this
		// position's entity.
		v = LayoutInflater.from(mContext).inflate(R.layout.layout_check_stock_item, null);
		TextView mProductName = (TextView) v.findViewById(R.id.item_tv_title);
		final EditText mZCPCount = (EditText) v.findViewById(R.id.product_zcp_count);
		final EditText mJQPCount = (EditText) v.findViewById(R.id.product_jqp_count);
		Button mDetailBtn = (Button) v.findViewById(R.id.detail_btn);
		// The adapter itself is the click listener for every detail button; the tag holds the
		// position that onClick uses to find the row.
		mDetailBtn.setOnClickListener(this);
		mDetailBtn.setTag(position);
		mZCPCount.setTag(invSummary.getZCPJL());
		mJQPCount.setTag(invSummary.getJQPJL());

		if (mIsScan) {
			mZCPCount.setEnabled(false);
			mJQPCount.setEnabled(false);
		}

		mProductName.setText(invSummary.getPRODUCT_NAME());
		mZCPCount.setText(invSummary.getZCP());
		mJQPCount.setText(invSummary.getJQP());

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View keyboardLayout = inflater.inflate(R.layout.keyboard_count_1, (ViewGroup) mView);
		// This field is replaced on every getView call, and the touch listeners read it at tap
		// time, so they use the dialog from the latest call.
		mKeyBoardDialog = new KeyBoardNumberDialogUtils(keyboardLayout, mContext);

		mJQPCount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mJQPCount.getTag(), new KeyBoardNumberDialogUtils.OnTextSetListener() {
						@Override
						public void onTextSet(String finalValue, String senderValue) {
							// A null JQPSUM gives a floor of 0. With JQPSUM "5", entering "3"
							// shows a toast and leaves the field and entity unchanged, while "5"
							// or "8" is accepted. An empty or null entry skips the check and is
							// stored.
							int sum = 0;
							if (invSummary.getJQPSUM() != null) {
								sum = Integer.valueOf(invSummary.getJQPSUM());
							}
							if (senderValue != null && !TextUtils.equals("", senderValue)
									&& Integer.valueOf(senderValue).intValue() < sum) {
								ToastUtils.showCenterToast(mContext, "输入的数量不能小于汇总数量!");
							} else {
								mJQPCount.setText(senderValue);
								mJQPCount.setTag(finalValue);
								invSummary.setJQP(senderValue);
								invSummary.setJQPJL(finalValue);
								mListener.inputData(invSummary, 1);
							}
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});

		mZCPCount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mZCPCount.getTag(), new KeyBoardNumberDialogUtils.OnTextSetListener() {
						@Override
						public void onTextSet(String finalValue, String senderValue) {
							// The ZCP floor comes from getZXPSUM; the same null, empty and
							// below-floor rules as for the JQP field apply.
							int zcpSum = 0;
							if (invSummary.getZXPSUM() != null) {
								zcpSum = Integer.valueOf(invSummary.getZXPSUM());
							}
							if (senderValue != null && !TextUtils.equals("", senderValue)
									&& Integer.valueOf(senderValue).intValue() < zcpSum) {
								ToastUtils.showCenterToast(mContext, "输入的数量不能小于汇总数量!");
							} else {
								mZCPCount.setText(senderValue);
								mZCPCount.setTag(finalValue);
								invSummary.setZCP(senderValue);
								invSummary.setZCPJL(finalValue);
								mListener.inputData(invSummary, 0);
							}
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});

		return v;
	}

	@Override
	public void onClick(View view) {
		// The tag is the position set in getView, so it indexes mInvSummaryList as the list stands
		// at click time.
		int pos = (Integer) view.getTag();
		InventorySummaryEntity entity = mInvSummaryList.get(pos);
		mListener.buttonClick(entity);
	}
}
