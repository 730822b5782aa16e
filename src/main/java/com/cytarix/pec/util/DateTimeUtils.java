/*
 * Formats and parses the database's 14-digit timestamp strings and derives day, month and week
 * boundaries from the device clock. Every formatting call goes through format, and day offsets go
 * through dayFromNow, which adds days to a Calendar taken at the current moment.
 */
package com.cytarix.pec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间工具。数据库中的时间为 yyyyMMddHHmmss 格式的字符串
 */
public class DateTimeUtils {

	private static final String DATE_TIME = "yyyyMMddHHmmss";

	/**
	 * Each call builds a new SimpleDateFormat, so no formatter instance is shared between threads.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Calendar dayFromNow(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls the month and year, so -3 on the 2nd of a month lands on a day of the
		// previous month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar;
	}

	/** 当前时间 yyyyMMddHHmmss */
	public static String GenerateDate() {
		return format(DATE_TIME, new Date());
	}

	/** 本机当前时间 yyyyMMddHHmmss */
	public static String GenerateDateLocal() {
		return format(DATE_TIME, new Date());
	}

	/** 当前时间到毫秒 yyyyMMddHHmmssSSS（单号用） */
	public static String GenerateDateS() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** 服务端日期参数用的当前时间 yyyyMMddHHmmss */
	public static String getServiceTimeAPI() {
		return format(DATE_TIME, new Date());
	}

	/** 今天零点 yyyyMMdd000000 */
	public static String GenerateBeginDate() {
		// Zeros are not pattern letters and are copied literally, giving the date followed by
		// "000000".
		return format("yyyyMMdd000000", new Date());
	}

	/** 相对今天 dayBefore 天（负数为以前，如 -30）的零点 yyyyMMdd000000 */
	public static String getOriginateTime(int dayBefore) {
		// The offset is added as given, so negative values reach back, unlike getDayBeforeNow,
		// which negates its argument.
		return format("yyyyMMdd000000", dayFromNow(dayBefore).getTime());
	}

	/** dayAfter 天后的最后一秒 yyyyMMdd235959 */
	public static String getFinalTime(int dayAfter) {
		return format("yyyyMMdd235959", dayFromNow(dayAfter).getTime());
	}

	/** dayBefore 天前的日期 yyyyMMdd */
	public static String getDayBeforeNow(int dayBefore) {
		// A positive dayBefore means the past here: 1 gives yesterday.
		return format("yyyyMMdd", dayFromNow(-dayBefore).getTime());
	}

	/** monthBefore 个月前的月份 yyyyMM */
	public static String MonthsBeforeNow(int monthBefore) {
		Calendar calendar = Calendar.getInstance();
		// The day is pinned to 1 before months are subtracted; monthBefore 1 in January yields
		// December of the previous year.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -monthBefore);
		return format("yyyyMM", calendar.getTime());
	}

	/** 本周（周一至周日）的日期 */
	public static List<Date> getDateToWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		List<Date> list = new ArrayList<Date>();
		// The list starts at the Monday the calendar resolved to and adds one day per entry, and
		// each Date keeps the current time of day.
		for (int i = 0; i < 7; i++) {
			list.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** yyyyMMddHHmmss 转为 Date，为空或格式不符返回 null */
	public static Date StringToDate(String strDate) {
		if (strDate == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			sdf.setLenient(false);
			return sdf.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyyMMddHHmmss 显示为 yyyy-MM-dd，格式不符原样返回 */
	public static String getSelectsDate(String strDate) {
		Date date = StringToDate(strDate);
		// Unparseable input, including null, is returned unchanged.
		return date == null ? strDate : format("yyyy-MM-dd", date);
	}

	/** yyyyMMdd 显示为 yyyy年MM月dd日 */
	public static String getSelectsDateString(String strDate) {
		try {
			// This parser keeps the default lenient mode, unlike StringToDate.
			return format("yyyy年MM月dd日", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(strDate));
		} catch (ParseException e) {
			return strDate;
		}
	}

	/** 年月输入框 yyyy-MM */
	public static String getEditTextDate(int year, int month) {
		// The month is printed as given, so it must already be 1-based; year 5 pads to "0005".
		return String.format(Locale.CHINA, "%04d-%02d", year, month);
	}

	/** 日期输入框 yyyy-MM-dd */
	public static String getEditTextDate(int year, int month, int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}
}
