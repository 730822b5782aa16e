package com.cytarix.framework.sync.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cytarix.framework.sync.SyncManager;
import com.cytarix.framework.sync.entity.ReturnEntity;
import com.cytarix.framework.sync.entity.SyncInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 同步共用的状态与工具
 */
public class GlobalSync {
	/** 当前同步的登录信息 */
	public static SyncInfo loginInfo;
	/** 共用的同步实例 */
	public static SyncManager syncManager;

	/** MD5，小写十六进制 */
	public static String getMD5Str(String str) {
		return EncoderHandler.encode("MD5", str);
	}

	/** SHA-1，小写十六进制 */
	public static String getSHA1(String str) {
		return EncoderHandler.encode("SHA-1", str);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getPackageVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 当前时间
	 * @param format 格式，null 时为 yyyyMMddHHmmss
	 */
	public static String nowDate2String(String format) {
		return new SimpleDateFormat(format == null ? "yyyyMMddHHmmss" : format).format(new Date());
	}

	/**
	 * 记录一条同步结果
	 * @param showMessageFlag true 时同步以 detail 作为失败信息提示
	 * @param message 信息
	 * @param detail 详细
	 */
	public static void setReturnEntity(boolean showMessageFlag, String message, String detail) {
		ReturnEntity entity = new ReturnEntity();
		entity.setSuccessFlag(showMessageFlag);
		entity.setReturnMessage(message);
		entity.setReturnDetail(detail);
		entity.setDateTime(nowDate2String("yyyy-MM-dd HH:mm:ss"));
		ConfigSync.returnEntity = entity;
		ConfigSync.returnList.add(entity);
	}
}
