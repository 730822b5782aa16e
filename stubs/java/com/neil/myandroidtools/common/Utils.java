/*
 * 替身：com.neil.myandroidtools 工具库的 common.Utils（常用工具）。
 */
package com.neil.myandroidtools.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** 当前时间按 pattern（如 yyyyMMddHHmmss）格式化 */
	public static String nowDate2String(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
