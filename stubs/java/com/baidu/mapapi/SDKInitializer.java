/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.SDKInitializer。
 * 本机没有百度地图引擎，初始化无事可做。
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
