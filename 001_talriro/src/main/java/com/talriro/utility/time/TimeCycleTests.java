/*
 * Builds TimeCycle periods in the Europe/Berlin zone and checks that each one contains its
 * selection date, from a second up to a year. It covers both clock changes, the count of months
 * since January 1970, rebuilding a cycle from its count, and rejecting an unknown cycle type.
 */
package com.talriro.utility.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Periods of time cycles, in a time zone with daylight saving time.
 */
public class TimeCycleTests {

	/**
	 * The JVM's default zone before the test, put back after each test.
	 */
	private TimeZone zone;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Before
	public void berlin() {
		zone = TimeZone.getDefault();
		// Sets the default zone as well as the formatter's zone, so that periods computed in the
		// default zone print in Berlin time.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds a cycle with weeks starting on Monday and prints its start and end; the end is the
	 * start of the next period.
	 */
	private String period(String type, Date date) throws Exception {
		TimeCycle cycle = new TimeCycle(TimeCycle.MONDAY, type, date);
		return format.format(cycle.periodStart) + " - " + format.format(cycle.periodEnd);
	}

	@Test
	public void periodsContainTheSelectionDate() throws Exception {
		Date summer = format.parse("2010-07-15 06:30:20");
		assertEquals("2010-07-15 06:30:20 - 2010-07-15 06:30:21", period(TimeCycle.SECOND, summer));
		assertEquals("2010-07-15 06:30:00 - 2010-07-15 06:31:00", period(TimeCycle.MINUTE, summer));
		assertEquals("2010-07-15 06:00:00 - 2010-07-15 07:00:00", period(TimeCycle.HOUR, summer));
		// Shifts are eight hours long and start at 22:00, 06:00 and 14:00, so 06:30 lies in the
		// 06:00 to 14:00 shift.
		assertEquals("2010-07-15 06:00:00 - 2010-07-15 14:00:00", period(TimeCycle.SHIFT, summer));
		assertEquals("2010-07-15 00:00:00 - 2010-07-16 00:00:00", period(TimeCycle.DAY, summer));
		// SH_DAY runs from 22:00 to 22:00, beginning with the night shift of the evening before.
		assertEquals("2010-07-14 22:00:00 - 2010-07-15 22:00:00", period(TimeCycle.SH_DAY, summer));
		// With MONDAY given, the week starts on the Monday before the date and lasts seven days.
		assertEquals("2010-07-12 00:00:00 - 2010-07-19 00:00:00", period(TimeCycle.WEEK, summer));
		assertEquals("2010-07-01 00:00:00 - 2010-08-01 00:00:00", period(TimeCycle.MONTH, summer));
		assertEquals("2010-07-01 00:00:00 - 2010-10-01 00:00:00", period(TimeCycle.QUARTER, summer));
		// The last second of a year still falls in that year's period.
		assertEquals("2010-01-01 00:00:00 - 2011-01-01 00:00:00", period(TimeCycle.YEAR, format.parse("2010-12-31 23:59:59")));
		assertEquals("2010-01-15 06:00:00 - 2010-01-15 07:00:00", period(TimeCycle.HOUR, format.parse("2010-01-15 06:30:00")));
	}

	@Test
	public void onClockChangeDaysPeriodsEndWhereTheNextOneStarts() throws Exception {
		SimpleDateFormat zoned = new SimpleDateFormat("yyyy-MM-dd HH:mm z", Locale.ENGLISH);
		zoned.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		// On the autumn change a DAY runs from CEST to CET and lasts 25 hours, and the night shift
		// runs from 22:00 CEST, which is 20:00 UTC, to 06:00 CET, which is 05:00 UTC: nine hours.
		// On the spring change the day lasts 23 hours.
		String[][] cases = { { TimeCycle.DAY, "2010-10-31 23:30", "2010-10-31 00:00 CEST - 2010-11-01 00:00 CET" },
				{ TimeCycle.SH_DAY, "2010-10-31 21:30", "2010-10-30 22:00 CEST - 2010-10-31 22:00 CET" },
				{ TimeCycle.SHIFT, "2010-10-31 05:30", "2010-10-30 22:00 CEST - 2010-10-31 06:00 CET" },
				{ TimeCycle.DAY, "2010-03-28 12:00", "2010-03-28 00:00 CET - 2010-03-29 00:00 CEST" },
				{ TimeCycle.SHIFT, "2010-03-28 05:30", "2010-03-27 22:00 CET - 2010-03-28 06:00 CEST" } };
		for (String[] c : cases) {
			TimeCycle cycle = new TimeCycle(TimeCycle.MONDAY, c[0], format.parse(c[1] + ":00"));
			assertEquals(c[0] + " " + c[1], c[2], zoned.format(cycle.periodStart) + " - " + zoned.format(cycle.periodEnd));
		}
	}

	@Test
	public void countsShiftsAndRebuildsCycles() throws Exception {
		Date date = format.parse("2010-03-15 10:00:00");
		TimeCycle month = new TimeCycle(TimeCycle.MONDAY, TimeCycle.MONTH, date);
		// 40 years and 2 months after January 1970
		assertEquals(482, month.cycleCount);
		// The extra argument 1 moves the cycle forward by one, to the following month.
		TimeCycle next = new TimeCycle(TimeCycle.MONDAY, TimeCycle.MONTH, date, 1);
		assertEquals("2010-04-01 00:00:00", format.format(next.periodStart));
		// A cycle built from its count has the same start as the one built from a date.
		assertEquals(month.periodStart, new TimeCycle(TimeCycle.MONDAY, TimeCycle.MONTH, 482).periodStart);
		try {
			// An unknown cycle type is rejected with TimeCycleException.
			new TimeCycle(TimeCycle.MONDAY, "Z", date);
			fail();
		} catch (TimeCycleException e) {
			// unknown cycle type
		}
	}
}
