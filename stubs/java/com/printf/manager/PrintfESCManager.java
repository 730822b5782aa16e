/*
 * 替身：蓝牙小票打印机 SDK 的 com.printf.manager.PrintfESCManager（ESC/POS 指令）。
 * 每个设置生成对应的 ESC/POS 指令，与文字一起经 BluetoothManager 写给打印机；
 * 返回是否写出（本机没有打印机，总是 false）。
 */
package com.printf.manager;

import java.nio.charset.Charset;

import android.content.Context;

public class PrintfESCManager {

	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;

	private static PrintfESCManager sInstance;

	private final BluetoothManager mBluetoothManager;

	private PrintfESCManager(Context context) {
		mBluetoothManager = BluetoothManager.getInstance(context);
	}

	public static synchronized PrintfESCManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PrintfESCManager(context);
		}
		return sInstance;
	}

	/** 正常字号 */
	public boolean setDefaultPrinterFontSize() {
		return mBluetoothManager.write(new byte[] { GS, '!', 0x00 });
	}

	/** 倍宽倍高 */
	public boolean setLargeFontSize() {
		return mBluetoothManager.write(new byte[] { GS, '!', 0x11 });
	}

	/** 三倍宽高 */
	public boolean setExtraLargeFontSize() {
		return mBluetoothManager.write(new byte[] { GS, '!', 0x22 });
	}

	/** 对齐：0 居左，1 居中，2 居右 */
	public boolean setShowPosition(int position) {
		return mBluetoothManager.write(new byte[] { ESC, 'a', (byte) position });
	}

	public boolean setPrinterBold() {
		return mBluetoothManager.write(new byte[] { ESC, 'E', 1 });
	}

	public boolean setPrinterNoBold() {
		return mBluetoothManager.write(new byte[] { ESC, 'E', 0 });
	}

	/** 打印一段文字（GBK 编码，打印机的中文字库） */
	public boolean printText(String text) {
		return mBluetoothManager.write(text.getBytes(Charset.forName("GBK")));
	}
}
