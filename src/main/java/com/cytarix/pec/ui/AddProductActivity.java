/*
 * Lets the user pick products from the local database and hands the chosen ones back to the
 * starting activity. initData runs one query through ManagerDB with an empty keyword, no
 * categories and the passed product ID, using getProductBySearch when START is "1" and
 * getProductBySearch1 otherwise; initView then binds the result list to the adapter. Typing a
 * keyword or confirming the category dialog reruns the same query and sends the rows to the
 * handler as message 291. The handler replaces the list's contents and clears checked rows.
 * mSelectCategoryList is shared by the search listener and the dialog, so each search keeps the
 * last confirmed category filter. The select button puts the checked rows into an ADD_PRODUCT
 * extra with RESULT_OK and finishes.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.AddProductAdapter;
import com.cytarix.pec.adapter.ProductSelectAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 追加商品界面
 */
public class AddProductActivity extends AbstractBaseActivity
{
	// UI控件
	private Button mCancel, mSelect;
	private ListView listView;
	private ImageView mBtnCategory;
	private ClearableEditText mEditSearch;

	private ListView mListView;
	private LinearLayout layout;
	//
	private AddProductAdapter mProductAdapter;
	private List<ProductEntity> mProducts;

	private AlertDialog mCategorySelectDialog;
	// ///////////
	private ManagerDB mDB;
	private String[] mCategoryItems;
	private boolean[] mCategoryChecks;
	private List<ProductCategoryEntity> mProductCategoryList;
	private List<String> mSelectCategoryList;
	//
	private Context mContext;
	//
	private String mProductID;
	// "1" 时使用 getProductBySearch，否则使用 getProductBySearch1
	private String start;

