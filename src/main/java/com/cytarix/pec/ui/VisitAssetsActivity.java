/*
 * Shows a confirm dialog for a visit as soon as the screen initialises and has no other content
 * logic. AlertDialogUtils reports the choice back to a handler. Confirm sends an in-process
 * broadcast and closes the screen; cancel only closes it.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.AlertDialogUtils;

/**
 * 
 * @ClassName: VisitAssetsActivity 
 * @Description: 拜访界面
 */
public class VisitAssetsActivity extends AbstractBaseActivity {
	
	private Context mContext;
	
	/**
	 * Starts this activity from any context without extras.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, VisitAssetsActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_visit_assets;
	}
	
	@Override
	protected void initialization() {
		super.initialization();
		mContext = this;
		// The dialog's choice comes back through handler as MSG_CONFIRM or MSG_CANCEL.
		AlertDialogUtils.showExeDialog(mContext, handler, R.string.message_visit_asstes);
	}

	@Override
	protected void bindListener() {
		
	}

	@Override
	protected void unbindListener() {
		
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:     //完成操作
				// The action resolves to "com.cytarix.pec.ui.VISIT_RESULT_BRODCAST". Receivers
				// must register that exact string with LocalBroadcastManager, since the broadcast
				// stays inside this app's process.
				Intent dIntent = new Intent("com.cytarix.pec.ui" + ".VISIT_RESULT_BRODCAST");
				// Receivers read this value from the "POSITION" extra.
				dIntent.putExtra("POSITION", 3);
				LocalBroadcastManager dLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
				dLocalBroadcastManager.sendBroadcast(dIntent);
				// finish comes after sendBroadcast, so the result is sent before the screen
				// closes.
				finish();
				break;
			case AlertDialogUtils.MSG_CANCEL:     //取消拜访
				finish();
				break;
			}
		}
	};

	@Override
	public void releaseMemory() {
		
	}

}
