/*
 * Builds a read-only summary of ordered products: showGather replaces the contents of a container
 * layout with one inflated row per map value. In each value, keys 0 to 4 hold the product name,
 * ordered boxes, ordered bottles or pieces, gift boxes and gift bottles or pieces.
 */
package com.cytarix.pec.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 已下汇总详情汇总
 */
public class OrderGatherFragment extends AbstractBaseFragment
{
	
	private LinearLayout mParentLayoutProduct;
	
	
	@Override
	protected int getLayoutResID()
	{
		return R.layout.fragment_order_gather;
	}

	@Override
	protected void bindListener()
	{
		
	}

	@Override
	protected void unbindListener()
	{
		
	}
	
	

	@Override
	protected void initialization()
	{
		super.initialization();
		initView();
	}
	
	
	private void initView()
	{
		mParentLayoutProduct = (LinearLayout) mBaseView.findViewById(R.id.layout_order_item);
	}
	
	
	/**
	 * 展示汇总
	 */
	public void showGather(Map<String, HashMap<Integer, String>> orderGather)
	{
		// Needs initialization to have run first, because the container is found there.
		loadProductItem(orderGather);
	}
	
	/**
	 * 填充数据
	 * 
	 * @param orderGather
	 */
	private void loadProductItem(Map<String, HashMap<Integer, String>> orderGather)
	{

		// Old rows are removed so that repeated calls don't stack rows.
		mParentLayoutProduct.removeAllViews();
		// Rows appear in the map's own value iteration order; the map's keys are not used.
		for (HashMap<Integer, String> order : orderGather.values())
		{
			// 从xml文件解析
			LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_item, null);

			// 已选择产品名
			TextView productName = (TextView) item.findViewById(R.id.text_product);
			String product_name = order.get(0);
			// A missing or empty value leaves the text the layout defines unchanged.
			if (!TextUtils.isEmpty(product_name))
			{
				productName.setText(product_name);
			}
			// Each field is made non-focusable and the remove button is hidden, so the row can't
			// be edited.
			productName.setFocusable(false);
			
			// remove按钮隐藏
			ImageButton ibRemove = (ImageButton) item.findViewById(R.id.remove_item);
			ibRemove.setVisibility(View.GONE);
			
			//订货量，箱数
			EditText orderBox = (EditText) item.findViewById(R.id.count_order_box);
			String qty_f = order.get(1);
			if(!TextUtils.isEmpty(qty_f))
			{
				orderBox.setText(qty_f);
			}
			orderBox.setFocusable(false);
			
			
			//订货量，瓶/件数
			EditText orderBag = (EditText) item.findViewById(R.id.count_order_bag);
			String qty_i = order.get(2);
			if(!TextUtils.isEmpty(qty_i))
			{
				orderBag.setText(qty_i);
			}
			orderBag.setFocusable(false);
			
			
			//赠送量，箱数
			EditText freeBox = (EditText) item.findViewById(R.id.count_free_box);
			String gift_qty = order.get(3);
			if(!TextUtils.isEmpty(gift_qty))
			{
				freeBox.setText(gift_qty);
			}
			freeBox.setFocusable(false);

			
			//赠送量，瓶/件数
			EditText freeBag = (EditText) item.findViewById(R.id.count_free_bag);
			String gift_qty_bag = order.get(4);
			if(!TextUtils.isEmpty(gift_qty_bag))
			{
				freeBag.setText(gift_qty_bag);
			}
			freeBag.setFocusable(false);
			
			mParentLayoutProduct.addView(item);
		}
	}
	
	
	
}
