package com.cytarix.framework.sync;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * 同步服务（Ws_Init / Ws_Download）返回的同步文件信息。
 * 属性按序号读写：0 syncID（同步标识或错误码），1 filePath（服务器上的 zip 路径）
 */
public class SyncDBEntity {
	private static final String[] NAMES = { "syncID", "filePath" };

	private String syncID;
	private String filePath;

	public String getSyncID() {
		return syncID;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getPropertyCount() {
		return NAMES.length;
	}

	public void getPropertyInfo(int index, Hashtable<?, ?> properties, PropertyInfo info) {
		info.name = NAMES[index];
	}

	public void setProperty(int index, Object value) {
		String text = value == null ? null : value.toString();
		if (index == 0) {
			syncID = text;
		} else if (index == 1) {
			filePath = text;
		}
	}
}
