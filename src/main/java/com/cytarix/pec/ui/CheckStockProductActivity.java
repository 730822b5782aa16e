/*
 * Lets the user enter stock-count quantities for every product of one inventory task, then save
 * them or move on to the photo step. The product list is loaded once into mInvSummaryList, and
 * shownList, the list the adapter draws, is refilled from it when the search box filters by
 * product name. Row edits come back through inputData and detail edits through onActivityResult;
 * both write into the shared entities, mark them changed and set mDataChangeFlag. The save button,
 * the next button and menu item 2 all post COMPLETE_TASK, whose handler saves only if something
 * changed and then either shows a toast or opens the next step.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytarix.pec.adapter.CheckStockProductAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;
import com.cytarix.pec.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 盘点作业界面，主要是录入盘点作业的原始数据
 *
 * */
public class CheckStockProductActivity extends AbstractBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CheckStockProductAdapter.EidtViewInputListener {

	/**
	 * Action for local broadcasts that ask this screen to redraw its list; see DataHandleReceiver
	 * for the extra it reads.
	 */
	public static final String CHECK_STOCK_RESULT_BROADCAST = "com.cytarix.pec.ui.CHECK_STOCK";
	/**
	 * Request code that onActivityResult accepts for returned product details.
	 */
	public static final int REQUEST_CODE_DETAIL_PRODUCT = 1;
	private MyListView mListView;
	private SalePointDB mDB;
	private List<InventorySummaryEntity> mInvSummaryList;  // 盘点产品的列表
	private List<InventorySummaryEntity> shownList;  // 产品检索的临时列表
	private CheckStockProductAdapter mListViewAdapter;
	private ClearableEditText mEditSearch;
	private Button nextBtn;
	private ManagerDB managerDB;
	private Context mContext;  //环境上下文
	private String mInventoryID;    // 本次盘点项目的ID
	private boolean mIsScan;   // 扫描标记
	private LocalBroadcastManager mLocalBroadcastManager;
	private IntentFilter mIntentFilter;
	private DataHandleReceiver mDataHandleReceiver;
	/**
	 * Set by inputData and by onActivityResult; COMPLETE_TASK skips the database save while it is
	 * false.
	 */
	private boolean mDataChangeFlag;  // 数据是否更改过标记
	/**
	 * True for the title-bar save (stay on this screen), false for the next button and menu item 2
	 * (go on to the next step after saving).
	 */
	private boolean mSaveOnly;  //是数据保存还是任务切换操作标记

	/**
	 * Message codes for the handler below, so clicks, broadcasts and search input are all handled
	 * through the same queue.
	 */
	private static final int COMPLETE_TASK = 0x120;
	private static final int REFRESH_DATA = 0x121;
	private static final int SEARCH_PRODUCT = 0x122;

	/**
	 * Starting the screen through this method supplies both extras that initData reads back.
	 */
	public static void actionStart(Context context,String inventoryID,boolean isScan) {
		Intent intent = new Intent(context, CheckStockProductActivity.class);
		intent.putExtra("INVENTORY_ID", inventoryID);
		intent.putExtra("ISSCAN", isScan);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_check_stock_product;
	}

	@Override
	protected void initialization() {
		super.initialization();
		
		// initData must run before initView, because the adapter is built around shownList and
		// mIsScan.
		initData();
		initTitle();
		initView();
		registerReceiver();
	}

