/*
 * 替身：蓝牙小票打印机 SDK 的 com.printf.manager.BluetoothManager（打印机的蓝牙连接）。
 * 本机没有蓝牙打印机：从不处于连接状态，写出的数据无处可送。
 */
package com.printf.manager;

import android.content.Context;

public class BluetoothManager {

	private static BluetoothManager sInstance;

	public static synchronized BluetoothManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BluetoothManager();
		}
		return sInstance;
	}

	/** 是否已连上打印机 */
	public boolean isConnect() {
		return false;
	}

	/** 连接指定地址的打印机；本机没有打印机，连接总是失败 */
	public boolean connect(String address) {
		return false;
	}

	/** 向打印机写数据；未连接时返回 false */
	public boolean write(byte[] data) {
		return isConnect();
	}
}
