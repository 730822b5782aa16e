/*
 * Lists the uncounted assets of one customer visit and lets the user mark each one as an inventory
 * loss. The list, visit task ID and customer arrive as intent extras. A tap on an unflagged row,
 * or the adapter's checkL callback, opens a confirm dialog that carries the row index. On confirm
 * the handler flags that entry "3" in memory, stores the same code through SalePointDB and
 * refreshes the list. Any key press hands the possibly changed list back to the caller and
 * finishes.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.AssetsEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.AlertDialogUtils;

import java.io.Serializable;
import java.util.List;

public class AssetsCheckStockUnProcessActivity extends AbstractBaseActivity implements AssetsEntityListAdapter.checkL {

	private Context mContext;

	private TextView tab_bar_title;

	private SalePointEntity myCust;

	private String visitTaskID;

	private ImageView imgv_scanning;
	private ListView listv_show_assets_unprocess;
	/**
	 * The same reference is given to the adapter and is indexed by both click paths and by the
	 * handler, so a flag set in the handler shows up after notifyDataSetChanged.
	 */
	private List<AssetsNewEntity> AssetsUnProcessList;

	private AssetsEntityListAdapter adapter;
	private SalePointDB mDB;

	/**
	 * Result code that the caller receives together with the returned list.
	 */
	private final static int RESULT_UNPROCESS = 0x200;

	@Override
	protected int getLayoutResID() {

		return R.layout.layout_assets_unprocess_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initView must run first, because initData attaches the adapter to the list view that
		// initView looks up.
		initView();
		initData();

	}

	private void initView() {
		listv_show_assets_unprocess = (ListView) findViewById(R.id.listv_show_assets_unprocess);
		tab_bar_title = (TextView) findViewById(R.id.tab_bar_title);
		tab_bar_title.setText("资产盘点");
		imgv_scanning = (ImageView) findViewById(R.id.imgv_scanning);
		imgv_scanning.setVisibility(View.GONE);
	}

	private void initData() {
		mContext = this;
		mDB = new SalePointDB(mContext);
		visitTaskID = getIntent().getStringExtra("VISITTASKID");
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		// Cast without a check; the caller must put a serializable List of AssetsNewEntity under
		// this key.
		AssetsUnProcessList = (List<AssetsNewEntity>) getIntent().getSerializableExtra("UNPROCESSLIST");
		adapter = new AssetsEntityListAdapter(AssetsUnProcessList, mContext, this, true);
		listv_show_assets_unprocess.setAdapter(adapter);
		listv_show_assets_unprocess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose flag is null or empty prompt. Once a row is confirmed and set to
				// "3", tapping it again does nothing.
				if (AssetsUnProcessList.get(position).getFlag() == null
						|| AssetsUnProcessList.get(position).getFlag().isEmpty()) {
					AlertDialogUtils.showExeDialogExe(mContext, handler,
							"该资产未盘点，盘亏需谨慎！（盘亏资产需按照残值进行赔偿！）", position);
				}
			}
		});

	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void getPosition(int position) {
		AlertDialogUtils.showExeDialogExe(mContext, handler, "该资产未盘点，盘亏需谨慎！（盘亏资产需按照残值进行赔偿！）", position);
	}

	@Override
	public void releaseMemory() {

	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// dialog confirmed: record the asset as inventory loss
			case AlertDialogUtils.MSG_CONFIRM:
				// The row index comes back in the message bundle under "POSITION" and must still
				// be a valid index into the list.
				int position = msg.getData().getInt("POSITION");
				AssetsUnProcessList.get(position).setFlag("3");
				mDB.insertAssetsInventoryInfo(visitTaskID, myCust.getCUST_ID(), AssetsUnProcessList.get(position),
						"3");
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = getIntent();
		// Any key, not only back, ends the screen here. Returning true consumes the event, so the
		// default key handling does not also run.
		intent.putExtra("UNPROCESSLIST", (Serializable) AssetsUnProcessList);
		setResult(RESULT_UNPROCESS, intent);
		finish();
		return true;
	}

}
