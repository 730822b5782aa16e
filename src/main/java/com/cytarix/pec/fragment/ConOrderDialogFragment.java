/*
 * Shows an order confirmation dialog built from order category and delivery address lists passed
 * in the fragment arguments. In modify mode it also fills the fields from an existing order.
 * onAttach reads the arguments, and onCreateDialog inflates the layout and calls initView to bind
 * both spinners to those lists. The two selection listeners keep the chosen IDs in fields. The
 * positive button packs the order code, category ID, customer order code, remark and address ID
 * into a Bundle for the delegate set through setOnConfirmOrderDelegate.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.OrderCategoryEntity;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.util.GuidUtils;

import java.util.List;

/**
 * 订单确认
 */
@SuppressLint("NewApi")
public class ConOrderDialogFragment extends DialogFragment {

	/**
	 * Set to the host activity in onAttach; onCreateDialog casts it back to Activity to get its
	 * layout inflater.
	 */
	private Context mContext;
	/** 订单类型*/
	private List<OrderCategoryEntity> mOrderCategory;
	/** 送货地址*/
	private List<DeliverAddrEntity> mDeliverAddress;
	/**
	 * View references assigned in initView and read again when the positive button is clicked.
	 */
	private TextView mTextOrderCode;
	private Spinner mSpinnerOrderType;
	private Spinner mSpinnerExpressAddress;
	private EditText mEditCustOrderCode;
	private EditText mEditRemark;
	/** 是否是修改订单*/
	private boolean mIsModifyOrder;
	/** 已存在的订单 修改订单时用*/
	private OrderEntity mExistedOrder;
	/**
	 * IDs of the current spinner choices, written by the two selection listeners and sent as they
	 * stand on confirm; an empty string means nothing is selected.
	 */
	private String mSelectedOrderCategoryId;
	private String mSelectedDeliverAddressId;
	
	/**
	 * 通知代理
	 *
	 */
	public interface OnConfirmOrderDelegate {
		
		/**
		 * 确认
		 * @param orderInfo 存储订单的 订单类型 订单编号 客户订单编号 备注 送货地址
		 */
		public void onConfirm(Bundle orderInfo);
	}
	
	/**
	 * Receives the order Bundle on confirm; while it is null the positive button only closes the
	 * dialog.
	 */
	private OnConfirmOrderDelegate mDelegate;
	