	/**
	 * 初始化意图数据
	 *
	 * */
	private void initData() {

		mInventoryID = (String) getIntent().getSerializableExtra("INVENTORY_ID");
		mIsScan = (Boolean) getIntent().getSerializableExtra("ISSCAN");

		mInvSummaryList = new ArrayList<InventorySummaryEntity>();
		shownList = new ArrayList<InventorySummaryEntity>();

		mContext = this;
		mDB = new SalePointDB(mContext);
		managerDB = new ManagerDB(mContext);

		SharedPreferences sp = getSharedPreferences("menu", Context.MODE_PRIVATE);
		boolean roleFlg = sp.getBoolean("roleFlg", false);
		// The roleFlg preference picks which database object loads the summary; stepToNextTask
		// reads the same flag to pick the next screen.
		if(roleFlg){
			mInvSummaryList = mDB.getInventorySummary(mInventoryID);

		}else {
			mInvSummaryList = managerDB.getInventorySummary(mInventoryID);

		}

		// shownList backs the adapter. It holds the same entity objects as mInvSummaryList, so
		// edits made through either list show in both. It is only ever cleared and refilled in
		// place, never replaced.
		shownList.addAll(mInvSummaryList);

	}

	/**
	 * 初始化标题栏
	 *
	 * */
	private void initTitle() {
		TextView centerTitleText = (TextView) findViewById(R.id.textView_title_center);
		// 步骤一 marks this screen as the first step of the task flow.
		centerTitleText.setText("步骤一");
		
		FrameLayout leftLayout = (FrameLayout) findViewById(R.id.title_bar_left);
		FrameLayout rightLayout = (FrameLayout) findViewById(R.id.title_bar_right);
		
		TextView rightTitle = new TextView(mContext);
		rightTitle.setText("保存");
		rightTitle.setTextSize(18);
		rightTitle.setPadding(0, 0, 12, 0);
		rightLayout.addView(rightTitle);

		TextView leftTitle = new TextView(mContext);
		leftTitle.setText("保存");
		leftTitle.setTextSize(18);
		leftTitle.setPadding(0, 0, 12, 0);
		leftLayout.addView(leftTitle);

		// The left slot holds a label but stays hidden, so only the right-hand save label is
		// visible.
		leftLayout.setVisibility(View.INVISIBLE);   // 左边不可见
		// In scan mode no click listener is attached, so the title-bar save label does nothing
		// there.
		if (!mIsScan) {
			rightLayout.setOnClickListener(this);
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		mListView = (MyListView) findViewById(R.id.lv_product);

		View view = findViewById(R.id.keyboard_1);
		mListViewAdapter = new CheckStockProductAdapter(view, 
				mContext, shownList, mIsScan);
		mListViewAdapter.setEditViewInputListener(this);
		mListView.setAdapter(mListViewAdapter);

		mListView.setFastScrollAlwaysVisible(false);

		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);
		// In scan mode the search box is disabled, so the list always shows every product.
		if (mIsScan) {
			mEditSearch.setEnabled(false);
		}
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		
	}

