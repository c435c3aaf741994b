package com.talriro.utility.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A wrapper for a {@link java.util.Date Date} object to determine the time cycle it belongs to. The most popular example of a cycle
 * is the day cycle '<code>D</code>'. Its cycle counter increases at midnight. Each counter value also gives a well-defined
 * starting date and ending date.<br><br>
 * 
 * TimeCycle defines shifts of eight hours, sequentially starting at 02:00. The shift conform day cycle <code>X</code> has the
 * same cycle logic as the classical <code>D</code>, only its periods start and end at 02:00.<br><br>
 * 
 * Each TimeCycle object is uniquely defined by a cycle type and a cycle counter.
 */
public class TimeCycle {
	
	/**
	 * The date that is used to instantiate the time cycle, adjusted with the shift
	 * factor
	 */
	public final Date selectionDate;
	
	/**
	 * The date when the time cycle begins
	 */
	public final Date periodStart;
	
	/**
	 * The date when the time cycle ends
	 */
	public final Date periodEnd;
	
	/**
	 * The cycle type in form of one of the String constants
	 */
	public final String cycleType;
	
	/**
	 * The number of cycles of type 'cycleType' since beginning of time at 01/01/1970
	 */
	public final int cycleCount;
	
	/**
	 * The offset in days derived from the first day of the week
	 */
	protected final int factor;
	
	/**
	 * Value for Monday assigned by the GregorianCalendar
	 */
	public static final int MONDAY = Calendar.MONDAY;
	
	/**
	 * Value for Tuesday assigned by the GregorianCalendar
	 */
	public static final int TUESDAY = Calendar.TUESDAY;
	
	/**
	 * Value for Wednesday assigned by the GregorianCalendar
	 */
	public static final int WEDNESDAY = Calendar.WEDNESDAY;
	
	/**
	 * Value for Thursday assigned by the GregorianCalendar
	 */
	public static final int THURSDAY = Calendar.THURSDAY;
	
	/**
	 * Value for Friday assigned by the GregorianCalendar
	 */
	public static final int FRIDAY = Calendar.FRIDAY;
	
	/**
	 * Value for Saturday assigned by the GregorianCalendar
	 */
	public static final int SATURDAY = Calendar.SATURDAY;
	
	/**
	 * Value for Sunday assigned by the GregorianCalendar
	 */
	public static final int SUNDAY = Calendar.SUNDAY;
	
	/*
	 * The cycleType String constants
	 */
	
	/**
	 * A cycle type String constant with value "s" for second
	 */
	public static final String SECOND = "s";
	
	/**
	 * A cycle type String constant with value "m" for minute
	 */
	public static final String MINUTE = "m";
	
	/**
	 * A cycle type String constant with value "H" for hour
	 */
	public static final String HOUR = "H";
	
	/**
	 * A cycle type String constant with value "D" for classical day cycle
	 */
	public static final String DAY = "D";
	
	/**
	 * A cycle type String constant with value "X" for shift conform day cycle
	 */
	public static final String SH_DAY = "X";
	
	/**
	 * A cycle type String constant with value "S" for shift cycle
	 */
	public static final String SHIFT = "S";
	
	/**
	 * A cycle type String constant with value "W" for week cycle
	 */
	public static final String WEEK = "W";
	
	/**
	 * A cycle type String constant with value "M" for month cycle
	 */
	public static final String MONTH = "M";
	
	/**
	 * A cycle type String constant with value "Q" for quarter cycle
	 */
	public static final String QUARTER = "Q";
	
	/**
	 * A cycle type String constant with value "B" for half-year cycle
	 */
	public static final String HALF_YEAR = "B";
	
	/**
	 * A cycle type String constant with value "Y" for year cycle
	 */
	public static final String YEAR = "Y";
	
	/**
	 * The number of milliseconds in a second
	 */
	private static final long SECOND_MILLISECONDS = 1000;
	
	/**
	 * The number of milliseconds in a minute
	 */
	private static final long MINUTE_MILLISECONDS = 60000;
	
	/**
	 * The number of milliseconds in a hour
	 */
	private static final long HOUR_MILLISECONDS = 3600000;
	
	/**
	 * The number of milliseconds in a day
	 */
	private static final long DAY_MILLISECONDS = 86400000;
	
	/**
	 * The number of milliseconds in a week
	 */
	private static final long WEEK_MILLISECONDS = 604800000;
	
