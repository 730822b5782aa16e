package com.cytarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.printf.manager.BluetoothManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接蓝牙打印机：列出已配对的蓝牙设备，点选后连接，连接成功以RESULT_OK返回
 */
public class BluetoothActivity extends AbstractBaseActivity {
	private static final int REQUEST_ENABLE_BT = 1;

	private Context mContext;
	private ListView mDeviceListView;
	private final List<Map<String, String>> mDevices = new ArrayList<Map<String, String>>();
	private CustomProgress mProgressDialog;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_bluetooth;
	}

	@Override
	protected void initialization() {
		super.initialization();
		mContext = this;
		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText("连接蓝牙打印机");
		mDeviceListView = (ListView) findViewById(R.id.rv_bluetooth_show_list);
		mDeviceListView.setAdapter(new SimpleAdapter(this, mDevices, R.layout.bluetooth_item, new String[] { "name",
				"address" }, new int[] { R.id.tv_blue_list_name, R.id.tv_blue_list_address }));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			ToastUtils.showCenterToast(mContext, "本机不支持蓝牙");
			finish();
		} else if (!adapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			showBondedDevices(adapter);
		}
	}

	// 已配对的设备
	private void showBondedDevices(BluetoothAdapter adapter) {
		mDevices.clear();
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", device.getName());
			item.put("address", device.getAddress());
			mDevices.add(item);
		}
		((SimpleAdapter) mDeviceListView.getAdapter()).notifyDataSetChanged();
		if (mDevices.isEmpty()) {
			ToastUtils.showCenterToast(mContext, "没有已配对的蓝牙设备，请先在系统设置中配对打印机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				showBondedDevices(BluetoothAdapter.getDefaultAdapter());
			} else {
				ToastUtils.showCenterToast(mContext, "蓝牙未打开");
				finish();
			}
		}
	}

	private final AdapterView.OnItemClickListener onDeviceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final String address = mDevices.get(position).get("address");
			mProgressDialog = CustomProgress.createProgress(mContext, "正在连接打印机，请稍后...", false, null);
			mProgressDialog.show();
			// 连接会阻塞，在子线程中进行
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean connected = BluetoothManager.getInstance(mContext).connect(address);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							if (connected) {
								ToastUtils.showCenterToast(mContext, "打印机连接成功");
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtils.showCenterToast(mContext, "连接失败，请确认打印机已开启");
							}
						}
					});
				}
			}).start();
		}
	};

	@Override
	protected void bindListener() {
		mDeviceListView.setOnItemClickListener(onDeviceClick);
		findViewById(R.id.title_bar_left).setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mDeviceListView.setOnItemClickListener(null);
		findViewById(R.id.title_bar_left).setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left) {
			finish();
		}
	}

	@Override
	public void releaseMemory() {
	}
}