	@Override
	protected void bindListener() {
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item clicks are forwarded to this activity's own onItemClick.
				CheckStockProductActivity.this.onItemClick(parent, view, position, id);
			}
		});
		nextBtn.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mEditSearch.setOnTextChangeDelegate(null);
		mListView.setOnItemClickListener(null);
		nextBtn.setOnClickListener(null);
	}
	
    @Override
    public void releaseMemory() {
        
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_bar_right:
				this.mSaveOnly = true;
				this.handler.sendEmptyMessage(COMPLETE_TASK);
				break;

			case R.id.nextBtn:
				this.mSaveOnly = false;
				this.handler.sendEmptyMessage(COMPLETE_TASK);
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After an item click, FOCUS_AFTER_DESCENDANTS lets views inside the row take focus only
		// when the list itself does not.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// FOCUS_BEFORE_DESCENDANTS lets the list take focus ahead of its rows again.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items inflated still lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Item id 2 acts like the next button: save if needed, then go on to the next step.
			case 2:
				this.mSaveOnly = false;
				this.handler.sendEmptyMessage(COMPLETE_TASK);
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 保存数据
	private boolean saveInventorySummary() {
		// Saves the whole list, not only the shown rows, together with the task's current visit
		// status read from mDB.
		return mDB.saveInvsummary(mInvSummaryList,getVisitStatus());
	}

	// 获取记录的真实状态
	private String getVisitStatus() {
		return mDB.getVisitTaskStatus(mInventoryID);
	}

	// 搜索框输入数据变化监听器
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {

		@Override
		public void onProvider(final String value) {
			// Posting a Runnable that then sends a message queues the filtering behind events
			// already waiting; it still runs on the handler's thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
                    Message msg = handler.obtainMessage(SEARCH_PRODUCT,value);
                    handler.sendMessage(msg);
				}
			});
		}
	};

	// 按产品名称过滤本地列表，无匹配时显示全部
	protected void filterProductsByName(String search) {
		// The list is refilled in place so the adapter keeps the same list object.
		shownList.clear();
		// Pattern.LITERAL treats the search text as plain characters, so input such as "a.b" or
		// "(" matches only itself and cannot fail as a regex. Each name is tested with find, so
		// any substring match keeps the product.
		Pattern p = Pattern.compile(search, Pattern.LITERAL);
		for (int i = 0; i < mInvSummaryList.size(); i++) {
			Matcher m = p.matcher(mInvSummaryList.get(i).getPRODUCT_NAME());
			if (m.find()) {
				shownList.add(mInvSummaryList.get(i));
			}
		}
		// If nothing matches, for example when no product name contains "xyz", every product is
		// shown again instead of an empty list.
		if (shownList.size() <= 0) {
			shownList.addAll(mInvSummaryList);
		}
		mListViewAdapter.notifyDataSetChanged();
	}

	// 切换到下一个任务
	protected void stepToNextTask() {
		// finish only marks this screen to close, so the context is still valid for starting the
		// next screen.
		this.finish();
		SharedPreferences sp = getSharedPreferences("menu", Context.MODE_PRIVATE);
		boolean roleFlg = sp.getBoolean("roleFlg", false);
		if(roleFlg){
			TakePictureActitity.actionStart(mContext,mInventoryID,mIsScan);
		}else {
			TakePictureActitity01.actionStart(mContext,mInventoryID,mIsScan);
		}
	}
    
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            // Only SEARCH_PRODUCT messages carry a string; for the other codes obj is null and
            // search is not used.
            String search = (String) msg.obj;
			switch (msg.what) {
				case COMPLETE_TASK:
					// Outcomes: changed data is saved, then either a 保存成功 toast (save only) or the
					// next step; a failed save shows 保存失败 and stays here. With no changes,
					// save-only shows 无数据产生 and next goes straight on.
					if (mDataChangeFlag) {
						if (saveInventorySummary()) {
							if (!mSaveOnly) {
								stepToNextTask();
							} else {
								ToastUtils.showCenterToast(mContext, "保存成功！");
							}
						} else {
							ToastUtils.showCenterToast(mContext, "保存失败！");
						}
					} else {
						if (!mSaveOnly) {
							stepToNextTask();
						} else {
							ToastUtils.showCenterToast(mContext, "无数据产生！");
						}
					}
					break;

				case REFRESH_DATA:
			        mListViewAdapter.notifyDataSetChanged();
			        break;

				case SEARCH_PRODUCT:
					filterProductsByName(search);
					break;
	
				default:
					break;
			}
		}
	};

	@Override
	public void inputData(InventorySummaryEntity invsummary,int index) {
		// The flag is set even if no product id matches.
		mDataChangeFlag = true;   // 数据有变化
		// Rows are matched by PRODUCT_ID, and the loop does not stop at the first hit, so every
		// entry with that id is updated.
		for (int i = 0; i < mInvSummaryList.size(); i++) {
			if (mInvSummaryList.get(i).getPRODUCT_ID().equals(invsummary.getPRODUCT_ID())) {
				// Index 0 copies the ZCP pair of fields; any other index copies the JQP pair.
				if (index == 0) {
					mInvSummaryList.get(i).setZCP(invsummary.getZCP());
					mInvSummaryList.get(i).setZCPJL(invsummary.getZCPJL());
				} else {
					mInvSummaryList.get(i).setJQP(invsummary.getJQP());
					mInvSummaryList.get(i).setJQPJL(invsummary.getJQPJL());
				}
				// DATA_CHANGE "1" marks the row as edited for the save in saveInventorySummary.
				mInvSummaryList.get(i).setDATA_CHANGE("1");
			}
		}
	}

	// 注册本地广播通知
	private void registerReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(CHECK_STOCK_RESULT_BROADCAST);
		mDataHandleReceiver = new DataHandleReceiver();
		mLocalBroadcastManager.registerReceiver(mDataHandleReceiver, mIntentFilter);
	}
    
    /**
     * 广播接收器，收到刷新标记时刷新界面数据
     * */
    class DataHandleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            // The extra defaults to 0, so only an explicit RefreshData of 1 triggers a redraw.
            int refreshFlag = intent.getIntExtra("RefreshData", 0);
            if (refreshFlag == 1) {  // 刷新界面
                handler.sendEmptyMessage(REFRESH_DATA);
            }
		}	
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The receiver is unregistered here because it was registered in initialization.
    	mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);//注销广播接收者
    	mDB.closeDB();  // 关闭数据库
    }

    @Override
	public void buttonClick(InventorySummaryEntity invSummary) {
		// The current visit status is looked up at click time and passed to the detail screen with
		// the tapped entity.
		String status = getVisitStatus();
		CheckStockDataActivity.actionStart(mContext,invSummary,1,mIsScan,status);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and request codes other than REQUEST_CODE_DETAIL_PRODUCT,
		// are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DETAIL_PRODUCT:
				InventorySummaryEntity entity = (InventorySummaryEntity) data.getSerializableExtra("RetureData");
				for(int i=0;i<mInvSummaryList.size();i++){
					// Only the first entry with the returned PRODUCT_ID is updated; if none
					// matches, mDataChangeFlag stays as it was.
					if (mInvSummaryList.get(i).getPRODUCT_ID().equals(entity.getPRODUCT_ID())) {
						mInvSummaryList.get(i).setZCP(entity.getZCP());
						mInvSummaryList.get(i).setZCPJL(entity.getZCPJL());
						mInvSummaryList.get(i).setZJCWQ(entity.getZJCWQ());
						mInvSummaryList.get(i).setZJCWQJL(entity.getZJCWQJL());
						mInvSummaryList.get(i).setJQP(entity.getJQP());
						mInvSummaryList.get(i).setJQPJL(entity.getJQPJL());
						mInvSummaryList.get(i).setJQPSUM(entity.getJQPSUM());
						mInvSummaryList.get(i).setZXP(entity.getZXP());
						mInvSummaryList.get(i).setZXPSUM(entity.getZXPSUM());
						mInvSummaryList.get(i).setGQP(entity.getGQP());
						mInvSummaryList.get(i).setDRCJHCC(entity.getDRCJHCC());
						mInvSummaryList.get(i).setDRCJHCCJL(entity.getDRCJHCCJL());
						mInvSummaryList.get(i).setCJHDRCC(entity.getCJHDRCC());
						mInvSummaryList.get(i).setCJHDRCCJL(entity.getCJHDRCCJL());
						mInvSummaryList.get(i).setYJCHDRWFDC(entity.getYJCHDRWFDC());
						mInvSummaryList.get(i).setYJCHDRWFDCJL(entity.getYJCHDRWFDCJL());
						mInvSummaryList.get(i).setDATA_CHANGE("1");
						mDataChangeFlag = true;
						break;
					}
				}

				// shownList is reset to the full list, so any active search filter is dropped when
				// a detail result comes back.
				shownList.clear();
				shownList.addAll(mInvSummaryList);

				handler.sendEmptyMessage(REFRESH_DATA);
				break;
			}
		}
	}
}
