package com.cytarix.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.ToastUtils;
import com.printf.manager.BluetoothManager;
import com.printf.manager.PrintfESCManager;

import java.util.ArrayList;
import java.util.List;

/**
 * H5页面打印小票（ZW_FRAME_PRINT_SDK_MENU）：显示要打印的内容（tabledata：每行一组文字），
 * 连接蓝牙打印机后打印
 */
public class BluetoothMenuActivity extends AbstractBaseActivity {
	private static final int REQUEST_BLUETOOTH_OPEN = 1;

	private Context mContext;
	private ArrayList<List<String>> mTableData;

	@Override
	protected int getLayoutResID() {
		return R.layout.bluetooth_menu;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initialization() {
		super.initialization();
		mContext = this;
		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText("打印小票");
		mTableData = (ArrayList<List<String>>) getIntent().getSerializableExtra("tabledata");
		if (mTableData == null) {
			mTableData = new ArrayList<List<String>>();
		}
		StringBuilder content = new StringBuilder();
		for (List<String> row : mTableData) {
			content.append(TextUtils.join("  ", row)).append("\n");
		}
		((TextView) findViewById(R.id.textView_content)).setText(content.toString());
	}

	@Override
	protected void bindListener() {
		findViewById(R.id.title_bar_left).setOnClickListener(this);
		findViewById(R.id.btn_main_connect_blue).setOnClickListener(this);
		findViewById(R.id.btn_main_send_content).setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		findViewById(R.id.title_bar_left).setOnClickListener(null);
		findViewById(R.id.btn_main_connect_blue).setOnClickListener(null);
		findViewById(R.id.btn_main_send_content).setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			break;
		case R.id.btn_main_connect_blue:
			startActivityForResult(new Intent(mContext, BluetoothActivity.class), REQUEST_BLUETOOTH_OPEN);
			break;
		case R.id.btn_main_send_content:
			if (!BluetoothManager.getInstance(mContext).isConnect()) {
				ToastUtils.showCenterToast(mContext, "请先连接蓝牙");
				startActivityForResult(new Intent(mContext, BluetoothActivity.class), REQUEST_BLUETOOTH_OPEN);
			} else {
				print();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BLUETOOTH_OPEN && resultCode == RESULT_OK) {
			print();
		}
	}

	private void print() {
		PrintfESCManager printfESCManager = PrintfESCManager.getInstance(mContext);
		printfESCManager.setDefaultPrinterFontSize();
		printfESCManager.setPrinterNoBold();
		printfESCManager.setShowPosition(0);
		CommonUtil.receiptPrintf("0", "0", printfESCManager, mTableData);
		ToastUtils.showCenterToast(mContext, "已发送打印");
	}

	@Override
	public void releaseMemory() {
	}
}
