package com.cytarix.framework.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;

import singlewolf.logtofile.Log;

/**
 * 同步服务地址的切换：请求失败时依次改用 ConfigSync.getIPs 中的地址，全部试过后为 OVER
 */
public class IPConfig {

	public enum IPChangeStat {
		/** 已切换到新地址，可以重试 */
		NEW,
		/** 没有可切换的地址 */
		OVER,
	}

	private final SharedPreferences sp;

	public IPConfig(Context context) {
		this.sp = context.getSharedPreferences(context.getPackageName() + ".syncCofig", Context.MODE_PRIVATE);
	}

	/**
	 * 切换到下一个地址
	 */
	public Object changeIPAddress() {
		int count = sp.getInt(StringResource.settings_key_ip_change_count, 0);
		if (ConfigSync.getIPs == null || count >= ConfigSync.getIPs.size()) {
			return IPChangeStat.OVER;
		}
		String ip = ConfigSync.getIPs.get(count);
		sp.edit().putString(StringResource.settings_key_ws_address, ip)
				.putInt(StringResource.settings_key_ip_change_count, count + 1).commit();
		Log.i("切换同步地址:" + ip);
		return IPChangeStat.NEW;
	}

	public void resetIPChangeCount() {
		sp.edit().putInt(StringResource.settings_key_ip_change_count, 0).commit();
	}

	/**
	 * 同步成功后，记下该用户可用的同步地址
	 */
	public static void upConfigIP(Context context, String empId) {
		IPConfig config = new IPConfig(context);
		String ip = config.sp.getString(StringResource.settings_key_ws_address, ConfigSync.getIpDefault);
		config.sp.edit().putString(StringResource.SETTING_WS_ADDRESS_IP1, ip).commit();
		config.resetIPChangeCount();
		Log.i("同步地址:" + empId + "," + ip);
	}
}