	/**
	 * 获取商品列表开启的函数
	 * 
	 * @param context
	 */
	public static void actionStart(Context context, int requestCode,
			String productID, String start)
	{
		// context is cast to Activity below, so callers must pass an Activity; the two extras are
		// read back in initData under the same keys.
		Intent intent = new Intent(context, AddProductActivity.class);
		intent.putExtra("productID", productID);
		intent.putExtra("START", start);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getLayoutResID()
	{
		return R.layout.activity_add_product;
	}

	@Override
	protected void bindListener()
	{
		mSelect.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mBtnCategory.setOnClickListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	@Override
	protected void unbindListener()
	{
		mSelect.setOnClickListener(null);
		mCancel.setOnClickListener(null);
		mBtnCategory.setOnClickListener(null);
		mEditSearch.setOnTextChangeDelegate(null);
	}

	@Override
	public void releaseMemory()
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_select:
			SparseBooleanArray checkedItems = mListView
					.getCheckedItemPositions();
			// getCheckedItemPositions returns null when the list has no choice mode, and then the
			// button does nothing.
			if (checkedItems != null)
			{
				// 商品数不能小于1
				if (checkedItems.indexOfValue(true) < 0)
				{
					// The array can keep false entries for rows that were checked and then
					// unchecked, so its size alone does not prove that a row is selected.
					ToastUtils.showCenterToast(mContext, "请至少添加一个商品!");
				} else
				{
					ListAdapter adapter = mListView.getAdapter();
					List<ProductEntity> products = new ArrayList<ProductEntity>();
					// Worked example: entries {2=true, 5=false, 7=true} yield the adapter items at
					// positions 2 and 7, in key order.
					for (int i = 0; i < checkedItems.size(); i++)
					{
						if (checkedItems.valueAt(i))
						{
							ProductEntity product = (ProductEntity) adapter
									.getItem(checkedItems.keyAt(i));
							products.add(product);
						}
					}
					Intent data = new Intent();
					// The list travels as a Serializable extra, so every ProductEntity in it must
					// be serializable for the result intent to be delivered.
					data.putExtra("ADD_PRODUCT", (Serializable) products);
					this.setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
			break;
		case R.id.button_cancel:
			DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
			break;
		case R.id.btn_category:
			createDialog();
			break;
		}
	}

	/**
	 * 商品类别多选对话创建
	 */
	public void createDialog()
	{
		// The dialog, its layout and the category arrays are built only on the first call and
		// reused afterwards, so categories are read from the database once per activity instance.
		if (mCategorySelectDialog == null)
		{
			layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.select_dialog, null);

			mProductCategoryList = mDB.getProductCategory();

			int length = mProductCategoryList.size();
			mCategoryItems = new String[length];
			// Only the length of mCategoryChecks is used, as the loop bound in the confirm
			// handler; its values stay false.
			mCategoryChecks = new boolean[length];

			for (int i = 0; i < length; i++)
			{
				mCategoryItems[i] = mProductCategoryList.get(i)
						.getCATEGORY_NAME();
				mCategoryChecks[i] = false;
			}
			mCategorySelectDialog = new AlertDialog.Builder(mContext).create();

			TextView title = (TextView) layout
					.findViewById(R.id.textView_title_center);
			Button buttonSelect = (Button) layout
					.findViewById(R.id.button_select);
			Button buttonCancel = (Button) layout
					.findViewById(R.id.button_cancel);
			listView = (ListView) layout.findViewById(R.id.listView);

			ProductSelectAdapter adapter = new ProductSelectAdapter(this,
					mCategoryItems);
			listView.setAdapter(adapter);

			title.setText("商品类别多选对话框");
			buttonSelect.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The filter is rebuilt from scratch on each confirm, so confirming with
					// nothing checked clears the category filter.
					mSelectCategoryList.clear();

					int length = mCategoryChecks.length;
					long checkIds[] = listView.getCheckItemIds();
					for (int i = 0; i < length; i++)
					{
						for (int j = 0; j < checkIds.length; j++)
						{
							// Each checked item ID is compared with the row index, so an ID is
							// taken to be the category's position in mProductCategoryList;
							// categories with an empty ID are left out of the filter.
							if (i == checkIds[j])
							{
								System.out.println(i);
								String category_id = mProductCategoryList
										.get(i).getCATEGORY_ID();
								if (!TextUtils.isEmpty(category_id))
								{
									mSelectCategoryList.add(category_id);
								}
							}
						}
					}
					// This path picks the same query as initData, based on start.
					List<ProductEntity> products;
					if ("1".equals(start))
					{
						products = mDB.getProductBySearch(
								mEditSearch.getText().toString(),
								mSelectCategoryList, mProductID);
					} else
					{
						products = mDB.getProductBySearch1(
								mEditSearch.getText().toString(),
								mSelectCategoryList, mProductID);
					}
					// The rows go through the handler as message 291 instead of touching the
					// adapter here, so every list refresh runs through one place.
					Message msg = handler.obtainMessage(291, products);
					handler.sendMessage(msg);
					mCategorySelectDialog.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mCategorySelectDialog.dismiss();
				}
			});
		}
		mCategorySelectDialog.show();
		// The content view is set after show() because the AlertDialog installs its own layout
		// while showing. The size is then taken from the screen: a 1080x1920 display gives a
		// dialog 864 wide and 1344 high.
		mCategorySelectDialog.getWindow().setContentView(layout);
		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mCategorySelectDialog
				.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		mCategorySelectDialog.getWindow().setAttributes(p); // 设置生效
	}

	////////////实时搜索监听//////////////
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate()
	{

		@Override
		public void onProvider(final String content)
		{
			// The query is posted to the handler, so it runs on the thread that created it, and
			// its rows arrive later as a separate 291 message; it uses whatever category filter
			// was last confirmed.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					List<ProductEntity> products = new ArrayList<ProductEntity>();
					if("1".equals(start)){
						products = mDB.getProductBySearch(content, mSelectCategoryList, mProductID);
					}else{
						products = mDB.getProductBySearch1(content, mSelectCategoryList, mProductID);
					}
					Message msg = handler.obtainMessage(291, products);
					handler.sendMessage(msg);
				}
			});
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the ManagerDB opened in initData.
		mDB.closeDB();
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			// 刷新商品列表
			case 291:
				List<ProductEntity> products = (List<ProductEntity>) msg.obj;
				// mProducts is refilled in place because the adapter holds this same list;
				// assigning a new list to the field would leave the adapter showing the old rows.
				// Checked positions are cleared because they refer to the previous rows.
				mProducts.clear();
				mListView.clearChoices();
				mProducts.addAll(products);

				mProductAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	// //////////
	@Override
	protected void initialization()
	{
		super.initialization();
		// initData must run first: initView hands mProducts to the adapter, so the list has to
		// exist by then.
		initData();
		initView();
	}

	private void initData()
	{
		/**
		 * 从Intent获取对象
		 */
		mContext = this;
		mDB = new ManagerDB(mContext);
		/** 存放商品类别的List*/
		mSelectCategoryList = new ArrayList<String>();
		/** 商品ID*/
		mProductID = (String) getIntent().getSerializableExtra("productID");
		// A null productID from the caller stays null here and is passed unchanged to every query.
		start =  getIntent().getStringExtra("START");
		if("1".equals(start)){
			// The first load uses an empty keyword and an empty category list, the same state
			// later searches start from.
			mProducts = mDB.getProductBySearch("", mSelectCategoryList, mProductID);
		}else{
			mProducts = mDB.getProductBySearch1("", mSelectCategoryList, mProductID);
		}
	}

	private void initView()
	{
		((TextView) findViewById(R.id.textView_title_center)).setText("添加商品");
		mSelect = (Button) findViewById(R.id.button_select);
		mCancel = (Button) findViewById(R.id.button_cancel);
		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);
		mBtnCategory = (ImageView) findViewById(R.id.btn_category);

		mListView = (ListView) findViewById(R.id.listView);
		mProductAdapter = new AddProductAdapter(mContext, mProducts);
		mListView.setAdapter(mProductAdapter);
	}
}
