/*
 * Checks DateTimeUtils' yyyyMMddHHmmss stamps, its display formats and its day offsets. Expected
 * values are worked out from the current clock with SimpleDateFormat and Calendar rather than
 * hard-coded.
 */
package com.cytarix.pec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DateTimeUtilsTest {

	/** 数据库时间 yyyyMMddHHmmss：生成、解析与显示格式 */
	@Test
	public void formatsRoundTrip() {
		String now = DateTimeUtils.GenerateDate();
		assertEquals(14, now.length());
		// Reformatting the parsed stamp with the same pattern must give back the exact string, so
		// no seconds are lost. A dashed date does not fit the pattern and parses to null.
		assertEquals(now, new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(DateTimeUtils.StringToDate(now)));
		assertNull(DateTimeUtils.StringToDate("2026-12-17"));
		assertEquals("2026-12-17", DateTimeUtils.getSelectsDate("20261217083000"));
		// 其他格式的时间原样显示
		assertEquals("2024-06-06 09:00:00", DateTimeUtils.getSelectsDate("2024-06-06 09:00:00"));
		assertEquals("2026年12月17日", DateTimeUtils.getSelectsDateString("20261217"));
		// Month and day are zero-padded: (2026, 3, 5) gives 2026-03-05.
		assertEquals("2026-03-05", DateTimeUtils.getEditTextDate(2026, 3, 5));
	}

	/** 查询区间：n 天前的零点到 n 天后的最后一秒，本周从周一起 */
	@Test
	public void dayArithmetic() {
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_MONTH, -7);
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(weekAgo.getTime());
		assertEquals(day + "000000", DateTimeUtils.getOriginateTime(-7));
		assertEquals(day, DateTimeUtils.getDayBeforeNow(7));
		assertTrue(DateTimeUtils.getFinalTime(0).endsWith("235959"));
		// Plain string comparison orders these because both are fixed-width yyyyMMddHHmmss, so
		// today's 000000 start cannot sort after the current stamp.
		assertTrue(DateTimeUtils.getOriginateTime(0).compareTo(DateTimeUtils.GenerateDate()) <= 0);

		List<Date> week = DateTimeUtils.getDateToWeek();
		Calendar first = Calendar.getInstance();
		first.setTime(week.get(0));
		assertEquals(7, week.size());
		assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
	}
}
