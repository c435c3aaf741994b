package com.talriro.utility.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.Assert;

/**
 * A date with its expected ISO-8601 week of year and week year, for GregorianCalendarTests.
 */
public class TestCalendar {

	private final int year;
	private final int month;
	private final int day;
	private final int weekOfYear;
	private final int weekYear;

	/**
	 * @param year the year
	 * @param month the month as a Calendar constant
	 * @param day the day of the month
	 * @param weekOfYear the expected ISO-8601 week of year
	 * @param weekYear the expected ISO-8601 week year
	 */
	public TestCalendar(int year, int month, int day, int weekOfYear, int weekYear) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.weekOfYear = weekOfYear;
		this.weekYear = weekYear;
	}

	/**
	 * Sets the calendar to ISO-8601 weeks and to the date, then asserts its week of year and week
	 * year.
	 */
	public void assertGc(GregorianCalendar gc) {
		gc.setFirstDayOfWeek(Calendar.MONDAY);
		gc.setMinimalDaysInFirstWeek(4);
		gc.clear();
		gc.set(year, month, day);
		Assert.assertEquals("week of year", weekOfYear, gc.get(Calendar.WEEK_OF_YEAR));
		Assert.assertEquals("week year", weekYear, gc.getWeekYear());
	}
}