	/**
	 * The start hour of the first shift, preceding all others. The first shift
	 * starts at 02:00 o'clock in the morning.
	 */
	private static final short FIRST_SHIFT_START_HOUR = 2;
	
	/**
	 * The duration of all shifts in hours
	 */
	private static final short SHIFT_DURATION_HOURS = 8;
	
	/**
	 * Returns an instance of a time cycle for the first day of the week according to the environment that the JVM
	 * runs on, and for the current point in time.
	 * 
	 * @param aCycleType the cycle type to be instantiated for
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final String aCycleType) throws TimeCycleException {
		// The first day of the week comes from the JVM default locale, so week counts and periods
		// can differ between machines.
		this(Calendar.getInstance().getFirstDayOfWeek(), aCycleType, new Date(), 0);
	}
	
	/**
	 * Returns an instance of a time cycle for the given first day of the week, for the current point in time.
	 * 
	 * @param aDirection the first day of the week as assigned by the GregorianCalendar (see Calendar constants)
	 * @param aCycleType the cycle type to be instantiated for
	 * 
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final int aDirection, final String aCycleType) throws TimeCycleException {
		this(aDirection, aCycleType, new Date(), 0);
	}
	
	/**
	 * Returns an instance of a time cycle for the first day of the week according to the environment that the JVM
	 * runs on, and for the given point in time.
	 * 
	 * @param aCycleType the cycle type to be instantiated for
	 * @param aSelectionDate the date including the time for which the cycle shall be instantiated for
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final String aCycleType, final Date aSelectionDate) throws TimeCycleException {
		this(Calendar.getInstance().getFirstDayOfWeek(), aCycleType, aSelectionDate, 0);
	}
	
	/**
	 * Returns an instance of a time cycle for the given first day of the week, for the given point in time.
	 * 
	 * @param aDirection the first day of the week as assigned by the GregorianCalendar (see Calendar constants)
	 * @param aCycleType the cycle type to be instantiated for
	 * @param aSelectionDate the date including the time for which the cycle shall be instantiated for
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final int aDirection, final String aCycleType, final Date aSelectionDate) throws TimeCycleException {
		this(aDirection, aCycleType, aSelectionDate, 0);
	}
	
	/**
	 * Returns an instance of a time cycle for the first day of the week according to the environment that the JVM
	 * runs on, and for the given point in time.
	 * <p>
	 * The selection date is moved by a positive or negative number of cycles of the given type.
	 * </p><p>
	 * The number of cycles between 01/January/1970 and the selection date is also assigned.
	 * </p>
	 * @param aCycleType the cycle type to be instantiated for
	 * @param aSelectionDate the date including the time for which the cycle shall be instantiated for
	 * @param aShiftFactor the shift factor, positive or negative integer
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final String aCycleType, final Date aSelectionDate, final int aShiftFactor) throws TimeCycleException {
		this(Calendar.getInstance().getFirstDayOfWeek(), aCycleType, aSelectionDate, aShiftFactor);
	}
	
	/*
	 * Constructors
	 */
	
	/**
	 * Instantiates a time cycle for the given first day of the week, for the given point in time.
	 * <p>
	 * The selection date is moved by a positive or negative number of cycles of the given type.
	 * </p><p>
	 * The number of cycles between 01/January/1970 and the selection date is also assigned.
	 * </p>
	 * @param aDirection the first day of the week as assigned by the GregorianCalendar (see Calendar constants)
	 * @param aCycleType the cycle type to be instantiated for
	 * @param aSelectionDate the date including the time for which the cycle shall be instantiated for
	 * @param aShiftFactor the shift factor, positive or negative integer
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final int aDirection, final String aCycleType, final Date aSelectionDate, final int aShiftFactor) throws TimeCycleException {

		// calculate factor
		this.factor = calcFactor(aDirection);
		
		// assign immutable String with given cycle type
		this.cycleType = aCycleType;
		
		// move the selection date by the shift factor
		final GregorianCalendar gc = shiftSelectionDate(aSelectionDate, this.cycleType, aShiftFactor);
		
		// assign selection date
		this.selectionDate = gc.getTime();
		
		// assign cycle counter
		this.cycleCount = this.calcCycleCount(gc, this.cycleType, this.factor);

		// calculate period start and end
		Period period = this.new Period(this.factor, this.cycleType, this.cycleCount);
		
		// Start and end come from the count alone, so calcCycleCount and Period must keep the same
		// boundary offsets, such as the two hours of X and S, or the period would not contain the
		// selection date.
		this.periodStart = period.aPeriodStart;
		this.periodEnd = period.aPeriodEnd;
	}
	
	/**
	 * Instantiates a time cycle object by a constant cycleType String and the cycle count, using the first day of the week
	 * according to the environment that the JVM runs on.
	 * 
	 * @param aCycleType the cycle type to be instantiated for
	 * @param aCycleCount the number of cycles since 01/January/1970
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	public TimeCycle(final String aCycleType, final int aCycleCount) throws TimeCycleException {
		this(Calendar.getInstance().getFirstDayOfWeek(), aCycleType, aCycleCount);
	}
	
	/**
	 * Rebuilds a time cycle from its type and count. The selection date becomes the period start.
	 */
	public TimeCycle(final int aDirection, final String aCycleType, final int aCycleCount) throws TimeCycleException {
		
		// calc factor by given aDir
		this.factor = calcFactor(aDirection);
		
		// assign cycle type
		this.cycleType = aCycleType;
		
		// assign cycle count
		this.cycleCount = aCycleCount;
		
		// instantiate classical periods
		Period period = this.new Period(this.factor, this.cycleType, this.cycleCount);
		// Period throws for an unknown type, so this constructor rejects it too.
		this.periodStart = period.aPeriodStart;
		this.periodEnd = period.aPeriodEnd;
		
		// assign start:
		this.selectionDate = this.periodStart;
	}
	
