/*
 * Builds the app's modal prompt dialogs with a shared title and icon, and reports button presses
 * by sending Message objects to the caller's Handler. Most variants route through sender, which
 * obtains a message with MSG_CONFIRM or MSG_CANCEL, attaches an optional Bundle and dismisses the
 * dialog. A button given a null listener only closes the dialog and sends nothing. The caller's
 * Handler switches on these codes and reads the Bundle keys each variant documents.
 */
package com.cytarix.pec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/**
 * 对话框
 * 确认类对话框：点“确定”向handler发送 MSG_CONFIRM(0x123)，点“取消”发送 MSG_CANCEL(0x255)
 */
public class AlertDialogUtils {
	/** 确定 */
	public static final int MSG_CONFIRM = 0x123;
	/** 取消 */
	public static final int MSG_CANCEL = 0x255;

	private static AlertDialog.Builder builder(Context context, String message) {
		return new AlertDialog.Builder(context).setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_info).setMessage(message);
	}

	/**
	 * The Bundle is captured when the dialog is built, so its contents are fixed at that point.
	 */
	private static DialogInterface.OnClickListener sender(final Handler handler, final int what,
			final Bundle data) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// obtainMessage sets this handler as the message target, so sendMessage delivers
				// to the same handler.
				Message msg = handler.obtainMessage(what);
				if (data != null) {
					msg.setData(data);
				}
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		};
	}

	/** 确认对话框：确定 0x123，取消 0x255 */
	public static void showExeDialog(Context context, Handler handler, String message) {
		// The dialog is not cancelable, so back or an outside tap cannot close it without a
		// message being sent.
		builder(context, message).setCancelable(false)
				.setPositiveButton("确定", sender(handler, MSG_CONFIRM, null))
				.setNegativeButton("取消", sender(handler, MSG_CANCEL, null)).show();
	}

	public static void showExeDialog(Context context, Handler handler, int messageId) {
		showExeDialog(context, handler, context.getString(messageId));
	}

	/** 确认对话框：确定时带回列表位置 POSITION */
	public static void showExeDialog(Context context, Handler handler, String message, int position) {
		// Delegates to showExeDialogExe, so unlike the three-argument variant, pressing cancel
		// sends nothing.
		showExeDialogExe(context, handler, message, position);
	}

	/** 确认对话框：确定时带回列表位置 POSITION，取消不通知 */
	public static void showExeDialogExe(Context context, Handler handler, String message, int position) {
		Bundle data = new Bundle();
		data.putInt("POSITION", position);
		builder(context, message).setCancelable(false)
				.setPositiveButton("确定", sender(handler, MSG_CONFIRM, data))
				.setNegativeButton("取消", null).show();
	}

	/** 离开前确认：确定（继续处理）发送 0x255，取消留在当前界面 */
	public static void showExeDialogFinal(Context context, Handler handler, String message) {
		// Here the positive button sends MSG_CANCEL, so a handler reacting to 0x255 runs when the
		// user confirms.
		builder(context, message).setCancelable(false)
				.setPositiveButton("确定", sender(handler, MSG_CANCEL, null))
				.setNegativeButton("取消", null).show();
	}

	/** 确认对话框：确定时带回 EMPID、PWD、DEPTCODE */
	public static void showExeDialog1(Context context, Handler handler, String message, String empId,
			String pwd, String deptCode) {
		Bundle data = new Bundle();
		data.putString("EMPID", empId);
		data.putString("PWD", pwd);
		data.putString("DEPTCODE", deptCode);
		// Values go into the Bundle exactly as given, including any null ones.
		builder(context, message).setCancelable(false)
				.setPositiveButton("确定", sender(handler, MSG_CONFIRM, data))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 带说明输入的确认对话框：确定时带回 reason（说明）、messageFlag "1"、SYSTEM（提交来源）
	 */
	public static void showExeDialogMessage(Context context, final Handler handler, String message) {
		final EditText editReason = new EditText(context);
		editReason.setHint("请输入说明");
		builder(context, message).setView(editReason).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle data = new Bundle();
						// The reason text is trimmed when the button is pressed, so a blank entry
						// is sent as "".
						data.putString("reason", editReason.getText().toString().trim());
						data.putString("messageFlag", "1");
						data.putString("SYSTEM", "Android");
						// This button bypasses sender, but the AlertDialog still dismisses itself
						// after the click.
						Message msg = handler.obtainMessage(MSG_CONFIRM);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 提示信息 */
	public static void showInfoDialog(Context context, String message) {
		builder(context, message).setPositiveButton("确定", null).show();
	}

	public static void showInfoDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnClickListener listener) {
		// A null listener just closes the dialog; cancelable decides whether back or an outside
		// tap can also close it.
		builder(context, message).setCancelable(cancelable).setPositiveButton("确定", listener).show();
	}

	/** 退出程序确认 */
	public static void showQuitDialog(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(messageId)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes every activity registered with ActivityCollector.
						ActivityCollector.finishAll();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** H5主页退出程序确认 */
	public static void showQuitDialog01(Context context, int titleId, int messageId) {
		// Shows the same dialog with the same behavior as showQuitDialog.
		showQuitDialog(context, titleId, messageId);
	}
}