	/**
	 * Reads the keys "OrderCategory", "DeliverAddress" and "IsModifyOrder"; "OrderEntity" is read
	 * only when modify mode is on. The selected IDs restart as empty strings, so a confirm before
	 * any spinner callback sends empty category and address values.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = this.getActivity();
		//获取 传入的参数
		Bundle data = getArguments();
		if (data != null) {
			mOrderCategory = (List<OrderCategoryEntity>) data.getSerializable("OrderCategory");
			mDeliverAddress = (List<DeliverAddrEntity>) data.getSerializable("DeliverAddress");
			mIsModifyOrder = data.getBoolean("IsModifyOrder",false);
			if(mIsModifyOrder){
				mExistedOrder=  (OrderEntity) data.getSerializable("OrderEntity");
			}
		}
		mSelectedOrderCategoryId ="";
		mSelectedDeliverAddressId ="";
	}
	
	/**
	 * initView must run before create so the view fields exist when the button listener later
	 * reads them.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater=((Activity)mContext).getLayoutInflater();
		final View conOrderView=inflater.inflate(R.layout.fragment_confirm_order_layout, null);
		initView(conOrderView);
		builder.setView(conOrderView)
		.setTitle("\u8ba2\u5355\u786e\u8ba4")
		.setInverseBackgroundForced(true)
		.setPositiveButton("\u786e  \u5b9a", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(mDelegate != null){
					// The category and address values come from the listener fields, not from the
					// spinners, so they hold IDs rather than display text.
					Bundle orderInfo = new Bundle();
					String orderCode = mTextOrderCode.getText().toString();
					String custOrderCode = mEditCustOrderCode.getText().toString();
					String remark = mEditRemark.getText().toString();
					orderInfo.putString("OrderCode", orderCode);
					orderInfo.putString("OrderCategory", mSelectedOrderCategoryId);
					orderInfo.putString("CustOrderCode", custOrderCode);
					orderInfo.putString("Remark", remark);
					orderInfo.putString("Address", mSelectedDeliverAddressId);//DeliverAddrId
					mDelegate.onConfirm(orderInfo);
				}
			}
		})
		.setNegativeButton("\u53d6  \u6d88", null);
		
		return builder.create();
	}
	
	/**
	 * 加载 订单类型等
	 */
	private void initView(View view) {
		// Each spinner adapter wraps its argument list directly, so spinner position i is list
		// index i, and the listeners rely on that.
		mTextOrderCode = (TextView) view.findViewById(R.id.text_order_code);
		//订单类型
		mSpinnerOrderType = (Spinner) view.findViewById(R.id.sp_order_type);
		ArrayAdapter<OrderCategoryEntity> orderCategoryAdapter = new ArrayAdapter<OrderCategoryEntity>(mContext, android.R.layout.simple_spinner_item,mOrderCategory);  
		orderCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		mSpinnerOrderType.setAdapter(orderCategoryAdapter);  
		mSpinnerOrderType.setOnItemSelectedListener(onOrderCategorySelect);
		//送货地址
		mSpinnerExpressAddress = (Spinner) view.findViewById(R.id.sp_express_address);
		ArrayAdapter<DeliverAddrEntity> deliveraddrAdapter = new ArrayAdapter<DeliverAddrEntity>(mContext, android.R.layout.simple_spinner_item,mDeliverAddress);  
		deliveraddrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		mSpinnerExpressAddress.setAdapter(deliveraddrAdapter);
		mSpinnerExpressAddress.setOnItemSelectedListener(onDeliverAddrSelect);
		//客户订单编号
		mEditCustOrderCode = (EditText) view.findViewById(R.id.edit_cust_order_code);
		//备注
		mEditRemark = (EditText) view.findViewById(R.id.edit_remark);
		//修改预览单 重新设置值
		if(mIsModifyOrder){
			// Text fields are copied from the existing order before the spinners are matched to
			// its category and address IDs.
			mTextOrderCode.setText(mExistedOrder.getORDER_CODE());
			mEditRemark.setText(mExistedOrder.getREMARK());
			mEditCustOrderCode.setText(mExistedOrder.getCUST_ORDER());
			String category_id = mExistedOrder.getCATEGORY_ID();
			if(!TextUtils.isEmpty(category_id)){
				// Linear search for the first category whose ID equals the order's. For example,
				// ID "B" in a list with IDs A, B, C selects position 1. With no match, the spinner
				// keeps its default position.
				int size = mOrderCategory.size();
				for (int i = 0; i < size; i++) {
					OrderCategoryEntity order_category = mOrderCategory.get(i);
					if (TextUtils.equals(category_id, order_category.getCATEGORY_ID())) {
						mSpinnerOrderType.setSelection(i);
						break;
					}
				}
			}
			String deliverAddrId = mExistedOrder.getDELIVER_ADDR();
			if(!TextUtils.isEmpty(deliverAddrId)){
				// Same search over addresses, matching the order's DELIVER_ADDR against each
				// DELIVER_ADDR_ID.
				int size = mDeliverAddress.size();
				for (int i = 0; i < size; i++) {
					DeliverAddrEntity deliver_addr = mDeliverAddress.get(i);
					if (TextUtils.equals(deliverAddrId, deliver_addr.getDELIVER_ADDR_ID())) {
						mSpinnerExpressAddress.setSelection(i);
						break;
					}
				}
			}
		}else{
			// A new order gets a freshly generated code from GuidUtils.OrderCode instead of a
			// stored one.
			mTextOrderCode.setText(GuidUtils.OrderCode());
		}
	}
	
	/**
	 * 选择订单类型
	 */
	private final OnItemSelectedListener onOrderCategorySelect = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes mOrderCategory because the adapter wraps that same list.
			mSelectedOrderCategoryId = mOrderCategory.get(pos).getCATEGORY_ID();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			mSelectedOrderCategoryId ="";
		}
	};
	
	/**
	 * 选择送货地址
	 */
	private final OnItemSelectedListener onDeliverAddrSelect =new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes mDeliverAddress for the same reason as the category listener.
			mSelectedDeliverAddressId = mDeliverAddress.get(pos).getDELIVER_ADDR_ID();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			mSelectedDeliverAddressId ="";
		}
	};
	
	/**
	 * Call this before the user confirms; without a delegate the entered data is not reported
	 * anywhere.
	 */
	public void setOnConfirmOrderDelegate(OnConfirmOrderDelegate delegate){
		mDelegate = delegate;
	}
}
