/*
 * Runs one JUnit 3 test per fixed date entry, each handing a freshly built default
 * GregorianCalendar to that entry's assertGc check. All entries but t9 fall in late December or
 * early January.
 */
package com.talriro.utility.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

public class GregorianCalendarTests extends TestCase {
	
	private GregorianCalendar gc;
	
	/**
	 * Each entry pairs a year, month and day with two more numbers for assertGc; in t3 and t8 the
	 * last number is one below the date's year, in t1 and t6 one above.
	 */
	private TestCalendar t0 = new TestCalendar(1997, Calendar.DECEMBER, 28, 52, 1997);
	private TestCalendar t1 = new TestCalendar(1997, Calendar.DECEMBER, 29,  1, 1998);
	private TestCalendar t2 = new TestCalendar(2000, Calendar.DECEMBER, 31, 52, 2000);
	private TestCalendar t3 = new TestCalendar(2000, Calendar.JANUARY,   2, 52, 1999);
	private TestCalendar t4 = new TestCalendar(2001, Calendar.JANUARY,   1,  1, 2001);
	private TestCalendar t5 = new TestCalendar(2004, Calendar.DECEMBER, 27, 53, 2004);
	private TestCalendar t6 = new TestCalendar(2007, Calendar.DECEMBER, 31,  1, 2008);
	private TestCalendar t7 = new TestCalendar(2009, Calendar.DECEMBER, 28, 53, 2009);
	private TestCalendar t8 = new TestCalendar(2010, Calendar.JANUARY,   3, 53, 2009);
	private TestCalendar t9 = new TestCalendar(2010, Calendar.FEBRUARY,   9, 6, 2010);
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// JUnit runs setUp before every test method, so each test starts with a new calendar in
		// the default zone and locale.
		gc = new GregorianCalendar();
	}
	
	public void test0() {
		t0.assertGc(gc);
	}
	
	public void test1() {
		t1.assertGc(gc);
	}
	
	public void test2() {
		t2.assertGc(gc);
	}
	
	public void test3() {
		t3.assertGc(gc);
	}
	
	public void test4() {
		t4.assertGc(gc);
	}
	
	public void test5() {
		t5.assertGc(gc);
	}
	
	public void test6() {
		t6.assertGc(gc);
	}
	
	public void test7() {
		t7.assertGc(gc);
	}
	
	public void test8() {
		t8.assertGc(gc);
	}
	
	public void test9() {
		t9.assertGc(gc);
	}

}
