/*
 * Shows the preference screen from R.xml.settings. Tapping a preference starts a background task
 * that chooses an upload by the preference's key. The task calls SettingsManager.uploadLog or
 * uploadFull off the main thread behind a wait dialog that cannot be cancelled. It then shows the
 * returned text in an alert.
 */
package com.cytarix.pec.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SettingsManager;

/**
 * 设置页面
 */
public class UploadLogActivity extends PreferenceActivity {

	/**
	 * Created in onCreate and later used from the background thread in doInBackground.
	 */
	private SettingsManager sm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sm = new SettingsManager(getApplicationContext(), sp);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		String keyString = preference.getKey();

		// Every tapped preference starts a task. A key that matches neither upload returns "", so
		// an alert with an empty message is still shown.
		new UPLog().execute(keyString);

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * Builds a plain alert with one confirm button that only dismisses it.
	 */
	private void showAlert(String msg) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		dlg.setTitle("提示");
		dlg.setMessage(msg);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
		dlg.show();
	}
	
	/**
	 * 日志文件上传
	 */
	private class UPLog extends AsyncTask<String, Void, String> {

		private ProgressDialog waitDialog;
		
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog = new ProgressDialog(UploadLogActivity.this);
			// The indeterminate, non-cancelable dialog blocks the screen until onPostExecute
			// cancels it.
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(false);
			waitDialog.setMessage("日志文件上传中...");
			waitDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String keyString = params[0];
			String result = "";
			
			// Keys are matched against string resources, so these must equal the keys declared in
			// R.xml.settings.
			if(getString(R.string.settings_key_err_report).equals(keyString)) {
				result = sm.uploadLog();
			}else if(getString(R.string.settings_key_err_report_all).equals(keyString)) {
				result = sm.uploadFull();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The isShowing check avoids cancelling a dialog that is already gone before the
			// result alert is shown.
			if(waitDialog != null && waitDialog.isShowing()) {				
				waitDialog.cancel();
			}
			showAlert(result);
			
		}

	}
}
