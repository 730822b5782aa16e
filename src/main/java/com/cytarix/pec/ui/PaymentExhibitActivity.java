/*
 * Shows a dialog on opening and acts on the user's answer through a Handler: confirming opens the
 * display-assets screen and notifies the visit result screen, while cancelling just closes.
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

public class PaymentExhibitActivity extends AbstractBaseActivity {

	private Context mContext;

	/**
	 * Starts the screen with no extras.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, PaymentExhibitActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_payment_exhibit;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// handler is set by a field initializer, so it already exists when it is passed to the
		// dialog, which reports the answer to it.
		mContext = this;

		//弹出窗口
		AlertDialogUtils.showExeDialog(mContext, handler, R.string.message_payment);
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void releaseMemory() {

	}


	@SuppressLint("HandlerLeak")
	final private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Opens the display-assets screen, tells the visit result screen over a local
			// broadcast to show position 2, then closes. MSG_CANCEL only closes.
			case AlertDialogUtils.MSG_CONFIRM:
				//去陈列资产界面
				VisitAssetsActivity.actionStart(mContext);
				Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
				data.putExtra("POSITION", 2);
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
				localBroadcastManager.sendBroadcast(data);
				finish();
				break;
			case AlertDialogUtils.MSG_CANCEL:
				//无陈列差异，直接返回
				finish();
				break;
			default:
				break;
			}
		}

	};
}