	/*
	 * Utility methods
	 */
	
	/**
	 * Returns a calendar set to the selection date, moved by the given number of cycles of the given cycle type.
	 *  
	 * @param sd the selection date
	 * @param ct the cycle type
	 * @param shift the number of cycles to move, positive or negative
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	protected GregorianCalendar shiftSelectionDate(final Date sd, final String ct, final int shift) throws TimeCycleException {
		
		// initialize gc with given selection date
		GregorianCalendar gc = new GregorianCalendar();
		// The calendar uses the default time zone, so shifts by days or longer keep the local
		// wall-clock time across daylight saving changes.
		gc.setTime(sd);
		
		// return reference if shift is not set
		if (shift == 0) {
			// With a shift of zero no type check happens here; an unknown type is rejected
			// afterwards by calcCycleCount or Period.
			return gc;
		}
		
		// adjust time with given shift factor
		if (ct.equals(YEAR)) {
			gc.add(GregorianCalendar.YEAR, shift);
		} else if (ct.equals(HALF_YEAR)) {
			// Half years and quarters move in whole months, so the calendar clips 31 August plus
			// one quarter to 30 November.
			gc.add(GregorianCalendar.MONTH, 6 * shift);
		} else if (ct.equals(QUARTER)) {
			gc.add(GregorianCalendar.MONTH, 3 * shift);
		} else if (ct.equals(MONTH)) {
			gc.add(GregorianCalendar.MONTH, shift);
		} else if (ct.equals(WEEK)) {
			gc.add(GregorianCalendar.WEEK_OF_YEAR, shift);
		} else if (ct.equals(DAY)) {
			gc.add(GregorianCalendar.DAY_OF_YEAR, shift);
		} else if (ct.equals(SH_DAY)) {
			gc.add(GregorianCalendar.DAY_OF_YEAR, shift);
		} else if (ct.equals(SHIFT)) {
			// A shift is a fixed eight hours on the hour field, unlike D and X, which move by
			// calendar days.
			gc.add(GregorianCalendar.HOUR_OF_DAY, SHIFT_DURATION_HOURS * shift);
		} else if (ct.equals(HOUR)) {
			gc.add(GregorianCalendar.HOUR_OF_DAY, shift);
		} else if (ct.equals(MINUTE)) {
			gc.add(GregorianCalendar.MINUTE, shift);
		} else if (ct.equals(SECOND)) {
			gc.add(GregorianCalendar.SECOND, shift);
		} else {
			throw new TimeCycleException(new StringBuilder().append("Unknown cycle type '").append(ct).append("'.").toString());
		}
		
		// return modified gc
		return gc;
	}
	
	/**
	 * Calculates the number of cycles of the given type between 01/01/1970 and the calendar's time
	 *
	 * @throws TimeCycleException if the cycle type is unknown
	 */
	protected int calcCycleCount(GregorianCalendar gc, String ct, int f) throws TimeCycleException {
		
		int result = 0;
		
		if (SECOND.equals(ct)) {
			// Each count adds the zone and daylight offsets to UTC milliseconds. Cycles are
			// therefore counted in local wall time from local midnight of 1 January 1970, the same
			// origin Period starts from.
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)) / SECOND_MILLISECONDS);
		} else if (MINUTE.equals(ct)) {
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)) / MINUTE_MILLISECONDS);
		} else if (HOUR.equals(ct)) {
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)) / HOUR_MILLISECONDS);
		} else if (DAY.equals(ct)) {
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)) / DAY_MILLISECONDS);
		} else if (SH_DAY.equals(ct)) {
			// The extra two hours make X days roll over at 22:00 local time, so 22:00 already
			// counts as the next day. Period subtracts the same two hours.
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET) + FIRST_SHIFT_START_HOUR * HOUR_MILLISECONDS) / DAY_MILLISECONDS);
		} else if (SHIFT.equals(ct)) {
			// Shift boundaries fall at 22:00, 06:00 and 14:00 local time. For example, 06:00 on 1
			// January 1970 gives (6 + 2) / 8 = 1.
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET) + FIRST_SHIFT_START_HOUR * HOUR_MILLISECONDS) / HOUR_MILLISECONDS / SHIFT_DURATION_HOURS);
		} else if (WEEK.equals(ct)) {
			// Epoch day 0 was a Thursday, and adding factor days moves week boundaries to the
			// chosen first day. With Monday (factor 3), Sunday 4 January 1970 (day 3) gives 6 / 7
			// = 0 and Monday 5 January (day 4) gives 7 / 7 = 1.
			result = (int) ((gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET) + DAY_MILLISECONDS * f) / WEEK_MILLISECONDS);
		} else if (MONTH.equals(ct)) {
			// Months are counted from calendar fields, not milliseconds. MONTH is zero-based, so
			// March 2010 gives 40 * 12 + 2 = 482.
			int year = gc.get(GregorianCalendar.YEAR) - 1970;
			int month = gc.get(GregorianCalendar.MONTH);
			result = year * 12 + month;
		} else if (QUARTER.equals(ct)) {
			int year = gc.get(GregorianCalendar.YEAR) - 1970;
			int month = gc.get(GregorianCalendar.MONTH);
			// Quarter and half-year counts divide the month count, so March 2010 is quarter 482 /
			// 3 = 160 and half-year 482 / 6 = 80.
			result = (year * 12 + month) / 3;
		} else if (HALF_YEAR.equals(ct)) {
			int year = gc.get(GregorianCalendar.YEAR) - 1970;
			int month = gc.get(GregorianCalendar.MONTH);
			result = (year * 12 + month) / 6;
		} else if (YEAR.equals(ct)) {
			result = gc.get(GregorianCalendar.YEAR) - 1970;
		} else {
			throw new TimeCycleException(new StringBuilder().append("Unknown cycle type '").append(ct).append("'.").toString());
		}
		
		// return cycle count
		return result;
	}
	
	
	/**
	 * Inner class for period calculus
	 */
	protected class Period {
		
		/**
		 * The start of the period
		 */
		protected final Date aPeriodStart;
		
		/**
		 * The end of the period
		 */
		protected final Date aPeriodEnd;
		
		/**
		 * Computes start and end of cycle cc from local midnight of 1 January 1970. For day, shift
		 * conform day, shift, week, month, quarter, half-year and year, the end equals the start
		 * of the following cycle, also on days when the clocks change.
		 */
		protected Period(final int periodFactor, String ct, int cc) throws TimeCycleException {
			
			// Uses the default time zone, matching the local offsets in calcCycleCount. Adding
			// seconds, minutes or hours moves in absolute time, so those periods take off the
			// daylight saving offset that the count added.
			GregorianCalendar gc = new GregorianCalendar(1970, Calendar.JANUARY, 1);
			
			// add cycle count due to cycle type
			if (SECOND.equals(ct)) {
				gc.add(GregorianCalendar.SECOND, cc);
				long millis = gc.getTime().getTime() - gc.get(GregorianCalendar.DST_OFFSET);
				this.aPeriodStart = new Date(millis);
				this.aPeriodEnd = new Date(millis + SECOND_MILLISECONDS);
			} else if (MINUTE.equals(ct)) {
				gc.add(GregorianCalendar.MINUTE, cc);
				long millis = gc.getTime().getTime() - gc.get(GregorianCalendar.DST_OFFSET);
				this.aPeriodStart = new Date(millis);
				this.aPeriodEnd = new Date(millis + MINUTE_MILLISECONDS);
			} else if (HOUR.equals(ct)) {
				gc.add(GregorianCalendar.HOUR_OF_DAY, cc);
				long millis = gc.getTime().getTime() - gc.get(GregorianCalendar.DST_OFFSET);
				this.aPeriodStart = new Date(millis);
				this.aPeriodEnd = new Date(millis + HOUR_MILLISECONDS);
			} else if (DAY.equals(ct)) {
				gc.add(GregorianCalendar.DAY_OF_MONTH, cc);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
				this.aPeriodEnd = gc.getTime();
			} else if (SH_DAY.equals(ct)) {
				gc.add(GregorianCalendar.DAY_OF_MONTH, cc);
				// Subtracting two hours puts the start of X day cc at 22:00 of the previous
				// calendar day, matching the count.
				this.aPeriodStart = new Date(gc.getTime().getTime() - FIRST_SHIFT_START_HOUR * HOUR_MILLISECONDS);
				gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
				this.aPeriodEnd = new Date(gc.getTime().getTime() - FIRST_SHIFT_START_HOUR * HOUR_MILLISECONDS);
			} else if (SHIFT.equals(ct)) {
				// Shift cc starts 8 * cc - 2 hours after local epoch midnight, so shift 1 runs
				// from 06:00 to 14:00 on 1 January 1970.
				gc.add(GregorianCalendar.HOUR_OF_DAY, SHIFT_DURATION_HOURS * cc - FIRST_SHIFT_START_HOUR);
				this.aPeriodStart = new Date(gc.getTime().getTime() - gc.get(GregorianCalendar.DST_OFFSET));
				gc.add(GregorianCalendar.HOUR_OF_DAY, SHIFT_DURATION_HOURS);
				this.aPeriodEnd = new Date(gc.getTime().getTime() - gc.get(GregorianCalendar.DST_OFFSET));
			} else if (WEEK.equals(ct)) {
				gc.add(GregorianCalendar.WEEK_OF_YEAR, cc);
				// Stepping back factor days lands on the chosen first weekday. With Monday, week 1
				// is 8 January minus 3 days, which is Monday 5 January 1970.
				gc.add(GregorianCalendar.DAY_OF_MONTH, -periodFactor);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.WEEK_OF_YEAR, 1);
				this.aPeriodEnd = gc.getTime();
			} else if (MONTH.equals(ct)) {
				// Inverse of the month count: 482 gives year 1970 + 40 and month index 2, March
				// 2010.
				gc = new GregorianCalendar(1970 + cc / 12, cc % 12, 1);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.MONTH, 1);
				this.aPeriodEnd = gc.getTime();
			} else if (QUARTER.equals(ct)) {
				// Quarter cc starts at month count cc * 3, so 160 gives month 480, January 2010.
				gc = new GregorianCalendar(1970 + (cc*3) / 12,(cc*3) % 12, 1);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.MONTH, 3);
				this.aPeriodEnd = gc.getTime();
			} else if (HALF_YEAR.equals(ct)) {
				gc = new GregorianCalendar(1970 + (cc * 6) / 12, (cc * 6) % 12, 1);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.MONTH, 6);
				this.aPeriodEnd = gc.getTime();
			} else if (YEAR.equals(ct)) {
				gc = new GregorianCalendar(1970 + cc, Calendar.JANUARY, 1);
				this.aPeriodStart = gc.getTime();
				gc.add(GregorianCalendar.YEAR, 1);
				this.aPeriodEnd = gc.getTime();
			} else {
				throw new TimeCycleException(new StringBuilder().append("Unknown cycle type '").append(ct).append("'.").toString());
			}
		}
		
	}
	
	/**
	 * Returns the days to add so that week counting starts on the given weekday. The value is 7
	 * minus the epoch day of that weekday's first occurrence, modulo 7; Thursday gives 0 because 1
	 * January 1970 was a Thursday.
	 */
	protected int calcFactor(final int direction) {
		
		// set factor by given direction
		switch (direction) {
			
			case SUNDAY:
				return 4;
				
			case MONDAY:
				return 3;
				
			case TUESDAY:
				return 2;
				
			case WEDNESDAY:
				return 1;
				
			case THURSDAY:
				return 0;
				
			case FRIDAY:
				return 6;
				
			case SATURDAY:
				return 5;
				
			default:
				// Any value outside the Calendar weekday constants falls back to Monday's factor.
				return 3;
		}
	}
	
}
