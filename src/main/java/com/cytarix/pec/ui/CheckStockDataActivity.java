/*
 * Shows one product's inventory summary and its per-month detail rows so they can be edited, then
 * checks and saves them and returns the summary to the activity that started this screen. The
 * intent extras read in initData fill the summary and detail list, and initView binds them to the
 * count fields and the list adapter. Field touches open one shared numeric keyboard dialog, and
 * adapter row edits arrive through inputData. Both set a dirty flag. The next button and a menu
 * item post MSG_SAVE_AND_NEXT to the handler. If the flag is set, the handler saves before
 * finishing, and a failed check or save keeps the screen open.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cytarix.pec.adapter.CheckStockDataAdapter;
import com.cytarix.pec.adapter.CheckStockDataAdapter.EidtViewInputListener;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventoryDetailEntity;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.util.KeyBoardNumberDialogUtils;
import com.cytarix.pec.util.KeyBoardNumberDialogUtils.OnTextSetListener;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CheckStockDataActivity extends AbstractBaseActivity implements
		OnItemClickListener, OnItemSelectedListener, EidtViewInputListener {

	/**
	 * The only message code the handler acts on, so a button press and a menu choice both go
	 * through the same save-then-finish path.
	 */
	private static final int MSG_SAVE_AND_NEXT = 289;
	private InventorySummaryEntity mInvSummary;
	private EditText mZcpCountView,et_zxp_count;
	private EditText mTodayStockOutCountView;
	private EditText mTodayStockInCountView;
	private EditText mOutStockNoinCountView;
	private Context mContext;
	private boolean mIsScan;
	private CheckStockDataAdapter mCheckStockDataAdapter;
	private List<InventoryDetailEntity> mInventoryDetailList;
	/**
	 * Month-keyed record of row edits made through inputData, holding at most one entry per
	 * MONTH_NAME.
	 */
	private List<InventoryDetailEntity> mCopyList;
	private Button nextBtn;
	private MyListView mListView;
	private SalePointDB mDB;
	/**
	 * Status string from the intent, passed unchanged to both database save calls.
	 */
	private String status;
	private KeyBoardNumberDialogUtils mKeyBoardDialog;
	/**
	 * Set by any keyboard or row edit and never cleared. When it is false, the handler finishes
	 * without writing anything.
	 */
	private boolean mDataChangeFlag;

	/**
	 * The context must be an Activity because of the cast. The caller gets the edited summary back
	 * in onActivityResult under the given requestCode.
	 */
	public static void actionStart(Context context, InventorySummaryEntity invSummary, int requestCode, boolean isScan, String status) {
		Intent intent = new Intent(context, CheckStockDataActivity.class);
		intent.putExtra("INVSUMMARY", invSummary);
		intent.putExtra("MISSCAN", isScan);
		intent.putExtra("STATUS", status);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_check_stock_data;
	}

	@Override
	protected void initialization() {
		// The data must be loaded before the views are built, because initView reads mInvSummary
		// and hands mInventoryDetailList to the adapter.
		super.initialization();
		initData();
		initView();
	}

	private void initData() {
		mInvSummary = (InventorySummaryEntity) getIntent().getSerializableExtra("INVSUMMARY");
		// The flag is read back through the Serializable accessor and unboxed into a primitive
		// boolean.
		mIsScan = (Boolean)getIntent().getSerializableExtra("MISSCAN");
		mContext = this;
		mDB = new SalePointDB(mContext);
		status = getIntent().getStringExtra("STATUS");
		mInventoryDetailList = new ArrayList<InventoryDetailEntity>();
		mCopyList = new ArrayList<InventoryDetailEntity>();
		// Replaces the empty list created above with the database rows for this inventory and
		// product. The adapter then edits these same entity objects.
		mInventoryDetailList = mDB.getInventoryDetail(mInvSummary.getINVENTORY_ID(),mInvSummary.getPRODUCT_ID()) ;
	}

	@SuppressLint("NewApi")
	private void initView() {
		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText(mInvSummary.getPRODUCT_NAME());
		
		mZcpCountView = (EditText) findViewById(R.id.et_zcp_count);
		et_zxp_count = (EditText) findViewById(R.id.et_zxp_count);
		// Each field shows the displayed count as its text and keeps the companion JL value as its
		// tag. The tag seeds the keyboard dialog and is written back in setInvSummaryData.
		mZcpCountView.setText(mInvSummary.getZCP());
		mZcpCountView.setTag(mInvSummary.getZCPJL());
		et_zxp_count.setText(mInvSummary.getZJCWQ());
		et_zxp_count.setTag(mInvSummary.getZJCWQJL());
		mTodayStockOutCountView = (EditText) findViewById(R.id.et_today_stock_out);
		mTodayStockOutCountView.setText(mInvSummary.getDRCJHCC());
		mTodayStockOutCountView.setTag(mInvSummary.getDRCJHCCJL());
		mTodayStockInCountView = (EditText) findViewById(R.id.et_today_stock_in);
		mTodayStockInCountView.setText(mInvSummary.getCJHDRCC());
		mTodayStockInCountView.setTag(mInvSummary.getCJHDRCCJL());
		
		mOutStockNoinCountView = (EditText) findViewById(R.id.et_out_stock_noin);
		mOutStockNoinCountView.setText(mInvSummary.getYJCHDRWFDC());
		mOutStockNoinCountView.setTag(mInvSummary.getYJCHDRWFDCJL());
		
		mListView = (MyListView) findViewById(R.id.lv_product_month);
		View view = findViewById(R.id.keyboard_1);
		mCheckStockDataAdapter = new CheckStockDataAdapter(view,mContext,mInventoryDetailList,mIsScan);
		mCheckStockDataAdapter.setEditViewInputListener(this);
		mListView.setAdapter(mCheckStockDataAdapter);
		mListView.setFastScrollAlwaysVisible(false);
		setListViewHeightBasedOnChildren(mListView);
		setEditViewTouchListeners();
		// In scan mode all five summary fields are read-only. The button label also switches
		// between the next-step text and the save text.
		if(mIsScan){
			mZcpCountView.setEnabled(false);
			mTodayStockOutCountView.setEnabled(false);
			mTodayStockInCountView.setEnabled(false);
			mOutStockNoinCountView.setEnabled(false);
			et_zxp_count.setEnabled(false);
		}
		nextBtn = (Button) findViewById(R.id.nextBtn);
		if(mIsScan)
			nextBtn.setText("下一步");
		else
			nextBtn.setText("保存");
	}
	
	private void setEditViewTouchListeners(){
		LayoutInflater inflater = getLayoutInflater(); 
		// Inflates the keyboard layout into the keyboard_1 container. The same container view is
		// also given to the adapter, so rows and fields share one keyboard area.
		View keyboardLayout = inflater.inflate(R.layout.keyboard_count_1, (ViewGroup) findViewById(R.id.keyboard_1)); 
		mKeyBoardDialog = new KeyBoardNumberDialogUtils(keyboardLayout, mContext);
		mZcpCountView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the field never takes focus in the
				// normal way. The dialog opens only on ACTION_UP, seeded with the field's current
				// tag.
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mZcpCountView.getTag(), new OnTextSetListener() {

						@Override
						public void onTextSet(String finalValue, String senderValue) {
							// The dialog returns two values: senderValue becomes the visible text
							// and finalValue becomes the tag that is saved as the JL field.
							mZcpCountView.setText(senderValue);	
							mZcpCountView.setTag(finalValue);
							mDataChangeFlag = true;
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
		
		et_zxp_count.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String)et_zxp_count.getTag(), new OnTextSetListener() {

						@Override
						public void onTextSet(String finalValue, String senderValue) {
							et_zxp_count.setText(senderValue);	
							et_zxp_count.setTag(finalValue);
							mDataChangeFlag = true;
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
		
		mTodayStockOutCountView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mTodayStockOutCountView.getTag(), new OnTextSetListener() {

						@Override
						public void onTextSet(String finalValue, String senderValue) {
							mTodayStockOutCountView.setText(senderValue);	
							mTodayStockOutCountView.setTag(finalValue);
							mDataChangeFlag = true;
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
		
		mTodayStockInCountView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mTodayStockInCountView.getTag(), new OnTextSetListener() {

						@Override
						public void onTextSet(String finalValue, String senderValue) {
							mTodayStockInCountView.setText(senderValue);	
							mTodayStockInCountView.setTag(finalValue);
							mDataChangeFlag = true;
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
		
		mOutStockNoinCountView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					mKeyBoardDialog.BuilderUpdate("记录键盘", (String) mOutStockNoinCountView.getTag(), new OnTextSetListener() {

						@Override
						public void onTextSet(String finalValue, String senderValue) {
							mOutStockNoinCountView.setText(senderValue);	
							mOutStockNoinCountView.setTag(finalValue);
							mDataChangeFlag = true;
						}
					});
					mKeyBoardDialog.show();
				}
				return true;
			}
		});
	}
	
	/**
	 * Sums the measured height of every row and the dividers between them, so the list is sized to
	 * show all its rows at once. For example, 3 rows of 50px with a 2px divider give 150 + 2*2 =
	 * 154.
	 */
	private void setListViewHeightBasedOnChildren(MyListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len  = listAdapter.getCount();
		for (int i = 0; i < len ; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Measuring with 0, 0 (unspecified mode) lets each row report its natural height
			// before the parent has sized it.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	protected void bindListener() {
		// Installs an empty item-click listener on the list.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// The activity itself handles the button through onClick.
		nextBtn.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mListView.setOnItemClickListener(null);
		nextBtn.setOnClickListener(null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			// The save is posted as a message rather than run directly, so it executes in a later
			// main-thread loop pass.
			handler.sendEmptyMessage(MSG_SAVE_AND_NEXT);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_AND_NEXT:
				// Validation and saving run only when something was edited. Otherwise the current
				// summary is returned as it is.
				if(mDataChangeFlag){
					if(saveInventoryData()){
						stepToNextTask();
					}else{
						ToastUtils.showCenterToast(mContext, "数据保存失败！");
					}
				}else{
					stepToNextTask();
				}				
				break;
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// A menu item with this id triggers the same path as the next button.
		case Menu.FIRST + 1:
			handler.sendEmptyMessage(MSG_SAVE_AND_NEXT);
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void releaseMemory() {
		
	}

	/**
	 * The result reflects the validation in setInvSummaryData and the detail save. The summary
	 * save's own outcome is not checked, and detail rows are written only if validation passes.
	 */
	protected boolean saveInventoryData() {
		boolean saved = setInvSummaryData();
		if(saved)
			mDB.saveInvsummaryEntity(mInvSummary, status);
		if(saved)
			saved = mDB.saveInvDetail(mInventoryDetailList, status);
		return saved;
	}
	
	/**
	 * Copies the five field texts into the summary. A JL value is overwritten only when its tag is
	 * non-empty. It then totals the detail rows and checks them against the summary. If it returns
	 * false, the copied field values stay in mInvSummary.
	 */
	private boolean setInvSummaryData(){
		mInvSummary.setZCP(mZcpCountView.getText().toString());
		if(!TextUtils.isEmpty((CharSequence) mZcpCountView.getTag()))
	    	mInvSummary.setZCPJL(mZcpCountView.getTag().toString());
		mInvSummary.setDRCJHCC(mTodayStockOutCountView.getText().toString());
		if(!TextUtils.isEmpty((CharSequence) mTodayStockOutCountView.getTag()))
	    	mInvSummary.setDRCJHCCJL(mTodayStockOutCountView.getTag().toString());
		mInvSummary.setCJHDRCC(mTodayStockInCountView.getText().toString());
		if(!TextUtils.isEmpty((CharSequence) mTodayStockInCountView.getTag()))
	    	mInvSummary.setCJHDRCCJL(mTodayStockInCountView.getTag().toString());
		mInvSummary.setYJCHDRWFDC(mOutStockNoinCountView.getText().toString());
		if(!TextUtils.isEmpty((CharSequence) mOutStockNoinCountView.getTag()))
	    	mInvSummary.setYJCHDRWFDCJL(mOutStockNoinCountView.getTag().toString());
		
		mInvSummary.setZJCWQ(et_zxp_count.getText().toString());
		if(!TextUtils.isEmpty((CharSequence) et_zxp_count.getTag()))
			mInvSummary.setZJCWQJL(et_zxp_count.getTag().toString());
		
		int mJQPSum = 0, mZXPSum = 0,mGQPSum = 0;
		for(InventoryDetailEntity entity : mInventoryDetailList){
			// Null or empty row values are skipped. Any other non-numeric text makes
			// Integer.valueOf throw NumberFormatException.
			if(!TextUtils.equals("", entity.getJQP())&& entity.getJQP() != null)
				mJQPSum += Integer.valueOf(entity.getJQP()).intValue();
			if(!TextUtils.equals("", entity.getZXP())&& entity.getZXP() != null)
				mZXPSum += Integer.valueOf(entity.getZXP()).intValue();
			if(!TextUtils.equals("", entity.getGQP()) && entity.getGQP() != null)
				mGQPSum += Integer.valueOf(entity.getGQP()).intValue();
		}
		mInvSummary.setJQPSUM(String.valueOf(mJQPSum));
		mInvSummary.setZXPSUM(String.valueOf(mZXPSum));
		mInvSummary.setGQP(String.valueOf(mGQPSum));
		// When JQPJL holds a non-zero value, the recorded JQP must be at least the row total. For
		// example, JQP "10" with rows 5 and 7 (sum 12) fails with a toast. Otherwise JQP and JQPJL
		// are both set to the row total.
		if(mInvSummary.getJQPJL() !=null && !TextUtils.equals("", mInvSummary.getJQPJL())&& !mInvSummary.getJQPJL().equals("0")){
			if(Integer.valueOf(mInvSummary.getJQP()).intValue() < mJQPSum){
				ToastUtils.showCenterToast(mContext, "即期品数据不一致！");
				return  false;
			}
		}else{
			mInvSummary.setJQP(String.valueOf(mJQPSum));
			mInvSummary.setJQPJL(String.valueOf(mJQPSum));
		}
		
		// ZCP here is the value just copied from the field. If it is empty or "0", it is derived
		// from the rows: rows of 3 and 4 give ZCP, ZXP and ZXPJL of "7". If it is non-zero, it
		// must not be below the ZXP row total.
		if(mInvSummary.getZCP() !=null && !TextUtils.equals("", mInvSummary.getZCP())&& !mInvSummary.getZCP().equals("0") ){
			if(Integer.valueOf(mInvSummary.getZCP()).intValue() < mZXPSum){
				ToastUtils.showCenterToast(mContext, "正常品数据不一致！");
				return  false;
			}
		}else{
			mInvSummary.setZCP(String.valueOf(mZXPSum));
			mInvSummary.setZXP(String.valueOf(mZXPSum));
			mInvSummary.setZXPJL(String.valueOf(mZXPSum));
		}
		return true;
	}
	
	protected void stepToNextTask() {//跳转到下一个任务
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the edited summary back from this key. The summary is returned even
		// when the save was skipped because nothing changed.
		bundle.putSerializable("RetureData", mInvSummary);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void inputData(InventoryDetailEntity invDetail,int index) {
		mDataChangeFlag = true;
		boolean isExistFlag = false;
		for(int i= 0; i<mCopyList.size();i++){
			// Months are matched by MONTH_NAME. A month seen for the first time is added as the
			// passed entity itself, and later edits to that month update that stored entry.
			if(mCopyList.get(i).getMONTH_NAME().equals(invDetail.getMONTH_NAME())){
				isExistFlag = true;
				if(index ==0){
					mCopyList.get(i).setJQP(invDetail.getJQP());
					mCopyList.get(i).setJQPJL(invDetail.getJQPJL());
				}else if(index ==1){
					mCopyList.get(i).setZXP(invDetail.getZXP());
					mCopyList.get(i).setZXPJL(invDetail.getZXPJL());
				}else if(index ==2){
					mCopyList.get(i).setGQP(invDetail.getGQP());
					mCopyList.get(i).setGQPJL(invDetail.getGQPJL());
				}
			}
		}
		if(!isExistFlag)
			mCopyList.add(invDetail);
	}

}
